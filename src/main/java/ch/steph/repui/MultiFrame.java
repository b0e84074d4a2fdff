/*
 * Internal frame that shows result entries side by side in mmColumns panels, one result position
 * per column, for the currently chosen mm. setNewMedica stores parallel result arrays and a start
 * offset textPos. Every refresh goes through setTextPanel, which gives each MultiShowPanel the
 * entry at textPos plus its column index, or blanks it. The minus and plus buttons, the keyboard
 * and the mm combobox move textPos or change actMm, and chooseMm stores the chosen mm in the user
 * property "actMM".
 */
package ch.steph.repui;

import ch.steph.apputil.MdiMainFrame;
import ch.steph.apputil.MdiNormalFrame;
import ch.steph.apputil.ScreenUtil;
import ch.steph.apputil.StringResource;
import ch.steph.apputil.User;
import ch.steph.rep.MultiTxtSetter;
import ch.steph.rep.PanelKeyListener;
import ch.steph.reputil.MmUtil;
import ch.steph.util.IconUtil;
import ch.steph.util.Log;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyVetoException;

import javax.swing.JComboBox;
import javax.swing.JPanel;

public class MultiFrame extends MdiNormalFrame implements PanelKeyListener, MultiTxtSetter
{
  private static final long serialVersionUID = 1L;
  private MultiShowPanel[] contentPanels;
  private String[] mmTitle;
  protected JComboBox<String> mmChoice = null;
  
  /**
   * Marks that no mm has been chosen; valid mm indices stay below it, and chooseMmAction looks up
   * titles at indices 1 to 43.
   */
  private static final int NO_MM = 44;
  private int actMm = NO_MM;
  private int firstMM = NO_MM;
  private int mmColumns;
  
  private String[] resMedi;
  private String[] resFilter;
  private int[] resHits;
  private int[] resSum;
  private int[] resPos;
  private int[] resDiff;
  private int resSize;
  /**
   * Result position shown in the first column; column j shows position textPos + j.
   */
  private int textPos;

  public MultiFrame()
  {
    super(false, "jRep  " + StringResource.getString("mm"), 7, "multi");
    setFrameIcon(IconUtil.getImageIcon(this, "icon/4.gif"));

    // content pane
    getContentPane().setLayout(new BorderLayout());
    
    // keylistener
    KeyListener keyListener = new KeyListener()
    {
      public void keyTyped(KeyEvent e)
      {}

      public void keyPressed(KeyEvent e)
      {
        Log.write(5, getClass().getName(), e.paramString());
        mainKeyPressed(e);
      }

      public void keyReleased(KeyEvent e)
      {}
    };
    getContentPane().addKeyListener(keyListener);
    addKeyListener(keyListener);

    // Anzahl Spalten bestimmen
    if (ScreenUtil.hasOpenRubric())
      mmColumns = User.instance().getProperty("mmColumns", 2);
    else
      mmColumns = User.instance().getProperty("mmColumns", 1);
    JPanel panel = new JPanel();
    panel.setLayout(new GridLayout(1, mmColumns));
    getContentPane().add(panel, BorderLayout.CENTER);

    // Buttons
    MultiButton minusButton = new MultiButton("-");
    getContentPane().add(minusButton, BorderLayout.WEST);
    minusButton.addKeyListener(keyListener);
    minusButton.addActionListener(e -> { leftAction();});

    MultiButton plusButton = new MultiButton("+");
    getContentPane().add(plusButton, BorderLayout.EAST);
    plusButton.addKeyListener(keyListener);
    plusButton.addActionListener(e -> { rightAction();});

    mmTitle = User.instance().getMmTitles();

    if (mmTitle != null)
    {
      // The loop stops at the first non-empty title, so firstMM becomes its index or stays NO_MM
      // if all titles are empty.
      for (int i=0; i<mmTitle.length && firstMM >= NO_MM; i++)
      {
        if (mmTitle[i].length() > 0)
          firstMM = i;
      }
    }
    
    // mm-Choice
    if (mmTitle != null)
    {
      mmChoice = new JComboBox<String>();
      int mmCount = 0;
      for (String title : mmTitle)
      {
        if (title.length() > 0)
        {
          mmCount++;
          mmChoice.addItem(title);
        }
      }
      // The listener is added only after the items, so the selection made while filling the box
      // does not call chooseMm; with no non-empty title the box is dropped and no panel gets one.
      if (mmCount > 0)
      mmChoice.addItemListener(this::chooseMmAction);
      else
        mmChoice = null;
    }    
    
    // Inhalte
    contentPanels = new MultiShowPanel[mmColumns];
    for (int i=0; i<mmColumns; i++)
    {
      contentPanels[i] = new MultiShowPanel(this);
      try
      {
        // Only the last column receives the mm combobox, and every column after the first is told
        // so with true.
        if (i == mmColumns-1)
          contentPanels[i].initPanel(this, i != 0, mmChoice);
        else
          contentPanels[i].initPanel(this, i != 0, null);
      }
      catch (Exception e)
      {
        Log.write(5, getClass().getName(), "Problem with content panel", e);
      }
      panel.add(contentPanels[i]);
    }
    // Start mm order: the stored "actMM" if its title exists and is non-empty, else the first
    // non-empty title, else 1.
    if (firstMM >= NO_MM)
      firstMM = 1;
    int tmpMM = firstMM;
    firstMM = User.instance().getProperty("actMM", firstMM);
    if (mmTitle == null || mmTitle.length <= firstMM || mmTitle[firstMM].length() == 0)
      firstMM = tmpMM;
    // actMm is still NO_MM here, so chooseMm always applies the choice; the panels stay blank
    // until results arrive.
    chooseMm(firstMM);
  }

