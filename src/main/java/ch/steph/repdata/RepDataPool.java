/*
 * Keeps one shared pool of repertory data objects in a memory cache keyed by the decimal repertory
 * index, with a one-entry shortcut (lastRepIndex/lastRepData) checked before the cache. Lookups
 * try the shortcut, then the cache, then build a new RepData and pass it to a RepDataLoader.
 * getRepHeader only constructs the loader, while getRepFile also calls loadRepData and blocks
 * until it returns. An OutOfMemoryError during loading marks the object with a memory-exception
 * flag and caches it, so later calls return it without loading again. loadAllRep runs getRepFile
 * for indexes 1 to 43 on a background thread, showing progress in the main frame and notifying
 * listeners at the end.
 */
package ch.steph.repdata;

import ch.steph.apputil.User;
import ch.steph.repui.InputAll;
import ch.steph.repui.RepMainFrame;
import ch.steph.util.Log;
import ch.steph.util.MemCache;
import ch.steph.util.TimeProbe;

public class RepDataPool{
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static RepDataPool instance = null;
    
    /**
     * Set only after the background loop in loadAllRep ends, whether it ran through or was
     * stopped; once true, loadAllRep returns at once.
     */
    private boolean  allRepLoaded = false;
        
    private MemCache repCache; 
    
    /**
     * lastRepIndex and lastRepData are always set together. The negative values written to
     * lastRepIndex are never passed by loadAllRep, so the shortcut misses until a load succeeds.
     */
    private int lastRepIndex;
    private RepData lastRepData;
     
    private RepDataPool(){
        repCache = MemCache.getInstance(MemCache.CacheType.REP);
        lastRepIndex= -179;
        lastRepData = null;
    }
    
    public static RepDataPool getInstance(){
        if (instance == null){
            instance = new RepDataPool();
        }
        return instance;
    }

    /**
     * Returns a RepData without calling loadRepData. It is null only if both the cache lookup and
     * the construction fail.
     */
    public RepData getRepHeader(int repIndex){
        String index = Integer.toString(repIndex);
        RepData  data = null;
        if (repIndex == lastRepIndex){
            data = lastRepData;
        }
        if (data == null){
            try{
                data =(RepData) repCache.get(index);
                if (data != null){
                    lastRepData = data;
                    lastRepIndex = repIndex;
                }
            }catch(Exception e){
                Log.write(2, this.getClass().getName(), "getRepHeader " + repIndex);
            }
        }
        // The object is cached after only the RepDataLoader constructor has run. getRepFile later
        // finds it and, if isOk() is false, completes it in its else branch.
        if (data == null){
            try{
                data = new RepData(repIndex);
                new RepDataLoader(data);
                repCache.put(index, data);
                lastRepData = data;
                lastRepIndex = repIndex;
            }catch(Exception e){
                Log.write(2, this.getClass().getName(), "getRepHeader " + repIndex);
            }
        }        
        return data;        
    }
    
    public RepData getRepFile(int repIndex){  //blocks until loaded/found
        return getRepFile(repIndex, null, null);
    }
    /**
     * Try to get instance from cache if not successful load from file.
     * @param repIndex
     * @param timer if not null then the loading parts are measured
     * @param repTitle
     * @return
     */
    private RepData getRepFile(int repIndex, TimeProbe timer, String repTitle){  //blocks until loaded
        TimeProbe subTimer = null;
        String index = Integer.toString(repIndex);
        RepData  data = null;
        // A shortcut hit that is not ok leaves data non-null, so the cache lookup is skipped and
        // the code goes straight to the partial-load branch.
        if (repIndex == lastRepIndex){
            data = lastRepData;
            if (data.isOk()){
                return data;
            }
        }
        if (data == null){
            try{
                data =(RepData) repCache.get(index);
                if (data != null){
                    lastRepData = data;
                    lastRepIndex = repIndex;
                    if (data.isOk()){
                        return data;
                    }
                }
            }catch(Exception e){
                Log.write(2, this.getClass().getName(), "getRepFile load all " + repIndex, e);
            }
        }
        
        if (data == null){
            try{
                // The shortcut is cleared before loading, so a parallel getRepFile call on the
                // same index does not return the half-filled object from the shortcut.
                data = new RepData(repIndex);
                
                //set repdata invalid for duration of loading
                lastRepIndex = -173;lastRepData = null;
                
                RepDataLoader loader = new RepDataLoader(data);
                if (timer != null){
                    timer.partEnds(1, "Load start ");
                }
                // subTimer is always null here; only the outer timer records the "Load start" and
                // "Load full" parts.
                loader.loadRepData(subTimer);
                if (timer != null){
                    timer.partEnds(1000, "Load full ");
                }
                repCache.put(index, data);
                
                //set repdata valid after cached
                lastRepData = data; lastRepIndex = repIndex;    
            }catch(OutOfMemoryError oom){
                // Partial rubric data is dropped and the object is flagged and cached. Later calls
                // return it at the isMemoryException check. The shortcut stays cleared.
                data.setFileRubrics(null);
                data.setLoadingInRepDataLoader(false);                                        
                data.setMemoryException(true);                    
                data.setReadCompleteRubrics(null);
                try{repCache.put(index, data);}catch(Exception e2){}
                Log.write(2, this.getClass().getName(), "Memory exception while loading: " + data.getRepTitle());    
            }catch(Exception e){
                Log.write(2, this.getClass().getName(), "getRepFile load all " + repIndex, e);
            }
        }else{   
            //only rubric data available
            if (data.isMemoryException()){
                return data;
            }
            if (data.isOk()){
                return data;
            }
            // This branch is reached for an object that is neither ok nor marked as a memory
            // failure. It is re-cached and put back in the shortcut only when loadRepData returns
            // true. Otherwise the incomplete object is returned and the shortcut stays empty.
            lastRepIndex = -173; lastRepData = null;
            RepDataLoader loader = new RepDataLoader(data);
            try{
                if (timer != null){
                    timer.partEnds(1, "Load start ");
                }
                if (loader.loadRepData(subTimer)){
                    if (timer != null){
                        timer.partEnds(1000, "Load body ");
                    }
                    repCache.put(index, data);
                    lastRepData = data; lastRepIndex = repIndex;
                }                            
            }catch(OutOfMemoryError oom){
                data.setFileRubrics(null);
                data.setLoadingInRepDataLoader(false);                                        
                data.setMemoryException(true);                    
                try{repCache.put(index, data);}catch(Exception e2){}
                Log.write(2, this.getClass().getName(), "Memory exception while loading: " + data.getRepTitle());    
            }catch(Exception e){
                Log.write(2, this.getClass().getName(), "getRepFile load data " + repIndex, e);
            }
        }        
        return data;        
    }

