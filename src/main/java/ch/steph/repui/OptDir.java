/*
 * Swing options panel for the interface language, the data directory and the backup directory,
 * plus a button that copies templates into the data directory or creates one. The constructor
 * fills each control from User properties or GetDataFile and stacks one row panel per line in a
 * GridBagLayout, each row spanning the full width. The directory buttons only change the text
 * fields: saveOptions writes the language, data path and backup path back when it is called, while
 * copyTemplateAction sets the data path at once. setTemplButtonText keeps the template button
 * label in step with whether a data directory is shown, so it runs after each change to dataDir.
 */
package ch.steph.repui;

import ch.steph.apputil.StringResource;
import ch.steph.apputil.User;
import ch.steph.reputil.CopyUtil;
import ch.steph.util.FileProcSync;
import ch.steph.util.FileProcedures;
import ch.steph.util.GetDataFile;
import ch.steph.util.Log;

import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyListener;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * show directories settings
 *
 */
public class OptDir extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Item 0 is German and item 1 English; the constructor and saveOptions both rely on this
	 * order.
	 */
	private JComboBox<String> language;
	/**
	 * Read-only; its text changes only through the chooser or copyTemplateAction, and an empty
	 * text means no data directory is set.
	 */
	private JTextField dataDir;
	private JButton templButton;
	private JCheckBox overwriteTemplates;
	private JTextField backupDir;
	public OptDir(KeyListener kl){
		Log.write(4,this.getClass().getName(),"start");
		addKeyListener(kl);		
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		setLayout( gbl );

		JPanel p = new JPanel();
		p.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		p.add(new JLabel(" "+StringResource.getString("option_language")+" "));
		language = new JComboBox<>();
		language.addItem(StringResource.getString("option_lang_de"));
		language.addItem(StringResource.getString("option_lang_en"));
		try{
			// Without a stored Language the JVM default language is used; any value other than
			// English selects German, and an exception leaves the first item selected.
			String lang = User.instance().getProperty("Language",Locale.getDefault().getLanguage());
			if(lang.equals(Locale.ENGLISH.getLanguage()))
				language.setSelectedIndex(1);
			else
				language.setSelectedIndex(0);
		}catch(Exception e){}
		p.add(language);
		gbl.setConstraints(p, gbc);
		this.add(p);
		language.addKeyListener(kl);

		// This row and the next hold a single blank label as vertical spacing.
		p = new JPanel();
		p.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		p.add(new JLabel(" "));
		gbl.setConstraints(p, gbc);
		this.add(p);

		p = new JPanel();
		p.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		p.add(new JLabel(" "));
		gbl.setConstraints(p, gbc);
		this.add(p);

		p = new JPanel();
		p.setLayout(new FlowLayout(FlowLayout.LEFT,5, 2));
		FontMetrics fontMetrics = getFontMetrics(getFont());
		String s = StringResource.getString("option_data_dir");
		String s2 = StringResource.getString("option_backup_dir");
		// Pads the data label with spaces until its pixel width reaches the backup label's, so
		// both text fields start at the same x; if the data label is already as wide, nothing is
		// added.
		int iSW = fontMetrics.stringWidth(s);
		int iVW = fontMetrics.stringWidth(s2);
		while(iSW<iVW){
			s +=' ';
			iSW = fontMetrics.stringWidth(s);
		}
		p.add(new JLabel(s));
		dataDir = new JTextField("", 22);
		dataDir.setEditable(false);
		dataDir.setText(GetDataFile.getDataPath());
		dataDir.addKeyListener(kl);
		p.add(dataDir);
		JButton button = new JButton(StringResource.getString ("button_search_dir"));
		button.addActionListener(e -> buttonDataAction());
		button.addKeyListener(kl);
		p.add(button);
		gbc.weightx = 4;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbl.setConstraints(p, gbc);
		this.add(p);

		p = new JPanel();
		p.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 2));
		p.add(new JLabel(s2));
		backupDir = new JTextField("", 22);
		backupDir.setText(User.instance().getProperty("DataBackup", ""));
		backupDir.addKeyListener(kl);
		p.add(backupDir);
		button = new JButton(StringResource.getString("button_search_dir"));
		button.addActionListener(e -> buttonBackupAction());
		button.addKeyListener(kl);
		p.add(button);
		gbc.weightx = 4;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbl.setConstraints(p, gbc);
		this.add(p);

		JLabel spacer = new JLabel(" ");
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbl.setConstraints(spacer, gbc);
		this.add(spacer);

		p = new JPanel();
		p.add(new JLabel(StringResource.getString("button_between_middle")));
		templButton = new JButton(StringResource.getString("button_copy_template"));
		templButton.addActionListener(e -> copyTemplateAction());
		templButton.addKeyListener(kl);
		p.add(templButton);
		overwriteTemplates = new JCheckBox(StringResource.getString("option_overwrite")+"  "+StringResource.getString("second_wait"));
		overwriteTemplates.setSelected(false);
		p.add(overwriteTemplates);
		overwriteTemplates.addKeyListener(kl);
		p.add(new JLabel(StringResource.getString("button_between_middle")));
		gbc.weightx = 4;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbl.setConstraints(p, gbc);
		this.add(p);
		p.addKeyListener(kl);
		// Called after dataDir has been filled, so the initial label matches the stored data path.
		setTemplButtonText();
	}
	/**
	 * set text for copy template button
	 */
	private void setTemplButtonText(){
		// A non-empty data path means templates can be copied; an empty one means the button will
		// create a data directory instead.
		if(dataDir.getText().length()>0){
			templButton.setText(
					StringResource.getString("button_copy_template")
			);
		}else{
			templButton.setText(
				StringResource.getString("button_copy_datadir")
			);
		}
	}
	/**
	 * copy templates to the data directory, or create a data directory in the user home if none is set
	 */
	protected void copyTemplateAction(){
		// The overwrite choice is passed through the overwriteTemplates property only for this
		// action and is reset to false at the end of this method.
		User.instance().setProperty("overwriteTemplates", overwriteTemplates.isSelected());
		if(dataDir.getText().length()>0){
			// Stores the field text, then reads the path back and shows it, so the field displays
			// the path in the form GetDataFile keeps before templates are copied there.
			GetDataFile.setDataPath(dataDir.getText());
			String dataPath = GetDataFile.getDataPath();
			dataDir.setText(dataPath);
			CopyUtil.copyListToExt(dataPath);
		}else {
			// With no data directory, a jRepData directory is made under the user home; only if it
			// then exists does it become the data path, and no templates are copied in this
			// branch.
			String homeData = System.getProperty("user.home");
			homeData = FileProcedures.addDirName(homeData, "jRepData");
			FileProcSync.makeDir(homeData);
			if(FileProcedures.exists(homeData)){
				GetDataFile.setDataPath(homeData);
				String dataPath = GetDataFile.getDataPath();
				dataDir.setText(dataPath);
				setTemplButtonText();
			}else{
				// Shown on the main frame's desktop when the directory under the user home could
				// not be created.
				JOptionPane.showInternalMessageDialog(
					RepMainFrame.getRepInstance().getDesktop(),
					StringResource.getString("option_data_remark"),
					"jRep  "+StringResource.getString("button_copy_template"),
					JOptionPane.INFORMATION_MESSAGE);
			}
		}
		User.instance().setProperty("overwriteTemplates", false);
	}
	/**
	 * save settings
	 */
	protected void saveOptions(){
		// Each control is null-checked before its value is written back.
		if(language != null){
			if(language.getSelectedIndex()==1)
				User.instance().setProperty("Language",Locale.ENGLISH.getLanguage());
			else
				User.instance().setProperty("Language",Locale.GERMAN.getLanguage());
		}
		// The text is stored even when it is empty.
		if(dataDir != null)
			GetDataFile.setDataPath(dataDir.getText());
		if(backupDir != null)
			User.instance().setProperty("DataBackup", backupDir.getText());
	}

	/**
	 * start data directory chooser
	 */
	protected void buttonDataAction(){
		// Create a file chooser
		final JFileChooser fc = new JFileChooser(dataDir.getText());
		// The chooser opens in the directory currently shown and accepts directories only.
		fc.setDialogTitle(StringResource.getString("dialog_file"));
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		// In response to a button click:
		int returnVal = fc.showOpenDialog(this.getParent());
		// On cancel the field keeps its text; the button label is refreshed either way.
		if(returnVal == JFileChooser.APPROVE_OPTION) {
			String dirname = fc.getSelectedFile().getPath();
			dataDir.setText(dirname);
		}
		setTemplButtonText();
	}
	/**
	* start backup directory chooser
	 */
	protected void buttonBackupAction(){
		// Create a file chooser
		final JFileChooser fc = new JFileChooser(backupDir.getText());
		fc.setDialogTitle(StringResource.getString("dialog_file"));
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		// In response to a button click:
		int returnVal = fc.showOpenDialog(this.getParent());
		if(returnVal == JFileChooser.APPROVE_OPTION) {
			String dirname = fc.getSelectedFile().getPath();
			// The chosen directory is combined with a jRepData subdirectory name before it is
			// shown; that directory is not created here.
			if(dirname.length()>0)
				dirname = FileProcedures.addDirName(dirname,"jRepData");
			backupDir.setText(dirname);
		}
	}
}
