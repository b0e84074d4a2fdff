/*
 * Swing list model that shows the text of each FormLine in a Vector it holds by reference, so
 * edits made through FormUtil appear after setNewList signals them. Lines with null or empty text
 * are shown as "-".
 */
package ch.steph.repform;

import java.util.Vector;

import javax.swing.AbstractListModel;

public class LineListModel extends AbstractListModel<String> {
	/**
	 * Version-UID
	 */
	private static final long serialVersionUID = 1L;
	private Vector<FormLine> listVector;

	public LineListModel(Vector<FormLine> lineList) {
		listVector = lineList;
		if (lineList != null && lineList.size() > 1) {
		}
	}

	@Override
	public String getElementAt(int i) {
		if (listVector != null) {
			String s = listVector.get(i).getText();
			if (s == null || s.length() == 0) {
				s = "-";
			}
			return s;
		}
		return null;
	}

	public FormLine getFormLineAt(int i) {
		if (listVector != null) {
			return listVector.get(i);
		}
		return null;
	}

	@Override
	public int getSize() {
		if (listVector != null) {
			return listVector.size();
		}
		return 0;
	}

	public void setNewList(Vector<FormLine> lineList) {
		listVector = lineList;
		// Reports the whole range as changed; an empty list gives the range 0 to -1, and a null
		// list throws here.
		fireContentsChanged(this, 0, listVector.size() - 1);
	}
}
