/*
 * Adds a search bar and popup-menu entries to the HTML view inherited from SimpleShowPanel, and
 * finds and selects matches of the typed text. Typing enables the search button. doSearch starts a
 * background thread that runs run(), which scans the document text and reports each match through
 * searchResult. Matches collect in actResults on the event thread, and searchDone then restores
 * the buttons and shows the count. Forward and back move actResultsPointer and select the current
 * match with htmlPanel's caret.
 */
package ch.steph.repui;

import ch.steph.apputil.StringResource;
import ch.steph.repdata.SearchMmOneResult;
import ch.steph.repmodel.SearchMmThread;
import ch.steph.util.Log;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Caret;

/** panel to show a HTML with simple functions
 * <ul>
 * <li>find and other functions (PgUp, PgDown ...)</li>
 * 
 */

public class SimpleSearchPanel extends SimpleShowPanel implements Runnable {
	private static final long serialVersionUID = 1L;
	/**
	 * Match list, filled and read on the Swing event thread; null until the first search, replaced
	 * by an empty list at each new search.
	 */
	private ArrayList<SearchMmOneResult> actResults;
	/**
	 * Index into actResults of the selected match; searchBackward can leave it at -1, meaning
	 * before the first match.
	 */
	private int            actResultsPointer;
	
	private SearchMmThread   searchThread = null;
	private JTextField     searchField;
	private JLabel         statusField;
	private JButton        searchButton;
	private JButton        forwardButton;
	private JButton        backButton;
	protected JButton      historyBackButton;
	
	JMenuItem upMenuItem;
	JMenuItem downMenuItem;
	JMenuItem searchMenuItem;
	JMenuItem nextMenuItem;
	JMenuItem prevMenuItem;
	
