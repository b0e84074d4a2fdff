/*
 * Represents one rubric as a node in a tree: its id, depth, parent and a child list created on
 * first add, plus the medicine values and authors attached to it. Values arrive through setValue,
 * which appends a ValueEntry and a matching short array of position and author ids, and counts
 * them. getRubricId renders the rep id, text and that count. clearMediValues drops only the value
 * list; the count and the author arrays stay.
 */
package ch.steph.reputil.complete;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MainEntry implements Serializable {
	private int id;
	private short hierarchy;
	private MainEntry parent;
	private List<MainEntry> children;
	private List<short[]> mediPosAndAuthors;
	private List<Integer> xrefs;
	private String text;
	private String stat;
	private String repId;
	private short valueCount = 0;
	List<ValueEntry> mediValues;

	public int getId() {
		return id;
	}

	public int getHierarchy() {
		return hierarchy;
	}

	public MainEntry getParent() {
		return parent;
	}

	public List<MainEntry> getChildren() {
		return children;
	}

	public String getText() {
		return text;
	}

	public String getStat() {
		return stat;
	}

	public List<ValueEntry> getMediValues() {
		return mediValues;
	}

	public void clearMediValues() {
		mediValues = null;
	}

	public MainEntry(int id, int hierarchy, MainEntry parent, String text, String stat) {
		super();
		this.id = id;
		this.hierarchy = (short) hierarchy;
		this.parent = parent;
		this.text = text;

		// stat is the value between the first and the second comma
		int n1 = stat.indexOf(',') + 1;
		int n2 = stat.indexOf(',', n1);
		// Stat stays null with fewer than two commas or with two adjacent commas; for "a, 0 ,b",
		// n1 is 2, n2 is 5 and stat becomes "0".
		if (n1 > 0 && n2 > 0 && n2 > n1) {
			this.stat = stat.substring(n1, n2).trim();
		}
	}

	public void addChild(MainEntry child) {
		if (children == null) {
			children = new ArrayList<>();
		}
		children.add(child);
	}

	public String getRepId() {
		return repId;
	}

	public void setRepId(String repId) {
		this.repId = repId;
	}

	/**
	 * The first argument becomes the ValueEntry value and mediArraySize is not read. The author
	 * array holds mediPos at index 0 and then the author ids, so position 12 with authors [3, 5]
	 * gives {12, 3, 5}.
	 */
	public void setValue(int mediCount, int mediPos, int mediArraySize, List<Integer> authors) {
		if (mediValues == null) {
			mediValues = new ArrayList<>();
		}
		valueCount++;
		mediValues.add(new ValueEntry(mediCount, mediPos));
		if (mediPosAndAuthors == null) {
			mediPosAndAuthors = new ArrayList<>();
		}
		short[] authorsArray = new short[authors.size() + 1];
		authorsArray[0] = (short) mediPos;
		for (int i = 0; i < authors.size(); i++) {
			authorsArray[i + 1] = authors.get(i).shortValue();
		}
		mediPosAndAuthors.add(authorsArray);
	}

	public List<short[]> getMediPosAndAuthors() {
		return mediPosAndAuthors;
	}

	public void addXref(int xref) {
		if (xrefs == null) {
			xrefs = new ArrayList<>();
		}
		xrefs.add(xref);
	}

	public List<Integer> getXrefs() {
		return xrefs;
	}

	public String getRubricId() {
		final StringBuilder sb = new StringBuilder();
		sb.append(repId);
		sb.append("  ");
		sb.append(text);
		// The count is framed differently by magnitude: 7 gives "[ 7.]", 42 gives "[.42 ]" and 150
		// gives "[ 150 ]". With no values there are no brackets at all.
		if (valueCount > 0) {
			sb.append("  [");
			if (valueCount < 10) {
				sb.append(' ');
				sb.append(valueCount);
				sb.append('.');
			} else {
				if (valueCount < 100) {
					sb.append('.');
				} else {
					sb.append(' ');
				}
				sb.append(valueCount);
				sb.append(' ');
			}
			sb.append("]");
		}
		return sb.toString();
	}

	public int getValueCount() {
		return valueCount;
	}
}
