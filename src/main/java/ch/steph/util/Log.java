package ch.steph.util;

import ch.steph.apputil.User;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Filebased Log.
 */
public class Log 
{
	/**
	 * Lower numbers are more severe. A message is written only when its severity is at or below
	 * the configured maxSeverity, so severity 0 passes any setting of 0 or more.
	 */
	public static final int SEV_DEBUG=5;
	public static final int SEV_INFO=4;
	public static final int SEV_WARN=3;
	public static final int SEV_ERROR=2;
	public static final int SEV_FATAL=1;
	/**
	 * Indexed directly by severity, with index 0 as "NONE". Entries are padded to five characters
	 * so the columns after the severity line up.
	 */
	private static final String [] SEV_STRING = {"NONE", "FATAL", "ERROR", "WARN ", "INFO ", "DEBUG"};
	/**
	 * Day of month and time only; the log lines carry no month or year.
	 */
	static final String SYS_OUT_DATE_FORMAT="dd HH:mm:ss";
	
	// singleton pattern
	private static Log instance = null;
	/**
	 * Read once, when the singleton is first created; the default is INFO.
	 */
	private int maxSeverity=User.instance().getProperty("LogSeverity", Log.SEV_INFO);
	/**
	 * Base name without extension. ".log" is appended for the current file and a number is
	 * inserted before it for rotated files; an empty value turns file output off.
	 */
	private String LogFilePathName=User.instance().getProperty("LogFilePathNameWithoutExt", "");
	
	private Log()
	{
	}
	
	/**
	 * @return Singleton of Log
	 */
	private static Log instance() 
	{
		if (instance == null) 
		{
			// Created on the first call of any static method, which also reads the User properties
			// above.
			instance = new Log();
		}
		return instance;
	}
	
	/**
	 * Get and output system data. Use with SEV_DEBUG.
	 * @param maxSeverity	output only if this severity is not above the configured maximum
	 * @param startCell		optional component whose screen and size data is written
	 */
	public static void writeSystemConstants(int maxSeverity, Component startCell)
	{
		Log.instance();
		// The caller's severity gates the whole dump. The lines themselves are written with
		// severity 0 so they always pass the filter in write and show as "NONE".
		if (maxSeverity <= Log.instance().maxSeverity)
		{
			try
			{
				// Collect garbage first so freeMemory reflects reachable data only.
				Runtime.getRuntime().gc(); // first do garbage collection to get better free mem value 
				Log.write(0, "jRep", "Total Memory:   "+(Runtime.getRuntime().totalMemory()/1024)+" kByte");
				Log.write(0, "jRep", "Free Memory:    "+(Runtime.getRuntime().freeMemory()/1024)+" kByte");
				Log.write(0, "jRep", "Max. Memory:    "+(Runtime.getRuntime().maxMemory()/1024)+" kByte");
				Log.write(0, "jRep", "Processors:     "+Runtime.getRuntime().availableProcessors()+" cores");
				Log.write(0, "jRep", "os.name:        "+System.getProperty("os.name"));
				Log.write(0, "jRep", "os.arch:        "+System.getProperty("os.arch"));
				Log.write(0, "jRep", "os.version:     "+System.getProperty("os.version"));
				Log.write(0, "jRep", "java.vendor:    "+System.getProperty("java.vendor"));
				Log.write(0, "jRep", "java.version:   "+System.getProperty("java.version"));
				Log.write(0, "jRep", "java.home:      "+System.getProperty("java.home"));
				Log.write(0, "jRep", "java.class:     "+System.getProperty("java.class.version"));
				Log.write(0, "jRep", "java.path:      "+System.getProperty("java.class.path"));
				Log.write(0, "jRep", "file.separator: "+System.getProperty("file.separator"));
				Log.write(0, "jRep", "path.separator: "+System.getProperty("path.separator"));
				Log.write(0, "jRep", "user.name:      "+System.getProperty("user.name"));
				Log.write(0, "jRep", "user.home:      "+System.getProperty("user.home"));
				Log.write(0, "jRep", "user.dir:       "+System.getProperty("user.dir"));
				
				// inspect fonts
				GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
				String [] fontNames = ge.getAvailableFontFamilyNames();
				// At most the first 12 font family names are logged.
				for (int i=0; (i<fontNames.length)&&(i<12); i++) {
					Log.write(0, "jRep", "GraphicsEnvironment Fonts:  "+fontNames[i]);
				}
			}
			catch (Error err)
			{
				// Only Errors are caught here, so a failing environment query is logged as a
				// warning instead of ending the caller.
				Log.write(SEV_WARN, "jRep", "Error in writeSystemConstants: ", err);
			}
			try
			{
				if (startCell!=null)
				{
					Log.write(0, "jRep", "Screensize:     "+startCell.getToolkit().getScreenSize());
					Log.write(0, "jRep", "Resolution:     "+startCell.getToolkit().getScreenResolution());
					Log.write(0, "jRep", "MaximumSize:    "+startCell.getMaximumSize());
					Log.write(0, "jRep", "Size:           "+startCell.getSize());
					Log.write(0, "jRep", "MinimumSize:    "+startCell.getMinimumSize());
					Log.write(0, "jRep", "Bounds:         "+startCell.getBounds());
					Log.write(0, "jRep", "Font:           "+startCell.getFont());
				}
			}
			catch (Error err)
			{
				Log.write(SEV_WARN, "jRep", "Error in writeSystemConstants component: ", err);
			}
		}
	}
	
