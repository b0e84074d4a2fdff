/*
 * Builds and runs the rubric search window: a text field whose every edit starts a background
 * search, a list that shows the result, a chooser of rep tables numbered 1 to 43 and, for
 * hierarchic reps, a level chooser. Typing goes through the document listener to startSearch and
 * searchNow, which start a search thread and a status-polling thread. When the search finishes,
 * getAndShowSearchResult swaps a new list model in on the event thread. Key, mouse and popup
 * actions on the list either hand selected rubrics to RepMainFrame for the case result or move
 * down and up the hierarchy levels. Per-level search strings and root rubrics live in parallel
 * arrays indexed like the level chooser, and newSearchString carries a pending string from
 * saveNewSearchString to setNewSearchString.
 */
package ch.steph.repui;

import ch.steph.apputil.MdiNormalFrame;
import ch.steph.apputil.ScreenUtil;
import ch.steph.apputil.StringResource;
import ch.steph.apputil.User;
import ch.steph.rep.SearchThread;
import ch.steph.rep.ToolData;
import ch.steph.repdata.CaseUiImpl;
import ch.steph.repdata.RepDataPool;
import ch.steph.repdata.Rubric;
import ch.steph.repmodel.InputListModel;
import ch.steph.reputil.FontUtil;
import ch.steph.reputil.InputUtil;
import ch.steph.reputil.RepUtil;
import ch.steph.reputil.RubricUtil;
import ch.steph.util.GetDataFile;
import ch.steph.util.IconUtil;
import ch.steph.util.Log;
import ch.steph.util.MenuHint;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Represents the input and selection of rubrics. 
 * It includes the input field, rubrics list and the rep selector.
 **/
public class InputRubr extends MdiNormalFrame {

	private static final long serialVersionUID = 1L;
	/**
	 * Level value that tells searchNow to run a plain, non-hierarchic search instead of one at a
	 * hierarchy level; being negative, it never equals a valid chooser index.
	 */
	private static final int PLAIN_SEARCH = -99;

	/**
	 * Change and delete start disabled and are switched on per selected rubric in
	 * selectionChanged; the plus and hierarchic items follow rubric.hasHierarchic() there.
	 */
	private JMenuItem popChangeRubricMenuItem;
	private JMenuItem popDeleteRubricMenuItem;
	private JMenuItem popPlusMenuItem;
	private JMenuItem popHierarchicMenuItem;

	// instance variables

	private JTextField searchField;
	private JLabel statusField;
	private JComboBox<String> repChoice;
	private JList<Rubric> showList;
	private InputListModel showListModel;

	private JScrollPane showListPane;
	private JPopupMenu showListPopupMenu;
	private JComboBox<String> hierarchicChoice;
	private JPanel hierarchicPanel;
	private JPanel northPanel;

	/**
	 * Rep titles indexed by rep number and read with indexes 1 to 43; an empty title marks a rep
	 * that is not set up.
	 */
	private String[] repTitle;
	/**
	 * Row last handled by selectionChanged, so repeated selection events for the same row do
	 * nothing; -1 means no row.
	 */
	private int lastSelected = -1;
	/**
	 * Current rep number in the range 1 to 43, starting from the RepNr user property.
	 */
	private int actRepIndex;
	/**
	 * Set by the left and right keys in the list so that the next getAndShowSearchResult selects
	 * the first row; each key handler clears it first.
	 */
	private boolean selectResult;
	/**
	 * True when searches run per hierarchy level; showHierarchicPanelAndSetVar makes the final
	 * decision from the rep and the ShowHierarchic property.
	 */
	private boolean isHierarchicSearch;
	/**
	 * Search string typed for each hierarchy level, indexed like hierarchicRoot and the level
	 * chooser.
	 */
	private String[] hierarchicSearchStrings;
	/** Roots (rubrics) for the individual levels */
	private Rubric[] hierarchicRoot;
	/** Blocks level selection actions while the level list is being built up */
	private boolean hierarchicActionAllowed = true;

	/**
	 * The build order matters: initFrame creates the components that initProgram fills by loading
	 * a rep, and listeners are attached only afterwards, so selecting the first rep title does not
	 * yet fire the chooser handler.
	 */
	public InputRubr() {
		super(false, "", 2, "Main");
		setFrameIcon(IconUtil.getImageIcon(this, "icon/1.gif"));
		if (!"5c4e9b".equals(ToolData.makeToolString(1234L, "jRep", 4711)))
			while (true);
		initFrame();
		initProgram();
		addAllListener();
		searchField.requestFocus();
		Log.write(4, getClass().getName(), "jRep run");
	};

