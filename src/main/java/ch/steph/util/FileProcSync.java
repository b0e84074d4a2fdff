package ch.steph.util;

import ch.steph.repdata.FileSynch;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * similar functions as the FileProcedures class but trigger a file synchronization
 * Diese Funktionen sind analog wie die FileProcedures Funktionen, speziell aufbereitet für die FileSynchronisation
 * @see FileProcedures
 * @see FileSynch
 */
public class FileProcSync {

	/**
	 * make a new directory
	 * @param makeDir  directory to make
	 * @return true if it succeeds, or false otherwise
	 */
	public static boolean makeDir(String makeDir) {		
		// Each wrapper performs the file operation first and only then notifies FileSynch, so the
		// synchronizer inspects the state after the change. The notification is sent even when the
		// operation returns false.
		Log.write( 5, "FileProcSync", "makeDir " + makeDir );
		boolean stat = FileProcedures.makeDir(makeDir);			
		FileSynch.instance().checkFile( makeDir );
		return stat;
	}
	
	
	/**
	 * erstelle ein neues Verzeichnis (Folder)
	 * @param dir       Dateipfad für Verzeichnis
	 * @param makeDir   Verzeichnis zum erstellen
	 * @return false im Fehlerfall, true wenn erfolgreich
	 */
	public static boolean makeDir(String dir, String makeDir) {
		Log.write( 5, "FileProcSync", "makeDir in " + dir + " as " + makeDir );
		boolean stat = FileProcedures.makeDir(dir, makeDir);
		// The path passed to checkFile is built with addDirName, matching the parent and child
		// that Paths.get(dir, makeDir) used for creation.
		FileSynch.instance().checkFile( FileProcedures.addDirName(dir, makeDir) );
		return stat;
	}

	

	/**
	 * copy content of url to a new location
     * @param url  url of file which get copied 
	 * @param dir       Dateipfad für Verzeichnis
	 * @param name      Dateiname
	 * @return true wenn erfolgreich
	 */
	public static boolean copy(java.net.URL url, String dir, String name) {
		Log.write( 5, "FileProcSync", "copy url " + url + " to " + dir + " as " + name );
		boolean stat = FileProcedures.copy(url, dir, name);
		FileSynch.instance().checkFile( FileProcedures.addDirName(dir, name) );
		return stat;
	}

	

	/**
	 * rename file or directory
	 * @param oldName  old name of file or directory
	 * @param newName  new name of file or directory	 
	 * @return true wenn erfolgreich
	 */
	public static boolean rename(String oldName, String newName) {
		Log.write( 5, "FileProcSync", "rename " + oldName + " to " + newName );
		// Both names are reported whatever the move result: the old name as deleted and the new
		// name as present. If the move failed, FileSynch is still told about both paths.
		boolean stat = FileProcedures.rename(oldName, newName);		
		FileSynch.instance().checkDeleteFile( oldName );
		FileSynch.instance().checkFile( newName );
		return stat;
	}
	

	/**
	 * lösche eine Datei oder Verzeichnis, falls das Verzeichnis leer ist
	 * @param dir       Dateipfad für zu löschende Datei
	 * @param name      Dateiname
	 * @return true wenn erfolgreich
	 */
	public static boolean delete(String dir, String name) {
		Log.write( 5, "FileProcSync", "delete in " + dir + " - " + name );
		boolean stat = FileProcedures.delete(dir, name);
		// The synchronizer is notified of a deletion even when deleteIfExists returned false
		// because nothing was there.
		FileSynch.instance().checkDeleteFile( FileProcedures.addDirName(dir, name) );
		return stat;
	}
	

	/**
     * lösche eine Datei oder Verzeichnis, falls das Verzeichnis leer ist
	 * @param name      Dateiname
	 * @return true wenn erfolgreich
	 */
	public static boolean delete(String name) {
		Log.write( 5, "FileProcSync", "delete " + name );
		boolean stat = FileProcedures.delete(name);
		FileSynch.instance().checkDeleteFile(name);
		return stat;
	}


	/**
     * lösche eine Datei oder Verzeichnis, falls das Verzeichnis leer ist
     * @param url   url of file which get deletes 
	 * @return true wenn erfolgreich
	 */
	public static boolean delete(java.net.URL url) {
		Log.write( 5, "FileProcSync", "delete url " + url );
		boolean stat = FileProcedures.delete(url);
		// The URL is turned into a local name with the platform separator. A null URL yields "",
		// so checkDeleteFile then receives an empty name.
		FileSynch.instance().checkDeleteFile(FileProcedures.urlToName(url));
		return stat;
	}

	

	/**
	 * lösche Inhalt eines Verzeichnis rekursiv
	 * @param name Dateiname
	 * @return true wenn Verzeichnis gelöscht ist
	 */
	public static boolean deleteAll(String name) {
		Log.write( 5, "FileProcSync", "delete all " + name );
		boolean bOk = true;		
		// The recursion goes through this class's delete(String), not FileProcedures.delete, so
		// every removed file and directory is reported to FileSynch individually.
		Path p = Paths.get(name);
		if ( Files.isDirectory(p) ) {
			try (DirectoryStream<Path> paths = Files.newDirectoryStream(p) ) {
				for(Path path:paths) {
					if ( ! deleteAll(path.toString()) ) {
						bOk = false;
					}
				}
			}
			catch (IOException e) {
				bOk = false;
			}
			// The directory itself is removed only after its entries. A child that could not be
			// deleted leaves it non-empty, so this delete then fails as well.
			if ( ! delete(name) ) {
				bOk = false;
			}
		}
		else {
			try {
				// A read-only file is made writable before deletion. If setWritable throws, false
				// is returned and nothing is deleted or reported.
				if ( ! Files.isWritable(p) ) {
					p.toFile().setWritable(true);
				}
			}
			catch (Exception ex) {
				return false;
			}
			return delete(name);
		}
		return bOk;
	}


	/**
	 * löscht alle Sätze start mit StartLine aus der angegebenen Datei
	 * @param file      Dateiname
	 * @param startLine String mit dem die Zeile anfangen muss bevor diese gelöscht wird
	 */
	public static void removeLinesStartingWith(String file, String startLine)  {
		// The file is reported as changed only after the lines have been removed.
		FileLnProcedures.removeLinesStartingWith(file, startLine);
		FileSynch.instance().checkFile(file);
	}
	
	
	
	
}
