/*
 * Builds a modal information dialog and lays it out, but does not show it. Optional images from
 * the icon folder frame a centered column holding localized text rows, heap, OS, Java and user
 * details, a button that copies a fuller diagnostic report to the system clipboard, and a checkbox
 * for file logging. The constructor packs the dialog, then centers it on the owner. The OK button,
 * ESC, Enter and the window cross all end in closeAction, which only hides the dialog. Only the OK
 * path applies the checkbox to Log.
 */
package ch.steph.apputil;

import ch.steph.rep.ToolData;
import ch.steph.reputil.PatientUtil;
import ch.steph.util.Constants;
import ch.steph.util.FileProcedures;
import ch.steph.util.GetDataFile;
import ch.steph.util.IconUtil;
import ch.steph.util.Log;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This class shows an InfoDialog. It contains software version, used memory etc.
 */
public class InfoBox extends JDialog
{
  private static final long serialVersionUID = 1L;
  private JButton okButton;
  private JCheckBox logLevel;
  /**
   * Each element becomes one centered row between spacer rows. All entries but the last come from
   * StringResource, the second with the full version appended, and the last is a fixed literal.
   */
  private String[] text =
  {
    StringResource.getString("progInfo_1"),
    StringResource.getString("progInfo_2") + Constants.getFullVersion(),
    StringResource.getString("progInfo_3"),
    StringResource.getString("progInfo_4"),
    StringResource.getString("progInfo_5"),
    StringResource.getString("progInfo_6"),
    "Signal / Telegram / WhatsApp: 0000 / 00 00 000"
  };

