/*
 * Reads and writes line-oriented data over a caller-supplied InputStream or OutputStream,
 * buffering input in rdBuffer and assembling each line in outBuffer. setFileName belongs before an
 * open call, because it decides whether every byte read or written passes through Fset. An open
 * call resets line-end and UTF-8 detection; readLn or getDataAsString then pull lines, write and
 * writeLn push text, and close releases both streams. Read state lives in instance fields, so one
 * instance serves one stream at a time.
 */
package ch.steph.util;

import ch.steph.repdata.FileSynch;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * File Line Procedures.
 * 
 * Routines to store write and read data to Line oriented files
 * 
 *
 */
public class FileLn {
    
    /**
     * readLn asks for at most this length minus one bytes per read.
     */
    private static final int READ_BUFFER_LEN = 8*1024;     // Read Buffer Size
    private static final int OUT_BUFFER_MIN = 1024;        // Line Buffer Min Size
    private static final int OUT_BUFFER_ADD = 4096;        // Line Buffer increase if needed
    /**
     * Returned in place of a line whose decoding fails, and by FileCsvKey.getRemaining when
     * nothing follows the key.
     */
    protected static final String EMPTY_STRING = "";       // Empty string
    
    // Line separator in File
    protected static final String LINE_SEPARATOR = ConstStr.LINE_SEPARATOR;

    

    
    protected InputStream inStream = null;
	protected OutputStream outStream = null;
    private String fileName;                            // file name
    /**
     * Taken from Constants.isEncryptedFile in setFileName. When true, each byte read goes through
     * Fset.changeRead and each byte written through Fset.changeWrite.
     */
    protected boolean fset;                             // need decryption
    /**
     * Set true by each open call and by setUtf8, and cleared while reading once a byte pattern
     * shows up that cannot be UTF-8. It picks UTF-8 or ISO-8859-1 both for decoding lines and for
     * encoding writes. A new instance starts false, so writing without an open call uses
     * ISO-8859-1.
     */
    protected boolean utf8;                             // contains non ASCII characters
    protected byte[] rdBuffer = new byte[READ_BUFFER_LEN];
    /**
     * Grows by OUT_BUFFER_ADD whenever a line fills it, e.g. 1024 to 5120 to 9216. close shrinks
     * it back to OUT_BUFFER_MIN once it exceeds 5120.
     */
    protected byte[] outBuffer = new byte[OUT_BUFFER_MIN]; // read data formated, written after flush
    /**
     * Zero until the first CR or LF of a stream; afterwards only that byte ends a line and the
     * other is dropped. CR LF input therefore yields lines without a stray character.
     */
    protected byte endLnChar;                           // LF or CR detected and used as line end marker       
    /**
     * rdPtr and endPtr persist between readLn calls, so bytes after one line end stay buffered for
     * the next call.
     */
    protected int rdPtr = 0;                         // read pos in rdBuffer
    protected int endPtr = 0;                        // number of chars in rdBuffer

	/**
     * constructor for the FileLn class
     */
	public FileLn() {
        fset = false;
	}
	
	public String getFileName() {
		return fileName;
	}
	
    public void setFileName(String fileName) {
        this.fileName = fileName;
        fset = Constants.isEncryptedFile(fileName);
    }

    @Override
    public String toString() {
    	return fileName;
    }
    
    public boolean isUtf8() {
        return utf8;
    }

    public void  setUtf8(boolean utf8) {
        this.utf8 = utf8;
    }
    
