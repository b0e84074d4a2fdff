/*
 * Finds the HTML or text file for a rubric, first in the user's data directory and then in
 * resources bundled on the classpath, with the HTML lookups falling back to the text lookup and
 * the Rubric overloads building the identifier from ident plus postfix. It also loads a table that
 * maps each rubric name to its media names and keeps it in a shared cache. Other helpers merge a
 * group of rubrics into one new rubric by a combine rule and turn a rubric's text array into HTML.
 * The remaining helpers export a rubric's values to the clipboard and a file, and copy or create
 * an HTML file for editing.
 */
package ch.steph.reputil;

import ch.steph.apputil.StringResource;
import ch.steph.apputil.User;
import ch.steph.repdata.Rubric;
import ch.steph.util.ConstStr;
import ch.steph.util.FileCsv;
import ch.steph.util.FileLn;
import ch.steph.util.FileProcSync;
import ch.steph.util.FileProcedures;
import ch.steph.util.GetDataFile;
import ch.steph.util.Log;
import ch.steph.util.MemCache;
import ch.steph.util.StartEkit;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Diverse Rubriken-bezogene Funktionen.
 */
public class RubricUtil {
  
  /**
   * Holds the rubric-to-media table under the single key "AllValues"; getMedNameForRubric fills it
   * on the first successful read.
   */
  private static MemCache rubricUtilCache = MemCache.getInstance(MemCache.CacheType.RUBRIC_UTIL);
  
  /**
   * Find url for file JRepDir/rubr/RepIdent/RubrIdent.htm
   */
  public static URL getUrlHtmRub(String repIdent, String rubrIdent) {
    URL url = null;
    // Both idents are trimmed and lower-cased, so callers may pass any case and files and
    // resources are looked up by lower-case names only.
    String rep = repIdent.trim().toLowerCase();
    String rubr = rubrIdent.trim().toLowerCase();
    String dataPath = GetDataFile.getDataPath();
    // External files count only when a data path exists and the user property externalRubric is
    // true (its default). The search order is rubr/rep/rubr.htm, then rubr/rep/rubr.txt, then the
    // bundled jruba/rep/rubr.jrh, then whatever getUrlTxtRub finds; the result is null if nothing
    // exists.
    if (dataPath != null && User.instance().getProperty("externalRubric", true)) {
      url = FileProcedures.nameDirToUrl(dataPath, "rubr", rep, rubr + ".htm");
      if (url == null) {
        url = FileProcedures.nameDirToUrl(dataPath, "rubr", rep, rubr + ".txt");
      }
    }
    if (url == null) {
      // Backslashes become '/' because classpath resource names use '/', and repIdent can carry a
      // file separator when the Rubric overload builds a nested path.
      url = ClassLoader.getSystemResource("jruba" + "/" + 
          rep.replace('\\', '/') + "/" + rubr + ".jrh");
    }
    if (url == null) {
      url = getUrlTxtRub(rep, rubr);
    }
    return url;
  }

  /**
   * Find url for file JRepDir/rubr/RepIdent/RubrIdent.txt
   */
  public static URL getUrlTxtRub(String repIdent, String rubrIdent) {
    URL url = null;
    String rep = repIdent.trim().toLowerCase();
    String rubr = rubrIdent.trim().toLowerCase();
    String dataPath = GetDataFile.getDataPath();
    // Same external-file condition as the HTML lookup, but only rubr/rep/rubr.txt is tried, then
    // the bundled jruba/rep/rubr.jrt; null when neither exists.
    if (dataPath != null && User.instance().getProperty("externalRubric", true)) {
      url = FileProcedures.nameDirToUrl(dataPath, "rubr", rep, rubr + ".txt");
    }
    if (url == null) {
      url = ClassLoader.getSystemResource("jruba" + "/" + 
          rep.replace('\\', '/') + "/" + rubr + ".jrt");
    }
    return url;
  }

