/*
 * One editable line of a form definition, built from a CSV row whose column 0 holds the element
 * name (resolved by the caller into a FormElement), column 1 the text, columns 2 and 3 the rubric
 * and polar keys, columns 4 and 5 their remarks, and column 6 a flag. getLineToSave writes the
 * same seven-column layout back, so loading and saving round-trip.
 */
package ch.steph.repform;

public class FormLine {
	private FormElement formElement;
	private String text;
	private String rubric;
	private String polar;
	private String remarkRubric;
	private String remarkPolar;
	private boolean nextInsteadPolar;

	public FormLine(FormElement formElement, String[] csvLine) {
		this.formElement = formElement;
		// Defaults apply when the row is short or a column is null or empty, so the getters return
		// non-null values; new FormLine(null, null) yields a line with text " " and everything
		// else empty.
		text = " ";
		rubric = "";
		polar = "";
		remarkRubric = "";
		remarkPolar = "";
		nextInsteadPolar = false;
		if (csvLine != null && csvLine.length > 1) {
			text = csvLine[1];
			if (csvLine.length > 2 && csvLine[2] != null && csvLine[2].length() > 0) {
				rubric = csvLine[2];
			}
			if (csvLine.length > 3 && csvLine[3] != null && csvLine[3].length() > 0) {
				polar = csvLine[3];
			}
			if (csvLine.length > 4 && csvLine[4] != null && csvLine[4].length() > 0) {
				remarkRubric = csvLine[4];
			}
			if (csvLine.length > 5 && csvLine[5] != null && csvLine[5].length() > 0) {
				remarkPolar = csvLine[5];
			}
			if (csvLine.length > 6 && csvLine[6] != null && csvLine[6].length() > 0) {
				// Only "1" or "true" set the flag; saving always writes "1" or "", so a stored
				// "true" becomes "1".
				if ("1".equals(csvLine[6]) || "true".equals(csvLine[6])) {
					nextInsteadPolar = true;
				}
			}
		}
	}

	public String[] getLineToSave() {
		String[] csvLine = new String[7];
		// Requires a non-null form element; writeActFormToFile skips lines without one.
		csvLine[0] = getFormElement().getName();
		csvLine[1] = getText();
		csvLine[2] = getRubric();
		csvLine[3] = getPolar();
		csvLine[4] = getRemarkRubric();
		csvLine[5] = getRemarkPolar();
		if (nextInsteadPolar) {
			csvLine[6] = "1";
		} else {
			csvLine[6] = "";
		}
		return csvLine;
	}

	public FormElement getFormElement() {
		return formElement;
	}

	public String getText() {
		return text;
	}

	public String getRubric() {
		return rubric;
	}

	public String getPolar() {
		return polar;
	}

	public String getRemarkRubric() {
		return remarkRubric;
	}

	public String getRemarkPolar() {
		return remarkPolar;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setRemarkRubric(String remarkRubric) {
		this.remarkRubric = remarkRubric;
	}

	public void setRemarkPolar(String remarkPolar) {
		this.remarkPolar = remarkPolar;
	}

	public boolean isNextInsteadPolar() {
		return nextInsteadPolar;
	}

	public void setNextInsteadPolar(boolean nextInsteadPolar) {
		this.nextInsteadPolar = nextInsteadPolar;
	}
}
