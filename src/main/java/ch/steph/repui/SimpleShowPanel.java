/*
 * Shows one page at a time (an HTML page, a PDF, an image or generated HTML text) in a panel whose
 * centre is rebuilt by makeNewPanel. It holds either a scroll pane with an FsetJEditorPane, or an
 * icepdf viewer panel, and each load is followed by makeNewPanelAfterLoading. The init methods
 * reset a history list, link clicks append to it and historyBackAction steps back through it. Key
 * presses on the inner components go through mainKeyListener to the parent PanelKeyListener. The
 * pending selection in cursorToSet and lengthToSet is applied to the caret once an HTML page has
 * finished loading.
 */
package ch.steph.repui;

import ch.steph.rep.PanelKeyListener;
import ch.steph.repdata.Rubric;
import ch.steph.reputil.MmUtil;
import ch.steph.reputil.RubricShowUtil;
import ch.steph.reputil.RubricUtil;
import ch.steph.util.FsetJEditorPane;
import ch.steph.util.IconUtil;
import ch.steph.util.Log;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

import org.icepdf.ri.common.ComponentKeyBinding;
import org.icepdf.ri.common.JRepSwingViewBuilder;
import org.icepdf.ri.common.MyAnnotationCallback;
import org.icepdf.ri.common.SwingController;

/**
 * Einfaches Panel zur Anzeige von Seiten (HTML, PDF, Bilder und Texte).
 */


