/*
 * Holds shared string and character constants: internal and external file extensions, blank
 * padding, separators read from system properties when the class loads, and HTML font tags and
 * page fragments for building coloured report output.
 */
package ch.steph.util;

public class ConstStr {

	public static final String APP_NAME = "jRep";
	/**
	 * Each internal extension is paired with the external extension on the line below it, for csv,
	 * txt and htm.
	 */
	public static final String EXTENSION_CSV_INT = ".jrr";
	public static final String EXTENSION_CSV_EXT = ".csv";
	public static final String EXTENSION_TXT_INT = ".jrt";
	public static final String EXTENSION_TXT_EXT = ".txt";
	public static final String EXTENSION_HTM_INT = ".jrh";
	public static final String EXTENSION_HTM_EXT = ".htm";

	// String constants
	public static final char CHAR_COLON = ':';
	public static final char CHAR_COMMA = ',';

	public static final String EMPTY_STR = "";
	public static final String STR_1_BLANK = " ";
	public static final String STR_2_BLANK = "  ";
	/**
	 * A long literal of blanks used for padding text.
	 */
	public static final String STR_120_BLANK = "                                                                                                                      ";
	public static final String STR_0 = "0";
	public static final String STR_1 = "1";
	public static final String STR_1_MINUS = "-";
	public static final String STR_1_PLUS = "+";
	public static final String STR_3_POINT = "...";
	public static final String NEW_LINE = "\n";
	/**
	 * Two characters, a backslash followed by n, unlike NEW_LINE, which is the single newline
	 * character.
	 */
	public static final String REM_NL = "\\n";

	/**
	 * Read from the system properties once when the class loads, so it matches the platform the
	 * program runs on, for example a carriage return plus newline on Windows.
	 */
	public static final String LINE_SEPARATOR = System
			.getProperty("line.separator");
	public static final String FILE_SEPARATOR = System
			.getProperty("file.separator");

	public static final String CSV_SEPARATOR = ";";
	
	/**
	 * Font size offsets in steps of four, from 4 for FONT_BIG4 to 16 for FONT_BIG7.
	 */
	public static final int FONT_BIG4 = 4, FONT_BIG5 = 8, FONT_BIG6 = 12, FONT_BIG7 = 16; //offset for font size
	/**
	 * Each header opens an Arial font tag at the given size and ends with NEW_LINE.
	 */
	public static final String HTML_HEADER3 = "<font face=Arial size=3>" + NEW_LINE;
	public static final String HTML_HEADER4 = "<font face=Arial size=4>" + NEW_LINE;
	public static final String HTML_HEADER5 = "<font face=Arial size=5>" + NEW_LINE;
	public static final String HTML_HEADER6 = "<font face=Arial size=6>" + NEW_LINE;
	public static final String HTML_HEADER7 = "<font face=Arial size=7>" + NEW_LINE;
	public static final String HTML_FOOTER = NEW_LINE;
	public static final String HTML_BR = "<br>";

	public static final String FONT_START = "<font face=Arial size=3>";
	public static final String FONT_BLACK = "<font face=Arial size=3 color=#000000>";
	public static final String FONT_GREY = "<font face=Arial size=3 color=#808080>";
	public static final String FONT_RED = "<font face=Arial size=3 color=#C00000>";
	public static final String FONT_BLUE = "<font face=Arial size=3 color=#0000FF>";
	/**
	 * Colour-only variants of the tags above, carrying no face or size.
	 */
	public static final String F_BLACK = "<font color=#000000>";
	public static final String F_GREY = "<font color=#808080>";
	public static final String F_RED = "<font color=#C00000>";
	public static final String F_BLUE = "<font color=#0000FF>";
	public static final String FONT_END = "</font>";

	// complete page for Browser
	public static final String PAGE_HEADER = "<html>\n<head>\n"
			+ "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\"/>\n"	
			+ "</head>\n<body>\n";
	/**
	 * Closes the body and html elements opened by PAGE_HEADER.
	 */
	public static final String PAGE_FOOTER = "\n</body>\n</html>";


}
