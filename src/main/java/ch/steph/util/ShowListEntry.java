/*
 * Holds one file of a list by folder and name, with a display name that starts as the file name
 * and an optional search text; toString returns the display name, so a Swing list shows that name.
 */
package ch.steph.util;

/**
 * Ein Eintrag einer Dateiliste: Verzeichnis und Dateiname, mit dem angezeigten Namen und dem
 * Text, in dem gesucht wird.
 */
public class ShowListEntry
{
	private final String dir;
	private final String filename;
	private String showname;
	/**
	 * Stays null until setSearchtext is called.
	 */
	private String searchtext = null;

	public ShowListEntry(String dir, String fileName)
	{
		this.dir = dir;
		this.filename = fileName;
		this.showname = fileName;
	}

	public String getShowname()
	{
		return showname;
	}

	public void setShowname(String showname)
	{
		this.showname = showname;
	}

	public String getFilename()
	{
		return filename;
	}

	public String getFilenameNoExtension()
	{
		int dot = filename.lastIndexOf('.');
		// dot > 0 keeps a name whose only dot is its first character whole, e.g. ".rtf" stays
		// ".rtf", while "a.b.txt" gives "a.b".
		return dot > 0 ? filename.substring(0, dot) : filename;
	}

	public String getUrlString()
	{
		return FileProcedures.addDirName(dir, filename);
	}

	public String getSearchtext()
	{
		return searchtext;
	}

	public void setSearchtext(String searchtext)
	{
		this.searchtext = searchtext;
	}

	@Override
	public String toString()
	{
		return showname;
	}
}