  /**
   * Find url to edit HTML for specified Rubric & media
   */
  public static URL getUrlHtmRub(Rubric rubric, String medi) {
    String repIdent = rubric.getRepIdent();
    // The postfix is part of the file name, so rubrics sharing an ident but differing in postfix
    // get separate files.
    String rubrName = rubric.getRubrIdent() + rubric.getRubrPostfix();
    URL url = null;
    // With a medium given, a media-specific file is tried first; otherwise, or if none exists, the
    // general rubric file is used.
    if (medi != null && medi.length() > 0) {
      // Splitting needs the '-' at index 1 or later, so a leading '-' is left alone; for example
      // "abc-x" becomes "abc", a separator, then "x".
      int indexOf = rubrName.indexOf('-');
      if (indexOf > 0) {
        // first '-' becomes a directory separator
        rubrName = rubrName.substring(0, indexOf) +
            ConstStr.FILE_SEPARATOR + rubrName.substring(indexOf+1);
      }
      String filenameFromMedi = MmUtil.getFilenameFromMedi(medi);
      // The nested path is passed as the repIdent and the medium's file name as the rubrIdent, so
      // with "abc-x" it looks for rep/abc/x/<medium file>.htm.
      url = RubricUtil.getUrlHtmRub(repIdent +ConstStr.FILE_SEPARATOR+ rubrName, filenameFromMedi);
      if (url != null) {
        return url; // rubrName with htm-file for new media found
      }
    }
    return RubricUtil.getUrlHtmRub(repIdent, rubrName);
  }
  
  /**
   * Find url for file JRepDir/rubr/RepIdent/RubrIdent.txt
   */
  public static URL getUrlTxtRub(Rubric rubric) {
    String repIdent = rubric.getRepIdent();
    String rubrIdent = rubric.getRubrIdent() + rubric.getRubrPostfix();
    return getUrlTxtRub(repIdent, rubrIdent);
  }

  /**
   * Reads the media name array for a rubric.<br>
   * Rubric name lookup is case-insensitive.<br>
   */
  public static String[] getMedNameForRubric(String rubricName) {
    String key = rubricName.trim().toLowerCase();
    Hashtable<String, String[]> ht = null;
    try {
      // A failing cache read is logged and treated like a miss, so the table is rebuilt from file.
      ht = (Hashtable<String, String[]>) rubricUtilCache.get("AllValues");
    } catch (Exception ex) {
      Log.write(2, RubricUtil.class.getName(), "getMedNameForRubric", ex);
    }
    if (ht == null) {
      ht = new Hashtable<>();
      // A fresh FileCsv stands in when no data path or URL exists, so the isOpenRead check below
      // takes the bundled-resource route.
      FileCsv myNamFile = new FileCsv();
      String dataPath = GetDataFile.getDataPath();
      if (dataPath != null) {
        URL url = FileProcedures.nameDirToUrl(dataPath, "abk-namen.csv");
        if (url != null)
          myNamFile = GetDataFile.getCsvFileRd(url);
      }
      // Falls back to the bundled jrepdata/abk-namen.jrr when the user's abk-namen.csv is absent
      // or could not be opened.
      if ( ! myNamFile.isOpenRead() ) {
        URL repNamenUrl = FileProcedures.systemResourceToUrl("jrepdata/abk-namen.jrr");
        myNamFile = GetDataFile.getCsvFileRd(repNamenUrl);
      }
      // If neither source opens, the empty table is not cached, so the next call tries the files
      // again and this call returns null.
      if (myNamFile.isOpenRead()) {
        for (String[] fields = myNamFile.readCSVLine(); fields != null; 
             fields = myNamFile.readCSVLine()) {
          // Rows with a single field are skipped. For fields ["Abc", "A", "B"] the key is "abc"
          // and the value is {"A", "B"}; a repeated rubric name replaces the earlier row.
          if (fields.length > 1) { 
            try {
              String rubricNameLowCase = fields[0].trim().toLowerCase();
              String[] fieldsMinusRubricName = new String[fields.length - 1];
              System.arraycopy(fields, 1, fieldsMinusRubricName, 0, fields.length - 1);
              ht.put(rubricNameLowCase, fieldsMinusRubricName);
            } catch (Exception ex) {
              Log.write(2, RubricUtil.class.getName(), "getMedNameForRubric", ex);
            }
          }
        } // end for
        try {
          // The table is cached only after a file was read, so even an empty file is read just
          // once.
          rubricUtilCache.put("AllValues", ht);
        } catch (Exception ex) {
          Log.write(2, RubricUtil.class.getName(), "getMedNameForRubric", ex);
        }
        myNamFile.close();
      }
    }
    // Null when the rubric is not listed or no name file could be read.
    return ht.get(key); // Liste von Medien für Rubrik
  }
  
