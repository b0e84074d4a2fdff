package ch.steph.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

/**
 * Keeps pairs of root directories in step, either one way (master to slave) or both ways, and
 * writes a properties file into each root to remember the last synchronization time.
 */
public class FileSyncher {
    private final static String PROP_FILE = ".FileSynch.properties";

    private ArrayList<SynchPair> synchList; 
    // each pair of root directories which get synchronized
    
    private ArrayList<String> ignoredFiles;
    // no sync for this file names (compared in lower case)
    
    private boolean noSynchWhileInit = true; //active while init
    
    private boolean notAgainSynching = true; 
    // blocks a new syncing cycle, because a synchronization puts a file or directory into a source directory

    private int directoryLevel = 0;
    // to avoid an endless loop the directory depth below the root directory is limited
    
    /**
     *  Root directories must be controlled from the calling procedure, if the neccessary class are there to instantiate FileSyncher
     *
     * @param  synchronizeData  pairs of root directories, each followed by its partner
     */
    public FileSyncher(boolean masterSlave, boolean checkDoubleSync, String[] synchronizeData, String[] noSynchFilesData) {
        synchList = new ArrayList<SynchPair>();
        for (int i = 0; i < synchronizeData.length; i = i + 2) {
            boolean synch = true;
        	SynchPair synchPair = new SynchPair(masterSlave, synchronizeData[i], synchronizeData[i + 1]);
            if (synchPair.aDir.rootURL == null || synchPair.bDir.rootURL == null) {
                // a root that could not be made or found is no pair
                Log.write(3, getClass().getName(), "No synch without root from " + synchronizeData[i] + " to " + synchronizeData[i + 1]);
                continue;
            }
            // Paths are compared in lower case with forward slashes, and a trailing '/' is added
            // so a sibling such as "/data2" is not taken to be inside "/data".
            if (synchPair.aDir.getRootUrl().toLowerCase().replace('\\', '/').startsWith(synchPair.bDir.getRootUrl().toLowerCase().replace('\\', '/') + '/')) {
            	// aDir in bDir... is no sync
            	synch = false;
                Log.write(3, getClass().getName(), "No synch in synch from " + synchronizeData[i] + " to " + synchronizeData[i + 1]);
            }
            if (synchPair.bDir.getRootUrl().toLowerCase().replace('\\', '/').startsWith(synchPair.aDir.getRootUrl().toLowerCase().replace('\\', '/') + '/')) {
            	// bDir in aDir... is no sync
            	synch = false;
                Log.write(3, getClass().getName(), "No synch in synch from " + synchronizeData[i] + " to " + synchronizeData[i + 1]);
            }
        	if (synch) {
        	    // With checkDoubleSync, a new pair is dropped when either of its roots already
        	    // belongs to an accepted pair, so no directory is synced by two pairs. Only
        	    // earlier pairs are checked, so the first listed pair wins.
        	    for (SynchPair synchP : synchList) {
                    if (checkDoubleSync) {
            	        if (synchP.isAffected(synchPair.aDir.rootURL)) {
               		        synch = false;
                    	    Log.write(3, getClass().getName(), "No (double) synch from " + synchronizeData[i] + " to " + synchronizeData[i + 1]);
           	            }
                        if (synchP.isAffected(synchPair.bDir.rootURL)) {
               		        synch = false;
                    	    Log.write(3, getClass().getName(), "No (double) synch from " + synchronizeData[i] + " to " + synchronizeData[i + 1]);
           	            }
                    }
                }
        	}		        	
        	if (synch) {
                Log.write(4, getClass().getName(), "FileSynchPair from " + synchronizeData[i] + " to " + synchronizeData[i + 1]);
                synchList.add(synchPair);
            }
        }
        ignoredFiles = new ArrayList<String>();
        // The state file of each root is never copied, otherwise every root would overwrite its
        // partner's last synchronization date.
        ignoredFiles.add(PROP_FILE.toLowerCase());
        Log.write(4, getClass().getName(), "No file synch for " + PROP_FILE);
        if (noSynchFilesData != null)
        	for(String name : noSynchFilesData) {
        	    ignoredFiles.add(name.toLowerCase());
        	    Log.write(4, getClass().getName(), "No file synch for " + name);
        	}
        
        // Only now may synchronize and the check calls run, because before this point the pair
        // list is incomplete.
        noSynchWhileInit = false;
    } // end constructor


