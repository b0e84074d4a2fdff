/*
 * Talks to a remote report service over HTTP on behalf of a Swing client: it checks a user's
 * login, fetches and caches patient and case lists, deletes patients or cases, downloads a rep
 * file into the active patient directory, uploads one, and uploads a form to get back a link. One
 * shared instance holds the credentials and the status text field, which webCheckPassword stores
 * first and every later call reads, so that method must run before the list, delete and file
 * methods. GET requests carry the prepared request in the URL query, while uploads POST it. Object
 * replies are read through a class filter and decrypted by TransferServiceClient before use.
 */
package ch.steph.reputil;

import ch.steph.apputil.StringResource;
import ch.steph.apputil.User;
import ch.steph.util.Constants;
import ch.steph.util.CryptBase64Service;
import ch.steph.util.FileLn;
import ch.steph.util.FileProcedures;
import ch.steph.util.GetDataFile;
import ch.steph.util.Log;
import ch.steph.util.transfer.TransferDataFile;
import ch.steph.util.transfer.TransferListFile;
import ch.steph.util.transfer.TransferObject;
import ch.steph.util.transfer.TransferServiceClient;

import java.awt.Component;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Keeps no connection open; each public call opens and closes its own stream and reports progress
 * to the shared status field.
 */
public class WebJRepUtil {

	private static final String EXT_URL = "http://app-service.example";

	/**
	 * The version is fixed once when the class loads, and the caller's prepared request text is
	 * appended after "data=" as it stands, with no further encoding here.
	 */
	private static final String EXT_URI_WITH_DATA = "/jrepweb/ioService?action=req&v=" + Constants.getFullVersion() + "&data=";
	/**
	 * Used for POST requests, where the request travels in the body instead of the query.
	 */
	private static final String EXT_URI_NO_DATA = "/jrepweb/ioService?action=req&v=" + Constants.getFullVersion();
	
	private static final String POST_USERDATA = "data=";

	/**
	 * Filter pattern for object replies: classes under ch.steph and its subpackages and classes
	 * directly in java.lang or java.util pass, and the final "!*" rejects every other class.
	 */
	private static final String TRANSFER_CLASSES = "ch.steph.**;java.lang.*;java.util.*;!*";
			
	private static final String FORM_URL = "http://form-service.example";
			
	public static final String FORM_URL_HTTPS = "https://form-service.example";
	
	/**
	 * Created on first use by getInstance and replaced by getNewInstance; the login and form
	 * methods write their fields through this reference.
	 */
	private static WebJRepUtil instance;
	
	/**
	 * The credentials are kept only in memory and are sent again with every request.
	 */
	private String username;
	private String password;
	/**
	 * Status line for all methods; it must be set before any method that reports status, or the
	 * queued update fails on null.
	 */
	private JTextField webStatus;
	/**
	 * Cached patient list; it stays null until a fetch succeeds, so a failed fetch is retried on
	 * the next call.
	 */
	private String[] patList;
	/**
	 * Case lists cached per patient name; only successful fetches are stored.
	 */
	private HashMap<String, String[]> caseLists = new HashMap<String, String[]> ();

	/**
	 * get the singleton - create it if this hasn't been done yet.
	 * 
	 * @return Actual used instance of this class
	 */
	public static WebJRepUtil getInstance() {
		if (instance == null) {
			instance = new WebJRepUtil ();
		}
		return instance;
	}
	
	/**
	 * replace the singleton
	 * 
	 * @return New instance of this class
	 */
	public static WebJRepUtil getNewInstance() {
		// A fresh instance drops the stored credentials, the status field and both caches, so
		// webCheckPassword must run again before other calls.
		instance = new WebJRepUtil ();
		return instance;
	}
	
