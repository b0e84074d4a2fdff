/*
 * Swing frame for creating or editing one rubric, with a key field, a text field, a remedy filter
 * and a table of remedies showing original and new values, remarks and dates. Each constructor
 * sets repIndex and repIdent (the case constructor also sets caseRubricToChange) and then calls
 * initWindow. initWindow builds one RubricChangeValues row per shown remedy in a map keyed by
 * lower-case name. It then layers in, in this order, values from a comparison rubric, the public
 * rubric file, the edited rubric's own values and the case remarks, and hands the ordered rows to
 * RubricChangeTableModel. Filter typing calls the model's filterMedis, and OK passes key and text
 * to the model's okAction before closing. Every constructor increments the "cRubChange" user
 * property.
 */
package ch.steph.repui;

import ch.steph.apputil.MdiNormalFrame;
import ch.steph.apputil.StringResource;
import ch.steph.apputil.User;
import ch.steph.repdata.CaseRubric;
import ch.steph.repdata.RepDataPool;
import ch.steph.repdata.Rubric;
import ch.steph.repdata.RubricChangeValues;
import ch.steph.repmodel.RubricChangeTableModel;
import ch.steph.reputil.RepUtil;
import ch.steph.reputil.RubricPublicFile;
import ch.steph.reputil.RubricUtil;
import ch.steph.reputil.SearchUtil;
import ch.steph.util.FileCsv;
import ch.steph.util.IconUtil;
import ch.steph.util.Log;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Anlegen, Editieren einer Rubrik.
 */
public class RubricChange extends MdiNormalFrame {

  protected JScrollPane scrollPane;

  private static final long serialVersionUID = 1L;

  private RubricChangeTableModel rubricChangeTableModel;
  private RubricChangeTable rubricChangeTable;

  private CaseRubric caseRubricToChange;

  private int repIndex;

  private JTextField searchField;

  private String repIdent;
  private JTextField codeEl;
  private JTextField textEl;
  private String orgTitle;
  private boolean isNewRubric;

  /**
   * normal Rubric aufnehmen (edit )
   * 
   * @param s
   *          Title
   * @param dbEntryToChange
   *          zu aendernde Rubrik
   */
  public RubricChange(String s, Rubric dbEntryToChange) {
    super(true, s, 10, "change");
    // Only this constructor stores orgTitle, which setTitleText restores when the filter is empty.
    orgTitle = s;
    setFrameIcon(IconUtil.getImageIcon(this, "icon/jRepSmall.gif"));

    repIndex = User.instance().getActRepIndex();
    repIdent = dbEntryToChange.getRepIdent();
    // create shown Array
    String[] full = RepUtil.getFullMediArray();
    // Copies the rubric onto the full remedy array, so value index i lines up with full[i] when
    // initWindow walks shownMedis by position.
    Rubric dbNormalToChange = dbEntryToChange.getCopy(full);
    // The rubric from getOriginalRubric becomes the comparison rubric, copied onto the same array
    // so its values line up by the same index.
    Rubric dbPolarToChange = RepUtil.getOriginalRubric(dbEntryToChange);
    if (dbPolarToChange != null) {
      dbPolarToChange = dbPolarToChange.getCopy(full);
    }
    initWindow(dbNormalToChange, full, dbPolarToChange, null, null, true);

    // count Statistics
    User.instance().setProperty("cRubChange", User.instance().getProperty("cRubChange", 0) + 1);
  }

  /**
   * neue Rubric aufnehmen
   */
  public RubricChange(String s, int _repIndex, String _repIdent, String[] shownMedis) {
    super(true, s, 10, "change");
    setFrameIcon(IconUtil.getImageIcon(this, "icon/jRepSmall.gif"));
    repIndex = _repIndex;
    repIdent = _repIdent;
    // No entry and no case rubric, so initWindow marks this as a new rubric and generates a fresh
    // key.
    initWindow(null, shownMedis, null, null, null, true);

    // count Statistics
    User.instance().setProperty("cRubChange", User.instance().getProperty("cRubChange", 0) + 1);
  }

