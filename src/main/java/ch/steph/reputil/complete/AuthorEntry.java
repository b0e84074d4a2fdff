/*
 * Holds one author with an id, name and dates, an accepted flag and a separate checkbox state that
 * starts equal to accepted; entries sort by their sort place.
 */
package ch.steph.reputil.complete;

import java.io.Serializable;

public class AuthorEntry implements Comparable<AuthorEntry>, Serializable {
	private short id;
	private boolean accepted;
	private String name;
	private String dates;
	private short sortPlace;
	private boolean checkBoxData;

	public AuthorEntry(int id, String name, String dates, boolean accepted) {
		super();
		this.id = (short) id;
		this.name = name;
		this.dates = dates;
		this.accepted = accepted;
		this.checkBoxData = accepted;
	}

	public int getId() {
		return id;
	}

	public Boolean getCheckBox() {
		return checkBoxData;
	}

	public void setCheckBox(boolean checked) {
		checkBoxData = checked;
	}

	public boolean isAccepted() {
		return accepted;
	}

	public void setAccepted(boolean accepted) {
		this.accepted = accepted;
	}

	public String getName() {
		return name;
	}

	public String getDates() {
		return dates;
	}

	public int getSortPlace() {
		return sortPlace;
	}

	/**
	 * Values outside the short range wrap, since the place is narrowed to short.
	 */
	public void setSortPlace(int sortPlace) {
		this.sortPlace = (short) sortPlace;
	}

	@Override
	public int compareTo(AuthorEntry o) {
		// Both places are shorts widened to int, so the subtraction cannot overflow; places 3 and
		// 7 give -4, so place 3 sorts first.
		return sortPlace - o.sortPlace;
	}
}
