/*
 * Lazily created singleton that mirrors the data directory, and up to four patient directories,
 * into the backup path from the "DataBackup" property. synchronizeNow runs the copy on one
 * low-priority thread and shows progress from another. The loader thread clears loaderThread when
 * it finishes, which signals both the display thread and loadAllRepShutdown.
 */
package ch.steph.repdata;

import ch.steph.apputil.User;
import ch.steph.repui.RepMainFrame;
import ch.steph.reputil.PatientUtil;
import ch.steph.util.FileProcedures;
import ch.steph.util.FileSyncher;
import ch.steph.util.GetDataFile;
import ch.steph.util.Log;

import java.util.ArrayList;

public class FileSynch {
	
	private static FileSynch instance;

	private FileSyncher fileSyncher;
	private Thread loaderThread=null;
	private Thread showThread=null;
	
	public static FileSynch instance() {
		if (instance==null) instance=new FileSynch();
		return instance;
	}

	private FileSynch() {
		String dataBackupPath= User.instance().getProperty("DataBackup","");
		// A path of two characters or fewer disables backup; fileSyncher stays null, and every
		// method then does nothing except end the waiting display.
		if(dataBackupPath.length()>2) {
			FileProcedures.makeDir(dataBackupPath);
			Log.write(4, getClass().getName(), "FileSynch to "+dataBackupPath);
			if(FileProcedures.exists(dataBackupPath)) {
				// Filled as source and destination pairs.
				final ArrayList<String> dirAndDest=new ArrayList<String>();
				dirAndDest.add(GetDataFile.getDataPath());
				dirAndDest.add(FileProcedures.addDirName(dataBackupPath,"DataPath"));
				// Patient directories 0..3 are added only when they are set and non-empty, each
				// into its own PatientDir<i> subfolder.
				for(int i=0; i<4; i++) if(PatientUtil.getPatDir(i)!=null && PatientUtil.getPatDir(i).length() >0) {
					dirAndDest.add(PatientUtil.getPatDir(i));
					dirAndDest.add(FileProcedures.addDirName(dataBackupPath, "PatientDir"+i));  
				}
				String[] arr = dirAndDest.toArray(new String[] {});
				fileSyncher=new FileSyncher(false, true, arr, null); 
			} else Log.write(4, getClass().getName(), "FileSynch not possible. "+dataBackupPath+" does not exist");
		}
		
	}

	public boolean isActive() {
		return !(fileSyncher==null);
	}
	
	public void synchronizeNow() {
		if(fileSyncher==null) {
			RepMainFrame.getRepInstance().setWaitingEnd();
			return;
		}
		loaderThread = new Thread() {
			@Override
			public void run() {
				try {
					Thread.currentThread().setPriority( Thread.MIN_PRIORITY);
					fileSyncher.synchronize();
				} catch (Exception e) {
					Log.write(3, getClass().getName(), "Problem while file synch ",e );
				} finally {
					loaderThread=null; 
				}
			}
		};
		loaderThread.start();
		
		showThread = new Thread() {
			@Override
			public void run() {
				Thread.currentThread().setPriority( Thread.MIN_PRIORITY);
				try {
					// Polls every 432 ms. An abort through setWaitingTextDoExit stops only this
					// display, not the copy.
					while(loaderThread!=null) {
						try { Thread.sleep(432);
						} catch(InterruptedException iex) { }
						int dirs = fileSyncher.getSynchDirCount(); 
						int files= fileSyncher.getSynchFileCount(); 
						if(RepMainFrame.getRepInstance().setWaitingTextDoExit("Synch Dir "+dirs+", File "+files)) break;
					}
					int dirs = fileSyncher.getSynchDirCount(); 
					int files= fileSyncher.getSynchFileCount(); 
					Log.write(5, getClass().getName(), "File synch done.  Dir "+dirs+", File "+files);
				} catch (Exception e) {
					Log.write(3, getClass().getName(), "Problem while synch show",e );
				} finally {
					// The waiting display is ended however the loop exits.
					RepMainFrame.getRepInstance().setWaitingEnd();
					showThread=null;
				}
			}
		};
		showThread.start();
	}
	
	public void checkFile(String fileName) {
		if(fileSyncher==null) return;
		// Names are converted to a URL here, while checkDeleteFile passes its name unchanged.
		fileSyncher.checkFile(FileProcedures.nameToUrl(fileName));
		
	}
	
	public void checkDeleteFile(String fileName) {
		if(fileSyncher==null) return;
		fileSyncher.checkDeleteFile(fileName);		
	}
	
	public void loadAllRepShutdown() {
		if(loaderThread==null) return;
		// Interrupts the copy, then blocks until the loader's finally block has cleared the field.
		loaderThread.interrupt();
		while(loaderThread!=null) {
			try { Thread.sleep(100); } catch (InterruptedException e) {}
		}				
	}

}
