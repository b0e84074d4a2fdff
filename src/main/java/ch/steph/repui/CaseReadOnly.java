package ch.steph.repui;

import ch.steph.apputil.MdiNormalFrame;
import ch.steph.apputil.StringResource;
import ch.steph.rep.CaseResult;
import ch.steph.repdata.CaseRubric;
import ch.steph.repmodel.CaseShowTableModel;
import ch.steph.reputil.PatientUtil;
import ch.steph.reputil.RubricChangeFile;
import ch.steph.reputil.RubricShowUtil;
import ch.steph.util.FileCsvKey;
import ch.steph.util.FileProcedures;
import ch.steph.util.GetDataFile;
import ch.steph.util.IconUtil;
import ch.steph.util.Log;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 *  Class shows a result of a case only for reading, no update possible, no editing of rubrics.<br>
 *  shows no menubar and has no toolbar.<br>
 *  Parameter gives an index for the multiple windows
 */
public class CaseReadOnly extends MdiNormalFrame {
	private static final long serialVersionUID = 1L;
	private CaseShowTableModel caseShowTableModel;
	protected CaseShowTable caseShowTable;
	private JScrollPane jScrollPane;
	
	private String caseFileName = null;
	private KeyListener mainKeyListener;
	private CaseResult caseResult;
	
	private static int secondCounter = 1;
	
	private volatile boolean searchStarted;
	private volatile boolean searchEnded;
	
	
	/**
	 *  CaseShow always needs some information, mainly rubrics, number of medicines, ...
	 *  each new window is shown next to the previous one, with some offset
	 */
	public CaseReadOnly(final int windowIndex) {
		super(true,"", 6, "res");
		setFrameIcon(IconUtil.getImageIcon(this, "icon/3-2.gif")); // special caseShow icon
		setCaseShowTitle(null);
		getContentPane().setLayout(new BorderLayout());
	
		// Created empty so the key, resize and rebuild paths always have an object to query; it is
		// filled only by loadFile.
		caseResult = new CaseResult(null); // must build it later after load
		
		Rectangle r = getStartRect();
		// Static counter shared by all read-only windows. It cycles 2,3,4,5,1,2..., so five
		// windows in a row get different offsets.
		secondCounter++; if (secondCounter > 5) {secondCounter=1;}
		// The horizontal shift is (counter-1)*10. With counter 3 the frame moves 20 px right and
		// loses 20 px of width, so its right edge stays put.
		r.x += (secondCounter-1)*10; 
		r.width -= (secondCounter-1)*10;
		if (r.x < 0) r.x = 0;
		// Places the frame below the start rectangle, overlapping its last fifth. Example: y 0,
		// height 500, counter 3 gives 0+30+500-100 = 430.
		r.y = (r.y + secondCounter*10 + r.height) - (r.height / 5);
		setBounds(r);
		
        // Creates keyAdapter for whole window
		mainKeyListener = new KeyListener() {
		    
		    public void keyPressed(KeyEvent e) {
		        Log.write(5, this.getClass().getName(), e.paramString());
		        mainKeyPressed(e);
		    }
            public void keyTyped(KeyEvent e) { /*nop*/ }
            public void keyReleased(KeyEvent e) { /*nop*/ }
		};
		
        // attaches keyListener to whole desktop inside Frame
		addKeyListener(mainKeyListener);
		// The same listener sits on the frame, the content pane and the scroll pane, so keys are
		// caught whichever has focus. The table gets it in setNewResult.
		getContentPane().addKeyListener(mainKeyListener);
		
		jScrollPane = new JScrollPane(); // table will be inserted later
		getContentPane().add(jScrollPane, BorderLayout.CENTER);
		try 
		{
		  jScrollPane.getViewport().setBackground(UIManager.getColor("Table.background"));
		} catch (Exception e) {Log.write(4, this.getClass().getName(), "UI-Manager problem");}

		jScrollPane.addKeyListener(mainKeyListener);
	}

