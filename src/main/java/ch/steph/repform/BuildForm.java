/*
 * Runs an internal modal editor window for building forms: a sorted list of forms, the lines of
 * the selected form, and an HTML preview with edit fields for the selected line. Selecting a form
 * makes it FormUtil's current form, then reloads the line list and regenerates the preview.
 * Selecting a line fills the edit fields and enables the line buttons. Each line change (new title
 * or text line, delete, rubric import from the current case or a .rep file, accept) ends in
 * saveLineChange. That method writes the form to file, reloads the line model, rebuilds the
 * preview and reselects a clamped index.
 */
package ch.steph.repform;

import ch.steph.apputil.MdiMainFrame;
import ch.steph.apputil.MdiModalFrame;
import ch.steph.apputil.ScreenUtil;
import ch.steph.apputil.StringResource;
import ch.steph.apputil.User;
import ch.steph.rep.CaseResult;
import ch.steph.rep.PanelKeyListener;
import ch.steph.repdata.CaseRubric;
import ch.steph.repmodel.SortedListModel;
import ch.steph.repui.RepMainFrame;
import ch.steph.repui.SimpleShowPanel;
import ch.steph.reputil.PatientUtil;
import ch.steph.util.FileCsvKey;
import ch.steph.util.FileProcedures;
import ch.steph.util.GetDataFile;
import ch.steph.util.Log;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

/**
 * Implements PanelKeyListener so Enter, Escape and F1 reach mainKeyPressed through the shared key
 * listener built in the constructor.
 */
public class BuildForm extends MdiModalFrame implements PanelKeyListener {
	private static final long serialVersionUID = 1L;

	private JButton formNewButton;
	private JButton formDelButton;

	private SortedListModel formListModel;
	private JList<String> formList;

	private JSplitPane formSplitPane;
	private JSplitPane rubricSplitPane;

	private JButton titleNewButton;
	private JButton textNewButton;
	private JButton loadCase;
	private JButton loadRepFile;
	private JButton lineDelButton;
	private LineListModel rubricListModel;
	private JList<String> rubricList;

	private JCheckBox usePolar;
	private JCheckBox nextInsteadPolar;

	/**
	 * Preview of the generated HTML form; initPanel with a null URL empties it.
	 */
	SimpleShowPanel showPanel;

	/**
	 * Line bound to the edit fields; null when no line is selected, and acceptButtonAction writes
	 * the field values back into it.
	 */
	FormLine actSelectedLine;
	/**
	 * Name of the form whose lines and preview are shown; formSelectionChanged compares against it
	 * so a repeated selection of the same form does not reload anything.
	 */
	String showedForm = "";
	JLabel titleLabel;
	JTextField textField;
	JTextField rubricField;
	JTextField rubricRemark;
	JTextField polarField;
	JTextField polarRemark;
	JButton acceptButton;

