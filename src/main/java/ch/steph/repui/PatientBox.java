/*
 * Swing child window that lists the patients of the active patient directory, the selected
 * patient's cases and consultations, a preview of the patient note or selected document and, when
 * the PatientWithImage option is on, the patient's images. Picking a patient (patSelectionChanged)
 * makes it the active patient in PatientUtil and then reloads the case list, the note panel and
 * the image list from that patient's directory. Picking a case (caseSelectionChanged) switches the
 * preview and the button and menu labels between case mode and consultation mode, while selectCase
 * opens the entry through RepMainFrame. The boxStart and isCase flags are shared between handlers,
 * and divider positions are read from User properties on open and written back in closeAction.
 */
package ch.steph.repui;

import ch.steph.apputil.MdiMainFrame;
import ch.steph.apputil.MdiModalFrame;
import ch.steph.apputil.ScreenUtil;
import ch.steph.apputil.StringResource;
import ch.steph.apputil.User;
import ch.steph.rep.PanelKeyListener;
import ch.steph.repdata.FileSynch;
import ch.steph.repmodel.SearchCaseThreadListener;
import ch.steph.repmodel.SortedListModel;
import ch.steph.repmodel.SortedShowEntryModel;
import ch.steph.reputil.FontUtil;
import ch.steph.reputil.PatientUtil;
import ch.steph.util.Constants;
import ch.steph.util.FileProcSync;
import ch.steph.util.FileProcedures;
import ch.steph.util.IconUtil;
import ch.steph.util.Log;
import ch.steph.util.ShowListEntry;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileNameExtensionFilter;