    public int getSynchDirCount() {
        int count = 0;
        for (SynchPair synchPair : synchList) {
        	count = count + synchPair.aDir.checkDirCounter;
        	count = count + synchPair.bDir.checkDirCounter;
        }
        return count;
    }
    
    public int getSynchFileCount() {
        int count = 0;
        for (SynchPair synchPair : synchList) {
        	count = count + synchPair.aDir.checkFileCounter;
        	count = count + synchPair.bDir.checkFileCounter;
        }
        return count;
    }

    /**
     * The flag stays true during each pair's run, so file events raised by the copies made here
     * are ignored by checkFile and checkDeleteFile. It is already true from construction, so
     * events before the first full run are dropped as well.
     */
    public void synchronize() {
        if (noSynchWhileInit)
            return;
        for (SynchPair synchPair : synchList) {
            notAgainSynching = true;
            synchPair.synchronizeAll();
            synchPair.saveProperties();
            notAgainSynching = false;
        }
    } 
    // end synchronize

    public void checkFile(URL checkedUrl) {
        // Guards against reentry: a copy made by this method can fire a new event for the partner
        // directory, which would otherwise start an endless ping-pong.
        if (notAgainSynching) {
            return;
        }
        if (noSynchWhileInit)
            return;
        notAgainSynching = true;
        for (SynchPair synchPair : synchList) {
            if (synchPair.isAffected(checkedUrl)) {
                synchPair.checkFile(checkedUrl);
                synchPair.saveProperties();
        	}
        }
        notAgainSynching = false;
    } // end checkFile


    public void checkDeleteFile(String deletedFilePath) {
        if (notAgainSynching) {
            return;
        }
        if (noSynchWhileInit)
            return;
        notAgainSynching = true;
        for (SynchPair synchPair : synchList) {
            synchPair.checkDeleteFile(deletedFilePath);
            synchPair.saveProperties();
        }
        notAgainSynching = false;
    } // end checkDeleteFile
    
    
    
    private class SynchPair {
        private RootDir aDir, bDir;
        
        private boolean masterSlave;
        // true: one way synchronization from aDir to bDir, files missing in aDir get deleted in bDir
        // false: two way synchronization, deletes follow the directory with the newer last synchronization date

        public SynchPair(boolean masterSlave, String a, String b) {
        	this.masterSlave= masterSlave;
        	aDir = new RootDir(a);
            bDir = new RootDir(b);
        }

        /**
         * A URL belongs to the pair when it lies under either root.
         */
        private boolean isAffected(URL urlObject) {
            return  aDir.isAffected(urlObject) 
            		||  bDir.isAffected(urlObject);
        } 
        
