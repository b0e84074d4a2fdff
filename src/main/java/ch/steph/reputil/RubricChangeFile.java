package ch.steph.reputil;

import ch.steph.repdata.RepData;
import ch.steph.repdata.RepDataLoader;
import ch.steph.repdata.RepDataPool;
import ch.steph.repdata.Rubric;
import ch.steph.util.Constants;
import ch.steph.util.FileCsvKey;
import ch.steph.util.FileProcSync;
import ch.steph.util.FileProcedures;
import ch.steph.util.GetDataFile;
import ch.steph.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * RubricChangeFile reads the public RubricChange file
 * and generates the private files of a rep in the user dir.
 *
 * The private files are generated if they can't be read,
 * or if the program version, the date or the size of the
 * public change file differ from the stored ones.
 */

public class RubricChangeFile {
  
  // reps whose remarks are already loaded, and the loaded remarks by rubric key
  private static ArrayList<String> remarksLoaded = new ArrayList<>();
  private static Hashtable<String, String> rubricRemarks = new Hashtable<>();

  /**
   * The file is opened for reading only; its first line holds version, date and size, which
   * checkFileChanged compares.
   */
  public static FileCsvKey openPrivateRepFile(int rep) {
     return GetDataFile.getRubricPrivateRd(rep, "SearchChanged");
  }

  /** 
   * If the public data file has changed, regenerate the private rep files
   * with the medis of the rep.
   */
  public static void checkFileChanged(int rep) {
    // Rep 0 and negative reps are only logged, because for them the medis must be passed in by the
    // caller.
    if (rep > 0) {
      checkFileChanged(rep, null);
    }
    else {
      Log.write(3, "RubricChangeFile", "No medis provided in rep: " + rep);
    }
  }
  
  /** 
   * If the public data file has changed, regenerate the private rep files.
   * The private files are
   * a) SearchChanged##.jrr: version, date and size of the public file,
   *    followed by the changed rubrics with the values per medi
   * b) ExtensionChanged##.jrr: changed rubrics with remarks (one line)
   * c) ExtensionMedi##.csv: medis of the rep extended by the medis of the changes
   * 
   * @param medis ignored for rep > 0, where the medis are read from the rep data
   */
  public static void checkFileChanged(int rep, String[] medis) {
    // Set as soon as one check fails; the later checks are then skipped, so a short stored line is
    // never indexed past its end.
    boolean needRegenerate = false;
    
    Log.write(5, "checkFileChanged", "Check files: " + rep);
    String path = GetDataFile.getDataPath();
    if (path != null) {
      String FILE = "RubricChange" + rep + ".csv";
      if (FileProcedures.exists(path, FILE)) {
        try {
          // Date and size are turned into strings here, because they are compared with the text
          // read back from the private file.
          String fileDate = FileProcedures.getFileDate(path, FILE) + "";
          String fileSize = FileProcedures.getFileSize(path, FILE) + "";
          FileCsvKey privateRep = openPrivateRepFile(rep);
          if (privateRep.isOpenRead()) {
            String[] line = privateRep.readCSVLine();
            privateRep.close();
            // compare version, date and size stored in the private file
            if (line.length < 3)
              needRegenerate = true;
            if (!needRegenerate) {
              if (!line[0].equals(Constants.getFullVersion()))
                needRegenerate = true;
            }
            if (!needRegenerate) {
              if (!line[1].equals(fileDate))
                needRegenerate = true;
            }
            if (!needRegenerate) {
              if (!line[2].equals(fileSize))
                needRegenerate = true;
            }
          }
          else {
            // private file can't be read
            needRegenerate = true;
          }
        
          if (needRegenerate) {
            Log.write(4, "checkFileChanged", "Generate private rep file: " + rep);
            // delete all files
            deleteAllPrivateFiles(rep);
            FileCsvKey privateSearchWr = GetDataFile.getRubricPrivateWr(rep, "SearchChanged");
            FileCsvKey privateExtWr = GetDataFile.getRubricPrivateWr(rep, "ExtensionChanged");
            try {
              if (privateSearchWr.isOpenWrite()) {
                String[] syncDate = new String[3];
                syncDate[0] = Constants.getFullVersion();
                syncDate[1] = fileDate + "";
                syncDate[2] = fileSize + "";
                // The sync line must come first, since checkFileChanged only reads the first line
                // to decide whether to regenerate.
                privateSearchWr.writeCSVLine(syncDate);
                copyPublicToPrivate(rep, medis, privateSearchWr, privateExtWr);
                // Both writers are closed before the reload, so the pool reads the finished files.
                privateSearchWr.close();
                privateExtWr.close();
                // reload privates
                RepDataPool.getInstance().reloadRepFile(rep);
              }
            }
            catch (Exception e) {
              Log.write(3, "RubricChangeFile", "problem writing private File");
            }
          }
        }
        catch (Exception e) {
          Log.write(3, "RubricChangeFile", "checkFileChanged", e);
        }
      }
      else {
        // no public change file: delete the private files
        deleteAllPrivateFiles(rep);
      }
    }
  }

