/*
 * Runs the web transfer of cases, the form link and the licence check against a WebServiceStandIn
 * on a free local port. The client reaches it because the proxy host and port point there.
 * startService picks the port, writes one account, starts the service and copies the templates,
 * and stopService turns the proxy off and shuts the service down. Each test works in its own
 * patient folder, which patientFolder makes and sets as the current one.
 */
package ch.steph.reputil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ch.steph.apputil.LicStat;
import ch.steph.apputil.StringResource;
import ch.steph.apputil.User;
import ch.steph.rep.ToolData;
import ch.steph.repui.WebBox;
import ch.steph.util.GetDataFile;
import ch.steph.util.StrProc;
import standin.WebServiceStandIn;

/** Web transfer, form link and licence against the stand-in service, reached through the proxy setting. */
public class WebTransferTest {
	private static WebServiceStandIn service;
	private static int port;
	/**
	 * One status field shared by all tests and passed to the web calls that report to it.
	 */
	private static final JTextField STATUS = new JTextField();

	@BeforeClass
	public static void startService() throws Exception {
		File folder = new File("web-standin").getAbsoluteFile();
		folder.mkdirs();
		// One account, written as name=password in properties form.
		Files.writeString(new File(folder, "accounts.properties").toPath(), "doctor=secret\n");
		// A socket on port 0 lets the system pick a free port; it is closed again so the service
		// can bind that port.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		service = new WebServiceStandIn(port, folder);
		User.instance().setProperty("UseProxy", true);
		User.instance().setProperty("ProxyHost", "127.0.0.1");
		User.instance().setProperty("ProxyPort", port);
		// Templates are copied with overwriting on so the copies match the bundled ones, and
		// overwriting is turned off again for later copies.
		User.instance().setProperty("overwriteTemplates", true);
		CopyUtil.copyListToExt(GetDataFile.getDataPath());
		User.instance().setProperty("overwriteTemplates", false);
	}

	@AfterClass
	public static void stopService() throws Exception {
		User.instance().setProperty("UseProxy", false);
		service.shutdown();
	}

	private static File patientFolder(String name) {
		// Relative to the working folder; mkdirs leaves an existing folder as it is.
		File dir = new File("web-local/" + name).getAbsoluteFile();
		dir.mkdirs();
		PatientUtil.setActPatDir(dir.getPath());
		return dir;
	}

	@Test
	public void casesGoUpComeDownAndAreDeleted() throws Exception {
		WebJRepUtil web = WebJRepUtil.getNewInstance();
		assertTrue(web.webCheckPassword("doctor", "secret", null, STATUS));
		File local = patientFolder("Up");
		Files.writeString(new File(local, "first visit.rep").toPath(), "V03;Bell\nEX 10008  Head, pain, forehead{1;3\n");
		// The case is uploaded by patient and case name, without the .rep ending of the local
		// file.
		web.putCsvFile("Anna WEB", "first visit");
		assertArrayEquals(new String[] {"Anna WEB"}, web.webGetPatList());
		assertArrayEquals(new String[] {"first visit"}, web.webGetCaseList("Anna WEB"));

		// A second current folder makes the download land somewhere else, so the comparison shows
		// what the service sent back.
		File other = patientFolder("Down");
		web.webGetRepFile("Anna WEB", "first visit");
		assertEquals(Files.readString(new File(local, "first visit.rep").toPath()),
				Files.readString(new File(other, "first visit.rep").toPath(), StandardCharsets.UTF_8));

		web.deleteWebCase("Anna WEB", "first visit");
		web.reloadCaseList("Anna WEB");
		// an empty list comes as none
		assertNull(web.webGetCaseList("Anna WEB"));
		web.deleteWebPat("Anna WEB");
		// as WebBox, log in again for a fresh patient list
		WebJRepUtil again = WebJRepUtil.getNewInstance();
		assertTrue(again.webCheckPassword("doctor", "secret", null, STATUS));
		assertNull(again.webGetPatList());
	}

	/** the first component of that type below c that passes the test */
	private static <T> T find(Container c, Class<T> type, Predicate<T> test) {
		for (Component child : c.getComponents()) {
			// A child is tested before its own children, so a matching container is returned
			// before anything inside it.
			if (type.isInstance(child) && test.test(type.cast(child))) {
				return type.cast(child);
			}
			T t = child instanceof Container ? find((Container) child, type, test) : null;
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	@Test
	public void webBoxKeepsThePasswordForTheNextOpeningButNotInClearText() throws Exception {
		// Cleared first, so any stored password can only come from this reconnect.
		User.instance().setProperty("WebPassword", "");
		SwingUtilities.invokeAndWait(() -> {
			WebBox box = new WebBox();
			find(box, JPasswordField.class, f -> true).setText("secret");
			find(box, JButton.class, b -> StringResource.getString("web_button_reconnect").equals(b.getText())).doClick();
		});
		// The stored property must not hold the typed text as it is.
		assertFalse(User.instance().getProperty("WebPassword", "").contains("secret"));
		JPasswordField[] again = new JPasswordField[1];
		SwingUtilities.invokeAndWait(() -> again[0] = find(new WebBox(), JPasswordField.class, f -> true));
		// A new box fills its field from the stored value and gives the typed text back.
		assertEquals("secret", new String(again[0].getPassword()));
	}

	@Test
	public void wrongPasswordGetsNothing() throws Exception {
		WebJRepUtil web = WebJRepUtil.getNewInstance();
		// The login result is not checked; after a wrong password the patient list must stay null.
		web.webCheckPassword("doctor", "guess", null, STATUS);
		assertNull(web.webGetPatList());
	}

	@Test
	public void formGoesUpAndItsLinkShowsIt() throws Exception {
		PatientUtil.setActPatDir(patientFolder("Form").getPath());
		String link = WebJRepUtil.getInstance().putFormGetLink(STATUS, "Doctor", "doctor@example.org", "Example");
		// The link is a path on the service; host and port are put in front to fetch the page.
		assertTrue(link, link.startsWith("/jrepweb/form?key="));
		String page = new String(new URL("http://127.0.0.1:" + port + link).openStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(page.contains("name='in-EX 10008'"));
	}

	@Test
	public void mailTextOfTheFormLinkComesBackAsTyped() {
		// FormChooserBox keeps the text in one property line and shows it again from there
		String typed = "The form is in C:\\new forms\\\nand the link below.";
		// The text has a backslash right before a line break, and the round trip through one
		// property line must still give it back unchanged.
		assertEquals(typed, StrProc.rebuildNewLine(StrProc.replaceNewLine(typed)));
	}

	@Test
	public void licenceFromTheNetIsRefusedAndTheTrialGoesOn() throws Exception {
		try {
			LicStat.sendGetStat("getlicense", "Test Doctor");
			// Reached only when sendGetStat does not throw, and then it fails the test.
			throw new AssertionError("the stand-in must refuse");
		} catch (IOException refused) {
			assertTrue(refused.getMessage().contains("403"));
		}
		assertFalse(ToolData.checkLicenseFromWeb(1, 0, true));
		// After the refusal the web check reports no licence, while checkOk still passes, so the
		// trial goes on.
		assertTrue(ToolData.checkOk(1, 1));
	}
}