	/*
	/ Check username / password at jRepWeb-Service
	*/
	public boolean webCheckPassword (String username, String password, Component comp, 
									 JTextField webStatus) {
		// Stored on the shared instance rather than this, so later calls made through getInstance
		// see the new login.
		WebJRepUtil.instance.username = username;
		WebJRepUtil.instance.password = password;
		WebJRepUtil.instance.webStatus = webStatus;
		
        // An empty password is rejected before any network call; a null password throws here.
        if(password.length() == 0) {
        	showWarningText(comp, StringResource.getString("web_no_pw"));
            webStatus.setText("Passwort nicht eingegeben");
            return false;
        }
        
        InputStream inputStream;
        try {
        	Log.write(4, getClass().getName(), "webCheckPassword "); 
        	URL url = prepareUrl (TransferServiceClient.instance().validateCredentialsAction(username, password));
			inputStream = url.openStream();
			// Only the first read of up to 50 bytes is kept, which is enough to test the reply
			// prefix.
			byte[] b = new byte [50];
			int readByte = inputStream.read(b);
			inputStream.close();
			// read returns -1 on an empty stream, so the length is clamped to 0 and an empty
			// string is built instead of throwing.
			String incoming = new String (b, 0, Math.max(readByte, 0));
        	Log.write(4, getClass().getName(), "Received result " + incoming);
			// Anything not starting with "success", including an empty reply, counts as a failed
			// login and also shows the warning dialog.
			if (readByte > 0 && incoming.startsWith("success")) {
				setStatusText("Username / Passwort ok");
				return true;
			} else {
			    setStatusText("Username / Passwort ungültig");
			    showWarningText(comp, StringResource.getString("web_wrong_pw"));
			}
		} catch (MalformedURLException e) {
			Log.write(3, getClass().getName(), "No data, MalformedURLException: ", e);
			setStatusText("Verbindungs-Fehler: " + e.getMessage());
		} catch (IOException e) {
			Log.write(3, getClass().getName(), "No data, IOException: ", e);
			setStatusText("Verbindungs-Fehler: " + e.getMessage());
		}
		return false;
	}

	/*
	/ Get Patientlist from the jRepWeb-Service
	*/
	public String[] webGetPatList () {
		// Served from the cache once loaded; deleteWebPat clears it after a successful delete so
		// the next call asks the server again.
		if (patList == null) {
			ObjectInputStream oStream;
			TransferListFile patListFile = null;
			try {
				Log.write(4, getClass().getName(), "webGetPatList "); 
				setStatusText("Patientenliste abfragen ");
				TransferServiceClient tsc = TransferServiceClient.instance();
				URL url = prepareUrl (tsc.prepareGetAllCustomers(username, password, username));
				// The filter is already in place when the stream is returned, so readObject below
				// checks every class against TRANSFER_CLASSES.
				oStream = openObjectStream (url);
				TransferObject patListObj = (TransferObject) oStream.readObject();
				oStream.close();
				// The reply is an encrypted wrapper; the cast assumes the decrypted object is a
				// list file and throws ClassCastException otherwise, which is not caught here.
				patListFile = (TransferListFile) tsc.decriptTransferObject(CryptBase64Service.getInstance("ENCRYPT_KEY_PLACEHOLDER"), 
																		   patListObj);
	        	Log.write(4, getClass().getName(), "Received PatList ");
	        	
			} catch (MalformedURLException e) {
				Log.write(3, getClass().getName(), "No data, MalformedURLException: ", e);
	            setStatusText("Verbindungs-Fehler: " + e.getMessage());
			} catch (IOException e) {
				Log.write(3, getClass().getName(), "No data, IOException: ", e);
				setStatusText("Verbindungs-Fehler: " + e.getMessage());
			} catch (ClassNotFoundException e) {
				Log.write(3, getClass().getName(), "No PatList, ClassNotFoundException: ", e);
				setStatusText("Verbindungs-Fehler: " + e.getMessage());
			}
			// On any caught error patListFile stays null and the cache is left unset.
			if (patListFile != null) {
				patList = patListFile.getData();
			}
			// This branch sets the field directly instead of through setStatusText, so it must run
			// on the Swing event thread.
			if (patList == null) {
				webStatus.setText("Patientliste: leer ");
			} else {
				setStatusText("Patientliste: " + patList.length + " Einträge");
			}
		}
		return patList;
	}

