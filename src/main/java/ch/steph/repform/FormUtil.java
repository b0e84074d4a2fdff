/*
 * Manages the user's forms in a "Formulare" folder under the data path, each form being a .jform
 * CSV of FormLine rows plus an .htm file generated from it. Shared static state holds the current
 * form name (also kept in the user property ActFormName), the loaded line list, and element
 * definitions loaded once from the bundled FormElements.csv. The usual order is: choose or add a
 * form, load it with getActualizedLineList, edit the list in memory with addLine, addRubric and
 * deleteLine, save with writeActFormToFile, and rebuild the HTML with generateHtmlFromActForm. The
 * editing, saving and body-writing methods use actLineList directly, so the list must have been
 * loaded first.
 */
package ch.steph.repform;

import ch.steph.apputil.User;
import ch.steph.repdata.Rubric;
import ch.steph.reputil.RepUtil;
import ch.steph.util.FileCsv;
import ch.steph.util.FileLn;
import ch.steph.util.FileProcSync;
import ch.steph.util.FileProcedures;
import ch.steph.util.GetDataFile;
import ch.steph.util.Log;
import ch.steph.util.StrProc;

import java.io.File;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

public class FormUtil {
	private static String formDir = "";
	private static String actFormName = "";
	private static final String CLASS_NAME = "FormUtil";
	private static final String ELEMENT_FILE_NAME = "FormElements.csv";
	private static final String TEMPLATE_FILE_NAME = "FormTemplate.htm";
	private static final String FORM_NEW_NAME = "FormNew.jform";
	/**
	 * Null until the first getFormElements call, which fills replaceToCellElements in the same
	 * pass; getRemark and getRubric rely on that call having happened.
	 */
	private static Hashtable<String, FormElement> formElements = null;
	private static Hashtable<String, String> replaceToCellElements = null;
	/**
	 * Null until getActualizedLineList runs; after that it is shared by the editing, saving and
	 * HTML methods.
	 */
	private static Vector<FormLine> actLineList;

	private FormUtil() {
		// verhindert, dass versucht wird, ein Objekt dieser Klasse anzulegen
	}

	public static String getFormDir() {
		// A value shorter than three characters counts as unresolved, so the lookup is retried on
		// every call until the folder is found or created.
		if (formDir.length() < 3) {
			String path = GetDataFile.getDataPath();
			if (path != null) {
				String formDirPath = FileProcedures.addDirName(path, "Formulare");
				if (FileProcedures.exists(formDirPath)) {
					formDir = formDirPath;
				} else {
					// Creates the missing folder and checks again; if creation fails, formDir
					// stays empty and the next call retries.
					FileProcSync.makeDir(formDirPath);
					if (FileProcedures.exists(formDirPath)) {
						formDir = formDirPath;
					}
				}
				Log.write(4, CLASS_NAME, "formDir: " + formDir);
			}
		}
		return formDir;
	}

	public static String getActFormName() {
		if (actFormName.length() == 0) {
			actFormName = User.instance().getProperty("ActFormName", "");
		}
		if (actFormName.length() == 0) {
			actFormName = "";
		}
		return actFormName;
	}

	public static void setActFormName(String newName) {
		// Empty names are ignored; a non-empty name is both persisted as a user property and
		// cached in the field.
		if (newName.length() > 0) {
			User.instance().setProperty("ActFormName", newName);
			actFormName = newName;
		}
	}