        /**
         *  Start initial synchronization, check with last synchronized data file
         */
        private void synchronizeAll() {
        	// no action, if not two directories
            if (aDir.rootPath == null || bDir.rootPath == null) return;
            
            if (masterSlave) {
                // Master and slave configuration - one way synchronization
                Log.write(4, getClass().getName(), "synchronizeDeleteInSrc source: " 
                        + bDir.rootPath + ", dest: " + aDir.rootPath);
                // In master/slave mode files missing in aDir are deleted from bDir first (bDir is
                // the "source" of the delete), then aDir is copied over bDir.
                this.synchronizeDeleteInSrc(aDir, bDir.rootPath, aDir.rootPath);
                Log.write(4, getClass().getName(), "synchronizeAll source: " 
                        + aDir.rootPath + ", dest: " + bDir.rootPath);
                this.synchronizeAll(aDir, aDir.rootPath, bDir.rootPath);
                Log.write(4, getClass().getName(), aDir.toString());
            } else {
                // Peer to peer configuration - two way synchronization
                if (!(aDir.lastSynch == 0 || bDir.lastSynch == 0)) {
                    if (aDir.lastSynch > bDir.lastSynch) {
                        Log.write(4, getClass().getName(), "synchronizeDeleteInSrc source: " 
                                + bDir.rootPath + ", dest: " + aDir.rootPath);
                        this.synchronizeDeleteInSrc(aDir, bDir.rootPath, aDir.rootPath);
                    } else if (bDir.lastSynch > aDir.lastSynch) {
                        Log.write(4, getClass().getName(), "synchronizeDeleteInSrc source: " 
                                + aDir.rootPath + ", dest: " + bDir.rootPath);
                        this.synchronizeDeleteInSrc(bDir, aDir.rootPath, bDir.rootPath);
                    } else {
                        Log.write(4, getClass().getName(), "synchronizeDeleteInSrc source: " 
                                + bDir.rootPath + ", dest: " + aDir.rootPath);
                        this.synchronizeDeleteInSrc(aDir, bDir.rootPath, aDir.rootPath);
                    }
                }
                Log.write(4, getClass().getName(), "synchronizeAll source: " 
                        + aDir.rootPath + ", dest: " + bDir.rootPath);
                // Both directions run in turn. synchOneFile copies the newer file in either
                // direction, so the second pass adds the files found only in bDir.
                this.synchronizeAll(aDir, aDir.rootPath, bDir.rootPath);
                Log.write(4, getClass().getName(), aDir.toString());
                Log.write(4, getClass().getName(), "synchronizeAll source: " 
                        + bDir.rootPath + ", dest: " + aDir.rootPath);
                this.synchronizeAll(bDir, bDir.rootPath, aDir.rootPath);
                Log.write(4, getClass().getName(), bDir.toString());
            }
        }
        
        /**
         *  Check the checked file and synch it
         */
        private void checkFile(URL urlObject) {
            if (aDir.isAffected(urlObject)) {
                String name = FileProcedures.getFileName(urlObject);
                String srcDir = FileProcedures.getParentPath(FileProcedures.urlToName(urlObject));
                String destDir = swapRoot(srcDir, aDir, bDir);
                FileProcedures.createAllDir(destDir);
                this.synchOneFile(aDir, srcDir, destDir, name);
            } else if (!masterSlave && bDir.isAffected(urlObject)) {
                // a change in the slave is not copied back to the master
                String name = FileProcedures.getFileName(urlObject);
                String srcDir = FileProcedures.getParentPath(FileProcedures.urlToName(urlObject));
                String destDir = swapRoot(srcDir, bDir, aDir);
                FileProcedures.createAllDir(destDir);
                this.synchOneFile(bDir, srcDir, destDir, name);
            }
        } // end checkFile

        /**
         *  Check the deleted file and synchronize again deleting
         */
        private void checkDeleteFile(String deletedFilePath) {
            // The file may be gone only for a moment during a delete-and-copy that keeps its
            // modification date; if it is back, nothing is deleted.
            if (FileProcedures.exists(deletedFilePath)) {
            	// File exists, because it could be a delete and copy for saving the modification date 
            	return;
            }
            // Only a path in a root (not in a sibling whose name begins the same) is the pair's;
            // a delete in the slave stays there.
            if ((deletedFilePath + File.separator).startsWith(aDir.rootPath + File.separator)) {
                FileProcedures.delete(swapRoot(deletedFilePath, aDir, bDir));
            } else if (!masterSlave && (deletedFilePath + File.separator).startsWith(bDir.rootPath + File.separator)) {
                FileProcedures.delete(swapRoot(deletedFilePath, bDir, aDir));
            }
        } // end checkDeleteFile

        /**
         * The path with its leading root path swapped for the other root's, not the same text
         * further in; a path that does not begin with the root stays as it is.
         */
        private String swapRoot(String path, RootDir from, RootDir to) {
            return path.startsWith(from.rootPath) ? to.rootPath + path.substring(from.rootPath.length()) : path;
        }

