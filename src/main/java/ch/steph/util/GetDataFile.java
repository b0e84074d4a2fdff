/*
 * Works out, once and lazily, where the application keeps its property files, a test file and a
 * data directory. It also hands out line, CSV and keyed-CSV readers and writers for those and
 * other files. The path getters call instance() before reading the static fields that its setup
 * fills, and setDataPath is the only other method that changes a path. Readers are built from URLs
 * and writers from file names; when a file cannot be opened the IOException is logged and the
 * unopened object is still returned, so callers have to check its state. Many file names are
 * derived from the data path or the user path and become empty when that path is missing.
 */
package ch.steph.util;

import ch.steph.apputil.User;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * Diese 'singleton'-Klasse setzt den definitiven Pfad, wo Daten für 'jRep' gespeichert werden können.
 * Zudem liefert sie die meisten der wichtigen Methoden für dateiweises Lesen und Schreiben.
 *
 * Dabei wird immer eine Datei definiert, aus bzw. in welche gelesen/geschrieben werden kann. Danach wird die entsprechende Klasse
 * je nach Dateityp zurück geliefert.
 *
 * - getUserPath()     -> Pfad für .properties und persönliche Daten, z.B. mm-medi.csv, oder '' (dann bitte
 *                        solche Dateien nicht schreiben)
 * - getDataPath()     -> Pfad für das Daten-Verzeichnis (Rubrik-Änderungen, eigene Repertorien) oder null
 * - getPropertyFile() -> Datei für die nutzerspezifischen Properties
 * - getTestFile()     -> Test-Datei 'verserid.bid'
 */
public class GetDataFile {
    /**
     * Read once when the class loads; the first of the two that exists becomes the base of the
     * user path.
     */
    private static final String USER_HOME = System.getProperty("user.home");
    private static final String USER_DIR  = System.getProperty("user.dir");

    /**
     * Either a directory name or empty; the methods below treat lengths under three characters as
     * having no user path.
     */
    private static String userPath     = null;   //  Pfad, wo persönliche Daten und Properties abgelegt werden
    /**
     * Stays null unless setup reaches the .jRep folder, and in that case getDataDirOrUserPath
     * falls back to the user path.
     */
    private static String localDataPath = null;   // Daten-Verzeichnis
    private static String propFile     = "";
    private static String testFile     = "";
    private static String masterFile   = "";
    /**
     * Stays empty when no data directory name is known.
     */
    private static String addonProps   = "";

    /** Singleton-Instanz */
    private static GetDataFile instance = null;

    /** Name der Test-Datei */
    private static final String TEST_FILE = "verserid.bid";
    /**
     * Folder inside the user path that replaces the user path once it exists.
     */
    private static final String PROPERTY_DIR = ".jRep";

    private GetDataFile() {} // Verhindere direktes Erzeugen einer Instanz

