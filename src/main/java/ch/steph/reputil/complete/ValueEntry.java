/*
 * Pairs a weight value with a medicine position, both narrowed to short.
 */
package ch.steph.reputil.complete;

public class ValueEntry {
	private short value;
	private short pos;

	public ValueEntry(int value, int pos) {
		super();
		this.value = (short) value;
		this.pos = (short) pos;
	}

	public short getValue() {
		return value;
	}

	public short getPos() {
		return pos;
	}
}
