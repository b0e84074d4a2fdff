/*
 * Static helpers that find and read repertory data files and keep the results in shared caches.
 * Repertory numbers up to 33 resolve to bundled resources under jrepdata/, and higher numbers
 * resolve to own repertory files or to files in the data directory. Titles, medicine names, filter
 * phrases, repertory ids and polarity tables are built on first request and then served from
 * MemCache instances, while the rep-link table lives in a static list. Rubric lookups go through
 * RepDataPool and try the "++"-prefixed key before the plain one. getRepIndex depends on
 * getRepTitles and may load repertories to fill the id table that setRepId writes into.
 */
package ch.steph.reputil;

import ch.steph.apputil.User;
import ch.steph.repdata.RepData;
import ch.steph.repdata.RepDataLoader;
import ch.steph.repdata.RepDataPool;
import ch.steph.repdata.Rubric;
import ch.steph.util.FileCsv;
import ch.steph.util.FileCsvKey;
import ch.steph.util.FileLn;
import ch.steph.util.FileProcedures;
import ch.steph.util.GetDataFile;
import ch.steph.util.Log;
import ch.steph.util.MemCache;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

/**
 * RepUtil is a collection of static utility methods.
 */
public class RepUtil {

	/**
	 * Holds the titles, medicine array, filter table and repIdents under fixed string keys.
	 */
	private static final MemCache repUtilCache = MemCache.getInstance(MemCache.CacheType.REP_UTIL);

	/**
	 * Set by getFullMediArray from whichever medicine file URL it resolved, and stays empty until
	 * that method builds its list.
	 */
	public static String publicMediFileDate = "";
	/**
	 * If the file size is reported as "0", getFullMediArray replaces it with the number of
	 * medicine names read.
	 */
	public static String publicMediFileLength = "";

	/**
	 * Opens a repertory file, either from the bundled resources or as an own repertory.
	 */
	public static FileCsvKey openRepFile(int repNr) {
		// For example, 5 opens jrepdata/Rep5.jrr, while 34 is handed to getOwnRepRd(34).
		if (repNr <= 33) {

			String resPath = "jrepdata/";
			String fileName = "Rep" + repNr + ".jrr";

			return GetDataFile.getKeyFileRd(
					FileProcedures.systemResourceToUrl(resPath + fileName));
		}
		else {
			return GetDataFile.getOwnRepRd(repNr);
		}
	}

	public static FileCsv openTabbedFile(String resPath, String fileName) {
		// For example, ("a", "b") opens the resource a/b.jrr.
		return GetDataFile.getTabbedFileRd(FileProcedures.systemResourceToUrl(resPath + "/" + fileName + ".jrr"));
	}

	/**
	 * Gets an array of Strings, containing the repertory titles.
	 */
	public static synchronized String[] getRepTitles() {

		String[] retrTitlesArr = null;

		try {

			// The cached array is shared, which is why a copy is returned further down.
			retrTitlesArr = (String[]) repUtilCache.get("RepTitles");

			if (retrTitlesArr == null) {

				// Index 0 stays null and slots 1..43 are filled, so 1..33 come from bundled files
				// and 34..43 from own repertories.
				retrTitlesArr = new String[44];

				for (int i = 1; i < 44; i++) {

					FileCsvKey fileKey = openRepFile(i);

					// Set before the open check so the second loop can call length() on every slot
					// without a null check.
					retrTitlesArr[i] = "";

					if (fileKey.isOpenRead()) {

						String repFile1stLine = fileKey.readFirstLn(64);

						// The title is the first line up to the first ';'
						int pos = repFile1stLine.indexOf(";");
						// With pos > 0, a first line such as "Kent; x" gives "Kent", while a line
						// that starts with ';' is kept whole.
						if (pos > 0) {
							repFile1stLine = repFile1stLine.substring(0, pos).trim();
						}
						retrTitlesArr[i] = repFile1stLine;

						fileKey.close();
					}
				}

				int notNullTotal = 0;

				for (int i = 1; i < 44; i++) {

					if (retrTitlesArr[i].length() > 0) {
						notNullTotal++;
						// A key found in the rep-link table is prefixed, for example "K" gives "K
						// - Kent".
						String repKey = getRepKey(i);
						if (repKey.length() > 0) {
							retrTitlesArr[i] = repKey + " - " + retrTitlesArr[i];
						}
					}
				}

				// When no repertory could be opened nothing is cached, so the next call reads all
				// files again.
				if (notNullTotal < 1) {
					retrTitlesArr = null;
				}
				else {
					repUtilCache.put("RepTitles", retrTitlesArr);
				}
			}

			if (retrTitlesArr == null) return null;

			// Callers receive a copy, so changes they make do not reach the cached titles.
			String[] returnArr = new String[retrTitlesArr.length];
			System.arraycopy(retrTitlesArr, 0, returnArr, 0, retrTitlesArr.length);

			return returnArr;

		} catch (Exception e) {
			// On any exception the method logs it and returns null.
			Log.write(2, RepUtil.class.getName(), "getRepTitles", e);
		}

		return null;
	}

