package ch.steph.servrep;

import ch.steph.repform.FormUtil;
import ch.steph.reputil.PatientUtil;
import ch.steph.util.FileLn;
import ch.steph.util.GetDataFile;
import ch.steph.util.Log;
import ch.steph.util.StrProc;

import java.util.Vector;

public class GetUtil {
  private static final String CLASS_NAME = MainUtil.class.getName();

  private GetUtil() {
  }

  /**
   * read the form and mark the entries found in the files of the patient
   * 
   * @param formToGet
   * @param patient 
   * @param getPatForm 
   * @return formLines
   */
  static public OutForm getFormPage(String formToGet, String patient, boolean getPatForm) {
    OutForm record = new OutForm();

    PatientUtil.setSelectedPatient(patient);
    String patDir = PatientUtil.getActPatDir();

    FormUtil.setActFormName(formToGet);
    Vector<String> patFile = XUtil.getPatFile(patDir, formToGet);

    Vector<String> formFile = XUtil.getDocFile(patDir, formToGet);
    // Without a document file, the 'do-' entries are checked against the patient file.
    if (formFile.size() == 0) {
      formFile = patFile;
    }
    // Read form and insert or delete values and execute tags
    FileLn file = GetDataFile.getCsvFileRd(FormUtil.getActHtmlFormUrl());
    // If the form file cannot be opened, the result is empty and isUtf8 stays true.
    if (file.isOpenRead()) {
      Log.write(5, CLASS_NAME, "get form: " + formToGet);
      String line = file.readLn();
      String newLine;
      while (line != null) {
        newLine = changeFormLine(line, getPatForm, formToGet, patient, patFile, formFile);
        if (newLine != null) {
          record.formLines.add(newLine);
          // if jRepTag: add result to next line
          if (newLine.contains("<!-- jRepTag: ")) {
            // The tag line is kept, and its generated content is inserted as the following line.
            record.formLines.add(getTagLines(newLine, formToGet, patient, getPatForm, patDir));
          }
        }
        line = file.readLn();
      }
      record.isUtf8 = file.isUtf8();
      MainUtil.lastRequestUtf8 = file.isUtf8();
      file.close();
    }

    return record;
  }
  
  private static String getTagLines(String line, String formToGet, String patient, boolean getPatForm, String patDir) {
    // ie. <!-- jRepTag: xxxxxxxx...xx -->
    String tagXx = line.substring(line.indexOf("<!-- jRepTag: ") + 14,line.indexOf(" ", line.indexOf("<!-- jRepTag: ") + 15));
    if ("Hidden".equals(tagXx)) {
      return XUtil.getHiddenPart(formToGet, patient, getPatForm, patDir);
    } else if ("form".equals(tagXx)) {
      return SaveUtil.escapeHtml(formToGet);
    } else if ("pat".equals(tagXx)) {
      return XUtil.decode64fromPage(patient);
    } else {
      return "";
    }
  }

  /**
   * Returns null to drop a line. Inputs named 'in-' or 'do-' lose " checked" unless their name is
   * listed in the matching file; for patient forms, 'do-' lines are dropped.
   */
  private static String changeFormLine(String line, boolean getPatForm, String formName, String patient,
      Vector<String> patFile, Vector<String> formFile) {
    String newLine = null;
    if (getPatForm) {
      if (line.indexOf(" name='in-") > 0) {
        if (notInFile(line, patFile)) {
          newLine = StrProc.replaceAll(line, " checked", "");
        } else {
          newLine = line;
        }
      } else if (line.indexOf(" name='do-") > 0) {
        // patient file: don't get 'do-' from files
        newLine = null;
      } else {
        newLine = line;
      }
    } else {
      if (line.indexOf(" name='in-") > 0) {
        if (notInFile(line, patFile)) {
          newLine = StrProc.replaceAll(line, " checked", "");
        } else {
          newLine = line;
        }
      } else if (line.indexOf(" name='do-") > 0) {
        if (notInFile(line, formFile)) {
          newLine = StrProc.replaceAll(line, " checked", "");
        } else {
          newLine = line;
        }
      } else {
        newLine = line;
      }
    }
    return newLine;
  }

  /**
   * check if line is found in any line of vector
   * (by the name of html: '-....') 
   * @param line
   * @param formFile
   * @return true if line not found
   */
  private static boolean notInFile(String line, Vector<String> formFile) {
    for (String fileLine : formFile) {
      // look for '-' + fileLine + "'"
      if (line.indexOf("-" + fileLine + "'") > 0) {
        return false;
      }
    }
    return true;
  }

}