  /**
   * Rules that combineRubrics applies per value index across the group; each also fixes the sign
   * that replaces '±' in the new rubric's name.
   */
  public static enum CombineType {
    ADD, SUB, COUNT, COUNT4, SUM4
  }

  /**
   * Builds a rubric whose value at each index merges the group's values at that index. The name is
   * rubrName with '±' replaced and a media count appended; the result is null when no qualifying
   * rubric has any values.
   */
  public static Rubric combineRubrics(Vector<Rubric> groupRubric, String rubrName,
      CombineType combiType) {
    // Media und Values zusammenfassen
    int maxIndex = 0;
    int repIndex = 0;
    String rubName="";
    String[] mediStr = new String[]{ };

    // Only rubrics with a repIndex from 1 to 43 decide the result length, the medis array and the
    // repIndex, but the value loop below reads every rubric in the group.
    for (Rubric rub : groupRubric) {
      // first get the max values
      if (rub.getRepIndex() >= 1 &&
          rub.getRepIndex() < 44) { 
        // Rubric is a rep-rubric (and not a media/hist-rep-rubric)
        if (maxIndex == 0) {
          // This is overwritten while maxIndex is still 0, so it ends as the repIndex of the first
          // qualifying rubric whose values array is not empty.
          repIndex = rub.getRepIndex();
        }
        // Keeps the longest medis array; on equal length the earlier rubric wins.
        if (mediStr.length < rub.getMedis().length ) {
          mediStr = rub.getMedis(); // get longest medis array
        }
        if (maxIndex < rub.getValues().length) {
          maxIndex = rub.getValues().length;
        }
      }
    }
      
    // The replacement sign is '+' for ADD, '-' for SUB, '~' for COUNT, '4' for COUNT4 and '&' for
    // SUM4.
    if (combiType == CombineType.ADD) {
      rubName = rubrName.replace('±', '+');
    } else if (combiType == CombineType.SUB) {
      rubName = rubrName.replace('±', '-');
    } else if (combiType == CombineType.COUNT) {
      rubName = rubrName.replace('±', '~');
    } else if (combiType == CombineType.COUNT4) {
      rubName = rubrName.replace('±', '4');
    } else if (combiType == CombineType.SUM4) {
      rubName = rubrName.replace('±', '&');
    }
    
    if (maxIndex > 0) {
      int[] resultVal = new int[maxIndex];
      int mediCount = 0;
      for (int i=0; i < resultVal.length; i++) {
        resultVal[i] = 0;
        boolean dontShow = false; // "Nicht anzeigen" - Flag
        int iVal = 0;
        // The loop ends early once SUB has found a rubric with no value at this index.
        for (Iterator<Rubric> it = groupRubric.iterator(); 
            it.hasNext() && ! dontShow; ) {
          Rubric rub = (Rubric)it.next();
          int val = rub.getValue(i);
          // For group values 2, 0 and 3 at one index: ADD gives the maximum 3, SUB gives 0 because
          // one value is 0, COUNT and COUNT4 give 2 positive values, and SUM4 gives 2+3=5 capped
          // to 4.
          if (combiType == CombineType.ADD) {
            if (val > iVal) {
              iVal = val;  // add it
            }
          } else if (combiType == CombineType.SUB) {
            // Under SUB, a single rubric with a value of 0 or less removes the index from the
            // result; otherwise the maximum is kept as in ADD.
            if (val <= 0) {
              dontShow = true; // subtract it
              iVal = 0;
            } else if (val > iVal) {
              iVal = val;  // add it
            }
          } else if (combiType == CombineType.COUNT) {
            // COUNT counts the rubrics with a positive value, capped at 99; COUNT4 below caps the
            // count at 4.
            if (val > 0 && iVal < 99) {
              iVal += 1;
            }
          } else if (combiType == CombineType.COUNT4) {
            if (val > 0 && iVal < 4) {
              iVal += 1;
            }
          } else if (combiType == CombineType.SUM4) {
            if (val > 0) {
              iVal += val;
              if (iVal > 4) {
                iVal = 4;
              }
            }
          }
        } // end for iVal
        // Only indexes with a positive result count as media and are written; the rest stay 0.
        if (iVal > 0) {
          mediCount++;
          resultVal[i] = iVal;
        }
      } // end for one value in all groupRubrics
            
      rubName += getMediCountString(mediCount);
      return new Rubric(repIndex, rubName, resultVal, mediStr);
    } // end if maxIndex > 0
    
    return null; // no rubric created
  }
  
