/*
 * Shows a frame where the authors from the model built for repIndex are listed in a table and
 * narrowed by a filter field. Each keystroke in the field is passed to the model's filterMedis,
 * and Down arrow moves focus from the field into the table. One key listener is attached to the
 * frame and its components, so Escape and main-menu control shortcuts work wherever focus is. The
 * select button hands the choice to the model's okAction, closes the frame and asks the main frame
 * to search again; cancel only closes.
 */
package ch.steph.repui;

import ch.steph.apputil.MdiNormalFrame;
import ch.steph.apputil.StringResource;
import ch.steph.repmodel.CrAuthorTableModel;
import ch.steph.util.IconUtil;
import ch.steph.util.Log;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class CrAuthorSelect extends MdiNormalFrame {
	private static final long serialVersionUID = 1L;
	protected JScrollPane scrollPane;
	private JButton okButton;
	private JButton cancelButton;
	private CrAuthorTableModel crAuthorTableModel;
	private CrAuthorSelectTable crAuthorSelectTable;
	/**
	 * Index passed unchanged to CrAuthorTableModel, which decides what rows the table shows.
	 */
	private int repIndex;
	private JTextField searchField;
	
	/**
	 * The icon is set before initWindow, and the table model is created inside initWindow, so the
	 * rows are loaded when the frame is built, not when it is shown.
	 */
	public CrAuthorSelect(int repIndex) {
		super(true, StringResource.getString("menu_help_author"), 
				12, "crAuthor");
		this.repIndex = repIndex;
		this.setFrameIcon(IconUtil.getImageIcon(this, "icon/jRepSmall.gif"));
		initWindow();		
	}

	private void initWindow() {
		// Swing delivers key events only to the focused component, so this listener is added below
		// to the content pane, frame, panels, search field, scroll pane and table, routing every
		// key press to mainKeyPressed.
		KeyListener mainListener = new KeyListener() {

			@Override
			public void keyTyped(KeyEvent e) {
			}

			@Override
			public void keyPressed(KeyEvent e) {
				Log.write(5, getClass().getName(), e.paramString());
				mainKeyPressed(e);
			}

			@Override
			public void keyReleased(KeyEvent arg0) {
			}
		};
		getContentPane().addKeyListener(mainListener);
		this.addKeyListener(mainListener);

		getContentPane().setLayout(new BorderLayout());
		
		// === Area South =============================================
		JPanel pn = new JPanel(new GridLayout(1, 2));
		
		okButton = new JButton(StringResource.getString("button_select"));
		okButton.addActionListener(e -> okAction());
		
		okButton.setEnabled(true);
		okButton.setMargin(new Insets(0, 0, 0, 0));
		pn.add(okButton);
		
		cancelButton = new JButton(StringResource.getString("button_cancel"));
		cancelButton.addActionListener(e -> closeAction());
		cancelButton.setMargin(new Insets(0, 0, 0, 0));
		pn.add(cancelButton);
		
		getContentPane().add(pn, BorderLayout.SOUTH);		

		// === Area Center with Value-Table ===========================================
		pn = new JPanel(new BorderLayout());
		getContentPane().add(pn, BorderLayout.CENTER);
		pn.addKeyListener(mainListener);
		
		JPanel upPanel = new JPanel(new BorderLayout());
		pn.add(upPanel, BorderLayout.NORTH);
		upPanel.addKeyListener(mainListener);
		
		JPanel searchPanel = new JPanel(new BorderLayout());
		upPanel.add(searchPanel, BorderLayout.WEST);
		searchPanel.addKeyListener(mainListener);
		
		searchPanel.add(new JLabel("  Filter:"), BorderLayout.WEST);
		
		searchField = new JTextField(16);
		searchPanel.add(searchField, BorderLayout.CENTER);
		searchField.getDocument().addDocumentListener(new DocumentListener(){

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
		searchField.addKeyListener(mainListener);
		// arrow down in the search field moves the focus into the table
		searchField.addKeyListener(new KeyListener(){

			@Override
			public void keyTyped(KeyEvent e) {
			}

			@Override
			public void keyPressed(KeyEvent e) {
				// Events already consumed by mainListener or sent with Ctrl or Alt are ignored
				// here, so control shortcuts still reach the main menu.
				if (e.isConsumed() == false 
						&& e.isControlDown() == false 
						&& e.isAltDown() == false) {
					char c = e.getKeyChar();
					// Arrow keys produce no character, so their key char is CHAR_UNDEFINED; only
					// then is the key code checked for the normal or keypad Down arrow.
					if (c == KeyEvent.CHAR_UNDEFINED || c == KeyEvent.VK_UNDEFINED) {
						int kc = e.getKeyCode();
						if (kc == KeyEvent.VK_DOWN || kc == KeyEvent.VK_KP_DOWN) {
							// Consuming the event keeps the text field from acting on it after
							// focus has left.
							e.consume();
							crAuthorSelectTable.requestFocusInWindow();
							// Selects the cell in the first view row and third column, so after
							// Down the user is on the top row of the current, possibly filtered or
							// sorted, table.
							crAuthorSelectTable.changeSelection(0, 2, false, false);
						}
					}
				}				
			}

			@Override
			public void keyReleased(KeyEvent e) {
			}});

		scrollPane = new JScrollPane();
		scrollPane.addKeyListener(mainListener);
		pn.add(scrollPane, BorderLayout.CENTER);
		scrollPane.addKeyListener(mainListener);
		
		// The table takes its column widths from the model's rows at construction, so the model
		// must be filled before CrAuthorSelectTable is created.
		crAuthorTableModel = new CrAuthorTableModel(repIndex);
		crAuthorSelectTable = new CrAuthorSelectTable(crAuthorTableModel);
		crAuthorSelectTable.addKeyListener(mainListener);
		scrollPane.setViewportView(crAuthorSelectTable);
	}

	/**
	 * Focus requests on the frame go to the search field, so typing starts filtering at once; the
	 * null check covers calls made before initWindow has assigned the field.
	 */
	@Override
	public void requestFocus() {
		Log.write(5, getClass().getName(), "requestFocus ");
		if (searchField != null) {
			searchField.requestFocus();
		} else {
			super.requestFocus();
		}
	}

	public void mainKeyTyped(KeyEvent e) {
	}

	public void mainKeyPressed(KeyEvent e) {
		try {
			if (e.isConsumed() == false 
					&& e.isControlDown() == false 
					&& e.isAltDown() == false) {
				char c = Character.toUpperCase(e.getKeyChar());
				// Escape's key char has the same code as VK_ESCAPE and toUpperCase leaves it
				// unchanged; Escape clears any filter text, which through the document listener
				// shows the full list again, and returns focus to the field.
				if (c == KeyEvent.VK_ESCAPE) {
					e.consume();
					if (searchField.getText().length() > 0) {
						searchField.setText("");
					}
					searchField.requestFocus();
					
				}
			}
			// Runs for every key press, consumed or not; a value above zero means RepMainMenu
			// recognised a control shortcut and performs it.
			char ac = RepMainMenu.mainMenuGetCtrlChar(e);
			if (ac > 0) {
				RepMainMenu.mainMenuActionDone(e, ac);
			}
		} catch (Exception ee) {
			Log.write(2, getClass().getName(), "mainKey", ee);
		}
	}

	private void searchFieldTextValueChanged(DocumentEvent e) {
		try {
			// Called for insert, remove and change events alike, so the model is refiltered with
			// the whole current text on every edit, including the clearing done by Escape.
			crAuthorTableModel.filterMedis(searchField.getText());
		} catch (Exception ee) {
			Log.write(2, this.getClass().getName(), "searchFieldTextValueChanged", ee);
		}
	}

	protected void okAction() {
		try {
			// A failure in the model is only logged; the frame still closes and the main frame
			// still searches again.
			crAuthorTableModel.okAction();
		} catch (Exception e) {
			Log.write(3, this.getClass().getName(), "okAction", e);
		}
		this.closeAction();
		RepMainFrame.getRepInstance().searchAgain();
	}

}
