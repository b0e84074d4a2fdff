/*
 * Presents the author list of one rep file as a three-column table: an editable checkbox, the name
 * and the dates. An optional name-prefix filter maps the visible rows onto positions in the full
 * list. okAction compares each checkbox against the entry's accepted state. If any differ, it
 * writes the whole list to the rep's external author file and shows a restart notice.
 */
package ch.steph.repmodel;

import ch.steph.apputil.StringResource;
import ch.steph.repdata.RepDataPool;
import ch.steph.repui.RepMainFrame;
import ch.steph.reputil.complete.AuthorEntry;
import ch.steph.util.FileLn;

import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

public class CrAuthorTableModel extends AbstractTableModel
{

	private static final long serialVersionUID = 1L;

	private List<AuthorEntry> authorList;
	/**
	 * Maps each visible row to a position in authorList; null means no filter is active and rows
	 * map one to one.
	 */
	private Vector<Integer> filteredIndex = null;
	private int repIndex;

	public CrAuthorTableModel(int index)
	{
		super();
		repIndex = index;
		// The list is read once, at construction, from the rep file chosen by the index.
		authorList = RepDataPool.getInstance().getRepFile(repIndex).getReadCompleteRubrics().getAuthorsList();
	}

	// Methods
	@Override
	public Object getValueAt(int row, int col)
	{
		// A row past the filter's end is not translated; it falls through to the bounds check
		// below.
		if (filteredIndex != null && row < filteredIndex.size())
		{
			row = filteredIndex.get(row).intValue();
		}

		// A missing list or a row out of range gives an empty cell instead of an exception.
		if (authorList == null || row >= authorList.size())
		{
			return "";
		}

		switch (col)
		{
		case 0:
			return authorList.get(row).getCheckBox();
		case 1:
			return authorList.get(row).getName();
		case 2:
			return authorList.get(row).getDates();
		default:
			return "not defined";
		}
	}

	@Override
	public void setValueAt(Object value, int row, int col)
	{
		if (filteredIndex != null)
		{
			// Unlike getValueAt, the row is translated here without a bounds check.
			row = filteredIndex.get(row).intValue();
		}

		if (col == 0)
		{
			// Column 0 is the only editable column, so the value arrives as a Boolean from the
			// checkbox editor.
			boolean bol = ((Boolean) value).booleanValue();
			authorList.get(row).setCheckBox(bol);
		}
	}

	@Override
	public int getColumnCount()
	{
		return 3;
	}

	@Override
	public int getRowCount()
	{
		if (filteredIndex != null)
		{
			return filteredIndex.size();
		}
		return authorList.size();
	}

	@Override
	public String getColumnName(int col)
	{
		switch (col)
		{
		case 0:
			return "";
		case 1:
			return StringResource.getString("author_name");
		case 2:
			return StringResource.getString("author_date");
		default:
			return "not defined";
		}
	}

	@Override
	public boolean isCellEditable(int row, int col)
	{

		if (col == 0)
		{
			return true;
		}
		return false;
	}

	public void okAction()
	{

		// Detect if some Checkbox has changed its value
		boolean restart = false;
		for (AuthorEntry entry : authorList)
		{
			// A change is any entry whose checkbox differs from its accepted state, so checking
			// and then unchecking the same entry counts as no change.
			if (entry.getCheckBox() != entry.isAccepted())
			{
				restart = true;
			}
		}

		if (restart)
		{
			FileLn epiFile = RepDataPool.getInstance().getRepFile(repIndex).getReadCompleteRubrics().getExternalAuthorFile();
			if (epiFile.isOpenWrite())
			{
				for (AuthorEntry entry : authorList)
				{
					if (entry.getCheckBox())
					{
						// Every entry is written, not only the changed ones; a checked entry
						// becomes a line of id, name and dates separated by tabs.
						epiFile.writeLn("" + entry.getId() + "\t" + entry.getName() + "\t" + entry.getDates());
					}
					else
					{
						// An unchecked entry is written the same way with a leading '#', so id 12
						// becomes "#12" followed by its name and dates.
						epiFile.writeLn("#" + entry.getId() + "\t" + entry.getName() + "\t" + entry.getDates());
					}
				}
			}
			// The notice is shown whenever something changed, even if the author file was not open
			// for writing.
			JOptionPane
					.showInternalMessageDialog(
							RepMainFrame.getRepInstance().getDesktop(),
							StringResource
									.getString("message_author_restart"),
							StringResource.getString("menu_help_author"),
							JOptionPane.INFORMATION_MESSAGE);

		}
	}


	/**
	 * Holds the last filter text as typed, so the list is rebuilt only when the text actually
	 * changes.
	 */
	private String lastFilter = "";

	public void filterMedis(String input)
	{
		if (input == null || input.length() == 0)
		{
			// Listeners are told only if a filter was active before.
			if (filteredIndex != null)
			{
				filteredIndex = null;
				super.fireTableDataChanged();
			}
			lastFilter = "";
		}
		else if (!input.equals(lastFilter))
		{
			lastFilter = input;
			// Matching ignores case and looks only at the start of the name, so the input "ab"
			// keeps "Abel" but drops "Nabo".
			input = input.toLowerCase();
			filteredIndex = new Vector<Integer>();
			for (int i = 0; i < authorList.size(); i++)
			{
				if (authorList.get(i).getName().toLowerCase().startsWith(input))
				{
					filteredIndex.add(i);
				}
			}
			super.fireTableDataChanged();
		}
	}
}
