/*
 * An abstract internal window that restores and saves its own position and size. The constructor
 * takes a default rectangle from ScreenUtil.getWindowSize for its frame type and key. It then
 * overrides each coordinate with the user property frameStr+"X", "Y", "W" or "H", passing the
 * computed value as the fallback, and applies the result. Every later move, resize or show writes
 * the normal bounds back under the same keys. Activation, closing and maximize changes go to
 * overridable hooks, some of which notify the MdiMainFrame singleton, and the frame can copy a
 * painted image of itself to the system clipboard.
 */
package ch.steph.apputil;

import ch.steph.util.ImageTransferable;
import ch.steph.util.Log;

import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.image.BufferedImage;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

public abstract class MdiNormalFrame extends JInternalFrame 
{
    private static final long serialVersionUID = 1L;
    /**
     * Reference to this frame for use inside the anonymous listeners, where this would mean the
     * listener.
     */
    private MdiNormalFrame thisFrame;
    private int frameType;
    private String frameStr;
    /**
     * Bounds last applied or saved; getStartRect hands out this same object.
     */
    private Rectangle actRect;
    
    public MdiNormalFrame(boolean maximize, String title, final int frameType, String frameStr)
    {
	// Always resizable and maximizable and never iconifiable; the maximize argument lands in the
	// closable position of the JInternalFrame constructor.
	super(title, true, maximize, true, false);
	
	actRect = new Rectangle(0,0,0,0);
	thisFrame = this;
	this.frameType = frameType;
	this.frameStr = frameStr;
	Log.write(4, getClass().getName(), "start " + frameType  + ", " + frameStr);
	// Replaces the placeholder above; ScreenUtil has already applied master overrides, and the
	// user values read next take precedence, so a computed width of 640 with a stored frameStr+"W"
	// of 800 ends as 800.
	actRect = ScreenUtil.getWindowSize(frameType, frameStr);
	actRect.x = User.instance().getProperty(frameStr + "X", actRect.x);
	actRect.y = User.instance().getProperty(frameStr + "Y", actRect.y);
	actRect.width = User.instance().getProperty(frameStr + "W", actRect.width);
	actRect.height = User.instance().getProperty(frameStr + "H", actRect.height);
	setBounds(actRect);
	
	// Structure window listeners.
	addComponentListener(new ComponentListener() {
	    public void componentHidden(ComponentEvent e) { }
	    // Moving, resizing and showing all persist the bounds, so the stored values track every
	    // drag.
	    public void componentMoved(ComponentEvent e) {
		doneResizeLayout();
	    }
	    public void componentResized(ComponentEvent e) {
		doneResizeLayout();
	    }
	    public void componentShown(ComponentEvent e) {
		doneResizeLayout();
	    }
	});
	addFocusListener(new FocusListener()
	{
	    public void focusGained(FocusEvent event)
	    {
		thisFrame.requestFocus();
	    }
	    public void focusLost(FocusEvent event)
	    {
	    }
	});
	addInternalFrameListener(new InternalFrameListener()
	{
	    public void internalFrameClosing(InternalFrameEvent event)
	    {
		closeAction();
	    }
	    public void internalFrameClosed(InternalFrameEvent event)
	    {
		closedAction();
	    }
	    public void internalFrameOpened(InternalFrameEvent event)
	    {
	    }
	    public void internalFrameIconified(InternalFrameEvent event)
	    {
	    }
	    public void internalFrameDeiconified(InternalFrameEvent event)
	    {
	    }
	    public void internalFrameActivated(InternalFrameEvent event)
	    {
		activatedAction();
	    }
	    public void internalFrameDeactivated(InternalFrameEvent event)
	    {
	    }
	});
	addPropertyChangeListener(event -> {
	    // The name is compared case-insensitively; a new value of TRUE runs maximizedAction and
	    // anything else runs normalizedAction.
	    if ("maximum".equalsIgnoreCase(event.getPropertyName()))
	      {
	      // Maximizing window.
		if (event.getNewValue().equals(Boolean.TRUE))
		  {
		      maximizedAction();
		  }
		// Normalized window.
		else
		  {
		      normalizedAction();
		  }
	      }
	    }
	);
	Log.write(5, getClass().getName(), "started " + frameType  + ", " + frameStr +
		","+ actRect.x  + "," + actRect.y  + "," + actRect.width
		+  "," + actRect.height);
    }
    public void doneResizeLayout()
    {
	// getNormalBounds gives the restore bounds while maximized, so maximizing does not overwrite
	// the stored normal size.
	actRect = getNormalBounds();
	User.instance().setProperty(frameStr + "X", actRect.x);
	User.instance().setProperty(frameStr + "Y", actRect.y);
	User.instance().setProperty(frameStr + "W", actRect.width);
	User.instance().setProperty(frameStr + "H", actRect.height);
	Log.write(5, getClass().getName(), "doneResizeLayout for " + frameStr +
		","+ actRect.x  + "," + actRect.y  + "," + actRect.width
		+  "," + actRect.height);
    }
    public Rectangle getStartRect()
    {
	return actRect;
    }
    public void activatedAction()
    {
	// Tells the main frame which internal frame is now selected.
	MdiMainFrame.getInstance().setIsSelected(thisFrame);
	this.requestFocus();
    }
    public void maximizedAction()
    {
    }
    public void normalizedAction()
    {
    }
    /**
     * Removes the frame from the main frame and disposes it; an override drops this unless it
     * calls super.
     */
    public void closeAction()
    {
	Log.write(4, getClass().getName(), "close");
	MdiMainFrame.getInstance().remove(this);
	this.dispose();
    }

