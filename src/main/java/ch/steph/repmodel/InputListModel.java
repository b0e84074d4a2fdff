/*
 * Exposes the rubrics of a SearchResult as a Swing list. While a result is still partial, the list
 * reports a fixed size of 250000, and elements are fetched from the result on demand.
 */
package ch.steph.repmodel;

import ch.steph.rep.SearchResult;
import ch.steph.repdata.Rubric;

import java.util.ArrayList;

import javax.swing.AbstractListModel;

public class InputListModel extends AbstractListModel<Rubric>
{

	private static final long serialVersionUID = 1L;

	/**
	 * May be null, in which case the list is empty.
	 */
	private SearchResult searchResult;

	// Constructor
	public InputListModel(SearchResult searchResult)
	{
		this.searchResult = searchResult;
	}

	/* (non-Javadoc)
	 * @see javax.swing.ListModel#getElementAt(int)
	 */

	@Override
	public Rubric getElementAt(int index)
	{
		if (searchResult != null)
		{
			return searchResult.getByRubricIndex(index);
		}
		return null;
	}

	public Rubric getByRubricIndex(int index)
	{
		// Negative indexes and empty lists give null rather than reaching the SearchResult.
		if (index < 0)
		{
			return null;
		}
		else if (getSize() > 0)
		{
			return searchResult.getByRubricIndex(index);
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see javax.swing.ListModel#getSize()
	 */

	@Override
	public int getSize()
	{
		if (searchResult != null)
		{
			if (searchResult.isPartial())
			{
				// While the result is partial, the list claims 250000 entries so it can be
				// scrolled before the real count is known.
				return 250000;
			}
			return searchResult.size();
		}
		return 0;
	}

	public ArrayList<Rubric> getAllRubrics()
	{
		ArrayList<Rubric> result = new ArrayList<Rubric>();

		// Walks the result's real size, not the 250000 placeholder, and leaves out null rubrics.
		for (int i = 0; i < searchResult.size(); i++)
		{
			Rubric rubric = searchResult.getByRubricIndex(i);
			if (rubric != null)
			{
				result.add(rubric);
			}
		}
		return result;
	}
}
