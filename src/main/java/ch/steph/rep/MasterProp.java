/*
 * Keeps one lazily created properties object read from the master file that GetDataFile names.
 */
package ch.steph.rep;

import ch.steph.util.FileProcedures;
import ch.steph.util.GetDataFile;
import ch.steph.util.IniBase;

/**
 * Singleton-Klasse für Master-Properties
 * 
 */
public class MasterProp extends IniBase
{

	private static final long serialVersionUID = 863493160525725104L;

	private MasterProp(String fileName)
	{
		super(fileName);
		instance = this;
	}

	public static MasterProp instance()
	{
		if (instance == null)
			instance = new MasterProp(GetDataFile.getMasterFile());
		return instance;
	}

	/**
	 * Drops the instance and deletes the master file, so the next instance() call builds a fresh
	 * object.
	 */
	public static void removeInstance()
	{
		instance = null;
		FileProcedures.delete(GetDataFile.getMasterFile());
	}

	private static MasterProp instance = null;
}
