/*
 * Searches text across all loaded repertories and lists the matching rubrics in one frame. The
 * search field stays disabled until repLoadDone runs, and the search button is enabled only once
 * the text has two or more characters. searchNow starts two threads: one runs a SearchThread for
 * each repertory, and the other polls their run counts to show progress. When the polling ends,
 * getAndShowSearchResult merges every result into a new InputListModel on the event thread. The
 * searching flag and the inputSearchThread array are shared by these threads, and rubrics picked
 * from the list are passed to the main frame for selection, display, export, copying or
 * combination.
 */
package ch.steph.repui;

import ch.steph.apputil.MdiNormalFrame;
import ch.steph.apputil.ScreenUtil;
import ch.steph.apputil.StringResource;
import ch.steph.apputil.User;
import ch.steph.rep.SearchResult;
import ch.steph.rep.SearchThread;
import ch.steph.repdata.CaseUiImpl;
import ch.steph.repdata.RepDataPool;
import ch.steph.repdata.Rubric;
import ch.steph.repmodel.InputListModel;
import ch.steph.reputil.FontUtil;
import ch.steph.reputil.InputUtil;
import ch.steph.reputil.RepUtil;
import ch.steph.reputil.RubricUtil;
import ch.steph.util.IconUtil;
import ch.steph.util.Log;
import ch.steph.util.MenuHint;
import ch.steph.util.TimeProbe;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Insets;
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

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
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

public class InputAll extends MdiNormalFrame
{
	private static final long serialVersionUID = 1L;

	protected JTextField searchField;

	private JLabel statusField;

	private JButton searchButton;

	protected JList<Rubric> showList;

	protected InputListModel showListModel;

	private JScrollPane showListPane;

	protected JPopupMenu showListPopupMenu;

	protected int showCount = 0;

	/**
	 * Index of the row that selectionChanged last handled; -1 means no row, so the first real
	 * selection always counts as a change.
	 */
	private int lastSelected = -1;
	/**
	 * When true, getAndShowSearchResult focuses the list and selects its first row once, then
	 * clears the flag; newSearchAction resets it to false.
	 */
	private boolean doSelect;

	/**
	 * Text passed to the constructor; when it is not empty, repLoadDone puts it into the search
	 * field and searches at once.
	 */
	private String initSearchString;

	private JPanel northPanel;

	/**
	 * Medi filter: the empty first entry means a plain text search, and any other entry makes
	 * searchNow load by medi and value instead.
	 */
	private JComboBox<String> mediChoice;

	/**
	 * Values 1 to 9; searchNow passes the first character of the chosen item to loadWithValue, and
	 * the chosen index is kept in the user property initSearchValue.
	 */
	private JComboBox<String> valueChoice;

	/**
	 * Search threads of the latest search, indexed by repertory number, with index 0 left empty;
	 * newSearchAction sets it to null, which makes getAndShowSearchResult build an empty result.
	 */
	private SearchThread[] inputSearchThread;
	/**
	 * Repertory thread searched most recently; the cell renderer passes its result to InputUtil
	 * for every row.
	 */
	private SearchThread lastInputSearchThread;

	/**
	 * True from searchNow until the search thread has walked all repertories; the progress thread
	 * loops on it, and getAndShowSearchResult keeps the current model while it is set.
	 */
	private boolean searching;

	public InputAll( String pInitSearchString )
	{
		super( true, "", 11, "inall" );
		// Counts the openings of this frame in the user property cInputAll, then builds the UI and
		// its listeners before the repertory load starts.
		User.instance().setProperty( "cInputAll", User.instance().getProperty( "cInputAll", 0 ) + 1 );
		this.setFrameIcon( IconUtil.getImageIcon( this, "icon/1.gif" ) );

		initFrame();
		initProgram();
		addAllListener();

		// Must be set before repLoadDone runs, because that method uses it to decide whether to
		// search at once.
		initSearchString = pInitSearchString;

		Log.write( 4, getClass().getName(), "jRep run" );
		RepDataPool.getInstance().loadAllRep( this );
	}

	/**
	 * Enables the search field, which initFrame left disabled. With an initial string, setText
	 * fires the document listener, which enables the search button before searchNow runs. Both
	 * steps sit in one event-thread task, so the search sees the new text.
	 */
	public void repLoadDone()
	{
		SwingUtilities.invokeLater( () -> {
			statusField.setText( StringResource.getString( "countField_rubric" ) + " " + "?" );
		} );

		if ( initSearchString != null && initSearchString.length() > 0 )
		{
			SwingUtilities.invokeLater( () -> {
				searchField.setEnabled( true );

				searchField.requestFocus();
				searchField.setText( initSearchString );

				searchNow();
			} );
		}
		else
		{
			searchField.setEnabled( true );

			searchField.requestFocus();
		}
	}

