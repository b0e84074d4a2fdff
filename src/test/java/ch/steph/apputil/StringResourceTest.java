/*
 * Checks that the German string bundle has exactly the keys of the base bundle, and that a few
 * keys for help, info and patient folder names keep the base value.
 */
package ch.steph.apputil;

import static org.junit.Assert.assertEquals;

import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.junit.Test;

public class StringResourceTest {

	private static ResourceBundle bundle(String name) throws Exception {
		// Both property files are read from the classpath, next to this class.
		return new PropertyResourceBundle(StringResourceTest.class.getResourceAsStream(name));
	}

	@Test
	public void germanBundleHoldsEveryKeyAndKeepsTheFileNames() throws Exception {
		ResourceBundle base = bundle("StringResource.properties");
		ResourceBundle german = bundle("StringResource_de.properties");
		assertEquals(base.keySet(), german.keySet());
		// help and info pages, patient folders
		for (String key : new String[] {"app_help", "rep_info", "pat_dir0", "pat_dir1", "pat_dir2"}) {
			// The key is passed as the failure message, so a mismatch names its key.
			assertEquals(key, base.getString(key), german.getString(key));
		}
	}
}
