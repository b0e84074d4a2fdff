/*
 * Ordered list of the CaseRubric entries of a case. Moving up or down past either end wraps the
 * entry around to the other end. The optional "polarAtEnd" property keeps polar entries behind all
 * plain ones. Removing an entry also removes the polar entry that mirrors it.
 */
package ch.steph.repdata;

import ch.steph.apputil.User;

import java.io.Serializable;
import java.util.Collections;
import java.util.Vector;

public class CaseVector implements Serializable {
	private static final long serialVersionUID = 1;

	private Vector<CaseRubric> mainResults=new Vector<CaseRubric>();

	public int size() {
		return mainResults.size();
	}

	public int indexOf(CaseRubric rubric) {
		return mainResults.indexOf(rubric);		
	}

	public boolean contains(CaseRubric rubric) {
		return mainResults.contains(rubric);		
	}

	public void sort() {
		Collections.sort(mainResults);
	}
	public void sortByCount() {
		mainResults.sort((CaseRubric a, CaseRubric b) -> 
			b.getRubric().getValueCount()-a.getRubric().getValueCount());
	}

	public void addElement(CaseRubric rubric) { 
		// A plain entry is appended, then bubbled up in front of the first polar entry. Example:
		// [A,B,P] plus C gives [A,B,P,C], the scan stops at index 2, and moveElementUp(3) gives
		// [A,B,C,P].
		if(User.instance().getProperty("polarAtEnd", false)) {
			mainResults.addElement(rubric);
			if(!rubric.isPolar()) {
				int i=0;
				CaseRubric r = elementAt(i);
				while(!r.isPolar() && i<mainResults.size()-1) {
					i++;
					r=elementAt(i);
				}
				if(i!=mainResults.size()-1) {
					for(int j=mainResults.size()-1; j!=i; j--) {
						moveElementUp(j);
					}			
				}
			}
		} else mainResults.addElement(rubric);
	}

	/**
	 * Returns the new index. Moving the first entry up rotates it to the end, shifting all the
	 * others up by one.
	 */
	public int moveElementUp(int i) {
		if(this.size()>1) {
			if(i>0) {
				CaseRubric r=elementAt(i);
				CaseRubric r1=elementAt(i-1);
				mainResults.setElementAt(r, i-1);
				mainResults.setElementAt(r1, i);
				return i-1;
			} else if(i==0) {
				CaseRubric r=elementAt(0);
				for(int j=0; j<size()-1; j++) {
					mainResults.setElementAt(elementAt(j+1),j);
				}
				mainResults.setElementAt(r,size()-1);
				return size()-1;
			}
		}		
		return i;
	}

	/**
	 * Moving the last entry down rotates it to the front.
	 */
	public int moveElementDown(int i) {
		if(this.size()>1) {
			if(size()>i+1) {
				CaseRubric r=elementAt(i);
				CaseRubric r1=elementAt(i+1);
				mainResults.setElementAt(r, i+1);
				mainResults.setElementAt(r1, i);
				return i+1;
			} else if(size()==i+1) {
				CaseRubric r=elementAt(i);
				for(int j=i; j>0; j--) {
					mainResults.setElementAt(elementAt(j-1),j);
				}
				mainResults.setElementAt(r,0);
				return 0;
			}
		}
		return i;
	}

	public int moveRubric(int from, int to) {
		if(this.size()>1) {
			// Removing first shifts later positions, so a move from 1 to 4 inserts at 3.
			if(to>from) to--;
			if(from!=to) {
				CaseRubric r=elementAt(from);
				mainResults.remove(from);
				mainResults.insertElementAt(r, to);
			}
		}
		return to;		
	}

	public CaseRubric elementAt(int i) {
		return mainResults.elementAt(i);		
	}

	public void removeAllElements() {
		mainResults.removeAllElements();		
	}

	public void removeElementAt(int i) {
		CaseRubric r = elementAt(i);
		mainResults.removeElementAt(i);
		// A removed polar entry marks its original with "~P". Removing any entry also drops the
		// first polar entry that mirrors it; setting j=size()+1 ends the loop.
		if(r.isPolar()) r.getOriginalRubric().setNoPolar(); 
		for(int j=0; j<size(); j++) {
			CaseRubric r1=elementAt(j);
			if(r1.isPolar()) {
				if(r1.getOriginalRubric().equals(r)) {
					mainResults.removeElementAt(j);
					j=size()+1;
				}
			}
		}
	}

	public CaseRubric getRubric(String searchKey) {
		for (CaseRubric caseRubric : mainResults) {
			if(caseRubric.getRubric().getRubricKey().equals(searchKey)) return caseRubric;
		}
		return null;
	}

}
