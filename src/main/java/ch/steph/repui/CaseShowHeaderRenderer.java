package ch.steph.repui;

import ch.steph.apputil.User;
import ch.steph.reputil.FontUtil;
import ch.steph.util.Log;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

/**
 * Header renderer of the CaseShowTable
 */
public class CaseShowHeaderRenderer implements TableCellRenderer {

	private TableCellRenderer delegate;
	private JLabel testLabel;

	public CaseShowHeaderRenderer(TableCellRenderer _delegate) {
		this.delegate = _delegate;
	}

	/**
	 * render a multi line Header out of the ';' separated value, the first token
	 * only selects the colours.
	 * font colours, according to options
	 */
	public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// The delegate's label is used only to borrow its background and border.
		JLabel c = (JLabel)delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		String in = (String)value;
		// The value must hold at least one ';' token: "family;line1;line2...". The first token
		// only selects colours, so "pA;X;ab;12" gives three label rows.
		StringTokenizer st = new StringTokenizer(in, ";");
		JPanel pan = new JPanel();
		
		int tiles = st.countTokens() - 1;
		pan.setLayout(new GridLayout(tiles, 1));
		pan.setBackground(c.getBackground());
		Border b = c.getBorder();
		// An empty border is replaced by a raised bevel, so each label row looks like a header
		// cell.
		if (b instanceof EmptyBorder)
		    {
			b = BorderFactory.createRaisedBevelBorder();
			}
		// because on non Windows the background is not where you would expect (in the main tabel one can see, that it ends above the table)
		// and also JTableHeader seems not have a super.paintComponent(g),
		// all above the Labels is in the same color as in header, eg not selectable.....

		String family = st.nextToken();
	    boolean typeColor = User.instance().getProperty("ColorForFamily", true);
	    boolean miasmaColor = User.instance().getProperty("ColorForMiasma", false);
		Color nice = Color.DARK_GRAY;
		Color nAC = UIManager.getColor("TableHeader.foreground");  // normal Gray
		// On a light header foreground (red and green above 128) the secondary lines use light
		// gray instead of dark gray, to keep contrast.
		if (nAC.getRed() > 128 && nAC.getGreen() > 128) nice = Color.LIGHT_GRAY;  // when foreground is lighter than black use a lighter gray
		JLabel lab = null;

		// tc counts the label rows. Row 0 is bold in the family colour, row 1 is bold in the
		// miasma colour, and later rows are counts.
		int tc = 0; // is 0 based
	    while (st.hasMoreTokens()) {
            // Column 0 holds right-aligned labels. The trailing space keeps the text off the
            // border.
            if (column == 0) lab = new JLabel(st.nextToken() + " ");
            else             lab = new JLabel(st.nextToken());
            lab.setBorder(b);
            switch (tc) 
            {
                case 0: // Family type capital letter
                    if (column != 0 && typeColor) 
                        lab.setForeground(getFamilyColor(family));
                    else 
                        lab.setForeground(nAC);
                    lab.setFont(FontUtil.getBoldChangedFont());
                    break;
                case 1:
                    if (column != 0 && miasmaColor) 
                        lab.setForeground(getMiasmaColor(family));
                    else 
                        lab.setForeground(nice);
                    lab.setFont(FontUtil.getBoldChangedFont());
                    break;
                default: // count of mediRubrics
                    try 
                    {
                        // Counts below -9 are red. Text that is not a number falls back to the
                        // secondary gray.
                        if (Integer.parseInt(lab.getText(), 10) < -9) {
                            lab.setForeground(Color.RED.darker());
                        } else {
                            lab.setForeground(nice);
                        }
                    } 
                    catch (Exception e) {
                        lab.setForeground(nice);
                    }
                    break; 
                }
            // crossTable has one column unmoved which needs horizontal orientation in Header
            if (column == 0) {
                // Set only once a column 0 header has been rendered. getTableHeaderLabelHeight
                // needs it to be set.
                lab.setHorizontalAlignment(SwingConstants.RIGHT);     testLabel = lab; // remember one for getSizes
            } else {
                lab.setHorizontalAlignment(SwingConstants.CENTER);
            }
            pan.add(lab);
            tc++;
	    }
	    return pan;
	}

	
	/**
	 * Uses the second char of the family token. Example "pA": 'A' picks the family colour, and 'p'
	 * picks the miasma colour below.
	 */
	private Color getFamilyColor (String family) {
        if (family != null && family.length() > 1) {
        	switch (family.charAt(1)) {
				case 'A' : return Color.BLUE.darker();
				case 'B' : return Color.ORANGE;
				case 'F' : return Color.MAGENTA.brighter();
				case 'G' : return Color.CYAN.darker();
				case 'H' : return Color.MAGENTA.darker();
				case 'I' : return Color.GRAY;
				case 'L' : return Color.WHITE;
				case 'M' : return Color.GRAY.darker();
				case 'N' : return Color.MAGENTA.darker();
				case 'O' : return Color.GREEN;
				case 'P' : return Color.GREEN.darker();
				case 'R' : return Color.ORANGE.darker();
				case 'S' : return Color.RED.darker();
				case 'T' : return Color.RED.brighter();
				case 'V' : return Color.PINK.darker();
				case 'W' : return Color.BLUE.brighter();
			}
        }
		try 
		{
		  return UIManager.getColor(Color.BLACK);
		} catch (Exception e) { 
				Log.write(4, this.getClass().getName(), "UI-Manager problem"); 
				return Color.BLACK;
		}
	}
	private Color getMiasmaColor (String family) {
        if (family != null && family.length() > 0) {
        	switch (family.charAt(0)) {
        		case '2': return Color.YELLOW;
                case '3': return new Color(255, 128, 0);
        		case 'a': return new Color(0,128,128);
        		case 'c': return Color.ORANGE.darker();
        		case 'e': return new Color(128,0,255);
        		case 'l': return Color.RED.brighter();
        		case 'o': return Color.GRAY.darker();
        		case 'p': return Color.BLUE.darker();
        		case 'r': return Color.MAGENTA.brighter();
        		case 's': return Color.YELLOW;
        		case 't': return Color.GREEN.darker();
        	}
        	
        }
		// Unknown or empty first chars get dark gray.
		return Color.DARK_GRAY;
	}

	int getTableHeaderLabelHeight () {
		return testLabel.getHeight();
	}

}
