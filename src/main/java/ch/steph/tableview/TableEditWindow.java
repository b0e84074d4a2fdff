/*
 * Shows a table of string rows in an internal frame, either built from a given list (editable and
 * marked as edited) or read from a CSV resource (read-only), with buttons to add or delete a row,
 * copy and save. Key presses on the content pane, the frame, the scroll pane and the table all go
 * to mainKeyPressed, which handles Escape, Ctrl-C and Ctrl-S here and passes other control
 * shortcuts to the main menu. The table's edited flag links save and closeAction: save clears it
 * only after a successful write, and closeAction reads it to decide whether to ask and whether to
 * close.
 */
package ch.steph.tableview;

import ch.steph.apputil.MdiMainFrame;
import ch.steph.apputil.MdiNormalFrame;
import ch.steph.apputil.StringResource;
import ch.steph.apputil.User;
import ch.steph.repui.RepMainMenu;
import ch.steph.reputil.PatientUtil;
import ch.steph.util.FileCsv;
import ch.steph.util.FileProcOld;
import ch.steph.util.FileProcedures;
import ch.steph.util.GetDataFile;
import ch.steph.util.IconUtil;
import ch.steph.util.Log;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileFilter;

public class TableEditWindow extends MdiNormalFrame {
  private static final long serialVersionUID = 1L;

  protected JScrollPane scrollPane;
  private TableEditModel tableEditModel;
  private TableEditTable tableEditTable;
  /**
   * Holds the title without the rubric suffix and without ".csv"; it preselects the file in the
   * save dialog and is replaced by setNewTitle after a save.
   */
  private String fileName;

  /**
   * Display a table for viewing and editing
   * 
   * @param aTitle  the title of the window
   * @param aTable  the table to display, List of rows, row is a List of Strings
   */
  public TableEditWindow(String aTitle, List<List<String>> aTable) {
    super(true, aTitle + " " + StringResource.getString("rubric_title_plus"), 14, "tableEdit");
    fileName = aTitle;
    initWindow(aTable, true);
    // The given table has no file yet, so it starts as edited and closing will ask to save.
    tableEditTable.setTableEdited(true);
  }

  /**
   * Display data from a file for viewing
   * 
   * @param aTitle   the title of the window without the file extension
   * @param aFileUrl the filename with extension to display
   */
  public TableEditWindow(String aTitle, String aFileUrl) {
    super(true, aTitle + " " + StringResource.getString("rubric_title_plus"), 14, "tableEdit");
    fileName = aTitle;
    List<List<String>> table = new ArrayList<>();
    // A value of -1 means no line has been read yet; the first line's field count becomes the
    // column count.
    int tableLen = -1;
    FileCsv csv = new FileCsv();
    try {
      csv.openRead(FileProcedures.nameToUrl(aFileUrl).openStream());
      List<String> line = csv.readCSVList();
      while (line != null) {
        if (tableLen < 0) {
          tableLen = line.size();
        }
        // pad short lines to the length of the first line
        while (line.size() < tableLen) {
          line.add("");
        }
        table.add(line);
        line = csv.readCSVList();
      }
    } catch (IOException e) {
    }
    // If reading stops with an IOException, the rows read so far, possibly none, are shown
    // read-only.
    initWindow(table, false);
  }