  /**
   * delete all the private files and clear the remarks cache
   * @param rep
   */
  private static void deleteAllPrivateFiles(int rep) {
    // New instances replace the old ones, so remarks are loaded again from the rewritten files on
    // the next lookup.
    remarksLoaded = new ArrayList<>();
    rubricRemarks = new Hashtable<>();
    String user = GetDataFile.getUserPath();
    FileProcSync.delete(user, "SearchChanged" + rep + ".jrr");
    FileProcSync.delete(user, "ExtensionChanged" + rep + ".jrr");
    FileProcSync.delete(user, "ExtensionMedi" + rep + ".jrr");
    FileProcSync.delete(user, "ExtensionMedi" + rep + ".csv");
  }
  
  /**
   * all private are only read, not written
   * read the private remarks file and 
   * generate a list of rubrics and fill cache to return the remarks
   * return empty string if not exists
   * 
   * @param rubric
   * @return remarks or empty string
   */
  public static String getRubricRemarks(Rubric rubric) {
    if (rubric != null) {
      try {
        String rep = rubric.getRepIndex() + "";
        // Each rep is marked before its file is read; if reading fails or no file exists, the rep
        // is not tried again until the cache is cleared.
        if (!remarksLoaded.contains(rep)) {
          remarksLoaded.add(rep);
          FileCsvKey privateExtWr = GetDataFile.getRubricPrivateRd(rubric.getRepIndex(), "ExtensionChanged");
          if (privateExtWr.isOpenRead()) {
            String key = privateExtWr.readNextGetKey();
            while (key != null) {
              String lastKey = key;
              // The part of the line after the key is the remark text, stored under the full key
              // with extension.
              String extension = privateExtWr.getRemaining();
              rubricRemarks.put(lastKey, extension);
              key = privateExtWr.readNextGetKey();
            }
            privateExtWr.close();
          }
        }
      }
      catch (Exception e) {
        Log.write(3, "RubricChangeFile", "getRubricRemarks", e);
      }
      String ext = rubric.getRubricKeyWithChangedExtension();
      // A rubric without a stored remark gets the empty string, never null.
      String remarks = rubricRemarks.get(ext);
      if (remarks != null) {
        return remarks;
      }   
    }
    return "";
  }

