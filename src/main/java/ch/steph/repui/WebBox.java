/*
 * Builds a modal frame that shows four lists side by side: local patients, the selected local
 * patient's cases, patients on the web server, and the selected web patient's cases. Selecting a
 * local patient makes it PatientUtil's current patient and reloads its cases. Connecting checks
 * the typed credentials through WebJRepUtil on a background thread and then fills the web patient
 * list, and selecting a web patient loads its case names. Copy and delete buttons move cases
 * between the local and web sides, and checkCopyButtons recomputes which of them are enabled after
 * each selection change. The credentials, the last web patient and the divider positions are kept
 * as User properties between openings.
 */
package ch.steph.repui;

import ch.steph.apputil.MdiModalFrame;
import ch.steph.apputil.ScreenUtil;
import ch.steph.apputil.StringResource;
import ch.steph.apputil.User;
import ch.steph.rep.PanelKeyListener;
import ch.steph.repmodel.SortedListModel;
import ch.steph.repmodel.SortedShowEntryModel;
import ch.steph.reputil.FontUtil;
import ch.steph.reputil.PatientUtil;
import ch.steph.reputil.WebJRepUtil;
import ch.steph.util.CryptHexService;
import ch.steph.util.Log;
import ch.steph.util.ShowListEntry;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Implements PanelKeyListener so that key presses from every child component end up in
 * mainKeyPressed through one shared listener.
 */
public class WebBox extends MdiModalFrame implements PanelKeyListener {

	private static final long serialVersionUID = 1L;
	/**
	 * One button per non-empty patient directory name, shown only when more than one directory
	 * exists; otherwise it stays null, which updatePatButtonText checks for.
	 */
	JButton[] patRootButton;
	private SortedListModel patListModel;
	private SortedShowEntryModel caseListModel;
	private JList<String> patList;
	/**
	 * Entries carry both a display name (getShowname) and a URL string that selectCase passes to
	 * the main frame for loading.
	 */
	private JList<ShowListEntry> caseList;
	private JSplitPane patSplitPane;
	private JSplitPane caseSplitPane;
	private JSplitPane webSplitPane;

	/**
	 * The two web models start empty and are filled only after a successful connection in
	 * webConnectButtonAction.
	 */
	private SortedListModel webPatListModel;
	private JList<String> webPatList;
	private SortedListModel webCaseListModel;
	private JList<String> webCaseList;

	private JButton patNewButton;
	private JButton patDelButton;
	private JButton caseWorkButton;
	private JButton caseDelButton;
	private JButton caseCopyButton;
	private JButton reconnectButton;
	private JButton webPatCopyButton;
	private JButton webPatDelButton;
	private JButton webCaseDelButton;
	private JButton webCaseCopyButton;
	private JTextField username;
	private JPasswordField password;
	private JTextField webStatus;

	/**
	 * Holds this frame so the connection thread can hand it to webCheckPassword as the parent
	 * component.
	 */
	private Component boxParent;
	