    /**
     * Each stream is closed in its own try, so a failure on one still closes the other.
     * FileSynch.instance().checkFile runs only after an output stream closed without exception and
     * a file name is set. fileName is cleared but fset is kept, so setFileName must be called
     * again before reuse.
     */
    public void close() {
        boolean isClosed = false;
        try {
            if (inStream != null) {
                inStream.close();
            }
        } catch (Exception e) {
            Log.write(4, getClass().getName(), "Error Close: ", e);
        }
        try {
            if (outStream != null) {
                outStream.close();
                isClosed = true;
            }
		} catch (Exception e) {
            Log.write(4, getClass().getName(), "Error Close: ", e);
		}
        if (outBuffer.length > 1024*5) {
		    Log.write(5, getClass().getName(), 
		    		"line bigger than 5120Bytes. Buffer is: "+outBuffer.length);
            outBuffer = new byte[OUT_BUFFER_MIN];
        }
        rdPtr = 0;
        endPtr = 0;
        endLnChar = 0;
        inStream = null;
        outStream = null;
        if (isClosed) {                             //only if written check for synchronisation
            if (fileName != null && fileName.length() > 0) {
                FileSynch.instance().checkFile(fileName);
            }
        }
        fileName = null;
    }

    
    /** 
     * open a file to read
     * @param inStream - url or file stream or null
     */
    public boolean openRead(InputStream inStream)
    {
        // A null stream leaves inStream unchanged but still returns true and resets detection, so
        // isOpenRead is the check for a usable stream.
        try {
            if (inStream != null) {            
                this.inStream = inStream;
                if (fileName == null) {
                    Log.write(3, getClass().getName(), "FileName/Encryption (a) unknown ");
                }                
                if (fset) {
                    Log.write(5, getClass().getName(), "File open read (I): "+fileName);
                }
                else {
                    Log.write(5, getClass().getName(), "File open read (n): "+fileName);
                }
    	    }
        } catch (Exception e) {
            Log.write(4, getClass().getName(), "Error openRead url: ", e);
            this.inStream = null;
            return false;
        }
        utf8 = true;                        // check if UTF-8 Strings
        endLnChar = 0;
        return true;
    }
    
    /** 
     * open a file to read
     * @param inString - inStream
     */
    public boolean openReadWithInputString(String inString)
    {
        try {
            if (inString != null) {            
                // The text is encoded as UTF-8, which matches the utf8 flag set below.
                inStream = new ByteArrayInputStream(inString.getBytes(StandardCharsets.UTF_8));
                if (fileName == null) {
                    Log.write(3, getClass().getName(), "FileName/Encryption (b) unknown ");
                }                
                if (fset) {
                    Log.write(5, getClass().getName(), "File open read (I): "+fileName);
                }
                else {
                    Log.write(5, getClass().getName(), "File open read (n): "+fileName);
                }
    	    }
        } catch (Exception e) {
            Log.write(4, getClass().getName(), "Error openRead stream: ", e);
            inStream = null;
            return false;
        }
        utf8 = true;                        // check if UTF-8 Strings
        endLnChar = 0;
        return true;
    }
    
    /** 
     * open a file to read
     * @param inByte - inStream
     */
    public boolean openReadWithInputBytes(byte[] inByte)
    {
        try {
            if (inByte != null) {            
                inStream = new ByteArrayInputStream(inByte);
                if (fileName == null) {
                    Log.write(3, getClass().getName(), "FileName/Encryption (c) unknown ");
                }                
                if (fset) {
                    Log.write(5, getClass().getName(), "File open read (I): "+fileName);
                }
                else {
                    Log.write(5, getClass().getName(), "File open read (n): "+fileName);
                }
    	    }
        } catch (Exception e) {
            Log.write(4, getClass().getName(), "Error openRead stream: ", e);
            inStream = null;
            return false;
        }
        utf8 = true;                        // check if UTF-8 Strings
        endLnChar = 0;
        return true;
    }
    
    /**
     * Check if file is open for read 
     */
    public boolean isOpenRead() {
        return (inStream != null);
    }
    
