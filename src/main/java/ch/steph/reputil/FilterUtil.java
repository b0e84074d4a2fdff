package ch.steph.reputil;

import java.util.Hashtable;

/**
 * utility procedures maintaining the usage of filter-names for mixed media
 * 
 */
public class FilterUtil {

    /**
     * Loaded lazily on first lookup; stays null and is retried on each call while the full filter
     * table is unavailable.
     */
    private static Hashtable<String, String> filter = null;

    /**
     * get the filter-name of a medication, padded to two characters
     * 
     * @param medi a medication name
     * @return filter-name of medi, "  " if medi is undefined
     */
    public static String getFilterOfMedi(String medi) {
    	if (medi != null) {
            if (filter == null) {
            	filter = RepUtil.getFullFilterTable();
            }
            if (filter != null) {
            	// Keys are looked up in lower case, so the table must hold lower-case medication
            	// names.
            	String fi = filter.get(medi.toLowerCase());
            	if (fi != null) {
            		// Callers rely on a fixed width of two characters, e.g. "A" becomes "A ".
            		if (fi.length() == 1) {
            			fi += " ";
            		}
                    return fi;
            	}
                
            }
    	}
    	return "  ";
    }
}