	private static FileCsv getPolarFile(int repNr) {

		// Bundled repertories first try extern-polarN.csv in the data directory, then the resource
		// PolarN.jrr, and return null if neither opens. Own repertories map to PolarM.csv with M =
		// repNr - 33 (35 gives Polar2.csv) and return that file even when it is not open.
		if (repNr <= 33) {

			String dataPath = GetDataFile.getDataPath();
			String fileNameCs;
			String fileName;
			URL fileUrl = null;

			FileCsv fileCsv;

			if (dataPath != null) {
				// The property defaults to true, so the external file is tried unless a user turns
				// it off.
				if (User.instance().getProperty("externalRubric", true)) {
					fileNameCs = "extern-polar" + repNr + ".csv";

					fileUrl = FileProcedures.nameDirToUrl(dataPath, fileNameCs);

					if (fileUrl != null) {
						fileCsv = GetDataFile.getCsvFileRd(fileUrl);

						if (fileCsv.isOpenRead()) {
							return fileCsv;
						}
					}
				}
			}

			String resPath = "jrepdata/";
			fileName = "Polar" + repNr + ".jrr";

			fileCsv = GetDataFile.getCsvFileRd(FileProcedures.systemResourceToUrl(resPath + fileName));

			if (fileCsv.isOpenRead()) {
				return fileCsv;
			}

		} else {
			String dataPath = GetDataFile.getDataPath();

			if (dataPath != null) {
				return GetDataFile.getCsvFileRd(
						FileProcedures.nameDirToUrl(dataPath, "Polar" + (repNr - 33) + ".csv"));
			}
		}

		return null;
	}

	/**
	 * Returns the second field of the first polarity row whose first field occurs in the key, or
	 * null when the key is empty, nothing matches or reading fails.
	 */
	private static String getPolarRubricFromFile(int repNr, String rubricKey) {

		ArrayList<String[]> polarList;

		try {

			if (rubricKey != null && rubricKey.length() > 0) {

				// The trailing space makes an entry match only when it is followed by a space or
				// the end of the key. For example, "Mind, Anger" becomes "mind, anger ", which
				// contains the entry "mind, anger ", but "mind, anger, violent " does not.
				rubricKey = rubricKey.toLowerCase() + ' ';

				String polarKey = "p-" + repNr;
				// Each repertory is cached under "p-" plus its number, and an empty list is cached
				// too when the file is missing, so that file is not read again.
				polarList = (ArrayList<String[]>) MemCache.getInstance(MemCache.CacheType.POLAR).get(polarKey);

				String tempString;

				if (polarList == null) {

					polarList = new ArrayList<>();

					FileCsv polarFile = getPolarFile(repNr);

					if (polarFile != null && polarFile.isOpenRead()) {

						// Read the polarFile to the dynamic array:
						String[] fields = polarFile.readCSVLine();

						while (fields != null) {

							// Only the first two fields are normalised: the match text gets the
							// same trailing space as the key, and the result is trimmed.
							for (int i = 0; i < fields.length && i < 2; i++) {
								if (i == 0) {
									fields[i] = fields[i].toLowerCase() + " ";
								}
								else {
									fields[i] = fields[i].toLowerCase().trim();
								}
							}
							polarList.add(fields);
							fields = polarFile.readCSVLine();
						}
						polarFile.close();
					}
					MemCache.getInstance(MemCache.CacheType.POLAR).put(polarKey, polarList);
				}

				if (polarList == null || polarList.size() <= 0) return null;

				// Find the polarity value from the array:
				for (String [] fields : polarList) {

					// Rows are checked in file order, so an earlier, shorter entry wins over a
					// later one it also contains.
					tempString = fields[0];

					if (rubricKey.contains(tempString)) {

						return fields[1];
					}
				}

				return null;
			}

			return null;

		} catch (Exception e) {
			Log.write(2, RepUtil.class.getName(), "exception in getPolarRubricFromFile: " + rubricKey, e);
		}

		return null;
	}