/** Liste aller Patienten und ihrer Konsultationen. */
public class PatientBox extends MdiModalFrame
							implements PanelKeyListener,SearchCaseThreadListener {
	private static final long serialVersionUID = 1L;

	/**
	 * One button per non-empty patient-directory label, created only when more than one patient
	 * directory exists; otherwise it stays null, which updatePatButtonText checks.
	 */
	JButton[] patRootButton;
	/**
	 * Sorted patient names; it is rebuilt from PatientUtil.getActualizedPatList after every add,
	 * rename, delete or directory switch.
	 */
	private SortedListModel patListModel;
	private JList<String> patList;
	private JSplitPane patSplitPane;
	private JSplitPane caseSplitPane;
	private JSplitPane imgSplitPane;
	private JSplitPane imgListSplitPane;
	private JButton caseNewButton;
	private JButton caseWorkButton;
	private JButton caseRenameButton;
	private JMenuItem caseWorkMenu;
	private JMenuItem caseRenameMenu;
	private JMenuItem caseDelMenu;
	private JMenuItem noteMenuItem;
	/**
	 * Entries of the active patient's directory, shown by caseList and filtered by the search
	 * field.
	 */
	private SortedShowEntryModel caseListModel;
	private JList<ShowListEntry> caseList;
	/**
	 * Created only when PatientWithImage is true; it holds image file names, which
	 * PatientUtil.getActImageFromList resolves to URLs.
	 */
	private SortedListModel imgListModel;
	private JList<String> imgList;
	private JTextField caseSearchField;
	private	JButton caseResetButton;
	private JButton noteButton;
	/**
	 * Shows the patient note, or the selected consultation document when one is chosen in the case
	 * list.
	 */
	SimpleShowPanel notePanel;
	/**
	 * Stays null when the image option is off; patSelectionChanged tests it before doing any image
	 * work, because imgList and imgListModel are then null too.
	 */
	SimpleShowPanel imgPanel = null;
	JPopupMenu patPopupMenu;
	JPopupMenu casePopupMenu;
	JPopupMenu imgPopupMenu;

	/**
	 * Reused for every image import, so it reopens in the last folder the user browsed.
	 */
	JFileChooser fileDialog;
	/**
	 * True until the deferred first selection at the end of the constructor has run; while set,
	 * patSelectionChanged skips the main frame's save check and toFront, so opening the box does
	 * not trigger them.
	 */
	boolean boxStart;		// Flag für Boxstart

	/**
	 * Set by caseSelectionChanged: false for .htm, .rtf and .pdf entries, true otherwise;
	 * renameCase reads it to choose its prompt text.
	 */
	boolean isCase = true;	// Merker ob Konsultation oder Fall

	public PatientBox() {
		// Builds every part of the window, wires the listeners, restores the split positions and
		// then defers the selection of the current patient until the window has been built.
		super(StringResource.getString("pat_title"));

		boxStart = true;	// Flag für Boxstart

		// Counts how often the box has been opened by adding one to the stored cPatBox value,
		// which starts from 0 when unset.
		User.instance().setProperty("cPatBox",User.instance().getProperty("cPatBox",0)+1);

		// Zum behandeln der Keyevents
		KeyListener keyListener = new KeyListener() {
			public void keyTyped(KeyEvent e) {
			}
			public void keyPressed(KeyEvent e) {
				Log.write(5,this.getClass().getName(),e.paramString());
				mainKeyPressed(e);
				return;
			}
			public void keyReleased(KeyEvent e) {
			}
		};
		getContentPane().addKeyListener(keyListener);

		// Layout setup
		getContentPane().setLayout(new BorderLayout());

		// Setzen der Fenstergrösse
		setBounds(ScreenUtil.getPatientWindowSize());

		//*** Menü Leiste ***
		// Button bereich für alle Functionen. Menü wird nicht verwendet
		JPanel buttonBar = new JPanel(new GridLayout(1,8));
		getContentPane().add(buttonBar,BorderLayout.SOUTH);

		// Knopf: Neuer Patient anlegen
		JButton button = new JButton(StringResource.getString("pat_button_new_pat"));
		button.addKeyListener(keyListener);
		button.addActionListener(e -> {
				// The input dialog returns null on cancel; addNewPatient passes the value on and
				// refreshes the lists only when PatientUtil.addPatient returns a non-empty name.
				addNewPatient(JOptionPane.showInputDialog(getContentPane(),StringResource.getString("pat_button_new_pat")));
			}
		);
		button.setMargin(new Insets(0,0,0,0));
		buttonBar.add(button);

		// Knopf: Neue Konsultation
		caseNewButton = new JButton(StringResource.getString("pat_button_new_consult"));
		caseNewButton.addKeyListener(keyListener);
		caseNewButton.addActionListener(e -> newConsultationAction());
		caseNewButton.setMargin(new Insets(0,0,0,0));
		buttonBar.add(caseNewButton);

		// Knopf: neuer Fall
		caseNewButton = new JButton(StringResource.getString("pat_button_new_case"));
		caseNewButton.addKeyListener(keyListener);
		// Starting a new case happens in the main frame, so the box closes itself afterwards.
		caseNewButton.addActionListener(e -> {RepMainFrame.getRepInstance().newCaseAction();closeAction();});
		caseNewButton.setMargin(new Insets(0,0,0,0));
		buttonBar.add(caseNewButton);

		// Knopf: Konsultation / Fall umbenennen
		caseRenameButton = new JButton(StringResource.getString("pat_button_rename_case"));
		caseRenameButton.addKeyListener(keyListener);
		caseRenameButton.addActionListener(e -> renameCase());
		caseRenameButton.setMargin(new Insets(0,0,0,0));
		buttonBar.add(caseRenameButton);

		// Knopf: Arbeite mit der Konsultation / Fall
		caseWorkButton = new JButton(StringResource.getString("pat_button_change_case"));
		// Stays disabled until caseSelectionChanged sees a selected entry.
		caseWorkButton.setEnabled(false);
		caseWorkButton.addKeyListener(keyListener);
		caseWorkButton.addActionListener(e -> selectCase());
		caseWorkButton.setMargin(new Insets(0,0,0,0));
		buttonBar.add(caseWorkButton);

		// Knopf: Öffne externen Editor mit der aktuellen Notiz
		noteButton = new JButton(StringResource.getString("pat_button_change_note"));
		noteButton.addKeyListener(keyListener);
		noteButton.addActionListener(e -> RepMainFrame.getRepInstance().extNoteFrameAction());
		buttonBar.add(noteButton);

		// PatientWithImage defaults to true; the same test decides below whether the image list,
		// the image split panes and the image popup are built.
		if(User.instance().getProperty("PatientWithImage",true)) {
			// Knopf: Dialog zum importieren, Skalieren und speichern eines neuen Bildes
			button = new JButton(StringResource.getString("pat_button_import_image"));
			button.addKeyListener(keyListener);
			button.addActionListener(e -> imageImportAction());
			button.setMargin(new Insets(0,0,0,0));
			buttonBar.add(button);

			// Knopf: Clipboard_Image speichern
			button = new JButton(StringResource.getString("clipboard"));
			button.addKeyListener(keyListener);
			button.addActionListener(e -> imageBufferAction());
			button.setMargin(new Insets(0,0,0,0));
			buttonBar.add(button);
		}

		//*** Erzeugen der Fensterelemente ***
		// Patientenliste zusammengefasst mit Buttons für mehrere Patientenverzeichnisse

		JPanel patPanel = new JPanel();
		patPanel.setLayout(new BorderLayout());

		int cPatDir = PatientUtil.countPatDir();
		// Directory buttons appear only when there is more than one patient directory; with one,
		// the patient list fills the panel and patRootButton stays null.
		if (cPatDir > 1) {
			String activeRoot = PatientUtil.getPatRoot();
			JPanel ButtonPanel = new JPanel(new GridLayout(cPatDir,1));
			String[] patDirButton = PatientUtil.getPatButtons(true);
			patRootButton = new JButton[cPatDir];
			int i = 0;
			// Scans the first four labels from getPatButtons and skips null or empty ones, while i
			// counts the buttons actually created; patRootButton has cPatDir slots, so the
			// non-empty labels must not outnumber cPatDir.
			for ( int j = 0; j < 4; j++) {
				if (patDirButton[j] != null && patDirButton[j].length() > 0) {
					patRootButton[i] = new JButton(patDirButton[j]);
					patRootButton[i].addKeyListener(keyListener);
					// The button whose directory matches the active patient root is drawn in the
					// bold font, and patButtonAction moves the bold font when the root changes.
					if (!activeRoot.equals(PatientUtil.getPatDir(patDirButton[j])) )
						patRootButton[i].setFont(FontUtil.getChangedFont());
					else
						patRootButton[i].setFont(FontUtil.getBoldChangedFont());
					patRootButton[i].addActionListener(this::patButtonAction);
					ButtonPanel.add(patRootButton[i]);
					i++;
				}
			}
			patPanel.add( ButtonPanel , BorderLayout.NORTH);
		}

		// Liste der Patienten
		JScrollPane patRootPane = new JScrollPane();
		patListModel = new SortedListModel(PatientUtil.getActualizedPatList(),false);
		patList = new JList<>(patListModel);
		// Preselects the current patient; the selection listener is not attached yet, so this
		// fires no patSelectionChanged.
		patList.setSelectedIndex(patListModel.getSelectedIndex(PatientUtil.getPatientName()));
		patList.addKeyListener(keyListener);
		patRootPane.getViewport().add(patList);
		patPanel.add(patRootPane, BorderLayout.CENTER);

		// Splitt Plane für Patienten-Liste und verbleibendes Fenster
		JPanel caseFrame = new JPanel(new BorderLayout());
		patSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,patPanel,caseFrame);
		patSplitPane.setContinuousLayout(true);
		getContentPane().add(patSplitPane);

		// Liste mit den Cases (Konsultationen) des Patienten
		JPanel casePanel = new JPanel();
		casePanel.setLayout(new BorderLayout());

		JScrollPane casePane = new JScrollPane();
		// Loaded with the current patient's entries straight away, so the list is filled before
		// the deferred selection at the end of the constructor runs.
		caseListModel = new SortedShowEntryModel(PatientUtil.getActualizedCaseList(true),true);
		caseList = new JList<>(caseListModel);
		caseList.addKeyListener(keyListener);
		casePane.getViewport().add(caseList);
		casePanel.add(casePane, BorderLayout.CENTER);

		// Feld zum eingeben des Suchbegriffs und entsprechender Button
		JPanel searchPanel = new JPanel();
		searchPanel.setLayout(new BorderLayout());

		caseSearchField = new JTextField();
		searchPanel.add(caseSearchField,BorderLayout.CENTER);
		caseSearchField.addKeyListener(keyListener);

		// Handler für den Suchtext
		caseSearchField.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {searchFieldTextValueChanged();}
			public void insertUpdate(DocumentEvent e) {searchFieldTextValueChanged();}
			public void removeUpdate(DocumentEvent e) {searchFieldTextValueChanged();}
		});

		// Button zum zurücksetzen des Suchbegriffs
		caseResetButton = new JButton("X");
		searchPanel.add(caseResetButton,BorderLayout.EAST);
		caseResetButton.setEnabled(false);
		caseResetButton.addKeyListener(keyListener);
		caseResetButton.addActionListener(e -> {
					// setText("") fires removeUpdate, which refilters with the empty text and
					// disables this button; resetFilter then restores the full list explicitly.
					caseSearchField.setText("");
					caseListModel.resetFilter();
				}
		);

		casePanel.add(searchPanel,BorderLayout.SOUTH);

		// Cell Renderer um die Listenelemente Fall/Konsultation farbig darstellen zu können
		caseList.setCellRenderer( new DefaultListCellRenderer(){
			private static final long serialVersionUID = 1L;
			// DefaultListCellRenderer returns itself as the cell, so setBackground below colours
			// the returned component. The super call resets the background for each row, so
			// colours do not carry over between rows, and other extensions keep the list
			// background.
			public Component getListCellRendererComponent(JList list, Object value, int index,
								boolean selected,boolean expanded) {
				Component cell = super.getListCellRendererComponent(
				list,value,index,selected,expanded);
				// Each value is cast to ShowListEntry, so the model must hold only such entries.
				String name = ((ShowListEntry)value).getFilename();
				// Colours apply only to unselected rows, so the selection highlight stays visible.
				// For example, "x.repp" is yellow, "x.rep" cyan, "x.htm" and "x.rtf" green and
				// "x.pdf" pink; ".rep" does not match "x.repp", so each name gets at most one
				// colour.
				if( ! selected) {
					if(name.endsWith(".repp")) setBackground(Color.YELLOW.brighter());
					if(name.endsWith(".rep")) setBackground(Color.CYAN.brighter());
					if(name.endsWith(".htm")) setBackground(Color.GREEN.brighter());
					if(name.endsWith(".rtf")) setBackground(Color.GREEN.brighter());
					if(name.endsWith(".pdf")) setBackground(Color.PINK);
				}
				return cell;
			}
		});

		// Creat Splitte Fenster
		JPanel noteFrame = new JPanel(new BorderLayout());
		caseSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,casePanel,noteFrame);
		caseSplitPane.setContinuousLayout(true);
		caseFrame.add(caseSplitPane);

		// Menü des Notepanel
		JPopupMenu noteMenu = new JPopupMenu();

		noteMenuItem = new JMenuItem(StringResource.getString("pat_menu_edit_note"));
		noteMenuItem.addActionListener(e -> RepMainFrame.getRepInstance().extNoteFrameAction());
		noteMenu.add(noteMenuItem);

		// The note panel gets the popup menu whose item opens the external note editor; the item's
		// text is switched by caseSelectionChanged.
		notePanel = new SimpleShowPanel(noteMenu);

		// Without images, the notes fill the right side. With images, a vertical split puts the
		// image list and image view (split horizontally) above the notes.
		if(!User.instance().getProperty("PatientWithImage",true)) {
			// Anzeigen der Notizen ohne Liste der Bilder
			noteFrame.add(notePanel);
		} else {
			// Liste der Bilder
			JScrollPane ImgPane = new JScrollPane();
			imgListModel = new SortedListModel(PatientUtil.getActImageFileList(),false);
			imgList = new JList<>(imgListModel);
			imgList.addKeyListener(keyListener);
			ImgPane.getViewport().add(imgList);

			// Anzeige des gewählten Bildes
			imgPanel = new SimpleShowPanel(null);

			// Splitfenster Notepanel und Bildanzeige
			imgListSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,ImgPane,imgPanel);
			imgSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,imgListSplitPane,notePanel);
			noteFrame.add(imgSplitPane);

				// Auswahl eines neuen Bildes
			imgList.addListSelectionListener(e -> {
				// Adjusting events from a drag are ignored, so an image loads only once the
				// selection settles.
				if (!e.getValueIsAdjusting()) imgSelectionChanged();
			});
		}

		//  Liste der Patienten
		//  Anwählen eines neuen Patienten
		patList.addListSelectionListener(e -> {
			// Only the final selection event triggers the reload, not the intermediate ones
			// produced while the mouse drags over the list.
			if (!e.getValueIsAdjusting())
				patSelectionChanged();
		});

		// Auswahl einer Konsultation
		caseList.addListSelectionListener(e -> {
			if (!e.getValueIsAdjusting())
				caseSelectionChanged();
		});

		// Fenstertitel setzen
		setTitleText();

		// A stored value of 0 means no position has been saved, so proportional defaults are used
		// (25% for the patient list, 33% for the others); otherwise the saved pixel position from
		// closeAction is restored. Exceptions are logged so the window still opens.
		try{
			// Wiederherstellen der Position der Teiler
			int i = User.instance().getProperty("PatientDivider",0);
			if(i == 0) patSplitPane.setDividerLocation(0.25);
			else patSplitPane.setDividerLocation(i);

			i = User.instance().getProperty("PatCaseDivider",0);
			if(i == 0) caseSplitPane.setDividerLocation(0.33);
			else caseSplitPane.setDividerLocation(i);

			// The image split panes exist only in image mode, hence the null checks.
			if (imgSplitPane != null) {
				i = User.instance().getProperty("PatImageDivider",0);
				if(i == 0) imgSplitPane.setDividerLocation(0.33);
				else imgSplitPane.setDividerLocation(i);
			}

			if (imgListSplitPane != null) {
				i = User.instance().getProperty("PatImgListDivider",0);
				if(i == 0) imgListSplitPane.setDividerLocation(0.33);
				else imgListSplitPane.setDividerLocation(i);
			}
		} catch(Exception e){Log.write(3,this.getClass().getName(),"setMenuEnables ",e);}

		// Filechooser zum laden der Images
		fileDialog = new JFileChooser(System.getProperty("user.home"));
		FileNameExtensionFilter imgFilter = new FileNameExtensionFilter("Images " + Constants.getImageFileExtensions(),Constants.imgExt);
		fileDialog.setFileFilter(imgFilter);
		fileDialog.setDialogTitle(StringResource.getString("load_image"));

		//***************************************************************+
		// Alle Popup-Menüs

		//* Liste der Patienten
		patPopupMenu = new JPopupMenu();

		JMenuItem menuItem = new JMenuItem(StringResource.getString("pat_button_new_pat"));
		// Hinzufügen eines neuen Patienten
		menuItem.addActionListener(e -> addNewPatient(JOptionPane.showInputDialog(getContentPane(),StringResource.getString("pat_button_new_pat"))));
		patPopupMenu.add(menuItem);

		// Umbenennen eines Patienten
		menuItem = new JMenuItem(StringResource.getString("pat_menu_pat_rename"));
		menuItem.addActionListener(e -> renamePat());
		patPopupMenu.add(menuItem);

		// Löschen des gewählten Patienten
		menuItem = new JMenuItem(StringResource.getString("pat_menu_pat_delete"));
		menuItem.addActionListener(e -> {
					// A return value of 0 is JOptionPane.YES_OPTION; any other answer, including
					// closing the dialog, keeps the patient.
					if (0 == JOptionPane.showConfirmDialog(getContentPane(),
						StringResource.getString("pat_patdelconfirm1") +PatientUtil.getPatientName()+ StringResource.getString("pat_patdelconfirm2"),
						StringResource.getString("pat_menu_pat_delete"), JOptionPane.YES_NO_OPTION)
						) deleteActPatient();
				}
		);
		patPopupMenu.add(menuItem);

		// Maus event Handler PopUp Menu
		patList.addMouseListener(new MouseAdapter() {
			// A double click loads the patient and moves focus to its first case, like Enter does.
			public void mouseClicked(MouseEvent me) {
				Log.write(5,this.getClass().getName(),"mouseClicked: "
					+ me.paramString());
				if(me.getClickCount() >= 2){
					selectPatient();
				}
			}

			public void mousePressed(MouseEvent me) {
				Log.write(5,this.getClass().getName(),"mousePressed: "
					+ me.paramString());
				// The row under the pointer is selected before the popup can open, so the popup's
				// actions work on the row that was clicked.
				patList.setSelectedIndex(patList.locationToIndex(me.getPoint()));
				// The popup trigger is checked on both press and release because platforms report
				// it on different events.
				if ( me.isPopupTrigger() ) {
					patPopupMenu.show(me.getComponent(),me.getX(),me.getY());
				}
			}

			public void mouseReleased(MouseEvent me) {
				Log.write(5,this.getClass().getName(),"mouseReleased: "
					+ me.paramString());
				if ( me.isPopupTrigger() ) {
					patPopupMenu.show(me.getComponent(),me.getX(),me.getY());
				}
			}

			public void mouseEntered(MouseEvent me) {}
			public void mouseExited(MouseEvent me) {}
		});

		//*** Konsultationen/Fälle PopUp Menu
		casePopupMenu = new JPopupMenu();

		// Neue Konsultation hinzufügen
		menuItem = new JMenuItem(StringResource.getString("pat_button_new_consult"));
		menuItem.addActionListener(e -> newConsultationAction());
		casePopupMenu.add(menuItem);

		// Neuen Fall hinzufügen
		menuItem = new JMenuItem(StringResource.getString("pat_button_new_case"));
		menuItem.addActionListener(e -> {RepMainFrame.getRepInstance().newCaseAction();closeAction();});
		casePopupMenu.add(menuItem);

		// Konsultation/Fall umbenennen
		caseRenameMenu = new JMenuItem(StringResource.getString("pat_menu_rename_case"));
		caseRenameMenu.addActionListener(e -> renameCase());
		casePopupMenu.add(caseRenameMenu);

		// Arbeite mit der Konsultation / Fall
		caseWorkMenu = new JMenuItem(StringResource.getString("pat_menu_case_edit"));
		caseWorkMenu.addActionListener(e -> selectCase());
		casePopupMenu.add(caseWorkMenu);

		// Löschen der gewählten Konsultation / Fall
		caseDelMenu = new JMenuItem(StringResource.getString("pat_menu_case_delete"));
		caseDelMenu.addActionListener(e -> {
					// Reads the entry under the current selection to show its display name in the
					// confirmation; a YES answer (0) deletes it through deleteCase.
					ShowListEntry selection = caseListModel.getElementAt(caseList.getSelectedIndex());
					if (0 == JOptionPane.showConfirmDialog(null,
							StringResource.getString("pat_patdelconfirm1") +selection.getShowname()+ StringResource.getString("pat_patdelconfirm2"),
							StringResource.getString("pat_menu_case_delete"), JOptionPane.YES_NO_OPTION)
							) deleteCase();
					}
		);
		casePopupMenu.add(caseDelMenu);

		// Handler für das Case PopUp Menu
		caseList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent me) {
				Log.write(5,this.getClass().getName(),"mouseClicked: "
					+ me.paramString());
				if(me.getClickCount() >= 2){
					selectCase();
				}
			}

			public void mousePressed(MouseEvent me) {
				Log.write(5,this.getClass().getName(),"mousePressed: "
					+ me.paramString());
				// As in the patient list, the clicked row is selected first so the popup acts on
				// it.
				caseList.setSelectedIndex(caseList.locationToIndex(me.getPoint()));
				if ( me.isPopupTrigger() ) {
					casePopupMenu.show(me.getComponent(),me.getX(),me.getY());
				}
			}

			public void mouseReleased(MouseEvent me) {
				Log.write(5,this.getClass().getName(),"mouseReleased: "
					+ me.paramString());
				if ( me.isPopupTrigger() ) {
					casePopupMenu.show(me.getComponent(),me.getX(),me.getY());
				}
			}
			public void mouseEntered(MouseEvent me) {}
			public void mouseExited(MouseEvent me) {}
		});

		// The image popup exists only in image mode, matching the imgList built above.
		if(User.instance().getProperty("PatientWithImage",true)) {
			//*** PopUp Menu für die Bilder
			imgPopupMenu = new JPopupMenu();

			// Import Image
			menuItem = new JMenuItem(StringResource.getString("pat_menu_image_import"));
			menuItem.addActionListener(e ->  imageImportAction());
			imgPopupMenu.add(menuItem);

			// Paste Image to the Patient directory
			menuItem = new JMenuItem(StringResource.getString("pat_menu_image_clipboard"));
			menuItem.addActionListener(e -> imageBufferAction());
			imgPopupMenu.add(menuItem);

			// Rename Image in the Patient directory
			menuItem = new JMenuItem(StringResource.getString("pat_menu_image_rename"));
			menuItem.addActionListener(e -> imageRenameAction());
			imgPopupMenu.add(menuItem);

			// Delete Image in the Patient directory
			menuItem = new JMenuItem(StringResource.getString("pat_menu_image_delete"));
			menuItem.addActionListener(e -> imageDeleteAction());
			imgPopupMenu.add(menuItem);

			// Das Kontextmenu zum Umbennen und Löschen von Bildern
			imgList.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent me) {
					Log.write(5,this.getClass().getName(),"mouseClicked: "
						+ me.paramString());
					if(me.getClickCount() >= 2){
						// A double click on an image calls selectImg, which has no body, so
						// nothing happens.
						selectImg();
					}
				}
				public void mousePressed(MouseEvent me) {
					Log.write(5,this.getClass().getName(),"mousePressed: "
						+ me.paramString());
					// Selecting the clicked image also shows it, through the imgList selection
					// listener.
					imgList.setSelectedIndex(imgList.locationToIndex(me.getPoint()));
					if ( me.isPopupTrigger() ) {
						imgPopupMenu.show(me.getComponent(),me.getX(),me.getY());
					}
				}
				public void mouseReleased(MouseEvent me) {
					Log.write(5,this.getClass().getName(),"mouseReleased: "
						+ me.paramString());
					if ( me.isPopupTrigger() ) {
						imgPopupMenu.show(me.getComponent(),me.getX(),me.getY());
					}
				}
				public void mouseEntered(MouseEvent me) {}
				public void mouseExited(MouseEvent me) {}
			});
		}

		// END Alle Popup-Menüs
		//**************************************************************+

		// Nach dem Aufbau des Fensters:
		// Anwählen des aktuellen Patienten und seiner Details
		SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					try{
						int i = patListModel.getSelectedIndex(PatientUtil.getPatientName());
						patList.setSelectedIndex(i);
						PatientUtil.setShowPatName(true);
						patSelectionChanged();
						boxStart = false;	// Flag für Boxstart
					} catch(Exception e){Log.write(3,this.getClass().getName(),"setMenuEnables ",e);}
				}
			}
		);

	}// EOM PatientBox

	// Um die Liste der Patienten zum Anfang zu weisen
	@Override
	public void requestFocus() {
		// The list exists once the constructor has run; before that, focus falls back to the frame
		// itself.
		if(patList != null) patList.requestFocus();
		else	super.requestFocus();
	}

	// Setzen des Patientennamen in den Fenstertext
	public void setTitleText() {
		// Deferred to the event thread. With a patient named Meier the title becomes the pat_title
		// text followed by " : Meier"; with no patient it is pat_title alone.
		SwingUtilities.invokeLater( () -> {
			String patName = PatientUtil.getPatientName();
			if ( patName != null)	// Patient vorhanden
				setTitle(StringResource.getString("pat_title")+" "+':'+" " +patName);
			else					// kein Patient
				setTitle(StringResource.getString("pat_title"));
		});
	}

	/** Der Text im searchfield hat sich geändert. Filtern der Liste der Konsultationen und ein-/ausschalten des Reset-Knopfs.*/
	protected void searchFieldTextValueChanged() {
		// Runs on every text change, so the list narrows as the user types.
		caseListModel.filterEntriesBySearch(caseSearchField.getText());
		// The reset button is enabled exactly while the search text is non-empty.
		caseResetButton.setEnabled(!(caseSearchField.getText().length()==0));
	}

	/** Eine neue Konsultation beginnen. */
	private void newConsultationAction() {
		// The file name starts with the current date as yyyy-MM-dd and a space, followed by the
		// localized consultation word and ".rtf".
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd ");
		String fileName = sdf.format(new Date());
		fileName += StringResource.getString("pat_filename_consult") + ".rtf";

		// The consultation opens in the main frame's external editor; the case list is reloaded
		// afterwards so the new entry can appear.
		RepMainFrame.getRepInstance().extConsultFrameAction(fileName);
		caseListModel.setNewList(PatientUtil.getActualizedCaseList(true),true);
	}

	// Beenden der Patientenliste
	@Override
	public void closeAction() {
		// Saves the divider pixel positions that the constructor restores on the next open.
		User.instance().setProperty("PatientDivider",patSplitPane.getDividerLocation());
		User.instance().setProperty("PatCaseDivider",caseSplitPane.getDividerLocation());

		// The same property test as in the constructor decides whether the image split panes
		// exist, so both getDividerLocation calls below rely on it.
		if(User.instance().getProperty("PatientWithImage",true)) {
			User.instance().setProperty("PatImageDivider",imgSplitPane.getDividerLocation());
			User.instance().setProperty("PatImgListDivider",imgListSplitPane.getDividerLocation());
		}

		super.closeAction();
	}

	// Verarbeiten eines "taste gedrückt".
	@Override
	public void mainKeyPressed(KeyEvent e) {
		try{
			char keyCh = e.getKeyChar();

			// Events that are already consumed, or that have Ctrl or Alt held, are left to other
			// handlers.
			if(e.isConsumed() || e.isControlDown() || e.isAltDown()) return;

			// Enter and Escape are tested through the key character, whose values equal VK_ENTER
			// and VK_ESCAPE. Enter acts only when one of the two lists has focus, and it is
			// consumed even when neither has.
			if(keyCh == KeyEvent.VK_ENTER) {
				e.consume();
				// Enter gedrückt
				// Patienteselectiert
				if(patList.hasFocus()) {
					selectPatient();
				} else if(caseList.hasFocus()) {
					selectCase();
				}
				return;
			}

			if(keyCh == KeyEvent.VK_ESCAPE) {
				e.consume();
				closeAction();
				return;
			}

			// F1 has no character, so it is matched by key code and opens the help topic for the
			// patient list.
			if(e.getKeyCode() == KeyEvent.VK_F1){
				e.consume();
				RepMainFrame.getRepInstance().helpContextAction("Patienten-Liste");
				return;
			}
		} catch(Exception ee){Log.write(2, this.getClass().getName(),"mainKey",ee);}
	}

	// Taste gedrückt
	@Override
	public void mainKeyTyped(KeyEvent e) {
	}

	// Wählt einen neuen Patienten
	protected void patSelectionChanged() {
		// Handles both a new selection and a cleared one. The cleared case happens when code calls
		// clearSelection before replacing the patient model, so the panels are emptied until the
		// next selection arrives.
		int i = patList.getSelectedIndex();
		if (i >= 0) {
			// After the first load, the main frame runs its save check before the patient changes,
			// and the box is brought back to the front.
			if(!boxStart){
				RepMainFrame.getRepInstance().saveCheckActionFromPatList();
				toFront();
			}
			// Sets the active patient, which every PatientUtil call below reads from.
			PatientUtil.setSelectedPatient(patListModel.getElementAt(i));
			setTitleText();
			caseList.clearSelection();
			caseListModel.setNewList(PatientUtil.getActualizedCaseList(true),true);
			// The patient note prefers Notiz.htm and falls back to Notiz.rtf when no URL is
			// returned for the .htm file; with neither, the panel is initialised with null.
			URL in = FileProcedures.nameDirToUrl(PatientUtil.getActPatDir(), "Notiz.htm");
			if(in == null) in = FileProcedures.nameDirToUrl(PatientUtil.getActPatDir(), "Notiz.rtf");
			notePanel.initPanel(this, in);
			if (imgPanel != null) selectLastImage();
		} else {
			caseList.clearSelection();
			caseListModel.setNewList(new Vector<ShowListEntry>(),true);
			notePanel.initPanel(this, null);
			if (imgPanel != null) {
				imgListModel.setNewList(new Vector<String>());
				imgPanel.initWithImage(null,null);
			}
		}
	}

	// Wählt einen neuen Patienten und wechselt Focus auf die Case Liste
	protected void selectPatient() {
		// Same as selecting the patient, plus selecting the first case and moving focus to the
		// case list. On an empty case list, setSelectedIndex(0) does nothing.
		patSelectionChanged();
		// erste Konsulation wählen wenn vorhanden
		if( patList.getSelectedIndex() >= 0) {
			caseList.setSelectedIndex(0);
			caseList.requestFocus();
		}
	}

	// Hinzufügen eines neuen Patienten
	protected void addNewPatient(String in){
		String newPat = PatientUtil.addPatient(in);
		// A null or empty result means no patient was created, so the lists stay unchanged; the
		// directory button labels are refreshed in either case.
		if(newPat != null && newPat.length() > 0 ) {		// Nur wenn nicht leer
			Log.write(3,this.getClass().getName(),"addNewPatient "+newPat);
			// When a row was selected, clearing it makes the listener run the empty branch of
			// patSelectionChanged. Setting the new patient's index then fires it again for the new
			// patient, before the case list is reloaded here as well.
			patList.clearSelection();
			patListModel.setNewList(PatientUtil.getActualizedPatList());
			PatientUtil.setSelectedPatient(newPat);
			patList.setSelectedIndex(patListModel.getSelectedIndex(PatientUtil.getPatientName()));
			setTitleText();
			caseListModel.setNewList(PatientUtil.getActualizedCaseList(true),true);
			caseList.setSelectedIndex(0);
			caseList.requestFocus();
		}
		updatePatButtonText();
	}

	// Rename the selected Patient
	protected void renamePat(){
		// The current patient name is offered as the default; cancel or an empty answer leaves
		// everything unchanged.
		String s = JOptionPane.showInputDialog(getContentPane(),StringResource.getString("pat_button_rename_text"),PatientUtil.getPatientName());
		if ( s != null && s.length() > 0 ) {
			// The name returned by PatientUtil is used to reselect the patient after the list has
			// been rebuilt.
			String renamedPat = PatientUtil.renameActPatient(s);
			// PatListe holen und Focus setzen
			patList.clearSelection();
			patListModel.setNewList(PatientUtil.getActualizedPatList());
			PatientUtil.setSelectedPatient(renamedPat);
			patList.setSelectedIndex(patListModel.getSelectedIndex(PatientUtil.getPatientName()));
			setTitleText();
			caseListModel.setNewList(PatientUtil.getActualizedCaseList(true),true);
			caseList.setSelectedIndex(0);
			caseList.requestFocus();
		}
		updatePatButtonText();
	}

	// Löscht den angewählten Patienten
	protected void deleteActPatient(){
		// Does nothing when no patient is selected; the menu action has already asked for
		// confirmation.
		int i = patList.getSelectedIndex();
		if (i >= 0) {
			Log.write(3,this.getClass().getName(),"deleteActPatient"+i);
			patList.clearSelection();
			PatientUtil.deleteActPatient();
			patListModel.setNewList(PatientUtil.getActualizedPatList());

			// The patient that moves into the deleted row is selected next. For example, with five
			// patients, deleting index 2 selects the former index 3, while deleting index 4 leaves
			// four entries and 4 is not below 4, so index 0 is selected.
			if(i < patListModel.getSize())
				PatientUtil.setSelectedPatient(patListModel.getElementAt(i));
			else
				PatientUtil.setSelectedPatient(patListModel.getElementAt(0));

			updatePatButtonText();
			// Reselection and reloading are deferred until the current events are finished, and
			// errors are logged rather than thrown.
			SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						try{
							patList.setSelectedIndex(patListModel.getSelectedIndex(PatientUtil.getPatientName()));
							patSelectionChanged();
							patList.requestFocus();
						} catch(Exception e){Log.write(3,this.getClass().getName(),"setMenuEnables ",e);}
					}
				}
			);
		}
	}

	// Wählt die Konsulation zum bearbeiten/anschauen
	protected void selectCase(){
		int selected = caseList.getSelectedIndex();

		if ( selected >= 0) {
			ShowListEntry caseEntry = caseListModel.getElementAt(selected);
			Log.write(3, this.getClass().getName(), "selectCase " + caseEntry.getShowname());
			String name = caseEntry.getFilename();
			// Bearbeiten der Konsultation / des Falles
			if ( name.endsWith(".repp") || name.endsWith(".repa")) {
				RepMainFrame.getRepInstance().formBrowseActionWithData(PatientUtil.getPatientName(),name.substring(0,name.length()-5));
				closeAction();
			} else if ( name.endsWith(".htm")) {
				RepMainFrame.getRepInstance().extConsultFrameAction(name);
			} else if ( name.endsWith(".rtf")) {
				RepMainFrame.getRepInstance().extConsultFrameAction(name);
			} else if ( name.endsWith(".pdf")) {	// im PDF-Viewer der Box zeigen
				// A PDF is shown in the box's own note panel instead of an editor.
				notePanel.initPanel(this, FileProcedures.nameToUrl(caseEntry.getUrlString()));
			} else {			// Dateiname des Types REP
				// Any other name is loaded as a file from the patient directory into a new case in
				// the main frame, and the box closes.
				String fName = FileProcedures.addDirName(PatientUtil.getActPatDir(),name);
				RepMainFrame.getRepInstance().newCaseAction();
				RepMainFrame.getRepInstance().loadFileAction(fName);
				closeAction();
			}
		}
	}

	// Umbenennen eines Falles / einer Konsultation
	protected void renameCase(){
		int cSLI = caseList.getSelectedIndex();
		if ( cSLI >= 0) {
			ShowListEntry caseEntry = caseListModel.getElementAt(cSLI);
			String oldName = caseEntry.getFilename();
			String ext = "";
			// Splits at the last dot, but only when it is not the first character. For "Knee.rep"
			// the prompt shows "Knee" and an answer "Hip" renames the file to "Hip.rep"; ".rep"
			// alone keeps its dot in the shown name and gets no extension added.
			int indExt = oldName.lastIndexOf('.');
			if ( indExt > 0) {
				ext = oldName.substring(indExt);
				oldName = oldName.substring(0,indExt);
			}
			// Get the new Name
			String msg = StringResource.getString("pat_menu_rename_consult");
			if ( isCase)
				msg = StringResource.getString("pat_menu_rename_case");
			String s = JOptionPane.showInputDialog(getContentPane(),msg,oldName);
			// Cancel, an empty answer or an unchanged name leaves the file alone.
			if ( s == null || s.length() <= 0 || s.equals(oldName)) return;

			Log.write(4,this.getClass().getName(),"renameCase to " + s);

			PatientUtil.renameCase(oldName+ext,s+ext);
			// ListArray reaktualisieren
			caseListModel.setNewList(PatientUtil.getActualizedCaseList(true),true);
			caseList.requestFocus();
		}
	}

	// Löschen eines Falles / einer Konsultation
	protected void deleteCase(){
		int cSLI = caseList.getSelectedIndex();
		if ( cSLI >= 0) {
			ShowListEntry caseEntry = caseListModel.getElementAt(cSLI);
			Log.write(4,this.getClass().getName(),"deleteCase " + caseEntry.getShowname());
			// Removes the entry through PatientUtil and reloads the list from the directory, so
			// the list shows what is left on disk.
			PatientUtil.deleteCase(caseEntry);
			caseListModel.setNewList(PatientUtil.getActualizedCaseList(true),true);
			// Select last Element in the new list
			if(cSLI >= caseListModel.getSize() && caseListModel.getSize() > 0)
				cSLI = caseListModel.getSize()-1;
			// Selection returns to the first entry, which updates the preview through
			// caseSelectionChanged.
			caseList.setSelectedIndex(0);
			caseList.requestFocus();
		}
	}

	// wählt eine neue Konsultation
	public void caseSelectionChanged(){
		// Decides the mode from the entry's URL string, not its file name: document types switch
		// to consultation wording and preview, and everything else shows the patient note with
		// case wording.
		int i = caseList.getSelectedIndex();
		if (i >= 0) {
			caseWorkButton.setEnabled(true);
			caseRenameButton.setEnabled(true);
			String name = caseListModel.getElementAt(i).getUrlString();
			if ( name.endsWith(".htm") || name.endsWith(".rtf") || name.endsWith(".pdf")) {
				// Konsultation als Dokument
				isCase = false;
				URL url = FileProcedures.nameToUrl(name);
				notePanel.initPanel(this, url);
				// Beschriftungen für Konsultationen anpassen
				caseWorkButton.setText(StringResource.getString("pat_button_change_consult"));
				caseRenameButton.setText(StringResource.getString("pat_button_rename_consult"));
				caseRenameMenu.setText(StringResource.getString("pat_menu_rename_consult"));
				caseWorkMenu.setText(StringResource.getString("pat_menu_consult_edit"));
				caseDelMenu.setText(StringResource.getString("pat_menu_consult_delete"));
				noteMenuItem.setText(StringResource.getString("pat_menu_edit_consult"));
			} else {
				// Fall: Notiz des Patienten anzeigen
				isCase = true;
				URL in = FileProcedures.nameDirToUrl(PatientUtil.getActPatDir(), "Notiz.htm");
				if(in == null) in = FileProcedures.nameDirToUrl(PatientUtil.getActPatDir(), "Notiz.rtf");
				notePanel.initPanel(this, in);
				// Beschriftungen für Fälle anpassen
				caseWorkButton.setText(StringResource.getString("pat_button_change_case"));
				caseRenameButton.setText(StringResource.getString("pat_button_rename_case"));
				caseRenameMenu.setText(StringResource.getString("pat_menu_rename_case"));
				caseWorkMenu.setText(StringResource.getString("pat_menu_case_edit"));
				caseDelMenu.setText(StringResource.getString("pat_menu_case_delete"));
				noteMenuItem.setText(StringResource.getString("pat_menu_edit_note"));
			}
		} else {
			// With no selection, the work and rename buttons are disabled; the labels keep their
			// last mode.
			caseWorkButton.setEnabled(false);
			caseRenameButton.setEnabled(false);
		}
	}

	// Bild zum edieten wählen
	protected void selectImg(){
	}

	/**
	 * Anzeige eines Bildes aus der Liste
	 */
	protected void imgSelectionChanged(){
		// The list holds file names; each is resolved against the active patient before the image
		// is shown.
		int i = imgList.getSelectedIndex();
		if (i >= 0) {
			String patName = imgListModel.getElementAt(i);
			URL full = PatientUtil.getActImageFromList(patName);
			imgPanel.initWithImage( null , full);
		}
	}

	// Patientenliste von neuen Root anzeigen
	protected void patButtonAction(ActionEvent e){
		try{
			JButton selection = (JButton)e.getSource();
			// Switches the patient root by the button's label; when PatientUtil refuses the
			// switch, nothing changes.
			if (!PatientUtil.activatePatDir(selection.getText())) return;

			// Only the clicked button is bold afterwards, marking the active directory.
			for(JButton b : patRootButton){
				if(selection.equals(b)) {
					b.setFont(FontUtil.getBoldChangedFont());
					Log.write(4,this.getClass().getName(),"change to: "+b.getText());
				} else {
					b.setFont(FontUtil.getChangedFont());
				}
			}

			// Anzeigen des ersten Elements
			patList.clearSelection();
			patListModel.setNewList(PatientUtil.getActualizedPatList());
			patList.requestFocus();
			patList.setSelectedIndex(0);
			patSelectionChanged();
		} catch(Exception ee){Log.write(2, this.getClass().getName(),"patButtonAction",ee);}
	}

	// Import Image
	protected void imageImportAction(){
		// Cancelling the chooser ends the action before anything is read or written.
		if (fileDialog.showOpenDialog(MdiMainFrame.getInstance().getDesktop()) != JFileChooser.APPROVE_OPTION ) return;

		BufferedImage img = IconUtil.getBufferedImageExtern(FileProcedures.nameToUrl(fileDialog.getSelectedFile().getAbsolutePath()));
		// The original file's modification time is read before saving and written back to the
		// stored copy, so the copy keeps the source file's date.
		long modifyDate = FileProcedures.getFileDate(fileDialog.getSelectedFile().getAbsolutePath());
		// The image is saved under its original file name in the patient directory, passing 800
		// and 600 to saveReduced as size limits; a same-named file there is written over.
		IconUtil.saveReduced(img,800,600, FileProcedures.addDirName(PatientUtil.getActPatDir(), fileDialog.getSelectedFile().getName()));
		FileProcedures.setFileDate( PatientUtil.getActPatDir(), fileDialog.getSelectedFile().getName(), modifyDate);
		// FileSynch is told about the new file, and the image list is then rebuilt and its first
		// entry shown.
		FileSynch.instance().checkFile(FileProcedures.addDirName(PatientUtil.getActPatDir(), fileDialog.getSelectedFile().getName()));

		selectLastImage();

		Log.write(4,this.getClass().getName(),"load image: "+fileDialog.getSelectedFile().getAbsolutePath());
	}

	// Bild aus der Zwischenablage speichern
	protected void imageBufferAction(){
		Clipboard bufferContents = Toolkit.getDefaultToolkit().getSystemClipboard();
		try{
			// Any failure, such as a clipboard without an image or a cancelled name dialog (null
			// name), ends in the empty catch block, so nothing is saved.
			BufferedImage img = (BufferedImage)bufferContents.getData(DataFlavor.imageFlavor);
			if(img != null) {
				String inputName = JOptionPane.showInputDialog(getContentPane(),StringResource.getString("msg_name_of_picture"),StringResource.getString("clipboard")+".jpg");
				// A name without a dot gets ".jpg" added.
				if(!inputName.contains(".")) inputName += ".jpg";
				String searchName = inputName;
				int i = 1;
				// Counts up until a free name is found. For example, if "Clip.jpg" exists,
				// "Clip(1).jpg" is tried, then "Clip(2).jpg". replace changes every dot, so
				// "a.b.jpg" becomes "a(1).b(1).jpg".
				while(FileProcedures.exists(PatientUtil.getActPatDir(),searchName)) {
					searchName = inputName.replace(".","("+i+").");
					i++;
				}
				final String name = searchName;
				IconUtil.saveReduced(img,800,600,FileProcedures.addDirName(PatientUtil.getActPatDir(), name));
				FileSynch.instance().checkFile(FileProcedures.addDirName(PatientUtil.getActPatDir(), name));

				selectLastImage();

				Log.write(4,this.getClass().getName(),"load clipboard image: "+name);
			}
		} catch(Exception e){}
	}

	// Rename Image
	private void imageRenameAction(){
		int i = imgList.getSelectedIndex();
		if (i >= 0) {
			int si = imgList.getSelectedIndex();
			// The default offered in the dialog is the current file name taken from the resolved
			// URL.
			URL imgPath = PatientUtil.getActImageFromList(imgListModel.getElementAt(i));
			String name = FileProcedures.getFileName(imgPath);
			//*** Get New name
			name = JOptionPane.showInputDialog(getContentPane(),
								StringResource.getString("pat_new_name"), name );
			// Cancel or an empty name leaves the file as it is.
			if (name == null || name.length() == 0) return;
			// Rename Image
			FileProcSync.rename(FileProcedures.addDirName(PatientUtil.getActPatDir(),FileProcedures.getFileName(imgPath)),
						FileProcedures.addDirName(PatientUtil.getActPatDir(), name));
			// FileSynch is told about the new name; the list is then rebuilt and the same row
			// index reselected, which after resorting may hold a different file.
			FileSynch.instance().checkFile(FileProcedures.addDirName(PatientUtil.getActPatDir(), name));
			Vector<String> newFiles = PatientUtil.getActImageFileList();
			imgList.clearSelection();
			imgListModel.setNewList(newFiles,false);
			imgList.setSelectedIndex(si);
		}
	}

	// Delete Image
	private void imageDeleteAction(){
		int i = imgList.getSelectedIndex();
		if (i >= 0) {
			URL imgPath = PatientUtil.getActImageFromList(imgListModel.getElementAt(i));
			//*** Delete Image
			FileProcSync.delete(imgPath);
			selectLastImage();
		}
	}

	// Select the latest Element in Image List
	private void selectLastImage() {
		// Rebuilds the list from the patient directory and selects index 0, which shows that image
		// through the selection listener; an empty list clears the image view. It needs image
		// mode, since imgList is null otherwise.
		Vector<String> newFiles = PatientUtil.getActImageFileList();
		imgList.clearSelection();
		imgListModel.setNewList(newFiles,false);
		if(newFiles.size() >0) {
			imgList.setSelectedIndex(0);
		} else {
			imgPanel.initWithImage(null,null);	// Kein Bild vorhanden
		}
	}

	/** Aktualisiert die Beschriftung der Knöpfe für die Patientenverzeichnisse. */
	private void updatePatButtonText() {
		// Does nothing when only one patient directory exists. Otherwise, each button takes the
		// label at the same position in the getPatButtons array.
		if(patRootButton != null ) {
			String patDirButton[] = PatientUtil.getPatButtons(true);
			for(int i = 0; i < patRootButton.length; i++) {
				if(patRootButton[i] != null) patRootButton[i].setText(patDirButton[i]);
			}
		}
	}

	/** Das Suchresultat wurde importiert. */
	@Override
	public void searchDone() {
		// A search result has been applied to the case list, so the reset button is enabled even
		// though the search field may be empty.
		caseResetButton.setEnabled(true);
	}

	/** Nicht verwendet. */
	@Override
	public void copyToClipboard() {
	}

	/** Nicht verwendet. */
	@Override
	public void historyChanged(Object obj, int len) {
	}

}// EOM PatientBox
