package ch.steph.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

public class FileLnProcedures {

	private static final String CLASS_NAME = "FileLnProcedures";
	
	private FileLnProcedures() {	
	}

	
	/**
	 * Always returns a FileLn. After a null url or an IOException it is not open, so callers check
	 * isOpenRead.
	 */
	public static FileLn getDiskFileRd(URL url) {
		FileLn fil = new FileLn();
		if (url != null) {
			try {
				fil.setFileName(url.getFile());
	        	fil.openRead(url.openStream());		        	
	            Log.write(5, CLASS_NAME, "File open read: "+fil.getFileName());
	     	}
	     	catch (IOException e) {
	            Log.write(3, CLASS_NAME, "IOException in: "+fil.getFileName());
			}
		}
		return fil;
	}

	private static FileLn getDiskFileWr(String fileName) {
		FileLn fil = new FileLn();
	    try {
			fil.setFileName(fileName);
			// false truncates any existing file.
			fil.openWrite(new FileOutputStream(fil.getFileName(), false));
	        Log.write(4, CLASS_NAME, "File open write: "+fil.getFileName());
	    }
	    catch (IOException e) {
            Log.write(3, CLASS_NAME, "IOException in: "+fil.getFileName());
	    }
		return fil;
	}

	/**
	 * remove Lines in a file starting with a given key, followed by the line end, ';' or a blank
	 * 
	 * @param path file to remove lines
	 * @param starting key of the lines to remove 
	 */
	public static void removeLinesStartingWith(String path, String starting) {
		try {
            // rename file
	        Log.write(5, "FileLn", "removeLines path "+path+" starting: "+starting);
            // The original is moved aside, and the lines that are kept are written back under the
            // original name.
            String pathRen = path + ".tmp";
        	FileProcedures.rename(path, pathRen);
        	
        	// read file and write to new file
        	String ln;
        	FileLn flIn = getDiskFileRd(FileProcedures.nameToUrl(pathRen));
			if (flIn.isOpenRead()) {
				FileLn flOut = getDiskFileWr(path);
				boolean written = flOut.isOpenWrite();
				if (written) {
					ln = flIn.readLn();
					while (ln != null) {
						// The string must be followed by the line end, ';' or a blank, so a longer
						// key with the same beginning keeps its lines.
						if (ln.startsWith(starting) == false
								|| (ln.length() > starting.length() && "; ".indexOf(ln.charAt(starting.length())) < 0)) {
    	                	// flOut never reads, so its utf8 stays false and lines are written as
    	                	// ISO-8859-1.
    	                	flOut.writeLn(ln);
    	                }
						ln = flIn.readLn();
					}					
	               	// Closing the output notifies FileSynch for path.
	               	flOut.close();
				}
				flIn.close();
				// delete copy of file
				if (written) {
	        		// Deleted only when the output was opened; otherwise the data stays only in
	        		// the .tmp file.
	        		FileProcedures.delete(pathRen);
				}
			}
    	} 
	    catch (Exception e) {
			Log.write(4, CLASS_NAME, "removeLinesStartingWith: "+path+", "+starting, e);
    	}
	}
}
