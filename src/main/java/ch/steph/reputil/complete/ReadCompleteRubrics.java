/*
 * Loads a repertory from tab-separated tables in one location and turns its rubric tree into
 * Rubric objects. The constructor runs a fixed sequence: the tree from "main", rep ids, medicines
 * from "remid", authors from an external file and then from "authors", weights from "remlist",
 * name casing, and cross references from "xrefs". Later steps find the entries built by earlier
 * ones through the id maps. After loading, getRepEntries flattens the tree, getLinkedRubrics and
 * getMediAndAuthors answer per-rubric queries from the same maps, and generateFile writes a loaded
 * repertory out as CSV.
 */
package ch.steph.reputil.complete;

import ch.steph.repdata.MediValues;
import ch.steph.repdata.RepData;
import ch.steph.repdata.RepDataPool;
import ch.steph.repdata.Rubric;
import ch.steph.reputil.ReadRubrics;
import ch.steph.reputil.RepUtil;
import ch.steph.util.FileCsv;
import ch.steph.util.FileLn;
import ch.steph.util.GetDataFile;
import ch.steph.util.Log;
import ch.steph.util.TimeProbe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReadCompleteRubrics implements ReadRubrics, Serializable {
	private final String repIdent;
	private final String location;
	private final int repIndex;
	private final boolean doLog;
	private final TimeProbe timeProbe;
	private int loadCount;
	private final Map<Integer, MainEntry> mainById;
	private final List<MainEntry> mainList; // root
	private final Map<Integer, MediEntry> mediById;
	private final List<MediEntry> mediList;
	/**
	 * Medicine names passed in by the caller; when present, getMediArray returns them instead of
	 * names read from remid.
	 */
	private final String[] jRepMediArray;
	/**
	 * Number of accepted values per medicine position, indexed like mediList and sized at the end
	 * of readMedis.
	 */
	private int[] localMediCount;
	/**
	 * Names built once from mediList, used only when no names were passed in.
	 */
	private String[] localMediArray;
	private Map<Integer, AuthorEntry> authorsById;
	private List<AuthorEntry> authorsList;

	/**
	 * Instantiates new complete rubrics from separate tables.
	 *
	 * @param repIdent    the rep ident
	 * @param location    the location
	 * @param repIndex    the rep index
	 * @param initMedis   maybe a list of medis from jRep
	 * @param repOnWebSrv
	 * @param doLog
	 * @param timeProbe
	 */
	public ReadCompleteRubrics(final String repIdent, final String location, int repIndex,
			final String[] initMedis, boolean repOnWebSrv, boolean doLog, TimeProbe timeProbe) {
		super();

		this.repIdent = repIdent;
		this.location = location;
		this.repIndex = repIndex;
		jRepMediArray = initMedis;
		this.doLog = doLog;
		this.timeProbe = timeProbe;

		loadCount = 0;
		mainById = new HashMap<>(200000); // local storage
		mainList = new ArrayList<>(50);
		mediById = new HashMap<>(2000);
		mediList = new ArrayList<>(2000);

		// The order is required. Rep ids need the complete tree, and readExternalAuthors creates
		// the author maps that readInternalAuthors fills. setMediWeight needs the medicine
		// positions and both author tables. It also fills localMediCount, which adaptMediNames
		// then reads, and the xrefs need every main entry to exist.
		readMain(repOnWebSrv);
		setRepIdRoot();
		readMedis();
		readExternalAuthors();
		readInternalAuthors();
		setMediWeight(repOnWebSrv);
		adaptMediNames();
		readXref();
	}

	/**
	 * Read main.
	 */
	private void readMain(boolean repOnWebSrv) {
		if (mainById.size() == 0) {
			FileCsv csvFile = RepUtil.openTabbedFile(location, "main");
			if (csvFile.isOpenRead()) {
				List<String> list = csvFile.readCSVList();
				while (list != null) {
					// Columns used: 0 id, 1 hierarchy, 2 parent id, 5 text and 8 the comma list
					// holding stat.
					int id = parsePositiveInteger(list.get(0));
					int hierarchy = parsePositiveInteger(list.get(1));
					MainEntry parentEntry = null;
					String text = list.get(5);
					text = text.replace("schl.", "agg.").replace("bess.", "amel.");
					if (hierarchy > 0) {
						int parentId = parsePositiveInteger(list.get(2));
						// A parent must appear earlier in the file. Otherwise the lookup gives
						// null, and the row is logged below and left out of the tree, though it
						// still goes into mainById.
						parentEntry = mainById.get(parentId);
					} else if (repOnWebSrv == false) {
						// Only top-level text is upper-cased, and only when the repertory is not
						// served from the web server.
						text = text.toUpperCase();
					}
					MainEntry mainEntry = new MainEntry(id, hierarchy, parentEntry, text, list.get(8));
					if (doLog) {
						timeProbe.partEnds(25, "new cr entry");
					}
					if (parentEntry != null) {
						parentEntry.addChild(mainEntry);
						if (doLog) {
							timeProbe.partEnds(26, "add cr child");
						}
					} else {
						if (hierarchy == 0) {
							mainList.add(mainEntry);
						} else {
							Log.write(2, getClass().getName(),
									"no parent and hierarchy > 0. Id: " + mainEntry.getId() + ", text: " + mainEntry.getText());
						}
						if (doLog) {
							timeProbe.partEnds(27, "add cr parent");
						}
					}
					mainById.put(id, mainEntry);
					loadCount++;
					// Memory is checked on the 1st, 1001st, 2001st and every further thousandth
					// row.
					if (loadCount % 1000 == 1) {
						RepDataPool.getInstance().checkMemory();
						if (doLog) {
							timeProbe.partEnds(23, "load file: mem checked");
						}
					}
					list = csvFile.readCSVList();
				}
			}
		}
	}

	private void setRepIdRoot() {
		// Roots are numbered from 1 in file order. With repIdent "K" and 12 roots, the third root
		// becomes "K 03".
		int idCount = 1;
		for (MainEntry mainEntry : mainList) {
			setRepIds(mainEntry, repIdent, idCount, mainList.size(), true);
			idCount++;
		}
	}

	/**
	 * Read medis.
	 */
	private void readMedis() {
		if (mediById.size() == 0) {
			FileCsv csvFile = RepUtil.openTabbedFile(location, "remid");
			// The placeholder takes position 0, so real medicines start at position 1;
			// getMediArray sets the matching name slot to null.
			MediEntry dummyMediEntry = new MediEntry(0, 0, "null");
			mediList.add(dummyMediEntry);
			int mediCount = 1;
			if (csvFile.isOpenRead()) {
				List<String> list = csvFile.readCSVList();
				while (list != null) {
					int id = parsePositiveInteger(list.get(0));
					MediEntry medi = new MediEntry(id, mediCount, list.get(1));
					mediCount++;
					mediById.put(id, medi);
					mediList.add(medi);
					if (doLog) {
						timeProbe.partEnds(28, "new cr medi");
					}
					list = csvFile.readCSVList();
				}
			}
		}
		// Sized from mediList even when remid cannot be opened, so there is always at least the
		// placeholder slot.
		localMediCount = new int[mediList.size()];
	}

	private void readInternalAuthors() {
		FileCsv csvFile = RepUtil.openTabbedFile(location, "authors");
		int placeCount = 1;
		// New internal authors are accepted only while authorsById has fewer than two entries,
		// that is when the external file added no author beside the id-0 placeholder.
		boolean accepted = authorsById.size() < 2;
		if (csvFile.isOpenRead()) {
			List<String> list = csvFile.readCSVList();
			while (list != null) {
				if (list.size() < 2) {
					// no name
					list = csvFile.readCSVList();
					continue;
				}
				int authorId = parsePositiveInteger(list.get(0));
				// Authors already loaded from the external file keep their entry and accepted
				// flag; only their sort place is set here. Every row, new or known, is added to
				// authorsList in file order, so a repeated id appears twice and keeps the later
				// place.
				AuthorEntry authorEntry = authorsById.get(authorId);
				if (authorEntry == null) {
					if (list.size() < 3) {
						authorEntry = new AuthorEntry(authorId, list.get(1), "", accepted);
					} else {
						authorEntry = new AuthorEntry(authorId, list.get(1), list.get(2), accepted);
					}
					authorsById.put(authorId, authorEntry);
				}
				authorEntry.setSortPlace(placeCount++);
				authorsList.add(authorEntry);
				list = csvFile.readCSVList();
			}
		}
	}

	private void readExternalAuthors() {
		authorsById = new HashMap<>();
		authorsList = new ArrayList<>();
		// Id 0 is the default author used when a remlist row names none, and it is always
		// accepted.
		AuthorEntry authorEntry = new AuthorEntry(0, "null author", "", true);
		authorsById.put(0, authorEntry);
		List<List<String>> externalTabbedFile = RepUtil.getExternalTabbedFile(repIdent + "_authors.txt");
		// Every external author is accepted; rows with fewer than two columns are skipped.
		if (externalTabbedFile.size() > 0) {
			for (List<String> list : externalTabbedFile) {
				if (list.size() < 2) {
					// no name
					continue;
				}
				int authorId = parsePositiveInteger(list.get(0));
				if (list.size() < 3) {
					authorsById.put(authorId, new AuthorEntry(authorId, list.get(1), "", true));
				} else {
					authorsById.put(authorId, new AuthorEntry(authorId, list.get(1), list.get(2), true));
				}
			}
		}
	}

	public boolean hasAuthors() {
		// authorsList holds only rows read from the authors table, so more than one such row is
		// needed.
		return authorsList.size() > 1;
	}

	public List<AuthorEntry> getAuthorsList() {
		return authorsList;
	}

	public FileLn getExternalAuthorFile() {
		return RepUtil.getExternalFileWr(repIdent + "_authors.txt");
	}

	/**
	 * Splits a comma list of ids and keeps each id whose author exists and is accepted. "3,9"
	 * checks 3 and then 9 after the loop. An empty segment, as after a trailing comma, parses to 0
	 * and so yields the placeholder author.
	 */
	private List<Integer> hasAcceptedAuthors(final String authorsString) {
		List<Integer> acceptAuthorsList = new ArrayList<>();
		int n0 = 0;
		int n1 = 0;
		while (n1 >= 0) {
			n1 = authorsString.indexOf(',', n0);
			if (n1 < 0) {
				break;
			}

			int authorid = parsePositiveInteger((authorsString.substring(n0, n1)));
			AuthorEntry authorEntry = authorsById.get(authorid);
			if (authorEntry != null && authorEntry.isAccepted()) {
				acceptAuthorsList.add(authorid);
			}

			n0 = n1 + 1;
		}
		if (n0 <= authorsString.length()) {
			// last id
			int authorid = parsePositiveInteger((authorsString.substring(n0)));
			AuthorEntry authorEntry = authorsById.get(authorid);
			if (authorEntry != null && authorEntry.isAccepted()) {
				acceptAuthorsList.add(authorid);
			}
		}
		return acceptAuthorsList;
	}

	/**
	 * Reads only digit characters and skips all others, so "12a3" gives 123, "-5" gives 5, and an
	 * empty or digit-free string gives 0.
	 */
	private int parsePositiveInteger(final String intStr) {
		int id = 0;
		for (int i = 0; i < intStr.length(); i++) {
			char ch = intStr.charAt(i);
			if (ch >= '0' && ch <= '9') {
				id *= 10;
				id += ch - '0';
			}
		}
		return id;
	}

	private void setMediWeight(boolean repOnWebSrv) {
		FileCsv csvFile = RepUtil.openTabbedFile(location, "remlist");
		if (csvFile.isOpenRead()) {
			List<String> list = csvFile.readCSVList();
			while (list != null) {
				// Columns used: 0 main id, 1 medicine id, 2 weight, and 4 and 5 author lists.
				int mainId = parsePositiveInteger(list.get(0));
				int mediId = parsePositiveInteger(list.get(1));
				int weight = parsePositiveInteger(list.get(2));
				if (repOnWebSrv == false) { // shift +1
					weight += 1;
				}
				MainEntry mainEntry = mainById.get(mainId);
				MediEntry mediEntry = mediById.get(mediId);
				if (mainEntry == null) {
					Log.write(2, getClass().getName(), "setMediWeight: Entry by Id not found. mainId: " + mainId + ", mediId: " + mediId);
				} else if (mediEntry == null) {
					Log.write(2, getClass().getName(), "setMediWeight: Medi by Id not found. mainId: " + mainId + ", mediId: " + mediId);
				} else {
					List<Integer> acceptedAuthors;
					// Column 5 takes precedence over column 4. With neither, the default author 0
					// is used, so such a row counts only while author 0 is accepted.
					if (list.size() > 5 && list.get(5).length() > 0) {
						acceptedAuthors = hasAcceptedAuthors(list.get(5));
					} else if (list.size() > 4 && list.get(4).length() > 0) {
						acceptedAuthors = hasAcceptedAuthors(list.get(4));
					} else {
						acceptedAuthors = hasAcceptedAuthors("0"); // default author id
					}
					// A row without an accepted author adds neither a value nor a count.
					if (acceptedAuthors.size() > 0) {
						mainEntry.setValue(weight, mediEntry.getPos(), mediList.size(), acceptedAuthors);
						localMediCount[mediEntry.getPos()]++;
						if (doLog) {
							timeProbe.partEnds(29, "set cr medi value");
						}
					}
					if (doLog) {
						timeProbe.partEnds(30, "checked cr medi value");
					}
				}
				list = csvFile.readCSVList();
			}
		}
	}

	private void adaptMediNames() {
		// Names of medicines with more than 1000 values become all upper case, and those with 101
		// to 1000 get a capital first letter. The array from getMediArray is changed in place, a
		// caller-supplied one included. Slot 0 never gets a count, so its null name is never
		// touched.
		final String[] mediArray = getMediArray();
		for (int mediNr = 0; mediNr < localMediCount.length; mediNr++) {
			if (localMediCount[mediNr] > 1000) {
				mediArray[mediNr] = mediArray[mediNr].toUpperCase();
			} else if (localMediCount[mediNr] > 100) {
				mediArray[mediNr] = Character.toUpperCase(mediArray[mediNr].charAt(0)) + mediArray[mediNr].substring(1);
			}
		}
	}

	/**
	 * Read xref.
	 */
	private void readXref() {
		FileCsv csvFile = RepUtil.openTabbedFile(location, "xrefs");
		if (csvFile.isOpenRead()) {
			List<String> list = csvFile.readCSVList();
			while (list != null) {
				int sourceId = parsePositiveInteger(list.get(0));
				int targetId = parsePositiveInteger(list.get(1));
				// The source id must already be in mainById. Target ids are stored as they are and
				// resolved only in getLinkedRubrics.
				mainById.get(sourceId).addXref(targetId);
				if (doLog) {
					timeProbe.partEnds(45, "added xref");
				}
				list = csvFile.readCSVList();
			}
		}
	}

	private void setRepIds(MainEntry entry, final String parentId, int idCount, int childrenCount, boolean addSpace) {
		// at least one digit
		int digitCount = 1;
		// Pads to the width of the sibling count, so among 12 siblings the third gets "03"; counts
		// of 100000 or more still get five digits.
		if (childrenCount >= 10) {
			digitCount = 2;
		}
		if (childrenCount >= 100) {
			digitCount = 3;
		}
		if (childrenCount >= 1000) {
			digitCount = 4;
		}
		if (childrenCount >= 10000) {
			digitCount = 5;
		}
		StringBuilder sb = new StringBuilder("" + idCount);
		while (sb.length() < digitCount) {
			sb.insert(0, '0');
		}
		// Roots follow repIdent with a space and deeper levels follow the parent's rep id with a
		// dash, so the fifth of five children of "K 03" becomes "K 03-5".
		if (addSpace) {
			sb.insert(0, parentId + " ");
		} else {
			sb.insert(0, parentId + '-');
		}
		entry.setRepId(sb.toString());
		if (doLog) {
			timeProbe.partEnds(31, "set cr rep id");
		}
		if (entry.getChildren() != null) {
			int childCount = 1;
			for (MainEntry child : entry.getChildren()) {
				setRepIds(child, sb.toString(), childCount, entry.getChildren().size(), false);
				childCount++;
			}
		}
	}

	private String[] getMediArray() {
		// Caller-supplied names win even when their length differs from mediList; the difference
		// is only logged. Otherwise the abbreviations are copied once and cached with slot 0 set
		// to null.
		if (jRepMediArray != null) {
			if (jRepMediArray.length != mediList.size()) {
				Log.write(3, getClass().getSimpleName(), "Medi Array has different size " + jRepMediArray.length + "!=" + mediList.size());
			}
			return jRepMediArray;
		} else if (localMediArray != null) {
			return localMediArray;
		} else {
			localMediArray = new String[mediList.size()];
			int count = 0;
			for (MediEntry medi : mediList) {
				localMediArray[count++] = medi.getAbbrev();
			}
			localMediArray[0] = null;
			return localMediArray;
		}
	}

	@Override
	public List<Rubric> getRepEntries() {
		final List<Rubric> repList = new ArrayList<>();
		final String[] mediArray = getMediArray();
		// Roots are walked in file order and each subtree depth first, so every rubric precedes
		// its descendants in the list.
		for (final MainEntry entry : mainList) {
			buildOneEntry(entry, mediArray, repList);
		}
		return repList;
	}

	private void buildOneEntry(final MainEntry entry, final String[] mediArray, final List<Rubric> repList) {
		// An entry with no children, no values and a stat other than "0" is skipped together with
		// its subtree.
		if (entry.getChildren() != null || "0".equals(entry.getStat()) || entry.getValueCount() > 0) { // children, stat 0 or values
			final String toString = entry.getRubricId();
			MediValues vs = new MediValues(entry.getMediValues());
			Rubric r = new Rubric(entry.getId(), repIndex, toString, vs, mediArray);
			// The value list is dropped once MediValues is built, so a later call of getRepEntries
			// passes null for this entry.
			entry.clearMediValues();
			repList.add(r);
			if (doLog) {
				timeProbe.partEnds(32, "added rubric");
			}
			if (entry.getChildren() != null) {
				// List size just after this rubric was added; an unchanged size means no child
				// rubric was kept.
				int children = repList.size();
				for (final MainEntry childEntry : entry.getChildren()) {
					buildOneEntry(childEntry, mediArray, repList);
				}
				// drop the rubric again if neither it nor its children have values
				if (repList.size() == children && entry.getValueCount() == 0) {
					// Only a parent without values of its own is removed; a leaf kept for stat "0"
					// has no children and stays.
					repList.remove(repList.size() - 1);
					if (doLog) {
						timeProbe.partEnds(33, "removed rubric");
					}
				}
			}
		}
	}

	public List<String> getLinkedRubrics(final Rubric rubric) {
		List<String> xrefRubrics = new ArrayList<>();
		if (rubric != null) {
			// getCrDbMainEntryIndex serves as the main id; the result lists the rep ids of the
			// referenced entries in xrefs file order.
			MainEntry mainEntry = mainById.get(rubric.getCrDbMainEntryIndex());
			if (mainEntry.getXrefs() != null) {
				for (int xref : mainEntry.getXrefs()) {
					mainEntry = mainById.get(xref);
					xrefRubrics.add(mainEntry.getRepId());
				}
			}
		}
		return xrefRubrics;
	}

	public List<String[]> getMediAndAuthors(final Rubric rubric) {
		List<String[]> als = new ArrayList<>();
		if (rubric != null) {
			// Each short array gives a medicine position followed by author ids. The medicine name
			// is lower-cased and wrapped in a font tag, id-0 authors are left out, and a pair
			// whose ids are all 0 is omitted.
			List<short[]> mediPosAndAuthors = mainById.get(rubric.getCrDbMainEntryIndex()).getMediPosAndAuthors();
			if (mediPosAndAuthors != null) {
				for (short[] mediPosAndAuthor : mediPosAndAuthors) {
					String[] medi = new String[2];
					medi[0] = "<font face=Arial size=3 color=#0000FF>" + getMediArray()[mediPosAndAuthor[0]].toLowerCase() + "</font>";
					StringBuilder sb = new StringBuilder();
					for (int i = 1; i < mediPosAndAuthor.length; i++) {
						if (mediPosAndAuthor[i] != 0) {
							sb.append(authorsById.get((int) mediPosAndAuthor[i]).getName());
							if (i < mediPosAndAuthor.length - 1) {
								sb.append(", ");
							}
						}
					}
					if (sb.length() > 0) {
						medi[1] = sb.toString();
						als.add(medi);
					}
				}
			}
		}
		return als;
	}

	private void generateFile(RepData repData) {
		// Writes two files named after the rep number. The first holds the title line with
		// medicine names, the header lines except those starting with "#load", and one line per
		// rubric with its values. The second holds the medicine names and their value counts.
		FileCsv csvFile = GetDataFile.getCsvFileWr("c:\\Temp\\Rep" + repData.getRepNumber() + ".csv", false);
		if (csvFile.isOpenWrite()) {
			boolean firstMedi = true;
			StringBuilder sb = new StringBuilder(repData.getRepTitle());
			// The title takes the first column; the first medicine name is left out and the rest
			// follow, each after a semicolon.
			for (String medi : repData.getRepMedis()) {
				if (firstMedi) {
					firstMedi = false;
				} else {
					sb.append(';');
					sb.append(medi);
				}
			}
			csvFile.writeLn(sb.toString());

			for (String header : repData.repHeaderLines) {
				if (!header.startsWith("#load")) {
					csvFile.writeLn(header);
				}
			}

			repData.resetGetNextRubric();
			Rubric rubric = repData.getNextRubric();
			while (rubric != null) {
				sb.setLength(0);
				sb.append(rubric.getRepIdent());
				sb.append(" ");
				sb.append(rubric.getRubrIdent());
				sb.append("  ");
				sb.append(rubric.getSimpleRubric());
				int[] values = rubric.getValues();
				if (values != null) {
					// Values start at index 1 and zero values leave empty fields, so values {x, 2,
					// 0, 3} append ";2;;3".
					for (int i = 1; i < values.length; i++) {
						sb.append(";");
						if (values[i] > 0) {
							sb.append(values[i]);
						}
					}
				}
				// Trailing empty fields are trimmed, so {x, 2, 0, 0} ends in ";2".
				while (sb.charAt(sb.length() - 1) == ';') {
					sb.setLength(sb.length() - 1);
				}
				csvFile.writeLn(sb.toString());
				rubric = repData.getNextRubric();
				if (doLog) {
					timeProbe.partEnds(34, "write to file");
				}
			}
			csvFile.close();
		}
		FileCsv csvFileHeader = GetDataFile.getCsvFileWr("c:\\Temp\\RepHeader" + repData.getRepNumber() + ".csv", false);
		if (csvFileHeader.isOpenWrite()) {
			StringBuilder sb = new StringBuilder();
			boolean firstMedi = true;
			for (String medi : getMediArray()) {
				if (firstMedi) {
					firstMedi = false;
				} else {
					sb.append(";");
					sb.append(medi);
				}
			}
			csvFileHeader.writeLn(sb.toString());
			boolean firstMediCount = true;
			sb = new StringBuilder();
			// Counts skip slot 0 the same way as names, so the two lines align column by column.
			for (int mediCount : localMediCount) {
				if (firstMediCount) {
					firstMediCount = false;
				} else {
					sb.append(";");
					sb.append(mediCount);
				}
			}
			csvFileHeader.writeLn(sb.toString());
			csvFileHeader.close();
		}
	}

	/**
	 * Loads the repertories at pool indexes 22 and 25, logs the load timing of each, and writes
	 * their CSV files through generateFile.
	 */
	public static void createKentCr() {
		TimeProbe timeProbe = new TimeProbe();
		final int kentCrTsIndex = 22;
		RepDataPool.getInstance().getRepHeader(kentCrTsIndex);
		RepData repDataKentCr = RepDataPool.getInstance().getRepFile(kentCrTsIndex);
		ReadCompleteRubrics readCompleteRubricsKentCr = repDataKentCr.getReadCompleteRubrics();

		Log.write(4, ReadCompleteRubrics.class.getName(), "Timing: " + timeProbe.getLogString());
		readCompleteRubricsKentCr.generateFile(repDataKentCr);

		TimeProbe timeProbe2 = new TimeProbe();
		final int kentCmagTsIndex = 25;
		RepDataPool.getInstance().getRepHeader(kentCmagTsIndex);
		RepData repDataCmagIta = RepDataPool.getInstance().getRepFile(kentCmagTsIndex);
		ReadCompleteRubrics readCompleteRubricsCmagIta = repDataCmagIta.getReadCompleteRubrics();
		Log.write(4, ReadCompleteRubrics.class.getName(), "Timing: " + timeProbe2.getLogString());

		readCompleteRubricsCmagIta.generateFile(repDataCmagIta);
	}
}
