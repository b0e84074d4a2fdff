/*
 * Stores value and position pairs compactly as parallel byte and short arrays, filled from a
 * ValueEntry list or by index.
 */
package ch.steph.repdata;

import ch.steph.reputil.complete.ValueEntry;

import java.io.Serializable;
import java.util.List;

public class MediValues implements Serializable{
	private static final long serialVersionUID = 1;

	private byte[] val;
	private short[] pos;
	
	public MediValues(List<ValueEntry> list) {
		// A null or empty list leaves both arrays null, so size returns 0.
		if(list !=null  && list.size()>0) {
			val=new byte[list.size()];
			pos=new short[list.size()];
			for(int i=0; i<list.size();i++) {
				ValueEntry p = list.get(i);
				// The narrowing casts wrap values outside the byte range and positions outside the
				// short range; for example, 200 is stored as -56.
				val[i]=(byte)p.getValue();
				pos[i]=(short)p.getPos();
			}
		}
	}
	public MediValues(final int size) {
			val=new byte[size];
			pos=new short[size];
	}
	public int size() {
		if(val==null) return 0;
		return val.length;
	}
	public void setValue(int i, int x, int p) {
		val[i]=(byte)x;
		pos[i]=(short)p;
	}
	public int getPos(int i) {
		return pos[i];
	}
	public int getValue(int i) {
		return val[i];
	}
}