        /**
         *  Traverse through the source directory and synchronize recursively all sub directories
         */
        private void synchronizeAll(RootDir dir, String source, String destination) {
            // directoryLevel is a field shared by all pairs, raised and lowered around each
            // recursive call. The limit of 64 stops endless loops through linked directories.
            if (directoryLevel >= 64) {
            	  Log.write(3, getClass().getName(), "No synch for directory level " + directoryLevel + ", path: " + source);
            	  return;
            }

        	File[] fileSrcList = FileProcedures.getFile(source).listFiles();
            File[] fileDestList = FileProcedures.getFile(destination).listFiles();
            // Returns when either side cannot be listed, for example when it is missing or not a
            // directory. A subdirectory is created by the first loop before the recursion reaches
            // it.
            if (fileSrcList == null)
            	return;
            if (fileDestList == null) {
                return;
            }
            for (File fileSrc : fileSrcList) {
                if (!this.isIdentical(dir, fileSrc, fileDestList)) {
                    if (!ignoreFile(fileSrc.getName())) {
                    if (fileSrc.isDirectory()) {
                        this.synchOneDir(dir, source, destination, fileSrc.getName());
                    } else//no directory
                    {
                        this.synchOneFile(dir, source, destination, fileSrc.getName());
                    }
                }
                }
            }//f files

            // synchronize recursiv sub directories
            for (File fileSrc : fileSrcList) {
            	String name = fileSrc.getName();
            	String srcFile = FileProcedures.addDirName(source, name);
                String destFile = FileProcedures.addDirName(destination, name);
                if (fileSrc.isDirectory() && !ignoreFile(name)) {
                    directoryLevel = directoryLevel + 1;
                    this.synchronizeAll(dir, srcFile, destFile);
                    directoryLevel = directoryLevel - 1;
                }
            }
        } // end synchronize all
        
        /**
         * Names are compared in lower case, matching how ignoredFiles is filled.
         */
        private boolean ignoreFile(String fileName) {
            return ignoredFiles.contains(fileName.toLowerCase());
		}


		/**
         *  Delete source files, when not found in the destination directory, recursively through all sub directories
         */
        private void synchronizeDeleteInSrc(RootDir dir, String source, String destination) {
        	File[] fileSrcList = FileProcedures.getFile(source).listFiles();
            File[] fileDestList = FileProcedures.getFile(destination).listFiles();
            if (fileSrcList == null)
            	return;
            if (fileDestList == null) {
                return;
            }
            for (File fileSrc : fileSrcList) {
                // An entry of the source that has no entry of the same name in the destination is
                // deleted, whether it is a file or a directory, unless its name is ignored.
                if (!ignoreFile(fileSrc.getName()) && !this.isInDestList(dir, fileSrc, fileDestList)) {
                    this.deleteOneFile(source, destination, fileSrc.getName());
                    dir.deleteCounter = dir.deleteCounter + 1;
                }
            }//f files

            // synchronize sub directories
            for (File fileSrc : fileSrcList) {
            	String name = fileSrc.getName();
            	String srcFile = FileProcedures.addDirName(source, name);
                String destFile = FileProcedures.addDirName(destination, name);
                // Recursion also lists deleted directories, but their listFiles is null, so the
                // call returns at once.
                if (fileSrc.isDirectory() && !ignoreFile(name))
                    this.synchronizeDeleteInSrc(dir, srcFile, destFile);
            }
        } // end synchronize delete in source
        

        /**
         *  Check if the source file has an identical file in the destination list
         */
        private boolean isIdentical(RootDir dir, File fileSrc, File[] dest) {
        	boolean isIdentical = false;
        	if (fileSrc.isDirectory()) 
        		dir.checkDirCounter = dir.checkDirCounter + 1;
        	else
        		dir.checkFileCounter = dir.checkFileCounter + 1;
            String checkName = fileSrc.getName();
            for (int i = 0; i < dest.length && ! isIdentical; i++) {
                if (dest[i].getName().equals(checkName)) {
                    if (fileSrc.isDirectory()) {
                        isIdentical = true;
                        if (!isSameDate(dest[i], fileSrc)) {
                        	// forward changing for dest. directory
                        	long srcLastModified = fileSrc.lastModified();
                        	dest[i].setLastModified(srcLastModified);
                        }
                    } else {
                        if (dest[i].length() == fileSrc.length())
                            if (isSameDate(dest[i], fileSrc)) {
                                isIdentical = true;
                            }
                    }
                }
            }
            return isIdentical;
        } // end isIdentical

