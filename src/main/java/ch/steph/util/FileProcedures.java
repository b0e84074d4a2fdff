package ch.steph.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.FileTime;

/**
 * Verschiedene allgemeine Prozeduren mit Dateien auf dem Laufwerk oder im Jar-Archiv die performant und möglichst ohne Fehler abgewickelt werden
 */
public class FileProcedures {

  /**
   * Only the first character of the platform separator is kept, which is '\\' on Windows and '/'
   * elsewhere.
   */
  private static final char FILE_SEPARATOR = System.getProperty("file.separator").charAt(0);

  /**
   * Konstruktor verhindert Objekte dieser Klasse zu erstellen
   */
  private FileProcedures() {
  }


  /**
   * Erzeuge Dateihandle für Datei
   * @param name Datei Name
   * @return Datei als File-Objekt
   */
  public static File getFile(String name) {
    return Paths.get(name).toFile();
  }
  
  /**
   * Erzeuge Dateihandle für Datei
   * @param baseDir Basis Pfad
   * @param name Dateiname samt Pfad
   * @return Datei als File-Objekt
   */
  public static File getFile( String baseDir, String ... name ) {
    return Paths.get(baseDir,name).toFile();
  }
  

  /**
   * Füge Dateiname hinzu
   * @param dir Verzeichnis name
   * @param name Datei name
   * @return kompletter Datei name
   */
  public static String addDirName(String dir, String name) {
    // An empty or null part is dropped rather than joined. For example, ("", "a") gives "a" and
    // ("d", null) gives "d". If both are null, null is returned.
    if ( dir == null || dir.length() == 0 ) return name;
    if ( name == null || name.length() == 0 ) return dir;
    // No separator is doubled when dir already ends with one. For example, "d/" + "a" gives "d/a",
    // while "d" + "a" gives "d/a" with the separator inserted.
    if ( dir.charAt(dir.length()-1) == FILE_SEPARATOR )
      return dir + name;
    return ( dir + FILE_SEPARATOR + name );
  }
  
  /**
   * Fuege Dateiname hinzu
   * @param dir Verzeichnis name
   * @param name Datei name
   * @param name2 Datei name
   * @return kompletter Datei name
   */
  public static String addDirName(String dir, String name, String name2) {
	  return addDirName( addDirName(dir, name), name2);  
  }

  /**
   * Fuege Dateiname hinzu
   * @param dir Verzeichnis name
   * @param name Datei name
   * @param name2 Datei name
   * @param name3 Datei name
   * @return kompletter Datei name
   */
  public static String addDirName(String dir, String name, String name2, String name3) {
	  return addDirName( addDirName( addDirName(dir, name), name2), name3 );  
  }

  
  /**
   * extract parent path
   * @param name file name
   * @return parent path
   */
  public static String getParentPath(String name) {
	  // A bare name such as "a.txt" is taken relative to the current folder.
	  return Paths.get(name).toAbsolutePath().getParent().toString();
  }
  

  /**
   * erstelle ein neues Verzeichnis (Folder)
   * @param makeDir Verzeichnis zum erstellen
   * @return false im Fehlerfall, true wenn erfolgreich
   */
  public static boolean makeDir(String makeDir) {
    try {
      // createDirectory does not create missing parents and fails if the path already exists.
      // Either case gives false here; createAllDir is the variant that creates parents.
      Files.createDirectory(Paths.get(makeDir));
    }
    catch (Exception ex) {
      return false;
    }
    return true;
  }


  /**
   * erstelle ein neues Verzeichnis (Folder)
   * @param dir Dateipfad für Verzeichnis
   * @param makeDir Verzeichnis zum erstellen
   * @return false im Fehlerfall, true wenn erfolgreich
   */
  public static boolean makeDir(String dir, String makeDir) {
    try {
      Files.createDirectory( Paths.get(dir,makeDir) );
    }
    catch (Exception ex) {
      return false;
    }
    return true;
  }


