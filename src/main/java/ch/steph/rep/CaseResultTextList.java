/*
 * Turns a case result table into plain text lines for the clipboard. computeCaseResultList fills
 * caller-supplied left and right text arrays, one entry per table row. The first column goes into
 * the left text, and every other column is padded, appended and separated in the right text.
 * getClipBoardHeader builds a title line. getClipBoardBody joins arrays like those filled here
 * into lines split by a bar and clips them to fixed widths, while getClipBoardBodyNoValues only
 * clips ready lines.
 */
package ch.steph.rep;

import ch.steph.apputil.StringResource;
import ch.steph.apputil.User;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CaseResultTextList
{

	/**
	 * textLeft and textRight must each hold at least getRowCount entries, and their previous
	 * contents are discarded. The columnMax argument limits only the first column's width and is
	 * separate from the class constant of the same name.
	 */
	public static void computeCaseResultList(CaseResult caseResult, int columnMax, String[] textLeft, String[] textRight)
	{
		int columns = caseResult.getColumnCount();
		int rows = caseResult.getRowCount();
		for (int row = 0; row < rows; row++)
		{
			textRight[row] = "";
			textLeft[row] = "";
		}
		// je Spalte
		for (int col = 0; col < columns; col++)
		{
			// je Zeile von unten nach oben
			for (int row = rows - 1; row >= 0; row--)
			{
				// vor dem Case-Namen nix einsetzen
				if (col == 0 && row >= 1 && row < caseResult.titleSize())
					continue;
				String value = caseResult.getValueAt(row, col);
				if (row == 1)
					value += caseResult.getFilterAt(col);
				// Einsetzen
				if (value.length() < 2)
					// mind. 2 Stellen
					textRight[row] += " ";
				if (value.length() < 4)
					// mind. 4 Stellen
					textRight[row] += " ";
				if (col == 0) // Bei 1. Spalte nicht rechtsbuendig
					textLeft[row] += value;
				else
					textRight[row] += value;
			}
			// Spaltenbreite berechnen, Maximum?
			int width = 1;
			// textRight accumulates all columns so far, so for a later column this measures the
			// whole line width up to that column. Padding to it lines up each column's right edge.
			for (int row = 0; row < rows; row++)
			{
				int newW = (col == 0 ? textLeft[row].length() : textRight[row].length());
				if (newW > width)
					width = newW;
			}
			if (col == 0)
			{
				if (width > columnMax)
					width = columnMax;
				// Fall Name (1. Spalte)
				for (int row = 1; row < caseResult.titleSize(); row++)
				{
					String value = caseResult.getValueAt(row, 0);
					if (row == 1)
						value += caseResult.getFilterAt(0);
					// Leaves two characters of room: with width 10 and value "abc" there are 5
					// blanks, giving 8 characters.
					int bl = width - value.length() - 2;
					if (bl > 0)
						value = blanks.substring(0, bl) + value;
					textLeft[row] += value;
				}
				for (int row = 0; row < rows; row++)
					textRight[row] += " ";
			}
			else if (col == columns - 1)
				// letzte Spalte ohne Trennzeichen
				continue;
			else
			{
				// Shorter rows are padded so every separator below starts at the same position.
				for (int row = 0; row < rows; row++)
				{
					int bl = width - textRight[row].length();
					if (bl > 0)
						textRight[row] += blanks.substring(0, bl);
				}
				for (int row = 0; row < rows; row++)
				{
					// Row 0 gets " + ", the other title rows " - " and data rows " | ".
					if (row == 0)
						textRight[row] += " + ";
					else if (row < caseResult.titleSize())
						textRight[row] += " - ";
					else
						textRight[row] += " | ";
				}

			}
		}
	}

	public static String getClipBoardHeader(String caseName, String rubrName)
	{
		SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm");
		String uName = User.instance().getUserName();
		if (uName.length() == 0)
		{
			uName = StringResource.getString("regpop_not_reg").trim() + StringResource.getString("regpop_not_reg_vom");
		}
		StringBuilder txt = new StringBuilder(StringResource.getString("result_title"));
		// Result: title, user name, date and time as dd.MM.yyyy HH:mm, then " - ". The case name
		// followed by " : " and the rubric name are added only when non-null, and the text ends
		// with a blank line.
		txt.append(uName).append(" ").append(df.format(new Date())).append(" - ");
		if (caseName != null)
			txt.append(caseName).append(" ").append(':').append(" ");
		if (rubrName != null)
			txt.append(rubrName);
		txt.append("\n").append("\n");
		return txt.toString();
	}

	public static String getClipBoardBody(String[] textLeft, String[] textRight)
	{
		StringBuilder txt = new StringBuilder("");
		// Gesamtbreite rechts fixieren, je nach Teilbreite links
		int lMax = 1;
		for (String s : textLeft)
			if (s.length() > lMax)
				lMax = s.length();
		lMax++;
		if (lMax > columnMax)
			lMax = columnMax;
		String[] cText = new String[textLeft.length];
		for (int i = 0; i < textLeft.length; i++)
		{
			cText[i] = textLeft[i];
			if (cText[i].length() < lMax)
				cText[i] += blanks.substring(0, lMax - cText[i].length());
			if (cText[i].length() > lMax)
				cText[i] = cText[i].substring(0, lMax);
			cText[i] += "|" + textRight[i];
			// The joined line is cut at clipLineMax characters.
			if (cText[i].length() > clipLineMax)
				cText[i] = cText[i].substring(0, clipLineMax);
			txt.append(cText[i]).append("\n");
		}
		return txt.toString();
	}

	public static String getClipBoardBodyNoValues(int lofCases, String[] test0)
	{
		StringBuilder txt = new StringBuilder("");
		// Entries before index lofCases are skipped.
		for (int i = lofCases; i < test0.length; i++)
		{
			String cText = test0[i];
			// auf maximale Zeilenbreite kürzen
			if (cText.length() > clipLineMax)
				cText = cText.substring(0, clipLineMax);
			txt.append(cText).append("\n");
		}
		return txt.toString();
	}
	private static final int columnMax = 78;
	private static final int clipLineMax = 114;
	private static final String blanks = "                                                                                                                      ";
}
