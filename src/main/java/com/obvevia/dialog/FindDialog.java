/*
 * Non-modal find and replace window for the text pane of an RtfDocument, with one tab for find and
 * one for replace. Each tab has its own search field, and switching tabs copies the text across,
 * so searchText reads whichever field is in view. Every search reads the whole document text
 * afresh and lowercases both sides when Match case is off. Hits are selected through
 * RtfDocument.setSelection, and both replace and replace all change the text through the pane's
 * replaceSelection.
 */
package com.obvevia.dialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import com.obvevia.Messages;
import com.obvevia.RtfDocument;

/**
 * find (tab 0) and replace (tab 1) in the text pane of a RtfDocument
 */
public class FindDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private final RtfDocument rtfDocument;
	private final JTabbedPane tabs = new JTabbedPane();
	private final JTextField tfFind = new JTextField(20);
	private final JTextField tfFind2 = new JTextField(20);
	private final JTextField tfReplace = new JTextField(20);
	private final JCheckBox chCase = new JCheckBox(Messages.getString("findCase"));
	private final JLabel status = new JLabel(" ");

	public FindDialog(RtfDocument rtfDocument, int tab) {
		super(SwingUtilities.getWindowAncestor(rtfDocument), Messages.getString("findTitle"));
		this.rtfDocument = rtfDocument;

		JPanel pFind = form();
		pFind.add(new JLabel(Messages.getString("findWhat")));
		pFind.add(tfFind);
		tabs.addTab(Messages.getString("findTab"), pFind);

		JPanel pReplace = form();
		pReplace.add(new JLabel(Messages.getString("findWhat")));
		pReplace.add(tfFind2);
		pReplace.add(new JLabel(Messages.getString("findReplaceWith")));
		pReplace.add(tfReplace);
		tabs.addTab(Messages.getString("findReplaceTab"), pReplace);
		// both tabs search for the same text
		tabs.addChangeListener(e -> {
			// When tab 0 becomes selected, it takes the replace tab's text; otherwise the find
			// tab's text is copied into the replace tab.
			if (tabs.getSelectedIndex() == 0) tfFind.setText(tfFind2.getText());
			else tfFind2.setText(tfFind.getText());
		});

		JButton btNext = new JButton(Messages.getString("findNext"));
		btNext.addActionListener(e -> findNext());
		JButton btReplace = new JButton(Messages.getString("findReplace"));
		btReplace.addActionListener(e -> replace());
		JButton btReplaceAll = new JButton(Messages.getString("findReplaceAll"));
		btReplaceAll.addActionListener(e -> replaceAll());
		JButton btClose = new JButton(Messages.getString("findClose"));
		btClose.addActionListener(e -> setVisible(false));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(btNext);
		buttons.add(btReplace);
		buttons.add(btReplaceAll);
		buttons.add(btClose);

		JPanel south = new JPanel(new BorderLayout());
		south.add(chCase, BorderLayout.WEST);
		south.add(status, BorderLayout.CENTER);
		south.add(buttons, BorderLayout.SOUTH);
		getContentPane().add(tabs, BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(btNext);
		// Chooses the tab shown first: 0 is find, 1 is replace.
		setSelectedTab(tab);
		pack();
	}

	private static JPanel form() {
		JPanel p = new JPanel(new GridLayout(0, 2, 6, 4));
		p.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		return p;
	}

	public void setSelectedTab(int tab) {
		tabs.setSelectedIndex(tab);
	}

	private String searchText() {
		return tabs.getSelectedIndex() == 0 ? tfFind.getText() : tfFind2.getText();
	}

	/** where the search text next stands from the given position, in or out of case; -1 if not */
	private int indexOf(int from) throws BadLocationException {
		Document doc = rtfDocument.getDocument();
		// Reads the full text on each call, so hits follow any edits made since the last search.
		String text = doc.getText(0, doc.getLength());
		String what = searchText();
		if (!chCase.isSelected()) {
			text = text.toLowerCase();
			what = what.toLowerCase();
		}
		return text.indexOf(what, from);
	}

	/** selects the next match after the caret, from the start again at the end; false if none */
	private boolean findNext() {
		if (searchText().length() == 0) {
			return false;
		}
		try {
			// Starting at the selection end skips the current hit, so repeated clicks walk
			// forward; with no selection, this is the caret position.
			int pos = indexOf(rtfDocument.getTextPane().getSelectionEnd());
			if (pos < 0) {
				// With no hit after the caret, the search runs again from the start, so it wraps
				// around once.
				pos = indexOf(0);
			}
			if (pos < 0) {
				status.setText(Messages.getString("findNotFound"));
				return false;
			}
			status.setText(" ");
			// Selects exactly the search text's length from the hit, e.g. a hit at 10 for "fever"
			// selects 10 to 15.
			rtfDocument.setSelection(pos, pos + searchText().length(), false);
			return true;
		} catch (BadLocationException e) {
			return false;
		}
	}

	private boolean selectionMatches() {
		String sel = rtfDocument.getTextPane().getSelectedText();
		String what = searchText();
		// A null selection never matches; case handling follows the same checkbox as the search.
		return sel != null && (chCase.isSelected() ? sel.equals(what) : sel.equalsIgnoreCase(what));
	}

	private void replace() {
		// A selection that is already a hit is replaced at once; otherwise findNext selects the
		// next one first, and nothing happens when there is none.
		if (selectionMatches() || findNext()) {
			rtfDocument.getTextPane().replaceSelection(tfReplace.getText());
			// Moves on to the next hit, so repeated clicks replace one hit after another.
			findNext();
		}
	}

	private void replaceAll() {
		int count = 0;
		// Clears any selection first; the loop itself searches from position 0.
		rtfDocument.setSelection(0, 0, false);
		int length = searchText().length();
		if (length == 0) {
			return;
		}
		try {
			int from = 0;
			for (int pos = indexOf(from); pos >= 0; pos = indexOf(from)) {
				rtfDocument.setSelection(pos, pos + length, false);
				rtfDocument.getTextPane().replaceSelection(tfReplace.getText());
				// Continues after the inserted text, so a replacement that contains the search
				// word is not found again; e.g. replacing "ache" by "headache" at 5 resumes at 13,
				// past the "ache" now at 9.
				from = pos + tfReplace.getText().length();
				count++;
			}
		} catch (BadLocationException e) {
			// stops at the first position that is no more in the document
		}
		// Shows the count even when it is 0.
		status.setText(count + " " + Messages.getString("findReplaced"));
	}
}