  /**
   * Creates a new modal info dialog.
   * The icon images are loaded from "icon/prog1.jpg" to "icon/prog4.jpg".
   *
   * @param owner the parent frame
   */
  public InfoBox(JFrame owner)
  {
    // true makes the dialog modal, so a caller's setVisible(true) blocks until closeAction hides
    // it.
    super(owner, true);
    Log.write(4, this.getClass().getName(), "start");
    this.setTitle(StringResource.getString("progInfo_title"));

    //Listen for key events
    KeyListener keyListener = new KeyListener()
    {
      public void keyTyped(KeyEvent e) {}

      public void keyPressed(KeyEvent e)
      {
        Log.write(5, this.getClass().getName(), e.paramString());
        // Only key presses are acted on; mainKeyPressed decides whether the key closes the dialog.
        mainKeyPressed(e);
      }//keyPressed()

      public void keyReleased(KeyEvent e) {}
    };//keyListener

    //Keys must be watched in main and content pane as well.
    //otherwise a child object eats the key events.
    this.getContentPane().addKeyListener(keyListener);
    this.addKeyListener(keyListener);

    // ///////////////////////////////////////////////////////////////
    //images for borders
    // ///////////////////////////////////////////////////////////////
    this.getContentPane().setLayout(new BorderLayout());

    //add the image at left side of main frame
    ImageIcon icon1 = IconUtil.getImageIcon(this, "icon/prog1.jpg");
    // Each image is optional: when IconUtil returns null, that border slot stays empty and the
    // layout closes up around it.
    if (icon1 != null)
    {
      JLabel imgLabel = new JLabel(icon1);
      imgLabel.setBorder(BorderFactory.createLoweredBevelBorder());
      this.getContentPane().add(imgLabel, BorderLayout.WEST);
    }

    //add the image at right side of main frame
    ImageIcon icon3 = IconUtil.getImageIcon(this, "icon/prog3.jpg");
    if (icon3 != null)
    {
      JLabel imgLabel = new JLabel(icon3);
      imgLabel.setBorder(BorderFactory.createLoweredBevelBorder());
      this.getContentPane().add(imgLabel, BorderLayout.EAST);
    }

    // ///////////////////////////////////////////////////////////////
    // this is the central main part
    // ///////////////////////////////////////////////////////////////
    GridBagLayout gridbag = new GridBagLayout();
    // One constraints object is reused for every row. REMAINDER ends the row after each component,
    // so the grid becomes a single column, and fill BOTH with weightx 1.0 stretches each row to
    // the panel width.
    GridBagConstraints c = new GridBagConstraints();
    c.fill = GridBagConstraints.BOTH;
    c.weightx = 1.0;
    c.gridwidth = GridBagConstraints.REMAINDER; //end row

    JPanel mainPart = new JPanel();
    mainPart.setLayout(gridbag);

    //add the image at the top of the main part
    ImageIcon icon4 = IconUtil.getImageIcon(this, "icon/prog4.jpg");
    if (icon4 != null)
    {
      // A blank label above the top image gives a spacer row; it is added only when the image
      // exists.
      JLabel txtLabel = new JLabel(" ", JLabel.CENTER);
      gridbag.setConstraints(txtLabel, c);
      mainPart.add(txtLabel);

      // The image is wrapped in a panel, whose default FlowLayout keeps it at natural size while
      // the panel itself is stretched by fill BOTH.
      JPanel p = new JPanel();
      JLabel imgLabel = new JLabel(icon4);
      imgLabel.setBorder(BorderFactory.createLoweredBevelBorder());
      gridbag.setConstraints(p, c);
      p.add(imgLabel);
      mainPart.add(p);
    }

    JLabel txtLabel = new JLabel(" ", JLabel.CENTER); //one empty row
    gridbag.setConstraints(txtLabel, c);
    mainPart.add(txtLabel);

    //add the text lines
    for (String str : text)
    {
      txtLabel = new JLabel(str, JLabel.CENTER);
      gridbag.setConstraints(txtLabel, c);
      mainPart.add(txtLabel);
    }
    txtLabel = new JLabel(" ", JLabel.CENTER); //one empty row
    gridbag.setConstraints(txtLabel, c);
    mainPart.add(txtLabel);

    //add the image at the bottom of the main part
    ImageIcon icon2 = IconUtil.getImageIcon(this, "icon/prog2.jpg");
    if (icon2 != null)
    {
      JPanel p = new JPanel();
      JLabel imgLabel = new JLabel(icon2);
      imgLabel.setBorder(BorderFactory.createLoweredBevelBorder());
      gridbag.setConstraints(p, c);
      p.add(imgLabel);
      mainPart.add(p);

      txtLabel = new JLabel(" ", JLabel.CENTER); //one empty row
      gridbag.setConstraints(txtLabel, c);
      mainPart.add(txtLabel);
    }

    // ///////////////////////////////////////////////////////////////
    // just some infos = memory etc.
    // ///////////////////////////////////////////////////////////////
    Runtime.getRuntime().gc();
    // A collection is requested first so that fewer unreachable objects are counted. freeMos holds
    // used heap in KiB, total minus free, and totalMos holds the total heap in KiB.
    long freeMos = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024;
    long totalMos = Runtime.getRuntime().totalMemory() / 1024;
    // KiB values are divided by 1000 and max by 1024 then 1000, rounding down. For example, a
    // total of 262144 KiB shows as 262 MByte.
    String memo = "Memory: " + (freeMos / 1000) + " von " + (totalMos / 1000) + " MByte"
        + ", max: " + Runtime.getRuntime().maxMemory() / 1024 / 1000 + " MByte";
    txtLabel = new JLabel(memo, JLabel.CENTER);
    gridbag.setConstraints(txtLabel, c);
    mainPart.add(txtLabel);

    memo = "OS: " + System.getProperty("os.name") + ", Arch.: " + System.getProperty("os.arch")
        + ", Version: " + System.getProperty("os.version");
    txtLabel = new JLabel(memo, JLabel.CENTER);
    gridbag.setConstraints(txtLabel, c);
    mainPart.add(txtLabel);

    memo = "Java: " + System.getProperty("java.version") + ", " + System.getProperty("java.home");
    txtLabel = new JLabel(memo, JLabel.CENTER);
    gridbag.setConstraints(txtLabel, c);
    mainPart.add(txtLabel);

    // System properties are read once at construction, so these rows show the values from when the
    // dialog was built.
    memo = "User: " + System.getProperty("user.name") + ", Home: " + System.getProperty("user.home")
      + ", Dir: " + System.getProperty("user.dir");
    txtLabel = new JLabel(memo, JLabel.CENTER);
    gridbag.setConstraints(txtLabel, c);
    mainPart.add(txtLabel);

    txtLabel = new JLabel(" ", JLabel.CENTER); //one empty row
    gridbag.setConstraints(txtLabel, c);
    mainPart.add(txtLabel);

    // ///////////////////////////////////////////////////////////////
    // info button and log checkbox
    // ///////////////////////////////////////////////////////////////
    JPanel p = new JPanel();
    gridbag.setConstraints(p, c);
    JButton logButton = new JButton(StringResource.getString("progInfo_button"));
    // Only copies the report built by infoAction to the clipboard; nothing is displayed.
    logButton.addActionListener((ActionEvent ev) -> infoAction());
    // The same listener goes on each focusable child, because the focused component receives key
    // events, not the dialog.
    logButton.addKeyListener(keyListener);
    p.add(logButton);

    JLabel spLabel = new JLabel("   ", JLabel.CENTER); //spacer
    gridbag.setConstraints(spLabel, c);
    p.add(spLabel);

    logLevel = new JCheckBox("Log to jRepLog");
    // LogSeverity defaults to 0 and is clamped to 0..5, and only 5 ticks the box. For example, a
    // stored 7 becomes 5 and ticks it, while 4 leaves it clear.
    int level = User.instance().getProperty("LogSeverity", 0);
    if (level < 0)
    {
      level = 0;
    }
    if (level > 5)
    {
      level = 5;
    }
    if (level == 5)
    {
      logLevel.setSelected(true);
    }
    else
    {
      logLevel.setSelected(false);
    }

    gridbag.setConstraints(logLevel, c);
    p.add(logLevel);
    mainPart.add(p);
    logLevel.addKeyListener(keyListener);

    // add a one row space between button and bottom border
    txtLabel = new JLabel(" ", JLabel.CENTER); //one empty row
    gridbag.setConstraints(txtLabel, c);
    mainPart.add(txtLabel);

    this.getContentPane().add(mainPart, BorderLayout.CENTER);

    // ///////////////////////////////////////////////////////////////
    // bottom part = buttons
    // ///////////////////////////////////////////////////////////////
    JPanel panel2 = new JPanel();
    okButton = new JButton(StringResource.getString("button_ok"));
    okButton.addActionListener((ActionEvent e) -> buttonOkAction());
    panel2.add(okButton);
    // Makes Enter fire the OK button through the root pane.
    this.getRootPane().setDefaultButton(okButton);

    okButton.getCursor();
    c.weightx = 1.0;
    c.gridwidth = GridBagConstraints.REMAINDER; //end row
    gridbag.setConstraints(panel2, c);
    this.getContentPane().add(panel2, BorderLayout.SOUTH);

    okButton.addKeyListener(keyListener);

    // pack must come before the centering below, since getBounds only then holds the preferred
    // size.
    this.pack();
    // //////////////////////////////////////////////////////////////
    //close window if click at cross
    this.addWindowListener(new WindowAdapter()
    {
      @Override
      public void windowClosing(WindowEvent e)
      {
        // Closing via the window cross only hides the dialog; the checkbox setting is not applied.
        closeAction();
      }//windowClosing()
    });
    //window is centered to parent
    Rectangle parentRect = this.getParent().getBounds();
    Rectangle myRect = this.getBounds();
    // Centers on the parent. For example, parent x 100 and width 800 with a dialog width of 400
    // give x = 100 + 200 = 300.
    myRect.x = parentRect.x + ((parentRect.width - myRect.width) / 2);
    myRect.y = parentRect.y + ((parentRect.height - myRect.height) / 2);
    // A dialog wider than its parent would stick out past the parent's right edge, so it is
    // right-aligned instead. Negative results are then clamped to 0; for example, parent x 100 and
    // width 400 with a dialog width of 600 give -100, which becomes 0.
    if ((myRect.x + myRect.width) > (parentRect.x + parentRect.width))
    {
      myRect.x = parentRect.x + parentRect.width - myRect.width;
    }
    if (myRect.x < 0)
    {
      myRect.x = 0;
    }
    if (myRect.y < 0)
    {
      myRect.y = 0;
    }
    this.setBounds(myRect);
    // ///////////////////////////////////////////////////////////////
  }//constructor

