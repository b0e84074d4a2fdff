/*
 * Describes one kind of form element, read from a CSV row: its name, a default text for the GUI,
 * and the HTML start and end tags wrapped around a line's text when HTML is generated. The static
 * strings are the element names that FormUtil looks up.
 */
package ch.steph.repform;

public class FormElement {
	public static final String FormTitle = "FormTitle";
	public static final String HeaderTitle = "HeaderTitle";
	public static final String HeaderText = "HeaderText";
	public static final String SectionTitle = "SectionTitle";
	public static final String SectionText = "SectionText";
	public static final String Rubric = "Rubric";
	public static final String Cell = "Cell";
	public static final String Body = "Body";
	private String name;
	private String guiValue;
	private String startTag;
	private String endTag;

	/**
	 * Needs at least four columns; a shorter row throws ArrayIndexOutOfBoundsException, which
	 * getFormElements catches and logs.
	 */
	public FormElement(String[] csvLine) {
		this.name = csvLine[0];
		this.guiValue = csvLine[1];
		this.startTag = csvLine[2];
		this.endTag = csvLine[3];
	}

	public String getName() {
		return name;
	}

	public String getGuiValue() {
		return guiValue;
	}

	public String getStartTag() {
		return startTag;
	}

	public String getEndTag() {
		return endTag;
	}
}
