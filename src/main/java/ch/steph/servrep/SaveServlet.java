/*
 * Saves a submitted form and answers with the next page. One pass over the parameters picks up the
 * encoded patient name and folder, the form name, the page flag, and the remainders of names
 * prefixed by SaveUtil.IN or SaveUtil.DO as patient and doctor entries. Once the folder and form
 * name pass their checks, XUtil writes the entries to the .repp and .repa files. Then either the
 * saved page is returned, or a case is built from the .repa list and the end page returned.
 */
package ch.steph.servrep;

import ch.steph.apputil.StringResource;
import ch.steph.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SaveServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	@Override
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		// handle POST like GET
		doGet(request, response);
	}
 
	@Override
	protected void doGet(HttpServletRequest request,
		HttpServletResponse response) throws IOException {
		Charset cs = StandardCharsets.ISO_8859_1;
		// The encoding has to be set before the first parameter is read below, or the container
		// decodes the values with its default.
		if (MainUtil.lastRequestUtf8) cs = StandardCharsets.UTF_8;
		request.setCharacterEncoding(cs.displayName());
		String pat = null;
		String fname = null;
		String patPath = null;
		int isPg = 0;
		Vector<String> cb = new Vector<String>();
		Vector<String> db = new Vector<String>();
		StringBuilder sblog = new StringBuilder(" -> Parameters { ");
		Enumeration<String> en = request.getParameterNames();
		// Stays true only when the request carries no parameters at all, and such a request gets
		// an answer without the missing-data message.
		boolean isNew = true;
		while (en.hasMoreElements()) {
			isNew = false;
			String name= en.nextElement();
			String val =request.getParameter(name);
			sblog.append(name).append(" = ").append(val).append(en.hasMoreElements() ? ", " : "");
			if (SaveUtil.PAT.equals(name)) pat = XUtil.decode64fromPage(val);
			if (SaveUtil.FORM.equals(name)) fname = val;
			if (SaveUtil.PATPATH.equals(name)) patPath = XUtil.decode64fromPage(val);
			if (SaveUtil.ISPAT.equals(name) && "true".equals(val)) isPg = 1;
			// For example a name made of SaveUtil.IN plus " Fever " adds "Fever", while a name
			// that is only the prefix adds nothing.
			if (name.startsWith(SaveUtil.IN)) {
				String comName = name.substring(SaveUtil.IN.length()).trim();
				if (comName.length() > 0) cb.add(comName);
			}
			if (name.startsWith(SaveUtil.DO)) {
				String comName = name.substring(SaveUtil.DO.length()).trim();
				if (comName.length() > 0) db.add(comName);
			}
		}
		sblog.append(" }");
		// The patient folder must lie in a patient root and the form name be a plain file name,
		// so that nothing is written elsewhere.
		if (patPath != null && !XUtil.isInPatientRoot(patPath)) patPath = null;
		// File.getName drops any directory part, so "forms/a" becomes "a", differs, and is
		// refused, while "a" passes.
		if (fname != null && !new File(fname).getName().equals(fname)) fname = null;
		Log.write(5, this.getClass().getName(), "\n--> request: " + (request.getQueryString() == null ? "" : "?" + request.getQueryString()) + sblog);
		StringBuilder formToSend = new StringBuilder();
		if (pat == null || fname == null || patPath == null) {
			if (!isNew) formToSend.append(StringResource.getString("form_serve_data"));
		} else {
			// With no IN or DO names neither file is touched, and the .repa list is replaced only
			// when DO names were sent.
			if (cb.size() > 0 || db.size() > 0) {
				XUtil.savePatFile(patPath, fname, cb);
			}
			if (db.size() > 0) {
				XUtil.saveDocFile(patPath, fname, db);
			}
			OutForm outf = new OutForm();
			if (isPg != 0) {
				outf = SaveUtil.getSavedPage(pat, fname, patPath);
			} else {
				// An empty string means the case file was written, and anything else is a message
				// shown in place of the end page.
				String problem = XUtil.generateCase(patPath, fname);
				if (problem.length() == 0) {
					outf = SaveUtil.getEndPage(pat, fname, patPath);
				} else {
					outf.formLines.add(StringResource.getString("form_serve_problem") + problem);
				}
			}
			for (String line : outf.formLines) {
				formToSend.append(line).append('\n');
			}
		}
		// The page just read set lastRequestUtf8 to its own charset.
		response.setContentType("text/html; charset=" + (MainUtil.lastRequestUtf8 ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1).name());
		PrintWriter writer = response.getWriter();
		writer.println(formToSend.toString());
		writer.close();
	}
}