        /**
         *  Check if file is in destination list.
         */
        private boolean isInDestList(RootDir dir, File fileSrc, File[] dest) {
        	boolean isInDestList = false;
            String checkName = fileSrc.getName();
            for (int i = 0; i < dest.length && ! isInDestList; i++) {
                if (dest[i].getName().equals(checkName)) {
                    isInDestList = true;
                }
            }
            return isInDestList;
        } // end isInDestList

        private boolean isSameDate(File a, File b) {
            // A two second tolerance covers file systems that store modification times only to two
            // seconds.
            long diff = b.lastModified() - a.lastModified();
            if (diff < 0) diff = -1 * diff;
            if (diff < 2000)
                return true;
            else
                return false;
        } // end same date
        
        /**
         *  Copy the directory and keeps the modification date of the source directory by the destination directory 
         */
        private void synchOneDir(RootDir dir, String source, String destination, String fileName) {
        	String srcFile = FileProcedures.addDirName(source, fileName);
            String destFile = FileProcedures.addDirName(destination, fileName);
            // The parent dates are saved before the directory is made and restored after, so
            // creating a child does not make the parent look changed.
            long srcFileDate = FileProcedures.getFileDate(source);
            long srcDirDate = FileProcedures.getFileDate(srcFile);
            FileProcedures.makeDir(destFile);
            FileProcedures.setFileDate(destFile,srcDirDate);
            FileProcedures.setFileDate(destination,srcFileDate);
   			dir.copyDirCounter = dir.copyDirCounter + 1;
       } // end synchOneDir
        
        /**
         *  Copy the file and keeps the modification date of the source file by the destination file 
         */
        private void synchOneFile(RootDir dir, String source, String destination, String fileName) {
        	// copy newer file over the older one
        	String srcFile = FileProcedures.addDirName(source, fileName);
            String destFile = FileProcedures.addDirName(destination, fileName);
            long srcFileDate = FileProcedures.getFileDate(srcFile);
            long destFileDate = FileProcedures.getFileDate(destFile);
            // In two-way mode a destination that is newer or of equal date is copied back over the
            // source. In master/slave mode the source always wins.
            if (srcFileDate <= destFileDate && ! masterSlave) {
            	long srcDirDate = FileProcedures.getFileDate(source);
            	FileProcedures.copy(destFile, srcFile);
            	FileProcedures.setFileDate(srcFile, destFileDate);
                FileProcedures.setFileDate(source, srcDirDate);
            	Log.write(5, getClass().getName(), "copy to: " + srcFile);
            } else {
            	// The date is read from source but restored on destination, so the destination
            	// directory gets the source directory's date.
            	long destDirDate = FileProcedures.getFileDate(source);
            	FileProcedures.copy(srcFile, destFile);
            	FileProcedures.setFileDate(destFile, srcFileDate);
                FileProcedures.setFileDate(destination, destDirDate);
            	Log.write(5, getClass().getName(), "copy to: " + destFile);
            }
   			dir.copyFileCounter = dir.copyFileCounter + 1;
        } // end synchOneFile

        /**
         *  Deletes the file and keeps the date of the other directory  
         */
        private void deleteOneFile(String source, String destination, String fileName) {
        	// delete source file, the source directory gets the modification date of the destination directory
        	long destDate = FileProcedures.getFileDate(destination);
        	// After the delete the source directory is given the date of the destination
        	// directory, so both stay equal.
        	FileProcedures.delete(source, fileName);
        	FileProcedures.setFileDate(source, destDate);
        	Log.write(5, getClass().getName(), "delete: " + FileProcedures.addDirName(source, fileName));
        } // end deleteOneFile
        