public class SimpleShowPanel extends JPanel
  {
  private static final long serialVersionUID = 1L;
  
  /**
   * Receives forwarded key presses, title changes and history changes; it stays null until one of
   * the initPanel overloads sets it.
   */
  private PanelKeyListener parent;

  /**
   * Exactly one of scrollPane or pdfComponentPanel is non-null after makeNewPanel, depending on
   * whether the HTML or the PDF view was built.
   */
  protected JScrollPane scrollPane;
  private JViewport port;
  protected FsetJEditorPane htmlPanel;
  private KeyListener mainKeyListener;
  protected String documentTitle;
  /**
   * Replaced whenever the editor loads a new document or handles a frame link, so it tracks the
   * document that is currently shown.
   */
  protected HTMLDocument actDocument;
  protected SwingController pdfController;
  private JPanel pdfComponentPanel;
  private JPopupMenu popupMenu;
  /**
   * Kept only for getActMedicine; the image and text views clear it.
   */
  private String medicine; // for HTML with medicine
  /**
   * The image at full size, so that doneResizeLayout can scale down from the original and not from
   * an already shrunken icon.
   */
  private BufferedImage orgImage = null;
  private JLabel nameLabel, imageLabel;
  // für Vor und Zurück
  private URL showedUrl;
  /**
   * Holds URL, String[] or Rubric entries; the last entry is the page now shown, and going back
   * needs at least two entries.
   */
  private ArrayList<Object> urlHistory = new ArrayList<Object>();
  /**
   * Start offset of the selection applied after a page load; lengthToSet 0 means a bare caret with
   * no marked range.
   */
  private int cursorToSet;
  private int lengthToSet;


  /**
   * Einziger Konstruktor
   */
  public SimpleShowPanel(JPopupMenu popupMenu)
    {
    super(new BorderLayout());
    this.popupMenu = popupMenu;

    Log.write(5, getClass().getName(), "start");

    // Shared listener that is attached to the panel, viewport, scroll pane, editor and image
    // panel, so a key typed in any of them reaches the parent.
    mainKeyListener = new KeyListener()
      {

      @Override
      public void keyTyped(KeyEvent e)
        {
        }

      @Override
      public void keyPressed(KeyEvent e)
        {
        Log.write(5, getClass().getName(), e.paramString());
        mainKeyPressed(e);
        }

      @Override
      public void keyReleased(KeyEvent e)
        {
        }
      };
    this.addKeyListener(mainKeyListener);

    // Defaults: caret at offset 1 and no marked range, the same values the init methods restore.
    cursorToSet = 1;
    lengthToSet = 0;

    // Builds an empty HTML view so that port and htmlPanel exist before any init call.
    this.makeNewPanel(true);
    this.makeNewPanelAfterLoading();
    }


  public void setPopupMenu(JPopupMenu popupMenu)
    {
    this.popupMenu = popupMenu;
    }


  private void removeHtmlPanel()
    {
    // The image view reuses the HTML viewport, so one is created first if the PDF view or nothing
    // is present.
    if (port == null)
      {
      this.makeNewPanel(true);
      }
    actDocument = null;
    // Removes the editor or previous image panel from the viewport; removeNotify detaches it from
    // its native resources.
    Component comp = port.getView();
    if (comp != null)
      {
      port.remove(comp);
      comp.removeNotify();
      }
    nameLabel = null;
    imageLabel = null;
    orgImage = null;
    }


  private void makeNewPanel(boolean isHtml)
    {
    nameLabel = null;
    imageLabel = null;
    orgImage = null;
    // Clears the parent's title because the old page is being discarded.
    if (parent != null)
      {
      parent.setTitle(null);
      }
    if (scrollPane != null)
      {
      this.remove(scrollPane);
      }
    if (pdfComponentPanel != null)
      {
      this.remove(pdfComponentPanel);
      }
    // Closes and disposes an open PDF before the controller reference is dropped, so that document
    // is not left open.
    if (pdfController != null)
      {
      pdfController.closeDocument();
      pdfController.dispose();
      }

    // Resets every view reference, so that a null check on htmlPanel or pdfController later tells
    // which view is active.
    scrollPane = null;
    port = null;
    htmlPanel = null;
    actDocument = null;
    pdfController = null;
    pdfComponentPanel = null;

    if (isHtml)
      { // ein HTML-panel
      scrollPane = new JScrollPane();
      port = scrollPane.getViewport();
      // Each layer gets the key listener because focus may sit on any of them.
      port.addKeyListener(mainKeyListener);
      scrollPane.addKeyListener(mainKeyListener);
      htmlPanel = new FsetJEditorPane();
      port.add(htmlPanel);

      htmlPanel.setEditable(false);
      htmlPanel.setContentType("text/html");
      htmlPanel.addKeyListener(mainKeyListener);
      // Starts with the editor's empty document; the "document" listener below replaces it on each
      // load.
      actDocument = (HTMLDocument) htmlPanel.getDocument();

      // Handles clicks on links: frame links go to the HTML document, "j:" and "r:" descriptions
      // are resolved here, and PDF URLs switch to the PDF view.
      HyperlinkListener showHTMLListener = new HyperlinkListener()
        {
        @Override
        public void hyperlinkUpdate(HyperlinkEvent e)
          {
          if (e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED))
            {
            JEditorPane editor = (JEditorPane) e.getSource();
            // Frame-target links are handed to the document, which replaces only the target frame.
            if (e instanceof HTMLFrameHyperlinkEvent)
              { // lädt sozusagen ein Frame im Frame
              HTMLFrameHyperlinkEvent evt = (HTMLFrameHyperlinkEvent) e;
              actDocument = (HTMLDocument) editor.getDocument();
              actDocument.processHTMLFrameHyperlinkEvent(evt);
              }
            else
              {
              try
                {
                URL u = e.getURL();
                // Links without a resolvable URL are read from their description text.
                if (u == null)
                  {
                  String des = e.getDescription();
                  // "j:" loads a classpath resource, e.g. "j:help/a.html" looks up "help/a.html";
                  // if none is found, u stays null and nothing happens.
                  if (des != null && des.startsWith("j:"))
                    {
                    u = ClassLoader.getSystemResource(des.substring(2));
                    }
                  // A rubric link is rendered as generated HTML in place; u stays null, so the URL
                  // branch below is skipped.
                  if (des != null && des.startsWith("r:"))
                    { // ist ein Rubrik-Link
                    Rubric rubric = RubricShowUtil.getRubricFromRLink(des);

                    // History is appended, not reset, so the back action can return from a
                    // followed link.
                    addResetUrlHistory(rubric, false);

                    String[] lines = RubricShowUtil.makeRubricHtml(rubric, null);
                    String page = RubricUtil.getHtmlText(lines);
                    htmlPanel.setText(page);
                    setCursorToSet(true);
                    }
                  }
                if (u != null)
                  {
                  addResetUrlHistory(u, false);
                  showedUrl = u;
                  // A PDF link tears down the HTML view, including this editor, and opens the file
                  // in a new PDF controller.
                  if (u.getFile().endsWith(".pdf"))
                    {
                    makeNewPanel(false);
                    Log.write(5, getClass().getName(), "Load PDF: " + u);
                    pdfController.openDocument(u);
                    }
                  else
                    {
                    htmlPanel.setFsetPage(u);
                    }
                  }
                }
              catch (Exception ex)
                {
                Log.write(3, getClass().getName(), "page not loaded: " + e.getURL(), ex);
                }
              }
            }
          }
        };
      htmlPanel.addHyperlinkListener(showHTMLListener);

      // Fires when the editor swaps in a new document; non-HTML documents are ignored.
      htmlPanel.addPropertyChangeListener("document", event -> {
        if ((event.getNewValue() instanceof HTMLDocument) == false)
          return;
        actDocument = (HTMLDocument) event.getNewValue();
        // The title is pushed to the parent later on the event thread; an empty or missing title
        // leaves the parent's title unchanged.
        documentTitle = (String) actDocument.getProperty(Document.TitleProperty);
        if (documentTitle != null && documentTitle.length() > 0)
          {
          SwingUtilities.invokeLater(() -> {
            if (documentTitle != null && parent != null)
              {
              parent.setTitle(documentTitle);
              }
          });
          }
        // Rereads the title on each insert, so a title that only appears once content has been
        // inserted into the document is still passed to the parent.
        actDocument.addDocumentListener(new DocumentListener()
        {
        @Override
        public void changedUpdate(DocumentEvent e)
          {
          }

        @Override
        public void insertUpdate(DocumentEvent e)
          {
          actDocument = (HTMLDocument) e.getDocument();
          documentTitle = (String) actDocument.getProperty(Document.TitleProperty);
          if (documentTitle != null && documentTitle.length() > 0)
            {
            SwingUtilities.invokeLater(() -> {
              if (documentTitle != null && parent != null)
                {
                parent.setTitle(documentTitle);
                }
            });
            }
          }

        @Override
        public void removeUpdate(DocumentEvent e)
          {
          }
        });
        }); // end htmlPanel.addPropertyChangeListener("document",...
      // After a page finishes loading, applies the pending selection; focus is requested only when
      // there is a range to mark, so it becomes visible.
      htmlPanel.addPropertyChangeListener("page", event -> {
        setCursorToSet(false);
        if (lengthToSet > 0)
          {
          htmlPanel.requestFocus();
          }
        });
      // The popup listener is attached only if a menu was present when this view was built; a menu
      // set later takes effect on the next rebuild.
      if (popupMenu != null)
        {
        htmlPanel.addMouseListener(new MouseAdapter()
        {
        @Override
        public void mouseClicked(MouseEvent e)
          {
          }

        @Override
        public void mousePressed(MouseEvent e)
          {
          Log.write(5, getClass().getName(), "mousePressed: " + e.paramString());
          // The popup trigger is checked on both press and release because platforms signal it on
          // different events.
          if (e.isPopupTrigger())
            {
            popupMenu.show(e.getComponent(), e.getX(), e.getY());
            }
          }

        @Override
        public void mouseReleased(MouseEvent e)
          {
          Log.write(5, getClass().getName(), "mouseReleased: " + e.paramString());
          if (e.isPopupTrigger())
            {
            popupMenu.show(e.getComponent(), e.getX(), e.getY());
            }
          }

        @Override
        public void mouseEntered(MouseEvent e)
          {
          }

        @Override
        public void mouseExited(MouseEvent e)
          {
          }
        });

        }
      // The HTML view fills the centre of the BorderLayout.
      this.add(scrollPane, BorderLayout.CENTER);
      }
    else
      {
      // The PDF branch builds a fresh controller and viewer panel with key bindings and
      // link-annotation handling.
      this.pdfController = new SwingController();
      JRepSwingViewBuilder factory = new JRepSwingViewBuilder(pdfController);
      this.pdfComponentPanel = factory.buildViewerPanel();
      ComponentKeyBinding.install(this.pdfController, this.pdfComponentPanel);

      // add interactive mouse link annotation support via callback
      this.pdfController.getDocumentViewController()
        .setAnnotationCallback(new MyAnnotationCallback(pdfController.getDocumentViewController()));
      // Added without a constraint, which BorderLayout places in the centre.
      this.add(this.pdfComponentPanel);
      }

    }


  private void makeNewPanelAfterLoading()
    {
    // Applies fit mode 4 and shows the utility pane, which only matters for the PDF view.
    if (pdfController != null)
      {
      pdfController.getDocumentViewController().setFitMode(4);
      pdfController.setUtilityPaneVisible(true);
      }
    // Lays out the newly added child so it becomes visible.
    this.validate();
    }


  /**
   * Initialisierung und erstes Anzeigen. <br>
   * Die URL muss aufgelöst sein (JAR, HTML, ...).
   *
   * @see PanelKeyListener
   * @see #initWithImage(String, URL)
   */
  public void initPanel(PanelKeyListener parent, URL url)
    {
    // Page -1 and no medicine: shows the URL and does not reload when it is already the current
    // file.
    this.initPanel(parent, url, -1, null);
    }


  /**
   * Initialisierung und erstes Anzeigen. <br>
   * Die URL muss aufgelöst sein (JAR, HTML, ...).
   *
   * @see PanelKeyListener
   * @see #initWithImage(String, URL)
   */
  public void initPanel(PanelKeyListener parent, URL url, int seite, String medicine)
    {
    // The parent must be set here before any key press is forwarded by mainKeyPressed.
    this.parent = parent;
    this.medicine = medicine;
    orgImage = null;
    cursorToSet = 1;
    lengthToSet = 0;
    // Reloads only if the file differs from the shown one; a null url always enters this branch.
    if (url == null || showedUrl == null || !url.sameFile(showedUrl))
      {
      showedUrl = url;
      // With no URL, an empty HTML view is shown, or a generated page for the medicine if one is
      // given; the history is not reset.
      if (showedUrl == null)
        {
        this.makeNewPanel(true);
        if (medicine != null && medicine.length() > 0)
          {
          // The second argument is true for any page number other than 0, including the default
          // -1.
          htmlPanel.setText(MmUtil.getNoMedHTML(medicine, seite != 0));
          setCursorToSet(true);
          showedUrl = null;
          }
        this.makeNewPanelAfterLoading();
        Log.write(5, getClass().getName(), "url is null");
        }
      else
        {
        // A new top-level page starts a fresh history with this URL as its only entry.
        addResetUrlHistory(url, true);
        try
          {
          String file = showedUrl.getFile();
          if (file.endsWith(".pdf"))
            {
            this.makeNewPanel(false);
            Log.write(5, getClass().getName(), "Load PDF: " + showedUrl);
            this.pdfController.openDocument(showedUrl);
            }
          else
            { // nur für HTML
            // Rebuilds the HTML view only if the viewport does not already hold the editor, e.g.
            // after a PDF or image was shown.
            if (port == null || !(port.getView() instanceof FsetJEditorPane))
              {
              this.makeNewPanel(true);
              }
            Log.write(5, getClass().getName(), "Load HTML: " + showedUrl);
            htmlPanel.setFsetPage(showedUrl);
            }
          this.makeNewPanelAfterLoading();
          }
        catch (Exception ex)
          {
          Log.write(5, getClass().getName(), "Not Loaded: " + showedUrl, ex);
          }
        }
      }
    }


  /**
   * Initialisierung und erstes Anzeigen. <br>
   * Die URL muss aufgelöst sein (JAR, HTML, ...).
   * 
   * @param cursorToSet: wohin sollte Marker gesetzt werden?
   * @param lengthToSet: wie lang sollte der Marker sein?
   */
  public void initPanel(PanelKeyListener parent, URL url, String medicine, int cursorToSet, int lengthToSet)
    {
    this.parent = parent;
    this.medicine = medicine;
    orgImage = null;

    this.cursorToSet = cursorToSet;
    this.lengthToSet = lengthToSet;
    // Same file already shown: only the new selection is applied, without reloading; the PDF view
    // has no htmlPanel and is left untouched.
    if (url != null && showedUrl != null && url.sameFile(showedUrl))
      { // ist schon aktiv
      if (htmlPanel != null)
        {
        setCursorToSet(false);
        htmlPanel.requestFocus();
        }
      }
    else
      {
      // A null url is only logged; the current view stays as it is.
      showedUrl = url;
      if (showedUrl == null)
        {
        Log.write(5, getClass().getName(), "url is null");
        }
      else
        {
        addResetUrlHistory(url, true);
        try
          {
          String file = showedUrl.getFile();
          if (file.endsWith(".pdf"))
            {
            this.makeNewPanel(false);
            Log.write(5, getClass().getName(), "Load PDF: " + showedUrl);
            this.pdfController.openDocument(showedUrl);
            }
          else
            { // nur für HTML
            if (port == null || !(port.getView() instanceof FsetJEditorPane))
              {
              this.makeNewPanel(true);
              }
            Log.write(5, getClass().getName(), "Load HTML: " + showedUrl);
            htmlPanel.setFsetPage(showedUrl);
            }
          this.makeNewPanelAfterLoading();
          }
        catch (Exception ex)
          {
          Log.write(5, getClass().getName(), "Not Loaded: " + showedUrl, ex);
          }
        }
      }
    }


  /**
   * Setzt die Markierung, ohne neu zu laden.
   */
  public void setAndActivateMark(int cursorToSet, int lengthToSet)
    {
    // Queued on the event thread so the selection is set after pending events, such as a page
    // load, have been handled.
    this.cursorToSet = cursorToSet;
    this.lengthToSet = lengthToSet;
    SwingUtilities.invokeLater(() -> {
      setCursorToSet(false);
      htmlPanel.requestFocus();
      });
    }


  /**
   * Setzt den Caret an den Anfang oder markiert den gewünschten Bereich
   */
  protected void setCursorToSet(final boolean top)
    {
    // With top the caret goes to offset 0; otherwise it selects from cursorToSet to cursorToSet +
    // lengthToSet, e.g. 120 and 15 select offsets 120 to 135, and moving the dot scrolls both ends
    // into view.
    Caret caret = htmlPanel.getCaret();
    if (top)
      {
      caret.setDot(0);
      }
    else
      { //Make the start of the marked section visible
      caret.setDot(cursorToSet);
      //Also make the end of the marked section visible
      caret.moveDot(cursorToSet + lengthToSet);
      }
    }


  /**
   * Zeigt ein Bild an.
   *
   * @param name
   *          Bezeichnung im Label
   * @param url
   *          url des Bildes
   */
  public void initWithImage(String name, URL url)
    {
    // An image has no URL for the sameFile check, so showedUrl is cleared and a later initPanel
    // always reloads.
    this.medicine = null;
    showedUrl = null;
    cursorToSet = 1;
    lengthToSet = 0;
    // A null url resets to an empty HTML view.
    if (url != null)
      {
      addResetUrlHistory(url, true);

      // Reuses the scroll pane and viewport but removes the editor, so htmlPanel still points at a
      // component that is not shown.
      this.removeHtmlPanel();
      JPanel panel = new JPanel();
      panel.setLayout(new BorderLayout());
      if (name == null)
        {
        name = "";
        }
      nameLabel = new JLabel(name, JLabel.CENTER);
      panel.add(nameLabel, BorderLayout.NORTH);
      // The image is scaled to the scroll pane's size less the label height and a 3-pixel margin,
      // e.g. 800x600 with a 20-pixel label gives 797x577.
      orgImage = IconUtil.getBufferedImageExtern(url);
      Dimension langeLeiste = scrollPane.getSize();
      int theHeight = langeLeiste.height - (int) nameLabel.getPreferredSize().getHeight() - 3;
      int theWidth = langeLeiste.width - 3;
      ImageIcon icon = IconUtil.downsizeImage(orgImage, theWidth, theHeight);

      imageLabel = new JLabel(icon);
      panel.add(imageLabel, BorderLayout.CENTER);
      port.add(panel);
      panel.addKeyListener(mainKeyListener);
      }
    else
      {
      this.makeNewPanel(true);
      }
    this.makeNewPanelAfterLoading();
    }


  /**
   * Passt ein angezeigtes Bild an die aktuelle Grösse an.
   */
  public void doneResizeLayout()
    {
    // Only acts while an image is shown; removeHtmlPanel and makeNewPanel both clear imageLabel.
    if (orgImage == null || imageLabel == null)
      {
      return;
      }

    // Uses the same size formula as initWithImage, always starting from the full-size orgImage.
    Dimension langeLeiste = scrollPane.getSize();
    int theHeight = langeLeiste.height - (int) nameLabel.getPreferredSize().getHeight() - 3;
    int theWidth = langeLeiste.width - 3;

    ImageIcon icon = IconUtil.downsizeImage(orgImage, theWidth, theHeight);
    imageLabel.setIcon(icon);
    }


  /**
   * Zeigt einen abgelegten Text an - nicht mehr.
   *
   */
  protected String initWithText(String[] text)
    {
    // Returns the generated HTML, or an empty string when text is null.
    String page = "";
    this.medicine = null;
    showedUrl = null;
    orgImage = null;
    cursorToSet = 1;
    lengthToSet = 0;

    // The text array itself becomes the single history entry, so going back rebuilds the page from
    // it.
    if (text != null)
      {
      addResetUrlHistory(text, true);

      this.makeNewPanel(true);
      page = RubricUtil.getHtmlText(text);
      htmlPanel.setText(page);
      setCursorToSet(true);
      }
    else
      {
      this.makeNewPanel(true);
      }
    this.makeNewPanelAfterLoading();

    return page;
    }


  /**
   * Durchgereichter Listener fürs Hauptfenster
   */
  protected void mainKeyPressed(KeyEvent evt)
    {
    // Events already consumed by an inner component are not passed on to the parent.
    if (!evt.isConsumed())
      {
      parent.mainKeyPressed(evt);
      }
    }


  @Override
  public void requestFocus()
    {
    // Focus goes to the editor when it exists so keys reach mainKeyListener; in the PDF view the
    // call falls through to the panel itself.
    if (htmlPanel != null)
      {
      htmlPanel.requestFocus();
      }
    else if (scrollPane != null)
      {
      scrollPane.requestFocus();
      }
    else
      {
      super.requestFocus();
      }
    }


  /**
   * Scrollt eine Seite nach oben
   */
  public void doPgUp()
    {
    // Sends a synthetic Page Up press to the viewport's view, which scrolls through its own key
    // bindings; it does nothing if no viewport exists.
    SwingUtilities.invokeLater(() -> {
      if (port == null)
        return;
      // Modifiers 0 means a plain key press.
      KeyEvent evt = new KeyEvent(port.getView(), KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
        KeyEvent.VK_PAGE_UP, KeyEvent.CHAR_UNDEFINED);
      port.getView().dispatchEvent(evt);
      port.getView().requestFocus();
      });

    }


  /**
   * Scrollt eine Seite nach unten
   */
  public void doPgDown()
    {
    SwingUtilities.invokeLater(() -> {
      if (port == null)
        return;
      // Same approach as doPgUp with Page Down.
      KeyEvent evt = new KeyEvent(port.getView(), KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
        KeyEvent.VK_PAGE_DOWN, KeyEvent.CHAR_UNDEFINED);
      port.getView().dispatchEvent(evt);
      port.getView().requestFocus();
      });

    }


  /**
   * Gibt das angezeigte Medikament zurück
   */
  public String getActMedicine()
    {
    return medicine;
    }


  /**
   * Scrollt an dessen Ende
   */
  public void doPgEnd(final boolean doFocus)
    {
    SwingUtilities.invokeLater(() -> {
      if (port == null)
        return;
      // Ctrl+End moves a text component's caret to the end of the document, which scrolls there.
      KeyEvent evt = new KeyEvent(port.getView(), KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
        KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_END, KeyEvent.CHAR_UNDEFINED);
      port.getView().dispatchEvent(evt);
      if (doFocus)
        {
        port.getView().requestFocus();
        }
      });
    }


  public void historyBackAction()
    {
    // Needs at least two entries: the current page and the one to return to.
    if (urlHistory != null && urlHistory.size() > 1)
      {
      // Takes the previous entry and removes the current one, e.g. [A, B, C] shows B and leaves
      // [A, B], so B stays the last entry.
      Object things = urlHistory.get(urlHistory.size() - 2);
      urlHistory.remove(urlHistory.size() - 1);
      // Each entry type is rebuilt in its own way: a URL reloads, while a String[] or Rubric is
      // rendered again as generated HTML.
      if (things instanceof URL)
        {
        URL urlToGo = (URL) things;
        Log.write(5, getClass().getName(), "historyBack to url: " + urlToGo);
        showedUrl = urlToGo;
        String file = urlToGo.getFile();
        if (file.endsWith(".pdf"))
          {
          this.makeNewPanel(false);
          this.pdfController.openDocument(urlToGo);
          }
        else
          { // nur für HTML
          this.makeNewPanel(true);
          htmlPanel.setFsetPage(showedUrl);
          }
        this.makeNewPanelAfterLoading();
        }
      else if (things instanceof String[])
        {
        String[] textToGo = (String[]) things;
        showedUrl = null;
        Log.write(5, getClass().getName(), "historyBack to virtual page ");

        this.makeNewPanel(true);
        String page = RubricUtil.getHtmlText(textToGo);
        htmlPanel.setText(page);
        setCursorToSet(true);
        this.makeNewPanelAfterLoading();
        }
      else if (things instanceof Rubric)
        {
        Rubric rubricToGo = (Rubric) things;
        String[] rubToGo = RubricShowUtil.makeRubricHtml(rubricToGo, null);
        showedUrl = null;
        Log.write(5, getClass().getName(), "historyBack to virtual rubric ");

        this.makeNewPanel(true);
        String page = RubricUtil.getHtmlText(rubToGo);
        htmlPanel.setText(page);
        setCursorToSet(true);
        this.makeNewPanelAfterLoading();
        }
      // Reports the entry shown and the remaining history size, e.g. 2 in the example above.
      if (parent != null)
        {
        parent.historyChanged(things, urlHistory.size());
        }
      }
    }


  public boolean hasHistory()
    {
    // True when historyBackAction would have an entry to go back to.
    return urlHistory != null && urlHistory.size() > 1;
    }


  protected void addResetUrlHistory(Object thing, boolean doReset)
    {
    // A reset replaces the list before the entry is added, so the new entry becomes the only one.
    if (doReset)
      {
      urlHistory = new ArrayList<Object>();
      Log.write(5, getClass().getName(), "resetHistory ");
      }
    // A null entry is not stored, but the parent is still notified with the current size.
    if (thing != null)
      {
      urlHistory.add(thing);
      if (thing instanceof URL)
        {
        Log.write(5, getClass().getName(), "addHistory: " + ((URL) thing).getFile());
        }
      else if (thing instanceof String[])
        {
        // Logs only the first line of a text page.
        Log.write(5, getClass().getName(), "addHistory: " + ((String[]) thing)[0]);
        }
      else if (thing instanceof Rubric)
        {
        Log.write(5, getClass().getName(), "addHistory: " + ((Rubric) thing).getRubricKeyWithChangedExtension());
        }
      else
        {
        Log.write(5, getClass().getName(), "addHistory: " + thing);
        }

      }
    // Informs the parent after each change so it can update its back control.
    if (parent != null)
      {
      parent.historyChanged(thing, urlHistory.size());
      }
    }

  }
