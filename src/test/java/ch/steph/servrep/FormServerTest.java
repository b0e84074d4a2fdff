/*
 * Runs FormServer over HTTP on a free port, using the example form and patient folder that
 * copyListToExt puts in the data path. startServer copies the templates, registers and activates
 * the Patients folder, stores the port in ServerPort and starts the server. The tests post
 * form-encoded requests through post and read the hidden fields back from the pages with hidden.
 * The files the server writes into the patient's folder are then read directly.
 */
package ch.steph.servrep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import ch.steph.apputil.User;
import ch.steph.reputil.CopyUtil;
import ch.steph.reputil.PatientUtil;
import ch.steph.util.CryptHexService;
import ch.steph.util.FileProcedures;
import ch.steph.util.GetDataFile;

/** The form server over HTTP, on the example form and patient that the first start copies. */
public class FormServerTest {
	private static int port;
	/**
	 * The example patient's folder, where the server writes the .repp and .repa files and the case
	 * file.
	 */
	private static File patient;

	@BeforeClass
	public static void startServer() throws Exception {
		String data = GetDataFile.getDataPath();
		// as the first start does it
		User.instance().setProperty("overwriteTemplates", true);
		CopyUtil.copyListToExt(data);
		User.instance().setProperty("overwriteTemplates", false);
		String patients = FileProcedures.addDirName(data, "Auswertungen", "Patients");
		PatientUtil.setPatDir(0, "Patients", patients);
		PatientUtil.activatePatDir("Patients");
		patient = new File(patients, "Berta BEISPIEL");
		// Port 0 makes the system pick a free port; the socket is closed again so the server can
		// bind it.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		User.instance().setProperty("ServerPort", port);
		assertTrue(new FormServer().isStartedOK());
	}

	private static String post(String path, String... params) throws Exception {
		// Params come as name and value pairs, each URL-encoded as UTF-8 and joined with &; for
		// example "a","1","b","x y" gives a=1&b=x+y.
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < params.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(URLEncoder.encode(params[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// getInputStream throws on an HTTP error status, so any error fails the test there.
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** the value of the hidden field of that name on the page */
	private static String hidden(String page, String name) {
		String start = "name='" + name + "' value='";
		// Pages quote attributes with single quotes, so the value runs to the next quote;
		// name='pat' value='abc' gives abc.
		int i = page.indexOf(start) + start.length();
		return page.substring(i, page.indexOf('\'', i));
	}

	@Test
	public void mainPageOffersFormsPatientsAndKinds() throws Exception {
		String page = post("/");
		assertTrue(page.contains(">Example</option>"));
		assertTrue(page.contains(">Berta BEISPIEL</option>"));
		assertTrue(page.contains(">" + ch.steph.apputil.StringResource.getString("form_typ_pat") + "</option>"));
		// The page must not show the raw jRepTag marker.
		assertFalse(page.contains("jRepTag"));
	}

	@Test
	public void patientFillsTheFormAndTheDoctorMakesACaseFromIt() throws Exception {
		String form = post("/get", "form", "Example", "pat", "Berta BEISPIEL", "type", "Patient form");
		// The patient's view has in- boxes but none of the doctor's do- boxes.
		assertTrue(form.contains("name='in-EX 10001'"));
		assertFalse(form.contains("name='do-EX 10001'"));
		// The hidden form, pat and patPath values go back as the page gave them, and isPat true
		// saves the patient's answers.
		String saved = post("/save", "form", hidden(form, "form"), "pat", hidden(form, "pat"),
				"patPath", hidden(form, "patPath"), "isPat", "true", "in-EX 10001", "on", "in-EX 10008", "on");
		assertTrue(saved.contains("Saved"));
		// the page comes in the charset that it names
		assertTrue(post("/save", "form", "F\u00fcnf", "pat", hidden(form, "pat"), "patPath", hidden(form, "patPath"), "isPat", "true")
				.contains("F\u00fcnf"));
		// The patient's ticked rubrics are kept one key per line in Example.repp.
		assertEquals(List.of("EX 10001", "EX 10008"), Files.readAllLines(new File(patient, "Example.repp").toPath()));
		// a folder outside the patient folders gets nothing
		String data = GetDataFile.getDataPath();
		// patPath is encoded as the page encodes it but names the data folder; the server answers
		// with the form_serve_data text and writes no file there.
		assertTrue(post("/save", "form", "Example", "pat", hidden(form, "pat"), "patPath", XUtil.encode64forPage(data),
				"isPat", "true", "in-EX 10001", "on").contains(ch.steph.apputil.StringResource.getString("form_serve_data")));
		assertFalse(new File(data, "Example.repp").exists());

		// the doctor's view shows the patient's answers ticked
		String doctor = post("/get", "form", "Example", "pat", "Berta BEISPIEL", "type", "Doctor", "pwd", "form");
		assertTrue(doctor.contains("name='in-EX 10008' checked"));
		assertTrue(doctor.contains("name='in-EX 10004'>"));
		// Only the do- boxes, 10008 and 10018, go into Example.repa; the in- box sent with them is
		// not kept there.
		String end = post("/save", "form", "Example", "pat", hidden(doctor, "pat"), "patPath", hidden(doctor, "patPath"),
				"isPat", "false", "in-EX 10001", "on", "do-EX 10008", "on", "do-EX 10018", "on");
		assertTrue(end.contains("Case made"));
		assertEquals(List.of("EX 10008", "EX 10018"), Files.readAllLines(new File(patient, "Example.repa").toPath()));
		// The case file is named by today's date as yyyy-MM-dd, a space, and the form name with
		// .rep.
		String caseName = new SimpleDateFormat("yyyy-MM-dd ").format(new Date()) + "Example.rep";
		List<String> rep = Files.readAllLines(new File(patient, caseName).toPath());
		assertTrue(rep.get(0).startsWith("V03;"));
		// The case file has three lines, the first a V03; header.
		assertEquals(3, rep.size());
	}

	@Test
	public void passwordSetInTheOptionsOpensTheDoctorsForm() throws Exception {
		// The option holds the password encrypted by CryptHexService with this key, as the options
		// store it.
		User.instance().setProperty("FormPassword",
				CryptHexService.getInstance("FORM_CRYPT_KEY_PLACEHOLDER").encryptAsString("secret"));
		try {
			String open = post("/get", "form", "Example", "pat", "Berta BEISPIEL", "type", "Doctor", "pwd", "secret");
			assertTrue(open.contains("name='do-EX 10001'"));
			String refused = post("/get", "form", "Example", "pat", "Berta BEISPIEL", "type", "Doctor", "pwd", "form");
			assertFalse(refused.contains("name='do-EX 10001'"));
			assertTrue(refused.contains("Saved"));
		} finally {
			// Cleared in finally so the other tests meet an empty form password.
			User.instance().setProperty("FormPassword", "");
		}
	}

	@Test
	public void testEndpointWritesTheRequestBody() throws Exception {
		File out = new File("form-test-output.txt").getAbsoluteFile();
		User.instance().setProperty("jRepTestOutput", out.getPath());
		// The /test endpoint answers OK and writes the raw request body to the file named by
		// jRepTestOutput.
		assertEquals("OK", post("/test", "a", "1").trim());
		assertEquals("a=1", Files.readString(out.toPath()));
	}
}
