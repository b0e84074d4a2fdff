/*
 * Builds the main HTML page from the bundled serverdata/MainPage.htm, replacing tagged sections
 * with generated option lists of forms, patients and form types. It also holds lastRequestUtf8,
 * the charset of the page read most recently here or by GetUtil, which the servlets use to decode
 * requests and label responses.
 */
package ch.steph.servrep;

import ch.steph.repform.FormUtil;
import ch.steph.reputil.PatientUtil;
import ch.steph.util.FileLn;
import ch.steph.util.FileProcedures;
import ch.steph.util.GetDataFile;
import ch.steph.util.Log;

import java.util.Vector;

/**
 * Find correct data and files for form
 */
public class MainUtil {
  private static final String CLASS_NAME = MainUtil.class.getName();
  /**
   * charset of the last page read
   */
  public static boolean lastRequestUtf8 = true; 

  
  private MainUtil() {
  }

  static public OutForm getMainPage() {
    OutForm recordLines = new OutForm();
    FileLn file = GetDataFile.getDataFileRd(FileProcedures.systemResourceToUrl("serverdata/MainPage.htm"));
    if (file.isOpenRead()) {
      Log.write(5, CLASS_NAME, "get MainPage.htm");
      // A tag line is replaced by the generated text, and every following line is dropped up to
      // and including the next line containing <!-- jRepEnd; for example tag, old option, end
      // marker yields only the generated options.
      boolean multiLineTag = false;
      String line = file.readLn();
      while (line != null) {
        if (line.contains("<!-- jRepTag: ")) {
          recordLines.formLines.add(getTagLines(line));
          multiLineTag = true;
        } else if (line.contains("<!-- jRepEnd")) {
          multiLineTag = false;
        } else if (!multiLineTag) {
          recordLines.formLines.add(line);
        }
        line = file.readLn();
      }
      recordLines.isUtf8 = file.isUtf8();
      lastRequestUtf8 = file.isUtf8();
      file.close();
    }
    return recordLines;
  }
  
  private static String getTagLines(String line) {
    // ie. <!-- jRepTag: xxxxxxxx...xx -->
    String tagXx = line.substring(line.indexOf("<!-- jRepTag: ") + 14,line.indexOf(" ", line.indexOf("<!-- jRepTag: ") + 15));
    if ("form".equals(tagXx)) {
      return getForms();
    } else if ("pat".equals(tagXx)) {
      return getPatients();
    } else if ("type".equals(tagXx)) {
      return XUtil.getFormTypes(null, null);
    } else {
      return "";
    }
  }

  private static String getForms() {
    StringBuilder allFormsLines = new StringBuilder();
    Vector<String> forms = FormUtil.getActualizedFormList();
    String actFormName = FormUtil.getActFormName();
    // Each form becomes one option line, with the current form marked selected; getPatients builds
    // the patient list the same way.
    if (forms != null && forms.size() > 0) {
      for (String formName: forms) {
        if (formName.equals(actFormName)) {
          allFormsLines.append("          <option selected>").append(formName).append("</option>\n");
        } else {
          allFormsLines.append("          <option>").append(formName).append("</option>\n");
        }
      }
    }
    return allFormsLines.toString();
  }

  private static String getPatients() {
    StringBuilder allPatsLines = new StringBuilder();
    Vector<String> pats = PatientUtil.getActualizedPatList();
    String actPatName = PatientUtil.getPatientName();
    if (pats != null && pats.size() > 0) {
      for (String patName: pats) {
        if (patName.equals(actPatName)) {
          allPatsLines.append("          <option selected>").append(patName).append("</option>\n");
        } else {
          allPatsLines.append("          <option>").append(patName).append("</option>\n");
        }
      }
    }
    return allPatsLines.toString();
  }

}