  /**
   * URL aus Datei Name erzeugen
   * 
   * @param name Datei Name
   * @return URL-Objekt oder null im Fehlerfall
   */
  public static java.net.URL nameToUrl(String name) {
    java.net.URL url = null;
    // A URL is produced only for a path that currently exists. An empty name, a missing file or a
    // construction error all give null.
    if (name.length() > 0) {
      try {
        if ( exists(name) ) {
          // A file URL needs '/' separators, so backslashes are converted on Windows. For example,
          // C:\\x\\y becomes C:/x/y.
          if ( FILE_SEPARATOR != '/' ) {
            name = name.replace( FILE_SEPARATOR, '/');
          }
          url = new java.net.URL("file", "", name);
        }
      } catch (Exception e) {
    	  Log.write( 5, "FileProcedures", "nameToUrl", e );
    	  url = null;
      }
    }
    return url;
  }
  
  /**
   * erstelle den url auf einen Datei- oder Pfad-Namen
   * @param dir Verzeichnis Name
   * @param name Datei- oder Pfad-Name
   * @return URL-Objekt oder null im Fehlerfall oder wenn File nicht existiert
   */
  public static java.net.URL nameDirToUrl(String dir, String name) {
	  return FileProcedures.nameToUrl( addDirName(dir,name) );  
  }
  
  /**
   * erstelle den url auf einen Datei- oder Pfad-Namen
   * @param dir Verzeichnis Name
   * @param name Datei- oder Pfad-Name
   * @param name2 Datei- oder Pfad-Name
   * @return URL-Objekt oder null im Fehlerfall oder wenn File nicht existiert
   */
  public static java.net.URL nameDirToUrl(String dir, String name, String name2) {
	  return FileProcedures.nameToUrl( addDirName(dir,name,name2) );  
  }
  
  /**
   * erstelle den url auf einen Datei- oder Pfad-Namen
   * @param dir Verzeichnis Name
   * @param name Datei- oder Pfad-Name
   * @param name2 Datei- oder Pfad-Name
   * @param name3 Datei- oder Pfad-Name
   * @return URL-Objekt oder null im Fehlerfall oder wenn File nicht existiert
   */
  public static java.net.URL nameDirToUrl(String dir, String name, String name2, String name3) {
	  return FileProcedures.nameToUrl( addDirName(dir,name,name2,name3) );  
  }


  /**
   * Dateiname aus URL ermitteln
   * @param url java.net.URL
   * @return Dateiname oder leerer String
   */
  public static String urlToName(java.net.URL url) {
    if (url != null) {
      try {
        // This is the reverse of nameToUrl: '/' is turned back into the platform separator. A null
        // URL or an exception gives an empty string.
        return url.getFile().replace('/', FILE_SEPARATOR);
      } catch (Exception e) {
      }
    }
    return "";
  }


  /**
   * Dateiname aus URL ermitteln
   * @param url java.net.URL
   * @return Dateiname ohne Verzeichnis
   */
  public static String getFileName(java.net.URL url) {
    if (url != null) {
      String filename = url.getFile();
      // A single trailing '/' is removed so that a directory URL still yields its last name. For
      // example, /a/b/ gives b. An empty file part makes charAt(-1) throw.
      if ( filename.charAt(filename.length()-1) == '/' ) {
    	  filename = filename.substring(0, filename.length()-1);	
      }
      int idx = filename.lastIndexOf('/');
      // The idx > 0 test leaves a name with only a leading slash, such as /x, unchanged, so that
      // name keeps its slash.
      if (idx > 0)
        filename = filename.substring(idx + 1);
      return filename;
    }
    return "";
  }


  /**
   * Datei Name oder Verzeichnis ohne Pfad aus Datei Name ermitteln (leerer String wenn die Datei nicht existiert)
   * @param filename Datei Name
   * @return Datei Name
   */
  public static String getFileName( String filename ) {
    // This returns "" when the file does not exist, because nameToUrl then returns null.
    return getFileName( nameToUrl(filename) );
  }

  /**
   * get url of a ressource from the classpath
   * @param name Name of file or sub-directory within the class path
   * @return url
   */
  public static java.net.URL systemResourceToUrl( String name ) {
    try {
      return ClassLoader.getSystemResource(name);
    }
    catch (Exception ex) {
      return null;
    }
  }
  
