package ch.steph.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Klasse <B>FsetOutputStream</B> erweitert java.io.OutputStream.
 * Ersetzt beim Schreiben bestimmte Zeichen gemäss Fset.changeWrite(value).
 * 
 * @see Fset
 */
public class FsetOutputStream extends OutputStream {
    /**
     * Every single byte passes through Fset.changeWrite before reaching this stream.
     */
    private OutputStream m_os;
    
    public FsetOutputStream(OutputStream os) {
        m_os = os;
    }

    @Override
    public void write(int val) throws IOException {
        m_os.write(Fset.changeWrite(val));
    }

    @Override
    public void flush() throws IOException {
        m_os.flush();
    }

    @Override
    public void close() throws IOException {
        m_os.close();
    }
}
