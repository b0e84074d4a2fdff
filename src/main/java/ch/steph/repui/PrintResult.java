package ch.steph.repui;

import ch.steph.apputil.StringResource;
import ch.steph.apputil.User;
import ch.steph.rep.CaseResult;
import ch.steph.reputil.FontUtil;
import ch.steph.util.PrintablePage;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Print a CaseResult as a table. Depending on the user settings the table is
 * split into two parts and the last page is filled with some empty lines.
 */
public class PrintResult extends PrintablePage
{
    private CaseResult caseResult;

    private String dossier;
    private String patient;
    private String user;
    private boolean withLines;
    private boolean secondValueLines;
    private int lineH = 0;
    private int emptyLineH;
    
    private int pagesToPrint;
    private int actualOutPage;
    
	private int numberWidth;
	private int titleWidth;
	private int columnWidth;
	private int columnCountWithTitle;
	private int columnCountOnlyValues;
	private static final int PX_GAP = 3;
    
    
    public PrintResult(CaseResult repTable, String dossier, String patient, String user)
    {
        this.caseResult = repTable;
        this.dossier = dossier;
        this.patient = patient;
        this.user = user;
        
        withLines = User.instance().getProperty("printLines", false);
        secondValueLines = User.instance().getProperty("print2parts", false);
    }

	@Override
    public int print(Graphics graphics, PageFormat format, int pageIndex)
    {
    	// done only once: header setup and computing of the column widths
	    if (lineH == 0)
        {
			SimpleDateFormat formatter = new SimpleDateFormat ("dd.MM.yyyy HH:mm");
	        String dateString = formatter.format(new Date());
            prepareHeader(graphics, format, dossier + " " + ':' + " " + patient
            		, dateString
					, StringResource.getString("www_app_adr"), "jRep " + user,
                    FontUtil.getProgFont().getFamily(),
                    User.instance().getProperty("PrintCharSize", 8));
            
            Rectangle r = new Rectangle(getInnerBounds()); // remember effective space
            // One extra pixel per row leaves room for the frame line shared with the next row.
            lineH = getNormalHeight() + 1;
            pagesToPrint = 1;
            
            computeWidth(graphics, r);
        }
        printHeader(graphics, format, pageIndex); // do once per printed page
        Rectangle r = new Rectangle(getInnerBounds());// remember effective space
        // Keeps a gap of PX_GAP at the top and bottom of the printable area; checkPrinting applies
        // the same gap on each new page.
        r.y += PX_GAP; // margin
        r.height -= (2 * PX_GAP);

		actualOutPage = 0;
		boolean ended = true;
		// Pages are found by replaying the whole layout for every pageIndex; checkPrinting tracks
		// which page each line falls on and draws only the lines of the requested page, so
		// pagesToPrint grows while the replay runs.
		if (pageIndex < pagesToPrint)
		{
			ended = false;
	        // In the two-part layout the header rows are printed only with the second part, above
	        // the value columns.
	        if (!secondValueLines)
	        {
	            for (int j = 0; j < caseResult.titleSize(); j++)
	            {
	            	if (checkPrinting(r, lineH, pageIndex))
	            		printLineHeader(graphics, r, j, 0, columnCountWithTitle);
	                prepareNextLine(r, lineH);
	            }
	        }
            for (int i = caseResult.titleSize(); i < caseResult.getRowCount(); i++)
            {
            	if (checkPrinting(r, lineH, pageIndex))
	                printLineRubrics(graphics, r, i, 0, columnCountWithTitle);
                prepareNextLine(r, lineH);
            }
			/* print a second part */
	        if (secondValueLines && columnCountWithTitle < caseResult.getColumnCount())
	        {
	            prepareNextLine(r, PX_GAP); // extra gap before the second part
	            for (int j = 0; j < caseResult.titleSize(); j++)
	            {
	            	if (checkPrinting(r, lineH, pageIndex))
	            		printLineHeader(graphics, r, j, columnCountWithTitle,
	            			columnCountWithTitle + columnCountOnlyValues);
	                prepareNextLine(r, lineH);
	            }
	            for (int i = caseResult.titleSize(); i < caseResult.getRowCount(); i++)
	            {
	            	if (checkPrinting(r, lineH, pageIndex))
	            		printLineRubrics(graphics, r, i, columnCountWithTitle, columnCountWithTitle + columnCountOnlyValues);
 	                prepareNextLine(r, lineH);
	            }
	        }
        }

        /* fill the page with empty lines */
        if (pageIndex == pagesToPrint - 1)
        {
	        if (withLines)
	        {
	            // Number of empty rows that still fit, e.g. 200 px left with emptyLineH 18 gives
	            // 11, capped to 6.
	            int i = r.height / emptyLineH;
	            if (i > 6) {
					i = 6; // not too much empty lines even if page is long
				}
	            for (int j = 0; j < i; j++)
	            {
	                if (!secondValueLines) {
						printLineEmpty(graphics, r, emptyLineH, 0, columnCountWithTitle);
					} else {
						printLineEmpty(graphics, r, emptyLineH, columnCountWithTitle, columnCountWithTitle + columnCountOnlyValues);
					}
	                prepareNextLine(r, emptyLineH);
	            }
	        }
        	
        }
        
        // NO_SUCH_PAGE is returned only when pageIndex was already past the page count found by
        // the previous replay.
        return ended ? Printable.NO_SUCH_PAGE : Printable.PAGE_EXISTS;
    }

