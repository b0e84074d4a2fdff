/*
 * Starts an embedded Jetty HTTP server for the forms, but only when forms are defined. The port
 * comes from the user property ServerPort, 8222 by default, and a root context with sessions
 * routes the main page and the get, save and test paths to their servlets. Any start failure is
 * logged and leaves isStartedOK false.
 */
package ch.steph.servrep;

import ch.steph.apputil.User;
import ch.steph.repform.FormUtil;
import ch.steph.util.Log;

import org.mortbay.jetty.Server;
import org.mortbay.jetty.servlet.Context;
import org.mortbay.jetty.servlet.ServletHolder;

/**
 * Start the jetty server
 */
public class FormServer {
  private boolean startedOK = false;
  
  public FormServer() {
    try {
      if (FormUtil.hasFormsDefined()) {
        //The HTTP server listens on the given port.
        int serverPort = User.instance().getProperty("ServerPort", 8222);
        Server server = new Server(serverPort);
        Context root = new Context(server,"/",Context.SESSIONS);
        //add the servlets
        root.addServlet(new ServletHolder(MainServlet.class),"/");
        root.addServlet(new ServletHolder(GetServlet.class),"/get");
        root.addServlet(new ServletHolder(SaveServlet.class),"/save");
        root.addServlet(new ServletHolder(TestServlet.class),"/test");
        // Start the server.
        server.start();
        Log.write(4,this.getClass().getName(),"FormServer started on port: " + serverPort );
        // Set only after start returns, so callers can tell a running server from a skipped or
        // failed start.
        startedOK = true;
      } else {
        Log.write(4,this.getClass().getName(),"FormServer not started, no forms");
      }
    } catch (Exception e) {
      Log.write(3,this.getClass().getName(),"FormServer start exception ",e);
    }
  }
  
  public boolean isStartedOK() {
    return startedOK;
  }
}