  /**
   * Closes the dialog on ESC or Enter.
   *
   * @param ke The key event which has occurred.
   */
  protected void mainKeyPressed(KeyEvent ke)
  {
    try
    {
      // Events another listener already consumed are skipped, so one keystroke seen by several
      // registered listeners closes only once. Key char 27 is ESC and 10 is the newline that Enter
      // yields; both are consumed before closing.
      if (ke.isConsumed() == false)
      {
        char ch = ke.getKeyChar();
        if (ch == (char)27) //ESC
        {
          ke.consume();
          closeAction();
        }//if
        if (ch == 10)
        {
          ke.consume();
          closeAction();
        }//if
      }//if isConsumed()
    }
    catch (Exception e)
    {
      // Any failure is logged at severity 2 instead of propagating into event dispatch.
      Log.write(2, this.getClass().getName(), "mainKey", e);
    }
  }//mainKeyPressed()

  // ///////////////////////////////////////////////////////////////
  // actions for the buttons
  // ///////////////////////////////////////////////////////////////
  
  /**
   * Process the data if button is pressed
   */
  protected void buttonOkAction()
  {
    if (logLevel != null)
    { //set file loglevel
      if (logLevel.isSelected() == true)
      {
        // Severity 5 is the level that ticks the checkbox at construction. The log path is a
        // jRepLog name joined to the data path by FileProcedures.addDirName.
        Log.setMaxSeverity(5);
        Log.setPath(FileProcedures.addDirName(GetDataFile.getDataPath(), "jRepLog"));
      }//if selected
      else
      {
        // Unticking stops logging entirely rather than lowering the severity.
        Log.stopLogging();
      }
    }
    closeAction();
  }//buttonOkAction()

