/*
 * Lets the user compare two medicines of one repertory: two combo boxes offer the repertory's
 * sorted medicine names, a third a value from 1 to 9, a fourth the repertory itself, and every
 * choice is pushed into a MediCompareTableModel whose search fills the table. Each search runs on
 * its own thread while a second thread polls the model's progress text into the status label
 * through the event thread, coordinated by two volatile flags. Row selections become Rubric
 * objects handed to RepMainFrame for showing, taking into the case, editing or deleting, reachable
 * by mouse, popup menu and keys. The constructor order matters: column titles are read before the
 * controls are filled, the table model is built after the combo boxes, and the repertory combo box
 * gets its listener only after the first repertory has been selected.
 */
package ch.steph.repui;

import ch.steph.apputil.MdiNormalFrame;
import ch.steph.apputil.StringResource;
import ch.steph.apputil.User;
import ch.steph.rep.PanelKeyListener;
import ch.steph.repdata.RepDataPool;
import ch.steph.repdata.Rubric;
import ch.steph.repmodel.MediCompareTableModel;
import ch.steph.reputil.RepUtil;
import ch.steph.reputil.RubricUtil;
import ch.steph.util.GetDataFile;
import ch.steph.util.IconUtil;
import ch.steph.util.Log;
import ch.steph.util.MenuHint;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Zeigt eine Filter-Auswahl mit einer Tabelle der Resultate.
*/

public class MediCompare extends MdiNormalFrame implements PanelKeyListener
{
	private static final long serialVersionUID = 1L;

	/**
	 * Popupmenu
	 */
	
	private JMenuItem popChangeRubricMenuItem;
	
	/**
	 * Enabled or disabled only in selectionChanged, depending on the selected rubric and the
	 * repertory file.
	 */
	private JMenuItem popDeleteRubricMenuItem;
		
	/**
	 * Set once any selection has been passed to the main frame, so closedAction knows it must
	 * clear the main rubric again.
	 */
	private boolean rubricSet		= false;
	
	private JPopupMenu showListPopupMenu;
	
	/**
	 * Entry 0 is always the empty string and entry i holds columnTitle[i], so a combo box index
	 * equals a column title index.
	 */
	private JComboBox<String> mediChoice1;

	private JComboBox<String> mediChoice2;
	
	/**
	 * Holds the strings "1" to "9"; the chosen string is passed to the model through setWert and
	 * its index is stored as the user property "initSearchValue".
	 */
	private JComboBox<String> valueChoice;

	/**
	 * Lists only the non-empty repertory titles, so its indices do not match repTitle indices and
	 * repertories are matched by title text instead.
	 */
	private JComboBox<String> repChoice;
	
	/**
	 * Shows the model's run string, written only on the event thread by the status polling thread
	 * in searchNow.
	 */
	private JLabel statusField;
	
	 /**
     * ScrollPane für die Tabelle.
     */
    private JScrollPane jScrollPane;

    /**
     * Model für die Tabelle bereithalten.
     */
    private MediCompareTableModel tableModel;

    /**
     * Die Tabelle selbst
     */
    protected JTable table;
    
	/**
	 * Alle Titel der Repertorien
	 */
	private String[] repTitle;

	/**
	 * Spaltentitel
	 */
	private String[] columnTitle;

	/**
	 * Zuletzt selektierter Eintrag in der Liste
	 */
	private int lastSelected 	= -1;

	/**
	 * Das aktuelle Repertorium
	 */
	private int actRepIndex;

	/**
	 * Name chosen in the first medicine box; kept outside the combo box so getRep can reselect it
	 * after refilling the list for another repertory.
	 */
	private String actMedi1		= "";

	private String actMedi2		= "";

	/**
	 * Written by the search thread and read by the status polling thread; volatile so the poller
	 * sees each change without locking.
	 */
	private volatile boolean searchStarted;
	
	private volatile boolean searchEnded;

    /**
     * Konstruktor für MedicinenCompare Initialisierung und Darstellung
     * 
     * @param act
     *            Repertorium als Vorauswahl
     */
    public MediCompare(int act)
    {
    	super(true, "", 4, "comp");
        setFrameIcon(IconUtil.getImageIcon(this,"icon/jRepSmall.gif"));
    	actRepIndex = act;
    	// Must be read before initFrame, which fills both medicine combo boxes from these titles.
    	columnTitle = RepDataPool.getInstance().getRepHeader(actRepIndex).getRepMedisSorted();
        initFrame();
        initProgram();
        addAllListener();
        requestFocus();
        // Adds one to the stored usage count "cMedCompare", starting from 0 when the property is
        // not set yet.
        User.instance().setProperty("cMedCompare", User.instance().getProperty("cMedCompare",0)+1); //$NON-NLS-1$ //$NON-NLS-2$
        Log.write(4, this.getClass().getName(), "jRep run"); //$NON-NLS-1$
    }

