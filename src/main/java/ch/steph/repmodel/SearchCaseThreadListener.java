package ch.steph.repmodel;

/**
 * Called once when a case search has finished.
 */
public interface SearchCaseThreadListener {
	/**
	 * inform that search is done
	 */
	public void searchDone();
}
