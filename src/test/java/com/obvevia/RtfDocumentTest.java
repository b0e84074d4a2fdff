/*
 * Round-trips an RTF file through the ObveVia window. It writes a one-line file, then opens it in
 * a new window on the event thread. It inserts bold text and clicks the file menu item labelled
 * with message rd26. The saved file must then hold the bold control word and both texts.
 */
package com.obvevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.junit.Test;

public class RtfDocumentTest {

	@Test
	public void documentIsLoadedEditedAndSavedBack() throws Exception {
		File file = new File("round-trip.rtf").getAbsoluteFile();
		Files.write(file.toPath(), "{\\rtf1\\ansi{\\fonttbl{\\f0 Dialog;}}\\f0 Hello world\\par\n}"
				.getBytes(StandardCharsets.ISO_8859_1));
		// A one-element array lets the lambda run on the event thread hand the created window back
		// to the test thread.
		ObveVia[] ui = new ObveVia[1];
		SwingUtilities.invokeAndWait(() -> {
			ui[0] = new ObveVia(null);
			ui[0].openRtfFile(file);
		});
		// The opened file is expected as an RtfDocument in the first component of the content
		// pane.
		RtfDocument doc = (RtfDocument) ui[0].getContentPane().getComponent(0);
		// trim drops the line break that \par leaves at the end of the loaded text.
		assertEquals("Hello world", doc.getDocument().getText(0, doc.getDocument().getLength()).trim());
		SwingUtilities.invokeAndWait(() -> {
			try {
				SimpleAttributeSet bold = new SimpleAttributeSet();
				StyleConstants.setBold(bold, true);
				doc.getDocument().insertString(0, "Bold ", bold);
				JMenu fileMenu = ui[0].getJMenuBar().getMenu(0);
				for (int i = 0; i < fileMenu.getItemCount(); i++) {
					JMenuItem item = fileMenu.getItem(i);
					// The item is found by its translated text, not by position; getItem gives
					// null for separators, hence the check.
					if (item != null && Messages.getString("rd26").equals(item.getText())) {
						item.doClick();
					}
				}
				ui[0].dispose();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		String saved = Files.readString(file.toPath(), StandardCharsets.ISO_8859_1);
		// \b is the RTF bold control word; the saved text is passed as the failure message.
		assertTrue(saved, saved.contains("\\b") && saved.contains("Bold") && saved.contains("Hello world"));
	}
}
