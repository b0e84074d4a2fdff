package ch.steph.rep;

import ch.steph.repdata.Rubric;
import ch.steph.reputil.SearchParam;

import java.io.Serializable;
import java.util.Vector;

/**
 * Interface for Searcher
 * 
 */
interface SearcherInterface extends Serializable
{
	/**
	 * To load the Rubrics with a minimal case value
	 * 
	 * @param caseKeys
	 * @param sRubricKey
	 * @param cCase
	 * @param search
	 */
	public boolean loadWithValue(String[] caseKeys, String sRubricKey, char cCase, String search);

	/**
	 * To search in Result
	 * 
	 * @param searchString
	 */
	public boolean searchWithString(String searchString);

	/**
	 * Only in hierarchic Search
	 * 
	 * @param level
	 * @param search
	 * @param histRubric
	 */
	public boolean searchWithString(int level, String search, Rubric histRubric);

	/**
	 * To use own SearchParam to overwrite working Params
	 * 
	 * @param searchString
	 */
	public boolean changeSearchString(String searchString);

	public void stopThreads();

	/**
	 * Returns null when the searcher does not support hierarchies.
	 */
	public Vector<Rubric> getHierarchicWithChildren(Rubric selRubric);

	public boolean isRunning();

	public int getRunCount();

	public String getRunText();

	public SearchResult getSearchResult();

	public Rubric getRubricFromResult(String sRubricKeyNoCase);

	public SearchParam getSearchParam();

}