  /**
   * change any Rubric in CaseShow (or neuAuswahl)
   * 
   * @param s
   *          aufrufende CaseShow
   * @param _shownMedis
   * @param caseRubricToChange
   *          key part
   * @param newRub
   *          Text der neuen Rubrik
   * @param showPresetStart
   *          Mittel nach Namen sortiert anzeigen
   */
  public RubricChange(CaseShow s, int _repIndex, String[] _shownMedis, CaseRubric caseRubricToChange, String newRub,
      boolean showPresetStart) {
    super(true, StringResource.getString("case_rubric_new"), 10, "change");
    setFrameIcon(IconUtil.getImageIcon(this, "icon/jRepSmall.gif"));

    repIndex = _repIndex;
    // Prefix used if initWindow has to generate a new key because caseRubricToChange is null.
    repIdent = "MyRub";
    this.caseRubricToChange = caseRubricToChange;
    Rubric dbEntry = null;
    if (this.caseRubricToChange != null) {
      // The case rubric goes to initWindow as the comparison rubric, not as the edited entry, so
      // the key and text are read from caseRubricToChange instead.
      dbEntry = this.caseRubricToChange.getRubric();
    }

    // initWindow reads the caseRubricToChange field, so it must be assigned before this call.
    initWindow(null, _shownMedis, dbEntry, s, newRub, showPresetStart);

    // count Statistics
    User.instance().setProperty("cRubChange", User.instance().getProperty("cRubChange", 0) + 1);
  }

  /**
   * neue Rubrik mit vorgegebenen Werten
   */
  public RubricChange(String s, int _repIndex, String _repIdent, String newRub, String[] vals, int[] index) {
    super(true, s, 10, "change");
    setFrameIcon(IconUtil.getImageIcon(this, "icon/jRepSmall.gif"));
    repIndex = _repIndex;
    repIdent = _repIdent;

    initWindow(null, vals, null, null, null, true);
    // textEl exists only after initWindow; newRub must be non-empty because of charAt(0), e.g.
    // "kopfweh" becomes "Kopfweh".
    textEl.setText(Character.toUpperCase(newRub.charAt(0)) + newRub.substring(1));
    // Werte vorbelegen, hoechstens 9
    for (int i = 0; i < vals.length; i++) {
      if (index[i] > 0) {
        int n = index[i];
        if (n > 9) {
          n = 9;
        }
        rubricChangeTableModel.setNewValueForMedi(vals[i], "" + n);
      }
    }

    // count Statistics
    User.instance().setProperty("cRubChange", User.instance().getProperty("cRubChange", 0) + 1);
  }

