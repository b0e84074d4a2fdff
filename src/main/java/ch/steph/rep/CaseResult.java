/*
 * Keeps a repertorisation case: rubric rows, together with their polar counterpart rows, set
 * against a growing list of medi columns, and turns them into a ranked table of columns. The
 * *ThenBuild methods change rows or set the pending rubric and the control fields caseRubricToAdd,
 * buildRating and showInWindow, and leave the full rebuild to a later buildResult call by their
 * caller. addLineAndBuild calls buildResult itself, and loadCaseThenBuild calls it for each row it
 * reads. buildResult adds the pending rubric and its polar row, re-sums ratings, hits and polar
 * differences in buildResults when buildRating is set, and ranks the columns through sortByArrays
 * when showInWindow is set. The ranking is kept as resultIndices and maxResultIndex, which the
 * table getters, saveCase, getCaseString and multiTxtSetterAction all read. Cases are written as a
 * V03 line of ranked medi titles, one value line per rubric and #a/#c/#d remark lines, and
 * loadCaseThenBuild reads them back.
 */
package ch.steph.rep;

import ch.steph.apputil.StringResource;
import ch.steph.apputil.User;
import ch.steph.repdata.CaseRubric;
import ch.steph.repdata.CaseVector;
import ch.steph.repdata.RepDataPool;
import ch.steph.repdata.Rubric;
import ch.steph.reputil.FilterUtil;
import ch.steph.reputil.RepUtil;
import ch.steph.reputil.RubricUtil;
import ch.steph.util.FileCsv;
import ch.steph.util.FileCsvKey;
import ch.steph.util.FileLn;
import ch.steph.util.Log;
import ch.steph.util.TimeProbe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/*************************************************************************/
public class CaseResult implements Serializable
{
private static final long serialVersionUID = 1L;
/**
 * Marks a medi that gets no column in checkForAllMedis because its title is null or its value is
 * not above 0, and also serves as the not-found value of the title search there.
 */
private static final int MEDI_NOT_USED = -1;
/**
 * filterType starts at the medi filter, so a fresh case matches medi titles as free text until
 * another type is chosen.
 */
private static final int FILTER_START_VALUE = 0;
/**
 * For type 0 the text is either a start rank, when it is a number, or a title prefix; buildResults
 * treats type 1 as family and type 2 as miasma.
 */
private static final int FILTER_MEDI = 0;
/**
 * Capacity of resultIndices: the MaxResultLen user property (default 2000) plus one for slot 0,
 * which never holds a ranked column; sortByArrays stops counting ranked columns at this limit.
 */
private int                maxResultLen;
/**
 * Column 0 is the rubric text column and holds no medi; columns 1 and up hold medi titles in order
 * of first appearance, which checkForAllMedis matches case-insensitively.
 */
private String[] columnTitle;
/**
 * Indexed like columnTitle; the miasma filter compares character 0 of an entry and the family
 * filter compares character 1, and getFilterAt shows them in that order.
 */
private String [] columnFilter;
/**
 * Null when the current repertory has no such data; otherwise entry 0 is the header label and the
 * other entries belong to medi columns, and a non-null array adds one header row in titleSize.
 */
private String [] mediPlusData = null;
/**
 * Sum over active rubrics of value times factor for each column, filled by buildResults.
 */
private int    [] columnRating;
/**
 * Sum of the factors of active rubrics whose value in the column is above 0.
 */
private int[]          columnHits;           //positive ratings
/**
 * Rank of each column in the last unfiltered sort, shown in header row 1.
 */
private int[]          columnPos;
/**
 * Sum over polar rows of (original value minus polar value) times the original's factor, or 99999
 * in every column when the case has no polar row.
 */
private int[]          columnDiff;
/**
 * True for a column where a value of 1 or 2 was left out of the sums by count1inResult or
 * count2inResult; among otherwise equal columns, sortByArrays ranks these first.
 */
private  boolean[]  columnSetNull;
/**
 * Holds ordinary and polar rows together in table row order; table row r maps to element r minus
 * titleSize().
 */
private CaseVector allResults = new CaseVector();
/**
 * Number of polar rows counted by the last buildResults; getResultCount and titleSize depend on
 * it, so both lag behind an add until ratings are rebuilt.
 */
private  int polarCount;
/**
 * Rubric waiting for the next buildResult; operations that only re-sort or re-sum set it to null
 * so a rebuild does not add the last rubric again and raise its factor.
 */
private CaseRubric caseRubricToAdd;
/**
 * When true, buildResult ranks the columns; when false, it only adds rows and possibly re-sums.
 */
private boolean showInWindow;
/**
 * When true, buildResult recomputes all per-column sums through buildResults.
 */
private boolean buildRating;
/**
 * resultIndices[k] is the column index of the medi at rank k for k from 1; slot 0 stays 0, which
 * is the text column.
 */
private int[]          resultIndices;
/**
 * One more than the number of ranked columns whose summed sort keys are positive; display, save
 * and export read ranks 1 to maxResultIndex-1.
 */
private int maxResultIndex;
/**
 * maxResultIndex of the last unfiltered sort, shown as the total in the header when a filter hides
 * columns.
 */
private int resultCountForShow;
//// for sort deactivate columns
private boolean sortByRubric = false;
/**
 * One-shot primary sort key per column, set by the row and polar sorts and cleared by buildResult
 * after one use.
 */
private int[]          sortByRubricArray;
//// for show filtertext in header
private String filterString = "";
/**
 * Rank the table starts at: table column c shows rank c-1+filterIndex, so 1 shows from the first
 * rank.
 */
private int filterIndex = 1;
private int filterType = FILTER_START_VALUE;
//////////
private transient MultiTxtSetter multiTxtSetter;
/**
 * Mark the last sort mode as ,R or ,P in the header; a normal sort clears both.
 */
private boolean showSortByRubric, showSortByPolar;
/**
 * Refreshed from the ColorForFamily and ColorForMiasma properties in each buildResult.
 */
private boolean showColoredFamily = true;
private boolean showColoredMiasma = true;
/**
 * Set by edits that change case content and cleared by saveCase; filtering, column ranking and the
 * row sorts by ident or count leave it unchanged.
 */
private boolean changed = false;
private String caseName = null;
private String patName = null;

/** Constructor setting the default values. ******/
public CaseResult(MultiTxtSetter multiTxtSetter)
{
Log.write(5, getClass().getName(), "start");
// Starts with only the text column; medi columns are added as rubrics arrive.
columnTitle = new String[1];
columnFilter = new String[1];
mediPlusData = null;
this.multiTxtSetter = multiTxtSetter;
// Must follow the column arrays above, since the result arrays are sized from columnTitle.
setResultArrays();
// Adds one because slot 0 of resultIndices is not a ranked column.
this.maxResultLen = User.instance().getProperty("MaxResultLen", 2000)+1;
resultIndices = new int[maxResultLen];
if (multiTxtSetter != null)
  {
  // Clears what the text setter showed by passing empty data and a start rank of 0.
  multiTxtSetter.setNewMedica(null, null, null, null, 0, null, null, 0);
  }
} // constructor()


/*************************************************************************/
public String[] getFilterText()
{
String[] filterTypes =
	{ StringResource.getString("filter_med"), 
	  StringResource.getString("filter_fam"), 
	  StringResource.getString("filter_stop") };
// Without column filters, only the medi filter label is offered.
if (columnFilter == null)
  {
  filterTypes = new String[1];
  filterTypes[0] =  StringResource.getString("filter_med");
  }
return filterTypes;
}


/*************************************************************************/
private void setResultArrays()
{
// Replaces every per-column result array with a zeroed one sized to the current columns, so sums
// and positions are gone until buildResults and the next unfiltered sort run again.
columnRating = new int[columnTitle.length];
columnHits = new int[columnTitle.length];
columnPos = new int[columnTitle.length];
columnDiff = new int[columnTitle.length];
columnSetNull = new boolean[columnTitle.length];
} // setResultArrays


/*************************************************************************/
public int getResultCount()
{
if (allResults == null)
  {
  return 0;
  }
// Rubric rows minus polar rows, using polarCount from the last buildResults.
return allResults.size()-polarCount;
} // getResultCount


/*************************************************************************/
/** Check existence of medis, otherwise add them as new columns.
 * @param mediStrings The medis of the rubric
 * @param mediIndices The values of the medis; only medis with a value > 0 are used, all if null
 * @return the column index (without column 0) of each medi, or null if no medis given
 **/
private int[] checkForAllMedis(String[] mediStrings, int[] mediIndices)
{
if (mediStrings == null || mediStrings.length <= 0)
  {
  return null;
  }
int i, j, foundIndex;
// Each entry becomes the medi's column index minus one, leaving the text column out, or
// MEDI_NOT_USED.
int[] mediScrollIndices = new int[mediStrings.length];
Vector newMediVector = new Vector();
StringBuilder newMedis = new StringBuilder();
int newMedi = 0;
for (i=0; i<mediStrings.length; i++)
  {
  mediScrollIndices[i] = MEDI_NOT_USED;
  // A medi takes part when its title is set and, if values are given, its value at the same
  // position is above 0; positions beyond the end of the value array count as unused.
  if (mediStrings[i] != null && (mediIndices == null || (mediIndices != null && i < mediIndices.length && mediIndices[i]>0)))
    {
    // Linear, case-insensitive search from column 1 that stops at the first match.
    for (j=1, foundIndex = MEDI_NOT_USED; j<columnTitle.length && foundIndex==MEDI_NOT_USED; j++)
      {
      if (columnTitle[j] != null && columnTitle[j].equalsIgnoreCase(mediStrings[i]))
        {
        foundIndex = j;
        }
      }
    if (foundIndex == MEDI_NOT_USED)
      {
      newMediVector.addElement(mediStrings[i]);
      // New medis are appended after the current columns in the order they are met. Example:
      // columns [text, A, B] (length 3) and input b, C with values 2, 1 give b index 1 (column 2
      // minus one) and C index 3+0-1 = 2, for the later column 3.
      mediScrollIndices[i] = columnTitle.length + newMedi - 1;
      newMedi++;
      newMedis.append(mediStrings[i]).append(", ");
      }
    else
      {
      mediScrollIndices[i] = foundIndex - 1;
      }
    }
  } // for all medis in rubric
if (newMedis.length() > 0)
  {
  Log.write(5, getClass().getName(), "load case, new medis: "+newMedis);
  }
// Columns grow only when a new medi was met; the arrays are rebuilt from copies because Java
// arrays cannot grow, and setResultArrays then zeroes all sums, which is why adding callers also
// set buildRating.
if (newMediVector.size() > 0)
  {
  //////////////// Columns and rubrics base in rep at index 0
  int actRepIndex = User.instance().getActRepIndex();
  String[] newColumnTitle = columnTitle;
  String[] newColumnFilter = columnFilter;
  String mediPlusDataRep [] = RepDataPool.getInstance().getRepHeader(actRepIndex).getMediPlusData();
  //add new of rep
  if (mediPlusDataRep != null && mediPlusData == null)
    {
    // The case had no medi-plus array yet but the repertory has one, so the array starts with the
    // repertory's header label; entries of columns that already existed stay null here.
    mediPlusData = new String[columnTitle.length];
    mediPlusData[0] = mediPlusDataRep[0];
    }
  String[] newMediPlusData = mediPlusData;
  //add new of rep
  columnTitle = new String[columnTitle.length+newMediVector.size()];
  columnFilter = new String[columnTitle.length+newMediVector.size()];
  if (mediPlusData != null)
    {
    mediPlusData = new String[columnTitle.length+newMediVector.size()];
    }
  // Old entries keep their index and new medis follow them, so existing column indices and
  // previously returned scroll indices stay valid.
  for (i=0; i<newColumnTitle.length; i++)
    {
    columnTitle[i] = newColumnTitle[i];
    columnFilter[i] = newColumnFilter[i];
    if (mediPlusData != null)
      {
      mediPlusData[i] = newMediPlusData[i];
      }
    }
  for (i=0; i<newMediVector.size(); i++)
    {
    columnTitle[i+newColumnTitle.length] = (String) newMediVector.elementAt(i);
    // Each new column gets its filter code and, when medi-plus data is kept, its text from the
    // current repertory.
    columnFilter[i+newColumnTitle.length] = FilterUtil.getFilterOfMedi(columnTitle[i+newColumnTitle.length]);
    if (mediPlusData != null)
      {
      mediPlusData[i+newColumnTitle.length] = RepDataPool.getInstance().getRepHeader(actRepIndex).getMediPlusData(columnTitle[i+newColumnTitle.length]);
      }
    }
  ////////////////
  setResultArrays();
  } // if new Medis
return mediScrollIndices;
} // checkForAllMedis()


/***********************************************************************************/
/** subOneFactor after adding to build, used for multiply and repeated repertorisation.
 * @return returns true always if rubric is not null and has values
 * @param rubricLine The rubric to add/replace
 * @param subOneFactor if true sub one after addRubric
 * @param remarkMedis
 * @param remarkArray
 * @param remarkDates
 */
public boolean addLineThenBuild(Rubric rubricLine, boolean subOneFactor, String[] remarkMedis, String[] remarkArray, String[] remarkDates)
{
// Usage counter in the user properties, raised before any check, so rejected calls are counted
// too.
User.instance().setProperty("cAdded", User.instance().getProperty("cAdded", 0)+1 );
if (rubricLine == null)
  {
  return false;
  }
if (rubricLine.hasValues() == false)
  { //no mediresults, e.g. no rubric header
  return false;
  }
// Creates columns for every medi of the rubric that has a value above 0, so that the copy can be
// laid out against the full column list.
checkForAllMedis(rubricLine.getMedis(), rubricLine.getValues());
// The case keeps its own copy built against the current column titles, not the caller's rubric.
Rubric rubricLineNew = rubricLine.getCopy(columnTitle);
caseRubricToAdd = new CaseRubric(rubricLineNew, null);
if (subOneFactor)
  {
  // Only this new copy is lowered; if an equal rubric is already in the case, addOneLine raises
  // the stored one instead and this copy is dropped.
  caseRubricToAdd.subOneFactor();
  }
//////////////
caseRubricToAdd.setRemarkMedis(remarkMedis);
caseRubricToAdd.setRemarkArray(remarkArray);
caseRubricToAdd.setRemarkDates(remarkDates);
////////////////
buildRating = true;
// Only flags are set here; the caller must run buildResult to add the rubric and rebuild.
showInWindow = true;
changed = true;
return true;
} // addLineThenBuild()


/**********************************************************************/
/**Add one line of Case and rebuild (e.g. Add one line from rIP or add line from card-file)
 * @param mediTitles The medis of the values
 * @param key The first line
 * @param value Array of values for rubric
 * @param remarkMedis
 * @param remarkArray
 * @param remarkDates
 * @return always true
 */
public boolean addLineThenBuild(String[] mediTitles, String key, String[] value, String[] remarkMedis, String[] remarkArray, String[] remarkDates)
{
User.instance().setProperty("cAdded", User.instance().getProperty("cAdded", 0)+1 );
//////////////////////
int[] valueInt = getRubricValues(value);
int[] mediIndices = checkForAllMedis(mediTitles, valueInt);
// mediIndices maps each value position to its column minus one, so CaseRubric can place values
// even when the medis come in another order than the columns.
caseRubricToAdd = new CaseRubric(key, valueInt, mediIndices, columnTitle);
////////////////
caseRubricToAdd.setRemarkMedis(remarkMedis);
caseRubricToAdd.setRemarkArray(remarkArray);
caseRubricToAdd.setRemarkDates(remarkDates);
//////////////////
buildRating = true;
showInWindow = true;
changed = true;
return true;
} // addLineThenBuild()



/*****************************************************************************/
public boolean addLineAndBuild(Rubric rubricLine, boolean build)
{
User.instance().setProperty("cAdded", User.instance().getProperty("cAdded", 0)+1 );
if (rubricLine == null)
  {
  return false;
  }
if (rubricLine.hasValues() == false)
  { //no mediresults, e.g. no rubric header
  return false;
  }
checkForAllMedis(rubricLine.getMedis(), rubricLine.getValues());
Rubric rubricLineNew = rubricLine.getCopy(columnTitle);
caseRubricToAdd = new CaseRubric(rubricLineNew, null);
////////////////
//set flag to build all or only the added one
if (build)
  {
  // With build false, the rubric and its polar row are added but neither sums nor ranking are
  // refreshed; the table is only correct after a later full rebuild.
  showInWindow = true;
  buildRating = true;
  }
else //only add one
  {
  showInWindow = false;
  buildRating = false;
  }
changed = true;
// The add runs at once instead of being left to the caller.
buildResult();
return true;
} // addLineAndBuild()


/***************************************************************************************************/
/**  Convert the strings of the array into an integer-array, 0 if not a number.
*/
private int[] getRubricValues(String[] stValues)
{
// Example: ["3", "", "x", null] gives [3, 0, 0, 0]; a null array throws NullPointerException at
// its length.
int [] num = new int[stValues.length];
Arrays.fill(num, 0);
int i = 0, rubric;
///////// alle values
for (i=0; i<stValues.length; i++)
  {
  rubric = 0;
  if (stValues[i] != null && stValues[i].length() > 0)
    {
    try
      {
      rubric = Integer.parseInt(stValues[i]);
      }
    catch (Exception e)
      {
      rubric = 0; //value not used
      }
    }
  num[i] = rubric;
  }
return num;
}


/**
 * Turns a remark line such as #a:KEY with its CSV fields into [KEY, field1, ...]; the key is
 * everything after the first colon, and without a colon the whole line is kept. Element 0 being
 * the key matches saveCase, which writes remark entries from index 1.
 */
private String[] getAddonString(String mediTitle, String[] addonString)
{
List<String> remarks = new ArrayList<String>();
remarks.add(mediTitle.substring(mediTitle.indexOf(':')+1)); //add rubric
remarks.addAll(Arrays.asList(addonString));
return  remarks.toArray(new String[0]);
}


/*****************************************************************************/
/**
 * rebuild all after sort by user
 */
public boolean sortAgainThenBuild()
{
// Ranks the columns again with the current settings and keeps the existing sums.
caseRubricToAdd = null;
buildRating = false;
showInWindow = true;
//////////////////
return true;
} // sortAgainThenBuild()


/*****************************************************************************/
/**
 * rebuild all after sort by user
 */
public boolean sortByRubricIdent()
{
// Reorders the rubric rows themselves; the columns are ranked again by the next buildResult.
allResults.sort();
caseRubricToAdd = null;
buildRating = false;
showInWindow = true;
//////////////////
return true;
} // sortByRubricIdent()


/*****************************************************************************/
/**
 * rebuild all after sort by user
 */
public boolean sortByRubricCount()
{
// Reorders the rows by CaseVector's count order; the sums stay valid because row order does not
// enter them.
allResults.sortByCount();
caseRubricToAdd = null;
buildRating = false;
showInWindow = true;
//////////////////
return true;
} // sortByRubricCount()


/*****************************************************************************/
public void changeActRep(int newRep)
{
// Rewrites each medi title into the form the new repertory uses; column count and order stay the
// same, so stored values keep their columns.
for (int i=1; i<columnTitle.length; i++)
  {
  columnTitle[i] = RepDataPool.getInstance().getRepHeader(newRep).getMediStringOfRep(columnTitle[i]);
  }
// Medi-plus data is rebuilt in full for the new repertory or dropped, which adds or removes a
// header row through titleSize.
String[] mediPlusStringsRep =  RepDataPool.getInstance().getRepHeader(newRep).getMediPlusData();
if (mediPlusStringsRep == null)
  {
  this.mediPlusData = null;
  }
else
  {
  this.mediPlusData = new String[columnTitle.length];
  mediPlusData[0] = mediPlusStringsRep[0];
  for (int i=1; i<columnTitle.length; i++)
    {
    mediPlusData[i] = RepDataPool.getInstance().getRepHeader(newRep).getMediPlusData(columnTitle[i]);
    }
  }

caseRubricToAdd = null;
// Sums are kept, and only the ranking runs on the next buildResult.
buildRating = false;
showInWindow = true;
} // changeActRep


/*****************************************************************************/
/**
 * rebuild all after sort by user
 */
public boolean buildRatingAndSortAgainThenBuild()
{
caseRubricToAdd = null;
// Both re-sums and re-ranks on the next buildResult, which is needed after any change to settings
// read in buildResults, such as count1inResult or count2inResult.
buildRating = true;
showInWindow = true;
//////////////////
return true;
} // buildRatingAndSortAgainThenBuild()


/*****************************************************************************/
/**
 * rebuild all after sort by rubric
 * @return true if ok, false if not necessary because no result in case
 */
public boolean sortByRubricThenBuild(int rubricTitle)
{
// rubricTitle is a table row, and subtracting titleSize gives the rubric index. Example: with 4
// header rows, row 6 selects allResults element 2.
if (rubricTitle >=titleSize() && allResults != null && allResults.size() >= rubricTitle-titleSize())
  {
  showSortByRubric = true;
  showSortByPolar = false;
  //////////////// sort
  sortByRubric = true;
  // This rubric's per-column values become the primary key, so the medis scoring highest in it
  // rank first; the key is used by the next buildResult only.
  sortByRubricArray = allResults.elementAt(rubricTitle-titleSize() /* index, without title*/).getValues();
  caseRubricToAdd = null;
  buildRating = false;
  showInWindow = true;
  return true;
  }
return false;
} // sortByRubricThenBuild()


/*****************************************************************************/
/**
 * rebuild all after sort by polar
 * @return true if ok, false if not necessary because no result in case
 */
public boolean sortByPolarThenBuild()
{
if (allResults != null && columnDiff != null)
  {
  showSortByPolar = true;
  showSortByRubric = false;
  //////////////// sort
  sortByRubric = true;
  sortByRubricArray = new int[columnDiff.length];
  // sortPolarSimple ranks by polar difference only; otherwise the difference is added to rating or
  // hits times PolarHitFactor (default 100). Example: hits 3 and difference 2 give 302.
  if (User.instance().getProperty("sortPolarSimple", false))
    {
    for (int i=0; i<columnDiff.length && i<columnRating.length; i++)
      {
      sortByRubricArray[i] = columnDiff[i];
      }
    }
  else if (User.instance().getProperty("SortByRating", false))
    {
    for (int i=0; i<columnDiff.length && i<columnRating.length; i++)
      {
      sortByRubricArray[i] = columnDiff[i] + columnRating[i]*User.instance().getProperty("PolarHitFactor", 100);
      // A difference below -9 sets the key to 0, so the column gets no weight from the polar key.
      if (columnDiff[i] < -9)
        {
        sortByRubricArray[i] = 0;
        }
      }
    }
  else
    {
    // Without polar rows, columnDiff holds 99999, so every key reaches 9000 or more and
    // addSortValue counts it as 0.
    for (int i=0; i<columnDiff.length && i<columnHits.length; i++)
      {
      sortByRubricArray[i] = columnDiff[i] + columnHits[i]*User.instance().getProperty("PolarHitFactor", 100);
      if (columnDiff[i] < -9)
        {
        sortByRubricArray[i] = 0;
        }
      }
    }
  caseRubricToAdd = null;
  buildRating = false;
  showInWindow = true;
  return true;
  }
return false;
} // sortByPolarThenBuild()


/*****************************************************************************/
/**Delete the row and rebuild all.
 * @param rubricTitle Index from table, not Index from Vector!
 */
public boolean deleteRowThenBuild(int rubricTitle)
{
// Works only for a table row below the headers that maps to an existing rubric; ratings are
// rebuilt because the removed row no longer adds to them.
if (rubricTitle >=titleSize() && allResults != null && allResults.size() > rubricTitle-titleSize())
  {
  /////////// delete row
  allResults.removeElementAt(rubricTitle-titleSize());
  caseRubricToAdd = null;
  showInWindow = true;
  buildRating = true;
  changed = true;
  return true;
  }
return false;
} // deleteRowThenBuild()




/*******************************************************************************************/
/**
 * get the table row of moved rubric for setting the selection
 */
public int moveRowUpThenBuild(int rubricTitle)
{
// For header rows, and when the rubric did not move, the same row comes back so the caller's
// selection stays put.
if (rubricTitle < titleSize() || allResults == null)
  {
  return rubricTitle;
  }
int startRow = rubricTitle - titleSize();
int newRow = allResults.moveElementUp(startRow);
if (startRow == newRow)
  {
  return rubricTitle;
  }
caseRubricToAdd = null;
showInWindow = true;
// Row order does not enter the sums, so only the ranking is redone.
buildRating = false;
changed = true;
// Example: with 4 header rows, row 7 is rubric 3; after it moves up to index 2, row 6 is returned.
return newRow+titleSize(); //who called will set the row again
} // moveRowUpThenBuild()


/**************************************************************************************/
public void reorderRubric(int previousPos, int newPos)
{
// Positions are rubric indices in allResults, not table rows; no build flags are set, so the view
// changes only on the caller's next build.
allResults.moveRubric(previousPos, newPos);
changed = true;
}


/*******************************************************************************************/
/**
 * get the table row of moved rubric for setting the selection
 */
public int moveRowDownThenBuild(int rubricTitle)
{
if (rubricTitle < titleSize() || allResults == null)
  {
  return rubricTitle;
  }
int startRow = rubricTitle - titleSize();
// Mirror of moveRowUpThenBuild: header rows, and an element that did not move, return the same
// row.
int newRow = allResults.moveElementDown(startRow);
if (startRow == newRow)
  {
  return rubricTitle;
  }
caseRubricToAdd = null;
showInWindow = true;
buildRating = false;
changed = true;
return newRow+titleSize(); //who called will set the row again
} // moveRowDownThenBuild()


/*****************************************************************************/
public boolean setFilterMediThenBuild(String filterText)
{
return setFilterTextThenBuild(filterText, FILTER_MEDI);
}


/*****************************************************************************/
public boolean setFilterTextThenBuild(String filterText, int filterTypeNew)
{
// Family and miasma filters compare a single code letter, so longer text is cut to its first
// character.
if (filterTypeNew != FILTER_MEDI && filterText.length() > 1)
  {
  filterText = filterText.substring(0, 1);
  }
// The same non-empty filter again needs no rebuild; an empty text always passes because it clears
// the filter.
if (   (filterString.equals(filterText) && this.filterType == filterTypeNew)
    && filterText.length() != 0)   //empty text removes the filter, so build
  {
  return false;
  }
filterIndex = 1;
if (filterTypeNew == FILTER_MEDI)
  {
  try
    {
    // For the medi filter, a non-negative number moves the table's start rank instead of
    // filtering: "5" sets filterIndex 5 and an empty text. A negative number keeps filterIndex 1
    // and stays as a text filter, as any non-number does.
    filterIndex = Integer.parseInt(filterText);
    if (filterIndex >= 0)
      {
      filterText = "";  //a number sets the start column, not a text filter
      }
    else
      {
      filterIndex = 1;
      }
    }
  catch (Exception e)
    {
    filterIndex = 1;
    }
  }
// Stored in upper case because buildResults compares it with upper-cased titles and codes.
this.filterString = filterText.toUpperCase();
this.filterType = filterTypeNew;
caseRubricToAdd = null;
showInWindow = true;
// Sums are rebuilt because columns that fail the filter are left out of them.
buildRating = true;
return true;
} // setFilterTextThenBuild()


/*****************************************************************************/
/** Load case.
 * @param caseFile  File to load. First line must start with V (version) followed by the medis
 * @return always true
 */
public boolean loadCaseThenBuild(FileCsvKey caseFile)
{
// Load counter in the user properties, raised for every call, whatever the file holds.
User.instance().setProperty("cLoaded", User.instance().getProperty("cLoaded", 0)+1 );
/////////////
allResults.removeAllElements();
/////////////
columnTitle = new String[1]; //set medis of other case to empty, to load medis only
// Together with clearing the rows, this drops every medi column of the previous case, so only
// medis of the loaded file get columns.
columnFilter = new String[1];
String version = caseFile.readNextGetKey();  //version of case?
// A version key is 1 to 4 characters starting with V; any other first line leaves the case empty,
// with only the text column.
if (   version != null && version.length() > 0 && version.length() < 5
    && version.charAt(0) == 'V' )
  {
  FileCsv csv = new FileCsv();
  int[] mediIndices = null;
  // The header fields are medi titles; passing no values gives every non-null title a column, and
  // the returned indices map file positions to columns.
  mediIndices = checkForAllMedis(csv.changeCSVtoArray(caseFile.getRemaining()), null);   //MediTitle_ScrollIndex
  if (mediIndices != null)
    {
    String line = caseFile.readNextGetKey();
    while (line != null) //to EOF
      {
      if (line.length() > 0)
        {
        // A rubric line: the key is the rubric text and the remaining fields are its values in
        // header order. It is added at once, with its polar row if withPolar is set, but sums and
        // ranking wait for the final build.
        if (line.startsWith("#") == false)
          {
          int[] rubricValues = getRubricValues(csv.changeCSVtoArray(caseFile.getRemaining()));
          caseRubricToAdd = new CaseRubric(line, rubricValues, mediIndices, columnTitle);
          showInWindow = false;
          buildRating = false;
          buildResult();
          }
        else // if addons LIKE REMARKS_RESULT
          {
          // Remark lines (#a medis, #c texts, #d dates) attach to an already loaded rubric found
          // by the key after the colon, so they must come after their rubric's line; a key that is
          // not found drops the line.
          String[] remarkResult = getAddonString(line, csv.changeCSVtoArray(caseFile.getRemaining()));
          CaseRubric rubricTofind = allResults.getRubric(remarkResult[0]);
          if (rubricTofind != null)
            {
            if (line.startsWith("#a"))
              {
              rubricTofind.setRemarkMedis(remarkResult);
              }
            if (line.startsWith("#c"))
              {
              rubricTofind.setRemarkArray(remarkResult);
              }
            if (line.startsWith("#d"))
              {
              rubricTofind.setRemarkDates(remarkResult);
              }
            }
          }
        }
      line = caseFile.readNextGetKey();  //last line is null (EOF)
      } //while lines
    }
  }
caseRubricToAdd = null;
// Maps the loaded titles to the current repertory and sets medi-plus data; the caller's
// buildResult then sums and ranks everything.
changeActRep(User.instance().getActRepIndex());
showInWindow = true;
buildRating = true;
return true;
} // loadCaseThenBuild()


/*****************************************************************************/
/** Save case as V03, file contains:
 * V:  Indexvalues, MediTitle.
 * Lines of values identified by case title
 */
public void saveCase(FileLn file)
{
User.instance().setProperty("cSaved", User.instance().getProperty("cSaved", 0)+1 );
StringBuilder lineKey = new StringBuilder("V03");
// Only ranks 1 to maxResultIndex-1 of the last sort are written, in rank order, so the set of
// saved columns follows the sums and filter in force at that sort.
for (int j=1; j<maxResultIndex; j++) //medis in columns
  {
  lineKey.append(";").append(columnTitle[resultIndices[j]]);
  } // for
file.writeLn(lineKey.toString());
///////////// Rubrics values as one line
for (int i=0; i<allResults.size(); i++)
  {
  CaseRubric poss = allResults.elementAt(i);
  // Polar rows are not saved; loading re-creates them through buildResult when withPolar is set.
  if (poss.isPolar() == false)
    {
    StringBuilder data = new StringBuilder(poss.getCaseSaveRubric());
    for (int j=1; j<maxResultIndex; j++) //medis in columns
      {
      // Original values in the same column order as the header line, so loading maps them back
      // through the header's indices.
      data.append(";").append(poss.getOriginalValue(resultIndices[j]));
      } // for
    ///////
    file.writeLn(data.toString());
    }
  }
///////////// Remarks as additional line
for (int i=0; i<allResults.size(); i++)
  {
  CaseRubric poss = allResults.elementAt(i);
  // Three remark lines per rubric with remarks: #a medi names, #c texts and #d dates, each with
  // the rubric key after the colon; entry 0 is skipped because getAddonString puts the key there
  // on load.
  if (poss.isPolar() == false && poss.getRemarkMedis() != null)
    {
    StringBuilder medis = new StringBuilder("#a:"+poss.getRubric().getRubricKey());
    StringBuilder remarks = new StringBuilder("#c:"+poss.getRubric().getRubricKey());
    StringBuilder requiredDates = new StringBuilder("#d:"+poss.getRubric().getRubricKey());
    // Only medis with a non-empty remark entry are written, together with the texts and dates at
    // the same index, so remarkArray and remarkDates must be at least as long as remarkMedis.
    for (int j=1; j<poss.getRemarkMedis().length; j++)
      {
      if (   poss.getRemarkMedis()[j] != null
          && poss.getRemarkMedis()[j].length() > 0)
        {
        medis.append(";").append(poss.getRemarkMedis()[j]);
        remarks.append(";").append(poss.getRemarkArray()[j]);
        requiredDates.append(";").append(poss.getRemarkDates()[j]);
        }
      }
    file.writeLn(medis.toString());
    file.writeLn(remarks.toString());
    file.writeLn(requiredDates.toString());
    } // if remark
  } // for all results
// The case now matches what was written to the file.
changed = false;
} // saveCase()


/*****************************************************************************/
/**
 * check is rubric already in result-grid
 */
public boolean containsRubric(Rubric rubric)
{
// Wraps the rubric so CaseVector can compare it with the stored CaseRubric objects.
CaseRubric newCaseRubric = new CaseRubric(rubric, null);
return allResults.contains(newCaseRubric);
} // containsRubric()


/*****************************************************************************/
/**
 * add one rubric (corresponding to one medi) to the case
 * create result in the beginning from new coming rubric,
 * after rebuild out of all
 * @return true if a rubric was given (new added or factor of the known one set higher), false if none
 */
private boolean addOneLine()
{
// in allResults add
if (caseRubricToAdd == null)
  {
  return false;
  }
// A rubric already present is not added twice: the stored instance becomes the pending rubric and
// its factor goes up by one.
if (allResults.contains(caseRubricToAdd) == false)
  {
  allResults.addElement(caseRubricToAdd);
  }
else
  {  //exist; add to system-copy for correct ordering when sorted by values
  int index= allResults.indexOf(caseRubricToAdd);
  caseRubricToAdd = allResults.elementAt(index);
  caseRubricToAdd.addOneFactor(); //add one to old one
  }
return true;
} // addOneLine


/*****************************************************************************/
/**
 * add medi to the rubric
 */
public boolean doubleRubricThenBuild(int rubricTitle)
{
// rubricTitle is a table row; the rebuild flags are set only if addOneFactor reports a change.
if (rubricTitle >=titleSize() && allResults.elementAt(rubricTitle-titleSize() /* index, without title) */).addOneFactor())
  {
  caseRubricToAdd = null;
  showInWindow = true;
  buildRating = true;
  changed = true;
  return true;
  }
return false;
} // doubleRubricThenBuild()


/*****************************************************************************/
/**
 * sub medi to the rubric
 */
public boolean divRubricThenBuild(int rubricTitle)
{
// Same as doubleRubricThenBuild, but the flags depend on subOneFactor reporting a change.
if (rubricTitle >=titleSize() && allResults.elementAt(rubricTitle-titleSize() /* index, without title) */).subOneFactor())
  {
  caseRubricToAdd = null;
  showInWindow = true;
  buildRating = true;
  changed = true;
  return true;
  }
return false;
} // divRubricThenBuild()


public CaseRubric getCaseRubric(int rubricTitle)
{
// Header rows give null; lower rows map to allResults index row minus titleSize().
if (rubricTitle >=titleSize())
  {
  return allResults.elementAt(rubricTitle-titleSize()); /* index, without title) */
  }
return null;
} // getCaseRubric


public String[] getMedisForRubric()
{
// Returns the live column array, with index 0 as the text column; checkForAllMedis and
// loadCaseThenBuild replace it, so a kept reference can go stale, while changeActRep rewrites it
// in place.
return columnTitle;
} // getMedisForRubric


public String[] getMedisSorted()
{
// Medi titles in displayed order, starting at filterIndex; entry 0 stays null, and an empty case
// gives an empty array.
String[] columnMedis = new String[getColumnCount()];
for (int col=1; col<columnMedis.length; col++) //col0 is Text
  {
  columnMedis[col] = getValueAt(0, col);
  }
return columnMedis;
} // getMedisSorted


/**
 * Combine the selected rubrics into a new rubric; the selected ones are removed or their factor is lowered.
 */
public boolean combineRubricsThenBuild(Vector<CaseRubric> caseRubricsSelected, String newParent, RubricUtil.CombineType remarkType, boolean removeRubrics)
{
// Combining needs at least two rubrics.
if (caseRubricsSelected.size() < 2)
  {
  return false;
  }
int i, col;

Vector<Rubric> rubricsSelected = new Vector<Rubric>();
for (CaseRubric caseRubricSelected : caseRubricsSelected)
  {
  rubricsSelected.add(caseRubricSelected.getRubric());
  }
// The combined rubric becomes the pending rubric, which the caller's buildResult adds.
Rubric newRubricLine = RubricUtil.combineRubrics(rubricsSelected, newParent, remarkType);
if (newRubricLine == null)
  {
  return false;
  }
caseRubricToAdd = new CaseRubric(newRubricLine, null);
// For the counting combine types, each column gets a remark that lists the source rubrics
// containing that medi, joined with <br>.
if (remarkType == RubricUtil.CombineType.COUNT || remarkType == RubricUtil.CombineType.COUNT4)
  {
  // The remark medis share the columnTitle array itself; its null entry 0 is skipped by saveCase.
  caseRubricToAdd.setRemarkMedis(columnTitle);
  String[] remarkArray = new String[columnTitle.length];
  Arrays.fill(remarkArray, "");
  caseRubricToAdd.setRemarkArray(remarkArray);
  String[] remarkDates = new String[columnTitle.length];
  Arrays.fill(remarkDates, "");
  caseRubricToAdd.setRemarkDates(remarkDates);
  for (CaseRubric caseRubricSelected : caseRubricsSelected)
    {
    for (col=1; col<columnTitle.length; col++) //column0 is text
      {
      String medi = columnTitle[col];
      if (caseRubricSelected.getRubric().containsMedi(medi))
        {
        String reference = caseRubricSelected.getRubric().getRubricTextOnly();
        // If the level lookup fails, for example with fewer than two levels, the plain rubric text
        // stays as the reference.
        try
          {
          // Formats the last two levels as parent plus rubric text, with the parent and the first
          // word in grey. Example: parent Head and text pain sharp give <font
          // color=#c0c0c0>Head:pain</font> sharp.
          String[] refArray = caseRubricSelected.getRubric().getLevelRubricWithOwnRubric();
          String parent = refArray[refArray.length-2];
          if (Character.isAlphabetic(parent.charAt(parent.length()-1)))
            {
            parent += ':';
            }
          reference ="<font color=#c0c0c0>"+parent;
          String rubricText = refArray[refArray.length-1];
          int end1Word = rubricText.indexOf(' ');
          if (end1Word > 1)
            {
            reference += rubricText.substring(0, end1Word)+"</font>"+rubricText.substring(end1Word);
            }
          else
            {
            reference += "</font>"+rubricText;
            }
          }
        catch (Exception e)
          {
          }
        if (remarkArray[col].length() == 0)
          {
          remarkArray[col] = reference;
          }
        else
          {
          remarkArray[col] += "<br>"+reference;
          }
        }
      }
    }
  }
// Each source rubric either loses one factor or is removed; removal stops at the first equal row.
for (CaseRubric caseRubricSelected : caseRubricsSelected)
  {
  if (!removeRubrics)
    {
    caseRubricSelected.subOneFactor();
    }
  else
    {
    for (i=0; i<allResults.size(); i++)
      {
      if (allResults.elementAt(i).equals(caseRubricSelected))
        {
        allResults.removeElementAt(i);
        i = allResults.size();
        }
      }
    }
  }
// The flags are set, but the combined rubric is only added by the caller's buildResult.
showInWindow = true;
buildRating = true;
changed = true;
return true;
} // combineRubricsThenBuild()


/*****************************************************************************/
public int titleSize()
{
// Four fixed header rows, plus a polar difference row when polar rows exist and a medi-plus row
// when that data is kept. Example: with both, the count is 6 and table row 6 is rubric 0.
int count = 4; // title, position, hits, rating
if (polarCount > 0)
  {
  count++;
  }
if (mediPlusData != null)
  {
  count++;
  }
return count;
} // titleSize


/*****************************************************************************/
/**Add up all Results.
 */
private void buildResults()
{
boolean setThis;
int fKey;
int i, c;
// Column 0 is skipped; every sum starts again from zero.
for (i=1; i<columnRating.length; i++) //init all, column0 empty
  {
  columnRating[i] = 0; //Also set other results-arrays
  columnHits[i] = 0;
  columnDiff[i] = 0;
  columnSetNull[i] = false;
  }
polarCount = 0;
// Both settings default to true; turning one off leaves values of exactly 1 or 2 out of ratings
// and hits.
boolean count1inResult = User.instance().getProperty("count1inResult", true);
boolean count2inResult = User.instance().getProperty("count2inResult", true);
for (i=0; i<allResults.size(); i++)
  {
  CaseRubric poss = allResults.elementAt(i);
  //if not polar, e.g one rubric
  int factor = poss.getFactor();
  // Only rubrics with a positive factor add to ratings; rows with factor 0 that are not polar add
  // nothing, and polar rows take the branch below.
  if (factor > 0)
    {
    for (c=1; c<columnRating.length; c++) // for all columns
      {
      setThis = true;
      int actValue = poss.getValue(c);
      //if to 1inOneCount
      if (actValue == 1 && count1inResult == false)
    	{
    	setThis = false;
    	columnSetNull[c] = true;
    	}
      //if to2etc inOneCount
      if (actValue == 2 && count2inResult == false)
      	{
      	setThis = false;
      	columnSetNull[c] = true;
      	}
      //if filter
      if (filterString.length() > 0)
        {
        // A column that fails the filter adds nothing for this rubric, and its columnSetNull is
        // reset to false.
        String mediTitle = columnTitle[c].toUpperCase();
        switch (filterType)
          {
          case 1: // family
            if (columnFilter.length > c && columnFilter[c].length() > 1)
              { //must be >1
              // Family filter: the filter letter is compared with character 1 of the column's
              // code; codes shorter than 2 characters always pass.
              if (filterString.charAt(0) != columnFilter[c].toUpperCase().charAt(1))
                {
                setThis = false;
                columnSetNull[c] = false;
                }
              }
            break;
          case 2: // miasma
            if (columnFilter.length > c && columnFilter[c].length() > 0)
              {
              // Miasma filter: the filter letter is compared with character 0; empty codes always
              // pass.
              if (filterString.charAt(0) != columnFilter[c].toUpperCase().charAt(0))
                {
                setThis = false;
                columnSetNull[c] = false;
                }
              }
            break;
          default: // free text filter
            // Prefix match over the shorter of filter and title: filter AB passes ABC, fails ACD,
            // and passes the one-letter title A.
            for (fKey=0; fKey<filterString.length() && fKey<mediTitle.length(); fKey++)
              {
              if (filterString.charAt(fKey) != Character.toUpperCase(mediTitle.charAt(fKey)))
                {
                setThis = false;
                columnSetNull[c] = false;
                }
              }
            break;
          }
        }
      //add for this medi.
      if (setThis)
        {
        // Example: value 3 with factor 2 adds 6 to the rating and 2 to the hits.
        columnRating[c] += actValue*factor;
        if (actValue > 0)
          {
          columnHits[c] += factor;
          }
        }
      } // for columns
    } //if is not polar
  //else if calculate polar
  else if (poss.isPolar())
    {
    // Polar rows count here only when their factor is not positive; each adds (original value
    // minus polar value) times the original's factor. Example: original 3, polar 1 and factor 2
    // add 4.
    polarCount++;
    CaseRubric original = poss.getOriginalRubric();
    int factOriginal = original.getFactor();
    for (c=1; c<columnDiff.length; c++)
      {
      columnDiff[c] += (original.getValue(c)-poss.getValue(c)) * factOriginal;
      }
    }
  } //for all possibilities
// 99999 marks that there is no polar data; addSortValue ignores it, and sortByPolarThenBuild
// pushes it above 9000.
if (polarCount == 0)
  {
  for (i=1; i<columnRating.length; i++) //init all, column0 empty
    {
    columnDiff[i] = 99999;
    }
  }
} // buildResults


/*****************************************************************************/
/** Sorts and builds this result. Up to four Integer arrays are used for sorting (values with higher rating come first).
 * @param sArray
 */
private void sortByArrays(int[] sArray)
{
sortByArrays(sArray, null, null, null);
}
private void sortByArrays(int[] sArray1, int[] sArray2)
{
sortByArrays(sArray1, sArray2, null, null);
}
private void sortByArrays(int[] sArray1, int[] sArray2, int[] sArray3)
{
// The third array is passed as the fourth key, so it only orders ties and is not part of the
// summed sorter.
sortByArrays(sArray1, sArray2, null, sArray3);
}
private void sortByArrays(int[] sArray1, int[] sArray2, int[] sArray3, int[] sArray4)
{
// Ranks are rebuilt from slot 1; slot 0 keeps 0 for the text column.
for (int i=1; i<resultIndices.length; i++)
  {
  resultIndices[i] = 0;
  }
ArrayList<SortIndex> sortList = new ArrayList<SortIndex>();
// The empty sort string sorts first, so the dummy stays at list position 0 and real columns take
// positions 1 and up.
sortList.add(new SortIndex(0, 0, "")); // dummy sort=0 means not counted
int i = 1;
while (i < columnTitle.length)
  {
  int cVal1 = 0;
  int cVal2 = 0;
  int cVal3 = 0;
  // Each column gets one sort string: 9000 minus each key value, then 0 if a value was left out by
  // the count settings or 1 if not, then the upper-cased title. An ascending sort puts higher
  // values first. Example: hits 3 gives 8997 and hits 1 gives 8999, so the first column ranks
  // ahead.
  StringBuilder values = new StringBuilder();
  cVal1 += addSortValue(i, values, sArray1);
  cVal2 += addSortValue(i, values, sArray2);
  cVal3 += addSortValue(i, values, sArray3);
  addSortValue(i, values, sArray4); // only for the sort string, not counted
  if (columnSetNull != null)
    {
    if (columnSetNull.length > i && columnSetNull[i] == true)
      {
      values.append(Integer.toString(0));
      }
    else
      {
      values.append(Integer.toString(1));
      }
    }
  values.append(columnTitle[i].toUpperCase());
  sortList.add(new SortIndex(i, cVal1+cVal2+cVal3, values.toString()));
  i++;
  }
Collections.sort(sortList);
maxResultIndex = 1;
// Every column gets a rank, but maxResultIndex grows only for columns whose first three keys sum
// above 0, up to maxResultLen.
for (i=1; i<columnTitle.length && maxResultIndex <maxResultLen; i++)
  {
  SortIndex actSort = sortList.get(i);
  resultIndices[i] = actSort.index;
  if (actSort.sorter > 0)
    {
    maxResultIndex++;
    }
  }
// Positions and the total are taken only from unfiltered sorts starting at rank 1, so under a
// filter the headers still show positions from the full ranking.
if (filterString.length() == 0 && filterIndex <= 1)
  {
  resultCountForShow = maxResultIndex;
  for (i=0; i<maxResultIndex; i++)
    {
    columnPos[resultIndices[i]] = i;
    }
  }
} // sortByArrays()

private int addSortValue(int i, StringBuilder resultSorter, int[] sArray)
{
// Missing entries and values of 9000 or more, the 99999 marker included, count as 0 and add 9000
// to the string; a null key array adds nothing at all.
int cVal1 = 0;  //not to double from 0 to 99998!
if (sArray != null)
  {
  if (sArray.length > i && sArray[i] != 99999 && sArray[i] < 9000) //to avoid that polar is first
    {
    cVal1 = sArray[i];
    }
  resultSorter.append(Integer.toString(9000-cVal1));
  }
return cVal1;
}


/** SortClass to sort by Rating. Compares value when used by sort
  */
class SortIndex implements Comparable<SortIndex>
{
/**
 * index is the column and sorter the summed key that decides whether it is counted; only
 * sortString decides the order.
 */
int        index, sorter;
String     sortString;

SortIndex(int i, int int1, String str1)
{
index      = i;
sorter     = int1;
sortString = str1;
}

public int compareTo(SortIndex sc)
{
return this.sortString.compareTo(sc.sortString);
}

}

/*****************************************************************************/
/**
 * Add the pending rubric (and its polar rubric), build the ratings and sort the result.
 */
public void buildResult()
{
try
  {
  TimeProbe timer = new TimeProbe();
  /////// add all from toAdd-List.
  CaseRubric actualInput = caseRubricToAdd; //if new and given polar will be taken
  boolean added = addOneLine();
  if (actualInput != null && added && User.instance().getProperty("withPolar", true))
    {
    // With withPolar (default true), the repertory's polar rubric is added too, copied against the
    // current columns and linked to the original so buildResults can read the original's values
    // and factor.
    Rubric polarrubric = RepUtil.getPolarRubric(actualInput.getRubric());
    if (polarrubric != null)
      {
      Rubric polarrubricNew = polarrubric.getCopy(columnTitle);
      caseRubricToAdd = new CaseRubric(polarrubricNew, actualInput); //also add, polar count is reviewed in buildResults
      addOneLine();
      }
    } //if add and polar
  timer.partEnds(10, "add");
  // Cleared so a later build without new input adds nothing.
  caseRubricToAdd = null;
  //////// sum-up all
  if (buildRating)
    {
    buildResults();
    }
  timer.partEnds(20, "build");
  ////// set visible
  showColoredFamily = User.instance().getProperty("ColorForFamily", true);
  // Read again on every build so getFilterAt and multiTxtSetterAction follow the current color
  // settings.
  showColoredMiasma = User.instance().getProperty("ColorForMiasma", false);
  if (showInWindow)
    {
    // A row or polar sort puts its one-shot key in front of the normal keys and clears it
    // afterwards.
    if (sortByRubric)
      {
      //sort the rows by values of array
      if (User.instance().getProperty("alphabticalSort", false))
        { // sort twice, alphabetical is first and most important
        if (User.instance().getProperty("SortByRating", false))
          {
          sortByArrays(sortByRubricArray, this.columnRating);
          }
        else
          {
          sortByArrays(sortByRubricArray, this.columnHits);
          }
        }
      else
        {
        if (User.instance().getProperty("SortByRating", false))
          {
          sortByArrays(sortByRubricArray, this.columnRating, this.columnHits, this.columnDiff);
          }
        else
          {
          sortByArrays(sortByRubricArray, this.columnHits, this.columnRating, this.columnDiff);
          }
        }
      sortByRubric = false;
      sortByRubricArray = null;
      }
    else
      {
      // A normal sort clears the ,P and ,R marks in the header.
      showSortByPolar = false;
      showSortByRubric = false;
      // With alphabticalSort, fewer keys are used, so ties fall back to the title sooner.
      if (User.instance().getProperty("alphabticalSort", false))
        { // sort twice, alphabetical is first and most important
        if (User.instance().getProperty("SortByRating", false))
          {
          sortByArrays(this.columnRating);
          }
        else
          {
          sortByArrays(this.columnHits);
          }
        }
      else
        {
        if (User.instance().getProperty("SortByRating", false))
          {
          sortByArrays(this.columnRating, this.columnHits, columnDiff);
          }
        else
          {
          sortByArrays(this.columnHits, this.columnRating, columnDiff);
          }
        }
      }
    timer.partEnds(30, "sort");
    Log.write(5, getClass().getName(), timer.getLogString());
    }
  }
catch (Exception e)
  {
  // Errors are logged and swallowed; steps that already ran, such as an added row, stay in effect.
  Log.write(2, getClass().getName(), "run", e);
  }

} // buildResult


/*****************************************************************************/
public void multiTxtSetterAction()
{
    // multiTxtSetter is transient, so after deserialization it is null and nothing is sent.
    if (multiTxtSetter != null) {
        // The arrays hold maxResultIndex entries, but only the first maxResultIndex-1 are filled,
        // from rank 1 upward; the start rank goes along separately as filterIndex.
        String[] medis = new String[this.maxResultIndex];
        String[] filters = new String[this.maxResultIndex];
        int[] hits = new int[this.maxResultIndex];
        int[] ratings = new int[this.maxResultIndex];
        int[] pos = new int[this.maxResultIndex];
        int[] diff = new int[this.maxResultIndex];
        for (int i = 0; i < this.maxResultIndex - 1; i++) {
            medis[i] = this.columnTitle[this.resultIndices[i + 1]];
            // With both color options off, the filter codes are replaced by a blank.
            if (showColoredFamily == false && showColoredMiasma == false) {
                filters[i] = " ";
            } else {
                filters[i] = " " + this.columnFilter[this.resultIndices[i + 1]];
            }
            hits[i] = this.columnHits[this.resultIndices[i + 1]];
            ratings[i] = this.columnRating[this.resultIndices[i + 1]];
            pos[i] = this.columnPos[this.resultIndices[i + 1]];
            diff[i] = this.columnDiff[this.resultIndices[i + 1]];
        }
        this.multiTxtSetter.setNewMedica(medis, filters, hits, ratings,
          this.getResultCount(), pos, diff, filterIndex);
    }
} // multiTxtSetterAction


/*****************************************************************************/
public int getRowCount()
{
// An empty case shows no rows at all, header rows included; polar rows count as table rows.
if (allResults.size() == 0)
  {
  return 0;
  }
return titleSize()+allResults.size();
}


/*****************************************************************************/
public int getColumnCount()
{
if (allResults.size() == 0)
  {
  return 0;
  }
// The text column plus the ranked columns from filterIndex on. Example: maxResultIndex 11 and
// filterIndex 4 give 8 columns.
return 1+maxResultIndex-filterIndex;
}


/*****************************************************************************/
public String getValueAt(int row, int col)
{
// Table column 1 shows rank filterIndex. Example: filterIndex 3 makes column 1 show the
// third-ranked medi.
int tPos = col-1+filterIndex; //allresults have column0 = null, so plus one
//rowIndex, row color
switch (row)
  {
  case 0: // header 1
    if (col == 0)
      {
      StringBuilder header = new StringBuilder();
      // The corner cell shows the result count, the active settings as letters in brackets, then
      // the ranked count.
      header.append(getResultCount()).append(StringResource.getString("result_c0_r0"));
      header.append(" [");
      if (User.instance().getProperty("SortByRating", false))
        {
        header.append(StringResource.getString("case_by_grade"));
        }
      else
        {
        header.append(StringResource.getString("case_by_hit"));
        }
      //if not count one and 2
      if (User.instance().getProperty("count2inResult", true) == false)
        {
        // ,B and ,1 show that values 2 and 1 are left out of the sums.
        header.append(",B");
        }
      if (User.instance().getProperty("count1inResult", true) == false)
        {
        header.append(",1");
        }
      //if sortPolarSimple
      if (polarCount>0)
        {
        if (User.instance().getProperty("sortPolarSimple", false))
          {
          header.append(",E");
          }
        }
      //if alphabticalSort
      if (User.instance().getProperty("alphabticalSort", false))
        {
        header.append(",A");
        }
      //if polar and add 4
      if (polarCount>0 && User.instance().getProperty("PolarFactor", 10) > 1)
        {
        // With polar rows and a PolarFactor above 1, a PolarFactorFrom value of 2, 3 or 4 is
        // shown.
        if (User.instance().getProperty("PolarFactorFrom", 4) == 4)
          {
          header.append(",4");
          }
        if (User.instance().getProperty("PolarFactorFrom", 4) == 3)
          {
          header.append(",3");
          }
        if (User.instance().getProperty("PolarFactorFrom", 4) == 2)
          {
          header.append(",2");
          }
        }
      if (showSortByPolar)
        {
        header.append(",P");
        }
      if (showSortByRubric)
        {
        header.append(",R");
        }
      //End
      header.append("]");
      // Under a filter, the shown count differs from the full count and both appear. Example: 5 of
      // 40 ranked columns gives 5/40.
      if (maxResultIndex != resultCountForShow)
        {
        header.append(" ").append(maxResultIndex-1).append("/").append(resultCountForShow-1);
        }
      else
        {
        header.append(" ").append(resultCountForShow-1);
        }
      return header.toString();
      }
    if (col >0 && col < maxResultIndex)
      {
      return columnTitle[resultIndices[tPos]];
      }
    break;
  case 1: // header 2
    if (col == 0)
      {
      return StringResource.getString("result_c0_r1");
      }
    if (col >0 && col < maxResultIndex)
      {
      return Integer.toString(columnPos[resultIndices[tPos]]);
      }
    break;
  case 2: // header 3
    // Rows 2 and 3 show rating and hits, with the measure used for sorting first.
    if (User.instance().getProperty("SortByRating", false))
      {
      if (col == 0)
        {
        return StringResource.getString("result_c0_r3");
        }
      if (col >0 && col < maxResultIndex)
        {
        return Integer.toString(columnRating[resultIndices[tPos]]);
        }
      }
    else
      {
      if (col == 0)
        {
        return StringResource.getString("result_c0_r2");
        }
      if (col >0 && col < maxResultIndex)
        {
        return Integer.toString(columnHits[resultIndices[tPos]]);
        }
      }
    break;
  case 3: // header 4
    if (User.instance().getProperty("SortByRating", false))
      {
      if (col == 0)
        {
        return StringResource.getString("result_c0_r2");
        }
      if (col >0 && col < maxResultIndex)
        {
        return Integer.toString(columnHits[resultIndices[tPos]]);
        }
      }
    else
      {
      if (col == 0)
        {
        return StringResource.getString("result_c0_r3");
        }
      if (col >0 && col < maxResultIndex)
        {
        return Integer.toString(columnRating[resultIndices[tPos]]);
        }
      }
    break;
  default:  // polar and mediPlus headers, then rubrics: 0 rubric names, 1..n result
    if (row < titleSize())
      {
      boolean polar = false;
      boolean mediPlus = false;
      // Row 4 is the polar difference row when polar rows exist and the medi-plus row otherwise;
      // row 5 can only be medi-plus.
      if (row == 4)
        {
        if (polarCount>0)
          {
          polar = true;
          }
        else
          {
          mediPlus = true;
          }
        }
      if (row == 5)
        {
        mediPlus = true;
        }
      if (polar)
        {
        if (col == 0)
          {
          return StringResource.getString("result_c0_r4");
          }
        return Integer.toString(columnDiff[resultIndices[tPos]]);
        }
      else if (mediPlus)
        {
        if (col == 0)
          {
          return mediPlusData[0];
          }
        if (mediPlusData.length > resultIndices[tPos] && mediPlusData[resultIndices[tPos]] != null)
          {
          return mediPlusData[resultIndices[tPos]];
          }
        }
      // Header cells without data fall through to the blank result.
      break;
      }
    // Below the headers, each row is one entry of allResults, polar rows included.
    CaseRubric poss = allResults.elementAt(row-titleSize());
    if (poss != null)
      {
      int factor = poss.getFactor();

      if (col == 0)
        {
        return poss.getCaseRubric(); //no factor in line
        }
      if (col >0 && col < maxResultIndex)
        {
        int value = poss.getValue(resultIndices[tPos]); //values from rubrics DID ALL IN BUILDRESULTS
        // Cell texts: 0 as -, factor-0 values in braces for polar rows and in parentheses
        // otherwise, values 1 or 2 left out by the count settings in square brackets, and all
        // others as value times factor. Example: value 1, factor 2 and count1inResult off give [ 2
        // ].
        if (value == 0)
        	{
        	return "-";
        	}
        if (factor == 0)
          {
          if (poss.isPolar())
            {
            return "{ "+value+" }";
            }
          return "( "+value+" )";
          }
        if (value == 1)
          {
          if (User.instance().getProperty("count1inResult", true))
            {
            return Integer.toString(value * factor);
            }
          return "[ "+(value*factor)+" ]";
          }
        if (value == 2)
          {
          if (User.instance().getProperty("count2inResult", true))
            {
            return Integer.toString(value * factor);
            }
          return "[ "+(value*factor)+" ]";
          }
        return Integer.toString(value * factor);
        }
      }
    break;
  } // switch (which row)
return " ";
} // getValueAt


/*****************************************************************************/
/** Column Tooltip.
 */
public String getFilterForHeaderAt(int col)
{
if (col >0 && col < maxResultIndex)
  {
  // Returns the full filter code of the shown column, or a blank outside the ranked columns.
  int tPos = col-1+filterIndex; //allresults have column0 = null, so plus one
  if (columnFilter != null && resultIndices[tPos] < columnFilter.length)
    {
    return columnFilter [resultIndices[tPos]];
    }
  }
return " ";
} // getFilterForHeaderAt


/*****************************************************************************/
/** Column Filter.
 */
public String getFilterAt(int col)
{
//rowIndex, row color
String returnString = "";
if (col == 0)
  {
  return " "+StringResource.getString("result_c0_r1filter");
  }
else if (col > 0 && col < maxResultIndex && (showColoredFamily || showColoredMiasma))
  {
  int tPos = col-1+filterIndex; //allresults have column0 = null, so plus one
  if (   columnFilter != null
      && columnFilter.length > resultIndices[tPos]
      && columnFilter[resultIndices[tPos]] != null )
    {
    boolean showFamily = User.instance().getProperty("ColorForFamily", true);
    boolean showMiasma = User.instance().getProperty("ColorForMiasma", false);
    // Shows a blank, then the miasma letter (code character 0) and the family letter (character
    // 1), each replaced by a blank when its color option is off; codes shorter than 2 characters
    // show nothing. Example: code ab with only family on gives two blanks then b.
    if (columnFilter[resultIndices[tPos]].length() >= 2 && (showFamily||showMiasma))
      {
      returnString += " ";
      if (showMiasma)
        {
        returnString += columnFilter[resultIndices[tPos]].charAt(0);
        }
      else
        {
        returnString += " ";
        }
      if (showFamily)
        {
        returnString += columnFilter[resultIndices[tPos]].charAt(1);
        }
      else
        {
        returnString += " ";
        }
      }
    } //if exists filter for medi
  }
return returnString;
} // getFilterAt


/*****************************************************************************/
public CaseRubric getRubricAt(int rowIndexView)
{
// Same mapping as getCaseRubric: header rows give null.
if (rowIndexView >=titleSize())
  {
  return allResults.elementAt(rowIndexView-titleSize());
  }
return null;
} // getRubricAt(row)


/*****************************************************************************/
public CaseRubric[] getAllRubric()
{
// Collects the ordinary rubrics in row order and leaves the polar rows out.
Vector<CaseRubric> final_ = new Vector<CaseRubric>();
for (int i=0; i<allResults.size(); i++)
  {
  CaseRubric poss = allResults.elementAt(i);
  if (poss.isPolar() == false)
    {
    final_.addElement(poss);
    }
  } // for all results
int size = final_.size();
CaseRubric inrubric[] = new CaseRubric[size];
for (int i=0; i<size; i++)
  {
  inrubric[i] = final_.elementAt(i);
  }
return inrubric;
} // getAllRubric


/*****************************************************************************/
public void setChanged(boolean changed)
{
this.changed = changed;
}


/*****************************************************************************/
public boolean isChanged()
{
return this.changed;
}



public String getPatName() {
  return patName;
}


public void setPatName(String name) {
  patName = name;
}


public String getCaseName() {
  return caseName;
}


public void setCaseName(String name) {
  caseName = name;
}

public String getCaseString(String name) {
  // Counted as a save in the usage counter, but the changed flag is left as it is.
  User.instance().setProperty("cSaved", User.instance().getProperty("cSaved", 0)+1 );
  StringBuilder data = new StringBuilder(name);
  // Same layout as saveCase with a name line in front and newline separators, but without remark
  // lines and with getValue in place of getOriginalValue.
  data.append("\nV03");
  for (int j=1; j<maxResultIndex; j++) //medis in columns
    {
    data.append(";").append(columnTitle[resultIndices[j]]);
    } // for
  data.append('\n');
  ///////////// Rubrics values as one line
  for (int i=0; i<allResults.size(); i++)
    {
    CaseRubric poss = allResults.elementAt(i);
    if (poss.isPolar() == false)
      {
      data.append(poss.getCaseSaveRubric());
      for (int j=1; j<maxResultIndex; j++) //medis in columns
        {
        data.append(";").append(poss.getValue(resultIndices[j]));
        } // for
      ///////
      data.append('\n');
      }
    }
  return data.toString();
} // getCaseString

} //class CaseResult
/*****************************************************************************/
/*****************************************************************************/
