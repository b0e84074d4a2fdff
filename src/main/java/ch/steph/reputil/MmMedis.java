/*
 * Supplies the list of medications that appear in mixed media, cached from a mixed-medi file. The
 * first line of that file is a header of program version, medi-file date and medi-file length.
 * When the header matches the current values, the first field of each later line goes into the
 * cached array. Otherwise the full medication array is returned and a flag is set.
 * refreshMmMediFile then rewrites the file from the full array and reloads the cache, so
 * getMediArray must be called before it.
 */
package ch.steph.reputil;

import ch.steph.util.Constants;
import ch.steph.util.FileCsvKey;
import ch.steph.util.GetDataFile;

import java.util.ArrayList;
import java.util.Map;

/**
 * utility procedures for the mixed-media medications
 * 
 */
public class MmMedis {

    /**
     * Set when the file is missing or its header is stale; cleared only after a rewrite has
     * succeeded.
     */
    private static boolean refreshMmMediFile = false;
    private static String[] mmMediArray = null;

    /**
     * get the mixed-medi array
     * 
     * the method checks that the medi-file matches the repository definitions,
     * if not the full medi array is returned and the medi-file is marked
     * to be refreshed
     * 
     * @return array of the mixed medis or of all medis
     */
    public static String[] getMediArray() {
        // Once the cache is filled it is returned directly. While the file is stale the cache
        // stays null, so each call reads the file again and returns the full array.
        if (mmMediArray == null) {
            String[] fullMediArray = RepUtil.getFullMediArray();
            if (fullMediArray != null) {
                FileCsvKey mmMediRd = GetDataFile.getMmMediRd();
                if (mmMediRd.isOpenRead()) {
                    String[] mmMediMa = mmMediRd.readCSVLine();
                    // A header needs three fields. The flag checks that follow stop a short or
                    // missing header from being indexed.
                    if (mmMediMa == null || mmMediMa.length < 3) {
                        refreshMmMediFile = true;
                    }
                    if (! refreshMmMediFile) {
                        // Version, date and length are checked in that order and any mismatch
                        // marks the file stale; for example, a file written by another program
                        // version makes the full array come back.
                        if (! mmMediMa[0].equals(Constants.getFullVersion())) {
                            refreshMmMediFile = true;
                        }
                    }
                    if (! refreshMmMediFile) {
                        if (! mmMediMa[1].equals(RepUtil.publicMediFileDate)) {
                            refreshMmMediFile = true;
                        }
                    }
                    if (! refreshMmMediFile) {
                        if (! mmMediMa[2].equals(RepUtil.publicMediFileLength)) {
                            refreshMmMediFile = true;
                        }
                    }
                    if (! refreshMmMediFile) {
                        ArrayList<String> mmMediList = new ArrayList<>();
                        mmMediMa = mmMediRd.readCSVLine();
                        while(mmMediMa != null) {
                            // Lines with an empty first field are skipped, so they never appear in
                            // the cached array.
                            if (mmMediMa[0].length() > 0) {
                                mmMediList.add(mmMediMa[0]);
                            }
                            mmMediMa = mmMediRd.readCSVLine();
                        }
                        mmMediArray = new String[mmMediList.size()];
                        mmMediList.toArray(mmMediArray);
                        mmMediRd.close();
                        return mmMediArray;
                    }
                    mmMediRd.close();
                } else {
                    refreshMmMediFile = true;
                }
                // A stale or unreadable file falls back to the full array, which is not cached.
                return fullMediArray;
            }
        }
        return mmMediArray;
    }

    /**
     * if necessary refresh the mixed-medi-file
     * 
     * call only after getMediArray()
     * 
     * @param mmHeaders map of the mixed-media headers by lower case medi name
     */
    public static void refreshMmMediFile(Map<String, MmUtil.MmHeader> mmHeaders) {
        // Does nothing unless getMediArray has set the flag.
        if (refreshMmMediFile) {
            String[] fullMediArray = RepUtil.getFullMediArray();
            if (fullMediArray != null) {
                FileCsvKey mmMediWr = GetDataFile.getMmMediWr();
                if (mmMediWr.isOpenWrite()) {
                    // The header is written in the same order and with the same ';' separator that
                    // getMediArray checks, so the next read finds a match.
                    mmMediWr.writeLn(Constants.getFullVersion()
                            + ';' + RepUtil.publicMediFileDate
                            + ';' + RepUtil.publicMediFileLength);
                    for (String mediStr : fullMediArray) {
                        // Looks up each medication by its trimmed lower-case name and keeps only
                        // those whose header has a non-null mmList; an entry is expected for every
                        // name in the full array.
                        if (mmHeaders.get(mediStr.trim().toLowerCase()).mmList != null) {
                            mmMediWr.writeLn(mediStr);
                        }
                    }
                    mmMediWr.close();
                    // The flag is cleared and getMediArray reads the file just written to fill the
                    // cache. If the file cannot be opened for writing, the flag stays set and the
                    // next call tries again.
                    refreshMmMediFile = false;
                    getMediArray();
                }
            }
        }
    }

}
