/*
 * Button whose width is fixed to that of "  + " in its own font, whatever its label, so narrow
 * buttons come out equally wide; the margins are zero.
 */
package ch.steph.repui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.JButton;

public class MultiButton extends JButton
{
	private static final long serialVersionUID = 1L;
  private int fixedWith;
  
	public MultiButton(String text)
	{
		super(text);
		setMargin(new Insets(0, 0, 0, 0));
		Font font = getFont();
    fixedWith = getFontMetrics(font).stringWidth("  + ");
	}

	public Dimension getMaximumSize()
	{
		Dimension res = super.getMaximumSize();
		res.width = fixedWith;
		return res;
	}
	public Dimension getPreferredSize()
	{
		// The preferred height is the minimum height, so the button never asks for more room than
		// its minimum.
		Dimension res = super.getMinimumSize();
		res.width = fixedWith;
		return res;
	}
	public Dimension getMinimumSize()
	{
		Dimension res = super.getMinimumSize();
		res.width = fixedWith;
		return res;
	}
}
