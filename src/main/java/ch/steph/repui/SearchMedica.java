/*
 * Shows Materia Medica text for one medicine in an internal frame, with a selector for the Materia
 * Medica source, an optional list of medicine names on the left and an optional search bar.
 * Choosing a source runs chooseMm, then chooseMmAction, then setMmMediChoice, which filters the
 * list and loads the page into the content panel. A search starts a SearchMmThread that reports
 * back through searchInMedi, searchResult and searchDone. Hits build up in actResults, and
 * actResultsPointer marks the current hit for forward and back steps. Keys from every focusable
 * child go to mainKeyPressed.
 */
package ch.steph.repui;

import ch.steph.apputil.MdiNormalFrame;
import ch.steph.apputil.StringResource;
import ch.steph.apputil.User;
import ch.steph.rep.PanelKeyListener;
import ch.steph.repdata.SearchMmOneResult;
import ch.steph.repmodel.MmMediListModel;
import ch.steph.repmodel.SearchMmThread;
import ch.steph.repmodel.SearchMmThreadListener;
import ch.steph.reputil.MmUtil;
import ch.steph.util.Constants;
import ch.steph.util.GetDataFile;
import ch.steph.util.IconUtil;
import ch.steph.util.Log;
import ch.steph.util.MenuHint;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Serves as its own PanelKeyListener for the content panel and as the listener for the search
 * thread's callbacks.
 */
public class SearchMedica extends MdiNormalFrame implements PanelKeyListener, SearchMmThreadListener {

	private static final long serialVersionUID = 1L;
	///// UI components /////
	private SimpleShowPanel	contentPanel=null;

	///// UI Models
	private String medicine;
	/**
	 * Titles indexed by Materia Medica number; an empty string marks an index that cannot be
	 * chosen, and index 0 is relabelled as the all-medicines entry.
	 */
	private String[]	mmTitle;
	/**
	 * Hits of the current search in arrival order; null before the first search, replaced by a new
	 * list for each search.
	 */
	private ArrayList<SearchMmOneResult> actResults;

	/**
	 * Index into actResults of the hit on screen; searchBackward can take it down to -1, a state
	 * that showActResult ignores.
	 */
	private int actResultsPointer;

	private JComboBox<String> mmChoice=null;
	private JScrollPane mediListPane;
	private JList<String> mediList=null;
	private MmMediListModel mediListModel;
	/**
	 * Medicine currently selected in the list, without any " {…}" suffix.
	 */
	private String actMedi=null;
	private JMenu editMmMenu;
	private String[] extMmTitle;
	private SearchMmThread searchThread=null;
	private JTextField searchField;
	private JLabel statusField;
	private JButton searchButton;
	private JButton forwardButton;
	private JButton backButton;

