/*
 * Computes default bounds for each window type as a tiled layout over a desktop area held in
 * static fields. getFrameJWindowSize or setDesktopSize must run first to set maxWidth and
 * maxHeight; until then the private layout methods log a warning and return fixed fallback
 * rectangles. In the three-row layout, the input or rubric row, the case row and the multi row
 * split the height by the percentages firstMain, firstCase and the remainder firstMM. The
 * two-column flag puts input on the left half and rubric on the right half of the top row, and the
 * numbered input variants cascade by NEXT_DIFFX and NEXT_DIFFY. getWindowSize dispatches by type
 * and then applies master overrides. writeDefaultBounds and copyBoundsToMaster store the computed
 * layouts under fixed key prefixes.
 */
package ch.steph.apputil;

import ch.steph.rep.MasterProp;
import ch.steph.repui.FirstIni;
import ch.steph.util.Log;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JFrame;

public class ScreenUtil {
    public static final int TYPE_MAIN = 1;
    public static final int TYPE_INPUT = 2;
    public static final int TYPE_INPUT2 = 3;
    public static final int TYPE_INPUT3 = 4;
    public static final int TYPE_RUBRIC = 5;
    public static final int TYPE_CASE = 6;
    public static final int TYPE_MULTI_MM = 7;
    public static final int TYPE_HELP = 8;
    public static final int TYPE_MED = 9;
    public static final int TYPE_CHANGE = 10;
    public static final int TYPE_INPUT4 = 11;
    public static final int TYPE_CR_AUTHOR = 12;

    /**
     * Subtracted from the display height in getFrameJWindowSize, getCaseNoteWindowSize and
     * getConsultWindowSize, but not in setDesktopSize.
     */
    private static final int TASK_LIST_HEIGHT = 40;
    /**
     * Caps the layout width only in getFrameJWindowSize.
     */
    private static final int MAX_WITH = 1280;
    private static final int MAX_WITH_HELP = 960;
    /**
     * Row heights as whole percentages of maxHeight; firstMM starts at 48 and is recomputed from
     * the other two.
     */
    private static int firstMain = 26;
    private static int firstCase = 26;
    private static int firstMM = 100 - firstMain - firstCase;
    /**
     * Layout switches, false until getFrameJWindowSize sets all three to true.
     */
    private static boolean is3WinHigh = false;
    private static boolean is2WinHigh = false;
    private static boolean is2WinWidth = false;
    /**
     * Zero means the desktop area is not yet known; the layout methods test maxHeight for this.
     */
    private static int maxHeight = 0;
    private static int maxWidth = 0;
    private static final int NEXT_DIFFX = 20;
    private static final int NEXT_DIFFY = 10;

