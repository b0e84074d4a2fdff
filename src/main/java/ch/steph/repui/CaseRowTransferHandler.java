/*
 * Lets the user drag a row of the case table to a new position within the same table.
 * createTransferable packs the selected row index as an Integer; canImport accepts only drops of
 * that flavor onto this table and switches the cursor to show whether a drop is allowed;
 * importData asks the model to reorder and reselects the moved row; exportDone puts the default
 * cursor back.
 */
package ch.steph.repui;

import ch.steph.repmodel.CaseShowTableModel;

import java.awt.Cursor;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragSource;

import javax.activation.ActivationDataFlavor;
import javax.activation.DataHandler;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

/**
 * Allows rows of the case table to be reordered by drag and drop
 */
public class CaseRowTransferHandler extends TransferHandler {
	private final DataFlavor localObjectFlavor = new ActivationDataFlavor(
			Integer.class,
	        "application/x-java-Integer;class=java.lang.Integer",
	        "Integer Row Index");
	private CaseShowTable caseShowTable = null;
	
	public CaseRowTransferHandler(CaseShowTable table) {
		this.caseShowTable = table;
	}
	
	protected Transferable createTransferable(JComponent c) {
		assert c == caseShowTable;
		// getSelectedRow gives -1 when nothing is selected; importData rejects that value instead
		// of reordering.
		Integer value = new Integer(caseShowTable.getSelectedRow());
		return new DataHandler(value, localObjectFlavor.getMimeType());
	}

	public boolean canImport(TransferHandler.TransferSupport info) {
		boolean b = info.getComponent() == caseShowTable &&
				info.isDrop() && info.isDataFlavorSupported(localObjectFlavor);
		caseShowTable.setCursor(b ? DragSource.DefaultMoveDrop : DragSource.DefaultMoveNoDrop);
		return b;
	}

	public int getSourceActions(JComponent c) {
		return COPY_OR_MOVE;
	}
	
	public boolean importData(TransferHandler.TransferSupport info) {
		CaseShowTable target = (CaseShowTable)info.getComponent();
		JTable.DropLocation dl = (JTable.DropLocation)info.getDropLocation();
		int index = dl.getRow();
		int max = caseShowTable.getModel().getRowCount();
		// A drop row outside 0..max, such as -1, is treated as an insert after the last row.
		if (index < 0 || index > max)
			index = max;
		target.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		try {
			Integer rowFrom = (Integer)info.getTransferable().getTransferData(localObjectFlavor);
			// No reorder when there was no selected row or when the row is dropped at its own
			// insertion point.
			if (rowFrom.intValue() == -1 || rowFrom.intValue() == index) { 
				return false;
			}
			((CaseShowTableModel)caseShowTable.getModel()).reorder(rowFrom, index);
			// should move the selection to the newlocation
			if (index > rowFrom) index --; // line has been considered
			// After the decrement above, dropping row 2 at insertion index 5 selects row 4, since
			// the rows below the dragged row move up by one once it is taken out.
			target.getSelectionModel().addSelectionInterval(index, index);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	protected void exportDone(JComponent c, Transferable t, int act) {
		// The cursor was changed by canImport during the drag, so it is reset when the move ends
		// or is cancelled.
		if (act == TransferHandler.MOVE || act == TransferHandler.NONE) {
			caseShowTable.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}
}