	/**
	 * Sentinel for "no Materia Medica chosen" and upper bound of valid indices; chooseMm ignores
	 * values at or above it.
	 */
	private static final int NO_MM=44;
	private int actMm=NO_MM;
	/**
	 * Starting index: the first non-empty title, replaced by the saved actMMsearch property when
	 * that one is still valid.
	 */
	private int firstMM=NO_MM;
	private JMenuItem backMenu;
	private JMenuItem upMenuItem;
	private JMenuItem downMenuItem;
	private JMenuItem searchMenuItem;
	private JMenuItem nextMenuItem;
	private JMenuItem prevMenuItem;
	private JMenuItem buildRubricItem;
	private SearchMedica thisInstance;
	/**
	 * Latest progress count from the search thread, read by the status label updates queued on the
	 * event thread.
	 */
	private int statusCount;
	
	
	/**
	 * @param m	medicine to show first
	 * @param withSearch	whether the search bar and search menu items are shown
	 * @param mediNames	names for the medicine list, or null for no list
	 */
	public SearchMedica(final String m, final boolean withSearch, final String[] mediNames) {
		super(true,"",9,"med");
		// Counts each opened search frame in the user property cSearchMed.
		User.instance().setProperty("cSearchMed", User.instance().getProperty("cSearchMed", 0)+1);
		setFrameIcon(IconUtil.getImageIcon(this, "icon/jRepSmall.gif"));
		medicine=m;
		thisInstance=this;
		// With a search bar and no medicine given, the search button text stands in as the
		// medicine, so the chooseMm call at the end of the constructor still runs.
		if (withSearch && m==null) {
			medicine=StringResource.getString("search_button");
		}
		setTitle(null);
		
		
		// One listener object is attached to the frame, the content pane and every child that can
		// take focus, so keys reach mainKeyPressed wherever focus is.
		KeyListener mainKey= new KeyListener() {
			@Override
			public void keyTyped(final KeyEvent e) {}
			@Override
			public void keyPressed(final KeyEvent e) {
				Log.write(5, getClass().getName(), e.paramString());
				mainKeyPressed(e);
			}

			@Override
			public void keyReleased(final KeyEvent e) { }
		};
		getContentPane().addKeyListener(mainKey);
		addKeyListener(mainKey);
		getContentPane().setLayout(new BorderLayout());


		// /////// NORTH content ///////////////////////////////
		final JPanel northPanel=new JPanel();
		northPanel.setLayout(new BorderLayout());
		getContentPane().add(northPanel,BorderLayout.NORTH);
		final JPanel centerNorthPanel=new JPanel();
		centerNorthPanel.setLayout(new BorderLayout());
		northPanel.add(centerNorthPanel,BorderLayout.CENTER);


		// /////// SEARCH ///////////
		if (withSearch) {
			final JPanel searchPanel=new JPanel();
			// Five cells in one row: the field, the search button, the status label, forward and
			// back.
			searchPanel.setLayout(new GridLayout(1,5));
			centerNorthPanel.add(searchPanel,BorderLayout.CENTER);

			searchField=new JTextField(12);
			// Every edit of the field goes to searchFieldTextValueChanged, which turns the search
			// button on only while the text is not empty.
			searchField.getDocument().addDocumentListener(new DocumentListener() {
				@Override
				public void changedUpdate(final DocumentEvent e) {
					searchFieldTextValueChanged(e);
				}

				@Override
				public void insertUpdate(final DocumentEvent e) {
					searchFieldTextValueChanged(e);
				}

				@Override
				public void removeUpdate(final DocumentEvent e) {
					searchFieldTextValueChanged(e);
				}
			});
			searchPanel.add(searchField);
			searchField.addKeyListener(mainKey);
			searchField.setToolTipText(StringResource.getString("input_mm_tooltip"));

			searchButton=new JButton(StringResource.getString("search_button"));
			searchButton.addActionListener(e -> doSearch());
			searchButton.setEnabled(false);
			searchPanel.add(searchButton);
			searchButton.addKeyListener(mainKey);

			statusField=new JLabel("",JLabel.CENTER);
			statusField.setHorizontalAlignment(SwingConstants.CENTER);
			statusField.setText(StringResource.getString("search_in")+" ");
			searchPanel.add(statusField);

			forwardButton=new JButton(StringResource.getString("search_forward"));
			forwardButton.addActionListener(e -> searchForward());
			forwardButton.setEnabled(false);
			searchPanel.add(forwardButton);
			forwardButton.addKeyListener(mainKey);

			backButton=new JButton(StringResource.getString("search_back"));
			backButton.addActionListener(e -> searchBackward());
			backButton.setEnabled(false);
			searchPanel.add(backButton);
			backButton.addKeyListener(mainKey);
			
		}
		
		final JPopupMenu popUp=new JPopupMenu();
		backMenu=new JMenuItem(StringResource.getString("back"));
		backMenu.addActionListener(e -> backAction());
		backMenu.setEnabled(false);
		popUp.add(backMenu);
		popUp.addSeparator();
		
		editMmMenu= new JMenu(StringResource.getString("menu_mm_edit")+"                      ");
		extMmTitle=MmUtil.getExtMMTitles();
		// Menu items are matched back to their index by their text in editExtMM.
		for (int i = 0; i < extMmTitle.length; i++) {
			final JMenuItem item= new JMenuItem(extMmTitle[i]);
			item.addActionListener(this::editExtMM);
			editMmMenu.add(item);
			editMmMenu.setEnabled(false);
		}
		popUp.add(editMmMenu);

		buildRubricItem=new JMenuItem(StringResource.getString("case_rubric_new"));
		buildRubricItem.addActionListener(e -> buildNewRubric());
		popUp.add(buildRubricItem);
		buildRubricItem.setEnabled(false);
		popUp.addSeparator();

		upMenuItem=new JMenuItem(StringResource.getString("search_pop_pgup"));
		upMenuItem.addActionListener(e -> contentPanel.doPgUp());
		MenuHint.set(MenuHint.SHORTCUT.PgUp,upMenuItem);
		popUp.add(upMenuItem);
		
		downMenuItem=new JMenuItem(StringResource.getString("search_pop_pgdn"));
		downMenuItem.addActionListener(e -> contentPanel.doPgDown());
		MenuHint.set(MenuHint.SHORTCUT.PgDn,downMenuItem);
		popUp.add(downMenuItem);
		if (withSearch) {
			popUp.addSeparator();

			searchMenuItem=new JMenuItem(StringResource.getString("search_pop_search"));
			searchMenuItem.addActionListener(e -> doSearch());
			popUp.add(searchMenuItem);
			MenuHint.set(MenuHint.SHORTCUT.Enter, searchMenuItem);
			searchMenuItem.setEnabled(false);
			
			nextMenuItem=new JMenuItem(StringResource.getString("search_pop_next"));
			nextMenuItem.addActionListener(e -> searchForward());
			MenuHint.set(MenuHint.SHORTCUT.Enter, nextMenuItem);
			popUp.add(nextMenuItem);
			nextMenuItem.setEnabled(false);
			
			prevMenuItem=new JMenuItem(StringResource.getString("search_pop_previos"));
			prevMenuItem.addActionListener(e -> searchBackward());
			MenuHint.set(MenuHint.SHORTCUT.Backspace, prevMenuItem);
			popUp.add(prevMenuItem);
			prevMenuItem.setEnabled(false);
		}

		mmTitle=User.instance().getMmTitles();
		mmTitle[0]=StringResource.getString("mm_all_medi");

		if (mmTitle!=null) {
			// The firstMM>=NO_MM test lets only the first non-empty title set firstMM; later
			// matches are skipped.
			for (int i = 0; i < mmTitle.length; i++) {
				if (firstMM>=NO_MM && mmTitle[i].length()>0) {
					firstMM=i;
				}
			}
		}
		// Auswahl Materia Medica
		if (mmTitle!=null) {
			mmChoice=new JComboBox<>();
			int count=0;
			for (final String t : mmTitle) {
				if (t.length()>0) {
					count++;
					mmChoice.addItem(t);
				}
			}
			// With no non-empty title the combo box is dropped, so later code checks mmChoice for
			// null.
			if (count>0) {
				mmChoice.addItemListener(this::chooseMmAction);
			} else {
				mmChoice=null;
			}
		}

		if (mmChoice!=null) {
			northPanel.add(mmChoice,BorderLayout.EAST);
			mmChoice.addKeyListener(mainKey);
		}


		if (mediNames!=null) {
			// //// WEST mediList ////////////////////////
			mediListPane=new JScrollPane();
			mediListModel=new MmMediListModel(mediNames);
			mediList=new JList<>(mediListModel);
			((JLabel) mediList.getCellRenderer()).setBorder(BorderFactory.createEmptyBorder());
			mediListPane.getViewport().add(mediList);
			// Both a click and a settled selection change reload the page; the click also covers
			// clicking the row that is already selected, which fires no selection event.
			mediList.addMouseListener(new MouseListener() {
				@Override
				public void mouseClicked(final MouseEvent ev) {
					chooseMediAction();
				}

				@Override
				public void mouseEntered(final MouseEvent ev) { }

				@Override
				public void mouseExited(final MouseEvent ev) {}

				@Override
				public void mousePressed(final MouseEvent ev) {}

				@Override
				public void mouseReleased(final MouseEvent ev) {}
			});
			
			mediList.addListSelectionListener(e -> {
				if (!e.getValueIsAdjusting()) {
					chooseMediAction();
				}
			});

			getContentPane().add(mediListPane,BorderLayout.WEST);
			mediList.addKeyListener(mainKey);
		}
		
		contentPanel=new SimpleShowPanel(popUp);
		contentPanel.initPanel(this,null);
		getContentPane().add(contentPanel,BorderLayout.CENTER);


		
		// No usable title found: fall back to index 0.
		if (firstMM>=NO_MM) {
			firstMM=0;
		}
		final int f=firstMM;
		firstMM=User.instance().getProperty("actMMsearch", firstMM);
		// Discard the saved index if it is out of range or now has an empty title; for example, a
		// saved 5 with only 3 titles reverts to the computed firstMM.
		if (mmTitle==null || mmTitle.length<=firstMM || mmTitle[firstMM].length()==0) {
			firstMM=f;
		}
		// Help pages are shown as they are, without choosing a source, so no list filtering or
		// reload happens for them.
		if (medicine!=null && !Constants.APP_HELP.equals(medicine) && !medicine.startsWith(Constants.DATA_HELP)) {
			chooseMm(firstMM);
		}
	}

