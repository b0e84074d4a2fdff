/*
 * Provides a rich-text editor panel that loads, edits, prints and saves RTF files through a
 * JTextPane driven by an RTFEditorKit. Menu items and toolbar controls call small private
 * handlers, each of which builds a one-attribute set and passes it to setAttributeSet; that method
 * applies it to the selection, the paragraphs or the typing attributes. A caret listener sends the
 * attributes at the caret back to the toolbar, and the shared skipUpdate flag stops those toolbar
 * changes from being applied to the text again. An UndoManager records every edit and also acts as
 * the unsaved-changes flag for new, open, exit and close. The constructor must run first, then
 * createMenu and createBar, and only then initialize, because initialize and the toolbar refresh
 * use the undo actions and controls those two methods create.
 */
package com.obvevia;

import ch.steph.util.Log;

import com.obvevia.dialog.ColorMenu;
import com.obvevia.dialog.FindDialog;
import com.obvevia.dialog.FontDialog;
import com.obvevia.dialog.ParagraphDialog;
import com.obvevia.help.RtfFileFilter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.rtf.RTFEditorKit;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

@SuppressWarnings("unused")
public class RtfDocument extends JPanel {
	/**
	 * Points to this panel so that anonymous action classes, where plain this means the action,
	 * can hand the editor to FindDialog.
	 */
	private final RtfDocument rtfDocument;
	private JTextPane textArea;
	private StyledDocument document;
	private RTFEditorKit rtfEditorKit;
	/**
	 * Both combos are created in createBar and stay null until then, so any toolbar refresh must
	 * come after that call.
	 */
	private JComboBox<String> cbFonts, cbSizes;
	private JToggleButton tbBold, tbItalic, tbUnderline, tbStrike;
	private JToggleButton tbPghLeft, tbPghCenter, tbPghRight, tbPghJustify;
	/**
	 * Hold the font family and size last shown on the toolbar, so a refresh only touches a combo
	 * when its value really changed; fontName and fontSize also update them when the user picks a
	 * value.
	 */
	private String fontName = "";
	private int iFontSize = 0;
	/**
	 * True only while showAttributesOnToolbar is writing to the controls. Those writes fire the
	 * same listeners a user click would, and setAttributeSet returns early so the toolbar state is
	 * not applied back to the text.
	 */
	private boolean skipUpdate;
	
	/**
	 * Last known selection bounds, -1 until focus is first lost or setSelection runs.
	 * setAttributeSet uses them whenever the text pane does not have focus, for example while a
	 * dialog is open.
	 */
	private int ixStart = -1, ixFinish = -1;
	private ColorMenu cmForeground;
	private Action undoAction, redoAction;
	private UndoManager undoManager;

	private FontDialog fontDialog;
	private final GraphicsEnvironment ge;
	/**
	 * Kept as strings because the size combo shows them directly; fontSize parses the chosen entry
	 * back to an int.
	 */
	private final String fontSizes[] = {"8", "9", "10", "11", "12", "14",
			"16", "18", "20", "22", "24", "26", "28", "36", "48", "72"};
	private final String fontNames[];
	private ParagraphDialog paragraphDialog;
	private FindDialog findDialog;
	private JFrame parentFrame;
	/**
	 * Starting folder for every file chooser; "." is the working directory, and it is later set to
	 * the folder of the last file opened or saved.
	 */
	private String chooserFilePath = ".";
	/**
	 * The file that Save writes to; null for a new document, which makes Save fall back to the
	 * Save As chooser.
	 */
	private File chooserFile = null;
	
	RtfDocument() {
		super(new BorderLayout());

		// Reads the installed font family names once; the same array fills the font combo and the
		// FontDialog.
		ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		fontNames = ge.getAvailableFontFamilyNames();

		// The listener fields used inside createPanel are already set here, because Java runs
		// field initializers before the rest of the constructor body.
		this.createPanel();
		this.rtfDocument = this;
	}
	
	/**
	 * Must be called after createMenu and createBar: the Undoer constructor needs undoManager and
	 * the undo and redo actions, and the queued toolbar refresh needs the combos and toggle
	 * buttons.
	 */
	void initialize(JFrame parentFrame) {
		this.parentFrame = parentFrame;
		// Creating the Undoer clears any edits recorded so far, so only edits made after this
		// point can be undone.
		document.addUndoableEditListener(new Undoer());
		fontDialog = new FontDialog(parentFrame, fontNames, fontSizes);
		paragraphDialog = new ParagraphDialog(parentFrame);
		showAttributesOnToolbar();
		textArea.grabFocus();
	}
	
	/**
	 * Every caret move, with or without a selection, queues a toolbar refresh.
	 */
	private final CaretListener caretListener = event -> showAttributesOnToolbar();

	// keeps the selection visible while the focus is elsewhere (e.g. in a dialog)
	private final FocusListener focusListener = new FocusListener() {
		// Saves the selection before another component, such as a dialog, takes focus, so
		// formatting commands from there still know which range to change.
		public void focusLost(FocusEvent e) {
			ixStart = textArea.getSelectionStart();
			ixFinish = textArea.getSelectionEnd();
		}

		// A caret sitting at the saved start means the selection was made backwards. It is rebuilt
		// from the finish to the start so the caret stays at the start; for example a range 10..20
		// dragged right to left comes back with the caret at 10.
		public void focusGained(FocusEvent e) {
			if (ixStart >= 0 && ixFinish >= 0) {
				if (textArea.getCaretPosition() == ixStart) {
					textArea.setCaretPosition(ixFinish);
					textArea.moveCaretPosition(ixStart);
				} else
					textArea.select(ixStart, ixFinish);
			}
		}
	};