    /**
    * specifies the size and the location of the windows
    * @param winType
    * @param propStr,
    */
    // TODO: Do these functions work according to window positioning?
    public static Rectangle getWindowSize (int winType, String propStr)
    {
	// Placeholder only; every switch branch, including default, replaces it.
	Rectangle rect = new Rectangle(0,0,100,100);
	switch (winType)
	{
	case TYPE_INPUT:
	    rect = getInputWindowSize();
	    break;
	case TYPE_INPUT2:
	    rect = getInput2WindowSize();
	    break;
	case TYPE_INPUT3:
	    rect = getInput3WindowSize();
	    break;
	case TYPE_INPUT4:
	    rect = getInput4WindowSize();
	    break;
	case TYPE_RUBRIC:
	    rect = getRubricWindowSize();
	    break;
	case TYPE_CHANGE:
	    rect = getChangeWindowSize();
	    break;
	case TYPE_CR_AUTHOR:
	    rect = getChangeWindowSize();
	    break;
	case TYPE_CASE:
	    rect = getCaseShowWindowSize();
	    break;
	case TYPE_MULTI_MM:
	    rect = getMultiMMWindowSize();
	    break;
	case TYPE_HELP:
	    rect = getHelpWindowSize();
	    break;
	case TYPE_MED:
	    rect = getMMWindowSize();
	    break;
	// TYPE_MAIN and any unlisted type get the whole desktop area, which is 0x0 before
	// initialisation.
	default:
	    rect = new Rectangle(0,0,maxWidth, maxHeight);
	}
	// Each coordinate may be overridden separately from master properties, using the computed
	// value as the fallback.
	rect.x = MasterProp.instance().getInteger(propStr+"X", rect.x);
	rect.y = MasterProp.instance().getInteger(propStr+"Y", rect.y);
	rect.width = MasterProp.instance().getInteger(propStr+"W", rect.width);
	rect.height = MasterProp.instance().getInteger(propStr+"H", rect.height);
	return rect;
    }
    /**
    * special for JFrame 
    * @param main
    */
    public static Rectangle getFrameJWindowSize(Dimension mmDisplaySize, JFrame main)
    {
	// Enables the three-row and two-column layout before any size is computed.
	is3WinHigh = true;
	is2WinHigh = true;
	is2WinWidth = true;
	if (main != null)
	{
	    new FirstIni(main);
	}
	// Percentages come from user properties with a default of 26. For example, 26 and 26 leave
	// firstMM at 48, while 60 and 50 give -10, which is clamped to 0.
	firstMain = User.instance().getProperty("firstMain", 26);
	firstCase = User.instance().getProperty("firstCase", 26);
	firstMM = 100 - firstMain - firstCase;
	if (firstMM < 0)
	{
	    firstMM = 0;
	}
        //TODO constant variable to put display size independent
        maxHeight = mmDisplaySize.height - TASK_LIST_HEIGHT;
        maxWidth = mmDisplaySize.width;
        
        if(maxWidth > MAX_WITH){
            maxWidth = MAX_WITH;
        }
        return new Rectangle(0, 0, maxWidth, maxHeight);  
    }

    /**
     * Takes the size as given, with no task list subtraction, no width cap and no change to the
     * layout flags.
     */
    public static void setDesktopSize(Dimension mmDisplaySize)
    {
        maxHeight = mmDisplaySize.height;
        maxWidth = mmDisplaySize.width;
    }
        
    public static boolean hasOpenMM()
    {
	if (maxHeight <= 0)
	{
	    Log.write(3, "Constants", "hasOpenMM: no maxHeight");
	}
	// Reports the three-row flag and does not check for any open window.
	return is3WinHigh;
    }
    public static boolean hasOpenRubric()
    {
	if (maxHeight <= 0)
	{
	    Log.write(3, "Constants", "hasOpenRubric: no maxHeight");
	}
	return is2WinWidth;
    }

    private static Rectangle getInputWindowSize()
    {
	Rectangle rect = new Rectangle(0,0,320,120);
	if (maxHeight <= 0)
	{
	    Log.write(3, "Constants", "getInputWindow: no maxHeight");
	}
	else
	{
	    if (is3WinHigh)
	    {
		rect.y = 0;
		// Multiplying before dividing keeps integer precision: 728*26/100 = 189.
		rect.height = maxHeight*firstMain/100;
	    }
	    else if (is2WinHigh)
	    {
		rect.y = 0;
		rect.height = maxHeight/2;
	    }
	    else
	    {
		rect.y = 0;
		rect.height = maxHeight;
	    }
	    rect.x = 0;
	    rect.width = maxWidth;
	    if (is2WinWidth)
	    {
		// Left half; with maxWidth 1024 the width is 512.
		rect.width = maxWidth / 2;
	    }
	}
	return rect;
    }

    private static Rectangle getInput2WindowSize()
    {
        Rectangle rect = getInputWindowSize();
	rect.x += NEXT_DIFFX;
	rect.y += NEXT_DIFFY;
	return rect;
    }

    private static Rectangle getInput3WindowSize()
    {
        Rectangle rect = getInputWindowSize();
	rect.x += NEXT_DIFFX*2;
	rect.y += NEXT_DIFFY*2;
	return rect;
    }

    private static Rectangle getInput4WindowSize()
    {
        Rectangle rect = getInputWindowSize();
	rect.x += NEXT_DIFFX*3;
	rect.y += NEXT_DIFFY*3;
	return rect;
    }

