/*
 * Holds the header data of one repertory, chosen by index, and one current searcher to which all
 * search calls are forwarded. getRepHeader stops any searcher and reloads the header fields. The
 * search methods create a plain or tree searcher as needed, and the status and result getters read
 * from whichever searcher exists. After stopThreads drops the searcher, the getters return their
 * empty defaults until a new search starts.
 */
package ch.steph.rep;

import ch.steph.repdata.RepData;
import ch.steph.repdata.RepDataPool;
import ch.steph.repdata.Rubric;
import ch.steph.reputil.RubricChangeFile;
import ch.steph.util.Log;

import java.io.Serializable;
import java.util.Vector;

/**
 * To search in Rubrics (without Full Text or lazy Subrubrics)
 * 
 */
public class SearchThread implements Serializable
{
	private static final long serialVersionUID = 1L;

	public SearchThread(int rep)
	{
		Log.write(5, this.getClass().getName(), "start");
		repIndex = rep;
	}

	/**
	 * Header-Infos in lokale Property laden. Thread stoppen, falls noch nicht erfolgt
	 * 
	 * @return true, falls ein Titel vorhanden ist
	 */
	public boolean getRepHeader()
	{
		// Title and identifier are cleared first. The current searcher is stopped and discarded,
		// so the next search starts with a new one.
		repTitle = "";
		repIdent = "";
		stopThreads();
		RubricChangeFile.checkFileChanged(repIndex);
		RepData repH = RepDataPool.getInstance().getRepHeader(repIndex);
		repTitle = repH.getRepTitle();
		mediPlusData = repH.getMediPlusData();
		hierarchic = repH.isHierarchic();
		hierarchicLevels = repH.getHierarchicLevels();
		repIdent = repH.getRepId();
		// Returns true only for a non-null, non-empty title.
		if (repTitle != null && repTitle.length() > 0)
		{
			Log.write(4, this.getClass().getName(), "working with: " + repTitle);
			return true;
		}
		return false;
	}

	public RepData getRepFile()
	{
		return RepDataPool.getInstance().getRepFile(repIndex);
	}

	public String getRepTitle()
	{
		return repTitle;
	}

	public String[] getMediPlusData()
	{
		return mediPlusData;
	}

	public String getRepIdentifier()
	{
		return repIdent;
	}

	public boolean isHierarchic()
	{
		return hierarchic;
	}

	public String[] getHierarchicLevels()
	{
		return hierarchicLevels;
	}

	public synchronized boolean searchWithString(String search)
	{
		// Laden der Daten mit Searchstring
		if (searcher == null || !(searcher instanceof SearcherPlain))
			searcher = new SearcherPlain(repIndex);
		return searcher.searchWithString(search);
	}

	public synchronized boolean searchWithString(int level, String search, Rubric searchTree)
	{
		// Laden der Daten mit Searchstring
		if (searcher == null || !(searcher instanceof SearcherTree))
			searcher = new SearcherTree(repIndex, hierarchicLevels.length);
		return searcher.searchWithString(level, search, searchTree);
	}

	public synchronized boolean loadWithValue(String sRubricKey, char cCase, String search, String[] caseKeys)
	{
		// Laden der Daten mit Fall-Wert
		searcher = new SearcherPlain(repIndex);
		return searcher.loadWithValue(caseKeys, sRubricKey, cCase, search);
	}

	public boolean changeSearchString(String searchString)
	{
		// Not synchronized, so it can reach a searcher while a synchronized search call is still
		// running on it.
		if (searcher == null)
			return false;
		// SearchParam wird in searcher gesetzt
		return searcher.changeSearchString(searchString);
	}

	public void stopThreads()
	{
		if (searcher != null)
		{
			searcher.stopThreads();
			searcher = null;
		}
	}

	/**
	 * @param selRubric
	 * @return Vector with every Rubric including its children. Only if hierarchical
	 */
	public Vector<Rubric> getHierarchicWithChildren(Rubric selRubric)
	{
		// selRubric must not be null. Null is returned for non-hierarchic rubrics and whenever the
		// current searcher is not a tree searcher, including when there is none.
		if (!selRubric.hasHierarchic())
			return null;
		if (!(searcher instanceof SearcherTree))
			return null;
		return searcher.getHierarchicWithChildren(selRubric);
	}

	public boolean isRunning()
	{
		if (searcher == null)
			return false;
		return searcher.isRunning();
	}

	public int getRunCount()
	{
		// Returns -1 without a searcher, while SearcherPlain itself never reports less than 0.
		if (searcher == null)
			return -1;
		return searcher.getRunCount();
	}

	public String getRunText()
	{
		if (searcher == null)
			return null;
		return searcher.getRunText();
	}

	public SearchResult getSearchResult()
	{
		if (searcher == null)
			return null;
		return searcher.getSearchResult();
	}

	public Rubric getRubricFromResult(String sRubricKey)
	{
		if (searcher == null)
			return null;
		return searcher.getRubricFromResult(sRubricKey);
	}

	private int repIndex;
	private String repTitle = "";
	private String[] mediPlusData;
	private String repIdent;
	private boolean hierarchic;
	private String[] hierarchicLevels;

	private SearcherInterface searcher;
}
