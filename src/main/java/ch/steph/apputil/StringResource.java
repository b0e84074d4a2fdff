/*
 * Supplies localized UI strings from one resource bundle, which is loaded on the first lookup and
 * then kept in a static field.
 */
package ch.steph.apputil;

import ch.steph.util.Log;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class StringResource {

	private static final String BUNDLE_NAME = "ch.steph.apputil.StringResource";

	private StringResource() {
	}

	private static ResourceBundle resourceBundle = null;

	private static void init() {
		if (resourceBundle == null) {
			// The language comes from the user's Language property, falling back to the JVM
			// default. Only English is honoured, any other code selects German, and that choice
			// also becomes the JVM default locale.
			String lang = User.instance().getProperty("Language", Locale.getDefault().getLanguage());
			Locale loc;

			if (new Locale(lang).equals(Locale.ENGLISH))
				loc = Locale.ENGLISH;
			else
				loc = Locale.GERMAN;

			Locale.setDefault(loc);
			resourceBundle = ResourceBundle.getBundle(BUNDLE_NAME, loc);
		}
	}

	public static String getString(String key) {
		try {
			init();
			return resourceBundle.getString(key);
		} catch (MissingResourceException e) {
			Log.write(3, "StringResource", "String not found: " + key);
			// A missing key is logged and returned visibly, so key title yields !title! rather
			// than null or an exception.
			return '!' + key + '!';
		}
	}
}
