/*
 * Modal setup dialog that builds its choices from the file given by RepUtil.openFirstIniFile: the
 * first line is a description, and each following CSV row gives one radio button labelled by its
 * first field. The user also enters a user name and may choose a data directory to receive example
 * files. The dialog is built and shown only when the description line is not empty; because it is
 * modal, the constructor blocks in setVisible until closeAction hides it. closeAction, reached by
 * the OK button, Enter, Escape or the window close button, writes the name, optionally copies the
 * examples and sets patient directories, then stores the numbers from the chosen row as user
 * properties.
 */
package ch.steph.repui;

import ch.steph.apputil.StringResource;
import ch.steph.apputil.User;
import ch.steph.reputil.CopyUtil;
import ch.steph.reputil.PatientUtil;
import ch.steph.reputil.RepUtil;
import ch.steph.util.Constants;
import ch.steph.util.FileCsv;
import ch.steph.util.FileProcedures;
import ch.steph.util.GetDataFile;
import ch.steph.util.Log;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class FirstIni extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Parsed CSV rows, in file order; the index of each row matches the index of its radio button
	 * in buttons.
	 */
	private Vector<String[]> lines;
	private Vector<JRadioButton> buttons;
	ButtonGroup group;
	private JCheckBox copyExample;
	private JTextField dataDir;
	private JCheckBox overwriteTemplates;
	private JTextField nameText;
	private JButton okButton;

	public FirstIni(JFrame fr) {
		super(fr, true);
		Log.write(5, getClass().getName(), "start");
		setTitle("jRep");
		
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				closeAction();
			}
		});

		KeyListener mainListener = new KeyListener() {

			@Override
			public void keyTyped(KeyEvent e) {
				Log.write(5, getClass().getName(), e.paramString());
				mainKeyTyped(e);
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

		this.addKeyListener(mainListener);

		FileCsv cr = RepUtil.openFirstIniFile();
		String beschr = cr.readLn();
		getContentPane().setLayout(new BorderLayout());
		
		JPanel pn = new JPanel();
		// With an empty or missing description no components are made and the dialog is never made
		// visible.
		if (beschr != null && beschr.length() > 0) {
			lines = new Vector<String[]>();
			buttons = new Vector<JRadioButton>();
			String[] sl;
			sl = cr.readCSVLine();
			while (sl != null) {
				lines.addElement(sl);
				sl = cr.readCSVLine();
			}
			// One grid row for the description label plus one per radio button.
			pn.setLayout(new GridLayout(1 + lines.size(), 1));
			
			JLabel lb = new JLabel(beschr, SwingConstants.CENTER);
			lb.setBorder(BorderFactory.createEmptyBorder(1, 10, 1, 10));
			pn.add(lb);
			
			group = new ButtonGroup();
			
			JRadioButton jrb;
			String[] line;
			int i, ix;
			
			ix = User.instance().getProperty("firstIniIndex", 0);
			for (i = 0; i < lines.size(); i++) {
				line = (String[]) lines.elementAt(i);
				// The button whose index equals the stored firstIniIndex starts selected; if that
				// index is past the last row none is.
				jrb = new JRadioButton(line[0], i == ix);
				buttons.add(jrb);
				group.add(jrb);
				pn.add(jrb);
			}
			getContentPane().add(pn, BorderLayout.CENTER);

			JPanel pn2 = new JPanel();
			pn2.setLayout(new GridLayout(2, 1));
			pn2.add(new JLabel("  " + StringResource.getString("reg_user")));
			JPanel pnn = new JPanel();
			pnn.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 2));
			nameText = new JTextField(User.instance().getUserName());
			nameText.setColumns(32);
			pnn.add(nameText);
			pn2.add(pnn);
			getContentPane().add(pn2, BorderLayout.NORTH);

			pn = new JPanel();
			pn.setLayout(new GridLayout(4, 1));
			copyExample = new JCheckBox(StringResource.getString("first_cb"));
			copyExample.setSelected(true);
			pn.add(copyExample);
			
			pnn = new JPanel();
			pnn.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 1));
			pnn.add(new JLabel(StringResource.getString("option_data_dir")));
			String s = GetDataFile.getDataPath();
			dataDir = new JTextField(s, 30);
			// Not editable by hand; the path can only change through the directory chooser in
			// buttonSearchAction.
			dataDir.setEditable(false);
			dataDir.addKeyListener(mainListener);
			pnn.add(dataDir);
			JButton actionButton = new JButton(StringResource.getString("button_search_dir"));
			actionButton.addActionListener((ActionEvent e) -> {
				buttonSearchAction();
			});
			actionButton.addKeyListener(mainListener);
			pnn.add(actionButton);
			pn.add(pnn);
			
			overwriteTemplates = new JCheckBox(StringResource.getString("option_overwrite") + "  " 
					+ StringResource.getString("first_wait"));
			// Overwriting is off by default; closeAction stores this choice only for the duration
			// of the example copy.
			overwriteTemplates.setSelected(false);
			pn.add(overwriteTemplates);

			pnn = new JPanel();
			okButton = new JButton(StringResource.getString("button_ok"));
			okButton.addActionListener((ActionEvent e) -> {
				closeAction();
					});
			pnn.add(okButton);
			pn.add(pnn);
			okButton.addKeyListener(mainListener);
			okButton.getCursor();
			
			getContentPane().add(pn, BorderLayout.SOUTH);
			
			nameText.getDocument().addDocumentListener(
					new DocumentListener() {

						@Override
						public void changedUpdate(DocumentEvent e) {
							nameTextChanged();
						}

						@Override
						public void insertUpdate(DocumentEvent e) {
							nameTextChanged();
						}

						@Override
						public void removeUpdate(DocumentEvent e) {
							nameTextChanged();
						}
					});

			// Called once directly, because the listener fires only on edits, to set the OK
			// button's state for the preset user name.
			nameTextChanged();
			pack();
			
			Dimension sc = Toolkit.getDefaultToolkit().getScreenSize();
			Rectangle rx = getBounds();
			int xa = 0;
			int ya = 0;
			// Centres the dialog on the screen, for example a 1920-pixel-wide screen and a
			// 600-pixel dialog give x = (1920 - 600) / 2 = 660.
			rx.x = xa + (sc.width - rx.width) / 2;
			rx.y = ya + (sc.height - rx.height) / 2;
			setBounds(rx);
			Log.write(4, getClass().getName(), "size: " + rx);
			setVisible(true);
		}
	}

	protected void mainKeyTyped(KeyEvent e) {
		char c;
		try {
			if (e.isConsumed() == false 
					&& e.isControlDown() == false 
					&& e.isAltDown() == false) {
				c = Character.toUpperCase(e.getKeyChar());
				// Escape is handled on keyTyped and Enter on keyPressed; both close the same way
				// and so both save the settings.
				if (c == KeyEvent.VK_ESCAPE) {
					e.consume();
					closeAction();
				}
			}
		} catch (Exception ee) {
			Log.write(2, getClass().getName(), "mainKey: " + e, ee);
		}
	}

	protected void mainKeyPressed(KeyEvent e) {
		char c;
		try {
			if (e.isConsumed() == false 
					&& e.isControlDown() == false 
					&& e.isAltDown() == false) {
				c = Character.toUpperCase(e.getKeyChar());
				if (c == KeyEvent.VK_ENTER) {
					e.consume();
					closeAction();
				}
			}
		} catch (Exception ee) {
			Log.write(2, getClass().getName(), "mainKey:" + e, ee);
		}
	}

	protected void closeAction() {
		Log.write(5, getClass().getName(), "closeAction");
		// The name is saved first, whatever happens with the example copy.
		User.instance().setProperty("Name", nameText.getText());
		try {
			// Examples are copied only if the box is ticked and the data path is not empty after
			// setting it from the text field.
			if (copyExample.isSelected()) {
				GetDataFile.setDataPath(dataDir.getText());
				if (GetDataFile.getDataPath().length() > 0 ) {
					// The overwrite choice is stored before CopyUtil.copyListToExt runs and reset
					// to false right after the copy, so it affects only this copy.
					User.instance().setProperty("overwriteTemplates", 
							overwriteTemplates.isSelected());
					CopyUtil.copyListToExt(GetDataFile.getDataPath());
					
					// Patient directories 0, 1 and 2 are set below the data path, each as the
					// sub-folder named by its PAT_DIR constant inside the same folder; directory 0
					// is then activated and one of its patients selected.
					PatientUtil.setPatDir(0, Constants.PAT_DIR0, 
							FileProcedures.addDirName(FileProcedures.addDirName(
									GetDataFile.getDataPath(), "Auswertungen"), Constants.PAT_DIR0));
					PatientUtil.setPatDir(1, Constants.PAT_DIR1, 
							FileProcedures.addDirName(FileProcedures.addDirName(
									GetDataFile.getDataPath(), "Auswertungen"), Constants.PAT_DIR1));
					PatientUtil.setPatDir(2, Constants.PAT_DIR2, 
							FileProcedures.addDirName(FileProcedures.addDirName(
									GetDataFile.getDataPath(), "Auswertungen"), Constants.PAT_DIR2));
					
					PatientUtil.activatePatDir(Constants.PAT_DIR0);

					PatientUtil.setSelectedPatient("Berta BEISPIEL");
					User.instance().setProperty("overwriteTemplates", 
							false);
				}
			}
		} catch (Exception e) {
			Log.write(2, getClass().getName(), "Problem setting examples: ", e);
		}

		try {
			int i;
			String[] line;

			// Only the selected row's fields are written; if no button is selected none of these
			// properties change.
			for (i = 0; i < buttons.size(); i++) {
				if (buttons.get(i).isSelected()) {
					User.instance().setProperty("firstIniIndex", i);
					line = (String[]) lines.elementAt(i);
					int nr;
					try {
						// A missing or non-numeric field falls back to its default: a row with
						// fields label, 3, abc gives RepNr 3, actMM and actMMsearch 1, and
						// firstMain and firstCase 26.
						nr = Integer.parseInt(line[1]);
					} catch (Exception e1) {
						nr = 1;
					}
					User.instance().setProperty("RepNr", nr);
					try {
						nr = Integer.parseInt(line[2]);
					} catch (Exception e1) {
						nr = 1;
					}
					User.instance().setProperty("actMM", nr);
					User.instance().setProperty("actMMsearch", nr);
					try {
						nr = Integer.parseInt(line[3]);
					} catch (Exception e1) {
						nr = 26;
					}
					User.instance().setProperty("firstMain", nr);
					try {
						nr = Integer.parseInt(line[4]);
					} catch (Exception e1) {
						nr = 26;
					}
					User.instance().setProperty("firstCase", nr);
				}
			}
			Log.write(5, getClass().getName(), "Param written");
			// Hiding the dialog ends the modal setVisible call and lets the constructor return.
			setVisible(false);
		} catch (Exception e) {
			Log.write(2, getClass().getName(), "Problem initializing: ", e);
		}
		Log.write(5, getClass().getName(), "done");
	}
	
	protected void buttonSearchAction() {
		// The chooser opens at the current path, and the field changes only when the user confirms
		// a directory.
		JFileChooser chooser = new JFileChooser(dataDir.getText());
		chooser.setDialogTitle(StringResource.getString("dialog_file"));
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int returnVal = chooser.showOpenDialog(this.getParent());
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String st = chooser.getSelectedFile().getPath();
			dataDir.setText(st);
		}
	}
	
	private void nameTextChanged() {
		String s1 = nameText.getText();
		// RegBox may return a changed version of the typed name; the field is then updated to
		// match.
		String s2 = RegBox.name32FieldTextValueChanged(s1);
		if (s1.equals(s2) == false) {
			// A document must not be changed from inside its own listener, so the corrected text
			// is set later on the event thread; that later edit fires this method again with text
			// that is already corrected.
			SwingUtilities.invokeLater(() -> {
				nameText.setText(s2);
				nameText.setCaretPosition(s2.length());
			});
		}
		
		// OK is enabled only when the corrected name has more than four characters: four
		// characters keep it disabled, five enable it.
		if (s2.length() > 4) {
			okButton.setEnabled(true);
		} else {
			okButton.setEnabled(false);
		}
	}

}
