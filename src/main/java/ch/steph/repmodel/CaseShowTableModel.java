/*
 * Wraps a CaseResult whose first titleSize() rows are header rows, so it can be shown as a
 * read-only Swing table. Data rows are offset past those header rows, and the header rows are
 * folded into each column name instead. Column reordering is logged and then passed on to the
 * CaseResult.
 */
package ch.steph.repmodel;

import ch.steph.rep.CaseResult;
import ch.steph.util.Log;

import javax.swing.table.AbstractTableModel;

public class CaseShowTableModel extends AbstractTableModel
{

	private static final long serialVersionUID = 1L;

	private CaseResult caseResult;

	// Construktor
	public CaseShowTableModel(CaseResult useCase)
	{
		this.caseResult = useCase;
		// Tells listening views that the columns may all be new, since the result's column count
		// comes only from the wrapped CaseResult.
		super.fireTableStructureChanged();
	}

	public void setNewResult(CaseResult useCase)
	{
		// Only replaces the reference; no table event is fired here.
		this.caseResult = useCase;

	}

	@Override
	public Object getValueAt(int arg0, int arg1)
	{
		// Skips the header rows: with titleSize() of 5, table row 0 reads CaseResult row 5.
		return caseResult.getValueAt(arg0 + caseResult.titleSize(), arg1);
	}

	@Override
	public int getColumnCount()
	{

		return caseResult.getColumnCount();
	}

	@Override
	public int getRowCount()
	{

		// Clamped at zero so a result holding fewer rows than its header never gives a negative
		// row count.
		int result = caseResult.getRowCount() - caseResult.titleSize();
		if (result < 0)
		{
			result = 0;
		}
		return result;
	}

	@Override
	public String getColumnName(int arg0)
	{
		// Joins the header filter and title rows 0 to 3 with ';'. Rows 0 to 3 are always read, and
		// rows 4 to 6 are added only when titleSize() is larger.
		String result = caseResult.getFilterForHeaderAt(arg0) + ";" +
				caseResult.getValueAt(0, arg0) + ";" +
				caseResult.getValueAt(1, arg0) + ";" +
				caseResult.getValueAt(2, arg0) + ";" +
				caseResult.getValueAt(3, arg0);
		if (caseResult.titleSize() > 4)
		{
			result = result + ";" + caseResult.getValueAt(4, arg0);
		}
		if (caseResult.titleSize() > 5)
		{
			result = result + ";" + caseResult.getValueAt(5, arg0);
		}
		if (caseResult.titleSize() > 6)
		{
			result = result + ";" + caseResult.getValueAt(6, arg0);
		}

		return result;
	}

	public boolean isCellEditable(int arg0, int arg1)
	{
		return false;

	}

	public void reorder(int firstIndex, int lastIndex)
	{
		Log.write(5, this.getClass().getName(), "Reorder from " + firstIndex + " to " + lastIndex);
		// The indexes are passed to the CaseResult unchanged.
		caseResult.reorderRubric(firstIndex, lastIndex);
	}

}
