/*
 * Holds one OR-group of search strings. It matches when any string matches, so an empty group
 * never matches, and it has data when any string has data. Its isNewSearch and isAdditionalSearch
 * mirror SearchParam one level down, using SearchString.isNotOnlyAdded and equals pairwise. Here
 * the size rule is reversed: the argument having fewer strings is what counts as new.
 */
package ch.steph.reputil;

import ch.steph.repdata.Rubric;

import java.io.Serializable;
import java.util.List;

class SearchParamOr implements Serializable {
  private static final long serialVersionUID = 1L;
    
  /**
   * Package-visible because SearchParam.getAllHighLights reads it directly.
   */
  List<SearchString> searchStrings;
  
  public SearchParamOr(List<SearchString> searchStrings) {
    this.searchStrings = searchStrings;
  }
  
  /**
   * @param rub : rubric to search in
   * @return checks if rubrik contains search String (res=true) or not (res=false)
  */
  public boolean matches(boolean caseSensitive, Rubric rub) {
    for (SearchString searchString : searchStrings) {
      if (searchString.matches(caseSensitive, rub)) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * @return true if has one or more search strings with data
   */
  public boolean hasData() {
    for (SearchString searchString : searchStrings) {
      if (searchString.hasData()) {
        return true;
      }
    }
    return false;
  }
  
  public boolean isNewSearch(SearchParamOr searchParamOr) {
    if (searchParamOr == null) {
      return true;
    }
    if (searchParamOr.searchStrings.size() != searchStrings.size()) {
      // Example: an argument with 1 string against these 2 is new, while an argument with 3
      // strings against these 2 compares only the first two pairs below.
      if (searchParamOr.searchStrings.size() < searchStrings.size()) {
        return true; 
      }
    }
    for (int i = 0; (i < searchStrings.size() &&
        i < searchParamOr.searchStrings.size()); i++) {
      // The first pair for which isNotOnlyAdded holds makes the whole group a new search.
      if (searchStrings.get(i).isNotOnlyAdded(searchParamOr.searchStrings.get(i))) {
        return true;
      }
    }
    return false;
  }
  
  public boolean isAdditionalSearch(SearchParamOr searchParamOr) {
    if (searchParamOr == null) {
      return true;
    }
    if (searchParamOr.searchStrings.size() != searchStrings.size()) {
      return true;  // different number of strings entered
    }
    for (int i = 0; (i < searchStrings.size()); i++) {
      if ( ! searchStrings.get(i).equals(searchParamOr.searchStrings.get(i))) {
        return true;
      }
    }
    return false;
  }
  
  @Override
  public String toString() {
    return "SearchParamOr [searchStrings=" + searchStrings + "]";
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    SearchParamOr other = (SearchParamOr) obj;
    // Two null lists are equal. Otherwise the lists must have the same size and equal strings at
    // each position, so order matters.
    if (searchStrings == null) {
      if (other.searchStrings == null) {
        return true;
      }
      return false;
    } else if (searchStrings.size() != other.searchStrings.size()) {
      return false;
    }
    for (int i = 0; i < searchStrings.size(); i++) {
      if (! searchStrings.get(i).equals(other.searchStrings.get(i))) {
        return false;
      }
    }
    return true;
  }
}
