/*
 * Checks ToolData.checkOk results and the repertory titles for a user whose name and key are set
 * here and whose key is expected to be refused.
 */
package ch.steph.rep;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ch.steph.apputil.User;

public class ToolDataTest {

	@Test
	public void wrongKeyIsRefusedAndTheTrialGoesOn() {
		User.instance().setProperty("Name", "Test Doctor");
		User.instance().setProperty("Key", "ABCDEF12");
		try {
			assertFalse(ToolData.checkOk(1, 0));
			// inside the trial the bundled repertories and materia medica stay open
			assertTrue(ToolData.checkOk(1, 1));
			assertTrue(ToolData.checkOk(2, 1));
			assertTrue(User.instance().getRepTitles(false)[1].length() > 0);
		} finally {
			// Clearing the key in finally keeps it out of the shared User state for whatever runs
			// afterwards in the same JVM.
			User.instance().setProperty("Key", "");
		}
	}
}
