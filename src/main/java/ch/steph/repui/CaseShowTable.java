/*
 * JTable for a case result with a multi-line header and draggable rows. The constructor sets
 * single row selection, installs CaseRowTransferHandler and CaseShowHeaderRenderer, and sizes
 * every column from caseResult text measured in the bold font. getCellRenderer sets alignment and
 * background per column on each call. setFirstColumnSize later resizes column 0, never past the
 * optimum found by the constructor. Table rows map to caseResult rows shifted by titleSize().
 */
package ch.steph.repui;

import ch.steph.rep.CaseResult;
import ch.steph.reputil.FontUtil;
import ch.steph.util.Log;

import java.awt.FontMetrics;
import java.awt.Insets;

import javax.swing.DropMode;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Class dedicated for crosstable show
 * in some rows two entries exist
 */
public class CaseShowTable extends JTable 
{
	private static final long serialVersionUID = 1L;
	/**
	 * Width of the widest value in column 0, set by the constructor; it caps setFirstColumnSize.
	 * The 100 is only the starting value.
	 */
	private int optimalFirstColumnSize = 100;
	private CaseResult caseResult;
	private CaseShowHeaderRenderer caseShowHeaderRenderer;

    public CaseShowTable() {
        super();
    }

    public CaseShowTable(TableModel tableModel, CaseResult caseResult, int firstBeginSize) 
    {
        super(tableModel);
        
            Log.write(5, this.getClass().getName(), "Show elements. Rows: " + caseResult.getRowCount() + ", Cols: " + caseResult.getColumnCount() + ", MedisForRubric: " + caseResult.getMedisForRubric().length);
            this.caseResult = caseResult;
    		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    		setColumnSelectionAllowed(false);
    		setRowSelectionAllowed(true);
    		setShowGrid(true);
    		setDragEnabled(true);
    		setDropMode(DropMode.INSERT_ROWS);
    		setTransferHandler(new CaseRowTransferHandler(this));
    		// Example: font size 12 and row margin 1 give a row height of 12 + 2*2 = 16.
    		setRowHeight(getFont().getSize()+ (getRowMargin()+1)*2 );
    		
    		/* here must find the header, find its renderer, set a new one ... */
    		JTableHeader header = getTableHeader();
    		header.setReorderingAllowed(false);
    		header.setResizingAllowed(true);
    		
    		// Wraps the header's own default renderer so the new renderer can take its label's
    		// background and border.
    		caseShowHeaderRenderer = new CaseShowHeaderRenderer(header.getDefaultRenderer());
    		header.setDefaultRenderer(caseShowHeaderRenderer);
    		
    		// make length of columns
    		FontMetrics fm = getFontMetrics(FontUtil.getBoldChangedFont());
    		// Measured text that sets the smallest width a column from 1 on can get.
    		String insetsString = "{ 00 }"; // minimum width
    		Insets insets = new Insets(1,1,1,1);
    		try 
    		{
    		  insets = UIManager.getBorder("TableHeader.cellBorder").getBorderInsets(header);
    		} catch (Exception e) {Log.write(4, this.getClass().getName(), "UI-Manager problem");}
    		
    		// Padding added to every measured text: with the fallback insets of 1 on each side,
    		// base is 4 + 2*2 = 8.
    		int base = 4+2*(insets.left+insets.right);
    		int colWidth = base + fm.stringWidth(insetsString); // minimum col size
    		// First pass: only columns 1 to 20 with a row-0 title longer than 3 characters count.
    		// The wider of row 0 and row 1 raises colWidth, a shared minimum for all later
    		// columns.
    		for (int i = 1; i < getColumnCount() && i < 21; i++) 
    		{
    		    String title = caseResult.getValueAt(0, i);
    		    if (title != null && title.length() > 3) 
    		    {
    		        int wit = base + fm.stringWidth(title);
       		        int medsrbWit = base + fm.stringWidth(caseResult.getValueAt(1, i));
    		        if (medsrbWit > wit) wit = medsrbWit;
        		    if (wit > colWidth) colWidth = wit;
    		    }
    		} 
    		
    		for (int i = 0; i < getColumnCount(); i++) 
    		{
    		    if (getColumnModel() != null) 
      		    {
                    TableColumn c = getColumnModel().getColumn(i);
                    if (c != null) 
                    {
                        int wit;
                        // Column 0 spans every caseResult row, title rows included. The full width
                        // is kept as the optimum, and the width set now is capped by
                        // firstBeginSize.
                        if (i == 0)  // first column is as wide as its longest value, at most firstBeginSize
                		{
                            wit = base;
                    		int witI;
                    		for (int j = 0; j < caseResult.getRowCount(); j++) 
                    		{
                    		    witI = base + fm.stringWidth(caseResult.getValueAt(j,i));
                    		    if (witI > wit) wit = witI;
                    		}
                    		optimalFirstColumnSize = wit;
                    		if (wit > firstBeginSize) wit = firstBeginSize;
                		
                		} 
                        else 
                        {
                            // Other columns take the wider of rows 0 and 1 but never less than
                            // colWidth, so narrow columns match the widest title found in the
                            // first pass.
                            wit = base + fm.stringWidth(caseResult.getValueAt(0,i));
                            int medsrbWit = base + fm.stringWidth(caseResult.getValueAt(1,i));
                            if (medsrbWit > wit) wit = medsrbWit;
                            if (wit < colWidth) wit = colWidth;
                		}
 
                        // not enough to change the preferred width, so min and max width are set too
                        c.setMinWidth(wit / 2);
                        // Min and max limit how far the user can resize: wit 80 allows 40 to 160.
                        c.setPreferredWidth(wit);                        
                        c.setMaxWidth(wit*2);
                    }
    		    }
    		}
    }