	private void createPanel() {
		textArea = new JTextPane();
		rtfEditorKit = new RTFEditorKit();
		textArea.setEditorKit(rtfEditorKit);
		// The document comes from the kit, so the RTF reader and writer work on the same
		// StyledDocument that the pane shows and that every handler edits.
		document = (StyledDocument) rtfEditorKit.createDefaultDocument();
		textArea.setDocument(document);

		add(new JScrollPane(textArea), BorderLayout.CENTER);
		textArea.addCaretListener(caretListener);
		textArea.addFocusListener(focusListener);
	}

	/**
	 * Builds the four menus. It also creates undoManager and the undo and redo actions, so it must
	 * run before initialize.
	 */
	JMenuBar createMenu() {
		JMenuBar menuBar = new JMenuBar();
		JMenu mFile = new JMenu(Messages.getString("rd18"));
		JMenu mEdit = new JMenu(Messages.getString("rd19"));
		JMenu mFormat = new JMenu(Messages.getString("rd20"));
		JMenu mInsert = new JMenu(Messages.getString("rd21"));

		menuBar.add(mFile);
		menuBar.add(mEdit);
		menuBar.add(mFormat);
		menuBar.add(mInsert);

		JMenuItem miNew = new JMenuItem(Messages.getString("rd22"),
				new ImageIcon(getClass()
						.getResource("/icons/action_file.png")));
		mFile.add(miNew);
		miNew.addActionListener(event -> newDoc());
		// The platform's menu shortcut key is used for every accelerator, so the same letters work
		// on every desktop.
		miNew.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

		JMenuItem miOpenRtf = new JMenuItem(Messages.getString("rd24"),
				new ImageIcon(getClass().getResource("/icons/action_open.png")));
		mFile.add(miOpenRtf);
		miOpenRtf.addActionListener(event -> openFileChooser());
		miOpenRtf.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		
		JMenuItem miSave = new JMenuItem(Messages.getString("rd26"),
				new ImageIcon(getClass().getResource("/icons/action_save.png")));
		mFile.add(miSave);
		miSave.addActionListener(event -> saveFile());
		miSave.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

		JMenuItem miSaveAs = new JMenuItem(Messages.getString("rd28"),
				new ImageIcon(getClass().getResource(
						"/icons/action_saveas.png")));
		mFile.add(miSaveAs);
		miSaveAs.addActionListener(event -> saveFileWithChooser());

		JMenuItem miPrint = new JMenuItem(Messages.getString("rd30"),
				new ImageIcon(getClass().getResource("/icons/print.png")));
		mFile.add(miPrint);
		miPrint.addActionListener(event -> printDocument());
		miPrint.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

		mFile.addSeparator();

		JMenuItem miExit = new JMenuItem(Messages.getString("rd32"),
				new ImageIcon(getClass()
						.getResource("/icons/action_close.png")));
		mFile.add(miExit);
		miExit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E,
				java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		miExit.addActionListener(event -> exitAction());

		// Cut, copy and paste go straight to the text pane, which works on its current selection
		// and the system clipboard.
		Action actionCut = new AbstractAction(Messages.getString("rd37")) {
			public void actionPerformed(ActionEvent event) {
				textArea.cut();
			}
		};
		JMenuItem miCut = mEdit.add(actionCut);
		mEdit.add(miCut);
		miCut.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

		Action actionCopy = new AbstractAction(Messages.getString("rd34"),
				new ImageIcon(getClass().getResource("/icons/copy.png"))) {
			public void actionPerformed(ActionEvent event) {
				textArea.copy();
			}
		};
		JMenuItem miCopy = mEdit.add(actionCopy);
		mEdit.add(miCopy);
		miCopy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

		Action actionPaste = new AbstractAction(Messages.getString("rd36"),
				new ImageIcon(getClass().getResource("/icons/paste.png"))) {
			public void actionPerformed(ActionEvent event) {
				textArea.paste();
			}
		};
		JMenuItem miPaste = mEdit.add(actionPaste);
		mEdit.add(miPaste);
		miPaste.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

		mEdit.addSeparator();
		// The only place undoManager is created; Undoer, updateUndo and the save checks all depend
		// on it.
		undoManager = new UndoManager();

		undoAction = new AbstractAction(Messages.getString("rd38"),
				new ImageIcon(getClass().getResource("/icons/undo.png"))) {
			// After undo or redo, updateUndo runs even if the call failed, so the menu names and
			// enabled states match what the manager can still do.
			public void actionPerformed(ActionEvent e) {
				try {
					undoManager.undo();
				} catch (CannotUndoException ex) {
					System.err.println(Messages.getString("rd40") + ex);
				}
				updateUndo();
			}
		};
		JMenuItem miUndo = mEdit.add(undoAction);
		miUndo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		mEdit.add(miUndo);

		redoAction = new AbstractAction(Messages.getString("rd41"),
				new ImageIcon(getClass().getResource("/icons/redo.png"))) {
			public void actionPerformed(ActionEvent e) {
				try {
					undoManager.redo();
				} catch (CannotUndoException ex) {
					Log.write(3, getClass().getName(), "redoAction", ex);
				}
				updateUndo();
			}
		};
		JMenuItem miRedo = mEdit.add(redoAction);
		miRedo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		mEdit.add(miRedo);

		mEdit.addSeparator();
		// The find dialog is created on first use with tab 0; later uses reuse it and only switch
		// tabs. It is centred over the parent frame, with each offset clamped at 0: a 400x300
		// dialog over an 800x600 frame goes to 200,150 from the frame's corner, while over a
		// 300-wide frame (300-400)/2 = -50 becomes 0.
		Action actionFind = new AbstractAction(Messages.getString("rd44"),
				new ImageIcon(getClass().getResource(
						"/icons/find-replace.png"))) {
			public void actionPerformed(ActionEvent event) {
				repaint();
				if (findDialog == null) {
					findDialog = new FindDialog(rtfDocument, 0);
				} else {
					findDialog.setSelectedTab(0);
				}
				Dimension d = findDialog.getSize();
				Dimension p = parentFrame.getSize();
				int x = Math.max(((p.width - d.width) / 2), 0);
				int y = Math.max(((p.height - d.height) / 2), 0);
				findDialog.setBounds(x+parentFrame.getX(), y+parentFrame.getY(), d.width, d.height);
				findDialog.setVisible(true);
			}
		};
		JMenuItem miFind = mEdit.add(actionFind);
		miFind.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		// Opens the same shared dialog on its second tab, with the same centring as above.
		mEdit.add(new AbstractAction(Messages.getString("rd46")) {
			public void actionPerformed(ActionEvent event) {
				repaint();
				if (findDialog == null) {
					findDialog = new FindDialog(rtfDocument, 1);
				} else {
					findDialog.setSelectedTab(1);
				}
				Dimension d = findDialog.getSize();
				Dimension p = parentFrame.getSize();
				int x = Math.max(((p.width - d.width) / 2), 0);
				int y = Math.max(((p.height - d.height) / 2), 0);
				findDialog.setBounds(x+parentFrame.getX(), y+parentFrame.getY(), d.width, d.height);
				findDialog.setVisible(true);
			}
		}).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

		JMenuItem miBold = new JMenuItem(Messages.getString("od5"),
				new ImageIcon(getClass().getResource("/icons/bold_icon.png")));
		mFormat.add(miBold);
		miBold.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		// The toolbar toggle is flipped first because boldFont reads its new state; italic,
		// underline and strike follow the same pattern.
		miBold.addActionListener(event -> {
			tbBold.setSelected(!tbBold.isSelected());
			boldFont();
		});

		JMenuItem miItalic = new JMenuItem(Messages.getString("od6"),
				new ImageIcon(getClass().getResource("/icons/italic_icon.png")));
		mFormat.add(miItalic);
		miItalic.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		miItalic.addActionListener(event -> {
			tbItalic.setSelected(!tbItalic.isSelected());
			italicFont();
		});

		JMenuItem miUnderline = new JMenuItem(Messages.getString("od7"),
				new ImageIcon(getClass().getResource("/icons/underline.png")));
		mFormat.add(miUnderline);
		miUnderline.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		miUnderline.addActionListener(event -> {
			tbUnderline.setSelected(!tbUnderline.isSelected());
			underlineFont();
		});

		JMenuItem miStrike = new JMenuItem(Messages.getString("od8"),
				new ImageIcon(getClass().getResource("/icons/strike.png")));
		mFormat.add(miStrike);
		miStrike.addActionListener(event -> {
			tbStrike.setSelected(!tbStrike.isSelected());
			strikeFont();
		});

		mFormat.addSeparator();

		JMenuItem miFont = new JMenuItem(Messages.getString("rd55"));
		miFont.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		miFont.addActionListener(event -> openFontDialog());
		mFormat.add(miFont);

		mFormat.addSeparator();

		JMenuItem miUpperCase = new JMenuItem(Messages.getString("od14"));
		mFormat.add(miUpperCase);
		miUpperCase.addActionListener(event -> upperCase());

		JMenuItem miLowerCase = new JMenuItem(Messages.getString("od15"));
		mFormat.add(miLowerCase);
		miLowerCase.addActionListener(event -> lowerCase());

		// Starts with the pane's foreground colour; picking a colour applies it through
		// colorForeground to the selection or to the typing attributes.
		cmForeground = new ColorMenu(Messages.getString("rd56"));
		cmForeground.setColor(textArea.getForeground());
		cmForeground.addActionListener(event -> colorForeground());
		mInsert.add(cmForeground);

		MenuListener lst = new MenuListener() {
			public void menuCanceled(MenuEvent e) {
			}

			public void menuDeselected(MenuEvent e) {
			}

			// Each time the menu opens, it shows the foreground of the current typing attributes.
			// The check compares references, so only the Color.black constant object itself is
			// skipped.
			public void menuSelected(MenuEvent e) {
				Color cl = StyleConstants.getForeground(rtfEditorKit
						.getInputAttributes());
				if (cl != Color.black) {
					cmForeground.setColor(cl);
				}
			}
		};
		cmForeground.addMenuListener(lst);

		mInsert.addSeparator();

		JMenuItem miParagraph = new JMenuItem(Messages.getString("rd58"));
		miParagraph.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_7,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		// The paragraph dialog edits paragraph attributes, so its result goes through
		// setAttributeSet in paragraph mode.
		miParagraph.addActionListener(event -> openParagraphDialog());
		mInsert.add(miParagraph);

		mInsert.addSeparator();

		JMenuItem miInsertImage = new JMenuItem(Messages.getString("rd59"));
		miInsertImage.addActionListener(event -> openImageChooser());
		mInsert.add(miInsertImage);

		return menuBar;
	}

