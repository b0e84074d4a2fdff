/*
 * Serializable carrier for a header string and an array of strings. The array can be set directly
 * or filled from any collection, and read whole, by index or by count.
 */
package ch.steph.util.transfer;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;

public class TransferListFile implements Serializable
{
	private static final long serialVersionUID = 787652713426378537L;

	private String listHeader;
	private String[] data;

	public String getListHeader()
	{
		return listHeader;
	}

	public void setListHeader(String listHeader)
	{
		this.listHeader = listHeader;
	}

	public String[] getData()
	{
		return data;
	}

	/**
	 * A missing array counts as empty, so callers get 0 instead of a NullPointerException.
	 */
	public int getSize()
	{
		if (data == null)
			return 0;
		return data.length;
	}

	/**
	 * if access index >= array size -> trigger Exception
	 * 
	 * @param index
	 * @return null on error
	 */
	public String getData(int index)
	{
		try
		{
			// A negative or too large index, or a null array, throws here and ends in null; a
			// stored null element also gives null, so the two cases look the same to callers.
			return data[index];
		}
		catch (Exception e)
		{
			return null;
		}

	}

	public void setData(String[] data)
	{
		this.data = data;
	}

	public void setData(Collection<String> values)
	{
		// A null or empty collection returns early and leaves any earlier array in place rather
		// than clearing it.
		if (values == null)
			return;
		int size = values.size();
		if (size <= 0)
			return;
		// Copies in iteration order, e.g. a list [a, b] gives data[0]=a and data[1]=b.
		data = new String[size];
		Iterator<String> iter = values.iterator();
		int ii = 0;
		while (iter.hasNext())
		{
			data[ii] = iter.next();
			ii++;
		}
	}
}