  /**
   * Pads the count into a bracketed label. For example 0 or a negative number gives "  [ 0 ]", 7
   * gives "  [ 7.]", 42 gives "  [.42 ]" and 150 gives "  [ 150 ]".
   */
  public static String getMediCountString(int mediCount) {
    if (mediCount <= 0) {
      return "  [ 0 ]";
    } else if (mediCount < 10) {
      return "  [ " + mediCount + ".]";
    } else if (mediCount < 100) {
      return "  [." + mediCount + " ]";
    }
    return "  [ " + mediCount + " ]"; // 100 or more media
  }

  /**
   * Returns html content of text array as text string.
   */
  public static String getHtmlText(String text[]) {
    // A null array gives "". Otherwise the non-empty entries are joined in order, and only the
    // entry at index 3 is reformatted; the reformatted text is written back into the caller's
    // array.
    if (text != null) {
      StringBuilder sbf = new StringBuilder();
      for (int i=0; i < text.length; i++) {
        if (text[i] != null && text[i].length() > 0) {
          if (i == 3) {
            // The marker is the two characters backslash and 'n', not a newline. The
            // label-and-table format is used only when entry 3 holds both the marker and a ':'.
            if (text[i].contains("\\n") && text[i].contains(":")) { 
              // new version, for "BR" remove \n - also with foll. formats
              int ind = text[i].indexOf("\\n");
              while (ind >= 0) {
                int indClr = text[i].indexOf(":", ind);
                // A ':' within 12 characters after the marker turns the text between them into a
                // red label. For example "x\nAge: 5" becomes "x<BR>", a red font tag,
                // "Age:</font>" and then " 5".
                if (indClr > ind && indClr < ind + 13) {
                  text[i] = text[i].substring(0, ind) + "<BR>" +
                   "<font face=Arial size=3 color=#C00000>" +
                   text[i].substring(ind+2, indClr + 1) + "</font>" +
                   text[i].substring(indClr + 1);
                } else {
                  text[i] = text[i].substring(0, ind) + "<BR>" +
                    text[i].substring(ind + 2);
                }
                // Each pass replaces one marker with tags that contain no marker, so the loop
                // ends.
                ind = text[i].indexOf("\\n");
              } 
              // Textformat mit Klartext "... xx:"zu TABLE-Befehl umformatieren
              text[i] = text[i].replace("<font face=Arial size=3 color=#000000><BR>", 
                  "<BR><table cellspacing=\"0\" border=\"0\">");
              text[i] = text[i].replace("<font face=Arial size=3 color=#C00000>", 
                  "<tr><td valign=top><font face=Arial size=3 color=#C00000>");
              text[i] = text[i].replace(":</font>", " </font></td><td>" +
                  "<font face=Arial size=3 color=#000000>");
              text[i] = text[i].replace("<BR><font", "</td></tr><font");
              text[i] = text[i].replace("</td></tr></table>", "</table></td></tr></table>");
            } else {
              // old format
              int ind = text[i].indexOf("\\n");
              while (ind >= 0) {
                text[i] = text[i].substring(0, ind) + "<BR>" +
                    text[i].substring(ind + 2);
                ind = text[i].indexOf("\\n");
              }
            }
          } // end if (i == 3) Format
          sbf.append(text[i]);
        } // end if text[i] != null ...
      } // end for
      String myHtmText = RubricShowUtil.replaceSizeInHtmlString(sbf.toString());
      return myHtmText;
    }
    return "";
  }
  
