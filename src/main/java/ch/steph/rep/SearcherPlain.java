/*
 * Searches one repertory's rubrics in the calling thread, in two stages. The first pass loads
 * candidates from the whole repertory: either rubrics matching the search string, or rubrics whose
 * value in one case column reaches a minimum. Each later pass filters the current results with a
 * refined search string. The running flag marks a pass in progress and is also the cancel signal
 * checked by the search loops. searchParamChanged lets a refinement that arrives during a pass
 * trigger one more filtering pass, and progress is published through runCount and runText.
 */
package ch.steph.rep;

import ch.steph.apputil.StringResource;
import ch.steph.apputil.User;
import ch.steph.repdata.RepData;
import ch.steph.repdata.RepDataPool;
import ch.steph.repdata.Rubric;
import ch.steph.reputil.SearchParam;
import ch.steph.reputil.SearchUtil;
import ch.steph.util.Log;
import ch.steph.util.TimeProbe;

import java.io.Serializable;
import java.util.Vector;

public class SearcherPlain implements SearcherInterface, Serializable
{
	private static final long serialVersionUID = 1L;

	public SearcherPlain(int rep)
	{
		Log.write(5, this.getClass().getName(), "start");
		repIndex = rep;
		running = false;
		loadWithString = true;
		searchParam = null;
		runCount = -1;
		runText = null;
		firstDone = false; // Erster Durchlauf nur Load
		results = new SearchResult(null);
		loadValueResults = null;
	}

	public SearchParam getSearchParam()
	{
		return searchParam;
	}