    /**
     * all sizes depend on maxHeight
     */
    private static Rectangle getRubricWindowSize()
    {
	Rectangle rect = new Rectangle(50,50,320,70);
	if (maxHeight <= 0)
	{
	    Log.write(3, "Constants", "getRubricWindowSize: no maxHeight");
	}
	else
	{
	    if (is3WinHigh)
	    {
		rect.y = 0;
		rect.height = maxHeight*firstMain/100;
	    }
	    else if (is2WinHigh)
	    {
		rect.y = 0;
		rect.height = maxHeight/2;
	    }
	    else
	    {
		rect.y = 0;
		rect.height = maxHeight;
	    }
	    rect.x = 0;
	    rect.width = maxWidth;
	    if (is2WinWidth)
	    {
		// Right half starting at maxWidth/2, with the remainder as width; for an odd width such as
		// 1025 the rubric gets x 512 and width 513, so the two columns meet exactly.
		rect.x = maxWidth / 2;
		rect.width = maxWidth - rect.x;
	    }
	}
	return rect;
    }

    private static Rectangle getCaseShowWindowSize()
    {
	Rectangle rect = new Rectangle(0,120,320,120);
	if (maxHeight <= 0)
	{
	    Log.write(3, "Constants", "getCaseShowWindowSize: no maxHeight");
	}
	else
	{
	    rect.width = maxWidth;
	    if (is3WinHigh)
	    {
		// Second row directly under the input row: with maxHeight 728 and 26/26, y is 189 and
		// height 189.
		rect.y = maxHeight*firstMain/100;
		rect.height = maxHeight*firstCase/100;
	    }
	    else if (is2WinHigh)
	    {
		rect.y = maxHeight/2;
		rect.height = maxHeight/2;
	    }
	    else
	    {
		rect.y = 0;
		rect.height = maxHeight;
	    }
	    rect.x = 0;
	}
	return rect;
    }

    private static Rectangle getMultiMMWindowSize()
    {
	Rectangle rect = new Rectangle(0,240,320,120);
	if (maxHeight <= 0)
	{
	    Log.write(3, "Constants", "getMultiMMWindowSize: no maxHeight");
	}
	else
	{
	    rect.width = maxWidth;
	    if (is3WinHigh)
	    {
		// Third row below the first two: y = 189 + 189 = 378, and height = 728*48/100 + 2 = 351.
		rect.y = maxHeight*firstMain/100+maxHeight*firstCase/100;
		rect.height = (maxHeight*firstMM/100)+2;
	    }
	    else
	    {
		rect.y = 0;
		rect.height = maxHeight;
	    }
	    rect.x = 0;
	}
	return rect;
    }

