package ch.steph.util;

import ch.steph.apputil.StringResource;

import java.io.File;
import java.net.URL;
import java.util.Date;

/**
 * Constants for jRep
 * 
 */
public class Constants {

  private Constants() {
  }

  public static final String APP_NAME = "jRep";
  public static final String APP_VERSION = "5.5";
  public static final int VERSION_KEY = 67;
  public static final int APP_YEAR_TEST = 2023;
  public static final String VERSION_ADDON = "-d";
  /** Repertorium Name - intern */
  public static final String REP_NAME_INT = "Rep";
  /** Polar Name */
  public static final String POLAR_NAME = "Polar";
  /** Repertorium Name - extern */
  public static final String REP_NAME_EXT = "Repert";
  /** Repertorium Export Name - extern, csv Datei */
  public static final String REP_EXPORT = "Rep-Export.csv";
  /** Abkuerztungsdatei ohne Ext */
  public static final String ABBR_FILE = "abk-namen";
  /** Name für Aenderungen der Rubriken */
  public static final String RUBRIC_CHANGE_FILE = "RubricChange";
  public static final String RUBRIC_CHANGE_PRIVATE = "SearchChanged";
  /** Name für Aenderungen der Extension */
  public static final String REP_EXTENSION_FILE = "ExtensionChanged";
  /** Name für Aenderungen der Mateira Medica */
  public static final String REP_MEDI_FILE = "ExtensionMedi";
  /**
   * Resolved once at class load through StringResource. A later change of the resource language
   * does not update these final values.
   */
  public static final String APP_HELP = StringResource.getString("app_help");
  public static final String DATA_HELP = StringResource.getString("rep_info");
  public static final String EXTERN_PREFIX = "extern-";
  /** MM, Name bzw. Prefix der MM Datei */
  public static final String MM_INFO = "MM-Info";
  /** RUBR, Name bzw. Prefix der rub_info Datei */
  public static final String RUBR_INFO = "rub_info";
  /** MM-Template für Bilder mit html */
  public static final String MM_TEMPLATE = "MM-Template";
  /** Name der txt Datei, mit Mittelnamen eines MM-Wunsches, bei dem Kopiert werden soll */
  public static final String COPY_LIST = "copylist.txt";
  /** wird verwendet um für diese Version die ini zu erstellen */
  public static final String FIRST_INI = "first-ini";
  /** parameter für mm, welche alle Mittel erfassen sollen */
  public static final String MEDI_ALL = "arzneien";
  /** Name der Help Datei */
  public static final String HELP_FILES = "helpfiles";
  public static final String REP_LINKS = "rep-links";
  public static final String MM_LINKS = "mm-links";
  /** Notizzentrale */
  public static final String NOTE_NAME = "Notiz";
  public static final String NOTE_NO = "note-no-template";
  public static final String NOTE_YES = "note-yes-template";
  public static final String NOTE_KONSULT = "consult-template";
  /** Auswertungen Verzeichnis Name */
  public static final String PAT_DEFAULT_DIR = "Auswertungen";
  /**
   * Like APP_HELP, these directory names are fixed at class load.
   */
  public static final String PAT_DIR0 = StringResource.getString("pat_dir0");
  public static final String PAT_DIR1 = StringResource.getString("pat_dir1");
  public static final String PAT_DIR2 = StringResource.getString("pat_dir2");
  public static final String FORM_DEFAULT_DIR = "Formulare";

  /** Name der Datei mit der MM Auswahl vom Rep - nicht mit MM Info verwechseln */
  public static final String MM_MEDI = "mm-medi.csv";
  /** Dateiname MM Add hon */
  public static final String MM_ADDON = "mmaddon.txt";

  /** Separator für repertorium Ident */
  public static final String REP_IDENT_SEPARATOR = " ";
  public static final int REP_IDENT_MIN_LEN = 2;
  /** Separator für Rubrik Ident im Rep */
  public static final String RUBRIC_IDENT_SEPARATOR = "  ";
  /** Kennzeichen in rubric.xml für Anhängen an Rubrik bei Änderungen */
  public static final String RUBRIC_CHANGE_IDENT = "++";
  public static final String MY_RUBRIC_IDENT = "MyRub";
  public static final String KOMBI_RUBRIC_IDENT = "Kombi";
  
  public static final String RUBRIC_WITH_NEXT_HIERARCHIE = "+ ";
  