	public static Rubric getRubricFromAllRepFile(String rubricKey, int repNrDef) {

		// Trimming first keeps leading spaces from putting the first space at position 0.
		rubricKey = rubricKey.trim();
		int repNr = -1;
		Rubric retRubric;

		int pos = rubricKey.indexOf(" ");

		// The id before the first space needs at least two characters: "KT mind" looks up "KT",
		// but "K mind" leaves repNr at -1 and returns null. The full key, id included, is then
		// used for the rubric lookup.
		if (pos >= 2) {
			String key = rubricKey.substring(0, pos);
			repNr = getRepIndex(key, repNrDef);
		}

		if (repNr < 0) return null;

		RepData repFile = RepDataPool.getInstance().getRepFile(repNr);

		retRubric = getRubricFromRepWithChanged(repFile, rubricKey);

		return retRubric;
	}

	public static Rubric getRubricFromRepNoChanged(String rubricKey, int repNr) {

		// RepDataPool is only consulted for non-negative numbers.
		if (repNr < 0) return null;

		RepData repFile = RepDataPool.getInstance().getRepFile(repNr);

		return getRubricFromRepNoChanged(repFile, rubricKey);
	}

	public static Rubric getPolarRubric(Rubric rubric) {

		Rubric retRubric;

		if (rubric != null) {

			int repNr = rubric.getRepIndex();
			// The polarity table belongs to the rubric's own repertory, and the opposite key it
			// yields is looked up in that same repertory.
			String opposite = getPolarRubricFromFile(repNr, rubric.getRubricKey());

			if (opposite != null) {

				// Get the polar rubric from the original repertory:
				RepData repData = RepDataPool.getInstance().getRepFile(repNr);

				if (repData != null) {

					retRubric = getRubricFromRepWithChanged(repData, opposite);

					return retRubric;
				}
			}
		}

		return null;
	}

	private static Rubric getRubricFromRepWithChanged(RepData repData, String rubricKey) {

		Rubric retRubric = null;

		Log.write(4, RepUtil.class.getName(), "getRubricFromRepWithChanged: " + rubricKey);

		if (repData != null && rubricKey != null) {

			// Get the rubric from the original repertory with the changed key:

			if (!rubricKey.startsWith("++")) {
				// A "++" variant of the key is preferred, so a changed rubric wins over the
				// original; a key that already starts with "++" skips this step and is looked up
				// directly.
				retRubric = repData.getRubricWithKey("++" + rubricKey);
			}
			if (retRubric != null) {
				Log.write(4, RepUtil.class.getName(),
						"Found a: " + retRubric.getRubricKeyWithChangedExtension()
						);
				return retRubric;
			}

			// Get the rubric from the original repertory with the original key:

			retRubric = repData.getRubricWithKey(rubricKey);

			if (retRubric != null) {
				Log.write(4, RepUtil.class.getName(),
						"Found b: " + retRubric.getRubricKeyWithChangedExtension());
				return retRubric;
			}
		}

		return null;
	}

	private static Rubric getRubricFromRepNoChanged(RepData repData, String rubricKey) {

		Rubric retRubric;

		Log.write(4, RepUtil.class.getName(), "getRubricFromRepNoChanged: " + rubricKey);

		if (repData != null && rubricKey != null) {

			// Get the rubric from the original repertory with the original key:

			retRubric = repData.getRubricWithKey(rubricKey);

			if (retRubric != null) {
				Log.write(4, RepUtil.class.getName(),
						"Found c: " + retRubric.getRubricKeyWithChangedExtension());
				return retRubric;
			}
		}

		return null;
	}

