/*
 * Starts the application. The constructor opens the main window only when its class can be loaded,
 * and logs the Java version and build information. startServer separately launches the form
 * server.
 */
package ch.steph.rep;

import ch.steph.repui.RepMainFrame;
import ch.steph.repui.RepMainMenu;
import ch.steph.servrep.FormServer;
import ch.steph.util.Constants;
import ch.steph.util.Log;

import java.text.SimpleDateFormat;

/**
 * Hauptaufrufklasse Repertorization
 * 
 */
public class Rep
{
	public Rep()
	{
		String version = System.getProperty("java.version");
		Log.write(4, "jRep", "Java-Version: " + version);

		try {
			// Hauptfenster nur starten, wenn die Klasse vorhanden ist
			Class<?> mainInstance = null;
			try
			{
				// A failed lookup leaves mainInstance null, so no window is created and nothing is
				// logged.
				mainInstance = Class.forName("ch.steph.repui.RepMainFrame");
			}
			catch (Exception e1)
			{
			}

			if (mainInstance != null)
			{
				try
				{
					// Errors while formatting the build time are ignored so they cannot stop
					// startup.
					SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
					Log.write(5, "jRep", "Starting Version " + Constants.getFullVersion() + " - "
							+ df.format(Constants.getBuildTime()));
				}
				catch (Exception ex)
				{
				}
				mainFrame = new RepMainFrame();
				mainFrame.setVisible(true);
				// jRep soll beim Rep vorne sein
				mainFrame.requestFocus();
				Log.writeSystemConstants(5, mainFrame);
			}
		}
		catch (Throwable t)
		{
			// mainFrame is still null if the failure came before or inside the frame constructor,
			// so only an existing frame is disposed.
			Log.writeSystemConstants(1, mainFrame);
			Log.write(1, "jRep", "Error starting jRep", t);
			if (mainFrame != null)
				mainFrame.dispose();
		}
	}

	public void show()
	{
		// nichts machen
	}

	public void startServer()
	{
		try
		{
			FormServer fs = new FormServer();
			// The menu is told only when the server reports a successful start; any failure is
			// logged and not rethrown.
			if (fs.isStartedOK())
			{
				RepMainMenu.formServerStartedOk();
			}

		}
		catch (Throwable e)
		{
			Log.write(3, "jRep", "Error starting Server", e);
		}
	}

	private RepMainFrame mainFrame;

	public static String loadFileName = null;
}