	/**
	 * Computes the widths of the number, title and value columns and how many
	 * columns fit on the page.
	 */
	private void computeWidth(Graphics g, Rectangle r)
    {
		final int ONE_CHAR = 1;
    	// compute the numbers for the shown columns
		FontMetrics fontMetrics = g.getFontMetrics(getNormalFont());
		
        // compute the width for line numbers, only used in the two-part layout
        numberWidth = (secondValueLines) ? ONE_CHAR + fontMetrics.stringWidth("12. ") : 0;

		int width = numberWidth;
        columnWidth = 1 * ONE_CHAR;
        // Widens the table one column at a time until it reaches the page width; the update clause
        // recomputes width after each column, so columnCountWithTitle ends as the first count that
        // no longer fits or the column count.
        for (int i = 0; i <= caseResult.getColumnCount() && width < r.width;
        		width = numberWidth + titleWidth + columnWidth * columnCountWithTitle, i++)
        {
            if (i == 0)
            {	// the width for the substance title
                if (secondValueLines)
                {	// join this in an extra part
                    titleWidth = 0;
                }
                else {
	                titleWidth = 1 * ONE_CHAR;
	                int x;
	                // The title column is as wide as its longest entry over all rows, header rows
	                // included.
	                for (int j = 0; j < caseResult.getRowCount(); j++)
	                {
	                    x = ONE_CHAR + fontMetrics.stringWidth(caseResult.getValueAt(j, i));
	                    if (x > titleWidth) {
							titleWidth = x;
						}
	                }
	                // Caps the title column at 2/5 of the page, e.g. 500 px wide gives at most 200
	                // px; longer titles are clipped.
	                if (titleWidth > ( 2 * r.width ) / 5) {
						titleWidth = ( 2 * r.width ) / 5; // never more than 2/5
					}
                }
            }
            else if (i < caseResult.getColumnCount())
            {
	            // A value column is sized by its two header rows only, and every value column gets
	            // the widest of them.
	            int t = ONE_CHAR + fontMetrics.stringWidth(caseResult.getValueAt(0, i));
                int t2 = ONE_CHAR + fontMetrics.stringWidth(caseResult.getValueAt(1, i));
	            if (t2 > t) {
					t = t2;
				}
	            if (t > columnWidth) {
					columnWidth = t;
				}
            }
	        columnCountWithTitle = i;
        }
        if (secondValueLines)
        {
	        // In the two-part layout the first part is only the title column across the full width
	        // after the numbers.
	        titleWidth = r.width - numberWidth;
	        columnCountWithTitle = 1;
        }
        /* the max number of columns that effectively fits in the page */
        columnCountOnlyValues = (r.width - numberWidth - ONE_CHAR - ONE_CHAR) / columnWidth;
        
        // font and height of empty lines
        emptyLineH = g.getFontMetrics(new Font("Dialog", Font.PLAIN, 12))
		        .getHeight() + 2;
	    // Empty lines are never lower than printed rows.
	    if (lineH > emptyLineH)
	    {	// for tall fonts
			emptyLineH = lineH;
		}
    }
    