	public static Rubric getOriginalRubric(Rubric rubric) {

		String key;
		Rubric retRubric;

		if (rubric != null) {

			key = rubric.getRubricKey();
			RepData origRepData = RepDataPool.getInstance().getRepFile(rubric.getRepIndex());

			// Looks up the plain key only, so any "++" changed version is not returned.
			retRubric = origRepData.getRubricWithKey(key);

			return retRubric;
		}
		return null;
	}

	/**
	 * Opens the bundled first ini file, or returns an unopened file if it cannot be read.
	 */
	public static FileCsv openFirstIniFile() {

		String resPath = "jrepdata/";
		String fileName = "first-ini" + ".jrr";

		FileCsv iniFile = GetDataFile.getCsvFileRd(FileProcedures.systemResourceToUrl(resPath + fileName));

		if (iniFile.isOpenRead()) {
			return iniFile;
		}
		else {
			// An unopened FileCsv is returned instead of null, so callers can test isOpenRead().
			return new FileCsv();
		}
	}

	/**
	 * Gets the sorted medicine names from the medi file in the data directory or, failing that,
	 * from the bundled resources.
	 */
	public static synchronized String[] getFullMediArray() {

		String[] copiedArray;
		String [] fields;
		FileCsv mediDataFile;
		ArrayList<String> tempMediList;
		Hashtable<String,String >filterTable;

		try {

			copiedArray = (String[]) repUtilCache.get("fullMediArray");

			if (copiedArray == null) {

				String resPath;
				String fileName;
				URL fileUrl = null;

				// Starting from an unopened file lets the check below fall back to the resource
				// when there is no data path.
				mediDataFile = new FileCsv();
				tempMediList = new ArrayList<>();
				filterTable = new Hashtable<>();

				String dataPath = GetDataFile.getDataPath();

				if (dataPath != null) {
					fileName = "arzneien.csv";
					fileUrl = FileProcedures.nameDirToUrl(dataPath, fileName);

					if (fileUrl != null) {
						mediDataFile = GetDataFile.getCsvFileRd(fileUrl);

						// Date and size are taken from the URL even if opening the file failed.
						publicMediFileDate = FileProcedures.getFileDate(fileUrl) + "";
						publicMediFileLength = FileProcedures.getFileSize(fileUrl) + "";
					}
				}

				if (!mediDataFile.isOpenRead()) {
					// Fallback: the bundled eigene/arzneien.csv.
					resPath = "eigene/";
					fileName = "arzneien.csv";
					fileUrl = FileProcedures.systemResourceToUrl(resPath + fileName);

					if (fileUrl != null) {
						mediDataFile = GetDataFile.getCsvFileRd(fileUrl);

						publicMediFileDate = FileProcedures.getFileDate(fileUrl) + "";
						publicMediFileLength = FileProcedures.getFileSize(fileUrl) + "";
					}
				}

				if (mediDataFile.isOpenRead()) {
					fields = mediDataFile.readCSVLine();

					while (fields != null) {
						// Rows with an empty first field or starting with '#' are skipped.
						if (fields[0].length() > 0 && fields[0].charAt(0) != '#') {
							tempMediList.add(fields[0]);	// Medicine name
							// store [1] as filterPhrase for [0]
							if (fields.length > 1 && fields[1] != null && fields[1].length() > 0) {
								// The filter key is the lowercased, trimmed name while the list
								// keeps the name as read; for a duplicate name the later row's
								// phrase replaces the earlier one, but both names stay in the
								// list.
								filterTable.put(fields[0].toLowerCase().trim(), fields[1].trim());
							}
						}
						fields = mediDataFile.readCSVLine();
					}
					if (tempMediList.size() > 0) {
						copiedArray = new String[tempMediList.size()];
						// Natural String order is case-sensitive, so uppercase names sort before
						// lowercase ones.
						Collections.sort(tempMediList);
						for (int i = 0; i < copiedArray.length; i++) {
							copiedArray[i] = tempMediList.get(i);
						}
					}
				}
				if ("0".equals(publicMediFileLength)) publicMediFileLength = copiedArray.length + "";

				// The array and the filter table are cached together, which getFullFilterTable
				// relies on.
				repUtilCache.put("fullMediArray", copiedArray);
				repUtilCache.put("fullFilterTable", filterTable);
			}

			return copiedArray;

		} catch (Exception e) {
			Log.write(2, RepUtil.class.getName(), "getFullMediArray", e);
		}

		return null;
	}

