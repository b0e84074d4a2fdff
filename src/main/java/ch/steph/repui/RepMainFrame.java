/*
 * Main MDI window of the repertory program: it builds the menu bar, creates the standing internal
 * windows when first shown, and routes each menu action to the internal window that is currently
 * selected. The optional search and compare windows are kept in fields that stay null until first
 * opened; remove() nulls them again, and findSelectedRubric and similar dispatchers check them in
 * a fixed order before falling back to the main rubric input. The case display, the per-user case
 * result in User and the title text are shared by most actions. Menu enabling is computed later on
 * the Swing event thread, and repeated requests are merged into one run. Startup loading,
 * directory sync and an hourly tool check run on background threads, and setWaitingTextDoExit
 * shows their progress in the window title.
 */
package ch.steph.repui;

import ch.steph.apputil.InfoBox;
import ch.steph.apputil.MdiMainFrame;
import ch.steph.apputil.ScreenUtil;
import ch.steph.apputil.StringResource;
import ch.steph.apputil.User;
import ch.steph.apputil.VersionHint;
import ch.steph.rep.CaseResult;
import ch.steph.rep.MasterProp;
import ch.steph.rep.Rep;
import ch.steph.rep.ToolData;
import ch.steph.repdata.CaseRubric;
import ch.steph.repdata.FileSynch;
import ch.steph.repdata.RepDataPool;
import ch.steph.repdata.Rubric;
import ch.steph.repform.BuildForm;
import ch.steph.reputil.HelpUtil;
import ch.steph.reputil.MmMedis;
import ch.steph.reputil.MmUtil;
import ch.steph.reputil.NoteUtil;
import ch.steph.reputil.PatientUtil;
import ch.steph.reputil.RepUtil;
import ch.steph.reputil.RubricChangeFile;
import ch.steph.reputil.RubricOwnFile;
import ch.steph.reputil.RubricPublicFile;
import ch.steph.reputil.RubricShowUtil;
import ch.steph.reputil.RubricUtil;
import ch.steph.reputil.SuperUserActions;
import ch.steph.servrep.BrowseHtm;
import ch.steph.servrep.GetServlet;
import ch.steph.util.Constants;
import ch.steph.util.CryptBase64Service;
import ch.steph.util.CryptHexService;
import ch.steph.util.DesktopUtils;
import ch.steph.util.FileCsvKey;
import ch.steph.util.FileLn;
import ch.steph.util.FileProcSync;
import ch.steph.util.FileProcedures;
import ch.steph.util.GetDataFile;
import ch.steph.util.Log;
import ch.steph.util.MemCache;
import ch.steph.util.StartEkit;
import ch.steph.util.StartRtfProcessor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.Locale;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

/**
 * Interface to User
 */
public class RepMainFrame extends MdiMainFrame
{
  static private final long serialVersionUID = 1L;

  /**
   * Source tag passed to every Log.write call in this class.
   */
  static final private String CLASS_NAME = "ch.steph.repui.RepMainFrame";

  /**
   * The main rubric input window, created in setVisible(true); many actions dereference it without
   * a null check, so they need the frame to have been shown first.
   */
  private InputRubr inputRubr = null;
  /**
   * Optional value-search window: created on first use by searchByValue, brought to front while
   * open, and reset to null by remove() when closed.
   */
  private InputValue inputValue = null;
  /**
   * Optional remedy-compare window, managed like inputValue through compareMediAction and
   * remove().
   */
  private MediCompare compareRubric = null;
  /**
   * Optional all-repertory search window, created by searchAllRep and cleared by remove().
   */
  private InputAll inputAll = null;
  /**
   * Case display; optionAction and regAction can swap it for a new instance, so callers should
   * always read the field rather than keep their own copy.
   */
  protected CaseShow caseShow;
  private MultiFrame multiFrame;
  private RubricShow rubricShow;
  /**
   * Created in setVisible(true); toolMainCheck dereferences it, so no action that calls
   * toolMainCheck may run before that.
   */
  private ToolData toolData;
  /**
   * Created in additionalLoadAction and used by the hourly timer thread started there.
   */
  private VersionHint versionHint;

  /**
   * True while the title shows the default text; toolMainCheck only redraws the title then, so a
   * custom or waiting text stays in place.
   */
  private boolean noAddonText = true;
  /**
   * Set once exit begins; setWaitingTextDoExit returns it so long loading steps can stop early.
   */
  private boolean exitLongThreads = false;

  public RepMainFrame()
  {
    // The superclass is built first, because getLookAndFeelMenu comes from it and RepMainMenu gets
    // this frame for its callbacks.
    super();
    setJMenuBar(new RepMainMenu(this, getLookAndFeelMenu()));
    Log.write(5, CLASS_NAME, "Constructor end");
  }

  public static RepMainFrame getRepInstance()
  {
    // The cast assumes the superclass singleton was created as a RepMainFrame; any other instance
    // type would raise ClassCastException.
    return (RepMainFrame) getInstance();
  }