  /**
   * copy from public rube lines to private, if there is a rubric for a medi
   * @param rep
   * @param medisOld
   * @param privSearchWr
   * @param privExtWr
   */
  private static void copyPublicToPrivate(int rep, String[] medisOld, FileCsvKey privSearchWr, FileCsvKey privExtWr) {
    try {
      FileCsvKey pub = GetDataFile.getRubricPublicRd(rep);
      if (pub.isOpenRead()) {
        String[] medis = medisOld;
        // For rep > 0 the given medis are replaced by the medis of the rep data.
        if (rep > 0) {
          // take the medis of the rep data
          RepData repData = new RepData(rep);
          new RepDataLoader(repData);
          medis = repData.getRepMedis();
        }
        String keyLine = pub.readNextGetKey();
        String lastKey, searchLine, extensionLine = null, lastRemarkLine = null;
        while (keyLine != null) {
          lastKey = keyLine;
          searchLine = pub.getRemaining();
          keyLine = pub.readNextGetKey();
          // A public rubric is a group of lines sharing the key prefix: search medis, extension
          // values, then remarks. Only keys with a following line count as changed.
          if ((keyLine != null) && keyLine.startsWith(lastKey)) {
            extensionLine = pub.getRemaining();
            String extensionKey = keyLine;
            lastRemarkLine = null;
            keyLine = pub.readNextGetKey();
            if ((keyLine != null) && keyLine.startsWith(lastKey))
              lastRemarkLine = pub.getRemaining();
            String[] searchMedis = pub.changeCSVtoArray(searchLine);
            String[] extensionValues = pub.changeCSVtoArray(extensionLine);
            boolean found;
            // for each medi of search method
            for (String sm : searchMedis) {
              found = false;
              // Index 0 is skipped, because position 0 of a medi line holds the key, not a medi.
              for (int i = 1; (i < medis.length) && !found; i++) {
                if (medis[i].equalsIgnoreCase(sm))
                  found = true;
              }
              if (!found) {
                // The array grows by one for each unknown medi, and the whole list is rewritten to
                // ExtensionMedi after each addition, so the file always holds the latest list.
                String[] med = new String[medis.length + 1];
                System.arraycopy(medis, 0, med, 0, medis.length);
                med[medis.length] = sm;
                medis = med;
                // save medis in private extensions
                FileCsvKey privMediWr = GetDataFile.getRubricPrivateWr(rep, "ExtensionMedi");
                if (privMediWr.isOpenWrite()) {
                  privMediWr.writeCSVLine(medis);
                  privMediWr.close();
                }
              }
            } // end for each search medi
            // the search line is only written for externally edited reps
            if (RepDataPool.getInstance().getRepFile(rep).isEditExtern()) {
              // SEARCH method you got additional medis for rubrics
              String[] newLine = new String[medis.length];
              // Medis without a value get an empty field, so every column stays in place.
              Arrays.fill(newLine, "");
              // key
              if (RepDataPool.getInstance().getRepFile(rep).isEditExtern())
                newLine[0] = "++" + extensionKey;
              else
                newLine[0] = extensionKey;
              // medi content filled into corresponding medis
              for (int i = 0; i < searchMedis.length; i++) {
                // Values are matched by medi name, not by position, because the public line and
                // the rep list can order medis differently.
                for (int j = 1; j < medis.length; j++) {
                  if (medis[j].equalsIgnoreCase(searchMedis[i])) {
                    newLine[j] = extensionValues[i];
                  }
                }
              }
              // save line
              privSearchWr.writeCSVLine(newLine);
            }
            if (lastRemarkLine != null) {
              if (privExtWr.isOpenWrite()) {
                // Set after the first non-empty remark, so only that one is preceded by the key;
                // later remarks are joined with a literal backslash-n to keep one line per rubric.
                boolean first = false;
                StringBuilder newLine = new StringBuilder("");
                String[] remarks = privExtWr.changeCSVtoArray(lastRemarkLine);
                for (int i = 0; i < remarks.length; i++) {
                  if (remarks[i].length() > 0) {
                    // Remarks are matched to medis by position in the search line, so both lines
                    // must have the same order.
                    String medi = searchMedis[i];
                    if (!first) {
                      first = true;
                      if (RepDataPool.getInstance().getRepFile(rep).isEditExtern())
                        newLine = new StringBuilder("++" + keyLine + ";");
                      else
                        newLine = new StringBuilder(keyLine + ";");
                      newLine.append(medi).append(": ").append(remarks[i]);
                    }
                    else {
                      newLine.append("\\n").append(medi).append(": ").append(remarks[i]);
                    }
                  }
                }
                if (newLine.length() > 0)
                  privExtWr.writeLn(newLine.toString());
              }
            }
          } // if this is an extension rubric
          if ((keyLine != null) && keyLine.startsWith(lastKey))
            keyLine = pub.readNextGetKey();
          // Skips repeated lines with the same key and empty keys, until the next rubric group
          // starts.
          while ((keyLine != null) && (keyLine.equals(lastKey) || keyLine.length() == 0)) {
            keyLine = pub.readNextGetKey();
          }
        } // end while
      }
    }
    catch (Exception e) {
      Log.write(3, "RubricChangeFile", "copyPublicToPrivate", e);
    }
  }
}
