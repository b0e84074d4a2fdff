/*
 * Holds one medicine's file id, its position in the medicine list and its abbreviation, with id
 * and position narrowed to short.
 */
package ch.steph.reputil.complete;

import java.io.Serializable;

public class MediEntry implements Serializable {
	private short id;
	private short pos;
	private String abbrev;

	public MediEntry(int id, int pos, String abbrev) {
		super();
		this.id = (short) id;
		this.pos = (short) pos;
		this.abbrev = abbrev;
	}

	public int getId() {
		return id;
	}

	public int getPos() {
		return pos;
	}

	public String getAbbrev() {
		return abbrev;
	}
}
