/*
 * Holds the data of one repertory: header values (title, remedy names, hierarchy level names, plus
 * data, id), and later the flat list of rubrics with a map keyed by lowercase rubric key.
 * RepDataLoader sets the header values first, which makes isTitleOk true, and assigns the rubric
 * list at the end of loading, which makes isOk true. Rubrics are walked through a single cursor
 * shared by getNextRubric and the level-reading methods. Each walk must start with
 * resetGetNextRubric, and only one walk per instance can run at a time.
 */
package ch.steph.repdata;

import ch.steph.apputil.User;
import ch.steph.reputil.complete.ReadCompleteRubrics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds the data of one repertory.
 * The rubrics are filled in by RepDataLoader.loadRepData().
 */
public class RepData implements Serializable {
	private static final long serialVersionUID = 5045693790315577638L;
	
	/**
	 * Number of the repertory; a negative value keeps both isTitleOk and isOk false.
	 */
	private int repIndex;
	private String repTitle;
	private boolean hierarchic;
	private boolean editAlwaysExtern;
	private String crDirectory; 
	private boolean crCountNormal;
	private String[] hierarchicLevels;
	private String[] mediPlusData;
	/**
	 * Remedy names in column order; when filled from the first header line, slot 0 is left null.
	 */
	private String[] repMedis;
	/**
	 * Sorted copy built lazily by getRepMedisSorted; null means it must be rebuilt, and
	 * setRepMedis sets it back to null.
	 */
	private String[] repMedisSorted;
	private String repId;
	/**
	 * True while one loader builds the rubrics; other callers of loadRepData poll this flag until
	 * it drops.
	 */
	private boolean isLoadingInRepDataLoader;
	private boolean memoryException;
	public ArrayList<String> repHeaderLines;
	private ReadCompleteRubrics readCompleteRubrics;
	
	/**
	 * Index of the next rubric getNextRubric returns; it stays past the end after a full walk
	 * until resetGetNextRubric sets it back to 0.
	 */
	private int fileIterator;
	
	private List<Rubric> fileRubrics;
	/**
	 * Keys are lowercase rubric keys, as put by the loader; getRubricWithKey trims and lowercases
	 * its argument to match.
	 */
	private Map<String, Rubric> rubricMap = null;

	public RepData (int repIndex) {
		this.repIndex = repIndex;
		this.fileIterator = 0;
		this.fileRubrics = null;
		this.repId = null;
		this.crDirectory = null;
		this.memoryException = false;
		this.editAlwaysExtern = false;
		
		this.isLoadingInRepDataLoader = false;
		this.repHeaderLines = new ArrayList<String>();
		this.crCountNormal = false;
	}
	
	public boolean isLoadingInRepDataLoader() { return this.isLoadingInRepDataLoader; }
	public void setLoadingInRepDataLoader(boolean isLoadingInRepDataLoader) {
		this.isLoadingInRepDataLoader = isLoadingInRepDataLoader;
	}
	
	public boolean isMemoryException() { return this.memoryException; }
	public void setMemoryException(boolean memoryException) { this.memoryException = memoryException; }
	
	/**
	 * Repertories numbered up to 33 always edit externally; for example 33 gives true, and 34
	 * gives true only when a #!complete header line set the flag.
	 */
	public boolean isEditExtern() {
		if (this.editAlwaysExtern) return true;
		return (this.repIndex <= 33);
	}
	public void setEditAlwaysExtern(boolean editAlwaysExtern) { this.editAlwaysExtern = editAlwaysExtern; }
	
	public boolean isOk() {
		// fileRubrics is assigned only at the end of loadRepData, so this stays false while
		// loading runs.
		return (this.repId != null && this.repIndex >=0 && this.fileRubrics != null);
	}
	/**
	 * true when the header is read, even if the rubrics are not loaded yet
	 */
	protected boolean isTitleOk() {
		return (this.repId != null && this.repIndex >=0);
	}

	// ------------- get functions ---------------------------
	public int getRepNumber() { return repIndex; }
	public void setRepNumber(int repIndex) { 
		this.repIndex = repIndex;
	}

	public String getRepTitle() { return repTitle; }
	public void setRepTitle(String repTitle) { 
		this.repTitle = repTitle;
	}

	public boolean isHierarchic() { return hierarchic; }
	public void setHierarchic(boolean hierarchic) { 
		this.hierarchic = hierarchic;
	}

	public String[] getHierarchicLevels() { return hierarchicLevels; }
	public void setHierarchicLevels(String[] hierarchicLevels) { 
		this.hierarchicLevels = hierarchicLevels;
	}