	/**
	 *  Needs extra repaint (very specific)
	 */
	public void updateUI() {
		super.updateUI();
		// Either field can still be null if updateUI runs during construction, before the fields
		// are assigned.
		if (jScrollPane != null) {
			jScrollPane.getViewport().setBackground(UIManager.getColor("Table.background"));
		}
		if (caseResult != null)	{
		    // After a look-and-feel change the result is rebuilt, so the table and its renderers
		    // are recreated with the new UI values.
		    buildNow();
		}
	}
	/**
	 *  Passes the focus on to the table and selects its last row if none is selected
	 */
	public void requestFocus() {
		Log.write(5, this.getClass().getName(), "requestFocus ");
		if (caseShowTable != null) {
			caseShowTable.requestFocus();
			// Only selects when the table has rows and nothing is selected yet, so an existing
			// selection is kept.
			if (caseShowTable.getRowCount() > 0 && caseShowTable.getSelectedRow() < 0 ) {
				caseShowTable.setRowSelectionInterval(caseShowTable.getRowCount()-1, caseShowTable.getRowCount()-1);
			}
		} else {
			super.requestFocus();
		}
	}

	// -------------------------------------------------------------------------------
	// methods
	// -------------------------------------------------------------------------------

    /* catching of Keyprocessing in whole window
     */
    protected void mainKeyPressed(KeyEvent e) {
        try 
        {
            // Escape and Space act only on unconsumed events without Ctrl or Alt. The key char is
            // upper-cased and compared with VK_ESCAPE and VK_SPACE, whose codes equal those chars.
            if (! (e.isConsumed() || e.isControlDown() || e.isAltDown()) ) {
                char key = Character.toUpperCase(e.getKeyChar());
                if (key == KeyEvent.VK_ESCAPE) {
                    e.consume();
                    closeAction();
                } else 
                if (key == KeyEvent.VK_SPACE) {
                    e.consume(); 
                    if (caseResult.getResultCount() > 0 && caseShowTable != null){
                        int ix = caseShowTable.getSelectedRow();
                        if (ix >= 0) {  // will show rubric from row ...
                            selectRubric(ix, null);
                        }
                    }
                }
            }
            // here all normal Menu from ctrl can be checked but not if they are disabled
            char ch =  RepMainMenu.mainMenuGetCtrlChar(e);
            if (ch > 0) {
                if (ch == 'C') {
                    e.consume();
                    copyFrameToClipboard();
                } else {
                    RepMainMenu.mainMenuActionDone(e, ch);
                }
            }
        } catch (Exception ex)
        {
            // Exceptions are logged here so a failing action does not escape from the key event.
            Log.write(2, this.getClass().getName(), "mainKey",ex);
        }
    }
	
	/**
	 *  If the size changed, the first column can set more
	 */
	public void doneResizeLayout() {
		// Only once a result exists. The window's half width is passed, and setFirstColumnSize
		// caps it at the column's optimal width.
		if (caseShowTable != null && caseResult.getResultCount() > 0) {
      		Rectangle r = getBounds();
        	caseShowTable.setFirstColumnSize(r.width / 2);
        }
	}


	/**
	 *  select a new rubric and show it in a rubric window
	 */
	private void selectRubric(int row, String title) {
		if (caseResult.getResultCount() > 0) {
			// Table rows skip the title rows of the result: table row 0 is result rubric
			// titleSize().
			CaseRubric r = caseResult.getRubricAt(row + caseResult.titleSize());
			String remark = RubricChangeFile.getRubricRemarks(r.getRubric());

			String rubricShown[] = RubricShowUtil.makeRubricHtml(r.getRubric(), remark);
			RepMainFrame.getRepInstance().newRubricWindowAction (r.getRubric(), rubricShown, title);
		}
	}
	
	/**
	 * File name without extension will make the case name
     */
	private void setCaseShowTitle(String caseFileNameW) 
    {
		caseFileName = caseFileNameW;
    	if (caseFileName != null) 
    	    {
    		// ix > 0 keeps a name that starts with its only dot whole. "a.b.csv" becomes "a.b".
    		int ix = caseFileName.lastIndexOf('.'); 
    		if (ix > 0) caseFileName = caseFileNameW.substring(0, ix);
    	    }

    	if (caseFileName != null)
    	    {
    	        if (PatientUtil.getPatientName() == null) {
    		        setTitle ("jRep" + StringResource.getString("result_win_title_of") + caseFileName );
    	        } else {
    		        setTitle ("jRep" + StringResource.getString("result_win_title_of") + PatientUtil.getPatientName() + " :" + ' ' + caseFileName );
    	            } 
			} 
    	else 
      		{
    		setTitle("jRep" + StringResource.getString("result_win_title_of") + PatientUtil.getPatientName());
    		}
	}

