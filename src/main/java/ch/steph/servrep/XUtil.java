/*
 * Helpers shared by the form pages and SaveServlet. Patient name and folder go into hidden inputs
 * that encode64forPage marks and Base64-encodes, and they come back through decode64fromPage.
 * Chosen entries are stored per form as sorted lines, patient ones in name.repp and doctor ones in
 * name.repa, inside the patient folder, and the readers skip blank and '#' lines. generateCase
 * turns the .repa list into a case result and writes it to a dated .rep file, returning an empty
 * string on success or a message otherwise.
 */
package ch.steph.servrep;

import ch.steph.apputil.StringResource;
import ch.steph.apputil.User;
import ch.steph.rep.CaseResult;
import ch.steph.repdata.Rubric;
import ch.steph.reputil.PatientUtil;
import ch.steph.reputil.RepUtil;
import ch.steph.util.Base64UrlCoder;
import ch.steph.util.FileCsv;
import ch.steph.util.FileLn;
import ch.steph.util.FileProcedures;
import ch.steph.util.GetDataFile;
import ch.steph.util.Log;
import ch.steph.util.TimeProbe;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Vector;

public class XUtil {

	/**
	 * The "$!$" marker lets decode64fromPage tell encoded values from plain ones, and null and
	 * empty strings are returned as they are.
	 */
	public static String encode64forPage(String in) {
		if (in == null || in.length() == 0) return in;
		return "$!$" + new String(Base64UrlCoder.encode(in.getBytes(StandardCharsets.ISO_8859_1)));
	}

	public static String decode64fromPage(String in) {
		if (in == null || in.length() == 0) return in;
		if (in.startsWith("$!$")) {
			return new String(Base64UrlCoder.decode(in.substring(3)), StandardCharsets.ISO_8859_1);
		}
		return in;
	}

	public static String getHiddenPart(String fname, String pat,
			boolean isPatValue, String patPath) {
		// isPatValue is written as "true" or "false", the text SaveServlet compares against to
		// choose the saved page.
		return "<input type='hidden' name='" + SaveUtil.FORM + "' value='" + SaveUtil.escapeHtml(fname) + "' />" + "\n"
		 + "<input type='hidden' name='" + SaveUtil.PAT + "' value='" + encode64forPage(pat) + "' />" + "\n"
		 + "<input type='hidden' name='" + SaveUtil.PATPATH + "' value='" + encode64forPage(patPath) + "' />" + "\n"
		 + "<input type='hidden' name='" + SaveUtil.ISPAT + "' value='" + isPatValue + "' />";
	}

	/**
	 * The user property FormIsPat (default true) picks the preselected option, but when folder and
	 * form name are both given the data decides: doctor type if the .repp file holds at least one
	 * entry, else patient type.
	 */
	public static String getFormTypes(String patPath, String fname) {
		String formSettings = "<option selected>" + StringResource.getString("form_typ_pat") + "</option>\n"
			+ "<option>" + StringResource.getString("form_typ_doct") + "</option>";
		if (!User.instance().getProperty("FormIsPat", true)) {
			formSettings = "<option>" + StringResource.getString("form_typ_pat") + "</option>\n"
			+ "<option selected>" + StringResource.getString("form_typ_doct") + "</option>";
		}
		if (patPath != null && fname != null) {
			boolean isSaved = getPatFile(patPath, fname).size() > 0;
			if (!isSaved) {
				formSettings = "<option selected>" + StringResource.getString("form_typ_pat") + "</option>\n"
				+ "<option>" + StringResource.getString("form_typ_doct") + "</option>";
			} else {
				formSettings = "<option>" + StringResource.getString("form_typ_pat") + "</option>\n"
				+ "<option selected>" + StringResource.getString("form_typ_doct") + "</option>";
			}
		}
		return formSettings;
	}

	/** true when the folder lies in the patient root or in one of the patient folders of the options */
	static boolean isInPatientRoot(String patPath) {
		Path dir = Paths.get(patPath).toAbsolutePath().normalize();
		// Index -1 checks the patient root and 0 to 3 the option folders, skipping null or empty
		// ones. Path.startsWith compares whole name elements, so /p/x2 does not count as inside
		// /p/x.
		for (int i = -1; i < 4; i++) {
			String root = i < 0 ? PatientUtil.getPatRoot() : PatientUtil.getPatDir(i);
			if (root != null && root.length() > 0 && dir.startsWith(Paths.get(root).toAbsolutePath().normalize())) return true;
		}
		return false;
	}