	private void initFrame() {

		// Creates every component and the popup menu; the title starts as the case result count or
		// the search label.
		setNewTitleText(null);
		getContentPane().setLayout(new BorderLayout());

		// Popup items mirror the list keys in resultListKeyPressed: Enter selects, minus
		// deselects, space goes one level down and plus adds the rubric together with its
		// hierarchy.
		showListPopupMenu = new JPopupMenu();
		JMenuItem popSelectMenuItem = new JMenuItem(StringResource.getString("menu_search_select"));
		popSelectMenuItem.addActionListener(action -> {
			selectForCaseResult();
		});
		MenuHint.set(MenuHint.SHORTCUT.Enter, popSelectMenuItem);
		showListPopupMenu.add(popSelectMenuItem);

		JMenuItem popSelect0MenuItem = new JMenuItem(StringResource.getString("menu_search_sel_0"));
		popSelect0MenuItem.addActionListener(action -> {
			selectForCaseResult(true);
		});
		MenuHint.set('-', popSelect0MenuItem);
		showListPopupMenu.add(popSelect0MenuItem);

		popHierarchicMenuItem = new JMenuItem(StringResource.getString("menu_search_hierarchic"));
		popHierarchicMenuItem.addActionListener(action -> {
			selectHierarchic(true);
		});
		MenuHint.set(MenuHint.SHORTCUT.Space, popHierarchicMenuItem);
		showListPopupMenu.add(popHierarchicMenuItem);

		popPlusMenuItem = new JMenuItem(StringResource.getString("menu_search_plus"));
		popPlusMenuItem.addActionListener(action -> {
			selectHierarchicForCaseResult();
		});
		MenuHint.set('+', popPlusMenuItem);
		showListPopupMenu.add(popPlusMenuItem);

		showListPopupMenu.addSeparator();

		JMenuItem popShowRubricMenuItem = new JMenuItem(StringResource.getString("menu_rubric_show"));
		popShowRubricMenuItem.addActionListener(action -> {
			RepMainFrame.getRepInstance().rubricAction();
		});
		showListPopupMenu.add(popShowRubricMenuItem);

		JMenuItem popExportRubricMenuItem = new JMenuItem(StringResource.getString("menu_search_export"));
		popExportRubricMenuItem.addActionListener(action -> {
			RepMainFrame.getRepInstance().exportRubricAction();
		});
		showListPopupMenu.add(popExportRubricMenuItem);

		showListPopupMenu.addSeparator();

		JMenuItem popCopyMenuItem = new JMenuItem(StringResource.getString("menu_list_copy"));
		popCopyMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false));
		popCopyMenuItem.addActionListener(action -> {
			copyToClipboard();
		});
		showListPopupMenu.add(popCopyMenuItem);

		showListPopupMenu.addSeparator();

		popChangeRubricMenuItem = new JMenuItem(StringResource.getString("rep_change"));
		popChangeRubricMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_K,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false));

		popChangeRubricMenuItem.addActionListener(action -> {
			RepMainFrame.getRepInstance().changeActRubric();
		});
		popChangeRubricMenuItem.setEnabled(false);
		showListPopupMenu.add(popChangeRubricMenuItem);

		popDeleteRubricMenuItem = new JMenuItem(StringResource.getString("rep_delete"));
		popDeleteRubricMenuItem.addActionListener(action -> {
			RepMainFrame.getRepInstance().deleteRubric();
		});
		popDeleteRubricMenuItem.setEnabled(false);
		showListPopupMenu.add(popDeleteRubricMenuItem);

		// The four combine items all call combineAll on the selected rubrics, or on the whole
		// list, and differ only in the CombineType passed.
		JMenuItem combAddItem = new JMenuItem(StringResource.getString("rep_comb_add"));
		combAddItem.addActionListener(action -> {
			combineAll(RubricUtil.CombineType.ADD);
		});
		combAddItem.setEnabled(true);
		showListPopupMenu.add(combAddItem);

		JMenuItem combSubItem = new JMenuItem(StringResource.getString("rep_comb_sub"));
		combSubItem.addActionListener(action -> {
			combineAll(RubricUtil.CombineType.SUB);
		});
		combSubItem.setEnabled(true);
		showListPopupMenu.add(combSubItem);

		JMenuItem combCountItem = new JMenuItem(StringResource.getString("rep_comb_count"));
		combCountItem.addActionListener(action -> {
			combineAll(RubricUtil.CombineType.COUNT);
		});
		combCountItem.setEnabled(true);
		showListPopupMenu.add(combCountItem);
		JMenuItem combCountItem4 = new JMenuItem(StringResource.getString("rep_comb_count") + " max 4");
		combCountItem4.addActionListener(action -> {
			combineAll(RubricUtil.CombineType.COUNT4);
		});
		combCountItem4.setEnabled(true);
		showListPopupMenu.add(combCountItem4);

		// A value of 1, the fallback passed here, means MaxResultLen was never stored, so
		// first-time defaults are written for both properties.
		if (User.instance().getProperty("MaxResultLen", 1) == 1) { // set defaults
			User.instance().setProperty("MaxResultLen", 2000);
			User.instance().setProperty("MmAlwaysOpen", ScreenUtil.hasOpenMM());
		}

		JPanel resultRow = new JPanel();
		resultRow.setLayout(new GridLayout(1, 2));
		searchField = new JTextField(16);
		searchField.setToolTipText(StringResource.getString("inputfield_tooltip"));
		resultRow.add(searchField, BorderLayout.CENTER);
		JPanel resultPanel = new JPanel(new BorderLayout());

		// The status starts with an unknown count, the same text getAndShowSearchResult shows when
		// there is no result.
		statusField = new JLabel(StringResource.getString("countField_rubric") + " ?", JLabel.CENTER);
		statusField.setHorizontalAlignment(JTextField.CENTER);
		resultPanel.add(statusField, BorderLayout.CENTER);
		resultRow.add(resultPanel);
		JPanel resultPanel2 = new JPanel();
		resultPanel2.setLayout(new BorderLayout());
		resultPanel2.setBackground(Color.lightGray);
		resultPanel2.add(resultRow, java.awt.BorderLayout.CENTER);

		// Index 0 is skipped and empty titles are left out, so the chooser lists only reps that
		// have a title.
		repTitle = User.instance().getRepTitles(true);
		Vector<String> repTitleVector = new Vector<String>();
		// table titles into vector for combo box:
		if (repTitle != null) {
			for (int i = 1; i < 44; i++) {
				if (repTitle[i].length() > 0)
					repTitleVector.add(repTitle[i]);
			}
		}
		repChoice = new JComboBox<String>(repTitleVector);
		repChoice.setEditable(false);
		repChoice.setEnabled(false); // allow choice after the first rep file has been loaded
		resultPanel2.add(repChoice, BorderLayout.EAST);

		hierarchicPanel = new JPanel();
		hierarchicPanel.setLayout(new BorderLayout());
		hierarchicChoice = new JComboBox<String>();
		hierarchicChoice.setEditable(false);
		// The level chooser is usable only when the user has turned hierarchic display on.
		hierarchicChoice.setEnabled(User.instance().getProperty("ShowHierarchic", false));
		hierarchicPanel.add(hierarchicChoice, BorderLayout.CENTER);
		JLabel hierarchicLabel = new JLabel("  " + StringResource.getString("hierarchic_text") + "  ");
		hierarchicPanel.add(hierarchicLabel, BorderLayout.EAST);

		// define empty scroll pane to add the showList later
		showListPane = new JScrollPane();
		// The list starts with an empty model; getAndShowSearchResult later replaces the model
		// rather than filling this one.
		showListModel = new InputListModel(null);
		showList = new JList<Rubric>(showListModel);
		showList.setFont(FontUtil.getChangedFont());
		showList.setCellRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(
					JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				// Each cell shows the rubric's display text, in its full form outside hierarchic
				// mode, and InputUtil finishes the component using the model, the current search
				// text and the search thread's result.
				Rubric rubric = (Rubric) value;
				String showRubric = rubric.getShowRubric(!isHierarchicSearch);
				JComponent component = (JComponent) super.getListCellRendererComponent(
						list, showRubric, index, isSelected, cellHasFocus);
				return InputUtil.getCellRenderer(showListModel, component, rubric, showRubric, searchField.getText(),
						User.instance().getInputSearchThread().getSearchResult(), isSelected);
			}
		});
		// scroll pane full:
		showListPane.getViewport().add(showList);

		northPanel = new JPanel();
		northPanel.setLayout(new BorderLayout());
		northPanel.setBackground(Color.lightGray);
		northPanel.add(resultPanel2, java.awt.BorderLayout.NORTH);

		getContentPane().add(northPanel, java.awt.BorderLayout.NORTH);
		getContentPane().add(showListPane, java.awt.BorderLayout.CENTER);
	}

	private void initProgram() {
		// prepare form
		actRepIndex = User.instance().getProperty("RepNr", 1);
		actRepAction(); // for showing the actual rep
	}

	private void addAllListener() {

		// Every insert, remove or attribute change in the field starts a search with the field's
		// full text, so setText calls elsewhere in this class also trigger searches.
		searchField.getDocument().addDocumentListener(new DocumentListener() {

			// field changes:

			public void changedUpdate(DocumentEvent e) {
				startSearch();
			}

			public void insertUpdate(DocumentEvent e) {
				startSearch();
			}

			public void removeUpdate(DocumentEvent e) {
				startSearch();
			}
		});
		searchField.addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent event) {
				Log.write(5, getClass().getName(), "A: " + event.paramString());
			}

			public void keyPressed(KeyEvent event) { // search field
				Log.write(5, getClass().getName(), "A: " + event.paramString());
				// mainKeyPressed runs afterwards for the same event, whether or not the field
				// handler consumed it.
				searchFieldKeyPressed(event);
				mainKeyPressed(event);
			}

			public void keyReleased(KeyEvent e) {
			}
		});
		searchField.addFocusListener(new FocusListener() {

			public void focusGained(FocusEvent event) {
				// Menu enablement is refreshed with no rubric when the field gets focus.
				RepMainFrame.getRepInstance().setMenuEnables(null);
			}

			public void focusLost(FocusEvent event) {
			}
		});

		showList.addFocusListener(new FocusListener() {

			public void focusGained(FocusEvent event) {
				if (showList.getModel().getSize() == 0)
					searchField.requestFocus(); // empty list has no selection -> give to search field
				RepMainFrame.getRepInstance().setMenuEnables(null);
			}

			public void focusLost(FocusEvent event) {
			}
		});
		showList.addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent event) {
				Log.write(5, getClass().getName(), "B: " + event.paramString());
			}

			public void keyPressed(KeyEvent event) { // show list
				Log.write(5, getClass().getName(), "B: " + event.paramString());
				resultListKeyPressed(event);
				mainKeyPressed(event);
			}

			public void keyReleased(KeyEvent e) {
			}
		});

		showList.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent event) {
				Log.write(5, getClass().getName(), "mouseClicked: " + event.paramString());
				if (event.getClickCount() >= 2)
					selectForCaseResult(); // use click count to distinguish between select
				// mouse and popup mouse
			}

			@Override
			public void mousePressed(MouseEvent event) {
				Log.write(5, getClass().getName(), "mousePressed: " + event.paramString());
				// Popups open only over a selected row; checking both press and release covers
				// platforms that report the popup trigger on either event. With nothing selected,
				// a press selects the row nearest the click.
				if (showList.getSelectedIndex() >= 0) {
					if (event.isPopupTrigger())
						showListPopupMenu.show((Component) event.getComponent(), event.getX(), event.getY());
				} else { // empty area below list
					int index = showList.locationToIndex(event.getPoint());
					showList.setSelectedIndex(index);
				}
			}

			@Override
			public void mouseReleased(MouseEvent event) {
				Log.write(5, getClass().getName(), "mouseReleased: " + event.paramString());
				if (showList.getSelectedIndex() >= 0) {
					if (event.isPopupTrigger())
						showListPopupMenu.show((Component) event.getComponent(), event.getX(), event.getY());
				}
			}

			@Override
			public void mouseEntered(MouseEvent event) {
			}

			@Override
			public void mouseExited(MouseEvent event) {
			}
		});

		// Only the final event of a selection gesture reaches selectionChanged.
		showList.addListSelectionListener(e -> {
			if (!e.getValueIsAdjusting())
				selectionChanged();
		});

		// The status label and both scroll bars hand focus straight back to the search field
		// through oldSearchAction.
		statusField.addFocusListener(new FocusListener() {

			public void focusGained(FocusEvent event) {
				oldSearchAction();
			}

			public void focusLost(FocusEvent event) {
			}
		});

		repChoice.addItemListener(event -> {
			chooseRepAction(event);
		});

		hierarchicChoice.addItemListener(event -> {
			chooseLevelAction(event);
		});

		showListPane.addFocusListener(new FocusListener() {// to allow focus with clicks in scroll pane.

			public void focusGained(FocusEvent event) {
				// This calls the class's own requestFocus override, which picks the list or the
				// field.
				InputRubr.this.requestFocus();
			}

			public void focusLost(FocusEvent event) {
			}
		});
		showListPane.getVerticalScrollBar().addFocusListener(new FocusListener() {

			public void focusGained(FocusEvent event) {
				oldSearchAction();
			}

			public void focusLost(FocusEvent event) {
			}
		});
		showListPane.getHorizontalScrollBar().addFocusListener(new FocusListener() {

			public void focusGained(FocusEvent event) {
				oldSearchAction();
			}

			public void focusLost(FocusEvent event) {
			}
		});
	}

	/**
	 * jump to next rep and show first time
	 */
	private void actRepAction() {
		// Tries reps upward from actRepIndex, wrapping from 43 to 1, until getRep succeeds or
		// every index has been tried. For example, starting at 42 with 42 and 43 unset, it wraps
		// and loads rep 1. If none loads, actRepIndex ends back at its start value.
		try {
			int oldRepIndex = actRepIndex;
			boolean repOk;
			// find next rep which exists:
			do {
				repOk = getRep();
				if (!repOk) {
					actRepIndex++;
					if (actRepIndex >= 44)
						actRepIndex = 1; // go to start
				}
			} while (!repOk && oldRepIndex != actRepIndex);

			if (repTitle != null) {
				// When this changes the selected title, the chooser's item listener fires; because
				// the index already matches, chooseRepAction does not reload the rep but still
				// resets and reapplies the search.
				repChoice.setSelectedItem(repTitle[actRepIndex]);
				repaint();
			}
		} catch (Exception e) {
			Log.write(2, getClass().getName(), "actRepAction", e);
		}
	}

	private void chooseRepAction(java.awt.event.ItemEvent event) {
		// new rep is chosen
		try {
			// Combo boxes also report DESELECTED for the old item; only the SELECTED event is
			// acted on.
			if (repTitle == null || event.getStateChange() != ItemEvent.SELECTED)
				return; // no data to select in this case
			searchField.requestFocus(); // direct the focus
			// The current search text is saved before newSearchAction clears the field, and
			// setNewSearchString applies it again to the newly loaded rep.
			saveNewSearchString();
			newSearchAction(false);
			for (int i = 1; i < 44; i++) {
				// Titles are matched by text and the loop does not stop at a match, so if two reps
				// share a title the last matching index ends up loaded.
				if (event.getItem().equals(repTitle[i])) {
					if (i != actRepIndex) { // only if different to old rep action
						actRepIndex = i;
						getRep();
					}
				}
			}
			setNewSearchString();
			RepMainFrame.getRepInstance().setMainRubric(null);
			oldSearchAction();
		} catch (Exception e) {
			Log.write(2, getClass().getName(), "chooseRepAction", e);
		}
	}

	private void chooseLevelAction(java.awt.event.ItemEvent event) {
		// new level is chosen
		if (!hierarchicActionAllowed) // the next selected action is allowed. This prevents
			return; // executing this method while building up the hierarchic level list.
		try {
			boolean rep = false;

			if (event.getStateChange() == ItemEvent.SELECTED)
				rep = true;
			if (!rep)
				return; // no data to select in this case
			// A newly selected level reruns the search for that level from its stored string and
			// root.
			setNewSearchString();
		} catch (Exception e) {
			Log.write(2, getClass().getName(), "chooseRepAction", e);
		}
	}

	/**
	 * choose and show rep by rep index
	 *
	 * @param repNr
	 *            rep index with 1 for table #1 ...
	 */
	protected void chooseRepAction(int repNr) {
		try {
			// Sets the wanted rep and lets actRepAction load it, moving on to the next working rep
			// if this one fails.
			actRepIndex = repNr;
			actRepAction();
		} catch (Exception e) {
			Log.write(2, getClass().getName(), "chooseRepAction", e);
		}
	}

	/**
	 * get all header info from the selected rep file. Ask for and set
	 * hierarchic settings.
	 *
	 * @return rep file exists
	 */
	boolean getRep() {
		try {
			// Returns false with no side effects when the rep has no title; past this point the
			// main frame and the user's input search thread are switched to this rep even if its
			// header then turns out to be missing.
			if (repTitle[actRepIndex] == null || repTitle[actRepIndex].length() == 0)
				return false; // no rep activated
			RepMainFrame.getRepInstance().changeRepAction(actRepIndex);
			SearchThread searchThread = User.instance().getNewInputSearchThread(actRepIndex);
			// get header of new rep only if it exists:
			if (!searchThread.getRepHeader())
				return false; // no header exists

			if (searchThread.isHierarchic()) {
				// The level chooser's listener is blocked while its items are rebuilt, because
				// removeAllItems and addItem fire selection events; each level's string and root
				// start empty.
				hierarchicActionAllowed = false;
				isHierarchicSearch = User.instance().getProperty("ShowHierarchic", false);
				String[] levelTitles = searchThread.getHierarchicLevels();
				hierarchicChoice.removeAllItems();
				if (levelTitles != null) {
					hierarchicSearchStrings = new String[levelTitles.length];
					hierarchicRoot = new Rubric[levelTitles.length];
					for (int i = 0; i < levelTitles.length; i++) {
						if (levelTitles[i].length() > 0) {
							hierarchicSearchStrings[i] = "";
							hierarchicRoot[i] = null;
							hierarchicChoice.addItem(levelTitles[i]);
						}
					}
					hierarchicChoice.setSelectedIndex(0);
				}
				hierarchicActionAllowed = true;
			} else
				isHierarchicSearch = false;
			// showHierarchicPanelAndSetVar makes the final decision on isHierarchicSearch and
			// shows or hides the level panel to match.
			showHierarchicPanelAndSetVar();

			RepMainFrame.getRepInstance().setMenuEnables(null);
			// The rep file is loaded on a separate thread so the window stays responsive;
			// afterwards the main frame is told the first load is done, a memory failure is
			// reported in the status label, and the rep chooser is enabled.
			new Thread("loaderThread") {
				@Override
				public void run() {
					User.instance().getInputSearchThread().getRepFile();
					RepMainFrame.getRepInstance().setFirstLoadDone(); // first rep loaded
					if (User.instance().getInputSearchThread().getRepFile().isMemoryException()) {
						statusField.setText("Memory Exception");
					}
					repChoice.setEnabled(true); // first rep loaded
				}
			}.start();
			return true;
		} catch (Exception e) {
			Log.write(2, getClass().getName(), "getRep", e);
			return false;
		}
	}

	public void showHierarchicPanelAndSetVar() {

		// SHOW OR NOT
		if (User.instance().getInputSearchThread().isHierarchic()
				&& User.instance().getProperty("ShowHierarchic", false)) {
			// The panel goes into the north panel's center, under the field row; the layout calls
			// after this make adding or removing it visible at once.
			northPanel.add(hierarchicPanel, BorderLayout.CENTER);
			isHierarchicSearch = true;
		} else {
			northPanel.remove(hierarchicPanel);
			isHierarchicSearch = false;
		}
		getContentPane().doLayout();
		getContentPane().invalidate();
		getContentPane().validate();
	}

	/**
	 * Copy the selected source string into the clip board.
	 */
	void copyToClipboard() {
		try {
			// At most 100 lines are copied, or 999999 for a super user. With two or more selected
			// rows only those are copied, in the form getShowRubric(false); otherwise the whole
			// list is copied as its cells show it.
			StringBuilder sbuffer = new StringBuilder("");
			int max = 100;
			if (User.instance().isSuperUser())
				max = 999999;
			// use multiple selection first
			List<Rubric> rubrics = getSelectedRubrics();
			if (rubrics != null && rubrics.size() > 1) {
				for (int i = 0; i < rubrics.size() && i < max; i++) {
					sbuffer.append(((Rubric) rubrics.get(i)).getShowRubric(false)).append("\n");
				}
			} else // otherwise all lines
			{
				for (int i = 0; i < showList.getModel().getSize() && i < max; i++) {
					sbuffer.append(showList.getModel().getElementAt(i).getShowRubric(!isHierarchicSearch)).append("\n");
				}
			}
			StringSelection source = new StringSelection(sbuffer.toString());
			this.getToolkit().getSystemClipboard().setContents(source, null);
		} catch (Exception e) {
			Log.write(2, getClass().getName(), "copyToClipboard", e);
		}
	}

	@Override
	public void requestFocus() {
		// Until initFrame has built the field and the list, this falls back to the frame's default
		// behaviour.
		if (searchField == null || showList == null) {
			super.requestFocus();
			Log.write(5, getClass().getName(), "super.requestFocus");
			return;
		}
		if (showList.hasFocus())
			return; // no change to focus is allowed
		if (showList.getModel() == null || showList.getModel().getSize() <= 0) {
			Log.write(5, getClass().getName(), "searchField.requestFocus");
			searchField.requestFocusInWindow();
			return;
		}
		Log.write(5, getClass().getName(), "showList.requestFocus");
		showList.requestFocusInWindow();
	}

	private void searchFieldKeyPressed(KeyEvent event) {

		try {
			// Ctrl and Alt combinations skip the plain key handling and go only to the Ctrl
			// shortcuts below.
			selectResult = false;
			if (!event.isConsumed() && !event.isControlDown() && !event.isAltDown()) {
				// look for special keys:
				char keyChar = event.getKeyChar();
				switch (keyChar) {
					// Enter, like Down below, moves focus into the result list through showAction;
					// Escape and Delete clear the search.
					case KeyEvent.VK_ENTER -> {
						event.consume();
						showAction();
					}
					case KeyEvent.VK_ESCAPE -> {
						event.consume();
						newSearchAction(true);
					}
					case KeyEvent.VK_DELETE -> {
						event.consume();
						newSearchAction(true);
					}
					default -> {
						if (fxKeyEvent(event))
							event.consume();
						else if (keyChar == KeyEvent.CHAR_UNDEFINED || keyChar == '\0') { // maybe function key or down key
							switch (event.getKeyCode()) {
								case KeyEvent.VK_DOWN, KeyEvent.VK_KP_DOWN -> { // jump from input field down
								event.consume();
								showAction();
								}
							}
						}
					}
				}
			}
			// Ctrl-C copying is checked for every key in the field, even after a case above
			// consumed the key.
			bothKeyPressedCtrl(event);
		} catch (Exception e) {
			Log.write(2, getClass().getName(), "searchFieldKeyEvents", e);
		}
	}

	private void resultListKeyPressed(KeyEvent event) {
		try {
			selectResult = false;
			if (!event.isConsumed() && !event.isControlDown() && !event.isAltDown()) {
				// look for special keys:
				char keyChar = event.getKeyChar();
				switch (keyChar) {
					// Backspace in the list removes the last character of the search text and
					// searches again, so abc becomes ab; focus goes back to the field.
					case KeyEvent.VK_BACK_SPACE -> {
						event.consume();
						oldSearchAction();
						if (searchField.getText().length() > 0) {
							newSearchString = searchField.getText().substring(0, searchField.getText().length() - 1);
							setNewSearchString();
						}
					}
					case KeyEvent.VK_TAB -> { // jump from list into input field
						event.consume();
						oldSearchAction();
					}
					case KeyEvent.VK_ENTER -> {
						event.consume();
						selectForCaseResult();
					}
					case KeyEvent.VK_ESCAPE -> {
						event.consume();
						newSearchAction(true);
					}
					case KeyEvent.VK_DELETE -> {
						event.consume();
						newSearchAction(true);
					}
					case KeyEvent.VK_SPACE -> {
						event.consume();
						selectHierarchic(true);
					}
					case '+', KeyEvent.VK_PLUS -> {
						event.consume();
						selectHierarchicForCaseResult();
					}

					case '-' -> {
						event.consume();
						selectForCaseResult(true);
					}

					default -> {
						if (fxKeyEvent(event))
							event.consume();
						else if (keyChar == KeyEvent.CHAR_UNDEFINED || keyChar == '\0') { // maybe function key or left key
							switch (event.getKeyCode()) {
								case KeyEvent.VK_LEFT, KeyEvent.VK_KP_LEFT -> { // go back one level
								// Left clears the field; if the field was already empty,
								// newSearchAction also moves the chooser one level up, and
								// selectResult makes the new result select its first row. At level
								// 0 nothing happens.
								event.consume();
								if (hierarchicChoice.getSelectedIndex() > 0) {
									selectResult = true;
									newSearchAction(false);
								}
								}
								case KeyEvent.VK_RIGHT, KeyEvent.VK_KP_RIGHT -> { // go into hierarchical
								event.consume();
								// Right goes one level down into the selected rubric without
								// adding it to the case result.
								selectResult = true;
								selectHierarchic(false);
								}
								case KeyEvent.VK_UP, KeyEvent.VK_KP_UP -> { // go out to input field
								// Up leaves the list only from the first row; on other rows the
								// list moves its selection as usual.
								if (showList.getSelectedIndex() == 0) {
									event.consume();
									searchField.requestFocus(); // put search field into focus
								}
								}
							}
						} else if (Character.isLetterOrDigit(keyChar) || Character.isSpaceChar(keyChar) || keyChar == '-'
								|| keyChar == '_') { // new search string -> new field input
							// A letter, digit or underscore typed in the list starts a new search
							// with that character. Any existing search is cleared first, the
							// character is held in newSearchString, and setNewSearchString applies
							// it later. The Thread object serves only as a Runnable here, so its
							// pause runs on the event thread.
							event.consume();
							if (searchField.getText().length() > 0)
								newSearchAction(false);
							newSearchString = "" + event.getKeyChar();
							SwingUtilities.invokeLater(new Thread(() -> {
								try {
									Thread.sleep(50); /* wait for searchField event to come first */
								} catch (InterruptedException ex) {
								}
								setNewSearchString();
							}));
						}
					}
				}
			}
			// In the list, Ctrl-C is checked only when no earlier case consumed the key.
			if (!event.isConsumed())
				bothKeyPressedCtrl(event);
		} catch (Exception e) {
			Log.write(2, getClass().getName(), "resultListKeyEvents", e);
		}
	}

	private void bothKeyPressedCtrl(KeyEvent event) {
		// mainMenuGetCtrlChar gives a positive character for Ctrl shortcuts; only C is handled
		// here, for copying.
		char ctrlChar = RepMainMenu.mainMenuGetCtrlChar(event);
		if (ctrlChar > 0) {
			switch (ctrlChar) {
				case 'C' -> {
					event.consume();
					copyToClipboard();
				}
			}
		}
	}

	private boolean fxKeyEvent(KeyEvent event) {
		// F1 opens context help, and F2 to F12 are mapped to rep numbers by RepUtil.getRepIndex. A
		// mapped key is reported as handled, and so consumed, even when that rep has no title and
		// nothing changes; unmapped and other keys return false.
		int repIndex = -1;
		switch (event.getKeyCode()) {
			case KeyEvent.VK_F1 -> {
				RepMainFrame.getRepInstance().helpContextAction("RubrikEingabe");
				return true;
			}
			case KeyEvent.VK_F2 -> repIndex = RepUtil.getRepIndex("F2");
			case KeyEvent.VK_F3 -> repIndex = RepUtil.getRepIndex("F3");
			case KeyEvent.VK_F4 -> repIndex = RepUtil.getRepIndex("F4");
			case KeyEvent.VK_F5 -> repIndex = RepUtil.getRepIndex("F5");
			case KeyEvent.VK_F6 -> repIndex = RepUtil.getRepIndex("F6");
			case KeyEvent.VK_F7 -> repIndex = RepUtil.getRepIndex("F7");
			case KeyEvent.VK_F8 -> repIndex = RepUtil.getRepIndex("F8");
			case KeyEvent.VK_F9 -> repIndex = RepUtil.getRepIndex("F9");
			case KeyEvent.VK_F10 -> repIndex = RepUtil.getRepIndex("F10");
			case KeyEvent.VK_F11 -> repIndex = RepUtil.getRepIndex("F11");
			case KeyEvent.VK_F12 -> repIndex = RepUtil.getRepIndex("F12");
		}
		if (repIndex >= 0) {
			if (repTitle[repIndex].length() > 0)
				chooseRepAction(repIndex);
			return true;
		}
		return false;
	}

	/**
	 * Search string waiting to be applied by setNewSearchString, which empties it again; empty
	 * means nothing is pending.
	 */
	private String newSearchString = "";

	/**
	 * save the actual search field string.
	 */
	private void saveNewSearchString() {
		// In hierarchic mode the pending string is the level strings joined by
		// setHierarchicStrings; otherwise it is the field text.
		if (isHierarchicSearch)
			setHierarchicStrings();
		else
			newSearchString = searchField.getText();
	}

	/**
	 * search with stored new search field string.
	 */
	private void setNewSearchString() {
		// Plain mode searches with the current field text; setting the field to the pending string
		// then fires the document listener, which searches again with that string. With nothing
		// pending in plain mode, no search starts. Hierarchic mode stores a non-empty pending
		// string as the current level's string and searches that level under its root; with no
		// level selected, nothing is searched.
		if (newSearchString.length() > 0 && !isHierarchicSearch) {
			searchNow(PLAIN_SEARCH, searchField.getText(), null);
			if (!newSearchString.equals(searchField.getText()))
				searchField.setText(newSearchString);
		} else if (isHierarchicSearch) {
			int actLevel = hierarchicChoice.getSelectedIndex();
			if (actLevel >= 0) {
				if (newSearchString.length() > 0)
					hierarchicSearchStrings[actLevel] = newSearchString;
				searchNow(actLevel, hierarchicSearchStrings[actLevel], hierarchicRoot[actLevel]);
				if (!searchField.getText().equals(hierarchicSearchStrings[actLevel]))
					searchField.setText(hierarchicSearchStrings[actLevel]);
			}
		}
		newSearchString = "";
		searchField.setCaretPosition(searchField.getText().length()); // cursor to the end
		searchField.requestFocus(); // direct the focus
	}

	protected void searchAgain() {
		// Reloads the current rep, which also gives it a new input search thread, then keeps the
		// search text, clears the search and applies the text again.
		getRep();
		saveNewSearchString();
		newSearchAction(false);
		setNewSearchString();
	}

	private void mainKeyPressed(java.awt.event.KeyEvent event) {
		try {
			char ctrlChar = RepMainMenu.mainMenuGetCtrlChar(event);
			// Ctrl-I opens the data info; any other Ctrl character, or none, goes to the main
			// menu's handler.
			switch (ctrlChar) {
				case 'I' -> {
					event.consume();
					RepMainFrame.getRepInstance().infoDataAction();
				}
				default -> RepMainMenu.mainMenuActionDone(event, ctrlChar);
			}
		} catch (Exception e) {
			Log.write(2, getClass().getName(), "keyEvents", e);
		}
	}

	private void startSearch() {
		try {
			// Plain mode searches the field text; hierarchic mode first records the text as the
			// current level's string, then searches that level under its root. Failures, such as
			// having no selected level, are logged rather than thrown.
			if (!isHierarchicSearch)
				searchNow(PLAIN_SEARCH, searchField.getText(), null);
			else {
				int actLevel = hierarchicChoice.getSelectedIndex();
				hierarchicSearchStrings[actLevel] = searchField.getText();
				searchNow(actLevel, hierarchicSearchStrings[actLevel], hierarchicRoot[actLevel]);
			}
		} catch (Exception e) {
			Log.write(2, getClass().getName(), "searchFieldTextValueChanged", e);
		}
	}

	/**
	 * Does list contain selectable entries?
	 *
	 * @return true if selectable entries exist
	 */
	protected boolean hasShowListEntries() {
		return (showListModel.getSize() > 0);
	}

	/**
	 * Returns the lowest selected row, mapped through getByRubricIndex, or null when the list is
	 * empty or nothing is selected.
	 */
	protected Rubric getSelectedRubric() {
		if (hasShowListEntries()) {
			int index = showList.getSelectedIndex(); // selected index in view list
			if (index >= 0)
				return showListModel.getByRubricIndex(index); // index in original rubrics list
		}
		return null;
	}

	// get all selected rubrics
	// return null if the list is empty or nothing is selected
	private List<Rubric> getSelectedRubrics() {
		// Each selected row is mapped through getByRubricIndex, in ascending row order.
		if (hasShowListEntries()) {
			int[] multiSelect = showList.getSelectedIndices();
			if (multiSelect != null && multiSelect.length > 0) {
				ArrayList<Rubric> rubrics = new ArrayList<Rubric>();
				for (int i : multiSelect) {
					rubrics.add(showListModel.getByRubricIndex(i));
				}
				return rubrics;
			}
		}
		return null;
	}

	/** @return current search string in the input field */
	protected String getSearchString() {
		return searchField.getText();
	}

	/**
	 * Resets the search and clears the search field.
	 *
	 * @param refocus
	 *            return to search field
	 */
	protected void newSearchAction(boolean refocus) {
		// The text is read before clearing because an empty field decides whether to step a level
		// back. Clearing the field fires the document listener, which starts a search with the
		// empty string.
		String actSearch = searchField.getText();
		SearchThread searchThread = User.instance().resetInputSearchThread();
		getAndShowSearchResult();
		searchField.setText("");
		setNewTitleText(null);
		RepMainFrame.getRepInstance().setMainRubric(null);
		if (searchThread != null) {
			// In hierarchic mode, with an already empty field above level 0, that level and every
			// deeper one lose their string, root and root label, and the chooser moves up one
			// level. For example, at level 2 of 4 this resets levels 2 and 3 and selects level 1.
			if (isHierarchicSearch && actSearch.length() == 0) {
				int actLevel = hierarchicChoice.getSelectedIndex();
				if (actLevel > 0) {
					String[] levelTitles = searchThread.getHierarchicLevels();
					for (int i = actLevel; i < levelTitles.length; i++) {
						hierarchicSearchStrings[i] = "";
						hierarchicRoot[i] = null;
						hierarchicChoice.removeItemAt(i);
						hierarchicChoice.insertItemAt(searchThread.getHierarchicLevels()[i], i);
					}
					actLevel--;
					hierarchicChoice.setSelectedIndex(actLevel);
				}
				setNewSearchString(); // just to update the search state
			}
		}
		if (refocus)
			searchField.requestFocus();
	}

	protected void newCaseAction() {
		setNewTitleText(null);
	}

	protected void oldSearchAction() {
		try {
			searchField.requestFocus();
		} catch (Exception e) {
			Log.write(2, getClass().getName(), "oldSearchAction", e);
		}
	}

	/**
	 * Action for changes in hierarchic enable menu settings
	 */
	protected void setHierarchicSearch() {
		// Relies on isHierarchicSearch already holding the new mode, and stops running searches
		// first. Turning levels on copies the field text into level 0 if that level is empty;
		// turning them off joins the level strings into the pending string; setNewSearchString
		// then searches in the new mode.
		hierarchicChoice.setEnabled(isHierarchicSearch);
		User.instance().getInputSearchThread().stopThreads();
		if (isHierarchicSearch) {
			if (searchField.getText().length() > 0 && hierarchicSearchStrings != null
					&& (hierarchicSearchStrings[0] == null || hierarchicSearchStrings[0].length() == 0))
				hierarchicSearchStrings[0] = searchField.getText();
		} else {
			setHierarchicStrings();
		}
		setNewSearchString(); // just to update the search state
	}

	private void setHierarchicStrings() {
		// Joins level 0 and every later non-empty level string with spaces, so heart, an empty
		// level and pain give heart pain. Nothing is set while level 0 has never been filled.
		if (hierarchicSearchStrings == null || hierarchicSearchStrings[0] == null)
			return;
		newSearchString = hierarchicSearchStrings[0];
		for (int i = 1; i < hierarchicSearchStrings.length; i++) {
			if (hierarchicSearchStrings[i] != null && hierarchicSearchStrings[i].length() > 0)
				newSearchString += " " + hierarchicSearchStrings[i];
		}
	}

	protected void showAction() {
		// With results, the status shows their count, focus moves into the list and row 0 is
		// selected if no row is; with none, focus stays in the field.
		if (showListModel.getSize() > 0) {
			statusField.setText(StringResource.getString("countField_show") + showListModel.getSize());
			showList.requestFocus();
			if (showList.getSelectedIndex() < 0)
				showList.setSelectedIndex(0);
		} else
			searchField.requestFocus(); // direct the focus
	}

	/**
	 * select selected rubric into hierarchic list
	 */
	protected void selectHierarchic(boolean doSelectCase) {

		// Going down needs a rubric with hierarchic entries and a deeper level. The rubric becomes
		// the next level's root, that level's label becomes its title plus the rubric text, every
		// deeper level is reset, and the search runs at the new level. For example, with three
		// levels, selecting X at level 0 makes X the root of level 1 and clears level 2. At the
		// deepest level such a rubric does nothing, and one without hierarchic entries goes to the
		// case result only when doSelectCase is set.
		Rubric selectedRubric = getSelectedRubric();
		if (selectedRubric == null)
			return;
		int actLevel = hierarchicChoice.getSelectedIndex();
		if (selectedRubric.hasHierarchic()) {
			if (actLevel < hierarchicSearchStrings.length - 1) {
				actLevel++;
				hierarchicRoot[actLevel] = selectedRubric;
				hierarchicChoice.removeItemAt(actLevel);
				SearchThread searchThread = User.instance().getInputSearchThread();
				hierarchicChoice.insertItemAt((searchThread.getHierarchicLevels()[actLevel] + " "
						+ hierarchicRoot[actLevel].getShowRubric(true)), actLevel);
				String[] levelTitles = searchThread.getHierarchicLevels();
				for (int i = actLevel + 1; i < levelTitles.length; i++) {
					hierarchicSearchStrings[i] = "";
					hierarchicRoot[i] = null;
					hierarchicChoice.removeItemAt(i);
					hierarchicChoice.insertItemAt(searchThread.getHierarchicLevels()[i], i);
				}
				hierarchicChoice.setSelectedIndex(actLevel);
				setNewSearchString();
			}
		} else if (doSelectCase) {
			selectForCaseResult();
		}
	}

	protected void selectForCaseResult() {
		selectForCaseResult(false);
	}

	/**
	 * select row(s) into case result e.g.
	 *
	 * @param remove
	 *            flag to invert selection and deselect rubrics
	 */
	private void selectForCaseResult(boolean remove) {
		try {
			// The lowest selected rubric decides the action. If it has values, every selected
			// rubric is passed to the main frame with the remove flag; if it has none but has
			// hierarchic entries in hierarchic mode, the list goes one level down instead.
			// Failures are logged at level 4.
			Rubric rubric = getSelectedRubric();
			if (rubric != null) {
				if (rubric.hasValues()) { // with result
					List<Rubric> rubrics = getSelectedRubrics();
					if (rubrics != null) {
						for (Rubric selectedRubric : rubrics) {
							RepMainFrame.getRepInstance().selectRubricAction(selectedRubric, remove);
						}
					}
				} else if (rubric.hasHierarchic() && isHierarchicSearch) {
					selectHierarchic(true);
				}
			}
		} catch (Exception e) {
			Log.write(4, getClass().getName(), "not in CaseResult", e);
		}
	}

	protected void selectHierarchicForCaseResult() {
		try {
			// The selected rubric and the entries returned by getHierarchicWithChildren are added
			// into one rubric, named by the plus join text, the key and the text, and that rubric
			// goes into the case result.
			Rubric selectedRubric = getSelectedRubric();
			if (selectedRubric != null) {
				Vector<Rubric> hierarchic = User.instance().getInputSearchThread()
						.getHierarchicWithChildren(selectedRubric);
				if (hierarchic != null) {
					Rubric hierarchicRubric = RubricUtil.combineRubrics(hierarchic,
							StringResource.getString("join_text_plus") + selectedRubric.getRubricKey() + "  "
									+ selectedRubric.getRubricTextOnly(),
							RubricUtil.CombineType.ADD);
					if (hierarchicRubric != null)
						RepMainFrame.getRepInstance().selectRubricAction(hierarchicRubric);
				}
			}
		} catch (Exception e) {
			Log.write(4, getClass().getName(), "selectHierarchicRubric", e);
		}
	}

	/**
	 * Sets the frame title.
	 * 
	 * @param specialTitle with value set special value or null (with case result -> result count, without -> search)
	 */
	protected void setNewTitleText(String specialTitle) {
		// A non-empty special title wins; otherwise the title shows the case result count when
		// there is one, or else the search label.
		if (specialTitle != null && specialTitle.length() > 0) {
			setTitle("jRep " + specialTitle);
			return;
		} else if (User.instance().getCaseResultLength() > 0) {
			setTitle("jRep " + User.instance().getCaseResultLength() + StringResource.getString("title_result"));
		} else {
			setTitle("jRep " + StringResource.getString("search_search"));
		}
	}

	/**
	 * return if action should be hierarchic
	 *
	 * @return is hierarchic
	 */
	protected boolean isHierarchic() {
		return isHierarchicSearch;
	}

	private void selectionChanged() {
		try {
			// Change and delete are disabled first and switched on again only for a real rubric
			// when a data path exists; for a rep that is edited externally, delete is allowed only
			// on changed rubrics. The main frame then shows the rubric and updates its menus,
			// getting null when the selection was cleared.
			int selectedIndex = showList.getSelectedIndex();
			Rubric rubric = null;
			if (selectedIndex != lastSelected) { // new selection index
				popChangeRubricMenuItem.setEnabled(false);
				popDeleteRubricMenuItem.setEnabled(false);
				lastSelected = selectedIndex;
				if (selectedIndex >= 0) {
					rubric = showListModel.getByRubricIndex(selectedIndex);
					if (rubric != null) {
						popHierarchicMenuItem.setEnabled(rubric.hasHierarchic());
						popPlusMenuItem.setEnabled(rubric.hasHierarchic());
						if (GetDataFile.getDataPath() != null) {
							popChangeRubricMenuItem.setEnabled(true);
							if (RepDataPool.getInstance().getRepFile(actRepIndex).isEditExtern())
								popDeleteRubricMenuItem.setEnabled(rubric.isChanged());
							else
								popDeleteRubricMenuItem.setEnabled(true);
						}

						RepMainFrame.getRepInstance().showSelectedRubric(rubric);
					}
				}
				RepMainFrame.getRepInstance().setMenuEnables(rubric);
			}
		} catch (Exception e) {
			Log.write(2, getClass().getName(), "selectionChanged", e);
		}
	}

	/**
	 * Shared with the search and show threads: searching is true while a search thread runs, and
	 * oldLevel with oldSearchString record the last search started, so the same level and string
	 * do not start another one.
	 */
	private boolean searching = false;
	private int oldLevel = 0;
	private String oldSearchString = "";

	/**
	 * Search with a thread, but for each level only one thread.
	 * Shows the search state.
	 */
	private void searchNow(int actLevel, String newSearchString, Rubric root) {
		Log.write(5, getClass().getName(),
				"search now: '" + newSearchString + "' level: " + actLevel + " root: '" + root + "'");

		if (newSearchString == null) {
			Log.write(2, getClass().getName(), "newSearchString null");
			return;
		}
		SearchThread searchThread = User.instance().getInputSearchThread();
		if (searchThread == null) {
			Log.write(3, getClass().getName(), "searchThread null");
			return;
		}
		// If the string changed and the search thread accepts it through changeSearchString, it is
		// only recorded and no new thread starts; because oldSearchString is updated, a later call
		// with the same level and string starts none either.
		if (!oldSearchString.equals(newSearchString)) {
			if (searchThread.changeSearchString(newSearchString)) {
				oldSearchString = newSearchString;
				return;
			}
		}
		// While a search is still running, the call pauses once for 39 ms and then goes on; it
		// does not wait for that search to end.
		if (searching) {
			try {
				Thread.sleep(39L);
			} catch (InterruptedException e) {
			}
		}
		searching = true;
		if (oldLevel != actLevel || !oldSearchString.equals(newSearchString)) {
			oldLevel = actLevel;
			oldSearchString = newSearchString;
			// Runs the plain or level search, clears searching and, if the search reports it is
			// ready, shows the result on the event thread.
			new Thread("searchThread") {
				@Override
				public void run() {
					boolean ready = true;
					if (actLevel == PLAIN_SEARCH) // normal search
						ready = User.instance().getInputSearchThread().searchWithString(newSearchString);
					else
						ready = User.instance().getInputSearchThread().searchWithString(actLevel, newSearchString,
								root);
					searching = false;
					if (ready) {
						SwingUtilities.invokeLater(() -> getAndShowSearchResult());
					}
				}
			}.start();

			// While searching is set, this refreshes the menus and puts the running count and text
			// into the status label, polling at most 200 times with 56 ms pauses, about 11 seconds
			// in all.
			new Thread("showThread") {
				@Override
				public void run() {
					for (int i = 0; searching && i < 200; i++) {
						RepMainFrame.getRepInstance().setMenuEnables(null);
						try {
							Thread.sleep(56L);
						} catch (InterruptedException e) {
						}
						if (searching) {
							int count = User.instance().getInputSearchThread().getRunCount();
							if (count >= 0)
								SwingUtilities.invokeLater(() -> {
									String text = User.instance().getInputSearchThread().getRunText();
									statusField.setText(count + " " + text);
								});
						}
					}
				}
			}.start();
		}
	}

	/**
	 * Is executed when the search thread is ready to show the search result.
	 * Normally this comes with invokeLater.
	 */
	private void getAndShowSearchResult() {
		// Without run text no search has produced output, so an unknown count and an empty model
		// are shown. Otherwise the count and text are shown, with a fixed prefix when the result
		// is partial, and a new model wraps the result; replacing the model clears the list
		// selection.
		String text = User.instance().getInputSearchThread().getRunText();
		if (text != null) {
			int count = User.instance().getInputSearchThread().getRunCount();
			String showText = count + " " + text;
			if (User.instance().getInputSearchThread().getSearchResult().isPartial())
				showText = "250000 / " + showText;
			statusField.setText(showText);
			showListModel = new InputListModel(User.instance().getInputSearchThread().getSearchResult());
		} else {
			statusField.setText(StringResource.getString("countField_rubric") + " ?");
			showListModel = new InputListModel(null);
		}
		showList.setModel(showListModel);
		if (hasShowListEntries()) {
			setNewTitleText(null);
		}

		// select the first entry if requested by an action:
		if (selectResult && showList.getModel().getSize() > 0) {
			selectResult = false;
			showList.requestFocus();
			showList.setSelectedIndex(0);
		}
	}

	/**
	 * Combine selected rubrics or all rubrics with an action.
	 * 
	 * @param type combine type
	 */
	private void combineAll(RubricUtil.CombineType type) {
		// Runs off the event thread. With more than one selected rubric only those are combined;
		// otherwise the whole list is. CaseUiImpl combines them by the given type under the search
		// text, and the main frame receives the combined line.
		new Thread("combineAllThread") {
			@Override
			public void run() {
				List<Rubric> rubrics = getSelectedRubrics();
				if (rubrics.size() <= 1) {
					rubrics = showListModel.getAllRubrics();
				}
				CaseUiImpl task = new CaseUiImpl(rubrics, searchField.getText());
				task.finishResults(type);
				RepMainFrame.getRepInstance().addCombinedLine(task.getResultRubric());
			}
		}.start();
	}

	@Override
	public void activatedAction() {
		// On activation the main frame switches back to this frame's rep, once a search thread
		// exists.
		if (User.instance().getInputSearchThread() != null)
			RepMainFrame.getRepInstance().changeRepAction(actRepIndex);
		super.activatedAction();
	}

	/**
	 * Empty override, so closing this frame runs none of the inherited closeAction.
	 */
	@Override
	public void closeAction() {
	}

}