    /**
     * Starts a new page when fewer than h pixels remain: resets r to the inner bounds minus the
     * top and bottom gap and counts the page. Returns true only for lines that land on pageIndex.
     */
    private boolean checkPrinting(Rectangle r, int h, int pageIndex)
    {
        if (r.height < h)
        {
            Rectangle rx = new Rectangle(getInnerBounds()); // remember effective space
            r.x = rx.x;
            r.y = rx.y + PX_GAP;
            r.width = rx.width;
            r.height = rx.height - (2 * PX_GAP);
            actualOutPage ++;
	        if (actualOutPage >= pagesToPrint)
	        {
	        	// Makes sure the print loop asks for at least one more page, so overflowing rows
	        	// are printed on the next call.
	        	pagesToPrint = actualOutPage + 1;
	        }
        }
        return (actualOutPage == pageIndex);
    }
    
	private void prepareNextLine(Rectangle r, int h)
	{
	    r.height -= h;
	    r.y += h;
	}
    
    /**
     * Print the header items(substances) which are the headline of a section (Printing of a block).
     * Comparable to {@link #printLineRubrics(Graphics, Rectangle, int, int, int)}, but with the special heads
     * A block has 2 parts: The section with the substances (horizontal) and the section with the patient rows(vertical).
     * The headline is always the Substances of the block (horizontal).
     */
	private void printLineHeader(Graphics g, Rectangle r, int rowNo,
			int columnStart, int columnEnd)
    {
        int x = r.x + 1;
        int y = r.y + 1;
        int h = lineH - 1;
        int b;
        
        int i = 0;
		if (secondValueLines)
		{	// empty space for the line numbers
			x += numberWidth;
		}
		if (columnStart == 0)
		{
            b = titleWidth - 1;
		    String s = caseResult.getValueAt(rowNo, 0);
		    // The second header row gets the column filter appended to its text.
		    if (rowNo == 1) {
				s += caseResult.getFilterAt(0);
			}
		    // The first header row is white, the other header rows are light grey.
		    if (rowNo == 0) {
				g.setColor(Color.white);
			} else {
				g.setColor(Color.lightGray);
			}
		    g.fillRect(x - 1, y - 1, b + 1, h + 1);
			g.setColor(Color.black);
		    printNormalRight(g, s, x, y, b, h);
 			g.drawLine(x - 1, y - 1, x + b, y - 1);
 			g.drawLine(x - 1, y - 1, x - 1, y + h);
 			g.drawLine(x + b, y - 1, x + b, y + h);
 			g.drawLine(x - 1, y + h, x + b, y + h);
            i = 1;
            x += titleWidth;
        }
        // Uses < against getColumnCount like the data rows; the empty rows use <= and may
        // draw one more cell than the data rows.
        for (int j = columnStart + i; j < columnEnd && j < caseResult.getColumnCount(); j++)
        {
            b = columnWidth - 1;
            String s = caseResult.getValueAt(rowNo, j);
            if (rowNo == 1) {
				s += caseResult.getFilterAt(j);
			}
			if (rowNo == 0) {
				g.setColor(Color.white);
			} else {
				g.setColor(Color.lightGray);
			}
			g.fillRect(x - 1, y - 1, b + 1, h + 1);
			g.setColor(Color.black);
            printNormalCenter(g, s, x, y, b, h);
			g.drawLine(x - 1, y - 1, x + b, y - 1);
			g.drawLine(x - 1, y - 1, x - 1, y + h);
			g.drawLine(x + b, y - 1, x + b, y + h);
			g.drawLine(x - 1, y + h, x + b, y + h);
            x += columnWidth;
        }
    }
    
