/*
 * Drives the main window of one program that App.start opens once for the class, and all tests
 * share its frame. The tests cover the help and info pages, the options box dropping a repertory,
 * window positions saved to and removed from the master file, and a window copied as a PNG image.
 * Swing work runs on the event thread through App.edt. App.waitFor and App.idle hold the test
 * until the windows or settings have caught up.
 */
package ch.steph.repui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import ch.steph.apputil.ScreenUtil;
import ch.steph.apputil.User;
import ch.steph.rep.MasterProp;
import ch.steph.reputil.HelpUtil;
import ch.steph.reputil.MmUtil;
import ch.steph.util.GetDataFile;

/** Help, options and window jobs of the main window. */
public class MainWindowTest {
	/**
	 * Set once in startProgram and used by every test of the class.
	 */
	private static RepMainFrame frame;

	@BeforeClass
	public static void startProgram() throws Exception {
		frame = App.start();
	}

	@Test
	public void helpAndRepertoryInfoPagesOpen() throws Exception {
		// A null topic gives the general help page, and a named topic gives its own page; only the
		// file part of the URL is compared, so the folder the data lies in does not matter.
		assertTrue(HelpUtil.getHelpUrl(null).getFile().endsWith("jrepdata/help.jrh"));
		assertTrue(HelpUtil.getHelpUrl("RubrikEingabe").getFile().endsWith("jrepdata/search.jrh"));
		String[] title = new String[1];
		App.edt(() -> {
			frame.infoDataAction();
			// read before the page, once loaded, puts its own title
			title[0] = App.frame(HelpShowJ.class).getTitle();
		});
		assertTrue(title[0].endsWith("Info1"));
		HelpShowJ info = App.frame(HelpShowJ.class);
		App.edt(() -> info.closeAction());
		// the third example repertory has its page too
		assertNotNull(MmUtil.getUrlHtmDat(3, MmUtil.getFilenameHelpShow(3)));
	}

	@Test
	public void repertoryLeftOutInTheOptionsIsNoMoreOffered() throws Exception {
		// invokeLater returns at once, so the test does not wait for optionAction; the showing
		// OptionBox is then picked from all open windows.
		SwingUtilities.invokeLater(() -> frame.optionAction());
		OptionBox[] box = new OptionBox[1];
		App.waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof OptionBox && w.isShowing()) {
					box[0] = (OptionBox) w;
				}
			}
			return box[0] != null;
		});
		OptRep optRep = App.find(box[0], OptRep.class);
		JCheckBox hierarchic = null;
		for (java.awt.Component c : optRep.getComponents()) {
			if (c instanceof JCheckBox && ((JCheckBox) c).getText().equals("Hierarchic Example")) {
				hierarchic = (JCheckBox) c;
			}
		}
		// the repertories in use are shown as chosen
		assertTrue(hierarchic.isSelected());
		// The lambda below needs an effectively final variable, so the found box is copied here.
		JCheckBox box2 = hierarchic;
		App.edt(() -> {
			box2.setSelected(false);
			box[0].buttonOkAction();
		});
		App.idle();
		try {
			assertFalse(User.instance().getProperty("useRep2", true));
			// The title slot at index 2 stays in the array but is empty once that repertory is
			// left out.
			assertEquals("", User.instance().getRepTitles(false)[2]);
		} finally {
			// Put back in finally so the other tests still find the second repertory in use.
			User.instance().setProperty("useRep2", true);
		}
	}

	@Test
	public void windowPositionsAreSavedAndDeleted() throws Exception {
		File master = new File(GetDataFile.getMasterFile());
		ScreenUtil.copyBoundsToMaster();
		// The master file may appear only after the copy, so the test polls for it.
		App.waitFor(master::isFile);
		// The two defaults differ (-1 and -2), so a key missing on either side makes the values
		// unequal and fails.
		assertEquals(User.instance().getProperty("MainW", -1), MasterProp.instance().getInteger("MainW", -2));
		MasterProp.removeInstance();
		// removeInstance must remove the file as well, not only the loaded instance.
		assertFalse(master.exists());
	}

	@Test
	public void windowIsCopiedAsPicture() throws Exception {
		CaseShow caseShow = App.frame(CaseShow.class);
		byte[] png = caseShow.getFrameImage().getPng();
		// A PNG stream starts with byte 0x89 and the letters PNG; ImageIO.read below then shows
		// the whole stream decodes.
		assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
		assertNotNull(javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(png)));
	}
}