  /**
   * Erzeuge einen String aus einem Jar-relativen URL
   * @param url URL eines File in einem Jar
   * @return Jar-relativer String
   */
  public static String getUrlAsStringRelativeInJar(java.net.URL url) {
    String dirname = "";
    if ( url != null ) {
      String file = url.toString();
      if ( file.toLowerCase().startsWith("jar:") ) {
        // The offset of 6 skips ".jar!/" (six characters). For example, jar:file:/p/a.jar!/res/x
        // gives res/x. A non-jar URL is returned whole as a string.
        int pos = file.toLowerCase().indexOf(".jar!");
        if ( pos > 0 ) {
          dirname = file.substring(pos+6);
        }
      }
      else {
        dirname = url.toString();
      }
    }
    return dirname;
  }

  
  /**
   * Teste ob eine Datei oder Verzeichnis existiert
   * @param dirname  Datei Dateipfad
   * @param filename Dateiname
   * @return  true wenn Datei (File) existiert
   */
  public static boolean exists( String dirname, String filename ) {
    return exists( addDirName(dirname,filename) );
  }
  
  /**
   * Teste ob eine Datei oder Verzeichnis existiert
   * @param file Datei Name
   * @return true wenn Datei (File) existiert
   */
  public static boolean exists(String file) {
    try {
      // Invalid paths or security exceptions count as not existing.
      return new File(file).exists();
    } catch (Exception e) {
      return false;
    }
  }
  
  /**
   * Teste ob eine Datei oder Verzeichnis lesbar ist
   * @param name Datei Name
   * @return true wenn Datei lesbar ist
   */
  public static boolean canRead(String name) {
    try {
      return Files.isReadable( Paths.get(name) );
    } catch (Exception e) {
      // catch illegal file name error: illegal char
      return false;
    }
  }
  
  
  /**
   * Kopiere von und nach Datei Name
   * @param src Quelle
   * @param dest Ziel
   * @return true wenn Kopieren erfolgreich
   */
  public static boolean copy(String src, String dest) {
    try {
      // The target is overwritten, and timestamps and attributes are copied along with the
      // content.
      Files.copy(Paths.get(src),Paths.get(dest),StandardCopyOption.REPLACE_EXISTING,StandardCopyOption.COPY_ATTRIBUTES);
    } catch(Exception e) {
      return false;
    }
    return true;
  }


  /**
   * Kopiere von URL in neue Datei Name
   * @param src Quelle
   * @param destFile Dateiname fuer Ziel
   * @return true wenn Kopieren erfolgreich
   */
  public static boolean copy(java.net.URL src, String destFile) {
    try ( InputStream in = src.openStream() ) {    
       // An existing target is replaced. The URL stream is closed by try-with-resources even when
       // the copy fails.
       Files.copy( in, Paths.get(destFile), StandardCopyOption.REPLACE_EXISTING);
    }
    catch(Exception e) { 
      return false;
    }
    return true;
  }
  

  /**
   * Kopiere von URL in neue Datei Name
   * @param src Quelle
   * @param destDir Dateipfad fuer Ziel
   * @param destName Dateiname fuer Ziel
   * @return true wenn Kopieren erfolgreich
   */
  public static boolean copy(java.net.URL src, String destDir, String destName) {
    try ( InputStream in = src.openStream() ) {
      Files.copy( in, Paths.get(destDir,destName), StandardCopyOption.REPLACE_EXISTING );
    } catch(Exception e) {
      return false;
    }
    return true;
  }
 

  /**
   * Kopiere von InputStream in neue Datei Name
   * @param src Quelle
   * @param destFile Dateiname fuer Ziel
   * @return Anzahl kopierter Bytes, 0 im Fehlerfall
   */
  public static long copy(java.io.InputStream src, String destFile) {
    long count = 0;
    try {
      // Returns 0 on failure, which cannot be told apart from a successful copy of an empty
      // stream. The caller keeps ownership of src; it is not closed here.
      count = Files.copy( src, Paths.get(destFile), StandardCopyOption.REPLACE_EXISTING);
    }
    catch(Exception e) { 
    }
    return count;
  }
 