        private void saveProperties() {
        	// No date is saved in master/slave mode, so lastSynch there only holds what an earlier
        	// two-way run stored.
        	if (masterSlave) return;
        	// Both roots get the same timestamp, and the file's modification time is set to it
        	// too.
        	long newDate = new Date().getTime();
            aDir.saveState(newDate);
            bDir.saveState(newDate);
        } // end saveProperties

    } // end private SynchPair

    private class RootDir {
    	private URL rootURL;
        private String rootPath = null;
        private long lastSynch;

        private int checkDirCounter = 0;
        private int checkFileCounter = 0;
        private int copyDirCounter = 0;
        private int copyFileCounter = 0;
        private int deleteCounter = 0;
        
        private RootDir(String initRootPath) {
            rootURL = FileProcedures.nameToUrl(initRootPath);
            // A missing root is created so it can be synchronized, and its URL is looked up again.
            if (rootURL == null) {
            	// if directory not exist, then make directory for sync check
            	FileProcedures.makeDir(initRootPath);
            	rootURL = FileProcedures.nameToUrl(initRootPath);
            }
            // On failure rootPath stays null, and synchronizeAll then skips the pair.
            try {
                if (rootURL != null) { 
                    rootPath = FileProcedures.urlToName(rootURL);
                	Log.write(4, getClass().getName(), "Root path: " + rootPath);
                	lastSynch = readPropFile();
                } else {
                	Log.write(4, getClass().getName(), "Root url for " + initRootPath + " is null");
                }
            } catch (Exception e) {
                // waiting for next directory root sync, when directory exists
            }
        } // end constructor RootDir

        private String getRootUrl() {
        	return rootURL.toExternalForm();
        }
        
        private boolean isAffected(URL urlObject) {
        	if (urlObject!= null) {
        		// The root itself or a URL below it matches, not a sibling whose name begins the same.
        		if ((urlObject.toExternalForm() + '/').startsWith(rootURL.toExternalForm() + '/')) {
        			Log.write(5, getClass().getName(), rootURL.toExternalForm() + " affects " + urlObject.toExternalForm());
        			return true;
                }
        	}
            return false;
        }
        
        private long readPropFile() {
            // Read property file, if file exists
            File propFile = FileProcedures.getFile(rootPath, PROP_FILE);
            // Returns 0 when the file, the "LastDate" key or a parsable number is missing; 0 means
            // no delete propagation.
            if (propFile.exists()) {
                try (FileInputStream inStream = new FileInputStream(propFile)) {
                    Properties synchProp = new Properties();
                    synchProp.load(inStream);
                    String dateStr = null;
                    dateStr = synchProp.getProperty("LastDate");
                    if (dateStr == null)
                        return 0;
                    else
                        return Long.parseLong(dateStr);
                } catch (Exception e) {
                    Log.write(2, getClass().getName(), "ini file error", e);
                }
            }
            return 0;
        } // end readPropFile
        
        private void saveState(long currentDate) {
            File propFile = FileProcedures.getFile(rootPath, PROP_FILE);
            try (FileOutputStream outStream = new FileOutputStream(propFile)) {
                try {
                    Properties synchProp = new Properties();
                    synchProp.setProperty("LastDate", "" + currentDate);
                    synchProp.store(outStream, "MaxCheckedDate"); // comment for the data
                } catch (Exception e) {
                    Log.write(2, getClass().getName(), "ini stream error", e);
                }
            } catch (Exception e) {
                Log.write(2, getClass().getName(), "ini write error", e);
            }
            propFile.setLastModified(currentDate);
        } // end saveState

		@Override
		public String toString() {
			return "RootDir [rootPath=" + rootPath + ", lastSynch=" + lastSynch + ", checkDirCounter=" + checkDirCounter
					+ ", checkFileCounter=" + checkFileCounter + ", copyDirCounter=" + copyDirCounter
					+ ", copyFileCounter=" + copyFileCounter + ", deleteCounter=" + deleteCounter + "]";
		}
    } // end private RootDir    

} // end FileSynch
