/*
 * Answers every GET or POST with an "OK" HTML body. Before answering, it can copy the raw request
 * body to the file named by the jRepTestOutput user property.
 */
package ch.steph.servrep;

import ch.steph.apputil.User;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TestServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private static final int BUF_LEN = 1024;
 
	@Override
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		// handle POST like GET
		doGet(request, response);
	}
 
	@Override
	protected void doGet(HttpServletRequest request,
		HttpServletResponse response) throws IOException {
		// The body is copied only when the property holds more than three characters; otherwise it
		// is left unread.
		if (User.instance().getProperty("jRepTestOutput", "").length() > 3) {
			byte[] buffer = new byte[BUF_LEN];
			//read the input data
			ServletInputStream input = request.getInputStream();
			FileOutputStream out = new FileOutputStream(User.instance().getProperty("jRepTestOutput", ""));
			int count;
			// read returns -1 at end of stream, which ends the loop; each chunk of up to 1024
			// bytes is written as soon as it is read.
			while ((count = ((InputStream) input).read(buffer, 0, BUF_LEN)) >= 0) {
				out.write(buffer, 0, count);
			}
			((InputStream) input).close();
			out.close();
		}
		response.setContentType("text/html");
		PrintWriter writer = response.getWriter();
		writer.println("OK");
		writer.close();
	}
}
