/*
 * Lists medicine names followed by the MmUtil add-on names, with an "MM-Info" entry at position 0
 * unless the active mm value is 0. filterMedisByMm keeps only the names that have content for the
 * chosen mm. That content is nomed info for 0, and an HTML link for any other value. Each list
 * position also carries a result counter, shown in braces and reset whenever the filtered rows
 * change. getMediArray and getSearchResultForMediArray return the names and counters without the
 * MM-Info row, in matching order.
 */
package ch.steph.repmodel;

import ch.steph.reputil.MmUtil;

import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.SwingUtilities;

public class MmMediListModel extends AbstractListModel<String>
{

	private static final long serialVersionUID = 1L;

	private String[] inputMedis = null;
	/**
	 * The input names followed by the add-ons, so every input name keeps its own index in this
	 * array.
	 */
	private String[] medisAndAddons = null;
	private String[] showMedis = null;
	/**
	 * Holds indexes into showMedis, which equal indexes into medisAndAddons because inputMedis is
	 * its prefix.
	 */
	private Vector<Integer> filteredIndex = null;
	/**
	 * One counter per list position, including the MM-Info row when it is present.
	 */
	private int[] actResultCount = null;
	/**
	 * Starts at -1, so the first call of filterMedisByMm always builds a filter; 0 means no
	 * MM-Info row.
	 */
	private int lastMm = -1;

	// Constructor ---------------------------------------------------------------
	public MmMediListModel(String[] inputArray)
	{
		super();
		inputMedis = inputArray;

		String[] mmAddon = MmUtil.getMmAddon();

		// With 3 input names and 2 add-ons this holds 5 entries.
		medisAndAddons = new String[inputArray.length + mmAddon.length];

		int i = 0;
		for (i = 0; i < inputArray.length; i++)
		{
			medisAndAddons[i] = inputArray[i];
		}
		for (int j = 0; j < mmAddon.length; j++, i++)
		{
			medisAndAddons[i] = mmAddon[j];
		}

		// Sized by getSize, so 6 with the example above, counting the MM-Info row.
		actResultCount = new int[this.getSize()];
	}

	@Override
	public String getElementAt(int index)
	{
		String result = null;
		if (getSize() > 0)
		{
			result = getMediByIndex(index);
			// A counter above zero is appended, so a name counted 3 times shows as the name
			// followed by " {3}".
			if (actResultCount[index] > 0)
			{
				result += " {" + actResultCount[index] + "}";
			}
		}
		return result;
	}

	public String getMediByIndex(int index)
	{
		if (lastMm != 0)
		{
			// normal medis and MM medis
			if (index == 0)
			{
				return "MM-Info";
			}
			// Example with lastMm 2 and filter [1, 4]: list index 2 becomes 1, then filter entry
			// 4, giving medisAndAddons[4].
			index -= 1; // this changes the index for the next step
		}
		if (filteredIndex != null && index >= 0 && index < filteredIndex.size())
		{
			index = filteredIndex.get(index).intValue();
		}
		if (medisAndAddons != null && index >= 0 && index < medisAndAddons.length)
		{
			return medisAndAddons[index];
		}
		return null;
	}

	public int getIndexByMedi(String getMedi)
	{
		for (int i = 0; i < this.getSize(); i++)
		{
			// Case-insensitive linear search returning a list position, so an MM-Info row shifts
			// every result by one.
			if (getMediByIndex(i).equalsIgnoreCase(getMedi))
			{
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSize()
	{
		int add = 1; // for the MM-Info
		if (lastMm == 0)
		{
			// if this is a nomed-model, there is no MM-Info Entry in the List
			add = 0;
		}
		if (filteredIndex != null)
		{
			return filteredIndex.size() + add;
		}
		else if (medisAndAddons != null)
		{
			return medisAndAddons.length + add;
		}
		return add;
	}

	/**
	 * Only rebuilds of the filter are serialized; reads of the list take no lock.
	 */
	private final Object filterLock = new Object();

	/**
	 * filter the medis with the MM-Offset and inform all listener
	 */
	public int filterMedisByMm(int mm)
	{
		synchronized (filterLock)
		{
			// Repeating the current mm changes nothing, but the size is still returned.
			if (mm != lastMm)
			{
				lastMm = mm;
				if (mm == 0)
				{
					// With mm 0 only the input names are candidates, so the add-ons never appear
					// in a nomed list.
					showMedis = inputMedis;
				}
				else
				{
					showMedis = medisAndAddons;
				}
				filteredIndex = new Vector<Integer>();
				for (int i = 0; i < showMedis.length; i++)
				{
					// Null and empty names are never kept.
					if (showMedis[i] != null && showMedis[i].length() > 0)
					{
						String mediName = showMedis[i].toLowerCase();
						if (mm == 0)
						{
							if (MmUtil.hasNomedInfo(mediName))
							{
								filteredIndex.add(i);
							}
						}
						else
						{
							if (MmUtil.getUrlHtmMed(mm, mediName, false) != null)
							{
								filteredIndex.add(i);
							}
						}
					}
				}
				// Counters are discarded because each list position may now stand for a different
				// name.
				actResultCount = new int[this.getSize()];
				super.fireContentsChanged(this, 0, this.getSize() - 1);
			}
		}
		return this.getSize();
	}

	public void resetResultCounter()
	{
		actResultCount = new int[this.getSize()];
		super.fireContentsChanged(this, 0, this.getSize() - 1);
	}

	public void incrementResultCount(final int index)
	{
		// The counter is bumped on the calling thread, while the repaint notice is queued for the
		// Swing event thread.
		actResultCount[index]++;
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				MmMediListModel.this.fireContentsChanged(this, index, index);
			}
		});
	}

	public String[] getMediArray()
	{
		// Skips entry 0 as MM-Info, except when lastMm is 0, where there is no such entry.
		int skip = (lastMm == 0) ? 0 : 1;
		// One slot smaller than the list when the MM-Info row is present.
		String[] result = new String[this.getSize() - skip];
		int index = 0;
		for (int i = skip; i < this.getSize(); i++)
		{
			result[index] = getMediByIndex(i);
			index++;
		}
		return result;
	}

	public int[] getSearchResultForMediArray()
	{
		int skip = (lastMm == 0) ? 0 : 1;
		int[] result = new int[this.getSize() - skip];
		// Drops the MM-Info counter so each count lines up with the same position in getMediArray.
		System.arraycopy(actResultCount, skip, result, 0, this.getSize() - skip);
		return result;
	}

}