	/**
	 * get the filterPhrase for name
	 * @return Hashtable<String,String> of filterPhrases with key medi name
	 */
	public static Hashtable<String,String> getFullFilterTable() {

		Hashtable<String,String> filterTable;

		try {

			filterTable = (Hashtable<String, String>) repUtilCache.get("fullFilterTable");

			// The table only exists once getFullMediArray has run, so that method is called to
			// build and cache it.
			if (filterTable == null) {
				getFullMediArray();  // create the filterTable
				filterTable = (Hashtable<String, String>) repUtilCache.get("fullFilterTable");
			}

			return filterTable;

		} catch (Exception e) {
			Log.write(2, RepUtil.class.getName(), "getFullFilterTable", e);
		}

		return null;
	}

	/**
	 * Sets the id of the repertory with the given number.
	 */
	public static void setRepId(int repNr, String repId) {

		String[] repIdents;

		try {

			repIdents = getRepIdents();

			// The cache is only rewritten when the id changes. An index outside 0..44 or a null
			// repId raises an exception, which is logged, and the table is left as it was.
			if (!repId.equals(repIdents[repNr])) {

				repIdents[repNr] = repId;
				repUtilCache.put("repIdents", repIdents);
			}

		} catch (Exception e) {
			Log.write(2, RepUtil.class.getName(), "setRepId", e);
		}
	}

	/**
	 * Retrieves an array of Strings, containing the repertory ids.
	 */
	private static String[] getRepIdents() {

		String[] repIdents = null;

		try {

			repIdents = (String[]) repUtilCache.get("repIdents");

			if (repIdents == null) {

				// 45 slots cover indexes 0..44, and the empty array is cached at once so later
				// lookups find it.
				repIdents = new String[45];
				repUtilCache.put("repIdents", repIdents);
			}

			return repIdents;

		} catch (Exception e) {
			Log.write(2, RepUtil.class.getName(), "getRepIdents", e);
		}

		return null;
	}

	/**
	 * Gets the repertory index, using the repertory id.
	 */
	public static int getRepIndex(String repId, int repIdDefault) {

		int repIndex = repIdDefault;
		int i;

		String[] repTitles;
		String[] repIdents;

		if (repId != null) {

			if (repId.startsWith("++")) {
				repId = repId.substring("++".length());
			}

			repTitles = getRepTitles();
			repIdents = getRepIdents();

			// The default is tried first only if it lies inside the id table and has a non-empty
			// title.
			if (repIndex < repIdents.length && repIndex >= 0
					&& repTitles[repIndex] != null && repTitles[repIndex].length() > 0) {
				if (repIdents[repIndex] == null) {
					RepData repData = new RepData(repIndex);
					new RepDataLoader(repData);
					// The id table is read again after the loader runs, since its id may have been
					// filled meanwhile.
					repIdents = getRepIdents();
				}

				if (repIdents[repIndex] != null) {
					if (repIdents[repIndex].equals(repId)) {
						return repIndex;
					}
				}
			}
			for (i = 0; i < repIdents.length; i++) {
				if (repIdents[i] != null) {
					if (repIdents[i].equals(repId)) {
						return i;
					}
				}
			}
			// An id that is never matched causes every titled repertory's header to be loaded.
			for (i = 1; i < 44; i++) {
				if (repTitles[i] != null && repTitles[i].length() > 0) {
					RepData repData = RepDataPool.getInstance().getRepHeader(i);
					new RepDataLoader(repData);

					repIdents = getRepIdents();

					if (repIdents[i] != null) {
						if (repIdents[i].equals(repId)) {
							return i;
						}
					}
				}
			}
			return repIdDefault;
		}
		return repIdDefault;
	}