	public BuildForm() {
		super(StringResource.getString("form_title"));

		// One listener is attached to the content pane, every button and both lists, so the keys
		// work whichever of them has focus.
		KeyListener kl = new KeyListener() {
			@Override
			public void keyPressed(KeyEvent e) {
				Log.write(5, this.getClass().getName(), e.paramString());
				mainKeyPressed(e);
			}

			@Override
			public void keyReleased(KeyEvent e) {
			}

			@Override
			public void keyTyped(KeyEvent e) {
			}
		};

		getContentPane().addKeyListener(kl);

		getContentPane().setLayout(new BorderLayout());

		setBounds(ScreenUtil.getPatientWindowSize());

		// With the row count fixed at one, GridLayout derives the columns from the number of added
		// components, so all eight buttons share one row.
		JPanel bottomLeiste = new JPanel(new GridLayout(1, 7));
		getContentPane().add(bottomLeiste, BorderLayout.SOUTH);

		formNewButton = new JButton(StringResource.getString("form_button_new_form"));
		formNewButton.addKeyListener(kl);
		// The dialog returns null when cancelled; addNewForm only refreshes the lists when
		// FormUtil.addForm hands back a non-empty name.
		formNewButton.addActionListener(e -> { addNewForm((String) JOptionPane
				.showInternalInputDialog(getContentPane(), StringResource.getString("form_button_new_form"))); });
		formNewButton.setMargin(new Insets(0, 0, 0, 0));
		bottomLeiste.add(formNewButton);

		formDelButton = new JButton(StringResource.getString("form_button_del_form"));
		formDelButton.addKeyListener(kl);
		formDelButton.addActionListener(e -> {
			// showConfirmDialog returns 0 for the Yes answer, so the current form is deleted only
			// then.
			if (0 == JOptionPane.showConfirmDialog(null,
					StringResource.getString("form_delconfirm1") + FormUtil.getActFormName()
							+ StringResource.getString("form_delconfirm2"),
					StringResource.getString("form_button_del_form"), JOptionPane.YES_NO_OPTION))
				deleteActForm();
		});
		formDelButton.setMargin(new Insets(0, 0, 0, 0));
		bottomLeiste.add(formDelButton);

		titleNewButton = new JButton(StringResource.getString("form_button_new_title"));
		// The line buttons start disabled; rubricSelectionChanged enables them once a line is
		// selected.
		titleNewButton.setEnabled(false);
		titleNewButton.addKeyListener(kl);
		titleNewButton.addActionListener(e -> { newTitleLine(); });
		titleNewButton.setMargin(new Insets(0, 0, 0, 0));
		bottomLeiste.add(titleNewButton);

		textNewButton = new JButton(StringResource.getString("form_button_new_text"));
		textNewButton.setEnabled(false);
		textNewButton.addKeyListener(kl);
		textNewButton.addActionListener(e -> { newTextLine(); });
		textNewButton.setMargin(new Insets(0, 0, 0, 0));
		bottomLeiste.add(textNewButton);
		
		loadCase = new JButton(StringResource.getString("form_button_loadcase"));
		loadCase.setEnabled(false);
		loadCase.addKeyListener(kl);
		loadCase.addActionListener(e -> { loadCase(); });
		bottomLeiste.add(loadCase);

		loadRepFile = new JButton(StringResource.getString("form_button_loadfile"));
		loadRepFile.setEnabled(false);
		loadRepFile.addKeyListener(kl);
		loadRepFile.addActionListener(e -> { loadRepFile(); });
		bottomLeiste.add(loadRepFile);

		lineDelButton = new JButton(StringResource.getString("form_button_delline"));
		lineDelButton.setEnabled(false);
		lineDelButton.addKeyListener(kl);
		lineDelButton.addActionListener(e -> { deleteLine(); });
		lineDelButton.setMargin(new Insets(0, 0, 0, 0));
		bottomLeiste.add(lineDelButton);

		JButton closeButton = new JButton(StringResource.getString("button_close"));
		closeButton.addKeyListener(kl);
		closeButton.addActionListener(e -> { closeAction(); });
		closeButton.setMargin(new Insets(0, 0, 0, 0));
		bottomLeiste.add(closeButton);

		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		JScrollPane scrollPane = new JScrollPane();
		formListModel = new SortedListModel(FormUtil.getActualizedFormList());
		formList = new JList<String>(formListModel);
		formList.addKeyListener(kl);
		scrollPane.getViewport().add(formList);
		panel.add(scrollPane, BorderLayout.CENTER);

		JPanel panel2 = new JPanel(new BorderLayout());
		formSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, panel, panel2);
		formSplitPane.setContinuousLayout(true);
		getContentPane().add(formSplitPane);

		JPanel panel3 = new JPanel();
		panel3.setLayout(new BorderLayout());
		JScrollPane scrollPane3 = new JScrollPane();
		rubricListModel = new LineListModel(FormUtil.getActualizedLineList());
		rubricList = new JList<String>(rubricListModel);
		rubricList.addKeyListener(kl);
		scrollPane3.getViewport().add(rubricList);
		panel3.add(scrollPane3, BorderLayout.CENTER);

