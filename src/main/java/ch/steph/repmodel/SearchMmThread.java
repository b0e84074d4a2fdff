package ch.steph.repmodel;

import ch.steph.repdata.SearchMmOneResult;
import ch.steph.reputil.MmUtil;
import ch.steph.util.Log;
import ch.steph.util.TimeProbe;

import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * search the medi documents of a MM for the words of the search string
 */
public class SearchMmThread implements Runnable {
	private Thread runningThread;

	/**
	 * Set false by stopSearch; the loop checks it once per medi, so the current document is still
	 * finished.
	 */
	private boolean runThread;                  // boolean to check supervise the running thread
	private int actMm;                          // index of the MM to search
	private int actMedi;                        // index of the medi the search starts with
	private SearchMmThreadListener listener;    // receives the results and the progress
	private MmMediListModel   mediList;         // list of the medis to search
	private String searchString;

	/**
	 * create and start a new thread for the case search in the MM
	 */
	public SearchMmThread (int actMm, int actMedi, MmMediListModel mediList,
			String searchString, SearchMmThreadListener listener) {
		Log.write (5, this.getClass().getName(),"start searching: " +searchString);
		this.actMm = actMm;
		this.actMedi = actMedi;
		this.mediList = mediList;
		this.searchString = searchString;
		this.listener = listener;
		runThread = true;
		runningThread = new Thread (this , "search MM"); //$NON-NLS-1$
		runningThread.start();
	}

	/**
	 * stop the running thread
	 */
	public void stopSearch() {
		runThread = false;
	}

	@Override
	public void run() {
		// Starting at -1 lets the loop run once before mediIndex can equal actMedi.
		int mediIndex = -1;
		TimeProbe tp = new TimeProbe();

		try {
			String [] searchKeys = searchString.toLowerCase().split(" "); //$NON-NLS-1$
			// space in text is _ instead of a space
			for (int i = 0; i < searchKeys.length; i++) {
				// Keys are split at blanks, so "_" stands for a blank inside one key, e.g.
				// "red_face" searches "red face".
				searchKeys[i] = searchKeys[i].replace("_", " "); //$NON-NLS-1$  //$NON-NLS-2$
			}
			// search all medis, starting with the actual one
			while  (mediIndex != actMedi && runThread) {
				if (mediIndex < 0)
					mediIndex = actMedi;

				URL url = MmUtil.getUrlHtmMed(actMm, mediList.getMediByIndex(mediIndex), false);  // url to read from
				tp.partEnds(10, "get URL"); //$NON-NLS-1$

				String htmlSourceDocument = null;
				if (!url.getFile().endsWith(".pdf")) { // pdf files are not searched
					htmlSourceDocument = new GetDocumentText(url).getDocumentText();
					searchInActDocument(htmlSourceDocument.toLowerCase(), mediList.getMediByIndex(mediIndex), searchKeys);
				}

				tp.partEnds(20, "search done"); //$NON-NLS-1$
				listener.searchInMedi(mediIndex);                 // medi was searched

				mediIndex++;
				if (mediIndex >= mediList.getSize())          // last Medi searched, start with first
					mediIndex = 0;
			}
		}
		catch	(Exception e) {
			Log.write (3, this.getClass().getName(),"Proble searching: " +searchString, e);
		}
		runThread = false;
		listener.searchDone();                              // search complete
		Log.write (5, this.getClass().getName(),"search done " +tp.getLogString()); //$NON-NLS-1$
	}

	private void searchInActDocument (String sourceDocument, String medi, String [] searchKeys) {
		if (sourceDocument != null && sourceDocument.length() > 0) {
			int where = -1;
			ArrayList<SearchMmOneResult> searchList = new ArrayList<SearchMmOneResult>();
			try {
				for (int i = 0; i < searchKeys.length; i++) {
					where = searchKeys[i].isEmpty() ? -1 : sourceDocument.indexOf(searchKeys[i], 0);
					while (where >= 0) {
						// Every occurrence of every key is reported, including overlapping ones,
						// since the search restarts one character later.
						searchList.add(new SearchMmOneResult (medi, where, searchKeys[i].length(), 0));
						where = sourceDocument.indexOf(searchKeys[i], where+1);
					}
				}
				if (searchList.size() > 0) {   // there are results, sort and send
					// Results of all keys are sent in document order, not grouped by key.
					searchList.sort(Comparator.comparingInt(SearchMmOneResult::getWhere));
					for (SearchMmOneResult actResult : searchList) {
						listener.searchResult(actResult);
					}
				}
			} catch (Exception e) {
				Log.write (5, this.getClass().getName(),"searchInActDocument ", e); //$NON-NLS-1$
			}
		}
	  }
}
