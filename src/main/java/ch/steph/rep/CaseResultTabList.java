package ch.steph.rep;

import ch.steph.apputil.StringResource;
import ch.steph.apputil.User;
import ch.steph.reputil.PatientUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CaseResultTabList 
{
	private static final int FULL_WIDTH = 114;
	private static final int MAX_WIDTH  = 78;
	private CaseResult caseResult;
	private int        targetColumns;

	/***********************************************************
	 * Erzeugen des CaseResults
	 ***********************************************************/
	public CaseResultTabList(CaseResult caseResult, int targetColumns)
	{
		this.caseResult = caseResult;
		this.targetColumns = targetColumns;
	}

	/***********************************************************
	 * liefert den Inhalt einer CaseResultWin als Text fuer die
	 * Zwischenablage (jede Zeile ist eine gekuerzte Zeile des
	 * CaseResult)
	 ***********************************************************/
	public String getClipBoardText()
	{
		// Zwischenspeicher
		String[] leftList = null;
		String[] rightList = null;
		String entry;

		int i, j, columns, width, firstWidth;
		StringBuilder s;

		// Abspeichern der Benutzer - Properties
		boolean properties = User.instance().getProperty("CutAllRubrics", true);

		// alle Rubriken unterdruecken
		User.instance().setProperty("CutAllRubrics", true);

		// The buffer has one line per non-title row, plus row 0 and the extra lines counted here;
		// for example, 40 rows with 5 title rows give 38 lines.
		i = caseResult.getRowCount() - caseResult.titleSize();
		i += 3; 										// Dazu kommen 3 zusaetzliche Zeilen, die nicht vorrechnet werden
		columns = caseResult.getColumnCount();

		// With no content rows, i is exactly 2, nothing is built and an empty string is returned.
		if (i > 2)
		{
			// Column 0 is the rubric text, so targetColumns result columns need targetColumns+1
			// table columns.
			if (columns > (targetColumns+1))
				columns = targetColumns+1;

			// Initialisieren des Zwischenspeichers
			leftList = new String[i];
			rightList = new String[i];
			for (i = 0; i < leftList.length; i++)
			{
				leftList[i] = "";
				rightList[i] = "";
			}

			// Uebernehmen der Werte in den String-Speicher
			int x = 1;
			for (j = 0; j < columns; j++)
			{
				x = 1;
				// Row 0 is kept, and every title row after it is skipped; x starts at 1 because
				// leftList[0] is filled with the date line later.
				for (i = 0; i < caseResult.getRowCount(); i++)
					if ((0 == i) || (i >= caseResult.titleSize()))
					{
						entry = caseResult.getValueAt(i,j);
						// Text bis und mit dem ersten Doppel-Blank entfernen
						if (j == 0)
							leftList[x] += entry.substring(entry.indexOf("  ")+2);
						else 
							rightList[x] += "\t" + entry;
						x++;
					}
					
				// Abschlusszeile setzen
				leftList[x] = StringResource.getString("case_result_line");
				// Every column pass writes the closing line at the same index x, so leftList ends
				// up holding it once, while rightList gets one tab per column there.
				rightList[x] += "\t";
			}

			// Anfuegen von Dateum, Name und Fall an die erste Zeile
	        SimpleDateFormat sdf = new SimpleDateFormat("EE dd.MM.yyyy");
	        entry = sdf.format(new Date());
	        // This overwrites whatever row 0 collected in column 0; only the tabbed values in
	        // rightList[0] are kept.
	        leftList[0] = entry;
	        if (PatientUtil.getPatientName() != null)
	        	leftList[0] += ", " + PatientUtil.getPatientName();
	        if (caseResult.getCaseName() != null)
	        	leftList[0] += ", " + caseResult.getCaseName();
	
			// zurueckschreiben der Benutzer Properties
			User.instance().setProperty("CutAllRubrics", properties);

			// zweite Zeile löschen
			leftList[1] = "";
			
			// Maximale Breite ermitteln
			width = 1;
			// The width is taken before padding, so the longest left text sets the tab position,
			// capped at MAX_WIDTH.
			for (i = 0; i < leftList.length; i++)
				if (leftList[i].length() > width)
					width = leftList[i].length();

			// Maximale Breite ist 78
			if (width > MAX_WIDTH) width = MAX_WIDTH;

			// hier wird der Tabulator gesetzt
			firstWidth = width;

			// Pro Zeile die notwendigen Blanks ergänzen
			for (i = 0; i < leftList.length; i++)
			{
				entry = leftList[i];
				// The blank literal has FULL_WIDTH characters, so padding never runs past it while
				// firstWidth stays at most MAX_WIDTH.
				if (entry.length() < firstWidth)
					entry += "                                                                                                                  ".substring(0,firstWidth - entry.length());
				else if (entry.length() > firstWidth)
					entry = entry.substring(0,firstWidth);
				leftList[i] = entry;
			}

			// Die Liste wird als StringBuilder zusammengesetzt
			s = new StringBuilder("");
			for (i = 0; i < leftList.length; i++)
				s.append(leftList[i] + rightList[i] + "\n");
			return s.toString();
		}
			
		return "";
	}

	/**********************************************************************
	 * read the table entries into a list and return this list
	 **********************************************************************/
	public List<List<String>> getTableEntries()
	{
		List<List<String>> tableEntries = new ArrayList<List<String>>();
		List<String> lineEntry;

		// Abspeichern der Benutzer - Properties
		boolean properties = User.instance().getProperty("CutAllRubrics", true);

		// alle Rubriken unterdruecken
		User.instance().setProperty("CutAllRubrics", true);

		// getTableEntries keeps the first four rows and skips any title rows beyond index 3; with
		// titleSize 6 the row indexes are 0..3, then 6 onward.
		for (int i = 0; i < caseResult.getRowCount(); i++)
		{
			if (i == 4)
			{
				if (caseResult.titleSize() > 4)
					i += (caseResult.titleSize() - 4);
			}
			lineEntry = new ArrayList<String>();
			for (int j = 0; j < caseResult.getColumnCount(); j++)
			{
				// Only columns 0..targetColumns are taken, which matches the column cap in
				// getClipBoardText.
				if (j <= targetColumns)
					lineEntry.add(caseResult.getValueAt(i,j).strip());
			}
			tableEntries.add(lineEntry);
		}

		// zurueckschreiben der Benutzer Properties
		User.instance().setProperty("CutAllRubrics", properties);

		return tableEntries;
	}
}