	public static boolean isPat(String comName) {
		return comName.startsWith("Pat");
	}

	public static void savePatFile(String patPath, String fname, Vector<String> cb) {
		// Sorts the caller's vector in place. If the file cannot be opened for writing, nothing is
		// written and no error is reported.
		Collections.sort(cb);
		FileLn patFile = GetDataFile.getFormFileWr(FileProcedures.addDirName(patPath, fname + ".repp"));
		if (patFile.isOpenWrite()) {
			for (String coni : cb) {
				patFile.writeLn(coni);
			}
			patFile.close();
		}
	}

	public static Vector<String> getPatFile(String patPath, String fname) {
		FileCsv patFile = GetDataFile.getFormFileRd(FileProcedures.addDirName(patPath, fname + ".repp"));
		Vector<String> conditions = new Vector<String>();
		// An unreadable or missing file yields an empty vector, which getFormTypes treats as not
		// yet saved.
		if (patFile.isOpenRead()) {
			String comName = patFile.readLn();
			while (comName != null) {
				String trimed = comName.trim();
				if (trimed.length() > 0 && trimed.charAt(0) != '#') conditions.add(trimed);
				comName = patFile.readLn();
			}
			patFile.close();
		}
		return conditions;
	}

	public static void saveDocFile(String patPath, String fname, Vector<String> db) {
		Collections.sort(db);
		FileLn docFile = GetDataFile.getFormFileWr(FileProcedures.addDirName(patPath, fname + ".repa"));
		if (docFile.isOpenWrite()) {
			for (String doci : db) {
				docFile.writeLn(doci);
			}
			docFile.close();
		}
	}

	public static Vector<String> getDocFile(String patPath, String fname) {
		FileCsv docFile = GetDataFile.getFormFileRd(FileProcedures.addDirName(patPath, fname + ".repa"));
		Vector<String> docs = new Vector<String>();
		if (docFile.isOpenRead()) {
			String comName = docFile.readLn();
			while (comName != null) {
				String trimed = comName.trim();
				if (trimed.length() > 0 && trimed.charAt(0) != '#') docs.add(trimed);
				comName = docFile.readLn();
			}
			docFile.close();
		}
		return docs;
	}

	public static String generateCase(String patPath, String fname) {
		TimeProbe tp = new TimeProbe();
		Vector<String> docs = getDocFile(patPath, fname);
		if (docs.size() > 0) {
			// Starts at -1 and then carries the repertory index of the last rubric found into the
			// next lookup.
			int rIndex = -1;
			CaseResult cr = null;
			for (String docName : docs) {
				Rubric rub = RepUtil.getRubricFromAllRepFile(docName, rIndex);
				tp.partEnds(10, "get Rubric");
				// The first unknown name ends the run with a message naming it, and no case file
				// is written then.
				if (rub == null) {
					return StringResource.getString("form_serve_rub_not_found") + docName;
				}
				rIndex = rub.getRepIndex();
				if (cr == null) cr = new CaseResult(null);
				cr.addLineAndBuild(rub, false);
				tp.partEnds(20, "add line");
			}
			if (cr.getResultCount() > 0) {
				cr.buildRatingAndSortAgainThenBuild();
				cr.buildResult();
				// The file name gets the date in year-month-day form and a space in front of the
				// form name.
				String now = new SimpleDateFormat("yyyy-MM-dd ").format(new Date());
				FileLn caseFile = GetDataFile.getFormFileWr(FileProcedures.addDirName(patPath, now + fname + ".rep"));
				if (caseFile.isOpenWrite()) {
					cr.saveCase(caseFile);
					caseFile.close();
					tp.partEnds(30, "build file");
					Log.write(5, XUtil.class.getName(), "Build case in: " + tp.getLogString());
					return "";
				}
			}
		}
		// Reached when the .repa list is empty, the case has no results, or the case file cannot
		// be opened.
		return StringResource.getString("form_serve_case_not_done");
	}
}
