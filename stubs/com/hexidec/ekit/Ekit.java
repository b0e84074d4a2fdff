/*
 * Stand-in for the HTML editor jRep opens notes, rubric and materia medica pages in. That
 * editor is served by no package registry; this small replacement is written from jRep's own
 * call (ch.steph.util.StartEkit) alone: a frame that opens the HTML file it is given, lets the
 * user edit it and saves it back to the same file.
 */
package com.hexidec.ekit;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTMLEditorKit;

public class Ekit extends JFrame {
	private static final long serialVersionUID = 1L;

	private final File file;
	private final JEditorPane editor = new JEditorPane();
	private boolean modified = false;

	/**
	 * Only sDocument and includeToolBar are used in this stub; the style sheet, raw document,
	 * language, country, spell check and other arguments are ignored, unlike Ekit, which hands
	 * them on to its editor core.
	 */
	public Ekit(String sDocument, String sStyleSheet, String sRawDocument, URL urlStyleSheet,
			boolean includeToolBar, boolean showViewSource, boolean showMenuIcons, boolean editModeExclusive,
			String sLanguage, String sCountry, boolean base64, boolean debugMode, boolean spellCheck,
			boolean multiBar, boolean enterBreak) {
		file = sDocument == null ? null : new File(sDocument);
		editor.setEditorKit(new HTMLEditorKit());
		load();
		editor.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) { modified = true; }
			public void removeUpdate(DocumentEvent e) { modified = true; }
			public void changedUpdate(DocumentEvent e) { modified = true; }
		});

		Action save = new AbstractAction("Save") {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) { save(); }
		};
		editor.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_DOWN_MASK), "ekitSave");
		editor.getActionMap().put("ekitSave", save);
		if (includeToolBar) {
			JToolBar bar = new JToolBar();
			bar.add(new JButton(save));
			bar.add(new JButton(new StyledEditorKit.BoldAction()));
			bar.add(new JButton(new StyledEditorKit.ItalicAction()));
			bar.add(new JButton(new StyledEditorKit.UnderlineAction()));
			getContentPane().add(bar, BorderLayout.NORTH);
		}
		getContentPane().add(new JScrollPane(editor), BorderLayout.CENTER);
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				if (modified && JOptionPane.showConfirmDialog(Ekit.this, "Save " + file.getName() + "?", getTitle(),
						JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
					save();
				}
			}
		});
	}

	private void load() {
		if (file == null || !file.isFile()) {
			return;
		}
		try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.ISO_8859_1)) {
			editor.getDocument().putProperty("IgnoreCharsetDirective", Boolean.TRUE);
			editor.getEditorKit().read(in, editor.getDocument(), 0);
		} catch (IOException | BadLocationException e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}

	/** writes the edited page back to the file it came from */
	public void save() {
		if (file == null) {
			return;
		}
		try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.ISO_8859_1)) {
			editor.write(out);
			modified = false;
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}
}
