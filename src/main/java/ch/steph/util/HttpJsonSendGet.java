/*
 * Sends Java objects as JSON bodies and fetches raw response bytes over HTTP or HTTPS, using one
 * HttpURLConnection per call and optional Basic authentication. The two- and three-argument
 * overloads pass null credentials to the full versions, so they send no Authorization header. Each
 * public method opens a connection, sets the method and headers, adds credentials, then calls
 * getResponseCode, which sends the request. A 2xx status either reads the body through getBody or
 * just disconnects. Any other status throws a RuntimeException whose text holds the status and
 * whatever getErrorBody could read.
 */
package ch.steph.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.net.ssl.HttpsURLConnection;

public class HttpJsonSendGet {
	
	/**
	 * Each constant's name() is passed unchanged to setRequestMethod, so the names must stay valid
	 * HTTP method names.
	 */
	public enum METHOD { GET, PUT, POST, DELETE };
	
	/**
	 * One Gson instance with default settings is shared by every call; it is created once, when
	 * the class initializes.
	 */
	private static Gson gson;
	static {
		gson = new GsonBuilder().create();
	}
	
	public static void sendJson(METHOD method, String urlString, Object obj) throws IOException {
		// Null user and password make setBasicAuthentication skip the Authorization header.
		sendJson(method, urlString, obj, null, null);
    }
	public static byte[] getJsonBytes(String urlString) throws IOException {
		return getJsonBytes(urlString, null, null);
	}
	
	public static byte[] getAnythingBytes(METHOD method, String urlString) throws IOException {
		return getAnythingBytes(method, urlString, null, null);
	}
    
	public static void sendJson(METHOD method, String urlString, Object obj, String user, String password) throws IOException {
		// The object is serialized before any connection is opened, so a serialization error
		// leaves no connection behind.
		String json = gson.toJson(obj);
		final URL url = new URL(urlString);
		HttpURLConnection conn = getUrlConnection(url, urlString.toLowerCase().startsWith("https"));
		// Output must be enabled before getOutputStream is called, or that call fails.
		conn.setDoOutput(true);
		conn.setRequestMethod(method.name());
		conn.setRequestProperty("Content-Type", "application/json");
		setBasicAuthentication(conn, user, password);
		
		final OutputStream os = conn.getOutputStream();

		os.write(json.getBytes(StandardCharsets.UTF_8));
		os.flush();

		// This call sends the buffered body and blocks until the status line arrives.
		final int responseCode = conn.getResponseCode();
		
		// Only 200 to 299 count as success: 204 passes, while 304 or 404 throws.
		if (responseCode >= 200 && responseCode < 300) {
			conn.disconnect();
		} else {
			// The second getResponseCode call returns the cached status and does not repeat the
			// request.
			throw new RuntimeException("Failed : HTTP error code : "
					+ conn.getResponseCode() + ", response: "+ getErrorBody(conn));
		}
	}
	
	public static byte[] getJsonBytes(String urlString, String user, String password) throws IOException {
		final URL url = new URL(urlString);
		HttpURLConnection conn = getUrlConnection(url, urlString.toLowerCase().startsWith("https"));
		conn.setRequestMethod("GET");
		conn.setRequestProperty("Content-Type", "application/json");
		setBasicAuthentication(conn, user, password);
		
		final int responseCode = conn.getResponseCode();
		
		if (responseCode >= 200 && responseCode < 300) {
			// getBody throws a RuntimeException if reading the body fails.
			byte[] b = getBody(conn);
			conn.disconnect();
			return b;
		} else {				
			throw new RuntimeException("Failed : HTTP error code : "
					+ conn.getResponseCode() + ", response: "+ getErrorBody(conn));
		}
	}

	public static byte[] getAnythingBytes(METHOD method, String urlString, String user, String password) throws IOException {
		final URL url = new URL(urlString);
		HttpURLConnection conn = getUrlConnection(url, urlString.toLowerCase().startsWith("https"));
		// Unlike getJsonBytes, no Content-Type header is set, so any response type is read as
		// plain bytes.
		conn.setRequestMethod(method.name());
		
		setBasicAuthentication(conn, user, password);
		
		final int responseCode = conn.getResponseCode();
		
		if (responseCode >= 200 && responseCode < 300) {
			byte[] b = getBody(conn);
			conn.disconnect();
			return b;
		} else {				
			throw new RuntimeException("Failed : HTTP error code : "
					+ conn.getResponseCode() + ", response: "+ getErrorBody(conn));
		}
	}

	private static HttpURLConnection getUrlConnection(final URL url, boolean ssl) throws IOException {
		HttpURLConnection conn;
		if (ssl) {
			HttpsURLConnection c = (HttpsURLConnection)url.openConnection();
			conn = c;
		} else {
			conn = (HttpURLConnection)url.openConnection();
		}
		return conn;
	}

	private static void setBasicAuthentication(HttpURLConnection conn, String user, String password) {
		// Both values must be non-null and non-empty; if either is missing, the request goes out
		// without credentials.
		if (user != null && password != null && user.length() > 0 && password.length() > 0) {
			String s = user + ":" + password;
			// User "a" and password "b" give "a:b", bytes 61 3A 62, encoded as "YTpi". Characters
			// outside ISO-8859-1 become '?' before encoding.
			byte[] b = Base64.getEncoder().encode(s.getBytes(StandardCharsets.ISO_8859_1));
			conn.setRequestProperty("Authorization", "Basic "+new String(b));
		}
	}
	
	/**
	 * Reads the success stream in 1024-byte chunks until read returns -1, then returns all bytes,
	 * empty for an empty body.
	 */
	private static byte[] getBody(HttpURLConnection conn) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			InputStream is = conn.getInputStream();
			byte[] buffer = new byte[1024];
			int l;
			while ((l = is.read(buffer)) != -1) {
				bos.write(buffer, 0, l);
			}
		} catch (IOException e) {
			throw new RuntimeException("Failed : reading response body", e);
		}
		return bos.toByteArray();
	}
	
	/**
	 * getErrorStream returns null when the server sent no error body; the resulting exception is
	 * caught and replaced by "no error body".
	 */
	private static String getErrorBody(HttpURLConnection conn) {
		String res = "";
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			InputStream is = conn.getErrorStream();
			byte[] buffer = new byte[1024];
			int l;
			while ((l = is.read(buffer)) != -1) {
				bos.write(buffer, 0, l);
			}
			// Decoded with the platform default charset, so non-ASCII text may read differently on
			// other systems.
			res = new String(bos.toByteArray());
		} catch (Exception ignore) {
			res = "no error body";
			}
		return res;
	}
}
