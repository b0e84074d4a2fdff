/*
 * Shows the current case result held by User.instance().getCaseResult() as a table in an internal
 * frame and turns keys, popup menus and mouse clicks into calls on that CaseResult. Most actions
 * follow one pattern: store the selected table row in savedSelectedIndex, call a CaseResult method
 * whose name ends in ThenBuild, and call buildNow only when it returns true. buildNow runs
 * CaseResult.buildResult through ThreadUtilities, blocks on a WaitMonitor until it finishes, then
 * replaces the table and restores the selection. A table row index plus CaseResult.titleSize()
 * gives the CaseResult row index. The class also loads and saves .rep files, exports .csv results,
 * fills the clipboard, and opens, and closes before most changes, its FilterBox and JoinBox child
 * windows.
 */
package ch.steph.repui;

import ch.steph.apputil.MdiMainFrame;
import ch.steph.apputil.MdiNormalFrame;
import ch.steph.apputil.StringResource;
import ch.steph.apputil.User;
import ch.steph.rep.CaseResult;
import ch.steph.rep.CaseResultTextList;
import ch.steph.rep.CaseUInterface;
import ch.steph.repdata.CaseRubric;
import ch.steph.repdata.RepDataPool;
import ch.steph.repdata.Rubric;
import ch.steph.repmodel.CaseShowTableModel;
import ch.steph.reputil.PatientUtil;
import ch.steph.reputil.RubricChangeFile;
import ch.steph.reputil.RubricShowUtil;
import ch.steph.reputil.RubricUtil;
import ch.steph.util.ConstStr;
import ch.steph.util.FileCsvKey;
import ch.steph.util.FileLn;
import ch.steph.util.FileProcOld;
import ch.steph.util.FileProcedures;
import ch.steph.util.GetDataFile;
import ch.steph.util.HttpJsonSendGet;
import ch.steph.util.IconUtil;
import ch.steph.util.Log;
import ch.steph.util.MenuHint;
import ch.steph.util.ThreadUtilities;
import ch.steph.util.WaitMonitor;
import ch.steph.util.transfer.ExtAppData;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

public class CaseShow extends MdiNormalFrame implements CaseUInterface {
    private static final long serialVersionUID = 1L;

    /**
     * Replaced by a new model on every setNewResult, wrapping whatever CaseResult the user holds
     * at that moment.
     */
    private CaseShowTableModel caseShowTableModel;
    /**
     * Null until newCaseAction or setNewResult first runs; its selected row plus
     * CaseResult.titleSize() addresses the CaseResult row.
     */
    protected CaseShowTable caseShowTable;
    /**
     * Row-level menu, shown by the table's mouse listener installed in setNewResult.
     */
    protected JPopupMenu caseShowPopupMenu;
    /**
     * Column-title menu, shown by the mouse listener on the table header.
     */
    protected JPopupMenu caseTitlePopupMenu;
    private JScrollPane jScrollPane;

    /**
     * A fresh monitor for each buildNow; buildNow waits on it and buildThread signals it, so both
     * must see the same instance.
     */
    private WaitMonitor searchMonitor;

    /**
     * checkDataChanged offers Yes/No/Cancel for STANDARD and only Yes/No for any other value.
     */
    public static enum BoxDef {
        STANDARD, PATLIST };
    /**
     * At most one filter window is referenced; filterAction creates it, and closeAction,
     * focusToParent, addLine, the load and save methods and checkDataChanged close it and reset
     * this to null.
     */
    protected FilterBox filterBox = null;
    /**
     * Set by joinAction and cleared by closeAction, focusToParent and addLine.
     */
    protected JoinBox joinBox = null;
    protected int leftW; // Tiefe der linken Spalte

    /**
     * -1 means nothing to restore; setNewResult reselects this row after a rebuild and resets it
     * to -1.
     */
    private int savedSelectedIndex; // selektierte Zeile bleibt, wenn Sortiert wird
    /**
     * Set by the add and combine methods so the next setNewResult selects the last table row, then
     * cleared there.
     */
    private boolean autoselectLast = false; // auswählen der letzten Zeile?
    /**
     * Set by combineRubrics; setNewResult then gives the table focus even if the old table did not
     * own it, and clears it.
     */
    private boolean getFocusAnyway = false; // Focus bekommen, auch wenn gar keiner da ist?

    /**
     * One listener instance is attached to the frame, the content pane, the scroll pane and each
     * table created, so mainKeyPressed receives keys whichever of them has focus.
     */
    private KeyListener mainKeyListener;
    /**
     * Kept as a field so the table's mouse handler can enable or disable it for the row under the
     * mouse before the popup appears.
     */
    private JMenuItem  rubricChangeMenuItem;
    /**
     * Cached on the first double click on header column 0; 0 means it has not been read from the
     * table yet.
     */
    private int tableHeaderLabelHeight = 0;

    /**
     * Shared by loadCase and saveCase; directories are accepted so the chooser can still navigate,
     * files only when their lowercased name ends in .rep.
     */
    private static FileFilter repFileFilter = new FileFilter() { // Filter fuer Repertorisationen
        public boolean accept(File file) {
            if (file.isDirectory())
                return true;
            return file.getName().toLowerCase().endsWith(".rep"); //$NON-NLS-1$
        }

        public String getDescription() {
            return "jRep   *.rep"; //$NON-NLS-1$
        }
    };
    
    /**
     * Used only by saveResult; same rule as repFileFilter but for names ending in .csv.
     */
    private static FileFilter csvFileFilter = new FileFilter() { // Filter fuer CSV-Resultate
        public boolean accept(File file) {
            if (file.isDirectory())
                return true;
            return file.getName().toLowerCase().endsWith(".csv"); //$NON-NLS-1$
        }

        public String getDescription() {
            return "jRep   *.csv"; //$NON-NLS-1$
        }
    };

