/*
 * Holds one change entry for a medi name: the original value, a new value, a remark and a date,
 * plus a separate search form of the name. Ordering, equality and hashing all use medi without
 * regard to case, so entries sort alphabetically and collapse in hash-based collections when their
 * names differ only in case. Each getter except getSearchMedi returns an empty string instead of
 * null.
 */
package ch.steph.repdata;

public class RubricChangeValues implements Comparable<RubricChangeValues> {
	private String medi;
	private String searchMedi;
	private String orgValue;
	private String newValue;
	private String newRemark;
	private String newDate;

	public RubricChangeValues(String medi, String searchMedi) {
		this.medi = medi;
		this.searchMedi = searchMedi;
	}

	@Override
	public int compareTo(RubricChangeValues rCV) {
		// A null argument compares as equal, returning 0.
		if (rCV != null) {
			return medi.compareToIgnoreCase(rCV.getMedi());
		}
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof RubricChangeValues) {
			RubricChangeValues rCV = (RubricChangeValues) o;
			return medi.equalsIgnoreCase(rCV.getMedi());
		}
		return false;
	}

	@Override
	public int hashCode() {
		String m = getMedi();
		int h = 0;
		for (int i = 0; i < m.length();) {
			int cp = m.codePointAt(i);
			// Each code point is folded to upper case and then to lower case, so names that
			// equalsIgnoreCase treats as equal, such as "Abc" and "aBC", also get the same hash.
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(cp));
			i += Character.charCount(cp);
		}
		return h;
	}

	public String getMedi() {
		if (medi == null) {
			return "";
		}
		return medi;
	}

	public String getSearchMedi() {
		return searchMedi;
	}

	public String getNewDate() {
		if (newDate == null) {
			return "";
		}
		return newDate;
	}

	public void setNewDate(String newDate) {
		this.newDate = newDate;
	}

	public String getNewRemark() {
		if (newRemark == null) {
			return "";
		}
		return newRemark;
	}

	public void setNewRemark(String newRemark) {
		this.newRemark = newRemark;
	}

	public String getNewValue() {
		if (newValue == null) {
			return "";
		}
		return newValue;
	}

	public void setNewValue(String newValue) {
		this.newValue = newValue;
	}

	public String getOrgValue() {
		if (orgValue == null) {
			return "";
		}
		return orgValue;
	}

	public void setOrgValue(String orgValue) {
		this.orgValue = orgValue;
	}
}
