/*
 * Answers every path not claimed by another servlet. /favicon.ico returns the bundled icon, and
 * /jar/ followed by a resource path returns that classpath resource if the path passes
 * isResourcePathInside. Anything else gets the main page built by MainUtil, written with the
 * charset of the file it was read from.
 */
package ch.steph.servrep;

import ch.steph.util.FileProcedures;
import ch.steph.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MainServlet extends HttpServlet { 
  private static final long serialVersionUID = 1L;
  
  protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
    doGet(req, resp);
  }

  protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
    Charset charset = StandardCharsets.ISO_8859_1;
    if (MainUtil.lastRequestUtf8) {
      charset = StandardCharsets.UTF_8;
    }
    req.setCharacterEncoding(charset.displayName());
    
    String pageStr = req.getRequestURI();
    Log.write(4,this.getClass().getName(),"getMainPage: " + pageStr);
    
    boolean sent = false;
    if ("/favicon.ico".equals(pageStr)) {
      URL iconURL = FileProcedures.systemResourceToUrl("icon/jRepSmall.gif");
      if (iconURL != null) {
        InputStream istr = iconURL.openStream();
        OutputStream out = resp.getOutputStream();
        istr.transferTo(out);
        out.close();
      }
      // Marked sent even when the icon resource is missing, so that request gets an empty response
      // rather than the main page.
      sent = true;
    } else if (pageStr.startsWith("/jar/") && isResourcePathInside(pageStr.substring(5))) {
      URL iconURL = FileProcedures.systemResourceToUrl(pageStr.substring(5));
      // If the resource is not found, sent stays false and the main page is returned instead.
      if (iconURL != null) {
        InputStream istr = iconURL.openStream();
        OutputStream out = resp.getOutputStream();
        istr.transferTo(out);
        out.close();
        sent = true;
      }
    }
    
    if (!sent) {
      PrintWriter out = resp.getWriter( ) ;
      OutForm recordLines = MainUtil.getMainPage();
      Charset pageCharset = StandardCharsets.ISO_8859_1;
      if (recordLines.isUtf8) {
        pageCharset = StandardCharsets.UTF_8;
      }
      resp.setCharacterEncoding(pageCharset.displayName());
      resp.setContentType( "text/html; charset=" + pageCharset ) ;
      for (String line : recordLines.formLines){
        out.println( line );
      }
      out.close( ) ;
    }
  }

  /**
   * Accepts a path only if both the raw and the URL-decoded form are non-empty, start with neither
   * slash nor backslash, contain no colon and have no .. segment. For example a%2F..%2Fb passes
   * raw but fails once decoded to a/../b. A decoding error rejects the path.
   */
  private static boolean isResourcePathInside(String resource) {
    String decoded;
    try {
      decoded = URLDecoder.decode(resource, StandardCharsets.UTF_8.name());
    } catch (Exception e) {
      return false;
    }
    for (String path : new String[] { resource, decoded }) {
      if (path.isEmpty() || path.startsWith("/") || path.startsWith("\\") || path.indexOf(':') >= 0) {
        return false;
      }
      for (String part : path.split("[/\\\\]")) {
        if ("..".equals(part)) {
          return false;
        }
      }
    }
    return true;
  }
}
