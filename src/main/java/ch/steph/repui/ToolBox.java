/*
 * Shows a modal dialog centred on its parent frame that the user cannot close, listing three
 * resource texts, the clock time five minutes from now, and a countdown line. showForSeconds
 * starts a background thread that rewrites the countdown once per second and hides the dialog when
 * it reaches zero; only then does the modal setVisible call return to its caller.
 */
package ch.steph.repui;

import ch.steph.apputil.StringResource;
import ch.steph.util.Log;

import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class ToolBox extends JDialog implements Runnable
  {
  private static final long serialVersionUID = 1L;

  private JLabel activLabel;
  /**
   * Remaining countdown seconds, shared between showForSeconds and the countdown thread.
   */
  private int seconds = 0;
  private String[] text = new String[]
    { StringResource.getString("regpop_1"), StringResource.getString("regpop_2"), StringResource.getString("regpop_3") };


  public ToolBox(JFrame parent)
    {
    super(parent, true);
    Log.write(5, this.getClass().getName(), "start");
    // Together with the empty windowClosing handler, closing the window does nothing.
    this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    this.addWindowListener(new WindowAdapter()
    { // User darf nicht schliessen
      @Override
      public void windowClosing(WindowEvent e)
        {
        }
    });
    this.setTitle(StringResource.getString("regpop_not_reg"));
    // One row per text plus the time label and the countdown label, e.g. 3 texts give 5 rows.
    this.getContentPane().setLayout(new GridLayout(text.length + 2, 1));
    for (String string : text)
      {
      JLabel label = new JLabel(string, JLabel.CENTER);
      label.setBorder(BorderFactory.createEmptyBorder(3, 10, 3, 10));
      this.getContentPane().add(label);
      }

    // The shown time is the current time plus five minutes, formatted as hours and minutes.
    Calendar cal = new GregorianCalendar();
    cal.add(Calendar.MINUTE, 5);
    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
    String s = "jRep wird um " + sdf.format(cal.getTime()) + " beendet.";
    JLabel label = new JLabel(s, JLabel.CENTER);
    label.setBorder(BorderFactory.createEmptyBorder(3, 10, 3, 10));
    this.getContentPane().add(label);
    
    activLabel = new JLabel(StringResource.getString("regpop_not_reg_count"), JLabel.CENTER);
    activLabel.setBorder(BorderFactory.createEmptyBorder(3, 10, 3, 10));
    this.getContentPane().add(activLabel);
    this.pack();

    this.addWindowListener(new WindowAdapter()
    {
      @Override
      public void windowClosing(WindowEvent e)
        {
        }
    });
    Rectangle r1 = this.getParent().getBounds();
    Rectangle r2 = this.getBounds();
    // Centres the packed dialog over the parent's bounds.
    r2.x = r1.x + (r1.width - r2.width) / 2;
    r2.y = r1.y + (r1.height - r2.height) / 2;
    this.setBounds(r2);
    this.setVisible(false);
    }


  public void showForSeconds(int seconds)
    {
    // Zero or negative values show nothing.
    if (seconds > 0)
      {
      this.seconds = seconds;
      activLabel.setText(StringResource.getString("regpop_activate") + seconds + "s");
      // The thread starts before setVisible because showing a modal dialog blocks this call until
      // the dialog is hidden.
      new Thread(this).start();
      this.setVisible(true);
      }
    }


  @Override
  public void run()
    {
    activLabel.setText(StringResource.getString("regpop_activate") + seconds + "s");
    // Shows the remaining value, then counts down by one each second, e.g. 3 shows 3, 2, 1 and
    // then hides after about three seconds.
    while (seconds > 0)
      {
      activLabel.setText(StringResource.getString("regpop_activate") + seconds + "s");
      seconds--;
      try
        {
        Thread.sleep(1000);
        }
      catch (Exception e)
        {
        }
      }
    // Hiding the dialog ends the modal wait in showForSeconds.
    this.setVisible(false);
    }
  }