  /**
   * Benenne Dateiname neu
   * @param src Quellname
   * @param dest Zielname
   * @return true wenn erfolgreich umbenannt
   */
  public static boolean rename( String src, String dest ) {
    try {
      // No REPLACE_EXISTING option is given, so the move fails and returns false if dest already
      // exists.
      Files.move( Paths.get(src),Paths.get(dest) );
    } catch(Exception e) {
      return false;
    }
    return true;
  }
 
  /**
   * zaehle die Anzahl Verzeichnisse
   * @param name Dateiname 
   * @return Anzahl der enthaltenen Verzeichnisse
   */
  public static int countDir( String name ) {
    int count = 0;
    java.util.List<String> list = getDirNames( name );
    for( String s:list ) {
      // Names starting with '.' are left out of the count. Hidden directories are not counted.
      if ( ! s.startsWith(".") ) count++;
    }
    return count;
  }


  /**
   * loesche eine Datei oder Verzeichnis, falls das Verzeichnis leer ist
   * @param dirname Dateipfad fuer zu loeschende Datei
   * @param filename Dateiname
   * @return true wenn erfolgreich
   */
  public static boolean delete(String dirname, String filename) {
    try {
      // The result is false both when nothing existed and when deletion failed, for example for a
      // non-empty directory.
      return Files.deleteIfExists( Paths.get(dirname,filename) );
    } catch(Exception e) {
      return false;
    }
  }


  /**
   * loesche eine Datei oder Verzeichnis, falls das Verzeichnis leer ist
   * @param filename Dateiname
   * @return true wenn erfolgreich
   */
  public static boolean delete(String filename) {
    try {
      return Files.deleteIfExists(Paths.get(filename));
    } catch(Exception e) {
      return false;
    }
  }
  
  /**
   * loesche eine Datei oder Verzeichnis, falls das Verzeichnis leer ist
   * @param url file name as url
   * @return true wenn gelöscht
   */
  public static boolean delete(java.net.URL url) {
    try {
      return Files.deleteIfExists(Paths.get(urlToName(url)));
    } catch(Exception e) {
      return false;
    }
  }


  /**
   * lösche Inhalt eines Verzeichnis rekursiv
   * @param dirname Dateiname
   * @return true wenn Verzeichnis gelöscht ist
   */
  public static boolean deleteAll(String dirname) {
    boolean bOk = true;    
    Path pathdir = Paths.get(dirname);
    if ( Files.isDirectory(pathdir, LinkOption.NOFOLLOW_LINKS) ) {
      // Depth-first removal: entries are deleted before their directory, because deleteIfExists
      // refuses to remove a non-empty directory.
      try (DirectoryStream<Path> paths = Files.newDirectoryStream(pathdir) ) {
        for(Path path:paths) {
          if ( ! deleteAll( path.toString() ) ) {
            bOk = false;
          }
        }
      }
      catch (IOException e) {
        bOk = false;
      }
      if ( ! delete(dirname) ) {
        bOk = false;
      }
    }
    else {
      // es handelt sich nicht um ein Verzeichnis
      try {
        if ( ! Files.isWritable(pathdir) ) {
          pathdir.toFile().setWritable(true);
        }
      }
      catch (Exception ex) {
        return false;
      }
      return delete(dirname);
    }
    return bOk;
  }


  /**
   * Erstelle ein Verzeichnis samt fehlender Elternverzeichnisse
   * @param dirname Pfadname
   */
  public static void createAllDir(String dirname) {
	// Already existing paths are skipped. Failures are silent, so callers must check existence
	// themselves.
	if ( exists(dirname) ) return;
    try {
      Files.createDirectories(Paths.get(dirname));
    } catch (IOException ex) {
    }
  }

  
  /**
   * lese Datum einer Datei
   * @param url url of file where date is retrieved
   * @return Datum als long in Millisekunden seit 1970 GMT 
   */
  public static long getFileDate(java.net.URL url) {
    return getFileDate( urlToName(url) );
  }
  
