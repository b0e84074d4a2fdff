/*
 * Wraps one Rubric for a case, together with a weighting factor and, for polar entries, a link to
 * the entry it mirrors. The second constructor parses the saved text form "factor*text{repIndex"
 * along with value lists, and getCaseSaveRubric writes the same form back. getCaseRubric builds
 * the display line. getValue adjusts raw values using user properties, and for polar entries it
 * compares them with the original entry's values.
 */
package ch.steph.repdata;

import ch.steph.apputil.User;
import ch.steph.reputil.RepUtil;

import java.io.Serializable;

public class CaseRubric implements Serializable, Comparable<CaseRubric>{
	private static final long serialVersionUID = 1;
 
	private static final String POLAR_STR = "-P";
	private static final char TRENN_CHAR = '*';
	private static final char REP_CHAR = '{';
	/**
	 * Always a copy made by the first constructor, or a Rubric built from the parsed text; it
	 * stays null when the parsing constructor gets a null text.
	 */
	private Rubric rubric = null;
	
	/**
	 * A non-null value marks this entry as polar; the first constructor is the only place it is
	 * set.
	 */
	private CaseRubric orgRubric = null;
	/**
	 * Starts at 1. addOneFactor and subOneFactor keep it within 0..10, and both refuse to change
	 * it on polar entries, which the constructor fixes at 0.
	 */
	private int factor = 1; 
	private String[] remarkArray;
	private String[] remarkMedis;
	private String[] remarkDates;
	
/**
 * Konstruktor für Kopie bzw. polare Darstellung der Rubrik
 */
	public CaseRubric(Rubric newRubric, CaseRubric orgRubric) {
		if(orgRubric != null) { 
			factor=0;
			this.orgRubric=orgRubric;
		}
		rubric=newRubric.getCopy(null);
	}
/**
 * Konstruktor für Öffnen einer Datei
 */
	public CaseRubric(String file, int[] valueListIn, int[] listCountIn, String[] medisIn) {
		int serControl=0;
		// The values array is sized by the largest list count plus two, and each positive value
		// goes to slot count+1; negative counts and non-positive values are skipped. Example:
		// counts {0,3} with values {2,1} give length 5, values[1]=2, values[4]=1.
		for(int i: listCountIn) { if(serControl<i) serControl=i; }
		int[] values = new int[serControl+2];
		for(int i=0; i<valueListIn.length; i++) {
			if(listCountIn[i]>=0 && valueListIn[i]>0) {
				values[listCountIn[i]+1]=valueListIn[i];
			}
		}
		int repIndex = 0;					
		if(file!=null) {
			int tp = file.indexOf(TRENN_CHAR);
			// A factor prefix is accepted only when '*' sits at position 1 to 3, so "2*Text" gives
			// factor 2 and "Text". If the number fails to parse, the factor stays 1 but the prefix
			// is still cut off.
			if(tp >0 && tp<=3) {
				try { factor = Integer.parseInt(file.substring(0,tp)); } catch(Exception x) {}
				file=file.substring(tp+1);
			}
			int rp = file.lastIndexOf(REP_CHAR);
			// The '{' suffix counts only within the last four characters, e.g. "Text{12" gives
			// repIndex 12.
			if(rp>0 && rp>file.length()-5) {
				try { repIndex=Integer.parseInt(file.substring(rp+1)); } catch(Exception x) {}
				file=file.substring(0,rp);
			}
			int n = file.indexOf(" ");
			// When the first word has at least two characters, it goes with the parsed index to
			// RepUtil.getRepIndex, and the result there decides the final index.
			if(n>=2) repIndex=RepUtil.getRepIndex(file.substring(0, n), repIndex);
			rubric=new Rubric(repIndex,file,values,medisIn);			
		}
	}
	public String[] getRemarkArray() {
		return remarkArray;
	}
	public void setRemarkArray(String[] remarkArray) {
		this.remarkArray = remarkArray;
	}
	public String[] getRemarkMedis() {
		return remarkMedis;
	}
	public void setRemarkMedis(String[] remarkMedis) {
		this.remarkMedis = remarkMedis;
	}
	public String[] getRemarkDates() {
		return remarkDates;
	}
	public void setRemarkDates(String[] remarkDates) {
		this.remarkDates = remarkDates;
	}
	public String getCaseShowRemarks() {
		if(remarkMedis==null) return "";
		StringBuilder back = new StringBuilder();
		// Index 0 is skipped. Each line ends with the two characters backslash and n rather than a
		// newline, and the remark is left out when remarkArray is shorter.
		for(int i=1; i<remarkMedis.length; ++i) {
			back.append(remarkMedis[i]); back.append(": ");
			if(i<remarkArray.length) back.append(remarkArray[i]);
			back.append("\\n");
		}
		return back.toString();
	}

