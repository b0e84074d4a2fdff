/*
 * Holds the active patient folder and the patient root as static state and keeps them in step with
 * the user properties FileHome, PatientRoot, PatientDirN and PatientLabelN. A patient is a
 * subfolder of the root, and its name is the folder's last path element. Getters fill the state
 * lazily from properties; the root falls back to an Auswertungen folder under the data path, then
 * to the parent of FileHome. getActualizedCaseList builds the display list of a patient's files
 * and, as a side effect, records the latest date found at the start of consultation file names,
 * which getLastConsultDateDifference and NoteUtil read. Up to four labelled root folders live in
 * parallel arrays that getPatButtons rebuilds from properties.
 */
package ch.steph.reputil;

import ch.steph.apputil.User;
import ch.steph.repui.RepMainFrame;
import ch.steph.util.ConstStr;
import ch.steph.util.Constants;
import ch.steph.util.FileProcSync;
import ch.steph.util.FileProcedures;
import ch.steph.util.GetDataFile;
import ch.steph.util.Log;
import ch.steph.util.ShowListEntry;

import java.io.File;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

public class PatientUtil
{
	/** Verzeichnis des aktiven Patienten, in dem die Patienten-Files liegen.
	 */
	private static String actPatDir = null;
	/**
	 * Name des aktiven Patienten.
	 * Ist einfach der Name des letzten Verzeichnisses in actPatDir.
	 */
	private static String patientName = null;
	/**
	 * Verzeichnis, indem alle Patienten-Verzeichnisse enthalten sind.
	 * 
	 */
	private static String patRoot = "";
	/**
	 * Vier Labels für physische Root-Verzeichnisse für je einen oder mehrere Patienten
	 */
	private static String[] patButtons = null;
	/**
	 * Folders matching patButtons by index; getPatButtons always rebuilds both arrays together.
	 */
	private static String[] patDirs = null;

	private static final String CLASS_NAME = "PatientUtil";
	/**
	 * Result of the latest getActualizedCaseList call, replaced on each call.
	 */
	private static Vector<ShowListEntry> savedCaseList = null;
	/**
	 * Separator between a display name and its appended date; getSimpleCaseFileNameFromList and
	 * getActImageFromList split on it to get the file name back.
	 */
	private static final String DATE_TRENNER = "  - ";
	private static final String FORM_PAT_TEXT = "Formular: ";
	/**
	 * Latest date parsed from a consultation file name during the last case-list scan, or null
	 * when none was found.
	 */
	private static Date lastConsultDate = null;
	
	private PatientUtil()
	{
		// Private constructor verhindert Instanzen dieser Klasse
	}
	
	/**
	 * Lazily sets the active folder from FileHome, defaulting to the patient root. If that path is
	 * not a directory, the field stays null and the lookup is retried on the next call.
	 */
	public static String getActPatDir()
	{
		if (actPatDir == null)
		{
			File patHomeFile = FileProcedures.getFile(User.instance().getProperty("FileHome", getPatRoot()));
			if (patHomeFile.isDirectory())
			{
				actPatDir = patHomeFile.getAbsolutePath();
				patientName = patHomeFile.getName();
			}
		}
		return actPatDir;
	}
	
	/**
	 * Ignores null, paths of three characters or fewer, non-directories and the current folder. A
	 * change is persisted to FileHome, and when no root is known yet, the folder's parent becomes
	 * the root.
	 */
	public static void setActPatDir(String actPatDirParam)
	{
		if (actPatDirParam != null && actPatDirParam.length() > 3)
		{
			File patHomeFile = FileProcedures.getFile(actPatDirParam);
			if (patHomeFile.isDirectory())
			{	
				String newActPatDir = patHomeFile.getAbsolutePath();
				if (actPatDir == null || !newActPatDir.equals(actPatDir))
				{
					actPatDir = newActPatDir;
					User.instance().setProperty("FileHome", actPatDir);
					if (patRoot.length() <= 3)
					{
						setPatRoot(patHomeFile.getParent());
					}
					patientName = patHomeFile.getName();
					Log.write(5, CLASS_NAME, "setFileDir: " + actPatDir);
				}
			}
		}
	}
	