	@Override
	public void requestFocus() {
		Log.write(5, getClass().getName(), "requestFocus ");
		// The search field gets focus only for a normal medicine page outside index 0, where the
		// field is disabled, and only when the search bar exists; otherwise the list, then the
		// content panel.
		if (medicine!=null && !Constants.APP_HELP.equals(medicine) && !medicine.startsWith(Constants.DATA_HELP) && ! medicine.startsWith("MM-Info") && actMm!=0 && searchField!=null) {
			searchField.requestFocus();
		} else if (mediList!=null) {
			mediList.requestFocus();
		} else 	if (contentPanel!=null) {
			contentPanel.requestFocus();
		} else 	{
			super.requestFocus();
		}
	}

	@Override
	public void setTitle(final String t) {
			// A null or empty title gives the default added-Materia-Medica caption.
			if (t==null || t.length()==0) {
				super.setTitle("jRep " + StringResource.getString("mm_added_title"));
			} else {
				super.setTitle("jRep  " + t);
			}
	}

	@Override
	public void mainKeyTyped(final KeyEvent e) {
	}

	@Override
	public void mainKeyPressed(final KeyEvent e) {
		try {
			char c;
			// Consumed keys and Ctrl or Alt chords skip the single-key switch but still reach the
			// Ctrl handling below.
			if (e.isConsumed() || e.isControlDown() || e.isAltDown()) {
				c=0;
			} else {
				c=Character.toUpperCase(e.getKeyChar());
				switch (c) {
				case 27://ESC
					e.consume();
					closeAction();
					break;
				case 9:
					e.consume();
					mediList.requestFocus();
					break;
				// Enter steps to the next hit once there are at least two hits; otherwise it
				// starts a search if the button allows it.
				case 10:
					e.consume();
					if (actResults!=null && actResults.size()>1) {
						searchForward();
					} else if (searchButton.isEnabled()){
						doSearch();
					}
					break;
				// Backspace is consumed only when searchBackward acted, so in the search field it
				// still deletes text otherwise.
				case 8:
					if (searchBackward()) {
						e.consume();
					}
					break;
				// Character values 33 and 34 trigger the same paging as the popup's PgUp and PgDn
				// items.
				case 33:
					e.consume();
					contentPanel.doPgUp();
					break;
				case 34:
					e.consume();
					contentPanel.doPgDown();
					break;
				default:
					if (e.getKeyCode()==KeyEvent.VK_F1) {
						e.consume();
						RepMainFrame.getRepInstance().helpContextAction("MM-Zusaetzlich");
					} else {
						// Letters pick a Materia Medica by key only outside the search field and
						// the list, so typing there is not taken over; index 0 cannot be picked
						// this way.
						if (e.getSource() != searchField && e.getSource()!= mediList) {
							final int i= MmUtil.getMmIndex(c);
							if (i>=1) {
								e.consume();
								chooseMm(i);
							}
						}
					}
					break;
				}
			}
			// Runs for every key, including ones handled above; Ctrl+C copies the frame, and other
			// control characters go to the main menu.
			c=RepMainMenu.mainMenuGetCtrlChar(e);
			if (c>0) {
				if (c=='C') {
					copyToClipboard();
				} else {
					RepMainMenu.mainMenuActionDone(e,c);
				}
			}
		} catch (final Exception ex) {
			Log.write(2, getClass().getName(), "mainKey", ex);
		}
	}
	
