package ch.steph.repmodel;

import ch.steph.apputil.StringResource;
import ch.steph.apputil.User;
import ch.steph.rep.SearchResult;
import ch.steph.rep.SearchThread;
import ch.steph.repdata.RepDataPool;
import ch.steph.repdata.Rubric;
import ch.steph.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * The SearchThread for the Medicus Compare is held by User.
 */
public class MediCompareTableModel extends AbstractTableModel
{

	private static final long serialVersionUID = 1L;

	/**
	 * Either result is null when its medicus is empty or not yet searched.
	 */
	private SearchResult searchResult1; // the result of Medicus1 (can be null)
	private SearchResult searchResult2; // the result of Medicus2
	private String[] medis; // medicus Table of this Rep

	protected OneResult[] resultList = new OneResult[0];

	// informations about the search
	private String actMedi1 = "";
	private String actMedi2 = "";
	private int actWert = 0;

	/**
	 * waitFor1 and waitFor2 mark a medicus that has been set but not yet searched; they are
	 * cleared in searchNow.
	 */
	private boolean waitFor1 = false;
	private boolean waitFor2 = false;
	private boolean waitForMerge = false; // true while merging the 2 search results

	// Constructor --------------------------------------------------------------
	public MediCompareTableModel(int repIndex)
	{
		super();
		setNewRep(repIndex);
	}

	public void setNewRep(int repIndex)
	{
		// init the compare-thread
		SearchThread searchThread = User.instance().getNewCompareSearchThread(repIndex);

		// set the new information
		searchThread.getRepHeader();
		medis = RepDataPool.getInstance().getRepHeader(repIndex).getRepMedis();

		actMedi1 = "";
		actMedi2 = "";
		actWert = 0;
		waitFor1 = false;
		waitFor2 = false;
		waitForMerge = false; // true while merging the 2 search results
	}

	public SearchThread getSearch()
	{
		return User.instance().getCompareSearchThread();
	}


	// Methods
	@Override
	public Object getValueAt(int row, int col)
	{
		// Rows are merged rubrics: column 0 and 1 show the load value for each medicus, blank when
		// 0, and column 2 the rubric.
		OneResult oneResult = resultList[row];
		switch (col)
		{
		case 0:
			if (oneResult.count1 > 0)
				return "" + oneResult.count1;
			return "";
		case 1:
			if (oneResult.count2 > 0)
				return "" + oneResult.count2;
			return "";
		default:
			return oneResult.rubric.getShowRubric(true, false);
		}
	}

	@Override
	public int getColumnCount()
	{
		return 3;
	}

	@Override
	public int getRowCount()
	{
		return resultList.length;
	}

	@Override
	public String getColumnName(int col)
	{
		return null;
	}

	public Rubric getRubricAt(int row)
	{
		Rubric result = null;
		if (row >= 0 && resultList != null && row < resultList.length)
		{
			result = resultList[row].rubric;
		}
		return result;
	}

	@Override
	public boolean isCellEditable(int row, int col)
	{
		return false;
	}

	// searchThead -------------------------------------------------

	/**
	 * Remove all Medis and do a new Merge
	 */
	public void resetMedis()
	{
		waitWhileRunning();
		actMedi1 = "";
		actMedi2 = "";
		searchResult1 = null;
		searchResult2 = null;
		Log.write(5, this.getClass().getName(), "resetMedis");
		mergeResults();
	}

	/**
	 * Define a new search and wait while running
	 * This procedure only calls the search, the merge is done at the end of search
	 * (if there are no new medis within the first search)
	 */
	public void setMedi1(String value)
	{
		// setMedi1 and setMedi2 only record the medicus; searchNow runs the search and the merge.
		if (!actMedi1.equals(value))
		{
			// Waits at most about 10 seconds (99 times 100 ms) and then goes on even if a search
			// is still marked running.
			waitWhileRunning();
			actMedi1 = value;
			if (actMedi1.length() == 0)
			{
				Log.write(5, this.getClass().getName(), "setNoMedi2");
				searchResult1 = null;
			}
			else
			{
				waitFor1 = true;
				Log.write(5, this.getClass().getName(), "setMedi1");
			}
		}
	}

	/**
	 * Define a new search and wait while running
	 * This procedure only calls the search, the merge is done at the end of search
	 * (if there are no new medis within the first search)
	 */
	public void setMedi2(String value)
	{
		if (!actMedi2.equals(value))
		{
			waitWhileRunning();
			actMedi2 = value;
			if (actMedi2.length() == 0)
			{
				Log.write(5, this.getClass().getName(), "setNoMedi2");
				searchResult2 = null;
			}
			else
			{
				waitFor2 = true;
				Log.write(5, this.getClass().getName(), "setMedi2");
			}
		}
	}

	public void setWert(String value)
	{
		int i = 0;
		if (value.length() > 0)
		{
			// Takes the digit of the first character, e.g. "2" gives 50 - 48 = 2; other characters
			// give values outside 0 to 9.
			i = value.charAt(0) - 48; // 0 == 48, 1 == 49, 2 == 50, 3 == 51
		}
		if (i != actWert)
		{
			waitWhileRunning();
			actWert = i;
			Log.write(5, this.getClass().getName(), "setWert");
		}
	}