    /**
     * Frame erzeugen
     */
    private void initFrame()
    {
    	setTitle(null);
    	
        getContentPane().setLayout(new BorderLayout());
        
        showListPopupMenu = new JPopupMenu();
        JMenuItem popMenuItem = new JMenuItem(StringResource.getString("menu_search_select")); //$NON-NLS-1$
        popMenuItem.addActionListener(e -> selectForCaseResult());
        MenuHint.set(MenuHint.SHORTCUT.Enter, popMenuItem);
        showListPopupMenu.add(popMenuItem);
        popMenuItem = new JMenuItem(StringResource.getString("menu_search_sel_0")); //$NON-NLS-1$
        popMenuItem.addActionListener(e -> selectForCaseResult(true));
        MenuHint.set('-', popMenuItem);
        showListPopupMenu.add(popMenuItem);
        
        showListPopupMenu.addSeparator();
        
        popMenuItem = new JMenuItem(StringResource.getString("menu_rubric_show")); //$NON-NLS-1$
        popMenuItem.addActionListener(e -> RepMainFrame.getRepInstance().rubricAction());
        showListPopupMenu.add(popMenuItem);
        popMenuItem = new JMenuItem(StringResource.getString("menu_search_export")); //$NON-NLS-1$
        popMenuItem.addActionListener(e -> RepMainFrame.getRepInstance().exportRubricAction());
        showListPopupMenu.add(popMenuItem);
        
        showListPopupMenu.addSeparator();
        
        popMenuItem = new JMenuItem(StringResource.getString("menu_list_copy")); //$NON-NLS-1$
		// The menu shortcut mask gives Ctrl on most platforms, so the shown shortcut matches the
		// 'C' handling in mainKeyPressed.
		popMenuItem.setAccelerator(KeyStroke.getKeyStroke( KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false));
		popMenuItem.addActionListener(e -> copyToClipboard());
		showListPopupMenu.add(popMenuItem);

		popMenuItem = new JMenuItem(StringResource.getString("menu_list_doubles_copy")); //$NON-NLS-1$
		popMenuItem.addActionListener(e -> copyDoublesToClipboard());
		showListPopupMenu.add(popMenuItem);
        
        showListPopupMenu.addSeparator();
        
        popChangeRubricMenuItem = new JMenuItem(StringResource.getString("rep_change")); //$NON-NLS-1$
        popChangeRubricMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_K, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false));
        popChangeRubricMenuItem.addActionListener(e -> RepMainFrame.getRepInstance().changeActRubric());
        // Stays disabled until selectionChanged finds a rubric in the selected row.
        popChangeRubricMenuItem.setEnabled(false);
        showListPopupMenu.add(popChangeRubricMenuItem);

        popDeleteRubricMenuItem = new JMenuItem(StringResource.getString("rep_delete")); //$NON-NLS-1$
        popDeleteRubricMenuItem.addActionListener(e -> RepMainFrame.getRepInstance().deleteRubric());
        popDeleteRubricMenuItem.setEnabled(false);
        showListPopupMenu.add(popDeleteRubricMenuItem);

        JPanel choicePanel = new JPanel();
        choicePanel.setLayout(new BorderLayout());
        // Without column titles no choice controls are built and the combo box fields stay null,
        // which requestFocus and addAllListener check for.
        if (columnTitle != null)
        {
	        JPanel cP = new JPanel();
	        cP.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
	        // Liste aller Medikamente auswählbar machen
	        mediChoice1 = new JComboBox<>();
	        // Added before the listener is registered, so selecting this first entry fires no
	        // chooseMedi1Action.
	        mediChoice1.addItem(""); //$NON-NLS-1$
	        mediChoice1.addItemListener(this::chooseMedi1Action);
	        cP.add(mediChoice1, BorderLayout.WEST);
	        mediChoice2 = new JComboBox<>();
	        mediChoice2.addItem(""); //$NON-NLS-1$
	        mediChoice2.addItemListener(this::chooseMedi2Action);
	        cP.add(mediChoice2, BorderLayout.EAST);
	        String m1 = null;
	        String m2 = null;
	        int ii1 = -1;
	        int ii2 = -1;
	        // Preselects the medicines from row 0, columns 1 and 2, of the current case result,
	        // compared ignoring case.
	        if (User.instance().getCaseResult() != null)
	        {
	        	actMedi1 = User.instance().getCaseResult().getValueAt(0, 1);
	        	m1	= actMedi1;
	        	actMedi2 = User.instance().getCaseResult().getValueAt(0, 2);
	        	m2	= actMedi2;
	        }
	        for(int i = 1; i < columnTitle.length; i++)
	        {
	            mediChoice1.addItem(columnTitle[i]);
	            mediChoice2.addItem(columnTitle[i]);
	            if (m1 != null && m1.equalsIgnoreCase(columnTitle[i]))
	            	ii1	= i;
	            if (m2 != null && m2.equalsIgnoreCase(columnTitle[i]))
	            	ii2	= i;
	        }
	        if (ii1 >= 0)
	            mediChoice1.setSelectedIndex(ii1);
	        if (ii2 >= 0)
	            mediChoice2.setSelectedIndex(ii2);
	        cP.add((new JLabel(" "+StringResource.getString("medicomp_from")+" ", JLabel.CENTER)), BorderLayout.CENTER); //$NON-NLS-1$ //$NON-NLS-2$
	        valueChoice = new JComboBox<>();
	        valueChoice.addItem("1"); //$NON-NLS-1$
	        valueChoice.addItem("2"); //$NON-NLS-1$
	        valueChoice.addItem("3"); //$NON-NLS-1$
	        valueChoice.addItem("4"); //$NON-NLS-1$
	        valueChoice.addItem("5"); //$NON-NLS-1$
	        valueChoice.addItem("6"); //$NON-NLS-1$
	        valueChoice.addItem("7"); //$NON-NLS-1$
	        valueChoice.addItem("8"); //$NON-NLS-1$
	        valueChoice.addItem("9"); //$NON-NLS-1$
	        // Set before the item listener is added, so restoring the stored index fires no
	        // chooseValueAction; with the default index 2 the value "3" is selected.
	        valueChoice.setSelectedIndex(User.instance().getProperty("initSearchValue", 2)); //$NON-NLS-1$
	        valueChoice.addItemListener(this::chooseValueAction);
	        cP.add(valueChoice, BorderLayout.EAST);
	    	choicePanel.add(cP, BorderLayout.WEST);
	        statusField = new JLabel("", JLabel.CENTER); //$NON-NLS-1$
	    	choicePanel.add(statusField, BorderLayout.CENTER);
	
	        // Liste aller Repertorien auswählbar machen
	        repTitle = User.instance().getRepTitles(true);
	        Vector<String> rT = new Vector<>();
	        if (repTitle != null)
	        {
	            // Checks indices 1 to 43 and skips empty titles, so the combo box holds fewer
	            // entries than repTitle.
	            for (int i = 1; i < 44; i++)
	            {
	                // Wenn ein Titel vorhanden ist, dann Repertorium anzeigen
	                if (repTitle[i].length() > 0)
	                    rT.add(repTitle[i]);
	            }
	        }
	        repChoice = new JComboBox<>(rT);
	        repChoice.setEditable(false);
	        choicePanel.add(repChoice, BorderLayout.EAST);
        }
        getContentPane().add(choicePanel, BorderLayout.NORTH);
        
        jScrollPane = new JScrollPane();
        getContentPane().add(jScrollPane, BorderLayout.CENTER);
        try
        {
        	jScrollPane.getViewport().setBackground(UIManager.getColor("Table.background")); //$NON-NLS-1$
        }
        catch(Exception ex)
        {
        	Log.write(4, this.getClass().getName(), "UI-Manager problem"); //$NON-NLS-1$
        }
        
        // Created after the combo boxes, which is why the item handlers test tableModel for null.
        tableModel = new MediCompareTableModel(actRepIndex);
        table = new JTable(tableModel);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        // Example: a font size of 12 and a row margin of 1 give a row height of 12 + 2 * 2 = 16
        // pixels.
        table.setRowHeight(table.getFont().getSize() + 2 * (table.getRowMargin() + 1));
        // A header of size zero in all three dimensions hides the column titles.
        table.getTableHeader().setMinimumSize(new Dimension(0,0));
        table.getTableHeader().setPreferredSize(new Dimension(0,0));
        table.getTableHeader().setMaximumSize(new Dimension(0,0));
        FontMetrics fm = MediCompare.this.getFontMetrics(table.getFont());
        int width = fm.stringWidth("0"); //$NON-NLS-1$
        // Room for five digits plus two pixels; with a digit width of 7 pixels both first columns
        // get a fixed width of 37.
        int colFull = 2 + 5*width;
        table.getColumnModel().getColumn(0).setMinWidth(colFull);
        table.getColumnModel().getColumn(0).setPreferredWidth(colFull);
        table.getColumnModel().getColumn(0).setMaxWidth(colFull);
        table.getColumnModel().getColumn(1).setMinWidth(colFull);
        table.getColumnModel().getColumn(1).setPreferredWidth(colFull);
        table.getColumnModel().getColumn(1).setMaxWidth(colFull);

        // Places the table in the scroll pane's viewport.
        jScrollPane.setViewportView(table);    }
    
    /**
     * Initialisierungs-Aktionen
     */
    private void initProgram()
    {
        // Loads the starting repertory, or the next usable one, before any listener is attached.
        actRepAction();
    }

    private void addAllListener()
    {
        // One listener is shared by the frame, its content pane, all choice controls, the scroll
        // pane and the table, so keys reach mainKeyPressed wherever the focus is.
        KeyListener kl = new KeyListener()
        {
		//---- keyTyped -------------------------------------------------
			public void keyTyped(KeyEvent e)
			{
    	        //nothing to do			
			}

        //---- keyPressed -------------------------------------------------
        	public void keyPressed(KeyEvent e)
			{
				Log.write(5, this.getClass().getName(), e.paramString());
				mainKeyPressed(e);
			}

        //---- keyReleased -------------------------------------------------
			public void keyReleased(KeyEvent e)
			{
    	        //nothing to do			
			}
        };
        this.addKeyListener(kl);
        this.getContentPane().addKeyListener(kl);
        if (mediChoice1 != null)
        {
            mediChoice1.addKeyListener(kl);
            mediChoice2.addKeyListener(kl);
            valueChoice.addKeyListener(kl);
            repChoice.addKeyListener(kl);
        }
        jScrollPane.addKeyListener(kl);
        table.addKeyListener(kl);
        MouseAdapter adapter = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                Log.write(5, this.getClass().getName(), "mouseClicked: " + e.paramString()); //$NON-NLS-1$
                // A double click takes the selected rubrics into the case; selectionChanged still
                // runs afterwards.
                if (e.getClickCount() >= 2)
                	selectForCaseResult();
                selectionChanged();
            }

            @Override
            public void mousePressed(MouseEvent e)
            {
                Log.write(5, this.getClass().getName(), "mousePressed: " + e.paramString()); //$NON-NLS-1$
                // Popup triggers are checked both on press and on release because platforms report
                // them on different events.
                if (e.isPopupTrigger())		// Rechte Maustaste -> Popup Menu
                	showListPopupMenu.show(e.getComponent(), e.getX(), e.getY());
                selectionChanged();
            }

            @Override
            public void mouseReleased(MouseEvent e)
            {
                Log.write(5, this.getClass().getName(), "mouseReleased: " + e.paramString()); //$NON-NLS-1$
                if (e.isPopupTrigger())		// Rechte Maustaste -> Popup Menu
                	showListPopupMenu.show(e.getComponent(), e.getX(), e.getY());
                selectionChanged();
            }

            @Override
            public void mouseEntered(MouseEvent e)
            {
                //nothing to do
            }

            @Override
            public void mouseExited(MouseEvent e)
            {
                //nothing to do
            }
        };
        table.addMouseListener(adapter);
        // Registered only after initProgram has selected the first repertory, so that selection
        // does not run chooseRepAction.
        if (repChoice != null)
            repChoice.addItemListener(this::chooseRepAction);
    }
    
    /**
     * Sucht ab dem aktuellen Index das erste verwendbare Repertorium.
     */
    private void actRepAction()
    {
    	try
    	{
	        // Remembers the start index so the search stops after one full round even if no
	        // repertory can be used.
	        int act = actRepIndex;
	        boolean ok;
	        do
	        {
	        	ok	= getRep();
	        	if (!ok)
	        	{
		            // nächstes Repertorium versuchen
		            actRepIndex++;
		            // Wraps from 43 back to 1; example: starting at 42 with 42 and 43 unusable,
		            // getRep is tried next at 1.
		            if (actRepIndex >= 44)
		                actRepIndex = 1;
	        	}
	        }
	        while (!ok && act != actRepIndex);
	        // ComboBox aktualisieren
	        if (repTitle != null)
	        {
	        	// Selects by title because the combo box indices differ from repertory indices.
	        	repChoice.setSelectedItem(repTitle[actRepIndex]);
	            repaint();
	        }
    	}
    	catch (Exception e)
    	{
    		Log.write(2, this.getClass().getName(), "actRepAction", e); //$NON-NLS-1$
    	}
    }

    /**
     * Repertorium per Auswahl wählen
     */
    private void chooseRepAction(ItemEvent e)
    {
    	try
    	{
	        if (repTitle != null)
	        {
		    	// Only SELECTED events count; a change of selection also delivers a DESELECTED
		    	// event for the old item.
		    	if (e.getStateChange() == ItemEvent.SELECTED)
		        {
		            for (int i = 1; i < 44; i++)
		            {
		                // Wenn das Repertorium gefunden wurde, dann eins aktuell setzen
		                if (e.getItem().equals(repTitle[i]))
		                	if (i != actRepIndex)
		                	{
		                		actRepIndex = i;
		                		getRep();
		                	}
		            }
		        	// After any selection the main rubric is cleared.
		        	RepMainFrame.getRepInstance().setMainRubric(null);
		        }
	        }
    	}
    	catch (Exception ex)
    	{
    		Log.write(2, this.getClass().getName(), "chooseRepAction", ex); //$NON-NLS-1$
    	}
    }
    
    /**
     * Repertorium per F2 - F12 wählen
     */
    protected void chooseRepAction(int newRepIndex)
    {
    	try
    	{
	        // Unlike the combo box path, an unusable index here is moved on by actRepAction to the
	        // next usable repertory.
	        actRepIndex = newRepIndex;
        	actRepAction();
    	}
    	catch (Exception e)
    	{
    		Log.write(2, this.getClass().getName(), "chooseRepAction", e); //$NON-NLS-1$
    	}
    }
    
    /**
     * Es wird das Repertorium mit dem aktuellen Index eingelesen.
     * Bei Bedarf wird auch ein Medikament aus diesem Repertorium ausgewählt.
     * @return true	falls das Repertorium verwendet werden konnte
     */
    boolean getRep()
    {
    	try
    	{
	        // An empty or missing title marks an unusable repertory; actRepAction then tries the
	        // next index.
	        if (repTitle[actRepIndex] == null || repTitle[actRepIndex].length() == 0)
	        	return false;
	        tableModel.setNewRep(actRepIndex);
	        tableModel.getSearch();
	    	columnTitle = RepDataPool.getInstance().getRepHeader(actRepIndex).getRepMedisSorted();
	        // Tells the main frame which repertory is current now.
	        RepMainFrame.getRepInstance().changeRepAction(actRepIndex);
	        
	        String m1 = null;
	        String m2 = null;
	        int ii1 = -1;
	        int ii2 = -1;
	    	// The names are copied before the lists are cleared, because adding the empty entry to
	    	// an emptied combo box can select it and fire chooseMedi1Action or chooseMedi2Action,
	    	// which overwrite actMedi1 and actMedi2 with the empty string.
	    	if (actMedi1.length() > 0)
	    		m1 = actMedi1.toLowerCase ();
	    	if (actMedi2.length() > 0)
	    		m2 = actMedi2.toLowerCase ();
	    	mediChoice1.removeAllItems();
	    	mediChoice2.removeAllItems();
	    	mediChoice1.addItem(""); //$NON-NLS-1$
	    	mediChoice2.addItem(""); //$NON-NLS-1$
	        for(int i = 1; i < columnTitle.length; i++)
	        {
	            mediChoice1.addItem(columnTitle[i]);
	            mediChoice2.addItem(columnTitle[i]);
	            // Case is ignored; example: a stored "sulph." selects the entry "Sulph." at the
	            // same index i as in columnTitle.
	            if (m1 != null && m1.equals(columnTitle[i].toLowerCase()))
	            	ii1 = i;
	            if (m2 != null && m2.equals(columnTitle[i].toLowerCase()))
	            	ii2 = i;
	        }
	        if (ii1 >= 0)
	            mediChoice1.setSelectedIndex(ii1);
	        if (ii2 >= 0)
	            mediChoice2.setSelectedIndex(ii2);
	        // Reapplies the chosen value to the model for the new repertory.
	        if (tableModel != null && valueChoice != null)
	        	tableModel.setWert((String)valueChoice.getSelectedItem());
    	}
    	catch (Exception e)
    	{
    		Log.write(2, this.getClass().getName(), "getRep", e); //$NON-NLS-1$
	        return false;
    	}
        return true;
    }

    /**
     * Copy rows of table to clip board.
     */
    public void copyToClipboard()
    {
    	try
    	{
	        StringBuilder t	= new StringBuilder(""); //$NON-NLS-1$
	        // Zeilenbegrenzung, ausser für Super-User
	        int maxSelection = 100;
			if (User.instance().isSuperUser())
				maxSelection = 999999;
	        for (int i = 0; i < tableModel.getRowCount() && i < maxSelection; i++)
	        {
	        	for (int j = 0; j < tableModel.getColumnCount(); j++)
	        	{
	        		String s = (String)tableModel.getValueAt(i, j);
	        		// Empty or null cells become a single space so every row keeps its column
	        		// count.
	        		if (s == null || s.length() == 0)
	        			t.append(" "); //$NON-NLS-1$
	        		else
	        			t.append(s.trim());
	        		// Columns are separated by ';' and each row ends with a newline; example:
	        		// cells "3", "" and "abc " give "3; ;abc".
	        		if (j < tableModel.getColumnCount() - 1)
	        			t.append(";"); //$NON-NLS-1$
	        	}
        		t.append("\n"); //$NON-NLS-1$
	        }
	        StringSelection ss = new StringSelection(t.toString());
	        getToolkit().getSystemClipboard().setContents(ss,null);
    	}
    	catch (Exception e)
    	{
    		Log.write(2, this.getClass().getName(), "copyToClipboard", e); //$NON-NLS-1$
    	}
    }
    
    /**
     * Copy rows of table with values in both first columns to clip board for doubles program.
     */
    void copyDoublesToClipboard()
    {
    	try
    	{
	        StringBuilder t	= new StringBuilder(""); //$NON-NLS-1$
	        // Zeilenbegrenzung, ausser für Super-User
	        int maxSelection = 100;
			if (User.instance().isSuperUser())
				maxSelection = 999999;
	        for (int i = 0; i < tableModel.getRowCount() && i < maxSelection; i++)
	        {
	        	// Only rows with text in both of the first two columns are copied, otherwise with
	        	// the same format and row limit as copyToClipboard.
	        	if (tableModel.getValueAt(i, 0) != null && ((String)tableModel.getValueAt(i, 0)).length() > 0 &&
	        			tableModel.getValueAt(i, 1) != null && ((String)tableModel.getValueAt(i, 1)).length() > 0)
	        	{
	        		for (int j = 0; j < tableModel.getColumnCount(); j++)
	        		{
	        			String s = (String)tableModel.getValueAt(i, j);
	        			if (s == null || s.length() == 0)
	        				t.append(" "); //$NON-NLS-1$
	        			else
	        				t.append(s.trim());
	        			if (j < tableModel.getColumnCount() - 1)
	        				t.append(";"); //$NON-NLS-1$
	        		}
	        		t.append("\n"); //$NON-NLS-1$
	        	}
	        }
	        StringSelection ss = new StringSelection(t.toString());
	        getToolkit().getSystemClipboard().setContents(ss,null);
    	}
    	catch (Exception e)
    	{
    		Log.write(2, this.getClass().getName(), "copyDoublesToClipboard", e); //$NON-NLS-1$
    	}
    }

	public void requestFocus()
	{
		Log.write(5, this.getClass().getName(), "requestFocus "); //$NON-NLS-1$
		// Gives the focus to the first medicine box when it exists, so typing starts there.
		if (mediChoice1 != null)
			mediChoice1.requestFocus();
		else
			super.requestFocus();
	}
	
	public void setTitleText(String added)
	{
		// Without added text the title falls back to the localized menu name.
		if (added == null || added.length() == 0)
			super.setTitle("jRep  " + StringResource.getString("menu_file_comp_medi")); //$NON-NLS-1$ //$NON-NLS-2$
		else
			super.setTitle("jRep  " + added); //$NON-NLS-1$
	}
	
    protected void searchAgain()
    {
		// Clears the model's medicines and sets both names and the value again before searching,
		// so the model holds the frame's current choices.
		tableModel.resetMedis();
		tableModel.setMedi1(actMedi1);
		tableModel.setMedi2(actMedi2);
        if (tableModel != null && valueChoice != null)
        	tableModel.setWert((String)valueChoice.getSelectedItem());
        searchNow();
	}

	public void mainKeyTyped (KeyEvent e)
	{
         //nothing to do
	}

	public void mainKeyPressed (KeyEvent e)
	{
		try
		{
			// Escape, Enter and function keys are handled only without Ctrl or Alt and only if no
			// one has consumed the event yet.
			if (!e.isConsumed() && !e.isControlDown() && !e.isAltDown())
			{
				// The typed character is compared with the key codes for Escape and Enter, whose
				// values equal the characters those keys produce.
				char keyC = Character.toUpperCase(e.getKeyChar());

				if (keyC == KeyEvent.VK_ESCAPE)
				{
					e.consume();
			        closeAction();
				}
				else  if (keyC == KeyEvent.VK_ENTER)
				{
					e.consume();
					// The first Enter moves the focus into the table and selects row 0; an Enter
					// while the table has the focus takes the selection into the case.
					if (getShowListCount() > 0 && !table.hasFocus())
			        {
			        	table.requestFocus();
			        	table.setRowSelectionInterval(0, 0);
			        }
					else
						selectForCaseResult();
				}
				else if (fxKeyEvent(e))
				{
					// was done
					e.consume();
				}
			}
	        // Runs independently of the block above, so Ctrl combinations reach the main menu
	        // handling; 'C' copies the table and 'I' shows the data info here.
	        char keyC = RepMainMenu.mainMenuGetCtrlChar(e);
            if (keyC > 0)
            {
            	if (keyC == 'C')  // Copy to Clipboard
            	{
            		e.consume();
    				copyToClipboard();
            	}
            	else if (keyC == 'I')  // Gesamtdaten Info
            	{
            		e.consume();
                    RepMainFrame.getRepInstance().infoDataAction();
            	}
            	else
            		RepMainMenu.mainMenuActionDone(e, keyC);
            }
			// Every key may have moved the table selection, so the menu state is updated after
			// each press.
			selectionChanged();	
		}
		catch(Exception ex)
		{
	    	Log.write(2, this.getClass().getName(), "mainKey", ex); //$NON-NLS-1$
		}
	}
	
	/**
	 * Verarbeitet die F-Keys für das Auslösen des Menus
	 * @param e Tastenereignis
	 * @return konsumiert -> true
	 */
	private boolean fxKeyEvent(KeyEvent e)
	{
		// F1 opens the context help; F2 to F12 each switch to the repertory that RepUtil assigns
		// to that key.
		if (e.getKeyCode() == KeyEvent.VK_F1)
		{
			RepMainFrame.getRepInstance().helpContextAction("WertEingabe"); //$NON-NLS-1$
			return true;
		}
		if (e.getKeyCode() == KeyEvent.VK_F2)
		{
			int repIndex = RepUtil.getRepIndex("F2"); //$NON-NLS-1$
			// Switches only when that repertory has a title; the key counts as handled either way
			// and is consumed by the caller.
			if (repTitle[repIndex].length() > 0)
				chooseRepAction(repIndex);
			return true;
		}
		if (e.getKeyCode() == KeyEvent.VK_F3)
		{
			int repIndex = RepUtil.getRepIndex("F3"); //$NON-NLS-1$
			if (repTitle[repIndex].length() > 0)
				chooseRepAction(repIndex);
			return true;
		}
		if (e.getKeyCode() == KeyEvent.VK_F4)
		{
			int repIndex = RepUtil.getRepIndex("F4"); //$NON-NLS-1$
			if (repTitle[repIndex].length() > 0)
				chooseRepAction(repIndex);
			return true;
		}
		if (e.getKeyCode() == KeyEvent.VK_F5)
		{
			int repIndex = RepUtil.getRepIndex("F5"); //$NON-NLS-1$
			if (repTitle[repIndex].length() > 0)
				chooseRepAction(repIndex);
			return true;
		}
		if (e.getKeyCode() == KeyEvent.VK_F6)
		{
			int repIndex = RepUtil.getRepIndex("F6"); //$NON-NLS-1$
			if (repTitle[repIndex].length() > 0)
				chooseRepAction(repIndex);
			return true;
		}
		if (e.getKeyCode() == KeyEvent.VK_F7)
		{
			int repIndex = RepUtil.getRepIndex("F7"); //$NON-NLS-1$
			if (repTitle[repIndex].length() > 0)
				chooseRepAction(repIndex);
			return true;
		}
		if (e.getKeyCode() == KeyEvent.VK_F8)
		{
			int repIndex = RepUtil.getRepIndex("F8"); //$NON-NLS-1$
			if (repTitle[repIndex].length() > 0)
				chooseRepAction(repIndex);
			return true;
		}
		if (e.getKeyCode() == KeyEvent.VK_F9)
		{
			int repIndex = RepUtil.getRepIndex("F9"); //$NON-NLS-1$
			if (repTitle[repIndex].length() > 0)
				chooseRepAction(repIndex);
			return true;
		}
		if (e.getKeyCode() == KeyEvent.VK_F10)
		{
			int repIndex = RepUtil.getRepIndex("F10"); //$NON-NLS-1$
			if (repTitle[repIndex].length() > 0)
				chooseRepAction(repIndex);
			return true;
		}
		if (e.getKeyCode() == KeyEvent.VK_F11)
		{
			int repIndex = RepUtil.getRepIndex("F11"); //$NON-NLS-1$
			if (repTitle[repIndex].length() > 0)
				chooseRepAction(repIndex);
			return true;
		}
		if (e.getKeyCode() == KeyEvent.VK_F12)
		{
			int repIndex = RepUtil.getRepIndex("F12"); //$NON-NLS-1$
			if (repTitle[repIndex].length() > 0)
				chooseRepAction(repIndex);
			return true;
		}
		// False lets the caller leave any other key unconsumed.
		return false;
	}
	
    protected void chooseMedi1Action(ItemEvent e)
    {
    	// Only the newly selected item is handled; the DESELECTED event for the old item is
    	// ignored.
    	if (e.getStateChange() == ItemEvent.SELECTED)
        {
    		String m = (String)e.getItem();
        	if (tableModel != null)
        		tableModel.setMedi1(m);
    		actMedi1 = m;
    		// The window title shows the first two parts of the name returned here, or the default
    		// title when there are fewer than two.
    		String[] msr = RubricUtil.getMedNameForRubric(m);
    		if (msr != null && msr.length > 1)
    			setTitleText(msr[0] + " - " + msr[1]);	//$NON-NLS-1$
    		else
    			setTitleText(null);
        	if (tableModel != null && valueChoice != null)
        		tableModel.setWert((String)valueChoice.getSelectedItem());
        	// tableModel is null while initFrame preselects names, so no search starts before the
        	// table exists.
        	if (tableModel != null)
        		searchNow();
        }
    }

    protected void chooseMedi2Action(ItemEvent e)
    {
    	// Same steps as chooseMedi1Action, applied to the second medicine.
    	if (e.getStateChange() == ItemEvent.SELECTED)
        {
    		String m = (String)e.getItem();
        	if (tableModel != null)
        		tableModel.setMedi2(m);
        	actMedi2 = m;
			String[] msr = RubricUtil.getMedNameForRubric(m);
			if (msr != null && msr.length > 1)
    			setTitleText(msr[0] + " - " + msr[1]);	//$NON-NLS-1$
    		else
    			setTitleText(null);
            if (tableModel != null && valueChoice != null)
            	tableModel.setWert((String)valueChoice.getSelectedItem());
            if (tableModel != null)
            	searchNow();
        }
    }

    protected void chooseValueAction(ItemEvent e)
    {
    	if (e.getStateChange() == ItemEvent.SELECTED)
        {
    		if (tableModel != null)
    			tableModel.setWert((String)valueChoice.getSelectedItem());
    		// The index is stored so the next window starts with the same value.
    		User.instance().setProperty("initSearchValue", valueChoice.getSelectedIndex()); //$NON-NLS-1$
        	// Starts a new search with the changed value.
        	searchNow();
        }
    }

    protected void selectForCaseResult()
    {
    	selectForCaseResult(false);
    }

    private void selectForCaseResult(boolean base)
    {
		// The first selected row serves only as a check that a rubric is selected; all selected
		// rows are then passed on.
		Rubric rub = tableModel.getRubricAt(table.getSelectedRow());
    	if (rub != null)
    	{
    		List<Rubric> rL = getSelectedRubrics();
    		if (rL != null)
    		{
	    		Iterator<Rubric> it = rL.iterator();
	    		while (it.hasNext())
	    		{
	    			// Each rubric is passed with the base flag; the popup entry
	    			// "menu_search_sel_0" passes true, double click and Enter pass false.
	    			RepMainFrame.getRepInstance().selectRubricAction(it.next(), base);
	    		}
    		}
    	}
    }

    /**
     * Anzahl der gefundenen Einträge liefern
     * @return Anzahl Zeilen der Tabelle
     */
    protected int getShowListCount()
    {
    	int ret = 0;
    	// Returns 0 while no table model exists.
    	if (tableModel != null)
    		ret = tableModel.getRowCount();
		return ret;
	}

	/**
     * Liefert die Selektierte Rubrik
     * @return Rubric
     */
    protected Rubric getSelectedRubric()
    {
    	return tableModel.getRubricAt(table.getSelectedRow());
    }

    /**
     * Liefert die alle Selektierten Rubriken
     * @return List <Rubric>
     */
    private List<Rubric> getSelectedRubrics()
    {
    	List<Rubric> ret = null;
    	// Returns null instead of an empty list when the table is empty or no row is selected.
    	if ( getShowListCount() > 0)
    	{
    		int rows[] = table.getSelectedRows();
    		if (rows != null && rows.length > 0)
    		{
    			ret = new ArrayList<Rubric>();
    			for (int i=0; i<rows.length; i++)
    			{
    				ret.add(tableModel.getRubricAt(rows[i]));
    			}
    		}
    	}
    	return ret;
    }

    /**
     * Führt das Umsetzen der Buttons auf Grund neuer Selektion durch.
     */
    private void selectionChanged()
    {
        // Runs after the current event has been handled, so the row read is the one the click or
        // key has just selected.
        SwingUtilities.invokeLater(() ->
        {
	    	int actSelected = table.getSelectedRow();
	    	// Nothing changes while the same row stays selected; the first call always proceeds
	    	// because lastSelected starts at -1.
	    	if (actSelected != lastSelected)
	    	{
	    		popChangeRubricMenuItem.setEnabled(false);
	    		popDeleteRubricMenuItem.setEnabled(false);
				lastSelected = actSelected;
				Rubric rub = tableModel.getRubricAt(lastSelected);
				if (rub != null)
				{
					// Changing and deleting are offered only when a data path exists.
					if (GetDataFile.getDataPath() != null)
					{
			    		popChangeRubricMenuItem.setEnabled(true);
						if (RepDataPool.getInstance().getRepFile(actRepIndex).isEditExtern())
						{
							// Benutzer eingegebene Daten dürfen nur gelöscht werden, wenn sie verändert wurden
							popDeleteRubricMenuItem.setEnabled(rub.isChanged());
						}
						else
						{
							// In repertories not marked as edited externally, any selected rubric
							// may be deleted.
							popDeleteRubricMenuItem.setEnabled(true);
						}
					}
					RepMainFrame.getRepInstance().showSelectedRubric(rub);
				}
	    		rubricSet = true;
	    		// Called also when no rubric is found, so the main menu is updated for an empty
	    		// selection too.
	    		RepMainFrame.getRepInstance().setMenuEnables(rub);
			}
        });  
    }

    private void searchNow()
	{
        // Both flags are reset before any thread starts, so the poller cannot see the values of a
        // previous search.
        searchStarted = false;
        searchEnded = false;
        // Menus that need a rubric are disabled while the table is being rebuilt.
        RepMainFrame.getRepInstance().setMenuEnables(null);
		new Thread("searchThread") 
		{ 
    		public void run() 
    		{ 
    			searchStarted = true;
    			// The search runs off the event thread so the window stays responsive during a
    			// long search.
    			tableModel.searchNow();
    			searchEnded = true;
    		} 
    	}.start();
        // This polling loop runs on its own thread and passes the status text to the event
        // thread until the search thread sets searchEnded. The status text is
        // set once more after the loop so the final run string is shown.
        new Thread(() ->  
        { 
			// warten bis die Suche begonnen hat
			while (!searchStarted)
			{
				try
				{
					Thread.sleep(53);
				}
				catch(InterruptedException ex)
				{
					// nothing to do
				}
			}
			// anzeigen bis die Suche zu Ende ist
			while (!searchEnded)
			{
				try
				{
					Thread.sleep(51);
				}
				catch(InterruptedException ex)
				{
					// nothing to do
				}
				// Only the event thread writes to the label; the text is read from the model every
				// 51 ms.
				SwingUtilities.invokeLater(() -> statusField.setText(tableModel.getRunString()));
			}
			SwingUtilities.invokeLater(() -> statusField.setText(tableModel.getRunString()));
        }, "searchStatusThread").start();
	}

    public void activatedAction()
    {
    	// Activating this window makes its repertory the current one in the main frame again.
    	RepMainFrame.getRepInstance().changeRepAction(actRepIndex);
    	super.activatedAction();
    }

    public void closedAction()
    {
    	// The main rubric is cleared only if this window has set it.
    	if (rubricSet)
    		RepMainFrame.getRepInstance().setMainRubric(null);
    	super.closedAction();
    }

    public void historyChanged(Object o, int mode)
    {
    }
}
