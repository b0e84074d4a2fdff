package ch.steph.util;

import ch.steph.apputil.User;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

/**
 * Subclasses call prepareHeader before printHeader or the printNormal methods, which rely on the
 * fonts, height and bounds set there.
 */
public abstract class PrintablePage implements Printable
{
	private Font titleFont;
	private Font normalFont;
	private int normalHeight;
	private FontMetrics normalFontMetrics;

	private Rectangle mainBounds;
	private Rectangle bodyBounds;

	private String headerLeft;
	private String headerRight;
	private String footerLeft;
	private String footerRight;
	
	public PrintablePage()
	{
	}

  	public void print(String toPrint, int orientationMode) 
  	{
		PrinterJob printJob = PrinterJob.getPrinterJob();
		printJob.setJobName(toPrint);
		PageFormat pf = printJob.defaultPage();
		pf.setOrientation(orientationMode);
		printJob.setPrintable(this, pf);

		// With NoPrintDialog set, the job goes straight to the default printer. Print errors are
		// only written to standard output.
		if (User.instance().getProperty("NoPrintDialog", false))
		{
			try 
			{
				printJob.print();
			}
			catch (PrinterException ex) 
			{
			  System.out.println("Error printing direct: "+ex);
			}
		}
		else
		{
			// printDialog returns false on cancel, and then nothing is printed.
			if (printJob.printDialog())
			{
				try 
				{
					printJob.print();
				}
				catch (PrinterException ex) 
				{
					System.out.println("Error printing: "+ex);
				}
			}
		}
	}


  	public void prepareHeader(Graphics gr, PageFormat pageFormat, String headerLeft, String headerRight, String footerLeft, String footerRight, String sFontName, int nFontSize) 
  	{
  		this.headerLeft = headerLeft;
  		this.headerRight = headerRight;
  		this.footerLeft = footerLeft;
  		this.footerRight = footerRight;
  		int nBorder = 10;
  		
  		mainBounds = gr.getClipBounds();
  		
  		int printBorderX = User.instance().getProperty("PrintBorderX", 0);
  		int printBorderY = User.instance().getProperty("PrintBorderY", 0);
  		// Example: a clip of 0,0,600,800 with zero borders gives 1,10,598,780. The border
  		// properties move only the left and top edges; x+width and y+height stay the same.
  		mainBounds.x 		 += 1+printBorderX;
  		mainBounds.y 		 += nBorder+printBorderY;
  		mainBounds.width 	-= 2+printBorderX;
  		mainBounds.height 	-= 2*nBorder+printBorderY;
  		
  		normalFont = new Font(sFontName, Font.PLAIN, nFontSize);
  		titleFont = new Font(sFontName, Font.BOLD, nFontSize);
  		normalFontMetrics = gr.getFontMetrics(normalFont);
  		// calc height of row
  		normalHeight = normalFontMetrics.getHeight();

  		
  		// Some printer graphics report a zero height, so the last stored value, or the font size +
  		// 2, is used instead.
  		if (normalHeight == 0)
  		{
  			// no height returned, use stored property or font size + 2
  			normalHeight = User.instance().getProperty("printHeight", nFontSize + 2);
  		}
  		else
  		{
  			// store the returned height for later use
  			User.instance().setProperty("printHeight", normalHeight);
  		}
  		
  		// The body starts as a copy of the main bounds and gives up one row for a header and one
  		// for a footer, if present.
  		bodyBounds = new Rectangle(mainBounds);
  		// one normalHeight less for the header row
  		if ((headerLeft!=null)||(headerRight!=null))
  		{
  			bodyBounds.y 		+= normalHeight;
	  	    bodyBounds.height 	-= normalHeight;
  		}
  		// one normalHeight less for the footer row
  		if ((footerLeft!=null)||(footerRight!=null))
  		{
	  	    bodyBounds.height 	-= normalHeight;
  		}
	}

	public void printHeader(Graphics gr, PageFormat pageFormat, int pageCountPage) 
	{
		gr.setFont(normalFont);
	    FontMetrics fontMet = gr.getFontMetrics(normalFont);
	    
		if (headerLeft != null)
		{
			// The baseline is one row below the top minus the descent, so descenders stay inside
			// the header row.
			gr.drawString(headerLeft, mainBounds.x, mainBounds.y+normalHeight-getFontDescent());
		}
		if (headerRight != null)
		{
	    	int iWidth = fontMet.stringWidth(headerRight);
	    	// Right-aligned: the text ends at the right edge of the main bounds.
	    	gr.drawString(headerRight, mainBounds.x+mainBounds.width-iWidth, mainBounds.y+normalHeight-getFontDescent());
		}
		if (footerLeft != null)
		{
			// The footer baseline sits at the bottom of the main bounds, inside the row kept free
			// below the body.
			gr.drawString(footerLeft, mainBounds.x, mainBounds.y+mainBounds.height-getFontDescent());
		}
		if (footerRight != null)
		{
	    	int iWidth = fontMet.stringWidth(footerRight);
	    	gr.drawString(footerRight, mainBounds.x+mainBounds.width-iWidth, mainBounds.y+mainBounds.height-getFontDescent());
		}
		// define clip bounds
		gr.setClip(bodyBounds.x, bodyBounds.y, bodyBounds.width, bodyBounds.height);

		// print border of printing paper
		gr.drawLine(bodyBounds.x, bodyBounds.y, bodyBounds.x+bodyBounds.width, bodyBounds.y);
		gr.drawLine(bodyBounds.x, bodyBounds.y+bodyBounds.height, bodyBounds.x+bodyBounds.width, bodyBounds.y+bodyBounds.height);
	}
		