  @Override
  public void setVisible(boolean b)
  {
    // The superclass shows the window first; the setup below runs only when it becomes visible.
    super.setVisible(b);
    if (b) {
      Log.write(5, CLASS_NAME, "setVisible");
      // Tool data must exist before toolMainCheck or setMainTitle(null), which read the
      // registration string.
      toolData = new ToolData(getInstance().getMainFrame());
      ToolData.checkOk(1, 0);
      toolData.checkTool();
      setMainTitle(null);
      // Patient root and list start loading on a background thread while the windows below are
      // built.
      startEarlyBackgroundJobs();

      inputRubr = new InputRubr();
      addAndSelect(inputRubr);
      // The rubric input is registered as the main top window, the fallback that checkAndGetFocus
      // and similar calls return to.
      setMainTopWindow(inputRubr);
      rubricShow = new RubricShow(false);
      add(rubricShow);

      multiFrame = new MultiFrame();
      getInstance().add(multiFrame);
      // A fresh case result bound to the multi-frame is created before CaseShow, which works on
      // User's case result.
      User.instance().getNewCaseResult(multiFrame);
      caseShow = new CaseShow();
      add(caseShow);
      // Runs the full new-case sequence now that caseShow exists, so menus and windows start in a
      // consistent state.
      newCaseAction();

      // A pending file name held in Rep.loadFileName is loaded once and then cleared, so a later
      // setVisible(true) does not load it again.
      if (Rep.loadFileName != null) {
        caseShow.loadFile(Rep.loadFileName);
        Log.write(5, this.getClass().getName(),
            "Load File: " + Rep.loadFileName);
        Rep.loadFileName = null;
      }
    } // if b
    // Runs for both true and false; the help window opens only the first time for a user profile,
    // because the flag is stored before helpAction is called.
    if (!User.instance().getProperty("HelpShowed", false)) {
      User.instance().setProperty("HelpShowed", true);
      helpAction();
    }
    // Start counter kept in user properties; it grows on every setVisible call, hiding included.
    User.instance().setProperty("cStarted",
        User.instance().getProperty("cStarted", 0) + 1);
    // Passes a point in time 900 ms from now to the superclass end timer.
    startEndTimer(System.currentTimeMillis() + 900L);
    // Deferred to the event queue so it runs after the window setup already queued; a null rubric
    // makes setMainRubric show the start rubric of the active repertory.
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run()
      {
        RepMainFrame.getRepInstance().setMainRubric(null);
      }
    });
    Log.write(5, CLASS_NAME, "setVisible end");
  }

  /**
   * Written by setMainTitle on the calling thread and read later by the queued runnable, so when
   * calls come in quick succession the last text written is the one shown.
   */
  private String titleText = "";

  /**
   * set Title alternative with null
   */
  private void setMainTitle(String s)
  {
    String version = ch.steph.util.Constants.getVersion();
    if (s == null || s.length() == 0) {
      noAddonText = true;
      titleText = "jRep " + version + "  " + ToolData.getRegString();
    } else {
      noAddonText = false;
      titleText = "jRep " + version + "  " + s;
    }
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run()
      {
        getMainFrame().setTitle(titleText);
      }
    });
  }

  @Override
  public void additionalExitAction()
  {
    super.additionalExitAction();
    // Flag read by setWaitingTextDoExit so loading steps can learn that exit has begun.
    exitLongThreads = true;
  }

  /**
   * from MdiMainFrame - Overwrites.
   */
  @Override
  public void remove(JInternalFrame frame)
  {
    // Clearing the matching field makes the next search or compare action build a new window
    // instead of bringing a closed one to the front.
    super.remove(frame);
    if (frame instanceof InputValue)
      inputValue = null;
    if (frame instanceof InputAll)
      inputAll = null;
    if (frame instanceof MediCompare)
      compareRubric = null;
  }

  public void checkCaseShowChanged() throws Exception
  {
    // No-op until caseShow exists; otherwise may ask the user about unsaved case data and throw.
    if (caseShow != null)
      caseShow.checkDataChanged(CaseShow.BoxDef.STANDARD);
  }

  public void checkAndGetFocus()
  {
    // Without the rubric input window, focus returns to the window the superclass last recorded as
    // top.
    if (inputRubr == null)
      selectLastTopWindow();
    else {
      selectFrame(inputRubr);
      inputRubr.requestFocus();
    }
  }

  /**
   * Closes any open modal internal frame before a menu action runs; a failure is only logged, so
   * the action still goes ahead.
   */
  private void preMenuAction()
  {
    try {
      closeMdiModalFrame();
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "preMenuAction", e);
    }
  }

  // ========= begin actions =============

  public void newCaseAction() // finally new initialized
  {
    // The order matters: unsaved data is checked (and possibly saved) before the case result is
    // replaced, then the case view is reset, menus are recomputed from the new empty state, and
    // only then is the input window told. At startup caseShow may be null, and then only the menu
    // and input steps run.
    preMenuAction();
    try {
      if (caseShow != null) {
        caseShow.checkDataChanged(CaseShow.BoxDef.STANDARD);
        User.instance().getNewCaseResult(multiFrame);
        caseShow.newCaseAction();
      }
      setMenuEnables(null);
      if (inputRubr != null)
        inputRubr.newCaseAction();
      if (caseShow != null)
        caseShow.focusToParent();
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "newCaseAction", e);
    }
  }

  public void loadAction()
  {
    preMenuAction();
    try {
      // The tool check runs before loading; loadFileAction below skips it.
      toolMainCheck();
      caseShow.loadCase();
      checkAndGetFocus();
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "loadAction", e);
    }
  }

  /**
   * Loads the given path directly into the case display, without a file chooser or a tool check;
   * errors are logged under the "loadAction" tag.
   */
  public void loadFileAction(String s)
  {
    preMenuAction();
    try {
      caseShow.loadFile(s);
      checkAndGetFocus();
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "loadAction", e);
    }
  }

  public void saveAction(boolean saveAs)
  {
    preMenuAction();
    try {
      toolMainCheck();
      // Saving is skipped when the case result has no rows, but focus is restored in either case.
      if (User.instance().getCaseResultLength() > 0)
        caseShow.saveCase(saveAs);
      checkAndGetFocus();
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "saveAction", e);
    }
  }

  /**
   * Uses the patient-list variant of the unsaved-data check and skips preMenuAction, so any open
   * modal frame stays open.
   */
  public void saveCheckActionFromPatList()
  {
    try {
      caseShow.checkDataChanged(CaseShow.BoxDef.PATLIST);
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "saveAction", e);
    }
  }

  public void saveResultAction()
  {
    preMenuAction();
    try {
      toolMainCheck();
      // Like saveAction, only a non-empty case result is written.
      if (User.instance().getCaseResultLength() > 0)
        caseShow.saveResult();
      checkAndGetFocus();
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "saveResultAction", e);
    }
  }

  public void patientAction()
  {
    preMenuAction();
    try {
      // With no data path, the user is told and the options box opens; the method then continues
      // even if no path was set.
      if (GetDataFile.getDataPath() == null) {
        JOptionPane.showInternalMessageDialog(getDesktop(),
            StringResource.getString("message_define_datapath"), "jRep",
            JOptionPane.INFORMATION_MESSAGE);
        optionAction();
      }
      // The patient box opens only if patient handling is active. addAndSelectModal returns false
      // when another modal window already holds the desktop, and the new box is then disposed
      // unused.
      if (PatientUtil.isPatientActive()) {
        PatientBox patientBox = new PatientBox();
        if (!addAndSelectModal(patientBox)) {
          patientBox.dispose();
          Log.write(5, this.getClass().getName(),
              "no patient, because other modal window");
        }
      }
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "patientAction", e);
    }
  }

  /**
   * Same flow as patientAction, but opens the web box; errors are logged under the patientAction
   * tag.
   */
  public void webAction()
  {
    preMenuAction();
    try {
      if (GetDataFile.getDataPath() == null) {
        JOptionPane.showInternalMessageDialog(getDesktop(),
            StringResource.getString("message_define_datapath"), "jRep",
            JOptionPane.INFORMATION_MESSAGE);
        optionAction();
      }
      if (PatientUtil.isPatientActive()) {
        WebBox webBox = new WebBox();
        if (!addAndSelectModal(webBox)) {
          webBox.dispose();
          Log.write(5, this.getClass().getName(),
              "no patient, because other modal window");
        }
      }
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "patientAction", e);
    }
  }

  public void printResultAction()
  {
    preMenuAction();
    try {
      // The print counter is incremented before the empty-case test, so it also counts attempts
      // that print nothing.
      User.instance().setProperty("cPrinted",
          User.instance().getProperty("cPrinted", 0) + 1);
      if (User.instance().getCaseResultLength() > 0)
        caseShow.printResultAction(ToolData.getRegString());
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "saveResultAction", e);
    }
  }

  // ==================== Search/Show/... ======================================

  public void newSearchAction()
  {
    preMenuAction();
    try {
      if (compareRubric != null && compareRubric.isSelected())
        ;
      else if (inputValue != null && inputValue.isSelected())
        ;
      else {
        if (inputAll != null && inputAll.isSelected())
          inputAll.newSearchAction();
        else
          inputRubr.newSearchAction(true);
      }
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "newSearchAction", e);
    }
  }

  /**
   * Always goes to the main input window, whichever window is selected.
   */
  public void oldSearchAction()
  {
    preMenuAction();
    try {
      inputRubr.oldSearchAction();
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "oldSearchAction", e);
    }
  }

  /**
   * Same precedence as newSearchAction; here the value-search window handles show itself, and only
   * the compare window ignores it.
   */
  public void showAction()
  {
    preMenuAction();
    try {
      if (compareRubric != null && compareRubric.isSelected())
        ;
      else if (inputValue != null && inputValue.isSelected())
        inputValue.showAction();
      else if (inputAll != null && inputAll.isSelected())
        inputAll.showAction();
      else
        inputRubr.showAction();
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "showAction", e);
    }
  }

  /**
   * Adds the selected rubric of the active search window to the case result; unlike most actions
   * it does not close modal frames first.
   */
  public void selectAction()
  {
    try {
      if (compareRubric != null && compareRubric.isSelected())
        compareRubric.selectForCaseResult();
      else if (inputValue != null && inputValue.isSelected())
        inputValue.selectForCaseResult();
      else if (inputAll != null && inputAll.isSelected())
        inputAll.selectForCaseResult();
      else
        inputRubr.selectForCaseResult();
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "selectAction", e);
    }
  }

  /**
   * hierarchic selection only in the main input window
   */
  public void selectHierarchic()
  {
    // Each optional search window swallows the action when selected, so only the main input does
    // hierarchic selection.
    try {
      if (compareRubric != null && compareRubric.isSelected())
        ;
      else if (inputValue != null && inputValue.isSelected())
        ;
      else if (inputAll != null && inputAll.isSelected())
        ;
      else
        inputRubr.selectHierarchic(true);
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "selectHierarchic", e);
    }
  }

  /**
   * Same dispatch as selectHierarchic, but adds the hierarchy to the case result.
   */
  public void selectHierarchicForCaseResult()
  {
    try {
      if (compareRubric != null && compareRubric.isSelected())
        ;
      else if (inputValue != null && inputValue.isSelected())
        ;
      else if (inputAll != null && inputAll.isSelected())
        ;
      else
        inputRubr.selectHierarchicForCaseResult();
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "selectHierarchicForCaseResult", e);
    }
  }

  /**
   * find Rubric, take care of all possible windows
   * 
   * @return selected Rubric
   */
  private Rubric findSelectedRubric()
  {
    Rubric selectedRubric;
    if (compareRubric != null && compareRubric.isSelected())
      selectedRubric = compareRubric.getSelectedRubric();
    else if (inputValue != null && inputValue.isSelected())
      selectedRubric = inputValue.getSelectedRubric();
    else if (inputAll != null && inputAll.isSelected())
      selectedRubric = inputAll.getSelectedRubric();
    else
      selectedRubric = inputRubr.getSelectedRubric();
    return selectedRubric;
  }

  public void exportRubricAction()
  {
    preMenuAction();
    try {
      Rubric selectedRubric = findSelectedRubric();
      if (selectedRubric != null) {
        // exportRubric returns lines to show, or null when there is nothing to report, in which
        // case no dialog appears.
        String[] message = RubricUtil.exportRubric(
            getMainFrame().getToolkit(), selectedRubric);
        if (message != null)
          JOptionPane.showInternalMessageDialog(getDesktop(), message,
              "jRep", JOptionPane.INFORMATION_MESSAGE);
      }
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "exportRubricAction", e);
    }
  }

  /**
   * Same dispatch pattern; a selected compare window makes this a no-op.
   */
  public void copyToClipboard()
  {
    try {
      if (compareRubric != null && compareRubric.isSelected())
        ;
      else if (inputValue != null && inputValue.isSelected())
        inputValue.copyToClipboard();
      else if (inputAll != null && inputAll.isSelected())
        inputAll.copyToClipboard();
      else
        inputRubr.copyToClipboard();
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "copyToClipboard", e);
    }
  }

  // =============== change Rubric ==================================

  public void changeActRubric()
  {
    preMenuAction();
    try {
      Rubric selectedRubric = findSelectedRubric();
      if (selectedRubric != null) {
        addAndSelect(new RubricChange(StringResource.getString("rep_change"),
            selectedRubric));
      }
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "changeActRubric", e);
    }
  }

  protected void newRubric()
  {
    preMenuAction();
    try {
      toolMainCheck();
      // The repository id comes from the header of the active repertory index; the editor starts
      // empty with the full remedy list.
      String repId = RepDataPool.getInstance()
          .getRepHeader(User.instance().getActRepIndex()).getRepId();
      addAndSelect(
          new RubricChange(StringResource.getString("rep_new"),
              User.instance().getActRepIndex(), repId, RepUtil.getFullMediArray()));
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "newRubric", e);
    }
  }

  /**
   * Variant that fills the editor with the given rubric text, remedy names and their indices.
   */
  protected void newRubric(String rubrik, String[] newMediArray, int[] mediIndex)
  {
    preMenuAction();
    try {
      toolMainCheck();
      String repId = RepDataPool.getInstance()
        .getRepHeader(User.instance().getActRepIndex()).getRepId();
      addAndSelect(
          new RubricChange(StringResource.getString("rep_new"),
              User.instance().getActRepIndex(), repId, rubrik, newMediArray, mediIndex));
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "newRubric", e);
    }
  }

  public void deleteRubric()
  {
    preMenuAction();
    try {
      // showConfirmDialog returns 0 for YES_OPTION, so only an explicit yes deletes.
      if (JOptionPane.showConfirmDialog(this,
        StringResource.getString("rep_deleteconfirm"),
          StringResource.getString("rep_delete"), JOptionPane.YES_NO_OPTION) == 0) {
        Rubric selectedRubric = findSelectedRubric();
        if (selectedRubric != null) {
          String rubricKey = selectedRubric.getRubricKey();
          int actRepIndex = User.instance().getActRepIndex();
          // The own-file entry is removed only for repertories not edited externally; the
          // public-file entry is always removed. Afterwards the change file is checked and the
          // repertory reloaded, so the search that follows sees the updated data.
          if (!RepDataPool.getInstance().getRepFile(actRepIndex).isEditExtern())
            RubricOwnFile.deleteRubric(actRepIndex, rubricKey);
          RubricPublicFile.deleteInPublicFile(actRepIndex, rubricKey);
          RubricChangeFile.checkFileChanged(actRepIndex);
          RepDataPool.getInstance().reloadRepFile(actRepIndex);
        } // rubric
        // Runs after any confirmed delete, even when no rubric was selected.
        searchAgain();
      }
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "deleteRubric", e);
    }
  }

  /** get all medis from caseResult */
  private String[] getCaseMedis()
  {
    CaseResult caseResult = User.instance().getCaseResult();
    String[] medis = new String[caseResult.getColumnCount() - 1];
    for (int i = 1; i < caseResult.getColumnCount(); i++) {
      medis[i - 1] = caseResult.getValueAt(0, i);
    }
    return medis;
  }

  /**
   * with rubric text; medis for CaseResult
   */
  public void newCaseRubric(String rubric)
  {
    preMenuAction();
    try {
      // The editor gets only the remedies already in the case, no existing rubric, the given text,
      // and false for the all-remedies flag.
      addAndSelect(new RubricChange(caseShow, User.instance()
          .getActRepIndex(), getCaseMedis(), null, rubric, false));
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "newRubric", e);
    }
  }

  protected void newCaseRubricAll()
  {
    preMenuAction();
    try {
      // Same editor, but offers the full remedy list and passes true for the all-remedies flag.
      addAndSelect(new RubricChange(caseShow, User.instance()
          .getActRepIndex(), RepUtil.getFullMediArray(), null, null, true));
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "newRubric", e);
    }
  }

  protected void caseShowDeleteRowAction()
  {
    preMenuAction();
    try {
      // Removes the current row of the case display.
      caseShow.deleteRow();
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "caseShowDeleteRowAction", e);
    }
  }

  /**
   * Works only with a non-empty case and a selected case row. allMedis picks the full remedy list;
   * otherwise the case's own remedies are used, sorted.
   */
  public void changeCaseRubric(boolean allMedis)
  {
    preMenuAction();
    try {
      if (User.instance().getCaseResultLength() > 0) {
        CaseRubric rubric = caseShow.getActRubric();
        if (rubric != null) {
          String[] medis;
          if (allMedis)
            medis = RepUtil.getFullMediArray();
          else
            medis = User.instance().getCaseResult().getMedisSorted();
          addAndSelect(new RubricChange(caseShow, User.instance()
              .getActRepIndex(), medis, rubric, null, allMedis));
        }
      }
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "newRubric", e);
    }
  }

  protected void caseShowMoveRowUpAction()
  {
    try {
      // Row move and the following edit helpers skip preMenuAction, so modal frames stay open.
      caseShow.moveRowUp();
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "caseShowMoveRowUpAction", e);
    }
  }

  protected void caseShowMoveRowDownAction()
  {
    try {
      caseShow.moveRowDown();
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "caseShowMoveRowDownAction", e);
    }
  }

  protected void caseShowDoubleRubricAction()
  {
    try {
      caseShow.doubleRubric();
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "caseShowDoubleRubricAction", e);
    }
  }

  protected void caseShowDivRubricRowAction()
  {
    try {
      caseShow.divRubric();
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "caseShowDivRubricRowAction", e);
    }
  }

  public void joinAction()
  {
    preMenuAction();
    try {
      // Joins rows in the case display; errors are logged under the caseShowJoinAction tag.
      caseShow.joinAction();
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "caseShowJoinAction", e);
    }
  }

  public void caseShowCopyToClipboard()
  {
    try {
      // Copies the case table to the clipboard.
      caseShow.copyToClipboard();
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "caseShowCopyToClipboard", e);
    }
  }

  public void caseShowSortAgain(String repLabel)
  {
    try {
      // Only with a case display and at least one result row; the input window title becomes
      // "jRep" plus the given label, then the case is re-sorted.
      if (caseShow != null && User.instance().getCaseResultLength() > 0) {
        inputRubr.setTitle("jRep" + repLabel);
        caseShow.sortAgain();
      }
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "caseShowSortAgain", e);
    }
  }

  /** sort and show */
  public void sortByRubricAction()
  {
    try {
      // Sorts the case display by rubric.
      caseShow.sortByRubric();
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "sortByRubricAction", e);
    }
  }

  public void sortByPolarAction()
  {
    try {
      // Sorts the case display by polarity.
      caseShow.sortByPolar();
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "sortByPolarAction", e);
    }
  }

  public void caseShowBuildRatingAndSortAgain()
  {
    try {
      // Rebuilds ratings only when a case display exists and has rows.
      if (caseShow != null && User.instance().getCaseResultLength() > 0)
        caseShow.buildRatingAndSortAgain();
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "caseShowBuildRatingAndSortAgain", e);
    }
  }

  public void filterAction(String repPattern)
  {
    preMenuAction();
    try {
      // Passes the repertory pattern to the case display's filter.
      caseShow.filterAction(repPattern);
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "filterAction", e);
    }
  }

  /**
   * Picks the remedy list for a new materia-medica window. A null medi gives the title "MM-Info"
   * and the full MmMedis list. Otherwise the title is medi, and when the case display is selected
   * and has more than one column the list mirrors row 0 with an empty slot 0; e.g. 3 columns give
   * ["", a, b]. In all other cases the full MmMedis list is used.
   */
  public void newMedicaFrameAction(String medi)
  {
    preMenuAction();
    try {
      String repName = medi;
      String[] medicaMedis = null;
      if (medi == null) {
        repName = "MM-Info";
        medicaMedis = MmMedis.getMediArray();
      }
      if (medicaMedis == null) {
        if (caseShow != null && caseShow.isSelected()) {
          CaseResult caseResult = User.instance().getCaseResult();
          if (caseResult.getColumnCount() > 1) {
            medicaMedis = new String[caseResult.getColumnCount()];
            for (int i = 1; i < caseResult.getColumnCount(); i++)
              medicaMedis[i] = caseResult.getValueAt(0, i);
            medicaMedis[0] = "";
          }
        }
        if (medicaMedis == null)
          medicaMedis = MmMedis.getMediArray();
      }
      addAndSelect(new SearchMedica(repName, true, medicaMedis));
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "newMedicaFrameAction", e);
    }
  }

  public void searchByValue()
  {
    preMenuAction();
    try {
      // Only one value-search window at a time: opened on first use, brought forward afterwards.
      if (inputValue == null) {
        inputValue = new InputValue(User.instance().getActRepIndex());
        addAndSelect(inputValue);
      } else {
        inputValue.toFront();
        selectFrame(inputValue);
      }
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "searchMedStart", e);
    }
  }

  public void searchAllRep()
  {
    preMenuAction();
    try {
      // The menu item is enabled in repLoadDone, so this does nothing until all repertories have
      // loaded. The new window starts with the main input's current search text.
      if (RepMainMenu.searchInAllRep.isEnabled()) {
        if (inputAll == null) {
          inputAll = new InputAll(inputRubr.getSearchString());
          addAndSelect(inputAll);
        } else {
          inputAll.toFront();
          selectFrame(inputAll);
        }
      }
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "searchAllRep", e);
    }
  }

  protected void compareMediAction()
  {
    preMenuAction();
    try {
      // Single compare window, opened on first use and brought forward afterwards.
      if (compareRubric == null) {
        compareRubric = new MediCompare(User.instance().getActRepIndex());
        addAndSelect(compareRubric);
      } else {
        compareRubric.toFront();
        selectFrame(compareRubric);
      }
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "compareMediAction", e);
    }
  }

  public void rubricAction()
  {
    try {
      // Opens a separate rubric window for the selected rubric; no modal frames are closed first.
      Rubric selectedRubric = findSelectedRubric();
      if (selectedRubric != null) // no modal window !
        newRubricWindowAction(selectedRubric);
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "rubricAction", e);
    }
  }

  public void resultAction()
  {
    try {
      // Hands focus to the case display.
      caseShow.checkAndGetFocusFromMain();
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "resultAction", e);
    }
  }

  public void medicaDynaAction()
  {
    try {
      // Reactivates the materia-medica windows held by the multi-frame.
      if (multiFrame != null)
        multiFrame.activateWindows();
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "medicaDynaAction", e);
    }
  }

  // ===================== analyse    =========================================

  public void formBuilderAction()
  {
    preMenuAction();
    try {
      // Same data-path prompt as patientAction; the form builder opens even if the path is still
      // unset afterwards.
      if (GetDataFile.getDataPath() == null) {
        JOptionPane.showInternalMessageDialog(getDesktop(),
            StringResource.getString("message_define_datapath"), "jRep",
            JOptionPane.INFORMATION_MESSAGE);
        optionAction();
      }
      BuildForm buildForm = new BuildForm();
      if (!addAndSelectModal(buildForm)) {
        buildForm.dispose();
        Log.write(5, this.getClass().getName(),
            "no formBuild, because other modal window");
      }
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "formBuilderAction", e);
    }
  }

  public void formSelectAction()
  {
    preMenuAction();
    try {
      // The return value of addAndSelectModal is ignored, so a chooser refused because of another
      // modal window is not disposed here.
      addAndSelectModal(new FormChooserBox());
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "formSelectAction", e);
    }
  }

  /** import single sheets */
  private static FileFilter formFileFilter = new FileFilter() {
    @Override
    public boolean accept(File f)
    {
      if (f.isDirectory())
        return true;
      String s = f.getName().toLowerCase();
      return s.endsWith(".asc");
    }

    /**
     * The description of this filter
     */
    @Override
    public String getDescription()
    {
      return "jRep   *.asc";
    }
  };

  @SuppressWarnings("ResultOfMethodCallIgnored")
  public void formImportAction(String title)
  {
    preMenuAction();
    try {
      JFileChooser fc = new JFileChooser();
      fc.addChoosableFileFilter(formFileFilter);
      fc.setFileFilter(formFileFilter);
      fc.setDialogTitle(title);
      File dir = FileProcedures.getFile(User.instance().getProperty("webImportDir", ""));
      fc.setCurrentDirectory(dir);
      if (fc.showOpenDialog(getInstance().getDesktop()) == JFileChooser.APPROVE_OPTION) {
        File file = fc.getSelectedFile();
        User.instance().setProperty("webImportDir", fc.getCurrentDirectory().getAbsolutePath());
        InputStream is = new FileInputStream(file);
        int nRead;
        byte[] data = new byte[1024];
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // read returns -1 at end of stream, which ends the loop; each chunk holds at most 1024
        // bytes.
        while ((nRead = is.read(data, 0, 1024)) >= 0) {
          buffer.write(data, 0, nRead);
        }
        byte[] dataRead = buffer.toByteArray();
        is.close();
        buffer.close();
        if (dataRead.length > 0) {
          // The bytes are turned into text with the platform default charset.
          String dataString = new String(dataRead, 0, dataRead.length);
          String decrypt = "";
          // A decoding failure is treated as an empty result, so the hex decoder below is tried
          // next.
          try {
            CryptBase64Service to64 = CryptBase64Service.getInstance("IMPORT_KEY_PLACEHOLDER");
            decrypt = to64.decryptFromString(dataString);
          } catch (Exception e) {
            decrypt = "";
          }
          // The hex decoder is the fallback when the Base64 decoder fails or yields nothing.
          if (decrypt.length() == 0) {
            try {
              CryptHexService to64 = CryptHexService.getInstance("IMPORT_KEY_PLACEHOLDER");
              decrypt = to64.decryptFromString(dataString);
            } catch (Exception e) {
              decrypt = "";
            }
          }
          if (decrypt.length() > 0) {
            FileLn decryptFile = new FileLn();
            String importPatDir = "";
            String importFileName = "";
            String importKind = "form";
            // Header lines are "#2 " file name, "#3 " patient folder and "#4 " import kind;
            // substring(3) drops the marker and the separator, so "#2 Visit" gives "Visit". Other
            // lines starting with "#" are skipped, and all remaining lines form the body.
            decryptFile.openReadWithInputString(decrypt);
            StringBuilder readConsultation = new StringBuilder();
            String actLine = decryptFile.readLn();
            while (actLine != null) {
              if (actLine.startsWith("#2"))
                importFileName = actLine.substring(3);
              else if (actLine.startsWith("#3"))
                importPatDir = actLine.substring(3);
              else if (actLine.startsWith("#4"))
                importKind = actLine.substring(3);
              else if (!actLine.startsWith("#"))
                readConsultation.append(actLine).append('\n');
              actLine = decryptFile.readLn();
            }
            // A form import needs a patient folder and a file name without any directory part; a
            // missing kind defaults to "form".
            if ("form".equals(importKind) && importPatDir.length() > 0
                && isPlainFileName(importFileName)) {
              // When the folder exists, it becomes the active patient folder, old .repp and .repa
              // files of that name are deleted, and the body is written as a new .repp file. The
              // patient dialog is queued in any case, so it opens after this action returns.
              if (FileProcedures.exists(importPatDir)) {
                PatientUtil.setActPatDir(importPatDir);
                FileProcSync.delete(importPatDir, importFileName + ".repp");
                FileProcSync.delete(importPatDir, importFileName + ".repa");
                FileLn importFile = GetDataFile.getFormFileWr(
                    FileProcedures.addDirName(PatientUtil.getActPatDir(), importFileName + ".repp"));
                if (importFile.isOpenWrite()) {
                  importFile.write(readConsultation.toString());
                  importFile.close();
                }
                FileProcSync.delete(file.getAbsolutePath());
              }
              SwingUtilities.invokeLater(RepMainFrame.this::patientAction);
            } else if ("case".equals(importKind)) {
              caseShow.checkDataChanged(CaseShow.BoxDef.STANDARD);
              caseShow.newCaseAction();
              FileCsvKey fileCsvKey = new FileCsvKey();
              fileCsvKey.openReadWithInputString(readConsultation.toString());
              if (User.instance().getCaseResult().loadCaseThenBuild(fileCsvKey)) {
                User.instance().getCaseResult().buildResult();
                User.instance().getCaseResult().setChanged(true);
                FileProcSync.delete(file.getAbsolutePath());
                caseShow.sortAgain();
              }
            }
          } // successful decoded
        } // Data in dataRead
      } // file chosen
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "formImportAction", e);
    }
  }

  /**
   * @return true if the name has no directory part
   */
  private static boolean isPlainFileName(String name)
  {
    if (name.indexOf('/') >= 0 || name.indexOf('\\') >= 0)
      return false;
    return name.equals(new File(name).getName());
  }

  public void formBrowseAction()
  {
    preMenuAction();
    try {
      String urlString = "http://127.0.0.1:" +
          User.instance().getProperty("ServerPort", 8222) + "/";
      BrowseHtm browseHtm = new BrowseHtm(urlString);
      browseHtm.setVisible(true);
      browseHtm.toFront();
      User.instance().setProperty("cFormBrowse",
          User.instance().getProperty("cFormBrowse", 0) + 1);
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "formBrowseAction", e);
    }
  }

  /**
   * Same address in the system browser; any Throwable, errors included, is only logged.
   */
  public void formExtBrowseAction()
  {
    preMenuAction();
    try {
      String urlString = "http://127.0.0.1:" +
          User.instance().getProperty("ServerPort", 8222) + "/";
      DesktopUtils.callSystemBrowserAvailable(urlString);
      User.instance().setProperty("cFormBrowse",
          User.instance().getProperty("cFormBrowse", 0) + 1);
    } catch (Throwable tt) {
      Log.write(3, CLASS_NAME, "formExtBrowseAction", tt);
    }
  }

  /**
   * call with-given-form instead of start
   */
  public void formBrowseActionWithData(String formName, String formData)
  {
    preMenuAction();
    try {
      GetServlet.setNextGetForm(formName, formData);
      String urlString = "http://127.0.0.1:" +
          User.instance().getProperty("ServerPort", 8222) + "/get";
      if (DesktopUtils.systemBrowserAvailable())
        DesktopUtils.callSystemBrowserAvailable(urlString);
      else {
        BrowseHtm browseHtm = new BrowseHtm(urlString);
        browseHtm.setVisible(true);
        browseHtm.toFront();
      }
      User.instance().setProperty("cFormBrowse",
          User.instance().getProperty("cFormBrowse", 0) + 1);
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "formBrowseAction", e);
    }
  }

  protected void helpAction()
  {
    preMenuAction();
    try {
      // A null URL opens the help window at its default page.
      addAndSelect(new HelpShowJ(null));
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "helpAction", e);
    }
  }

  public void helpContextAction(String key)
  {
    preMenuAction();
    try {
      // The help URL comes from the given key via HelpUtil.
      URL helpUrl = HelpUtil.getHelpUrl(key);
      addAndSelect(new HelpShowJ(helpUrl));
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "helpAction", e);
    }
  }

  protected void infoDataAction()
  {
    preMenuAction();
    try {
      // Shows data information for the active repertory index.
      addAndSelect(new HelpShowJ(User.instance().getActRepIndex()));
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "infoDataAction", e);
    }
  }

  protected void infoProgramAction()
  {
    preMenuAction();
    try {
      // The info box is disposed as soon as setVisible returns, then system constants and cache
      // statistics are logged.
      InfoBox infoBox = new InfoBox(getMainFrame());
      infoBox.setVisible(true);
      infoBox.dispose();
      Log.writeSystemConstants(4, getMainFrame());
      Log.write(4, CLASS_NAME, MemCache.getLogString());
      checkAndGetFocus();
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "infoProgramAction", e);
    }
  }

  protected void optionAction()
  {
    preMenuAction();
    try {
      // Each setting is read with the same default used later, so an unset property equal to its
      // default does not count as a change. The comparisons after the box run once setVisible
      // returns.
      String oldLanguage = User.instance().getProperty("Language", Locale.getDefault().getLanguage());
      boolean oldShowRepId = User.instance().getProperty("repId", false);
      int oldMmColums = User.instance().getProperty("mmColumns", 2);
      int oldFontDeltaNormal = User.instance().getProperty("fontDeltaNormal2", 3);
      boolean oldColorForFamily = User.instance().getProperty("ColorForFamily", true);
      boolean oldColorForMiasma = User.instance().getProperty("ColorForMiasma", false);
      boolean oldExternalRubric = User.instance().getProperty("externalRubric", true);
      boolean oldWithPolar = User.instance().getProperty("withPolar", true);
      boolean oldAlphaSort = User.instance().getProperty("alphabticalSort", false);
      int oldPolarFactor = User.instance().getProperty("PolarFactor", 10);
      boolean oldPolarEnd = User.instance().getProperty("polarAtEnd", false);
      int oldPolarFactorFrom = User.instance().getProperty("PolarFactorFrom", 4);
      boolean oldSortPolarSimple = User.instance().getProperty("sortPolarSimple", false);
      String oldDataDir = User.instance().getProperty("DataDir", "");
      boolean oldPolarRelative = User.instance().getProperty("polarRelative", true);
      String oldDataBackup = User.instance().getProperty("DataBackup", "");
      boolean oldShowMediWithRubric = User.instance().getProperty("ShowMediWithRubric", false);
      boolean oldHighlightResult = User.instance().getProperty("highlightInResult", true);
      boolean oldCutRubrics = User.instance().getProperty("CutAllRubrics", false);
      boolean oldShowMedPlus = User.instance().getProperty("ShowMedplus", false);
      OptionBox optionBox = new OptionBox(getMainFrame());
      optionBox.setVisible(true);

      // The checks form one else-if chain, so only the first matching group acts. A new column
      // count rebuilds the case window completely, after the unsaved-data check.
      if (oldMmColums != User.instance().getProperty("mmColumns", 2)) {
        if (caseShow != null) {
          caseShow.checkDataChanged(CaseShow.BoxDef.STANDARD);
          caseShow.closeAction();
          remove(caseShow);
          caseShow.dispose();
        }
        caseShow = new CaseShow();
        add(caseShow);
        newCaseAction();
      } else if (oldShowRepId != User.instance().getProperty("repId", false) ||
          oldPolarFactor != User.instance().getProperty("PolarFactor", 10) ||
          oldPolarFactorFrom != User.instance().getProperty("PolarFactorFrom", 4) ||
          oldPolarEnd != User.instance().getProperty("polarAtEnd", false) ||
          oldShowMediWithRubric != User.instance().getProperty("ShowMediWithRubric", false) ||
          oldHighlightResult != User.instance().getProperty("highlightInResult", true)
          ) {
        // Display-only settings only need the main search redone; e.g. changing "PolarFactor" from
        // 10 to 12 lands here.
        inputRubr.searchAgain();
      } else if (oldAlphaSort != User.instance().getProperty("alphabticalSort", false) ||
          oldSortPolarSimple != User.instance().getProperty("sortPolarSimple", false) ||
          oldPolarRelative != User.instance().getProperty("polarRelative", true) ||
          oldColorForFamily != User.instance().getProperty("ColorForFamily", true) ||
          oldColorForMiasma != User.instance().getProperty("ColorForMiasma", false) ||
          oldCutRubrics != User.instance().getProperty("CutAllRubrics", false) ||
          oldShowMedPlus != User.instance().getProperty("ShowMedplus", false)
          ) {
        // Sorting and colouring settings also re-rank a non-empty case result for the active
        // repertory and re-sort the case display.
        inputRubr.searchAgain();
        CaseResult caseResult = User.instance().getCaseResult();
        if (caseResult != null && caseResult.getResultCount() > 0) {
          caseResult.changeActRep(User.instance().getActRepIndex());
          if (caseShow != null)
            caseShow.sortAgain();
        }
      }

      // Checked separately from the chain above. Data and backup folders are compared ignoring
      // case; any change resets the main rubric, starts a new case and shows the reinit notice.
      if (oldExternalRubric != User.instance().getProperty("externalRubric", true) ||
          oldWithPolar != User.instance().getProperty("withPolar", true) ||
          !oldDataDir.equalsIgnoreCase(User.instance().getProperty("DataDir", "")) ||
          !oldDataBackup.equalsIgnoreCase(User.instance().getProperty("DataBackup", ""))) {
        setMainRubric(null);
        newCaseAction();
        JOptionPane.showInternalMessageDialog(getDesktop(), messageTextReg, "jRep",
            JOptionPane.INFORMATION_MESSAGE);
      }

      // Language or font-size changes only trigger the restart notice; nothing is rebuilt.
      if (!oldLanguage.equals(User.instance().getProperty("Language", Locale.getDefault().getLanguage())) ||
          oldFontDeltaNormal != User.instance().getProperty("fontDeltaNormal2", 3)) {
        JOptionPane.showInternalMessageDialog(getDesktop(), messageText2,
            "jRep", JOptionPane.INFORMATION_MESSAGE);
      }
      checkAndGetFocus();
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "optionAction", e);
    }
  }

  /**
   * Static, so the texts are looked up once when the class loads, in the language active then.
   */
  private static String[] messageText2 = {
      StringResource.getString("message_reinit_1"),
      StringResource.getString("message_reinit_2")
  };

  protected void crAuthorAction()
  {
    preMenuAction();
    try {
      // Opens the author selector for the active repertory.
      CrAuthorSelect crAuthorSelect = new CrAuthorSelect(User.instance().getActRepIndex());
      addAndSelect(crAuthorSelect);
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "regAction", e);
    }
  }

  protected void regAction()
  {
    preMenuAction();
    try {
      // Saves the user name and all seven key properties, upper-cased, so key changes are compared
      // ignoring case.
      String oldUser = User.instance().getUserName();
      String oldKey = User.instance().getProperty("Key", "").toUpperCase();
      String oldKey2 = User.instance().getProperty("Key2", "").toUpperCase();
      String oldKey3 = User.instance().getProperty("Key3", "").toUpperCase();
      String oldKey4 = User.instance().getProperty("Key4", "").toUpperCase();
      String oldKey5 = User.instance().getProperty("Key5", "").toUpperCase();
      String oldKey6 = User.instance().getProperty("Key6", "").toUpperCase();
      String oldKey7 = User.instance().getProperty("Key7", "").toUpperCase();
      RegBox regBox = new RegBox(getMainFrame());
      regBox.setVisible(true);
      regBox.dispose();
      // With "LicFromNet" set, the licence is checked online and the notice appears if that check
      // returns true.
      if (User.instance().getProperty("LicFromNet", false)) {
        if (ToolData.checkLicenseFromWeb(1, 0, true))
          JOptionPane.showInternalMessageDialog(getDesktop(), messageTextReg, "jRep",
              JOptionPane.INFORMATION_MESSAGE);
      }
      inputRubr.setNewTitleText(null);
      setMainTitle(null);
      // A changed user name lets the case data be checked, shows the notice and calls exitAction.
      if (!oldUser.equals(User.instance().getUserName())) {
        if (caseShow != null)
          caseShow.checkDataChanged(CaseShow.BoxDef.STANDARD);
        JOptionPane.showInternalMessageDialog(getDesktop(), messageTextReg, "jRep",
            JOptionPane.INFORMATION_MESSAGE);
        exitAction();
      }
      // A changed key leads to the unsaved-data check, after which the case window is replaced by
      // a new, empty one and the notice appears.
      if (!oldKey.equals(User.instance().getProperty("Key", "").toUpperCase()) ||
          !oldKey2.equals(User.instance().getProperty("Key2", "").toUpperCase()) ||
          !oldKey3.equals(User.instance().getProperty("Key3", "").toUpperCase()) ||
          !oldKey4.equals(User.instance().getProperty("Key4", "").toUpperCase()) ||
          !oldKey5.equals(User.instance().getProperty("Key5", "").toUpperCase()) ||
          !oldKey6.equals(User.instance().getProperty("Key6", "").toUpperCase()) ||
          !oldKey7.equals(User.instance().getProperty("Key7", "").toUpperCase())) {
        if (caseShow != null)
          caseShow.checkDataChanged(CaseShow.BoxDef.STANDARD);
        if (caseShow != null)
          remove(caseShow);
        caseShow = new CaseShow();
        add(caseShow);
        JOptionPane.showInternalMessageDialog(getDesktop(), messageTextReg, "jRep",
            JOptionPane.INFORMATION_MESSAGE);
      }
      checkAndGetFocus();
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "regAction", e);
    }
  }

  /**
   * Static like messageText2; shared by regAction and optionAction.
   */
  private static String[] messageTextReg = {
      StringResource.getString("message_reinit_1"),
      StringResource.getString("message_reinit_4")
  };

  public void changeRepAction(int repNr)
  {
    try {
      // Does nothing when the index is already active; otherwise the case result is re-ranked for
      // the new repertory and the menu check mark is moved.
      if (User.instance().getActRepIndex() != repNr) {
        User.instance().setActRepIndex(repNr);
        if (caseShow != null) {
          User.instance().getCaseResult().changeActRep(repNr);
          caseShow.sortAgain();
        }
        RepMainMenu.checkActRepIndex(repNr);
      }
    } catch (Exception e) {
      Log.write(3, CLASS_NAME, "changeRepAction", e);
    }
  }

  public void addCombinedLine(CaseRubric caseRubric)
  {
    // Ignored until the case display exists.
    if (caseShow != null)
      caseShow.addCombinedLine(caseRubric);
  }

  public void selectRubricAction(Rubric rubric)
  {
    // Adds the rubric as a plain, not combined, line.
    selectRubricAction(rubric, false);
  }

  public void selectRubricAction(Rubric rubric, boolean combinedAdded)
  {
    // Rubrics without values are ignored. The case length is read before addLine, so the title
    // shows the count before adding; a 35-character rubric gives e.g. "3 + '<first 20 chars>...'".
    if (rubric != null && rubric.hasValues()) {
      String rubricTitle = rubric.getShowRubric(true);
      if (rubricTitle != null && rubricTitle.length() > 20)
        rubricTitle = rubricTitle.substring(0, 20) + "...";
      inputRubr.setNewTitleText(User.instance().getCaseResultLength() +
          " + '" + rubricTitle + "'");
      toolMainCheck();
      if (caseShow != null)
        caseShow.addLine(rubric, combinedAdded);
    }
  }

  public void reinitAction()
  {
    preMenuAction();
    // Master properties are dropped and FirstIni is rebuilt with this frame; then window sizes are
    // recomputed and windows arranged.
    MasterProp.removeInstance();
    new FirstIni(this);
    ScreenUtil.getFrameJWindowSize(getToolkit().getScreenSize(), null);
    arrangeAction();
    int actRepNr = User.instance().getProperty("RepNr", 1); // count from 1
    // The saved repertory and materia-medica choices are applied again, and the patient root
    // property is cleared.
    inputRubr.chooseRepAction(actRepNr);
    int actMm = User.instance().getProperty("actMM", 1);
    multiFrame.chooseMm(actMm);
    User.instance().setProperty("PatientRoot", "");
  }

  public void setMainRubric(Rubric rubric)
  {
    try {
      if (rubricShow != null) {
        if (rubric != null) {
          // When setRubric returns false, the rubric is shown as HTML text instead.
          if (!rubricShow.setRubric(rubric, null)) {
            rubricShow.setText(rubric, getSelectedRubricText(rubric));
          }
        } else { // no rubric: show the start rubric of the active repertory
          // With no rubric, the start rubric of the active repertory is shown, if its header has
          // an id.
          String repId = RepDataPool.getInstance()
              .getRepHeader(User.instance().getActRepIndex()).getRepId();
          if (repId != null)
            rubricShow.setStartRubric(repId);
        }
      }
    } catch (Exception ee) {
      Log.write(2, CLASS_NAME, "setMainRubric", ee);
    }
  }

  /** repeat the searches in all open search windows */
  public void searchAgain()
  {
    // The all-repertory window is not searched again here.
    try {
      inputRubr.searchAgain();
      if (inputValue != null)
        inputValue.searchAgain();
      if (compareRubric != null)
        compareRubric.searchAgain();
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "searchAgain", e);
    }
  }

  public void showHierarchicIfWanted()
  {
    // Shows the hierarchic panel, then sets hierarchic search, in that order.
    inputRubr.showHierarchicPanelAndSetVar();
    inputRubr.setHierarchicSearch();
  }

  public void showSelectedRubric(Rubric rubric)
  {
    try {
      if (rubric != null) {
        // Recreates the main rubric window if it is missing; both branches then show the rubric
        // the same way.
        if (rubricShow == null) {
          rubricShow = new RubricShow(false);
          add(rubricShow);
          if (!rubricShow.setRubric(rubric, null)) {
            rubricShow.setText(rubric, getSelectedRubricText(rubric));
          }
        } else {
          if (!rubricShow.setRubric(rubric, null)) {
            rubricShow.setText(rubric, getSelectedRubricText(rubric));
          }
        }
      }
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "showRubricWindowAction", e);
    }
  }

  /**
   * Show Rubric
   */
  private String[] getSelectedRubricText(Rubric rubric)
  {
    if (rubric != null) {
      int repNr = rubric.getRepIndex();
      if (repNr < 1 || repNr > 44) {
        repNr = User.instance().getActRepIndex();
      }
      // Builds the HTML from the rubric and the remarks stored for it in the change file; returns
      // null for a null rubric.
      return RubricShowUtil.makeRubricHtml(rubric,
          RubricChangeFile.getRubricRemarks(rubric));
    } else
      return null;
  }

  /**
   * show the rubric in a new window
   */
  protected void newRubricWindowAction(Rubric rubric)
  {
    try {
      if (rubric != null) {
        // Always a new window, built with true, unlike the single main window.
        RubricShow rubricShow2 = new RubricShow(true);
        add(rubricShow2);
        if (!rubricShow2.setRubric(rubric, null)) {
          rubricShow2.setText(rubric, getSelectedRubricText(rubric));
        }
        rubricShow2.toFront();
      }
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "newRubricWindowAction", e);
    }
  }

  /**
   * show the rubric in a new window with the given text and key
   */
  protected void newRubricWindowAction(Rubric rubric, String[] s, String repKey)
  {
    try {
      if (rubric != null) {
        RubricShow rubricShow2 = new RubricShow(true);
        add(rubricShow2);
        // The given text is used only when setRubric fails with the given key and a text was
        // supplied.
        if (!rubricShow2.setRubric(rubric, repKey))
          if (s != null)
            rubricShow2.setText(rubric, s);
        rubricShow2.toFront();
        rubricShow2.requestFocus();
      }
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "newRubricWindowAction", e);
    }
  }

  /**
   * Accepts directories and names ending in ".rep" in any letter case.
   */
  private static FileFilter repFileFilter = new FileFilter() {
    @Override
    public boolean accept(File f)
    {
      if (f.isDirectory())
        return true;
      String s = f.getName().toLowerCase();
      return s.endsWith(".rep");
    }

    /**
     * The description of this filter
     */
    @Override
    public String getDescription()
    {
      return "jRep   *.rep";
    }
  };

  protected void loadReadOnlyCase()
  {
    // Starts in the active patient folder. Each file chosen opens its own read-only case window,
    // which no field keeps.
    JFileChooser fc = new JFileChooser(PatientUtil.getActPatDir());
    fc.addChoosableFileFilter(repFileFilter);
    fc.setFileFilter(repFileFilter);
    fc.setDialogTitle(StringResource.getString("menu_file_show2"));
    if (fc.showOpenDialog(getDesktop()) == JFileChooser.APPROVE_OPTION) {
      CaseReadOnly caseShow2 = new CaseReadOnly(User.instance().getActRepIndex());
      caseShow2.loadFile(FileProcedures.addDirName(
          fc.getSelectedFile().getParent(), fc.getSelectedFile().getName()));
      add(caseShow2);
      caseShow2.toFront();
    }
  }


  /**
   * Show Rubric Image
   */
  @SuppressWarnings("unused")
  public void imageForRubricAction(String imgName, URL url)
  {
    try {
      // Shows the image in the main rubric window; an exception, e.g. when that window is missing,
      // is only logged.
      rubricShow.setImage(imgName, url);
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "imageForRubricAction", e);
    }
  }

  /**
   * Note anzeigen per htm or rtf
   */
  public void openCaseNoteAction(String patDir)
  {
    // The HTML note takes precedence; the RTF note is opened only if no HTML note exists, and with
    // neither, nothing happens.
    try {
      String htmName = "Notiz.htm";
      if (FileProcedures.exists(FileProcedures.addDirName(patDir, htmName))) {
        StartEkit startEkit =
            new StartEkit(patDir, htmName,
                ScreenUtil.getCaseNoteWindowSize(getToolkit().getScreenSize()));
      } else {
        String rtfName = "Notiz.rtf";
        if (FileProcedures.exists(FileProcedures.addDirName(patDir, rtfName))) {
          StartRtfProcessor startRtfProcessor =
              new StartRtfProcessor(patDir, rtfName,
                  ScreenUtil.getCaseNoteWindowSize(getToolkit().getScreenSize()));
        }
      }
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "openCaseNoteAction", e);
    }
  }

  /**
   * While true, setMenuEnables leaves every menu flag false, so the groups it manages are disabled
   * during an analysis.
   */
  private boolean searching = false;

  public void startAnalysing()
  {
    searching = true;
    setMenuEnables(null);
  }

  public void endAnalysing()
  {
    searching = false;
    setMenuEnables(null);
    // The input title returns to its default once the analysis ends.
    inputRubr.setNewTitleText(null);
  }

  /**
   * Merges requests: only the first call before the queued run schedules it, and later calls just
   * replace selectedRubricParameter, so the last rubric wins.
   */
  private boolean menuEnableStarted = false;
  private Rubric selectedRubricParameter;

  /**
   * Manages all menus for MainFrame *
   */
  public void setMenuEnables(Rubric rubric)
  {
    selectedRubricParameter = rubric;
    if (!menuEnableStarted) {
      menuEnableStarted = true;
      try {
        SwingUtilities.invokeLater(new Runnable() {
          @Override
          public void run()
          {
            try {
              boolean menuShowAll = false;
              boolean menuSelect = false;
              boolean menuResult = false;
              boolean menuSelectHierarchic = false;
              boolean menuNewRubric = false;
              boolean menuChangeRubric = false;
              boolean menuAddPublic = false;
              // Reset at the start of the run, so calls made during it schedule a new run instead
              // of being lost.
              menuEnableStarted = false;
              if (!searching) {
                // A selected compare window never enables "show all"; it only supplies the
                // selected rubric.
                if (compareRubric != null && compareRubric.isSelected()) {
                  if (compareRubric.getShowListCount() > 0)
                    ;
                  if (selectedRubricParameter == null)
                    selectedRubricParameter = compareRubric.getSelectedRubric();
                } else if (inputValue != null && inputValue.isSelected()) {
                  // "Show all" is offered when the value window shows fewer or more entries than
                  // its list holds, and its count is positive.
                  if (inputValue.showCount != inputValue.getShowListCount()) {
                    if (inputValue.showCount > 0)
                      menuShowAll = true;
                  }
                  if (selectedRubricParameter == null)
                    selectedRubricParameter = inputValue.getSelectedRubric();
                } else if (inputAll != null && inputAll.isSelected()) {
                  if (inputAll.showCount != inputAll.getShowListCount()) {
                    if (inputAll.showCount > 0)
                      menuShowAll = true;
                  }
                  if (selectedRubricParameter == null)
                    selectedRubricParameter = inputAll.getSelectedRubric();
                } else if (inputRubr != null) {
                  if (inputRubr.hasShowListEntries())
                    menuShowAll = true;
                  if (selectedRubricParameter == null)
                    selectedRubricParameter = inputRubr.getSelectedRubric();
                }

                if (caseShow != null && User.instance().getCaseResultLength() > 0)
                  menuResult = true;
                if (GetDataFile.getDataPath() != null) {
                  if (User.instance().getActRepIndex() < 44)
                    menuNewRubric = true;
                }
                if (selectedRubricParameter != null) {
                  menuSelect = true;
                  menuSelectHierarchic = selectedRubricParameter.hasHierarchic();
                  if (GetDataFile.getDataPath() != null) {
                    if (User.instance().getActRepIndex() < 44) {
                      menuChangeRubric = true;
                      menuAddPublic = selectedRubricParameter.isChanged();
                      if (!RepDataPool.getInstance()
                          .getRepFile(User.instance().getActRepIndex()).isEditExtern())
                        menuAddPublic = true;
                    }
                  }
                } // rubric selected
              } // not searching
              RepMainMenu.setShowMenus(menuShowAll);
              RepMainMenu.setSelectMenus(menuSelect);
              RepMainMenu.setResultMenus(menuResult);
              RepMainMenu.setSelectHierarchicMenus(menuSelectHierarchic);
              RepMainMenu.setNewRubricMenu(menuNewRubric);
              RepMainMenu.setChangeRubricMenu(menuChangeRubric);
              RepMainMenu.setDeleteRubricMenu(menuAddPublic);
            } catch (Exception e) {
              Log.write(3, CLASS_NAME, "setMenuEnables ", e);
            }
          }
        });
      } catch (Exception e) {
        Log.write(3, CLASS_NAME, "Exception in setMenuEnables ", e);
      }
    } // only once
  }

  /**
   * Tool check, also run every hour
   */
  public void toolMainCheck()
  {
    // Also called from the hourly timer thread. The title is redrawn only when no custom text is
    // shown.
    toolData.checkTool();
    if (noAddonText)
      setMainTitle(null);
  }

  /**
   * Set by setExtNoteFrame and cleared again once the queued runnable has run.
   */
  private JFrame extNoteFrame = null;   // extern displayed note

  public void setExtNoteFrame(JFrame jFrame)
  {
    // The frame is brought to front later on the event thread, and the reference is then dropped.
    extNoteFrame = jFrame;
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run()
      {
        extNoteFrame.toFront();
        extNoteFrame = null;
      }
    });
  }

  public void extNoteFrameAction()
  {
    try {
      extNoteFrame = null;
      String patDir = PatientUtil.getActPatDir();
      String htmName = "Notiz.htm";
      // An existing HTML note wins; otherwise an RTF note is generated and opened from the folder
      // that generateNote returns, if the file exists there.
      if (NoteUtil.existsNote(patDir, htmName)) {
        StartEkit startEkit = new StartEkit(patDir, htmName,
            ScreenUtil.getCaseNoteWindowSize(getToolkit().getScreenSize()));
      } else {
        String rtfName = "Notiz.rtf";
        String mainDir = NoteUtil.generateNote(patDir, rtfName);
        if (FileProcedures.exists(FileProcedures.addDirName(mainDir, rtfName))) {
          StartRtfProcessor startRtfProcessor =
              new StartRtfProcessor(mainDir, rtfName,
                  ScreenUtil.getCaseNoteWindowSize(getToolkit().getScreenSize()));
        }
      }
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "extNoteFrameAction", e);
    }
  }

  public void extConsultFrameAction()
  {
    try {
      String patDir = PatientUtil.getActPatDir();
      // Opens the newest consultation file by extension; names ending in neither ".htm" nor ".rtf"
      // are ignored.
      String consultName = PatientUtil.findNewestConsultFile();
      if (consultName != null) {
        if (consultName.endsWith(".htm")) {
          StartEkit startEkit =
              new StartEkit(patDir, consultName, ScreenUtil.getCaseNoteWindowSize(
                  getToolkit().getScreenSize()));

        } else if (consultName.endsWith(".rtf")) {
          String mainDir = patDir;
          StartRtfProcessor startRtfProcessor =
              new StartRtfProcessor(mainDir, consultName, ScreenUtil.getCaseNoteWindowSize(
                  getToolkit().getScreenSize()));
        }
      }
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "extNoteFrameAction", e);
    }
  }

  public void extConsultFrameAction(String op)
  {
    try {
      extNoteFrame = null;
      String patName = PatientUtil.getPatientName();
      String patDir = PatientUtil.getActPatDir();
      // Generates a consultation named op for the current patient and opens it: RTF by extension,
      // any other name in the HTML editor, and nothing if the file was not created.
      String mainDir = NoteUtil.generateConsultation(patName, patDir, op);
      if (FileProcedures.exists(FileProcedures.addDirName(mainDir, op))) {
        if (op.endsWith(".rtf")) {
          StartRtfProcessor startRtfProcessor = new StartRtfProcessor(mainDir, op,
              ScreenUtil.getConsultWindowSize(getToolkit().getScreenSize()));
        } else {
          StartEkit startEkit = new StartEkit(mainDir, op,
              ScreenUtil.getConsultWindowSize(getToolkit().getScreenSize()));
        }
      }
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "extNoteFrameAction", e);
    }
  }

  public void setNewPatientName()
  {
    // Null makes the case display rebuild its title from the current patient.
    if (caseShow != null)
      caseShow.setCaseShowTitle(null);
  }

  /** activated by Superuser */
  public void generateHtmlPages()
  {
    try {
      // Builds the pages for the active repertory from the current result of the input search
      // thread.
      SuperUserActions.generateHtmlPages(User.instance().getActRepIndex(),
          User.instance().getInputSearchThread().getSearchResult());
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "generateHtmlPages", e);
    }
  }

  public int getActMm()
  {
    // Returns -1 until the multi-frame exists.
    if (multiFrame != null)
      return multiFrame.getActMm();
    else
      return -1;
  }

  @Override
  public void endLoadAction()
  {
    super.endLoadAction();
    // A low-priority thread fills caches after loading: one remedy-name lookup and all
    // materia-medica data. Failures are logged and do not affect the frame.
    new Thread() { // load the data files in parallel
      @Override
      public void run()
      {
        try {
          Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
          RubricUtil.getMedNameForRubric("zzzz");
          MmUtil.getAllData();
        } catch (Exception t) {
          Log.write(3, this.getClass().getName(), "Problem while additionalLoadAction", t);
        }
      }
    }.start();
  }

  @Override
  public void additionalLoadAction()
  {
    super.additionalLoadAction();
    // "LoadAllRep" defaults to true; all repertories then load here while the waiting text is
    // shown in the title.
    if (User.instance().getProperty("LoadAllRep", true)) {
      setWaitingTextDoExit("Start Lade");
      RepDataPool.getInstance().loadAllRep(null);
    }
    FileSynch fileSynch = FileSynch.instance();
    if (fileSynch.isActive()) {
      setWaitingTextDoExit("Start Synch Dir");
      fileSynch.synchronizeNow();
    }
    // Created before the timer thread below starts, because that thread calls it.
    versionHint = new VersionHint(this);
    // Repeats the tool check and statistics sending about once an hour; any exception,
    // interruption included, ends the loop for good.
    new Thread("Test-Timer") {
      @Override
      public void run()
      {
        try {
          Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
          while(true) {
            Thread.sleep(3600345); // one hour
            toolMainCheck();
            versionHint.sendStat();
          }
        } catch (Exception e) {
          // end
        }
      }
    }.start();
  }

  public void setWaitingEnd()
  {
    // A null text makes the waiting thread leave its loop and restore the default title.
    showWaitingText = null;
  }

  public void startEarlyBackgroundJobs()
  {
    // Loads the patient root and patient list on a separate thread; it has no exception handling,
    // so a failure ends only that thread.
    new Thread("Background loading") {
      @Override
      public void run()
      {
        PatientUtil.getPatRoot();
        PatientUtil.getActualizedPatList();
      }
    }.start();
  }

  /**
   * mark separate End
   */
  public void repLoadDone()
  {
    // Ends the waiting display, tells the superclass that startup is over, and enables the
    // all-repertory search.
    showWaitingText = null;
    startIsOver();
    RepMainMenu.searchInAllRep.setEnabled(true);
  }

  /**
   * Read in a loop by the waiting thread; it keeps running while this is non-null.
   */
  private String showWaitingText = null; // start-wait info as long text not null

  /**
   * Prevents a second waiting thread while one is still running.
   */
  private boolean waitingActive = false;

  /**
   * @return should exit
   */
  public boolean setWaitingTextDoExit(String newWaitText)
  {
    if (showWaitingText == null && !waitingActive) {
      waitingActive = true;
      final long startTime = new Date().getTime();
      Thread dotThread = new Thread("showWaitingThread") {
        @Override
        public void run()
        {
          String oldInfo = "";
          Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
          while (showWaitingText != null) {
            String actInfo = ((new Date().getTime() - startTime) / 1000) + "  "
                + showWaitingText;
            if (!oldInfo.equals(actInfo)) {
              oldInfo = actInfo;
              setMainTitle(actInfo);
            }
            try {
              Thread.sleep(195); // sleep some time
            } catch (InterruptedException ignored) {
            }
          }
          setMainTitle(null);
          waitingActive = false;
        }
      };
      // Set before start so the thread's loop condition sees a non-null text on its first check.
      showWaitingText = newWaitText;
      dotThread.start();
    }
    showWaitingText = newWaitText;
    return exitLongThreads;
  }

} // RepMainFrame
