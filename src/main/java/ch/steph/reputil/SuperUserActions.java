/*
 * Writes maintenance output to c:\temp. generateHtmlPages saves each rubric of a search result as
 * its own HTML page. checkAllForms scans every form's HTML for field keys and reports those that
 * resolve to no rubric. Both log any exception, which ends the run with whatever was written so
 * far.
 */
package ch.steph.reputil;

import ch.steph.rep.SearchResult;
import ch.steph.repdata.Rubric;
import ch.steph.repform.FormUtil;
import ch.steph.util.FileLn;
import ch.steph.util.FileProcedures;
import ch.steph.util.GetDataFile;
import ch.steph.util.Log;

import java.util.Vector;

public class SuperUserActions {
	private static final String CLASS_NAME = "ch.steph.reputil.SuperUserActions";

	/**
	 * 
	 * Komplette Html-Seiten erzeugen
	 */
	public static void generateHtmlPages(final int part, SearchResult searchResult){
		try {
			if (searchResult == null){
				return;
			}
			if (searchResult.size() <= 0){
				return;
			}
			// Each page is named after the rubric key with its extension changed. Null entries are
			// skipped, and a file that cannot be opened is passed over.
			for (int i=0; i < searchResult.size(); i++){
				Rubric theRubric = searchResult.getByRubricIndex(i);
				if (theRubric != null){
					String[] rubricContent = RubricShowUtil.makeRubricHtml(theRubric, RubricChangeFile.getRubricRemarks(theRubric));
					FileLn caseData = GetDataFile.getCaseDataWr(FileProcedures.addDirName("c:\\temp", theRubric.getRubricKeyWithChangedExtension()+".htm"),
							false);
					if (caseData.isOpenWrite()){
						String htmlFile = "<html>\n<head>\n"+
								"<meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\"/>\n"+
								"</head>\n<body>\n"+
								RubricUtil.getHtmlText(rubricContent)+
								"\n</body>\n</html>";
						caseData.writeLn(htmlFile);
						caseData.close();
					}					
				}
			}
		} catch (Exception ex){
			Log.write(2, CLASS_NAME, "generateHtmlPages", ex);
		}
	}


	/**
	 * 
	 * Für jedes Formular prüfen, ob alle Referenzen korrekt sind
	 */
	public static void checkAllForms(){
		try {
			Vector formList = FormUtil.getActualizedFormList();
			if (formList == null){
				return;
			}
			FileLn caseData = GetDataFile.getCaseDataWr(FileProcedures.addDirName("c:\\temp", "FormularCheck.txt"),
					false);
			if (caseData.isOpenWrite()){
				// The rep index of the last rubric found is handed to the next lookup and carries
				// over from one form to the next.
				int lastRepIdx = -1;
				for(String theFormName : ((Vector<String>)formList)){
					FileLn form = GetDataFile.getCsvFileRd(FormUtil.getHtmlFormName(theFormName));
					if (form.isOpenRead()){
						int lineNo = 1;
						for (String line = form.readLn(); line != null; line = form.readLn()){
							// Only the first name='in-' attribute of a line is checked, and a
							// 'do-' one only when the line has no 'in-' one. The key runs to the
							// next apostrophe, e.g. name='in-abc' gives abc. A key without a
							// closing apostrophe throws and ends the whole check.
							int jm = line.indexOf(" name='in-");
							if (jm > 0){
								String rest = line.substring(jm + " name='in-".length());
								String key = rest.substring(0, rest.indexOf("'"));
								Rubric rubric = RepUtil.getRubricFromAllRepFile(key, lastRepIdx);
								if (rubric == null){
									// Report lines name the form and the line number counted from
									// 1.
									caseData.writeLn(theFormName+" line "+lineNo+": pat key not found: '"+key+"'");
								} else {
									lastRepIdx = rubric.getRepIndex();	
								}
							} else {
								jm = line.indexOf(" name='do-");
								if (jm > 0){
									String rest = line.substring(jm + " name='do-".length());
									String key = rest.substring(0, rest.indexOf("'"));
									Rubric rubric = RepUtil.getRubricFromAllRepFile(key, lastRepIdx);
									if (rubric == null){
										caseData.writeLn(theFormName+" line "+lineNo+": doc key not found: '"+key+"'");
									} else {
										lastRepIdx = rubric.getRepIndex();	
									}
								}
							}
							lineNo++;
						}
						form.close();
						caseData.writeLn(theFormName+": done");
					}
				}
				caseData.close();
			}					
		} catch (Exception ex){
			Log.write(2, CLASS_NAME, "generateHtmlPages", ex);
		}
	}


}