	public String[] getMediPlusData() { 
		// Plus data is hidden unless the user property ShowMedplus is true; the default is false.
		if (!User.instance().getProperty("ShowMedplus", false)) {
			return null;
		}
		return mediPlusData;
	}
	/**
	 * input is compared case-insensitive to the Medi Strings of the Rep.
	 * @param medi
	 * @return original value in rep entry, medi itself as default, "" for null.
	 */
	public String getMediStringOfRep(String medi) {
		// The match ignores case, so an input "ABC" returns a stored "Abc"; an input not found
		// comes back unchanged.
		if (medi == null) return "";
		for (String medi2 : this.repMedis) {
			if (medi2 != null && medi2.equalsIgnoreCase(medi))
				return medi2;
		}
		return medi;
	}
	/**
	 * input must correspond exactly to a Medi String of the Rep.
	 * @param medi
	 * @return " " if not found, null if no plus data is available
	 */
	public String getMediPlusData(String medi) {
		if (!User.instance().getProperty("ShowMedplus", false)) {
			return null;
		}
		String value = null;
		if (mediPlusData != null) {
			// Position i in repMedis pairs with position i in mediPlusData; a match whose index
			// lies beyond the plus array is skipped.
			for (int i = 0; i < this.repMedis.length; i++) {
				if (this.repMedis[i] != null) {
					if (this.repMedis[i].equals(medi) && (i < mediPlusData.length)) {
						value = mediPlusData[i];
						break;
					}
				}
			}
			// " " means plus data exists but not for this remedy, while null means no plus data at
			// all or plus data is switched off.
			if (value == null) { value = " "; }
		}
		return value;
	}
	public void setMediPlusData(String[] mediPlusData) { 
		this.mediPlusData = mediPlusData;
	}

	public String[] getRepMedis() { return repMedis; }
	public String[] getRepMedisSorted() { 
		// Built once per setRepMedis call; null and empty names are dropped before sorting
		// case-insensitively.
		if (this.repMedis != null && this.repMedisSorted == null) {
			ArrayList <String> lSorted = new ArrayList<String>(this.repMedis.length);
			for (String medi : this.repMedis) {
				if (medi != null && medi.length() > 0) {
					lSorted.add(medi);
				}
			}
			lSorted.sort(String::compareToIgnoreCase);
			// Index 0 stays the empty slot, as in repMedis; the remedies follow from index 1.
			lSorted.add(0, null);
			this.repMedisSorted = lSorted.toArray(new String[0]);
		}
		return repMedisSorted;
	}
	/**
	 * Sets the medis and resets the sorted copy.
	 * 
	 * @param repMedis
	 */
	public void setRepMedis(String[] repMedis) { 
		this.repMedis = repMedis; 
		this.repMedisSorted = null;
	}

	public String getRepId() { return repId; }
	public void setRepId(String repId) { 
		this.repId = repId;
	}


	// ----- load method and get methodes ---------------------

	public void setFileRubrics(List <Rubric> fileRubrics){
		this.fileRubrics = fileRubrics;
	}
	public void setRubricMap(Map<String, Rubric> rubricMap) {
		this.rubricMap =rubricMap;
	}
	public Rubric getRubricWithKey(String goRubric) {
		// Normalised like the map keys the loader stores.
		String key = goRubric.trim().toLowerCase();
		return rubricMap.get(key);
	}
	
	/** 
	 * This method must be called to (re)-start a sequence of getNextRubric).
	 * Presupposes that rubrics are loaded elsewhere; waits until they are.
	 */
	public boolean resetGetNextRubric() {
		// Polls every 100 ms until the rubric list is present and ignores interrupts; the loader
		// calls this only after assigning the list, so the call returns at once there.
		while (!isOk()) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {}
		}
		this.fileIterator = 0;
		// True when at least one rubric is available.
		return (this.fileRubrics.size() > this.fileIterator);
	}

	/**
	 * 
	 * @return null if the end is reached 
	 */
	public Rubric getNextRubric() {
		// Returns the rubric at the old cursor value and advances the cursor by one.
		if (this.fileRubrics.size() > this.fileIterator ) {
			this.fileIterator ++;
			return this.fileRubrics.get(this.fileIterator-1);
		}
		return null;
	}
	/**
	 * Skips rubrics deeper than level and returns the first at that level or shallower, or null at
	 * the end of the list.
	 */
	private Rubric readNextGetRubricFromLevel(int level) {
		Rubric repRubric = this.getNextRubric();
		while (repRubric != null && repRubric.getLevel() > level) {
			repRubric = this.getNextRubric();
		}
		return repRubric;
	}
	/**
	 * For level 0 the first rubric at level 0 is returned with no check against rubric; otherwise
	 * the walk continues until a rubric sits exactly at level and rubric.isInRootOf accepts it, or
	 * until the end, which gives null.
	 */
	public Rubric readNextGetOriginalRubricFromLevel(int level, Rubric rubric) {
		if (level == 0) { return readNextGetRubricFromLevel(level); }
		if (rubric == null) { return null; }
		
		Rubric repRubric = readNextGetRubricFromLevel(level);
		while (repRubric != null && 
				!(repRubric.getLevel() == level && rubric.isInRootOf(repRubric)) ) {
			repRubric = readNextGetRubricFromLevel(level);
		}
		return repRubric;
	}
	public void addRepHeaderLine(String repHeaderLine) {
		this.repHeaderLines.add(repHeaderLine);
	}
	
	// ================== ReadCompleteRubrics ===========================================
	public boolean isCrFormat() { 
		// Both values come from a #loadcr header line, so true means rubrics are read from the
		// complete directory.
		return (this.crDirectory != null && this.repId != null);
	}
	public String getCrDirectory() { return crDirectory; }
	public void setCrDirectory(String crDirectory) { this.crDirectory = crDirectory; }

	public ReadCompleteRubrics getReadCompleteRubrics() { return readCompleteRubrics; }
	public void setReadCompleteRubrics(ReadCompleteRubrics readCompleteRubrics) {
		this.readCompleteRubrics = readCompleteRubrics;
	}
	
	public boolean isCrCountNormal() { return crCountNormal; }
	public void setCrCountNormal(boolean crCountNormal) { this.crCountNormal = crCountNormal; }

}