    private static Rectangle getHelpWindowSize()
    {
        // Starts from the case row shifted by one cascade step: x 20, y 199, width 1004, height
        // 179 in the 1024x728 example. In the three-row layout it then grows by the multi height
        // to 530, and the width is capped at 960.
        Rectangle rect = getCaseShowWindowSize();
	rect.x += NEXT_DIFFX;
	rect.width -= NEXT_DIFFX;
	rect.y += NEXT_DIFFY;
	rect.height -= NEXT_DIFFY;
	if (is3WinHigh)
	{
	    Rectangle multi = getMultiMMWindowSize();
	    rect.height += multi.height;
	}
	if(rect.width > MAX_WITH_HELP){
	    rect.width = MAX_WITH_HELP;
	}
	return rect;
    }
    private static Rectangle getMMWindowSize()
    {
	Rectangle rect = getMultiMMWindowSize();
	// Extends the multi row upward by NEXT_DIFFY (y 368, height 361 in the example), then takes
	// the right half (x 512, width 512) in the two-column layout, or otherwise indents by
	// NEXT_DIFFX.
	rect.y -= NEXT_DIFFY;
	rect.height += NEXT_DIFFY;
	if (is2WinWidth)
	{
	    rect.x = rect.x + (rect.width/2);
	    rect.width = rect.width / 2;
	}
	else
	{
	    rect.x += NEXT_DIFFX;
	    rect.width -= NEXT_DIFFX;
	}
	return rect;
    }
    private static Rectangle getChangeWindowSize()
    {
	Rectangle help = getHelpWindowSize();
	Rectangle caseShow = getCaseShowWindowSize();
	// Adds the case row x (0 once laid out) and another step to the help x, giving 40, and narrows
	// to the case width minus three steps, giving 964; y and height stay those of the help window.
	help.x += caseShow.x + NEXT_DIFFX;
	help.width = caseShow.width - (3*NEXT_DIFFX);
	return help;
    }
    public static Rectangle getCaseNoteWindowSize(Dimension mmDisplaySize)
    {
        // Right half of the given display, full height less the task list, independent of the
        // static layout.
        return new Rectangle(mmDisplaySize.width/2,0,mmDisplaySize.width/2,mmDisplaySize.height-TASK_LIST_HEIGHT);
    }
    public static Rectangle getConsultWindowSize(Dimension mmDisplaySize)
    {
        // Starts NEXT_DIFFX left of the centre and NEXT_DIFFX down, with width half plus
        // NEXT_DIFFX so it reaches the right edge; the height loses the task list and the top
        // offset.
        return new Rectangle(mmDisplaySize.width/2-NEXT_DIFFX,NEXT_DIFFX,mmDisplaySize.width/2+NEXT_DIFFX,mmDisplaySize.height-TASK_LIST_HEIGHT-NEXT_DIFFX);
    }
    public static Rectangle getPatientWindowSize()
    {
        // Whole desktop area, or 0x0 before initialisation.
        return new Rectangle(0,0,maxWidth, maxHeight);
    }