	/**
	 * Every toolbar control is made non-focusable, so clicking one leaves focus, and therefore the
	 * live selection that setAttributeSet reads, in the text pane.
	 */
	JToolBar createBar() {
		JToolBar bar = new JToolBar();

		bar.setFloatable(true);
		JButton dummy = new JButton("", new ImageIcon(getClass().getResource(
				"/icons/action_file.png")));
		dummy.setToolTipText(Messages.getString("rd22"));
		dummy.addActionListener(event -> newDoc());
		dummy.setFocusable(false);
		bar.add(dummy);

		dummy = new JButton("", new ImageIcon(getClass().getResource(
				"/icons/action_open.png")));
		dummy.setToolTipText(Messages.getString("rd24"));
		dummy.addActionListener(event -> openFileChooser());
		dummy.setFocusable(false);
		bar.add(dummy);

		dummy = new JButton("", new ImageIcon(getClass().getResource(
				"/icons/action_save.png")));
		dummy.setToolTipText(Messages.getString("rd26"));
		dummy.addActionListener(event -> saveFile());
		dummy.setFocusable(false);
		bar.add(dummy);

		dummy = new JButton("", new ImageIcon(getClass().getResource(
				"/icons/action_saveas.png")));
		dummy.setToolTipText(Messages.getString("rd28"));
		dummy.addActionListener(event -> saveFileWithChooser());
		dummy.setFocusable(false);
		bar.add(dummy);

		dummy = new JButton("", new ImageIcon(getClass().getResource(
				"/icons/print.png")));
		dummy.setToolTipText(Messages.getString("rd30"));
		dummy.addActionListener(event -> printDocument());
		dummy.setFocusable(false);
		bar.add(dummy);

		bar.addSeparator();

		// This combo fires its action both on user picks and when showAttributesOnToolbar selects
		// an item; the second case is stopped by skipUpdate.
		cbSizes = new JComboBox<>(fontSizes);
		cbSizes.addActionListener(event -> fontSize());
		cbSizes.setFocusable(false);
		bar.add(cbSizes);

		bar.addSeparator();

		cbFonts = new JComboBox<>(fontNames);
		// Editable, so a family not in the installed list can be typed and applied.
		cbFonts.setEditable(true);
		cbFonts.addActionListener(event -> fontName());
		cbFonts.setFocusable(false);
		bar.add(cbFonts);

		bar.addSeparator();

		tbBold = new JToggleButton(new ImageIcon(getClass().getResource(
				"/icons/bold_icon.png")));
		tbBold.addActionListener(event -> boldFont());
		tbBold.setFocusable(false);
		bar.add(tbBold);

		tbItalic = new JToggleButton(new ImageIcon(getClass().getResource(
				"/icons/italic_icon.png")));
		tbItalic.addActionListener(event -> italicFont());
		tbItalic.setFocusable(false);
		bar.add(tbItalic);

		tbUnderline = new JToggleButton(new ImageIcon(getClass().getResource(
				"/icons/underline.png")));
		tbUnderline.addActionListener(event -> underlineFont());
		tbUnderline.setFocusable(false);
		bar.add(tbUnderline);

		tbStrike = new JToggleButton(new ImageIcon(getClass().getResource(
				"/icons/strike.png")));
		tbStrike.addActionListener(event -> strikeFont());
		tbStrike.setFocusable(false);
		bar.add(tbStrike);

		bar.addSeparator();

		tbPghLeft = new JToggleButton(new ImageIcon(getClass().getResource(
				"/icons/align-left.png")));
		tbPghLeft.addActionListener(event -> paragraphLeft());
		tbPghLeft.setFocusable(false);
		bar.add(tbPghLeft);

		tbPghCenter = new JToggleButton(new ImageIcon(getClass().getResource(
				"/icons/align-center.png")));
		tbPghCenter.addActionListener(event -> paragraphCenter());
		tbPghCenter.setFocusable(false);
		bar.add(tbPghCenter);

		tbPghRight = new JToggleButton(new ImageIcon(getClass().getResource(
				"/icons/align-right.png")));
		tbPghRight.addActionListener(event -> paragraphRight());
		tbPghRight.setFocusable(false);
		bar.add(tbPghRight);

		tbPghJustify = new JToggleButton(new ImageIcon(getClass().getResource(
				"/icons/align-justify.png")));
		tbPghJustify.addActionListener(event -> paragraphJustify());
		tbPghJustify.setFocusable(false);
		bar.add(tbPghJustify);
		
		// A panel with two blank labels placed after the last button.
		JPanel rPanel = new JPanel(new BorderLayout());
		rPanel.add(new Label(" "), BorderLayout.CENTER);
		rPanel.add(new Label(" "), BorderLayout.EAST);
		bar.add(rPanel);

		return bar;
	}
	