  /**
   * lese Datum einer Datei
   * @param dirname Pfadname
   * @param filename Dateiname
   * @return Datum als long in Millisekunden seit 1970 GMT 
   */
  public static long getFileDate(String dirname, String filename) {
    try {
      return Files.getLastModifiedTime(Paths.get(dirname,filename)).toMillis();
    }
    catch (Exception ex) {
      // 0 serves as the marker for a missing or unreadable file, which is the same value as the
      // epoch.
      return 0;
    }
  }


  /**
   * lese Datum einer Datei
   * @param name Dateiname
   * @return Datum als long in Millisekunden seit 1970 GMT 
   */
  public static long getFileDate( String name ) {
    try {
      return Files.getLastModifiedTime( Paths.get(name) ).toMillis();
    }
    catch (Exception ex) {
      return 0;
    }
  }


  /**
   * set Datum einer Datei
   * @param url url of file where date is set
   * @param fileTime  Datum als long in Millisekunden seit 1970 GMT
   * @return true wenn Datum gesetzt wurde 
   */
  public static boolean setFileDate(java.net.URL url, long fileTime) {
    return setFileDate( urlToName(url), fileTime );
  }
  
  /**
   * set Datum einer Datei
   * @param dirname Pfadname
   * @param filename Dateiname
   * @param fileTime  Datum als long in Millisekunden seit 1970 GMT
   * @return true wenn Datum gesetzt wurde 
   */
  public static boolean setFileDate(String dirname, String filename, long fileTime) {
    try {
      Files.setLastModifiedTime(Paths.get(dirname,filename),FileTime.fromMillis(fileTime));
      return true;
    }
    catch (Exception ex) {
      return false;
    }
  }


  /**
   * set Datum einer Datei
   * @param name Dateiname
   * @param fileTime  Datum als long in Millisekunden seit 1970 GMT
   * @return true wenn Datum gesetzt wurde 
   */
  public static boolean setFileDate(String name, long fileTime) {
    try {
      Files.setLastModifiedTime(Paths.get(name),FileTime.fromMillis(fileTime));
      return true;
    }
    catch (Exception ex) {
      return false;
    }
  }

  /**
   * lese Dateigroesse einer Datei
   * @param dirname Pfadname
   * @param filename Dateiname
   * @return Dateigroesse in Bytes oder -1 im Fehlerfall 
   */
  public static long getFileSize(String dirname, String filename) {
    try {
      return Files.size( Paths.get(dirname,filename) );
    }
    catch (Exception ex) {
      // -1 indicates an error, which keeps it distinct from a valid size of 0.
      return -1;
    }
  }

  /**
   * lese Dateigroesse einer Datei
   * @param filename Dateiname
   * @return Dateigroesse in Bytes oder -1 im Fehlerfall 
   */
  public static long getFileSize(String filename) {
    try {
      return Files.size( Paths.get(filename) );
    }
    catch (Exception ex) {
      return -1;
    }
  }
  
  /**
   * determine file size of a file given as url
   * @param url url where to retrieve file size from
   * @return file size or minus one
   */
  public static long getFileSize(java.net.URL url) {
    try {
      return Files.size(Paths.get(FileProcedures.urlToName(url)));
    }
    catch ( Exception ex ) {
      return -1;
    }
  }


  /**
   * lese alle Verzeichnisse im Verzeichnis
   * @param name Dateiname
   * @return Liste der enthaltenen Verzeichnisse
   */
  public static java.util.List<String> getDirNames( String name ) {
    java.util.List<String> list = new java.util.ArrayList<>();
    Path pathdir = Paths.get( name );
    if ( Files.isDirectory(pathdir) ) {
      DirectoryStream.Filter<Path>  filter = new DirectoryStream.Filter<Path>() {
        @Override
        public boolean accept(Path file) throws IOException {
          // Only subdirectories pass the filter. Entries whose type check throws abort the
          // listing, and the list keeps whatever was gathered until then.
          return (Files.isDirectory(file) );
        }
      };
      try (DirectoryStream<Path> paths = Files.newDirectoryStream(pathdir,filter) ) {
        for(Path path:paths) {
          list.add( path.getFileName().toString() );
        }
      }
      catch (IOException e) {
      }
    }
    return list;
  }

