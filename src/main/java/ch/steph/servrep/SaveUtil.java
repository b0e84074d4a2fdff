/*
 * Builds the saved page and the end page from HTML templates on the classpath and returns their
 * lines in an OutForm. Each marked tag block in a template is replaced with generated content.
 * Both page methods read the template line by line, pass each tag line to getTagLines and skip
 * lines until the matching end marker. They also record the template's UTF-8 flag in the shared
 * MainUtil.lastRequestUtf8. escapeHtml encodes the form name before it goes into the page.
 */
package ch.steph.servrep;

import ch.steph.util.FileLn;
import ch.steph.util.FileProcedures;
import ch.steph.util.GetDataFile;
import ch.steph.util.Log;

public class SaveUtil {
	private static final String CLASS_NAME = SaveUtil.class.getName();
	static final String IN = "in-";
	static final String DO = "do-";
	static final String PAT = "pat";
	static final String FORM = "form";
	static final String ISPAT = "isPat";
	static final String PATPATH = "patPath";

	private SaveUtil() {}

	public static OutForm getSavedPage(String pat, String fname, String patPath) {
		OutForm outF = new OutForm();
		FileLn repInFile = GetDataFile.getDataFileRd(FileProcedures.systemResourceToUrl("serverdata/SavedPage.htm"));
		// If the template cannot be opened, an empty OutForm is returned and neither UTF-8 flag is
		// set.
		if (repInFile.isOpenRead()) {
			Log.write(5, CLASS_NAME, "get SavedPage.htm");
			boolean isTag = false;
			String line = repInFile.readLn();
			while (line != null) {
				// The whole tag line is replaced by the generated text. isTag then drops every
				// following line, including the end marker.
				if (line.contains("<!-- jRepTag: ")) {
					outF.formLines.add(getTagLines(line, pat, fname, patPath));
					isTag = true;
				} else if (line.contains("<!-- jRepEnd")) {
					isTag = false;
				} else if (!isTag) {
					outF.formLines.add(line);
				}
				line = repInFile.readLn();
			}
			outF.isUtf8 = repInFile.isUtf8();
			MainUtil.lastRequestUtf8 = repInFile.isUtf8();
			repInFile.close();
		}
		return outF;
	}

	public static OutForm getEndPage(String pat, String fname, String patPath) {
		OutForm outF = new OutForm();
		FileLn repInFile = GetDataFile.getDataFileRd(FileProcedures.systemResourceToUrl("serverdata/EndPage.htm"));
		if (repInFile.isOpenRead()) {
			Log.write(5, CLASS_NAME, "get EndPage.htm");
			boolean isTag = false;
			String line = repInFile.readLn();
			while (line != null) {
				if (line.contains("<!-- jRepTag: ")) {
					outF.formLines.add(getTagLines(line, pat, fname, patPath));
					isTag = true;
				} else if (line.contains("<!-- jRepEnd")) {
					isTag = false;
				} else if (!isTag) {
					outF.formLines.add(line);
				}
				line = repInFile.readLn();
			}
			outF.isUtf8 = repInFile.isUtf8();
			MainUtil.lastRequestUtf8 = repInFile.isUtf8();
			repInFile.close();
		}
		return outF;
	}

	private static String getTagLines(String line, String pat, String fname,
			String patPath) {
		// The tag name runs from just after the 14-character marker to the next space; for
		// example, "<!-- jRepTag: pat -->" yields "pat".
		String tagName = line.substring(line.indexOf("<!-- jRepTag: ") + 14, line.indexOf(" ", line.indexOf("<!-- jRepTag: ") + 15));
		if ("Hidden".equals(tagName)) {
			return XUtil.getHiddenPart(fname, pat, false, patPath);
		} else if (FORM.equals(tagName)) {
			return escapeHtml(fname);
		} else if (PAT.equals(tagName)) {
			return XUtil.decode64fromPage(pat);
		} else if ("type".equals(tagName)) {
			return XUtil.getFormTypes(patPath, fname);
		}
		// An unknown tag name puts one empty line in place of the block.
		return "";
	}

	/**
	 * Returns null for null input; for example, a<b becomes a&lt;b.
	 */
	static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