	/**
	 * Tries three sources until the root has at least three characters. First the PatientRoot
	 * property, then an Auswertungen folder under the data path, created if missing and stored
	 * back. Last comes the parent of FileHome. Reloading from the property also resets patientName
	 * so it is derived again; if every source fails, a short or empty string is returned.
	 */
	public static String getPatRoot()
	{
		/* patRoot gibt eigentlich nur den Ort der Patientendaten an.
		 */
		if (patRoot.length() < 3)
		{
			patRoot = User.instance().getProperty("PatientRoot", "");
			patientName = null;
		}
		
		// Allenfalls Patienten-Root-Directory bestimmen
		if (patRoot.length() < 3)
		{
			String rootDir = GetDataFile.getDataPath();
			if (rootDir != null)
			{
				String testDir = FileProcedures.addDirName(rootDir, "Auswertungen");
				if (FileProcedures.exists(testDir))
				{
					patRoot = testDir;
					User.instance().setProperty("PatientRoot", patRoot);
				}
				else
				{
					FileProcSync.makeDir(testDir);
					if (FileProcedures.exists(testDir))
					{
						patRoot = testDir;
						User.instance().setProperty("PatientRoot", patRoot);
					}
				}
				Log.write(5, CLASS_NAME, "getPatRoot: " + patRoot);
			}
		}
		
		if (patRoot.length() < 3)
		{
			File patHomeFile = FileProcedures.getFile(User.instance().getProperty("FileHome", ""));
			if (patHomeFile.isDirectory())
			{
				patRoot = patHomeFile.getParent();
				Log.write(5, CLASS_NAME, "getPatRoot: " + patRoot);
			}
		}
		
		return patRoot;
	}
	
	
	/**
	 * Returns true only when a directory different from the current root was stored and persisted
	 * as PatientRoot; the active patient folder is not touched.
	 */
	private static boolean setPatRoot(String patRootParam)
	{
		File setPatRootFile = FileProcedures.getFile(patRootParam);
		String newPatRoot;
		if (setPatRootFile.isDirectory())
		{
			newPatRoot = setPatRootFile.getAbsolutePath();
			if (patRoot == null || !patRoot.equals(newPatRoot))
			{
				patRoot = newPatRoot;
				User.instance().setProperty("PatientRoot", patRoot);
				Log.write(5, CLASS_NAME, "setPatRoot: " + patRoot);
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * Es muss ein PatientRoot-Verzeichnis konfiguriert sein, bevor auf diesen Patienten
	 * zugegriffen werden kann.
	 * @return the isPatientActive
	 */
	public static boolean isPatientActive()
	{
		// Goes through getPatRoot, so this check may create the Auswertungen folder as a side
		// effect.
		String myPatRoot = getPatRoot();
		return myPatRoot != null && myPatRoot.length() > 3;
	}
	
	
	/**
	 * Holt den Namen des aktuellen Patienten
	 * (= Name des zuletzt genutzten Verzeichnis in der Patienten-Verzeichnis-Liste)
	 * @return Name des aktiven Patienten
	 */
	public static String getPatientName()
	{ 
		// getActPatDir sets the name as a side effect. Failing that, the last element of the
		// active folder is used if the folder lies under the root. An unknown name returns an
		// empty string, never null.
		if (patientName == null)
		{
			getActPatDir();
		}
		if (patientName == null)
		{
			if (getPatRoot() != null && getPatRoot().length() > 3
					&& getActPatDir() != null && getActPatDir().startsWith(patRoot))
			{
				patientName = getActPatDir();
				if (patientName.length() > 0)
					patientName = FileProcedures.getFileName(patientName);
				else
					patientName = null;
			}
			Log.write(5, CLASS_NAME, "getPatientName: " + patientName);
		}
		if (patientName == null)
        {
        	return "";
        }
		return patientName;
	}

	/**
	 * Creates the folder under the root and makes its name the current patient name, while
	 * actPatDir still points to the previous folder. Returns null for an empty name or when the
	 * folder does not exist afterwards.
	 */
	public static String addPatient(String newPatName)
	{
		if (newPatName != null && newPatName.length() > 0)
		{
			if (getPatRoot() != null)
			{
				String patDir = FileProcedures.addDirName(getPatRoot(), newPatName);
				FileProcSync.makeDir(patDir);
				URL nameToUrl = FileProcedures.nameToUrl(patDir);
				if (FileProcedures.exists(FileProcedures.urlToName(nameToUrl)))
				{
					patientName = FileProcedures.getFileName(nameToUrl);
					return patientName;
				}
			}
		}
		return null;
	}
	
	/**
	 * Hands root/name to FileProcSync.deleteAll; the static name and folder are not cleared.
	 */
	public static void deleteActPatient()
	{
		if (getPatRoot() != null && getPatRoot().length() > 0
				&& getPatientName() != null && getPatientName().length() > 0)
		{
			String patDir = FileProcedures.addDirName(getPatRoot(), getPatientName());
			FileProcSync.deleteAll(patDir);
		}
	}
	
	/**
	 * Returns the new name on success, otherwise the unchanged current name. On success the
	 * renamed folder also becomes the active folder and FileHome.
	 */
	public static String renameActPatient(String newPatName)
	{
		String actPatName = getPatientName();
		String patRootPath = getPatRoot();
		// Nur bei erfolgreichem Umbenennen den Namen übernehmen
		if (FileProcSync.rename(FileProcedures.addDirName(patRootPath, actPatName), FileProcedures.addDirName(patRootPath, newPatName)))
		{
			patientName = newPatName;
			setActPatDir(FileProcedures.addDirName(patRootPath, newPatName));
		}
		return patientName;
	}
	
	/**
	 * Returns null only when the root is null. Otherwise it returns the subfolder names not
	 * starting with a dot, sorted case-insensitively, e.g. beta, Alpha, .git give Alpha, beta.
	 */
	public static Vector<String> getActualizedPatList()
	{
		if (getPatRoot() != null)
		{
			Vector<String> patList = new Vector<String>();
			File dir = FileProcedures.getFile(getPatRoot());
			File[] fileList = dir.listFiles();
			if (fileList != null)
			{
				for (File file : fileList)
				{
					if (file.isDirectory() && !file.getName().startsWith("."))
					{
						patList.addElement(file.getName());
					}
				}
			}
			patList.sort(String.CASE_INSENSITIVE_ORDER);
			return patList;
		}
		else
		{
			return null;
		}
	}
	
	
	/**
	 * Liste mit allen Fällen und Dokumenten des aktiven Patienten
	 * 
	 * @return
	 */

	public static Vector<ShowListEntry> getActualizedCaseList(boolean includeForms)
	{
		// A new list is built on every call. If the folder cannot be listed or any step throws,
		// the exception is logged and the entries collected so far are returned.
		savedCaseList = new Vector<ShowListEntry>();
		try
		{
			if (actPatDir == null)
			{
				getActPatDir();
			}
			if (actPatDir != null)
			{
				// Reset before scanning, so the date reflects only the current patient's files.
				lastConsultDate = null;
				File dir = FileProcedures.getFile(actPatDir);
				File[] fileList = dir.listFiles();
				SimpleDateFormat sdf1 = new SimpleDateFormat("dd.MM.yyyy HH:mm");
				SimpleDateFormat sdfPre = new SimpleDateFormat("yyyy-MM-dd ");
				for (File file : fileList)
				{
					// .rep cases are always listed; the other types are listed only when
					// includeForms is set.
					if (file.isFile() && file.getName().endsWith(".rep"))
					{
						ShowListEntry sl = new ShowListEntry(actPatDir, file.getName());

						savedCaseList.add(sl);
						if (User.instance().getProperty("PatListWithDate", false))
						{
							long datel = file.lastModified();
							String sdate = sdf1.format(new Date(datel));
							// With PatListWithDate the modification time is appended, giving "name
							// - dd.MM.yyyy HH:mm".
							sl.setShowname(sl.getFilenameNoExtension() + DATE_TRENNER + sdate);
						}
						else
						{
							sl.setShowname(sl.getFilenameNoExtension());
						}
					}
					if (includeForms)
					{
						if (file.isFile() && file.getName().endsWith(".repp"))
						{
							ShowListEntry sl = new ShowListEntry(actPatDir, file.getName());
	
							savedCaseList.add(sl);
							long datel = file.lastModified();
							// Forms get their modification day as a yyyy-MM-dd prefix, so a form X
							// shows as "yyyy-MM-dd Formular: X".
							String sprefix = sdfPre.format(new Date(datel));
							if (User.instance().getProperty("PatListWithDate", false))
							{
								String sdate = sdf1.format(new Date(datel));
								
								sl.setShowname(sprefix + FORM_PAT_TEXT + sl.getFilenameNoExtension() + DATE_TRENNER + sdate);
							}
							else
							{
								sl.setShowname(sprefix + FORM_PAT_TEXT + sl.getFilenameNoExtension());
							}
						}
						// Files whose names start with Notiz stay out of the htm, rtf and pdf
						// entries. Only these three types feed the consultation date.
						if (file.isFile() && !file.getName().startsWith("Notiz"))
						{
							if (file.getName().endsWith(".htm")) // Vorsicht: htm UND html!
							{
								ShowListEntry sl = new ShowListEntry(actPatDir, file.getName());
								savedCaseList.add(sl);
								if (User.instance().getProperty("PatListWithDate", false))
								{
									long datel = file.lastModified();
									String sdate = sdf1.format(new Date(datel));
									sl.setShowname(sl.getFilenameNoExtension() + DATE_TRENNER + sdate);
								}
								else
								{
									sl.setShowname(sl.getFilenameNoExtension());
								}
								checkForConsultDate(file.getName());
							}
							if (file.getName().endsWith(".rtf"))
							{
								ShowListEntry sl = new ShowListEntry(actPatDir, file.getName());
								savedCaseList.add(sl);
								if (User.instance().getProperty("PatListWithDate", false))
								{
									long datel = file.lastModified();
									String sdate = sdf1.format(new Date(datel));
									sl.setShowname(sl.getFilenameNoExtension() + DATE_TRENNER + sdate);
								}
								else
								{
									sl.setShowname(sl.getFilenameNoExtension());
								}
								checkForConsultDate(file.getName());
							}
							
							if (file.getName().endsWith(".pdf"))
							{
								ShowListEntry sl = new ShowListEntry(actPatDir, file.getName());
								savedCaseList.add(sl);
								if (User.instance().getProperty("PatListWithDate", false))
								{
									long datel = file.lastModified();
									String sdate = sdf1.format(new Date(datel));
									sl.setShowname(sl.getFilenameNoExtension() + DATE_TRENNER + sdate);
								}
								else
								{
									sl.setShowname(sl.getFilenameNoExtension());
								}
								checkForConsultDate(file.getName());
							}
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			Log.write(3, CLASS_NAME, "getActualizedCaseList: " + ex.getMessage());
		}
		return savedCaseList;
	}
	
	public static long getLastConsultDateDifference()
	{
		if (lastConsultDate == null)
		{
			return -1; // Kein Datum gefunden
		}
		else
		{
			Date now = new Date();
			// The absolute value makes a future file date count as well. TimeUnit truncates, so 36
			// hours give 1 day. Because parsed dates fall at midnight, a file dated yesterday
			// gives at least 1.
			long diff = Math.abs(now.getTime() - lastConsultDate.getTime());
			long daysDiff = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
			return daysDiff;
		}
	}

	private static void checkForConsultDate(String fileName)
	{
		// Names shorter than ten characters are skipped silently. Longer names must begin with a
		// year-month-day prefix; otherwise the ParseException is only logged.
		if (fileName.length() >= "yyyy-MM-dd".length())
		{
			try
			{
				Date thisFileDate = new SimpleDateFormat("yyyy-MM-dd").parse(fileName.substring(0, "yyyy-MM-dd".length()));

				// Keeps only the latest date seen during the current scan.
				if (lastConsultDate == null || lastConsultDate.before(thisFileDate))
				{
					lastConsultDate = thisFileDate;
				}
			}
			catch (ParseException e)
			{
				Log.write(3, CLASS_NAME, "Error parsing date in name: " + e.getMessage());
			}
		}
	}

	/**
	 * Ändert den Namen eines Notiz-Files
	 * (genaue Angaben im String Notiz inkl. Extension)
	 * 
	 * @param oldName
	 * @param newName
	 */
	public static void renameCase(String oldName, String newName)
	{
		// Renames within the active folder. For a .repp form, the .repa file with the same base
		// name is renamed too. In that case newName is expected to end in .repp as well, since its
		// last five characters are replaced by .repa.
		if (actPatDir == null)
		{
			getActPatDir();
		}
		if (actPatDir != null)
		{
			FileProcSync.rename(FileProcedures.addDirName(actPatDir, oldName), FileProcedures.addDirName(actPatDir, newName));
			if (oldName.endsWith(".repp"))
			{
				// Vorige Eingaben-Datei umbenennen, falls vorhanden:
				
				// Alte und neue Namen ohne .repp-Extension erzeugen:
				String oldPre = oldName.substring(0, oldName.length() - ".repp".length());
				String newPre = newName.substring(0, newName.length() - ".repp".length());
				String oldProps = oldPre + ".repa";
				String newProps = newPre + ".repa";
				
				FileProcSync.rename(FileProcedures.addDirName(actPatDir, oldProps), FileProcedures.addDirName(actPatDir, newProps));
			}
		}
	}

	/**
	 * Löscht eine Notiz
	 * 
	 */
	public static void deleteCase(ShowListEntry sl)
	{
		// Deletes by the entry's URL string; for a .repp form, the .repa file with the same base
		// is deleted too.
		FileProcSync.delete(sl.getUrlString());
		if (sl.getUrlString().endsWith(".repp"))
		{
			// Vorige Eingaben-Datei löschen, falls vorhanden:
			
			FileProcSync.delete(sl.getUrlString().substring(0, sl.getUrlString().length() - ".repp".length())
					+ ".repa");
		}
	}
	
	public static String getSimpleCaseFileNameFromList(ShowListEntry sl)
	{
		// Only for .rep entries: strips the appended date from the display name, e.g. "case1  -
		// dd.MM.yyyy HH:mm" gives case1. lastIndexOf keeps any earlier separator in the name.
		// Every other type returns null.
		if (sl.getUrlString().endsWith(".rep"))
		{
			String result = sl.getShowname();
			int datePos = result.lastIndexOf(DATE_TRENNER);
			if (datePos > 0)
			{
				result = result.substring(0, datePos).trim();
			}
			return result;
		}
		else
			return null;
	}
	
	/**
	 * Reads the patRoot field directly rather than calling getPatRoot, so the root must already be
	 * loaded. After switching, it tells the main window, if one exists, to show the new name.
	 */
	public static void setSelectedPatient(String patientName)
	{
		if (patientName != null && patRoot != null)
		{
			String newActPatDir = FileProcedures.addDirName(patRoot, patientName);
			if (FileProcedures.getFile(newActPatDir).isDirectory())
			{
				setActPatDir(newActPatDir);
				PatientUtil.patientName = patientName;
				if (RepMainFrame.getRepInstance() != null)
				{
					RepMainFrame.getRepInstance().setNewPatientName();
				}
				Log.write(4, CLASS_NAME, "setSelectedPatient: " + PatientUtil.patientName);
			}
		}
	}

	/**
	 * Reloads the four slots, then fills slot 0 with the current root when slot 0 is unconfigured.
	 * The label is the root's last path element, e.g. .../data/Auswertungen gives Auswertungen.
	 * This slot is kept in memory only, not in the properties.
	 */
	public static void prepareOptions()
	{
		getPatButtons(false);
		getPatRoot();
		if (patDirs[0] == null && patRoot != null && patRoot.length() > 0)
		{
			int lastSep = patRoot.lastIndexOf(ConstStr.FILE_SEPARATOR.charAt(0));
			if (lastSep > 0)
			{
				patButtons[0] = patRoot.substring(lastSep + 1);
				patDirs[0] = patRoot;
			}
		}
	}

	
	/**
	 * Reads four slots, each used only if both folder and label are non-empty. With withCount the
	 * label gets the number of subfolders, e.g. Main with 12 becomes "Main [12]", while a count of
	 * 0 leaves the label bare.
	 */
	public static String[] getPatButtons(boolean withCount)
	{
		patButtons = new String[4];
		patDirs = new String[4];
		for (int i = 0; i < 4; i++)
		{
			String tmpPatRoot = User.instance().getProperty("PatientDir" + i, "");
			String tmpPatLabel = User.instance().getProperty("PatientLabel" + i, "");
			if (tmpPatRoot.length() > 0 && tmpPatLabel.length() > 0)
			{
				patDirs[i] = tmpPatRoot;
				patButtons[i] = tmpPatLabel;
				if (withCount)
				{
					// Verzeichnis abfragen, wie viele Unter-Verzeichnisse vorhanden sind
					int sCount = FileProcedures.countDir(tmpPatRoot);
					if (sCount > 0)
					{
						patButtons[i] = tmpPatLabel + " [" + sCount + "]";
					}
				}
			}
		}
		return patButtons;
	}
	
	/**
	 * Counts configured slots, loading them on first use.
	 */
	public static int countPatDir()
	{
		if (patButtons == null)
				getPatButtons(false);
		int count = 0;
		for (int i = 0; i < 4; i++)
		{
			if (patButtons[i] != null)
			{
				count++;
			}			
		}
		return count;
	}

	/**
	 * A label may arrive with or without its count suffix, so the lookup runs first against
	 * counted labels and then against plain ones. Both passes rebuild the arrays from the
	 * properties.
	 */
	public static String getPatDir(String button)
	{
		getPatButtons(true);
		for (int i = 0; i < 4; i++)
		{
			if (patButtons[i] != null && patButtons[i].equals(button))
				return patDirs[i];
		}
		getPatButtons(false);
		for (int i = 0; i < 4; i++)
		{
			if (patButtons[i] != null && patButtons[i].equals(button))
				return patDirs[i];
		}
		return null;
	}
	
	/**
	 * Rows outside 0 to 3 give an empty string; unconfigured rows give null.
	 */
	public static String getPatDir(int row)
	{
		if (row >= 0 && row < 4)
		{
			getPatButtons(false);
			return patDirs[row];
		}
		else
			return "";
	}
	
	/**
	 * A null or empty label clears the slot in memory and in the properties. Otherwise the slot is
	 * stored only if dir is a directory. Only rows below four are handled.
	 */
	public static void setPatDir(int row, String label, String dir)
	{
		if (row < 4)
		{
			getPatButtons(false);
			if (label != null && label.length() != 0)
			{
				File patDirFile = FileProcedures.getFile(dir);
				if (patDirFile.isDirectory())
				{
					String patientDirPath = patDirFile.getAbsolutePath();
					User.instance().setProperty("PatientDir" + row, patientDirPath);
					User.instance().setProperty("PatientLabel" + row, label);
					patButtons[row] = label;
					patDirs[row] = patientDirPath;
					Log.write(5, CLASS_NAME, "setPatDir: " + row + ", " + label + ", " + patientDirPath);
				}
			}
			else
			{
				User.instance().setProperty("PatientDir" + row, "");
				User.instance().setProperty("PatientLabel" + row, "");
				patButtons[row] = null;
				patDirs[row] = null;
			}
		}
	}
	
	
	/**
	 * Patienten-Root-Verzeichnis aufgrund des Labels ermitteln und aktivieren
	 * @param patDirLabel
	 */
	public static boolean activatePatDir(String patDirLabel)
	{
		// Switches the root to the folder with this label. Returns false for an unknown label or
		// when that folder is already the root. The active patient folder stays as it is.
		String patDirParam = getPatDir(patDirLabel);
		if (patDirParam != null)
		{
			return setPatRoot(patDirParam);
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Lists known image files of the active folder in the order listFiles returns them, optionally
	 * with a " - yyyy-MM-dd HH:mm" suffix. Returns an empty list when there is no active folder.
	 */
	public static Vector<String> getActImageFileList()
	{
		Vector<String> result = new Vector<String>();
		if (actPatDir == null)
		{
			getActPatDir();
		}
		if (actPatDir != null)
		{
			File dir = FileProcedures.getFile(actPatDir);
			if (dir.exists() && dir.isDirectory())
			{
				File[] fileList = dir.listFiles();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				for (File file : fileList)
				{
					if (Constants.isKnownImageFile(file.getName()))
					{
						if (User.instance().getProperty("PatListWithDate", false))
						{
							long datel = file.lastModified();
							String sdate = sdf.format(new Date(datel));
							result.add(file.getName() + DATE_TRENNER + sdate);
						}
						else
						{
							result.add(file.getName());
						}
					}
				}
			}
		}
		return result;
	}
	
	public static URL getActImageFromList(String showName)
	{
		if (actPatDir != null)
		{
			// Cuts at the first separator, undoing the suffix that getActImageFileList adds.
			int datePos = showName.indexOf(DATE_TRENNER);
			if (datePos > 0)
			{
				String fileName = showName.substring(0, datePos);
				return FileProcedures.nameDirToUrl(actPatDir, fileName);
			}
			else
			{
				return FileProcedures.nameDirToUrl(actPatDir, showName);
			}
		}
		return null;
	}
	
	/**
	 * Takes the last entry of getActImageFileList; returns null when the folder has no images.
	 */
	public static URL findNewestImageFile()
	{
		Vector<String> sList = getActImageFileList();
		if (sList != null && sList.size() > 0)
		{
			return getActImageFromList(sList.get(sList.size() - 1));
		}
		else
		{
			return null;
		}
		
	}
	
	/**
	 * Rescans the case list with forms, which also refreshes the stored consultation date. Returns
	 * the htm or rtf name that sorts last, ignoring case; for names starting with yyyy-MM-dd this
	 * is the latest date.
	 */
	public static String findNewestConsultFile()
	{
		ArrayList<String> list = new ArrayList<String>();
		
		Vector<ShowListEntry> slList = PatientUtil.getActualizedCaseList(true);
		for (ShowListEntry sl : slList)
		{
			String fileName = sl.getFilename();
			if (fileName.endsWith(".htm") || fileName.endsWith(".rtf"))
			{
				list.add(fileName);
			}
		}
		
		if (list != null && list.size() > 0)
		{
			list.sort((Comparator<String>) (a, b) -> b.compareToIgnoreCase(a));
			return list.get(0);
		}
		else
		{
			return null;
		}
	}

	/**
	 * Flag that is only stored and returned here.
	 */
	private static boolean showPatName = false;

	public static boolean isShowPatName()
	{
		return showPatName;
	}

	public static void setShowPatName(boolean showPatName)
	{
		PatientUtil.showPatName = showPatName;
	}

}