	/**
	 * Print a row on normal Paper.
	 * @param gr
	 * @param s
	 * @param leftSite		top left coodinate
	 * @param upSite		top left coodinate
	 * @param width			for clipping too long strings
	 * @param nHeight		For bigger high row
	 */
	public void printNormalLeft(Graphics gr, String s, int leftSite, int upSite, int width, int nHeight)
	{
		// calculate the position to center the row vertically
		int nYoffset = 0;
		if (nHeight != normalHeight)
		{
			// Example: nHeight 30 and normalHeight 14 give an offset of 8, centering the text in
			// the taller row.
			nYoffset =  (nHeight-normalHeight)/2;
		}
		// calculates the base line
		int baseLine = upSite+nYoffset+normalHeight-getFontDescent();
		
		// clip to long strings
		while ((normalFontMetrics.stringWidth(s)>width) && (s.length()>2))
		{
			// One character is dropped at a time until the text fits, but never below two
			// characters, so very narrow widths still overflow.
			s = s.substring(0, s.length()-1);
		}
		// print the string on paper
		gr.drawString(s, leftSite, baseLine);
	}
	
	/**
	 * Print a row on normal Paper, centered horizontally.
	 * @param gr
	 * @param sValue
	 * @param nLeftSite		top left coodinate
	 * @param upSite		top left coodinate
	 * @param nWidth		width of the area to center in
	 * @param nHeight		For bigger high row
	 */
	public void printNormalCenter(Graphics gr, String sValue, int nLeftSite, int upSite, int nWidth, int nHeight)
	{
		// calculate the position to center the row vertically
		int nYoffset = 0;
		// Text wider than nWidth gets a negative offset and starts left of the area; it is not
		// truncated.
		if (nHeight != normalHeight)
		{
			nYoffset =  (nHeight-normalHeight)/2;
		}
		// calculates the base line
		int baseLine = upSite+nYoffset+normalHeight-getFontDescent();
		
		// print the string on paper
		gr.drawString(sValue, nLeftSite+(nWidth-normalFontMetrics.stringWidth(sValue))/2, baseLine);
	}
	
	/**
	 * Print a row on normal Paper, aligned right.
	 * @param gr
	 * @param sValue
	 * @param nLeftSite		top left coodinate
	 * @param upSite		top left coodinate
	 * @param nWidth		width of the area to align in
	 * @param nHeight		For bigger high row
	 */
	public void printNormalRight(Graphics gr, String sValue, int nLeftSite, int upSite, int nWidth, int nHeight)
	{
		// calculate the position to center the row vertically
		int nYoffset = 0;
		// The right-aligned text ends one unit inside the area's right edge.
		if (nHeight != normalHeight)
		{
			nYoffset =  (nHeight-normalHeight)/2;
		}
		// calculates the base line
		int baseLine = upSite+nYoffset+normalHeight-getFontDescent();
		
		// print the string on paper
		gr.drawString(sValue, nLeftSite+(nWidth-normalFontMetrics.stringWidth(sValue))-1, baseLine);
	}
	
	private int getFontDescent()
	{
		int fontDesc = normalFontMetrics.getDescent();
  		// Fallback for a zero descent: the stored value, else normalHeight/5 (e.g. 14/5 = 2).
  		if (fontDesc == 0)
  		{
  			// no descent returned, use stored property or height/5 
  			fontDesc = normalHeight/5;
  			fontDesc = User.instance().getProperty("printDescent", fontDesc);
  		}
  		else
  		{
  			// store the returned descent for later use
  			User.instance().setProperty("printDescent", fontDesc);
  		}
  		return fontDesc;
	}

	public Font getNormalFont() {
		return normalFont;
	}

	public Font getTitleFont() {
		return titleFont;
	}

	public Rectangle getInnerBounds() {
		return bodyBounds;
	}

	public int getNormalHeight() {
		return normalHeight;
	}
	
	
  	
}
