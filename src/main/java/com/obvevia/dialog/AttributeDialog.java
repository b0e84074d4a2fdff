/*
 * Base for modal attribute dialogs. Subclasses fill the protected two-column form. The caller
 * shows the dialog, which blocks until OK, Cancel or the window's close button hides it, and then
 * reads getOption. The option is reset to CANCEL_OPTION each time the dialog is shown, so only the
 * OK button yields OK_OPTION.
 */
package com.obvevia.dialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * modal dialog with a form of fields and OK / Cancel; getOption tells which one closed it
 */
abstract class AttributeDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Two columns with as many rows as needed, so subclasses add a label and a field in pairs.
	 */
	protected final JPanel form = new JPanel(new GridLayout(0, 2, 6, 4));
	private int option = JOptionPane.CANCEL_OPTION;

	AttributeDialog(JFrame parent, String title) {
		super(parent, title, true);
		form.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
		ok.addActionListener(e -> close(JOptionPane.OK_OPTION));
		JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
		cancel.addActionListener(e -> close(JOptionPane.CANCEL_OPTION));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(form, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Enter in any field presses OK.
		getRootPane().setDefaultButton(ok);
		// The window is hidden rather than disposed, so one instance can be shown again.
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
	}

	private void close(int how) {
		option = how;
		setVisible(false);
	}

	@Override
	public void setVisible(boolean b) {
		if (b) {
			// Without this reset, a dialog last closed with OK would still report OK after being
			// closed by its window button.
			option = JOptionPane.CANCEL_OPTION;
		}
		super.setVisible(b);
	}

	public int getOption() {
		return option;
	}
}