	/**
	 * constructor
	 * 
	 */
	public WebBox() {
		super(StringResource.getString("menu_file_web"));
		// Counts how many times the box has been built for this user, starting from 0 when the
		// property is absent, e.g. a stored 3 becomes 4.
		User.instance().setProperty("cWebBox", User.instance().getProperty("cWebBox",0)+1);
		boxParent = this;
		// A single listener is added to every button and list so that Enter, Escape and F1 work
		// whichever component has focus; only keyPressed forwards events.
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

		getContentPane().addKeyListener(keyListener);
		getContentPane().setLayout(new BorderLayout());
		setBounds(ScreenUtil.getPatientWindowSize());
		/*
		 * left: patient panel with scrollpane (CenterVisible) and two buttons (South)
		 */
		JPanel patPanel = new JPanel();
		patPanel.setLayout(new BorderLayout());
		int countPatDir = PatientUtil.countPatDir();
		// if more than one dir, put buttons to north
		if(countPatDir > 1){
			String patRoot = PatientUtil.getPatRoot();
			JPanel nP = new JPanel(new GridLayout(countPatDir, 1));
			String[] dirString = PatientUtil.getPatButtons(true);
			patRootButton = new JButton[countPatDir];
			int nbr = 0;
			// Only the first four entries returned by getPatButtons are checked; null or empty
			// names are skipped, and nbr advances only for real names so the buttons fill
			// patRootButton without gaps.
			for (int i = 0; i < 4; i++) {
				if (dirString[i] != null && dirString[i].length()>0) {
					patRootButton[nbr] = new JButton(dirString[i]);
					patRootButton[nbr].addKeyListener(keyListener);
					// The button whose directory matches the active patient root is shown in bold,
					// and the others in the normal changed font.
					if(!patRoot.equals(PatientUtil.getPatDir(dirString[i]))) patRootButton[nbr].setFont(FontUtil.getChangedFont());
					else patRootButton[nbr].setFont(FontUtil.getBoldChangedFont());
					patRootButton[nbr].addActionListener(this::patButtonAction);
					nP.add(patRootButton[nbr]);
					nbr++;
				}
			}
			patPanel.add(nP, BorderLayout.NORTH);
		}
		//------ "New patient" button and "Del Patient" Button -----------
		JPanel bP = new JPanel(new GridLayout(2, 1));
		patNewButton = new JButton(StringResource.getString("pat_button_new_pat"));
		patNewButton.addKeyListener(keyListener);
		// Cancelling the input dialog yields null, which is passed to addNewPatient unchanged;
		// that method refreshes the lists only when PatientUtil.addPatient returns a non-empty
		// name.
		patNewButton.addActionListener((e) -> addNewPatient(
				JOptionPane.showInternalInputDialog(getContentPane(), StringResource.getString("pat_button_new_pat"))));
		patNewButton.setMargin(new Insets(3, 0, 3, 0));
		bP.add(patNewButton);
		patDelButton = new JButton(StringResource.getString("pat_menu_pat_delete"));
		patDelButton.addKeyListener(keyListener);
		patDelButton.addActionListener(
				(e)-> { 
					// Ask for deleting
					if (0 == JOptionPane.showConfirmDialog(null, StringResource.getString("pat_patdelconfirm1")
							+ PatientUtil.getPatientName() + StringResource.getString("pat_patdelconfirm2"),
							StringResource.getString("pat_menu_pat_delete"), JOptionPane.YES_NO_OPTION)) {
						deleteActPatient();
					}
				});
		patDelButton.setMargin(new Insets(3, 0, 3, 0));
		
		bP.add(patDelButton);
		//----------------------------------------------------------------------
		patPanel.add(bP, BorderLayout.SOUTH);
		//-----------------------------------------------
		JScrollPane patScrollPane = new JScrollPane();
		patListModel = new SortedListModel(PatientUtil.getActualizedPatList(), false);
		patList = new JList<String>(patListModel);
		// Starts with PatientUtil's current patient selected, so the box opens on the patient
		// already in use.
		patList.setSelectedIndex(patListModel.getSelectedIndex(PatientUtil.getPatientName()));
		patList.addKeyListener(keyListener);
		patScrollPane.getViewport().add(patList);
		patPanel.add(patScrollPane, BorderLayout.CENTER);
        //-----------------------------------------------------------------------
		JPanel caseHolderPanel = new JPanel(new BorderLayout());
		// Three nested horizontal split panes give the layout patients | (cases | (web patients |
		// web cases)).
		patSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, patPanel, caseHolderPanel);
		patSplitPane.setContinuousLayout(true);
		getContentPane().add(patSplitPane);

		/*
		 *  Middle: case panel within the case holder panel BorderLayout Center
		 */
		JPanel casePanel = new JPanel();
		casePanel.setLayout(new BorderLayout());
		// south: case buttons
		JPanel bPc = new JPanel(new GridLayout(3, 1)); 		
		caseCopyButton = new JButton(StringResource.getString("web_button_copy_case")); 	
		// The case buttons start disabled, and checkCopyButtons enables them once the needed
		// selections exist.
		caseCopyButton.setEnabled(false);
		caseCopyButton.addKeyListener(keyListener);
		caseCopyButton.addActionListener((e) -> copyCaseToWeb());
		caseCopyButton.setMargin(new Insets(3, 0, 3, 0));
		bPc.add(caseCopyButton);

		caseWorkButton = new JButton(StringResource.getString("pat_menu_case_edit")); 	
		caseWorkButton.setEnabled(false);
		caseWorkButton.addKeyListener(keyListener);
		caseWorkButton.addActionListener((e) -> selectCase());
		caseWorkButton.setMargin(new Insets(3, 0, 3, 0));
		bPc.add(caseWorkButton);

		caseDelButton = new JButton(StringResource.getString("pat_menu_case_delete"));
		caseDelButton.setEnabled(false);
		caseDelButton.addKeyListener(keyListener);
		caseDelButton.addActionListener((e) -> {
			// Reads the selection without a range check, because checkCopyButtons enables this
			// button only while caseList has a selected entry.
			ShowListEntry selTxt = caseListModel.getElementAt(caseList.getSelectedIndex());
			if (0 == JOptionPane.showConfirmDialog(null, StringResource.getString("pat_patdelconfirm1")
					+ selTxt.getShowname() + StringResource.getString("pat_patdelconfirm2"),
					StringResource.getString("pat_menu_case_delete"), JOptionPane.YES_NO_OPTION)) {
				deleteCase();
			}
		});
		caseDelButton.setMargin(new Insets(3, 0, 3, 0));
		bPc.add(caseDelButton);
		
		casePanel.add(bPc, BorderLayout.SOUTH);

		// center: case list, web part on the right side
		JScrollPane caseScrollPane = new JScrollPane();
		// Loads the cases of PatientUtil's current patient, which is the patient selected above.
		caseListModel = new SortedShowEntryModel(PatientUtil.getActualizedCaseList(false), true);
		caseList = new JList<ShowListEntry>(caseListModel);
		caseList.addKeyListener(keyListener);
		caseScrollPane.getViewport().add(caseList);
		casePanel.add(caseScrollPane, BorderLayout.CENTER);

