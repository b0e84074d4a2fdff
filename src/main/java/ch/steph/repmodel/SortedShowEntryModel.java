package ch.steph.repmodel;

import ch.steph.util.FileProcedures;
import ch.steph.util.Log;
import ch.steph.util.ShowListEntry;
import ch.steph.util.TimeProbe;

import java.net.URL;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.SwingUtilities;

/**
 * sorted model for JListe
 */
public class SortedShowEntryModel extends AbstractListModel<ShowListEntry> {
	private static final long serialVersionUID = 1L;

	private List<ShowListEntry> listVector;
	private List<Integer> filteredIndex = null;          // index of listVector, showing only the shown values
	private String searchedText = "";                    // last text userd for searching

	public SortedShowEntryModel(List<ShowListEntry> entries) {
		this.listVector = entries;
		if (entries != null && entries.size()>1) {
			// The list passed in is sorted in place by show name, ignoring case.
			this.listVector.sort ((arg0, arg1) -> {
					if (arg0 == null)
						return 0;
					else
						return arg0.getShowname().compareToIgnoreCase(arg1.getShowname());
			});
		}
	}

	public SortedShowEntryModel(List<ShowListEntry> entries, boolean asc) {
		this.listVector = entries;
		if (entries != null && entries.size()>1) {
			this.listVector.sort ((arg0, arg1) -> {
					// asc true sorts from Z to A, the same as in SortedListModel.
					if (asc) {
						if (arg1 == null)
							return 0;
						else
							return arg1.getShowname().compareToIgnoreCase(arg0.getShowname());
					}
					else {
						if (arg0 == null) {
							return 0;
						}
						else {
							return arg0.getShowname().compareToIgnoreCase(arg1.getShowname());
						}
					}
				}
			);
		}
	}

	@Override
	public ShowListEntry getElementAt(int index) {
		if (index < listVector.size()) {
			if (filteredIndex != null && index >=0 && index < filteredIndex.size())
				return listVector.get(filteredIndex.get(index));
			else
				return listVector.get(index);
		}
		else
			return null;
	}

	@Override
	public int getSize() {
		if (filteredIndex != null)
			return filteredIndex.size();

		if (listVector != null)
			return listVector.size();
		else
			return 0;
	}

	/**
	 * return the index of the entry in the list, -1 if not in the list.
	 * @return index of the searched entry in the list
	 */
	public int getSelectedIndex(ShowListEntry seltrc) {
		if (filteredIndex != null)
			return filteredIndex.size();

		if (listVector != null && seltrc != null)
			return listVector.indexOf(seltrc);
		else
			return 0;
	}

	/**
	 * change the values to a new list, list will be sorted; a previous search is applied again
	 * @param entries - new list with entries to show and sort
	 */
	public void setNewList(List<ShowListEntry> entries) {
		setNewList (entries, false);
	}
	public void setNewList(List<ShowListEntry> entries, boolean asc) {
		this.listVector = entries;
		// The filter is cleared before sorting because its indexes point into the old list.
		filteredIndex = null;
		String oldSearchedText = searchedText;
		searchedText = "";
		this.listVector.sort ((arg0, arg1) -> {
				if (asc) {
					if (arg1 == null)
						return 0;
					else
						return arg1.getShowname().compareToIgnoreCase(arg0.getShowname());
				}
				else {
					if (arg0 == null)
						return 0;
					else
						return arg0.getShowname().compareToIgnoreCase(arg1.getShowname());
				}
			}
		);
		// A previous search is run again on the new list, since searchedText was reset just above.
		if (oldSearchedText.length() > 0)
			filterEntriesBySearch (oldSearchedText);
		else
			updateListAsynch();
	}

	/**
	 * return the list of values
	 */
	public List<ShowListEntry> getList() {
		return listVector;
	}

	/**
	 * Keeps two filter runs from loading text and rebuilding filteredIndex at the same time.
	 */
	private final Object filterLock = new Object();  //to forbid to use the filter method two times

	/**
	 * reset the filtered list; no resorting is done, no data changed
	 */
	public void resetFilter() {
		if (filteredIndex != null) {
			filteredIndex = null;
			searchedText = "";
			this.fireContentsChanged(this, 0, getSize()-1);
		}
	}

	/**
	 * filter the entries by the words of the search text in file name and document text
	 * @param text - text of filters words will be separated by a blank
	 *               only entries containing all filter keys will be shown
	 * @return size of the filtered list
	 */
	public int filterEntriesBySearch (String text) {
		String searchTextFinal = text;
		synchronized (filterLock) {
			if (!searchTextFinal.equals(searchedText)) {
				TimeProbe tp = new TimeProbe();
				for (ShowListEntry actEntry : listVector) {
					tp.partEnds(10, "check file"); //$NON-NLS-1$
					// A document's text is loaded once and cached in the entry, so only the first
					// search reads the files.
					if (actEntry.getSearchtext() == null) {
						URL url = FileProcedures.nameToUrl(actEntry.getUrlString());
						String sourceDocument = new GetDocumentText(url).getDocumentText().toLowerCase();
						String titleAdd = actEntry.getFilenameNoExtension().toLowerCase();
						actEntry.setSearchtext(titleAdd + " " +sourceDocument);   // search in title and text
						tp.partEnds(20, "search text loaded"); //$NON-NLS-1$
					}
				}
				searchedText = searchTextFinal;
				// Searches shorter than 2 characters clear the filter instead of filtering.
				if (searchedText.length() >= 2) {
					filteredIndex = new Vector<Integer>();
					String [] searchKeys = searchedText.toLowerCase().split(" "); //$NON-NLS-1$       // split search text at blank
					// space in text is _ instead of a space
					for (int i = 0; i < searchKeys.length; i++) {
						searchKeys[i] = searchKeys[i].replace("_", " "); //$NON-NLS-1$  //$NON-NLS-2$
					}

					for (int i = 0; i < listVector.size(); i++) {  		// check all entries if their search text contains all keys
						String testText = listVector.get(i).getSearchtext();
						if (listVector.get(i) != null && testText != null) {
							boolean found = true;
							for (String searchKey : searchKeys) {
								// An entry is shown only when it contains every key, in any order.
								if (!testText.contains(searchKey))
									found = false;
							}
							if (found)
								filteredIndex.add (i);          // value is ok and addet
						}
					}
					tp.partEnds(30, "search done"); //$NON-NLS-1$
					// The list event is posted to the Swing thread, as this method may run on
					// another thread.
					SwingUtilities.invokeLater(this::updateListAsynch);
				}
				else {
					resetFilter();
					tp.partEnds(30, "reset done"); //$NON-NLS-1$
				}
				Log.write (5, this.getClass().getName(),"search end " +tp.getLogString()); //$NON-NLS-1$
			}
		}
		// Returns the current size, also when the search text equals the previous one and nothing
		// ran.
		return getSize();
	}

	private void updateListAsynch() {
		this.fireContentsChanged(this, 0, getSize()-1);
	}
}
