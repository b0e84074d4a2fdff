/*
 * Holds a search as a list of OR-groups, each a SearchParamOr. A rubric matches only if every
 * group matches, and hasData is true when any group holds data. isNewSearch and isAdditionalSearch
 * compare this search with an earlier one group by group. getAllHighLights collects the match
 * ranges of every search string for highlighting.
 */
package ch.steph.reputil;

import ch.steph.repdata.Rubric;
import ch.steph.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Suchparameter: alle OR-Gruppen muessen zutreffen (UND),
 * eine OR-Gruppe trifft zu, wenn einer ihrer Suchtexte zutrifft.
 */
public class SearchParam implements Serializable {
  private static final long serialVersionUID = 1L;
  
  /**
   * The search text as the user typed it; it is used only in toString here.
   */
  public String userSearchString;
  private List<SearchParamOr> searchParamOrList;
  
  public SearchParam(String userSearchString, List<SearchParamOr> searchParamOrList) {
    this.userSearchString = userSearchString;
    this.searchParamOrList = searchParamOrList;
  }
  
  /**
   * @param rub : rubric to search in
   * @return checks if rubrik contains search String (res=true) or not (res=false)
  */
  public boolean matches(boolean caseSensitive, Rubric rub) {
    
    // Stops at the first group that fails. An empty list matches every rubric.
    for (SearchParamOr searchParamOr : searchParamOrList) {
      if (! searchParamOr.matches(caseSensitive, rub)) {
        return false;
      }
    }
    return true;
  }
  
  public boolean hasData() {
    // A null or empty list means there is nothing to search for.
    if (searchParamOrList == null) {
      return false;
    }
    if (searchParamOrList.size() == 0) {
      return false;
    }
    
    for (SearchParamOr searchParamOr : searchParamOrList) {
      if (searchParamOr.hasData()) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Ranges are gathered group by group in list order without merging, so overlapping matches of
   * different strings appear more than once.
   */
  public List<SearchHighlighter.HighLight> getAllHighLights(String text) {
    List<SearchHighlighter.HighLight> highLightList = new ArrayList<>();
    for (SearchParamOr searchParamOr : searchParamOrList) {
      for (SearchString searchString : searchParamOr.searchStrings) {
        highLightList.addAll(searchString.getAllHighLights(text));
      }
    }
    return highLightList;
  }

  public boolean isNewSearch(SearchParam searchParam) {
    if (searchParam == null) {
      return true;
    }
    // Only an argument with more groups than this search counts as new by size. For example, an
    // argument with 3 groups against these 2 is new, while an argument with 1 group against these
    // 2 compares just the first group below.
    if (searchParam.searchParamOrList.size() != searchParamOrList.size()) {
      if (searchParam.searchParamOrList.size() > searchParamOrList.size()) {
        Log.write(4, this.getClass().getName(), "new search with: " + toString());
        return true;  // lesser strings entered --> new search
      }
    }
    for (int i = 0; (i < searchParamOrList.size() &&
        i < searchParam.searchParamOrList.size()); i++) {
      if (searchParamOrList.get(i).isNewSearch(searchParam.searchParamOrList.get(i))) {
        Log.write(4, this.getClass().getName(), "new search with: " + toString());
        return true;
      }
    }
    return false;
  }
  
  public boolean isAdditionalSearch(SearchParam searchParam) {
    if (searchParam == null) {
      return true;
    }
    if (searchParam.searchParamOrList.size() != searchParamOrList.size()) {
      return true;  // different number of strings entered
    }
    for (int i = 0; (i < searchParamOrList.size()); i++) {
      // Compares with SearchParamOr.equals, so any change in a group's strings, their order
      // included, counts as different.
      if ( ! searchParamOrList.get(i).equals(searchParam.searchParamOrList.get(i))) {
        return true;
      }
    }
    return false;
  }
  
  @Override
  public String toString() {
    return "SearchParam [userSearchString=" + userSearchString + ", searchStrings=" + searchParamOrList + "]";
  }
}
