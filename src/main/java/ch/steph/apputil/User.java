/*
 * Holds per-user application state in a lazily created singleton: typed settings, the current
 * search threads and case result, and the active rep index. Settings are read from a main property
 * file, with an optional add-on file as fallback, and setters write only to the main file.
 * Creating a new search thread first stops the previous one of the same kind, so this holder keeps
 * at most one of each kind. Title lists are filtered by ToolData license checks and by a year
 * suffix, and reps also by per-rep enable settings.
 */
package ch.steph.apputil;

import ch.steph.rep.CaseResult;
import ch.steph.rep.MultiTxtSetter;
import ch.steph.rep.SearchThread;
import ch.steph.rep.ToolData;
import ch.steph.reputil.MmUtil;
import ch.steph.reputil.RepUtil;
import ch.steph.util.GetDataFile;
import ch.steph.util.IniBase;

public class User {

	// Singleton
	private static User user;

	/**
	 * The main settings: the only store that the setters write and the only one that
	 * reloadProperties rebuilds.
	 */
	private IniBase ini;
	/**
	 * Optional read-only fallback, left null when no add-on file name is given.
	 */
	private IniBase addonProps = null;

	private SearchThread inputSearchThread;
	private SearchThread valueSearchThread;
	private SearchThread compareSearchThread;
	private CaseResult caseResult;

	private int actRepIndex;

	/**
	 * Filtered media titles, computed on the first getMmTitles call and reused unchanged
	 * afterwards.
	 */
	private String[] mmTitles = null;

	private User() {
		ini = new IniBase(GetDataFile.getPropertyFile());
		String addonPropFile = GetDataFile.getAddonPropertyFile();
		if (addonPropFile != null && addonPropFile.length() > 0)
			addonProps = new IniBase(addonPropFile);
	}

	public static User instance() {
		if (user == null)
			user = new User();
		return user;
	}

	public String getUserName() {
		return getProperty("Name", "");
	}

	public boolean isSuperUser() {
		// Needs both the SuperUser marker in the name and a passing ToolData check for entry 0 of
		// group 1.
		return getUserName().contains("SuperUser") && ToolData.checkOk(1, 0);
	}

	// Properties
	public boolean getProperty(String key, boolean def) {
		boolean r = ini.getBoolean(key, def);
		// The add-on file is consulted only when the main file yields the default, so a main value
		// equal to the default can still be overridden there. For example, useRep5 missing from
		// the main file but true in the add-on file reads as true.
		if (addonProps != null && r == def)
			r = addonProps.getBoolean(key, def);
		return r;
	}

	public void setProperty(String key, boolean newValue) {
		ini.setBoolean(key, newValue);
	}

	public int getProperty(String key, int def) {
		int r = ini.getInteger(key, def);
		if (addonProps != null && r == def)
			r = addonProps.getInteger(key, def);
		return r;
	}

	public void setProperty(String key, int newValue) {
		ini.setInteger(key, newValue);
	}

	public long getProperty(String key, long def) {
		long r = ini.getLong(key, def);
		if (addonProps != null && r == def)
			r = addonProps.getLong(key, def);
		return r;
	}

	public void setProperty(String key, long newValue) {
		ini.setLong(key, newValue);
	}

	public String getProperty(String key, String def) {
		String r = ini.getString(key, def);
		// A null default never matches, so with a null default the add-on file is not consulted.
		if (addonProps != null && r != null && r.equals(def))
			r = addonProps.getString(key, def);
		return r;
	}

	public void setProperty(String key, String newValue) {
		ini.setString(key, newValue);
	}

	public void reloadProperties() {
		// Only the main file is re-read; the add-on settings stay as first loaded.
		ini = null;
		ini = new IniBase(GetDataFile.getPropertyFile());
	}

	// SearchThread
	public SearchThread getNewInputSearchThread(int repNr) {
		// Records the rep as active, which getNewCompareSearchThread does not do.
		actRepIndex = repNr;
		if (inputSearchThread != null) {
			// The old search is stopped before it is replaced, so this holder never keeps two
			// input searches running.
			inputSearchThread.stopThreads();
			inputSearchThread = null;
		}
		inputSearchThread = new SearchThread(actRepIndex);
		return inputSearchThread;
	}

