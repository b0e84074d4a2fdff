/*
 * Sets up a single-row-selection author table whose first column is a Boolean checkbox with a
 * narrow fixed range and whose other columns are sized from the widest text in the model at
 * construction time. Rows added to the model later do not change these widths.
 */
package ch.steph.repui;

import ch.steph.reputil.FontUtil;
import ch.steph.util.Log;

import java.awt.FontMetrics;
import java.awt.Insets;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class CrAuthorSelectTable extends JTable {
	private static final long serialVersionUID = 1L;

	public CrAuthorSelectTable(TableModel dm) {
		super(dm);
		this.setAutoResizeMode(AUTO_RESIZE_ALL_COLUMNS);
		this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.setColumnSelectionAllowed(false);
		this.setRowSelectionAllowed(false);
		this.setShowGrid(true);
		this.setAutoCreateRowSorter(true);
		
		JTableHeader header = this.getTableHeader();
		header.setReorderingAllowed(false);
		header.setResizingAllowed(true);
		
		// Widths are measured with the bold font from FontUtil, so text in that font also fits.
		FontMetrics fm = getFontMetrics(FontUtil.getBoldChangedFont());
		
		Insets ins = new Insets(1, 1, 1, 1);
		try {
			ins = UIManager.getBorder("TableHeader.cellBorder")
				.getBorderInsets(header);
		} catch (Exception e) {
			Log.write(4, getClass().getName(), "UI-Manager problem");
		}

		// Padding per cell is twice the header border's left and right insets plus 4 pixels; with
		// the default 1-pixel insets this gives 4 + 2 * 2 = 8.
		int space =  4 + 2 * (ins.left + ins.right);
		int width;
		TableColumn tc;
		/* First column (selector):             */
		tc = this.getColumnModel().getColumn(0);
		if (tc != null) {
			tc.setMinWidth(20);
			tc.setPreferredWidth(40);
			tc.setMaxWidth(60);
		}
		
		/* other columns:                      */
		for (int col = 1; col < getColumnCount(); col++) {
			// Every text column starts at 200 pixels and only grows; a longest entry of 250 pixels
			// plus 8 padding gives width 258, allowed from 129 to 516.
			width = 200;
			for (int row = 0; row < dm.getRowCount(); row++) {
				// Values in columns from 1 on must be Strings, or the cast fails and the
				// constructor throws.
				int newWidth = fm.stringWidth((String) dm.getValueAt(row, col))
						+ space;
				if (newWidth > width) {
					width = newWidth;
				}
			}
			if (getColumnModel() != null) {
				tc = this.getColumnModel().getColumn(col);
				if (tc != null) {
					tc.setMinWidth(width / 2);
					tc.setPreferredWidth(width);
					tc.setMaxWidth(width * 2);
				}
			}
		}
	}

	@Override
	public Class<?> getColumnClass(int column) {
		// Column 0 reports Boolean so JTable draws and edits it as a checkbox; all others are
		// shown as text.
		if (column == 0) {
			return Boolean.class;
		}
		return String.class;
	}

}