    /**
     * Overwrites the user properties of eight window kinds with freshly computed layouts, under
     * the prefixes inp2, comp, rubric, res, multi, help, med and change; the input-3 layout is
     * stored under comp.
     */
    public static void writeDefaultBounds()
    {
	Rectangle rect = getInput2WindowSize();
	User.instance().setProperty("inp2X", rect.x);
	User.instance().setProperty("inp2Y", rect.y);
	User.instance().setProperty("inp2W", rect.width);
	User.instance().setProperty("inp2H", rect.height);
	rect = getInput3WindowSize();
        User.instance().setProperty("compX", rect.x);
	User.instance().setProperty("compY", rect.y);
	User.instance().setProperty("compW", rect.width);
	User.instance().setProperty("compH", rect.height);
	rect = getRubricWindowSize();
	User.instance().setProperty("rubricX", rect.x);
	User.instance().setProperty("rubricY", rect.y);
	User.instance().setProperty("rubricW", rect.width);
	User.instance().setProperty("rubricH", rect.height);
	rect = getCaseShowWindowSize();
	User.instance().setProperty("resX", rect.x);
	User.instance().setProperty("resY", rect.y);
	User.instance().setProperty("resW", rect.width);
	User.instance().setProperty("resH", rect.height);
	rect = getMultiMMWindowSize();
	User.instance().setProperty("multiX", rect.x);
	User.instance().setProperty("multiY", rect.y);
	User.instance().setProperty("multiW", rect.width);
	User.instance().setProperty("multiH", rect.height);
	rect = getHelpWindowSize();
	User.instance().setProperty("helpX", rect.x);
	User.instance().setProperty("helpY", rect.y);
	User.instance().setProperty("helpW", rect.width);
	User.instance().setProperty("helpH", rect.height);
	rect = getMMWindowSize();
	User.instance().setProperty("medX", rect.x);
	User.instance().setProperty("medY", rect.y);
	User.instance().setProperty("medW", rect.width);
	User.instance().setProperty("medH", rect.height);
	rect = getChangeWindowSize();
	User.instance().setProperty("changeX", rect.x);
	User.instance().setProperty("changeY", rect.y);
	User.instance().setProperty("changeW", rect.width);
	User.instance().setProperty("changeH", rect.height);
    }
    public static void copyBoundsToMaster()
    {
	// For nine window kinds, copies each user value into master properties, falling back to the
	// computed layout when the user has none; the Main keys use the input layout as their
	// fallback.
	Rectangle rect = getInputWindowSize();
	MasterProp.instance().setInteger("MainX", User.instance().getProperty("MainX", rect.x));
	MasterProp.instance().setInteger("MainY", User.instance().getProperty("MainY", rect.y));
	MasterProp.instance().setInteger("MainW", User.instance().getProperty("MainW", rect.width));
	MasterProp.instance().setInteger("MainH", User.instance().getProperty("MainH", rect.height));
	rect = getInput2WindowSize();
	MasterProp.instance().setInteger("inp2X", User.instance().getProperty("inp2X", rect.x));
	MasterProp.instance().setInteger("inp2Y", User.instance().getProperty("inp2Y", rect.y));
	MasterProp.instance().setInteger("inp2W", User.instance().getProperty("inp2W", rect.width));
	MasterProp.instance().setInteger("inp2H", User.instance().getProperty("inp2H", rect.height));
	rect = getRubricWindowSize();
	MasterProp.instance().setInteger("rubricX", User.instance().getProperty("rubricX", rect.x));
	MasterProp.instance().setInteger("rubricY", User.instance().getProperty("rubricY", rect.y));
	MasterProp.instance().setInteger("rubricW", User.instance().getProperty("rubricW", rect.width));
	MasterProp.instance().setInteger("rubricH", User.instance().getProperty("rubricH", rect.height));
	rect = getCaseShowWindowSize();
	MasterProp.instance().setInteger("resX", User.instance().getProperty("resX", rect.x));
	MasterProp.instance().setInteger("resY", User.instance().getProperty("resY", rect.y));
	MasterProp.instance().setInteger("resW", User.instance().getProperty("resW", rect.width));
	MasterProp.instance().setInteger("resH", User.instance().getProperty("resH", rect.height));
	rect = getMultiMMWindowSize();
	MasterProp.instance().setInteger("multiX", User.instance().getProperty("multiX", rect.x));
	MasterProp.instance().setInteger("multiY", User.instance().getProperty("multiY", rect.y));
	MasterProp.instance().setInteger("multiW", User.instance().getProperty("multiW", rect.width));
	MasterProp.instance().setInteger("multiH", User.instance().getProperty("multiH", rect.height));
	rect = getHelpWindowSize();
	MasterProp.instance().setInteger("helpX", User.instance().getProperty("helpX", rect.x));
	MasterProp.instance().setInteger("helpY", User.instance().getProperty("helpY", rect.y));
	MasterProp.instance().setInteger("helpW", User.instance().getProperty("helpW", rect.width));
	MasterProp.instance().setInteger("helpH", User.instance().getProperty("helpH", rect.height));
	rect = getMMWindowSize();
	MasterProp.instance().setInteger("medX", User.instance().getProperty("medX", rect.x));
	MasterProp.instance().setInteger("medY", User.instance().getProperty("medY", rect.y));
	MasterProp.instance().setInteger("medW", User.instance().getProperty("medW", rect.width));
	MasterProp.instance().setInteger("medH", User.instance().getProperty("medH", rect.height));
	rect = getInput3WindowSize();
	MasterProp.instance().setInteger("compX", User.instance().getProperty("compX", rect.x));
	MasterProp.instance().setInteger("compY", User.instance().getProperty("compY", rect.y));
	MasterProp.instance().setInteger("compW", User.instance().getProperty("compW", rect.width));
	MasterProp.instance().setInteger("compH", User.instance().getProperty("compH", rect.height));
	rect = getChangeWindowSize();
	MasterProp.instance().setInteger("changeX", User.instance().getProperty("changeX", rect.x));
	MasterProp.instance().setInteger("changeY", User.instance().getProperty("changeY", rect.y));
	MasterProp.instance().setInteger("changeW", User.instance().getProperty("changeW", rect.width));
	MasterProp.instance().setInteger("changeH", User.instance().getProperty("changeH", rect.height));
    }
}