	/**
	 * Connects the document to undoManager: the constructor discards any earlier history, and each
	 * later document edit becomes one undoable step.
	 */
	private class Undoer implements UndoableEditListener {
		Undoer() {
			undoManager.die();
			updateUndo();
		}

		public void undoableEditHappened(UndoableEditEvent e) {
			undoManager.addEdit(e.getEdit());
			updateUndo();
		}
	}

	/**
	 * Shows the manager's own description of the next undo or redo step in the menu; with nothing
	 * to undo or redo, the action is disabled and gets back its plain label.
	 */
	private void updateUndo() {
		if (undoManager.canUndo()) {
			undoAction.setEnabled(true);
			undoAction.putValue(Action.NAME, undoManager.getUndoPresentationName());
		} else {
			undoAction.setEnabled(false);
			undoAction.putValue(Action.NAME, Messages.getString("rd38"));
		}

		if (undoManager.canRedo()) {
			redoAction.setEnabled(true);
			redoAction.putValue(Action.NAME, undoManager
					.getRedoPresentationName());
		} else {
			redoAction.setEnabled(false);
			redoAction.putValue(Action.NAME, Messages.getString("rd41"));
		}
	}

	private void showAttributesOnToolbar() {
		// Deferred to the event queue so it runs after the current caret event has been handled,
		// including other caret listeners, and reads the typing attributes that are then current.
		SwingUtilities.invokeLater(() -> {
			skipUpdate = true;
			MutableAttributeSet attr = rtfEditorKit.getInputAttributes();

			String family = StyleConstants.getFontFamily(attr);
			// Setting the combo fires fontName; because skipUpdate is already true, that call
			// returns inside setAttributeSet without changing text.
			if (!fontName.equals(family)) {
				fontName = family;
				cbFonts.setSelectedItem(family);
			}

			int size = StyleConstants.getFontSize(attr);
			if (iFontSize != size) {
				iFontSize = size;
				cbSizes.setSelectedItem(Integer.toString(iFontSize));
			}

			tbBold.setSelected(StyleConstants.isBold(attr));
			tbItalic.setSelected(StyleConstants.isItalic(attr));
			tbUnderline.setSelected(StyleConstants.isUnderline(attr));
			tbStrike.setSelected(StyleConstants.isStrikeThrough(attr));
			// Exactly one alignment toggle ends up selected when the alignment is left, centre,
			// right or justified; any other value clears all four.
			int align = StyleConstants.getAlignment(attr);
			if (align == StyleConstants.ALIGN_LEFT) tbPghLeft.setSelected(true); else tbPghLeft.setSelected(false);
			if (align == StyleConstants.ALIGN_CENTER) tbPghCenter.setSelected(true); else tbPghCenter.setSelected(false);
			if (align == StyleConstants.ALIGN_RIGHT) tbPghRight.setSelected(true); else tbPghRight.setSelected(false);
			if (align == StyleConstants.ALIGN_JUSTIFIED) tbPghJustify.setSelected(true); else tbPghJustify.setSelected(false);
			skipUpdate = false;
		});
	}

