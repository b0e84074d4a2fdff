/*
 * Runs a hierarchical search over the rubrics of one repertory file, limited to a start level and
 * a root rubric, and keeps the matches in a SearchResult. searchWithString decides whether a query
 * needs a fresh scan or only narrows the current results, then runs searchValues synchronously on
 * the calling thread. searchValues does one full scan through runFirst and then re-filters the
 * results through runWhile for as long as the parameter keeps changing. The running flag, runCount
 * and runText are progress state that stopThreads clears and the getters expose, and
 * getHierarchicWithChildren and getRubricFromResult are separate lookups over the file and the
 * current results.
 */
package ch.steph.rep;

import ch.steph.apputil.StringResource;
import ch.steph.apputil.User;
import ch.steph.repdata.RepData;
import ch.steph.repdata.RepDataPool;
import ch.steph.repdata.Rubric;
import ch.steph.reputil.SearchParam;
import ch.steph.reputil.SearchUtil;
import ch.steph.util.Log;
import ch.steph.util.TimeProbe;

import java.io.Serializable;
import java.util.Vector;

public class SearcherTree implements SearcherInterface, Serializable {
   private static final long serialVersionUID = 1L;
   private int repIndex;
   private boolean running;
   /**
    * Set to -1 by initForNewSearch while no scan has run; getRunCount reports that as 0.
    */
   private int runCount;
   private String runText;
   private SearchResult results;
   private SearchParam searchParam;
   /**
    * Set whenever searchParam is replaced; searchValues keeps re-filtering only while a pass finds
    * it set.
    */
   private boolean searchParamChanged;
   private int actLevel;
   /**
    * Level of the last full scan; a query for a different root level forces a new scan in
    * searchWithString.
    */
   private int startLevel;
   private Rubric actRoot;
   /**
    * False until runFirst has finished once for the current query, so searchValues knows whether a
    * full scan is still needed.
    */
   private boolean firstDone;

   /**
    * Starts idle with an empty result set and no query.
    */
   public SearcherTree(int repFileIndex, int searchType) {
      Log.write(5, this.getClass().getName(), "start");
      this.repIndex = repFileIndex;
      this.running = false;
      this.initForNewSearch();

   }

   public SearchParam getSearchParam() {
      return this.searchParam;
   }

   /**
    * The result object is replaced only when it is missing or non-empty, so an already empty
    * SearchResult is reused; the new one is built with the null parameter cleared just above.
    */
   private void initForNewSearch() {
      this.searchParam = null;
      this.runCount = -1;
      this.runText = null;
      this.actRoot = null;
      this.firstDone = false;
      if (this.results == null || this.results.size() > 0) {
         this.results = new SearchResult(this.searchParam);
      }

   }

   /**
    * Always refused here; only the variant with a level and root rubric is supported.
    */
   public boolean searchWithString(String search) {
      Log.write(2, this.getClass().getName(), "simple SearchString NOT supported in hierarchical search");
      return false;
   }

   /**
    * Returns true only when the search ran in this call or an empty query at level 0 stopped the
    * search; it returns false for a null query, for a query that changes nothing and while another
    * run is active.
    */
   public boolean searchWithString(int root, String search, Rubric rubric) {
      TimeProbe tp = new TimeProbe();
      Log.write(4, this.getClass().getName(), "searchWithString '" + search + "', level: " + root);
      if (search != null) {
         SearchParam sp = SearchUtil.getSearchStrings(search);
         // An empty query at level 0 just clears everything, leaving an empty result list.
         if (!sp.hasData() && root == 0) {
            this.stopThreads();
            return true;
         }

         boolean doit = false;
         // A different level, or a query that isNewSearch reports as new, resets state through
         // stopThreads, so firstDone is false and searchValues will rescan the file.
         if (root != this.startLevel) {
            this.stopThreads();
            doit = true;
         } else if (sp.isNewSearch(this.searchParam)) {
            this.stopThreads();
            doit = true;
         }

         // A query that only extends the current one keeps firstDone, so searchValues runs just
         // runWhile over the existing results.
         if (doit || sp.isAdditionalSearch(this.searchParam)) {
            this.actLevel = root;
            this.actRoot = rubric;
            this.searchParam = sp;
            this.searchParamChanged = true;
            // While a run is active, the new parameter and flag set above are left for the active
            // loop in searchValues to pick up instead of starting a second run.
            if (!this.running) {
               this.running = true;
               this.searchValues();
               this.running = false;
               Log.write(4, this.getClass().getName(), "end searchWithString, results: " + this.results.size() + ", time: " + tp.getLogString());
               return true;
            }
         }
      }

      return false;
   }

   public boolean loadWithValue(String[] entries, String name, char type, String value1) {
      Log.write(2, this.getClass().getName(), "loadWithValue NOT supported in hierarchical search");
      return false;
   }

   /**
    * Swaps in a refined query during an active search; it returns false when idle, without a
    * query, for null input or for a query counted as new, and true otherwise, including a query
    * with no data, which leaves the parameter unchanged.
    */
   public boolean changeSearchString(String search) {
      if (!this.running) {
         return false;
      } else if (this.searchParam == null) {
         return false;
      } else if (search == null) {
         return false;
      } else {
         SearchParam sp = SearchUtil.getSearchStrings(search);
         if (sp.isNewSearch(this.searchParam)) {
            return false;
         } else {
            if (sp.hasData()) {
               if (!this.running) {
                  return false;
               }

               this.searchParam = sp;
               this.searchParamChanged = true;
            }

            return true;
         }
      }
   }

