/*
 * Opens a window that shows one web page in a BrowseHtmPanel, with the page address in the title.
 * The constructor restores the window bounds from user properties and loads the page. Closing the
 * window runs exitAction, which writes back only the bounds the user changed and then disposes the
 * frame. The key and clipboard callbacks of PanelKeyListener do nothing here.
 */
package ch.steph.servrep;

import ch.steph.apputil.User;
import ch.steph.rep.PanelKeyListener;
import ch.steph.util.AppIcon;
import ch.steph.util.Log;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.JFrame;

public class BrowseHtm extends JFrame implements PanelKeyListener {
  private static final long serialVersionUID = 1L;
  private BrowseHtmPanel panelHtm;
  public static final String BROWSE_NAME = "jRep-Browser";
  // start positioning: to save user changes
  private int startX = 0;
  private int startY = 0;
  private int startW = 0;
  private int startH = 0;

  public BrowseHtm(String url) {
    super();
    Log.write(4,this.getClass().getName(),"jRep-Browser start");
    try {
      setIconImage(AppIcon.getIconImage(this));

      setTitle(BROWSE_NAME + " - " + url);
      setName(BROWSE_NAME);

      // position frame
      startX = User.instance().getProperty("BrowseX", 20);
      startY = User.instance().getProperty("BrowseY", 20);
      startW = User.instance().getProperty("BrowseW", 640);
      startH = User.instance().getProperty("BrowseH", 480);
      setBounds(startX, startY, startW, startH);

      setLayout(new BorderLayout());
      addWindowListener(new WindowAdapter() {
        @Override
        public void windowClosing(WindowEvent wE) {
          exitAction();
        }
      });

      // main editor
      panelHtm = new BrowseHtmPanel();
      add(panelHtm);

      // A malformed address throws here and lands in the catch below, leaving an empty frame; any
      // error during setup is only logged.
      URL pageUrl = new URL(url);
      panelHtm.initPanel(this, pageUrl);

    } catch (Exception e) {
      Log.write(2,this.getClass().getName(),"initFrame-Error",e);
    }
  }
  
  @Override
  public void mainKeyPressed(KeyEvent ke) {
    
  }

  @Override
  public void mainKeyTyped(KeyEvent ke) {
    
  }

  @Override
  public void copyToClipboard() {
    
  }
  
  protected void exitAction() {
    // Hidden first so the window disappears at once, then the last position and size are read from
    // getBounds.
    setVisible(false);
    Rectangle wind = getBounds();
    if (wind.x != startX) {
      User.instance().setProperty("BrowseX", wind.x); 
    }
    if (wind.y != startY) {
      User.instance().setProperty("BrowseY", wind.y); 
    }
    if (wind.width != startW) {
      User.instance().setProperty("BrowseW", wind.width); 
    }
    if (wind.height != startH) {
      User.instance().setProperty("BrowseH", wind.height); 
    }
    dispose();
    Log.write(4,this.getClass().getName(),"jRep-Browser end");    
  }

  @Override
  public void historyChanged(Object source, int position) {
    // not used here
  }
}
