/*
 * Holds one search term and tests rubrics against it, either by plain substring or by a
 * precompiled wildcard pattern. It also maps its hits back to character ranges of a display text
 * for highlighting. The constructor strips a leading '!' and marks the term inverted, so matches
 * negates its result and no highlights are produced. The rubric text is taken in the form chosen
 * by exactSearch, which has to agree with how the term itself was prepared.
 */
package ch.steph.reputil;

import ch.steph.repdata.Rubric;
import ch.steph.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchString implements Serializable {
	private static final long serialVersionUID = 1L;
	protected boolean exactSearch;
	protected String searchString;
	private boolean inverted;
	private boolean getAll;
	private Pattern searchPattern;

	/**
	 * p_searchString must not be null. getAll is decided on the string before the '!' is stripped,
	 * so only exactly two spaces select everything.
	 */
	public SearchString(final boolean p_exactSearch, final String p_searchString, final Pattern p_searchPattern){
		exactSearch = p_exactSearch;
		searchPattern = p_searchPattern;
		if (p_searchString.length() > 0 && p_searchString.charAt(0) == '!'){
			inverted = true;
			searchString = p_searchString.substring(1);
		} else {
			inverted = false;
			searchString = p_searchString;
		}
		getAll = "  ".equals(p_searchString);
	}

	public boolean hasData(){
		if (searchString == null){
			return false;
		}
		return searchString.length() >= 2;
	}

	/**
	 * Returns false when this term equals the existing one or merely extends it. E.g. existing
	 * "kop" and new "kopf" gives false, while "schm" after "kopf" gives true.
	 */
	public boolean isNotOnlyAdded(final SearchString allreadyExisting) {
		if (inverted || allreadyExisting.inverted){
			// inverted search strings, and strings following an inverted one, are always added
			return true;
		}
		if (searchString.equals(allreadyExisting.searchString)){
			return false;
		}
		return !searchString.startsWith(allreadyExisting.searchString);
	}

	/**
	 * Compares only the term text, not the flags or pattern; as it takes a SearchString, it does
	 * not override equals(Object).
	 */
	public boolean equals(final SearchString ss) {
		return searchString.equals(ss.searchString);
	}

	public boolean matches(boolean bsearchExcerpt, final Rubric rubric) {
		String searchRubric = rubric.getSearchRubric(bsearchExcerpt, exactSearch);
		if (getAll){
			return true;
		}
		if (inverted){
			// An inverted term reduced to fewer than two characters, such as "!a", excludes
			// nothing and so matches every rubric.
			if (searchString.length() < 2){
				return true;
			}
			if (searchPattern == null){
				return !searchRubric.contains(searchString);
			}
			return !searchPattern.matcher(searchRubric).find();
		}
		if (searchPattern == null){
			return searchRubric.contains(searchString);
		}
		return searchPattern.matcher(searchRubric).find();
	}

	/**
	 * @param text the original search text
	 * @return a list of highlights
	 */
	public List<SearchHighlighter.HighLight> getAllHighLights(final String text){
		int beginOfSearchWord = 0;
		int endOfSearchWord = 0;
		String searchKey = "";
		List<SearchHighlighter.HighLight> re = new ArrayList<SearchHighlighter.HighLight>();
		if (inverted){
			return re;
		}
		try {
			if (searchPattern == null){
				// Exact terms are searched in the raw text without overlap, continuing after the
				// end of each hit.
				if (exactSearch){
					int index = 0;
					while ((index = text.indexOf(searchString, index)) >= 0){
						beginOfSearchWord = index;
						endOfSearchWord = index + searchString.length();
						re.add(new SearchHighlighter.HighLight(beginOfSearchWord, endOfSearchWord));
						index = endOfSearchWord;
					}
					return re;
				}
				int index = 0;
				int splitOffset = 0;
				// Other terms are found in the normalized key of the text, whose positions can
				// drift from the text's because normalization drops or adds characters. Each hit
				// is mapped back by growing a text prefix until its key is as long as the key
				// prefix. For "Kopfschmerz" and "schmerz": the key index is 4 and "kopfs" has
				// length 5, so text prefixes of length 3, 4 and 5 are tried and begin is 4. The
				// end prefix of length 11 fits at once, giving the range 4 to 11.
				searchKey = SearchUtil.getSearchKey(text);
				while ((index = searchKey.indexOf(searchString, index)) >= 0){
					splitOffset = 0;
					if (index > 0){
						splitOffset = -1;
					}
					String sKeyWordBegin = searchKey.substring(0, index + 1);
					String tmpKey = SearchUtil.getSearchKey(text.substring(0, index + splitOffset));
					while (tmpKey.length() < sKeyWordBegin.length()){
						splitOffset++;
						tmpKey = SearchUtil.getSearchKey(text.substring(0, index + splitOffset));
					}
					beginOfSearchWord = index + splitOffset - 1;
					splitOffset--;
					String sKeyWordEnd = searchKey.substring(0, index + searchString.length());
					tmpKey = SearchUtil.getSearchKey(text.substring(0, index + searchString.length() + splitOffset));
					while (tmpKey.length() < sKeyWordEnd.length()){
						splitOffset++;
						tmpKey = SearchUtil.getSearchKey(text.substring(0, index + searchString.length() + splitOffset));
					}
					endOfSearchWord = index + searchString.length() + splitOffset;
					re.add(new SearchHighlighter.HighLight(beginOfSearchWord, endOfSearchWord));
					index += searchString.length();
				}
				return re;
			}
			// A wildcard pattern on an exact term is only logged and yields no highlights.
			if (exactSearch){
				Log.write(3, this.getClass().getName(), "Not foreseen: Exact search with wildcard");
			} else {
				// Pattern hits are mapped back like plain hits, with the match's start and end in
				// place of index and index plus term length.
				searchKey = SearchUtil.getSearchKey(text);
				Matcher mat = searchPattern.matcher(searchKey);
				while(mat.find()) {
					int start = mat.start();
					int end = mat.end();
					int splitOffset = 0;
					if (start > 0){
						splitOffset = -1;
					}
					String sKeyWordBegin = searchKey.substring(0, start + 1);
					String tmpKey = SearchUtil.getSearchKey(text.substring(0, start + splitOffset));
					while (tmpKey.length() < sKeyWordBegin.length()){
						splitOffset++;
						tmpKey = SearchUtil.getSearchKey(text.substring(0, start + splitOffset));
					}
					beginOfSearchWord = start + splitOffset - 1;
					splitOffset--;
					String sKeyWordEnd = searchKey.substring(0, end);
					tmpKey = SearchUtil.getSearchKey(text.substring(0, end + splitOffset));
					while (tmpKey.length() < sKeyWordEnd.length()){
						splitOffset++;
						tmpKey = SearchUtil.getSearchKey(text.substring(0, end + splitOffset));
					}
					endOfSearchWord = end + splitOffset;
					re.add(new SearchHighlighter.HighLight(beginOfSearchWord, endOfSearchWord));
				}
				return re;
			}
		} catch (Exception ex){
			Log.write(2, this.getClass().getName(), "Exception while Highlighting ", ex);			
		}
		return re;
	}

	@Override
	public String toString() {
		return "SearchString [exactSearch=" + exactSearch + ", searchString="
				+ searchString + ", searchPattern=" + searchPattern + "]";
	}
	
}
