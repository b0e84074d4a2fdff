package ch.steph.reputil;

import ch.steph.repdata.PubFileSortable;
import ch.steph.util.FileCsv;
import ch.steph.util.GetDataFile;

import java.util.Iterator;
import java.util.TreeSet;

/**
 * changes the public repertory file
 */
public class RubricPublicFile {

  
  /** 
   * It is intended to change a public rubric.
   * Not nice, we take all lines and remove them and rewrite them sorted
   *  
   * @param rep rep number
   * @param rubricKey
   * @param medis
   * @param remarks
   * @param entryDates
   * @param sourceSel
   * @param addNew
   */
  public static void changePublicFile(int rep, String rubricKey, String[] medis, 
      String[] remarks, String[] entryDates, String[] sourceSel, boolean addNew) {
    FileCsv repFile = GetDataFile.getRubricPublicRd(rep);
    TreeSet<PubFileSortable> newFileData = new TreeSet<>();
    
    // new entry for the rubric
    PubFileSortable newLine = new PubFileSortable(rubricKey, addNew);
    // The new entry is added first; existing lines with the same key are left out below, so the
    // new one replaces them.
    newLine.setStr1(repFile.changeArrayToCSV(medis));
    newLine.setStr2(repFile.changeArrayToCSV(remarks));
    newLine.setStr3(repFile.changeArrayToCSV(entryDates));
    newLine.setStr4(repFile.changeArrayToCSV(sourceSel));
    newFileData.add(newLine);

    // read all data lines to delete this rubric
    if (repFile.isOpenRead()) {
      String line = repFile.readLn();
      PubFileSortable line1;
      while (line != null) {
        int pos = line.indexOf(";");
        if (pos < 0)
          pos = line.length();
        // Lines that start with a semicolon have no key and are skipped.
        if (pos > 0) {
          String actKey = line.substring(0, pos);
          line1 = new PubFileSortable(actKey, addNew);
          line1.setStr1(line);
          line = repFile.readLn();
          // Up to three following lines with the same prefix belong to this rubric; together they
          // make the four lines that are written back.
          if ((line != null) && line.startsWith(actKey)) {
            line1.setStr2(line);
            line = repFile.readLn();
          }
          if ((line != null) && line.startsWith(actKey)) {
            line1.setStr3(line);
            line = repFile.readLn();
          }
          if ((line != null) && line.startsWith(actKey)) {
            line1.setStr4(line);
            line = repFile.readLn();
          }
          if (!actKey.equals(rubricKey))
            newFileData.add(line1); // don't add deleted
        }
        else
          line = repFile.readLn();
      }
      repFile.close();
    }
    Iterator<PubFileSortable> it = newFileData.iterator();

    // write all data lines
    repFile = GetDataFile.getRubricPublicWr(rep);
    if (repFile.isOpenWrite()) {
      while (it.hasNext()) {
        PubFileSortable lineData = it.next();
        repFile.writeLn(lineData.getStr1());
        repFile.writeLn(lineData.getStr2());
        repFile.writeLn(lineData.getStr3());
        repFile.writeLn(lineData.getStr4());
      }
      repFile.close();
    }
  }
  
  
  /** 
   * delete rubric in public file
   *  
   * @param rep
   * @param rubric
   */
  public static void deleteInPublicFile(int rep, String rubric) {
    GetDataFile.removeLinesStartingWithInPublicFile(rep, rubric); 
  }

  
  /** 
   * get the 4 lines for a rubric
   *  
   * @param rep
   * @param rubric
   * @return the 4 lines from public file, or null if the rubric is not found
   */
  public static String[] getPublicLinesStartingWithKey(int rep, String rubric) {
    FileCsv repFile = GetDataFile.getRubricPublicRd(rep);

    if (repFile.isOpenRead()) {
      String line = repFile.readLn();
      while (line != null) {
        // Prefix match: the first rubric whose key starts with the given text is returned. Missing
        // follow-up lines stay null, and each missing one is still read past.
        if (line.startsWith(rubric)) {
          String[] newEntry = new String[4];
          newEntry[0] = line;
          String line1 = repFile.readLn();
          if ((line1 != null) && line1.startsWith(rubric)) {
            newEntry[1] = line1;
          }
          line1 = repFile.readLn();
          if ((line1 != null) && line1.startsWith(rubric)) {
            newEntry[2] = line1;
          }
          line1 = repFile.readLn();
          if ((line1 != null) && line1.startsWith(rubric)) {
            newEntry[3] = line1;
          }
          repFile.close();
          return newEntry;
        }
        line = repFile.readLn();
      }
      repFile.close();
    }
    return null;
  }
}
