/*
 * Reads a URL line by line into a plain Swing document so it can be shown as text.
 */
package ch.steph.util;

/**
 * Text-Loader, Kapselt den Text-Kit.
 */
class FsetTextLoader {

    /**
     * One kit shared by all instances; here it is used only to create empty documents.
     */
    private static javax.swing.text.StyledEditorKit kit = new javax.swing.text.StyledEditorKit();
    
    /**
     * Lädt ein Dokument und gibt es zurück.
     *
     */
    public javax.swing.text.Document loadDocument(java.net.URL loadedUrl) {
        javax.swing.text.Document doc = (javax.swing.text.Document)kit.createDefaultDocument();
        return(loadDocument(doc, loadedUrl));
    }

    
    /**
     * Every line, the last one included, gets LINE_SEPARATOR appended, so the lines a and b become
     * a, sep, b, sep. All the text goes in with one insert at offset 0. If the file cannot be
     * opened, the document stays empty but still carries the URL as its stream property.
     */
    private javax.swing.text.Document loadDocument(javax.swing.text.Document doc, java.net.URL loadedUrl) {
        doc.putProperty("stream", loadedUrl);
        StringBuilder sb = new StringBuilder();
        String sour;
        FileLn fi = GetDataFile.getDataFileRd(loadedUrl);
        if (fi.isOpenRead()) {
            for (sour = fi.readLn(); sour != null; sour = fi.readLn()) {
                sb.append(sour);
                sb.append(ConstStr.LINE_SEPARATOR);
            }
            try {
                doc.insertString(0, sb.toString(), null);
            } catch (javax.swing.text.BadLocationException e) {
                // Ist nicht möglich
            }
            fi.close();
        }
        return(doc);
    }
}