	/*
	/ Delete patient at the jRepWeb-Service
	*/
	public String[] deleteWebPat (String patName) {
		InputStream inputStream;
        try {
        	Log.write(4, getClass().getName(), "deleteWebPat "); 
			setStatusText("Patient löschen ");
        	URL url = prepareUrl (TransferServiceClient.instance().prepareDeletePatAction(username, password, username, patName));
			inputStream = url.openStream();
			byte[] b = new byte [50];
			int readByte = inputStream.read(b);
			inputStream.close();
			String incoming = new String (b, 0, Math.max(readByte, 0));
        	Log.write(4, getClass().getName(), "Received result " + incoming);
			// Only a reply starting with "success" clears the cached patient list; on failure the
			// old list is kept.
			if (readByte > 0 && incoming.startsWith("success")) {
				setStatusText("Patient gelöscht");
				patList = null;
			} else {
			 	setStatusText("Patient nicht gelöscht");
			}
		} catch (MalformedURLException e) {
			Log.write(3, getClass().getName(), "No data, MalformedURLException: ", e);
			setStatusText("Verbindungs-Fehler: " + e.getMessage());
		} catch (IOException e) {
			Log.write(3, getClass().getName(), "No data, IOException: ", e);
			setStatusText("Verbindungs-Fehler: " + e.getMessage());
		}
		// Returns a fresh list after a successful delete and the cached list otherwise, so callers
		// can refresh their view in one step.
		return webGetPatList ();
	}

	/*
	/ Delete a case at the jRepWeb-Service
	*/
	public String[] deleteWebCase (String patName, String caseName) {
		InputStream inputStream;
        try {
        	Log.write(4, getClass().getName(), "deleteWebCase "); 
			setStatusText("Auswertung löschen ");
        	URL url = prepareUrl (TransferServiceClient.instance().prepareDeleteCsvFileAction(username, password, 
										username,patName, caseName));
			inputStream = url.openStream();
			byte[] b = new byte [50];
			int readByte = inputStream.read(b);
			inputStream.close();
			String incoming = new String (b, 0, Math.max(readByte, 0));
        	Log.write(4, getClass().getName(), "Received result " + incoming);
			if (readByte > 0 && incoming.startsWith("success")) {
				setStatusText("Auswertung gelöscht");
			} else {
			 	setStatusText("Auswertung nicht gelöscht");
			}
		} catch (MalformedURLException e) {
			Log.write(3, getClass().getName(), "No data, MalformedURLException: ", e);
			setStatusText("Verbindungs-Fehler: " + e.getMessage());
		} catch (IOException e) {
			Log.write(3, getClass().getName(), "No data, IOException: ", e);
			setStatusText("Verbindungs-Fehler: " + e.getMessage());
		}
		// Returns the patient list, not the patient's case list; the cached case list for patName
		// is left as it is until reloadCaseList drops it.
		return webGetPatList ();
	}

	/*
	/ reload the caselist -- remove the caselist from the cache;
	*/
	public void reloadCaseList (String patName) {
		// The next webGetCaseList call for this patient then fetches from the server.
		caseLists.remove(patName);
	}

	/*
	/ get a list of all cases for the already selected patient at the jRepWeb-Service
	*/
	public String[] webGetCaseList (String patName) {
		// A cache hit returns the same array object that was stored, so changes a caller makes to
		// it show up in later calls.
		Object caseListObj = caseLists.get(patName);
		if (caseListObj != null) {
			return (String[]) caseListObj;
		}
		String[] caseList = null;
		ObjectInputStream oStream;
		TransferListFile casefileListF = null;
		try {
			Log.write(4, getClass().getName(), "webGetPatList "); 
			setStatusText("Auswertungen abfragen ");
			TransferServiceClient tsc = TransferServiceClient.instance();
			URL url = prepareUrl (tsc.prepareGetAllCustomerCsvFiles(username, password, username, patName));
			oStream = openObjectStream (url);
			TransferObject casefileObj = (TransferObject) oStream.readObject();
			oStream.close();
			casefileListF = (TransferListFile) tsc.decriptTransferObject(CryptBase64Service.getInstance ("ENCRYPT_KEY_PLACEHOLDER"), 
					  												     casefileObj);
        	Log.write(4, getClass().getName(), "Received PatList ");
		} catch (MalformedURLException e) {
			Log.write(3, getClass().getName(), "No data, MalformedURLException: ", e);
            setStatusText("Verbindungs-Fehler: " + e.getMessage());
		} catch (IOException e) {
			Log.write(3, getClass().getName(), "No data, IOException: ", e);
			setStatusText("Verbindungs-Fehler: " + e.getMessage());
		} catch (ClassNotFoundException e) {
			Log.write(3, getClass().getName(), "No PatList, ClassNotFoundException: ", e);
			setStatusText("Verbindungs-Fehler: " + e.getMessage());
		}
		// Only a decoded reply is cached; a reply whose data is null is stored as null, which
		// reads the same as a miss on the next call.
		if (casefileListF != null) {
			caseList = casefileListF.getData();
			caseLists.put(patName, caseList);
		}
		if (caseList == null) {
			webStatus.setText(StringResource.getString("web_caselist") + ": " + StringResource.getString("web_empty"));
		} else {
			setStatusText(StringResource.getString("web_caselist") + ": " + caseList.length + " " + StringResource.getString("web_entries"));
		}
		return caseList;
	}

