/*
 * Builds the patient options tab: two checkboxes backed by User properties and four rows, each
 * with a label field, a directory field and a search button. The constructor calls
 * PatientUtil.prepareOptions and then fills the rows from PatientUtil. saveOptions writes the
 * checkboxes back and hands every row to PatientUtil.setPatDir. The four search buttons share one
 * handler that finds its row from the event source, opens a directory chooser and fills in that
 * row. Nothing is stored until saveOptions runs.
 */
package ch.steph.repui;

import ch.steph.apputil.StringResource;
import ch.steph.apputil.User;
import ch.steph.reputil.PatientUtil;
import ch.steph.util.FileProcedures;
import ch.steph.util.Log;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class OptPatient extends JPanel {
	private static final long serialVersionUID = 1L;
	/**
	 * Parallel arrays: index i of showText, dataDir and searchButton is one row, and every loop in
	 * this class assumes exactly four rows.
	 */
	private JTextField showText[] = new JTextField[4];
	private JTextField dataDir[] = new JTextField[4];
	private JButton searchButton[] = new JButton[4];
	private JCheckBox withImage;
	private JCheckBox startWithPat;
	
	public OptPatient(KeyListener parent) {
		Log.write(4, getClass().getName(), "start");
		addKeyListener(parent);
		GridBagLayout g = new GridBagLayout();
		GridBagConstraints gc = new GridBagConstraints();
		gc.fill = GridBagConstraints.BOTH;
		gc.gridx = 0; gc.gridy=0;
		setLayout(g);
		startWithPat = new JCheckBox(StringResource.getString("option_pat_start"));
		// Off when the property was never set; withImage below defaults to on instead.
		startWithPat.setSelected(User.instance().getProperty("startWithPatWindow", false));
		startWithPat.addKeyListener(parent);
		gc.gridx = 1;
		g.setConstraints(startWithPat, gc);
		add(startWithPat);
		withImage = new JCheckBox(StringResource.getString("option_pat_image"));
		withImage.setSelected(User.instance().getProperty("PatientWithImage", true));
		withImage.addKeyListener(parent);
		gc.gridx = 1; gc.gridy=1;
		g.setConstraints(withImage, gc);
		add(withImage);
		JLabel l = new JLabel(" ");
		gc.gridx = 1; gc.gridy=2;
		g.setConstraints(l, gc);
		add(l);
		l = new JLabel(StringResource.getString("option_pat_label"));
		gc.gridx = 1; gc.gridy=3;
		g.setConstraints(l, gc);
		add(l);
		l = new JLabel(StringResource.getString("option_pat_dir"));
		gc.gridx = 2;
		g.setConstraints(l, gc);
		add(l);
		// Rows go on grid rows 4 to 7, below the checkboxes, the spacer and the two header labels
		// in rows 0 to 3; column 0 shows the 1-based row number.
		for (int i=0; i<4; i++) {
			gc.gridy = i+4;
			l = new JLabel(" "+(i+1)+" ");
			gc.gridx = 0;
			g.setConstraints(l, gc);
			add(l);
			showText[i] = new JTextField("", 12);
			gc.gridx = 1;
			g.setConstraints(showText[i], gc);
			showText[i].addKeyListener(parent);
			add(showText[i]);
			dataDir[i] = new JTextField("", 24);
			gc.gridx = 2;
			g.setConstraints(dataDir[i], gc);
			dataDir[i].addKeyListener(parent);
			add(dataDir[i]);
			searchButton[i] = new JButton(StringResource.getString("button_search_dir"));
			// All four buttons get the same handler, which tells them apart by comparing the event
			// source with this array.
			searchButton[i].addActionListener(this::buttonSearchAction);
			gc.gridx = 3;
			g.setConstraints(searchButton[i], gc);
			searchButton[i].addKeyListener(parent);
			add(searchButton[i]);
		}
		// prepareOptions is called before getPatButtons and getPatDir read the stored patient
		// buttons.
		PatientUtil.prepareOptions();
		String[] buts = PatientUtil.getPatButtons(false);
		for (int i=0; i<4; i++) {
			// Null or empty entries leave the row blank, and the loop reads indexes 0 to 3, so
			// buts must have at least four entries.
			if (buts[i] != null && buts[i].length() > 0) {
				showText[i].setText(buts[i]);
				dataDir[i].setText(PatientUtil.getPatDir(buts[i]));
			}
		}
	}
	
	/**
	 * Speichert die Änderungen
	 */
	protected void saveOptions() {
		User.instance().setProperty("PatientWithImage", withImage.isSelected());
		User.instance().setProperty("startWithPatWindow", startWithPat.isSelected());

		for (int i=0; i<4; i++) {
			// All four rows are written, empty ones included, with the row index as the slot.
			PatientUtil.setPatDir(i, showText[i].getText(), dataDir[i].getText());
		}
	}

	protected void buttonSearchAction(ActionEvent event) {
		int i,b=-1;
		Object o = event.getSource();
		// b stays -1 if the source is not one of the four buttons, and then the method does
		// nothing.
		for (i=0; i<4; i++) {
			if (o.equals(searchButton[i]))
				b = i;
		}
		if (b>=0) {
			// The chooser starts at the directory PatientUtil holds for the row's current label,
			// not at the text in the directory field, and falls back to the patient root when that
			// lookup is null or empty.
			String sourceDir = PatientUtil.getPatDir(showText[b].getText());
			if (sourceDir == null || sourceDir.length() == 0)
				sourceDir = PatientUtil.getPatRoot();
			JFileChooser fc = new JFileChooser(sourceDir);
			fc.setDialogTitle(StringResource.getString("dialog_file"));
			fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

			// Cancelling the chooser leaves both fields of the row unchanged.
			if (fc.showOpenDialog(getParent()) == JFileChooser.APPROVE_OPTION) {	// OK
				sourceDir = fc.getSelectedFile().getPath();
				dataDir[b].setText(sourceDir);
				// A label the user already typed is kept; only an empty label is filled from the
				// chosen directory's name.
				if (showText[b].getText().length() == 0)
					showText[b].setText(FileProcedures.getFileName(sourceDir));
	    	}
		}
	}

}