    /**
     * Remove from Cache.
     * @param repIndex
     */
    public void removeRepFile(int repIndex){
        // The key is built the same way as in getRepFile, e.g. index 7 gives key "7".
        String index = Integer.toString(repIndex);
        if (repCache.containsKey(index)){
            Log.write(4, this.getClass().getName(), "remove rep " + repIndex);
            repCache.delete(index);
        }
        // Clearing the shortcut too keeps getRepFile from returning the removed object.
        if (lastRepIndex == repIndex){lastRepIndex = -173; lastRepData = null;}            
    }    
    
    /**
     * Loads repertory in foreground.
     * @param repIndex
     */
    public void reloadRepFile(int repIndex){
        // Removal must come first, so getRepFile takes the full load path.
        removeRepFile(repIndex);
        getRepFile(repIndex);
    }
    
    
    /**
     * Checks the memory of the repertory cache.
     */
    public void checkMemory(){
        repCache.checkMemory();
    }    

    Thread loaderThread = null;
    /**
     * Loads all Repertories in background in a single Thread.
     * </br>Returns at once if all are already loaded.
     */
    public void loadAllRep(final InputAll inputAll){
        // When everything is already loaded, listeners are notified at once on the caller's
        // thread.
        if (allRepLoaded){
            RepMainFrame.getRepInstance().setWaitingEnd();
            if (inputAll != null){
                inputAll.repLoadDone();
            }
            return;
        }
        
        // Each call starts a new thread; loaderThread refers only to the most recent one and is
        // set back to null when that thread ends.
        loaderThread = new Thread(){public void run(){
            try{
                TimeProbe  timer = new TimeProbe();
                String[] titles = User.instance().getRepTitles(false);
                // Index 0 is skipped, as are null or empty titles. A title "A - B" is shown as
                // "B"; a title starting with " - " keeps its text, since pos must be greater than
                // 0.
                for (int fileIndex=1; fileIndex < 44; fileIndex++){
                    if (titles[fileIndex] != null && titles[fileIndex].length() > 0){
                        String title = titles[fileIndex];
                        int pos = title.indexOf(" - ");
                        if (pos > 0){
                            title = title.substring(pos + 3);
                        }
                        // A true result stops the loop, and allRepLoaded is still set, so
                        // remaining repertories load on demand later.
                        boolean end = RepMainFrame.getRepInstance().setWaitingTextDoExit("Lade - " + title);
                        if (end){break;}
                        getRepFile(fileIndex, timer, title);
                    }
                }                    
                allRepLoaded = true;    
                Log.write(5, this.getClass().getName(), "All Repertories done" + timer.getLogString());
            }catch(Exception e){
                Log.write(3, this.getClass().getName(), "Problem while loading Repertories", e);
            }finally{
                // Runs after success, a stop or an exception, so the waiting state always ends.
                RepMainFrame.getRepInstance().repLoadDone();
                if (inputAll != null){
                    inputAll.repLoadDone();
                }
                loaderThread = null;
            }
        }};
        loaderThread.start();
    }    
    
}