	/**
	 * Public method to write log messages
	 * @param maxSeverity		severity of the message; logged only if not above the configured maximum
	 * @param source			the source of the log message that is written
	 * @param msg				the message that is written
	 */
	public static void write(int maxSeverity, String source, String msg)
	{
		// only proceed if make instance (create Log)
		Log.instance();
		if (maxSeverity <= Log.instance().maxSeverity)
		{
			Log.write(maxSeverity, source, msg, null);
		}
	}
	
	/**
	 * Same as write, except that a stack trace is shown/logged
	 * @param maxSeverity
	 * @param source
	 * @param msg
	 */
	public static void writeWithStack(int maxSeverity, String source, String msg)
	{
		// only proceed if make instance (create Log)
		Log.instance();
		if (maxSeverity <= Log.instance().maxSeverity)
		{
			// The exception is never thrown; it only captures the caller's stack so write prints
			// it.
			Log.write(maxSeverity, source, msg, new Exception("stack trace"));
		}
	}
	
	
	/**
	 * Public method to write log messages
	 * @param maxSeverity		severity of the message; logged only if not above the configured maximum
	 * @param source			the source of the log message that is written
	 * @param msg				the message that is written
	 * @param exception			optional exception (Error or Exception). null should be used if there is no Exception
	 */
	public static void write(int maxSeverity, String source, String msg, Throwable exception)
	{
		// only proceed if make instance (create Log)
		Log.instance();
		if (maxSeverity <= Log.instance().maxSeverity)
		{
			String message = null;
			if (exception!=null)
			{
				// Example line: "05 14:03:22 WARN  jRep Error in x java.io.IOException: msg". The
				// exception's text is appended after the message.
				message = Log.instance().getTimeStamp()+" "+Log.instance().getSeverityString(maxSeverity)+" "+source+" "+msg+" "+exception.toString();
			}
			else
			{
				message = Log.instance().getTimeStamp()+" "+Log.instance().getSeverityString(maxSeverity)+" "+source+" "+msg;
			}
			// Every message goes to standard output as well as to the file; a stack trace goes to
			// standard error and to the file.
			System.out.println(message);
			Log.instance().writeLn(message);
			if (exception != null)
			{
				exception.printStackTrace();
				Log.instance().writeEx(exception);
			}
		}
	}

	/**
	 * Public method to set the path
	 * @param path		path to the log file
	 */
	public static void setPath(String path)
	{
		Log.instance();
		// Takes effect for the next write and is stored as a property so later starts use the same
		// path.
		Log.instance().LogFilePathName = path;
		ch.steph.apputil.User.instance().setProperty("LogFilePathNameWithoutExt", path);
	}
	
	/**
	 * Public method to stop the loging
	 */
	public static void stopLogging()
	{
		Log.instance();
		// Severity 0 blocks every message except those written with severity 0; it is also stored
		// in the properties.
		Log.instance().maxSeverity = 0;
		ch.steph.apputil.User.instance().setProperty("LogSeverity", 0);
	}
	