    public void closedAction()
    {
	MdiMainFrame.getInstance().selectLastTopWindow();
	Log.write(5, getClass().getName(), "closed");
    }
    
    /**
     * Recomputes the layout default, ignoring stored user values but still applying master
     * overrides, then overwrites the user properties with it.
     */
    public void setDefaultBounds()
    {
	actRect = ScreenUtil.getWindowSize(frameType, frameStr);
	setBounds(actRect);
	User.instance().setProperty(frameStr + "X", actRect.x);
	User.instance().setProperty(frameStr + "Y", actRect.y);
	User.instance().setProperty(frameStr + "W", actRect.width);
	User.instance().setProperty(frameStr + "H", actRect.height);
	Log.write(5, getClass().getName(), "setDefaultBounds for " + frameType +
		", " + frameStr + 
		","+ actRect.x  + "," + actRect.y  + "," + actRect.width
		+  "," + actRect.height);
    }
    public void copyFrameToClipboard()
    {
	try 
	{
	    Toolkit toolkit;
	    Clipboard clipboard;

	    toolkit = getToolkit();
	    clipboard = toolkit.getSystemClipboard();
	    clipboard.setContents(getFrameImage(), null);
	    // non super users get long clipboard text cut to 1000 characters
	    SwingUtilities.invokeLater(() -> {
		try {
		    Thread.sleep(10);
		    String checkIt = (String) getToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		    if(checkIt != null && checkIt.length() > 0) {
			if(!User.instance().isSuperUser() && checkIt.length() >= 1000) {
			    StringSelection text = new StringSelection(checkIt.substring(0,1000) + "...");
			    getToolkit().getSystemClipboard().setContents(text, null);
			}
		    }
		} catch (Exception ex) {
		}
	    });
	} 
	catch (Exception ex) 
	{
	}
    }
    public ImageTransferable getFrameImage()
    {
	Rectangle rect = getBounds();
	// A zero width or height makes the BufferedImage constructor throw IllegalArgumentException,
	// which copyFrameToClipboard swallows.
	BufferedImage bi = new BufferedImage(rect.width, rect.height, BufferedImage.TYPE_INT_RGB);
	paint(bi.getGraphics());
	return new ImageTransferable(bi);
    }
}
