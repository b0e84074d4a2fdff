/*
 * Modal dialog for paragraph attributes. setAttributesph rounds the indent and spacing floats of
 * an AttributeSet into integer spinners and selects the alignment. getAttributesph turns the
 * spinner values back into floats in a new attribute set. Rows are added as label and field pairs
 * into the inherited two-column form.
 */
package com.obvevia.dialog;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import com.obvevia.Messages;

/**
 * modal dialog that edits the paragraph attributes: indents, spacing and alignment
 */
public class ParagraphDialog extends AttributeDialog {
	private static final long serialVersionUID = 1L;

	private final JSpinner spLeft = spinner();
	private final JSpinner spRight = spinner();
	/**
	 * Only the first-line indent may be negative, down to -500; the other spinners run from 0 to
	 * 500 in steps of 1.
	 */
	private final JSpinner spFirst = new JSpinner(new SpinnerNumberModel(0, -500, 500, 1));
	private final JSpinner spAbove = spinner();
	private final JSpinner spBelow = spinner();
	/**
	 * The order matches StyleConstants.ALIGN_LEFT, ALIGN_CENTER, ALIGN_RIGHT and ALIGN_JUSTIFIED
	 * (0 to 3), so the combo index serves as the alignment value in both directions.
	 */
	private final JComboBox<String> cbAlign = new JComboBox<>(new String[] {
			Messages.getString("paraLeft"), Messages.getString("paraCenter"),
			Messages.getString("paraRight"), Messages.getString("paraJustify") });

	public ParagraphDialog(JFrame parent) {
		super(parent, Messages.getString("paraTitle"));
		addRow("paraIndentLeft", spLeft);
		addRow("paraIndentRight", spRight);
		addRow("paraIndentFirst", spFirst);
		addRow("paraSpaceAbove", spAbove);
		addRow("paraSpaceBelow", spBelow);
		addRow("paraAlign", cbAlign);
		pack();
	}

	private static JSpinner spinner() {
		return new JSpinner(new SpinnerNumberModel(0, 0, 500, 1));
	}

	private void addRow(String key, java.awt.Component field) {
		form.add(new JLabel(Messages.getString(key)));
		form.add(field);
	}

	public void setAttributesph(AttributeSet a) {
		// Math.round of a float gives an int, e.g. 12.6 becomes 13, which fits the spinner model's
		// Integer values.
		spLeft.setValue(Math.round(StyleConstants.getLeftIndent(a)));
		spRight.setValue(Math.round(StyleConstants.getRightIndent(a)));
		spFirst.setValue(Math.round(StyleConstants.getFirstLineIndent(a)));
		spAbove.setValue(Math.round(StyleConstants.getSpaceAbove(a)));
		spBelow.setValue(Math.round(StyleConstants.getSpaceBelow(a)));
		cbAlign.setSelectedIndex(StyleConstants.getAlignment(a));
	}

	public MutableAttributeSet getAttributesph() {
		MutableAttributeSet a = new SimpleAttributeSet();
		// Spinner values come back as Number; floatValue turns 13 into 13.0 for StyleConstants.
		StyleConstants.setLeftIndent(a, ((Number) spLeft.getValue()).floatValue());
		StyleConstants.setRightIndent(a, ((Number) spRight.getValue()).floatValue());
		StyleConstants.setFirstLineIndent(a, ((Number) spFirst.getValue()).floatValue());
		StyleConstants.setSpaceAbove(a, ((Number) spAbove.getValue()).floatValue());
		StyleConstants.setSpaceBelow(a, ((Number) spBelow.getValue()).floatValue());
		// Every attribute, alignment included, is written, so the set describes the whole
		// paragraph format as shown.
		StyleConstants.setAlignment(a, cbAlign.getSelectedIndex());
		return a;
	}
}