	/**
	 * Loads a case file into this window. Changes the window's title to show the file name
	 * and builds the result.
	 * succesfull when isOpenRead to file
	 */
	public boolean loadFile(String file) {
		FileCsvKey fcd = GetDataFile.getCaseDataRd(file);
		// When the file cannot be opened, the patient directory and the title stay unchanged and
		// false is returned.
		if (fcd.isOpenRead()) {
    		PatientUtil.setActPatDir(FileProcedures.getParentPath(file));
			setCaseShowTitle(FileProcedures.getFileName(file));
    		// The table is rebuilt only when loading reports success. The file is closed either
    		// way.
    		if (caseResult.loadCaseThenBuild(fcd)) buildNow();
			fcd.close();
			return true;
			}
		return false;
	}

	/**
	 *  will create a new thread for the calculation (building).
	 *  because of the multithreat mechanism, it needs the callback in the swing event dispatcher thread
	 */
	private void buildNow() {
		// Both flags are reset before the thread starts, so the waiting code below waits for this
		// run.
		searchStarted = false;
		searchEnded = false;
		
		Thread thread = new Thread("buildThread") {
			public void run() {
				searchStarted = true;
				try {
					caseResult.buildResult(); // construct a case result for whole case
				} finally {
					searchEnded = true;
				}
			}
		};
		thread.start();

		// This runs on the Swing event thread. It polls every 50 ms until the build thread has set
		// both flags, and only then installs the table from the finished result.
		SwingUtilities.invokeLater(() -> {
			if (jScrollPane != null)
				{
      			// watch that thread has started
				while(!searchStarted)
					try {
						Thread.sleep(50);
					} catch (InterruptedException ie) {/*nop*/}
				// watch that thread has ended
				while(!searchEnded)
					try {
						Thread.sleep(50);
					} catch (InterruptedException ie) {/*nop*/}
				
				setNewResult();
			    }
		    });
	}

	/**
	 * Shows the result after construction in table model in the scroll panel
	 */
	private void setNewResult() {
		// A new model and table are created for every build. The old view is removed first.
		jScrollPane.setViewportView(null);
    	Rectangle bnds = getBounds();
		caseShowTableModel = new CaseShowTableModel(caseResult);
		caseShowTable = new CaseShowTable(caseShowTableModel, caseResult, bnds.width / 2);
		jScrollPane.setViewportView(caseShowTable);
		
		// Focus landing on the scroll pane or its scroll bars is sent back through requestFocus,
		// which moves it to the table.
		jScrollPane.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				CaseReadOnly.this.requestFocus();
			}
			public void focusLost(final FocusEvent e) { }
		});
		jScrollPane.getVerticalScrollBar().addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				CaseReadOnly.this.requestFocus();
			}
			public void focusLost(final FocusEvent e) { }
		});
		jScrollPane.getHorizontalScrollBar().addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				CaseReadOnly.this.requestFocus();
			}
			public void focusLost(final FocusEvent e) { }
		});
		caseShowTable.addKeyListener(mainKeyListener);
		caseShowTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(final MouseEvent e) {
				Log.write(5, this.getClass().getName(), "mouseClicked: " + e.paramString());
			    // Double click opens the rubric of the clicked row. Row 0 of the clicked column
			    // becomes the rubric window's title.
			    if (e.getClickCount() >= 2) {
			    	int ix = caseShowTable.rowAtPoint(new Point(e.getX(), e.getY()));
			    	int in = caseShowTable.columnAtPoint(new Point(e.getX(), e.getY()));
			    	String title = caseResult.getValueAt (0, in);
			    	selectRubric(ix, title);
			    }
			}
			});
		
		RepMainFrame.getRepInstance().selectFrame(this); // activate window
		caseShowTable.requestFocus();
	}
}
