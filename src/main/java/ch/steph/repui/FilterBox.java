/*
 * Small modal frame that live-filters a case view: a text field holds the filter text and a combo
 * box, filled from the case's getFilterText list, picks the filter type. Every text edit or type
 * change calls setFilterText on the case with the current text and type index, and the chosen
 * index is stored as a user property for the next time. Enter or Escape closes the frame, and
 * closing clears the filter on the case. The frame is placed over the top-left corner of the case
 * window.
 */
package ch.steph.repui;

import ch.steph.apputil.MdiModalFrame;
import ch.steph.apputil.StringResource;
import ch.steph.apputil.User;
import ch.steph.rep.CaseUInterface;
import ch.steph.util.Log;

import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class FilterBox extends MdiModalFrame {
	private static final long serialVersionUID = 1L;
	private JTextField filterText;
	private JComboBox<String> filterType;
	private CaseUInterface repCase;
	private String[] filter;

	public FilterBox(CaseUInterface parentCase, String addText) {
		super(StringResource.getString("filter_title"));
		this.repCase = parentCase;
		// Counts how often the filter box has been opened, kept in the user property cFilter.
		User.instance().setProperty("cFilter", 
				User.instance().getProperty("cFilter", 0) + 1);
		
		KeyListener mainListener = new KeyListener() {
			
			@Override
			public void keyTyped(KeyEvent arg0) {
			}
			
			@Override
			public void keyPressed(KeyEvent e) {
				Log.write(5, getClass().getName(), e.paramString());
				mainKeyPressed(e);
			}
			
			@Override
			public void keyReleased(KeyEvent arg0) {
			}
		};
		getContentPane().addKeyListener(mainListener);

		getContentPane().setLayout(new GridLayout(2, 1));
		
		filterText = new JTextField("", 12);
		getContentPane().add(filterText);
		filterText.setToolTipText(StringResource.getString("filter_tooltip"));
		
		filter = parentCase.getFilterText();
		filterType = new JComboBox<String>(filter);
		getContentPane().add(filterType);

		// pack must come first so getBounds returns the real size; only x and y are then moved to
		// the parent case's top edge, shifted right by this frame's left inset.
		pack();
		Rectangle r = parentCase.getBounds();
		Rectangle rt = getBounds();
		Insets is = getInsets();
		rt.x = r.x + is.left;
		rt.y = r.y;
		setBounds(rt);
		
		int fs = User.instance().getProperty("filterSetting", 0);
		// The stored index must lie within the filter list, or setSelectedIndex throws; it is set
		// before the item listener is added at the end of the constructor, so restoring it does
		// not call typeAction.
		filterType.setSelectedIndex(fs);

		filterText.getDocument().addDocumentListener(
				new DocumentListener() {

					@Override
					public void changedUpdate(DocumentEvent e) {
						filterTextTextValueChanged();
					}

					@Override
					public void insertUpdate(DocumentEvent e) {
						filterTextTextValueChanged();
					}

					@Override
					public void removeUpdate(DocumentEvent e) {
						filterTextTextValueChanged();
					}
				});
		// The document listener is already in place, so preset text is applied to the case at
		// once; the caret goes to the end so further typing appends.
		if (addText != null) {
			filterText.setText(addText);
			filterText.setCaretPosition(addText.length());
		}
		filterText.addKeyListener(mainListener);
		filterType.addKeyListener(mainListener);
		filterType.addItemListener(this::typeAction);

	}

	/**
	 * Appends to the existing text, so the case is refiltered through the document listener, then
	 * leaves the caret at the end and gives the field focus.
	 */
	public void addToText(String s) {
		if (filterText != null) {
			filterText.setText(filterText.getText() + s);
			filterText.setCaretPosition(filterText.getText().length());
			filterText.requestFocus();
		}
	}
	
	@Override
	public void requestFocus() {
		if (filterText != null) {
			filterText.requestFocus();
		} else {
		super.requestFocus();
		}
	}

	protected void mainKeyPressed(KeyEvent e) {
		try {
			char k = e.getKeyChar();
			if (e.isConsumed() == false 
					&& e.isControlDown() == false
					&& e.isAltDown() == false) {
				// Enter and Escape both just close; filtering has already happened while typing,
				// and closedAction then clears it.
				if (k == KeyEvent.VK_ENTER) {
					e.consume();
					this.closeAction();
					
				} else if (k == KeyEvent.VK_ESCAPE) {
					e.consume();
					this.closeAction();
				}
			}
			char ac = RepMainMenu.mainMenuGetCtrlChar(e);
			if (ac > 0) {
				// Of the control shortcuts, only the one RepMainMenu maps to 'M' is handled here;
				// others are ignored.
				if (ac == 'M') {
					e.consume();
					RepMainFrame.getRepInstance().medicaDynaAction();
				}
			}
		} catch (Exception ee) {
			Log.write(2, getClass().getName(), "mainKey", ee);
		}
	}

	protected void typeAction(ItemEvent e) {
		// A combo change fires a DESELECTED and a SELECTED event; acting only on SELECTED applies
		// the new type once.
		if (e.getStateChange() == ItemEvent.SELECTED) {
			int ix = filterType.getSelectedIndex();
			repCase.setFilterText(filterText.getText(), ix);
			User.instance().setProperty("filterSetting", ix);
		}
	}
	protected void filterTextTextValueChanged() {
		repCase.setFilterText(filterText.getText(), filterType.getSelectedIndex());
	}

	@Override
	public void closedAction() {
		super.closedAction();
		// Called after the parent's close handling; sends empty text with type index 9999 to the
		// case.
		repCase.setFilterText("", 9999);
	}
}