  /**
   * Init Fenster
   * 
   * @param dbEntryToChange
   *          falls vorhanden, zu aendernde Rubrik
   * @param shownMedis
   *          array mit sichtbaren Mitteln
   * @param dbPolarToChange
   *          Originaldaten als Vergleich
   * @param show
   *          ob in CaseShow
   * @param newRub
   *          Text der neuen Rubrik
   * @param showPresetStart
   *          Mittel nach Namen sortiert anzeigen
   */
  private void initWindow(Rubric dbEntryToChange, String[] shownMedis, Rubric dbPolarToChange, CaseShow show,
      String newRub, boolean showPresetStart) {
    // Becomes true only in the branch with no edited entry and no case rubric, which tells
    // okAction to save the key counter.
    isNewRubric = false;
    // Editing is allowed only when the repertory file is not marked as edited externally; the flag
    // is passed to the table model.
    boolean isEditEnabled = !RepDataPool.getInstance().getRepFile(repIndex).isEditExtern();
    // 4 KeyListener for listing - text steuern
    KeyListener keyListener = new KeyListener() {
      public void keyTyped(KeyEvent e) {
        // nothing to do
      }

      public void keyPressed(KeyEvent e) {
        Log.write(5, this.getClass().getName(), e.paramString());
        mainKeyPressed(e);
      }

      public void keyReleased(KeyEvent e) {
        // nothing to do
      }
    };
    getContentPane().addKeyListener(keyListener);
    addKeyListener(keyListener);

    getContentPane().setLayout(new BorderLayout());
    // Buttons unten: Auswahl, Auswahl ohne Laden, Cancel
    JPanel up12methods_panel = new JPanel(new GridLayout(1, 2));
    // OK_button
    JButton bashButton = new JButton(StringResource.getString("button_select"));
    // Saves and reloads; okAction skips the reload when a case rubric is being changed.
    bashButton.addActionListener(e -> okAction(true));

    bashButton.setEnabled(true);
    bashButton.setMargin(new Insets(0, 0, 0, 0));
    up12methods_panel.add(bashButton);
    // Outside a CaseShow a second button saves without reloading.
    if (show == null) {
      JButton bashButtonNotRearrange = new JButton(StringResource.getString("button_select") + " ("
          + StringResource.getString("without_loading") + ")");
      bashButtonNotRearrange.addActionListener(e -> okAction(false));

      bashButtonNotRearrange.setEnabled(true);
      bashButtonNotRearrange.setMargin(new Insets(0, 0, 0, 0));
      up12methods_panel.add(bashButtonNotRearrange);
    }
    // 2. Cancel_button
    JButton cancelButton = new JButton(StringResource.getString("button_cancel"));
    cancelButton.addActionListener(e -> closeAction());
    cancelButton.setMargin(new Insets(0, 0, 0, 0));
    up12methods_panel.add(cancelButton);

    getContentPane().add(up12methods_panel, BorderLayout.SOUTH);

    JPanel lowPanel = new JPanel(new BorderLayout());
    getContentPane().add(lowPanel, BorderLayout.CENTER);
    lowPanel.addKeyListener(keyListener);

    JPanel lowUpPanel = new JPanel(new BorderLayout());
    lowUpPanel.addKeyListener(keyListener);
    lowPanel.add(lowUpPanel, BorderLayout.NORTH);

    JPanel lowUpLeftPanel = new JPanel(new BorderLayout());
    lowUpLeftPanel.addKeyListener(keyListener);
    lowUpPanel.add(lowUpLeftPanel, BorderLayout.WEST);

    lowUpLeftPanel.add(new JLabel("  Filter:"), BorderLayout.WEST);
    searchField = new JTextField(16);
    lowUpLeftPanel.add(searchField, BorderLayout.CENTER);
    // Every insert, remove or attribute change re-filters the table.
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

    searchField.addKeyListener(keyListener);
    // Arrow down in the filter field, without Ctrl or Alt, moves focus into the table at row 0,
    // column 3 (the value column).
    KeyListener theKeyListener = new KeyListener() {
      public void keyTyped(KeyEvent e) {/* nothing */}

      public void keyPressed(KeyEvent e) {
        if (!e.isConsumed() && !e.isControlDown() && !e.isAltDown()) {
          char theChar = e.getKeyChar();
          if (theChar == KeyEvent.CHAR_UNDEFINED || theChar == '\0') {
            int keyCode = e.getKeyCode();
            if (keyCode == KeyEvent.VK_DOWN || keyCode == KeyEvent.VK_KP_DOWN) {
              e.consume();
              rubricChangeTable.requestFocusInWindow();
              rubricChangeTable.changeSelection(0, 3, false, false);
            }
          }
        }
      }

      public void keyReleased(KeyEvent e) {/* nothing */}
    };
    searchField.addKeyListener(theKeyListener);

    // 3 codeEl (immer mit keyListener)
    String oldKeyInDB;
    String oldText = "";
    // Editing an existing rubric: the key is padded with spaces (okAction trims it) and stays
    // editable.
    if (dbEntryToChange != null) {
      oldKeyInDB = dbEntryToChange.getRubricKey();
      oldText = dbEntryToChange.getSimpleRubric();
      codeEl = new JTextField(" " + oldKeyInDB + " ");
      codeEl.setEditable(true);
      codeEl.addKeyListener(keyListener);

    } else {
      if (caseRubricToChange == null) {
        isNewRubric = true;
        // New key is repIdent plus a counter, e.g. "MyRub 5"; the loop advances the saved counter
        // until no rubric with "++" plus that key exists.
        oldKeyInDB = repIdent + " " + RepUtil.getSingleCounterForRubric(repIndex);
        // Key check logic
        Rubric theRubric = RepDataPool.getInstance().getRepFile(repIndex)
            .getRubricWithKey("++" + oldKeyInDB);
        while (theRubric != null) {
          // shift key number
          RepUtil.saveSingleCounterForRubric(repIndex);
          oldKeyInDB = repIdent + " " + RepUtil.getSingleCounterForRubric(repIndex);
          theRubric = RepDataPool.getInstance().getRepFile(repIndex)
              .getRubricWithKey("++" + oldKeyInDB);
        }

        if (newRub != null) {
          oldText = newRub;
        } else {
          oldText = "";
        }
      } else {
        oldKeyInDB = caseRubricToChange.getRubric().getRubricKey();
        oldText = caseRubricToChange.getRubric().getSimpleRubric();
      }
      codeEl = new JTextField(oldKeyInDB, 12);
      codeEl.addKeyListener(keyListener);
      // The key is read-only inside a CaseShow or when the rubric text was preset.
      if (show != null || newRub != null) {
        codeEl.setEditable(false);
      }
    }
    lowUpLeftPanel.add(codeEl, BorderLayout.EAST);

    // Lower-case keys let the public file and remark arrays find rows regardless of case; the
    // TreeMap also gives the name order used when showPresetStart is set.
    TreeMap<String, RubricChangeValues> rubricChangeValueMap = new java.util.TreeMap<String, RubricChangeValues>();

    // Stays true until a comparison rubric supplies original values; while true, later sources
    // also set the original value.
    boolean isNoBesteDB = true; // ok wenn keine orginaler
    // Stays true until the public file has lines for the key; while true, the final pass resets
    // each new value to the original.
    boolean isNoPublic = true; // ok wenn keine orginaler
    if (dbEntryToChange != null) {
      if (dbPolarToChange != null) {
        isNoBesteDB = false;
        for (int i = 0; i < shownMedis.length; i++) {
          // gehe durch die ganze Palette
          RubricChangeValues row = new RubricChangeValues(shownMedis[i], getSearchString(shownMedis[i]));
          // Only positive comparison values are shown; index i is valid because both arrays were
          // laid out over the same remedy array.
          if (dbPolarToChange.getValue(i) > 0) {
            row.setOrgValue("" + dbPolarToChange.getValue(i));
          }
          rubricChangeValueMap.put(row.getMedi().toLowerCase(), row);
        }
      }
    } else if (caseRubricToChange != null) {
      // In the case path, value positions come from the case result's remedy list, matched by name
      // ignoring case and starting at index 1, not from shownMedis order.
      if (User.instance().getCaseResult() != null) {
        String[] shownMedis1 = User.instance().getCaseResult().getMedisForRubric();
        if (dbPolarToChange != null) {
          isNoBesteDB = false;
          for (String s2 : shownMedis) {
            // gehe durch die ganze Palette
            if (s2 != null) {
              RubricChangeValues row = new RubricChangeValues(s2, getSearchString(s2));
              for (int ii = 1; ii < shownMedis1.length; ii++) {
                // nur ueber die vorhandenen!
                if (s2.toLowerCase().equals(shownMedis1[ii].toLowerCase())) {
                  if (dbPolarToChange.getValue(ii) > 0) {
                    row.setOrgValue("" + dbPolarToChange.getValue(ii));
                  }
                }
              }
              rubricChangeValueMap.put(row.getMedi().toLowerCase(), row);
            }
          }
        }
      }
    }
    // If no comparison rubric filled the map, every shown remedy gets an empty row.
    if (rubricChangeValueMap.size() == 0) {
      // test ob Initialisation erforderlich
      for (String element : shownMedis) {
        RubricChangeValues row = new RubricChangeValues(element, getSearchString(element));
        rubricChangeValueMap.put(row.getMedi().toLowerCase(), row);
      }

    }

    // check public rubric file
    String[] arrayDBEntry = RubricPublicFile.getPublicLinesStartingWithKey(repIndex, oldKeyInDB);
    if (arrayDBEntry != null) {
      isNoPublic = false;
      FileCsv tmp = new FileCsv();
      String[] medis = tmp.changeCSVtoArray(arrayDBEntry[0]);
      String[] values = tmp.changeCSVtoArray(arrayDBEntry[1]);
      String[] remarks = tmp.changeCSVtoArray(arrayDBEntry[2]);
      String[] dates = tmp.changeCSVtoArray(arrayDBEntry[3]);
      // now add to data-model
      for (int ii = 1; ii < medis.length; ii++) {
        RubricChangeValues row = rubricChangeValueMap.get(medis[ii].toLowerCase());
        if (row != null) {
          if (ii < values.length) {
            // A public value becomes the original only when there is no comparison rubric, but it
            // always becomes the new value.
            if (isNoBesteDB) {
              row.setOrgValue(values[ii]);
            }
            row.setNewValue(values[ii]);
          }
          if (ii < remarks.length) {
            row.setNewRemark(remarks[ii]);
          }
          if (ii < dates.length) {
            row.setNewDate(dates[ii]);
          }
        }
      }
    }

    // 6 Generierung Hintergrunddaten
    for (int ii = 0; ii < shownMedis.length; ii++) {
      String s2 = shownMedis[ii];
      if (s2 != null) {
        RubricChangeValues row = rubricChangeValueMap.get(s2.toLowerCase());
        if (row != null) {
          if (dbEntryToChange != null) {
            // korrektur Modus
            int value = dbEntryToChange.getValue(ii);
            if (value > 0) {
              String valString = "" + value;
              if (value > 9) {
                valString = "" + value / User.instance().getProperty("PolarFactor", 10);
              }
              if (isNoBesteDB) {
                row.setOrgValue(valString);
              }
              row.setNewValue(valString);
            }
          }
        }
      }
    }

    // check RemarkArray
    if (caseRubricToChange != null) {
      if (caseRubricToChange.getRemarkMedis() != null) {
        String[] medis = caseRubricToChange.getRemarkMedis();
        String[] remarks = caseRubricToChange.getRemarkArray();
        String[] dates = caseRubricToChange.getRemarkDates();
        // now add to data
        for (int ii = 1; ii < medis.length; ii++) {
          RubricChangeValues row = rubricChangeValueMap.get(medis[ii].toLowerCase());
          if (row != null) {
            if (ii < remarks.length) {
              row.setNewRemark(remarks[ii]);
            }
            if (ii < dates.length) {
              row.setNewDate(dates[ii]);
            }
          }
        }
      }
    }
    Iterator<String> iterator;
    List<String> orderedKeySet = null;
    // Rows are ordered by name when showPresetStart is set, otherwise in shownMedis order; names
    // with no row in the map are skipped.
    if (showPresetStart || shownMedis == null) {
      // ordered by Mediname
      iterator = rubricChangeValueMap.keySet().iterator();
    } else {
      // keep order of shown medis
      orderedKeySet = new java.util.ArrayList<String>();
      for (String aKeyValue : shownMedis) {
        orderedKeySet.add(aKeyValue);
      }
      iterator = orderedKeySet.iterator();
    }
    ArrayList<RubricChangeValues> rubricChangeValueList = new ArrayList<RubricChangeValues>();
    while (iterator.hasNext()) {
      String oneKey = iterator.next();
      if (oneKey != null) {
        RubricChangeValues rubricChangeValues = rubricChangeValueMap.get(oneKey.toLowerCase());
        if (rubricChangeValues != null) {
          // Without a public entry, every row starts with its new value equal to its original
          // value.
          if (isNoPublic) {
            rubricChangeValues.setNewValue(rubricChangeValues.getOrgValue());
          }
          rubricChangeValueList.add(rubricChangeValues);
        }
      }
    }

    // 7 Rubric-Text
    int posCasePanel = oldText.lastIndexOf("[");
    if (posCasePanel > 0) {
      oldText = oldText.substring(0, posCasePanel).trim();
    }
    textEl = new JTextField(oldText);
    textEl.setCaretPosition(oldText.length());
    textEl.addKeyListener(keyListener);
    lowUpPanel.add(textEl, BorderLayout.CENTER);

    // 9 Matrix-Table
    scrollPane = new JScrollPane();
    scrollPane.addKeyListener(keyListener);
    lowPanel.add(scrollPane, BorderLayout.CENTER);
    scrollPane.addKeyListener(keyListener);

    // The model owns the rows from here on, and filtering and saving go through it.
    rubricChangeTableModel = new RubricChangeTableModel(isEditEnabled, show, caseRubricToChange, rubricChangeValueList);
    rubricChangeTable = new RubricChangeTable(rubricChangeTableModel);
    rubricChangeTable.addKeyListener(keyListener);
    scrollPane.setViewportView(rubricChangeTable);

  }