	public String getCaseRubric() {
		String preFaktor = "";
		// Polar entries always have factor 0, so they get no prefix here and are marked by "-P"
		// instead.
		if(factor>1 || ( factor==0 && orgRubric==null) ) {
			preFaktor = Integer.toString(factor)+TRENN_CHAR;
		}
		String polar = orgRubric!=null ? POLAR_STR : "";
		if(User.instance().getProperty("repId", false)) {
			return " "+preFaktor+rubric.getRepIdent()+" "+rubric.getRubrIdent()
					+rubric.getRubrPostfix()+polar+"  "+rubric.getFullRubric();				
		}
		return " "+preFaktor+rubric.getRepIdent()+rubric.getRubrPostfix()+polar+"  "+rubric.getFullRubric();
	}
	public void setNoPolar() {
		rubric.setRubrPostfix("~P");
	}
	public boolean isNewRubric() {
		if(this.factor<=0 || isPolar() ) return false;
		if(rubric.getRepIdent().startsWith("Kombi")) return true;
		if(rubric.getSimpleRubric().startsWith("Kombi")) return true;
		return rubric.isChanged();
	}
	public String getCaseSaveRubric() {
		String save=rubric.getRepIdent()+" "+rubric.getRubrIdent()+rubric.getRubrPostfix()+"  "+rubric.getFullRubric();
		// Unlike the display form, factor 0 is always written, and the polar marker is not saved.
		if(factor>1 || factor==0) save=Integer.toString(factor)+TRENN_CHAR+save;
		if(rubric.getRepIndex()>0) save=save+REP_CHAR+rubric.getRepIndex();
		return save;
	}
	public CaseRubric getOriginalRubric() { return orgRubric; } 
	public int getFactor() { return factor; } 
	
	public boolean isPolar() {
		return orgRubric!=null;
	}
	public boolean equals(Object o) {
		if(o==null || !(o instanceof CaseRubric)) return false;
		// Equality needs the same rubric and the same polarity. hashCode uses only the rubric, so
		// equal entries always share a hash.
		return rubric.equals(((CaseRubric)o).getRubric()) && isPolar()==((CaseRubric)o).isPolar(); 
	}
	public int hashCode() {
		return rubric.hashCode()+12345;
	}
	public Rubric getRubric() {
		return rubric;
	}
	public int getOrgRep() {
		if(rubric!=null) return rubric.getRepIndex();
		return 0;
	}
	public int[] getValues() {
		if(rubric!=null) return rubric.getValues();
		return null;
	}
	public int getValue(int index) {
		if(rubric!=null) {
			int b=rubric.getValue(index);
			// Example with defaults: raw 4 on a polar entry whose original reads 2 becomes 40,
			// because it exceeds the original, is at least 4 and polarRelative is true. The
			// original's value passes through its own getValue, so Graph1Minus applies to both.
			if(b>1 && User.instance().getProperty("Graph1Minus", false))  b--;
			if(b>0 && isPolar()) {
				int faktor=User.instance().getProperty("PolarFactor", 10);
				int from=User.instance().getProperty("PolarFactorFrom", 4);
				if(faktor>1 && orgRubric.getValue(index)<b && b>=from && 
						(User.instance().getProperty("polarRelative", true) || orgRubric.getValue(index)<4))
						b*=faktor;
			}
			return b;
		}
		return 0;
	}
	public int getOriginalValue(int index) {
		if(rubric!=null) {
			// Raw value, without the Graph1Minus or polar adjustments.
			return rubric.getValue(index);
		}
		return 0;
	}
	
	public boolean addOneFactor() {
		if(factor<10 && orgRubric==null ) { factor+=1; return true; }
		return false;
	}
	public boolean subOneFactor() {
		if(factor>0 && orgRubric==null ) { factor-=1; return true; }
		return false;
	}
	
	@Override
	public int compareTo(CaseRubric caseRubric) {
		// A null argument sorts after this entry.
		if(caseRubric==null) return -1;
		return this.rubric.getRubricKey().compareTo(caseRubric.rubric.getRubricKey());
	}
	@Override
	public String toString() {
		return "CaseRubric [factor=" + factor + ", rubric=" + rubric + "]";
	}
	
}
