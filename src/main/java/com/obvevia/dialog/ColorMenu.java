/*
 * Menu whose only item is a 4×4 grid of sixteen colour swatches. Clicking one stores its colour,
 * closes the open menus and fires an action event from the menu, so listeners read the choice with
 * getColor.
 */
package com.obvevia.dialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.MenuSelectionManager;

/**
 * menu that shows a grid of colours; picking one sets the colour and tells the action listeners
 */
public class ColorMenu extends JMenu {
	private static final long serialVersionUID = 1L;

	private static final Color[] COLORS = { Color.black, Color.darkGray, Color.gray, Color.lightGray,
			Color.white, Color.red, Color.orange, Color.yellow, Color.green, Color.cyan, Color.blue,
			Color.magenta, Color.pink, new Color(128, 0, 0), new Color(0, 128, 0), new Color(0, 0, 128) };

	/**
	 * Black until a swatch is picked or setColor is called.
	 */
	private Color color = Color.black;

	public ColorMenu(String name) {
		super(name);
		JPanel grid = new JPanel(new GridLayout(4, 4, 2, 2));
		grid.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		for (Color c : COLORS) {
			JButton swatch = new JButton();
			swatch.setBackground(c);
			swatch.setPreferredSize(new Dimension(16, 16));
			swatch.setBorder(BorderFactory.createLineBorder(Color.gray));
			// Each lambda captures its own loop colour, so every swatch picks the colour it shows.
			swatch.addActionListener(e -> pick(c));
			grid.add(swatch);
		}
		add(grid);
	}

	private void pick(Color c) {
		setColor(c);
		// Clears the menu selection path, which closes the whole open menu chain after a pick.
		MenuSelectionManager.defaultManager().clearSelectedPath();
		// Listeners get the menu itself as the source, along with its action command.
		fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getActionCommand()));
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		// Only sets the colour; unlike a swatch click, it fires no event.
		this.color = color;
	}
}
