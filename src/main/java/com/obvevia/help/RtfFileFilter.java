package com.obvevia.help;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import com.obvevia.Messages;

/**
 * shows folders and .rtf files in the file chooser
 */
public class RtfFileFilter extends FileFilter {

	@Override
	public boolean accept(File f) {
		// Folders stay visible for browsing; the extension test ignores case, so ".RTF" counts
		// too.
		return f.isDirectory() || f.getName().toLowerCase().endsWith(".rtf");
	}

	@Override
	public String getDescription() {
		return Messages.getString("rtfFilter");
	}
}
