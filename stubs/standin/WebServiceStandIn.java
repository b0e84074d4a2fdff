/*
 * Stand-in for the remote services jRep talks to (web transfer, form link, licence and usage
 * statistics, external application). Those servers cannot be had here; this small service is
 * written from jRep's own client code alone (WebJRepUtil, TransferServiceClient, the
 * ch.steph.util.transfer classes, LicStat, HttpJsonSendGet) and keeps what it is sent for real,
 * in one folder: <folder>/<user>/<patient>/<case>.rep, <folder>/forms/<key>.htm and
 * <folder>/extapp/<n>.json. Accounts are the lines user=password of <folder>/accounts.properties.
 * The licence and statistics service always refuses.
 *
 * jRep reaches it through its own proxy setting (Options > web: UseProxy, ProxyHost 127.0.0.1,
 * ProxyPort <port>), which sends each request to the proxy with the remote address as its path.
 *
 * Start: java -cp target/jrep-1.0.jar standin.WebServiceStandIn <port> <folder>
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mortbay.jetty.Request;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.handler.AbstractHandler;
import org.mortbay.jetty.nio.SelectChannelConnector;

import ch.steph.util.CryptBase64Service;
import ch.steph.util.FileCsv;
import ch.steph.util.ZipUtil;
import ch.steph.util.transfer.TransferDataFile;
import ch.steph.util.transfer.TransferListFile;
import ch.steph.util.transfer.TransferServiceClient;

public class WebServiceStandIn extends AbstractHandler {
	private final File folder;
	private final Server server;

	public WebServiceStandIn(int port, File folder) throws Exception {
		this.folder = folder;
		folder.mkdirs();
		server = new Server();
		SelectChannelConnector connector = new SelectChannelConnector();
		connector.setHost("127.0.0.1");
		connector.setPort(port);
		server.addConnector(connector);
		server.setHandler(this);
		server.start();
	}

	public void shutdown() throws Exception {
		server.stop();
	}

	public static void main(String[] args) throws Exception {
		new WebServiceStandIn(Integer.parseInt(args[0]), new File(args[1])).server.join();
	}

	@Override
	public void handle(String target, HttpServletRequest req, HttpServletResponse resp, int dispatch)
			throws IOException {
		((Request) req).setHandled(true);
		String path = req.getRequestURI();
		try {
			if (path.endsWith("/jrepstat/ioService")) {
				resp.sendError(HttpServletResponse.SC_FORBIDDEN, "refused");
			} else if (path.endsWith("/jrepweb/form")) {
				File page = new File(new File(folder, "forms"), safe(req.getParameter("key")) + ".htm");
				text(resp, page.isFile() ? Files.readString(page.toPath(), StandardCharsets.UTF_8) : null);
			} else if (path.endsWith("/jrepweb/ioService")) {
				// in the query of a GET, as data= or userdata= in the body of a POST
				String data = req.getParameter("data");
				if (data == null) {
					data = req.getParameter("userdata");
				}
				String[] call = new FileCsv().changeCSVtoArray(
						CryptBase64Service.getInstance("CRYPT_KEY_PLACEHOLDER").decryptFromString(data));
				service(call, resp);
			} else if (path.endsWith("/extapp")) {
				File dir = new File(folder, "extapp");
				dir.mkdirs();
				Files.write(new File(dir, (dir.list().length + 1) + ".json").toPath(), req.getInputStream().readAllBytes());
				text(resp, "OK");
			} else {
				resp.sendError(HttpServletResponse.SC_NOT_FOUND);
			}
		} catch (Exception e) {
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST, e.toString());
		}
	}

	private void service(String[] call, HttpServletResponse resp) throws Exception {
		if ("putFormGetKey".equals(call[0])) {
			// [1] user, [2] patient, [4] form, [5] the page as zipped hex
			TransferDataFile page = (TransferDataFile) read(ZipUtil.bytesFromZipHex(call[5]));
			File forms = new File(folder, "forms");
			forms.mkdirs();
			String key = UUID.randomUUID().toString();
			Files.writeString(new File(forms, key + ".htm").toPath(), page.getData(), StandardCharsets.UTF_8);
			text(resp, "/jrepweb/form?key=" + key);
			return;
		}
		if (!loggedIn(call[1], call[2])) {
			text(resp, "failed");
			return;
		}
		String action = call[0];
		if ("validateCredentials".equals(action)) {
			text(resp, "success");
			return;
		}
		File mandant = new File(folder, safe(call[4]));
		File customer = call.length > 5 ? new File(mandant, safe(call[5])) : null;
		if ("getAllCustomers".equals(action)) {
			list(resp, mandant, false);
		} else if ("getAllCustomerCsvFiles".equals(action)) {
			list(resp, customer, true);
		} else if ("getCsvFile".equals(action)) {
			TransferDataFile file = new TransferDataFile();
			file.setFileName(call[6]);
			file.setData(Files.readString(new File(customer, safe(call[6]) + ".rep").toPath(), StandardCharsets.UTF_8));
			send(resp, file);
		} else if ("putCsvFile".equals(action)) {
			TransferDataFile file = (TransferDataFile) read(ZipUtil.bytesFromZipHex(call[6]));
			customer.mkdirs();
			Files.writeString(new File(customer, safe(file.getFileName()) + ".rep").toPath(), file.getData(),
					StandardCharsets.UTF_8);
			text(resp, "success");
		} else if ("deleteCsvFile".equals(action)) {
			text(resp, new File(customer, safe(call[6]) + ".rep").delete() ? "success" : "failed");
		} else if ("deleteCustomer".equals(action)) {
			File[] files = customer.listFiles();
			for (File f : files == null ? new File[0] : files) {
				f.delete();
			}
			text(resp, customer.delete() ? "success" : "failed");
		} else {
			text(resp, "failed");
		}
	}

	private boolean loggedIn(String user, String password) throws IOException {
		Properties accounts = new Properties();
		File file = new File(folder, "accounts.properties");
		if (file.isFile()) {
			try (FileInputStream in = new FileInputStream(file)) {
				accounts.load(in);
			}
		}
		return password != null && password.length() > 0 && password.equals(accounts.getProperty(user));
	}

	/** the patients of a user, or the cases of a patient without their extension */
	private void list(HttpServletResponse resp, File dir, boolean cases) throws Exception {
		List<String> names = new ArrayList<>();
		File[] files = dir.listFiles();
		for (File f : files == null ? new File[0] : files) {
			if (!cases && f.isDirectory()) {
				names.add(f.getName());
			} else if (cases && f.getName().endsWith(".rep")) {
				names.add(f.getName().substring(0, f.getName().length() - 4));
			}
		}
		names.sort(null);
		TransferListFile list = new TransferListFile();
		list.setData(names);
		send(resp, list);
	}

	private static void send(HttpServletResponse resp, Object object) throws Exception {
		Object sealed = TransferServiceClient.instance().encriptTransferFile(
				CryptBase64Service.getInstance("ENCRYPT_KEY_PLACEHOLDER"), "", object);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bos)) {
			out.writeObject(sealed);
		}
		resp.setContentType("application/octet-stream");
		resp.getOutputStream().write(bos.toByteArray());
	}

	private static Object read(byte[] bytes) throws Exception {
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
			return in.readObject();
		}
	}

	private static void text(HttpServletResponse resp, String text) throws IOException {
		if (text == null) {
			resp.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		resp.setContentType("text/plain; charset=UTF-8");
		resp.getOutputStream().write(text.getBytes(StandardCharsets.UTF_8));
	}

	/** a name that stays inside its folder */
	private static String safe(String name) {
		if (name == null || name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")) {
			throw new IllegalArgumentException("name: " + name);
		}
		return name;
	}
}