	/**
	 * Creates a new form by copying the bundled FormNew.jform into <formName>.jform, replacing
	 * {NAME} in column 1 with the name. Returns the new current name, or null when the name is
	 * null or empty or the template cannot be read; the name is made current before the template
	 * is checked.
	 */
	public static String addForm(String formName) {
		if (formName != null && formName.length() > 0) {
			setActFormName(formName);
			URL htmlFormName = FileProcedures.systemResourceToUrl("jrepdata/" + FORM_NEW_NAME);
			FileCsv csvFile = GetDataFile.getCsvFileRd(htmlFormName);
			if (csvFile.isOpenRead()) {
				setActFormName(formName);
				String templateFileName = FileProcedures.addDirName(getFormDir(), getActFormName() + ".jform");
				FileCsv formFile = GetDataFile.getFormFileWr(templateFileName);
				if (formFile.isOpenWrite()) {
					String[] line = csvFile.readCSVLine();
					while (line != null) {
						if (line.length > 1 && line[1] != null) {
							// Example: with formName "Kopf", a text of "Formular {NAME}" becomes
							// "Formular Kopf".
							line[1] = StrProc.replaceAll(line[1], "{NAME}", formName);
						}
						formFile.writeCSVLine(line);
						line = csvFile.readCSVLine();
					}
					formFile.close();
				}
				csvFile.close();
				return getActFormName();
			}
		}
		return null;
	}

	/**
	 * Removes both the .jform and the .htm file of the current form, then drops the loaded lines
	 * and the cached name.
	 */
	public static void deleteActForm() {
		if (getActFormName() != null && getActFormName().length() > 0) {
			actLineList = null;
			FileProcSync.delete(getFormDir(), getActFormName() + ".jform");
			FileProcSync.delete(getFormDir(), getActFormName() + ".htm");
			actFormName = "";
		}
	}

	public static Vector<String> getActualizedFormList() {
		Vector<String> list = new Vector<String>();
		if (getFormDir() != null && getFormDir().length() > 0) {
			File[] files = FileProcedures.getFile(getFormDir()).listFiles();
			if (files != null) {
				for (File file : files) {
					String extension = file.getName().toLowerCase();
					if (!file.isDirectory() && extension.endsWith(".jform".toLowerCase())) {
						// Strips the six-character ".jform" suffix, so "Anamnese.jform" is listed
						// as "Anamnese".
						list.addElement(file.getName().substring(0, file.getName().length() - 6));
					}
				}
			}
			list.sort(String.CASE_INSENSITIVE_ORDER);
		}
		return list;
	}

