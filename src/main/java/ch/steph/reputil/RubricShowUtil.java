/*
 * Builds the HTML fragments used to show a repertory rubric, its remedies, its remarks and its
 * authors. The public makeRubricHtml(Rubric, String) joins a header, a remedy list, a grade
 * legend, the remarks and an optional authors table. Each remedy name is styled by the private
 * grade formatter. It is marked when the remarks name it, and linked to its materia medica page
 * through MmUtil. Rubric links take the form "r:<repository>;<key>", which getRubricFromRLink
 * parses back. The last two methods rewrite materia medica anchors and scale font sizes to a user
 * setting.
 */
package ch.steph.reputil;

import ch.steph.apputil.StringResource;
import ch.steph.apputil.User;
import ch.steph.repdata.RepDataPool;
import ch.steph.repdata.Rubric;
import ch.steph.repui.RepMainFrame;
import ch.steph.util.FileProcedures;
import ch.steph.util.Log;

import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class RubricShowUtil {

  // Formats a remedy name according to its grade; marked remedies are shown in red
  private static String makeRubricHtml(String strRub, int iMed, boolean bLow) {
    // Returns null for a null name or a negative grade. Grade 0 yields an empty string unless the
    // remedy is marked, so callers drop it. Grades above 6 fall through to the end with "!grade!"
    // appended. Example: "Sulph" with grade 1 gives "(sulph.)", and with grade 3 gives "Sulph.".
    if (strRub == null || iMed < 0) {
      return null;
    }
    switch (iMed) {
      case 0:
        if (bLow) {
          return "<s><font color=#C00000>" + strRub.toLowerCase() + "</font>" + "</s>.";
        }
        return "";
      case 1:
        if (bLow) {
          return "(" + "<font color=#C00000>" + strRub.toLowerCase() + "</font>" + ".)";
        }
        return "(" + strRub.toLowerCase() + ".)";
      case 2:
        if (bLow) {
          return "<font color=#C00000>" + strRub.toLowerCase() + "</font>" + ".";
        }
        return "" + strRub.toLowerCase() + ".";
      case 3:
        if (bLow) {
          return "<font color=#C00000>"
              + strRub.substring(0, 1).toUpperCase()
              + strRub.substring(1).toLowerCase()
              + "</font>"
              + ".";
        }
        return strRub.substring(0, 1).toUpperCase() + strRub.substring(1).toLowerCase() + ".";
      case 4:
        if (bLow) {
          return "<b><font color=#C00000>"
              + strRub.substring(0, 1).toUpperCase()
              + strRub.substring(1).toLowerCase()
              + "</font>"
              + "</b>"
              + ".";
        }
        return "<b>" + strRub.substring(0, 1).toUpperCase() + strRub.substring(1).toLowerCase() + "</b>" + ".";
      case 5:
        if (bLow) {
          return "<b><font color=#C00000>" + strRub.toUpperCase() + "</font>" + "</b>" + ".";
        }
        return "<b>" + strRub.toUpperCase() + "</b>" + ".";
      case 6:
        if (bLow) {
          return "<b><i><font color=#C00000>" + strRub.toUpperCase() + "</font>" + "</i></b>" + ".";
        }
        return "<b><i>" + strRub.toUpperCase() + "</i></b>" + ".";
    }
    if (bLow) {
      return "<b><i><font color=#C00000>" + strRub.toUpperCase() + "</font>" + "</i></b>." + "!" + iMed + "!";
    }
    return "<b><i>" + strRub.toUpperCase() + "</i></b>" + "." + "!" + iMed + "!";
  }

  /**
   * Returns everything after the first ';'. If there is no ';', indexOf gives -1 and the whole
   * string is returned. Example: "r:2;abc" gives "abc".
   */
  public static String getRubricIdentFromRLink(String strRubricLink) {
    int deliIndex = strRubricLink.indexOf(';');
    return strRubricLink.substring(deliIndex + 1);
  }

  /**
   * Expects a two-character prefix, the repository index up to ';', and then the rubric key.
   * Example: "r:12;k" looks up key "k" in repository 12.
   */
  public static Rubric getRubricFromRLink(String strRubricLink) {
    int deliIndex = strRubricLink.indexOf(';');
    int repIndex = Integer.parseInt(strRubricLink.substring(2, deliIndex));
    String strRubricIdent = strRubricLink.substring(deliIndex + 1);
    return (RepDataPool.getInstance().getRepFile(repIndex)).getRubricWithKey(strRubricIdent);
  }

  /**
   * Builds a link-free remedy list ordered by grade, highest first, without the table and legend
   * that the larger builder adds.
   */
  public static String makeMediHtml(Rubric oAct) {
    String[] strMedis = oAct.getMedis();
    if (strMedis == null) {
      return "";
    }
    String strRemarks = RubricChangeFile.getRubricRemarks(oAct);
    int iLengMe = strMedis.length;
    Map<String, String> vsMedi = new TreeMap<>();

    String strCmpRem = strRemarks;
    if (strRemarks == null) {
      strCmpRem = "";
    }
    // The remarks hold literal backslash-n sequences, not newlines, as line starts. Prefixing one
    // lets the first remark match too. A remedy counts as marked when "\n" + name + ":" appears,
    // ignoring case.
    strCmpRem = "\\n" + strCmpRem.toLowerCase();

    // Starts at index 1, so slot 0 of the medis array is never shown; getValue uses the same
    // index.
    for (int i = 1; i < iLengMe; ++i) {
      int iPos = strCmpRem.indexOf("\\n" + strMedis[i].toLowerCase() + ':');
      String strVal = makeRubricHtml(strMedis[i], oAct.getValue(i), iPos >= 0);
      if (strVal != null && strVal.length() > 0) {
        // The key (100 - grade) + name makes the TreeMap's string order put higher grades first.
        // Example: grade 3 gives "97 sulph", which sorts before grade 1's "99 acon".
        vsMedi.put((100 - oAct.getValue(i)) + " " + strMedis[i].toLowerCase(), strVal + " ");
      }
    }

    StringBuilder mediBuilder = new StringBuilder();
    mediBuilder.append("<font face=Arial size=3 color=#0000FF>");

    Set<String> setMedis = vsMedi.keySet();
    for (String oMedi2 : setMedis) {
      mediBuilder.append("&#160;").append((String) vsMedi.get(oMedi2));
    }
    mediBuilder.append("</font>");

    return mediBuilder.toString();
  }

  /**
   * Returns null when the rubric or its remedy array is null. Otherwise it returns four strings:
   * header, remedies plus linked rubrics, legend, and remarks with the table close. A fifth string
   * holding an authors table is added in CR format.
   */
  public static String[] makeRubricHtml(Rubric oAct, String strRemarks) {

    if (oAct == null) {
      return null;
    }
    int iRepIndex = oAct.getRepIndex();
    int iMmIndex = iRepIndex;
    // A positive active materia medica selection replaces the rubric's own repository index when
    // looking up remedy pages.
    if (RepMainFrame.getRepInstance().getActMm() > 0) {
      iMmIndex = RepMainFrame.getRepInstance().getActMm();
    }

    String[] strMedis = oAct.getMedis();
    if (strMedis == null) {
      return null;
    }
    int iLengMe = strMedis.length;
    Map<String, String> vsMedi = new TreeMap<>();

    if (strRemarks == null) {
      strRemarks = "";
    }
    String strCmpRem = "\\n" + strRemarks.toLowerCase();

    for (int i = 1; i < iLengMe; ++i) {
      int iPos = strCmpRem.indexOf("\\n" + strMedis[i].toLowerCase() + ':');
      String strVal = makeRubricHtml(strMedis[i], oAct.getValue(i), iPos >= 0);
      if (strVal != null && strVal.length() > 0) {
        // Unlike makeMediHtml, entries here are keyed by lowercase name only, so the list is
        // alphabetical rather than by grade.
        final URL oLink = MmUtil.getUrlHtmMed(iMmIndex, strMedis[i], false);
        if (oLink != null) {
          String peri = strVal;
          String end = "";
          // Splits at the first '.' so the anchor wraps only the name and the closing punctuation
          // stays outside. Example: "(sulph.)" gives peri "(sulph" and end ".)".
          int iP = strVal.indexOf('.');
          if (iP > 1) {
            peri = strVal.substring(0, iP);
            end = strVal.substring(iP);
          }
          String strLink = FileProcedures.getUrlAsStringRelativeInJar(oLink);
          // File URLs are used as they are; any other URL gets the "j:" scheme prefix.
          if (strLink.toLowerCase().contains("file:")) {
            strVal = "<a href=\"" + strLink + "\">" + peri + "</a>" + end;
          } else {
            strVal = "<a href=\"j:" + strLink + "\">" + peri + "</a>" + end;
          }
        }
        vsMedi.put(strMedis[i].toLowerCase(), strVal + "&#160;");
      }
    }

    String[] strReturn = new String[4];
    StringBuilder mediBuilder = new StringBuilder();
    mediBuilder.append("<font face=Arial size=3 color=#0000FF>");

    Set<String> setMedis = vsMedi.keySet();
    for (String oMedi3 : setMedis) {
      mediBuilder.append((String) vsMedi.get(oMedi3)).append(" ");
    }
    mediBuilder.append("</font>");
    String strRub = "";
    // " - " separators become line breaks. The last segment is split off so the path can be grey
    // and the final part black. Example: "Mind - Anxiety - night" gives strRub "Mind<br>Anxiety"
    // and strWert "<br>night".
    String strWert = oAct.getFullRubricLong().replace(" - ", "<br>").replace("  ", "&#160; ");
    int iSemi = strWert.lastIndexOf("<br>");
    if (iSemi > 0) {
      strRub = strWert.substring(0, iSemi);
      strWert = strWert.substring(iSemi);
    }
    boolean bWert = false;
    String strAnz = "";
    // A trailing bracket holds the remedy count, stripped of brackets, underscores and periods.
    // Example: "night [12]" gives "12" plus the plural label, while "1" takes the singular one.
    // Finding a bracket also turns on the legend.
    iSemi = strWert.lastIndexOf('[');
    if (iSemi > 0) {
      bWert = true;
      strAnz = strWert.substring(iSemi + 1).replace("]", "").replace("_", "").replace(".", "").trim();
      if ("1".equals(strAnz)) {
        strAnz = strAnz + "&#160;" + StringResource.getString("rubric_medi1");
      } else {
        strAnz = strAnz + "&#160;" + StringResource.getString("rubric_medix");
      }
      strWert = strWert.substring(0, iSemi);
    }
    if (strRub.length() > 0) {
      strReturn[0] = "<table border=0><tr><td>" + "<font face=Arial size=3 color=#808080><b>" + strRub
          + "<font color=#000000>" + strWert + "</b>&#160; " + "<font color=#808080>" + strAnz + "</font>";
    } else {
      strReturn[0] = "<table border=0><tr><td>" + "<font face=Arial size=3 color=#000000><b>" + strWert + "</b>&#160; "
          + "<font color=#808080>" + strAnz + "</font>";
    }
    strReturn[1] = "<br><br>\n" + mediBuilder.toString();

    if (RepDataPool.getInstance().getRepFile(iRepIndex).isCrFormat()) {
      // A rubric without a positive main entry index is reloaded by key before asking the
      // complete-rubric reader for linked rubrics.
      if (oAct.getCrDbMainEntryIndex() <= 0) {
        oAct = RepDataPool.getInstance().getRepFile(iRepIndex).getRubricWithKey(oAct.getRubricKey());
      }
      List<String> vsMoreRubs = RepDataPool.getInstance().getRepFile(iRepIndex).getReadCompleteRubrics()
          .getLinkedRubrics(oAct);
      if (vsMoreRubs.size() > 0) {
        strReturn[1] = strReturn[1] + "<br>";
        for (String oRub : vsMoreRubs) {
          Rubric oRep2 = RepDataPool.getInstance().getRepFile(iRepIndex).getRubricWithKey(oRub);
          if (oRep2 != null) {
            strReturn[1] = strReturn[1] + "<br>\n";
            String str1 = oRep2.getShowRubric(true);
            // Drops the display text up to the first space after position 0, keeping what follows
            // it as the link text.
            iSemi = str1.indexOf(' ', 1);
            str1 = str1.substring(iSemi + " ".length());
            // Builds the "r:<repository>;<key>" form that getRubricFromRLink parses.
            strReturn[1] = strReturn[1] + "<a href=\"" + "r:" + iRepIndex + ";" + oRub + "\">" + str1 + "</a>";
          }
        }
      }
    }

    if (bWert) {
      // Shows one sample word for each grade 1 to 6, styled by the same formatter as the remedies.
      strReturn[2] = "<br><br>\n<font face=Arial size=3 color=#0000FF>" + "<font color=#808080>"
          + StringResource.getString("rubric_wert0") + "</font>" + " &#160; "
          + makeRubricHtml(StringResource.getString("rubric_wert1"), 1, false) + " &#160; "
          + makeRubricHtml(StringResource.getString("rubric_wert2"), 2, false) + " &#160; "
          + makeRubricHtml(StringResource.getString("rubric_wert3"), 3, false) + " &#160; "
          + makeRubricHtml(StringResource.getString("rubric_wert4"), 4, false) + " &#160; "
          + makeRubricHtml(StringResource.getString("rubric_wert5"), 5, false) + " &#160; "
          + makeRubricHtml(StringResource.getString("rubric_wert6"), 6, false) + "</font>";
    } else {
      strReturn[2] = "";
    }

    strReturn[3] = "";
    // Remarks appear only when longer than four characters, since the literal "\n" is two
    // characters plus 2.
    if (strRemarks.length() > "\\n".length() + 2) {
      strReturn[3] = "<br>\n<font face=Arial size=3 color=#000000>\\n" + strRemarks + "</font>";
    }
    strReturn[3] = strReturn[3] + "\n</td></tr></table>";

    if (RepDataPool.getInstance().getRepFile(iRepIndex).isCrFormat()) {
      List<String[]> vsMedAut = RepDataPool.getInstance().getRepFile(iRepIndex).getReadCompleteRubrics()
          .getMediAndAuthors(oAct);
      if (vsMedAut != null && vsMedAut.size() > 0) {
        // The array grows to five entries only when the authors list is non-empty. Each row holds
        // oSt[0] and oSt[1] in two cells.
        String[] n = strReturn;
        strReturn = new String[5];
        strReturn[0] = n[0];
        strReturn[1] = n[1];
        strReturn[2] = n[2];
        strReturn[3] = n[3];
        strReturn[4] = "<br>\n<table cellspacing=0 border=0>";
        for (String[] oSt : vsMedAut) {
          strReturn[4] = strReturn[4] + "<tr><td valign=top>" + oSt[0] + "</td><td>" + "<font face=Arial size=3>"
              + oSt[1] + "</td></tr>";
        }
        strReturn[4] += "</table>";
      }
    }

    return strReturn;
  }

  private static final String MM_LINK_START = "<a href=\"../../jrmma";
  private static final String MM_LINK_END = "</a>";

  /**
   * Copies the text between anchors that start with MM_LINK_START. For each anchor, the name runs
   * from the first '/' after the prefix to the first '.'. Example: "jrmma/sulph.htm" gives
   * "sulph". A found page gets a new href, keeping the link text and the closing tag. A missing
   * page drops the anchor and keeps the text in blue. Any exception is logged with strMark, and
   * the input is returned unchanged.
   */
  public static String replaceMmLinksInRubric(String strMark, String strInput) {
    int iStart = strInput.indexOf(MM_LINK_START);
    if (iStart < 0) {
      return strInput;
    }
    try {
      StringBuilder sbReturn = new StringBuilder();
      boolean bEnd = false;
      int iPosAct = 0;
      while (!bEnd) {
        // Once indexOf returns -1, iStart falls below iPosAct, so the rest of the input is
        // appended and the loop ends.
        if (iStart < iPosAct) {
          bEnd = true;
          sbReturn.append(strInput.substring(iPosAct));
          continue;
        }
        sbReturn.append(strInput, iPosAct, iStart);
        final int iMmaSlash = strInput.indexOf('/', iStart + MM_LINK_START.length());
        final String strMmName = strInput.substring(iMmaSlash + 1, strInput.indexOf('.', iStart + MM_LINK_START.length()));
        final URL oMmLink = MmUtil.getUrlHtmMed(RepMainFrame.getRepInstance().getActMm(), strMmName, false);
        int iTextEnd;
        if (oMmLink != null) {
          String strMmLink = FileProcedures.getUrlAsStringRelativeInJar(oMmLink);
          if (strMmLink.toLowerCase().contains("file:")) {
            sbReturn.append("<a href=\"").append(strMmLink).append("\">");
          } else {
            sbReturn.append("<a href=\"j:").append(strMmLink).append("\">");
          }
          int iTextStart = strInput.indexOf('>', iStart + MM_LINK_START.length()) + 1;
          iTextEnd = strInput.indexOf(MM_LINK_END, iTextStart);
          sbReturn.append(strInput, iTextStart, iTextEnd + MM_LINK_END.length());
        } else {
          int iTextStart = strInput.indexOf('>', iStart + MM_LINK_START.length()) + 1;
          iTextEnd = strInput.indexOf(MM_LINK_END, iTextStart);
          sbReturn.append("<font color=0000ff>").append(strInput, iTextStart, iTextEnd).append("</font>");
        }
        // Resumes after the closing tag, so the next search cannot find the same anchor again.
        iPosAct = iTextEnd + MM_LINK_END.length();
        iStart = strInput.indexOf(MM_LINK_START, iPosAct);
      }
      return sbReturn.toString();
    } catch (Exception e) {
      Log.write(2, RubricShowUtil.class.getName(), "Exception in replaceMmLinksInRubric: " + strMark, e);
      return strInput;
    }
  }

  /**
   * Raises font sizes 2 to 4 by one to four steps, depending on the user property
   * "fontDeltaNormal2" (default 3). Values below 4 leave the input unchanged.
   */
  public static String replaceSizeInHtmlString(String strInput) {
    String akt = strInput;
    int iAdd = User.instance().getProperty("fontDeltaNormal2", 3);
    if (iAdd >= 16) {
      // The largest size is replaced first so a raised value is not raised again. Example: at
      // delta 8, size=2 becomes size=4 only after the original size=4 has already become size=6.
      akt = akt.replace("size=4", "size=8");
      akt = akt.replace("size=3", "size=7");
      akt = akt.replace("size=2", "size=6");
    } else if (iAdd >= 12) {
      akt = akt.replace("size=4", "size=7");
      akt = akt.replace("size=3", "size=6");
      akt = akt.replace("size=2", "size=5");
    } else if (iAdd >= 8) {
      akt = akt.replace("size=4", "size=6");
      akt = akt.replace("size=3", "size=5");
      akt = akt.replace("size=2", "size=4");
    } else if (iAdd >= 4) {
      akt = akt.replace("size=4", "size=5");
      akt = akt.replace("size=3", "size=4");
      akt = akt.replace("size=2", "size=3");
    }
    return akt;
  }

}