	/**
	 * Resolves the requested index to one that can be used and, only when it differs from actMm,
	 * syncs the combo box, which in turn loads the page. For an empty title it falls back to the
	 * current index if that has a title, else to firstMM; for example, with mm=3 empty and actMm=1
	 * titled, mm becomes 1, equals actMm, and nothing is reloaded.
	 */
	protected void chooseMm(int mm) {
		if (mm<NO_MM){
			if (mmTitle==null){
				if (actMm<NO_MM){
					mm=actMm;
				} else {
					mm=firstMM;
				}
			} else if (mmTitle[mm].length()==0){
						if (actMm<NO_MM) {
							if (mmTitle[actMm].length()==0) {
								mm=firstMM;
							} else {
								mm=actMm;
							}
						} else {
							mm=firstMM;
						}
			}
			if (mm!=actMm){
				actMm=mm;
				if (mmChoice!=null){
					// setSelectedItem fires an item event that reaches chooseMmAction.
					if (mmTitle[actMm]!=null && mmTitle[actMm].length()>0){
						if (!mmChoice.getSelectedItem().equals(mmTitle[actMm])){
							mmChoice.setSelectedItem(mmTitle[actMm]);
						} else {
							// already selected: no item event follows, so trigger the action directly
							chooseMmAction(new ItemEvent(mmChoice,0,mmTitle[actMm],ItemEvent.SELECTED));
						}
					}
				}
			}
		}
	}

