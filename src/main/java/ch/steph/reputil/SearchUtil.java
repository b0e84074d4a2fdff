/*
 * Turns a typed query into search terms. getSearchKey normalizes text into a comparable key, and
 * getSearchStrings splits the query into AND groups separated by spaces, each holding OR
 * alternatives separated by '/'. Every word passes through buildSearchString, which drops words
 * under two characters and keeps all-uppercase words as typed for exact search. It normalizes the
 * rest and compiles a pattern when '?' or '*' appears.
 */
package ch.steph.reputil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class SearchUtil {

	private SearchUtil(){};

	/**
	 * Null and empty input give an empty key. The result is lowercased and trimmed, and the listed
	 * punctuation is kept, with a double quote becoming an apostrophe. Accented letters fold to
	 * their base letter, ß becomes "ss", and any other run of characters becomes one '_'. E.g.
	 * "Kopf, Schmerz" gives "kopf,_schmerz".
	 */
	public static String getSearchKey(final String s){
		if (s == null){
			return "";
		}
		if (s.length() == 0){
			return "";
		}
		final String ls = s.toLowerCase().trim();
		// true at the start and after a '_', so runs of other characters give one '_' at most
		boolean forceSeparator = true;
		StringBuilder sb = new StringBuilder();
		// characters since the last a, o or u
		int umlaut = 9;
		for (int i=0; i < ls.length(); i++){
			char c = ls.charAt(i);
			final boolean afterSeparator = forceSeparator;
			forceSeparator = false;
			switch (c){
			case '.':
				sb.append('.');
				break;
			case ',':
				sb.append(',');
				break;
			case '-':
				sb.append('-');
				break;
			case '+':
				sb.append('+');
				break;
			case '*':
				sb.append('*');
				break;
			case '?':
				sb.append('?');
				break;
			case '!':
				sb.append('!');
				break;
			case '"':
				sb.append('\'');
				break;
			case ':':
				sb.append(':');
				break;
			case '<':
				sb.append('<');
				break;
			case '=':
				sb.append('=');
				break;					
			case '>':
				sb.append('>');
				break;
			case '^':
				sb.append('^');
				break;
			case '_':
				sb.append('_');
				break;
			case '~':
				sb.append('~');
				break;
			case 39: //  Apostroph '
				sb.append('\'');
				break;
			case '(':
				sb.append('(');
				break;
			case ')':
				sb.append(')');
				break;
			case '[':
				sb.append('[');
				break;
			case ']':
				sb.append(']');
				break;
			case '{':
				sb.append('{');
				break;
			case '}':
				sb.append('}');
				break;
				
			case '$':
				sb.append('$');
				break;
			case '#':
				sb.append('#');
				break;
			case '&':
				sb.append('&');
				break;
				
			case '°':
				sb.append('°');
				break;
			case '§':
				sb.append('§');
				break;
			case 163:  // '£'
				sb.append('£');
				break;
				
			case 'ß':
				sb.append('s');
				sb.append('s');
				break;
				
			case 'æ':
			case 'à':
			case 'á':
			case 'â':
			case 'ä':
				sb.append('a');
				break;
			case 'ç':
				sb.append('c');
				break;
			case 'ê':
			case 'ë':
			case 'é':
			case 'è':
				sb.append('e');
				break;
			case 'î':
			case 'ì':
			case 'í':
			case 'ï':
				sb.append('i');
				break;
			case 'ô':
			case 'ò':
			case 'ó':
			case 'ö':
				sb.append('o');
				break;
			case 'œ':
				sb.append('o');
				break;
			case 'ù':
			case 'ú':
			case 'û':
			case 'ü':
				sb.append('u');
				break;
			default:	
				if (c >= 'a' && c <= 'z'){
					// drop the 'e' of an umlaut written as ae, oe or ue
					if (umlaut != 1 || c != 'e'){
						sb.append(c);
					}
					forceSeparator = false;
					// E.g. "Moeller" gives "moller": after 'o' the counter is 0, and the increment
					// at the loop end makes it 1, so the next 'e' is skipped.
					if (c == 'a' || c == 'o' || c == 'u'){
						umlaut = 0;
					}
					break;
				}
				if (c >= '0' && c <= '9'){
					sb.append(c);
					break;
				}
				if (!afterSeparator){
					sb.append('_');
				}
				forceSeparator = true;
				break;
			}
			umlaut++;
		}
		return sb.toString().trim();
	}

	/**
	 * A separator is only acted on when the next other character arrives. Trailing or doubled
	 * separators therefore add nothing, and a '/' wins over a space before the same word. E.g.
	 * "kopf schmerz/weh" gives the groups [kopf] and [schmerz, weh].
	 */
	public static SearchParam getSearchStrings(String searchAll) {
		List<SearchString> atoms = new ArrayList<SearchString>();
		List<SearchParamOr> ands = new ArrayList<SearchParamOr>();
		boolean addSeparator = false;
		boolean newAtoms = false;
		StringBuilder wordToSearchFor = new StringBuilder();
		for( int i=0; i < searchAll.length(); i++){
			char c = searchAll.charAt(i);
			if (i < 2){
				// the first two characters always belong to the first word
				wordToSearchFor.append(c);
				continue;
			}
			if (c == ' '){
				addSeparator = true;
				continue;
			}
			if (c == '/'){
				newAtoms = true;
				continue;
			}
			if (newAtoms){
				newAtoms = false;
				addSeparator = false;
				buildSearchString(wordToSearchFor, atoms);
				wordToSearchFor = new StringBuilder();
			} else if (addSeparator){
				addSeparator = false;
				buildSearchString(wordToSearchFor, atoms);
				
				// A group is only formed from a non-empty list and kept only if SearchParamOr
				// reports data, so a group made only of too-short words disappears.
				if (atoms.size() > 0){
					SearchParamOr sp = new SearchParamOr(atoms);
					if (sp.hasData()){
						ands.add(sp);
					}
					atoms = new ArrayList<SearchString>();
				}
				wordToSearchFor = new StringBuilder();
			}
			wordToSearchFor.append(c);
		}
		buildSearchString(wordToSearchFor, atoms);
		if (atoms.size() > 0){
			SearchParamOr sp = new SearchParamOr(atoms);
			if (sp.hasData()){
				ands.add(sp);
			}
		}
		SearchParam re = new SearchParam(searchAll, ands);			
		return re;
	}

	private static void buildSearchString(final StringBuilder pwordToSearchFor,
			final List<SearchString> atoms) {
		if (pwordToSearchFor.length() < 2){
			return;
		}
		String lwordToSearchFor = pwordToSearchFor.toString();
		// Exactly two spaces, which can only arise as the query's first two characters, become the
		// match-all term. They skip normalization, whose trim would remove them.
		if ("  ".equals(lwordToSearchFor)){
			atoms.add(new SearchString(false, lwordToSearchFor, null));
			return;
		}
		// An all-uppercase word such as "KOPF" is kept as typed for exact matching; any other word
		// is normalized, e.g. "Kopf" becomes "kopf".
		boolean exactSearch = isExactSearch(lwordToSearchFor);
		if (!exactSearch){
			lwordToSearchFor = SearchUtil.getSearchKey(lwordToSearchFor);
		}
		Pattern sPattern = null;
		if (SearchUtil.hasWildcard(lwordToSearchFor)){
			// only '?' and '*' act as wildcards, everything else is matched literally
			String regExp = Pattern.quote(lwordToSearchFor).replace("?", "\\E.?\\Q");
			// E.g. "kopf*" becomes \Qkopf\E.*?\Q\E, so the '*' matches any run of characters,
			// shortest first.
			regExp = regExp.replace("*", "\\E.*?\\Q");
			sPattern = Pattern.compile(regExp, Pattern.MULTILINE);
		}
		atoms.add(new SearchString(exactSearch, lwordToSearchFor, sPattern));
	}

	/**
	 * Digits, spaces, wildcards and punctuation are not uppercase, so a word containing any of
	 * them is never exact.
	 */
	private static boolean isExactSearch(String pWord) {
		if (pWord == null || pWord.length() <= 0){
			return false;
		}
		for (int i=0; i < pWord.length(); i++){
			if (!Character.isUpperCase(pWord.charAt(i))){
				return false;				
			}
		}
		return true;
	}

	private static boolean hasWildcard(String pWord) {
		if (pWord == null || pWord.length() <= 0){
			return false;
		}
		for (int i=0; i < pWord.length(); i++){
			char c = pWord.charAt(i);
			if (c == '?'){
				return true;				
			}
			if (c == '*'){
				return true;				
			}
		}
		return false;
	}
}