	/**
	 * The content row, printing of the Substances and the dosages (vertical,
	 * Patient rows).
	 * 
	 * @param g
	 * @param r
	 * @param rowNo
	 *           the number for the requested patient
	 */
	private void printLineRubrics(Graphics g, Rectangle r, int rowNo, int columnStart, int columnEnd)
    {
        int x = r.x + 1;
        int y = r.y + 1;
        int h = lineH - 1;
        int b;

        int i = 0;
	    if (secondValueLines)
	    {
            b = numberWidth - 1;
	        // Row numbers start at 1 for the first data row after the header rows.
	        String s = (rowNo - caseResult.titleSize() + 1) + ".";
			g.setColor(Color.white);
			g.fillRect(x - 1, y - 1, b + 1, h + 1);
			g.setColor(Color.black);
	        printNormalRight(g, s, x, y, b, h);
 			g.drawLine(x - 1, y - 1, x + b, y - 1);
 			g.drawLine(x - 1, y - 1, x - 1, y + h);
 			g.drawLine(x + b, y - 1, x + b, y + h);
 			g.drawLine(x - 1, y + h, x + b, y + h);
            x += numberWidth;
        }
        if (columnStart == 0)
        {
            b = titleWidth - 1;
            String s = caseResult.getValueAt(rowNo, 0);
            // Titles starting with "P*" or "0*" are shaded light grey.
            if (s.startsWith("P*") || s.startsWith("0*")) {
				g.setColor(Color.lightGray);
			} else {
				g.setColor(Color.white);
			}
            g.fillRect(x - 1, y - 1, b + 1, h + 1);
			g.setColor(Color.black);
            printNormalLeft(g, s, x, y, b, h);
 			g.drawLine(x - 1, y - 1, x + b, y - 1);
 			g.drawLine(x - 1, y - 1, x - 1, y + h);
 			g.drawLine(x + b, y - 1, x + b, y + h);
 			g.drawLine(x - 1, y + h, x + b, y + h);
            i = 1;
            x += titleWidth;
        }
        for (int j = columnStart + i; j < columnEnd && j < caseResult.getColumnCount(); j++)
        {
            b = columnWidth - 1;
            String s = caseResult.getValueAt(rowNo, j);
			g.setColor(Color.white);
			g.fillRect(x - 1, y - 1, b + 1, h + 1);
			g.setColor(Color.black);
            printNormalCenter(g, s, x, y, b, h);
			g.drawLine(x - 1, y - 1, x + b, y - 1);
			g.drawLine(x - 1, y - 1, x - 1, y + h);
			g.drawLine(x + b, y - 1, x + b, y + h);
			g.drawLine(x - 1, y + h, x + b, y + h);
            x += columnWidth;
        }
    }

	/**
	 * Print one empty line . Leads to a clean end of the page.
	 * It has all the vertical frames lines, the lines per patient (horizontal) a printed as empty lines in the table.
	 * 
	 * @param g
	 * @param r
	 *           the limit of outbut
	 * @param h
	 *           for the current line (lineHeight)
	 * @param columnStart
	 * @param columnEnd
	 */
	private void printLineEmpty(Graphics g, Rectangle r, int h, int columnStart, int columnEnd)
    {
        int x = r.x + 1;
        int y = r.y + 1;
        // Draws one pixel lower than the row step so the frame lines of adjacent rows overlap.
        h = h - 1;
        int b;
        
        int i = 0;
	    if (secondValueLines)
	    {	// empty space for the line numbers
			x += numberWidth;
		}
        if (columnStart == 0)
        {
            b = titleWidth - 1;
			g.setColor(Color.white);
			g.fillRect(x - 1, y - 1, b + 1, h + 1);
			g.setColor(Color.black);
            printNormalLeft(g, "", x, y, b, h);
 			g.drawLine(x - 1, y - 1, x + b, y - 1);
 			g.drawLine(x - 1, y - 1, x - 1, y + h);
 			g.drawLine(x + b, y - 1, x + b, y + h);
 			g.drawLine(x - 1, y + h, x + b, y + h);
            i = 1;
            x += titleWidth;
        }
        for (int j = columnStart + i; j < columnEnd && j <= caseResult.getColumnCount(); j++)
        {
            b = columnWidth - 1;
			g.setColor(Color.white);
			g.fillRect(x - 1, y - 1, b + 1, h + 1);
			g.setColor(Color.black);
            printNormalCenter(g, "", x, y, b, h);
			g.drawLine(x - 1, y - 1, x + b, y - 1);
			g.drawLine(x - 1, y - 1, x - 1, y + h);
			g.drawLine(x + b, y - 1, x + b, y + h);
			g.drawLine(x - 1, y + h, x + b, y + h);
            x += columnWidth;
        }
    }

}
