/*
 * Holds a sort key and four optional text fields. Ordering and equality both go by the sort key,
 * ignoring case, and every text getter returns "" in place of null.
 */
package ch.steph.repdata;

public class PubFileSortable implements Comparable<PubFileSortable>{

	private String sort;
	private String str1;
	private String str2;
	private String str3;
	private String str4;
	private boolean isHierarchical;

	@SuppressWarnings("unused")
	private PubFileSortable() {}

	public PubFileSortable(String sort, boolean hierarchy) {
		this.sort = sort;
		this.isHierarchical = hierarchy;
	}

	@Override
	public int compareTo(PubFileSortable pubFileSortable) {
		if(pubFileSortable !=null) {
			if(isHierarchical) {
				
			}
			// The other key is read through getSort, so a null key there compares as "". Comparing
			// with null returns 0.
			return sort.compareToIgnoreCase((pubFileSortable.getSort()));
		}
		return 0;
	}

	@Override
	public boolean equals(Object obj) {
		if(obj instanceof PubFileSortable) {
			PubFileSortable pubSort =(PubFileSortable) obj;
			// Consistent with compareTo: keys that differ only in case count as equal.
			return sort.equalsIgnoreCase(pubSort.getSort());
		}
		return false;
	}

	private String getSort() {
		if(sort==null) return "";
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getStr1() {
		if(str1==null) return "";
		return str1;
	}

	public void setStr1(String str1) {
		this.str1 = str1;
	}

	public String getStr2() {
		if(str2==null) return "";
		return str2;
	}

	public void setStr2(String str2) {
		this.str2 = str2;
	}
	
	public String getStr3() {
		if(str3==null) return "";
		return str3;
	}

	public void setStr3(String str3) {
		this.str3 = str3;
	}

	public String getStr4() {
		if(str4==null) return "";
		return str4;
	}

	public void setStr4(String str4) {
		this.str4 = str4;
	}

}
