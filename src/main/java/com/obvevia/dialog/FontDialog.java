/*
 * Modal dialog for character attributes. setAttributes fills the family and size boxes and the
 * bold, italic and underline checks from an AttributeSet, and getAttributes builds a new set from
 * them once the dialog is closed. The caller supplies the lists of families and sizes.
 */
package com.obvevia.dialog;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import com.obvevia.Messages;

/**
 * modal dialog that edits the character attributes: family, size, bold, italic, underline
 */
public class FontDialog extends AttributeDialog {
	private static final long serialVersionUID = 1L;

	private final JComboBox<String> cbName;
	private final JComboBox<String> cbSize;
	private final JCheckBox chBold = new JCheckBox(Messages.getString("fontBold"));
	private final JCheckBox chItalic = new JCheckBox(Messages.getString("fontItalic"));
	private final JCheckBox chUnderline = new JCheckBox(Messages.getString("fontUnderline"));

	public FontDialog(JFrame parent, String[] names, String[] sizes) {
		super(parent, Messages.getString("fontTitle"));
		cbName = new JComboBox<>(names);
		cbSize = new JComboBox<>(sizes);
		// Editable, so a size that is not in the list can be typed and is shown when set.
		cbSize.setEditable(true);
		form.add(new JLabel(Messages.getString("fontName")));
		form.add(cbName);
		form.add(new JLabel(Messages.getString("fontSize")));
		form.add(cbSize);
		form.add(chBold);
		form.add(chItalic);
		form.add(chUnderline);
		pack();
	}

	public void setAttributes(AttributeSet a) {
		// The family box is not editable, so a family missing from names leaves the previous
		// selection in place.
		cbName.setSelectedItem(StyleConstants.getFontFamily(a));
		cbSize.setSelectedItem(Integer.toString(StyleConstants.getFontSize(a)));
		chBold.setSelected(StyleConstants.isBold(a));
		chItalic.setSelected(StyleConstants.isItalic(a));
		chUnderline.setSelected(StyleConstants.isUnderline(a));
	}

	public MutableAttributeSet getAttributes() {
		MutableAttributeSet a = new SimpleAttributeSet();
		StyleConstants.setFontFamily(a, String.valueOf(cbName.getSelectedItem()));
		try {
			// Typed text such as " 14 " is trimmed to 14; text such as "14pt" throws, and the set
			// then carries no size.
			StyleConstants.setFontSize(a, Integer.parseInt(String.valueOf(cbSize.getSelectedItem()).trim()));
		} catch (NumberFormatException e) {
			// a size that is no number leaves the size as it is
		}
		// All three style flags are always written, so an unchecked style is stored as false
		// rather than left out.
		StyleConstants.setBold(a, chBold.isSelected());
		StyleConstants.setItalic(a, chItalic.isSelected());
		StyleConstants.setUnderline(a, chUnderline.isSelected());
		return a;
	}
}