	/*
	/ Write a csv-File (rep-file) to the jRepWeb-Service
	*/
	public void putCsvFile (String patName, String caseName) {
		try {
        	Log.write(4, getClass().getName(), "putCsvFile "); 
			setStatusText("Auswertung hochladen ");
			// The upload reads the local file caseName plus ".rep" from the active patient
			// directory; preparePutFileAction turns it into the request text.
			URL nameURL = FileProcedures.nameDirToUrl (PatientUtil.getActPatDir(), caseName + ".rep");
			TransferServiceClient tsc = TransferServiceClient.instance();
			String preparedData = tsc.preparePutFileAction(username, password, 
					username, patName, caseName, "csv", nameURL);
			URL url = prepareUrl ();
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			OutputStream outStream = connection.getOutputStream();
			// Sent as the "userdata=" form field, unlike putFormGetLink, which uses POST_USERDATA.
			outStream.write(("userdata=" + preparedData).getBytes());
			outStream.close();
			InputStream istream = connection.getInputStream();
			// The reply buffer starts at 2048 bytes and doubles whenever fewer than 100 bytes are
			// free, so each 100-byte read always fits; for example, at count 1950 only 98 bytes
			// are free and the buffer grows to 4096.
			byte[] readbytes = new byte [2048];
			int count = 0;
			int readLen = 0;
			// Reads until read returns -1 at end of stream, pausing 50 ms before each read; a read
			// of 0 bytes just loops again.
			while (readLen >= 0) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {}
				if (readbytes.length - count < 100) {
					readbytes = Arrays.copyOf(readbytes, readbytes.length * 2);
				}
				readLen = istream.read(readbytes, count, 100);
				if (readLen > 0) {
					count += readLen;
				}
			}
			istream.close();
			String incoming = new String (readbytes, 0, count);
        	Log.write(4, getClass().getName(), "Received result " + incoming);
			// Success is judged only by the reply prefix; the debug line below is logged in both
			// cases.
			if (count > 0 && incoming.startsWith("success")) {
				setStatusText("Auswertung hochgeladen");
			} else {
			 	setStatusText("Fehler beim Hochladen");
			}
        	Log.write(4, getClass().getName(), "CsvFile upload ok "); 
		} catch (MalformedURLException e) {
			Log.write(3, getClass().getName(), "No data, MalformedURLException: ", e);
			setStatusText("Verbindungs-Fehler: " + e.getMessage());
		} catch (IOException e) {
			Log.write(3, getClass().getName(), "No data, IOException: ", e);
			setStatusText("Verbindungs-Fehler: " + e.getMessage());
		}
	}

	/*
	/ Get a csv-File (rep-file) from the jRepWeb-Service
	*/
	public void webGetRepFile (String patName, String caseName) {
		ObjectInputStream oStream;
		TransferDataFile casefileF = null;
		try {
			Log.write(4, getClass().getName(), "webGetCsvFile "); 
			setStatusText("Auswertung kopieren: " + caseName);
			TransferServiceClient tsc = TransferServiceClient.instance();
			// Downloads one case file as an encrypted object and casts it to a data file after
			// decryption.
			URL url = prepareUrl (tsc.prepareGetCsvFileAction(username, password, username, patName, caseName));
			oStream = openObjectStream (url);
			TransferObject casefileObj = (TransferObject) oStream.readObject();
			oStream.close();
			casefileF = (TransferDataFile) tsc.decriptTransferObject(CryptBase64Service.getInstance ("ENCRYPT_KEY_PLACEHOLDER"), 
					  											     casefileObj);
        	Log.write(4, getClass().getName(), "Received CsvFile ");
		} catch (MalformedURLException e) {
			Log.write(3, getClass().getName(), "No data, MalformedURLException: ", e);
            setStatusText("Verbindungs-Fehler: " + e.getMessage());
		} catch (IOException e) {
			Log.write(3, getClass().getName(), "No data, IOException: ", e);
			setStatusText("Verbindungs-Fehler: " + e.getMessage());
		} catch (ClassNotFoundException e) {
			Log.write(3, getClass().getName(), "No PatList, ClassNotFoundException: ", e);
			setStatusText("Verbindungs-Fehler: " + e.getMessage());
		}
		if (casefileF != null) {
			webStatus.setText("Auswertung kopiert: " + caseName);
			// The local name comes from the file name inside the reply, not from caseName, and
			// gets a ".rep" suffix in the active patient directory.
			FileLn f = GetDataFile.getCsvFileWr(FileProcedures.addDirName(PatientUtil.getActPatDir(), casefileF.getFileName() + ".rep"), false);
			// If the file cannot be opened for writing, nothing is written and the status stays at
			// "copied" rather than "saved".
			if (f.isOpenWrite()) {
				f.write(casefileF.getData());
				f.close();
				webStatus.setText("Auswertung gespeichert: " + caseName);
			}
		} else {
	 		setStatusText("Auswertung nicht kopiert: " + caseName);
		}
	}

	/*
	/ Prepare a URL for the GAE-connection
	*/
	private URL prepareUrl (String inputLine) throws MalformedURLException {
		URL url;
		// The proxy is used only when UseProxy is true and ProxyHost is not empty; otherwise the
		// service is addressed directly.
		if (User.instance().getProperty("UseProxy", false)) {
			String proxyStr = User.instance().getProperty("ProxyHost","");
			// A port of -1 tells URL to use the default HTTP port; the POST variants below default
			// to 8080 instead.
			int    proxyPort = User.instance().getProperty("ProxyPort", -1);
			if (proxyStr.length() > 0) {
				// The proxy becomes the URL's host and the whole service URL becomes its path, so
				// the request goes to the proxy carrying the full target address.
				url = new URL("http", proxyStr, proxyPort, EXT_URL + EXT_URI_WITH_DATA + inputLine);
	        	Log.write(4, getClass().getName(), "URL with proxy " + proxyStr + ":" + proxyPort); 
				return url;
			}
		}
		url = new URL(EXT_URL + EXT_URI_WITH_DATA + inputLine);
		return url;
	}

	/*
	/ Prepare a post-URL for the GAE-connection
	*/
	private URL prepareUrl () throws MalformedURLException {
		URL url;
		if (User.instance().getProperty("UseProxy", false)) {
			String proxyStr = User.instance().getProperty("ProxyHost","");
			// Same proxy rules as the GET variant, but with 8080 as the default port and no
			// request text in the query.
			int    proxyPort = User.instance().getProperty("ProxyPort", 8080);
			if (proxyStr.length() > 0) {
				url = new URL("http", proxyStr, proxyPort, EXT_URL + EXT_URI_NO_DATA);
	        	Log.write(4, getClass().getName(), "URL with proxy " + proxyStr + ":" + proxyPort); 
				return url;
			}
		}
		url = new URL(EXT_URL + EXT_URI_NO_DATA);
		return url;
	}

	/*
	/ Prepare a URL for the FormService GAE-connection
	*/
	private URL prepareFormUrl () throws MalformedURLException {
		URL url;
		if (User.instance().getProperty("UseProxy", false)) {
			String proxyStr = User.instance().getProperty("ProxyHost","");
			int    proxyPort = User.instance().getProperty("ProxyPort", 8080);
			if (proxyStr.length() > 0) {
				// Same proxy handling as prepareUrl(), but aimed at the form service host.
				url = new URL("http", proxyStr, proxyPort, FORM_URL + EXT_URI_NO_DATA);
	        	Log.write(4, getClass().getName(), "URL with proxy " + proxyStr + ":" + proxyPort); 
				return url;
			}
		}
		url = new URL(FORM_URL + EXT_URI_NO_DATA);
		return url;
	}

	/*
	/ Upload a form to the jRepWeb-Service (Form-Service) and get a link to it
	*/
	public String putFormGetLink(JTextField webStatus, String formName, String patName, String caseName) {
		// Only the status field is stored; no credentials are needed, so this can run without a
		// prior login as long as an instance exists.
		WebJRepUtil.instance.webStatus = webStatus;
		try {
        	Log.write(4, getClass().getName(), "putFormGetLink "); 
			setStatusText("Link im Server aktivieren und Formular hochladen");
			
			TransferServiceClient tsc = TransferServiceClient.instance();
			
			String preparedData = tsc.prepareGetLinkSendForm(formName, patName, caseName);
			
			URL url = prepareFormUrl ();
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			OutputStream outStream = connection.getOutputStream();
			// The prepared text is sent as the "data=" form field, encoded with the platform
			// default charset.
			outStream.write((POST_USERDATA + preparedData).getBytes());
			outStream.close();
			InputStream istream = connection.getInputStream();
			byte[] readbytes = new byte [2048];
			int count = 0;
			int readLen = 0;
			// Same growing-buffer read loop as putCsvFile, but with 256-byte reads, a 256-byte
			// free-space check and 20 ms pauses.
			while (readLen >= 0) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {}
				if (readbytes.length - count < 256) {
					readbytes = Arrays.copyOf(readbytes, readbytes.length * 2);
				}
				readLen = istream.read(readbytes, count, 256);
				if (readLen > 0) {
					count += readLen;
				}
			}
			istream.close();
			String incoming = new String (readbytes, 0, count);
        	Log.write(4, getClass().getName(), "Received link " + incoming);
			// A reply starting with "/jrepweb" is taken as the link and returned whole, trailing
			// characters included; any other reply or error gives null.
			if (count > 0 && incoming.startsWith("/jrepweb")) {
				setStatusText("Link erhalten ");
				return incoming;
			} else {
			 	setStatusText("Link generieren misslungen ");
			}
        	Log.write(4, getClass().getName(), "FormFile upload ok "); 
		} catch (MalformedURLException e) {
			Log.write(3, getClass().getName(), "No data, MalformedURLException: ", e);
			setStatusText("Verbindungs-Fehler: " + e.getMessage());
		} catch (IOException e) {
			Log.write(3, getClass().getName(), "No data, IOException: ", e);
			setStatusText("Verbindungs-Fehler: " + e.getMessage());
		}
		return null;
	}

	/*
	/ open an object stream on the URL, restricted to the transfer classes
	*/
	private ObjectInputStream openObjectStream (URL url) throws IOException {
		// The ObjectInputStream constructor already reads the stream header from the connection,
		// so a failed or non-object reply throws IOException here.
		ObjectInputStream oStream = new ObjectInputStream (url.openStream());
		// Set before the first readObject call, which is required for the filter to apply to every
		// object read.
		oStream.setObjectInputFilter(ObjectInputFilter.Config.createFilter(TRANSFER_CLASSES));
		return oStream;
	}

	/*
	/ set the StatusText
	*/
	private void setStatusText(String statusText) {
	     // Queued on the Swing event thread so it can be called from worker threads; updates
	     // appear in the order they were queued.
	     SwingUtilities.invokeLater(() -> {webStatus.setText(statusText);});
	}

	/*
	/ show a messagebox
	*/
	private void showWarningText(Component comp, String text) {
	     SwingUtilities.invokeLater(() -> {
				// Queued like the status updates, so the dialog shows after the calling method has
				// already returned its result.
				JOptionPane.showInternalMessageDialog (comp, text, "jRepWeb", JOptionPane.WARNING_MESSAGE);});
	}
}
