package ch.steph.util;

import java.io.InputStream;

/**
 * RTF-Loader, Kapselt den RTF-Kit.
 */
class FsetRtfLoader {

    /**
     * One kit shared by all loaders; each call still gets its own new document.
     */
    private static javax.swing.text.rtf.RTFEditorKit rtfEditorKit = new javax.swing.text.rtf.RTFEditorKit();

    /**
     * Lädt ein Dokument und gibt das StyledDocument zurück, welches mit diesem RTFEditorKit verbunden ist.
     */
    public javax.swing.text.StyledDocument loadDocument(java.net.URL loadedUrl) throws Exception {
        javax.swing.text.StyledDocument doc = (javax.swing.text.StyledDocument)rtfEditorKit.createDefaultDocument();
        try (InputStream in = loadedUrl.openStream()) {
            rtfEditorKit.read(in, doc, 0);
        } catch(Exception ex) {
            // Rethrown unchanged; the caller logs and resets its URL.
            throw(ex);
        }
        return(doc);
    }
}