	/**
	 * Picks the target range from the live selection, or from the saved ixStart and ixFinish when
	 * the pane has lost focus to a menu or dialog. Attributes are merged (replace is false). In
	 * paragraph mode every paragraph the range touches is changed, even if the range is empty. In
	 * character mode a range such as 5..12 changes 7 characters, while an empty range changes the
	 * typing attributes, so only text typed next is affected.
	 */
	private void setAttributeSet(AttributeSet attr, boolean paragraphMode) {
		if (skipUpdate)
			return;

		int p0 = textArea.getSelectionStart();
		int p1 = textArea.getSelectionEnd();

		if (!textArea.hasFocus()) {
			p0 = ixStart;
			p1 = ixFinish;
		}

		if (paragraphMode) {
			document.setParagraphAttributes(p0, p1 - p0, attr, false);
		} else {
			if (p0 != p1)
				document.setCharacterAttributes(p0, p1 - p0, attr, false);
			else {
				rtfEditorKit.getInputAttributes().addAttributes(attr);
			}
		}
		// Refreshes the toolbar so the toggles show the merged result rather than just the value
		// that was requested.
		showAttributesOnToolbar();
	}
	
	public StyledDocument getDocument() {
		return this.document;
	}
	
	public JTextPane getTextPane() {
		return this.textArea;
	}
	
	/**
	 * move caret and select text in range start - finish
	 */
	public void setSelection(int start, int finish, boolean setCaret) {
		// With setCaret the selection is built backwards, leaving the caret at start; either way
		// the bounds are also saved, so the focus listener restores this range when focus comes
		// back from a dialog.
		if (setCaret) {
			textArea.setCaretPosition(finish);
			textArea.moveCaretPosition(start);
		} else {
			textArea.select(start, finish);
		}
		ixStart = textArea.getSelectionStart();
		ixFinish = textArea.getSelectionEnd();
	}
	
	private void fontName() {
		// The entry is cached first so the next toolbar refresh sees no change and does not set
		// the combo again.
		fontName = Objects.requireNonNull(cbFonts.getSelectedItem()).toString();
		MutableAttributeSet attr = new SimpleAttributeSet();
		StyleConstants.setFontFamily(attr, fontName);
		setAttributeSet(attr, false);
	}

	private void boldFont() {
		MutableAttributeSet attr = new SimpleAttributeSet();
		// The toggle already holds the wanted state: a click has flipped it, or the menu handler
		// flipped it before calling here.
		StyleConstants.setBold(attr, tbBold.isSelected());
		setAttributeSet(attr, false);
	}

	private void italicFont() {
		MutableAttributeSet attr = new SimpleAttributeSet();
		StyleConstants.setItalic(attr, tbItalic.isSelected());
		setAttributeSet(attr, false);
	}