		JPanel webHolderPanel = new JPanel(new BorderLayout());
		caseSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, casePanel, webHolderPanel);
		caseSplitPane.setContinuousLayout(true);
		caseHolderPanel.add(caseSplitPane);

		/*
		 * Right side: web with two lists
		 */
		JPanel webPanel = new JPanel();
		webPanel.setLayout(new BorderLayout());

		JPanel webButtonPanel = new JPanel(new GridLayout(2, 1));
		reconnectButton = new JButton(StringResource.getString("web_button_reconnect")); 	
		reconnectButton.addKeyListener(keyListener);
		reconnectButton.addActionListener((e) -> webConnectButtonAction());
		reconnectButton.setMargin(new Insets(3, 0, 3, 0));
		webButtonPanel.add(reconnectButton);

		webPatDelButton = new JButton(StringResource.getString("pat_menu_pat_delete")); 	
		webPatDelButton.addKeyListener(keyListener);
		webPatDelButton.addActionListener((e) -> { 
			if (0 == JOptionPane.showConfirmDialog(null, StringResource.getString("pat_patdelconfirm1")
					+ webPatList.getSelectedValue() + StringResource.getString("pat_patdelconfirm2"),
					StringResource.getString("pat_menu_pat_delete"), JOptionPane.YES_NO_OPTION)) {
				deleteWebPatient();
			}
		});
		webPatDelButton.setMargin(new Insets(3, 0, 3, 0));
		webButtonPanel.add(webPatDelButton);
		webPanel.add(webButtonPanel, BorderLayout.SOUTH);

		// WebPat list in the center
		JScrollPane webPatScrollPane = new JScrollPane();
		webPatListModel = new SortedListModel(new Vector(), false);
		webPatList = new JList<String>(webPatListModel);
		webPatList.addKeyListener(keyListener);
		webPatScrollPane.getViewport().add(webPatList);
		webPanel.add(webPatScrollPane, BorderLayout.CENTER);

		// WebCase on the right
		JPanel bottomWebPanel = new JPanel(new BorderLayout());
		webSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, webPanel, bottomWebPanel);
		webSplitPane.setContinuousLayout(true);
		webHolderPanel.add(webSplitPane);

		JPanel webCasePanel = new JPanel();
		webCasePanel.setLayout(new BorderLayout());

		JPanel wBP = new JPanel(new GridLayout(3, 1));
		webCaseCopyButton = new JButton(StringResource.getString("web_button_copy_case")); 	
		webCaseCopyButton.addKeyListener(keyListener);
		webCaseCopyButton.addActionListener((e) -> copyWebCase());
		webCaseCopyButton.setMargin(new Insets(3, 0, 3, 0));
		webCaseCopyButton.setEnabled(false);
		wBP.add(webCaseCopyButton);

		webPatCopyButton = new JButton(StringResource.getString("web_button_copy_pat"));
		webPatCopyButton.addKeyListener(keyListener);
		webPatCopyButton.addActionListener((e) -> copyWebPatient());
		webPatCopyButton.setMargin(new Insets(3, 0, 3, 0));
		webPatCopyButton.setEnabled(false);
		wBP.add(webPatCopyButton);
		
		webCaseDelButton = new JButton(StringResource.getString("pat_menu_case_delete")); 	
		webCaseDelButton.addKeyListener(keyListener);
		webCaseDelButton.addActionListener((e) -> { 
			// Same pattern as the local case delete: webCaseDelButton is enabled only while
			// webCaseList has a selection.
			String selTxt = webCaseListModel.getElementAt(webCaseList.getSelectedIndex());
			if (0 == JOptionPane.showConfirmDialog(null, StringResource.getString("pat_patdelconfirm1")
					+ selTxt + StringResource.getString("pat_patdelconfirm2"),
					StringResource.getString("pat_menu_case_delete"), JOptionPane.YES_NO_OPTION)) {
				deleteWebCase();
			}
		});
		webCaseDelButton.setMargin(new Insets(3, 0, 3, 0));
		webCaseDelButton.setEnabled(false);
		wBP.add(webCaseDelButton);
		webCasePanel.add(wBP, BorderLayout.SOUTH);

		JScrollPane webCaseScrollPane = new JScrollPane();
		webCaseListModel = new SortedListModel(new Vector(), true);
		webCaseList = new JList<String>(webCaseListModel);
		webCaseList.addKeyListener(keyListener);
		webCaseScrollPane.getViewport().add(webCaseList);
		webCasePanel.add(webCaseScrollPane, BorderLayout.CENTER);

		bottomWebPanel.add(webCasePanel);

		JPanel pwPanel = new JPanel(new GridLayout(6, 1));
		pwPanel.add(new JLabel("Username"));
		username = new JTextField(24);
		// Super users may edit the name, which starts from their stored WebUser property or, if
		// that is absent, their login name; other users are fixed to their login name, and only
		// super users have WebUser saved on connect.
		if (User.instance().isSuperUser()) {
			username.setText(User.instance().getProperty("WebUser",
					User.instance().getUserName()));
		} else {
			username.setText(User.instance().getUserName());
			username.setEditable(false);
		}
		pwPanel.add(username);
		pwPanel.add(new JLabel("Password"));
		password = new JPasswordField(24);
		// The password is stored encrypted, as the form password is (OptWeb); one that does not
		// decrypt leaves the field empty.
		try {
			// The same key string is used to encrypt in webConnectButtonAction, so the stored
			// value round-trips only while both uses stay identical.
			password.setText(CryptHexService.getInstance("FORM_CRYPT_KEY_PLACEHOLDER").decryptFromString(User.instance().getProperty("WebPassword", "")));
		} catch (Exception e) {
		}
		pwPanel.add(password);
		pwPanel.add(new JLabel("jRepWeb Status"));
		webStatus = new JTextField(24);
		webStatus.setEditable(false);
		pwPanel.add(webStatus);

		webPanel.add(pwPanel, BorderLayout.NORTH);

		//---------------------- add listeners
		//----------------------------------------------------------
		// Listener to handle selection of patient
		patList.addListSelectionListener((e) -> {
				if (!e.getValueIsAdjusting()) {
					patSelectionChanged();
				}
		});

		// Listener to handle double-click
		patList.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent arg0) {
				Log.write(5, getClass().getName(), "mouseClicked: " + arg0.paramString());
				if (arg0.getClickCount() >= 2) {
					selectPatient();
				}
			}

			@Override
			public void mousePressed(MouseEvent e) {
				Log.write(5, getClass().getName(), "mousePressed: " + e.paramString());
			    // locationToIndex returns the nearest cell, so a press below the last row selects
			    // the last patient.
			    int index = patList.locationToIndex(e.getPoint());
			    patList.setSelectedIndex(index);
			}

			@Override
			public void mouseReleased(MouseEvent arg0) {
				Log.write(5, getClass().getName(), "mouseReleased: " + arg0.paramString());
			}

		});
		//----------------------------------------------------------------
		caseList.addListSelectionListener((e) -> {
				if (!e.getValueIsAdjusting()) {
					caseSelectionChanged();
				}
		});

		caseList.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent arg0) {
				Log.write(5, getClass().getName(), "mouseClicked: " + arg0.paramString());
				// A double-click opens the case in the main frame and closes this box.
				if (arg0.getClickCount() >= 2) {
					selectCase();
				}
			}

			@Override
			public void mousePressed(MouseEvent e) {
				Log.write(5, getClass().getName(), "mousePressed: " + e.paramString());
				int index = caseList.locationToIndex(e.getPoint());
				caseList.setSelectedIndex(index);
			}

			@Override
			public void mouseReleased(MouseEvent arg0) {
				Log.write(5, getClass().getName(), "mouseReleased: " + arg0.paramString());
			}

		});
		//-------------------------------------------------------------------
		webPatList.addListSelectionListener((e) -> {
				if (!e.getValueIsAdjusting()) {
					webPatSelectionChanged();
				}
		});

		webPatList.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent arg0) {
				Log.write(5, getClass().getName(), "mouseClicked: " + arg0.paramString());
				if (arg0.getClickCount() >= 2) {
					selectWebPatient();
				}
			}

			@Override
			public void mousePressed(MouseEvent e) {
				Log.write(5, getClass().getName(), "mousePressed: " + e.paramString());
				int index = webPatList.locationToIndex(e.getPoint());
				webPatList.setSelectedIndex(index);
			}

			@Override
			public void mouseReleased(MouseEvent arg0) {
				Log.write(5, getClass().getName(), "mouseReleased: " + arg0.paramString());
			}

		});
		//----------------------------------------------------------------------
		webCaseList.addListSelectionListener((e) -> {
				if (!e.getValueIsAdjusting()) {
					webCaseSelectionChanged();
				}
		});

		webCaseList.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent arg0) {
				Log.write(5, getClass().getName(), "mouseClicked: " + arg0.paramString());
				if (arg0.getClickCount() >= 2) {
					selectWebCase();
				}
			}

			@Override
			public void mousePressed(MouseEvent e) {
				Log.write(5, getClass().getName(), "mousePressed: " + e.paramString());
				int index = webCaseList.locationToIndex(e.getPoint());
				webCaseList.setSelectedIndex(index);
			}

			@Override
			public void mouseReleased(MouseEvent arg0) {
				Log.write(5, getClass().getName(), "mouseReleased: " + arg0.paramString());
			}

		});
		setTitleText();
		try {
			// closeAction stores divider positions in pixels; 0 means none was stored, so
			// proportional defaults are used, each relative to its own nested pane, e.g. width
			// 1200 gives 300 for patients, then 0.33 of the remaining 900 gives about 297 for
			// cases.
			int divider = User.instance().getProperty("WebPatDivider", 0);
			// initialize divider to 1/4
			if(divider == 0)  patSplitPane.setDividerLocation(.25);
			else patSplitPane.setDividerLocation(divider);
			
			divider = User.instance().getProperty("WebCaseDivider", 0);
			if(divider == 0)  caseSplitPane.setDividerLocation((.33));
			else caseSplitPane.setDividerLocation(divider);		
			
			divider = User.instance().getProperty("WebWebDivider", 0);
			if(divider == 0)  webSplitPane.setDividerLocation((.5));
			else webSplitPane.setDividerLocation(divider);		
						
		} catch (Exception e) {
			Log.write(3, this.getClass().getName(), "setMenuEnables ", e);
		}
		// Runs after construction on the event thread; the explicit patSelectionChanged call
		// reloads the cases even when setting the index fires no selection event because the index
		// did not change.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					patList.setSelectedIndex(patListModel.getSelectedIndex(PatientUtil.getPatientName()));
					patSelectionChanged();
				} catch (Exception e) {
					Log.write(3, this.getClass().getName(), "select starting ", e);
				}
			}

		});
		//make the web-connection
		webConnectButtonAction();
	}

	@Override
	public void requestFocus() {
		// Focus goes to the patient list once it exists, and falls back to the frame while patList
		// is still null.
		if (patList != null) {
			patList.requestFocus();
		} else {
			super.requestFocus();
		}
	}

	public void setTitleText() {
		// The title is set on the event thread as "<title> : <patient>", or as the bare title when
		// no patient is current.
		SwingUtilities.invokeLater(() -> {
	        String patientName = PatientUtil.getPatientName();
	        if (patientName != null) {
				setTitle(StringResource.getString("pat_title") + " " + ':' + " " + patientName);
			} else {
				setTitle(StringResource.getString("pat_title"));
			}
	    });
	}

	public void closeAction() {
		// Saves the current divider pixel positions under the keys the constructor reads, before
		// the frame is closed by the superclass.
		User.instance().setProperty("WebPatDivider", patSplitPane.getDividerLocation());
		User.instance().setProperty("WebCaseDivider", caseSplitPane.getDividerLocation());
		User.instance().setProperty("WebWebDivider", webSplitPane.getDividerLocation());
		super.closeAction();
	}

	public void historyChanged(Object source, int historyState) {
		return;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ch.steph.apputil.MdiModalFrame#copyToClipboard()
	 */
	public void copyToClipboard() {
		return;
	}

	//------------------ KeyListener -------------------------------
	/*
	 * (non-Javadoc)
	 * 
	 * @see ch.steph.rep.PanelKeyListener#mainKeyPressed(java.awt.event.KeyEvent)
	 */
	public void mainKeyPressed(KeyEvent mKey) {
		// Handles only keys that are not yet consumed and are pressed without Ctrl or Alt; the
		// event is consumed before acting so no other listener reacts to it again, and any
		// exception is only logged.
		try {
			char key = mKey.getKeyChar();
			if (!mKey.isConsumed() && !mKey.isControlDown() && !mKey.isAltDown()) {
				if (key == '\n') {
					mKey.consume();
					// Enter acts only on the local lists; with focus on a web list or a button it
					// is consumed and does nothing.
					if (patList.hasFocus()) {
						selectPatient();
					} else if (caseList.hasFocus()) {
						selectCase();
					}
				}
				else if (key == '\u001b') {
					// Escape pressed
					mKey.consume();
					closeAction();
				} else if (mKey.getKeyCode() == KeyEvent.VK_F1) {
					// F1 pressed
					mKey.consume();
					RepMainFrame.getRepInstance().helpContextAction("Patienten-Liste");
				}
			}
		} catch (Exception e) {
			Log.write(2, this.getClass().getName(), "mainKey", e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ch.steph.rep.PanelKeyListener#mainKeyTyped(java.awt.event.KeyEvent)
	 */
	public void mainKeyTyped(KeyEvent mKey) {
		return;
	}

	/**
	 * Selection of the patient changed, reload the case list
	 */
	protected void patSelectionChanged() {
		// The patient must be set in PatientUtil before getActualizedCaseList is called, because
		// that call returns the cases of the current patient; clearing the case selection first
		// keeps the old index from pointing into the new list.
		int selIndex = patList.getSelectedIndex();
		if (selIndex >= 0) {
			// Patient selected
			PatientUtil.setSelectedPatient(patListModel.getElementAt(selIndex));
			setTitleText();
			caseList.clearSelection();
			caseListModel.setNewList(PatientUtil.getActualizedCaseList(false), true);
		} else {
			caseList.clearSelection();
			caseListModel.setNewList(new Vector());
		}
	}

	/**
	 * Select the patient and move the focus to its cases
	 */
	protected void selectPatient() {
		// Refreshes first so caseList holds the selected patient's cases; JList ignores
		// setSelectedIndex(0) when the list is empty, so a patient without cases only gets focus
		// moved.
		patSelectionChanged();
		if (patList.getSelectedIndex() >= 0) {
			// Patient selected
			caseList.setSelectedIndex(0);
			caseList.requestFocus();
		}
	}

	/**
	 * Add a new patient
	 */
	protected void addNewPatient(String patName) {
		// addPatient returns the name actually stored; null or empty means nothing was added, and
		// in that case only the directory button texts are refreshed.
		String newPatName = PatientUtil.addPatient(patName);
		if (newPatName != null && newPatName.length() > 0) {
			Log.write(3, this.getClass().getName(), "addNewPatient " + newPatName);
			patList.clearSelection();
			// redraw list
			patListModel.setNewList(PatientUtil.getActualizedPatList());
			PatientUtil.setSelectedPatient(newPatName);
			patList.setSelectedIndex(patListModel.getSelectedIndex(PatientUtil.getPatientName()));
			setTitleText();
			caseListModel.setNewList(PatientUtil.getActualizedCaseList(false), true);
			// in any case we make new case (by selectCase or index = 0)
			caseList.setSelectedIndex(0);
			caseList.requestFocus();
		}
		// Runs whether or not a patient was added, rereading the directory names shown on the
		// buttons.
		updatePatButtonText();
	}

	/**
	 * Delete actual patient
	 */
	protected void deleteActPatient() {
		// The old index is kept so the patient that moves up into it becomes current, e.g.
		// deleting index 2 of 5 selects the former index 3; deleting the last one, index 4 of 5,
		// leaves 4 entries, and the first patient is chosen instead.
		int ix = patList.getSelectedIndex();
		if (ix >= 0) {
			// Patient selected
			Log.write(3, this.getClass().getName(), "deleteActPatient" + ix);
			patList.clearSelection();
			PatientUtil.deleteActPatient();
			// redraw list
			patListModel.setNewList(PatientUtil.getActualizedPatList());
			if (ix < patListModel.getSize()) {
				PatientUtil.setSelectedPatient(patListModel.getElementAt(ix));
			} else {
				PatientUtil.setSelectedPatient(patListModel.getElementAt(0));
			}
			updatePatButtonText();
			// The list selection and focus are restored later on the event thread, after the model
			// change has been processed.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					try {
						patList.setSelectedIndex(patListModel.getSelectedIndex(PatientUtil.getPatientName()));
						patSelectionChanged();
						patList.requestFocus();
					} catch (Exception e) {
						Log.write(3, this.getClass().getName(), "setMenuEnables ", e);
					}
				}

			});
		}
	}

	/**
	 * Open the selected case and close this box
	 */
	protected void selectCase() {
		// Asks the main frame for a new case and then loads the entry's URL into it, so the file
		// replaces a fresh case; the box is closed afterwards.
		int selIndex = caseList.getSelectedIndex();
		if (selIndex >= 0) {
			ShowListEntry selTxt = caseListModel.getElementAt(selIndex);
			Log.write(3, this.getClass().getName(), "selectCase " + selTxt.getShowname());
			String urlString = selTxt.getUrlString();
			RepMainFrame.getRepInstance().newCaseAction();
			RepMainFrame.getRepInstance().loadFileAction(urlString);
			closeAction();
		}
	}
	
	/**
	 * delete case
	 */
	protected void deleteCase() {
		// Deletes through PatientUtil and reloads the case list from disk; afterwards the first
		// remaining case is selected and focused.
		int selIndex = caseList.getSelectedIndex();
		if (selIndex >= 0) {
			ShowListEntry selTxt = caseListModel.getElementAt(selIndex);
			Log.write(3, this.getClass().getName(), "deleteCase " + selTxt.getShowname());
			PatientUtil.deleteCase(selTxt);
			caseListModel.setNewList(PatientUtil.getActualizedCaseList(false), true);
			if (selIndex >= caseListModel.getSize() && caseListModel.getSize() > 0) {
				// correct index if we deleted the last from list
				selIndex = caseListModel.getSize() - 1;
			}
			caseList.setSelectedIndex(0);
			caseList.requestFocus();
		}
	}
	
	/**
	 * Selection of a case changed
	 */
	public void caseSelectionChanged() {
		checkCopyButtons();
	}

	/**
	 * Perform action from the actual patient directory dialog
	 * 
	 * @param e The ActionEvent
	 */
	protected void patButtonAction(ActionEvent e) {
		// The button text is the directory name passed to activatePatDir; after switching, the
		// active button turns bold, the patient list is reloaded from the new root and its first
		// patient's cases are loaded.
		try {
			JButton b = (JButton) e.getSource();
			PatientUtil.activatePatDir(b.getText());
			for (int i = 0; i < patRootButton.length; i++) {
				if (b.equals(patRootButton[i])) {
					patRootButton[i].setFont(FontUtil.getBoldChangedFont());
					Log.write(4, this.getClass().getName(), "change to: " + b.getText());
				} else {
					patRootButton[i].setFont(FontUtil.getChangedFont());
				}
			}
			patList.clearSelection();
			patListModel.setNewList(PatientUtil.getActualizedPatList());
			patList.requestFocus();
			patList.setSelectedIndex(0);
			patSelectionChanged();
		} catch (Exception ex) {
			Log.write(2, this.getClass().getName(), "patButtonAction", ex);
		}
	}

	/**
	 * Set the web: check password and get the patient list
	 */
	protected void webConnectButtonAction() {
		// Stores the credentials first (the user name only for super users, the password
		// encrypted), then empties both web lists so no old server data shows while reconnecting
		// or after a failed check.
		try {
			try {
				if (User.instance().isSuperUser()) {
					User.instance().setProperty("WebUser", username.getText());
				}
				// The password field is copied into a String so it can be stored encrypted as a
				// user property.
				String pass = new String(password.getPassword());
				User.instance().setProperty("WebPassword", CryptHexService.getInstance("FORM_CRYPT_KEY_PLACEHOLDER").encryptAsString(pass));
				webPatList.clearSelection();
				webCaseList.clearSelection();
				webPatListModel.setNewList(new Vector());
				webCaseListModel.setNewList(new Vector());
			} catch (Exception ex) {
				Log.write(2, this.getClass().getName(), "patButtonAction", ex);
			}
		} catch (Exception e) {
			Log.write(3, this.getClass().getName(), "webAction ", e);
		}
		
		// The web check and list download run on a separate thread so the frame is not blocked
		// while the server answers; the result lists are then filled on the event thread.
		Thread t = new Thread(() -> {
			WebJRepUtil wJRU = WebJRepUtil.getNewInstance();
			// The password is taken from the field, which was stored just above, so a changed
			// password takes effect on this attempt and is kept for the next opening of the box.
			if (wJRU.webCheckPassword(username.getText(), new String(password.getPassword()), boxParent, webStatus)) {
				String[] patNames = wJRU.webGetPatList();
				// The last chosen web patient, saved by webPatSelectionChanged, becomes the
				// initial selection, e.g. names [A, B, C] with B stored give index 1; a name not
				// found falls back to 0.
				String patAct = User.instance().getProperty("WebPatient", "");
				int indexAct = 0;
				if (patNames != null) {
					Vector<String> patListe = new Vector<String>();
					for (int i = 0; i < patNames.length; i++) {
						// Add to list
						patListe.add(patNames[i]);
						if (patNames[i].equals(patAct))
							indexAct = i;
					}
					// Copied into a final local so the lambda run later on the event thread can
					// use it.
					final int selAct = indexAct;
					SwingUtilities.invokeLater(() -> {
						webPatListModel.setNewList(patListe);
						// With an empty name array, index 0 is ignored and webPatSelectionChanged
						// then clears the web case list.
						webPatList.setSelectedIndex(selAct);
						webPatSelectionChanged();
					});
				}
			}
		});
		t.start();
	}
	
	
	/**
	 * Action in patient list, select the patient
	 */
	private void webPatSelectionChanged() {
		// Saves the chosen web patient as WebPatient so the next connection reselects it, then
		// asks the shared WebJRepUtil instance for that patient's case names; a null answer leaves
		// the case list empty.
		int indexSel = webPatList.getSelectedIndex();
		if (indexSel >= 0) {
			webCaseList.clearSelection();
			webCaseListModel.setNewList(new Vector());
			User.instance().setProperty("WebPatient", webPatListModel.getElementAt(indexSel));
			String[] csvNames = WebJRepUtil.getInstance().webGetCaseList(webPatListModel.getElementAt(indexSel));
			
			if (csvNames != null) {
				Vector<String> rList = new Vector<String>();
				Collections.addAll(rList, csvNames);
				webCaseListModel.setNewList(rList, true);
			}
		} else {
			webCaseList.clearSelection();
			webCaseListModel.setNewList(new Vector());
		}
		checkCopyButtons();
	}
    
    /**
     * Action in web patient list, select the patient
     */
    private void selectWebPatient() {
    	// Same pattern as selectPatient: refresh the cases, then select the first web case and
    	// focus the list when a web patient is selected.
    	webPatSelectionChanged();
    	if (webPatList.getSelectedIndex() >= 0) {
			// Patient selected
    		webCaseList.setSelectedIndex(0);
    		webCaseList.requestFocus();
		}
    }
    
    /**
     * Select a case from the web list
     */
    private void webCaseSelectionChanged() {
    	checkCopyButtons();
    }

    /**
     * Select a case from the web list
     */
    private void selectWebCase() {
       	// A double-click on a web case only updates the button states; no case is opened.
       	webCaseSelectionChanged();
    	checkCopyButtons();
    }
    
    /**
	  * copy case to web
	  */
    protected void copyCaseToWeb() {
    	// On a background thread, uploads the selected local case under its simple file name to
    	// the selected web patient, then reloads that patient's server case list and refreshes the
    	// web cases; a null simple name uploads nothing.
    	Thread t = new Thread() {
    		public void run() {
     			String patName =  webPatListModel.getElementAt(webPatList.getSelectedIndex());
    			ShowListEntry selTxt = caseListModel.getElementAt(caseList.getSelectedIndex());
    			Log.write(4, this.getClass().getName(), "copyCase " + patName + " " + selTxt.getShowname());
    			String simpleName = PatientUtil.getSimpleCaseFileNameFromList(selTxt);
    			if(simpleName != null) {
    				WebJRepUtil.getInstance().putCsvFile(patName, simpleName);
    				WebJRepUtil.getInstance().reloadCaseList(patName);
    				webPatSelectionChanged();
    			}
    		}
   	    };
   	    t.start();
     }
    
    /**
     * Deletes the selected web patient on the server, then runs the full connect sequence, which
     * stores the credentials and reloads the web patient list.
     */
    protected void deleteWebPatient() {
     	Thread t = new Thread(() -> {
			String patName =  webPatListModel.getElementAt(webPatList.getSelectedIndex());
			WebJRepUtil.getInstance().deleteWebPat(patName);
			webConnectButtonAction();
		});
   	    t.start();
    }

    /**
     * Deletes the selected web case on the server, reloads that patient's case list there and
     * refreshes the web case list.
     */
    protected void deleteWebCase() {
     	Thread t = new Thread(() -> {
			String patName =  webPatListModel.getElementAt(webPatList.getSelectedIndex());
			String caseName =  webCaseListModel.getElementAt(webCaseList.getSelectedIndex());
			WebJRepUtil.getInstance().deleteWebCase(patName,caseName);
			WebJRepUtil.getInstance().reloadCaseList(patName);
			webPatSelectionChanged();
		});
   	    t.start();
    }

    /**
	  * copy case from web
	  */
    protected void copyWebCase() {
    	// Fetches the selected web case with webGetRepFile, then reloads the local case list on
    	// the event thread so the retrieved case can appear there.
    	Thread t = new Thread(() -> {
			String patName =  webPatListModel.getElementAt(webPatList.getSelectedIndex());
			String caseName =  webCaseListModel.getElementAt(webCaseList.getSelectedIndex());
			WebJRepUtil.getInstance().webGetRepFile(patName, caseName);
			SwingUtilities.invokeLater(WebBox.this::patSelectionChanged);
    
		});
   	    t.start();
    }
    
    /**
     * copy the whole patient to real folder
     */
    protected void copyWebPatient() {
    	// Fetches every case currently held in the web case list, one after another, then
    	// refreshes the local case list on the event thread.
    	Thread t = new Thread(() -> {
			String patName =  webPatListModel.getElementAt(webPatList.getSelectedIndex());
			String caseName;
			for(int i = 0; i < webCaseListModel.getSize(); i++) {
				caseName =  webCaseListModel.getElementAt(i);
				WebJRepUtil.getInstance().webGetRepFile(patName, caseName);
			}
			SwingUtilities.invokeLater(WebBox.this::patSelectionChanged);
			}
		);
   	    t.start();
    }
    
    /**
     * Copy buttons need both a local and a web patient selected, and in addition a local case
     * (upload) or a web case (download); e.g. with both patients selected but no cases, only
     * webPatCopyButton is enabled. Case edit, case delete and web case delete depend only on their
     * own list's selection.
     */
    private void checkCopyButtons() {
		if (patList.getSelectedIndex() >= 0 && webPatList.getSelectedIndex() >= 0) {
			webPatCopyButton.setEnabled(true);
			if (caseList.getSelectedIndex() >= 0) {
				caseCopyButton.setEnabled(true);
			} else {
				caseCopyButton.setEnabled(false);
			}
			if (webCaseList.getSelectedIndex() >= 0) {
				webCaseCopyButton.setEnabled(true);
			} else {
				webCaseCopyButton.setEnabled(false);
			}
		} else {
			webPatCopyButton.setEnabled(false);
			caseCopyButton.setEnabled(false);
			webCaseCopyButton.setEnabled(false);
		}
		if (caseList.getSelectedIndex() >= 0) {
			caseWorkButton.setEnabled(true);
			caseDelButton.setEnabled(true);
		} else {
			caseWorkButton.setEnabled(false);
			caseDelButton.setEnabled(false);
		}
		if (webCaseList.getSelectedIndex() >= 0) {
			webCaseDelButton.setEnabled(true);
		} else {
			webCaseDelButton.setEnabled(false);
		}
 	}
    
    /**
     * Change the button text at the upper left corner according to the changed directories
     */
    private void updatePatButtonText() {
    	// Does nothing when no directory buttons were built; otherwise each button i takes the
    	// name at position i of a fresh getPatButtons result.
    	if(patRootButton != null) {
    		String[] patR = PatientUtil.getPatButtons(true);
    		for (int i = 0; i < patRootButton.length; i++) {
    			if(patRootButton[i] != null) patRootButton[i].setText(patR[i]);
			}
    	}
    }
    
}