  /**
   * Built once when the class loads, from string resources with the export file name between them;
   * exportRubric returns it after a successful file write.
   */
  private static String[] messageText = { StringResource.getString("message_rubric_exportet_1")
      + "Rep-Export.csv"
      + StringResource.getString("message_rubric_exportet_2"),
      StringResource.getString("message_rubric_exportet_3") };
  /**
   * Writes the media with non-zero values in one line and their values in a
   * second line, to the clipboard and to the export file.
   */
  public static String[] exportRubric(Toolkit toolkit, Rubric rubric) {
    // For each medium of the full media list in order, collects the rubric indexes from 1 upward
    // whose medium name matches ignoring case and whose value is positive. Index 0 is never
    // exported, and rubric.getMedis() must be at least as long as the values array.
    String[] fullMediArray = RepUtil.getFullMediArray();
    StringBuilder strBufValues =
        new StringBuilder(rubric.getRubricKeyWithChangedExtension()
            +"  "+ rubric.getFullRubric() + ";");
    StringBuilder strBufChart =
        new StringBuilder(rubric.getRubricKeyWithChangedExtension()
            +"  "+ rubric.getFullRubric() + ";");
    int[] values = rubric.getValues();
    for (int i=0; i < fullMediArray.length; i++) {
      String medi = fullMediArray[i];
      boolean mediHasValues = false;
      for (int ix=1; ix < values.length; ix++) {
        if (rubric.getMedis()[ix].equalsIgnoreCase(medi) &&
            values[ix] > 0) {
          strBufValues.append(medi);
          strBufChart.append(" " + values[ix]);
          mediHasValues = true;
        }
      } //end for ix
      if (mediHasValues == true) {
        // Only a shorter chart line is padded: with medium "Abc" and value 2, the chart gets " 2"
        // plus one space so both lines reach ';' at the same column, while a value wider than its
        // medium name leaves the chart longer.
        while (strBufChart.length() < strBufValues.length()) {
          strBufChart.append(" "); // Pad with spaces to same length
        }
        strBufValues.append(";");
        strBufChart.append(";");
      }
    } // end for i
    
    // put string in clipboard
    try {
      // A failing clipboard write is only logged, and the file is still written.
      StringSelection stringSel = new StringSelection(strBufValues.toString()
          + "\n" + strBufChart.toString());
      Clipboard clipboard = toolkit.getSystemClipboard();
      clipboard.setContents(stringSel, null);
    } catch (Exception e) {
      Log.write(2, RubricUtil.class.getName(), "writeToClipboard", e);
    }
    
    // File
    FileLn repFileWr = GetDataFile.getRepExportWr();
    // Returns the message lines only when the export file could be opened for writing, otherwise
    // null.
    if (repFileWr.isOpenWrite()) {
        repFileWr.writeLn(strBufValues.toString());
        repFileWr.writeLn(strBufChart.toString());
        repFileWr.close();
        return messageText;
    }
    return null;
  }
  