  /** Kennzeichnung für Repertorium in der Rubrikenanzeige */
  public static final char RUBRIC_REP_CHAR = '{';
  /** Separator für &uuml;bergeordnete Rubriken */
  public static final String RUBRIC_HIERARCHIC_SEPARATOR = " \u00a6 ";
  /** Minimal ZIndex für Rep,Rubr und MM */
  public static final int REP_MIN_INDEX = 1;
  /** Maximal ZIndex f&uuml;r InternesRep */
  public static final int REP_MAX_INT_INDEX = 33;
  /** Maximal ZIndex f&uuml;r Rep, MM */
  public static final int REP_MAX_INDEX = 44;
  /** Es kann nur ein Suchbegriff eingegeben werden */
  public static final boolean ONLY_ONE_SEARCHSTRING = false;
  /** ab wievielen Rep-zeilen wird eine Warnung ausgegeben */
  public static final int REP_MIN_DEFAULT_LOAD = 3;
  /** Wert in MM Liste für alles Mittel */
  public static final int MM_ALL_MEDI = 0;
  /** Minimal ZIndex */
  public static final int MM_MIN_INDEX = 1;
  /** Maximal ZIndex f&uuml;r InternesMM */
  public static final int MM_MAX_INT_INDEX = 33;
  /** Maximal ZIndex f&uuml;r MM ohne MMExt */
  public static final int MM_MAX_INDEX = 44;
  /** Verzeichnisname für Materia Medica */
  public static final String MM_DIR = "mm";
  /** Maximal ZIndex f&uuml;r Auswertungen */
  public static final int PAT_MAX_INDEX = 4;
  
  /** Verzeichnis-Trennzeichen */
  public static final String DIR_SEP = "/";
  /** Verzeichnisname für aktuelles Rep */
  public static final String DIR_DATA = "jrepdata";
  /** Verzeichnisname für Billder der  Materia Medica */
  public static final String DIR_MMA = "jrmma";
  /** Verzeichnisname für Rubrikenänderungen */
  public static final String DIR_RUBR = "rubr";
  /** Verzeichnisname für Bilder der Rubriken */
  public static final String DIR_RUBA = "jruba";
  /** Verzeichnisname für zusätzliche eigene Rubriken und Rubrikenänderungen in Verbindung mit Rubriken */
  public static final String DIR_EXMP = "eigene";
  
  /** interne Extension für verschlüsselte csv Dateien */
  public static final String EXTENSION_CSV_INT = ".jrr";
  /** externe Extension für Datenexportdateien */
  public static final String EXTENSION_CSV_EXT = ".csv";
  /** interne Extension für verschlüsselte txt Dateien */
  public static final String EXTENSION_TXT_INT = ".jrt";
  /** externe Extension für Datenexportdateien */
  public static final String EXTENSION_TXT_EXT = ".txt";
  /** interne Extension für verschlüsselte htm Dateien = htm */
  public static final String EXTENSION_HTM_INT = ".jrh";
  /** externe Extension für Datenexportdateien */
  public static final String EXTENSION_HTM_EXT = ".htm";
  /** externe Extension für diverse Exportdateien */
  public static final String EXTENSION_RTF = ".rtf";
  /** externe Extension für diverse Exportdateien */
  public static final String EXTENSION_PDF = ".pdf";
  public static final String EXTENSION_REP = ".rep";
  public static final String EXTENSION_REP_ALL = "*.rep";
  public static final String ADD_TO_EXTENSION = "   *";
  public static final String SDF_DATETIME_PATTERN = "dd.MM.yyyy HH:mm";
  public static final String SDF_DATE_PATTERN = "dd.MM.yyyy";
  public static final String SDF_TIME_PATTERN = "HH:mm";
  /** für Notiz und MM und Export */
  public static final String EXTENSION_FORM_EXT = ".jform";
 
  /** default Name für ein neues SourcenVerzeichnis für die User Daten */
  public static final String USER_DATA_DEFAULT = APP_NAME + "Data";
  public static final String CRYPT_HASH = "CRYPT_HASH_PLACEHOLDER";
  public static final String FORM_HASH = "FORM_HASH_PLACEHOLDER";

  /** neuer Arzneimitel liegt ausserhalb des Rep */
  public static final int DIFF_NO_DIFF = 99999;
  /** ab wieviel Zeichen Eingabenliste in einer Zeile ein Fehler */
  public static final int MAX_LIST_LEN = 250000;
  /** ab wieviel Zeichen Kopierliste im Notizblock eine Warnung */
  public static final int MAX_COPY_LEN = 100;
  /** ab wieviel Zeichen Resultatanzeige ein Fehler */
  public static final int MAX_RESULT_LEN = 2000;
  /** Auswertungen der anzeigenzahl der max. Wert */
  public static final int RESULT_VALUE_MAX = 99;
  public static final String CASE_DATE_FORMAT = "yyyy-MM-dd";
  /**
   * This is the ten-character date pattern followed by one blank.
   */
  public static final String CASE_DATE_PREFIX = CASE_DATE_FORMAT + " ";
  /** Anzahl Auswertungen für die Rubrikenwunschliste markiert werden */
  public static final int MAX_HIGHLIGHTED = 1000;