	public SearchThread getInputSearchThread() {
		return inputSearchThread;
	}

	public SearchThread resetInputSearchThread() {
		// Stops the current input search but keeps the reference, so getInputSearchThread still
		// returns the stopped instance.
		if (inputSearchThread != null)
			inputSearchThread.stopThreads();
		return inputSearchThread;
	}

	public SearchThread getNewValueSearchThread(int repNr) {
		actRepIndex = repNr;
		if (valueSearchThread != null) {
			valueSearchThread.stopThreads();
			valueSearchThread = null;
		}
		valueSearchThread = new SearchThread(actRepIndex);
		return valueSearchThread;
	}

	public SearchThread getValueSearchThread() {
		return valueSearchThread;
	}

	public SearchThread getNewCompareSearchThread(int repNr) {
		if (compareSearchThread != null) {
			compareSearchThread.stopThreads();
			compareSearchThread = null;
		}
		compareSearchThread = new SearchThread(repNr);
		return compareSearchThread;
	}

	public SearchThread getCompareSearchThread() {
		return compareSearchThread;
	}

	// CaseResult
	public int getCaseResultLength() {
		// With no result created yet, the count is zero.
		if (caseResult == null)
			return 0;
		return caseResult.getResultCount();
	}

	public CaseResult getNewCaseResult(MultiTxtSetter txtSetter) {
		// Replaces any earlier result in this holder; callers that still hold the old one keep it.
		caseResult = new CaseResult(txtSetter);
		return caseResult;
	}

	public CaseResult getCaseResult() {
		return caseResult;
	}

	// RepIndex
	public int getActRepIndex() {
		return actRepIndex;
	}

	public void setActRepIndex(int actRepIndex) {
		// Persists the index as RepNr in the main file as well as in the field.
		User.instance().setProperty("RepNr", actRepIndex);
		this.actRepIndex = actRepIndex;
	}

	public String[] getRepTitles(boolean showAll) {
		String[] rt = RepUtil.getRepTitles();
		// Entry 0 is left as returned and entries 1 to 43 are checked, so the array must have at
		// least 44 entries. A non-empty title is blanked when its license check fails or its year
		// suffix is later than the application year.
		for (int i = 1; i < 44; i++) {
			if (rt[i].length() > 0) {
				if (!ToolData.checkOk(1, i))
					rt[i] = "";
				else if (isTitleYearNotOk(rt[i]))
					rt[i] = "";
				if (!showAll) {
					// Without showAll, reps 1 and 2 are enabled by default, and any other rep only
					// when its useRepN property is true. For example, rep 5 is hidden unless
					// useRep5 is set.
					boolean b = (i < 3);
					if (!getProperty("useRep" + i, b))
						rt[i] = "";
				}
			}
		}
		return rt;
	}

	public String[] getMmTitles() {
		if (mmTitles == null) {
			String[] rtt = MmUtil.getMmTitles();
			// The blanking is done on this copy, not on the array that MmUtil returned.
			mmTitles = new String[rtt.length];
			for (int i = 0; i < rtt.length; i++) {
				mmTitles[i] = rtt[i];
				if (mmTitles[i].length() > 0) {
					if (!ToolData.checkOk(2, i))
						mmTitles[i] = "";
					else if (isTitleYearNotOk(mmTitles[i]))
						mmTitles[i] = "";
				}
			}
		}
		return mmTitles;
	}

	private boolean isTitleYearNotOk(String t) {
		if (t.length() < 4)
			return false;
		String tt = t.substring(t.length() - 4);
		// Only a four-character suffix that starts with 2 is treated as a year. A suffix that
		// fails to parse, such as 2abc, becomes 0, and that title stays shown.
		if (tt.charAt(0) != '2')
			return false;

		int y;
		try {
			y = Integer.parseInt(tt);
		} catch (Exception ee) {
			y = 0;
		}
		// For example, a title ending in 2100 is hidden whenever getAppYear returns less than
		// 2100.
		return y > ToolData.getAppYear();
	}

}
