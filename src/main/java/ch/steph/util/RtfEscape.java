/*
 * Converts plain text into RTF body text by escaping backslash and braces, turning tabs and
 * newlines into control words, and writing each character at or above 127 as a Unicode control
 * word followed by a Windows-1252 hex fallback byte.
 */
package ch.steph.util;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

public class RtfEscape 
{
	private static final Charset charset = Charset.forName("Windows-1252");
	private static final CharsetEncoder charsetEncoder = charset.newEncoder();

    public static String escape(String text) 
    {
    	if (text==null)
    	{
    		return "";
    	}
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < text.length(); i++) 
        {
            char ch = text.charAt(i);
            switch (ch) 
            {
                case '\\':
                    buf.append("\\\\");
                    break;
                case '{':
                    buf.append("\\{");
                    break;
                case '}':
                    buf.append("\\}");
                    break;
                case '\t':
                    buf.append("\\tab\n");
                    break;
                case '\n':
                    buf.append("\\par\n");
                    break;
                default:
                {
                    // Characters below 127 pass through unchanged, while 127 and above take the
                    // escaped path.
                    if (ch < 127) 
                    {
                        buf.append(ch);
                    } 
                    else 
                    {
                        buf.append("\\u").append(Integer.toString(ch)).append(escapeWindows1252(ch));
                    }
                    break;
                }
            }
        }
        return buf.toString();
    }

    private static String escapeWindows1252(char ch) 
    {
    	if (!charsetEncoder.canEncode(ch))
    	{
    		// A character the charset cannot map is appended raw as its own fallback.
    		return "" + ch;
    	}
    	
	    try
		{
	        ByteBuffer bytes = charsetEncoder.encode(CharBuffer.wrap(String.valueOf(ch)));
	        byte umlaut = bytes.get();
	        // Masking turns the signed byte into 0..255, so it prints as two hex digits.
	        int umlautInt = ((int)umlaut) & 0xFF;
	    	return String.format("\\'%02x", umlautInt);
		}
	    catch (Exception ex)
		{
	    	return "" + ch;
		}
    }
}