  protected void chooseMmAction(ItemEvent e)
  {
    // Each title from index 1 upward that equals the selected item is chosen; deselection events
    // are ignored.
    if (mmTitle != null && e.getStateChange() == ItemEvent.SELECTED)
    {
      for (int i=1; i<NO_MM; i++)
      {
        if (e.getItem().equals(mmTitle[i]))
          chooseMm(i);
      }
    }
  }

  public void requestFocus()
  {
    Log.write(5, getClass().getName(), "requestFocus ");
    if (contentPanels[0] != null)
      contentPanels[0].requestFocus();
    else
      super.requestFocus();
  }
  
  @Override
  public void setTitle(String title)
  {
    // standard-title nicht verwenden
  }
  
  public void activateWindows()
  {
    MdiMainFrame.getInstance().selectFrame(this);
    try
    {
      if (resMedi != null && User.instance().getProperty("MmOpenMaximized", true))
        setMaximum(true);
    }
    catch (PropertyVetoException e)
    {}
  }

  protected void focusToParent()
  {
    try
    {
      if (User.instance().getProperty("MmOpenMaximized", true))
        setMaximum(false);
    }
    catch(PropertyVetoException e)
    {}
    RepMainFrame.getRepInstance().checkAndGetFocus();
  }
  
  protected void setNormalFocus()
  {
    if (contentPanels != null && contentPanels[0] != null)
      contentPanels[0].requestFocus();
  }

  // Default Event-Listener
  public void mainKeyTyped(KeyEvent e)
  {}

  public void mainKeyPressed(KeyEvent e)
  {
    try
    {
      // Plain keys only: Enter returns focus to the main frame, Escape also starts a new search,
      // and space pages down in the first column.
      if (!e.isConsumed() && !e.isControlDown() && !e.isAltDown())
      {
      char key = Character.toUpperCase(e.getKeyChar());
      switch (key)
      {
        case 10:  // Enter
          e.consume();
          focusToParent();
          break;
        case 27:   // Escape
          e.consume();
          focusToParent();
          RepMainFrame.getRepInstance().newSearchAction();
          break;
        case ' ':
          e.consume();
          contentPanels[0].doPgDown();
          break;
        default:

          if (e.getKeyChar() == '+')
          {
            e.consume();
            rightAction();
          }
          else if (e.getKeyChar() == '-')
          {
            e.consume();
            leftAction();
          }
          else if (e.getKeyChar() == '>')
          {
            e.consume();
            endAction();
          }
          else if (e.getKeyChar() == '<')
          {
            e.consume();
            homeAction();
          }
          else if (e.getKeyCode() == KeyEvent.VK_F1)
          {
            e.consume();
            RepMainFrame.getRepInstance().helpContextAction("MM-Mehrere");
          }
          else
          {
            // Any other key that MmUtil maps to an index of 1 or above selects that mm.
            int i = MmUtil.getMmIndex(key);
            if (i >= 1)
            {
              e.consume();
              chooseMm(i);
            }
          }
          break;

      }
      }

      // Menu shortcuts are checked for every event, Ctrl and Alt ones included, after the plain
      // key handling.
      char charCode = RepMainMenu.mainMenuGetCtrlChar(e);

      if (charCode > 0)
      {
        if (charCode == 'M')
        {
          e.consume();
          // Ctrl-M first maximizes the frame when there are results; once it is maximized, or when
          // there are none, it hands focus back to the main frame.
          if (resMedi != null && User.instance().getProperty("MmOpenMaximized", true) && !isMaximum)
            setMaximum(true);
          else
          {
            focusToParent();
            RepMainFrame.getRepInstance().checkAndGetFocus();
          }
        }
        else
          RepMainMenu.mainMenuActionDone(e, charCode);
      }
    }
    catch (Exception vExcept)
    {
      Log.write(2, getClass().getName(), "mainKey", vExcept);
    }
  }


