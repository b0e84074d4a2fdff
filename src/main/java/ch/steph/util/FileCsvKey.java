/*
 * Reads records of the form key;rest, and reads a single first line from one block of input, using
 * the buffers and line-end state inherited from FileLn. readNextGetKey stores the line and split
 * position that getRemaining uses, so getRemaining must follow a readNextGetKey that returned
 * non-null.
 */
package ch.steph.util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class FileCsvKey extends FileCsv {

    private int inPos;
    private String inString;
    
    /**
     * Splits at the first ';': "abc ; x" gives key "abc", and getRemaining then gives " x"
     * untrimmed. When the line has no ';' or starts with one, the whole untrimmed line is returned
     * and inPos is set to its length, so getRemaining gives an empty string.
     */
    public String readNextGetKey() {
        inString = readLn();
        if (inString == null) 
            return null;
        inPos = inString.indexOf(";");
        if (inPos <= 0) {
            inPos = inString.length();
            return inString;
        }
        return inString.substring(0, inPos).trim();
    }

    public String getRemaining() {
        if (inString.length() <= inPos+1) 
            return EMPTY_STRING;
        return inString.substring(inPos+1);
    }

    /**
     * Fills rdBuffer with a single read of at most len bytes, capped at its length minus one, and
     * returns the first line in it, or null if nothing was read. Unlike readLn, it does not
     * continue a line past that block and does not grow outBuffer, so at most outBuffer.length-1
     * bytes are taken.
     */
    public String readFirstLn(int len) {
        byte nextChar = 0, prevChar;
        prevChar = 0;
        int outLen = 0;
        boolean outDone = false;
        if (len >= rdBuffer.length) {
            len = rdBuffer.length - 1;
        }
        // Read first Block
        try {
            endPtr = inStream.read(rdBuffer, 0, len);
            rdPtr = 0;
        }
        catch (Exception e) {
            Log.write(5, getClass().getName(), "readFirstLn", e);
            endPtr = 0;
        }
        if (endPtr <= 0) {
            return null;
        }    
        while (!outDone) {
            prevChar = nextChar;
            if (rdPtr >= endPtr || rdPtr >= outBuffer.length-1) {     // block or line buffer exhausted
                outDone = true;
            }
            else {
                if (fset)
                    nextChar = Fset.changeRead(rdBuffer[rdPtr]);
                else
                    nextChar = rdBuffer[rdPtr];
                if (utf8) {                    // check for UTF-8 Character
                    if ((nextChar & 0x80) == 0x80) {
                        if ((nextChar & 0xC0) == 0xC0) {
                            if ((prevChar & 0xC0) == 0xC0) {    // has byte0 after UTF-8 beginning
                                utf8 = false;
                            }
                        }
                        else if ((nextChar & 0xC0) == 0x80) {
                            if ((prevChar & 0xC0) == 0xC0) {  // is UTF-8 continuation character
                                utf8 = true;
                            }
                            else if ((prevChar & 0xC0) != 0x80) {
                                utf8 = false;
                            }
                        }
                    }
                    else if ((prevChar & 0xC0) == 0xC0) {
                        utf8 = false;                    // no UTF-8 continuation character
                    }
                }
                switch (nextChar) {
                case '\n':
                case '\r':
                    if (endLnChar == 0) {                // first CR or LF sets end mark
                        endLnChar = nextChar;
                    }
                    if (nextChar == endLnChar) {         // end of line
                        outDone = true;
                    }
                    break;
                default:
                    outBuffer[outLen++] = nextChar;
                    break;
                }
                rdPtr++;
            }
        }
        String str;
        try {
            Charset encoding = StandardCharsets.ISO_8859_1;
            if (utf8) {                        // check for UTF-8 Character
                encoding = StandardCharsets.UTF_8;
            }
            str = new String(outBuffer, 0, outLen, encoding);
        } catch (Exception e) {
            Log.write(5, getClass().getName(), "ReadLn ret", e);
            str = EMPTY_STRING;           // Return empty string
        }
        return str;
    }

}
