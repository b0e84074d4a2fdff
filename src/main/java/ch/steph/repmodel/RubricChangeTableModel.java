package ch.steph.repmodel;

import ch.steph.apputil.StringResource;
import ch.steph.apputil.User;
import ch.steph.repdata.CaseRubric;
import ch.steph.repdata.RepDataPool;
import ch.steph.repdata.RubricChangeValues;
import ch.steph.repui.CaseShow;
import ch.steph.reputil.RubricChangeFile;
import ch.steph.reputil.RubricOwnFile;
import ch.steph.reputil.RubricPublicFile;
import ch.steph.reputil.RubricUtil;
import ch.steph.reputil.SearchUtil;
import ch.steph.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * TableModel to the change values of a rubric.
 */
public class RubricChangeTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	/**
	 * One entry per medi; getValueAt, setValueAt and okAction all index straight into this list.
	 */
	private ArrayList<RubricChangeValues> valArray;       // Array  mit Rubric-Werten für alle Medis
	/**
	 * When set, a view row r shows valArray entry filteredIndex.get(r); null shows every entry in
	 * list order.
	 */
	private Vector<Integer> filteredIndex = null;         // index of valArray, showing only the shown values
	private boolean isExtRep = false;                     // if ext rep the rubrics on own file are replaced
	private CaseShow caseShow = null;
	private CaseRubric caseRubricToChange = null;         // if case do not change the rubric but it will be removed