	private void underlineFont() {
		MutableAttributeSet attr = new SimpleAttributeSet();
		StyleConstants.setUnderline(attr, tbUnderline.isSelected());
		setAttributeSet(attr, false);
	}

	private void strikeFont() {
		MutableAttributeSet attr = new SimpleAttributeSet();
		StyleConstants.setStrikeThrough(attr, tbStrike.isSelected());
		setAttributeSet(attr, false);
	}

	private void upperCase() {
		String str = textArea.getSelectedText();
		// A null or empty selection does nothing; otherwise the selected text is replaced by its
		// converted copy, which the undo manager records as an edit.
		if ((str != null) && (str.length() > 0)) {
			str = str.toUpperCase();
			textArea.replaceSelection(str);
		}
	}

	private void lowerCase() {
		String str = textArea.getSelectedText();
		if ((str != null) && (str.length() > 0)) {
			str = str.toLowerCase();
			textArea.replaceSelection(str);
		}
	}

	private void colorForeground() {
		MutableAttributeSet attr = new SimpleAttributeSet();
		StyleConstants.setForeground(attr, cmForeground.getColor());
		setAttributeSet(attr, false);
	}

	/**
	 * Opens the chosen file only on approval; any exception from the chooser or the load is logged
	 * and not shown to the user.
	 */
	private void openFileChooser() {
		try {
			JFileChooser chooser = new JFileChooser();
			chooser.setFileFilter(new RtfFileFilter());
			chooser.setCurrentDirectory(new File(chooserFilePath));
			int res = chooser.showOpenDialog(this);
			
			if (res != JFileChooser.APPROVE_OPTION) {
				return;
			}
			openRtfFile(chooser.getSelectedFile());
		} catch (Exception e) {
			Log.write(3, getClass().getName(), "openFileChooser", e);
		}
	}

	/**
	 * A missing file is ignored, though the cursor, repaint and focus steps at the end still run.
	 * An unreadable file gets one short wait and a second check before a warning. A successful
	 * load resets the title and folder, starts the duration timer and discards all edits, so the
	 * load itself cannot be undone and the document counts as unchanged.
	 */
	public void openRtfFile(File f) {
		if (f.exists()) {
			if (!f.canRead()) {
				try {
					Thread.sleep(217);
				} catch (Exception e) {}
			}
			if (!f.canRead()) {
				JOptionPane.showInternalMessageDialog(getParent(), "File blocked, read file '" + f.getName() + "' not possible", "jRep", JOptionPane.WARNING_MESSAGE);
			} else {
				try (InputStream in = new FileInputStream(f)) {
					// Clears the pane first so the RTF reader, inserting at offset 0, replaces the
					// old content rather than adding to it.
					textArea.setText("");
					rtfEditorKit.read(in, document, 0);
					// Drops the last character of the document after reading.
					document.remove(document.getLength() - 1, 1);
					chooserFilePath = f.getParent();
					chooserFile = f;
					this.parentFrame.setTitle(f.getName());
					checkForDuration(true);
					undoManager.discardAllEdits();
					updateUndo();
				} catch (Exception e) {
					JOptionPane.showInternalMessageDialog(getParent(), "Exception while read file: "+e.getClass().getName()+", "+e.getMessage(), "jRep", JOptionPane.WARNING_MESSAGE);
					Log.write(3, getClass().getName(), "openRtfFile", e);
				}
			}
		}
		this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		repaint();
		textArea.grabFocus();
	}
	
	/**
	 * Uses the last file folder as the start and applies no file filter. The image goes in at the
	 * caret as a single space that carries the icon attribute.
	 */
	private void openImageChooser() {
		try {
			JFileChooser chooser = new JFileChooser();
			chooser.setCurrentDirectory(new File(chooserFilePath));
			int res = chooser.showOpenDialog(this);
			
			if (res != JFileChooser.APPROVE_OPTION) {
				return;
			}
			File f = chooser.getSelectedFile();
			repaint();
	
			try {
				ImageIcon icon = new ImageIcon(f.getPath());
	
				int w = icon.getIconWidth();
				int h = icon.getIconHeight();
	
				// A zero or negative size means the image could not be loaded, so a warning
				// appears and nothing is inserted.
				if ((w <= 0) || (h <= 0)) {
					JOptionPane.showMessageDialog(this, Messages.getString("rd87")
							+ f.getPath(), Messages.getString("d4"),
							JOptionPane.WARNING_MESSAGE);
					return;
				}
	
				MutableAttributeSet attr = new SimpleAttributeSet();
				StyleConstants.setIcon(attr, icon);
				int p0 = textArea.getCaretPosition();
				document.insertString(p0, " ", attr);
			} catch (Exception e) {
				Log.write(3, getClass().getName(), "openImageChooser-choose", e);
			}
	
			this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		} catch (Exception e) {
			Log.write(3, getClass().getName(), "openImageChooser", e);
		} 
	}
	