    /**
     * Hole den Singleton, erzeuge sonst ein neues Objekt.
     */
    private static GetDataFile instance() {
    	if (instance == null) {
            // Assigned before the setup, so a call back into this class during setup (for example
            // through User) finds an instance and gets the fields as filled so far instead of
            // starting the setup again.
            instance = new GetDataFile();
            
            // userPath kann leer sein
            if (FileProcedures.exists(USER_HOME)) {
                // Adds a trailing separator when it is missing: user.home /home/x gives userPath
                // /home/x/ and the property file /home/x/.jRep.properties.
                if (USER_HOME.charAt(USER_HOME.length() -1) == ConstStr.FILE_SEPARATOR.charAt(0)) userPath = USER_HOME;
                else userPath = USER_HOME + ConstStr.FILE_SEPARATOR;
            } else if (FileProcedures.exists(USER_DIR)) {
            	if (USER_DIR.charAt(USER_DIR.length() -1) == ConstStr.FILE_SEPARATOR.charAt(0)) userPath = USER_DIR;
                else userPath = USER_DIR + ConstStr.FILE_SEPARATOR;
            } else userPath = "";
            // 'userPath' -> Verzeichnis mit abschliessendem Trennzeichen oder ''
            
            propFile = userPath + "." + "jRep" + ".properties";
            masterFile = userPath + "jRep" + "Def.properties";
            testFile = userPath + "." + TEST_FILE;
            // A user path such as / (one character) counts as missing: the names lose their
            // leading dot, and if c:\System\Data exists they are moved there.
            if (userPath.length() < 3) { // kein userPath definiert
                propFile = userPath + "jRep" + ".properties";
                masterFile = userPath + "jRep" + "Def.properties";
                testFile = userPath + TEST_FILE;
                if (FileProcedures.exists("c:\\System\\Data")) {
                    propFile = "c:\\System\\Data\\jRep.properties";
                    masterFile = "c:\\System\\Data\\jRepDef.properties";
                    testFile = "c:\\System\\Data\\" + TEST_FILE;
                }
            }
            else {
                // Versuche die Test-Datei zu finden (verserid.bid) 
                if (FileProcedures.exists(userPath, "UserData")) {
                	testFile = FileProcedures.addDirName(userPath, "UserData", TEST_FILE);
                } else if (FileProcedures.exists(userPath, "Anwendungsdaten")) {
                	testFile = FileProcedures.addDirName(userPath, "Anwendungsdaten", TEST_FILE);
                } else if (FileProcedures.exists(userPath, "Application Data")) {
                	testFile = FileProcedures.addDirName(userPath, "Application Data", TEST_FILE);
                }
            	// Creates the .jRep folder; only if it exists afterwards does it become the user
            	// path, and the property files are moved into it.
            	FileProcedures.makeDir(userPath, PROPERTY_DIR);
                String fgb = FileProcedures.addDirName(userPath, PROPERTY_DIR);
                if (FileProcedures.exists(fgb)) {
                    userPath = fgb;

                    // Versuche 'jRep.properties'
                    fgb = FileProcedures.addDirName(userPath , "jRep.properties");
                    // A property file left directly in the home directory is renamed into .jRep.
                    // User rereads its properties only after propFile points to the new place.
                    if (FileProcedures.exists(propFile)) FileProcedures.rename(propFile, fgb);
                    propFile = fgb;
                    User.instance().reloadProperties();
                    
                    // Versuche 'jRepDef.properties'
                    fgb = FileProcedures.addDirName(userPath, "jRepDef.properties");
                    if (FileProcedures.exists(masterFile)) FileProcedures.rename(masterFile, fgb);                    
                    masterFile = fgb;
                    
                    // Versuche die 'jRepAddon.properties' mit dem Daten-Verzeichnis
                    localDataPath = User.instance().getProperty("DataDir", "");
                    if (localDataPath.length() == 0) {
                        localDataPath = FileProcedures.addDirName(System.getProperty("user.home"), "jRepData");
                        FileProcSync.makeDir(localDataPath);
                        if (FileProcedures.exists(localDataPath)) User.instance().setProperty("DataDir", localDataPath);
                    }
                    if (localDataPath.length() > 0) {
                    	fgb = FileProcedures.addDirName(localDataPath, "jRepAddon.properties");
                        addonProps = fgb;
                    }
                }
            }
            Log.write(4, "jRep", "properties in: '"+propFile+"'");
        }
        return(instance);
    }

    /**
     * Like the other getters, this runs instance() first so the fields are filled on first use.
     */
    public static String getUserPath() {
        instance();
        return(userPath);
    }

    public static String getDataPath() {
        instance();
        return(localDataPath);
    }

    /**
     * Lege einen neuen Pfad fest für das Verzeichnis mit den hier nötigen Datenbanken. Er wird sogleich in den Properties 
     * des Nutzers festgehalten. 
     * @param path neuer absoluter Pfad zum Verzeichnis mit den hier nötigen Datenbanken
     */
    public static void setDataPath(String path) {
        // Only names longer than two characters that denote an existing directory are accepted and
        // stored in the user's DataDir property; anything else is ignored without notice.
        if ((path.length() > 2) && (FileProcedures.getFile(path).isDirectory())) {
        	User.instance().setProperty("DataDir", path);
            localDataPath = path;
        }
    }

    public static String getPropertyFile() {
        instance();
        return(propFile);
    }

    public static String getAddonPropertyFile() {
        instance();
        return(addonProps);
    }

    /**
     * Liefert die Datei, worin die Voreinstellungen für diese Applikation enthalten sind.
     * @return  absoluter Pfad zur Datei
     */
    public static String getMasterFile() {
        instance();
        return(masterFile);
    }

    public static String getTestFile() {
        instance();
        return(testFile);
    }

    public static File getTestFileObject() {
        instance();
        return(FileProcedures.getFile(testFile));
    }

    /**
     * Hole ein Objekt vom Typ <B>FileLn</B> aus dem Parameter. Diese Datei wird zum Lesen geöffnet.
     */
    public static FileLn getDataFileRd(URL loadedUrl) {
        // Always returns a FileLn. For a null URL or an IOException it is left unopened, which
        // FsetTextLoader checks with isOpenRead.
        instance();
        FileLn ln = new FileLn();
        if (loadedUrl != null) {
            try {
                ln.setFileName(loadedUrl.getFile());
                ln.openRead(new BufferedInputStream(loadedUrl.openStream()));
            }
            catch (IOException e) {
                // The log call uses the instance created above; the name logged is the path part
                // of the URL.
                Log.write(3, instance.getClass().getName(), "IOException in: " + ln.getFileName());
            }
        }
        return(ln);
    }