	private void initFrame()
	{
		setNewTitleText( null );
		getContentPane().setLayout( new BorderLayout() );

		/* Popup */
		showListPopupMenu = new JPopupMenu();

		// The Enter and '-' hints match resultListKeyPressed, which reaches the same two
		// selectForCaseResult calls from the keyboard.
		JMenuItem selectMenu = new JMenuItem( StringResource.getString( "menu_search_select" ) );
		selectMenu.addActionListener(event -> selectForCaseResult());
		MenuHint.set( MenuHint.SHORTCUT.Enter, selectMenu );
		showListPopupMenu.add( selectMenu );

		selectMenu = new JMenuItem( StringResource.getString( "menu_search_sel_0" ) );
		selectMenu.addActionListener(event -> selectForCaseResult( true ));
		MenuHint.set( '-', selectMenu );
		showListPopupMenu.add( selectMenu );

		showListPopupMenu.addSeparator();

		JMenuItem showMenu = new JMenuItem( StringResource.getString( "menu_rubric_show" ) );
		showMenu.addActionListener(event -> RepMainFrame.getRepInstance().rubricAction());
		showListPopupMenu.add( showMenu );

		JMenuItem exportMenu = new JMenuItem( StringResource.getString( "menu_search_export" ) );
		exportMenu.addActionListener(event -> RepMainFrame.getRepInstance().exportRubricAction());
		showListPopupMenu.add( exportMenu );

		showListPopupMenu.addSeparator();

		JMenuItem copyMenu = new JMenuItem( StringResource.getString( "menu_list_copy" ) );
		// Uses the platform menu shortcut modifier, so Ctrl+C or Command+C; bothKeyPressedCtrl
		// also catches the key in the field and the list.
		copyMenu.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_C, Toolkit
				.getDefaultToolkit().getMenuShortcutKeyMask(), false ) );
		copyMenu.addActionListener(event -> copyToClipboard());
		showListPopupMenu.add( copyMenu );

		showListPopupMenu.addSeparator();

		// Each combine item passes its type to combineAll, which works on the selected rubrics
		// when more than one is selected, otherwise on the whole list.
		JMenuItem addCombMenu = new JMenuItem( StringResource.getString( "rep_comb_add" ) );
		addCombMenu.addActionListener(event -> combineAll( RubricUtil.CombineType.ADD ));
		addCombMenu.setEnabled( true );
		showListPopupMenu.add( addCombMenu );
		JMenuItem subCombMenu = new JMenuItem( StringResource.getString( "rep_comb_sub" ) );
		subCombMenu.addActionListener(event -> combineAll( RubricUtil.CombineType.SUB ));
		subCombMenu.setEnabled( true );
		showListPopupMenu.add( subCombMenu );
		JMenuItem countCombMenu = new JMenuItem( StringResource.getString( "rep_comb_count" ) );
		countCombMenu.addActionListener(event -> combineAll( RubricUtil.CombineType.COUNT ));
		countCombMenu.setEnabled( true );
		showListPopupMenu.add( countCombMenu );
		JMenuItem countDe4CombMenu = new JMenuItem( StringResource.getString( "rep_comb_count" ) + " max 4" );
		countDe4CombMenu.addActionListener(event -> combineAll( RubricUtil.CombineType.COUNT4 ));
		countDe4CombMenu.setEnabled( true );
		showListPopupMenu.add( countDe4CombMenu );

		// A stored value of 1, which is also the fallback passed here, gets replaced by 2000, and
		// ScreenUtil.hasOpenMM() is stored as MmAlwaysOpen; once MaxResultLen holds another value,
		// this block is skipped.
		if ( User.instance().getProperty( "MaxResultLen", 1 ) == 1 )
		{
			User.instance().setProperty( "MaxResultLen", 2000 );
			User.instance().setProperty( "MmAlwaysOpen", ScreenUtil.hasOpenMM() );
		}

		/* North */
		JPanel northPanel0 = new JPanel();
		// Two equal columns: the search field on the left, the status label with both choices on
		// the right.
		northPanel0.setLayout( new GridLayout( 1, 2 ) );

		JPanel searchPanel = new JPanel();
		searchPanel.setLayout( new BorderLayout() );
		northPanel0.add( searchPanel, BorderLayout.CENTER );
		searchField = new JTextField( 16 );
		searchField.setToolTipText( StringResource.getString( "inputfield_tooltip" ) );
		searchPanel.add( searchField, BorderLayout.CENTER );
		// Stays disabled until repLoadDone enables it.
		searchField.setEnabled( false );

		JPanel countPanel = new JPanel( new BorderLayout() );
		JPanel mediPanel = new JPanel( new BorderLayout() );
		statusField = new JLabel( StringResource.getString( "countField_rubric" ) + " ?", JLabel.CENTER );
		statusField.setHorizontalAlignment( JLabel.CENTER );
		countPanel.add( statusField, BorderLayout.CENTER );

		mediChoice = new JComboBox<String>();
		// The empty first item selects a plain text search in searchNow; index 0 of the full medi
		// array is skipped, so the listed entries start at index 1.
		mediChoice.addItem( "" );
		String[] maxMediArray = RepUtil.getFullMediArray();
		for ( int medX = 1; medX < maxMediArray.length; medX++ )
			mediChoice.addItem( maxMediArray[ medX ] );
		mediChoice.addItemListener( this::chooseMedi1Action );
		mediPanel.add( mediChoice, BorderLayout.WEST );
		valueChoice = new JComboBox<String>();
		valueChoice.addItem( "1" );
		valueChoice.addItem( "2" );
		valueChoice.addItem( "3" );
		valueChoice.addItem( "4" );
		valueChoice.addItem( "5" );
		valueChoice.addItem( "6" );
		valueChoice.addItem( "7" );
		valueChoice.addItem( "8" );
		valueChoice.addItem( "9" );
		// The stored index picks the initial value; the fallback 2 selects "3".
		valueChoice.setSelectedIndex( User.instance().getProperty( "initSearchValue", 2 ) );
		valueChoice.addItemListener( this::chooseValueAction );
		mediPanel.add( valueChoice, BorderLayout.EAST );
		countPanel.add( mediPanel, BorderLayout.EAST );

		northPanel0.add( countPanel );

		JPanel northPanel1 = new JPanel();
		northPanel1.setLayout( new BorderLayout() );
		northPanel1.setBackground( Color.lightGray );
		northPanel1.add( northPanel0, BorderLayout.CENTER );

		searchButton = new JButton( StringResource.getString( "search_button" ) );
		// Only the document and choice listeners enable it, and only while the text has at least
		// two characters.
		searchButton.setEnabled( false );
		searchButton.setMargin( new Insets( 0, 2, 0, 2 ) );
		searchButton.addActionListener(event -> searchNow());
		northPanel1.add( searchButton, BorderLayout.EAST );

		/* Center */
		showListPane = new JScrollPane();
		// Starts with an empty model; getAndShowSearchResult replaces it after each search.
		showListModel = new InputListModel( null );
		showList = new JList<Rubric>( showListModel );
		showList.setFont( FontUtil.getChangedFont() );
		showList.setCellRenderer( new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent( JList<?> list, Object value, int index,
					boolean isSelected, boolean cellHasFocus )
			{
				// Renders the rubric's show text, then lets InputUtil adjust the component using
				// the model, the current search text and the result of the repertory searched
				// last.
				Rubric showRubric = (Rubric) value;
				String showString = showRubric.getShowRubric( true );

				JComponent result = (JComponent) super.getListCellRendererComponent( list,
						showString, index, isSelected, cellHasFocus );
				return InputUtil.getCellRenderer( showListModel, result, showRubric, showString, searchField
						.getText(), lastInputSearchThread.getSearchResult(), isSelected );
			}
		} );
		showListPane.getViewport().add( showList );

		northPanel = new JPanel();
		northPanel.setLayout( new BorderLayout() );
		northPanel.setBackground( Color.lightGray );
		northPanel.add( northPanel1, BorderLayout.NORTH );

		getContentPane().add( northPanel, BorderLayout.NORTH );
		getContentPane().add( showListPane, BorderLayout.CENTER );
	}

	private void initProgram()
	{
	}

	private void addAllListener()
	{
		// All three document events go to one handler, so typing, deleting and attribute changes
		// all recheck the two-character minimum.
		searchField.getDocument().addDocumentListener( new DocumentListener() {
			@Override
			public void changedUpdate( DocumentEvent event )
			{
				searchFieldTextValueChanged( event );
			}

			@Override
			public void insertUpdate( DocumentEvent event )
			{
				searchFieldTextValueChanged( event );
			}

			@Override
			public void removeUpdate( DocumentEvent event )
			{
				searchFieldTextValueChanged( event );
			}
		} );
		searchField.addKeyListener( new KeyListener() {
			@Override
			public void keyTyped( KeyEvent event )
			{
				Log.write( 5, getClass().getName(), "A: " + event.paramString() );
			}

			@Override
			public void keyPressed( KeyEvent event )
			{
				Log.write( 5, getClass().getName(), "A: " + event.paramString() );
				// The field handler runs first and may consume the key; mainKeyPressed then offers
				// it to the main menu shortcuts.
				searchFieldKeyPressed( event );
				mainKeyPressed( event );
			}

			@Override
			public void keyReleased( KeyEvent event )
			{
			}
		} );
		searchField.addFocusListener( new FocusListener() {
			public void focusGained( FocusEvent event )
			{
				RepMainFrame.getRepInstance().setMenuEnables( null );
			}

			public void focusLost( FocusEvent event )
			{
			}
		} );
		showList.addFocusListener( new FocusListener() {
			public void focusGained( FocusEvent event )
			{
				// An empty list offers nothing to act on, so focus goes straight back to the
				// search field.
				if ( showList.getModel().getSize() == 0 )
					searchField.requestFocus();
				RepMainFrame.getRepInstance().setMenuEnables( null );
			}

			public void focusLost( FocusEvent event )
			{
			}
		} );
		showList.addKeyListener( new KeyListener() {
			@Override
			public void keyTyped( KeyEvent event )
			{
				Log.write( 5, getClass().getName(), "B: " + event.paramString() );
			}

			@Override
			public void keyPressed( KeyEvent event )
			{
				Log.write( 5, getClass().getName(), "B: " + event.paramString() );
				resultListKeyPressed( event );
				mainKeyPressed( event );
			}

			@Override
			public void keyReleased( KeyEvent event )
			{
			}
		} );
		showList.addMouseListener( new MouseAdapter() {
			public void mouseClicked( MouseEvent event )
			{
				Log.write( 5, getClass().getName(), "mouseClicked: " + event.paramString() );

				// A double click selects the rubrics for the case, the same as Enter.
				if ( event.getClickCount() >= 2 )
					selectForCaseResult();
			}

			public void mousePressed( MouseEvent event )
			{
				Log.write( 5, getClass().getName(), "mousePressed: " + event.paramString() );
				// The popup trigger is tested on both press and release because platforms differ
				// in which of the two raises it; with no selection yet, a press selects the row
				// under the pointer instead of opening the menu.
				if ( showList.getSelectedIndex() >= 0 )
				{
					if ( event.isPopupTrigger() )
						showListPopupMenu.show( event.getComponent(), event.getX(), event.getY() );
				}
				else
				{
					int selIndex = showList.locationToIndex( event.getPoint() );
					showList.setSelectedIndex( selIndex );
				}
			}

			public void mouseReleased( MouseEvent event )
			{
				Log.write( 5, getClass().getName(), "mouseReleased: " + event.paramString() );
				if ( showList.getSelectedIndex() >= 0 )
				{
					if ( event.isPopupTrigger() )
						showListPopupMenu.show( event.getComponent(), event.getX(), event.getY() );
				}
			}
		} );
		showList.addListSelectionListener(event -> {
			// Adjusting events are skipped, so a mouse drag reports only its final selection.
			if ( !event.getValueIsAdjusting() )
				selectionChanged();
		});
		// Focus that lands on the status label or on either scroll bar is sent back to the search
		// field; focus on the scroll pane goes through requestFocus to the list or the field.
		statusField.addFocusListener(new FocusListener()
		{
			public void focusGained(FocusEvent event)
			{
				oldSearchAction();
			}

			public void focusLost(FocusEvent event)
			{
			}
		});
		showListPane.addFocusListener(new FocusListener()
		{
			public void focusGained(FocusEvent event)
			{
				requestFocus();
			}

			public void focusLost(FocusEvent event)
			{
			}
		});
		showListPane.getVerticalScrollBar().addFocusListener(new FocusListener()
		{
			public void focusGained(FocusEvent event)
			{
				oldSearchAction();
			}

			public void focusLost(FocusEvent event)
			{
			}
		});
		showListPane.getHorizontalScrollBar().addFocusListener(new FocusListener()
		{
			public void focusGained(FocusEvent event)
			{
				oldSearchAction();
			}

			public void focusLost(FocusEvent event)
			{
			}
		});
	}

	/**
	 * Copies one line of plain rubric text per rubric: the selection when more than one row is
	 * selected, otherwise the whole list. Output is capped at 100 lines, or 999999 for a super
	 * user. For example, with one row selected among 250, a normal user gets the first 100 rows of
	 * the list. Any failure is only logged.
	 */
	void copyToClipboard()
	{
		try
		{
			StringBuilder resultText = new StringBuilder( "" );
			int maxCopy = 100;
			if ( User.instance().isSuperUser() )
				maxCopy = 999999;
			List<Rubric> selRubrics = getSelectedRubrics();
			if ( selRubrics != null && selRubrics.size() > 1 )
			{
				for ( int rubX = 0; rubX < selRubrics.size() && rubX < maxCopy; rubX++ )
				{
					Rubric showR = (Rubric) selRubrics.get( rubX );

					resultText.append( showR.getShowRubric( false ) ).append( "\n" );
				}
			}
			else
			{
				for ( int rubX = 0; rubX < showList.getModel().getSize() && rubX < maxCopy; rubX++ )
				{
					Rubric rubric = showList.getModel().getElementAt( rubX );
					resultText.append( rubric.getShowRubric( false ) ).append( "\n" );
				}
			}

			StringSelection ss = new StringSelection( resultText.toString() );
			getToolkit().getSystemClipboard().setContents( ss, null );
		}
		catch ( Exception ex )
		{
			Log.write( 2, getClass().getName(), "copyToClipboard", ex );
		}
	}

	/**
	 * Until initFrame has created the fields, this falls back to the frame's own focus. After that
	 * it leaves focus alone if the list already has it; otherwise it sends focus to the list when
	 * the list has rows and to the search field when it is empty.
	 */
	@Override
	public void requestFocus()
	{
		if ( searchField == null || showList == null )
		{
			super.requestFocus();
			Log.write( 5, getClass().getName(), "super.requestFocus" );
		}
		else
		{
			if ( showList.hasFocus() )
				return;
			if ( showList.getModel() != null && showList.getModel().getSize() > 0 )
			{
				Log.write( 5, getClass().getName(), "showList.requestFocus" );
				showList.requestFocusInWindow();
			}
			else
			{
				Log.write( 5, getClass().getName(), "searchField.requestFocus" );
				searchField.requestFocusInWindow();
			}
		}
	}

	/**
	 * Handles plain keys only: keys already consumed or held with Ctrl or Alt skip the switch, but
	 * bothKeyPressedCtrl still sees them, so Ctrl+C copies.
	 */
	private void searchFieldKeyPressed( KeyEvent event )
	{
		try
		{
			if ( !event.isConsumed() && !event.isControlDown() && !event.isAltDown() )
			{
				switch ( event.getKeyChar() )
				{
				// The button is disabled below two characters and while a search runs, so in those
				// cases Enter moves into a non-empty result list instead of starting another
				// search.
				case KeyEvent.VK_ENTER:
					event.consume();
					if ( searchButton.isEnabled() )
						searchNow();
					else if ( showListModel.getSize() > 0 )
						showAction();
					break;
				// Escape first clears a non-empty search; only on an empty field does it close the
				// frame.
				case KeyEvent.VK_ESCAPE:
					event.consume();
					if ( searchField.getText().length() > 0 )
						newSearchAction();
					else
						closeAction();
					break;
				case KeyEvent.VK_DELETE:
					event.consume();
					newSearchAction();
					break;
				// keys without a character, e.g. the arrow keys
				case 0:
				case KeyEvent.CHAR_UNDEFINED:
					switch ( event.getKeyCode() )
					{
					// Arrow down moves into the results and selects the first row if none is
					// selected.
					case KeyEvent.VK_DOWN:
					case KeyEvent.VK_KP_DOWN:
						event.consume();
						if ( showListModel.getSize() > 0 )
							showAction();
						break;
					}
					break;
				}
			}
			bothKeyPressedCtrl( event );
		}
		catch ( Exception ex )
		{
			Log.write( 2, getClass().getName(), "searchFieldKeyEvents", ex );
		}
	}

	/**
	 * Mirrors searchFieldKeyPressed for the list: Tab returns to the search field, Enter selects
	 * the rubrics, and '-' selects them with ignoreJokerRubric set, without consuming the key.
	 */
	private void resultListKeyPressed( KeyEvent event )
	{
		try
		{
			if ( !event.isConsumed() && !event.isControlDown() && !event.isAltDown() )
			{
				switch ( event.getKeyChar() )
				{
				case KeyEvent.VK_TAB:
					event.consume();
					oldSearchAction();
					break;
				case KeyEvent.VK_ENTER:
					event.consume();
					selectForCaseResult();
					break;
				case KeyEvent.VK_ESCAPE:
					event.consume();
					if ( searchField.getText().length() > 0 )
						newSearchAction();
					else
						closeAction();
					break;
				case KeyEvent.VK_DELETE:
					event.consume();
					newSearchAction();
					break;
				case '-':
					selectForCaseResult( true );
					break;
				// keys without a character, e.g. the arrow keys
				case 0:
				case KeyEvent.CHAR_UNDEFINED:
					switch ( event.getKeyCode() )
					{
					case KeyEvent.VK_UP:
					case KeyEvent.VK_KP_UP:
						// Arrow up on the first row leaves the list for the search field; on any
						// other row the list moves the selection itself.
						if ( showList.getSelectedIndex() == 0 )
						{
							event.consume();
							searchField.requestFocus();
						}
						break;
					}
					break;
				}
			}
			bothKeyPressedCtrl( event );
		}
		catch ( Exception ex )
		{
			Log.write( 2, getClass().getName(), "resultListKeyEvents", ex );
		}
	}

	private void bothKeyPressedCtrl( KeyEvent event )
	{
		// RepMainMenu maps the event to a control character, with 0 meaning none; only 'C' is
		// handled here, by copying.
		char ctrlChar = RepMainMenu.mainMenuGetCtrlChar( event );
		if ( ctrlChar > 0 )
		{
			switch ( ctrlChar )
			{
			case 'C':
				event.consume();
				copyToClipboard();
				break;
			}
		}
	}

	private void mainKeyPressed( KeyEvent event )
	{
		try
		{
			char ctrlChar = RepMainMenu.mainMenuGetCtrlChar( event );
			// 'I' opens the main frame's info data; any other character, including 0, is handed to
			// mainMenuActionDone.
			if ( ctrlChar == 'I' )
			{
				event.consume();
				RepMainFrame.getRepInstance().infoDataAction();
			}
			else
			{
				RepMainMenu.mainMenuActionDone( event, ctrlChar );
			}
		}
		catch ( Exception ex )
		{
			Log.write( 2, getClass().getName(), "keyEvents", ex );
		}
	}

	private void searchFieldTextValueChanged( DocumentEvent event )
	{
		try
		{
			// Example: typing "ab" enables the button, and deleting back to "a" disables it again.
			if ( searchField.getText().length() >= 2 )
				searchButton.setEnabled( true );
			else
				searchButton.setEnabled( false );
		}
		catch ( Exception ex )
		{
			Log.write( 2, getClass().getName(), "searchFieldTextValueChanged", ex );
		}
	}

	protected void chooseMedi1Action( ItemEvent pEvent )
	{
		try
		{
			if ( pEvent.getStateChange() == ItemEvent.SELECTED )
			{
				// After searchNow has disabled the button, choosing another medi enables it again,
				// so the same text can be searched with the new filter.
				if ( searchField.getText().length() >= 2 )
					searchButton.setEnabled( true );
			}
		}
		catch ( Exception ex )
		{
			Log.write( 2, getClass().getName(), "searchFieldTextValueChanged", ex );
		}
	}

	private void chooseValueAction( ItemEvent event )
	{
		try
		{
			if ( event.getStateChange() == ItemEvent.SELECTED )
			{
				int selectedIndex = valueChoice.getSelectedIndex();
				// Stores the index so the next frame starts with the same value.
				User.instance().setProperty( "initSearchValue", selectedIndex );
				if ( searchField.getText().length() >= 2 )
					searchButton.setEnabled( true );
			}
		}
		catch ( Exception ex )
		{
			Log.write( 2, getClass().getName(), "searchFieldTextValueChanged", ex );
		}
	}

	protected int getShowListCount()
	{
		return showListModel.getSize();
	}

	protected Rubric getSelectedRubric()
	{
		// Returns null when the list is empty or no row is selected; with several rows selected,
		// getSelectedIndex gives the smallest selected index.
		if ( getShowListCount() > 0 )
		{
			int selIndex = showList.getSelectedIndex();
			if ( selIndex >= 0 )
				return showListModel.getByRubricIndex( selIndex );
		}
		return null;
	}

	private List<Rubric> getSelectedRubrics()
	{
		// Collects the selected rubrics in ascending index order; returns null, not an empty list,
		// when nothing is selected or the list is empty.
		if ( getShowListCount() > 0 )
		{
			int selIndexP[] = showList.getSelectedIndices();
			if ( selIndexP != null && selIndexP.length > 0 )
			{
				List<Rubric> selRList = new ArrayList<Rubric>();
				for ( int selIndex : selIndexP )
				{
					selRList.add( showListModel.getByRubricIndex( selIndex ) );
				}
				return selRList;
			}
		}
		return null;
	}

	protected void newSearchAction()
	{
		// Dropping the threads first makes getAndShowSearchResult build an empty model when no
		// search is running; clearing the text then disables the search button through the
		// document listener.
		inputSearchThread = null;
		getAndShowSearchResult();
		searchField.setText( "" );
		doSelect = false;
		setNewTitleText( null );
		RepMainFrame.getRepInstance().setMainRubric( null );
		searchField.requestFocus();
		statusField.setText( StringResource.getString( "countField_rubric" ) + " " + "?" );
	}

	protected void oldSearchAction()
	{
		try
		{
			// Sends focus back to the search field; a failure is only logged.
			searchField.requestFocus();
		}
		catch ( Exception ex )
		{
			Log.write( 2, getClass().getName(), "oldSearchAction", ex );
		}
	}

	protected void showAction()
	{
		// Shows the row count in the status label and moves into the list, selecting the first row
		// if none is selected; with an empty model, focus goes to the search field instead.
		if ( showListModel.getSize() > 0 )
		{
			statusField.setText( StringResource.getString( "countField_show" ) + showListModel.getSize() );
			showList.requestFocus();
			if ( showList.getSelectedIndex() < 0 )
				showList.setSelectedIndex( 0 );
		}
		else
			searchField.requestFocus();
	}

	protected void selectForCaseResult()
	{
		selectForCaseResult( false );
	}

	protected void selectForCaseResult( boolean ignoreJokerRubric )
	{
		try
		{
			// Does nothing unless at least one row is selected; each selected rubric is then
			// passed to the main frame in list order, and a failure for any rubric ends the loop
			// and is logged.
			if ( getSelectedRubric() == null )
				return;

			List<Rubric> selectedRList = getSelectedRubrics();
			if ( selectedRList != null )
				for ( Rubric selectedR : selectedRList )
				{
					RepMainFrame.getRepInstance().selectRubricAction( selectedR, ignoreJokerRubric );
				}
		}
		catch ( Exception ex )
		{
			Log.write( 4, getClass().getName(), "not in CaseResult", ex );
		}
	}

	/* sets the frame title, the default search title if no rubric text is given */
	protected void setNewTitleText( String pRubricT )
	{
		// Example: null or "" gives "jRep " followed by the search_title_all string, while "Head"
		// gives "jRep Head".
		if ( pRubricT == null || pRubricT.length() <= 0 )
		{
			setTitle( "jRep " + StringResource.getString( "search_title_all" ) );
		}
		else
		{
			setTitle( "jRep " + pRubricT );
		}
		return;
	}

	public void combineAll( final RubricUtil.CombineType combType )
	{
		// Runs on its own thread so the event thread stays free. With more than one rubric
		// selected only those are combined, otherwise all rubrics of the model are. The combined
		// rubric is built with the current search text and added to the main frame.
		new Thread( "combineAllThread" ) {
			public void run()
			{
				List<Rubric> rubList = getSelectedRubrics();
				if ( rubList.size() <= 1 )
					rubList = showListModel.getAllRubrics();

				CaseUiImpl caseUiImpl = new CaseUiImpl( rubList, searchField.getText() );
				caseUiImpl.finishResults( combType );
				RepMainFrame.getRepInstance().addCombinedLine( caseUiImpl.getResultRubric() );
			}
		}.start();
	}
	
	private void selectionChanged()
	{
		try
		{
			int selectedIndex = showList.getSelectedIndex();
			Rubric selRubric = null;

			// handle only rubric selection changes
			if ( selectedIndex != lastSelected )
			{
				lastSelected = selectedIndex;
				if ( selectedIndex >= 0 )
				{
					selRubric = showListModel.getByRubricIndex( selectedIndex );
					if ( selRubric != null )
					{
						RepMainFrame.getRepInstance().showSelectedRubric( selRubric );
					}
				}
				RepMainFrame.getRepInstance().setMenuEnables( selRubric );
			}
		}
		catch ( Exception ex )
		{
			Log.write( 2, getClass().getName(), "selectionChanged", ex );
		}
	}

	private void searchNow()
	{
		// Set before either thread starts, so that the progress loop runs and
		// getAndShowSearchResult does not replace the model before the search ends.
		searching = true;
		// Keeps Enter and the button from starting a second search while this one runs.
		searchButton.setEnabled( false );
		// The text and both choices are read here on the event thread, before the worker threads
		// start.
		String lastSearchString = searchField.getText();
		String selectedMedi = mediChoice.getItemAt( mediChoice.getSelectedIndex() );
		String selectedValue = valueChoice.getItemAt( valueChoice.getSelectedIndex() );
		Log.write( 5, getClass().getName(), "search now: '" + lastSearchString );
		if ( lastSearchString == null )
		{
			Log.write( 2, getClass().getName(), "newSearchString null" );
			return;
		}

		new Thread( "searchThread" ) {
			public void run()
			{
				TimeProbe timeProbe = new TimeProbe();
				String rep[] = User.instance().getRepTitles( false );
				SearchThread[] repThreads = new SearchThread[ rep.length ];
				// The array is published before it is filled, so the progress thread can sum the
				// run counts of the repertories already started.
				inputSearchThread = repThreads;
				// Only repertories 1 to 43 with a non-empty title are searched, each by a fresh
				// SearchThread stored at its own number. With no medi chosen, the text is
				// searched; otherwise loadWithValue gets the medi, the first character of the
				// value (e.g. '3'), the text and the repertory's medi list.
				for ( int repNumber = 1; repNumber < 44; repNumber++ )
				{
					if ( rep[ repNumber ] != null && rep[ repNumber ].length() > 0 )
					{
						timeProbe.partEnds( 1, "organize" );

						/* SearchThread */
						repThreads[ repNumber ] = new SearchThread( repNumber );
						repThreads[ repNumber ].getRepHeader();

						timeProbe.partEnds( 2, "get Rep" );

						boolean show = false;
						if ( selectedMedi.length() == 0 )
							show = repThreads[ repNumber ].searchWithString( lastSearchString );
						else
						{
							String[] repMedis = RepDataPool.getInstance().getRepHeader( repNumber ).getRepMedis();
							show = repThreads[ repNumber ].loadWithValue( selectedMedi, selectedValue
									.charAt( 0 ), lastSearchString, repMedis );
						}

						// The cell renderer reads this field, so it always points at the repertory
						// searched last.
						lastInputSearchThread = repThreads[ repNumber ];
						// show partial results
						if ( show )
							SwingUtilities.invokeLater( () -> {
								getAndShowSearchResult();
							} );

						timeProbe.partEnds( 3, "search in Rep" );
					}
				}

				// Clearing the flag ends the progress loop, whose final call then shows the merged
				// result.
				searching = false;
				Log.write( 5, getClass().getName(), timeProbe.getLogString() );
			}
		}.start();

		new Thread( "showThread" ) {
			public void run()
			{
				Log.write( 5, getClass().getName(), "Start Show Thread" );

				// show the search progress while searching
				int count = 26 * 12;
				while ( searching && count-- > 0 )
				{
					// Menus are refreshed each round with no rubric selected.
					RepMainFrame.getRepInstance().setMenuEnables( null );

					try
					{
						Thread.sleep( 8 * 12 );
					}
					catch ( InterruptedException ex )
					{
					}

					if ( searching )
					{
						int completeSum = 0;
						// The loop walks over a local copy of inputSearchThread, because
						// newSearchAction can set the field to null at any moment.
						SearchThread[] currentThreads = inputSearchThread;
						if ( currentThreads != null )
							for ( SearchThread searchThread : currentThreads )
							{
								if ( searchThread != null )
									completeSum += searchThread.getRunCount();
							}

						if ( completeSum >= 0 && searching )
						{
							final int showNumberI = completeSum;
							SwingUtilities.invokeLater( () -> {
								// The flag is checked again when the event thread runs the task,
								// so a late progress text cannot overwrite the final count.
								if ( searching )
									statusField.setText( showNumberI + " " + "Suche" );
							} );
						}
					}

				}

				// This call is passed to the event thread. It replaces the list
				// model and may also change focus and selection.
				SwingUtilities.invokeLater( () -> {
					getAndShowSearchResult();
				} );
				Log.write( 5, getClass().getName(), "End Show Thread" );
			}
		}.start();
	}

	private void getAndShowSearchResult()
	{
		// Merges the result of every started SearchThread into one SearchResult and sums their run
		// counts. A new model and status are built only when no search is running; the status is
		// prefixed with "250000 / " when the merged result is partial. The model is set on the
		// list in both cases, and all callers here run it on the event thread.
		int completeCount = 0;

		SearchResult completeResult = new SearchResult( null );
		if ( inputSearchThread != null )
			for ( SearchThread searchThread : inputSearchThread )
			{
				if ( searchThread != null )
				{
					int threadCount = searchThread.getRunCount();
					completeCount += threadCount;
					completeResult.addSearchResult( searchThread.getSearchResult() );
				}
			}

		// while a search is running, the status and model are not replaced
		if ( !searching )
		{
			Log.write( 5, getClass().getName(), "getAndShowSearchResult show result" );

			if ( completeCount >= 0 )
			{
				String okString = StringResource.getString( "search_ok" );

				String statusText = completeCount + " " + okString;
				if ( completeResult.isPartial() )
					statusText = "250000 / " + statusText;
				statusField.setText( statusText );
				showListModel = new InputListModel( completeResult );
			}
			else
			{
				statusField.setText( 0 + " " + StringResource.getString( "search_ok" ) );
				showListModel = new InputListModel( null );
			}
		}
		showList.setModel( showListModel );
		if ( getShowListCount() == 0 )
		{
			// An empty list resets the frame title to the default search title.
			setNewTitleText( null );
		}
		if ( doSelect && showList.getModel().getSize() > 0 )
		{
			// The flag is cleared before focus moves, which makes this a one-time jump into the
			// list's first row.
			doSelect = false;
			showList.requestFocus();
			showList.setSelectedIndex( 0 );
		}
	}
}
