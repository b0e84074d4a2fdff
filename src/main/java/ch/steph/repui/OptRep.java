/*
 * Builds a tab of report checkboxes, one for each non-empty title at indexes 1 to 43, laid out in
 * two columns. Each box is paired in a RepValue with its report index and the value it had when
 * loaded. saveOptions compares the boxes with those values and stores only the changed ones as
 * useRep plus the index.
 */
package ch.steph.repui;

import ch.steph.apputil.User;
import ch.steph.util.Log;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class OptRep extends JPanel {
	private static final long serialVersionUID = 1L;
	private List<RepValue> valueList;

	public OptRep(KeyListener parent) {
		Log.write(4, getClass().getName(), "start");
		addKeyListener(parent);
		GridBagLayout g = new GridBagLayout();
		GridBagConstraints gc = new GridBagConstraints();
		gc.fill = GridBagConstraints.BOTH;
		gc.gridx = 0; gc.gridy=0;
		setLayout(g);

		int countReports = 0;
		int gcx = 0;
		int gcy = 0;
		String[] t = User.instance().getRepTitles(true);
		// Index 0 is never read, and t must have at least 44 entries.
		for (int i=1; i<44; i++) {
			if (t[i].length() > 0)
				countReports++;
		}

		// Rounds up so the first column gets the extra box: 7 reports give maxReports 4, so four
		// go left and three go right.
		int maxReports = (countReports + 1)/2;

		valueList = new ArrayList<>();

		for (int i=1; i<44; i++) {
			if (t[i].length() > 0) {
				JCheckBox repBox = new JCheckBox(t[i]);
				// Reports 1 and 2 are on by default, all others off, as User.getRepTitles reads them.
				boolean defaultValue = (i<3);
				RepValue val = new RepValue(i, User.instance().getProperty("useRep"+i , defaultValue), repBox);
				valueList.add(val);
				repBox.setSelected(val.oldValue);
				repBox.addKeyListener(parent);
				gc.gridx = gcx; gc.gridy=gcy;
				gcy++;
				// The column switches only once. With maxReports 4, the fourth box sits at row 3,
				// gcy becomes 4 and the next box starts column 1 at row 0; column 1 then grows
				// without limit.
				if (gcx == 0 && gcy >= maxReports) {
					gcx++; gcy = 0;
				}
				g.setConstraints(repBox, gc);
				add(repBox);
			}
		}
	}

	/**
	 * Speichert die Änderungen
	 */
	protected void saveOptions() {
		// Unchanged boxes are not written, so a report never toggled keeps relying on its default.
		for (RepValue v : valueList)
			if (v.oldValue != v.box.isSelected())
				User.instance().setProperty("useRep"+v.repIndex , v.box.isSelected());
	}
	
	/**
	 * Snapshot of one checkbox: its report index and the property value read when the tab was
	 * built.
	 */
	static class RepValue {
		int repIndex;
		boolean oldValue;
		JCheckBox box;
		public RepValue(int in, boolean o, JCheckBox b) {
			repIndex = in; oldValue = o; box = b;
		}
	}
}