	private int saveWithCheck() {
		// Returns 0, which equals JOptionPane.OK_OPTION, when there is nothing to undo, so callers
		// go ahead as if the user confirmed. Otherwise it returns the option chosen in the dialog,
		// or CANCEL when the chosen save did not complete, and callers proceed only on OK or NO.
		int res = 0;
		if (undoManager.canUndo()) {
			String chooserFileName = "?";
			// Adds the current file's name to the question only when that file exists on disk.
			if ((chooserFile != null) && (chooserFile.exists())) chooserFileName = " ["+chooserFile.getName()+"] ?";
			res = JOptionPane.showConfirmDialog(null, Messages.getString("rd90") + chooserFileName);
			if (res == JOptionPane.OK_OPTION) {
				if ((chooserFile != null) && (chooserFile.exists())) saveChooserFile(); else saveFileWithChooser();
				// If edits remain after the save attempt, the save failed or its chooser was
				// cancelled, so the caller gets CANCEL and stops.
				if (undoManager.canUndo()) res = JOptionPane.CANCEL_OPTION;
			}
		}
		return res;
	}
	
	private void saveFile() {
		// Writes straight to the current file only if it still exists; otherwise it asks for a
		// name as Save As does.
		if ((chooserFile != null) && (chooserFile.exists())) saveChooserFile(); else saveFileWithChooser();
	}
	
	private Object saveLock = new Object();

	/**
	 * Requires chooserFile to be set. A file that exists but is read-only gets one short wait and
	 * a second check. The write truncates the file, fills in the duration placeholder first so the
	 * file holds the elapsed minutes, and ends by discarding edits, which marks the document as
	 * saved.
	 */
	private void saveChooserFile() {
		if (chooserFile.exists() && (!chooserFile.canWrite())) {
			try {
				Thread.sleep(237);
			} catch (Exception e) {}
		}
		// Only one save at a time can do the check and the write.
		synchronized (saveLock) {
			if (chooserFile.exists() && (!chooserFile.canWrite())) {
				JOptionPane.showInternalMessageDialog(getParent(), "File blocked, save file '" + chooserFile.getName() + "' not possible", "jRep", JOptionPane.WARNING_MESSAGE);
			} else {
				try (OutputStream out = new FileOutputStream(chooserFile, false)) {
					checkForDuration(false);
					rtfEditorKit.write(out, document, 0, document.getLength());
					parentFrame.setTitle(chooserFile.getName());
					this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					undoManager.discardAllEdits();
					updateUndo();
				} catch (Exception e) {
					JOptionPane.showInternalMessageDialog(getParent(), "Exception while saving file: "+e.getClass().getName()+", "+e.getMessage(), "jRep", JOptionPane.WARNING_MESSAGE);
					Log.write(3, getClass().getName(), "saveChooserFile", e);
				}
			}
		}
	}

	private void saveFileWithChooser() {
		try {
			JFileChooser chooser = new JFileChooser();
			chooser.setFileFilter(new RtfFileFilter());
			chooser.setCurrentDirectory(new File(chooserFilePath));
			int res = chooser.showSaveDialog(this);
			repaint();
			
			if (res != JFileChooser.APPROVE_OPTION) {
				return;
			}
			
			File f = chooser.getSelectedFile();
			String fName = f.getAbsolutePath();

			// The .rtf check ignores case: "notes" becomes "notes.rtf", while "Report.RTF" is kept
			// as it is.
			if (!fName.toLowerCase().endsWith(".rtf")) {
				fName = fName + ".rtf";
				f = new File(fName);
			}

			if (f.exists()) {
				// YES_OPTION and OK_OPTION are both 0, so comparing with OK_OPTION accepts Yes;
				// any other answer stops without saving.
				if (JOptionPane.showConfirmDialog(null, Messages.getString("rd93"),
						Messages.getString("rd94"), JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE) != JOptionPane.OK_OPTION) {
					return;
				}
			}
			
			// The new file and its folder are remembered only after the overwrite check passes, so
			// a cancelled Save As keeps the previous target.
			chooserFilePath = f.getParent();
			chooserFile = f;
			saveChooserFile();
		} catch (Exception e) {
			Log.write(3, getClass().getName(), "saveFileWithChooser", e);
		}
	}

	private void printDocument() {
		try {
			// Fills in the duration placeholder before printing so the printout shows the elapsed
			// time; the confirmation is shown only when print reports success.
			checkForDuration(false);
			boolean ok = textArea.print();
			if (ok)
				JOptionPane.showMessageDialog(null, Messages.getString("rd95"));
		} catch (Exception ex) {
			Log.write(3, getClass().getName(), "printDocument",  ex);
		}
	}

	private void exitAction() {
		closeEditor(saveWithCheck());
	}
	
	/**
	 * Clears the document only when the save prompt returns OK or NO, or when there was nothing to
	 * save. The file reference, undo history and title are reset, so the next Save asks for a
	 * name.
	 */
	private void newDoc() {
		try {
			int res = saveWithCheck();
			if ((res == JOptionPane.OK_OPTION) || (res == JOptionPane.NO_OPTION)) {
				textArea.setText("");
				chooserFile = null;
				undoManager.discardAllEdits();
				updateUndo();
				this.parentFrame.setTitle(Messages.getString("rd22"));
				showAttributesOnToolbar();
			}
		} catch (Exception e) {
			Log.write(3, getClass().getName(), "newDoc", e);
		}
	}