	/**
	 *  Choice of the Materia Medica part
	 * @param e ItemEvent
	 */
	protected void chooseMmAction(final ItemEvent e) {
		// Scans indices 0 to NO_MM-1, so mmTitle must hold at least NO_MM entries. The loop does
		// not stop at the first match, so with duplicate titles the last matching index wins. The
		// choice is saved as actMMsearch, and index 0 clears and disables the search field.
		if (mmTitle!=null && e.getStateChange()==ItemEvent.SELECTED) {
			for (int i=0;i<NO_MM;i++) {
				if (e.getItem().equals(mmTitle[i])) {
					actMm=i;
					User.instance().setProperty("actMMsearch", actMm);
					if (actMm==0 && searchField!=null) {
						searchButton.setEnabled(false);
						searchField.setText("");
						searchField.setEnabled(false);
					} else if (searchField!=null) {
						searchField.setEnabled(true);
					}
					if (contentPanel!=null) {
						if (actMedi!=null) {
							setMmMediChoice(actMm,actMedi);
						} else {
							setMmMediChoice(actMm,medicine);
						}
					}
				}
			}
			if (mediList!=null) mediList.requestFocus();
		}
	}

	/**
	 * Filters the list to the chosen source, resets the status and result buttons, selects the
	 * medicine and loads its page.
	 */
	private void setMmMediChoice(final int mm, final String medi) {
		if (mediList!=null) {
			mediListModel.filterMedisByMm(mm);
			// statusField exists only with the search bar, so this guard also keeps enableResults
			// away from the buttons that are absent without it.
			if (statusField!=null) {
				SwingUtilities.invokeLater(()->{
					statusField.setText(StringResource.getString("search_in")+" "+(mediListModel.getSize()-1));
					enableResults(false);
				});
			}

			// On the MM-Info page under index 0, the first row is selected and shown, its name
			// read before the selection changes.
			if (actMm==0 && (("MM-Info".equals(medicine) && actMedi==null ) || (actMedi!=null && "MM-Info".equals(actMedi)))) {
				final String selectedMedBeforeReset= mediListModel.getMediByIndex(0);
				mediList.setSelectedIndex(0);
				mediList.ensureIndexIsVisible(0);
				contentPanel.initPanel(this,MmUtil.getUrlHtmMed(mm, medi,false),actMm,selectedMedBeforeReset);
			} else {
				final int index=mediListModel.getIndexByMedi(medi);
				// Stores the model's own name for the row found, which may differ from the
				// requested spelling.
				actMedi=mediListModel.getMediByIndex(index);
				mediList.setSelectedIndex(index);
				mediList.ensureIndexIsVisible(index);
				contentPanel.initPanel(this,MmUtil.getUrlHtmMed(mm, medi,false),actMm,medi);
			}
			enableEditMmMenu();
		}
	}

