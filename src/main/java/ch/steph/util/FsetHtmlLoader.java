/*
 * Reads an HTML page from a URL into a Swing HTMLDocument and returns it. The text is read line by
 * line with FileLn, joined with the platform line separator, and passed through two RubricShowUtil
 * rewrites. The result is then parsed into the document through the document's own reader
 * callback. The one-argument and two-argument overloads create or pass a document and end in the
 * three-argument method.
 */
package ch.steph.util;

import ch.steph.reputil.RubricShowUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;

import javax.swing.text.BadLocationException;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

class FsetHtmlLoader {
  private static HTMLEditorKit kit = new HTMLEditorKit();

  public HTMLDocument loadDocument (URL url, String encoding) throws IOException {
    return loadDocument((HTMLDocument)kit.createDefaultDocument()
                      , url, encoding);
  } // end loadDocument

  public HTMLDocument loadDocument (URL url) throws IOException {
    return loadDocument (url, null);
  } // end loadDocument

  public HTMLDocument loadDocument(HTMLDocument doc, URL url, String enc) throws IOException{
    doc.putProperty("stream", url);
    Object txtHtml = null;
    try {
    // The old content is cleared first, so the reader callback, which inserts at offset 0, fills
    // an empty document.
    doc.remove(0, doc.getLength()); // delete content
    InputStream in = url.openConnection().getInputStream();
    String currentFile = url.getFile();
    
    StringBuilder loadTxt = new StringBuilder();
    FileLn fileLn = new FileLn();
    fileLn.setFileName(currentFile);
    fileLn.openRead(in);
    String lineTxt = fileLn.readLn();
    while ( lineTxt != null ) {
      loadTxt.append(lineTxt).append(ConstStr.LINE_SEPARATOR);
      lineTxt = fileLn.readLn();
    }
    // Links and sizes are rewritten on the whole text before parsing, so the parser sees only the
    // changed HTML.
    String resultReplaced = RubricShowUtil.replaceMmLinksInRubric(currentFile, loadTxt.toString());
    resultReplaced = RubricShowUtil.replaceSizeInHtmlString(resultReplaced);
    
    StringReader stream = new StringReader(resultReplaced);
	HTMLEditorKit.Parser parser = getParser();
	HTMLEditorKit.ParserCallback callback = getParserCallback(doc);
	parser.parse(stream, callback, true);
	// Flushing makes the callback insert any content it still holds into the document.
	callback.flush();
	in.close();
 	return doc;
    } catch (BadLocationException e) {
      throw new IOException(e.getMessage());
    }
    
  } // end loadDocument
  
  private static HTMLEditorKit.Parser parser = null;
  /**
   * The parser is created on the first call, kept in a static field and shared by every loader.
   */
  public synchronized HTMLEditorKit.Parser getParser () {
    if (parser == null) {
      try {
        Class c = Class.forName("javax.swing.text.html.parser.ParserDelegator");
        parser = (HTMLEditorKit.Parser) c.newInstance();
      } catch(Throwable e) {
      }
    }
    return parser;
  }

  public synchronized HTMLEditorKit.ParserCallback getParserCallback (HTMLDocument doc) {
    return doc.getReader(0);
  }

} // end FsetHtmlLoader
