package ch.steph.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Collects per-part run times between partEnds calls, measured by wall clock in ms.
 */
public class TimeProbe implements Serializable {
    private static final long serialVersionUID = -2949287848978535975L;
    private long startTime;
    private long lastTime;
    private long waitedUntilTime;
    private long waitingTime;
    private long waitCounter;
    private Hashtable<Integer,TimeEntry> entries = new Hashtable<Integer,TimeEntry>();

    /** initialises the TimeProbe */
    public TimeProbe() {
        startTime = new Date().getTime();
        lastTime = startTime;
        waitedUntilTime = startTime;
        waitingTime = 0;
        waitCounter = 0;
    }

    /** Each call of this method registers the time from the previous call of this method and store that in a Hashtable.
     * The count, sum, max and min time of the entry will be updated
     * @param sorter the sorter for the list of entries
     * @param entryDescription the description that will be displayed in the log string
     */
    public void partEnds(int sorter, String entryDescription) {
        Integer key = sorter;
        // Only the first description given for a sorter is kept. The cut to 30 chars keeps the
        // padding in getLogString within its space literal.
        entryDescription = entryDescription.length() > 30 ? entryDescription.substring(0,30) : entryDescription;
        TimeEntry entry;
        if(entries.containsKey(key)) {
            entry = entries.get(key);
        }
        else {
            entry = new TimeEntry(sorter, entryDescription);
            entries.put(key,entry);
        }
        entry.count++;
        long actTime = new Date().getTime();
        // Measured from the previous partEnds, from construction, or from where a wait moved
        // lastTime.
        long runTime = actTime - lastTime;
        lastTime = actTime;
        entry.sum += runTime;
        if(runTime < entry.min) {
            entry.min = runTime;
        }
        if(runTime > entry.max) {
            entry.max = runTime;
        }
    }

    /**<p>Advances the target time by the given time in millisecond and, if the target time has not been reached yet,
     * waits until it has been reached or receives a interrupt. The waited time will be added to the total
     * waiting time. This statistics values will be part of the log string.
     * If the target time is already reached, the methode does not wait.
     *<p>Therefore you can schedule a start of a part of the process by calling this method a couple of calls prior.
     */
    public void waitSinceLastTime(long waitTime) {
        long actTime = new Date().getTime();
        // The target grows from startTime by each waitTime regardless of the actual time. Three
        // calls with 100 aim at start+100, +200 and +300, and a call made after its target does
        // not wait.
        waitedUntilTime = waitedUntilTime + waitTime;
        if(actTime < waitedUntilTime) {
            long runTime = waitedUntilTime - actTime;
            try {
                // An interrupt ends the sleep early, but the full planned runTime is still counted
                // below.
                Thread.sleep(runTime);
            } catch (InterruptedException e) {
            }
            waitCounter++;
            // Moving lastTime past the wait keeps the waited time out of the next part's runTime.
            lastTime = lastTime + runTime;
            waitingTime = waitingTime + runTime;
        }
    }

    /** @return a line separated log string containing the statistics about the parts between the partEnds calls */
    public String getLogString() {
        if(entries.size() == 0) {
            // With entries present, the overall time ends at the last partEnds rather than now.
            lastTime = new Date().getTime(); // no part registered since creation
        }
        StringBuilder sb = new StringBuilder(" Overall time: "+ (lastTime-startTime) + "ms");
        if(waitingTime > 0) {
            sb.append(", waited " + waitCounter + " times, waiting time: " + waitingTime + "ms, running time: " + (lastTime-startTime-waitingTime) + "ms");
        }
        List<Integer> keys =  new ArrayList<Integer>(entries.keySet());
        Collections.sort(keys);
        Iterator<Integer> it = keys.iterator();
        int longestEntryDescription = 0;
        while(it.hasNext()) {
            TimeEntry entry = entries.get(it.next());
            if(entry.description.length() > longestEntryDescription) {
                longestEntryDescription = entry.description.length();
            }
        }
        for(Integer key : keys) {
            TimeEntry entry = entries.get(key);
            // Pads to one more than the longest description. Longest 12 and this one 5 give 8
            // spaces.
            String spaces = "                               ".substring(0,longestEntryDescription+1-entry.description.length());
            sb.append("\n").append(entry.description).append(spaces).append(": ").append(entry.count);
            // count is at least 1 because an entry is created only in partEnds, which increments
            // it. avg is truncated by integer division.
            sb.append(" times avg: ").append(entry.sum/entry.count).append("ms, max: ").append(entry.max).append("ms, min: ").append(entry.min).append("ms, all: ").append(entry.sum).append("ms");
        }
        return sb.toString();
    }

    /** @return the time since initialisation in ms*/
    public long getTimeSinceStart() {
        return new Date().getTime() - startTime;
    }

    /** The statistics values for an entry of one part run
     */
    protected static class TimeEntry {
        int sorter;
        String description;
        int count;
        long sum;
        long max;
        long min;
        TimeEntry(int sorter, String description) {
            this.sorter=sorter;
            this.description=description;
            count=0;
            sum=0;
            max=0;
            // MAX_VALUE so that the first run always sets min.
            min=Long.MAX_VALUE;
        }
    }
}
