/*
 * Converts the lines of an open CSV reader into an HTML table string, one row per line and one
 * cell per field, escaping markup characters in each field. convert returns only the table
 * element; HTML_START and HTML_END give a styled page around it.
 */
package ch.steph.tableview;

import ch.steph.util.FileCsv;

public class TableToHtml {
  public static final String HTML_START = "<html><head><style type=\"text/css\">"
      + "body{font-family:sans-serif;}"
      + "td{text-align:left;vertical-align:top;}"
      + "</style></head><body>";
  public static final String HTML_END = "</body></html>";

  /**
   * Read the contents of a CSV file and convert it to HTML
   * 
   * @param csvreader Open CSV File with Table
   * @return the Table as HTML
   */
  public static String convert(FileCsv csvreader) {
    if (csvreader != null) {
      String result = "<table>";
      
      String[] line = csvreader.readCSVLine();
      // Reading stops once the result reaches 1024 * 1024 characters; the row that crosses the
      // limit is still added and later lines stay unread.
      while (line != null && result.length() < 1024 * 1024) {
        result = result + addLine(line);
        line = csvreader.readCSVLine();
      }
      
      result = result + "</table>";
      return result;
    } else {
      // A null reader gives an empty string.
      return "";
    }
  }

  private static String addLine(String[] line) {
    String ret = "<tr>";
    for (String val : line) {
      ret = ret + "<td valign=top>" + escapeToXmlString(val) + "</td>";
    }
    ret = ret + "</tr>";
    return ret;
  }
  
  private static String escapeToXmlString(String in) {
    // "&" is replaced first so the entities made by the later replacements are not escaped again;
    // "a<b" becomes "a&lt;b".
    if (in != null && in.length() > 0) {
      in = in.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
    return in;
  }

}
