/*
 * Callbacks from the MM search thread: position-sorted matches for each document, each searched
 * medi index, then one completion call, all made on that thread.
 */
package ch.steph.repmodel;

import ch.steph.repdata.SearchMmOneResult;

public interface SearchMmThreadListener {
	public void searchResult (SearchMmOneResult result);
	public void searchInMedi (int mediIndex);
	public void searchDone();
}