  /**
   * Builds a multi-line plain-text report of user, version, stored keys, license flag, platform,
   * memory, patient directories and search settings, then places it on the system clipboard.
   * Nothing else changes.
   */
  protected void infoAction()
  {
    String lic = ToolData.getTestKey();

    StringBuilder out = new StringBuilder(1000);
    // Values that may be empty are wrapped in single quotes so blanks stay visible.
    out.append("Name     :'").append(User.instance().getUserName()).append("'");
    out.append("\nVersion  : ").append(Constants.getFullVersion()).append(" - ").
      append(new SimpleDateFormat("dd.MM.yyyy").format(Constants.getBuildTime()));
    out.append("\nCode     : ").append(lic);
    out.append("\nRep-Key 1:'").append(User.instance().getProperty("Key", "")).append("'");
    out.append("\nMM-Key 1 :'").append(User.instance().getProperty("Key2", "")).append("'");
    out.append("\nRep-Key 2:'").append(User.instance().getProperty("Key3", "")).append("'");
    out.append("\nMM-Key 2 :'").append(User.instance().getProperty("Key4", "")).append("'");
    out.append("\nRep-Key 3:'").append(User.instance().getProperty("Key6", "")).append("'");
    out.append("\nMM-Key 3 :'").append(User.instance().getProperty("Key7", "")).append("'");
    out.append("\nRep-Key 4:'").append(User.instance().getProperty("Key8", "")).append("'");
    out.append("\nMM-Key 4 :'").append(User.instance().getProperty("Key9", "")).append("'");
    out.append("\nYear Key :'").append(User.instance().getProperty("Key5", "")).append("'");
    out.append("\nAbo      : ").append(User.instance().getProperty("LicFromNet", false));
    out.append("\nOS Name  : ").append(System.getProperty("os.name"));
    out.append("\nOS Arch. : ").append(System.getProperty("os.arch"));
    out.append("\nOS Vers. : ").append(System.getProperty("os.version"));
    out.append("\nProc.    : ").append(Runtime.getRuntime().availableProcessors());
    out.append("\nJ-Vendor : ").append(System.getProperty("java.vendor"));
    out.append("\nJ-Vers.  : ").append(System.getProperty("java.version"));
    out.append("\nJ-Home   : ").append(System.getProperty("java.home"));
    out.append("\nUser-Name: ").append(System.getProperty("user.name"));
    out.append("\nUser-Home: ").append(System.getProperty("user.home"));
    out.append("\nUser-Dir : ").append(System.getProperty("user.dir"));
    out.append("\njRep-Data: ").append(GetDataFile.getDataPath());
    // Here bytes are divided by 1024 twice, unlike the dialog row. For example, 268435456 bytes
    // shows as 256 here but as 262 in the dialog.
    out.append("\nTotal Mem: ").append(Runtime.getRuntime().totalMemory() / 1024 / 1024).append("MByte");
    out.append("\nFree Mem : ").append(Runtime.getRuntime().freeMemory() / 1024 / 1024).append("MByte");
    out.append("\nMax. Mem : ").append(Runtime.getRuntime().maxMemory() / 1024 / 1024).append("MByte");
    out.append("\nDesign   : ").append(User.instance().getProperty("LookFeel", "default"));
    String[] patButtons = PatientUtil.getPatButtons(false);
    // getPatButtons must return at least four entries. Null or empty entries are skipped, and each
    // kept index i is listed with its directory from getPatDir.
    for (int i = 0; i < 4; i++)
    {
      if ((patButtons[i]!=null) && (patButtons[i].length()>0))
      {
        out.append("\nPat.Dir ").append(i)
          .append(": ").append(patButtons[i])
          .append(" - ")
          .append(PatientUtil.getPatDir(patButtons[i]));
      }
    }
    out.append("\nDatum    : ").append(new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date()));

