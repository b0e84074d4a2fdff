/*
 * Returns a JTextField showing a text with the matches of a SearchParam highlighted. The highlight
 * colour is chosen once, when the class loads and creates its static instance, from the user's
 * HighlightColor setting, whose default depends on the look-and-feel. Every highlight uses that
 * one painter. highlight first removes earlier highlights of that painter, then asks the
 * SearchParam for match ranges over the whole field text and adds each one.
 */
package ch.steph.reputil;

import ch.steph.apputil.User;

import java.awt.Color;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

public class SearchHighlighter {

  /**
   * Assigned only by the constructor, which runs during class initialisation through the instance
   * field, so it is set before any static method uses it.
   */
  private static Highlighter.HighlightPainter myHighlightPainter;
  private static SearchHighlighter instance = new SearchHighlighter();
  
  private SearchHighlighter(){
    // Get Highlight Color
    int useColor;
    // The dark look-and-feels HiFi and Noire default to 8 (darker blue); all others default to 1,
    // which falls through to yellow.
    String lookFeel = User.instance().getProperty("LookFeel", "none");
    if (lookFeel.equals("HiFi") || lookFeel.equals("Noire")) {
      useColor = 8;
    } else {
      useColor = 1;
    }

    // Any setting outside 2 to 10 gives yellow.
    switch (User.instance().getProperty("HighlightColor", useColor)) {
      case 2:
        myHighlightPainter = new MyHighlightPainter(Color.green);
        break;
      case 3:
        myHighlightPainter = new MyHighlightPainter(Color.cyan);
        break;
      case 4:
        myHighlightPainter = new MyHighlightPainter(Color.pink);
        break;
      case 5:
        myHighlightPainter = new MyHighlightPainter(Color.gray.brighter());
        break;
      case 6:
        myHighlightPainter = new MyHighlightPainter(Color.orange.darker());
        break;
      case 7:
        myHighlightPainter = new MyHighlightPainter(Color.red.darker());
        break;
      case 8:
        myHighlightPainter = new MyHighlightPainter(Color.blue.darker());
        break;
      case 9:
        myHighlightPainter = new MyHighlightPainter(Color.green.darker());
          break;
      case 10:
        myHighlightPainter = new MyHighlightPainter(Color.gray.darker());
        break;
      default: myHighlightPainter = new MyHighlightPainter(Color.yellow);
    }
  }
  
  public static JTextComponent getHighlighted(String text, String searchText,
      SearchParam extendedSearch) {
    JTextField returnComp = new JTextField(text);
    returnComp.setFont(FontUtil.getChangedFont());
    // Highlighting needs a trimmed search text of at least 2 characters and a non-null
    // SearchParam. The ranges themselves come from the SearchParam, not from searchText.
    if (searchText.trim().length() >= 2 && extendedSearch != null) {
      highlight(returnComp, searchText, extendedSearch);
    }
    return returnComp;
  }
  
  private static void highlight(JTextComponent textComp, String search,
      SearchParam extendedSearch) {
    // first remove all old highlights
    removeHighlights(textComp);
    
    try {
      Highlighter hilite = textComp.getHighlighter();
      Document doc = textComp.getDocument();
      // The match ranges are computed on the field's full document text. A range that the document
      // rejects ends the loop, keeping the highlights added so far.
      List<HighLight> highLights = extendedSearch.getAllHighLights(
          doc.getText(0, doc.getLength()));
      for (HighLight highLight : highLights) {
        hilite.addHighlight(highLight.getStart(), highLight.getEnd(),
            myHighlightPainter);
      }
    } catch (BadLocationException e) {
    }
  }

  private static void removeHighlights(JTextComponent textComp) {
    Highlighter hilite = textComp.getHighlighter();
    Highlighter.Highlight[] hilites = hilite.getHighlights();
    for (int i = 0; i < hilites.length; i++) {
      // Only highlights from this class's painter are removed, so highlights from other sources
      // stay.
      if (hilites[i].getPainter() instanceof MyHighlightPainter) {
        hilite.removeHighlight(hilites[i]);
      }
    }
  }

  /**
   * A separate subclass lets removeHighlights tell this class's highlights apart by type.
   */
  private static class MyHighlightPainter extends
      DefaultHighlighter.DefaultHighlightPainter {
    public MyHighlightPainter(Color color) {
      super(color);
    }
  }
  
  /**
   * A start and end character offset in the searched text, passed as-is to addHighlight.
   */
  public static class HighLight {
    int start;
    int end;
    public HighLight(int start, int end) {
      this.start = start;
      this.end = end;
    }
    public int getStart() {
      return start;
    }
    public int getEnd() {
      return end;
    }
  }
}
