/*
 * Drives the running program through File > import and through saving a case while an external
 * application address is set. Files are written under the working folder. The import action is
 * queued on the event thread, and App.choose answers the file dialog it opens. Results are read
 * from the files written and from the user's case result.
 */
package ch.steph.repui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import ch.steph.apputil.User;
import ch.steph.repdata.RepDataPool;
import ch.steph.reputil.PatientUtil;
import ch.steph.util.CryptBase64Service;
import standin.WebServiceStandIn;

/** File > import of .asc files, and a saved case sent to the external application. */
public class ImportAndExternalAppTest {
	private static RepMainFrame frame;

	@BeforeClass
	public static void startProgram() throws Exception {
		// App.start starts the program only once, so all classes share one main window and one
		// User state.
		frame = App.start();
	}

	private static File asc(String name, String text) throws Exception {
		File file = new File(name).getAbsoluteFile();
		// The text is written encrypted and Base64 coded through CryptBase64Service, the form the
		// import decodes.
		Files.writeString(file.toPath(), CryptBase64Service.getInstance("IMPORT_KEY_PLACEHOLDER").encryptAsString(text));
		return file;
	}

	private static void importFile(File file) throws Exception {
		// invokeLater rather than invokeAndWait, because the action opens a modal file dialog that
		// holds the event thread until App.choose approves it.
		SwingUtilities.invokeLater(() -> frame.formImportAction("import"));
		App.choose(file);
	}

	@Test
	public void importedFormBecomesThePatientsAnswers() throws Exception {
		File patient = new File("import-patient").getAbsoluteFile();
		patient.mkdirs();
		File file = asc("answers.asc", "#1 jRep\n#2 Anamnese\n#3 " + patient.getPath() + "\n#4 form\nEX 10001\nEX 10008\n");
		importFile(file);
		// The lines after the "#4 form" header become the answers file, one rubric key per line.
		assertEquals(List.of("EX 10001", "EX 10008"), Files.readAllLines(new File(patient, "Anamnese.repp").toPath()));
		// A file that was imported successfully is deleted.
		assertTrue(!file.exists());
		// The import opens the PatientBox; it is closed again so the next case starts without it.
		App.waitFor(() -> App.frame(PatientBox.class) != null);
		App.edt(() -> App.frame(PatientBox.class).closeAction());
	}

	@Test
	public void importedCaseIsOpenedAndAFileThatDoesNotDecodeIsSkipped() throws Exception {
		App.edt(() -> {
			// Marks the current case as unchanged before newCaseAction replaces it.
			User.instance().getCaseResult().setChanged(false);
			frame.newCaseAction();
		});
		importFile(asc("case.asc", "#4 case\nV03;Puls;Sulph\nEX 10019  Stomach, thirstless{1;3;0\n"));
		assertEquals(1, User.instance().getCaseResult().getResultCount());
		assertEquals("Puls", User.instance().getCaseResult().getValueAt(0, 1).trim());

		File plain = new File("plain.asc").getAbsoluteFile();
		// This file is plain text, not encrypted, so it does not decode: the case keeps Puls and
		// the file stays in place.
		Files.writeString(plain.toPath(), "#4 case\nV03;Bell\nEX 10008  Head, pain, forehead{1;3\n");
		importFile(plain);
		assertEquals("Puls", User.instance().getCaseResult().getValueAt(0, 1).trim());
		assertTrue(plain.exists());
	}

	@Test
	public void savedCaseIsPostedToTheExternalApplication() throws Exception {
		File folder = new File("extapp-standin").getAbsoluteFile();
		int port;
		// Port 0 lets the system pick a free port; the socket is closed again so the local web
		// service can bind to it.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		WebServiceStandIn service = new WebServiceStandIn(port, folder);
		User.instance().setProperty("ExternalAppUrl", "http://127.0.0.1:" + port + "/extapp");
		try {
			App.edt(() -> frame.selectRubricAction(RepDataPool.getInstance().getRepFile(1).getRubricWithKey("EX 10029")));
			File saved = new File("sent.rep").getAbsoluteFile();
			SwingUtilities.invokeLater(() -> frame.saveAction(false));
			App.choose(saved);
			File json = new File(folder, "extapp/1.json");
			// waitFor polls until 1.json appears in the service's folder, or fails after its time
			// limit.
			App.waitFor(json::isFile);
			String sent = Files.readString(json.toPath(), StandardCharsets.UTF_8);
			assertTrue(sent.contains("\"jrepUser\":\"Test Doctor\""));
			assertTrue(sent.contains("sent.rep"));
			// the picture of the result window, as PNG bytes
			assertTrue(sent.contains("\"casePicturePng\":[-119,80,78,71"));
		} finally {
			// Reset in finally, so later saves do not post to a service that has been shut down.
			User.instance().setProperty("ExternalAppUrl", "");
			service.shutdown();
		}
	}
}