		JPanel panel4 = new JPanel(new BorderLayout());
		rubricSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, panel3, panel4);
		rubricSplitPane.setContinuousLayout(true);
		panel2.add(rubricSplitPane);

		showPanel = new SimpleShowPanel(null);
		panel4.add(showPanel);

		JPanel panel5 = new JPanel();
		JScrollPane scrollPane4 = new JScrollPane();
		// The edit area sits above the preview; column 0 holds the labels, columns 1 and 2 the
		// fields.
		scrollPane4.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		scrollPane4.addKeyListener(kl);
		scrollPane4.getViewport().add(panel5);
		panel4.add(scrollPane4, BorderLayout.NORTH);
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		panel5.setLayout(gridbag);

		titleLabel = new JLabel();
		c.gridx = 1;
		c.gridy = 0;
		gridbag.setConstraints(titleLabel, c);
		panel5.add(titleLabel);

		JLabel label1 = new JLabel(StringResource.getString("form_label_text") + "  ");
		c.gridx = 0;
		c.gridy = 1;
		gridbag.setConstraints(label1, c);
		panel5.add(label1);
		textField = new JTextField("", 40);
		c.gridx = 1;
		c.gridy = 1;
		// The text field spans both field columns; gridwidth is reset to 1 right after so later
		// cells take one column each.
		c.gridwidth = 2;
		gridbag.setConstraints(textField, c);
		panel5.add(textField);

		c.gridwidth = 1;
		JLabel label2 = new JLabel(StringResource.getString("form_label_rubric") + "  ");
		c.gridx = 0;
		c.gridy = 2;
		gridbag.setConstraints(label2, c);
		panel5.add(label2);
		rubricRemark = new JTextField("", 25);
		// Rubric and polar values are shown read-only; only the two remark fields can become
		// editable, depending on the selected line.
		rubricRemark.setEditable(false);
		c.gridx = 1;
		c.gridy = 2;
		gridbag.setConstraints(rubricRemark, c);
		panel5.add(rubricRemark);
		rubricField = new JTextField("", 15);
		rubricField.setEditable(false);
		c.gridx = 2;
		c.gridy = 2;
		gridbag.setConstraints(rubricField, c);
		panel5.add(rubricField);

		JLabel label3 = new JLabel(StringResource.getString("form_label_polar") + "  ");
		c.gridx = 0;
		c.gridy = 3;
		gridbag.setConstraints(label3, c);
		panel5.add(label3);
		polarRemark = new JTextField("", 25);
		polarRemark.setEditable(false);
		c.gridx = 1;
		c.gridy = 3;
		gridbag.setConstraints(polarRemark, c);
		panel5.add(polarRemark);
		polarField = new JTextField("", 15);
		polarField.setEditable(false);
		c.gridx = 2;
		c.gridy = 3;
		gridbag.setConstraints(polarField, c);
		panel5.add(polarField);

		acceptButton = new JButton("  " + StringResource.getString("form_accept") + "  ");
		acceptButton.setMargin(new Insets(1, 5, 1, 5));
		acceptButton.setEnabled(false);
		c.gridx = 0;
		c.gridy = 4;
		// fill NONE keeps the accept button at its preferred size; HORIZONTAL is restored after it
		// is placed.
		c.fill = GridBagConstraints.NONE;
		gridbag.setConstraints(acceptButton, c);
		acceptButton.addActionListener(e -> { acceptButtonAction(); });
		panel5.add(acceptButton);
		c.fill = GridBagConstraints.HORIZONTAL;

		nextInsteadPolar = new JCheckBox(StringResource.getString("form_next_polar"));
		nextInsteadPolar.setEnabled(false);
		c.gridx = 1;
		c.gridy = 4;
		gridbag.setConstraints(nextInsteadPolar, c);
		panel5.add(nextInsteadPolar);

		usePolar = new JCheckBox(StringResource.getString("form_check_polar"));
		// Starts from the stored user choice, true by default; generateAndShowHtml stores the
		// current state back on each run.
		usePolar.setSelected(User.instance().getProperty("FormUsePolar", true));
		c.gridx = 2;
		c.gridy = 4;
		gridbag.setConstraints(usePolar, c);
		panel5.add(usePolar);

		formList.addListSelectionListener(e -> {
            // Adjusting events are skipped so formSelectionChanged runs once per finished
            // selection.
            if (!e.getValueIsAdjusting()) {
                formSelectionChanged();
            }
        });
		formList.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				Log.write(5, this.getClass().getName(), "mouseClicked: " + e.paramString());
				if (e.getClickCount() >= 2)
					selectForm();
			}
			@Override
			public void mousePressed(MouseEvent e)  {
				Log.write(5, this.getClass().getName(), "mousePressed: " + e.paramString());
				// A press selects the row nearest the pointer straight away, so a following double
				// click acts on that row.
				int index = formList.locationToIndex(e.getPoint());
				formList.setSelectedIndex(index);
			}

			@Override
			public void mouseReleased(MouseEvent e)  {
				Log.write(5, this.getClass().getName(), "mouseReleased: " + e.paramString());
			}

			@Override
			public void mouseEntered(MouseEvent e) {
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}

		});

		rubricList.addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting()) {
                rubricSelectionChanged();
            }
        });
		rubricList.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				Log.write(5, this.getClass().getName(), "mouseClicked: " + e.paramString());
				if (e.getClickCount() >= 2) {
				}
			}
			@Override
			public void mousePressed(MouseEvent e)  {
				Log.write(5, this.getClass().getName(), "mousePressed: " + e.paramString());
				int index = rubricList.locationToIndex(e.getPoint());
				rubricList.setSelectedIndex(index);
			}

			@Override
			public void mouseReleased(MouseEvent e)  {
				Log.write(5, this.getClass().getName(), "mouseReleased: " + e.paramString());
			}

			@Override
			public void mouseEntered(MouseEvent e) {
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}
		});

		// Toggling polar display forces a full rebuild of the preview.
		usePolar.addActionListener(e -> { generateAndShowHtml(true); });

		setTitleText();

		// Selecting the current form fires formSelectionChanged, which loads its lines and the
		// preview.
		formList.setSelectedIndex(formListModel.getSelectedIndex(FormUtil.getActFormName()));

		try {
			// A stored value of 0 means no position was saved, so the divider is placed at 25
			// percent of the width.
			int formDiv = User.instance().getProperty("FormDivider", 0);
			if (formDiv == 0)
				formSplitPane.setDividerLocation(.25);
			else
				formSplitPane.setDividerLocation(formDiv);

			int rubrDiv = User.instance().getProperty("FormRubrDivider", 0);
			if (rubrDiv == 0)
				rubricSplitPane.setDividerLocation(.25);
			else
				rubricSplitPane.setDividerLocation(rubrDiv);

			formList.setSelectedIndex(formListModel.getSelectedIndex(FormUtil.getActFormName()));
		} catch (Exception ex) {
			// Any failure while placing the dividers is only logged; the window still opens.
			Log.write(3, this.getClass().getName(), "setDividerLocation ", ex);
		}
	}

	@Override
	public void requestFocus() {
		// formList is null until the constructor has built it, so earlier calls fall back to the
		// frame itself.
		if (formList != null)
			formList.requestFocus();
		else
			super.requestFocus();
	}
	
	public void setTitleText() {
		// Runs later on the event thread and reads the current form name at that time, not when
		// the update was scheduled.
		SwingUtilities.invokeLater(() -> {
			String s = FormUtil.getActFormName();
			if (s != null)
				setTitle(StringResource.getString("form_title") + " " + ':' + " " + s);
			else
				setTitle(StringResource.getString("form_title"));
		});
	}

	/**
	 * Teilerpositionen speichern und Fenster schliessen.
	 */
	@Override
	public void closeAction() {
		// The constructor reads these properties back; 0 there means the default 25 percent split.
		User.instance().setProperty("FormDivider", formSplitPane.getDividerLocation());
		User.instance().setProperty("FormRubrDivider", rubricSplitPane.getDividerLocation());
		super.closeAction();
	}

	@Override
	public void mainKeyPressed(KeyEvent e) {
		try {
			char c = e.getKeyChar();
			// Keys already consumed or pressed with Ctrl or Alt are left alone; Enter in the form
			// list moves to its lines, Escape closes the window and F1 opens the help for this
			// window.
			if (!e.isConsumed() && !e.isControlDown() && !e.isAltDown()) {
				if (c == '\n') {
					e.consume();
					if (formList.hasFocus())
						selectForm();
					else if (rubricList.hasFocus()) {
					}
				} else if (c == 0x1b) {
					e.consume();
					closeAction();
				} else if (e.getKeyCode() == KeyEvent.VK_F1) {
					e.consume();
					RepMainFrame.getRepInstance().helpContextAction("Formular");
				}
			}
		} catch (Exception ex) {
			Log.write(2, this.getClass().getName(), "mainKey", ex);
		}
	}

	@Override
	public void mainKeyTyped(KeyEvent ev) {
	}

	@Override
	public void copyToClipboard() {
	}

	/**
	 * Does nothing when no form is selected or the selected form is already shown.
	 */
	protected void formSelectionChanged() {
		int idx = formList.getSelectedIndex();
		if (idx >= 0) {
			String elem = formListModel.getElementAt(idx);
			if (!elem.equals(showedForm)) {
				showedForm = elem;
				// FormUtil is switched to the new form before its line list is fetched and before
				// the preview is generated from the current form.
				FormUtil.setActFormName(elem);
				setTitleText();
				// Clearing first lets rubricSelectionChanged reset the edit fields before the
				// first line of the new list is selected.
				rubricList.clearSelection();
				rubricListModel.setNewList(FormUtil.getActualizedLineList());
				rubricList.setSelectedIndex(0);
				generateAndShowHtml(false);
			}
		}
	}

	/**
	 * Called with force true after a line change or a polar toggle, and with false after a form
	 * change; force first resets the panel to no URL before the regenerated page is loaded.
	 */
	private void generateAndShowHtml(boolean force) {
		try {
			if (force)
				showPanel.initPanel(this, null);
			User.instance().setProperty("FormUsePolar", usePolar.isSelected());
			FormUtil.generateHtmlFromActForm(usePolar.isSelected(), 1);
			URL url = FormUtil.getActHtmlFormUrl();
			showPanel.initPanel(this, url);
		} catch (Exception ex) {
			Log.write(3, this.getClass().getName(), "generateAndShowHtml failed", ex);
		}
	}

	/**
	 * Used by Enter and by a double click in the form list: selects the first line and hands focus
	 * to the line list.
	 */
	protected void selectForm() {
		if (formList.getSelectedIndex() >= 0) {
			rubricList.setSelectedIndex(0);
			rubricList.requestFocus();
		}
	}

	protected void addNewForm(String s) {
		// addForm returns the name it stored; null or empty means nothing was added and the lists
		// stay as they are.
		s = FormUtil.addForm(s);
		if (s != null && s.length() > 0) {
			Log.write(4, this.getClass().getName(), "addNewForm " + s);

			formList.clearSelection();
			formListModel.setNewList(FormUtil.getActualizedFormList());
			// Reselects whatever FormUtil reports as current; if that differs from showedForm, the
			// selection listener also regenerates the preview.
			formList.setSelectedIndex(formListModel.getSelectedIndex(FormUtil.getActFormName()));
			setTitleText();
			rubricListModel.setNewList(FormUtil.getActualizedLineList());
			rubricList.setSelectedIndex(0);
			rubricList.requestFocus();
		}
	}

	/**
	 * After deletion the form now at the same position becomes current, or the first one when the
	 * deleted form was last. With A, B, C, deleting B at index 1 selects C; deleting C at index 2
	 * leaves size 2, so A at index 0 is selected.
	 */
	protected void deleteActForm() {
		int idx = formList.getSelectedIndex();
		if (idx >= 0) {
			Log.write(4, this.getClass().getName(), "deleteActForm" + idx);

			FormUtil.deleteActForm();
			// The preview is emptied before the list is rebuilt, so it no longer shows the deleted
			// form.
			showPanel.initPanel(this, null);

			formList.clearSelection();
			formListModel.setNewList(FormUtil.getActualizedFormList());
			if (idx < formListModel.getSize())
				FormUtil.setActFormName(formListModel.getElementAt(idx));
			else
				FormUtil.setActFormName(formListModel.getElementAt(0));
			formList.setSelectedIndex(formListModel.getSelectedIndex(FormUtil.getActFormName()));
		}
	}

	/**
	 * Inserts at the selected index; the index addLine returns is the one saveLineChange
	 * reselects.
	 */
	protected void newTitleLine() {
		int idx = rubricList.getSelectedIndex();
		if (idx >= 0) {
			int i = FormUtil.addLine(idx, "SectionTitle");
			saveLineChange(i);
		}
	}

	protected void newTextLine() {
		int idx = rubricList.getSelectedIndex();
		if (idx >= 0) {
			int i = FormUtil.addLine(idx, "SectionText");
			saveLineChange(i);
		}
	}

	/**
	 * The selection is cleared before deleting so the edit fields are reset. The same index is
	 * reselected afterwards and then holds the following line. With five lines, deleting index 4
	 * leaves four, and saveLineChange clamps to 3.
	 */
	protected void deleteLine() {
		int idx = rubricList.getSelectedIndex();
		if (idx >= 0) {
			rubricList.clearSelection();
			FormUtil.deleteLine(idx);
			saveLineChange(idx);
		}
	}
	
	/**
	 * Enabled only when the current case holds rubrics. Polar rubrics are skipped, and each
	 * addRubric call receives the index the previous one returned, so the imported rubrics follow
	 * one another.
	 */
	protected void loadCase() {
		Log.write(4, this.getClass().getName(), "loadCase ");

		int idx = rubricList.getSelectedIndex();
		int i = idx;
		if (idx >= 0) {
			CaseResult caseResult = User.instance().getCaseResult();
			for (CaseRubric cr : caseResult.getAllRubric()) {
				if (!cr.isPolar()) 
					i = FormUtil.addRubric(i, cr.getRubric());
			}
			saveLineChange(i);
		}
	}
	
	protected void loadRepFile() {
		// Stays as constructed when the dialog is cancelled or the file cannot be read; the rubric
		// import below still runs with it.
		CaseResult caseResult = new CaseResult(null);
		JFileChooser fc = new JFileChooser(PatientUtil.getActPatDir());
		FileFilter ff = new javax.swing.filechooser.FileFilter() {
			@Override
			public boolean accept(File f) {
				// Directories stay visible so the user can navigate; files are matched on a
				// case-insensitive .rep ending.
				if (f.isDirectory())
					return true;
				else
					return (f.getName().toLowerCase()).endsWith(".rep");
			}

			@Override
			public String getDescription() {
				return "jRep   *.rep";
			}
		};
		fc.addChoosableFileFilter(ff);
		fc.setDialogTitle(StringResource.getString("load_case"));
		int result = fc.showOpenDialog(MdiMainFrame.getInstance().getDesktop());

		if (result == JFileChooser.APPROVE_OPTION) {
			// The chosen file's folder becomes the current patient directory, and the full path is
			// rebuilt from it and the file name.
			PatientUtil.setActPatDir(fc.getSelectedFile().getParent());
			String fname = fc.getSelectedFile().getName();
			Log.write(4, this.getClass().getName(), "loadRepFile: " + fname);

			FileCsvKey di2 = GetDataFile.getCaseDataRd(FileProcedures.addDirName(PatientUtil.getActPatDir(), fname));
			if (di2.isOpenRead()) {
				// buildResult runs only when loading reported success; the file is closed in
				// either case once it was opened.
				if (caseResult.loadCaseThenBuild(di2)) caseResult.buildResult();
				di2.close();
			}
			Log.write(4, this.getClass().getName(), "loadCase: " + PatientUtil.getActPatDir() + ", " + fname);
		}

		int idx = rubricList.getSelectedIndex();
		int i = idx;
		if (idx >= 0) {
			for (CaseRubric cr : caseResult.getAllRubric()) {
				if (!cr.isPolar()) 
					i = FormUtil.addRubric(i, cr.getRubric());
			}
			saveLineChange(i);
		}

	}
	

	/**
	 * Binds the selected line to the edit fields and sets which fields and buttons are usable. lfl
	 * is the line just above. When that line has nextInsteadPolar set, this line's rubric remark
	 * and the checkbox are locked.
	 */
	public void rubricSelectionChanged() {
		if (rubricList.getSelectedIndex() >= 0) {
			textNewButton.setEnabled(true);
			lineDelButton.setEnabled(true);
			FormLine lfl = null;
			if (rubricList.getSelectedIndex() >= 1) {
				lfl = rubricListModel.getFormLineAt(rubricList.getSelectedIndex()-1);
			}
			actSelectedLine = rubricListModel.getFormLineAt(rubricList.getSelectedIndex());
			// Only lines with a form element have editable text and can be accepted or deleted;
			// for the others the title shows a dash.
			if (actSelectedLine.getFormElement() != null) {
				titleLabel.setText(actSelectedLine.getFormElement().getGuiValue());
				textField.setText(actSelectedLine.getText());
				textField.setEditable(true);
				lineDelButton.setEnabled(true);
				acceptButton.setEnabled(true);
			} else {
				titleLabel.setText("-");
				textField.setText("");
				textField.setEditable(false);
				lineDelButton.setEnabled(false);
				acceptButton.setEnabled(false);
			}

			if (actSelectedLine.getRubric() != null && actSelectedLine.getRubric().length() >0) {
				rubricField.setText(actSelectedLine.getRubric());
				rubricRemark.setText(actSelectedLine.getRemarkRubric());
				if (lfl != null && lfl.isNextInsteadPolar()) {
					rubricRemark.setEditable(false);
					nextInsteadPolar.setEnabled(false);
					nextInsteadPolar.setSelected(false);
				} else {
					rubricRemark.setEditable(true);
					nextInsteadPolar.setEnabled(true);
					nextInsteadPolar.setSelected(actSelectedLine.isNextInsteadPolar());
				}
			} else {
				rubricField.setText("");
				rubricRemark.setText("");
				rubricRemark.setEditable(false);
				nextInsteadPolar.setEnabled(false);
				nextInsteadPolar.setSelected(false);
			}
			
			// Runs after the rubric branch, so a line with a polar value always ends with
			// nextInsteadPolar disabled and cleared.
			if (actSelectedLine.getPolar() != null && actSelectedLine.getPolar().length() >0) {
				polarField.setText(actSelectedLine.getPolar());
				polarRemark.setText(actSelectedLine.getRemarkPolar());
				polarRemark.setEditable(true);
				nextInsteadPolar.setEnabled(false);
				nextInsteadPolar.setSelected(false);
			} else {
				polarField.setText("");
				polarRemark.setText("");
				polarRemark.setEditable(false);
			}

			titleNewButton.setEnabled(true);
			textNewButton.setEnabled(true);
			// Loading from the case is offered only when the user's current case has rubrics.
			loadCase.setEnabled(User.instance().getCaseResultLength() > 0);
			loadRepFile.setEnabled(true);
		} else {
			titleNewButton.setEnabled(false);
			textNewButton.setEnabled(false);
			loadCase.setEnabled(false);
			loadRepFile.setEnabled(false);
			lineDelButton.setEnabled(false);
			titleLabel.setText("");
			textField.setText("");
			rubricField.setText("");
			rubricRemark.setText("");
			rubricRemark.setEditable(false);
			polarField.setText("");
			polarRemark.setText("");
			polarRemark.setEditable(false);
			nextInsteadPolar.setEnabled(false);
			nextInsteadPolar.setSelected(false);
			actSelectedLine = null;
			acceptButton.setEnabled(false);
		}
	}
	
	/**
	 * Copies all four edit values into the line, including remarks whose fields were read-only,
	 * then saves and reselects the same index.
	 */
	protected void acceptButtonAction() {
		if (actSelectedLine != null) {
			int idx = rubricList.getSelectedIndex();
			actSelectedLine.setText(textField.getText());
			actSelectedLine.setRemarkRubric(rubricRemark.getText());
			actSelectedLine.setRemarkPolar(polarRemark.getText());
			actSelectedLine.setNextInsteadPolar(nextInsteadPolar.isSelected());
			saveLineChange(idx);
		}
	}
	
	/**
	 * Reads FormUtil's current form, so the form being edited must already be the current one.
	 */
	private void saveLineChange(int i) {
		FormUtil.writeActFormToFile();
		rubricListModel.setNewList(FormUtil.getActualizedLineList());
		generateAndShowHtml(true);
		showPanel.doPgEnd(false);
		// Clamps the index into the rebuilt list: 7 with five lines becomes 4, and -1 becomes 0.
		if (i >= rubricListModel.getSize()) i = rubricListModel.getSize()-1;
		if (i < 0) i = 0;
		rubricList.setSelectedIndex(i);
		// Reassigned from the reloaded model so it refers to the line now shown at the selected
		// index.
		actSelectedLine = rubricListModel.getFormLineAt(rubricList.getSelectedIndex());
	}

	@Override
	public void historyChanged(Object source, int physChanged) {
	}
}