  /**
   * search String aus ".medi.name0.name1."
   */
  private String getSearchString(String medi) {
    // With at least two short names the key is built from ".medi.name0.name1.", otherwise it is
    // the lower-case name; null stays null.
    if (medi != null) {
      String[] medKurz = RubricUtil.getMedNameForRubric(medi);
      if (medKurz != null && medKurz.length >= 2) {
        return SearchUtil.getSearchKey("." + medi + "." + medKurz[0] + "." + medKurz[1] + ".");
      } else {
        return medi.toLowerCase();
      }
    } else {
      return null;
    }
  }

  @Override
  public void requestFocus() {
    Log.write(5, this.getClass().getName(), "requestFocus ");
    if (textEl != null && textEl.isEditable()) {
      textEl.setCaretPosition(textEl.getText().length());
      textEl.requestFocus();
    } else if (searchField != null) {
      searchField.requestFocus();
    } else {
      super.requestFocus();
    }
  }

  public void mainKeyTyped(KeyEvent e) {
    // nothing to do
  }

  /**
   * ESC leert den Filter, Menue-Kuerzel werden weitergeleitet
   */
  public void mainKeyPressed(KeyEvent e) {
    // ESC (0x1B) clears the filter and focuses it; every key is then checked for a main menu
    // shortcut, and exceptions are only logged.
    try {
      // ESC
      if (!e.isConsumed() && !e.isControlDown() && !e.isAltDown()) {
        char c = Character.toUpperCase(e.getKeyChar());
        if (c == 0x1B) {
          // cancel
          e.consume();
          if (searchField.getText().length() > 0) {
            searchField.setText("");
          }
          searchField.requestFocus();
        }
      }
      // now check menu
      char ctrlChar = RepMainMenu.mainMenuGetCtrlChar(e);
      if (ctrlChar > 0) {
        RepMainMenu.mainMenuActionDone(e, ctrlChar);
      }
    } catch (Exception ex) {
      Log.write(2, this.getClass().getName(), "mainKey", ex);
    }
  }