  /**
   * Open HTML-Editor
   * Extracts filename from url, if not given, it creates it from rubric ident and current html
   * Copies HTML-file into the user's rubric directory from the given url (or current HTML)
   */
  public static void editRubric(URL url, Rubric rubric, String currentHtml) {
    String dataPath = GetDataFile.getDataPath();
    // Nothing happens unless a data path exists and external rubrics are enabled; the rubr
    // directory and its lower-case rep subdirectory are created when missing.
    if (dataPath != null && User.instance().getProperty("externalRubric", true)) {
      // mit external rubrics
      String fullRubrDirName = FileProcedures.addDirName(dataPath, "rubr");
      if ( ! FileProcedures.exists(fullRubrDirName) )
        FileProcSync.makeDir(fullRubrDirName);
      fullRubrDirName = FileProcedures.addDirName(fullRubrDirName, rubric.getRepIdent().trim().toLowerCase());
      if ( ! FileProcedures.exists(fullRubrDirName) )
        FileProcSync.makeDir(fullRubrDirName);
      String currentFilename; 
      // With a URL, the target name is the URL's file name with its extension replaced by ".htm",
      // for example ".../abc.jrh" gives "abc.htm"; that file name must contain a '.'.
      if (url != null) {
        String filename = url.getFile();
        String extractedFilename = filename.substring(filename.lastIndexOf('/') + 1);
        String justFilename = extractedFilename.substring(0,extractedFilename.lastIndexOf('.'));
        currentFilename = justFilename + ".htm";
        // copy Htm to user dir, if not already there
        if ( ! FileProcedures.exists(FileProcedures.addDirName(fullRubrDirName, currentFilename)) ) {
          FileLn ifp = GetDataFile.getDataFileRd(url);
          FileLn ofp = GetDataFile.getRubricHtmlWr(
              FileProcedures.addDirName(fullRubrDirName, currentFilename));
          if (ifp.isOpenRead() && ofp.isOpenWrite()) {
            String myString = ifp.readLn();
            while (myString != null) {
              // While copying line by line, media links and size attributes are rewritten for the
              // new location.
              String myHtmText = RubricShowUtil.replaceMmLinksInRubric(currentFilename, myString);
              myHtmText = RubricShowUtil.replaceSizeInHtmlString(myHtmText);
              ofp.writeLn(myHtmText);
              myString = ifp.readLn();
            }
          }
          // Both files are closed even when only one of them could be opened.
          ifp.close();
          ofp.close();
        }
      } else if (currentHtml != null) {
        // Without a URL, the file is named from ident plus postfix in lower case and wraps the
        // current HTML in a minimal page declaring iso-8859-1.
        currentFilename = (rubric.getRubrIdent()+ rubric.getRubrPostfix()).trim().toLowerCase() + ".htm";
        if ( ! FileProcedures.exists(FileProcedures.addDirName(fullRubrDirName, currentFilename)) ) {
          FileLn rubPnl = GetDataFile.getRubricHtmlWr(
              FileProcedures.addDirName(fullRubrDirName, currentFilename));
          if (rubPnl.isOpenWrite()) {
            rubPnl.write("<html>\n<head>\n"
                + "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\"/>"
                + "\n</head>\n<body>\n");
            rubPnl.writeLn(currentHtml);
            rubPnl.write("\n</body>\n</html>");
            rubPnl.close();
          }
        }
      } else {
        return; // no Rubric filename nor current html given
      }
      // Runs for both an existing and a newly written file, opening it from the user's rubric
      // directory.
      StartEkit uWr = new StartEkit(fullRubrDirName, currentFilename, 0);
    }
  }
}