    public static FileCsv getCsvFileRd(URL loadedUrl) {
        instance();
        FileCsv csv = new FileCsv();
        if (loadedUrl != null) {
            try {
                csv.setFileName(loadedUrl.getFile());
                csv.openRead(new BufferedInputStream(loadedUrl.openStream()));
            }
            catch (IOException e) {
                Log.write(3, instance.getClass().getName(), "IOException in: " + csv.getFileName());
            }
        }
        return(csv);
    }

    public static FileCsv getTabbedFileRd(URL loadedUrl) {
        instance();
        // Same as getCsvFileRd but with a tab as the field separator.
        FileCsv csv = new FileCsv('\t');
        if (loadedUrl != null) {
            try {
                csv.setFileName(loadedUrl.getFile());
                csv.openRead(new BufferedInputStream(loadedUrl.openStream()));
            }
            catch (IOException e) {
                Log.write(3, instance.getClass().getName(), "IOException in: " + csv.getFileName());
            }
        }
        return(csv);
    }

    public static FileCsv getCsvFileWr(String db, boolean app) {
        instance();
        FileCsv csv = new FileCsv();
        if (db != null) {
            try {
                csv.setFileName(db);
                // app chooses between appending to the file and overwriting it.
                csv.openWrite(new java.io.FileOutputStream(db, app));
            }
            catch (IOException e) {
                Log.write(3, instance.getClass().getName(), "IOException in: " + csv.getFileName());
            }
        }
        return(csv);
    }

    /**
     * Reader for keyed CSV files, with the same failure handling as getDataFileRd.
     */
    public static FileCsvKey getKeyFileRd(URL loadedUrl) {
        instance();
        FileCsvKey csv = new FileCsvKey();
        if (loadedUrl != null) {
            try {
                csv.setFileName(loadedUrl.getFile());
                csv.openRead(new BufferedInputStream(loadedUrl.openStream()));
            }
            catch (IOException e) {
                Log.write(3, instance.getClass().getName(), "IOException in: " + csv.getFileName());
            }
        }
        return(csv);
    }

    /**
     * Opens a file on disk for writing, appending when app is true; an IOException is logged and
     * the unopened object returned. Its FileCsv result also serves the public methods declared to
     * return FileLn.
     */
    private static FileCsv getDiskFileWr(String file, boolean app) {
        instance();
        FileCsv csv = new FileCsv();
        try {
            csv.setFileName(file);
            csv.openWrite(new java.io.FileOutputStream(csv.getFileName(), app));
        }
        catch (IOException e) {
            Log.write(3, instance.getClass().getName(), "IOException in: " + csv.getFileName());
        }
        return(csv);
    }

    private static FileCsvKey getDiskKeyFileWr(String file, boolean app) {
        instance();
        FileCsvKey csv = new FileCsvKey();
        try {
            csv.setFileName(file);
            csv.openWrite(new java.io.FileOutputStream(csv.getFileName(), app));
        }
        catch (IOException e) {
            Log.write(3, instance.getClass().getName(), "IOException in: " + csv.getFileName());
        }
        return(csv);
    }

    /**
     * Liefert das Daten-Verzeichnis. Falls kein 'Daten-Verzeichnis' definiert ist, wird der Ordner mit den
     * persönlichen Daten zurückgeliefert.
     */
    public static String getDataDirOrUserPath() {
        // getDataPath is null when setup did not reach the .jRep folder; the user path, which may
        // be empty, is returned instead.
        String gefunden = getDataPath();
        if (gefunden != null) return(gefunden);
        else return(getUserPath());
    }

    /**
     * Examples and bundled data are read as system resources under eigene/ and jrepdata/, not from
     * the data directory.
     */
    public static FileLn getExmpFileRd(String name) {
        return(getDataFileRd(FileProcedures.systemResourceToUrl("eigene/" + name)));
    }

    public static FileLn getDataDirFileRd(String name) {
        return(getDataFileRd(FileProcedures.systemResourceToUrl("jrepdata/" + name)));
    }

    public static FileCsv getUserDataRd(String name) {
        return(getCsvFileRd(FileProcedures.nameDirToUrl(getUserPath(), name)));
    }