	/**
	 * Cuts the list text at " {", so "Abc {3}" gives "Abc"; gives "" when nothing is selected.
	 */
	private String getSelectedMedi() {
		String m= mediList.getSelectedValue();
		if (m!=null) {
			int i=m.indexOf(" {");
			if (i>=0) {
				m=m.substring(0,i);
			}
			return m;
		}
		return "";
	}

	protected void chooseMediAction() {
		final String medi=getSelectedMedi();
		if (medi!=null) {
			actMedi=medi;
			// If the chosen medicine has a hit, the pointer jumps to its first hit and the page
			// opens with that hit marked; otherwise the pointer resets to 0 and the page opens
			// plainly.
			if (actResults!=null) {
				for (int i = 0; i < actResults.size(); i++) {
					final SearchMmOneResult actRes=actResults.get(i);
					if (actRes.getMedi().equals(actMedi)) {
						actResultsPointer=i;
						contentPanel.initPanel(this,MmUtil.getUrlHtmMed(actMm, medi, false),medi,actRes.getWhere(),actRes.getLength());
						enableEditMmMenu();
						return;
					}
				}
			}
			actResultsPointer=0;
			contentPanel.initPanel(this,MmUtil.getUrlHtmMed(actMm, medi, false),actMm,medi);
			enableEditMmMenu();
		}
	}

	/**
	 * The search button follows the flag; the search menu item is only switched off here.
	 */
	private void enableSearch(final boolean ok) {
		searchButton.setEnabled(ok);
		if (ok) {
			if (actResults==null || actResults.size()<=1){
				searchMenuItem.setEnabled(false);
			}
		} else  {
			searchMenuItem.setEnabled(false);

		}
	}

	private void enableResults(final boolean ok) {
		forwardButton.setEnabled(ok);
		backButton.setEnabled(ok);
		nextMenuItem.setEnabled(ok);
		prevMenuItem.setEnabled(ok);
		buildRubricItem.setEnabled(ok);
		if (ok) {
			searchMenuItem.setEnabled(false);
		}
	}
	
	protected void searchFieldTextValueChanged(final DocumentEvent e) {
		if (searchField.getText().length()>0) {
			enableSearch(true);
		} else {
			enableSearch(false);
		}
	}

	/**
	 * Only runs while the button is enabled, which needs a non-empty field and no running search,
	 * since the button is switched off here and back on in searchDone. The search starts at the
	 * selected row, or at row 0 when none is selected.
	 */
	protected void doSearch() {
		if (searchButton.isEnabled()) {
			enableSearch(false);
			enableResults(false);
			actResults=new ArrayList<>();
			actResultsPointer=0;
			mediListModel.resetResultCounter();
			statusCount=0;
			SwingUtilities.invokeLater(()-> statusField.setText(StringResource.getString("search_button")+ " "+ statusCount));
			int selected = mediList.getSelectedIndex();
			if (selected<0){
				selected=0;
			}
			new SearchMmThread(actMm, selected, mediListModel, searchField.getText(), this);
		}
	}

	/**
	 * The bounds are checked again inside the queued task because the pointer or the list can
	 * change before it runs on the event thread.
	 */
	private void showActResult() {
		if (actResultsPointer>=0 && actResultsPointer<actResults.size()) {
			SwingUtilities.invokeLater(()->{
				if (actResultsPointer>=0 && actResultsPointer<actResults.size()) {
					final SearchMmOneResult act=actResults.get(actResultsPointer);
					actMedi=act.getMedi();
					final String m=mediListModel.getElementAt(act.getListPlace());
					mediList.setSelectedValue(m,true);
					contentPanel.initPanel(thisInstance,MmUtil.getUrlHtmMed(actMm,actMedi,false),actMedi,act.getWhere(),act.getLength());
					enableEditMmMenu();
				}
			});
		}
	}

	protected void searchForward() {
		if (actResults!=null && actResults.size()>1) {
			// Stops at the last hit without wrapping: with 3 hits and pointer 2 nothing happens.
			if (actResultsPointer<actResults.size()-1) {
				actResultsPointer++;
				showActResult();
			}
		}
	}

