/*
 * Collects the rubrics found by a search together with its parameters. add stores at most
 * MAX_LENGTH of them and only counts the rest.
 */
package ch.steph.rep;

import ch.steph.repdata.Rubric;
import ch.steph.reputil.SearchParam;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchResult implements Serializable
{

	private static final long serialVersionUID = 1L;

	public SearchResult(SearchParam search)
	{
		notLoaded = 0;
		searchParam = search;
	}

	public SearchParam getSearchParam()
	{
		return searchParam;
	}

	/**
	 * @param index
	 *            index der Rubric im SearchResult
	 * @return Rubric vom Index
	 */
	public Rubric getByRubricIndex(int index)
	{
		if (index < 0)
			return null;
		if (index >= data.size())
			return null;
		return data.get(index);
	}

	/**
	 * Counts stored and merely counted rubrics, so size can exceed what getByRubricIndex returns;
	 * past the stored ones it gives null.
	 */
	public int size()
	{
		return data.size() + notLoaded;
	}

	public boolean isPartial()
	{
		return notLoaded > 0;
	}

	public void add(Rubric rubric)
	{
		if (data.size() < MAX_LENGTH)
			data.add(rubric);
		else
			notLoaded++;
	}

	/**
	 * Bypasses the MAX_LENGTH cap and the notLoaded count.
	 */
	public void addWithoutLimit(Rubric rubric)
	{
		data.add(rubric);
	}

	/**
	 * Takes over the other result's parameters and re-adds only its stored rubrics through the
	 * cap. Its notLoaded count is not carried over.
	 */
	public void addSearchResult(SearchResult other)
	{
		if (other == null)
			return;
		searchParam = other.searchParam;
		for (int i = 0; i < other.data.size(); i++)
			add(other.getByRubricIndex(i));
	}

	private int notLoaded;
	private ArrayList<Rubric> data = new ArrayList<>();
	private SearchParam searchParam;

	private static final int MAX_LENGTH = 250000;
}
