/*
 * Creates note and consultation RTF files from templates when they do not exist yet. existsNote
 * and generateNote pick the target folder the same way: the given path if it exists, otherwise the
 * data or user directory. Both generators look for the template first beside the data path and
 * then in the data directory. They pass it to copyFileReplaceStrings, which writes each line with
 * [NAME], [DATETIME], [DATE], [TIME] and [DAYS] filled in. [DAYS] comes from the consultation date
 * that PatientUtil records only while getActualizedCaseList scans a patient folder, so that scan
 * must run first for a value to appear.
 */
package ch.steph.reputil;

import ch.steph.util.FileLn;
import ch.steph.util.FileProcedures;
import ch.steph.util.GetDataFile;
import ch.steph.util.Log;
import ch.steph.util.RtfEscape;
import ch.steph.util.StrProc;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Util-Methoden für Notizen und Konsultationen.
 */
public class NoteUtil
{
	private NoteUtil()
	{
		// Private constructor verhindert Instanzen dieser Klasse
	}

	/**
	 * Returns true only if the note file exists, using the same folder fallback as generateNote.
	 */
	public static boolean existsNote(String filePath, String noteFileName)
	{
		String soneNotePath = filePath;
		if (!FileProcedures.exists(filePath))
		{
			soneNotePath = GetDataFile.getDataDirOrUserPath();
		}
		String notePath = FileProcedures.addDirName(soneNotePath, noteFileName);
		return FileProcedures.exists(notePath);
	}
	
	/**
	 * Returns the folder that holds the note, so the caller can open the file there. With an
	 * existing filePath the yes-template is used, and [NAME] gets the last path element, e.g.
	 * .../patients/pat1 gives pat1. Otherwise the no-template is used and [NAME] becomes empty. An
	 * existing note file is left untouched.
	 */
	public static String generateNote(String filePath, String noteFileName)
	{
		String patName = "";
		String soneNotePath = filePath;
		String dataTemplateName = "note-no-template.rtf";
		if (FileProcedures.exists(filePath))
		{
			dataTemplateName = "note-yes-template.rtf";
			patName = FileProcedures.getFileName(filePath);
		}
		else
		{
			soneNotePath = GetDataFile.getDataDirOrUserPath();
		}
		
		String notesPath = FileProcedures.addDirName(soneNotePath, noteFileName);
		if (!FileProcedures.exists(notesPath))
		{
			Log.write(4, NoteUtil.class.getName(), "generate note: " + noteFileName);
			
			// The template beside the data path wins; if it cannot be opened for reading, the
			// data-directory copy is used.
			FileLn templateFile = GetDataFile.getCsvFileRd(FileProcedures.nameDirToUrl(GetDataFile.getDataPath(), dataTemplateName));
			if (!templateFile.isOpenRead())
			{
				templateFile = GetDataFile.getDataDirFileRd(dataTemplateName);
			}
			
			FileLn notesFile = GetDataFile.getNoteFileWr(notesPath);
	
			copyFileReplaceStrings(templateFile, notesFile, patName);
		}
		return soneNotePath;
	}
	
	/**
	 * Like generateNote, but always uses the consult template, writes into repPath without any
	 * fallback, takes the name from the caller and returns repPath unchanged.
	 */
	public static String generateConsultation(String patName, String repPath, String consultFileName)
	{
		String dataTemplateName = "consult-template.rtf";
		
		String consultPath = FileProcedures.addDirName(repPath, consultFileName);

		if (!FileProcedures.exists(consultPath))
		{
			Log.write(4, NoteUtil.class.getName(), "generate consultation: " + consultFileName);
			
			FileLn templateFile = GetDataFile.getCsvFileRd(FileProcedures.nameDirToUrl(GetDataFile.getDataPath(), dataTemplateName));
			if (!templateFile.isOpenRead())
			{
				templateFile = GetDataFile.getDataDirFileRd(dataTemplateName);
			}
			
			FileLn consultateFile = GetDataFile.getNoteFileWr(consultPath);
	
			copyFileReplaceStrings(templateFile, consultateFile, patName);
		}

		return repPath;
		
	}
	
	/**
	 * Does nothing unless both files are open, and in that case closes neither. Placeholders are
	 * replaced on every line, so a template may use each one several times.
	 */
	private static void copyFileReplaceStrings(FileLn templateFile, FileLn notesFile, String patName)
	{
		if (templateFile.isOpenRead() && notesFile.isOpenWrite())
		{
			String lineIn = templateFile.readLn();
			while (lineIn != null)
			{
				String line = lineIn;
				
				// Name einsetzen
				line = StrProc.replaceAll(line, "[NAME]", RtfEscape.escape(patName));
				
				// Datum einsetzen
				Date now = new Date();

				// 24-hour clock with leading zeros; all three values come from the same instant,
				// so they agree within one line.
				line = StrProc.replaceAll(line, "[DATETIME]",   new SimpleDateFormat("dd.MM.yyyy HH:mm").format(now));
				line = StrProc.replaceAll(line, "[DATE]",   new SimpleDateFormat("dd.MM.yyyy").format(now));
				line = StrProc.replaceAll(line, "[TIME]",   new SimpleDateFormat("HH:mm").format(now));

				// Anz Tage seit letzter Konsultation einsetzen
				
				long daysSinceLastConsultation = PatientUtil.getLastConsultDateDifference();
				// -1 (no dated consultation found) and 0 (consultation today) both leave [DAYS]
				// empty; a difference of 3 days inserts "3".
				if (daysSinceLastConsultation <= 0)
				{
					line = StrProc.replaceAll(line, "[DAYS]", "");
				}
				else
				{
					line = StrProc.replaceAll(line, "[DAYS]", "" + daysSinceLastConsultation);
				}

				notesFile.writeLn(line);

				// next line
				lineIn = templateFile.readLn();
			}
			
			// Dateien schliessen
			templateFile.close();
			notesFile.close();
		}
	}

}
