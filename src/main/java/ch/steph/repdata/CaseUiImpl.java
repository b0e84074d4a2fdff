/*
 * Combines a list of rubrics into one new rubric. The constructor starts a worker thread that
 * feeds every rubric into a CaseResult and then snapshots the resulting entries. Meanwhile, the
 * calling thread asks the user for the new rubric text. finishResults waits for both and merges
 * the snapshot under that text. The fields running and directExit are shared between the two
 * threads; directExit records an empty input, an abort from the progress display, or a cancelled
 * dialog.
 */
package ch.steph.repdata;

import ch.steph.apputil.StringResource;
import ch.steph.rep.CaseResult;
import ch.steph.rep.CaseUInterface;
import ch.steph.repui.RepMainFrame;
import ch.steph.reputil.RepUtil;
import ch.steph.reputil.RubricUtil;
import ch.steph.util.Log;
import ch.steph.util.TimeProbe;

import java.awt.Rectangle;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;

public class CaseUiImpl implements CaseUInterface {

	private CaseResult result=null; 
	private Vector<CaseRubric> toCombine;
	private CaseRubric resultRubric=null; 
	private String[] resultMedis=null;
	private boolean running;
	private String rubricInput=null; 
	private String newRubricText1;
	private int saveCountersRepIndex;
	private boolean directExit=false; 
	
	public CaseUiImpl(List<Rubric> rubrics, String oldRubric) {
		// With no rubrics, result stays null; finishResults then only ends the waiting display,
		// and both result getters return null.
		if(rubrics==null || rubrics.size()==0) { directExit=true; return; }
		result=new CaseResult(null);
		saveCountersRepIndex = rubrics.get(0).getRepIndex();
		// The header is a resource text, the first rubric's repertory ident and its single
		// counter. That counter is saved only after a successful combine in finishResults.
		newRubricText1 = StringResource.getString("join_text_plus")
				+rubrics.get(0).getRepIdent()+" "+RepUtil.getSingleCounterForRubric(saveCountersRepIndex); 
		RepMainFrame.getRepInstance().setWaitingTextDoExit("Kombiniere 0/"+rubrics.size());
		running=true;
		new Thread("combineThread") {
			public void run() {
				TimeProbe probe = new TimeProbe();
				for(int i=0; i<rubrics.size(); i++) {
					// A true return means the user aborted, so toCombine is never built.
					if(RepMainFrame.getRepInstance().setWaitingTextDoExit("Kombiniere "+i+"/"+rubrics.size())) {
						directExit=true;
						break;
					}
					probe.partEnds(10, "combineAll: set title");
					if(rubrics.get(i)!=null) {
						result.addLineAndBuild(rubrics.get(i), false);
						probe.partEnds(20, "combineAll: add line");
					}
				}
				if(!directExit) {
					// Rating and sorting run only when at least one line was added.
					if(result.getResultCount()>0) {
						result.buildRatingAndSortAgainThenBuild();
						result.buildResult();
					}
					probe.partEnds(30, "combineAll: add line");
					// This snapshot is the set that finishResults merges.
					CaseRubric[] all = getAllRubric();
					toCombine = new Vector<CaseRubric>();
					Collections.addAll(toCombine, all);
					probe.partEnds(40, "combineAll: vector");
				}
				Log.write(5, getClass().getName(), probe.getLogString());
				// Cleared last, so finishResults sees toCombine fully built.
				running=false;
			}
		}.start();

		String newDefRubric = rubrics.get(0).getRubricTextOnly();
		// An old text of more than two characters after trimming replaces the default, with its
		// first letter capitalised.
		if(oldRubric!=null && oldRubric.trim().length()>2) {
			String t = oldRubric.trim();
			newDefRubric=Character.toUpperCase(t.charAt(0))+
					t.substring(1,t.length());
		}
		this.rubricInput = JOptionPane.showInputDialog(
				RepMainFrame.getRepInstance(), 
				"Rubriken Text:", 
				newDefRubric);
		// Null means the dialog was cancelled; an empty entry falls back to the default text.
		if(rubricInput==null) directExit=true;
		else if(rubricInput.length()==0) rubricInput=newDefRubric;
	}
	@Override
	public Rectangle getBounds() {	return null; }
	@Override
	public String[] getFilterText() { return null; }
	@Override
	public void setFilterText(String newFilter, int threshold) { }
	@Override
	public CaseRubric getActRubric() { return result.getRubricAt(0); }
	@Override
	public CaseRubric[] getAllRubric() { return result.getAllRubric(); }
	@Override
	public void combineRubrics(Vector<CaseRubric> caseRubric, String newTextRubric,
			RubricUtil.CombineType type, boolean changeGrading) {
		result.combineRubricsThenBuild(caseRubric, newTextRubric, type,
				changeGrading);
	}
	public void finishResults(RubricUtil.CombineType type) {
		// Polls every 83 ms until the worker thread has finished and either an answer exists or an
		// exit was requested.
		while(running || (rubricInput==null && !directExit)) 	
			try { Thread.sleep(83); } catch (InterruptedException iex) {}
		if(!directExit) {
			String newRubricText=newRubricText1+"  "+rubricInput;
			combineRubrics(toCombine, newRubricText, type, true);
			RepUtil.saveSingleCounterForRubric(saveCountersRepIndex);
			result.buildResult();
			// After rebuilding, the first entry is taken as the combined rubric.
			resultRubric=getAllRubric()[0];
			resultMedis=result.getMedisForRubric();
		}	
		RepMainFrame.getRepInstance().setWaitingEnd();
	}
	public CaseRubric getResultRubric() {
		return resultRubric;
	}
	public String[] getResultMedis() {
		return resultMedis;
	}
}
