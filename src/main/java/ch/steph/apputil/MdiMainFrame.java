/*
 * Main window of an MDI Swing program: a JFrame whose content pane is a JDesktopPane that holds
 * the program's internal frames. The constructor picks a look and feel, restores the saved window
 * bounds and fits them to the screen, and may show a StartBox. A 101 ms Swing timer first removes
 * that start box once its end time has passed and the first load is done. After that it keeps any
 * registered modal internal frame in front. A three-slot history of selected frames is used to
 * restore focus when nothing owns it or a modal frame goes away. exitAction saves the window state
 * and ends the JVM.
 */
package ch.steph.apputil;

import ch.steph.repui.RepMainFrame;
import ch.steph.reputil.FontUtil;
import ch.steph.util.AppIcon;
import ch.steph.util.Constants;
import ch.steph.util.Log;
import ch.steph.util.StartRtfProcessor;
import ch.steph.util.TimeProbe;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.UIManager.LookAndFeelInfo;

/**
 * getInstance returns the most recently constructed frame. MdiModalFrame reaches this frame that
 * way, so one must be constructed before any modal frame is closed.
 */
public class MdiMainFrame extends JFrame {
  private static final long serialVersionUID = 1L;
  /**
   * Size of the selection history. setIsSelected drops the oldest entry when a new frame is
   * pushed.
   */
  private static final int TOP_WINDOWS = 3;
  /**
   * Tag passed to every Log.write in this class.
   */
  private static final String CLASS_NAME = "ch.steph.repui.MdiMainFrame";
  private static MdiMainFrame instance;

  /**
   * Bounds applied at construction. exitAction compares the final bounds against these and stores
   * only the coordinates that differ.
   */
  private Rectangle start;

  /**
   * Earliest time the start box may be removed. The constructor sets it to now plus 3000 ms, and
   * startEndTimer replaces it.
   */
  private long endTime;
  private JMenu lookAndFeelMenu;
  private String actLook;
  /**
   * Non-null while the start box is shown. During that time selectFrame does nothing and the timer
   * stays in its start phase.
   */
  private StartBox startInfo = null;

  /**
   * Set to this in the constructor.
   */
  private MdiMainFrame mainFrame;
  private JDesktopPane desktop;
  private Timer desktopTimer;
  /**
   * At most one modal frame at a time: addAndSelectModal refuses a second while this is non-null.
   */
  private MdiModalFrame mdiModalFrame = null;
  /**
   * Last fallback for selectLastTopWindow when no frame in the history can be selected.
   */
  private JInternalFrame mainTopWindow;

  /**
   * Index 0 holds the most recently selected frame. Null slots are skipped when focus is restored.
   */
  private JInternalFrame[] lastTopWindow = new JInternalFrame[TOP_WINDOWS];
  /**
   * Set only by setFirstLoadDone. The start box stays until this is true and endTime has passed.
   */
  private boolean firstLoadDone = false;
  /**
   * Cleared after startIsOver has stored the start time once, so the time is recorded a single
   * time.
   */
  private TimeProbe timeProbe;
  /**
   * Frames passed to add that were closable. remove does not take entries out; only
   * closeAllClosableFrames clears the list.
   */
  ArrayList<JInternalFrame> allClosableFrames;

