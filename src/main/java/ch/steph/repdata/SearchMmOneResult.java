/*
 * Mutable holder for one search result: a medi string and three ints (where, length, listPlace),
 * set by the constructor and readable or replaceable through the accessors.
 */
package ch.steph.repdata;

public class SearchMmOneResult {
	private String medi;
	private int where = 0;
	private int length = 0;
	private int listPlace = 0;

	public SearchMmOneResult(String medi, int where, int length, int listPlace) {
		this.medi = medi;
		this.where = where;
		this.length = length;
		this.listPlace = listPlace;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public String getMedi() {
		return medi;
	}

	public void setMedi(String medi) {
		this.medi = medi;
	}

	public int getWhere() {
		return where;
	}

	public void setWhere(int where) {
		this.where = where;
	}

	public int getListPlace() {
		return listPlace;
	}

	public void setListPlace(int listPlace) {
		this.listPlace = listPlace;
	}
}