	private void fontSize() {
		// If the entry cannot be parsed, fs stays 0 and size 0 is still applied.
		int fs = 0;
		try {
			String str = Objects.requireNonNull(cbSizes.getSelectedItem()).toString();
			fs = Integer.parseInt(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		iFontSize = fs;
		MutableAttributeSet attr = new SimpleAttributeSet();
		StyleConstants.setFontSize(attr, fs);
		setAttributeSet(attr, false);
	}

	private void openFontDialog() {
		repaint();
		// Starts the dialog from the current typing attributes; its option is read once setVisible
		// returns, and its attributes are applied in character mode only on OK.
		MutableAttributeSet attr = rtfEditorKit.getInputAttributes();
		fontDialog.setAttributes(attr);
		Dimension d = fontDialog.getSize();
		Dimension p = parentFrame.getSize();
		int x = Math.max(((p.width - d.width) / 2), 0);
		int y = Math.max(((p.height - d.height) / 2), 0);
		fontDialog.setBounds(x+parentFrame.getX(), y+parentFrame.getY(), d.width, d.height);
		fontDialog.setVisible(true);
		
		if (fontDialog.getOption() == JOptionPane.OK_OPTION) {
			setAttributeSet(fontDialog.getAttributes(), false);
		}
	}


	private void openParagraphDialog() {
		repaint();
		// Works like openFontDialog, but the result is applied to the paragraphs in the selection
		// or saved range.
		MutableAttributeSet attr = rtfEditorKit.getInputAttributes();
		paragraphDialog.setAttributesph(attr);
		Dimension d = paragraphDialog.getSize();
		Dimension p = parentFrame.getSize();
		int x = Math.max(((p.width - d.width) / 2), 0);
		int y = Math.max(((p.height - d.height) / 2), 0);
		paragraphDialog.setBounds(x+parentFrame.getX(), y+parentFrame.getY(), d.width, d.height);
		paragraphDialog.setVisible(true);

		if (paragraphDialog.getOption() == JOptionPane.OK_OPTION) {
			setAttributeSet(paragraphDialog.getAttributesph(), true);
		}
	}

	/**
	 * Each alignment button applies one alignment to the paragraphs in range; the toolbar refresh
	 * afterwards makes its toggle the only one selected.
	 */
	private void paragraphLeft() {
		SimpleAttributeSet atSet = new SimpleAttributeSet();
		StyleConstants.setAlignment(atSet, StyleConstants.ALIGN_LEFT);
		setAttributeSet(atSet, true);
	}

	private void paragraphCenter() {
		SimpleAttributeSet atSet = new SimpleAttributeSet();
		StyleConstants.setAlignment(atSet, StyleConstants.ALIGN_CENTER);
		setAttributeSet(atSet, true);
	}

	private void paragraphRight() {
		SimpleAttributeSet atSet = new SimpleAttributeSet();
		StyleConstants.setAlignment(atSet, StyleConstants.ALIGN_RIGHT);
		setAttributeSet(atSet, true);
	}

	private void paragraphJustify() {
		SimpleAttributeSet atSet = new SimpleAttributeSet();
		StyleConstants.setAlignment(atSet, StyleConstants.ALIGN_JUSTIFIED);
		setAttributeSet(atSet, true);
	}

	/**
	 * Returns the listener the frame should use for its close button, so closing the window goes
	 * through the same save prompt as Exit.
	 */
	WindowListener getWindowCloser() {
		return new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				try {
					closeEditor(saveWithCheck());
				} catch (Exception ex) {
					Log.write(3, getClass().getName(), "getWindowCloser", ex);
				}
			}
		};
	}
	
	/**
	 * Asks about saving, but ignores the answer: the frame is disposed whatever the user chooses.
	 */
	public void closeFromJRep() {
		saveWithCheck();
		closeEditor(JOptionPane.OK_OPTION);
	}

	/**
	 * Disposes the frame only for OK or NO, after a short pause; CANCEL, or a closed prompt,
	 * leaves the editor open.
	 */
	private void closeEditor(int res) {
		try {
			if ((res == JOptionPane.OK_OPTION) || (res == JOptionPane.NO_OPTION)) {
				Thread.sleep(91);
				parentFrame.dispose();
			}
		} catch (Exception ex) {
			Log.write(3, getClass().getName(), "closeEditor", ex);
		}
	}
	
	/**
	 * The text searched for when filling in the elapsed time; after the first replacement it holds
	 * the inserted text, so later saves find and refresh that text instead.
	 */
	private String durationString;
	private Date durationStart = new Date();
	
	// replaces the duration placeholder with the minutes elapsed since the file was opened
	private void checkForDuration(boolean start) {
		// Called with true when a file is loaded, which resets both the search text and the start
		// time; saves and prints pass false and keep measuring from that load.
		if (start) {
			durationString = "[DURATION]";
			durationStart = new Date();
		}
		String txt = null;
		try {
			txt = document.getText(0, document.getLength());
		} catch (BadLocationException e) {}
		if (txt != null && durationString != null) {
			int ix = txt.indexOf(durationString);
			if (ix > 0) {
				int caretPos = textArea.getCaretPosition();
				int len = durationString.length();
				textArea.select(ix, ix + len);
				// Milliseconds become seconds, then adding 30 before dividing by 60 rounds to the
				// nearest minute: 89 s gives (89+30)/60 = 1, and 90 s gives 2.
				long dur = (((new Date()).getTime() - durationStart.getTime()) / 1000 + 30) / 60;
				String nr = "["+dur + " " + Messages.getString("rt1") + "]";
				textArea.replaceSelection(nr);
				durationString = nr;
				// A caret after the replaced text moves by the change in length: if the new text
				// is 3 characters shorter, a caret at 40 moves to 37.
				if (caretPos > ix) caretPos = caretPos - len + durationString.length();
				textArea.setCaretPosition(caretPos);
			}
		}
	}
}