	/**
	 * Public method to set the max severity to log
	 * @param maxSeverity		new max severity to log
	 */
	public static void setMaxSeverity(int maxSeverity)
	{
		Log.instance();
		// The property is written only when the value actually changes.
		if (Log.instance().maxSeverity != maxSeverity)
		{
			Log.instance().maxSeverity = maxSeverity;
			ch.steph.apputil.User.instance().setProperty("LogSeverity", maxSeverity);
		}
	}
	
	public static String getTypeString(int maxSeverity)
	{
		Log.instance();
		// Out-of-range values give "" here, while getSeverityString maps them to "NONE".
		if ((maxSeverity>=0) && (maxSeverity<SEV_STRING.length))
		{
			return (SEV_STRING[maxSeverity]);
		}
		return "";
	}

	private String getTimeStamp()
	{
		// A new formatter per call, so no SimpleDateFormat instance is shared.
		return (new SimpleDateFormat(SYS_OUT_DATE_FORMAT)).format(new Date());
	}

	private String getSeverityString(int maxSeverity)
	{
		if ((maxSeverity<0)||(maxSeverity>=SEV_STRING.length))
		{
			maxSeverity = 0;
		}
		return (SEV_STRING[maxSeverity]);
	}
	
	// File Log	
	private static final int LogFileCount=User.instance().getProperty("LogFileCount", 4);	// default count is 4
	/**
	 * Both values are read once at class load. LogFileSize is the byte length above which the
	 * current file is rotated.
	 */
	private static final int LogFileSize=User.instance().getProperty("LogFileSize", 99999);	// default file size is 99'999 byte
	private static final String LOG_EXTENSION=".log";

	private void writeLn(String message)
	{
		// if logging is not wanted (means path name is set to ""), return 
		if (LogFilePathName.length() <= 0)
		{
			return;
		}
		// check if need to do rotation first
		checkFileSize(LogFilePathName);
	
		try
		{
			// The file is opened and closed for each message; no handle stays open between writes.
			FileOutputStream fos = new FileOutputStream(LogFilePathName+LOG_EXTENSION, true);	// true is append mode
			// Characters outside ISO-8859-1 are written as '?'.
			fos.write(message.getBytes(StandardCharsets.ISO_8859_1));
			fos.write(ConstStr.LINE_SEPARATOR.getBytes());
			fos.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	private void writeEx(Throwable ex)
	{
		// if logging is not wanted (means path name is set to ""), return 
		if (LogFilePathName.length() <= 0)
		{
			return;
		}
		// check if need to do rotation first
		checkFileSize(LogFilePathName);
	
		try
		{
			FileOutputStream fos = new FileOutputStream(LogFilePathName+LOG_EXTENSION, true);	// true is append mode
			// The PrintWriter encodes with the platform default charset, unlike writeLn.
			PrintWriter pw = new PrintWriter(fos);
			// print throwable, stack tree
			ex.printStackTrace(pw);
			pw.flush();
			pw.close();
		}
		catch (Exception xe)
		{
			xe.printStackTrace();
		}
	}
	
	private void checkFileSize(String pathName)
	{
		try
		{
			File logFile = new File(pathName+LOG_EXTENSION);
			// File.length is 0 for a missing file, so a missing log file never triggers rotation.
			if (logFile.length() > LogFileSize)
			{
				try
				{
					// Example with LogFileCount 4 and base "app": app3.log is deleted, then
					// app2→app3, app1→app2, app0→app1 and app.log→app0. delete and renameTo report
					// failure through return values, which are ignored.
					logFile = new File(pathName+(LogFileCount-1)+LOG_EXTENSION);
					logFile.delete();
				}
				catch (Exception ex)
				{
					// do nothing, file does not exist
				}
				// Descending order, so each numbered file is moved away before the next one is
				// renamed onto its name.
				for (int i=LogFileCount-1; i>0; --i)
				{
					try
					{
						File toFile = new File(pathName+i+LOG_EXTENSION);
						File fromFile = new File(pathName+(i-1)+LOG_EXTENSION);
						fromFile.renameTo(toFile);
					}
					catch (Exception ex)
					{
						// do nothing, file does not exist
					}
				}
				File toFile = new File(pathName+0+LOG_EXTENSION);
				File fromFile = new File(pathName+LOG_EXTENSION);
				fromFile.renameTo(toFile);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

}
