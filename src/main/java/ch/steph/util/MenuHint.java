package ch.steph.util;

import ch.steph.apputil.StringResource;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JMenuItem;

/**
 * Adds shortcut hints to menu items.
 */
public class MenuHint 
{	
	public static enum SHORTCUT
	{
		Esc,
		Enter,
		Space,
		Backspace,
		PgUp,
		PgDn
	}	

	/**
	 * Set hint for menu - add
	 * @param hint
	 * @param mi
	 */
	public static void set(SHORTCUT hint, JMenuItem mi)
	{
		// Esc, Enter, Space and Backspace hints come from string resources; PgUp and PgDn are
		// fixed text.
		String hintText = "";
		
		switch (hint)
		{
			case Esc:
				hintText = StringResource.getString("hint_escape");
			break;
			case Enter:
				hintText = StringResource.getString("hint_enter");
			break;
			case Space:
				hintText = StringResource.getString("hint_space");
			break;
			case Backspace:
				hintText = StringResource.getString("hint_backspace");
			break;
			case PgUp:
				hintText = "PgUp";
			break;
			case PgDn:
				hintText = "PgDn";
			break;
		}
		set(hintText, mi);
	}

	
	/**
	 * Set hint for menu - add
	 * @param hint
	 * @param mi
	 */
	public static void set(char hint, JMenuItem mi)
	{
		set(hint+"", mi);
	}
	
	/**
	 * Set hint for menu - add
	 * @param hint
	 * @param mi
	 */
	private static void set(String hint, JMenuItem mi)
	{

		// One leading and four trailing spaces keep the hint apart from the item text and off the
		// right edge.
		String hintFrame = " "+hint+"    ";
		
		// The item's layout is replaced so the hint label sits at the east edge, in the same font
		// as the item.
		mi.setLayout(new BorderLayout());
		JLabel hintLabel = new JLabel(hintFrame);
		hintLabel.setFont(mi.getFont());
		mi.add(hintLabel, BorderLayout.EAST);
	}

}