  /**
   * Suchfeld Filter
   */
  private void searchFieldTextValueChanged(DocumentEvent event) {
    try {
      // After filtering, a non-empty filter shows the short names of the first visible remedy
      // (column 1) in the title.
      rubricChangeTableModel.filterMedis(searchField.getText());
      if (searchField.getText().length() > 0) {
        String[] medKurz = RubricUtil.getMedNameForRubric((String) rubricChangeTableModel.getValueAt(0, 1));
        if (medKurz != null && medKurz.length > 1) {
          setTitleText(medKurz[0] + " - " + medKurz[1]);
        } else {
          setTitleText(null);
        }
      } else {
        setTitleText(null);
      }
    } catch (Exception ex) {
      Log.write(2, this.getClass().getName(), "searchFieldTextValueChanged", ex);
    }
  }

  protected void setTitleText(String title) {
    // Null or empty restores orgTitle; otherwise the title is "jRep  " followed by the text.
    if (title != null && title.length() > 0) {
      this.setTitle("jRep  " + title);
    } else {
      this.setTitle(orgTitle);
    }
  }

  /**
   * write File and call search
   * 
   * @param doSearch
   *          nach dem Speichern neu laden
   */
  protected void okAction(boolean doSearch) {
    // The search is re-run only when no case rubric was changed, even if doSearch is true.
    boolean startSearch = doSearch && caseRubricToChange == null;
    try {
      String rubricText = textEl.getText().trim();
      if (rubricText.length() == 0) {
        // An empty text is replaced by the "menu_search" resource string, and an empty key by "xxx
        // 00000".
        rubricText = StringResource.getString("menu_search");
      }
      String rubricKey = codeEl.getText().trim();
      if (rubricKey.length() == 0) {
        rubricKey = "xxx 00000";
      }
      if (isNewRubric) {
        // Saving the counter for a new rubric means the next new rubric gets a different key.
        RepUtil.saveSingleCounterForRubric(repIndex);
      }
      rubricChangeTableModel.okAction(repIndex, rubricKey, rubricText, doSearch);
    } catch (Exception ex) {
      Log.write(3, this.getClass().getName(), "okAction", ex);
      return;
    }
    // Runs only when saving succeeded. Otherwise the frame stays open with the user's edits.
    closeAction();
    if (startSearch) {
      RepMainFrame.getRepInstance().searchAgain();
    }
  }

}
