package ch.steph.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.Vector;

/**
 * basic notion of the used huge ini files.
 */
public class IniBase extends Properties {
	private static final long serialVersionUID = 6904550214994732440L;

	private Vector<IniChangeListener> notifyList;
  private String  iniFileName;

  /**
   * create the instance and read from disk
   * @param iniName the user specified filename
   */
  public IniBase(String iniName) {
    iniFileName = iniName;
    notifyList = new Vector<IniChangeListener>();
    // An empty name falls back to "default.properties". A null name throws a NullPointerException
    // here.
    if (iniFileName.length() == 0) {
    	iniFileName = "default.properties";
    	Log.write(2, getClass().getName(), "No Filename defined");
    }

    try {
      File testFile = FileProcedures.getFile(iniFileName);

      if (testFile.exists()) {
        if (! testFile.canRead())
        	Log.write(2, getClass().getName(), "Test: Can't read file");
        if (! testFile.canWrite())
        	Log.write(2, getClass().getName(), "Test: Can't write file");

        // The stream is opened on the raw name, not on the File from FileProcedures.getFile, so
        // the two may refer to different paths.
        FileInputStream iniStream = new FileInputStream(iniFileName);

        try {
          load(iniStream);
          iniStream.close();
        } catch (Exception e) {
        	Log.write(2, getClass().getName(), "Test: stream read error", e);
        }
      }
    } catch (Exception e) {
    	Log.write(2, getClass().getName(), "Test: file read error", e);
    }
  }

  /**
   * adds a new listener on Ini
   * @param itcl the new listener
   */
  public void addChangeListener(IniChangeListener itcl) {
    notifyList.addElement(itcl);
  }

  public void removeChangeListener(IniChangeListener itcl) {
    notifyList.removeElement(itcl);
  }

  /**
   * a simplified access to ini file
   * @param id the key of an item
   * @param defaultValue if the key could not be found, this value is used and returned
   * @return the boolean value of an item (when not found to the default value)
   */
  public boolean getBoolean(String id, boolean defaultValue) {
		if (! containsKey(id)) {
			return defaultValue;
		}

		// Only "1" and "0" are recognised. Any other stored text yields the default value.
		String sWert = "0";
    if (defaultValue)
      sWert = "1";

    String s = getProperty(id, sWert);
    if ("1".equals(s))
      return true;

    if ("0".equals(s))
      return false;

    return defaultValue;
  }

  /**
   * do put a new value into the ini-about this boolean
   * @param id
   * @param value
   */
  public void setBoolean(String id, boolean value) {
    // Asking with the opposite default means a missing key always differs from value, so the first
    // set is always stored.
    if (getBoolean(id, ! value) != value) {
      String sWert = "0";
      if (value)
        sWert = "1";
      put(id, sWert);
      saveToDisk();
    }
  }

	/**
	 * a simplified access to ini file
	 * 
	 * @param id
	 *          the key of an item
	 * @param defaultValue
	 *          if the key could not be found, this value is used and returned
	 * @return the integer value of an item (when not found to the default value)
	 */
	public int getInteger(String id, int defaultValue) {
		if (! containsKey(id)) {
			return defaultValue;
		}

		String sWert = Integer.toString(defaultValue);
    String s = getProperty(id, sWert);
    int result;
    
    try {
			result = Integer.parseInt(s);
		} catch (Exception e) {
			result = defaultValue;
		} 

    return result;
  }

  /**
   * do put a new value into the ini-about this integer
   * also notify all listeners
   * (because often someone wants to reaact on changes (eg change a scroll bar position)
   * @param id
   * @param value
   */
  public void setInteger(String id, int value) {
    // value + 1 as default guarantees that a missing key counts as changed. At Integer.MAX_VALUE
    // this wraps to MIN_VALUE, which still differs. Listeners are notified only when the value
    // actually changes.
    if (getInteger(id, value + 1) != value) {
      put(id, Integer.toString(value));
      saveToDisk();
      //notify all Listeners
      for (int i = 0; i < notifyList.size(); i++) {
        IniChangeListener itcl = notifyList.elementAt(i);
        itcl.IniItemChanged(id);
      }
    }
  }

  /**
   * a simplified access to ini file
   * @param id the key of an item
   * @param defaultValue if the key could not be found, this value is used and returned
   * @return the long value of an item (when not found to the default value)
   */
  public long getLong(String id, long defaultValue) {
		if (! containsKey(id)) {
			return defaultValue;
		}
		
		String sWert = Long.toString(defaultValue);
    String s = getProperty(id, sWert);
    long result;

    try {
			result = Long.parseLong(s);
		} catch (Exception e) {
			result = defaultValue;
		} 

		return result;
  }

  /**
   * do put a new value into the ini-about this long
   * @param id
   * @param value
   */
  public void setLong(String id, long value) {
    // Setting a long does not notify listeners, unlike setInteger and setString.
    if (getLong(id, value + 1) != value) {
      put(id, Long.toString(value));
      saveToDisk();      
    }
  }

	/**
	 * a simplified access to ini file
	 * 
	 * @param id
	 *          the key of an item
	 * @param defaultValue
	 *          if the key could not be found, this value is used and returned
	 * @return the string value of an item (when not found to the default value)
	 */
	public String getString(String id, String defaultValue) {
		if (! containsKey(id)) {
      return defaultValue;
		}

		return getProperty(id, defaultValue);
	}

	/**
   * do put a new value into the ini-about this String
   * also notify all listeners
   * (because often someone wants to reaact on changes (eg change of a log level)
   * @param id
   * @param value
   */
  public void setString(String id, String value) {
    // Appending "-" makes the default differ from value, so a missing key is always written. A
    // null value throws a NullPointerException when put is called.
    if (! getString(id, value + "-").equals(value)) {
      put(id, value);
      saveToDisk();
      //notify all Listeners
      for (int i = 0; i < notifyList.size(); i++) {
        IniChangeListener itcl = notifyList.elementAt(i);
        itcl.IniItemChanged(id);
      }
    }
  }  

  private Object startLock = new Object();
  private SaveThread saveThread = null;
  
  private void saveToDisk() {
  	// At most one SaveThread runs at a time. Calls made while it is pending rely on that thread's
  	// single store to write them.
  	synchronized (startLock) {
      if (saveThread == null) {
      	saveThread = new SaveThread();
      	saveThread.start();
      }
		}
  }
  
  protected class SaveThread extends Thread {
		@Override
		public void run() {			
			// short wait - additional set-calls within this time are written by the same store
			try { Thread.sleep(13); } catch (Exception xxx) {}
	      try {
	        FileOutputStream iniStream = new FileOutputStream(iniFileName);
	        try {
	          store(iniStream, "properties");
	          iniStream.flush();
	          iniStream.close();
	        } catch (Exception e) {
	        	Log.write(2, getClass().getName(), "saveThread: stream write error", e);
	        }
	      } catch (Exception e) {
        	Log.write(2, getClass().getName(), "Test: file write error", e);
	      }
	      // saveThread is cleared without holding startLock. A change made after store has begun
	      // but before this line schedules no new save.
	      saveThread = null;
		}
	}

}