  public static String getVersion() {
    return APP_VERSION;
  }

  public static String getFullVersion() {
    return APP_VERSION + VERSION_ADDON;
  }
  
  /**
   * Every check tests the lower-cased suffix, so whole file names in any case match. A null
   * argument throws NullPointerException.
   */
  public static boolean isEncryptedFile(String extension) {
    if (extension.toLowerCase().endsWith(EXTENSION_TXT_INT))
      return true;
    if (extension.toLowerCase().endsWith(EXTENSION_CSV_INT))
      return true;
    return extension.toLowerCase().endsWith(EXTENSION_HTM_INT);
  }

  /**
   * This covers the encrypted and plain text forms plus .rep and .jform. The HTML forms are
   * checked by isKnownHtmFile.
   */
  public static boolean isKnownTxtFile(String extension) {
    if (extension.toLowerCase().endsWith(EXTENSION_TXT_INT))
      return true;
    if (extension.toLowerCase().endsWith(EXTENSION_CSV_INT))
      return true;
    if (extension.toLowerCase().endsWith(EXTENSION_TXT_EXT))
      return true;
    if (extension.toLowerCase().endsWith(EXTENSION_CSV_EXT))
      return true;
    if (extension.toLowerCase().endsWith(Constants.EXTENSION_REP))
      return true;
    return extension.toLowerCase().endsWith(EXTENSION_FORM_EXT);
  }

  public static boolean isKnownHtmFile(String extension) {
    if (extension.toLowerCase().endsWith(EXTENSION_HTM_INT))
      return true;
    if (extension.toLowerCase().endsWith(EXTENSION_HTM_EXT))
      return true;
    return extension.toLowerCase().endsWith(".html");
  }

  public static boolean isKnownRtfFile(String extension) {
    return extension.toLowerCase().endsWith(EXTENSION_RTF);
  }

  /**
   * Entries carry no dot. Both isKnownImageFile and getImageFileExtensions add it, and both read
   * this same array.
   */
  public static String[] imgExt = new String[] { "jpg", "jpeg", "gif", "png", "tif", "tiff" };

  public static boolean isKnownImageFile(String extension) {
    for (String img : imgExt) {
      if (extension.toLowerCase().endsWith("." + img))
        return true;
    }
    return false;
  }

  /**
   * Each entry becomes ADD_TO_EXTENSION + "." + ext + ", ", for example "   *.jpg, ". The result
   * keeps a trailing ", ".
   */
  public static String getImageFileExtensions() {
    StringBuilder sb = new StringBuilder();
    for (String img : imgExt) {
      sb.append(Constants.ADD_TO_EXTENSION).append('.').append(img).append(", ");
    }
    return sb.toString();
  }


  /**
   * @return Datum der Klassendatei bzw. des Archivs, sonst der Testdatei; 0 falls unbekannt
   */
  public static Date getBuildTime() {
    // 0 means unknown at every step. If all steps fail or throw, the result is Date(0), the epoch.
    long fileDate = 0;
    try {
      URL url = ClassLoader.getSystemResource(Constants.class.getName() + ".class");
      if (url == null) {
        // alternative to above
        Class enclosingClass = new Object(){}.getClass().getEnclosingClass();
        // The anonymous class only serves to reach Constants through getEnclosingClass. That
        // lookup uses the class's own loader instead of the system loader.
        url = enclosingClass.getResource(enclosingClass.getSimpleName() + ".class"); 
      }
      if (url != null) {
        fileDate = FileProcedures.getFileDate(url);
        // Archives are consulted only when no date could be read from the class file URL itself.
        if (fileDate == 0)
          switch (url.getProtocol()) {
          case "zip":
            String zpath = url.getPath();
            // The part before '!' is the archive path. Without '!', indexOf gives -1 and substring
            // throws, which leaves the date at 0.
            int exclPos = zpath.indexOf("!");
            zpath = zpath.substring(0, exclPos);
            fileDate = FileProcedures.getFile(zpath).lastModified();
            break;
          case "jar":
            // substring(5) drops the leading "file:" of the nested URL, so "file:/x/a.jar!/..."
            // gives "/x/a.jar".
            String jarPath = url.getPath().substring(5, url.getPath().indexOf("!"));
            File jarFile = FileProcedures.getFile(jarPath);
            fileDate = jarFile.lastModified();
            break;
  
          default:
            // Classes im Dateisystem, kein Datum
          }
      }
      // Falls back to the test data file when no build date has been found.
      if (fileDate == 0) {
        final File data = GetDataFile.getTestFileObject();
        if (data.exists()) {
          fileDate = data.lastModified();
        }
      }
    } catch (Exception ex) {
      // Datum bleibt unbekannt
    }
    return new Date(fileDate);
  }

}