	/* (non-Javadoc)
	 * @see ch.steph.rep.SearcherInterface#stopThreads()
	 */
	public void stopThreads()
	{
		// Clearing running makes the search loops exit; the short sleep gives a running pass time
		// to notice before the state is reset.
		if (running)
		{
			running = false;
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
			}
		}
		// Vorzulassenden Medikamente verwenden
		if (loadValueResults == null || loadValueResults.size() <= 0)
		{
			// Without value-loaded results everything returns to the start, so the next search
			// reloads from the repertory; an already empty result is kept as it is.
			searchParam = null;
			runCount = -1;
			runText = null;
			firstDone = false; // Erster Durchlauf nur Load
			if (results != null && results.size() <= 0)
				return; // Ist bereits gemacht
			results = new SearchResult(searchParam); // zurueck auf Ausgang
		}
		else
		{
			// With value-loaded results, the full value set is restored and marked as the finished
			// first pass, so the next search string filters it instead of reloading the repertory.
			searchParam = null;
			results = loadValueResults;
			runCount = results.size();
			runText = StringResource.getString("search_ok");
			firstDone = true; // Erster Durchlauf ist der mit Wert
		}
	}

	/* (non-Javadoc)
	 * @see ch.steph.rep.SearcherInterface#searchWithString(java.lang.String)
	 */
	public boolean searchWithString(String search)
	{
		TimeProbe tp = new TimeProbe();
		Log.write(4, this.getClass().getName(), "searchWithString '" + search + "'");
		// A null string is rejected with false. A string without search data resets the searcher
		// and counts as handled.
		if (search != null)
		{
			SearchParam sp = SearchUtil.getSearchStrings(search);
			if (!sp.hasData())
			{
				stopThreads();
				return true;
			}
			// A new search, or a result cut off at the SearchResult limit, restarts from a fresh
			// load, because a truncated set lacks the rubrics beyond the limit.
			if (sp.isNewSearch(searchParam) || results.isPartial())
			{
				stopThreads();
			}

			// Only parameters that isAdditionalSearch accepts against the current ones are taken,
			// and after stopThreads they are compared against null. Otherwise false is returned
			// without searching.
			if (sp.isAdditionalSearch(searchParam))
			{
				searchParam = sp;
				searchParamChanged = true;
			}
			else
				return false;
			// If a pass is already running, only the parameters and flag are set, and the loop in
			// searchValues picks them up.
			if (!running)
			{
				running = true;

				searchValues();
				running = false;
				Log.write(4, this.getClass().getName(), "end searchWithString, results: " + results.size() + ", time: "
						+ tp.getLogString());
			}
			return true;
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see ch.steph.rep.SearcherInterface#searchWithString(int, java.lang.String, ch.steph.repdata.Rubric)
	 */
	public boolean searchWithString(int level, String search, Rubric hLev)
	{
		Log.write(2, this.getClass().getName(), "Tree searchWithString NOT supported in hierarchical search");
		return false;
	}

	/* (non-Javadoc)
	 * @see ch.steph.rep.SearcherInterface#loadWithValue(java.lang.String[], java.lang.String, char, java.lang.String)
	 */
	public boolean loadWithValue(String[] caseKeys, String sRubricKey, char cCase, String search)
	{
		TimeProbe tp = new TimeProbe();
		Log.write(4, this.getClass().getName(), "loadWithValue '" + sRubricKey + "', string '" + search + "'");
		if (!running)
		{
			// Converts a digit character to its value: '3' gives 3.
			loadValue = cCase - 48;
			loadIndex = -1;
			// Finds the first case key equal to sRubricKey, ignoring case; setting i to the length
			// ends the loop early.
			for (int i = 0; i < caseKeys.length; i++)
			{
				if (caseKeys[i] != null)
					if (sRubricKey.equalsIgnoreCase(caseKeys[i]))
					{
						loadIndex = i;
						i = caseKeys.length;
					}
			}
			if (loadIndex == -1)
				return false;
			// Switches runFirst to value mode, which changeSearchString refuses.
			loadWithString = false;
			running = true;

			searchValues();
			running = false;

			// Suche mit dem Suchstring?
			if (search == null || "  ".equals(search))
				;
			else if (results.size() > 0)
			{
				// A search string other than null or two blanks is applied only when the value
				// load found rubrics. Since firstDone is now set, searchValues runs just a
				// filtering pass, while loadValueResults keeps the full set for stopThreads.
				SearchParam sp = SearchUtil.getSearchStrings(search);
				if (!sp.hasData())
					;
				else if (sp.isAdditionalSearch(searchParam))
				{
					searchParam = sp;
					searchParamChanged = true;
					if (!running)
					{
						running = true;
						searchValues();
						running = false;

						Log.write(4, this.getClass().getName(), "end loadWithValue, results: " + results.size() + ", time: "
								+ tp.getLogString());
					}
				}
			}
			return true;
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see ch.steph.rep.SearcherInterface#changeSearchString(java.lang.String)
	 */
	public boolean changeSearchString(String searchString)
	{
		// Only refines a string search that is running and already has parameters. A new search
		// reports false, and a string that is not an additional search is ignored but still
		// reports true.
		if (!loadWithString)
			return false;
		if (!running)
			return false;
		if (searchParam == null)
			return false;
		if (searchString == null)
			return false;
		SearchParam sp = SearchUtil.getSearchStrings(searchString);
		if (!sp.hasData())
			return false;
		if (sp.isNewSearch(searchParam))
			return false;

		if (sp.isAdditionalSearch(searchParam))
		{
			if (!running)
				return false;
			searchParam = sp;
			searchParamChanged = true;
		}
		return true;
	}

	private void searchValues()
	{

		try
		{
			// The first pass runs only once per load. searchParamChanged is cleared before it so
			// that a refinement arriving during the load still causes a filtering pass afterwards.
			if (!firstDone)
			{
				try
				{
					// ersten Durchgang starten
					searchParamChanged = false;
					runFirst();
				}
				catch (Exception exc)
				{
					// Exception in the first procedure is logged
					Log.write(2, this.getClass().getName(), "search thread first: " + searchParam.userSearchString + ". results: "
							+ results.size(), exc);

				}
			}
			// Each refinement is handled by one filtering pass. The flag is cleared before the
			// pass, so a change made during it triggers another pass, and a stop ends the loop.
			while (running)
			{
				if (!searchParamChanged)
					break;
				// kein Vorgang vor dem anderen
				searchParamChanged = false;
				try
				{
					// nachfolgenden Durchgang starten
					runWhile();
				}
				catch (Exception exc)
				{
					// Exception in the while procedure is logged
					Log.write(2, this.getClass().getName(), "search thread while: " + searchParam.userSearchString + ". results: "
							+ results.size(), exc);
				}
			}
		}
		catch (Exception ex)
		{
			Log.write(2, this.getClass().getName(), "searchValues", ex);
		}
	}

	private void runFirst()
	{
		// Starts a fresh result carrying the current parameters. If the repertory cannot be reset
		// for reading, the result stays empty and firstDone is still set.
		results = new SearchResult(searchParam);
		runCount = 0;
		RepData repData;
		// Hole Repertorium
		repData = RepDataPool.getInstance().getRepFile(repIndex);
		// geänderte Rubriken mitladen? (Standard: ja)
		boolean checkChanged = User.instance().getProperty("UseChangedRep", true);
		if (repData.resetGetNextRubric())
		{
			if (loadWithString)
			{
				Log.write(4, this.getClass().getName(), "loading with: '" + searchParam.userSearchString + "'");
				Rubric r = repData.getNextRubric();
				runText = StringResource.getString("search_load");
				while (r != null && running)
				{
					// Load mit String, LoadValue 0
					boolean add = false;
					// String loads set a load value of 0 on the repertory's own rubric and go
					// through the SearchResult cap.
					if (searchParam.matches(true, r))
					{
						r.setLoadValue(0);
						add = true;
					}
					if (add && (checkChanged || !r.isChanged()))
					{
						results.add(r);
						runCount = results.size();
					}
					r = repData.getNextRubric();
				}
			}
			else
			{
				Log.write(4, this.getClass().getName(), "loading with value at index: " + loadIndex);
				Rubric r = repData.getNextRubric();
				runText = StringResource.getString("search_med");
				while (r != null && running)
				{
					// Value loads take each rubric whose value at loadIndex is at least loadValue.
					// They store a copy carrying that value as its load value and bypass the cap.
					if (r.getValue(loadIndex) >= loadValue)
					{
						final Rubric rClone = r.getCopy(null); // Rubric selbst
						// nicht aendern
						// Wert als LoadValue merken
						rClone.setLoadValue(rClone.getValue(loadIndex));
						results.addWithoutLimit(rClone);
						runCount = results.size();
					}
					r = repData.getNextRubric();
				}
				// Kept so stopThreads can later restore the full value-loaded set after filtering.
				loadValueResults = results;
			}
			runCount = results.size();
			runText = StringResource.getString("search_ok");
		}
		firstDone = true;
	}

	private void runWhile()
	{
		SearchResult newResults = new SearchResult(searchParam);
		Log.write(4, this.getClass().getName(), "removing with: '" + searchParam.userSearchString + "'");
		for (int i = 0; i < results.size() && running; i++)
		{
			Rubric r = results.getByRubricIndex(i);
			if (searchParam.matches(true, r))
			{
				newResults.add(r);
				// Progress estimate is unchecked rubrics plus matches so far: with 100 results, 10
				// matches and i at 40 it reports 70.
				runCount = (results.size() - i) + (newResults.size());
				runText = StringResource.getString("search_search");
			}
		}
		// A stopped pass leaves the previous results in place.
		if (running)
		{
			results = newResults;
			runCount = results.size();
			runText = StringResource.getString("search_ok");
		}
	}

	public Vector<Rubric> getHierarchicWithChildren(Rubric selRubric)
	{
		Log.write(3, this.getClass().getName(), "getHierarchicWithChildren NOT possible");
		return null;
	}

	public boolean isRunning()
	{
		return running;
	}

	public int getRunCount()
	{
		// The -1 reset state and an empty count both report 0.
		if (runCount <= 0)
			return 0;
		return runCount;
	}

	public String getRunText()
	{
		return runText;
	}

	public SearchResult getSearchResult()
	{
		return results;
	}

	public Rubric getRubricFromResult(String sRubricKeyNoCase)
	{
		if (results != null)
		{
			// Scans linearly with a case-sensitive match on the key including its changed
			// extension, and the first match wins.
			for (int i = 0; i < results.size(); i++)
			{
				Rubric r = results.getByRubricIndex(i);
				if (r != null && r.getRubricKeyWithChangedExtension().equals(sRubricKeyNoCase))
					return r;
			}
		}
		return null;
	}

	private int repIndex;

	private boolean running;
	private int runCount;
	private String runText;
	private SearchResult results;
	private SearchResult loadValueResults;

	private SearchParam searchParam;
	private boolean searchParamChanged = false;
	private boolean firstDone; // Erster Durchgang erledigt
	private boolean loadWithString;
	private int loadValue;
	private int loadIndex;
}
