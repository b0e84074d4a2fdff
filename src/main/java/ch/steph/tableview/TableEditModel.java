package ch.steph.tableview;

import ch.steph.apputil.StringResource;
import ch.steph.util.FileCsv;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class TableEditModel extends AbstractTableModel
{
	private static final long 	 serialVersionUID = 1L;
	private List<List<String>> 	tableValues;
	private int					headerLines;

	//**********************************************************************
	// Instantiates the table model
	//**********************************************************************
	public TableEditModel(List<List<String>> tableValues, boolean addEmptyLine)
	{
		super();
		// The list passed in is kept and changed in place, so edits and deleted or added lines
		// show up in the caller's list too.
		this.tableValues = tableValues;
		headerLines = getHeaderLineCount();
		if (addEmptyLine)
		{
			// The closing line gets the case_result_line text in its first cell, and all its other
			// cells stay empty.
			List<String> emptyValues = getEmptyLine();
			emptyValues.set(0, StringResource.getString("case_result_line"));
			tableValues.add(emptyValues);
		}
	}

	/**********************************************************************
	 * build an empty line with one entry per column
	 **********************************************************************/
	private List<String> getEmptyLine()
	{
		List<String> emptyValues = new ArrayList<String>();
		// Needs at least the title line, since its size sets the number of cells.
		for (int j = 0; j < tableValues.get(0).size(); j++)
		{
			emptyValues.add("");
		}
		return emptyValues;
	}

	//**********************************************************************
	// return item description
	//**********************************************************************
	public Object getValueAt(int rowIndex, int columnIndex) 
	{
		return tableValues.get(rowIndex+1).get(columnIndex);
	}

	//**********************************************************************
	// set item description
	//**********************************************************************
	public void setValueAt(Object aValue, int rowIndex, int columnIndex)
	{
		String s = replaceForbiddenCharacters((String)aValue);
		tableValues.get(rowIndex+1).set(columnIndex,s);
	}

	//**********************************************************************
	// number of columns of the title line
	//**********************************************************************
	public int getColumnCount() 
	{
		// A list holding only the title line has no rows and so reports no columns either.
		if (getRowCount() == 0)
			return 0;
		return tableValues.get(0).size();
	}

	//**********************************************************************
	// number of lines without the title line
	//**********************************************************************
	public int getRowCount() 
	{
		if ((null == tableValues) || (tableValues.size() == 0))
			return 0;
		else
			return tableValues.size()-1;
	}

	//**********************************************************************
	// Header lines are not editable
	//**********************************************************************
    public boolean isCellEditable(int row, int col) 
    {
    	return (row >= headerLines);
	}
    
	//**********************************************************************
	// get Header lines
	//**********************************************************************
    public int getHeaderLines()
    {
    	return headerLines;
    }
	
    //**********************************************************************
	// get Column name
	//**********************************************************************
    public String getColumnName(int column)
    {
    	// Column 0 always gets an empty heading, whatever the title line holds there.
    	if (column == 0)
    		return "";
    	else
    		return tableValues.get(0).get(column);

    }

    //**********************************************************************
	// delete this line
	//**********************************************************************
    public void deleteLine(int row) 
	{
    	tableValues.remove(row+1);
    	headerLines = getHeaderLineCount();
		fireTableRowsDeleted(row, row);
	}

    //**********************************************************************
	// add line after row
	//**********************************************************************
    public void addLine(int row) 
	{
    	List<String> emptyValues = getEmptyLine();
    	// List index row + 2 lies right after table row row, so the new line becomes table row row
    	// + 1, as the event reports.
    	tableValues.add(row+2, emptyValues);
    	headerLines = getHeaderLineCount();
		fireTableRowsInserted(row+1, row+1);
	}

    //**********************************************************************
	// save resulting file
	//**********************************************************************
	public void saveTable(FileCsv resultsFile)
	{
		for (List<String> values : tableValues)
		{
			resultsFile.writeCSVLine(values.toArray(new String[0]));
		}
	}

	//************************************************************************
	// Replace Chars not allowed
	//************************************************************************
	private String replaceForbiddenCharacters(String s)
	{
		// replace CSV = Separator ";" 
		return s.replace(';', ',');
	}
	
	//************************************************************************
	// Get header line count
	//************************************************************************
	private int getHeaderLineCount()
	{
		int headerLines = 0;
		int i = 1;
		while (i < tableValues.size())
		{
			if (tableValues.get(i).get(0).startsWith(StringResource.getString("result_c0_r1")) ||
				tableValues.get(i).get(0).startsWith(StringResource.getString("result_c0_r2")) ||
				tableValues.get(i).get(0).startsWith(StringResource.getString("result_c0_r3")) )
				headerLines = i;
			else
				break;
			i++;
		}
		return headerLines;
	}
}