    public static FileCsvKey getCaseDataRd(String db) {
        return(getKeyFileRd(FileProcedures.nameToUrl(db)));
    }

    public static FileLn getCaseDataWr(String db, boolean app) {
        return(getDiskFileWr(db, app));
    }

    public static FileLn getRepExportWr() {
        String name;
        String gefunden = getDataPath();
        // Without a data path the bare name Rep-Export.csv is used; the export always overwrites
        // the file.
        if (gefunden != null) name = FileProcedures.addDirName(gefunden, "Rep-Export.csv");
        else name = "Rep-Export.csv";
        return(getDiskFileWr(name, false));
    }

    /**
     * This writer and the three that follow always overwrite the named file.
     */
    public static FileLn getMmHtmlWr(String name) {
        return(getDiskFileWr(name, false));
    }

    public static FileLn getRubricHtmlWr(String name) {
        return(getDiskFileWr(name, false));
    }

    public static FileLn getNoteFileWr(String name) {
        return(getDiskFileWr(name, false));
    }

    public static FileCsv getFormFileWr(String name) {
        return(getDiskFileWr(name, false));
    }

    public static FileCsv getFormFileRd(String db) {
        return(getCsvFileRd(FileProcedures.nameToUrl(db)));
    }

    private static String rubricPublicFileName(int who) {
        String gefunden = getDataPath();
        // Public rubric changes live in the data directory, so who 2 gives RubricChange2.csv; with
        // no data path the name is empty.
        if (gefunden != null) return(FileProcedures.addDirName(gefunden, "RubricChange" + who + ".csv"));
        else return("");
    }

    private static String rubricPrivateFileName(int who, String code) {
        String gefunden = getUserPath();
        // Private rubric files are named code + who + .jrr in the user path, so code abc and who 3
        // give abc3.jrr; the name is empty when the user path has two characters or fewer.
        code = code + who + ".jrr";
        if (gefunden.length() > 2) return(FileProcedures.addDirName(gefunden, code));
        else return("");
    }

    public static FileCsvKey getRubricPublicRd(int who) {
        return(getKeyFileRd(FileProcedures.nameToUrl(rubricPublicFileName(who))));
    }

    public static FileCsv getRubricPublicWr(int who) {
        return(getDiskFileWr(rubricPublicFileName(who), false));
    }

    public static void removeLinesStartingWithInPublicFile(int who, String firstChars) {
    	FileProcSync.removeLinesStartingWith(rubricPublicFileName(who), firstChars);
    }

    public static FileCsvKey getRubricPrivateRd(int who, String code) {
        // The file lies in the user path, but reading it also needs a data path and the
        // externalRubric property, which defaults to true; otherwise a new FileCsvKey that was
        // never opened here is returned.
        if ((getDataPath() != null) && User.instance().getProperty("externalRubric", true)) return(getKeyFileRd(FileProcedures.nameToUrl(rubricPrivateFileName(who, code))));
        else return(new FileCsvKey());
    }

    public static FileCsvKey getRubricPrivateWr(int who, String code) {
        return(getDiskKeyFileWr(rubricPrivateFileName(who, code), false));
    }

    public static FileCsvKey getMmMediRd() {
        String gefunden = getUserPath();
        // mm-medi.csv is used only when the user path has more than two characters; otherwise a
        // new FileCsvKey that was never opened here comes back.
        if (gefunden.length() > 2) return(getKeyFileRd(FileProcedures.nameToUrl(FileProcedures.addDirName(gefunden, "mm-medi.csv"))));
        else return(new FileCsvKey());
    }

    public static FileCsvKey getMmMediWr() {
        String gefunden = getUserPath();
        if (gefunden.length() > 2) return(getDiskKeyFileWr(FileProcedures.addDirName(gefunden, "mm-medi.csv"), false));
        else return(new FileCsvKey());
    }

    private static String ownRepFileName(int who) {
        String name;
        String gefunden = getDataPath();
        // Own repertories exist only for who above 33 and are numbered from there: who 35 maps to
        // Repert2.csv in the data directory. Every other case gives an empty name.
        if ((gefunden != null) && (who > 33) && User.instance().getProperty("externalRubric", true)) {
            name = "Repert" + (who - 33) + ".csv";
            return(FileProcedures.addDirName(gefunden, name));
        } else return("");
    }

    public static FileCsvKey getOwnRepRd(int who) {
        return(getKeyFileRd(FileProcedures.nameToUrl(ownRepFileName(who))));
    }

    public static FileCsvKey getOwnRepWr(int who) {
        return(getDiskKeyFileWr(ownRepFileName(who), false));
    }
}