    /**
     * Builds the frame, key handling and both popup menus; no table exists yet, it appears with
     * newCaseAction or the first buildNow.
     */
    public CaseShow()
    {
        super(false, "", 6, "res");
        setFrameIcon(IconUtil.getImageIcon(this, "icon/3.gif")); //$NON-NLS-1$
        // With null the title gets no case name, only the patient name when one is set and shown.
        setCaseShowTitle(null);
        getContentPane().setLayout(new BorderLayout());
        // Nothing selected yet, so the first setNewResult does not try to restore a row.
        savedSelectedIndex = -1;

        mainKeyListener = new KeyListener() {
            public void keyTyped(KeyEvent ev) { }
            public void keyPressed(KeyEvent ev) {
                Log.write(5,getClass().getName(),ev.paramString());
                mainKeyPressed(ev);
            }
            public void keyReleased(KeyEvent ev) { }
        };
        // The same listener goes on several components because key events go to whichever of them
        // holds focus.
        addKeyListener(mainKeyListener);
        getContentPane().addKeyListener(mainKeyListener);

        jScrollPane = new JScrollPane();

        getContentPane().add(jScrollPane, BorderLayout.CENTER);
        // A missing UIManager colour is only logged at level 4; the frame still opens.
        try {
            jScrollPane.getViewport().setBackground(UIManager.getColor("Table.background")); //$NON-NLS-1$
        }
        catch (Exception e) {
            Log.write(4,getClass().getName(),"UI-Manager problem"); //$NON-NLS-1$
        }
        jScrollPane.addKeyListener(mainKeyListener);
        
        //-----
        // RechtsKlick auf ebene der Zeilen
        caseShowPopupMenu = new JPopupMenu();

        JMenuItem jMenuItem = new JMenuItem(StringResource.getString("menu_rubric_show"));
        jMenuItem.addActionListener(e -> rubricShowAction()); 
        caseShowPopupMenu.add(jMenuItem);
        caseShowPopupMenu.addSeparator();

        jMenuItem = new JMenuItem(StringResource.getString("menu_result_delete"));
        jMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false));
        // Deletion goes through RepMainFrame rather than calling deleteRow here directly.
        jMenuItem.addActionListener(e -> RepMainFrame.getRepInstance().caseShowDeleteRowAction());  
        caseShowPopupMenu.add(jMenuItem);

        jMenuItem = new JMenuItem(StringResource.getString("case_rubric_change"));
        jMenuItem.addActionListener(e -> RepMainFrame.getRepInstance().changeCaseRubric(false)); 
        caseShowPopupMenu.add(jMenuItem);
        jMenuItem = new JMenuItem(StringResource.getString("case_rubric_changeall"));
        jMenuItem.addActionListener(e -> RepMainFrame.getRepInstance().changeCaseRubric(true)); 
        caseShowPopupMenu.add(jMenuItem);
        jMenuItem = new JMenuItem(StringResource.getString("case_rubric_new"));
        // null means no preset text for the new rubric; the two items below pass their own label
        // followed by ": " as preset.
        jMenuItem.addActionListener(e -> RepMainFrame.getRepInstance().newCaseRubric(null)); 
        caseShowPopupMenu.add(jMenuItem);
        jMenuItem = new JMenuItem(StringResource.getString("case_rubric_newall"));
        jMenuItem.addActionListener(e -> RepMainFrame.getRepInstance().newCaseRubricAll()); 
        caseShowPopupMenu.add(jMenuItem);
        caseShowPopupMenu.addSeparator();
        jMenuItem = new JMenuItem(StringResource.getString("case_rubric_new1"));
        jMenuItem.addActionListener(e -> RepMainFrame.getRepInstance().newCaseRubric(StringResource.getString("case_rubric_new1")+": "));
        caseShowPopupMenu.add(jMenuItem);
        jMenuItem = new JMenuItem(StringResource.getString("case_rubric_new2"));
        jMenuItem.addActionListener(e -> RepMainFrame.getRepInstance().newCaseRubric(StringResource.getString("case_rubric_new2")+": "));
        caseShowPopupMenu.add(jMenuItem);
        caseShowPopupMenu.addSeparator();
        jMenuItem = new JMenuItem(StringResource.getString("menu_result_up"));
        jMenuItem.addActionListener(e -> moveRowUp());
        // The same characters + - * / & are handled as plain keys in mainKeyPressed.
        MenuHint.set('+', jMenuItem);
        caseShowPopupMenu.add(jMenuItem);
        jMenuItem = new JMenuItem(StringResource.getString("menu_result_down"));
        jMenuItem.addActionListener(e -> moveRowDown());
        MenuHint.set('-', jMenuItem);
        caseShowPopupMenu.add(jMenuItem);
        jMenuItem = new JMenuItem(StringResource.getString("menu_result_sort"));
        jMenuItem.addActionListener(e -> sortByRubricIdent());
        caseShowPopupMenu.add(jMenuItem);
        jMenuItem = new JMenuItem(StringResource.getString("menu_result_sort2"));
        jMenuItem.addActionListener(e -> sortByRubricCount());
        caseShowPopupMenu.add(jMenuItem);
        caseShowPopupMenu.addSeparator();
        jMenuItem = new JMenuItem(StringResource.getString("menu_result_mult"));
        jMenuItem.addActionListener(e -> doubleRubric());
        MenuHint.set('*', jMenuItem);
        caseShowPopupMenu.add(jMenuItem);
        jMenuItem = new JMenuItem(StringResource.getString("menu_result_div"));
        jMenuItem.addActionListener(e -> divRubric()); 
        MenuHint.set('/', jMenuItem);
        caseShowPopupMenu.add(jMenuItem);
        jMenuItem = new JMenuItem(StringResource.getString("menu_result_combine"));
        jMenuItem.addActionListener(e -> RepMainFrame.getRepInstance().joinAction());
        MenuHint.set('&', jMenuItem);
        caseShowPopupMenu.add(jMenuItem);
        caseShowPopupMenu.addSeparator();
        jMenuItem = new JMenuItem(StringResource.getString("menu_result_copy"));
        jMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(),false));
        jMenuItem.addActionListener(e -> copyToClipboard());
        caseShowPopupMenu.add(jMenuItem);
        jMenuItem = new JMenuItem(StringResource.getString("menu_result_wordle"));
        jMenuItem.addActionListener(e -> copyForWordle());
        caseShowPopupMenu.add(jMenuItem);

        caseShowPopupMenu.addSeparator();
        // Starts disabled; the table's mouse handler enables it only when the row's rubric is new
        // and its original repertory file allows external editing.
        rubricChangeMenuItem = new JMenuItem(StringResource.getString("rep_asnew"));
        rubricChangeMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_K, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(),false));
        rubricChangeMenuItem.addActionListener(e -> changeActRubric()); 
        rubricChangeMenuItem.setEnabled(false);
        caseShowPopupMenu.add(rubricChangeMenuItem);

        //-----
        // RechtsKlick auf Ebene der Titel
        caseTitlePopupMenu = new JPopupMenu();
        // The sort items delegate to static RepMainMenu actions with false, except sort by rubric,
        // which goes through RepMainFrame.
        JMenuItem sortByHit = new JMenuItem(StringResource.getString("menu_sort")+" "+StringResource.getString("menu_sort_by_hit"));
        sortByHit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(),false));
        sortByHit.addActionListener(e -> RepMainMenu.sortByHitAction(false));
        caseTitlePopupMenu.add(sortByHit);
        JMenuItem sortByRating = new JMenuItem(StringResource.getString("menu_sort")+" "+StringResource.getString("menu_sort_by_rating"));
        sortByRating.addActionListener(e -> RepMainMenu.sortByRatingAction(false));
        caseTitlePopupMenu.add(sortByRating);
        caseTitlePopupMenu.addSeparator();
        JMenuItem sortByRubric = new JMenuItem(StringResource.getString("menu_sort")+" "+StringResource.getString("menu_sort_by_rubric"));
        sortByRubric.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(),false));
        sortByRubric.addActionListener(e -> RepMainFrame.getRepInstance().sortByRubricAction());
        caseTitlePopupMenu.add(sortByRubric);
        JMenuItem sortByPolar = new JMenuItem(StringResource.getString("menu_sort")+" "+StringResource.getString("menu_sort_by_polar"));
        sortByPolar.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(),false));
        sortByPolar.addActionListener(e -> RepMainMenu.sortByPolarAction(false));
        caseTitlePopupMenu.add(sortByPolar);
        caseTitlePopupMenu.addSeparator();
        JMenuItem filterBox = new JMenuItem(StringResource.getString("menu_sort_filter"));
        filterBox.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(),false));
        // An empty string opens the filter box without preset text.
        filterBox.addActionListener(e -> RepMainFrame.getRepInstance().filterAction("")); 
        caseTitlePopupMenu.add(filterBox);

        caseTitlePopupMenu.addSeparator();
        jMenuItem = new JMenuItem(StringResource.getString("menu_change")+" "+StringResource.getString("filter_count2"));
        jMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(),false));
        jMenuItem.addActionListener(e -> RepMainMenu.sortCount2Action(true));
        caseTitlePopupMenu.add(jMenuItem);
        jMenuItem = new JMenuItem(StringResource.getString("menu_change")+" "+StringResource.getString("filter_count1"));
        jMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(),false));
        jMenuItem.addActionListener(e -> RepMainMenu.sortCount1Action(true));
        caseTitlePopupMenu.add(jMenuItem);

        caseTitlePopupMenu.addSeparator();
        jMenuItem = new JMenuItem(StringResource.getString("menu_change")+" "+StringResource.getString("option_cut_all_rubrics"));
        // Each option item reads the user property with its default, stores the opposite value and
        // calls sortAgain so the table reflects the new setting.
        jMenuItem.addActionListener(e -> {
            User.instance().setProperty("CutAllRubrics", !User.instance().getProperty("CutAllRubrics", false));
            sortAgain();
        });
        caseTitlePopupMenu.add(jMenuItem);
        caseTitlePopupMenu.addSeparator();
        jMenuItem = new JMenuItem(StringResource.getString("menu_change")+" "+StringResource.getString("option_polarAtEnd"));
        jMenuItem.addActionListener(e -> {
            User.instance().setProperty("polarAtEnd", !User.instance().getProperty("polarAtEnd", false));
            sortAgain();
        });
        caseTitlePopupMenu.add(jMenuItem);
        jMenuItem = new JMenuItem(StringResource.getString("menu_change")+" "+StringResource.getString("option_polarSimple"));
        jMenuItem.addActionListener(e -> {
            User.instance().setProperty("sortPolarSimple", !User.instance().getProperty("sortPolarSimple", false));
            sortAgain();
        });
        caseTitlePopupMenu.add(jMenuItem);
        jMenuItem = new JMenuItem(StringResource.getString("menu_change")+" "+StringResource.getString("option_alphaSort"));
        jMenuItem.addActionListener(e -> {
            User.instance().setProperty("alphabticalSort", !User.instance().getProperty("alphabticalSort", false));
            sortAgain();
        });
        caseTitlePopupMenu.add(jMenuItem);

        caseTitlePopupMenu.addSeparator();
        jMenuItem = new JMenuItem(StringResource.getString("menu_change")+" "+StringResource.getString("option_show_colorFamily"));
        jMenuItem.addActionListener(e -> {
            // This property defaults to true, so on a user without the setting the first toggle
            // turns it off.
            User.instance().setProperty("ColorForFamily", !User.instance().getProperty("ColorForFamily", true));
            sortAgain();
        });
        caseTitlePopupMenu.add(jMenuItem);
        jMenuItem = new JMenuItem(StringResource.getString("menu_change")+" "+StringResource.getString("option_show_colorMiasma"));
        jMenuItem.addActionListener(e -> {
            User.instance().setProperty("ColorForMiasma", !User.instance().getProperty("ColorForMiasma", false));
            sortAgain();
        });
        caseTitlePopupMenu.add(jMenuItem);
}

    /**
     * Rebuilds the table on a look-and-feel change so the new table picks up the current UI
     * defaults.
     */
    @Override
    public void updateUI() {
        super.updateUI();
        // jScrollPane is null until the constructor has created it, so a call before that only
        // skips the background; buildNow also skips the table rebuild then.
        if (jScrollPane!=null)
            jScrollPane.getViewport().setBackground(UIManager.getColor("Table.background")); //$NON-NLS-1$
        buildNow();
    }
    
    /**
     * Focus goes to the table when one exists, and if it has rows but no selection the last row is
     * selected, so keyboard actions always have a target row.
     */
    @Override
    public void requestFocus()
    {
        Log.write(5,getClass().getName(),"requestFocus "); //$NON-NLS-1$
        if (caseShowTable!=null)
        {
            caseShowTable.requestFocus();
            if (caseShowTable.getRowCount()>0 && caseShowTable.getSelectedRow()<0)
            {
                caseShowTable.setColumnSelectionAllowed(false);
                caseShowTable.setRowSelectionAllowed(true);
                caseShowTable.setRowSelectionInterval(caseShowTable.getRowCount()-1, caseShowTable.getRowCount()-1);
            }
        }
        else
            super.requestFocus();
    }
    
    /**
     * wenn User einen neuen Fallnamen eingegeben hat, dann wird der Focus auf die CaseShow verlegt.
     */
    protected void checkAndGetFocusFromMain() 
    {
        try {
            // Only a non-empty result takes focus; maximizing also depends on CaseOpenMaximized,
            // which defaults to true.
            if (User.instance().getCaseResultLength()>0)
            {
                MdiMainFrame.getInstance().selectFrame(this);
                if (User.instance().getProperty("CaseOpenMaximized", true))
                    setMaximum(true);
            }
        }
        catch (Exception e) {
            // A vetoed maximize or any other failure is logged at level 2 and otherwise ignored.
            Log.write(2, getClass().getName(),"checkAndGetFocusAndEvtlMaximize",e); //$NON-NLS-1$
        }
    }

    @Override
    public void closeAction ()
    {
        // Child windows are closed first so none outlives this frame.
        if (filterBox!=null) {
            filterBox.closeAction();
            filterBox = null;
        }
        if (joinBox!=null) {
            joinBox.closeAction();
            joinBox = null;
        }
        super.closeAction();
    }
    
    
    /**
     * Fenster geht auf den Parent zurück, Bei Maximierung wird das Fenster deminiziert.
     */
    protected void focusToParent() {
        if (filterBox!=null) {
            filterBox.closeAction();
            filterBox = null;
        }
        if (joinBox!=null) {
            joinBox.closeAction();
            joinBox = null;
        }
        try {
            // Undoes the maximize under the same condition checkAndGetFocusFromMain used to apply
            // it; a veto is ignored.
            if (User.instance().getCaseResultLength()>0 && User.instance().getProperty("CaseOpenMaximized", true))
                setMaximum(false);
        }
        catch (PropertyVetoException e) {}
        // Focus is handed to the main frame after the child windows are closed and the frame is
        // restored.
        RepMainFrame.getRepInstance().checkAndGetFocus();
    }

    /**
     * Tastaturkommandos, die im Fenster als ganzem Sinn machen
     * @param ev
     */
    protected void mainKeyPressed(KeyEvent ev)
    {
        // The switch runs only for unconsumed keys without Ctrl or Alt; the menu shortcut check
        // below runs for every event.
        try {
            if (!ev.isConsumed() && !ev.isControlDown() && !ev.isAltDown()) {
                // Uppercasing lets the letter range test below match both cases; control codes and
                // symbols are left unchanged.
                char upKeyChar = Character.toUpperCase(ev.getKeyChar());
                switch (upKeyChar) {
                // 127 is Delete and 8 Backspace; both delete the selected row.
                case 127: ev.consume();
                    deleteRow();
                    break;
                case 8:   ev.consume();
                    deleteRow();
                    break;
                // Tab (9) and Enter (10) hand focus back to the main frame.
                case 9:   ev.consume(); 
                          focusToParent(); 
                          break;
                case 10:  ev.consume(); 
                          focusToParent(); 
                          break;
                case 27:  ev.consume();  // Escape
                          focusToParent(); 
                          // Escape also starts a new search after returning focus.
                          RepMainFrame.getRepInstance().newSearchAction();
                          break;
                case 32:  ev.consume(); 
                          // Space opens the selected rubric in a rubric window, only when the
                          // result has rows and a row is selected.
                          if (User.instance().getCaseResultLength()>0 && caseShowTable!=null)
                          {
                              int idx = caseShowTable.getSelectedRow();
                              if (idx>=0) 
                                  selectRubric(idx, null);
                          }
                          break;
                default: 
                    // Symbols are compared on the original key char; uppercasing would not change
                    // them.
                    if (ev.getKeyChar()=='+') {
                        ev.consume();
                        moveRowUp();
                    }
                    else if (ev.getKeyChar()=='-') {
                        ev.consume();
                        moveRowDown();
                    }
                    else if (ev.getKeyChar()=='*') {
                        ev.consume();
                        doubleRubric();
                    }
                    else if (ev.getKeyChar()=='/') {
                        ev.consume();
                        divRubric();
                    }
                    else if (ev.getKeyChar()=='&') {
                        ev.consume();
                        RepMainFrame.getRepInstance().joinAction();
                    }
                    else if (ev.getKeyChar()=='<'){ // nach links Scrollen
                           ev.consume();
                           // A synthetic Home key press is posted to the table later, so the
                           // table's own key handling scrolls to the left edge after this event
                           // finishes.
                           SwingUtilities.invokeLater(()-> {
                                KeyEvent ve = new KeyEvent(caseShowTable, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                                     0, KeyEvent.VK_HOME, KeyEvent.CHAR_UNDEFINED);
                                caseShowTable.dispatchEvent(ve);
                            });
                    }
                    else if (ev.getKeyChar()=='>'){ // nach rechts Scrollen
                           ev.consume();
                           SwingUtilities.invokeLater(()-> {
                                KeyEvent ve = new KeyEvent(caseShowTable, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                                     0, KeyEvent.VK_END, KeyEvent.CHAR_UNDEFINED);
                                caseShowTable.dispatchEvent(ve);
                            });
                    }
                    else if (ev.getKeyCode() == KeyEvent.VK_F1) {  // Hilfe
                           ev.consume();
                           RepMainFrame.getRepInstance().helpContextAction("Auswertung");
                    }
                    else if (upKeyChar>='A'&&upKeyChar<='Z' || upKeyChar>='0'&&upKeyChar<='9') {
                           ev.consume();
                           RepMainFrame.getRepInstance().filterAction(""+ev.getKeyChar());
                    }
                }
            }
            // A non-zero char is treated as a menu shortcut; C and K are handled here, every other
            // one goes to the main menu.
            char chCtrl = RepMainMenu.mainMenuGetCtrlChar(ev);
            if (chCtrl>'\000') {
                if (chCtrl=='C') {
                    ev.consume();
                    copyToClipboard();
                }
                else if (chCtrl=='K') {
                    ev.consume();
                    changeActRubric();
                }
                else 
                    RepMainMenu.mainMenuActionDone(ev, chCtrl);
            }
        }
        catch (Exception e) {
            Log.write(2, getClass().getName(),"mainKey",e); //$NON-NLS-1$
        }
    } 

   @Override
   public String[] getFilterText() {
       return User.instance().getCaseResult().getFilterText();
   }

  @Override
  public CaseRubric getActRubric()  {
       // Returns null when no row is selected; otherwise the table row is shifted by titleSize to
       // reach the CaseRubric.
       if (caseShowTable.getSelectedRow()>=0) {
            CaseResult cr = User.instance().getCaseResult();
            return cr.getRubricAt(caseShowTable.getSelectedRow()+cr.titleSize());
        }
       else
           return null;
    }

    @Override
    public CaseRubric[] getAllRubric()  {
         return User.instance().getCaseResult().getAllRubric();
      }


    public void addLine( Rubric rubric, boolean openWin )
    {
        // A rubric already in the result is refused: the analysing indicator is ended and a
        // warning is shown later on the event thread.
        if (User.instance().getCaseResult().containsRubric(rubric)) {
            RepMainFrame.getRepInstance().endAnalysing();
            SwingUtilities.invokeLater(new Thread(() -> 
                JOptionPane.showInternalMessageDialog(RepMainFrame.getRepInstance().getDesktop(), 
                              StringResource.getString("message_rubric_used"), 
                              "jRep", JOptionPane.WARNING_MESSAGE)
            ));
            return;
        }
        // Open filter or join windows are closed before the row set changes.
        if (filterBox!=null) {
            filterBox.closeAction();
            filterBox = null;
        }
        if (joinBox!=null) {
            joinBox.closeAction();
            joinBox = null;
        }
        
        // A plain rubric has no remarks, so the three remark arguments are null; on success the
        // new last row gets selected.
        if (User.instance().getCaseResult().addLineThenBuild(rubric, openWin, null, null, null)) {
            autoselectLast = true; 
            buildNow();
        }
    }

    public void addCombinedLine( CaseRubric cr )
    {
        // Carries the medicine remarks, remark array and remark dates of an existing CaseRubric
        // into the new line; no duplicate check is made here.
        if (User.instance().getCaseResult().addLineThenBuild(cr.getRubric(), false, cr.getRemarkMedis(), 
                                                            cr.getRemarkArray(), cr.getRemarkDates()))
        {
            autoselectLast = true; 
            buildNow();
        }
    }

    public void addLine( String[] values, String pathRemark, String[] medis, 
            String[] arrays, String[] pathRemarkDates, String[] remarkExtra )
    {
        // Adds a line from raw values and remarks instead of a Rubric object, then selects the
        // last row like the other add methods.
        if (User.instance().getCaseResult().addLineThenBuild(values, pathRemark, medis, arrays, pathRemarkDates, remarkExtra))
        {
            autoselectLast = true; 
            buildNow();
        }
    }
    
    public void sortAgain()
    {
        // Each sort method saves the selected table row first so setNewResult can reselect the
        // same position after the rebuild.
        savedSelectedIndex = caseShowTable.getSelectedRow();
        if (User.instance().getCaseResult().sortAgainThenBuild())
            buildNow();
    }
    
    public void sortByRubricIdent()
    {
        savedSelectedIndex = caseShowTable.getSelectedRow();
        if (User.instance().getCaseResult().sortByRubricIdent())
            buildNow();
    }

    public void sortByRubricCount()
    {
        savedSelectedIndex = caseShowTable.getSelectedRow();
        if (User.instance().getCaseResult().sortByRubricCount())
            buildNow();
    }
    
    
    public void buildRatingAndSortAgain()
    {
        savedSelectedIndex = caseShowTable.getSelectedRow();
        if (User.instance().getCaseResult().buildRatingAndSortAgainThenBuild())
            buildNow();
    }
    
    
    @Override
    public void doneResizeLayout()
    {
        // Sizes the first column to half the frame width, as setNewResult does when it creates the
        // table, and only when a table with rows exists.
        if (caseShowTable!=null && User.instance().getCaseResultLength()>0)
        {
            Rectangle r = getBounds();
            caseShowTable.setFirstColumnSize(r.width/2);
        }
        super.doneResizeLayout();
    }


    /**
     * Aktuelle Remedie (selektierte Zeile) aus Repertorisation löschen.
     */
    public void deleteRow()
    {
        if (User.instance().getCaseResultLength()>0) 
        {
            // sel is computed from the selection before the clamp below, so it is always the row
            // actually deleted.
            savedSelectedIndex = caseShowTable.getSelectedRow();
            CaseResult cr = User.instance().getCaseResult();
            int sel = savedSelectedIndex+cr.titleSize();
            // Keeps the restored selection inside the shrunken table: with getRowCount 10 and
            // titleSize 3 the limit is 6, so deleting selected row 6 leaves savedSelectedIndex at
            // 5, the row just above.
            if (savedSelectedIndex>=cr.getRowCount()-cr.titleSize()-1)
                savedSelectedIndex = cr.getRowCount()-cr.titleSize()-2;

            if (cr.deleteRowThenBuild(sel)) { 
                buildNow();
            }
        }
    }
    
    /**
     * Angegebene Rubrik aus der Repertorisation löschen.
     * @param cr
     */
    public void deleteRubric(CaseRubric cr) {
        if (User.instance().getCaseResultLength()>0) 
        {
            CaseResult cs = User.instance().getCaseResult();
            // Title rows are skipped; rubrics are matched with equals.
            for (int i = cs.titleSize(); i<cs.getRowCount(); i++) {
                if (cs.getRubricAt(i).equals(cr))  {
                    if (cs.deleteRowThenBuild(i)) { 
                        // The rows were rebuilt by the delete, so the loop is ended here; the
                        // clamp then uses the new row count, as in deleteRow.
                        i = cs.getRowCount(); // Ende, da Liste neu
                        if (savedSelectedIndex>=cs.getRowCount()-cs.titleSize()-1)
                            savedSelectedIndex = cs.getRowCount()-cs.titleSize()-2;
                        buildNow();
                    }
                }
            }
        }
    }
    

    /**
     * Aktuelle Remedie (selektierte Zeile) aus Repertorisation eins nach oben rücken
     */
    public void moveRowUp()
    {
        // Moving needs at least two rubrics.
        if (User.instance().getCaseResultLength()>1) 
        {
            savedSelectedIndex = caseShowTable.getSelectedRow();
            CaseResult cr = User.instance().getCaseResult();
            // The CaseResult returns the row's new CaseResult index; converting back gives the
            // table row, e.g. selected 2 with titleSize 3 passes 5, a result of 4 becomes 1.
            int sel = cr.moveRowUpThenBuild(savedSelectedIndex+cr.titleSize());
            sel = sel-cr.titleSize();
            // Rebuild only when the row actually moved, so the selection follows it; an unchanged
            // index means it was already at the edge.
            if (sel!=savedSelectedIndex) {
                savedSelectedIndex = sel;
                buildNow();
            }
        }
    }

    /**
     * Aktuelle Remedie (selektierte Zeile) aus Repertorisation eins nach unten rücken
     */
    public void moveRowDown()
    {
        if (User.instance().getCaseResultLength()>1) 
        {
            savedSelectedIndex = caseShowTable.getSelectedRow();
            CaseResult cr = User.instance().getCaseResult();
            int sel = cr.moveRowDownThenBuild(savedSelectedIndex+cr.titleSize());
            sel = sel-cr.titleSize();
            if (sel!=savedSelectedIndex) {
                savedSelectedIndex = sel;
                buildNow();
            }
        }
    }

    /**
     * Punktwert der Remedie (selektierte Zeile) verdoppeln
     */
    public void doubleRubric()
    {
        if (User.instance().getCaseResultLength()>0)  {
            CaseResult cr = User.instance().getCaseResult();
            savedSelectedIndex = caseShowTable.getSelectedRow();
            // The row index is shifted by titleSize; a rebuild happens only if the value changed.
            if (cr.doubleRubricThenBuild(savedSelectedIndex+cr.titleSize()))
                buildNow();
        }
    }

    /**
     * Punkteahl der Remedie (selektierte Zeile) halbieren.
     */
    public void divRubric()
    {
        if (User.instance().getCaseResultLength()>0) {
            savedSelectedIndex = caseShowTable.getSelectedRow();
            CaseResult cr = User.instance().getCaseResult();
            if (cr.divRubricThenBuild(savedSelectedIndex+cr.titleSize()))
                buildNow();
        }
    }

    /**
     * Window auf die Zwischenablage kopieren
     * 
     * Je nach Einstellung als Bild des Fensters oder als Textliste (mit oder ohne Werte).
     */
    void copyToClipboard()
    {
    	// caseResultTyp 0 copies an image of the frame; 1 copies a text list with values; any
    	// other value copies the text list without values.
    	int caseResultTyp = User.instance().getProperty("caseResultTyp", 0);

    	if (caseResultTyp==0) {
    		copyFrameToClipboard();
    	}
    	else {
    		if (User.instance().getCaseResultLength()>0) {
    			CaseResult cr = User.instance().getCaseResult();

    			int n = cr.getRowCount();
    			// Text is copied only when there is at least one row below the title rows.
    			if (n>cr.titleSize()) {
    				// Both arrays cover every CaseResult row, title rows included, and are filled
    				// by computeCaseResultList.
    				String[] values = new String[n];
    				String[] rubrics = new String[n];
    				CaseResultTextList.computeCaseResultList(cr, 78, rubrics, values);
    				StringBuilder txt = new StringBuilder(
                            CaseResultTextList.getClipBoardHeader(PatientUtil.getPatientName(), cr.getCaseName()));
    				if (caseResultTyp==1)
    					txt.append(CaseResultTextList.getClipBoardBody(rubrics, values));
    				else
    					txt.append(CaseResultTextList.getClipBoardBodyNoValues(cr.titleSize(), rubrics));
    				
    				StringSelection data = new StringSelection(txt.toString());
    				getToolkit().getSystemClipboard().setContents(data,null);
    			}
    		}
    	}
    }

    /**
     * Textliste für Wordle: <br>
     * Rubrik 
     * wieviel-mal errechnet 
     */
    void copyForWordle()
    {
		// Builds one line per column: the column's row-0 text repeated as often as the number in
		// row 2 says.
		if (User.instance().getCaseResultLength()>0) {
			CaseResult cr = User.instance().getCaseResult();

			int n = cr.getRowCount();
			if (n>cr.titleSize()) {
		        StringBuilder txt = new StringBuilder("");
		        // Column 0 is skipped; the header double-click likewise treats only columns above
		        // 0 as the ones whose row-0 value names an entry.
		        for (int j = 1; j<cr.getColumnCount(); j++) {
		        	String rub = cr.getValueAt(0, j);
					int amt;
		        	try {
		        		// A missing or non-numeric count becomes 0, giving an empty line with only
		        		// the separator; for row 0 "abc" and row 2 "3" the line is "abc abc abc ".
		        		amt = Integer.parseInt(cr.getValueAt(2, j));
					}
		        	catch (Exception e) {
						amt = 0; 
		        	}
		        	for (int i = 0; i<amt; i++) 
		        		txt.append(rub).append(" ");
					txt.append(ConstStr.LINE_SEPARATOR);
				}
				StringSelection data = new StringSelection(txt.toString());
				getToolkit().getSystemClipboard().setContents(data,null);
			}
		}
    }

    
    /**
     * Opens a RubricChange window on the selected row's rubric with the result's sorted medicines;
     * runs only when the result has rows.
     */
    private void changeActRubric()
    {
        CaseResult cr = User.instance().getCaseResult();
        if (User.instance().getCaseResultLength()>0) {
                savedSelectedIndex = caseShowTable.getSelectedRow();
                CaseRubric orgr = cr.getCaseRubric(savedSelectedIndex+cr.titleSize());
                RubricChange rc = new RubricChange(null, User.instance().getActRepIndex(), cr.getMedisSorted(), orgr, null, false);
                MdiMainFrame.getInstance().addAndSelect(rc);
        }
    }

    protected void rubricShowAction()
    {
        // Shows the selected row's rubric with no column origin.
        selectRubric(caseShowTable.getSelectedRow(), null);
    }


    protected void selectRubric(int row, String origine)
    {
        if (User.instance().getCaseResultLength()>0) {
            CaseResult cr = User.instance().getCaseResult();
            CaseRubric caseRubric = cr.getRubricAt(row+cr.titleSize());
            // Remarks stored for the rubric take precedence; the case's own remarks are used only
            // when none exist or they are empty.
            String remarks = RubricChangeFile.getRubricRemarks(caseRubric.getRubric());
            if (remarks==null || remarks.length()==0)
                remarks = caseRubric.getCaseShowRemarks();
            String[] htmlRubric = RubricShowUtil.makeRubricHtml(caseRubric.getRubric(), remarks);
            // origine is the row-0 value of the clicked column when one was given, otherwise null.
            RepMainFrame.getRepInstance().newRubricWindowAction(caseRubric.getRubric(), htmlRubric, origine);
        }
    }

    /**
     * Sortierung nach Rubrik 
     */
    public void sortByRubric()
    {
        if (User.instance().getCaseResultLength()>0)  {
            CaseResult cr = User.instance().getCaseResult();
            savedSelectedIndex = caseShowTable.getSelectedRow();
            // Unlike the other sorts, the selected CaseResult row is passed in.
            if (cr.sortByRubricThenBuild(savedSelectedIndex+cr.titleSize()))
                buildNow();
        }
    }

    
    /**
     * Sortierung nach Polarität
     */
    public void sortByPolar()
    {
        if (User.instance().getCaseResultLength()>0)  {
            CaseResult cr = User.instance().getCaseResult();
            savedSelectedIndex = caseShowTable.getSelectedRow();
            if (cr.sortByPolarThenBuild())
                buildNow();
        }
    }

    /**
     * Filter aufrufen<br>
     * Es wird das FilterBox-Fenster aufgerufen und in seine Textfeld wird Vorbelegung eingetragen.
     * @param filterChar
     */
    public void filterAction(String filterChar)
    {
        // Nothing happens on an empty result.
        if (User.instance().getCaseResultLength()>0) {
            if (filterBox==null) {
                filterBox = new FilterBox(this, filterChar);
                // If the desktop refuses another modal window, the new box is disposed and the
                // reference reset, so the next call tries again.
                if (!MdiMainFrame.getInstance().addAndSelectModal(filterBox)) {
                    filterBox.dispose();
                    filterBox = null;
                    Log.write(5, getClass().getName(), "no filter, because other modal window"); 
                }
            }
            else {
                // An open box is brought forward and the typed character appended instead of
                // opening a second box.
                filterBox.toFront();
                filterBox.requestFocus();
                if (filterChar!=null && filterChar.length()>0) {
                    filterBox.addToText(filterChar);
                    Log.write(5, getClass().getName(), "filterBox.addToText: "+filterChar); 
                }
            }
        }
    }
    
    /**
     * Watch combining action and call new joinBox
     */
    public void joinAction()
    {
        // Joining needs at least two rubrics and a selected row in an existing table.
        if (User.instance().getCaseResultLength()>1 && caseShowTable!=null && caseShowTable.getSelectedRow()>=0) {
            joinBox = new JoinBox(this);
            if (!MdiMainFrame.getInstance().addAndSelectModal(joinBox)) {
                joinBox.dispose();
                joinBox = null; 
                Log.write(5, getClass().getName(), "no join, because other modal window"); 
            }
        }
    }


    @Override
    public void combineRubrics(Vector<CaseRubric> crs, String remarks, RubricUtil.CombineType comb, boolean useMedisRemarks)
    {
        // Both flags are set before the build, so the rebuilt table selects its last row and takes
        // focus.
        autoselectLast = true; // auswählen der letzten Zeile?
        getFocusAnyway = true; // Focus bekommen, auch wenn gar keiner da ist?

        if (User.instance().getCaseResult().combineRubricsThenBuild(crs, remarks, comb, useMedisRemarks)) {
            buildNow();
            Log.write(4, getClass().getName(), "combineRubrics done: "+remarks); //$NON-NLS-1$
        }
        else
            Log.write(4, getClass().getName(), "combineRubrics NOT done: "+remarks); //$NON-NLS-1$

    }
    
    
    /**
     * Setzten des Filters (fuer eine selektive Anzeige der Remedien)
     * @param filterValue   String der für den Filter verwendet wird
     */
    @Override
    public void setFilterText(String filterValue, int valueType)
    { 
        Log.write(5, getClass().getName(), "setFilterText: "+valueType+", "+filterValue);
        try {
            CaseResult cs = User.instance().getCaseResult();
            // Value types 0 to 2 apply the filter; any other value clears it by setting an empty
            // text with type 0.
            if (valueType>=0 && valueType<=2) {
                savedSelectedIndex = caseShowTable.getSelectedRow();
                if (cs.setFilterTextThenBuild(filterValue, valueType)) {
                    buildNow();
                    Log.write(4, getClass().getName(), "set FilterText: "+filterValue);
                }
            }
            else {
                savedSelectedIndex = caseShowTable.getSelectedRow();
                if (cs.setFilterTextThenBuild("", 0)) {
                    // After clearing, the filter window reference is dropped without calling
                    // closeAction.
                    filterBox = null;
                    buildNow();
                    Log.write(4, getClass().getName(), "set empty FilterText.");
                }
            }
        }
        catch (Exception e)
        {
            // Any exception while filtering is logged at level 3 and the current table stays as it
            // was.
            Log.write(3, getClass().getName(), "Exception while filtering", e);
        }
    }

    /**
     * Titel Anpassung des Fensters
     * @param caseName
     */
    protected void setCaseShowTitle(String caseName)
    {
        // Titel setzen
        String caseName1 = caseName;
        if (caseName1!=null) {
            // The extension after the last dot is removed only when the dot is not the first
            // character: "case1.rep" gives "case1", ".rep" stays unchanged.
            int idx = caseName1.lastIndexOf('.');
            if (idx>0)
                 caseName1 = caseName1.substring(0, idx);
        }
        CaseResult caseResult = User.instance().getCaseResult();
        // Without a case name or result the title shows the patient only when PatientUtil allows
        // showing it and a name exists.
        if (caseName1==null || caseResult==null) {
            if (PatientUtil.isShowPatName() && PatientUtil.getPatientName()!=null)
                setTitle("jRep"+StringResource.getString("result_win_title_of")+PatientUtil.getPatientName());
            else
                setTitle("jRep"+StringResource.getString("result_win_title"));
        }
        else {
            // The stripped name is stored into the CaseResult, and the patient name too when one
            // exists.
            caseResult.setCaseName(caseName1);
            if (PatientUtil.getPatientName()==null)
                setTitle("jRep"+StringResource.getString("result_win_title_of")+caseName1);
            else {
                setTitle("jRep"+StringResource.getString("result_win_title_of")+PatientUtil.getPatientName()+" "+':'+" "+caseName1);
                caseResult.setPatName( PatientUtil.getPatientName());
            }
        }
    }

    
    /**
     * Aktuellen Repertorisation einlesen
     */
    public boolean loadCase()  throws Exception 
    {
        boolean done = false;
        if (filterBox!=null) {
            filterBox.closeAction();
            filterBox = null;
        }
        CaseResult caseResult = User.instance().getCaseResult();
        if (caseResult!=null) {
            // Throws when the user cancels the unsaved-changes question, which ends loadCase
            // before the chooser opens.
            checkDataChanged(BoxDef.STANDARD);
            JFileChooser fc = new JFileChooser( PatientUtil.getActPatDir() );
            fc.addChoosableFileFilter(repFileFilter);
            fc.setFileFilter(repFileFilter);
            fc.setDialogTitle(StringResource.getString("load_case"));
            int returnVal = fc.showOpenDialog(MdiMainFrame.getInstance().getDesktop());
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                // The chosen directory becomes the patient directory before the file path is built
                // from it.
                PatientUtil.setActPatDir( fc.getSelectedFile().getParent() );
                // Returns true once a file was approved, even if it then cannot be opened for
                // reading.
                done = true;
                String caseFileName = fc.getSelectedFile().getName();
                FileCsvKey csv = GetDataFile.getCaseDataRd(FileProcedures.addDirName(PatientUtil.getActPatDir(), caseFileName));
                if (csv.isOpenRead()) {
                    // Title, patient image and result are updated only when the file opened for
                    // reading.
                    setCaseShowTitle(caseFileName);
                    URL url =PatientUtil.findNewestImageFile();
                    RepMainFrame.getRepInstance().imageForRubricAction(PatientUtil.getPatientName(), url);
                    if (caseResult.loadCaseThenBuild(csv))
                        buildNow();
                    // The file is closed whether or not the load required a rebuild.
                    csv.close();
                    if (User.instance().getProperty("openNoteWithCase", false))
                        RepMainFrame.getRepInstance().openCaseNoteAction(PatientUtil.getActPatDir());
                }
                Log.write(4, getClass().getName(), "loadCase: "+PatientUtil.getActPatDir()+", "+caseFileName); //$NON-NLS-1$
            }
        }
        return done;
    }
    
    /**
     * Datei einlesen
     * @param filename
     */
    public boolean loadFile(String filename) 
    {
        if (filterBox!=null) {
            filterBox.closeAction();
            filterBox = null;
        }
        FileCsvKey csvKey = GetDataFile.getCaseDataRd(filename);
        if (csvKey.isOpenRead()) {
            // The file's directory becomes the patient directory, as loadCase does with the
            // chooser's directory.
            PatientUtil.setActPatDir(FileProcedures.getParentPath(filename));
            String caseFileName = FileProcedures.getFileName(filename);
            setCaseShowTitle(caseFileName);
            URL url =PatientUtil.findNewestImageFile();
            RepMainFrame.getRepInstance().imageForRubricAction(PatientUtil.getPatientName(), url);
            if (User.instance().getCaseResult().loadCaseThenBuild(csvKey))
                buildNow();
            csvKey.close();
            if (User.instance().getProperty("openNoteWithCase", false))
                RepMainFrame.getRepInstance().openCaseNoteAction(PatientUtil.getActPatDir());

            return true;
        }
        return false;
    }

    /**
     * Aktuellen Repertorisation in einem File abspeichern.
     * @param showStd    wenn true, dann wird der Input-Dialog mit Fall anzeigen vorausgefuellt.
     *                   sonsten mit dem aktuellen Datum.
     * @return true, wenn eine Datei gewählt wurde
     */
    public boolean saveCase(boolean showStd)
    {
        boolean done = false;
        if (filterBox!=null) {
            filterBox.closeAction();
            filterBox = null;
        }

        CaseResult caseResult = User.instance().getCaseResult();
        if (caseResult!=null) { 
            JFileChooser fc = new JFileChooser( PatientUtil.getActPatDir() );
            fc.addChoosableFileFilter(repFileFilter);
            fc.setFileFilter(repFileFilter);
            fc.setDialogTitle(StringResource.getString("save_case"));
            // With a case name and showStd the chooser proposes caseName.rep; otherwise it
            // proposes the current date as yyyy-MM-dd followed by a space.
            if (caseResult.getCaseName()!=null && showStd)
                fc.setSelectedFile(FileProcedures.getFile(PatientUtil.getActPatDir(),caseResult.getCaseName()+".rep")); //$NON-NLS-1$
            else {
                String todayStr = new SimpleDateFormat("yyyy-MM-dd ").format(new Date()); //$NON-NLS-1$
                fc.setSelectedFile(FileProcOld.getFile(PatientUtil.getActPatDir(),todayStr));
            }
            int returnVal = fc.showSaveDialog(MdiMainFrame.getInstance().getDesktop());
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                PatientUtil.setActPatDir( fc.getSelectedFile().getParent() );
                done = true;
                String caseFileName = fc.getSelectedFile().getName();
                // Adds .rep when the typed name lacks it, so the file always matches
                // repFileFilter.
                if (!caseFileName.endsWith(".rep"))
                    caseFileName = caseFileName+".rep";
                FileLn wrfl = GetDataFile.getCaseDataWr(
                                    FileProcedures.addDirName(PatientUtil.getActPatDir(), caseFileName)
                                    , false);
                if (wrfl.isOpenWrite()) 
                { 
                    setCaseShowTitle(caseFileName);
                    caseResult.saveCase(wrfl);
                    wrfl.close();
                    // A property value longer than 5 characters counts as a configured external
                    // URL; user, patient and file path are sent there as JSON by POST.
                    if (User.instance().getProperty("ExternalAppUrl", "").length()>5) {
                        ExtAppData odt = new ExtAppData();
                        odt.setJrepUser(User.instance().getUserName());
                        odt.setPatient(PatientUtil.getPatientName());
                        odt.setCaseFileName(FileProcedures.addDirName(PatientUtil.getActPatDir(), caseFileName));
                        // The frame picture and the send run later on the event thread; any
                        // failure is only logged at level 3.
                        SwingUtilities.invokeLater(()-> {
                            try {
                                odt.setCasePicturePng(this.getFrameImage().getPng());
                                HttpJsonSendGet.sendJson(HttpJsonSendGet.METHOD.POST, User.instance().getProperty("ExternalAppUrl", ""), odt);
                                Log.write(4, "ch.steph.repui.CaseShow", "sent to external application "+odt.getCaseFileName());
                            }
                            catch (Exception e) {
                                Log.write(3, "ch.steph.repui.CaseShow", "exception while sending to external Application "+e.getMessage()); 
                            }
                        });
                    }
                }
                Log.write(4, getClass().getName(), "saved case: "+PatientUtil.getActPatDir()+", "+caseFileName); //$NON-NLS-1$
            }
        }
        return done;
    }

    /**
     * CaseShow Inhalt in einem File abspeichern.
     */
    void saveResult()
    {
        if (filterBox!=null) {
            filterBox.closeAction();
            filterBox = null;
        }

        CaseResult cr = User.instance().getCaseResult();
        if (cr!=null) { 
            JFileChooser fc = new JFileChooser( PatientUtil.getActPatDir() );
            fc.addChoosableFileFilter(csvFileFilter);
            fc.setFileFilter(csvFileFilter);
            fc.setDialogTitle(StringResource.getString("save_result"));
            if (cr.getCaseName()!=null)
                fc.setSelectedFile(FileProcedures.getFile(PatientUtil.getActPatDir(), cr.getCaseName()+".csv")); //$NON-NLS-1$

            int returnVal = fc.showSaveDialog(MdiMainFrame.getInstance().getDesktop());
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                String actPatDir = fc.getSelectedFile().getParent();
                String caseFileName = fc.getSelectedFile().getName();
                // Adds .csv when the typed name lacks it.
                if (!caseFileName.endsWith(".csv"))
                    caseFileName = caseFileName+".csv";
                FileLn wrfl = GetDataFile.getCaseDataWr(FileProcedures.addDirName(actPatDir,caseFileName), false);
                if (wrfl.isOpenWrite()) 
                { 
                	wrfl.write(CaseResultTextList.getClipBoardHeader(PatientUtil.getPatientName(), cr.getCaseName()));
                	for (int row = 0; row<cr.getRowCount(); row++) {
                        StringBuilder s = new StringBuilder("");
                		for (int col = 0; col<cr.getColumnCount(); col++) {
                            s.append(cr.getValueAt(row, col)).append(";"); //$NON-NLS-1$
                		}
                		wrfl.writeLn(s.toString());
                	}
                     wrfl.close();
                }
            }
        }
    }
    
    
    public void printResultAction(String remark)
    {
        if (filterBox!=null) {
            filterBox.closeAction();
            filterBox = null;
        }

        // Prints the current result with its case name, patient name and the given remark.
        PrintResult printResult = new PrintResult(User.instance().getCaseResult(), 
                User.instance().getCaseResult().getCaseName(), PatientUtil.getPatientName(), remark);
        printResult.print("jRep", 0);
    }
    

    
    /**
     * Rückfrage, ob geänderte Daten (des Falles) gespeichert werden sollen
     */
    public void checkDataChanged(BoxDef boxDef) throws Exception
    {
        if (filterBox!=null) {
            filterBox.closeAction();
            filterBox = null;
        }

        CaseResult caseResult = User.instance().getCaseResult();
        if (caseResult!=null  && caseResult.isChanged()) {
            int boxTyp = JOptionPane.YES_NO_CANCEL_OPTION;
            String msg[] = null;
            if (boxDef==BoxDef.STANDARD) {
                boxTyp = JOptionPane.YES_NO_CANCEL_OPTION;
                msg = new String[] {StringResource.getString("ask_not_saved_1"),  //$NON-NLS-1$
                                         StringResource.getString("ask_not_saved_2")}; //$NON-NLS-1$
            }
            else {
                // Without a Cancel button only Yes and No remain, so no exception is thrown.
                boxTyp = JOptionPane.YES_NO_OPTION;
                msg = new String[] {StringResource.getString("ask_not_saved_1"), //$NON-NLS-1$
                                         StringResource.getString("ask_not_saved_2b")}; //$NON-NLS-1$
            }
            int without_save = JOptionPane.showConfirmDialog(MdiMainFrame.getInstance().getDesktop(),   
                                              msg, "jRep", boxTyp); 
            // Closing the dialog returns CLOSED_OPTION, which matches neither test and acts like
            // No; a save cancelled in the chooser also continues without an exception.
            if (without_save == JOptionPane.YES_OPTION) {
               saveCase(true);
            }
            if (without_save == JOptionPane.CANCEL_OPTION) {
                throw new Exception("Cancelled save");
            }
        }
    }

    
    public void newCaseAction()
    {
        // The old table leaves the view; the new empty table is not placed in the scroll pane, so
        // the view stays empty until the next buildNow.
        jScrollPane.setViewportView(null);
        caseShowTable = new CaseShowTable();
        caseShowTable.addKeyListener(mainKeyListener);
        setCaseShowTitle(null);
        // No row is restored on the next rebuild.
        savedSelectedIndex = -1;
        Log.write(5, getClass().getName(), "newCaseAction done."); //$NON-NLS-1$
    }



    /**
     * Baut das Resultat in einem eigenen Thread auf, wartet darauf und zeigt es an.
     */
    private void buildNow()
    {
        // The monitor is created before the build is started so buildThread signals this call's
        // monitor.
        searchMonitor = new WaitMonitor();
        RepMainFrame.getRepInstance().startAnalysing();

        // The calling thread blocks in doWaitNow below until buildThread has finished buildResult.
        ThreadUtilities.invoke(this::buildThread);

        searchMonitor.doWaitNow();
        // The table is rebuilt only when the scroll pane exists; otherwise only the result itself
        // is built.
        if (jScrollPane!=null) {
           setNewResult();
           User.instance().getCaseResult().multiTxtSetterAction();
        }
        // Ends the analysing indicator started above, whether or not a table was rebuilt.
        RepMainFrame.getRepInstance().endAnalysing();
    }

    private void buildThread()
    {
        User.instance().getCaseResult().buildResult();
        // Signals buildNow only after buildResult returns, so the table is never built from a
        // half-built result.
        searchMonitor.doNotifyNow();
    }

    private void setNewResult()
    {
        // Frame selection and table focus are read before the old table is dropped, so they can be
        // restored on the new one.
        boolean isSelected = isSelected();
        boolean ownFocus = false;
        Log.write(5,getClass().getName(),"setNewResult "); //$NON-NLS-1$
        if (caseShowTable!=null) {
            ownFocus = caseShowTable.hasFocus();
        }
        jScrollPane.setViewportView(null);
        Rectangle r = getBounds();
        caseShowTableModel = new CaseShowTableModel(User.instance().getCaseResult());
        // A new model and table are made on every rebuild, so all table listeners are attached
        // again below.
        caseShowTable = new CaseShowTable(caseShowTableModel, User.instance().getCaseResult(), r.width/2);
        jScrollPane.setViewportView(caseShowTable);
        // Focus reaching the scroll pane or one of its scroll bars is passed on through
        // requestFocus to the table.
        jScrollPane.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) { requestFocus();  }
            public void focusLost(FocusEvent e) { }
          });
        jScrollPane.getVerticalScrollBar().addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) { requestFocus();  }
            public void focusLost(FocusEvent e) { }
          });
        jScrollPane.getHorizontalScrollBar().addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) { requestFocus();  }
            public void focusLost(FocusEvent e) { }
          });
        caseShowTable.addKeyListener(mainKeyListener);

        caseShowTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                Log.write(5,getClass().getName(),"mouseClicked: "+e.paramString()); //$NON-NLS-1$
                // A double click opens the rubric of the clicked row; a click in a column above 0
                // also passes that column's row-0 value as origin.
                if (e.getClickCount()>=2) {
                    int row = caseShowTable.rowAtPoint(new Point(e.getX(),e.getY()));
                    int col = caseShowTable.columnAtPoint(new Point(e.getX(),e.getY()));
                    String origine = null;
                    if (col>0 )
                        origine = User.instance().getCaseResult().getValueAt(0, col);
                    selectRubric(row, origine);
                }
            }

            @Override
            public void mousePressed(MouseEvent e) {
                Log.write(5,getClass().getName(),"mousePressed: "+e.paramString()); //$NON-NLS-1$
                // The row under the mouse is selected first so the popup and its actions apply to
                // that row.
                int row = caseShowTable.rowAtPoint(new Point(e.getX(),e.getY()));
                caseShowTable.setColumnSelectionAllowed(false);
                caseShowTable.setRowSelectionAllowed(true);
                caseShowTable.setRowSelectionInterval(row, row);
                // Popup triggers are checked on both press and release because platforms report
                // the trigger on different events.
                if (caseShowTable.getSelectedRow()>=0 && e.isPopupTrigger()) {
                    CaseResult cs = User.instance().getCaseResult();
                    CaseRubric cr = cs.getCaseRubric(caseShowTable.getSelectedRow()+cs.titleSize());
                    // The rubric-change item is enabled only for a new rubric whose original
                    // repertory file allows external editing.
                    if (cr.isNewRubric() && RepDataPool.getInstance().getRepFile(cr.getOrgRep()).isEditExtern()) 
                        rubricChangeMenuItem.setEnabled(true);
                    else
                        rubricChangeMenuItem.setEnabled(false);
                    caseShowPopupMenu.show(e.getComponent(), e.getX(), e.getY());
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                Log.write(5,getClass().getName(),"mouseReleased: "+e.paramString()); //$NON-NLS-1$
                if (caseShowTable.getSelectedRow()>=0 && e.isPopupTrigger()) {
                    CaseResult cs = User.instance().getCaseResult();
                    CaseRubric cr = cs.getCaseRubric(caseShowTable.getSelectedRow()+cs.titleSize());
                    if (cr.isNewRubric() && RepDataPool.getInstance().getRepFile(cr.getOrgRep()).isEditExtern()) 
                        rubricChangeMenuItem.setEnabled(true);
                    else
                        rubricChangeMenuItem.setEnabled(false);
                    caseShowPopupMenu.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        });
        caseShowTable.getTableHeader().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                Log.write(5,getClass().getName(),"mouseClicked: "+e.paramString()); //$NON-NLS-1$
                if (e.getClickCount()>=2) {
                    // A double click on a header column above 0 opens a medica window for that
                    // column's row-0 value.
                    int col = caseShowTable.columnAtPoint(new Point(e.getX(),e.getY()));
                    if (col>0 ) {
                        String origine = User.instance().getCaseResult().getValueAt(0, col);
                        RepMainFrame.getRepInstance().newMedicaFrameAction(origine);
                    }
                    else if (col==0) {
                        // The header label height is read once and cached; 0 leaves hc at -1, so
                        // no sort is chosen.
                        if (tableHeaderLabelHeight==0)
                            tableHeaderLabelHeight = caseShowTable.getTableHeaderLabelHeight();
                        Point p = e.getPoint();
                        int hc = -1;
                        if (tableHeaderLabelHeight>0) {
                            // The header band is y divided by label height: with height 16 a click
                            // at y 40 gives band 2.
                            hc = p.y/tableHeaderLabelHeight;
                        }
                        switch (hc) {
                        // Band 2 sorts by rating when SortByRating is true (the default),
                        // otherwise by hits; band 4 sorts by polarity; other bands do nothing.
                        case 2: if (User.instance().getProperty("SortByRating", true))
                                    RepMainMenu.sortByRatingAction(false);
                                else
                                    RepMainMenu.sortByHitAction(false);
                                break;
                        case 4: RepMainMenu.sortByPolarAction(false);
                                break;
                        }
                        Log.write(5,getClass().getName(),"double click on row: "+hc); //$NON-NLS-1$
                    }
                }
                else if (e.getClickCount()==1) {
                    // A single click on a column above 0 switches the table to selecting that
                    // whole column.
                    int col = caseShowTable.columnAtPoint(new Point(e.getX(),e.getY()));
                    if (col>0 ) {
                        caseShowTable.setRowSelectionAllowed(false);
                        caseShowTable.setColumnSelectionAllowed(true); 
                        caseShowTable.setColumnSelectionInterval(col, col);
                    }
                }
            }

            @Override
            public void mousePressed(MouseEvent e) {
                if (e.isPopupTrigger())
                    caseTitlePopupMenu.show(e.getComponent(), e.getX(), e.getY());
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger())
                    caseTitlePopupMenu.show(e.getComponent(), e.getX(), e.getY());
            }
        });
        // Selects the new last row after an add or combine; a saved index below overrides it.
        if (autoselectLast) {
            autoselectLast = false;
            caseShowTable.setColumnSelectionAllowed(false); caseShowTable.setRowSelectionAllowed(true);
            caseShowTable.setRowSelectionInterval(caseShowTable.getRowCount()-1, caseShowTable.getRowCount()-1);
        }
        if (savedSelectedIndex>=0) {
            // A saved row beyond the new table's end falls back to the last row.
            if (savedSelectedIndex<caseShowTable.getRowCount()) {
                caseShowTable.setColumnSelectionAllowed(false); caseShowTable.setRowSelectionAllowed(true);
                caseShowTable.setRowSelectionInterval(savedSelectedIndex, savedSelectedIndex);
            }
            else {
                caseShowTable.setColumnSelectionAllowed(false); caseShowTable.setRowSelectionAllowed(true);
                caseShowTable.setRowSelectionInterval(caseShowTable.getRowCount()-1, caseShowTable.getRowCount()-1);
            }
            savedSelectedIndex = -1;
        }
        
        // A frame that was selected is selected again and its table gets focus.
        if (isSelected) {
            RepMainFrame.getRepInstance().selectFrame(this);
            caseShowTable.requestFocus();
        }
        // Focus is also restored when the old table owned it or combineRubrics asked for it, and
        // that request is cleared.
        if (ownFocus || getFocusAnyway) {
            caseShowTable.requestFocus();
            getFocusAnyway = false;
        }

    }





}
