/*
 * Collects a one-line, semicolon-separated record of version, license state, platform, memory,
 * stored keys, usage counters and data path. It encrypts the record with CryptBase64Service and
 * POSTs it as the form field data to a fixed statistics endpoint. prepareUrl chooses a direct or
 * proxied URL from user properties. The response body is read fully and returned as UTF-8 text,
 * and any network or encryption failure propagates to the caller as an exception.
 */
package ch.steph.apputil;

import ch.steph.rep.Test;
import ch.steph.rep.ToolData;
import ch.steph.repdata.RepDataLoader;
import ch.steph.util.Constants;
import ch.steph.util.CryptBase64Service;
import ch.steph.util.GetDataFile;
import ch.steph.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LicStat
{
  /**
   * Base and path are joined in prepareUrl into the single endpoint address.
   */
  private static final String EXT_URL = "https://stats.example";
  private static final String EXT_URI_NO_DATA = "/jrepstat/ioService?action=req";

  public static String sendGetStat(String intro, String username) throws Exception
  {
    // Key handed to CryptBase64Service to encrypt the record before sending.
    final String key = "<CRYPT_KEY>";
    // Read from Test under while; the default 0 gives the epoch instant. It is sent formatted as a
    // date.
    Date tzero = new java.util.Date(Test.instance().getLong("while",0));
    
    // Status prefix written just before the build date in the same field; its trailing space
    // separates the two.
    String lcrr = "NOK ";
    if (ToolData.checkOk(1, 0))
    {
      lcrr = "OK ";
    }

    //version datum, java version, java path, OS name, OS version, program path
    StringBuilder eingabe = new StringBuilder(intro);
    // Fields are positional and joined by ';' without escaping, with intro first and unchanged. A
    // null or empty username is sent as EmptyUser so that the field is never blank.
    if ((username == null) || (username.length()==0))
    {
      username = "EmptyUser";
    }
    eingabe.append(";").append(username);
    eingabe.append(";").append(new java.text.SimpleDateFormat("dd.MM.yyyy HH:mm")
        .format(new java.util.Date()));
    eingabe.append(";").append(Constants.getFullVersion());
    eingabe.append(";").append(lcrr).append( new SimpleDateFormat("dd.MM.yyyy")
        .format(Constants.getBuildTime()) );
    eingabe.append(";").append(System.getProperty("os.name"));
    eingabe.append(";").append(System.getProperty("os.arch"));
    eingabe.append(";").append(System.getProperty("os.version"));
    eingabe.append(";").append( Runtime.getRuntime().availableProcessors() );
    eingabe.append(";").append(System.getProperty("java.vendor"));
    eingabe.append(";").append(System.getProperty("java.version"));
    eingabe.append(";").append(System.getProperty("java.home"));
    eingabe.append(";").append((Runtime.getRuntime().totalMemory() / 1024 / 1024) +"MByte");
    eingabe.append(";").append((Runtime.getRuntime().freeMemory() / 1024 / 1024) +"MByte");
    eingabe.append(";").append((Runtime.getRuntime().maxMemory() / 1024 / 1024) +"MByte");
    eingabe.append(";").append(System.getProperty("user.name"));
    eingabe.append(";").append(System.getProperty("user.home"));
    eingabe.append(";").append(System.getProperty("user.dir"));
    eingabe.append(";").append(ToolData.getTestKey());
    eingabe.append(";").append(new SimpleDateFormat("dd.MM.yyyy").format(tzero));
    eingabe.append(";").append(User.instance().getProperty("sStart", 0L)+"ms");
    eingabe.append(";").append(RepDataLoader.RepCount);
    eingabe.append(";").append(RepDataLoader.RubricOverAllCount);
    // Exactly one field is appended in every branch, so later positions stay fixed.
    if ("".equals(User.instance().getProperty("Key", "")))
    {
      // without stored key a valid license is reported as "licensed"
      if (ToolData.checkOk(1, 0))
      {
        eingabe.append(";").append("licensed");
      }
      else
      {
        eingabe.append(";");
      }
    }
    else
    {
      eingabe.append(";").append(User.instance().getProperty("Key", ""));
    }
    eingabe.append(";").append(User.instance().getProperty("Key2", ""));
    eingabe.append(";").append(User.instance().getProperty("Key3", ""));
    eingabe.append(";").append(User.instance().getProperty("Key4", ""));
    eingabe.append(";").append(User.instance().getProperty("Key6", ""));
    eingabe.append(";").append(User.instance().getProperty("Key7", ""));
    eingabe.append(";").append(User.instance().getProperty("Key5", ""));
    eingabe.append(";").append(User.instance().getProperty("cStarted", 0));
    eingabe.append(";").append(User.instance().getProperty("cLoaded", 0));
    eingabe.append(";").append(User.instance().getProperty("cSaved", 0));
    eingabe.append(";").append(User.instance().getProperty("cAdded", 0));
    eingabe.append(";").append(User.instance().getProperty("cPrinted", 0));
    eingabe.append(";").append(User.instance().getProperty("cRubShow", 0));
    eingabe.append(";").append(User.instance().getProperty("cInputValue", 0));
    eingabe.append(";").append(User.instance().getProperty("cInputAll", 0));
    eingabe.append(";").append(User.instance().getProperty("cFormBrowse", 0));
    eingabe.append(";").append(User.instance().getProperty("cFormBox", 0));
    eingabe.append(";").append(User.instance().getProperty("cFilter", 0));
    eingabe.append(";").append(User.instance().getProperty("cMedCompare", 0));
    eingabe.append(";").append(User.instance().getProperty("cSearchMed", 0));
    eingabe.append(";").append(User.instance().getProperty("cPatBox", 0));
    eingabe.append(";").append(User.instance().getProperty("cWebBox", 0));
    eingabe.append(";").append(User.instance().getProperty("cRubChange", 0));
    eingabe.append(";").append(GetDataFile.getDataPath());
    eingabe.append(";").append(User.instance().getProperty("Key8", ""));
    eingabe.append(";").append(User.instance().getProperty("Key9", ""));

    String inmsg = eingabe.toString();
    // Only the encrypted string is posted; the plain record stays inside the method.
    inmsg = CryptBase64Service.getInstance(key).encryptAsString(inmsg);

    HttpURLConnection myConn =
        (HttpURLConnection)prepareUrl().openConnection();
    myConn.setDoOutput(true);
    myConn.setRequestMethod("POST");
    OutputStream myWriter = myConn.getOutputStream();
    myWriter.write(("data=" + inmsg).getBytes());
    myWriter.flush();
    myWriter.close();

    // On an HTTP error status getInputStream throws, and the exception propagates since the method
    // declares Exception.
    InputStream theInputStream = myConn.getInputStream();
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    byte[] buf = new byte[1024];
    int c;
    // Copies the response in 1024-byte chunks until read returns -1 at end of stream.
    while ((c = theInputStream.read(buf, 0, buf.length)) != -1)
    {
      baos.write(buf, 0, c);
    }
    theInputStream.close();
    myConn.disconnect();

    String mLicStat = new String(baos.toByteArray(), StandardCharsets.UTF_8);

    return mLicStat;
  }//sendGetStat()

  private static URL prepareUrl() throws MalformedURLException
  {
    // A proxy is used only when UseProxy is true and ProxyHost is non-empty; ProxyPort defaults to
    // 8080.
    boolean par = User.instance().getProperty("UseProxy", false);
    String proxyHost = User.instance().getProperty("ProxyHost", "");
    int proxyPort = User.instance().getProperty("ProxyPort", 8080);

    URL obj;
    String uri = EXT_URL + EXT_URI_NO_DATA;
    //with or without proxy?
    if ((par == true) && (proxyHost.length() > 0))
    {
      // Builds an http URL from the proxy host and port, with the full endpoint address as its
      // file part.
      obj = new URL("http", proxyHost, proxyPort, uri);
      Log.write(4, "LicStat", "URL with proxy " + proxyHost + ":" + proxyPort);
    }
    else
    {
      obj = new URL(uri);
    }
    return obj;
  }//prepareUrl()
}//class
