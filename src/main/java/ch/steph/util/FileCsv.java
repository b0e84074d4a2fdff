package ch.steph.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Embedded newlines are stored as backslash plus 'n', so each record stays on one physical line.
 */
public class FileCsv extends FileLn {
	private static final int INITIAL_SB_SIZE = 128;
	private char separator = ';';
    private static final char QUOTECHAR = '\"';
    
    public FileCsv() {
    }
    
    public FileCsv(char separator) {
    	this.separator = separator;
    }
    
    private boolean stringContainsQuotaCharacters(String line) {
    	if (line.indexOf(separator) != -1) 
    		return true;
    	if (line.indexOf(QUOTECHAR) != -1)
    		return true;
    	return false;	
    }

    private boolean charactersForProcessLine(String line) {
    	if (line.indexOf(separator) != -1) 
    		return true;
    	if (line.indexOf(QUOTECHAR) != -1)
    		return true;
    	if (line.indexOf('\n') != -1)
    		return true;
    	if (line.indexOf('\r') != -1)
    		return true;
    	
    	return false;	
    }

    /**
     * Escapes a value for writing. LF becomes backslash-n and CR is dropped. Quotes are doubled
     * only when the value will be enclosed in quotes. Backslashes are not escaped, so a literal
     * backslash followed by 'n' reads back as a newline.
     */
    private StringBuilder processLine(String line, boolean quoteChar) {
        StringBuilder  sb = new StringBuilder(line.length());
        for (int j = 0; j < line.length(); j++) {
            char c = line.charAt(j);
            switch (c) {
                case '\n':
                    sb.append('\\').append("n");
                    break;
                case '\r':
                    break;
                case '"':
                    if (quoteChar) { 
                        sb.append('"').append('"');
                    }
                    else {
                        sb.append('"');
                    }
                    break;
                default:  
                    sb.append(c);
                    break;
            }
        }
        return sb;
    }
    
    /**
     * parse CSV line
     * 
     * @param line - CSV line
     * @return List - List of values
     */
    public List<String> parseLine(String line) {
        List<String> tokensOnThisLine = new ArrayList<String>();
        StringBuilder  sb = new StringBuilder(INITIAL_SB_SIZE);
        boolean inQuotes = false;
        for (int j = 0; j < line.length(); j++) {
            char c = line.charAt(j);
            // Backslash-n is decoded to a newline even inside quotes. Any other backslash is kept
            // as it is.
            if (c == '\\') { 
                if (line.length() > j + 1 && line.charAt(j+1) == 'n') { 
                    sb.append("\n");
                    j++;
                }
                else 
                    sb.append(c);
            }
            else if (inQuotes) 
                if (c == QUOTECHAR) {
                    // Inside quotes, a doubled quote is one literal quote. A single quote ends the
                    // quoted part, and the characters after it up to the separator join the same
                    // token.
                    if (line.length() > j + 1 && line.charAt(j+1) == QUOTECHAR) {
                        sb.append(QUOTECHAR);
                        j++;
                    }
                    else 
                        inQuotes = false;
                }
                else sb.append(c);
            else {
                // A quote opens a quoted field only when nothing but whitespace precedes it, and
                // that whitespace is discarded. Quotes anywhere else are literal.
                if (c ==  QUOTECHAR && sb.toString().trim().length() == 0) {
                    inQuotes = true;
                    sb.setLength(0);
                }
                else if (c ==  separator) { 
                    tokensOnThisLine.add(sb.toString());
                    sb.setLength(0);
                }
                else sb.append(c);
            }
        }
        // An empty last field is not added: "a;b;" gives [a, b], "a;;" gives [a, ""], and an empty
        // line gives an empty list.
        if (sb.length() > 0) {
            tokensOnThisLine.add(sb.toString());
        }
        return tokensOnThisLine;
    }
    
    /**
     * parse CSV line
     * 
     * @param line - CSV line
     * @return String[] - Array of values
     */
    public String[] changeCSVtoArray(String line) {
        List<String> tokensOnThisLine = parseLine(line);
        return tokensOnThisLine.toArray(new String[0]);
    }
    
    /**
     * read line from file as CSV line
     * 
     * @return null - error; String[] - Array of returned values
     */
    public String[] readCSVLine() 
    {
        String line = readLn();
        if (line != null) {
            List<String> tokensOnThisLine = parseLine(line);
            return tokensOnThisLine.toArray(new String[0]);
        }
        return null;
    }

    /**
     * read list of values from file as CSV line
     * 
     * @return null - error; List<String> - List of returned values
     */
    public List<String> readCSVList() 
    {
        String line = readLn();
        if (line != null) {
            return parseLine(line);
        }
        return null;
    }

    
    /**
     * Change Array of strings to a CSV line
     * 
     * @param values - Array of values
     * @return CSV line null if error occurred or values empty 
     */
    public String changeArrayToCSV(String[] values)
    {
        String value;
        
        if (values == null || values.length == 0)
            return null;
        
        // append every String
        StringBuilder  sb = new StringBuilder(INITIAL_SB_SIZE);
        for (int i = 0; i < values.length; i++) {
            if (i != 0)
                sb.append(separator);
            value = values[i];
            if (value == null)
            	value = "";
            // Values containing the separator or a quote are enclosed in quotes. A value with only
            // a newline is escaped but not quoted.
            if (stringContainsQuotaCharacters(value)) {
            	sb.append(QUOTECHAR);
            	sb.append(charactersForProcessLine(value) ? processLine(value, true) : value);
            	sb.append(QUOTECHAR);
            }
            else
            	sb.append(charactersForProcessLine(value) ? processLine(value, false) : value);
        }
            
        // delete empty fields in the end as long they exist
        String ln = sb.toString();
        // Matches parseLine dropping an empty last field: [a, "", ""] is written as "a". A value
        // ending in the separator is quoted, so its closing quote stops this loop.
        while (ln.length() >0 && ln.charAt(ln.length() - 1) == separator) {
            ln = ln.substring(0, ln.length() - 1); // remove last char
        }   
        
        return ln;
    }
    
    /**
     * Write Array of strings as a CSV line
     * 
     * @param values - Array of values
     * @return true if OK, false if error occurred 
     */
    public boolean writeCSVLine(String[] values)
    {
        return writeLn(changeArrayToCSV(values));
    }

}
