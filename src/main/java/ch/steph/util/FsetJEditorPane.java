/*
 * Shows a document chosen by URL in a Swing editor pane and picks a loader from the file name's
 * type. setFsetPage stores the URL in loadedUrl and hands one of the set*Document methods to
 * ThreadUtilities.invoke. Those methods read loadedUrl back, so it must be set before they run.
 * Text, HTML and RTF go through the package's own loaders and are installed with setDocument;
 * other types go through JEditorPane.setPage. A URL that names the file already loaded only
 * scrolls to its '#' reference via loadWithRef, and a failed load clears loadedUrl and fires a
 * "page" property change whose new value is an empty string.
 */
package ch.steph.util;

import java.awt.Color;
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTMLDocument;

/**
 * Klasse FsetJEditorPane erweitert die Klasse JEditorPane. In Anpassung an die eigenen Fset-Loader hat sie die Methode
 * setFsetPage(), die je nach Dateityp setTextDocument(), setHTMLDocument(), setRtfDocument() oder setNormalDocument() aufruft.
 */
public class FsetJEditorPane extends JEditorPane {

    private static final long serialVersionUID = 1L;

    /**
     * URL of the page last asked for; null when nothing is loaded or the last load failed, so the
     * same URL is loaded anew the next time.
     */
    private URL loadedUrl = null;

    public FsetJEditorPane() {
        super();
    }

/**
 * Lädt die Seite. Aufgrund der Endung wird das jeweilige Dokument-Format gewählt.
 */
    public void setFsetPage(URL url) {
        String filename;
        // A null URL empties the current document and forgets loadedUrl; errors while removing the
        // text are ignored.
        if (url == null)  {
            try  {
                Document doc = getDocument();
                doc.remove(0, doc.getLength());
                loadedUrl = null;
            } catch (Exception e) { }
            Log.write(5, this.getClass().getName(), "url is null");
            return;
        }
        // sameFile ignores the '#' part. With loadedUrl file:/a/b.htm, the URL file:/a/b.htm#k2
        // only queues a scroll to k2 on the event thread, while file:/a/b.htm again returns
        // without reloading anything.
        if ( (loadedUrl != null) && (loadedUrl.sameFile(url)) ) {
            if (url.getRef() != null) {
                loadedUrl = url;
                Log.write(5, this.getClass().getName(), "same file, but ref " + loadedUrl);
                SwingUtilities.invokeLater(this::loadWithRef);
            }
            return;
        }
        filename = url.getFile();

        // Set before dispatch because the chosen loader method takes its URL from this field, not
        // from a parameter.
        loadedUrl = url;

        if (Constants.isKnownTxtFile(filename)) ThreadUtilities.invoke(this::setTextDocument);
        else if (Constants.isKnownHtmFile(filename)) ThreadUtilities.invoke(this::setHTMLDocument);
        else if (Constants.isKnownRtfFile(filename)) ThreadUtilities.invoke(this::setRtfDocument);
        else ThreadUtilities.invoke(this::setNormalDocument);
    }

/**
 * Erzeugen und Speichern eines HTML-Dokuments.
 * Falls nach dem '#' eine Referenz folgt, wird LoadWithRef aufgerufen, um diese zu behandeln.
 */
    protected void setHTMLDocument() {
        try {
            setBackground(Color.WHITE);
            setContentType("text/html");
            HTMLDocument doc = new FsetHtmlLoader().loadDocument(loadedUrl);
            setDocument(doc);
            // With a '#' reference the scroll is queued on the event thread and the setPage call
            // in loadWithRef takes over; only without a reference is the page event fired here.
            if (loadedUrl.getRef() != null) {
                Log.write(5, this.getClass().getName(), "ref in loaded file " + loadedUrl);
                SwingUtilities.invokeLater(this::loadWithRef);
            }  else {
                firePropertyChange("page", null, doc);
            }
        } catch (IOException e) {
            Log.write(4, this.getClass().getName(), "HTML-File not loaded: " + loadedUrl);
            loadedUrl = null;
            firePropertyChange("page", null, "");
        }
    }

    protected void setRtfDocument() {
        try {
            setBackground(Color.WHITE);
            setContentType("text/rtf");
            StyledDocument doc = (new FsetRtfLoader() ).loadDocument(loadedUrl);
            setDocument(doc);
            firePropertyChange("page", null, doc);
        } catch (Exception e) {
            Log.write(4, this.getClass().getName(), "RTF-File not loaded: " + loadedUrl);
            loadedUrl = null;
            firePropertyChange("page", null, "");
        }
    }

    protected void setTextDocument() {
        setBackground(Color.WHITE);
        try {
            setContentType("text/plain");
            Document doc = new FsetTextLoader().loadDocument(loadedUrl);
            setDocument(doc);
            firePropertyChange("page", null, doc);
        } catch (Exception e) {
            Log.write(4, this.getClass().getName(), "Text-File not loaded: " + loadedUrl);
            loadedUrl = null;
            firePropertyChange("page", null, "");
        }
    }

    protected void setNormalDocument() {
        setBackground(Color.WHITE);
        try  {
            // Other types are loaded by JEditorPane itself, which picks its editor kit from the
            // content type of the connection.
            super.setPage(loadedUrl);
        } catch (IOException e) {
            Log.write(4, this.getClass().getName(), "X-File not loaded: " + loadedUrl );
            loadedUrl = null;
            firePropertyChange("page", null, "");
        }
    }

    protected void loadWithRef() {
        try  {
            // Marking the current document with the URL as its stream property makes
            // JEditorPane.setPage see the same page, so it scrolls to the reference instead of
            // loading the file again.
            getDocument().putProperty("stream", loadedUrl);
            super.setPage(loadedUrl);
        } catch (IOException e) {
            Log.write(4, this.getClass().getName(), "LoadWithRef failed: " + loadedUrl );
            loadedUrl = null;
            firePropertyChange("page", null, "");
        }
    }

    /**
     * A look-and-feel change resets the colours, so the white background that the loaders set is
     * applied again.
     */
    @Override
    public void updateUI() {
        super.updateUI();
        setBackground(Color.WHITE);
    }


}