  /**
   * lese alle Dateien im Verzeichnis
   * @param name Dateiname
   * @return Dateiliste einzelner Verzeichnisse
   */
  public static java.util.List<String> getFileNames( String name ) {
    java.util.List<String> list = new java.util.ArrayList<>();
    Path pathdir = Paths.get( name );
    if ( Files.isDirectory(pathdir) ) {
      DirectoryStream.Filter<Path>  filter = new DirectoryStream.Filter<Path>() {
        @Override
        public boolean accept(Path file) throws IOException {
          return ( ! Files.isDirectory(file) );
        }
      };
      try (DirectoryStream<Path> paths = Files.newDirectoryStream(pathdir,filter) ) {
        for(Path path:paths) {
          list.add( path.getFileName().toString() );
        }
      }
      catch (IOException e) {
      }
    }
    return list;
  }
  
  /**
   * lese alle Dateien im Verzeichnis deren Namen mit den beiden Zeichenketten übereinstimmen
   * @param name Verzeichnis
   * @param srcStart Namensteil
   * @param srcEnd Namensteil
   * @return Dateiliste einzelner Verzeichnisse
   */
  public static java.util.List<String> getFileNames( String name, String srcStart, String srcEnd ) {
    java.util.List<String> list = new java.util.ArrayList<>();
    Path pathdir = Paths.get( name );
    if ( Files.isDirectory(pathdir) ) {
      DirectoryStream.Filter<Path>  filter = new DirectoryStream.Filter<Path>() {
        @Override
        public boolean accept(Path file) throws IOException {
          // Directories are excluded, and both the prefix and the suffix must match. An empty
          // srcStart or srcEnd matches every name.
          if ( Files.isDirectory(file) ) return false;
          String src = file.getFileName().toString();
          return ( src.startsWith(srcStart) && src.endsWith(srcEnd) );
        }
      };
      try (DirectoryStream<Path> paths = Files.newDirectoryStream(pathdir,filter) ) {
        for(Path path:paths) {
          list.add( path.getFileName().toString() );
        }
      }
      catch (IOException e) {
      }
    }
    return list;
  }


  /**
   * lese alle Dateiinhalt einer Datei
   * @param dirname Pfadname
   * @param filename Dateiname
   * @return Dateiinhalt als Byte-Array
   */
  public static byte[] getFileContent( String dirname, String ... filename ) {
    // An empty array is returned on any read error, the same as for an existing empty file.
    byte[] arr = new byte[0];
    try {
      arr = Files.readAllBytes(Paths.get(dirname,filename));
    }
    catch (Exception ex) {
    }
    return arr;
  }


  /**
   * lese alle Dateiinhalt einer Datei
   * @param filename Dateiname
   * @return Dateiinhalt als Byte-Array
   */
  public static byte[] getFileContent( String filename ) {
    byte[] arr = new byte[0];
    try {
      arr = Files.readAllBytes(Paths.get(filename));
    }
    catch (Exception ex) {
    }
    return arr;
  }


  /**
   * stellt Dateiinhalt in neuer Datei zur Verfuegung
   * @param dirname Pfadname
   * @param filename Dateiname
   * @param content Dateiinhalt als Byte-Array
   */
  public static void putFileContent( String dirname, String filename, byte[] content ) {
      putFileContent( addDirName(dirname,filename), content );
  }
   

  /**
   * stellt Dateiinhalt in neuer Datei zur Verfuegung
   * @param filename Dateiname
   * @param content Dateiinhalt als Byte-Array
   */
  public static void putFileContent( String filename, byte[] content ) {
    try {
      // The file is created if missing and otherwise truncated, so earlier content is fully
      // replaced. Errors are only printed and not passed to the caller.
      Files.write( Paths.get(filename), content, StandardOpenOption.CREATE,StandardOpenOption.WRITE,StandardOpenOption.TRUNCATE_EXISTING );
    } catch (Exception ex) {
        ex.printStackTrace();
    }
  }
  
}
