/*
 * Declares what callers need from the case module: window bounds, reading and setting filter
 * texts, the active or all case rubrics, and combining rubrics into a row.
 */
package ch.steph.rep;

import ch.steph.repdata.CaseRubric;
import ch.steph.reputil.RubricUtil;

import java.awt.Rectangle;
import java.util.Vector;

/**
 * Interface für Funktionen, die aus dem Case-Modul notwendig sind
 * 
 */
public interface CaseUInterface
{

	public Rectangle getBounds();
	
	public String[] getFilterText();
	
	public void setFilterText(String sFilter, int hochzählen);
	
	public CaseRubric getActRubric();
	
	public CaseRubric[] getAllRubric();

	public void combineRubrics(Vector<CaseRubric> to, String toRow, RubricUtil.CombineType combType, boolean forceFuzzy);

}