	protected boolean searchBackward() {
		// Page history comes first; stepping back through hits applies only when there is no
		// history.
		if (backMenu.isEnabled()) {
			backAction();
			return true;
		} if (actResults!=null && actResults.size()>1) {
			// Pointer 0 goes to -1, which shows nothing; a further step from -1 clears the search
			// through newSearch.
			if (actResultsPointer>=0) {
				actResultsPointer--;
				showActResult();
			} else {
				newSearch();
			}
			return true;
		} 
		return false;
	}

	@Override
	public void searchDone() {
		// Re-enables searching and turns the result navigation on only if at least one hit
		// arrived, then shows the hit count.
		enableSearch(true);
		if (actResults.size()>0){
			enableResults(true);
		} else {
			enableResults(false);
		}
		if (searchThread!=null) {
			searchThread.stopSearch();
		}
		searchThread=null;
		SwingUtilities.invokeLater(()-> statusField.setText(actResults.size() +" "+ StringResource.getString("search_found")));
		validate();
	}

	@Override
	public void searchResult(final SearchMmOneResult one) {
		// Records the medicine's list row and raises its hit count in the model. The first hit is
		// shown at once; later ones only enable navigation.
		final int i=mediListModel.getIndexByMedi(one.getMedi());
		mediListModel.incrementResultCount(i);
		one.setListPlace(i);
		actResults.add(one);
		if (actResults.size()==1) {
			actResultsPointer=0;	
			showActResult();
		} else {
			enableResults(true);
		}

	}

	@Override
	public void searchInMedi(final int n) {
		statusCount=n;
		SwingUtilities.invokeLater(()->statusField.setText(StringResource.getString("search_button") +" " + statusCount));
	}
	
	/**
	 * Clears the results, the search text, the status and the per-medicine counters, and puts
	 * focus back in the search field.
	 */
	protected void newSearch() {
		actResults=new ArrayList<>();
		searchField.setText("");
		statusField.setText("");
		searchField.requestFocus();
		mediListModel.resetResultCounter();
	}

	protected void enableEditMmMenu() {
		// Editing needs a data path, the externalRubric user property (true by default) and a
		// medicine shown in the content panel.
		boolean ok=true;
		if (GetDataFile.getDataPath()==null) ok=false;
		if (!User.instance().getProperty("externalRubric", true)) {
			ok=false;
		}
		if (contentPanel.getActMedicine()==null || contentPanel.getActMedicine().length()==0) {
			ok=false;
		}
		editMmMenu.setEnabled(ok);
	}
	
	protected void editExtMM(final ActionEvent e) {
		// Maps the clicked item's text to a 1-based index; setting i to the length ends the loop
		// after the first match.
		for (int i = 0; i < extMmTitle.length; i++) {
			if (e.getActionCommand().equals(extMmTitle[i])) {
				MmUtil.editExtMM(i+1,contentPanel.getActMedicine());
				i=extMmTitle.length;
			}
		}
	}

	/**
	 * Builds a rubric titled by the search text from all medicine names and the model's
	 * per-medicine result array, which searchResult fills.
	 */
	private void buildNewRubric() {
		final String title=searchField.getText();
		final String[] list=mediListModel.getMediArray();
		final int[] result= mediListModel.getSearchResultForMediArray();
		RepMainFrame.getRepInstance().newRubric(title,list,result);
	}

	@Override
	public void closeAction() {
		// Stops any running search before the frame closes.
		if (searchThread!=null) {
			searchThread.stopSearch();
		}
		searchThread=null;
		super.closeAction();
	}

	protected void backAction() {
		contentPanel.historyBackAction();
	}
	
	@Override
	public void historyChanged(final Object s, final int l) {
		if (contentPanel.hasHistory()) {
			backMenu.setEnabled(true);
			backButton.setEnabled(true);
		} else {
			backMenu.setEnabled(false);
			if (actResults==null || actResults.size()==0) {
				backButton.setEnabled(false);
			}
		}
	}

	@Override
	public void copyToClipboard() {
		copyFrameToClipboard();
	}
	
}
