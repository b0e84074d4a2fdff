package ch.steph.util;

import java.io.File;

public class FileProcOld {
    // file_separator e.g. "/" Unix; "\" Windows
    private static final String FILE_SEPARATOR = System
            .getProperty("file.separator");

    /**
     * add name to a directory 
     * @param name1
     * @param name2
     * @return only name1 if name2 is empty;<p>
     * only name2 if name1 is empty;<p>
     * both if name1 and name2 are not empty
     */
    public static String addDirName(String name1, String name2) {
        // A null or empty part yields the other part unchanged.
        if (name1 == null || name1.length() == 0)
            return name2;
        if (name2 == null || name2.length() == 0)
            return name1;
        
        // check system separator
        if (name1.charAt(name1.length()-1) == FILE_SEPARATOR.charAt(0)) 
            return name1+name2;
        
        // The separator is added only if name1 does not already end with one. A leading separator
        // on name2 is kept. On Unix "a/" + "b" and "a" + "b" both give "a/b".
        return name1+FILE_SEPARATOR+name2;
    }
    
    public static File getFile(String name1, String name2) {
        return new File(addDirName(name1, name2));
    }

}
