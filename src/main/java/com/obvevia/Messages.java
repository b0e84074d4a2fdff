package com.obvevia;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * messages class accessing messages.properties for internationalisation
 * 
 */
public class Messages {

	/**
	 * Base name resolved on the classpath, so messages.properties must sit in package com.obvevia.
	 */
	private static final String BUNDLE_NAME = "com.obvevia.messages";

	/** resource bundle */
	private static final ResourceBundle RESOURCE_BUNDLE =
		ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault());

	private Messages() {
	}

	/**
	 * @param key
	 * @return MessageTXT
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields the key wrapped in exclamation marks instead of throwing, so an
			// untranslated text shows up visibly in the UI.
			return '!' + key + '!';
		}
	}
}
