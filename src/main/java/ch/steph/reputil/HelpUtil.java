package ch.steph.reputil;

import ch.steph.util.Constants;
import ch.steph.util.FileCsv;
import ch.steph.util.FileProcedures;
import ch.steph.util.GetDataFile;

import java.net.URL;

/**
 * utility procedures maintaining the repository help files
 * 
 */
public class HelpUtil {

    /**
     * return a (-system-url) for a help file
     * 
     * @param name the name of the help page or null for default help page
     * 
     * @return internal url for the help file
     * preset help pages are searched in file helpfiles.csv
     * system default help page if the name is null
     * system default help page if the name not found in helpfiles.csv
     * system default help page if the file is somehow not readable
     */
    public static URL getHelpUrl(String name) {
        String helpFile;
        if (name == null) {
            helpFile = Constants.APP_HELP;
        } else {
            helpFile = getHelpFile(name);
        }
        // A mapped name is lower-cased and given the .jrh extension, e.g. "Search" becomes
        // "jrepdata/search.jrh"; may return null if no such resource exists.
        helpFile = "jrepdata/" + helpFile.toLowerCase() + ".jrh";
    	return ClassLoader.getSystemResource(helpFile);
    }

    /**
     * The file is read from the start on every call; the first matching row wins and the stream is
     * closed before returning.
     */
    private static String getHelpFile(String helpPage) {
        String helpFiles = "jrepdata/" + "helpfiles.csv";
        FileCsv helpFilesCsv = GetDataFile.getCsvFileRd(
                FileProcedures.systemResourceToUrl(helpFiles));
        if (helpFilesCsv.isOpenRead()) {
            String[] line = helpFilesCsv.readCSVLine();
            while(line != null) {
                // Matching is case-sensitive and each row needs at least two columns.
                if (line[0].equals(helpPage)) {
                    helpFilesCsv.close();
                    return line[1];
                }
                line = helpFilesCsv.readCSVLine();
            }
            helpFilesCsv.close();
        }
        return Constants.APP_HELP;
    }
}
