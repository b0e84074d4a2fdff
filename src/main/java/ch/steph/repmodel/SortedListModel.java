package ch.steph.repmodel;

import java.util.List;

import javax.swing.AbstractListModel;

/**
 * sorted model for JListe - sorting done with ignoring upper and lower case
 */
public class SortedListModel extends AbstractListModel<String> {
	private static final long serialVersionUID = 1L;

	private List<String> listVector;
	private List<Integer> filteredIndex = null;         // index of listVector, showing only the shown values

	public SortedListModel(List<String> entries) {
		this.listVector = entries;
		if (entries != null && entries.size()>1) {
			// The list passed in is sorted in place, so the caller's list is reordered too.
			this.listVector.sort((arg0, arg1) -> {
				if (arg0 == null)
					return 0;
				else
					return arg0.compareToIgnoreCase(arg1);
			});
		}
	}

	public SortedListModel(List<String> entries, boolean asc) {
		this.listVector = entries;
		if (entries != null && entries.size()>1) {
			this.listVector.sort((arg0, arg1) -> {
					// Despite its name, asc true sorts from Z to A and false from A to Z.
					if (asc) {
						if (arg1 == null)
							return 0;
						else
							return arg1.compareToIgnoreCase(arg0);
					}
					else {
						if (arg0 == null) {
							return 0;
						}
						else {
							return arg0.compareToIgnoreCase(arg1);
						}
					}
				}
			);
		}
	}

	@Override
	public String getElementAt(int index) {
		if (index < listVector.size()) {
			// A filter set with an index outside it falls back to the unfiltered position.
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
	 * @return index of the searched string in the list
	 */
	public int getSelectedIndex(String seltedText) {
		// With a filter set this returns the filter size, not an index.
		if (filteredIndex != null)
			return filteredIndex.size();

		if (listVector != null && seltedText != null)
			return listVector.indexOf(seltedText);
		else
			return 0;
	}

	/**
	 * change the values to a new list, list will be sorted
	 * @param entries - new list with entries to show and sort
	 */
	public void setNewList(List<String> entries) {
		setNewList (entries, false);
	}
	public void setNewList(List<String> entries, boolean asc) {
		this.listVector = entries;
		// Unlike the constructors, a null list here throws, and an empty list fires a range of 0
		// to -1.
		this.listVector.sort((arg0, arg1) -> {
				if (asc) {
					if (arg1 == null)
						return 0;
					else
						return arg1.compareToIgnoreCase(arg0);
				}
				else {
					if (arg0 == null)
						return 0;
					else
						return arg0.compareToIgnoreCase(arg1);
				}
			}
		);

		this.fireContentsChanged(this, 0, listVector.size()-1);
	}
}