  protected void homeAction()
  {
    // Setting 1 lets leftAction step down to 0 and refresh the panels, even when textPos is
    // already 0.
    textPos = 1;
    leftAction();
  }

  protected void endAction()
  {
    // Sets up rightAction to reach its largest allowed offset: with 10 results and 2 columns,
    // textPos goes from 6 to 7 and the columns show positions 7 and 8.
    textPos = resMedi.length - mmColumns - 2;
    rightAction();
  }

  protected void leftAction()
  {
    if (resMedi == null || resSize == 0)
      return;
    // textPos never goes below 0.
    if (textPos <= 0)
      return;
    textPos--;
    for (int i=0; i<mmColumns; i++)
      setTextPanel(i, i+textPos);
    setNormalFocus();
  }

  protected void rightAction()
  {
    if (resMedi == null || resSize == 0)
      return;
    // textPos never goes above resMedi.length - mmColumns - 1.
    if (textPos >= resMedi.length - mmColumns - 1)
      return;
    textPos++;
    for (int i=0; i<mmColumns; i++)
      setTextPanel(i, i+textPos);
    setNormalFocus();
  }

  protected void chooseMm(int i)
  {
    // An empty or missing title falls back to the current mm if it has a title, else to firstMM;
    // mm numbers of NO_MM or more are ignored, but focus still returns to the first column.
    if (i < NO_MM)
    {
      if (mmTitle == null)
      {
        if (actMm < NO_MM)
          i = actMm;
        else
          i = firstMM;
      }
      else if (mmTitle[i].length() == 0)
      {
        if (actMm < NO_MM)
        {
          if (mmTitle[actMm].length() == 0)
            i = firstMM;
          else
            i = actMm;
        }
        else
          i = firstMM;
      }
      if (i != actMm)
      {
        actMm = i;
        // actMm is updated before the combobox, so the item event that setSelectedItem fires finds
        // i equal to actMm and stops there.
        if (mmChoice != null)
        {
          if (mmTitle[actMm] != null && mmTitle[actMm].length() > 0)
            mmChoice.setSelectedItem(mmTitle[actMm]);
        }
        for (int j=0; j<mmColumns; j++)
          setTextPanel(j, j+textPos);
        User.instance().setProperty("actMM", actMm);
     }
    }
    setNormalFocus();
  }

  private final Object synchronizeObject = new Object();

  /**
   * Replaces all result arrays under the lock and sets textPos to transpose minus one, so a
   * transpose of 1 shows position 0 in the first column.
   */
  public void setNewMedica(String[] medi, String[] filter, int[] hits, int[] sum, int size, int[] pos, int[] diff, int transpose)
  {
    synchronized (synchronizeObject)
    {
      resMedi = medi;
      resFilter = filter;
      resHits = hits;
      resSum = sum;
      resSize = size;
      resPos = pos;
      resDiff = diff;

      textPos = transpose-1;
      for (int i=0; i<mmColumns; i++)
        setTextPanel(i, i+textPos);
    }
  }

  private void setTextPanel(int panelNo, int pos)
  {
    // A panel is blanked when there are no results, the position lies past the end, or its resPos
    // entry is 0 or less; otherwise it gets that position's entries together with the total size
    // and the current mm.
    if (resMedi == null || pos >= resMedi.length || resPos[pos] <= 0)
      contentPanels[panelNo].setNewMedica(actMm, null, null, 0, 0, 0, 0, 0);
    else
      contentPanels[panelNo].setNewMedica(actMm, resMedi[pos], resFilter[pos], resPos[pos], resHits[pos], resSum[pos], resSize, resDiff[pos]);
  }

  public int getActMm()
  {
    return actMm;
  }

  public void closeWindows()
  {
    // Shows positions from 0 again before closing, so the panels are refreshed from the start.
    textPos = 0;
    for (int i=0; i<mmColumns; i++)
      setTextPanel(i, i);
    closeAction();
  }
  
  public void historyChanged(Object caller, int mode)
  {
    // nothing to do
  }
  
  public void copyToClipboard()
  {
    copyFrameToClipboard();
  }
}
