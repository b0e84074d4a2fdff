/*
 * Tests how SearchUtil search strings match a rubric text: blanks separate terms that must all
 * match, and a slash, with or without blanks round it, joins alternatives of which one must match.
 */
package ch.steph.reputil;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ch.steph.repdata.Rubric;

public class SearchUtilTest {

	private static Rubric rubric(String text) {
		// The rubric line has the form key, two blanks, text, here with key KK 12 and no remedies.
		return new Rubric(1, "KK 12  " + text, "", new String[0]);
	}

	private static boolean finds(String search, String text) {
		// The lowercase terms match "Kopfschmerz" and "Stirn", so matching ignores case and finds
		// a term inside a word.
		return SearchUtil.getSearchStrings(search).matches(false, rubric(text));
	}

	@Test
	public void andTermsMustAllMatch() {
		assertTrue(finds("kopf stirn", "Kopfschmerz, Stirn"));
		assertFalse(finds("kopf bauch", "Kopfschmerz, Stirn"));
	}

	@Test
	public void orTermsNeedOneMatch() {
		assertTrue(finds("kopf stirn/hinterkopf", "Kopfschmerz, Stirn"));
		assertTrue(finds("kopf schlaefe/stirn", "Kopfschmerz, Stirn"));
		assertFalse(finds("kopf schlaefe/nacken", "Kopfschmerz, Stirn"));
	}

	@Test
	public void orTermsMayBeWrittenWithBlanks() {
		assertTrue(finds("stirn / hinterkopf", "Kopfschmerz, Stirn"));
		assertTrue(finds("schlaefe /stirn", "Kopfschmerz, Stirn"));
		assertFalse(finds("schlaefe / nacken", "Kopfschmerz, Stirn"));
	}
}
