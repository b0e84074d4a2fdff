package ch.steph.reputil;

import ch.steph.apputil.User;
import ch.steph.util.FileLn;
import ch.steph.util.FileProcSync;
import ch.steph.util.FileProcedures;
import ch.steph.util.GetDataFile;

import java.net.URL;

/**
 * copy files from ext-dir to jRep-dir
 */
public class CopyUtil {

    /**
     * read file "copylist.txt" which contains directories and files to be copied
     * from ext-directory to jRep-directory
     * 
     * lines starting with '#' are ignored, lines containing a '.' are files,
     * all others are directories
     * 
     * @param jrepDir the target jRep-directory
     */
    public static void copyListToExt(String jrepDir) {
        // The name is lower-cased before lookup, so the data file must be stored under a
        // lower-case name.
        FileLn exmpFileRd = GetDataFile.getExmpFileRd("copylist.txt".toLowerCase());
        if (exmpFileRd.isOpenRead()) {
            String line = exmpFileRd.readLn();
            while(line != null) {
                // Lines of one character or less are skipped along with comment lines, so a
                // single-letter directory name is never created.
                if (line.length() > 1 && line.charAt(0) != '#') {
                    // Any dot anywhere marks a file, so a directory name containing a dot is
                    // copied as a file instead of created.
                    if (line.indexOf('.') >= 0) {
                        copyOneFile(jrepDir, line);
                    } else {
                        makeDir(jrepDir, line);
                    }
                }
                line = exmpFileRd.readLn();
            }
        }
    }
    
    /**
     * make directory in jRep-directory
     * 
     * @param jrepDir jRep-directory
     * @param dirName directory name relative to the jRep-directory
     */
    private static void makeDir(String jrepDir, String dirName) {
        FileProcSync.makeDir(jrepDir, dirName);
    }

    /**
     * copy a file to jRep-directory
     * 
     * the file may already exist, eg. a preset jRep-template
     * use the overwriteTemplates-user property to overwrite or not
     * 
     * @param jrepDir jRep-directory
     * @param fileName the file name relative to the ext-directory
     */
    private static void copyOneFile(String jrepDir, String fileName) {
        // Sources are looked up as system resources under "eigene/", while the target keeps the
        // bare relative name.
        String path = "eigene/" + fileName;
        URL srcUrl = FileProcedures.systemResourceToUrl(path);
        // A listed file with no matching resource is skipped silently.
        if (srcUrl != null) {
            // An existing target is kept unless overwriteTemplates is set, so user-edited
            // templates survive a default run.
            if (!FileProcedures.exists(jrepDir, fileName) ||
                    User.instance().getProperty("overwriteTemplates", false)) {
                FileProcSync.copy(srcUrl, jrepDir, fileName);
            }
        }
    }

}