  /**
   * instance is avalaible permanently
   */
  public MdiMainFrame() {
    super();
    start = new Rectangle(0, 0, 0, 0);
    startInfo = null;
    mdiModalFrame = null;
    timeProbe = new TimeProbe();
    setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    allClosableFrames = new ArrayList<>();
    // Max. 3 Sekunden Starthilfe anzeigen
    this.endTime = System.currentTimeMillis() + 3000;

    String osName = System.getProperty("os.name");
    Log.write(4, "jRep", "OS " + osName);

    // Look and Feel
    ArrayList<LookAndFeelInfo> laf = getLookAndFeels();
    // Runs before the desktop and the menu are created, so the components built below pick up the
    // chosen look and feel.
    setLookAndFeel(laf);

    setTitle("jRep");
    setName("jRep");
    Image image = AppIcon.getIconImage(this);
    this.setIconImage(image);
    Log.write(5, CLASS_NAME, "start Desktop");
    desktop = new JDesktopPane();
    // Reads the "window" colour of the current look and feel; lookAction repeats this after a
    // switch.
    desktop.setBackground(UIManager.getColor("window"));
    mainFrame = this;
    instance = this;
    // The start box is shown only when the HelpShowed property is true and the user name has at
    // least five characters. Otherwise ScreenUtil receives this frame instead of null.
    if (User.instance().getProperty("HelpShowed", false) && User.instance().getUserName().length() >= 5) {
      Log.write(5, CLASS_NAME, "show StartInfo");
      startInfo = new StartBox(this);
      startInfo.setVisible(true);
      start = ScreenUtil.getFrameJWindowSize(getToolkit().getScreenSize(), null);

    } else {
      Log.write(5, CLASS_NAME, "show Help");
      start = ScreenUtil.getFrameJWindowSize(getToolkit().getScreenSize(), this);
    }
    // Saved properties override the computed bounds, and the computed values serve as defaults.
    start.x = User.instance().getProperty("FrameX", start.x);
    start.y = User.instance().getProperty("FrameY", start.y);
    start.width = User.instance().getProperty("FrameW", start.width);
    start.height = User.instance().getProperty("FrameH", start.height);

    // Fits the bounds into the screen. On a 1920 px wide screen, x 1500 with width 800 ends at
    // 2300, so x becomes 1120. With width 2500, x would be -580, so x becomes 0 and width becomes
    // 1920. The vertical check works the same way.
    Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
    if ((start.x + start.width) > d.width) {
      start.x = d.width - start.width;
      if (start.x < 0) {
        start.x = 0;
        start.width = d.width;
      }
    }
    if ((start.y + start.height) > d.height) {
      start.y = d.height - start.height;
      if (start.y < 0) {
        start.y = 0;
        start.height = d.height;
      }
    }

    setBounds(start);
    this.setContentPane(desktop);

    FontUtil.setProgFont(desktop.getFont());
    // Each difference is size diff minus fontDeltaNormal2 plus 2. With the defaults this gives
    // 2-3+2=1 and 1-3+2=0.
    FontUtil.setMonoFontDiff(User.instance().getProperty("ResultCharSizeDiff", 2) - User.instance().getProperty("fontDeltaNormal2", 3) + 2,
        User.instance().getProperty("MedicaCharSizeDiff", 1) - User.instance().getProperty("fontDeltaNormal2", 3) + 2);

    // The menu is built only when more than one look and feel exists. Otherwise getLookAndFeelMenu
    // stays null, and callers must allow for that.
    if (laf != null && laf.size() > 1) {
      setLookAndFeelMenu(new JMenu(StringResource.getString("menu_look")));
      for (LookAndFeelInfo info : laf) {
        JCheckBoxMenuItem m = new JCheckBoxMenuItem(info.getName());
        m.setActionCommand(info.getName());
        // Ticks the entry matching actLook, which setLookAndFeel chose earlier.
        m.setState(info.getName().equals(actLook));
        m.addActionListener(this::lookAction);
        getLookAndFeelMenu().add(m);
      }
    }

    // Für Modalframe und Timer
    desktopTimer = new Timer(101, e -> desktopTimerTick());
    // The timer is kept stopped here; startEndTimer and addAndSelectModal start it.
    desktopTimer.stop();
    // The default close operation is DO_NOTHING_ON_CLOSE, so closing the window goes only through
    // exitAction, which saves the state before exiting.
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        exitAction();
      }
    });
    Log.write(5, CLASS_NAME, "Constructor done");
  }

  public static MdiMainFrame getInstance() {
    return instance;
  }

  @Override
  public void setVisible(boolean visible) {
    // The desktop size is recorded once the frame is shown. The component listener below keeps
    // ScreenUtil's copy current after a resize, move or show.
    super.setVisible(visible);
    if (visible) {
      Log.write(5, CLASS_NAME, "setVisible");
      ScreenUtil.setDesktopSize(desktop.getSize());
      // When any of these components gains focus while no component in the frame owns it,
      // checkForNullFocus moves focus to the last selected frame.
      desktop.addFocusListener(new FocusListener() {

        @Override
        public void focusGained(FocusEvent event) {
          checkForNullFocus();
        }

        @Override
        public void focusLost(FocusEvent event) {
          // not needed
        }
      });
      getContentPane().addFocusListener(new FocusListener() {

        @Override
        public void focusGained(FocusEvent event) {
          checkForNullFocus();
        }

        @Override
        public void focusLost(FocusEvent event) {
          // not needed
        }
      });
      addFocusListener(new FocusListener() {

        @Override
        public void focusGained(FocusEvent event) {
          checkForNullFocus();
        }

        @Override
        public void focusLost(FocusEvent event) {
          // not needed
        }
      });
      addComponentListener(new ComponentListener() {

        @Override
        public void componentResized(ComponentEvent e) {
          doneResizeLayout();

        }

        @Override
        public void componentMoved(ComponentEvent e) {
          doneResizeLayout();
        }

        @Override
        public void componentShown(ComponentEvent e) {
          doneResizeLayout();
        }

        @Override
        public void componentHidden(ComponentEvent e) {
          // not needed
        }
      });
    }
    // Runs for both true and false, restoring the maximized or normal state from the saved
    // property.
    if (User.instance().getProperty("FrameMaximized", false)) {
      setExtendedState(JFrame.MAXIMIZED_BOTH);
    } else {
      setState(Frame.NORMAL);
      setExtendedState(Frame.NORMAL);
    }
    String ver = Constants.getVersion();
    mainFrame.setTitle("jRep " + ver);
    Log.write(5, CLASS_NAME, "setVisible done");
  }

  /**
   * check whether Focus in Desktopis on anything. If not try to select last topFrame
   */
  protected void checkForNullFocus() {
    // Acts only when the window itself is focused but has no focus owner inside it.
    if (mainFrame.isFocused()) {
      if (mainFrame.getFocusOwner() == null) {
        selectLastTopWindow();
        Log.write(5, CLASS_NAME, "FocusOwner was null");
      }
    }
  }

  /**
   * Main Frame of the Program
   *
   * @param mainTopWindow
   */
  public void setMainTopWindow(JInternalFrame mainTopWindow) {
    this.mainTopWindow = mainTopWindow;
  }

  /**
   * close ModalFrame
   */
  public void closeMdiModalFrame() {
    // closeAction disposes the frame and calls removeModal, which clears mdiModalFrame and stops
    // the timer.
    if (mdiModalFrame != null) {
      if (mdiModalFrame.isFocusable()) {
        if (!mdiModalFrame.isClosed()) {
          mdiModalFrame.closeAction();
        }
      }
    }
  }

  /**
   * set Top Frame to Focus
   */
  public void selectLastTopWindow() {
    // Priority order: an open focusable modal frame, then the history from newest to oldest, then
    // mainTopWindow, and finally the frame itself. setSelected can throw PropertyVetoException,
    // which is caught and logged below.
    try {
      if (mdiModalFrame != null) {
        if (mdiModalFrame.isFocusable()) {
          if (!mdiModalFrame.isClosed()) {
            mdiModalFrame.setSelected(true);
            Log.write(5, CLASS_NAME, "Focus on ModalFrame");
            return;
          }
        }
      }
      for (int i = 0; i < TOP_WINDOWS; i++) {
        if (lastTopWindow[i] != null) {
          if (lastTopWindow[i].isFocusable()) {
            if (!lastTopWindow[i].isClosed()) {
              lastTopWindow[i].setSelected(true);
              lastTopWindow[i].requestFocus();
              Log.write(5, CLASS_NAME, "Focus on " + i + ", " + lastTopWindow[i].getClass().getName());
              return;
            }
          }
        }
      }
      if (mainTopWindow != null) {
        if (mainTopWindow.isFocusable()) {
          if (!mainTopWindow.isClosed()) {
            mainTopWindow.setSelected(true);
            mainTopWindow.requestFocus();
            Log.write(5, CLASS_NAME, "Focus on mainTopWindow");
            return;
          }
        }
      }
      mainFrame.requestFocus();
      Log.write(4, CLASS_NAME, "Focus in MainFrame");
    } catch (Exception e) {
      Log.write(4, CLASS_NAME, "Not Focused");
    }
  }

  public JFrame getMainFrame() {
    return mainFrame;
  }

  public JDesktopPane getDesktop() {
    return desktop;
  }

  /**
   * The frame is made visible before it is added. Only closable frames are recorded for
   * closeAllClosableFrames.
   */
  public void add(JInternalFrame internalFrame) {
    internalFrame.setVisible(true);

    desktop.add(internalFrame);
    if (internalFrame.isClosable()) {
      allClosableFrames.add(internalFrame);
    }
  }

  public void closeAllClosableFrames() {
    // remove here resolves to this class's remove(JInternalFrame), which hides the frame and takes
    // it off the desktop. An exception on one frame does not stop the loop.
    for (JInternalFrame frame : allClosableFrames) {
      try {
        remove(frame);
        frame.dispose();
      } catch (Exception e) {
        // nothing must be done
      }
    }
    // The list is cleared after the loop rather than during it, since removing while iterating
    // would throw ConcurrentModificationException.
    allClosableFrames.clear();
  }

  /**
   * Does not touch allClosableFrames or the selection history.
   */
  public void remove(JInternalFrame internalFrame) {
    internalFrame.setVisible(false);

    desktop.remove(internalFrame);
  }

  public void addAndSelect(JInternalFrame internalFrame) {
    try {
      add(internalFrame);
      internalFrame.moveToFront();
      internalFrame.setSelected(true);
      setIsSelected(internalFrame);
    } catch (Exception e) {
      Log.write(5, CLASS_NAME, "addAndSelect: ", e);
    }
  }

  public void selectFrame(JInternalFrame internalFrame) {
    // Ignored while a modal frame or the start box is present, so neither loses the front
    // position.
    if (mdiModalFrame == null) {
      if (startInfo == null) {
        try {
          internalFrame.moveToFront();
          internalFrame.setSelected(true);
          setIsSelected(internalFrame);
        } catch (Exception e) {
          Log.write(5, CLASS_NAME, "selectFrame: ", e);
        }
      }
    }
  }

  public void setIsSelected(JInternalFrame internalFrame) {
    // With history [A,B,C], selecting D shifts it to [A,A,B] and then sets [D,A,B]; C is dropped.
    // Selecting the frame already at index 0 changes nothing.
    if (internalFrame != lastTopWindow[0]) {
      Log.write(5, CLASS_NAME, "setIsSelected " + internalFrame.getClass().getName());

      System.arraycopy(lastTopWindow, 0, lastTopWindow, 1, TOP_WINDOWS - 1);
      lastTopWindow[0] = internalFrame;

    }

  }

  /**
   * Returns false if a modal frame is already registered or if any step throws. Starting the timer
   * makes each tick move the frame back in front while it is not selected.
   */
  public boolean addAndSelectModal(MdiModalFrame modalFrame) {
    try {
      if (mdiModalFrame != null) {
        return false;
      }
      mdiModalFrame = modalFrame;
      mdiModalFrame.setVisible(true);

      desktop.add(modalFrame);
      modalFrame.setSelected(true);
      desktopTimer.start();
      return true;
    } catch (Exception e) {
      Log.write(5, CLASS_NAME, "addAndSelectModal ", e);
      return false;
    }
  }

  /**
   * Reached from both closeAction and closedAction of MdiModalFrame. A second call finds the field
   * null and only stops the timer.
   */
  public void removeModal() {
    try {
      desktopTimer.stop();
      if (mdiModalFrame != null) {
        mdiModalFrame.setVisible(false);
        desktop.remove(mdiModalFrame);
        mdiModalFrame = null;
        selectLastTopWindow();
      }
    } catch (Exception e) {
      Log.write(5, CLASS_NAME, "removeModal ", e);
    }
  }

  /**
   * removes the StartInfo after the end time, otherwise keeps the ModalFrame in front
   */

  protected void desktopTimerTick() {
    try {
      // Start phase: while the start box exists, each tick checks whether it may be removed.
      if (startInfo != null) {
        // Both conditions are required: endTime has passed and setFirstLoadDone has been called.
        if (System.currentTimeMillis() > getEndTime() && firstLoadDone) {
          startInfo.setVisible(false);
          desktop.remove(startInfo);
          startInfo = null;
          desktopTimer.stop();
          additionalLoadAction();
          // After the start box, the program opens either the patient window or, later on the
          // event thread, the main top window.
          if (User.instance().getProperty("startWithPatWindow", false)) {
            RepMainFrame.getRepInstance().patientAction();
          } else {
            // invokeLater defers the selection until the events currently queued have been
            // processed.
            SwingUtilities.invokeLater(() -> {
              if (mainTopWindow != null) {
                setIsSelected(mainTopWindow);
                selectLastTopWindow();
                mainTopWindow.requestFocus();
              }
            });
          }
          Log.write(5, CLASS_NAME, "starter End");
        }
      } else {
        // Modal phase: the modal frame is moved to the front whenever it is not selected, and the
        // timer stops itself once no modal frame remains.
        if (mdiModalFrame != null) {
          if (!mdiModalFrame.isSelected()) {
            mdiModalFrame.moveToFront();
          }
        } else {
          desktopTimer.stop();
        }
      }

    } catch (Exception e) {
      Log.write(5, CLASS_NAME, "desktopTimerTick ", e);
    }
  }

  /**
   * Done after Start of Program
   */
  public void endLoadAction() {
    // Hook called from startEndTimer; it only logs here.
    Log.write(5, CLASS_NAME, "endLoadAction ");
  }

  /**
   * Done after Start of Program
   */
  public void additionalLoadAction() {
    // Hook called once the start box has been removed; it only logs here.
    Log.write(5, CLASS_NAME, "additionalLoadAction ");
  }

  /**
   * Done before Exit of Program
   */
  public void additionalExitAction() {
    // Hook called first in exitAction; it only logs here.
    Log.write(5, CLASS_NAME, "additionalExitAction ");
  }

  /**
   * Exitprogramm
   */
  public void exitAction() {
    try {
      additionalExitAction();

      Log.write(4, CLASS_NAME, "exitAction");
      // Programm beenden
      // updaten der Properties
      if (mainFrame.getExtendedState() == JFrame.MAXIMIZED_BOTH) {
        // When the window is maximized, only the flag is saved, and the stored bounds keep their
        // previous values.
        User.instance().setProperty("FrameMaximized", true);
      } else {
        User.instance().setProperty("FrameMaximized", false);
        // Only changed values are written. If just the width went from 800 to 1000, only FrameW is
        // stored.
        Rectangle r = mainFrame.getBounds();
        if (r.x != mainFrame.start.x) {
          User.instance().setProperty("FrameX", r.x);
        }
        if (r.y != mainFrame.start.y) {
          User.instance().setProperty("FrameY", r.y);
        }
        if (r.width != mainFrame.start.width) {
          User.instance().setProperty("FrameW", r.width);
        }
        if (r.height != mainFrame.start.height) {
          User.instance().setProperty("FrameH", r.height);
        }
      }

      // Both checkCaseShowChanged and the close calls below run before the JVM ends; an exception
      // in any of them skips System.exit and is logged.
      RepMainFrame.getRepInstance().checkCaseShowChanged();

      closeMdiModalFrame();
      StartRtfProcessor.closeAllObveVia();

      try {
        // Sleeps 50 ms before System.exit ends the JVM; an interrupt is ignored.
        Thread.sleep(50);
      } catch (Exception ue) {
      }
      System.exit(0);
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "trouble in exitAction", e);
    }
  }

  /**
   * Look and Feels toggeln
   *
   * @param e
   */
  public void lookAction(ActionEvent e) {
    try {
      // The action command is the look and feel's name, set when the menu item was built.
      actLook = e.getActionCommand();
      User.instance().setProperty("LookFeel", actLook);
      for (int i = 0; i < getLookAndFeelMenu().getItemCount(); i++) {
        // The cast holds because the constructor adds only JCheckBoxMenuItem entries to this menu.
        JCheckBoxMenuItem m = (JCheckBoxMenuItem) getLookAndFeelMenu().getItem(i);
        m.setState(m.getText().equals(actLook));
      }
      ArrayList<LookAndFeelInfo> laf = getLookAndFeels();
      for (LookAndFeelInfo info : laf) {
        if (info.getName().equals(actLook)) {
          try {
            // updateComponentTreeUI on this frame also reaches the internal frames, since they are
            // children of the desktop.
            UIManager.setLookAndFeel(info.getClassName());
            desktop.setBackground(UIManager.getColor("window"));
            SwingUtilities.updateComponentTreeUI(this);
          } catch (Exception e2) {
            Log.write(2, CLASS_NAME, "lookAction set ", e2);
          }
        }
      }

    } catch (Exception exc) {
      Log.write(2, CLASS_NAME, "lookAction ", exc);
    }
  }

  /**
   * Alignment aller Subframes
   */
  public void arrangeAction() {
    try {
      // Only MdiNormalFrame instances are repositioned; closable ones are also brought to the
      // front.
      ScreenUtil.writeDefaultBounds();
      Component[] allFrames = desktop.getComponents();
      ScreenUtil.setDesktopSize(desktop.getSize());
      for (Component frame : allFrames) {
        if (frame instanceof MdiNormalFrame) {
          ((MdiNormalFrame) frame).setDefaultBounds();
          if (((MdiNormalFrame) frame).isClosable()) {
            ((JInternalFrame) frame).toFront();
          }
        }
      }
    } catch (Exception e) {
      Log.write(2, CLASS_NAME, "arrangeAction ", e);
    }

  }

  /**
   * StartendeUhrzeit starten
   */
  public void startEndTimer(long endTime) {
    // Replaces the constructor's three-second end time and starts the timer's start phase.
    this.endTime = endTime;
    desktopTimer.start();
    endLoadAction();
    Log.write(5, CLASS_NAME, "startEndTimer");

  }

  /**
   * EndZeit für StartInformation
   * 
   * @return Endzeit als long
   */
  public long getEndTime() {
    return endTime;
  }

  /**
   * @param lookAndFeelMenu the lookAndFeelMenu to set
   */
  public void setLookAndFeelMenu(JMenu lookAndFeelMenu) {
    this.lookAndFeelMenu = lookAndFeelMenu;
  }

  /**
   * @return the lookAndFeelMenu
   */
  public JMenu getLookAndFeelMenu() {
    return lookAndFeelMenu;
  }

  public void setFirstLoadDone() {
    firstLoadDone = true;
  }

  public void startIsOver() {
    // Stores the elapsed time since construction under sStart, only on the first call.
    if (timeProbe != null) {
      User.instance().setProperty("sStart", timeProbe.getTimeSinceStart());
      timeProbe = null;
    }

  }

  public void doneResizeLayout() {
    // Called from the component listener so ScreenUtil always holds the current desktop size.
    ScreenUtil.setDesktopSize(desktop.getSize());
  }

  /**
   * Dynamisches erfragen welche Look and Feels
   *
   * @return
   */
  private ArrayList<LookAndFeelInfo> getLookAndFeels() {

    // Installed look and feels come first. The JTattoo entries follow only if the Acryl class can
    // be loaded; that one class alone decides whether all thirteen are added.
    ArrayList<LookAndFeelInfo> laf = new ArrayList<>();
    laf.addAll(Arrays.asList(UIManager.getInstalledLookAndFeels()));
    try
    {
      Class.forName("com.jtattoo.plaf.acryl.AcrylLookAndFeel");

      // Tattoo
      laf.add(new UIManager.LookAndFeelInfo("Acryl", "com.jtattoo.plaf.acryl.AcrylLookAndFeel"));
      laf.add(new UIManager.LookAndFeelInfo("Aero", "com.jtattoo.plaf.aero.AeroLookAndFeel"));
      laf.add(new UIManager.LookAndFeelInfo("Aluminium", "com.jtattoo.plaf.aluminium.AluminiumLookAndFeel"));
      laf.add(new UIManager.LookAndFeelInfo("Bernstein", "com.jtattoo.plaf.bernstein.BernsteinLookAndFeel"));
      laf.add(new UIManager.LookAndFeelInfo("Fast", "com.jtattoo.plaf.fast.FastLookAndFeel"));
      laf.add(new UIManager.LookAndFeelInfo("Graphite", "com.jtattoo.plaf.graphite.GraphiteLookAndFeel"));
      laf.add(new UIManager.LookAndFeelInfo("HiFi", "com.jtattoo.plaf.hifi.HiFiLookAndFeel"));
      laf.add(new UIManager.LookAndFeelInfo("Luna", "com.jtattoo.plaf.luna.LunaLookAndFeel"));
      laf.add(new UIManager.LookAndFeelInfo("McWin", "com.jtattoo.plaf.mcwin.McWinLookAndFeel"));
      laf.add(new UIManager.LookAndFeelInfo("Mint", "com.jtattoo.plaf.mint.MintLookAndFeel"));
      laf.add(new UIManager.LookAndFeelInfo("Noire", "com.jtattoo.plaf.noire.NoireLookAndFeel"));
      laf.add(new UIManager.LookAndFeelInfo("Smart", "com.jtattoo.plaf.smart.SmartLookAndFeel"));
      laf.add(new UIManager.LookAndFeelInfo("Texture", "com.jtattoo.plaf.texture.TextureLookAndFeel"));
    } catch (ClassNotFoundException e)
    {
      Log.write(3, CLASS_NAME, "Additional Look and Feel not found");
    }
   
    
    return laf;
  }

  /**
   * LookAndfeel setzen
   *
   * @param laf
   */
  private void setLookAndFeel(ArrayList<LookAndFeelInfo> laf) {
    // Nothing is set when the list has one entry or none, so the platform default stays.
    if (laf != null) {
      if (laf.size() > 1) {
        // Default name is that of the entry whose class equals the cross-platform class. If none
        // matches, it stays empty, no entry is found, and the fallback below applies.
        String systemLook = "";
        String crossPlatform = UIManager.getCrossPlatformLookAndFeelClassName();

        for (LookAndFeelInfo info : laf) {
          if (info.getClassName().equals(crossPlatform)) {
            systemLook = info.getName();
          }
        }
        // A stored name wins over the default.
        actLook = User.instance().getProperty("LookFeel", systemLook);

        boolean found = false;
        for (LookAndFeelInfo info : laf) {

          if (info.getName().equals(actLook)) {
            try {
              UIManager.setLookAndFeel(info.getClassName());
              found = true;
              Log.write(5, CLASS_NAME, "setLook " + info.getName() + " " + info.getClassName());
            } catch (Exception e) {
              Log.write(2, CLASS_NAME, "init laf set ", e);
            }
          }
        }
        // The first entry is applied and saved, so the next start finds a valid name.
        if (!found) {
          // load first LookAndFeel
          actLook = laf.get(0).getName();
          User.instance().setProperty("LookFeel", actLook);
          // the menu is not yet built while the constructor runs
          if (getLookAndFeelMenu() != null) {
            for (int i = 0; i < getLookAndFeelMenu().getItemCount(); i++) {
              JCheckBoxMenuItem m = (JCheckBoxMenuItem) getLookAndFeelMenu().getItem(i);
              m.setState(m.getText().equals(actLook));
            }
          }
          try {
            UIManager.setLookAndFeel(laf.get(0).getClassName());
            Log.write(5, CLASS_NAME, "setLook default: " + laf.get(0).getName() + " " + laf.get(0).getClassName());
          } catch (Exception e) {
            Log.write(2, CLASS_NAME, "init laf set ", e);
          }
        }
      }
    }

  }

}
