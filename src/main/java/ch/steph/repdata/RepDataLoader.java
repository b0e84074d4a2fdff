/*
 * Loads one repertory into a RepData in two phases. The constructor reads the header at once: the
 * title and remedy names from the first CSV line, an optional ExtensionMedi line that replaces the
 * names, then '#' lines that set hierarchy levels, the complete directory and id, plus data and
 * the external-edit flag, until a rubric line yields the id. loadRepData later builds the rubric
 * list and key map from private change rubrics and from the complete directory or repertory file.
 * For hierarchic repertories it assigns levels while reading and inserts change rubrics at tree
 * positions. It then prepares the search form of every rubric. The line fields and the level state
 * are per-instance scratch used across method calls.
 */
package ch.steph.repdata;

import ch.steph.apputil.User;
import ch.steph.reputil.ReadFileRubrics;
import ch.steph.reputil.RepUtil;
import ch.steph.reputil.RubricChangeFile;
import ch.steph.reputil.complete.ReadCompleteRubrics;
import ch.steph.util.FileCsv;
import ch.steph.util.FileCsvKey;
import ch.steph.util.GetDataFile;
import ch.steph.util.Log;
import ch.steph.util.TimeProbe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RepDataLoader {
	private RepData repData;
	
	/**
	 * Scratch state for the current line; inString also appears in the load error messages.
	 */
	private int inPos;
	private String inString;
	private FileCsvKey repFile;
	
	/**
	 * Counters shared by all instances: RepCount grows on each header load, even when the file
	 * does not open; RubricOverAllCount adds the rubric count of each finished load.
	 */
	public static int RepCount = 0;
	public static int RubricOverAllCount = 0;

	public RepDataLoader(RepData repData) {
		this.repData = repData;
		// Reading the header here makes the title and id available before any rubric is loaded.
		this.getRepTitles();
	}
	/**
	 * reads the header of the repertory file up to the rep id
	 */
	private boolean getRepTitles() {

		// An id already set means the header was read, so the file is not opened again.
		if (this.repData.isTitleOk()) {
			Log.write(5, getClass().getName(),"Header is loaded: " + this.repData.getRepTitle());
			
		} else {
			Log.write(5, getClass().getName(), "Header start loading rep nr: " + this.repData.getRepNumber());
			this.repFile = RepUtil.openRepFile(this.repData.getRepNumber());
			if (repFile.isOpenRead()) {
				
				// read first line: title and medis
				String[] strArr = this.repFile.readCSVLine();
				if (strArr != null) {
					this.repData.setRepTitle(strArr[0]);
					// Slot 0 stays null, and each remedy name is cut at its first space, for
					// example "Abc 2" becomes "Abc"; a space at position 0 keeps the whole field.
					String[] strA = new String[strArr.length];
					for (int i = 1; i < (strArr.length); i++) {
						int spacePos = strArr[i].indexOf(' ');
						if (spacePos > 0) {
							strA[i] = strArr[i].substring(0, spacePos);
						} else {
							strA[i] = strArr[i];
						}
					}
					strArr = strA;					
					this.repData.setRepMedis(strArr);

					// extension medis replace the medis of the first line
					FileCsv extensionFile = GetDataFile.getRubricPrivateRd(this.repData.getRepNumber(), "ExtensionMedi");
					// The extension line replaces the array as read, with no cutting at spaces,
					// and only when it has more than one field.
					if (extensionFile.isOpenRead()) {
						strArr = extensionFile.readCSVLine();
						if (strArr != null && strArr.length > 1) {
							this.repData.setRepMedis(strArr);
						}
						extensionFile.close();
					}
				}

				// read further lines
				this.inString = repFile.readLn();
				// Reading stops once an id is set, either by a #loadcr line or by the first rubric
				// line.
				while (this.inString != null && this.repData.getRepId() == null) {
					this.inPos = this.inString.indexOf(";");
					// Lines shorter than two characters are skipped.
					if (this.inString.length() < 2) {
						// empty line, not relevant
					} else {
						if (this.inString.charAt(0) == '#') {
							this.repData.addRepHeaderLine(inString);
							if (this.inString.toLowerCase().startsWith("#!hierarchic")){
								this.repData.setHierarchic(true);
								this.inPos =  this.inString.indexOf(";");
								// Level names are the CSV fields after the first ';'.
								this.repData.setHierarchicLevels(this.repFile.changeCSVtoArray(this.inString.substring(this.inPos+1)));
							} 
							if (this.inString.toLowerCase().startsWith("#loadcr")){
								// Expected form is #loadcr;directory;id with an optional fourth
								// field, and only the exact text "normal" sets crCountNormal.
								strArr = this.repFile.changeCSVtoArray(this.inString);
								this.repData.setCrDirectory(strArr[1]);
								this.repData.setRepId(strArr[2]);
								if (strArr.length > 3) {
									this.repData.setCrCountNormal("normal".equals(strArr[3]));
								}
							} 
							if (this.inString.toLowerCase().startsWith("#!medplus")){
								// Empty fields become " " so a plus value exists for every column.
								strArr = this.repFile.changeCSVtoArray(this.inString);
								for (int i = 0; i < strArr.length; i++) {
									if ((strArr[i] == null) || (strArr[i].length() == 0)) {
										strArr[i] = " ";
									}
								}
								// Slot 0 gets the title, so the remaining slots line up with
								// repMedis by index.
								strArr[0] = this.repData.getRepTitle();
								this.repData.setMediPlusData(strArr);
							} 
							if (this.inString.toLowerCase().startsWith("#!complete")) {
								this.repData.setEditAlwaysExtern(true);
							} 
						} else {
							// The ID is the first detail, so break the loop after that
							if (this.inPos < 0) this.inPos = this.inString.length();
							String rubric = this.inString.substring(0,this.inPos).trim();
							int posSpace = rubric.indexOf(" ");
							if (posSpace > 0) {
								this.repData.setRepId(rubric.substring(0, posSpace));
								RepUtil.setRepId(this.repData.getRepNumber(), this.repData.getRepId());
							}
						}
					}
					this.inString = repFile.readLn();
				}
				this.repFile.close();
			} // file exist
			RepCount++;
			Log.write(5, getClass().getName(), "Header end loading: " + this.repData.getRepTitle());
		}
		return this.repData.isTitleOk();
	}

	/**
	 * loads all rubrics of the repertory
	 * @return false if the data was already loaded or loaded by another call
	 */
	boolean loadRepData(TimeProbe probe)  {

		// A non-null probe turns on timing marks and is passed to the readers as waitToFinish.
		boolean waitToFinish = false;
		if (probe != null) {
			waitToFinish = true;
			probe.partEnds(5, "start in loader");
		}

		// Quick check without the lock; the locked check below covers a load finishing in between.
		if (this.repData.isOk()) {
			Log.write(5, getClass().getName(), "Data is loaded: " + this.repData.getRepTitle());
			return false;
			
		} else {
			boolean loadingElsewhere;
			// Check and set under the lock so only one caller loads; the others poll the flag
			// every 100 ms and return false.
			synchronized (this.repData) {
				loadingElsewhere = this.repData.isLoadingInRepDataLoader() || this.repData.isOk();
				if (!loadingElsewhere) {
					this.repData.setLoadingInRepDataLoader(true);
				}
			}
			if (loadingElsewhere) {
				Log.write(5, getClass().getName(), "Data, wait while loading: " + this.repData.getRepTitle());
				while (this.repData.isLoadingInRepDataLoader()) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {}
				}
				Log.write(5, getClass().getName(), "Data now loaded: " + this.repData.getRepTitle());			
				return false;
				
			} else {
				this.repData.setLoadingInRepDataLoader(true);
				// One slot per header level, all set to "" so the prefix tests in
				// computeLevelsAndFlatRubric start from empty entries.
				if (this.repData.getHierarchicLevels() != null) {
					this.levelRubric = new String[this.repData.getHierarchicLevels().length];
					this.levelIdent = new String[this.repData.getHierarchicLevels().length];
					for (int i=0; i < this.levelRubric.length; i++) {
						this.levelRubric[i] = "";
						this.levelIdent[i] = "";
					}
				}
				List<Rubric> fileRubrics = new ArrayList<Rubric>();
				Map<String, Rubric> rubricMap = new HashMap<String, Rubric>();
				
				boolean hierarchic = this.repData.isHierarchic();
				// Without hierarchy, the private change rubrics go at the front of the list,
				// before the repertory rubrics; with hierarchy they are inserted afterwards at
				// tree positions.
				if (! hierarchic) {
					this.repFile = RubricChangeFile.openPrivateRepFile(this.repData.getRepNumber());
					if (this.repFile.isOpenRead()) {
						this.repFile.readLn(); // skip title
						String rubricChange, repChange;
						int repNumber = this.repData.getRepNumber();
						inString = repFile.readLn();
						try {
							while (inString != null) {
								inPos = inString.indexOf(";");
								if (inString.length() < 2) {
									// empty line, not relevant
								} else {
									if (this.inString.charAt(0) != '#') {

										// A line "R;data" splits into rubric "R" and rest "data";
										// a line without ';' gives an empty rest.
										if (inPos < 0) inPos = inString.length();
										rubricChange = inString.substring(0,inPos).trim();
										repChange = "";
										if (inString.length() > (inPos+1)) {
											repChange = inString.substring(inPos+1);
										}
										Rubric repRubric = new Rubric(repNumber, rubricChange, repChange, this.repData.getRepMedis());
										fileRubrics.add(repRubric);
										// A later rubric with the same lowercase key replaces the
										// earlier one in the map while both stay in the list.
										rubricMap.put(repRubric.getRubricKeyWithChangedExtension().toLowerCase(), repRubric);
									}
								}
								inString = repFile.readLn();
							}
						} catch (Exception e) {
							Log.write(3,getClass().getName(),"problem loading " + this.inString,e);
						}
						this.repFile.close();
					} 	// readPrivate file
					if (waitToFinish) { probe.partEnds(10, "hierarchic before"); }
				} // only for !hierarchic
				
				// load rubrics from file and complete directory
				try {
					List<Rubric> newRubrics;
					// The complete-directory reader is also kept on repData; otherwise the plain
					// file reader supplies the rubrics.
					if (this.repData.isCrFormat()) {
						ReadCompleteRubrics readerRubrics = 
								new ReadCompleteRubrics(this.repData.getRepId(), this.repData.getCrDirectory(), 
														this.repData.getRepNumber(), this.repData.getRepMedis(), 
														this.repData.isCrCountNormal(), waitToFinish, probe);
						this.repData.setReadCompleteRubrics(readerRubrics);
						newRubrics = readerRubrics.getRepEntries();
					} else {
						ReadFileRubrics readerRubrics = 
								new ReadFileRubrics(this.repData.getRepNumber(), this.repData.getRepMedis(), waitToFinish, probe);
						newRubrics = readerRubrics.getRepEntries();
					}
					for (Rubric repRubric : newRubrics) {
						if (hierarchic) {
							// computeLevelsAndFlatRubric keeps level state between calls, so
							// rubrics must pass through it in list order.
							computeLevelsAndFlatRubric(repRubric);
						}
						fileRubrics.add(repRubric);
						rubricMap.put(repRubric.getRubricKeyWithChangedExtension().toLowerCase(), repRubric);
						if (waitToFinish) { probe.partEnds(39, "added rubric"); }
					}
				} catch(Exception e) {	
					// A failure keeps the rubrics added so far, and loading continues with the
					// change file.
					Log.write(3,getClass().getName(),"problem loading " + this.inString,e);
				}

				if (hierarchic) {
					this.repFile = RubricChangeFile.openPrivateRepFile(this.repData.getRepNumber());
					if (this.repFile.isOpenRead()) {
						this.repFile.readLn(); // skip title
						String rubricChange, repChange;
						int repNumber = this.repData.getRepNumber();
						inString = repFile.readLn();
						try {
							while (inString != null) {
								inPos = inString.indexOf(";");
								if (inString.length() < 2) {
									// empty line, not relevant
								} else {
									if (this.inString.charAt(0) != '#') {

										if (inPos < 0) inPos = inString.length();
										rubricChange = inString.substring(0,inPos).trim();
										repChange = "";
										if (inString.length() > (inPos+1)) {
											repChange = inString.substring(inPos+1);
										}
										Rubric repRubric = new Rubric(repNumber, rubricChange, repChange, this.repData.getRepMedis());
										// Inserted by identifier position instead of appended, so
										// each change rubric lands next to its parent and
										// siblings.
										addOneHierarchicRubric(fileRubrics, repRubric);
										rubricMap.put(repRubric.getRubricKeyWithChangedExtension().toLowerCase(), repRubric);
									}
								}
								inString = repFile.readLn();
							}
						} catch (Exception e) {
							Log.write(3,getClass().getName(),"problem loading " + this.inString,e);
						}
						this.repFile.close();
					}
					if (waitToFinish) { probe.partEnds(80, "hierarchic after"); }
				}

				// Assigning the list makes isOk true, so resetGetNextRubric returns without
				// waiting.
				this.repData.setFileRubrics(fileRubrics);
				this.repData.setRubricMap(rubricMap);
				this.repData.resetGetNextRubric();
				
				// Hierarchic search is used only when the repertory is hierarchic and the user
				// property ShowHierarchic is true; an exception in the lookup falls back to linear
				// search.
				boolean hierarchicSearch = this.repData.isHierarchic();
				try {
					if (!User.instance().getProperty("ShowHierarchic", false)) {
						hierarchicSearch = false;
					}
				} catch (Exception e) { hierarchicSearch = false; }
				
				// This walk uses the shared cursor and leaves it at the end, so later readers must
				// call resetGetNextRubric first.
				Rubric repRubric = this.repData.getNextRubric();
				while (repRubric != null) {
					if (hierarchicSearch) {
						repRubric.getSearchRubric(false, false);
						if (waitToFinish) { probe.partEnds(82, "prepare hierarchic search"); }					
					} else {
						repRubric.getSearchRubric(true, false);
						if (waitToFinish) { probe.partEnds(81, "prepare linear search"); }					
					}
					repRubric = this.repData.getNextRubric();
				}
				
				RubricOverAllCount += fileRubrics.size();
				
				// Clearing the flag releases the callers polling in the waiting branch above.
				this.repData.setLoadingInRepDataLoader(false);
				Log.write(5, getClass().getName(), "Data end loading: " + this.repData.getRepTitle());
			}
		}
		return true;
	}
	
	/**
	 * actLevel is the index of the deepest current level, -1 before the first rubric; levelIdent
	 * and levelRubric hold the identifier and text of the current ancestor at each level.
	 */
	private int actLevel = -1; 
	private String[] levelRubric = null;
	private String[] levelIdent = null;
	private Rubric previousRubric = null;
	private void computeLevelsAndFlatRubric(Rubric act) {
		// Identifiers nest by prefix; with current levels "A","AB", a rubric "AC" does not start
		// with "AB" but does start with "A", so it replaces level 1 as a sibling.
		String actRubTxt = act.getRubricTextOnly();
		
		// level 0 to special consideration
		if (this.actLevel >= 0 && !act.getRubrIdent().startsWith(this.levelIdent[this.actLevel])) {
			// not the same and not a stronger descendant --------------------
			if (this.actLevel > 0 && act.getRubrIdent().startsWith(this.levelIdent[this.actLevel-1])) {
				// a sibling replaces the entry of the current level
				this.levelIdent[this.actLevel] = act.getRubrIdent();
				this.levelRubric[this.actLevel] = actRubTxt;
			} else {
				// remove level before
				while (this.actLevel >= 0 && !act.getRubrIdent().startsWith(this.levelIdent[this.actLevel])) {
					// Levels are removed until one is a prefix of the new identifier or none
					// remain; for example "C" after "A","AB" clears both and then becomes level 0.
					this.levelRubric[this.actLevel] = "";
					this.levelIdent[this.actLevel] = "";
					this.actLevel--;
				}
				// set the new level
				if (this.actLevel < (this.levelIdent.length-1)) { this.actLevel++; }
				// The new rubric goes one level below the remaining ancestor, capped at the
				// deepest header level.
				this.levelIdent[this.actLevel] = act.getRubrIdent();
				this.levelRubric[this.actLevel] = actRubTxt;
			}
		// identical or first or descendant -------------------------
		} else {
			// An equal identifier keeps the level; a longer one with a matching prefix is a child,
			// so the previous rubric is marked as having children; for example "AB" after level 0
			// "A" gets level 1.
			if (this.actLevel < 0 || !act.getRubrIdent().equals(this.levelIdent[this.actLevel])) {
				// this is a new descendant
				if (this.previousRubric != null) { this.previousRubric.setHasHierarchic(true); }
				this.actLevel++; // new level
				// Logs and keeps the rubric on the deepest level named in the header.
				if (this.actLevel >= this.levelIdent.length) {
					// Logs and keeps the rubric on the deepest level named in the header.
					Log.write(3,getClass().getName(),"max Level reachaed with " + act.getRubrIdent());
					this.actLevel = this.levelIdent.length - 1;
				}
				this.levelIdent[this.actLevel] = act.getRubrIdent();
				this.levelRubric[this.actLevel] = actRubTxt;
			} 				
		}
		fillInHierarchicAddons(act);
		this.previousRubric = act;

	}
	/**
	 * Copies the computed level and the ancestor texts into the rubric.
	 */
	private void fillInHierarchicAddons(Rubric act) {
		act.setLevel(actLevel);
		act.setLevelRubric(actLevel, levelRubric);
	}
	/**
	 * Scans the whole list: an equal identifier puts the position at that entry, and an identifier
	 * that is a prefix of the new one becomes the parent with the position just after it; the last
	 * such entry in the list wins.
	 */
	private void addOneHierarchicRubric(List<Rubric> fileRubrics2, Rubric newRubric) {
		int listPosition = 0;
		Rubric parent = null;
		String actRubIdent = newRubric.getRubrIdent();
		// search parent, take higher position of parent.
		for (int i = 0; i < fileRubrics2.size(); i++) {
			Rubric list = fileRubrics2.get(i);
			String listRubIdent = list.getRubrIdent();
			if (actRubIdent.equals(listRubIdent) ) {
				listPosition = i;
			} else {
				if (actRubIdent.startsWith(listRubIdent)) {
					listPosition = i+1;
					parent = list;
				} 
			}
		}
		
		// The child level is the parent's level plus one, and its ancestor texts come from the
		// parent.
		if (parent != null) {
			parent.setHasHierarchic(true);
			int parentLevel = parent.getLevel();
			newRubric.setLevel(parentLevel + 1);
			newRubric.setLevelRubric(parentLevel + 1, parent.getLevelRubricWithOwnRubric());
			
			// parse further position to get all alternatives sorted by ";character"
			String nextRubIdent;
			Rubric next = null;
			if (listPosition < fileRubrics2.size()) {
				next = fileRubrics2.get(listPosition);
			}
			// Skips following entries that sort lower, case-sensitively, so alternatives stay
			// ordered; with parent "A" followed by "AB","AD", a new "AC" passes "AB" and stops
			// before "AD".
			while (next != null) {
				nextRubIdent = next.getRubrIdent();
				if (actRubIdent.compareTo(nextRubIdent) > 0) {
					listPosition++;
					next = null;
					if (listPosition < fileRubrics2.size()) {
						next = fileRubrics2.get(listPosition);
					}
				} else {
					next = null;
				}
			}
		} else {
			// With no parent the rubric is level 0; when the position is still 0, it goes after
			// the last entry whose identifier sorts lower.
			newRubric.setLevel(0);
			if (listPosition == 0) {
				for (int i = 0; i < fileRubrics2.size(); i++) {
					Rubric list = fileRubrics2.get(i);
					String listRubIdent = list.getRubrIdent();
					if (actRubIdent.compareTo(listRubIdent) > 0) {
						listPosition = i+1;
					}
				}
			}
		}
		fileRubrics2.add(listPosition,newRubric);
		// Pauses 10 ms each time the list size reaches a multiple of 10000.
		if (fileRubrics2.size() % 10000 == 0) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {}
		}
	}
}
