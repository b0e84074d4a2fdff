/*
 * An internal frame that searches the selected repertory for the rubrics of one chosen remedy at a
 * chosen value digit (1–9), lists them and can narrow the list with a text filter. Choosing a
 * repertory, remedy or value goes through checkNewSearch to searchByValueNow, which runs the
 * user's value search thread in the background; typing in the filter goes through searchNow. Both
 * paths end in getAndShowSearchResult on the event thread, which replaces the list model. A
 * volatile searching flag is shared between the event thread and the worker and progress threads.
 * The last search criteria are remembered so that repeated identical searches are skipped.
 * Popup-menu items and keys pass the selected rubrics on to the main frame's actions.
 */
package ch.steph.repui;

import ch.steph.apputil.MdiNormalFrame;
import ch.steph.apputil.StringResource;
import ch.steph.apputil.User;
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
import java.awt.Component;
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
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class InputValue extends MdiNormalFrame {
    private static final long serialVersionUID = 1L;
    /**
     * Both items start disabled and are enabled by selectionChanged, and only when a data path is
     * available.
     */
    private JMenuItem popChangeRubricMenuItem;
    private JMenuItem popDeleteRubricMenuItem;
    /**
     * Position 0 is an empty entry and positions 1.. mirror columnTitle[1..], so a combo index
     * equals a column index. Selecting the empty entry sets actMedi to "", which stops
     * checkNewSearch from searching.
     */
    private JComboBox<String> mediChoice;
    /**
     * Holds the digits "1" to "9", so combo index i stands for digit i+1. The index is stored
     * under "initSearchValue" and restored on the next open.
     */
    private JComboBox<String> valueChoice;
    /**
     * Shows the hit count with the search thread's run text, or "-" when there are no hits.
     */
    private JLabel statusField;
    /**
     * Lists only non-empty titles, so a combo position does not equal a repertory index.
     * chooseRepAction maps the chosen title string back to its index.
     */
    private JComboBox<String> repChoice;
    protected JList<Rubric> showList;
    private JScrollPane showListPane;
    protected JPopupMenu showListPopupMenu;
    /**
     * Replaced with a new model for every result in getAndShowSearchResult. The cell renderer
     * reads this field on each paint, so it always sees the current model.
     */
    private InputListModel showListModel;
    /**
     * Indexed 1..43 by every loop here; fxKeyEvent also looks up indices returned by
     * RepUtil.getRepIndex.
     */
    private String[] repTitle;
    private String[] columnTitle;  //  Index 0 wird nicht als Medikament verwendet
    /**
     * showAction moves focus into the list only while this is positive; otherwise focus goes back
     * to the remedy combo.
     */
    protected int showCount = 0;
    /**
     * When true, the next shown result focuses the list and selects its first row once, then the
     * flag is cleared.
     */
    private boolean doSelect;
    /**
     * Last lead index seen by selectionChanged, so events that leave the lead row unchanged are
     * ignored; -1 means nothing is selected.
     */
    private int lastSelected = -1;

    /**
     * Aktuell ausgewaehltes Repertorium mit Index 1..43
     */
    private int actRepIndex;

    /**
     * Aktuell ausgewaehltes Medikament.
     */
    private String actMedi = "";
    /**
     * The digit string from valueChoice; only its first character is passed to loadWithValue.
     */
    private String actValue = "";
    /**
     * searchMedi, searchValue and searchRepIndex keep the criteria of the last started value
     * search. searchByValueNow returns early when all three match the current ones, and
     * searchAgain clears searchMedi so that no match is possible.
     */
    private String searchMedi = "";
    private String searchValue = "";
    private int searchRepIndex = -1;
    /**
     * Text zum Filtern der Rubriken.
     */
    private JTextField searchField;

    /**
     * The "cInputValue" user property counts how often this frame is opened. The steps run in
     * order: initFrame builds the components, initProgram opens a repertory and fills the remedy
     * combo, and only then are the remaining listeners added.
     */
    public InputValue(int actRepIndex) {
        super(true, "", 3, "inp2");
        User.instance().setProperty("cInputValue", User.instance().getProperty("cInputValue", 0) + 1);
        this.setFrameIcon(IconUtil.getImageIcon(this, "icon/1.gif"));
        this.actRepIndex = actRepIndex;
        initFrame();
        initProgram();
        // Added after initProgram, so the repChoice item listener does not see the initial
        // setSelectedItem made by actRepAction.
        addAllListener();
        // The overridden requestFocus sends focus to the list when it has rows and to the remedy
        // combo otherwise.
        this.requestFocus();
        Log.write(4, this.getClass().getName(), "jRep run");
    }


    /**
     * Neue JComboBox fuer die Auswahl des Repertoriums.
     * Achtung: Es werden nur die vorhandenen Repertorien im Choice aufgelistet !
     * .
     */
    private void initFrame() {
        // Passing null sets the default title built from "menu_med_x".
        setTitleText(null);

        getContentPane().setLayout(new BorderLayout());

        //  PopupMenu
        showListPopupMenu = new JPopupMenu();
        JMenuItem menuItem1 = new JMenuItem(StringResource.getString("menu_search_select"));
        menuItem1.addActionListener(e -> selectForCaseResult());
        MenuHint.set(MenuHint.SHORTCUT.Enter, menuItem1);
        showListPopupMenu.add(menuItem1);
        menuItem1 = new JMenuItem(StringResource.getString("menu_search_sel_0"));
        // The same action as the '-' key: the rubric is passed on with noWert set to true.
        menuItem1.addActionListener(e -> selectForCaseResult(true));
        MenuHint.set('-', menuItem1);
        showListPopupMenu.add(menuItem1);
        showListPopupMenu.addSeparator();
        menuItem1 = new JMenuItem(StringResource.getString("menu_rubric_show"));
        menuItem1.addActionListener(e -> RepMainFrame.getRepInstance().rubricAction());
        showListPopupMenu.add(menuItem1);
        menuItem1 = new JMenuItem(StringResource.getString("menu_search_export"));
        menuItem1.addActionListener(e -> RepMainFrame.getRepInstance().exportRubricAction());
        showListPopupMenu.add(menuItem1);
        showListPopupMenu.addSeparator();
        menuItem1 = new JMenuItem(StringResource.getString("menu_list_copy"));
        // Uses the platform's menu shortcut modifier, so this is Ctrl+C or its platform
        // equivalent; mainKeyPressed also handles the shortcut through the main menu's control
        // character.
        menuItem1.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false));
        menuItem1.addActionListener(e -> copyToClipboard());
        showListPopupMenu.add(menuItem1);
        showListPopupMenu.addSeparator();
        //
        this.popChangeRubricMenuItem = new JMenuItem(StringResource.getString("rep_change"));
        this.popChangeRubricMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_K, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false));
        this.popChangeRubricMenuItem.addActionListener(e -> RepMainFrame.getRepInstance().changeActRubric());
        // Disabled until selectionChanged finds a selected rubric and a data path.
        this.popChangeRubricMenuItem.setEnabled(false);
        showListPopupMenu.add(popChangeRubricMenuItem);
        this.popDeleteRubricMenuItem = new JMenuItem(StringResource.getString("rep_delete"));
        this.popDeleteRubricMenuItem.addActionListener(e -> RepMainFrame.getRepInstance().deleteRubric());
        this.popDeleteRubricMenuItem.setEnabled(false);
        showListPopupMenu.add(popDeleteRubricMenuItem);
        //
        JMenuItem menuItem2 = new JMenuItem(StringResource.getString("rep_comb_add"));
        // The four combine items differ only in the RubricUtil.CombineType passed to combineAll.
        menuItem2.addActionListener(e -> combineAll(RubricUtil.CombineType.ADD));
        menuItem2.setEnabled(true);
        showListPopupMenu.add(menuItem2);
        //
        menuItem2 = new JMenuItem(StringResource.getString("rep_comb_sub"));
        menuItem2.addActionListener(e -> combineAll(RubricUtil.CombineType.SUB));
        menuItem2.setEnabled(true);
        showListPopupMenu.add(menuItem2);
        //
        menuItem2 = new JMenuItem(StringResource.getString("rep_comb_count"));
        menuItem2.addActionListener(e -> combineAll(RubricUtil.CombineType.COUNT));
        menuItem2.setEnabled(true);
        showListPopupMenu.add(menuItem2);
        // Same label as the count item with " max 4" appended; it selects COUNT4.
        menuItem2 = new JMenuItem(StringResource.getString("rep_comb_count") + " max 4");
        menuItem2.addActionListener(e -> combineAll(RubricUtil.CombineType.COUNT4));
        menuItem2.setEnabled(true);
        showListPopupMenu.add(menuItem2);

        //  oben, mit Such-Entry fuer Rubrics und Status
        JPanel panelNorth = new JPanel();
        panelNorth.setLayout(new BorderLayout());

        //  Medikamenten- und Wertauswahl
        JPanel panelNWW = new JPanel();
        panelNWW.setLayout(new BorderLayout());
        panelNorth.add(panelNWW, BorderLayout.WEST);
        //
        if (User.instance().getCaseResult() != null) {
            this.actMedi = User.instance().getCaseResult().getValueAt(0, 1);
        }
        this.mediChoice = new JComboBox<>();
        this.mediChoice.addItem("");
        this.mediChoice.addItemListener(this::chooseMediAction);
        panelNWW.add(this.mediChoice, BorderLayout.WEST);
        JLabel label1 = new JLabel(" " + StringResource.getString("medicomp_from") + " ", SwingConstants.CENTER);
        panelNWW.add(label1, BorderLayout.CENTER);
        this.valueChoice = new JComboBox<>();
        this.valueChoice.addItem("1");
        this.valueChoice.addItem("2");
        this.valueChoice.addItem("3");
        this.valueChoice.addItem("4");
        this.valueChoice.addItem("5");
        this.valueChoice.addItem("6");
        this.valueChoice.addItem("7");
        this.valueChoice.addItem("8");
        this.valueChoice.addItem("9");
        // The stored combo index; the default of 2 selects "3".
        this.valueChoice.setSelectedIndex(User.instance().getProperty("initSearchValue", 2));
        // actValue is set before the item listener is attached, so this initial selection is not
        // treated as a change and starts no search.
        actValue = (String) this.valueChoice.getSelectedItem();
        this.valueChoice.addItemListener(this::chooseValueAction);
        panelNWW.add(this.valueChoice, BorderLayout.EAST);

        //  Panel fuer Suche und Status
        JPanel panelNWC = new JPanel();
        panelNWC.setLayout(new BorderLayout());
        panelNorth.add(panelNWC, BorderLayout.CENTER);

        //  Suchinput-Feld
        this.searchField = new JTextField(6);
        this.searchField.setToolTipText(StringResource.getString("inputfield_tooltip"));
        panelNWC.add(this.searchField, BorderLayout.WEST);
        // Stays disabled until getAndShowSearchResult first receives hits; it then clears the
        // field and enables it.
        this.searchField.setEnabled(false);
        // Every insert, removal or attribute change runs searchNow with the field's whole current
        // text, so each keystroke can start a filter search.
        this.searchField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changedUpdate(DocumentEvent e) {
                searchFieldTextValueChanged(e);
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                searchFieldTextValueChanged(e);
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                searchFieldTextValueChanged(e);
            }
        });
        // Keys pressed in the filter field go through the same mainKeyPressed handler as the rest
        // of the frame.
        this.searchField.addKeyListener(new KeyListener() {

            @Override
            public void keyTyped(KeyEvent e) {
            }

            @Override
            public void keyPressed(KeyEvent e) {
                Log.write(5, this.getClass().getName(), "A: " + e.paramString());
                mainKeyPressed(e);
            }

            @Override
            public void keyReleased(KeyEvent e) {
            }
        });

        this.showCount = 0;

        //  Statusfeld mit Anzahl der Treffer
        this.statusField = new JLabel("-", SwingConstants.CENTER);
        this.statusField.setHorizontalAlignment(SwingConstants.CENTER);
        panelNWC.add(this.statusField, BorderLayout.CENTER);

        //   jetzt die ausgewaehlten Repertorien anhaengen
        this.repTitle = User.instance().getRepTitles(true);
        Vector<String> v = new Vector<>();
        if (this.repTitle != null) {
            // Expects repTitle to hold non-null entries up to index 43; index 0 is skipped.
            for (int i = 1; i < 44; i++) {
                if (this.repTitle[i].length() > 0) {
                    v.add(this.repTitle[i]);
                }
            }
        }
        this.repChoice = new JComboBox<>(v);
        this.repChoice.setEditable(false);
        panelNorth.add(this.repChoice, BorderLayout.EAST);

        //  Ausgabeliste mit scrollbar
        showListPane = new JScrollPane();
        // Starts with a null search result, so the list is empty until the first search has
        // finished.
        showListModel = new InputListModel(null);
        showList = new JList<>(showListModel);
        showList.setFont(FontUtil.getChangedFont());
        //  Custom Renderer fuer die Rubriken-Zeilen
        showList.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                Rubric rubric = (Rubric) value;
                String rbT = rubric.getShowRubric(true);
                JComponent comp = (JComponent) super.getListCellRendererComponent(list, rbT, index, isSelected, cellHasFocus);
                return InputUtil.getCellRenderer(showListModel, comp, rubric, rbT, searchField.getText(), User.instance().getValueSearchThread().getSearchResult(), isSelected);
            }
        });
        // The list is placed in the viewport directly rather than passed to the JScrollPane
        // constructor.
        showListPane.getViewport().add(showList);

        getContentPane().add(panelNorth, BorderLayout.NORTH);
        getContentPane().add(showListPane, BorderLayout.CENTER);
    }

    private void initProgram() {
        actRepAction();
    }

    private void addAllListener() {

        //  Hauptfenster-Keylistener (falls mal kein FT-Field Fokus hat)
        KeyListener keyListener = new KeyListener() {
            @Override
            public void keyTyped(KeyEvent e) {
            }

            @Override
            public void keyPressed(KeyEvent e) {
                Log.write(5, this.getClass().getName(), e.paramString());
                mainKeyPressed(e);
            }

            @Override
            public void keyReleased(KeyEvent e) {
            }
        };
        addKeyListener(keyListener);
        getContentPane().addKeyListener(keyListener);
        this.mediChoice.addKeyListener(keyListener);
        this.valueChoice.addKeyListener(keyListener);
        this.showList.addKeyListener(keyListener);
        this.repChoice.addKeyListener(keyListener);

        // Each time the list gains focus, the main frame's menu enables are reset with a null
        // rubric.
        this.showList.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
                //  falls noch nichts angezeigt wird, dann Medikamentenauswahl fokussieren!
                if (showList.getModel().getSize() == 0) {
                    mediChoice.requestFocus();
                }
                RepMainFrame.getRepInstance().setMenuEnables(null);
            }

            @Override
            public void focusLost(FocusEvent e) {
            }
        });

        this.showList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                Log.write(5, this.getClass().getName(), "mouseClicked: " + e.paramString());
                // A double click or more on a row passes the selection on, as Enter does.
                if (e.getClickCount() >= 2) {
                    //  bei Doppel-click Rubric auswaehlen
                    selectForCaseResult();
                }
            }

            @Override
            public void mousePressed(MouseEvent e) {
                Log.write(5, this.getClass().getName(), "mousePressed: " + e.paramString());
                // The popup trigger is checked on both press and release because Swing reports it
                // on press on some platforms and on release on others.
                if (InputValue.this.showList.getSelectedIndex() >= 0) {
                    if (e.isPopupTrigger()) {
                        InputValue.this.showListPopupMenu.show(e.getComponent(), e.getX(), e.getY());
                    }
                } else {
                    //  bei Mouse-press, wenn noch keine ausgewaehlt ist, auswaehlen
                    int nfs = InputValue.this.showList.locationToIndex(e.getPoint());
                    // locationToIndex gives the row nearest the pointer, or -1 for an empty list,
                    // which clears the selection.
                    InputValue.this.showList.setSelectedIndex(nfs);
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                Log.write(5, this.getClass().getName(), "mouseReleased: " + e.paramString());
                if (InputValue.this.showList.getSelectedIndex() >= 0) {
                    if (e.isPopupTrigger()) {
                        InputValue.this.showListPopupMenu.show(e.getComponent(), e.getX(), e.getY());
                    }
                }
            }

            @Override
            public void mouseEntered(MouseEvent e) {
            }

            @Override
            public void mouseExited(MouseEvent e) {
            }
        });

        // Intermediate events during a mouse drag are skipped, so selectionChanged runs once per
        // completed change.
        this.showList.addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting()) {
                selectionChanged();
            }
        });

        this.repChoice.addItemListener(this::chooseRepAction);


        // Focus on the scroll pane is passed on through the overridden requestFocus, which sends
        // it to the list or the remedy combo.
        this.showListPane.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
                InputValue.this.requestFocus();
            }

            @Override
            public void focusLost(FocusEvent e) {
            }
        });
        // Focus is not left on the scrollbars; it moves to the remedy combo so that key handling
        // keeps working.
        this.showListPane.getVerticalScrollBar().addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
                InputValue.this.mediChoice.requestFocus();
            }

            @Override
            public void focusLost(FocusEvent e) {
            }
        });

        this.showListPane.getHorizontalScrollBar().addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
                mediChoice.requestFocus();
            }

            @Override
            public void focusLost(FocusEvent e) {
            }
        });
    }

    /**
     * Das Oeffnen des anfangs ausgewaehlten Repertoriums;
     * falls es nicht geoeffnet werden kann, wird das naechste versucht.
     * .
     */
    private void actRepAction() {
        // Starting at actRepIndex, tries getRep and on failure advances the index, wrapping from
        // 43 to 1, until one opens or the start index comes round again. Example: starting at 42,
        // the order tried is 42, 43, 1, 2 … 41. If all fail, actRepIndex ends at its start value.
        boolean gotRep;

        try {
            int goodIndex = 0;
            int lastIndex = this.actRepIndex;
            do {
                gotRep = getRep();
                if (!gotRep) {
                    this.actRepIndex++;
                    if (this.actRepIndex >= 44) {
                        this.actRepIndex = 1;
                    }
                }
            } while (!gotRep && lastIndex != this.actRepIndex);

            if (this.repTitle != null) {
                // When called from chooseRepAction(int), the item listener is already attached;
                // the resulting event matches actRepIndex, so no second getRep runs.
                this.repChoice.setSelectedItem(this.repTitle[this.actRepIndex]);
                repaint();
            }
        } catch (Exception e) {
            Log.write(2, this.getClass().getName(), "actRepAction", e);
        }
    }

    private void chooseRepAction(ItemEvent e) {
        try {
            // Only SELECTED events are handled; the DESELECTED event for the previous title is
            // ignored.
            if (this.repTitle != null && e.getStateChange() == ItemEvent.SELECTED) {
                for (int i = 1; i < 44; i++) {
                    // Compares title strings, because combo positions do not match repertory
                    // indices. The current index is skipped, so reselecting the open repertory
                    // reloads nothing.
                    if (e.getItem().equals(this.repTitle[i]) && i != this.actRepIndex) {
                        this.actRepIndex = i;
                        getRep();
                    }
                }
                //   Haupt-Rubrik zuruecksetzen
                RepMainFrame.getRepInstance().setMainRubric(null);
                // The new repertory index differs from searchRepIndex, so searchByValueNow does
                // not skip this search.
                checkNewSearch();
            }
        } catch (Exception ex) {
            Log.write(2, this.getClass().getName(), "chooseRepAction", ex);
        }
    }

    /**
     * Used by the F2–F12 keys. Through actRepAction, a repertory that cannot be opened is replaced
     * by the next one that can.
     */
    protected void chooseRepAction(int repIdx) {
        try {
            this.actRepIndex = repIdx;
            actRepAction();
            checkNewSearch();
        } catch (Exception e) {
            Log.write(2, this.getClass().getName(), "chooseRepAction", e);
        }
    }

    /**
     * Returns false for an empty title or a header that cannot be loaded, which lets actRepAction
     * try the next index. On success it tells the main frame about the repertory, creates a new
     * value search thread for it, rebuilds the remedy combo and starts loading the repertory file
     * in the background. It returns true without waiting for that load.
     */
    boolean getRep() {

        try {
            //   ohne Titel kein Repertorium
            if (this.repTitle[actRepIndex] == null || this.repTitle[actRepIndex].length() == 0) {
                return false;
            }
            RepMainFrame.getRepInstance().changeRepAction(actRepIndex);

            if (!User.instance().getNewValueSearchThread(actRepIndex).getRepHeader()) {
                //   Kopfdaten nicht ladbar
                return false;
            }

            this.columnTitle = RepDataPool.getInstance().getRepHeader(this.actRepIndex).getRepMedisSorted();
            // The wanted remedy is read from actMedi before the combo is rebuilt, because the item
            // events fired while rebuilding run chooseMediAction and can overwrite actMedi.
            String medi = null;
            int mediIdx = -1;
            if (this.actMedi.length() > 0) {
                medi = this.actMedi;
            }
            this.mediChoice.removeAllItems();
            this.mediChoice.addItem("");
            // Starts at 1, matching the empty entry at combo position 0, so mediIdx can be used
            // directly as the combo index.
            for (int i = 1; i < this.columnTitle.length; i++) {
                this.mediChoice.addItem(this.columnTitle[i]);
                if (medi != null && medi.equalsIgnoreCase(this.columnTitle[i])) {
                    mediIdx = i;
                }
            }
            // Matching ignores case. If the remedy is not in this repertory, the combo stays on
            // the empty entry and no value search follows.
            if (mediIdx >= 0) {
                this.mediChoice.setSelectedIndex(mediIdx);
            }

            // Loading the file on its own thread keeps the event thread free; the search threads
            // read the same search thread object afterwards.
            Thread t = new Thread("loaderThread") {
                @Override
                public void run() {
                    //   RepFile im Hintergrund laden
                    User.instance().getValueSearchThread().getRepFile();
                }
            };
            t.start();

            return true;
        } catch (Exception e) {
            Log.write(2, this.getClass().getName(), "getRep", e);
        }
        return false;
    }

    private void chooseMediAction(ItemEvent e) {
        // Handles only SELECTED events with a new value, so the rebuild in getRep does not trigger
        // repeated searches for the same remedy.
        if (e.getStateChange() == ItemEvent.SELECTED) {
            String newSel = (String) e.getItem();
            if (!newSel.equals(this.actMedi)) {
                this.actMedi = newSel;
                checkNewSearch();
                //   Fenster-Titel aktualisieren !
                String[] tx = RubricUtil.getMedNameForRubric(this.actMedi);
                if (tx != null && tx.length > 1) {
                    setTitleText(tx[0] + " - " + tx[1]);
                } else {
                    setTitleText(null);
                }
            }
        }
    }

    private void chooseValueAction(ItemEvent e) {
        // The item is compared with actValue so that reselecting the same digit starts no search.
        if (e.getStateChange() == ItemEvent.SELECTED && !((String) e.getItem()).equals(this.actValue)) {
            this.actValue = (String) e.getItem();
            checkNewSearch();
            int val = this.valueChoice.getSelectedIndex();
            // Stores the combo index, not the digit, matching how initFrame restores it.
            User.instance().setProperty("initSearchValue", val);
        }
    }

    /**
     * Selektierte Rubriken (oder alle, wenn hoechstens eine selektiert ist)
     * als grossen String formatieren ("...\n") und ans Clipboard kopieren.
     */
    void copyToClipboard() {
        // Example: with 300 rows and at most one row selected, a normal user gets the first 100
        // rows of the whole list. With two or more rows selected, only the selected rubrics are
        // copied, in their short form (getShowRubric(false)). A superuser's limit of 999999
        // effectively copies everything.
        try {
            StringBuilder sb = new StringBuilder("");
            int maxSel = 100;  //  maximal kopierbare Rubriken
            if (User.instance().isSuperUser()) {
                maxSel = 999999;
            }
            List<Rubric> selRubrics = getSelectedRubrics();
            if (selRubrics != null && selRubrics.size() > 1) {
                // selektierte Rubrics formatiert ans Clipboard
                for (int i = 0; i < selRubrics.size() && i < maxSel; i++) {
                    sb.append(selRubrics.get(i).getShowRubric(false)).append("\n");
                }
            } else {
                // alle Rubrics formatiert ans Clipboard
                for (int i = 0; i < showList.getModel().getSize() && i < maxSel; i++) {
                    sb.append(showList.getModel().getElementAt(i).getShowRubric(true)).append("\n");
                }
            }
            StringSelection selection = new StringSelection(sb.toString());
            // No clipboard owner is registered, so the frame is not told when the contents are
            // replaced.
            getToolkit().getSystemClipboard().setContents(selection, null);
        } catch (Exception ex) {
            Log.write(2, this.getClass().getName(), "copyToClipboard", ex);
        }
    }

    /**
     * The fields are null until initFrame has run, and then the default focus request is used.
     * Otherwise the list gets focus when it has rows and the remedy combo when it has none; a list
     * that already has focus is left alone.
     */
    @Override
    public void requestFocus() {
        if (this.mediChoice != null && this.showList != null) {
            if (this.showList.hasFocus()) {
                return;
            }
            if (this.showList.getModel() != null && this.showList.getModel().getSize() > 0) {
                Log.write(5, this.getClass().getName(), "showList.requestFocus");
                this.showList.requestFocusInWindow();
            } else {
                Log.write(5, this.getClass().getName(), "mediChoice.requestFocus");
                this.mediChoice.requestFocusInWindow();
            }
        } else {
            super.requestFocus();
            Log.write(5, this.getClass().getName(), "super.requestFocus");
        }
    }

    private void checkNewSearch() {
        // Deferred to the event queue so that it reads actMedi and actValue after any item events
        // still pending, such as those fired by the remedy combo rebuild in getRep. An empty
        // remedy or value starts no search.
        SwingUtilities.invokeLater(() -> {
            if (actMedi.length() == 0) {
                return;
            }
            if (actValue.length() == 0) {
                return;
            }
            searchByValueNow();
        });
    }

    /**
     * Daten komplett neu laden lassen.
     */
    protected void searchAgain() {
        //  letzte Such-Kriterien loeschen, auf jeden Fall neu suchen
        this.searchMedi = "";
        // Clearing searchMedi before getRep means the remedy that getRep reselects cannot match
        // the remembered criteria, so a new search follows through chooseMediAction and
        // checkNewSearch.
        doSelect = false;
        getRep();
    }

    /**
     * KeyEvents des Fensters verarbeiten.
     * .
     */
    private void mainKeyPressed(java.awt.event.KeyEvent event) {
        // Only unconsumed keys without Ctrl or Alt are handled as plain keys. Whatever happens
        // there, the key is then also offered to the main menu, whose control character selects
        // copy, info or a menu action.
        try {
            char ch;
            if (!event.isConsumed()
                    && !event.isControlDown()
                    && !event.isAltDown()
            ) {
                ch = event.getKeyChar();    //  CR oder ESC

                if (ch == '\n') //  CR: Liste anzeigen
                {
                    event.consume();
                    // With 250000 or more rows Enter only refreshes the status and focus through
                    // showAction. With rows and an unfocused list it moves into the list at row 0.
                    // Otherwise, when the list is empty or already focused, it passes the
                    // selection on.
                    if (getShowListCount() >= 250000) {
                        showAction();
                    } else if (getShowListCount() > 0 && !showList.hasFocus()) {
                        showList.requestFocus();
                        showList.setSelectedIndex(0);
                    } else {
                        selectForCaseResult();
                    }
                } else if (ch == '\u001B') //  ESC: Inputfeld loeschen, oder 'Fenster schliessen'
                {
                    // The first Escape clears a non-empty filter, which also restarts the filter
                    // search through the document listener; the next Escape closes the frame.
                    event.consume();
                    if (searchField.getText().length() > 0) {
                        searchField.setText("");
                    } else {
                        closeAction();
                    }
                } else if (ch == '-')  //   Minus: Weiter ohne Wert
                {
                    // Passes the selection on without a value; the key is not consumed here.
                    selectForCaseResult(true);
                } else if (fxKeyEvent(event)) {
                    event.consume();
                } else if (ch == KeyEvent.CHAR_UNDEFINED || ch == '\0') {
                    int keyCode = event.getKeyCode();
                    if (keyCode == KeyEvent.VK_DOWN || keyCode == 225) {
                        if (getShowListCount() > 0 && searchField.hasFocus()) {
                            event.consume();
                            showList.requestFocus();
                            showList.setSelectedIndex(0);
                        }
                    } else if (keyCode == KeyEvent.VK_UP || keyCode == 224) {
                        if (showList.hasFocus() && showList.getSelectedIndex() == 0) {
                            event.consume();
                            searchField.requestFocus();
                        }
                    }
                }
            }
            //  jetzt erst das MainMenu, damit z.B. CR im Input Vorrang hat ...
            ch = RepMainMenu.mainMenuGetCtrlChar(event);

            // 'C' and 'I' are handled in this frame; any other control character goes to the main
            // menu.
            if (ch > '\0') {
                if (ch == 'C') // copyToClipboard
                {
                    event.consume();
                    copyToClipboard();
                } else if (ch == 'I') {    //  Info anzeigen
                    event.consume();
                    RepMainFrame.getRepInstance().infoDataAction();
                } else {
                    RepMainMenu.mainMenuActionDone(event, ch);
                }
            }
        } catch (Exception e) {
            Log.write(2, this.getClass().getName(), "keyEvents", e);
        }
    }

    /**
     * F1 opens the help topic "WertEingabe". F2 to F12 each map through RepUtil.getRepIndex to a
     * repertory index and switch to it only if that repertory has a title. Any F1–F12 key returns
     * true, even when the switch is skipped, so the caller consumes it.
     */
    private boolean fxKeyEvent(java.awt.event.KeyEvent event) {
        int repNr = -1;
        String F;

        if (event.getKeyCode() == KeyEvent.VK_F1) {
            RepMainFrame.getRepInstance().helpContextAction("WertEingabe");
            return true;
        }
        if (event.getKeyCode() == KeyEvent.VK_F2) {
            F = "F2";
            repNr = RepUtil.getRepIndex(F);
            if (this.repTitle[repNr].length() > 0) {
                chooseRepAction(repNr);
            }
            return true;
        }
        if (event.getKeyCode() == KeyEvent.VK_F3) {
            F = "F3";
            repNr = RepUtil.getRepIndex(F);
            if (this.repTitle[repNr].length() > 0) {
                chooseRepAction(repNr);
            }
            return true;
        }
        if (event.getKeyCode() == KeyEvent.VK_F4) {
            F = "F4";
            repNr = RepUtil.getRepIndex(F);
            if (this.repTitle[repNr].length() > 0) {
                chooseRepAction(repNr);
            }
            return true;
        }
        if (event.getKeyCode() == KeyEvent.VK_F5) {
            F = "F5";
            repNr = RepUtil.getRepIndex(F);
            if (this.repTitle[repNr].length() > 0) {
                chooseRepAction(repNr);
            }
            return true;
        }
        if (event.getKeyCode() == KeyEvent.VK_F6) {
            F = "F6";
            repNr = RepUtil.getRepIndex(F);
            if (this.repTitle[repNr].length() > 0) {
                chooseRepAction(repNr);
            }
            return true;
        }
        if (event.getKeyCode() == KeyEvent.VK_F7) {
            F = "F7";
            repNr = RepUtil.getRepIndex(F);
            if (this.repTitle[repNr].length() > 0) {
                chooseRepAction(repNr);
            }
            return true;
        }
        if (event.getKeyCode() == KeyEvent.VK_F8) {
            F = "F8";
            repNr = RepUtil.getRepIndex(F);
            if (this.repTitle[repNr].length() > 0) {
                chooseRepAction(repNr);
            }
            return true;
        }
        if (event.getKeyCode() == KeyEvent.VK_F9) {
            F = "F9";
            repNr = RepUtil.getRepIndex(F);
            if (this.repTitle[repNr].length() > 0) {
                chooseRepAction(repNr);
            }
            return true;
        }
        if (event.getKeyCode() == KeyEvent.VK_F10) {
            F = "F10";
            repNr = RepUtil.getRepIndex(F);
            if (this.repTitle[repNr].length() > 0) {
                chooseRepAction(repNr);
            }
            return true;
        }
        if (event.getKeyCode() == KeyEvent.VK_F11) {
            F = "F11";
            repNr = RepUtil.getRepIndex(F);
            if (this.repTitle[repNr].length() > 0) {
                chooseRepAction(repNr);
            }
            return true;
        }
        if (event.getKeyCode() == KeyEvent.VK_F12) {
            F = "F12";
            repNr = RepUtil.getRepIndex(F);
            if (this.repTitle[repNr].length() > 0) {
                chooseRepAction(repNr);
            }
            return true;
        }
        return false;
    }

    protected int getShowListCount() {
        // Counts the rows of the model currently shown, which may hold only the filtered result.
        return this.showListModel.getSize();
    }

    protected Rubric getSelectedRubric() {
        if (getShowListCount() > 0) {
            // getSelectedIndex gives the lowest selected row; it is mapped to a rubric through the
            // model.
            int selIdx = this.showList.getSelectedIndex();
            if (selIdx >= 0) {
                return this.showListModel.getByRubricIndex(selIdx);
            }
        }
        return null;
    }

    private List<Rubric> getSelectedRubrics() {
        if (getShowListCount() > 0) {
            // Returns null when the list is empty or nothing is selected. Callers treat null and a
            // single entry the same way, as meaning "no multiple selection".
            int[] selArr = this.showList.getSelectedIndices();
            if (selArr != null && selArr.length > 0) {
                List<Rubric> list = new ArrayList<>();
                for (int i : selArr) {
                    list.add(showListModel.getByRubricIndex(i));
                }
                return list;
            }
        }
        return null;
    }


    protected void showAction() {
        if (this.showCount > 0) {
            // The status shows the "countField_show" text followed by the number of rows in the
            // model.
            this.statusField.setText(StringResource.getString("countField_show") + this.showListModel.getSize());
            this.showList.requestFocus();
            if (this.showList.getSelectedIndex() < 0) //  auf 1. Entry positionieren
            {
                this.showList.setSelectedIndex(0);
            }
        } else {
            this.mediChoice.requestFocus();
        }
    }

    protected void selectForCaseResult() {
        selectForCaseResult(false);
    }

    /**
     * selectForCaseResult wird durch doppel-click auf Auswahl, Tasten oder das
     * Select-Entry im PopupMenu ausgeloest.
     * evtl. mehrere Auswahlen werden durchgereicht
     */
    protected void selectForCaseResult(boolean noWert) {

        // getSelectedRubric is used only as a guard; every selected rubric, in index order, is
        // then passed to selectRubricAction with the same noWert flag. Failures are logged at
        // level 4 and stop the rest of the loop.
        try {
            Rubric selRubric = this.getSelectedRubric();
            if (selRubric != null) {
                List<Rubric> selRubrics = this.getSelectedRubrics();
                if (selRubrics != null) {
                    for (Rubric rubric : selRubrics) {
                        RepMainFrame.getRepInstance().selectRubricAction(rubric, noWert);
                    }
                }
            }
        } catch (Exception e) {
            Log.write(4, this.getClass().getName(), "not in CaseResult", e);
        }
    }

    protected void setTitleText(String name) {
        // A null or empty name gives the default title from "menu_med_x".
        if (name != null && name.length() > 0) {
            setTitle("jRep  " + name);
        } else {
            setTitle("jRep  " + StringResource.getString("menu_med_x"));
        }
    }


    private void selectionChanged() {

        try {
            int selIdx = this.showList.getSelectedIndex();
            Rubric selRubric = null;
            // Reacts only when the lead row changes. Both popup items are disabled first, so they
            // stay disabled when nothing is selected or no data path exists.
            if (selIdx != this.lastSelected) {
                this.popChangeRubricMenuItem.setEnabled(false);
                this.popDeleteRubricMenuItem.setEnabled(false);
                this.lastSelected = selIdx;
                if (selIdx >= 0) {
                    selRubric = this.showListModel.getByRubricIndex(selIdx);
                    if (selRubric != null) {
                        if (GetDataFile.getDataPath() != null) {
                            //  Menu-Items enablen
                            this.popChangeRubricMenuItem.setEnabled(true);
                            // For an externally edited repertory file, only rubrics marked as
                            // changed can be deleted; otherwise any selected rubric can be
                            // deleted.
                            if (RepDataPool.getInstance().getRepFile(this.actRepIndex).isEditExtern()) {
                                this.popDeleteRubricMenuItem.setEnabled(selRubric.isChanged());
                            } else {
                                this.popDeleteRubricMenuItem.setEnabled(true);
                            }
                        }
                        //  ausgewaehlte Rubrik anzeigen
                        RepMainFrame.getRepInstance().showSelectedRubric(selRubric);
                    }
                }
                //  Menuleiste enablen
                RepMainFrame.getRepInstance().setMenuEnables(selRubric);
            }
        } catch (Exception e) {
            Log.write(2, this.getClass().getName(), "selectionChanged", e);
        }
    }

    /**
     * Such-Aktion:
     * - 1. erst warten, falls noch eine andere Suche laeuft
     * - 2. dann Thread mit neuer Suche starten.
     * Gleiches Suchmuster wird nicht erneut gesucht.
     */
    private volatile boolean searching = false;

    /**
     * The searching flag is volatile because worker threads clear it while the event thread and
     * progress threads read it. A search is started only when remedy, value or repertory differ
     * from the last started search, and the criteria are stored before the worker starts, so later
     * calls with the same input return at once.
     */
    private void searchByValueNow() {

        // Runs on the event thread via checkNewSearch, so while a previous search runs it retries
        // every 31 ms through a timer instead of blocking the UI.
        if (this.searching) {
            Timer retry = new Timer(31, ev -> searchByValueNow());
            retry.setRepeats(false);
            retry.start();
            return;
        }
        // Example: reselecting the same remedy and value in the same repertory returns here, while
        // switching from value "3" to "4" passes.
        if (this.actMedi.equals(this.searchMedi) &&
                this.actValue.equals(this.searchValue) &&
                this.searchRepIndex == this.actRepIndex
        ) {
            return;
        }
        //  Suchanfrage merken
        this.searchMedi = this.actMedi;
        this.searchValue = this.actValue;
        this.searchRepIndex = this.actRepIndex;
        searching = true;

        Log.write(5, this.getClass().getName(), "searchNow with RepIndex = " + searchRepIndex);
        Thread t = new Thread("searchThread") {
            @Override
            public void run() {
                // The search gets the repertory's unsorted remedy list, whereas the combo was
                // filled from the sorted list.
                String[] actMedis = RepDataPool.getInstance().getRepHeader(InputValue.this.actRepIndex).getRepMedis();
                // Only the first character of the value string is passed; the current filter text
                // is passed too, so a reload keeps the filter applied.
                boolean loaded = User.instance().getValueSearchThread().loadWithValue(InputValue.this.searchMedi, InputValue.this.searchValue.charAt(0), searchField.getText(), actMedis);
                searching = false;
                if (loaded) {
                    // The result is shown only when the load reports success, and the list and
                    // status are updated only on the event thread.
                    SwingUtilities.invokeLater(InputValue.this::getAndShowSearchResult);
                }
            }
        };
        t.start();

        //  Such-Fortschritt anzeigen
        t = new Thread("showThread") {
            @Override
            public void run() {
                // Polls at most 200 times at 55 ms, about 11 seconds, and stops early once the
                // worker clears the searching flag.
                for (int i = 0; searching && i < 200; i++) {
                    RepMainFrame.getRepInstance().setMenuEnables(null);
                    try {
                        Thread.sleep(55);
                    } catch (InterruptedException e) {
                    }
                    if (searching) {
                        // The count is read on this thread and captured as a final value before
                        // the status label is updated on the event thread.
                        int hits = User.instance().getInputSearchThread().getRunCount();
                        SwingUtilities.invokeLater(() -> {
                            if (hits > 0) {
                                String infoText = User.instance().getValueSearchThread().getRunText();
                                statusField.setText(hits + " " + infoText);
                            } else {
                                statusField.setText("-");
                            }
                        });
                    }
                }
            }
        };
        t.start();
    }


    private void getAndShowSearchResult() {

        // Partial results get "250000 / " in front of the count text, so the status reads like
        // "250000 / 123 text" with the run count 123.
        int hits = User.instance().getValueSearchThread().getRunCount();
        if (hits > 0) {
            String infoText = User.instance().getValueSearchThread().getRunText();
            infoText = hits + " " + infoText;
            if (User.instance().getValueSearchThread().getSearchResult().isPartial()) {
                infoText = "250000 / " + infoText;
            }
            this.statusField.setText(infoText);
            // The filter field is enabled on the first result that has hits; clearing it first
            // means the filter starts empty.
            if (!this.searchField.isEnabled()) {
                this.searchField.setText("");
                this.searchField.setEnabled(true);
            }
        } else {
            this.statusField.setText("-");
        }
        // A fresh model is built on every call, so setModel always runs and the list selection is
        // cleared each time a result arrives.
        this.showListModel = new InputListModel(User.instance().getValueSearchThread().getSearchResult());
        if (this.showList.getModel() != this.showListModel) {
            this.showList.setModel(this.showListModel);
            // Row 0 is auto-selected only while doSelect is set, and just once, because the flag
            // is cleared here.
            if (doSelect && this.showList.getModel().getSize() > 0) {
                doSelect = false;
                this.showList.requestFocus();
                this.showList.setSelectedIndex(0);
            }
        }
    }

    private void searchFieldTextValueChanged(DocumentEvent e) {

        try {
            String st = searchField.getText();
            // The document event itself is not used; the field's complete text is read again.
            searchNow(st);
        } catch (Exception ex) {
            Log.write(2, this.getClass().getName(), "searchFieldTextValueChanged", ex);
        }
    }


    /**
     * Combine ausgeloest aus PopupMenu.
     * Bei hoechstens einem selektierten Eintrag werden alle Rubriken der Liste kombiniert.
     *
     * @param cType aus RubricUtil
     */
    public void combineAll(final RubricUtil.CombineType cType) {

        // Runs off the event thread. Fewer than two selected rows means every rubric in the list
        // is combined. The current filter text goes to CaseUiImpl, and the combined result rubric
        // is handed to the main frame.
        Thread t = new Thread("combineAllThread") {

            @Override
            public void run() {
                List<Rubric> selectedRubrics = getSelectedRubrics();
                if (selectedRubrics == null || selectedRubrics.size() <= 1) {
                    selectedRubrics = showListModel.getAllRubrics();
                }
                //  jetzt CaseAlgo anlegen und ausfuehren ...
                CaseUiImpl algo = new CaseUiImpl(selectedRubrics, searchField.getText());

                algo.finishResults(cType);
                //
                RepMainFrame.getRepInstance().addCombinedLine(algo.getResultRubric());
            }
        };
        t.start();
    }

    @Override
    public void activatedAction() {
        // Each time this frame is activated, the main frame is switched back to the repertory this
        // frame shows.
        RepMainFrame.getRepInstance().changeRepAction(this.actRepIndex);
        super.activatedAction();
    }

    /**
     * Suche mit dem Text aus dem Suchfeld.
     * Gleiches Suchmuster wird nicht erneut gesucht.
     */
    private String oldSearchString = "";
    /**
     * oldSearchString and oldOrButton keep the last filter that was started; a new filter search
     * starts only when the text or searchOr differs from them.
     */
    private boolean searchOr = false;
    private boolean oldOrButton = false;

    /**
     * A null text or a missing value search thread ends the call without searching. If a search is
     * still running, the call pauses once for 39 ms and then goes on without waiting further. The
     * filter runs on a worker thread, and the list is refreshed on the event thread only when
     * searchWithString reports a new result.
     */
    private void searchNow(String newSearchString) {
        Log.write(5, this.getClass().getName(), "search now: '" + newSearchString + "'");
        if (newSearchString == null) {
            Log.write(2, this.getClass().getName(), "newSearchString null");
            return;
        }
        if (User.instance().getValueSearchThread() == null) {
            Log.write(3, this.getClass().getName(), "searchThread null");
            return;
        }
        if (searching) {
            try {
                Thread.sleep(39);
            } catch (InterruptedException e) {
            }
        }
        searching = true;
        //  Suche asynchron: Thread starten und darin nur die View aktualisieren
        if (oldOrButton != searchOr || !oldSearchString.equals(newSearchString)) {
            oldSearchString = newSearchString;
            oldOrButton = searchOr;
            Thread t = new Thread("searchThread") {
                @Override
                public void run() {
                    boolean hasNew = User.instance().getValueSearchThread().searchWithString(newSearchString);
                    searching = false;
                    if (hasNew) {
                        SwingUtilities.invokeLater(InputValue.this::getAndShowSearchResult);
                    }
                }
            };
            t.start();

            //  Such-Fortschritt anzeigen
            t = new Thread("showThread") {
                @Override
                public void run() {
                    // Like the value search progress, polls at most 200 times at 56 ms, about 11
                    // seconds, and stops when the worker clears the searching flag.
                    for (int i = 0; searching && i < 200; i++) {
                        RepMainFrame.getRepInstance().setMenuEnables(null);
                        try {
                            Thread.sleep(56);
                        } catch (InterruptedException e) {
                        }
                        if (searching) {
                            int hits = User.instance().getValueSearchThread().getRunCount();
                            // A count of 0 is shown too, unlike the value search progress, which
                            // shows "-" for no hits.
                            if (hits >= 0) {
                                SwingUtilities.invokeLater(() -> {
                                    String infoText = User.instance().getInputSearchThread().getRunText();
                                    statusField.setText(hits + " " + infoText);
                                });
                            }
                        }
                    }
                }
            };
            t.start();
        }
    }

}
