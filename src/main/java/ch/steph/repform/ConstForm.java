/*
 * String constants shared by the form code: the comment markers that bound generated regions in a
 * form's HTML file, attribute names, the checkbox name prefixes in- and do-, and two file
 * extensions.
 */
package ch.steph.repform;

public class ConstForm {
	public static final String TAG_START = "<!-- jRepTag: ";
	public static final String TAG_END = "<!-- jRepEnd";
	public static final String TAG_HIDDEN = "Hidden";
	public static final String ATTR_TYPE = "type";
	public static final String ATTR_FORM = "form";
	public static final String ATTR_PAT = "pat";
	public static final String ATTR_PATPATH = "patPath";
	public static final String ATTR_ISPAT = "isPat";
	public static final String PARAM_PAT = "in-";
	public static final String PARAM_DOC = "do-";
	/**
	 * Opens a single-quoted name attribute with the prefix already in place; the caller appends
	 * the rubric key and the closing quote.
	 */
	public static final String NAME_PAT = " name='" + ConstForm.PARAM_PAT;
	public static final String NAME_DOC = " name='" + ConstForm.PARAM_DOC;
	public static final String EXTENSION_REP_PAT = ".repp";
	public static final String EXTENSION_REP_DOC = ".repa";
}
