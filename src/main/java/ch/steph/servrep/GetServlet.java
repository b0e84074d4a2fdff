/*
 * Serves form pages over HTTP. A request carrying pat, form and type builds the page from files,
 * either the form itself or a saved page depending on the type and a password check.
 * setNextGetForm can instead queue a patient and form that the next request serves whatever its
 * parameters. The page is built in shared static state under a class lock, and both request
 * decoding and the response charset follow MainUtil.lastRequestUtf8, which reading a form updates.
 */
package ch.steph.servrep;

import ch.steph.apputil.User;
import ch.steph.util.CryptHexService;
import ch.steph.util.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetServlet extends HttpServlet {
  private static final long serialVersionUID = 1L;
  /**
   * Set by setNextGetForm and cleared after one request consumes them; both must be non-null to
   * take effect.
   */
  public static String listPatient;
  public static String listForm;
  /**
   * Shared by all requests and kept between them, so a request with no parameters at all resends
   * the last built page.
   */
  private static StringBuilder formToSend;
  
  public static void setNextGetForm( String patient, String formToGet) {
    listPatient = patient;
    listForm = formToGet;
  }
  
  protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
    doGet(req, resp);
  }

  protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
    Charset charset = StandardCharsets.ISO_8859_1;
    if (MainUtil.lastRequestUtf8) {
      charset = StandardCharsets.UTF_8;
    }
    // Parameters are decoded with the charset of the last page read, the page the request was
    // submitted from.
    req.setCharacterEncoding(charset.displayName());
    
    String pat = null;
    String frm = null;
    String typ = null;
    String patPath = null;
    String hiddenPwd = "";
    boolean noParm = true;
    
    StringBuilder postDataLog = new StringBuilder(" -> Parameters { ");
    Enumeration<String> paramNames = req.getParameterNames();
    while (paramNames.hasMoreElements()) {
      noParm = false;
      String param = paramNames.nextElement();
      String value = req.getParameter(param);

      // the password is not written to the log
      postDataLog.append(param).append(" = ").append("pwd".equals(param) ? "***" : value).append(paramNames.hasMoreElements() ? ", " : "" );
      
      if ("pat".equals(param)) {
        pat = XUtil.decode64fromPage(value);
      }
      if ("form".equals(param)) {
        frm = value;
      }
      if ("type".equals(param)) {
        typ = value;
      }
      if ("pwd".equals(param)) {
        hiddenPwd = value;
      }
      if ("patPath".equals(param)) {
        patPath = XUtil.decode64fromPage(value);
      }
    }
    postDataLog.append(" }");
    // The query string is logged with any pwd value masked, for example a=1&pwd=x becomes
    // a=1&pwd=***.
    Log.write(4,this.getClass().getName(),"\n--> request: " + (req.getQueryString() == null ? "" : "?" + req.getQueryString().replaceAll("(^|&)pwd=[^&]*", "$1pwd=***")) + postDataLog);
    
    String page;
    synchronized (GetServlet.class) {
    // A queued form takes precedence over the request parameters and is served as a plain form,
    // not as a patient file.
    if ((listPatient != null) && (listForm != null)) {
      // server may not be asked for form, but was told to step to next form
      // from last form
      formToSend = new StringBuilder();
      OutForm form = GetUtil.getFormPage(listForm, listPatient, false);
      if (form.formLines.size() > 0) {
        for (String line : form.formLines) {
          formToSend.append(line);
          formToSend.append('\n');
        }
      } else {
        formToSend.append("Error: form not found");
      }
      listPatient = null;
      listForm = null;
    } else if ((pat == null) || (frm == null) || (typ == null)) {
      // useful parameters are missing, 
      // so return error if other parameters are provided
      if (!noParm) {
        formToSend = new StringBuilder("Error: not all entries for form");
      }
    } else {
      // get form from files
      boolean askedForPatFile = XUtil.isPat(typ);
      User.instance().setProperty("FormIsPat", askedForPatFile);
      String storedPwd = User.instance().getProperty("FormPassword", "");
      String decryptedPwd = "";
      // With no stored password a fixed default applies; a stored one is decrypted, and a
      // decryption failure also falls back to the default.
      if (storedPwd.length() == 0) {
        decryptedPwd = "form";
      } else {
        try {
          decryptedPwd = CryptHexService.getInstance("FORM_CRYPT_KEY_PLACEHOLDER").decryptFromString(storedPwd);
        } catch (Exception ex) {
          decryptedPwd = "form";
        }
      }
      formToSend = new StringBuilder();
      OutForm form = new OutForm(); 
      // Patient-file types or a matching password get the form built from files; any other request
      // gets the saved page from SaveUtil.
      if ((askedForPatFile) || (decryptedPwd.equals(hiddenPwd))) {
        form = GetUtil.getFormPage(frm, pat, askedForPatFile);
      } else {
        form = SaveUtil.getSavedPage(pat, frm, patPath);
      }
      if (form.formLines.size() > 0) {
        for (String line : form.formLines) {
          formToSend.append(line);
          formToSend.append('\n');
        }
      } else {
        formToSend.append("Error: form not found");
      }
    }
    
    page = formToSend.toString();
    }
    
    // The form just read set lastRequestUtf8 to its own charset.
    resp.setContentType( "text/html; charset=" + (MainUtil.lastRequestUtf8 ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1).name() ) ;
    PrintWriter out = resp.getWriter( ) ;
    out.println( page) ;
    out.close( ) ;
  }
}
