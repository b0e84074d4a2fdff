package ch.steph.reputil;

import ch.steph.apputil.StringResource;
import ch.steph.apputil.User;
import ch.steph.repui.RepMainMenu;
import ch.steph.util.Constants;
import ch.steph.util.FileCsv;
import ch.steph.util.FileLn;
import ch.steph.util.FileProcSync;
import ch.steph.util.FileProcedures;
import ch.steph.util.GetDataFile;
import ch.steph.util.Log;
import ch.steph.util.StartEkit;
import ch.steph.util.StrProc;
import ch.steph.util.TimeProbe;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MmUtil {

	private static final String		KEY_SEPARATOR = " - ";

	/** titles of the mm with their key, e.g. "J - title" */
	private static String[]			mmTitles;
	/** titles of the extern (own) mm */
	private static String[]			extMmTitles;

	/** for all mm */
	private static String[]			mmAddon;

	/** for all mm, including individual */
	private static String[]			showAllTitle;

	/** for licensed mm-versions */
	private static String[]			showLicensedTitle;

	/** map medication name to its mm information */
	private static Map<String, MmHeader>	showMedis = new HashMap<>((int) Math.ceil(4400.0/0.6));

	private MmUtil() {}
	
	//....... file-names for project (manuell) ......................................................................

	/**
	 * Filename (without extension)
	 *
	 * @param mmIndex
	 * @return
	 */
	public static String getFilenameHelpShow(int mmIndex) {
		String		fname;
		// Indices 1..33 map to the same help number; 34..43 are the own MMs and map to 1..10, e.g.
		// index 35 gives DATA_HELP + 2. Anything else, including 0 and negatives, gets APP_HELP.
		if (mmIndex >= 1 && mmIndex <= 33) {
			fname = Constants.DATA_HELP + mmIndex;
		} else if (mmIndex < 44) {
			fname = Constants.DATA_HELP + (mmIndex - 33);
		} else {
			fname = Constants.APP_HELP;
		}
		return fname;
	}

	//....... URL ..................................................................................................

	/**
	 * Path and filename for an html. If nothing works: path and filename for jrt-file (as with getUrlTxtDat).
	 * <br><br>
	 * Order: external html, internal html, internal jrt.
	 *
	 * @param mmIndex
	 * @param name filename without extension
	 * @return
	 */
	public static URL getUrlHtmDat(int mmIndex, String name) {
		URL		url = null;
		// Built-in MMs (1..33) and indices from 44 up try the external data-path files first, then
		// the jar resource; 34..43 only look in the data path. Index 0 and negatives fall into the
		// second branch too.
		if ((mmIndex >= 1 && mmIndex <= 33) || mmIndex >= 44) {
			if (name.startsWith(Constants.DATA_HELP)) {
				String		status = GetDataFile.getDataPath();
				if (status != null && User.instance().getProperty("externalRubric", true)) {
					// The .htm is tried before the .txt of the same external name, and both come
					// before the built-in .jrh.
					url = FileProcedures.nameDirToUrl(status, "extern-" + name.toLowerCase() + ".htm");
					if (url == null) {
						url = FileProcedures.nameDirToUrl(status, "extern-" + name.toLowerCase() + ".txt");
					}
				}
			}
			if (url == null) {
				url = ClassLoader.getSystemResource("jrepdata/" + name.toLowerCase() + ".jrh");
			}
		} else if (mmIndex < 44) {
			String		status = GetDataFile.getDataPath();
			if (status != null) {
				url = FileProcedures.nameDirToUrl(status, name.toLowerCase() + ".htm");
			}
		}
		// If no html was found at all, the jrt/txt lookup runs with the same index, so the result
		// may be a text file rather than html.
		if (url == null) {
			url = getUrlTxtDat(mmIndex, name);
		}
		return url;
	}

	/**
	 * Path and filename for a jrt.
	 *
	 * @param mmIndex
	 * @param name filename without extension
	 * @return Filepath, if it exists
	 */
	public static URL getUrlTxtDat(int mmIndex, String name) {
		URL		url = null;
		if ((mmIndex >= 1 && mmIndex <= 33) || mmIndex >= 44) {
			if (name.startsWith(Constants.DATA_HELP)) {
				String		status = GetDataFile.getDataPath();
				if (status != null && User.instance().getProperty("externalRubric", true)) {
					// Here the "extern-" prefix is lowercased together with the name, unlike
					// getUrlHtmDat; the result is the same since the prefix is already lowercase.
					url = FileProcedures.nameDirToUrl(status, ("extern-" + name).toLowerCase()
							+ ".txt");
				}
			}
			if (url == null) {
				url = ClassLoader.getSystemResource("jrepdata/" + name.toLowerCase() + ".jrt");
			}
		} else if (mmIndex < 44) {
			String		status = GetDataFile.getDataPath();
			if (status != null) {
				url = FileProcedures.nameDirToUrl(status, name.toLowerCase() + ".txt");
			}
		}
		return url;
	}


	public static URL getUrlExtHtmDat(String name) {
		URL		url = null;
		String		status = GetDataFile.getDataPath();
		if (status != null && User.instance().getProperty("externalRubric", true)) {
			url = FileProcedures.nameDirToUrl(status, name.toLowerCase() + ".htm");
		}
		if (url == null) {
			url = getUrlExtTxtDat(name);
		}
		return url;
	}

	public static URL getUrlExtTxtDat(String name) {
		URL		url = null;
		String		status = GetDataFile.getDataPath();
		if (status != null && User.instance().getProperty("externalRubric", true)) {
			url = FileProcedures.nameDirToUrl(status, name.toLowerCase() + ".txt");
		}
		return url;
	}

	//....... link to a medication .................................................................................

	/**
	 * Search an html file (if necessary also jrt).
	 *
	 * @param mmIndex
	 * @param medName
	 * @param dynMM work with dynamic mm? (true=Yes)
	 * @return Filepath for the html file, if it exists
	 */
	public static URL getUrlHtmMed(int mmIndex, String medName, boolean dynMM) {
		String		key = medName.toLowerCase().trim();
		if (dynMM == false) {	// look up in the collected data
			if (showAllTitle == null) {
				getAllTitles();
			}
			// getAllTitles logs and swallows exceptions, so showAllTitle can still be null here.
			String		mmTit = showAllTitle[mmIndex];
			// hasNomedInfo fills the showMedis cache for this key, which getNomedData then reads.
			if (hasNomedInfo(key) == false) {
				return null;
			}
			List<MmData>		nomedList = getNomedData(key);
			if (nomedList != null) {
				for (MmData data : nomedList) {
					if (mmTit.equals(data.mmTitle)) {
						// The url was stored only for licensed MMs, so a matching but unlicensed
						// MM returns null as well.
						return data.url;	// null if not licensed
					}
				}
			}
			return null;
		}
		return getUrlHtmMedIntern(mmIndex, key, dynMM, false);
	}
	
	/**
	 * Find html (jar or jdir)<br>
	 * If not found, search jrt.
	 *
	 * @param mmIndex MM-index
	 * @param medName medication name (but not lowercase) + sometimes an appended strength
	 * @param dynMM work with dynamic mm? (true=Yes)
	 * @param skipJrt only non-dynamic html, no jrt
	 * @return Filepath for the html file, if it exists
	 */
	private static URL getUrlHtmMedIntern(int mmIndex, String medName, boolean dynMM,
			boolean skipJrt) {
		URL		url = null;
		if (medName != null && medName.length() > 0) {
			// Reserved device names are renamed first, so "nul" and "con" look up "nul-" and
			// "con-".
			String		medName2 = getFilenameFromMedi(medName);
			if (mmIndex >= 1 && mmIndex <= 33) {
				// Lookup order for built-in MMs: dynamic .jrh (only when dynMM and not skipJrt),
				// static .jrh, then .jrt unless skipJrt.
				if (dynMM && skipJrt == false) {
					url = ClassLoader.getSystemResource("jrmma" + mmIndex + "/" + "dyn" + "/"
							+ medName2 + ".jrh");
				}
				if (url == null) {
					url = ClassLoader.getSystemResource("jrmma" + mmIndex + "/" + medName2
							+ ".jrh");
				}
				if (url == null && skipJrt == false) {
					url = getUrlTxtMed(mmIndex, medName2);
				}
			} else if (mmIndex < 44) {
				String		status = GetDataFile.getDataPath();
				if (status != null && User.instance().getProperty("externalRubric", true)) {
					if (dynMM && skipJrt == false) {
						// For own MMs a .pdf wins over an .htm, and a dynamic file over a static
						// one of the same type.
						url = FileProcedures.nameDirToUrl(status, "mm" + (mmIndex - 33), "dyn",
								medName2 + ".pdf");
					}
					if (url == null) {
						url = FileProcedures.nameDirToUrl(status, "mm" + (mmIndex - 33),
								medName2 + ".pdf");
					}
					if (url == null && dynMM && skipJrt == false) {
						url = FileProcedures.nameDirToUrl(status, "mm" + (mmIndex - 33), "dyn",
								medName2 + ".htm");
					}
					if (url == null) {
						url = FileProcedures.nameDirToUrl(status, "mm" + (mmIndex - 33),
								medName2 + ".htm");
					}
					if (url == null && skipJrt == false) {
						// never dynamic jrt
						url = getUrlTxtMed(mmIndex, medName2);
					}
				}
			}
		}
		return url;
	}


	/**
	 * Path and filename for a jrt.
	 *
	 * @param mmIndex MM-index
	 * @param medName
	 * @return Filepath for the jrt file, if it exists
	 */
	public static URL getUrlTxtMed(int mmIndex, String medName) {
		URL		url = null;
		if (medName != null && medName.length() > 0) {
			String		medName2 = getFilenameFromMedi(medName);
			if (mmIndex >= 1 && mmIndex <= 33) {
				url = ClassLoader.getSystemResource("jrmma" + mmIndex + "/" + medName2 + ".jrt");
			} else if (mmIndex < 44) {
				String		status = GetDataFile.getDataPath();
				if (status != null && User.instance().getProperty("externalRubric", true)) {
					url = FileProcedures.nameDirToUrl(status, "mm" + (mmIndex - 33),
							medName2 + ".txt");
				}
			}
		}
		return url;
	}

	/**
	 * Prefixes each non-empty title from index 1 to 43 with its key from mm-links.csv, e.g. "J -
	 * title". The array is changed in place, and index 0 is left as it is. It returns null when
	 * every title is empty.
	 */
	private static String[] getMmTitlesWithChar(String[] mmTit) {
		// Find character for MM
		int		cntMM	= 0;
		for (int i = 1; i < 44; i++) {
			if (mmTit[i].length() > 0) {
				cntMM++;
				if (mmTit[i].length() > 0) {
					// An index with no row in mm-links.csv gets an empty key, giving " - title";
					// prepareTitlesToSave still strips that prefix.
					mmTit[i] = getMmKey(i) + " - " + mmTit[i];
				}
			}
		}
		if (cntMM < 1) {
			return null;
		}
		return mmTit;
	}

	/**
	 * Evaluates the MM-Info-files.
	 *
	 * @return titles; default titles where there is no file; null on error
	 */
	public static String[] getExtMMTitles() {
		if (extMmTitles == null) {
			try {
				// Nine own-MM slots, for indices 34..42, each with a numbered default title so a
				// missing MM-Info file still leaves a title.
				String[]	mmTit = new String[9];
				for (int i = 0; i < mmTit.length; i++) {
					mmTit[i] = StringResource.getString("mm_own_title") + " " + (i + 1);
				}
				for (int j = 0; j < mmTit.length; j++) {
					URL			url = getUrlTxtMed(j + 33 + 1, "MM-Info".toLowerCase());
					if (url != null) {
						FileLn		fr = GetDataFile.getDataFileRd(url);
						if (fr.isOpenRead()) {
							// Only the first line of MM-Info is the title. A file with no lines
							// would throw here and leave extMmTitles null, so the next call tries
							// again.
							mmTit[j] = fr.readLn().trim();
							fr.close();
						}
					}
				}
				extMmTitles = mmTit;
			} catch (Exception e) {
				Log.write(2, MmUtil.class.getName(), "getExtMMTitles", e);
			}
		}
		return extMmTitles;
	}

	/**
	 * Content of mm-links.csv
	 */
	private static ArrayList<String[]>	mmLinkFile	= new ArrayList<>();

	/**
	 * Reads mm-links.csv (lazy) from the data path or else from the built-in resources
	 *
	 * @return
	 */
	private static ArrayList<String[]> getMmLinkFile() {
		// An empty list counts as "not loaded", so when no file could be read, every call tries to
		// read it again.
		if (mmLinkFile.size() == 0) {
			FileCsv			fCsv = new FileCsv();
			String			rd = "mm-links.csv";
			String			srcDir = GetDataFile.getDataPath();
			if (srcDir != null) {
				fCsv = GetDataFile.getCsvFileRd(FileProcedures.nameDirToUrl(srcDir, rd));
			}
			if (fCsv.isOpenRead() == false) {
				fCsv = GetDataFile.getCsvFileRd(FileProcedures.systemResourceToUrl("jrepdata/"
						+ rd));
			}
			if (fCsv.isOpenRead()) {
				String[]		fLine = fCsv.readCSVLine();
				while (fLine != null) {
					// Blank lines and lines whose first cell starts with '#' are dropped.
					if (fLine.length > 0 && fLine[0].length() > 0 && fLine[0].charAt(0) != '#') {
						// skip comments
						mmLinkFile.add(fLine);
					}
					fLine = fCsv.readCSVLine();
				}
				fCsv.close();
			}
		}
		return mmLinkFile;
	}

	/**
	 * Read letter(s) according to MM number from MM-file.
	 *
	 * @param mmIndex MM-index
	 * @return key
	 */
	private static String getMmKey(int mmIndex) {
		for (String[] line : getMmLinkFile()) {
			// Column 0 holds the key and column 1 the MM index as text; the first matching row
			// wins.
			if (("" + mmIndex).equals(line[1])) {
				return line[0];
			}
		}
		return "";
	}

	/**
	 * Read the MM number matching a character from the MM-file.
	 *
	 * @param c
	 * @return index value; -1 if not found
	 */
	public static int getMmIndex(char c) {
		// Keys are matched in upper case, so 'j' and 'J' find the same MM. A non-numeric index
		// column throws NumberFormatException.
		String		ch = ("" + c).toUpperCase();
		for (String[] line : getMmLinkFile()) {
			if (line[0].equals(ch)) {
				return Integer.parseInt(line[1]);
			}
		}
		return -1;
	}

	/**
	 * Creates (if missing) and opens the files of an own MM.
	 *
	 * @param mmIndex
	 * @param medName
	 */
	public static void editExtMM(int mmIndex, String medName) {
		String		fmed = getFilenameFromMedi(medName);
		String		srcDir = GetDataFile.getDataPath();
		String		mmTitle = "";
		if (srcDir != null && User.instance().getProperty("externalRubric", true)) {
			String		dirName = FileProcedures.addDirName(srcDir, "mm" + mmIndex);
			String		fname = FileProcedures.addDirName(dirName, 
					"MM-Info".toLowerCase() + ".txt");
			FileProcSync.makeDir(dirName);
			// MM-Info is created only once per MM folder; its title is the template's first line
			// with the MM index appended. When it already exists, mmTitle stays empty, so {MM} in
			// the medication template becomes empty.
			if (FileProcedures.exists(fname) == false) {
				// create MM-Info
				FileLn			fReadJrt = GetDataFile.getDataDirFileRd(
						"MM-Info".toLowerCase() + ".jrt");
				if (fReadJrt.isOpenRead()) {
					FileLn			fWrTxt = GetDataFile.getMmHtmlWr(fname);
					if (fWrTxt.isOpenWrite()) {
						mmTitle = fReadJrt.readLn() + " " + mmIndex;
						String		line = mmTitle;
						while (line != null) {
							fWrTxt.writeLn(line);
							line = fReadJrt.readLn();
						}
						fWrTxt.close();
					}
					fReadJrt.close();
				}
				FileLn			fReadJrh = GetDataFile.getDataDirFileRd(
						"MM-Info".toLowerCase() + ".jrh");
				FileLn			fWrHtm = GetDataFile.getMmHtmlWr(FileProcedures.addDirName(dirName,
						"MM-Info".toLowerCase() + ".htm"));
				copyFileReplaceStrings(fReadJrh, fWrHtm, mmTitle, fname, null);
				// clear saved mm
				showMedis.remove(medName.toLowerCase().trim());
				// start htm-file
				new StartEkit(dirName, "MM-Info".toLowerCase() + ".htm", 20);
			}
			// The medication file is created only when RubricUtil returns at least two names; the
			// editor is still started for it either way.
			if (FileProcedures.exists(dirName, fmed.toLowerCase() + ".htm") == false) {
				// create medication file
				String[]		medNames = RubricUtil.getMedNameForRubric(medName);
				if (medNames != null && medNames.length >= 2) {
					FileLn			fReadJrh = GetDataFile.getDataDirFileRd(
							"MM-Template".toLowerCase() + ".jrh");
					FileLn			fWrHtm = GetDataFile.getMmHtmlWr(FileProcedures.addDirName(
							dirName, fmed.toLowerCase() + ".htm"));
					copyFileReplaceStrings(fReadJrh, fWrHtm, mmTitle, null, medNames);
					// clear saved mm
					showMedis.remove(medName.toLowerCase().trim());
				}
			}
			// start htm-file
			new StartEkit(dirName, fmed.toLowerCase() + ".htm", 0);
		}
	}

	/**
	 * Copy file-lines, a line with constants will be partly replaced. Both files are closed afterwards.
	 *
	 * @param fRead File to read from
	 * @param fWrite File to write to
	 * @param mmName Name or key of MM
	 * @param fname Filename of MM-Info
	 * @param medNames Strings for filling {MED0} - {MED5} constants
	 */
	private static void copyFileReplaceStrings(FileLn fRead, FileLn fWrite, String mmName,
			String fname, String[] medNames) {
		if (fRead.isOpenRead() && fWrite.isOpenWrite()) {
			String		line = fRead.readLn();
			while (line != null) {
				line = StrProc.replaceAll(line, "{MM}", mmName);
				// {DATE} is formatted again for every line, so one copy can show two times if it
				// runs across a minute change.
				line = StrProc.replaceAll(line, "{DATE}", new SimpleDateFormat("dd.MM.yyyy HH:mm")
						.format(new Date()));
				line = StrProc.replaceAll(line, "{USER}", User.instance().getUserName());
				line = StrProc.replaceAll(line, "{FILE}", fname);
				if (medNames != null) {
					if (medNames.length >= 1 && medNames[0] != null) {
						line = StrProc.replaceAll(line, "{MED0}", medNames[0]);
					}
					if (medNames.length >= 2 && medNames[1] != null) {
						line = StrProc.replaceAll(line, "{MED1}", medNames[1]);
					}
					if (medNames.length >= 3 && medNames[2] != null) {
						line = StrProc.replaceAll(line, "{MED2}", medNames[2]);
					}
					if (medNames.length >= 4 && medNames[3] != null) {
						line = StrProc.replaceAll(line, "{MED3}", medNames[3]);
					}
					if (medNames.length >= 5 && medNames[4] != null) {
						line = StrProc.replaceAll(line, "{MED4}", medNames[4]);
					}
					if (medNames.length >= 6 && medNames[5] != null) {
						line = StrProc.replaceAll(line, "{MED5}", medNames[5]);
					}
				}
				// delete all not replaced remains
				line = StrProc.replaceAll(line, "{MED0}", "");
				line = StrProc.replaceAll(line, "{MED1}", "");
				line = StrProc.replaceAll(line, "{MED2}", "");
				line = StrProc.replaceAll(line, "{MED3}", "");
				line = StrProc.replaceAll(line, "{MED4}", "");
				line = StrProc.replaceAll(line, "{MED5}", "");
	
				fWrite.writeLn(line);
				line = fRead.readLn();
			}
		}
		// Both files are closed even when one of them failed to open.
		fRead.close();
		fWrite.close();
	}

	/**
	 * Convert from medName to filename, avoiding reserved device names.
	 *
	 * @param medName
	 * @return name for matching mm-file
	 */
	public static String getFilenameFromMedi(String medName) {
		// Only lowercase "nul" and "con" are renamed, after lowercasing, because they are reserved
		// device names on Windows.
		String		medName2 = medName.toLowerCase();
		if ("nul".equals(medName2)) {
			medName2 = "nul-";
		}
		if ("con".equals(medName2)) {
			medName2 = "con-";
		}
		return medName2;
	}
	//...............................................................................................................

	/**
	 * Read MM-list.
	 *
	 * @return mmTitles null if the number of entries is less than 1
	 */
	public synchronized static String[] getMmTitles() {
		if (mmTitles == null) {
			try {
				// 44 slots for indices 0..43; an index without an MM-Info file keeps an empty
				// title. The method is synchronized so the lazy fill runs only once at a time.
				String[]	mmTit = new String[44];
				for (int i = 0; i < mmTit.length; i++) {
					mmTit[i] = "";
					URL			url = getUrlTxtMed(i, "MM-Info".toLowerCase());
					if (url != null) {
						FileLn		fr = GetDataFile.getDataFileRd(url);
						if (fr.isOpenRead()) {
							mmTit[i] = fr.readLn().trim();
							fr.close();
						}
					}
				}
				// Null when no MM has a title; callers of prepareTitlesToSave then get a
				// NullPointerException, which getAllTitles catches and logs.
				mmTitles = getMmTitlesWithChar(mmTit);
			} catch (Exception e) {
				Log.write(2, MmUtil.class.getName(), "getMmTitles", e);
			}
		}
		return mmTitles;
	}
	
	/**
	 * @return mmAddon
	 */
	public static String[] getMmAddon() {
		if (mmAddon == null) {
			try {
				ArrayList<String>	mmAll = new ArrayList<>();
				URL			url = null;
				String		status = GetDataFile.getDataPath();
				if (status != null) {
					url = FileProcedures.nameDirToUrl(status, "mmaddon.txt");
				}
				if (url == null) {
					url = FileProcedures.systemResourceToUrl("eigene/mmaddon.txt");
				}
				FileLn			fd = GetDataFile.getDataFileRd(url);
				if (fd.isOpenRead()) {
					String		data = fd.readLn();
					while (data != null) {
						if (data.length() > 0) {
							mmAll.add(data);
						}
						data = fd.readLn();
					}
					fd.close();
				}
				// An unreadable file gives an empty array, not null, so it is never read again.
				mmAddon = new String[mmAll.size()];
				mmAll.toArray(mmAddon);
			} catch (Exception e) {
				Log.write(2, MmUtil.class.getName(), "getMmAddon", e);
			}
		}
		return mmAddon;
	}

	//...............................................................................................................

	/**
	 * Read the MM titles for combining with all individual mm.
	 */
	private static void getAllTitles() {
		try {
			if (showAllTitle == null) {
				// Both title arrays are indexed by MM index, and the code above assumes they have
				// the same length as each other.
				showAllTitle = prepareTitlesToSave(getMmTitles());
				showLicensedTitle = prepareTitlesToSave(User.instance().getMmTitles());
			}
		} catch (Exception e) {
			Log.write(2, MmUtil.class.getName(), "getData", e);
		}
	}

	/**
	 * Saves data in a datafile; takes long
	 */
	public synchronized static void getAllData() {
		try {
			getAllTitles();
			String[]		medAll = MmMedis.getMediArray();
			TimeProbe		start = new TimeProbe();
			Log.write(4, MmUtil.class.getName(),
					"Get mm-medi.csv: Searching for " + medAll.length + " medis in all MM.");
			for (String medName : medAll) {
				String		fmed = medName.toLowerCase().trim();
				boolean		probe = true;
				MmHeader	mmheader = new MmHeader();
				// Index 0 is never searched here; like hasNomedInfo and getNomedData this starts at 1.
				for (int j = 1; j < showAllTitle.length; j++) {
					// index 34 only if an earlier MM has information
					if (showAllTitle[j] != null && showAllTitle[j].length() > 0
							&& (j != 34 || mmheader.mmList != null)) {
						URL			url = getUrlHtmMedIntern(j, fmed, false, probe);
						start.partEnds(10, "checked url");
						if (url != null) {
							// The first hit is found with skipJrt=true (cheap html lookup only);
							// after it, probe is false and every later MM is searched in full, and
							// the hit itself is searched again with dynamic html and jrt allowed.
							if (probe) {
								start.partEnds(15, "checked second url");
								probe = false;
								url = getUrlHtmMedIntern(j, fmed, false, false);
							}
							if (mmheader.mmList == null) {
								mmheader.mmList = new ArrayList<>();
							}
							MmData	mmdata = new MmData();
							mmdata.mmTitle = showAllTitle[j];
							// An MmData is added for every MM with a file, but its url is set only
							// where the licensed title at the same index is non-empty, so
							// unlicensed MMs are listed without a link.
							if (showLicensedTitle[j] != null && showLicensedTitle[j].length() > 0) {
								mmdata.url = url;
							}
							mmheader.mmList.add(mmdata);
						}
						start.partEnds(20, "found");
					}
				}
				// Every medication gets an entry, even when no MM matched; mmList stays null then,
				// which hasNomedInfo reads as "known to have no information".
				showMedis.put(fmed, mmheader);
			}
			MmMedis.refreshMmMediFile(showMedis);
			start.partEnds(30, "refreshed mm-medi");
			RepMainMenu.enableMmMenus();
			Log.write(4, MmUtil.class.getName(), "Get mm-medi.csv: Found "
					+ showMedis.size() + " medis. " + start.getLogString());
		} catch (Exception e) {
			Log.write(2, MmUtil.class.getName(), "getData", e);
		}
	}

	/**
	 * Strips the key prefix and a leading dot from the titles.
	 *
	 * @param titles
	 * @return
	 */
	private static String[] prepareTitlesToSave(String[] titles) {
		String[]	mmTit = new String[titles.length];
		for (int j = 0; j < titles.length; j++) {
			mmTit[j] = titles[j];
			if (mmTit[j] != null && mmTit[j].length() > 0) {
				if (mmTit[j].contains(KEY_SEPARATOR)) {
					// Removes the "K - " key prefix, e.g. "J - Title" gives "Title".
					mmTit[j] = mmTit[j].substring(mmTit[j].indexOf(KEY_SEPARATOR)
							+ KEY_SEPARATOR.length()).trim();
				}
				// replace works only once per pair, so "   " (three spaces) becomes "  " (two
				// spaces) and not one.
				mmTit[j] = mmTit[j].replace("  ", " ");
				if (mmTit[j].charAt(0) == '.') {
					mmTit[j] = mmTit[j].substring(1);
				}
			}
		}
		return mmTit;
	}

	/**
	 * Is there information? After first use it bases on the data file.
	 *
	 * @param medName1 medication name (but not lowercase)
	 * @return true if there are info
	 */
	public static boolean hasNomedInfo(String medName1) {
		String		medName = medName1.toLowerCase().trim();
		if (showAllTitle == null) {
			getAllTitles();
		}
		if (showAllTitle != null) {
			MmHeader			medMMs = showMedis.get(medName);
			if (medMMs != null) {
				// A cached entry with a null list means "no info"; a non-null list, even an empty
				// one, means "has info".
				return medMMs.mmList != null;
			}
			medMMs = new MmHeader();
			for (int j = 1; j < showAllTitle.length; j++) {
				if (showAllTitle[j].length() > 0
						&& getUrlHtmMedIntern(j, medName, false, true) != null) {
					// The list is left empty on purpose; getNomedData sees the empty list and
					// fills it in on its first call.
					medMMs.mmList = new ArrayList<>();
					showMedis.put(medName, medMMs);
					return true;
				}
			}
			showMedis.put(medName, medMMs);
		}
		return false;
	}

	private static List<MmData> getNomedData(String medName1) {
		String		medName = medName1.toLowerCase().trim();
		MmHeader			medMMs = showMedis.get(medName);
		if (medMMs != null) {
			if (medMMs.mmList == null) {
				return null;
			}
			// An empty list means info exists but the MMs were not collected yet, so it falls
			// through and fills the list.
			if (medMMs.mmList.size() > 0) {
				return medMMs.mmList;
			}
		}
		if (showAllTitle != null && hasNomedInfo(medName)) {
			// entry set in hasNomedInfo
			medMMs = showMedis.get(medName);
			for (int j = 1; j < showAllTitle.length; j++) {
				if (showAllTitle[j] != null && showAllTitle[j].length() > 0) {
					URL			url = getUrlHtmMedIntern(j, medName, false, false);
					if (url != null) {
						MmData		mmdata = new MmData();
						mmdata.mmTitle = showAllTitle[j];
						if (showLicensedTitle[j] != null && showLicensedTitle[j].length() > 0) {
							mmdata.url = url;
						}
						medMMs.mmList.add(mmdata);
					}
				}
			}
			return medMMs.mmList;
		}
		return null;
	}

	public static String getNoMedHTML(String medName, boolean showInfo) {
		if (showAllTitle == null) {
			getAllTitles();
		}
		StringBuilder		text = new StringBuilder("<table border=0><tr><td>");
		// The font size setting is mapped in bands of four to HTML font sizes 3 to 7, e.g. 9 gives
		// size 5.
		int		size = User.instance().getProperty("fontDeltaNormal2", 3);
		if (size >= 16) {
			text.append("<font face=Arial size=7>\n");
		} else if (size >= 12) {
			text.append("<font face=Arial size=6>\n");
		} else if (size >= 8) {
			text.append("<font face=Arial size=5>\n");
		} else if (size >= 4) {
			text.append("<font face=Arial size=4>\n");
		} else {
			text.append("<font face=Arial size=3>\n");
		}
		String[]	medNames = RubricUtil.getMedNameForRubric(medName);
		if (medNames != null && medNames.length > 1) {
			text.append("<b>").append(medNames[0]).append("</b>").append("<br>")
					.append("<b>").append(medNames[1]).append("</b>");
		}
		if (medNames != null && medNames.length > 2) {
			text.append("<br>").append(medNames[2]);
		}
		if (medNames != null && medNames.length > 3 && medNames[3] != null) {
			text.append("<br>").append(medNames[3]);
		}
		if (medNames != null && medNames.length > 4 && medNames[4] != null) {
			text.append(" ").append(medNames[4]);
		}
		if (medNames != null && medNames.length > 5 && medNames[5] != null) {
			text.append(" ").append(medNames[5]);
		}
		if (showInfo) {
			text.append("<br><br>").append(StringResource.getString("mm_nomed_1"));
		} else {
			text.append("<br>");
		}
		List<MmData>	nomedList = getNomedData(medName);
		if (nomedList != null) {
			text.append("<br>").append(StringResource.getString("mm_nomed_1a"));
			for (MmData data : nomedList) {
				if (data.url != null) {
					text.append("<br>-&nbsp;<a href=\"").append(data.url.toExternalForm())
							.append("\">").append(data.mmTitle).append("</a>");
				} else {
					text.append("<br>-&nbsp;").append(data.mmTitle);
				}
			}
		}
		text.append("<br><br>").append(StringResource.getString("mm_nomed_2"));
		text.append("<br><br>").append(StringResource.getString("mm_nomed_3"));
		text.append("<br><br>").append(StringResource.getString("mm_nomed_4a"));
		text.append(GetDataFile.getDataPath());
		text.append(StringResource.getString("mm_nomed_4b"));
		text.append("\n");
	
		text.append("</td></tr></table>");
	
		return text.toString();
	}
	
	protected static class MmHeader {
		/** null = is already clear that no information exist */
		List<MmData>		mmList;
	}

	protected static class MmData {
		String				mmTitle;
		/** just for licensed mm's in the output */
		URL					url;
	}
}