	/**
	 * Looks for .htm files, so it reports whether any form has generated HTML, not whether any
	 * .jform exists.
	 */
	public static boolean hasFormsDefined() {
		if (getFormDir() != null && getFormDir().length() > 0) {
			File[] files = FileProcedures.getFile(getFormDir()).listFiles();
			if (files != null) {
				for (File file : files) {
					String extension = file.getName().toLowerCase();
					if (!file.isDirectory() && extension.endsWith(".htm".toLowerCase())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Loads the bundled element table only once. Rows whose first column is "ReplaceToCell" map
	 * column 1 to column 2 in replaceToCellElements; any other row becomes a FormElement keyed by
	 * its name. Single-column rows are skipped, and rows that fail are logged and skipped. If the
	 * file cannot be read, both tables stay empty and the load is not retried.
	 */
	private static Hashtable<String, FormElement> getFormElements() {
		if (formElements == null) {
			formElements = new Hashtable<String, FormElement>();
			replaceToCellElements = new Hashtable<String, String>();
			FileCsv csvFile = GetDataFile.getCsvFileRd(FileProcedures.systemResourceToUrl("jrepdata/" + ELEMENT_FILE_NAME));
			if (csvFile.isOpenRead()) {
				String[] line = csvFile.readCSVLine();
				while (line != null) {
					if (line.length > 1) {
						try {
							if ("ReplaceToCell".equals(line[0])) {
								replaceToCellElements.put(line[1], line[2]);
							} else {
								formElements.put(line[0], new FormElement(line));
							}
						} catch (Exception e) {
							Log.write(3, CLASS_NAME, "getFormElements error reading line", e);
						}
					}
					line = csvFile.readCSVLine();
				}
			}
		}
		return formElements;
	}

	/**
	 * Always replaces actLineList, so an empty current name yields an empty list. It reads the
	 * field actFormName directly rather than calling getActFormName, so the name must already be
	 * loaded or set.
	 */
	public static Vector<FormLine> getActualizedLineList() {
		actLineList = new Vector<FormLine>();
		if (actFormName.length() > 0) {
			String templateFileName = FileProcedures.addDirName(getFormDir(), actFormName + ".jform");
			FileCsv formFile = GetDataFile.getFormFileRd(templateFileName);
			if (formFile.isOpenRead()) {
				String[] line = formFile.readCSVLine();
				while (line != null) {
					try {
						FormElement formElement = getFormElements().get(line[0]);
						// Rows whose element name is not in the element table are dropped.
						if (formElement != null) {
							FormLine formLine = new FormLine(formElement, line);
							actLineList.add(formLine);
						}
					} catch (Exception e) {
						Log.write(3, CLASS_NAME, "getActualizedLineList error reading line in: " + actFormName, e);
					}
					line = formFile.readCSVLine();
				}
				formFile.close();
				// Appends a blank line with no element at the end; saving and HTML generation skip
				// it, and an insert at its index lands before it.
				FormLine formLine = new FormLine(null, null);
				actLineList.add(formLine);
			}
		}
		return actLineList;
	}

	private static Vector<FormLine> getLineList() {
		return actLineList;
	}

	/**
	 * Inserts a line holding the element's default GUI text at selectedIndex and returns the index
	 * just after it, or -1 for an unknown element. For example, inserting at 2 returns 3. An index
	 * outside 0..size makes Vector throw.
	 */
	public static int addLine(int selectedIndex, String elementName) {
		Log.write(4, CLASS_NAME, "addLine: " + selectedIndex + ", " + elementName);
		FormElement formElement = getFormElements().get(elementName);
		if (formElement != null) {
			String[] line = new String[2];
			line[0] = formElement.getName();
			line[1] = formElement.getGuiValue();
			FormLine formLine = new FormLine(formElement, line);
			actLineList.insertElementAt(formLine, selectedIndex);
			return actLineList.indexOf(formLine) + 1;
		}
		return -1;
	}

	/**
	 * Builds a Rubric row from a rubric and its polar counterpart and inserts it at selectedIndex,
	 * returning the following index, or -1 for a null rubric.
	 */
	public static int addRubric(int selectedIndex, Rubric rubric) {
		if (rubric != null) {
			String rubricKey = rubric.getRubricKeyWithChangedExtension();
			Rubric polarRubric = RepUtil.getPolarRubric(rubric);
			FormElement formElement = getFormElements().get(FormElement.Rubric);
			// Without a polar rubric, columns 3 and 5 stay null, and FormLine treats them as
			// empty.
			String[] line = new String[6];
			line[0] = formElement.getName();
			line[1] = rubric.getRubricTextOnly();
			line[2] = rubricKey;
			line[4] = "";
			if (polarRubric != null) {
				String remarkText = line[1];
				// The remark suffix is split off the text. For example, if the table maps "links"
				// to "L", the text "Schmerz links" gives the text "Schmerz" and the remark "L".
				line[1] = getRubric(remarkText);
				line[4] = getRemark(remarkText);
				line[3] = polarRubric.getRubricKeyWithChangedExtension();
				String polarRemarkText = polarRubric.getRubricTextOnly();
				line[5] = getRemark(polarRemarkText);
				// Polar text without a known suffix is used whole as the polar remark.
				if (line[5].length() == 0) {
					line[5] = polarRemarkText;
				}
			}
			FormLine formLine = new FormLine(formElement, line);
			actLineList.insertElementAt(formLine, selectedIndex);
			return actLineList.indexOf(formLine) + 1;
		}
		return -1;
	}

	/**
	 * Returns the value of the first key found anywhere in the text after a space, or "" if none
	 * is found. Hashtable key order is unspecified, so when several keys match, which one wins is
	 * not fixed.
	 */
	private static String getRemark(String text) {
		for (String remark : replaceToCellElements.keySet()) {
			if (text.contains(" " + remark)) {
				return replaceToCellElements.get(remark);
			}
		}
		return "";
	}

	/**
	 * Removes every occurrence of the first matching " key" and trims the result; the text comes
	 * back unchanged if no key matches.
	 */
	private static String getRubric(String text) {
		for (String key : replaceToCellElements.keySet()) {
			key = " " + key;
			if (text.indexOf(key) >= 0) {
				return StrProc.replaceAll(text, key, "").trim();
			}
		}
		return text;
	}

	/**
	 * Has no bounds check, so Vector throws on an invalid index; the trailing blank line can also
	 * be removed.
	 */
	public static void deleteLine(int selectedIndex) {
		Log.write(4, CLASS_NAME, "deleteLine: " + selectedIndex);
		actLineList.removeElementAt(selectedIndex);
	}

	private static String getActHtmlFormName() {
		return FileProcedures.addDirName(getFormDir(), getActFormName() + ".htm");
	}

	/**
	 * generateHtmlFromActForm takes a null result here to mean the HTML file still has to be
	 * created from the template.
	 */
	public static URL getActHtmlFormUrl() {
		return FileProcedures.nameToUrl(getActHtmlFormName());
	}

	public static URL getHtmlFormName(String actFormName) {
		return FileProcedures.nameToUrl(FileProcedures.addDirName(getFormDir(), actFormName + ".htm"));
	}

	private static String getActFormFileName() {
		return FileProcedures.addDirName(getFormDir(), getActFormName() + ".jform");
	}

	/**
	 * Overwrites the .jform file with every loaded line that has an element, so the trailing blank
	 * line is not saved.
	 */
	public static void writeActFormToFile() {
		Log.write(4, CLASS_NAME, "writeActFormToFile: " + actFormName);
		FileCsv formFile = GetDataFile.getFormFileWr(getActFormFileName());
		if (formFile.isOpenWrite()) {
			for (FormLine formLine : actLineList) {
				if (formLine.getFormElement() != null) {
					formFile.writeCSVLine(formLine.getLineToSave());
				}
			}
			formFile.close();
		}
	}

	/**
	 * Works in three phases: it creates the .htm from the bundled template if needed, reads it
	 * into memory while dropping the old content of each generated region, then rewrites the file
	 * with fresh content inserted after each start marker.
	 */
	public static void generateHtmlFromActForm(boolean polarCol, int cols) {
		if (getActHtmlFormUrl() == null) {
			URL htmlFormName = FileProcedures.systemResourceToUrl("jrepdata/" + TEMPLATE_FILE_NAME);
			FileLn htmlTemplateFile = GetDataFile.getDataFileRd(htmlFormName);
			if (htmlTemplateFile.isOpenRead()) {
				FileLn htmlFormFile = GetDataFile.getFormFileWr(getActHtmlFormName());
				if (htmlFormFile.isOpenWrite()) {
					String line = htmlTemplateFile.readLn();
					while (line != null) {
						// Copies the template reader's current UTF-8 flag before each line is
						// written, so the output follows the encoding the reader reports.
						htmlFormFile.setUtf8(htmlTemplateFile.isUtf8());
						htmlFormFile.writeLn(line);
						line = htmlTemplateFile.readLn();
					}
					htmlFormFile.close();
				}
				htmlTemplateFile.close();
			}
		}
		URL htmlFormFileName = getActHtmlFormUrl();
		Vector<String> htmlLineList = null;
		boolean isUtf8 = true;
		if (htmlFormFileName != null) {
			Log.write(4, CLASS_NAME, "generateHtmlFromActForm: " + actFormName);
			htmlLineList = new Vector<>();
			FileLn htmlFormFile = GetDataFile.getDataFileRd(htmlFormFileName);
			if (htmlFormFile.isOpenRead()) {
				// Inside a region, the lines between a start and an end marker are dropped while
				// both markers are kept, so each regeneration replaces the previous content
				// instead of adding to it.
				boolean isTag = false;
				String line = htmlFormFile.readLn();
				while (line != null) {
					// A charset declaration naming 8859-1 switches the reader off UTF-8; the flag
					// is then carried over to the writer.
					if (line.contains("8859-1") && line.toLowerCase().contains("charset")) {
						htmlFormFile.setUtf8(false);
					}
					if (line.contains(ConstForm.TAG_START)) {
						htmlLineList.add(line);
						isTag = true;
					} else if (line.contains(ConstForm.TAG_END)) {
						htmlLineList.add(line);
						isTag = false;
					} else if (!isTag) {
						htmlLineList.add(line);
					}
					line = htmlFormFile.readLn();
				}
				isUtf8 = htmlFormFile.isUtf8();
				htmlFormFile.close();
			}
		}
		// The file is reopened for writing only after it has been fully read into htmlLineList,
		// because reading and writing use the same file.
		FileLn htmlFormFile = GetDataFile.getFormFileWr(getActHtmlFormName());
		if (htmlFormFile.isOpenWrite() && htmlLineList != null && getLineList() != null) {
			htmlFormFile.setUtf8(isUtf8);
			for (String line : htmlLineList) {
				htmlFormFile.writeLn(line);
				// Generated content goes right after the start marker; the matching end marker
				// follows later from htmlLineList.
				if (line.contains(ConstForm.TAG_START)) {
					writeTag(htmlFormFile, line, polarCol, cols);
				}
			}
			htmlFormFile.close();
		}
	}

	/**
	 * Takes the tag name from the text after TAG_START up to the next space. For example, "<!--
	 * jRepTag: Body -->" yields "Body". The marker needs a space after the name, otherwise indexOf
	 * returns -1 and substring throws.
	 */
	private static void writeTag(FileLn htmlFormFile, String tag, boolean polarCol, int cols) {
		String tagName = tag.substring(tag.indexOf(ConstForm.TAG_START) + ConstForm.TAG_START.length(),
				tag.indexOf(" ", tag.indexOf(ConstForm.TAG_START) + ConstForm.TAG_START.length() + 1));
		// Markers with any other name get no content.
		if (FormElement.FormTitle.equals(tagName) || FormElement.HeaderTitle.equals(tagName)
				|| FormElement.HeaderText.equals(tagName)) {
			writeFormOnce(tagName, htmlFormFile);
		}
		if (FormElement.Body.equals(tagName)) {
			writeFormBody(htmlFormFile, polarCol, cols);
		}
	}

	/**
	 * Writes only the first line whose element has this name, wrapped in that element's tags; if
	 * there is none, nothing is written.
	 */
	private static void writeFormOnce(String formElementName, FileLn htmlFormFile) {
		for (FormLine formLine : actLineList) {
			if (formLine.getFormElement() != null && formLine.getFormElement().getName().equals(formElementName)) {
				htmlFormFile.writeLn("  " + formLine.getFormElement().getStartTag() + formLine.getText() + formLine.getFormElement().getEndTag());
				return;
			}
		}
	}

	/**
	 * Lays out the body as table rows holding cols rubric columns each. A rubric column has four
	 * cells (text, remark and the in- and do- checkboxes), or seven when polarCol adds a polar
	 * remark and two polar checkboxes. Section lines span a full row, for example colspan 14 for
	 * cols 2 with polarCol.
	 */
	private static void writeFormBody(FileLn htmlFormFile, boolean polarCol, int cols) {
		int actCol = 0;
		FormElement formCellElement = getFormElements().get(FormElement.Cell);
		for (int i = 0; i < actLineList.size(); i++) {
			FormLine formLine = actLineList.get(i);
			if (formLine.getFormElement() != null) {
				if (FormElement.SectionTitle.equals(formLine.getFormElement().getName())
						|| FormElement.SectionText.equals(formLine.getFormElement().getName())) {
					// A section closes any partly filled rubric row before it starts its own row.
					if (actCol > 0) {
						htmlFormFile.writeLn("    </tr>");
						actCol = 0;
					}
					if (polarCol) {
						htmlFormFile.writeLn("    <tr>\n      <td colspan='" + (cols * 7) + "'>");
					} else {
						htmlFormFile.writeLn("    <tr>\n      <td colspan='" + (cols * 4) + "'>");
					}
					htmlFormFile.writeLn("        " + formLine.getFormElement().getStartTag() + formLine.getText()
							+ formLine.getFormElement().getEndTag());
					htmlFormFile.writeLn("      </td>\n    </tr>");
				}
				if (FormElement.Rubric.equals(formLine.getFormElement().getName())) {
					if (actCol == 0) {
						htmlFormFile.writeLn("    <tr>");
					}
					htmlFormFile.writeLn("      " + formLine.getFormElement().getStartTag() + formLine.getText() + formLine.getFormElement().getEndTag());
					htmlFormFile.writeLn("      " + formCellElement.getStartTag() + formLine.getRemarkRubric() + formCellElement.getEndTag());
					// The checkboxes are named "in-" or "do-" followed by the rubric key and start
					// out checked.
					htmlFormFile.writeLn("      " + formCellElement.getStartTag() + "<input type='checkbox'" + ConstForm.NAME_PAT + formLine.getRubric()
							+ "' checked> " + formCellElement.getEndTag() + "");
					htmlFormFile.writeLn("      " + formCellElement.getStartTag() + "<input type='checkbox'" + ConstForm.NAME_DOC + formLine.getRubric()
							+ "' checked> " + formCellElement.getEndTag() + "");
					if (polarCol) {
						if (formLine.getPolar().length() > 0) {
							htmlFormFile.writeLn("      " + formCellElement.getStartTag() + formLine.getRemarkPolar() + formCellElement.getEndTag());
							htmlFormFile.writeLn("      " + formCellElement.getStartTag() + "<input type='checkbox'" + ConstForm.NAME_PAT + formLine.getPolar()
									+ "' checked> " + formCellElement.getEndTag() + "");
							htmlFormFile.writeLn("      " + formCellElement.getStartTag() + "<input type='checkbox'" + ConstForm.NAME_DOC + formLine.getPolar()
									+ "' checked> " + formCellElement.getEndTag() + "");
						} else if (!formLine.isNextInsteadPolar()) {
							// Three empty cells keep the row at seven cells per column when there
							// is no polar rubric.
							htmlFormFile.writeLn("      <td> </td>");
							htmlFormFile.writeLn("      <td> </td>");
							htmlFormFile.writeLn("      <td> </td>");
						} else {
							// the following rubric is shown in the polar columns
							i++;
							formLine = actLineList.get(i);
							if (formLine != null && formLine.getFormElement() != null
									&& FormElement.Rubric.equals(formLine.getFormElement().getName())) {
								htmlFormFile.writeLn("      " + formCellElement.getStartTag() + formLine.getText() + formCellElement.getEndTag());
								htmlFormFile.writeLn("      " + formCellElement.getStartTag() + "<input type='checkbox'" + ConstForm.NAME_PAT + formLine.getRubric()
										+ "' checked> " + formCellElement.getEndTag() + "");
								htmlFormFile.writeLn("      " + formCellElement.getStartTag() + "<input type='checkbox'" + ConstForm.NAME_DOC + formLine.getRubric()
										+ "' checked> " + formCellElement.getEndTag() + "");
							}
						}
					}
					actCol++;
					// Closes the row once cols rubrics are written; for example, with cols 3, the
					// third rubric ends the row.
					if (actCol >= cols) {
						htmlFormFile.writeLn("    </tr>");
						actCol = 0;
					}
				}
			}
		}
	}
}