  private void initWindow(List<List<String>> table, boolean editable) {
    setFrameIcon(IconUtil.getImageIcon(this, "icon/jRepSmall.gif"));
    // One listener is shared by every component that can hold focus, so a key reaches
    // mainKeyPressed wherever the focus is.
    KeyListener theKeyListener = new KeyListener() {
      public void keyTyped(KeyEvent ke) {
      }

      public void keyPressed(KeyEvent ke) {
        Log.write(5, getClass().getName(), ke.paramString());
        mainKeyPressed(ke);
      }

      public void keyReleased(KeyEvent ke) {
      }
    };

    getContentPane().addKeyListener(theKeyListener);
    addKeyListener(theKeyListener);
    getContentPane().setLayout(new BorderLayout());
    JPanel tableEditToolBar = new JPanel(new GridLayout(1, 5));
    JButton addLineBut = new JButton(StringResource.getString("te_add_line"));
    addLineBut.addActionListener(e -> addLine());
    addLineBut.setEnabled(true);
    addLineBut.setMargin(new Insets(2, 2, 2, 2));
    tableEditToolBar.add(addLineBut);
    JButton deleteLineBut = new JButton(StringResource.getString("te_delete_line"));
    deleteLineBut.addActionListener(e -> deleteLine());
    deleteLineBut.setEnabled(true);
    deleteLineBut.setMargin(new Insets(2, 2, 2, 2));
    tableEditToolBar.add(deleteLineBut);
    JButton clipboardBut = new JButton(StringResource.getString("te_clipboard"));
    clipboardBut.addActionListener(e -> copy());
    clipboardBut.setEnabled(true);
    clipboardBut.setMargin(new Insets(2, 2, 2, 2));
    tableEditToolBar.add(clipboardBut);
    JButton saveBut = new JButton(StringResource.getString("te_save"));
    saveBut.addActionListener(e -> save());
    saveBut.setEnabled(true);
    saveBut.setMargin(new Insets(2, 2, 2, 2));
    tableEditToolBar.add(saveBut);

    getContentPane().add(tableEditToolBar, BorderLayout.SOUTH);
    scrollPane = new JScrollPane();
    scrollPane.addKeyListener(theKeyListener);
    getContentPane().add(scrollPane, BorderLayout.CENTER);
    // The model and table are created last; the button actions and closeAction all rely on them
    // existing.
    tableEditModel = new TableEditModel(table, editable);
    tableEditTable = new TableEditTable(tableEditModel);
    tableEditTable.addKeyListener(theKeyListener);
    scrollPane.setViewportView(tableEditTable);
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see java.awt.Component#requestFocus()
   */
  @Override
  public void requestFocus() {
    Log.write(5, getClass().getName(), "requestFocus ");
    super.requestFocus();
  }

  /**
   * unused, we use only pressed
   * 
   * @param ke KeyEvent
   */
  public void mainKeyTyped(KeyEvent ke) {
  }

  /**
   * Detect pressed Special Keys global for the whole jRep application. They will
   * only be evaluated if the focus is in somewhere in jRep
   * 
   * @param ke the key event
   */
  public void mainKeyPressed(KeyEvent ke) {
    try {
      // Escape without Ctrl or Alt closes through closeAction, which may ask to save; consuming
      // first stops other handlers from acting on the same key.
      if (!ke.isConsumed() && !ke.isControlDown() && !ke.isAltDown()
          && Character.toUpperCase(ke.getKeyChar()) == KeyEvent.VK_ESCAPE) {
        ke.consume();
        closeAction();
      }

      // The main menu returns the shortcut letter for a control key, or 0 when the event is no
      // shortcut.
      char ctrlKey = RepMainMenu.mainMenuGetCtrlChar(ke);
      if (ctrlKey > 0) {
        // Ctrl-C and Ctrl-S act on this table instead of being passed to the main menu.
        if (ctrlKey == 'C') { // Copy geht speziell
          ke.consume();
          copy();
        } else if (ctrlKey == 'S') { // Save geht speziell
          ke.consume();
          save();
        } else {
          RepMainMenu.mainMenuActionDone(ke, ctrlKey);
        }
      }
    } catch (Exception exc) {
      // Any exception while handling a key is logged at level 2 and not rethrown.
      Log.write(2, getClass().getName(), "mainKey", exc);
    }
  }
  
  private void copy() {
    // A caseResultTyp of 0, also the default when unset, hands the copy to copyFrameToClipboard;
    // any other value copies tab-separated text.
    if (User.instance().getProperty("caseResultTyp", 0) == 0) {
      copyFrameToClipboard();
    } else {
      /*
       * copy as text-table (with TAB separator)
       */ 
      StringBuilder s = new StringBuilder();
      // first header
      for (int col = 0; col < tableEditModel.getColumnCount(); col++) {
        // Every header and cell is followed by a tab, the last one in a row too; columns A, B with
        // one row x, y give "A\tB\t\nx\ty\t\n".
        s.append(tableEditModel.getColumnName(col));
        s.append("\t");
      }
      s.append("\n");
      // now data
      for (int row = 0; row < tableEditModel.getRowCount(); row++) {
        for (int col = 0; col < tableEditModel.getColumnCount(); col++) {
          s.append(tableEditModel.getValueAt(row, col));
          s.append("\t");
        }
        s.append("\n");
      }
      StringSelection selection = new StringSelection(s.toString());
      getToolkit().getSystemClipboard().setContents(selection, null);
    }
  }
  
  /**
   * One static filter serves every window; directories pass so the user can browse, and the
   * extension check ignores case, so "DATA.CSV" is listed.
   */
  private static FileFilter csvFileFilter = new FileFilter() {
    public boolean accept(File f) {
      // accept directories
      if (f.isDirectory()) {
        return true;
      }
      // accept .csv file extension
      return f.getName().toLowerCase().endsWith(".csv");
    }

    public String getDescription() {
      return "jRep   *.csv";
    }
  };

  /**
   * save the table to a CSV file
   */
  private void save() {
    // save to file
    JFileChooser fch = new JFileChooser(PatientUtil.getActPatDir());
    fch.addChoosableFileFilter(csvFileFilter);
    fch.setFileFilter(csvFileFilter);
    fch.setDialogTitle("Speichere Tabelle");
    // if file already exists set name with the extension so we overwrite just with Enter
    File actFile = FileProcOld.getFile(PatientUtil.getActPatDir(), fileName + ".csv");
    if (!actFile.exists()) {
      // Falls back to the name without the extension, for example "results" when "results.csv" is
      // not there.
      actFile = FileProcOld.getFile(PatientUtil.getActPatDir(), fileName);
    }
    fch.setSelectedFile(actFile);
    if (fch.showSaveDialog(MdiMainFrame.getInstance().getDesktop()) == JFileChooser.APPROVE_OPTION) {
      // The chosen directory becomes the current patient directory, so the file is written there
      // and the next dialog opens there.
      PatientUtil.setActPatDir(fch.getSelectedFile().getParent());
      // if there is no extension add it
      String newName = fch.getSelectedFile().getName();
      // The check is case-sensitive, so "table.CSV" is saved as "table.CSV.csv".
      if (!newName.endsWith(".csv")) {
        newName = newName + ".csv";
      }
      FileCsv tabFile = GetDataFile.getCsvFileWr(
          FileProcedures.addDirName(PatientUtil.getActPatDir(), newName), false);
      // Title, contents and edited flag change only when the file could be opened; otherwise the
      // flag stays set, which makes closeAction keep the window open. The log line runs in both
      // cases.
      if (tabFile.isOpenWrite()) {
        // Drops the extension, so "results.csv" gives the title "results".
        setNewTitle(newName.substring(0, newName.length() - ".csv".length()));
        tableEditModel.saveTable(tabFile);
        tabFile.close();
        tableEditTable.setTableEdited(false);
      }
      Log.write(4, getClass().getName(), "saved table: " + PatientUtil.getActPatDir() + ", " + newName);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see ch.steph.apputil.MdiNormalFrame#closeAction()
   */
  @Override
  public void closeAction() {
    // An unedited table closes without a question, and answering No closes without saving.
    if (tableEditTable.isTableEdited()) {
      int answer = JOptionPane.YES_OPTION;
      String[] msg = { StringResource.getString("ask_not_saved_3"), StringResource.getString("ask_not_saved_2")};
      answer = JOptionPane.showConfirmDialog(MdiMainFrame.getInstance().getDesktop(), msg, "jRep", JOptionPane.YES_NO_OPTION);
      if (answer == JOptionPane.YES_OPTION) {
        save();
        // Still edited means the dialog was cancelled or the file could not be opened, so the
        // window stays open.
        if (tableEditTable.isTableEdited()) {
          return;
        }
      }
    }
    super.closeAction();
  }
  
  private void setNewTitle(String newTitle) {
    fileName = newTitle;
    setTitle(fileName + " " + StringResource.getString("rubric_title_plus"));
  }
  
  private void addLine() {
    // With no row selected this is -1, passed unchanged to the model.
    int selLine = tableEditTable.getSelectedRow();
    tableEditModel.addLine(selLine);
  }
  private void deleteLine() {
    int selLine = tableEditTable.getSelectedRow();
    tableEditModel.deleteLine(selLine);
  }
}