	public String getRunString()
	{
		String result;
		if (waitFor1)
		{
			// While one search runs, the count adds the size of the other, already finished
			// result.
			int count = User.instance().getCompareSearchThread().getRunCount();
			String act = User.instance().getCompareSearchThread().getRunText();
			if (searchResult2 != null)
			{
				count += searchResult2.size();
			}
			result = count + " " + act;
		}
		else if (waitFor2)
		{
			int count = User.instance().getCompareSearchThread().getRunCount();
			String act = User.instance().getCompareSearchThread().getRunText();
			if (searchResult1 != null)
			{
				count += searchResult1.size();
			}
			result = count + " " + act;
		}
		else if (waitForMerge)
		{
			int count1 = 0;
			int count2 = 0;
			if (searchResult1 != null)
			{
				count1 = searchResult1.size();
			}
			if (searchResult2 != null)
			{
				count2 = searchResult2.size();
			}
			result = count1 + count2 + " " + StringResource.getString("medicomp_text1");
		}
		else if (resultList != null && resultList.length > 0)
		{
			result = resultList.length + " " + StringResource.getString("search_ok");
		}
		else
		{
			result = "-";
		}
		return result;
	}

	/**
	 * Start the Search if neccessary and Merge the 2 results
	 */
	public void searchNow()
	{
		if (waitFor1)
		{
			// Both searches share the single compare thread, so they run one after the other and
			// each result is taken right after its load.
			getSearch().loadWithValue(actMedi1, '1', null, medis);
			searchResult1 = getSearch().getSearchResult();
			waitFor1 = false;
		}
		if (waitFor2)
		{
			getSearch().loadWithValue(actMedi2, '1', null, medis);
			searchResult2 = getSearch().getSearchResult();
			waitFor2 = false;
		}
		mergeResults();
	}

	/**
	 * Wait until Search is ready
	 */
	private void waitWhileRunning()
	{
		int index = 0;
		Log.write(5, this.getClass().getName(), "waitWhileRunning " + waitFor1 + " " + waitFor2);
		while ((waitFor1 || waitFor2 || waitForMerge) && index < 99)
		{
			index++;
			Log.write(5, this.getClass().getName(), "waitWhileRunning " + waitFor1 + " " + waitFor2 + " " + index);
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
				// do nothing
			}
		}
	}

	/**
	 * merge the two search result to the final Data-Result
	 */
	private void mergeResults()
	{
		waitForMerge = true;
		// The TreeSet orders rubrics by Rubric.compareTo and holds each rubric once, so a rubric
		// found by both searches becomes one row.
		TreeSet<OneResult> tree = new TreeSet<OneResult>();

		// copy the first searchResult to the Tree
		if (searchResult1 != null)
		{
			for (int i = 0; i < searchResult1.size(); i++)
			{
				OneResult one = new OneResult();
				one.rubric = searchResult1.getByRubricIndex(i);
				one.count1 = one.rubric.getLoadValue();
				tree.add(one);
			}
		}

		// insert the second searchResult to the Tree
		if (searchResult2 != null)
		{
			for (int i = 0; i < searchResult2.size(); i++)
			{
				OneResult one = new OneResult();
				one.rubric = searchResult2.getByRubricIndex(i);
				one.count2 = one.rubric.getLoadValue();
				// On a match the existing entry gets count2, so it keeps count1 from the first
				// search.
				if (tree.contains(one))
				{
					Iterator<OneResult> it = tree.iterator();
					while (it != null && it.hasNext())
					{
						OneResult another = it.next();
						if (another.equals(one))
						{
							another.count2 = one.count2;
							it = null;
						}
					}
				}
				else
				{
					tree.add(one);
				}
			}
		}

		// copy big values to the resultList again
		ArrayList<OneResult> al = new ArrayList<OneResult>();
		Iterator<OneResult> it = tree.iterator();
		while (it != null && it.hasNext())
		{
			OneResult another = it.next();
			// A rubric is kept if either load value reaches actWert; with actWert 0 every rubric
			// is kept.
			if (another.count1 >= actWert || another.count2 >= actWert)
			{
				al.add(another);
			}
		}

		it = al.iterator();
		OneResult[] merged = new OneResult[al.size()];

		int i = 0;
		while (it.hasNext())
		{
			merged[i] = it.next();
			i++;
		}

		// Cleared before notifying so waitWhileRunning and getRunString see the merge as done.
		waitForMerge = false;
		// The table reads resultList while it paints, so the rows are replaced and announced on
		// the event thread.
		SwingUtilities.invokeLater(() -> {
			resultList = merged;
			fireTableDataChanged();
		});
	}


	// inner class OneResult -----------------------------------------------------

	protected static class OneResult implements Comparable<OneResult>
	{
		int count1 = 0;
		int count2 = 0;
		Rubric rubric = null;

		//Constructor
		public OneResult()
		{
			count1 = 0;
			count2 = 0;
			rubric = null;
		}

		/**
		 * Ordering and equality use only the rubric; the counts do not affect them.
		 */
		public int compareTo(OneResult one)
		{
			return rubric.compareTo(one.rubric);
		}

		public boolean equals(Object another)
		{
			if (another instanceof OneResult)
			{
				OneResult oneResult = (OneResult) another;
				return this.rubric.equals(oneResult.rubric);
			}
			return false;
		}
	}

}