	/**
	 * create a panel with the given popUp-menu
	 * @param popMenu supplied PopUp-Menu
	 */
	public SimpleSearchPanel(JPopupMenu popMenu) {
		super(popMenu);
		
		// Without a supplied menu a new one is built; otherwise a separator divides the caller's
		// items from the search items, and setPopupMenu is called once all are added.
		if (popMenu == null) {
			popMenu = new JPopupMenu();
		} else {
			popMenu.addSeparator();
		}
		upMenuItem = new JMenuItem(StringResource.getString("search_pop_pgup"));
		upMenuItem.addActionListener(e -> doPgUp());
		popMenu.add(upMenuItem);
		downMenuItem = new JMenuItem(StringResource.getString("search_pop_pgdn"));
		downMenuItem.addActionListener(e -> doPgDown());
		popMenu.add(downMenuItem);
		popMenu.addSeparator();
		searchMenuItem = new JMenuItem(StringResource.getString("search_pop_search"));
		searchMenuItem.addActionListener(e -> doSearch());
		popMenu.add(searchMenuItem);
		// Search, next and previous start disabled until there is text or a second match.
		searchMenuItem.setEnabled(false);
		nextMenuItem = new JMenuItem(StringResource.getString("search_pop_next"));
		nextMenuItem.addActionListener(e -> searchForward());
		popMenu.add(nextMenuItem);
		nextMenuItem.setEnabled(false);
		prevMenuItem = new JMenuItem(StringResource.getString("search_pop_previos"));
		prevMenuItem.addActionListener(e -> searchBackward());
		popMenu.add(prevMenuItem);
		prevMenuItem.setEnabled(false);
		
		super.setPopupMenu(popMenu);

		// One listener is shared by the search field and every button, so Enter, Backspace and the
		// page keys work whichever of them has focus.
		KeyListener keyListener = new KeyListener() {

			@Override
			public void keyTyped(KeyEvent e) {
			}

			@Override
			public void keyPressed(KeyEvent e) {
				Log.write(5, getClass().getName(), e.paramString());
				mainKeyPressed(e);
			}

			@Override
			public void keyReleased(KeyEvent e) {
			}
		};
		
		JPanel topPanel = new JPanel();
		// With a nonzero row count GridLayout adds columns as needed, so all six components share
		// the single row.
		topPanel.setLayout(new GridLayout(1, 5));
		add(topPanel, BorderLayout.NORTH);
		searchField = new JTextField(12);
		searchField.getDocument().addDocumentListener(new DocumentListener() {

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
		topPanel.add(searchField);
		searchField.addKeyListener(keyListener);
		searchButton = new JButton(StringResource.getString("search_button"));
		searchButton.addActionListener(e -> doSearch());
		searchButton.setEnabled(false);
		topPanel.add(searchButton);
		searchButton.addKeyListener(keyListener);
		statusField = new JLabel("", JLabel.CENTER);
		statusField.setHorizontalAlignment(SwingConstants.CENTER);
		statusField.setText(" ");
		topPanel.add(statusField);
		forwardButton = new JButton(StringResource.getString("search_forward"));
		forwardButton.addActionListener(e -> searchForward());
		forwardButton.setEnabled(false);
		topPanel.add(forwardButton);
		forwardButton.addKeyListener(keyListener);
		backButton = new JButton(StringResource.getString("search_back"));
		backButton.addActionListener(e -> searchBackward());
		backButton.setEnabled(false);
		topPanel.add(backButton);
		backButton.addKeyListener(keyListener);
		historyBackButton = new JButton(StringResource.getString("back"));
		historyBackButton.addActionListener(e -> historyBackAction());
		historyBackButton.setEnabled(false);
		topPanel.add(historyBackButton);
		historyBackButton.addKeyListener(keyListener);
	}

	/** set the focus in search-field
	 * 
	 */
	@Override
	public void requestFocus() {
		// Falls back to the superclass while the search field has not been created yet.
		if (searchField != null) {
			searchField.requestFocus();
		} else {
			super.requestFocus();
		}
	}

	private void enableSearch(boolean enable) {
		// Disabling also switches off the search menu item; enabling keeps it off while fewer than
		// two matches exist.
		searchButton.setEnabled(enable);
		if (enable) {
			if (actResults == null || actResults.size() <= 1) {
				searchMenuItem.setEnabled(false);
			}
		} else {
			searchMenuItem.setEnabled(false);
		}
	}

	/** overwrite key-handling
	 */
	@Override
	public void mainKeyPressed(KeyEvent e) {
		try {
			// Keys already consumed or pressed with Ctrl or Alt are left to the superclass only.
			if (!e.isConsumed() && !e.isControlDown() && !e.isAltDown()) {
				switch (Character.toUpperCase(e.getKeyChar())) {
				case KeyEvent.VK_BACK_SPACE	:	// no search-string
					// With two or more matches Backspace steps back; otherwise it only moves focus
					// to the search field.
					if (actResults != null && actResults.size() > 1) {
						e.consume();
						searchBackward();
					} else {
						searchField.requestFocus();
					}
					break;
				case KeyEvent.VK_ENTER :	// with searchString
					// With two or more matches Enter steps forward; otherwise it starts a search,
					// but only when the button is enabled, meaning the field holds text.
					if (actResults != null && actResults.size() > 1) {
						e.consume();
						searchForward();
					} else
						if (searchButton.isEnabled()) {
							e.consume();
							doSearch();
						}
					break;
				case '!'	:
					e.consume();
					doPgUp();
					break;
				case '"'	:
					e.consume();
					doPgDown();
					break;
				default : 
				}
			}
			// Always called, even for consumed events, so the superclass still sees every key and
			// can check isConsumed itself.
			super.mainKeyPressed(e);
		} catch (Exception ex) {
			Log.write(2, getClass().getName(), "mainKey", ex);
		}
	}

	/** enable and disable results-buttons and menu-items
	 * @param enable true: enable buttons false lock buttons
	 */
	private void enableResults(boolean enable) {
		forwardButton.setEnabled(enable);
		backButton.setEnabled(enable);
		nextMenuItem.setEnabled(enable);
		prevMenuItem.setEnabled(enable);
		if (enable) {
			searchMenuItem.setEnabled(false);
		}
	}

	/** fired by "searchField"
	 * Search-Button enabled if the field contain a search-word
	 * @param e details about the change in the text
	 */
	protected void searchFieldTextValueChanged(DocumentEvent e) {
		if (searchField.getText().length() > 0) {
			enableSearch(true);
		} else {
			enableSearch(false);
		}
	}

	/** button for search pressed
	 * start the search
	 */
	protected void doSearch() {
		// The button state doubles as a guard: it is disabled here and re-enabled in searchDone,
		// so a second search cannot start while one runs.
		if (searchButton.isEnabled()) {
			enableSearch(false);
			enableResults(false);
			actResults = new ArrayList<>();
			actResultsPointer = 0;
			// The status text starts at zero and is raised by searchResult as matches arrive.
			SwingUtilities.invokeLater(() -> statusField.setText(StringResource.getString("search_button") + " " + "0"));
			new Thread(this, "search HTML").start();
		}
	}

	/** highlight the actual result
	 * 
	 */
	private void showActResult() {
		// The bounds are checked again inside the queued task because the pointer or the list may
		// change before the event thread runs it.
		if ((actResultsPointer >= 0) && (actResultsPointer < actResults.size())) {
			SwingUtilities.invokeLater(() -> {
				if ((actResultsPointer >= 0) && (actResultsPointer < actResults.size())) {
					SearchMmOneResult oneResult = actResults.get(actResultsPointer);
					htmlPanel.requestFocus();
					Caret caret = htmlPanel.getCaret();
					// Selects from the match start through its length; for a match at 40 with
					// length 3 the selection covers 40 to 43.
					caret.setDot(oneResult.getWhere());
					caret.moveDot(oneResult.getWhere() + oneResult.getLength());
				}
			});
		}
	}

	/** button for search-forward pressed
	 * go to next occurrence of the search-string
	 */
	protected void searchForward() {
		if (actResults != null && actResults.size() > 1) {
			// Stops at the last match rather than wrapping around.
			if (actResultsPointer < actResults.size() - 1) {
				actResultsPointer++;
				showActResult();
			}
		}
	}

	/** button for search-backward pressed
	 * go to previous occurrence of the search-string, if at begin, goto search field
	 */
	protected void searchBackward() {
		if (actResults != null && actResults.size() > 1) {
			// From 0 the pointer drops to -1 and showActResult selects nothing; a further call at
			// -1 clears the results, field and status and refocuses the field, and clearing the
			// field then disables the search button through the document listener.
			if (actResultsPointer >= 0) {
				actResultsPointer--;
				showActResult();
			} else {
				actResults = new ArrayList<>();
				searchField.setText("");
				statusField.setText("");
				searchField.requestFocus();
			}
		}
	}

	/** search finished: update buttons and show the number of results
	 */
	public void searchDone() {
		enableSearch(true);
		// Forward and back buttons stay disabled when nothing was found.
		if (actResults.size() > 0) {
			enableResults(true);
		} else {
			enableResults(false);
		}
		if (searchThread != null) {
			searchThread.stopSearch();
		}
		searchThread = null;
		SwingUtilities.invokeLater(() -> statusField.setText(actResults.size() + " " + StringResource.getString("search_found")));
	}
	
	/** return a search-result
	 * @param where position where the result is located 
	 * @param length length how many is found
	 */

	public void searchResult(int where, int length) {
		// Each match is added on the event thread, so actResults is only ever changed there, never
		// by the search thread.
		SwingUtilities.invokeLater(() -> {
			SearchMmOneResult oneResult = new SearchMmOneResult("", where, length, 0);
			actResults.add(oneResult);
			statusField.setText(StringResource.getString("search_button") + " " + actResults.size());
			// The first match is selected at once; stepping is enabled only from the second, for
			// example after the second of three matches.
			if (actResults.size() == 1) {
				actResultsPointer = 0;
				showActResult();
			} else {
				enableResults(true);
			}
		});
	}

	/* The search-text is case-insensitive
	 */
	@Override
	public void run() {
		try {
			String search     = searchField.getText();
			String actDocStr;
			if (actDocument != null && search != null) {
				// Both the document text and the search term are lowercased, which makes the match
				// case-insensitive.
				actDocStr = actDocument.getText(0, actDocument.getLength()).toLowerCase();
				search    = search.toLowerCase();
				int where = actDocStr.indexOf(search, 0);
				while (where >= 0) {
					// Searching on from where+1 also finds overlapping matches: "aa" in "aaa" is
					// reported at 0 and at 1.
					searchResult(where, search.length());
					where = actDocStr.indexOf(search, where+1);
				}
			} 
		} catch (Exception e) {
			Log.write(5, getClass().getName(), "searchInActDocument ", e);
		}
		// Queued after all searchResult tasks and run in that order, so searchDone sees the
		// complete list; it runs even when the search threw.
		SwingUtilities.invokeLater(this::searchDone);
	}

}