    out.append("\nSuch Einstellung            : ");
    out.append(User.instance().getProperty("ShowHierarchic", false) ? "hierarchisch" : "normal");
    out.append("\nExterne Daten aktiv         : ");
    out.append(User.instance().getProperty("externalRubric", true) ? "ja" : "nein");
    out.append("\nPolaritaetenanalyse         : ");
    out.append(User.instance().getProperty("withPolar", true) ? "ja" : "nein");
    out.append("\nSortierung sekundaer alpha. : ");
    out.append(User.instance().getProperty("alphabticalSort", false) ? "ja" : "nein");
    out.append("\nPolare Sortierung einfach   : ");
    out.append(User.instance().getProperty("sortPolarSimple", false) ? "ja" : "nein");
    // Stays Nein unless PolarFactor (default 10) exceeds 1. Then a PolarFactorFrom of 2 or 3 is
    // shown as is, and any other value, including the default 4, shows 4; for example, 7 gives 4.
    String polarLimit = "Nein";
    if (User.instance().getProperty("PolarFactor", 10) > 1)
    {
      switch (User.instance().getProperty("PolarFactorFrom", 4))
      {
        case 2:
          polarLimit = "2";
          break;
        case 3:
          polarLimit = "3";
          break;
        case 4:
        default:
          polarLimit = "4";
          break;
      }
    }
    out.append("\nKontraindikationen ab       : ");
    out.append(polarLimit);
    out.append("\nRelative Kontraindikationen : ");
    out.append(User.instance().getProperty("polarRelative", true) ? "ja" : "nein");
    out.append("\nSynchronisation             : ");
    out.append(User.instance().getProperty("DataBackup",""));

    out.append("\n");

    // The null owner means no callback when another program later replaces the clipboard content.
    StringSelection ss = new StringSelection(out.toString());
    this.getToolkit().getSystemClipboard().setContents(ss, null);
  }//infoAction()

  /**
   * Actions before closing the window:
   * set window invisible
   */
  protected void closeAction()
  {
    // Hides the dialog without disposing it, so the dialog and its components remain and can be
    // shown again.
    this.setVisible(false);
    Log.write(4, this.getClass().getName(), "end");
  }//closeAction()
}//class InfoBox
