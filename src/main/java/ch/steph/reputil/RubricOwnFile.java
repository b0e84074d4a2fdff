package ch.steph.reputil;

import ch.steph.repdata.Rubric;
import ch.steph.util.FileCsvKey;
import ch.steph.util.GetDataFile;
import ch.steph.util.Log;

import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

/** 
* The basic function is to modify the own file, by
* adding, replacing, deleting a rubric.
* The whole own file is read and written again, sorted by rubric.
 */
public class RubricOwnFile {

  /**
   * add (or replace) a rubric with its values, write all rubrics.
   * Lines starting with the rubric key followed by a blank are replaced,
   * comment lines are kept. Medis not yet in the file are appended to the header.
   *  
   * @param rep
   * @param rubric
   * @param medis
   * @param remarks rubric key at index 0, values per medi from index 1
   */
  public static void addReplaceRubric(int rep, String rubric, String[] medis, String[] remarks) {
    FileCsvKey ownRepRd = GetDataFile.getOwnRepRd(rep);
    Vector<String> comments = new Vector<>();
    
    if (ownRepRd.isOpenRead()) {
      Log.write(4, "ch.steph.reputil.RubricOwnFile", "addReplaceRubric");
      TreeSet<Rubric> rubrics = new TreeSet<>();
      // header line with the medis
      String[] repMedis = ownRepRd.readCSVLine();
      String line = ownRepRd.readLn();
      // The trailing blank keeps a longer key with the same prefix from being replaced; for
      // example, key "12" does not match a line starting "123".
      String rub = rubric + " ";
      while (line != null) {
        // Lines shorter than two characters are dropped when the file is rewritten.
        if (line.length() >= 2) {
          if (line.charAt(0) == '#') {
            comments.add(line);
          }
          else {
            if (!line.startsWith(rub)) {
              int pos = line.indexOf(";");
              if (pos < 0) {
                pos = line.length();
              }
              // The key part ends at the first semicolon, or at the end of the line if there is
              // none.
              String rubr = line.substring(0, pos).trim();
              String remar = "";
              if (line.length() > pos + 1)
                remar = line.substring(pos + 1);
              Rubric r = new Rubric(rep, rubr, 
                  remar,  repMedis);
              // add new lines
              rubrics.add(r);
            }
          }
        }
        line = ownRepRd.readLn();
      }
      ownRepRd.close();
      
      // generate rubric and remarks
      // collect the medis that are not yet in the header
      Vector<String> newRepMedis = new Vector<>();
      // Index 0 holds the key in both arrays, so the medis are compared from index 1.
      for (int i = 1; i < medis.length; i++) {
        boolean found = false;
        for (int j = 1; j < repMedis.length; j++) {
          if (medis[i].equalsIgnoreCase(repMedis[j])) {
            found = true;
            j = repMedis.length;
          }
        }
        if (!found) {
          newRepMedis.add(medis[i]);
        }
      }
      if (newRepMedis.size() > 0) {
        String[] existingMedis = repMedis;
        // New medis are added at the end, so the columns of the existing rubrics keep their
        // positions.
        repMedis = new String[existingMedis.length + newRepMedis.size()];
        int i = 0;
        for (; i < existingMedis.length; i++) {
          repMedis[i] = existingMedis[i];
        }
        int j = 0;
        for (; j < newRepMedis.size(); j++) {
          repMedis[i] = newRepMedis.get(j);
          i++;
        }
      }
      String key = remarks[0];
      StringBuilder remark = new StringBuilder("");
      boolean[] remarkUsed = new boolean[medis.length];
      // One field is written for each header medi in header order, so the new rubric follows the
      // extended header.
      for (int i = 1; i < repMedis.length; i++) {
        // compare medi number with input line:
        for (int j = 1; j < medis.length; j++) {   
          if (repMedis[i].equalsIgnoreCase(medis[j])) {
            remark.append(remarks[j]);
            remarkUsed[j] = true;
            // Setting the loop variable to the end stops the search at the first match.
            j = medis.length;
          }
        }
        // column separator, also for medis without value
        remark.append(";");
      }
      Rubric r = new Rubric(rep, key, remark.toString(), repMedis);
      rubrics.add(r);
      
      FileCsvKey ownRepWr = GetDataFile.getOwnRepWr(rep);
      Iterator<Rubric> it = rubrics.iterator();
      if (ownRepWr.isOpenWrite()) {
        // write all rubrics (new medis), empty field for value 0
        ownRepWr.writeCSVLine(repMedis);
        for (String comm : comments) {
          ownRepWr.writeLn(comm);
        }
        while (it.hasNext()) {
          Rubric rubr = it.next();
          StringBuilder line1 = new StringBuilder(rubr.getRubricKey() + "  " + rubr.getFullRubric());
          for (int i = 1; i < repMedis.length; i++) {
            int intData = rubr.getValue(i);
            if (intData == 0)
              line1.append(";");
            else
              line1.append(";").append(intData);
          }
          // clean up end
          while (line1.charAt(line1.length() - 1) == ';') {
            line1 = new StringBuilder(line1.substring(0, line1.length() - 1));
          }
          ownRepWr.writeLn(line1.toString());
        }
        ownRepWr.close();
        Log.write(4, "ch.steph.reputil.RubricOwnFile", "addReplaceRubric end");
      }
    }
  }

  
  /** 
   * delete the lines starting with the rubric
   * read all rubrics and rewrite them
   */
  public static void deleteRubric(int rep, String rubric) {
    FileCsvKey ownRepRd = GetDataFile.getOwnRepRd(rep);
    Vector<String> comments = new Vector<>();

    if (ownRepRd.isOpenRead()) {
      Log.write(4, "ch.steph.reputil.RubricOwnFile", "deleteRubric");
      TreeSet<Rubric> rubrics = new TreeSet<>();
      // header line with the medis
      String[] repMedis = ownRepRd.readCSVLine();
      String line = ownRepRd.readLn();
      while (line != null) {
        if (line.length() >= 2) {
          if (line.charAt(0) == '#') {
            comments.add(line);
          }
          else {
            // As in addReplaceRubric, the trailing blank keeps a longer key with the same prefix
            // from being removed.
            if (!line.startsWith(rubric + " ")) {
              int pos = line.indexOf(";");
              if (pos < 0) {
                pos = line.length();
              }
              String rubr = line.substring(0, pos).trim();
              String remar = "";
              if (line.length() > pos + 1)
                remar = line.substring(pos + 1);
              Rubric r = new Rubric(rep, rubr, 
                  remar,  repMedis);
              // add new lines
              rubrics.add(r);
            }
          }
        }
        line = ownRepRd.readLn();
      }
      ownRepRd.close();
      
      FileCsvKey ownRepWr = GetDataFile.getOwnRepWr(rep);
      Iterator<Rubric> it = rubrics.iterator();
      if (ownRepWr.isOpenWrite()) {
        // empty field for value 0
        ownRepWr.writeCSVLine(repMedis);
        for (String comm : comments) {
          ownRepWr.writeLn(comm);
        }
        while (it.hasNext()) {
          Rubric rubr = it.next();
          StringBuilder line1 = new StringBuilder(rubr.getRubricKey() + "  " + rubr.getFullRubric());
          for (int i = 1; i < repMedis.length; i++) {
            int intData = rubr.getValue(i);
            if (intData == 0)
              line1.append(";");
            else
              line1.append(";").append(intData);
          }
          // clean up end
          while (line1.charAt(line1.length() - 1) == ';') {
            line1 = new StringBuilder(line1.substring(0, line1.length() - 1));
          }
          ownRepWr.writeLn(line1.toString());
        }
        ownRepWr.close();
        Log.write(4, "ch.steph.reputil.RubricOwnFile", "deleteRubric end");
      }
    }
  }
}