    /**
     * 
     * @return line read
     */
    public String readLn() {
        // Returns the next line without its line-end byte: an empty string for an empty line, or
        // null at end of input when nothing was collected. A final line without a line end is
        // still returned. Without an open stream, the read fails, is logged, and null results.
        boolean outDone = false;
        int outLen = 0;
        byte nextChar = 0, prevChar = 0;
        
        while (!outDone) {
            prevChar = nextChar;
            if (rdPtr >= endPtr) {     // Read new block
                try {
                    // A failed read leaves endPtr at 0 or below; the rdPtr < endPtr check then
                    // skips byte handling and the loop ends.
                    endPtr = inStream.read(rdBuffer, 0, rdBuffer.length-1);
                } catch (Exception e1) {
                    Log.write(5, getClass().getName(), "ReadLn", e1);
                    endPtr = 0;
                }
                rdPtr = 0;
                if (endPtr <= 0) {
                    if (outLen > 0) {
                        outDone = true;
                    }
                    else {
                        return null;
                    }
                }
                else {
                    if (fset)
                        nextChar = Fset.changeRead(rdBuffer[rdPtr]);
                    else
                        nextChar = rdBuffer[rdPtr];
                }
            }
            else {
                if (fset)
                    nextChar = Fset.changeRead(rdBuffer[rdPtr]);
                else
                    nextChar = rdBuffer[rdPtr];
            }
            if (rdPtr < endPtr) {
                if (outLen == outBuffer.length) {   
                    int actLen = outBuffer.length;
                    byte[] help = outBuffer;
                    outBuffer = new byte[actLen+OUT_BUFFER_ADD];
                    System.arraycopy(help, 0, outBuffer, 0, actLen);
                }
                // Heuristic check on neighbouring bytes: utf8 is cleared by a lead byte (11xxxxxx)
                // after another lead byte, any byte below 0x80 after a lead byte, or a
                // continuation byte (10xxxxxx) after a byte below 0x80. ISO-8859-1 'é' (0xE9)
                // followed by 'x' (0x78) clears it, while UTF-8 'é' (0xC3 0xA9) keeps it.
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
            // ISO-8859-1 maps every byte to one character, so a line decoded without utf8 loses no
            // bytes.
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

    /**
     * read complete file 
     * @return String with lines separated by "\n"
     */
    public String getDataAsString() {
        // Joins all remaining lines with "\n", including after the last, so CR or CR LF input
        // comes back with LF endings and empty input gives an empty string.
        String ln;
        try {
            StringBuilder strBuild = new StringBuilder();
		    ln = readLn();
            while (ln != null) {
                strBuild.append(ln).append("\n");
   	 		    ln = readLn();
            }
            return strBuild.toString();
        }
        catch (Exception  e) {
		    Log.write(5, getClass().getName(), "getDataAsString", e);
            return null;
        }
    }

    /**
     * open a file to write
     * @param outStream - write stream
     */
    public boolean openWrite(OutputStream outStream) {
        // Stores the stream as given, null included, and returns true; isOpenWrite tells whether
        // one is set.
        this.outStream = outStream;
        return true;
    }
    
    /**
     * Check if file is open for write 
     */
    public boolean isOpenWrite() {
        return (outStream != null);
    }

    /**
     * Write a String to the output stream
     * 
     * @param str
     *            - String to write
     */
    public boolean write(String str) {
        // Under ISO-8859-1, characters outside that set are written as '?'. Any failure, such as
        // having no output stream, is logged and returns false.
        Charset encoding = StandardCharsets.ISO_8859_1;
        try {
            if (utf8) {                                  // check for UTF-8 Character
                    encoding = StandardCharsets.UTF_8;
            }
            byte[] outDat = str.getBytes(encoding);
            if (fset) {
                for (int i = 0; i < outDat.length; i++) {
                    outDat[i] = Fset.changeWrite(outDat[i]);
                }
            }
            outStream.write(outDat);
        } catch (Exception e) {
            Log.write(4, getClass().getName(), "Error write: ", e);
            return false;
        }
        return true;
    }

    /**
     * Write a String to the output stream adding a Line separator
     * 
     * @param str
     *            - String to write
     */
    public boolean writeLn(String str) {
        // A null str, as FileCsv.changeArrayToCSV returns for an empty array, throws inside the
        // try and yields false.
        Charset encoding = StandardCharsets.ISO_8859_1;
        try {
            if (utf8) {                                  // check for UTF-8 Character
                    encoding = StandardCharsets.UTF_8;
            }
            byte[] outDat = str.getBytes(encoding);
            if (fset) {
                for (int i = 0; i < outDat.length; i++) {
                    outDat[i] = Fset.changeWrite(outDat[i]);
                }
                outStream.write(outDat);
                // The separator is encoded with the platform default charset and, like the text,
                // passed byte by byte through Fset.changeWrite.
                outDat = LINE_SEPARATOR.getBytes();
                for (int i = 0; i < outDat.length; i++) {
                    outDat[i] = Fset.changeWrite(outDat[i]);
                }
                outStream.write(outDat);
            }
            else {
                outStream.write(outDat);
                outStream.write(LINE_SEPARATOR.getBytes()); 
            }
        } catch (Exception e) {
            Log.write(4, getClass().getName(), "Error writeLn: ", e);
            return false;
        }
    	return true;
    }

}
