/*
 * Builds a Swing window around one RtfDocument, which supplies the toolbar, menu bar and
 * window-closing listener and is initialized with this frame before the frame is sized and shown.
 * Opening and closing requests on the frame are passed on to that same document.
 */
package com.obvevia;

import ch.steph.util.Log;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.File;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JToolBar;

/**
 * standalone rtf text editor
 * 
 */
public class ObveVia extends JFrame {

	private final RtfDocument rtfDocument;

	/**
	 * create standalone user interface for editing RTF files
	 */
	public ObveVia(Rectangle bounds) throws HeadlessException {
		super("ObveVia");
		rtfDocument = new RtfDocument();
		getContentPane().add(rtfDocument);
		JToolBar bar = rtfDocument.createBar();
		getContentPane().add(bar, BorderLayout.NORTH);
		setJMenuBar(rtfDocument.createMenu());
		rtfDocument.initialize(this);
		// try to find icon for the top left application icon
		ImageIcon icon = getImageIcon();
		if (icon != null)
			setIconImage(icon.getImage());
		// layout window
		pack();
		// With no bounds given, the window gets a centered area, e.g. on a 1600x1200 screen x=200,
		// y=75, width=1200, height=1050.
		if (bounds == null) {
			Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
			bounds = new Rectangle();
			bounds.x = dim.width / 8;
			bounds.y = dim.height / 16;
			bounds.width = dim.width * 3 / 4;
			bounds.height = dim.height * 7 / 8;
		}
		setBounds(bounds);
		setVisible(true);
		// use our closer method
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		// Closing is left to this listener alone, since the frame's own close action does nothing.
		addWindowListener(rtfDocument.getWindowCloser());
	}

	private ImageIcon getImageIcon() {
		try {
			URL url = ClassLoader.getSystemResource("icons/align-center.png");
			if (url == null)
				return null;
			Image image = Toolkit.getDefaultToolkit().getImage(url);
			MediaTracker mediaTracker = new MediaTracker(this);
			mediaTracker.addImage(image, 0);
			// Blocks until the image has loaded; any failure is logged and yields no icon.
			mediaTracker.waitForAll();
			return new ImageIcon(image);
		} catch (Exception e) {
			Log.write(3, getClass().getName(), "getImageIcon", e);
		}
		return null;
	}

	/**
	 * open rtf file
	 */
	public void openRtfFile(File file) {
		rtfDocument.openRtfFile(file);
	}

	/**
	 * close
	 */
	public void closeFromJRep() {
		rtfDocument.closeFromJRep();
	}
}