   /**
    * Clearing running makes the loops in runFirst and runWhile stop at their next check; the short
    * sleep gives a run on another thread time to notice before initForNewSearch resets the state.
    */
   public void stopThreads() {
      if (this.running) {
         this.running = false;

         try {
            Thread.sleep(20L);
         } catch (InterruptedException ignored) {
         }
      }

      this.initForNewSearch();
   }

   /**
    * An exception in one pass is logged and the loop goes on; the loop ends once a pass finds no
    * new parameter or running has been cleared.
    */
   private void searchValues() {
      try {
         if (!this.firstDone) {
            try {
               this.searchParamChanged = false;
               this.runFirst();
            } catch (Exception e) {
               Log.write(2, this.getClass().getName(), "search thread first: " + this.searchParam.userSearchString + ". results: " + this.results.size(), e);
            }
         }

         while(this.running) {
            if (!this.searchParamChanged) {
               return;
            }

            this.searchParamChanged = false;

            try {
               this.runWhile();
            } catch (Exception e) {
               Log.write(2, this.getClass().getName(), "search thread while: " + this.searchParam.userSearchString + ". results: " + this.results.size(), e);
            }
         }
      } catch (Exception e) {
         Log.write(2, this.getClass().getName(), "searchValues", e);
      }

   }

   /**
    * Scans the file from startLevel under the root rubric and collects every match, with load
    * value 0 set on each.
    */
   private void runFirst() {
      this.startLevel = this.actLevel;
      Rubric root = this.actRoot;
      this.results = new SearchResult(this.searchParam);
      this.runCount = 0;
      RepData dat = RepDataPool.getInstance().getRepFile(this.repIndex);
      // Rubrics flagged as changed are kept only when the user property UseChangedRep, true by
      // default, allows them.
      boolean loadChanged = User.instance().getProperty("UseChangedRep", true);
      if (dat.resetGetNextRubric()) {
         Rubric rub = dat.readNextGetOriginalRubricFromLevel(this.startLevel, root);
         this.runText = StringResource.getString("search_load");
         for(; rub != null && this.running; rub = dat.readNextGetOriginalRubricFromLevel(this.startLevel, root)) {
            if (this.searchParam.matches(false, rub)) {
               rub.setLoadValue(0);
               if (loadChanged || !rub.isChanged()) {
                  this.results.add(rub);
                  // Updated per match so a progress display sees the count grow during the scan.
                  this.runCount = this.results.size();
               }
            }
         }

         this.runCount = this.results.size();
         this.runText = StringResource.getString("search_ok");
      }

      // Set even when resetGetNextRubric fails and the results stay empty.
      this.firstDone = true;
   }

   /**
    * Re-filters the current results with the new parameter instead of rescanning the file, so a
    * refinement can only drop rubrics.
    */
   private void runWhile() {
      SearchResult newResults = new SearchResult(this.searchParam);

      for(int i = 0; i < this.results.size() && this.running; ++i) {
         Rubric rub = this.results.getByRubricIndex(i);
         if (this.searchParam.matches(false, rub)) {
            newResults.add(rub);
            // Progress estimate of what may remain: with 100 results, at i = 40 with 10 kept it
            // shows 100 - 40 + 10 = 70.
            this.runCount = this.results.size() - i + newResults.size();
            this.runText = StringResource.getString("search_search");
         }
      }

      // A pass stopped part way leaves the previous results in place.
      if (this.running) {
         this.results = newResults;
         this.runCount = this.results.size();
         this.runText = StringResource.getString("search_ok");
      }

   }

   /**
    * Walks the whole file and collects each rubric that isInRootOf places under the given rubric;
    * it returns null when the file cannot be reset and an empty vector when nothing matches.
    */
   public Vector<Rubric> getHierarchicWithChildren(Rubric rubric) {
      Vector<Rubric> result = null;
      RepData dat = RepDataPool.getInstance().getRepFile(this.repIndex);
      if (dat.resetGetNextRubric()) {
         Log.write(4, this.getClass().getName(), "start loading with: " + rubric.getRubricKeyWithChangedExtension());
         result = new Vector<>();
         Rubric testRub = dat.getNextRubric();

         do {
            if (testRub == null) {
               Log.write(4, this.getClass().getName(), "end loading with: " + rubric.getRubricKeyWithChangedExtension() + ". result: " + result.size());
               break;
            }

            if (rubric.isInRootOf(testRub)) {
               result.add(testRub);
            }

            testRub = dat.getNextRubric();
         } while(true);
      }

      return result;
   }

   public boolean isRunning() {
      return this.running;
   }

   public int getRunCount() {
      return this.runCount <= 0 ? 0 : this.runCount;
   }

   public String getRunText() {
      return this.runText;
   }

   public SearchResult getSearchResult() {
      return this.results;
   }

   /**
    * Linear search by key with changed extension; null when there are no results or no rubric
    * matches.
    */
   public Rubric getRubricFromResult(String key) {
      Rubric result = null;
      if (this.results != null) {
         for(int i = 0; i < this.results.size(); ++i) {
            result = this.results.getByRubricIndex(i);
            if (result != null && result.getRubricKeyWithChangedExtension().equals(key)) {
               return result;
            }
         }
      }

      return null;
   }
}
