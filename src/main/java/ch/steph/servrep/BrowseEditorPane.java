/*
 * Loads an HTML page for a Swing editor pane by first reading the whole stream line by line. It
 * then hands the editor a fresh byte stream, encoded as UTF-8, or as ISO-8859-1 when the page text
 * mentions both a charset and ISO-8859-1.
 */
package ch.steph.servrep;

import ch.steph.util.ConstStr;
import ch.steph.util.FileLn;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.swing.JEditorPane;

public class BrowseEditorPane extends JEditorPane {
  private static final long serialVersionUID = 1L;
  
  @Override
  protected InputStream getStream(URL page) throws IOException {
    InputStream contentInputStream = null;
    contentInputStream = super.getStream(page);
    // read the whole page first to find the charset declared in it
    StringBuilder htmlPage = new StringBuilder();
    FileLn htmlPageReader = new FileLn();
    htmlPageReader.openRead(contentInputStream);
    Charset charset = StandardCharsets.UTF_8;
    String line = htmlPageReader.readLn();
    while (line != null) {
      htmlPage.append(line).append(ConstStr.LINE_SEPARATOR);
      // The check runs only while still on UTF-8 and looks at all text read so far, so a
      // declaration in the head switches once and the switch holds for the rest of the page.
      if ((StandardCharsets.UTF_8.equals(charset))
        && (htmlPage.toString().contains("charset"))
        && (htmlPage.toString().toUpperCase().contains("ISO-8859-1"))){
        charset = StandardCharsets.ISO_8859_1;
      }
      line = htmlPageReader.readLn();
    }
    // return as InputStream
    return new ByteArrayInputStream(htmlPage.toString().getBytes(charset));
  }
}