	/**
	 * Filled once from the first readable file; if none can be read it stays empty and each call
	 * tries again.
	 */
	private static ArrayList<String[]> repLinkFile = new ArrayList<>();
	private static ArrayList<String[]> getRepLinkFile() {

		if (repLinkFile.size() == 0) {

			FileCsv dataFile = new FileCsv();
			String fileName;

			fileName = "rep-links.csv";
			String dataPath = GetDataFile.getDataPath();

			if (dataPath != null) {
				dataFile = GetDataFile.getCsvFileRd(FileProcedures.nameDirToUrl(dataPath, fileName));
			}

			// A rep-links.csv in the data directory takes precedence over the bundled one.
			if (!dataFile.isOpenRead()) {

				String resPath = "jrepdata/";

				dataFile = GetDataFile.getCsvFileRd(
						FileProcedures.systemResourceToUrl(resPath + fileName));
			}

			if (dataFile.isOpenRead()) {

				// Read the linkFile to the dynamic array:
				String[] fields = dataFile.readCSVLine();

				while (fields != null) {
					// Empty rows, rows with an empty first field and '#' lines are ignored.
					if (fields.length > 0 && fields[0].length() > 0 && fields[0].charAt(0) != '#') {
						repLinkFile.add(fields);
					}
					fields = dataFile.readCSVLine();
				}
				dataFile.close();
			}
		}

		return repLinkFile;
	}

	/**
	 * Reads a tab-separated file from the data directory into rows, skipping '#' and
	 * empty-first-field rows, and returns an empty list when there is no data path or the file
	 * cannot be read.
	 */
	public static List<List<String>> getExternalTabbedFile(String fileName) {

		List<String> fields;
		FileCsv inFileCsv;
		List<List<String>> externalData = new ArrayList<>();

		inFileCsv = new FileCsv('\t');
		String dataPath = GetDataFile.getDataPath();

		if (dataPath != null) {
			inFileCsv = GetDataFile.getTabbedFileRd(FileProcedures.nameDirToUrl(dataPath, fileName));
		}

		if (inFileCsv.isOpenRead()) {
			// Read the inFile to the ListArray
			fields = inFileCsv.readCSVList();
			while (fields != null) {
				if (!fields.isEmpty() && fields.get(0).length() > 0 && fields.get(0).charAt(0) != '#') {
					externalData.add(fields);
				}
				fields = inFileCsv.readCSVList();
			}
			inFileCsv.close();
		}
		return externalData;
	}

	public static FileLn getExternalFileWr(String fileName) {

		// Without a data path this unopened FileLn is what the caller receives.
		FileLn outFile = new FileLn();

		String dataPath = GetDataFile.getDataPath();

		if (dataPath != null) {
			outFile = GetDataFile.getCsvFileWr(FileProcedures.addDirName(dataPath, fileName), false);
		}

		return outFile;
	}

	/**
	 * Retrieves a repertory's key, using the repertory number.
	 */
	private static String getRepKey(int repIndex) {

		ArrayList<String[]> linkFile = getRepLinkFile();
		for (String[] fields : linkFile) {
			// Rows hold the key in field 0 and the index as text in field 1; for example, the row
			// "K,5" makes getRepKey(5) return "K".
			if ((repIndex + "").equals(fields[1])) {
				return fields[0];
			}
		}

		return "";
	}

	/**
	 * Gets the repertory index, using the repertory key.
	 */
	public static int getRepIndex(String repKey) {

		ArrayList<String[]> linkFile = getRepLinkFile();
		for (String[] fields : linkFile) {
			if (fields[0].equals(repKey)) {
				// The reverse of getRepKey: the first row whose key matches gives the index, 0
				// means not found, and a non-numeric second field makes parseInt throw.
				return Integer.parseInt(fields[1]);
			}
		}

		return 0;
	}

	/**
	 * Get the rubric change counter of a repertory, zero-padded to five digits
	 * @return counter as String
	 */
	public static String getSingleCounterForRubric(int repIndex) {

		// An unset counter reads as 1; for example, 42 becomes "00042", and values longer than
		// five digits are returned unchanged.
		long clubCount = User.instance().getProperty(
				"repChangeCounter" + repIndex, 1);

		StringBuilder sb = new StringBuilder(clubCount + "");
		while (sb.length() < 5) sb.insert(0, '0');
		return sb.toString();
	}

	/**
	 * Increases the rubric change counter of a repertory by 1
	 */
	public static void saveSingleCounterForRubric(int index) {
		long counter = User.instance().getProperty(
				"repChangeCounter" + index, 1);
		// An unset counter counts as 1, so the first save stores 2.
		User.instance().setProperty("repChangeCounter" + index, (long) (counter + 1));
	}

}
