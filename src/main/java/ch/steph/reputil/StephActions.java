/*
 * Writes diagnostic CSV exports under ROOT_DIR. generateTitles first reads the rep and MM titles
 * from the bundled resources. It then loads each rep to record its title, the memory its load took
 * and its rubric count, and adds the medicine count per MM entry and a timing line. Finally it
 * writes rep number, title and id to a second file. The titles live in static arrays indexed 1 to
 * 44. mmTitles is loaded once and reused, while repTitles is rebuilt on every call.
 */
package ch.steph.reputil;

import ch.steph.repdata.RepData;
import ch.steph.repdata.RepDataLoader;
import ch.steph.repdata.RepDataPool;
import ch.steph.repmodel.MmMediListModel;
import ch.steph.util.ConstStr;
import ch.steph.util.FileCsv;
import ch.steph.util.FileCsvKey;
import ch.steph.util.FileLn;
import ch.steph.util.FileProcedures;
import ch.steph.util.GetDataFile;
import ch.steph.util.Log;
import ch.steph.util.TimeProbe;

import java.net.URL;

public class StephActions {
	private static final String CLASS_NAME = "ch.steph.reputil.StephActions";
	private static final String ROOT_DIR = "c:\\Temp";
	private static String[] repTitles;
	private static String[] mmTitles;				


	/**
	 * Erzeuge Liste mit Rep-Nr, Titel, Speicherbedarf und Anzahl Einträge,
	 *             Liste mit MM-Index und Name
	 *             sowie Liste mit Rep-Nummer, Titel und Rep-Id
	 */
	public static void generateTitles(){
		try {
			TimeProbe tp = new TimeProbe();
			StephActions.getRepTitles();
			if (StephActions.mmTitles == null){
				// Zum Vorladen
				StephActions.getMmTitles();				
			}
			// The memory column is available KB before minus after the load, and the count column
			// is the growth of the global rubric counter.
			FileCsv csvFile = GetDataFile.getCsvFileWr(ROOT_DIR+ConstStr.FILE_SEPARATOR+"dl-de.csv",false);
			csvFile.writeLn("Nr;Title;used memory;entries;all entries");
			tp.partEnds(10, "start");
			int i=0;
			int oldSize=0;
			for (i=0; i < repTitles.length; i++){
				if (repTitles[i] != null && repTitles[i].length() > 0){
					long memoryUsedBefore = getAvailableMemory();
					tp.partEnds(11, "prepare & gc");
					RepData rd = RepDataPool.getInstance().getRepHeader(i);
					RepDataPool.getInstance().getRepFile(i);// Load the rep
					String line = rd.getRepTitle().trim();
					if (line.endsWith(".")){
						line = line.substring(0, line.length()-1);
					}
					tp.partEnds(20+i, line);
					long memoryUsedAfter = getAvailableMemory();
					csvFile.writeLn("rep"+i+";"+line+";"+
							(memoryUsedBefore-memoryUsedAfter)+";"+
							(RepDataLoader.RubricOverAllCount-oldSize)+";"+RepDataLoader.RubricOverAllCount);
					// The counter keeps counting across reps, so the previous total is kept:
					// totals of 1200 then 2000 give 800 for the second rep.
					oldSize=RepDataLoader.RubricOverAllCount;
				}
			}
			for (i=0; i < StephActions.mmTitles.length; i++){
				if (StephActions.mmTitles[i] != null && StephActions.mmTitles[i].length() > 0){
					// A fresh list model over all medis is built and filtered for each MM index,
					// and its size is written as the entry count.
					MmMediListModel model = new MmMediListModel(MmMedis.getMediArray());
					model.filterMedisByMm(i);
					csvFile.writeLn("mm"+i+";"+StephActions.mmTitles[i]+";"+";"+model.getSize());
				}
			}
			String line = tp.getLogString();
			// Strips the millisecond units and turns the "all: " label into a field separator, so
			// the timing line reads as CSV.
			line = line.replace("ms", "");
			line = line.replace("all: ", ";");
			csvFile.writeLn(line);
			csvFile.close();
			csvFile = GetDataFile.getCsvFileWr(ROOT_DIR+ConstStr.FILE_SEPARATOR+"rep-data.csv",false);
			// Runs over indexes 0 to 44 and writes only headers that exist and report isOk.
			for (i=0; i < repTitles.length; i++){
				RepData rd = RepDataPool.getInstance().getRepHeader(i);
				if (rd != null){
					if (rd.isOk()){
						line = rd.getRepTitle().trim();
						if (line.endsWith(".")){
							line = line.substring(0, line.length()-1);
						}
						csvFile.writeLn(rd.getRepNumber()+";"+line+";"+rd.getRepId());
					}
				}
			}
			csvFile.close();
		} catch (Exception ex){
			Log.write(2, CLASS_NAME, "generateTitles", ex);
		}
	}

	
	
	private static void getRepTitles(){
		// 45 slots so that reps 1 to 44 can be stored by their number, leaving slot 0 unused.
		StephActions.repTitles = new String[45];
		int rep = 1;
		for (rep=1; rep <= 44; rep++){
			String repFileName = "Rep"+rep+".jrr";
			URL urlPath = FileProcedures.systemResourceToUrl("jrepdata/"+repFileName);
			FileCsvKey rep12File = GetDataFile.getKeyFileRd(urlPath);
			StephActions.repTitles[rep] = "";
			if (rep12File.isOpenRead()){
				// The title is the trimmed part of the first line before the first ';'. With no
				// ';', or one at position 0, the whole line is kept. An unreadable file leaves an
				// empty title.
				String tmpRep = rep12File.readFirstLn(64);
				int index = tmpRep.indexOf(";");
				if (index > 0){
					tmpRep = tmpRep.substring(0,index).trim();
				}				
				repTitles[rep] = tmpRep;
				rep12File.close();
			}
		}
	}
	

	private static String[] getMmTitles(){
		// Each title is the trimmed first line of that MM's MM-Info text, or empty when the file
		// is absent or unreadable. An exception stops the loading and leaves the remaining slots
		// null, which are not retried.
		if (StephActions.mmTitles == null){
			try {
				StephActions.mmTitles = new String[45];
				for (int i=1; i<=44; i++){
					StephActions.mmTitles[i] = "";
					URL filename = MmUtil.getUrlTxtMed(i, "MM-Info".toLowerCase());
					if (filename != null){
						FileLn mmFd = GetDataFile.getDataFileRd(filename);
						if (mmFd.isOpenRead()){
							StephActions.mmTitles[i] = mmFd.readLn().trim();
							mmFd.close();
						}
					}
				}
			} catch (Exception ex){
				Log.write(2, MmUtil.class.getName(), "getMmTitles", ex);
			}
		}
		return StephActions.mmTitles;
	}


	/**
	 * Returns the maximum heap minus the heap in use, in KB, after requesting garbage collection.
	 * The caller's before/after difference thus approximates what a load kept in memory.
	 */
	private static long getAvailableMemory(){
		Runtime rt = Runtime.getRuntime();
		rt.gc();
		long usedM = (rt.totalMemory() - rt.freeMemory())/1024;
		long maxRam = rt.maxMemory()/1024;
		long availM = maxRam - usedM;
		return availM;
	}


}