	/**
	 *  Overrides getCellRenderer to return an alignment for the cells depending on column.
	 */
	public TableCellRenderer getCellRenderer( int row, int column ) 
    {
        // The renderer may be reused for other cells, so alignment and background are set on every
        // call; otherwise a setting made for one column would remain in the next. The cast expects
        // a JLabel-based renderer.
        TableCellRenderer r = super.getCellRenderer(row, column);
        JLabel label = (JLabel) r;
        if ( column == 0 )
        {
            label.setHorizontalAlignment(SwingConstants.LEFT);
            // Skips the title rows to reach the caseResult row behind this table row.
            String val = caseResult.getValueAt(row + caseResult.titleSize(), 0);
            int pIx = val.indexOf("-P  ");
            try {
                // Darker header background when "-P  " first occurs at index 2 or later, or the
                // value starts with " 0*". Absence (-1) or an index of 0 or 1 keeps the plain
                // header background.
                if (pIx < 2 && ! val.startsWith(" 0*")) {
                    label.setBackground(UIManager.getColor("TableHeader.background"));
                } else {
                    label.setBackground(UIManager.getColor("TableHeader.background").darker());
                }
            } catch (Exception e) {Log.write(4, this.getClass().getName(), "UI-Manager problem");}
        }
        else 
        {
            label.setHorizontalAlignment( SwingConstants.CENTER );
            try {
            label.setBackground(UIManager.getColor("Table.background"));        	
            } catch (Exception e) {Log.write(4, this.getClass().getName(), "UI-Manager problem");}
        }
        return r; 
    }
	
	/**
	 *  As the size of the main frame can change, the left column
	 *  is set to the given width, but at most to its optimal width
	 */
	public boolean setFirstColumnSize(int firstBeginSize) 
	{
        // Clamps to the optimum: with an optimum of 180, a request for 300 gives 180 and a request
        // for 120 stays 120.
        if (firstBeginSize > optimalFirstColumnSize) firstBeginSize = optimalFirstColumnSize;
		// Changes and revalidates only when the width differs; the return value tells the caller
		// whether anything changed.
		if (this.getColumnModel().getColumn(0).getPreferredWidth() != firstBeginSize) 
		{
			this.getColumnModel().getColumn(0).setMinWidth(firstBeginSize / 2);
			this.getColumnModel().getColumn(0).setPreferredWidth(firstBeginSize);                        
			this.getColumnModel().getColumn(0).setMaxWidth(firstBeginSize*2);
		    this.revalidate(); // so the column change can be visible..
		    return true;
		} 
		else return false;
	}

	/**
	 * returns the height of a column header label
	 */
	int getTableHeaderLabelHeight () {
		// The renderer keeps the last column-0 label it built, so this needs column 0 of the
		// header to have been rendered first.
		return caseShowHeaderRenderer.getTableHeaderLabelHeight();
	}
}
