/*
 * Loads every rubric of one repertory index in the constructor, from the CSV file opened by
 * RepUtil.openRepFile, so getRepEntries just hands back the filled list. The first line is a
 * header and is skipped. Each remaining line becomes a Rubric built from the code before the first
 * semicolon and the free text after it. Timing probes are recorded only when doLog is set.
 */
package ch.steph.reputil;

import ch.steph.repdata.RepDataPool;
import ch.steph.repdata.Rubric;
import ch.steph.util.FileCsv;
import ch.steph.util.Log;
import ch.steph.util.TimeProbe;

import java.util.ArrayList;
import java.util.List;

/**
 * Liste von Rubriken aus einer csv-Datei lesen und die Ergebnisse ablegen
 *
 */
public class ReadFileRubrics implements ReadRubrics
{
	private int repIndex;
	private String[] repMedis;
	private boolean doLog;
	private TimeProbe timeProbe;
	private int loadCount;
	private List<Rubric> rubricList;

	public ReadFileRubrics(int repIndex, String[] repMedis, boolean doLog, TimeProbe timeProbe)
	{
		this.repIndex = repIndex;
		this.repMedis = repMedis;
		this.doLog = doLog;
		this.timeProbe = timeProbe;

		loadCount = 0;

		rubricList = new ArrayList<Rubric>();

		readMain();
	}

	private void readMain()
	{
		FileCsv csvFile = RepUtil.openRepFile(repIndex);
		if (csvFile.isOpenRead())
		{
			csvFile.readLn(); // Erste Zeile: Nur Ueberschriften
			String csvLine = csvFile.readLn();
			while (csvLine != null)
			{
				// Lines shorter than two characters or starting with # are skipped. A line without
				// a semicolon is all code with empty free text. "ab;text;x" gives code ab and free
				// text "text;x".
				int semiPos = csvLine.indexOf(";");
				if (csvLine.length() >= 2 && csvLine.charAt(0) != '#')
				{
					String code;
					String freetext = "";
					if (semiPos < 0)
					{
						semiPos = csvLine.length();
					}
					code = csvLine.substring(0, semiPos).trim();
					if (csvLine.length() > semiPos + 1)
					{
						freetext = csvLine.substring(semiPos + 1);
					}
					if (doLog) timeProbe.partEnds(20, "load file: read line");
					Rubric rubric = new Rubric(repIndex, code, freetext, repMedis);
					rubricList.add(rubric);
					if (doLog) timeProbe.partEnds(21, "load file: new rubric");
					loadCount++;
					// Memory is checked on the 1st, 1001st, 2001st and later rubrics.
					if (loadCount % 1000 == 1)
					{
						RepDataPool.getInstance().checkMemory();
						if (doLog) timeProbe.partEnds(23, "load file: mem checked");
					}
				}
				csvLine = csvFile.readLn();
			}
			csvFile.close();
		}
	}

	@Override
	public List<Rubric> getRepEntries()
	{
		return rubricList;
	}
	
	/**
	 * Loads index 3 with the full remedy array and logs the timing.
	 */
	public static void main(String[] args)
	{
		TimeProbe timeProbe = new TimeProbe();
		
		ReadFileRubrics t = new ReadFileRubrics(3, RepUtil.getFullMediArray(), true, timeProbe);
		t.getRepEntries();
		
		Log.write(4, ReadFileRubrics.class.getName(), "Timing: " + timeProbe.getLogString());
	}
}