/**
 * create the table model.
 *
 * @param isExtRep - if ext rep the rubrics on own file are replaced too
 * @param caseShow - case the changed rubric is added to, or null
 * @param caseRubricToChange - case rubric removed before the changed one is added, or null
 * @param valArray - values of the rubric for all medis
 */
	public RubricChangeTableModel (boolean isExtRep, CaseShow caseShow,
			CaseRubric caseRubricToChange, ArrayList<RubricChangeValues> valArray) {
		super();
		this.isExtRep = isExtRep;
		this.caseShow = caseShow;
		this.caseRubricToChange = caseRubricToChange;
		this.valArray = valArray;
	}

	/**
	 * get the value, format depends on the column
	 */
	@Override
	public Object getValueAt (int row, int column) {
		// Maps the view row to the list index; a view row past the filter size falls through
		// unmapped.
		if (filteredIndex != null && row < filteredIndex.size())
			row = filteredIndex.get(row);

		if (valArray != null && row < valArray.size()) {
			switch (column) {
			case 0:
				// Numbering follows the list position, so a filtered view shows each medi's own
				// number, e.g. 5, 12 rather than 1, 2.
				return (row + 1) + " ";
			case 1:
				return valArray.get(row).getMedi();
			case 2:
				return valArray.get(row).getOrgValue();
			case 3:
				return valArray.get(row).getNewValue();
			case 4:
				return valArray.get(row).getNewRemark();
			case 5:
				return valArray.get(row).getNewDate();
			default:
				return "not defined";
			}
		}

		return "";
	}

	/**
	 * set the new value for a cell in the table
	 */
	@Override
	public void setValueAt (Object value, int row, int column) {
		// Unlike getValueAt this does not check the filter size, so the row must come from the
		// current view.
		if (filteredIndex != null)
			row = filteredIndex.get(row);

		switch (column) {
		case 3:
			// -1 marks an empty or unreadable entry; numbers above 9 are capped at 9, so "12" is
			// stored as "9".
			int newVal = -1;
			try {
				newVal = Integer.parseInt((String)value);
				if (newVal > 9)
					newVal = 9;
			}
			catch (Exception e) {}
			int oldVal = -1;
			try {
				// An original value that is not a number stays -1, so clearing the cell then
				// counts as unchanged.
				oldVal = Integer.parseInt(valArray.get(row).getOrgValue());
			}
			catch (Exception e1) {}
			if (newVal >=0)
				valArray.get(row).setNewValue("" +newVal);
			else
				valArray.get(row).setNewValue("");

			// Setting the value back to the original strips the leading "*" markers and clears the
			// date, undoing the change marker.
			if (newVal == oldVal) {
				while (valArray.get(row).getNewRemark().startsWith("*")) {
					valArray.get(row).setNewRemark
					(valArray.get(row).getNewRemark().substring
							(1, valArray.get(row).getNewRemark().length()));
					fireTableCellUpdated(row, column+1);
				}
				// A length is never negative, so the date is always cleared here.
				if (valArray.get(row).getNewDate().length() >=0) {
					valArray.get(row).setNewDate("");
					fireTableCellUpdated(row, column+2);
				}
			}
			else {
				// The "*" is only added when remark and date are both empty, so a remark the user
				// typed is kept unmarked.
				if (valArray.get(row).getNewRemark().length() == 0 &&
						valArray.get(row).getNewDate().length() == 0) {
					valArray.get(row).setNewRemark("*" +valArray.get(row).getNewRemark());
					fireTableCellUpdated(row, column+1);
				}
				if (valArray.get(row).getNewDate().length() == 0) {
					// The stamp reads like "dd.MM.yyyy, name", with the not-registered text when
					// no user name is set.
					SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
					String reguser = User.instance().getUserName();
					if (reguser.length() == 0)
						reguser = StringResource.getString("regpop_not_reg").trim(); //$NON-NLS-1$
					valArray.get(row).setNewDate(df.format(new Date()) +','+' '+reguser);
					fireTableCellUpdated(row, column+2);
				}
			}
			break;
		case 4:
			// Remark and date text are cleaned the same way as the rubric name before okAction
			// writes them out.
			String newRemark = replaceForbiddenCharacters((String)value);
			valArray.get(row).setNewRemark(newRemark);
			break;

		case 5:
			String newDate = replaceForbiddenCharacters((String)value);
			valArray.get(row).setNewDate(newDate);
			break;
		}
	}

	/**
	 * get number of columns for this table
	 */
	@Override
	public int getColumnCount() {
		return 6;
	}

	/**
	 * get number of rows in this table
	 */
	@Override
	public int getRowCount() {
		if (filteredIndex != null)
			return filteredIndex.size();

		return valArray.size();
	}

	/** return column names for title row format depends on the column */
	@Override
	public String getColumnName (int column) {
		switch (column) {
		case 0:
			return "Nr";
		case 1:
			return StringResource.getString("rep_change_title_medi"); //$NON-NLS-1$
		case 2:
			return StringResource.getString("rep_change_title_original"); //$NON-NLS-1$
		case 3:
			return StringResource.getString("rep_change_title_value"); //$NON-NLS-1$
		case 4:
			return StringResource.getString("rep_change_title_remark"); //$NON-NLS-1$
		case 5:
			return StringResource.getString("rep_change_title_date"); //$NON-NLS-1$
		default:
			return "not defined";
		}
	}

	/**
	 * is this cell editable - dependent on the column
	 */
	@Override
	public boolean isCellEditable (int row, int column) {
		// Only value, remark and date (columns 3 to 5) can be edited; number, medi and original
		// are read-only.
		return column >= 3;
	}

	private boolean hasValue (RubricChangeValues actValues) {
		// Only entries with a new value are written; an entry holding just a remark is dropped.
		return (actValues.getNewValue().length() > 0);  // there is an entry -> there must be a value (remark is optional)
	}

	/**
	 * A row counts as changed if it has a value that differs from the original, or carries a
	 * remark or date.
	 */
	private boolean hasChangedValue (RubricChangeValues actValues) {
		if ((actValues.getNewValue().length() == 0))
			return false;
		else if (actValues.getNewValue().equals(actValues.getOrgValue()) &&
				(actValues.getNewRemark().length() == 0) && (actValues.getNewDate().length() == 0))
			return false;
		else
			return true;
	}

	/**
	 * replace the forbidden characters in this text String
	 * @param text
	 * @return cleaned text
	 */
	private String replaceForbiddenCharacters (String text) {
		// Each of these characters is swapped for a harmless one, e.g. "a;b[c]" becomes "a,b(c)".
		return text.replace(';', ',').replace('[', '(').replace(']', ')')  // $NON-NLS-1$  $NON-NLS-2$  $NON-NLS-3$  $NON-NLS-4$
				.replace('{', '(').replace('}', ')')                      // $NON-NLS-1$  $NON-NLS-2$  $NON-NLS-3$  $NON-NLS-4$
				.replace('"', '\'').replace('$', 'S').replace('~', '-')   // $NON-NLS-1$  $NON-NLS-2$  $NON-NLS-3$  $NON-NLS-4$
				.replace('#', '+');                                       // $NON-NLS-1$
	}

	/**
	 * change the rubric, user has pressed ok; after change the file is reloaded
	 * @param repIndex - index of this repertory
	 * @param rubricName - changed rubric name
	 * @param rubricRemark - remark of the rubric
	 * @param reload - if true the changed file is checked and the repertory reloaded
	 */
	public void okAction (int repIndex, String rubricName, String rubricRemark, boolean reload) {
		Log.write (4, this.getClass().getName(),"rubric change: " + rubricName); //$NON-NLS-1$
		// Sorting first fixes the order in which medis are written, and must come before the
		// arrays below are built.
		Collections.sort(valArray);                          // sort list for number before writing

		String cleanRubricName = replaceForbiddenCharacters (rubricName);
		String cleanRubricRemark = replaceForbiddenCharacters (rubricRemark);

		// Nothing is written when the cleaned name or remark is empty.
		if (cleanRubricName.length() > 0 && cleanRubricRemark.length() > 0) {
			// create Array for the writing
			int mediCount = 0;
			for (RubricChangeValues actValues : valArray) {
				if (hasValue(actValues)) {
					mediCount++;
				}
			}
			// Slot 0 of each array holds the rubric header, so the arrays are one longer than the
			// medi count; with 3 valued medis they have length 4.
			String [] medis = new String[mediCount+1];
			String [] vals = new String[mediCount+1];
			String [] remarks = new String[mediCount+1];
			String [] dates = new String[mediCount+1];
			medis[0] = cleanRubricName;
			// A remark starting with the new-repertory marker gets no medi count appended to the
			// header.
			if (cleanRubricRemark.startsWith (StringResource.getString("case_rubric_new2"))) //$NON-NLS-1$
				vals[0] = cleanRubricName +"  " +cleanRubricRemark;  // new rep no mediCount in rubric //$NON-NLS-1$
			else
				vals[0] = cleanRubricName +"  " +cleanRubricRemark +RubricUtil.getMediCountString(mediCount); //$NON-NLS-1$
			remarks[0] = cleanRubricName;
			dates[0] = cleanRubricName;

			int actIndex = 1;
			for (RubricChangeValues actValues : valArray) {
				if (hasValue(actValues)) {
					medis[actIndex] = actValues.getMedi();
					vals[actIndex] = actValues.getNewValue ();
					actIndex++;
				}
			}
			// case rubric
			if (caseShow != null) {
				// Only changed rows go to the case, counted separately from valued rows; slot 0 of
				// these arrays stays null.
				int chngCount = 0;
				for (RubricChangeValues actValues : valArray) {
					if (hasChangedValue(actValues)) {
						chngCount++;
					}
				}
				String [] medisChng = new String[chngCount+1];
				String [] remarksChng = new String [chngCount+1];
				String [] datesChng = new String [chngCount+1];
				actIndex = 1;
				for (RubricChangeValues actValues : valArray) {
					if (hasChangedValue(actValues)) {
						medisChng[actIndex] = actValues.getMedi();
						remarksChng[actIndex] = actValues.getNewRemark();
						datesChng[actIndex] = actValues.getNewDate();
						actIndex++;
					}
				}
				// The old case rubric is deleted before the changed one is added, so the case
				// never holds both.
				if (caseRubricToChange != null)
					caseShow.deleteRubric(caseRubricToChange);    // remove the old rubric

				// The case line header is "++", the rubric header, '{' and the repertory index.
				caseShow.addLine(medis, "++" +vals[0] +'{' +repIndex, vals, medisChng, remarksChng, datesChng);
			}
			// not a case rubric
			else {
				actIndex = 1;
				for (RubricChangeValues actValues : valArray) {
					if (hasValue(actValues)) {
						remarks[actIndex] = actValues.getNewRemark();
						dates[actIndex] = actValues.getNewDate();
						actIndex++;
					}
				}
				boolean isHierarch = RepDataPool.getInstance().getRepHeader(repIndex).isHierarchic();
				// For an external repertory the rubric is also replaced in the own file, so both
				// copies stay in step.
				if (isExtRep) {
					RubricPublicFile.changePublicFile
					(repIndex, cleanRubricName, medis, vals, remarks, dates, isHierarch);                        // change external rep + to Array output
					RubricOwnFile.addReplaceRubric (repIndex, cleanRubricName, medis, vals); // replace in own rep
				}
				else                                                                         // simple change main rep + to Array output
					RubricPublicFile.changePublicFile
					(repIndex, cleanRubricName, medis, vals, remarks, dates, isHierarch);
				if (reload) { 
					// The file check runs before the reload so the reload reads the checked file.
					RubricChangeFile.checkFileChanged(repIndex, medis);
					RepDataPool.getInstance().reloadRepFile (repIndex);                    // reload the repertory
				}
			}
		}
	}

	/**
	 * filter the values by medi name
	 * @param filter - filter for the medi name; null or empty removes the filter
	 */
	private String lastFilter = "";
	/**
	 * Calling again with the same filter does nothing; an empty or null filter removes it and only
	 * refreshes when a filter was set.
	 */
	public void filterMedis (String filter) {
		if (filter == null || filter.length() ==0) {
			if (filteredIndex != null) {
				filteredIndex = null;
				fireTableDataChanged();
			}
			lastFilter = "";
			return;
		}
		if (filter.equals(lastFilter))
			return;
		lastFilter = filter;
		filteredIndex = new Vector<Integer>();
		for (int i = 0; i < valArray.size(); i++) {
			// The filter is lower-cased and converted to a search key, then matched as a substring
			// of each medi's search form.
			if (valArray.get(i).getSearchMedi().contains(SearchUtil.getSearchKey(filter.toLowerCase())))
				filteredIndex.add (new Integer(i));
		}
		fireTableDataChanged();
	}

	/**
	 * set the new value for the same medi in all values
	 * @param medi - the medicine name the value has to be changed
	 * @param newValue - the new value
	 */
	public void setNewValueForMedi (String medi, String newValue) {
		// Only the first medi matching regardless of case is changed, and no table event is fired.
		for (RubricChangeValues actValues : valArray) {
			if (actValues.getMedi().equalsIgnoreCase(medi)) {
				actValues.setNewValue(newValue);
				break;
			}
		}
	}
}
