/*
 * Shows HTML pages in a read-only editor inside a scroll pane and lets the user follow links.
 * makeNewPanel builds the scroll pane and editor and wires their listeners, and initPanel then
 * sets the owner and loads the first page. Link clicks load the target page, falling back to the
 * previous one on failure, and each newly loaded document reports its title to the owner. Key
 * presses on the panel, viewport, scroll pane and editor are forwarded to the owner unless already
 * consumed.
 */
package ch.steph.servrep;

import ch.steph.rep.PanelKeyListener;
import ch.steph.util.Log;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

public class BrowseHtmPanel extends JPanel {
  private static final long serialVersionUID = 1L;
  private PanelKeyListener parent;
  protected JScrollPane scrollPane;
  private JViewport port;
  protected BrowseEditorPane htmlPanel;

  /**
   * One shared listener is added to the panel, the viewport, the scroll pane and the editor, so a
   * key press reaches mainKeyPressed whichever of them has focus.
   */
  private KeyListener mainKeyListener = new KeyListener() {
    @Override
    public void keyTyped(KeyEvent kE) {
    }

    @Override
    public void keyPressed(KeyEvent kE) {
      mainKeyPressed(kE);
    }

    @Override
    public void keyReleased(KeyEvent kE) {
    }
  };
  
  protected String documentTitle;
  protected HTMLDocument actDocument;

  public BrowseHtmPanel() {
    super(new BorderLayout());
    addKeyListener(mainKeyListener);
    makeNewPanel();
  }

  /**
   * Replaces any existing scroll pane with a new one; when called from the constructor no owner is
   * set yet, so the title reset is skipped.
   */
  private void makeNewPanel() {
    if (parent != null) {
      parent.setTitle(null);
    }
    if (scrollPane != null) {
      remove(scrollPane);
    }
    scrollPane = new JScrollPane();
    port = scrollPane.getViewport();
    port.addKeyListener(mainKeyListener);
    scrollPane.addKeyListener(mainKeyListener);

    htmlPanel = new BrowseEditorPane();
    htmlPanel.setEditorKit(new HTMLEditorKit());
    port.add(htmlPanel);
    htmlPanel.setEditable(false);
    htmlPanel.addKeyListener(mainKeyListener);
    htmlPanel.addHyperlinkListener(e -> {
        if (e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
          JEditorPane source = (JEditorPane) e.getSource();
          // Links inside framesets change only one frame, so the document handles them instead of
          // the whole page being replaced.
          if (e instanceof HTMLFrameHyperlinkEvent) {
            HTMLFrameHyperlinkEvent frameEvent = (HTMLFrameHyperlinkEvent) e;
            actDocument = (HTMLDocument) source.getDocument();
            actDocument.processHTMLFrameHyperlinkEvent(frameEvent);
          } else {
            // Kept so that a link that fails to load can restore the page that was shown; a
            // failure of that restore is ignored.
            URL htmlPage = htmlPanel.getPage();
            try {
              htmlPanel.setPage(e.getURL());
            } catch (Exception ev) {
              try {
                if (htmlPage != null) {
                  htmlPanel.setPage(htmlPage);
                }
              } catch (Exception ev2) {
              }
            }
          }
        }
    });
    // Each setPage can install a new document, so the listener is attached to every new HTML
    // document to read its title once content is inserted.
    htmlPanel.addPropertyChangeListener("document", e -> {
        if (e.getNewValue() instanceof HTMLDocument) {
          actDocument = (HTMLDocument) e.getNewValue();            
          actDocument.addDocumentListener(new DocumentListener(){
            @Override
            public void changedUpdate(DocumentEvent e) {
            }
            @Override
            public void insertUpdate(DocumentEvent e) {
              actDocument = (HTMLDocument) e.getDocument();
              documentTitle = (String) actDocument.getProperty("title");
              // The title update is posted to run later on the event thread rather than inside the
              // document notification.
              SwingUtilities.invokeLater(() -> {
                  if (documentTitle != null) {
                    if (parent != null) {
                      parent.setTitle(documentTitle);
                    }
                  }
              });
            }
            @Override
            public void removeUpdate(DocumentEvent e) {
            }});
        }
    });
    add(scrollPane, BorderLayout.CENTER);
  }

  public void initPanel(PanelKeyListener parent, URL htmlPage) {
    this.parent = parent;
    show();
    try {
      htmlPanel.setPage(htmlPage);
    } catch (Exception ex) {
      Log.write(3,this.getClass().getName(),"initPanel",ex);
    }
  }

  protected void mainKeyPressed(KeyEvent ke) {
    // Requires initPanel to have set parent first.
    if (!ke.isConsumed()) {
      parent.mainKeyPressed(ke);
    }
  }

  @Override
  public void requestFocus() {
    if (htmlPanel != null) {
      htmlPanel.requestFocus();
    } else if (scrollPane != null) {
      scrollPane.requestFocus();
    } else {
      super.requestFocus();
    }
  }
  
  public void doPgUp() {
    SwingUtilities.invokeLater(() -> {          
        // Simulates a Page Up key press on the editor shown in the viewport so its own key
        // handling scrolls the view, then gives it focus; doPgDown does the same with Page Down.
        KeyEvent cEv = new KeyEvent(port.getView(), KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_PAGE_UP, KeyEvent.CHAR_UNDEFINED);
        port.getView().dispatchEvent(cEv);
        port.getView().requestFocus();
    });    
  }

  public void doPgDown() {
    SwingUtilities.invokeLater(() -> {          
        KeyEvent cEv = new KeyEvent(port.getView(), KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_PAGE_DOWN, KeyEvent.CHAR_UNDEFINED);
        port.getView().dispatchEvent(cEv);
        port.getView().requestFocus();
    });
  }
}
