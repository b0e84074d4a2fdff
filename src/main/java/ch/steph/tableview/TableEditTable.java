/*
 * Shows a TableEditModel in a JTable with single-cell editing and no row or column selection. Rows
 * that the model reports as header rows get the header background, with centered text and a
 * right-aligned first column. Column widths follow the widest cell text measured in the bold font.
 * They are worked out again on every model change and after every finished edit, which also sets
 * the edited flag that a caller can read and reset. Each column uses an editor that puts the caret
 * at the end of the text.
 */
package ch.steph.tableview;

import ch.steph.reputil.FontUtil;
import ch.steph.util.Log;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;

import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.text.JTextComponent;

//**************************************************************************
//Tabelle zum Editieren von Tabellenwerten
//**************************************************************************
public class TableEditTable extends JTable 
{
	private static final long serialVersionUID = 1L;

	private TableEditModel tableEditModel;
	
	/**
	 * Set on any model change or finished edit after construction; only setTableEdited clears it.
	 */
	private boolean 	tableEdited;
	
	//**********************************************************************
	// constructor
	//**********************************************************************
	public TableEditTable(TableEditModel tlm) 
	{
		super(tlm);

		tableEditModel = tlm;
		
		// set Format and size
		setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setColumnSelectionAllowed(false);
		setRowSelectionAllowed(false);
		setShowGrid(true);

		// set row height
		setRowHeight(getFont().getSize()+(getRowMargin()+1)*2+2);

		// set cell spacing
		setIntercellSpacing(new Dimension(5,1));

		// Header: don't allow move columns
		JTableHeader header = getTableHeader();
		header.setReorderingAllowed(false);
		header.setResizingAllowed(true);
		resizeColumns();
		
		// Selection Editieren
		for (int i=0; i<getColumnModel().getColumnCount(); i++) 
		{
			TableColumn tc = getColumnModel().getColumn(i);
			// Every column gets its own SelectingEditor with a separate text field.
			tc.setCellEditor(new SelectingEditor(new JTextField()));
		}
		tableEdited = false;
	}

		
	//************************************************************************
	// Cell renderer fuer App-Spezifische Formatierungen
	// Header lines with header background, aligned to the center
	//************************************************************************
	public TableCellRenderer getCellRenderer(int row, int col) 
	{
		JLabel label;
		// The default renderer is one shared label, so background and alignment are set on every
		// call to keep values from the last painted cell from carrying over; the cast relies on
		// that renderer being a JLabel.
		TableCellRenderer renderer = super.getCellRenderer(row, col);
		label = (JLabel) renderer;
		if (row < tableEditModel.getHeaderLines())
			label.setBackground(UIManager.getColor("TableHeader.background"));
		else
			label.setBackground(UIManager.getColor("Table.background"));
		if (col == 0)
		{
			if (row < tableEditModel.getHeaderLines())
				label.setHorizontalAlignment(SwingConstants.RIGHT);
			else 
				label.setHorizontalAlignment(SwingConstants.LEFT);
		}
		else
		{
			if (row < tableEditModel.getHeaderLines())
				label.setHorizontalAlignment(SwingConstants.CENTER);
			else
				label.setHorizontalAlignment(SwingConstants.LEFT);
		}
	     
	     return renderer;
	}

	//*************************************************
	// change in tabellenstruktur
	//*************************************************
    public void tableChanged(TableModelEvent e) 
    {
    	super.tableChanged(e);
        // JTable's constructor already calls tableChanged while installing the model, before
        // tableEditModel is assigned; the null check skips resizing and the edited flag at that
        // point.
        if (tableEditModel != null) 
        {
        	resizeColumns();
        	tableEdited = true;
        }
    }

    //*************************************************
	// cel was updated
	//*************************************************
	public void editingStopped(ChangeEvent ce) 
    {
        super.editingStopped(ce);
        resizeColumns();
        tableEdited = true;
    }
    
	//*************************************************
	// get flag if table was edited
	//*************************************************
    public boolean isTableEdited()
    {
    	return tableEdited;
    }

	//*************************************************
	// set flag if table was edited
	//*************************************************
    public void setTableEdited(boolean tableEdited)
    {
    	this.tableEdited = tableEdited;
    }

    
    //*****************************************************************
    // Aendere die Spaltenbreite entsprechend dem Tabelleninhalt
	//*****************************************************************
	private void resizeColumns()
	{
	    JTableHeader header = getTableHeader();
		FontMetrics fm = getFontMetrics(FontUtil.getBoldChangedFont());
		Insets x = new Insets(1,1,1,1);

		// test on L&F
		try
		{
			// Reads the header cell border insets from the look and feel; if that default is
			// missing or is not a Border, the exception is logged and insets of 1 are kept.
			x = ((javax.swing.border.Border) UIManager.getDefaults().
					get("TableHeader.cellBorder")).getBorderInsets(header);
		}
		catch (Exception e) {Log.write(4,getClass().getName(), "UI-Manager problem");}

		// correct for horizontal insets 
		int border = 4+2*(x.left+x.right);
		// With insets of 1 on every side the border is 4 + 2 * (1 + 1) = 8 pixels; the minimum
		// fits three wide letters and the maximum a 40-character text, each plus that border.
		int minWidth = 	border + fm.stringWidth("MMM");
		int maxWidth = border + fm.stringWidth("MMM4567890123456789012345678901234567890");
	    int newWidth;
	    int hdrWidth;

	    for (int j=0; j<getColumnCount(); j++) 
	    {
	        if(getColumnModel() != null)
	        {
	            TableColumn column= getColumnModel().getColumn(j);

	            if(column != null)
	            {
		            // start with the minimal width
		            newWidth = minWidth;

		            // Maximal width of all rows
		            for (int i=0; i<getRowCount(); i++) 
		            {
		            	// Cells are measured in the bold font, and the cast expects the model to
		            	// hold strings.
		            	hdrWidth = fm.stringWidth((String)tableEditModel.getValueAt(i,j));
		                if (hdrWidth>newWidth) 
		                	newWidth=hdrWidth;
		            }
		            
		            // add borders on left and right
		            newWidth += border;
		            // Only columns after the first are capped at maxWidth; the first column may
		            // grow up to its own width plus maxWidth.
		            if ((j != 0) && (newWidth > maxWidth))
		            	newWidth = maxWidth;
		            
		            // Apply the min and max sizes
		            column.setMinWidth(minWidth);
		            column.setPreferredWidth(newWidth); 
		            if (j == 0)
		            	column.setMaxWidth(newWidth+maxWidth);
		            else
		            	column.setMaxWidth(maxWidth); 
	            }
	        }
	    }
	}
	
	/**
	 * SelectingEditor
	 * In diesem Editor wird der Eintrag ganz rechts editiert
	 */	
	class SelectingEditor extends DefaultCellEditor  
	{
	  public SelectingEditor(final JTextField jtf)
	  {
	    super(jtf);
	  }
	
	  public Component getTableCellEditorComponent(JTable jtbl,
	    Object value, boolean isSelected, int nRow, int nCol) 
	  {
	    // superklasse aufrufen, damit das Feld editierbar wird
	    Component oComp = super.getTableCellEditorComponent(jtbl,
	      value, isSelected, nRow, nCol);
	    // Cursor ans Ende des Textes setzen
	    if (oComp instanceof JTextComponent)
	    {
	      final JTextComponent jTextComp = (JTextComponent)oComp;
	      // The caret is placed after the last character when editing starts, so typed text is
	      // added to the end of the existing entry.
	      jTextComp.setCaretPosition(jTextComp.getText().length());
	    }
	    return oComp;
	  }
	}
}
