/*
 * Swing options panel for general display, print and polarity settings, laid out as a
 * GridBagLayout grid in which column 0 holds the checkboxes whose default is true plus the combo
 * rows, column 2 the checkboxes whose default is false, and column 1 a spacer. The constructor
 * reads each control's initial value from a User property with a fallback default, and saveOptions
 * writes each one back under the same key, so keys and defaults in both places must stay matched.
 * Combo boxes are persisted in different ways: by index, by index plus one, by the parsed item
 * text, or, for the polarity arithmetic, as a pair of properties. The same KeyListener is attached
 * to the panel and its controls.
 */
package ch.steph.repui;

import ch.steph.apputil.StringResource;
import ch.steph.apputil.User;
import ch.steph.util.Log;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * main settings
 *
 */
public class OptMain extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Resolved once when the class is initialised, so these combo items keep the strings loaded at
	 * that time.
	 */
	private static final String CR_TYP0 = StringResource.getString("option_cr0")  ;
	private static final String CR_TYP1 = StringResource.getString("option_cr1")  ;
	private static final String CR_TYP2 = StringResource.getString("option_cr2")  ;
	/**
	 * Blank label text that gives column 1 its width, separating the two option columns.
	 */
	private static final String MIDDLE = "            ";
	private JCheckBox extRubric;
	private JComboBox<String> mmCount;
	private JCheckBox repId;
	private JCheckBox colorFamily;
	private JCheckBox colorMiasma;
	private JComboBox<String> polarArithmetic;
	private JCheckBox alphaSort;
	private JCheckBox withPolar;
	private JCheckBox sortPolarSimple;
	private JCheckBox loadAllRep;
	private JCheckBox polarAtEnd;
	private JCheckBox polarRelative;
	private JComboBox<String> printFont;
	private JComboBox<String> fontDelta;
	private JComboBox<String> caseResultTyp;
	private JCheckBox openNote;
	private JCheckBox printLines;
	private JCheckBox printSecondPart;
	private JCheckBox showMediWithRubric;
	private JCheckBox highlightInResult;
	private JCheckBox cutAllRubrics;
	private JCheckBox showMedplus;

	public OptMain(KeyListener kl){
		Log.write(4,this.getClass().getName(),"start");
		addKeyListener(kl);
		setLayout( new GridBagLayout() );
		// Row 0 holds the two column headings and row 1 a blank spacer; option rows start at row
		// 2.
		addToGB(new JLabel(" "+StringResource.getString("option_standard_active")),
				0, 0);
		addToGB(new JLabel(MIDDLE), 1, 0);
		addToGB(new JLabel(" "+StringResource.getString("option_standard_inactive")),
				2, 0);
		addToGB(new JLabel(" "), 0, 1);

		loadAllRep = new JCheckBox(StringResource.getString("option_load_all_rep"));
		// Each checkbox reads its property with the default given here; saveOptions must use the
		// same key, otherwise this constructor will not read the saved value back.
		loadAllRep.setSelected(User.instance().getProperty("LoadAllRep",true));
		addToGB(loadAllRep, 
				0, 2);
		loadAllRep.addKeyListener(kl);
		openNote = new JCheckBox(StringResource.getString("option_open_note"));
		openNote.setSelected(User.instance().getProperty("openNoteWithCase",false));
		addToGB(openNote, 
				2, 2);
		openNote.addKeyListener(kl);
		extRubric = new JCheckBox(StringResource.getString("option_ext_rubric")+" *");
		extRubric.setSelected(User.instance().getProperty("externalRubric",true));
		addToGB(extRubric, 
				0, 3);
		extRubric.addKeyListener(kl);
		repId = new JCheckBox(StringResource.getString("option_repid"));
		repId.setSelected(User.instance().getProperty("repId",false));
		addToGB(repId, 
				2, 3);
		repId.addKeyListener(kl);
		highlightInResult = new JCheckBox(StringResource.getString("option_show_with_hilite"));
		highlightInResult.setSelected(User.instance().getProperty("highlightInResult",true));
		addToGB(highlightInResult, 
				0, 4);
		highlightInResult.addKeyListener(kl);
		showMediWithRubric = new JCheckBox(StringResource.getString("option_show_medi_with_rubric"));
		showMediWithRubric.setSelected(User.instance().getProperty("ShowMediWithRubric",false));
		addToGB(showMediWithRubric, 
				2, 4);
		showMediWithRubric.addKeyListener(kl);
		colorFamily = new JCheckBox(StringResource.getString("option_show_colorFamily"));
		colorFamily.setSelected(User.instance().getProperty("ColorForFamily",true));
		addToGB(colorFamily, 
				0, 5);
		colorFamily.addKeyListener(kl);
		colorMiasma = new JCheckBox(StringResource.getString("option_show_colorMiasma"));
		colorMiasma.setSelected(User.instance().getProperty("ColorForMiasma",false));
		addToGB(colorMiasma, 
				2, 5);
		colorMiasma.addKeyListener(kl);
		JPanel p = new JPanel();
		p.setLayout(new BorderLayout());
		// Label and combo share one grid cell through a BorderLayout panel, label on the left and
		// combo on the right.
		p.add(new JLabel(" "+StringResource.getString("option_mm_count")+" "), BorderLayout.WEST);
		mmCount = new JComboBox<>();
		mmCount.addItem("1");
		mmCount.addItem("2");
		mmCount.addItem("3");
		mmCount.addItem("4");
		try{
			// mmColumns is stored 1-based and the combo is 0-based: the default 2 selects index 1,
			// item "2". A stored value above 4 gives an index past the end, setSelectedIndex
			// throws, and index 1 is used instead.
			mmCount.setSelectedIndex(User.instance().getProperty("mmColumns",2)-1);
		}catch(Exception e){
			mmCount.setSelectedIndex(1);
		}
		p.add(mmCount, BorderLayout.EAST);
		mmCount.addKeyListener(kl);
		addToGB(p, 
				0, 6);
		p.addKeyListener(kl);
		cutAllRubrics = new JCheckBox(StringResource.getString("option_cut_all_rubrics"));
		cutAllRubrics.setSelected(User.instance().getProperty("CutAllRubrics",false));
		addToGB(cutAllRubrics, 
				2, 6);
		cutAllRubrics.addKeyListener(kl);
		p = new JPanel();
		p.setLayout(new BorderLayout());
		p.add(new JLabel(" "+StringResource.getString("option_delta_font")+" "), BorderLayout.WEST);
		// 23 items from -2 to 20; the selected index, not the number shown, is what gets stored,
		// so the shown delta equals the index minus 2.
		fontDelta = new JComboBox<>();
		fontDelta.addItem("-2");
		fontDelta.addItem("-1");
		fontDelta.addItem("0");
		fontDelta.addItem("1");
		fontDelta.addItem("2");
		fontDelta.addItem("3");
		fontDelta.addItem("4");
		fontDelta.addItem("5");
		fontDelta.addItem("6");
		fontDelta.addItem("7");
		fontDelta.addItem("8");
		fontDelta.addItem("9");
		fontDelta.addItem("10");
		fontDelta.addItem("11");
		fontDelta.addItem("12");
		fontDelta.addItem("13");
		fontDelta.addItem("14");
		fontDelta.addItem("15");
		fontDelta.addItem("16");
		fontDelta.addItem("17");
		fontDelta.addItem("18");
		fontDelta.addItem("19");
		fontDelta.addItem("20");
		try{
			// The default index 3 shows "1"; an index above 22 throws and falls back to 3.
			fontDelta.setSelectedIndex(User.instance().getProperty("fontDeltaNormal2",3));
		}catch(Exception e){
			fontDelta.setSelectedIndex(3);
		}
		p.add(fontDelta, BorderLayout.EAST);
		fontDelta.addKeyListener(kl);
		addToGB(p, 
				0, 7);
		p.addKeyListener(kl);
		showMedplus = new JCheckBox(StringResource.getString("option_show_medplus"));
		showMedplus.setSelected(User.instance().getProperty("ShowMedplus",false));
		addToGB(showMedplus, 
				2, 7);
		showMedplus.addKeyListener(kl);

		p = new JPanel();
		p.setLayout(new BorderLayout());
		p.add(new JLabel(" "+StringResource.getString("option_print_font")+" "+" "+" "), BorderLayout.WEST);
		printFont = new JComboBox<>();
		printFont.addItem("6");
		printFont.addItem("7");
		printFont.addItem("8");
		printFont.addItem("9");
		printFont.addItem("10");
		printFont.addItem("11");
		printFont.addItem("12");
		try{
			// Selected by item text rather than by index; a stored size outside 6..12 does not
			// throw, the uneditable combo just keeps its current selection, the first item "6".
			printFont.setSelectedItem(Integer.toString(User.instance().getProperty("PrintCharSize",8)));
		}catch(Exception e){
			printFont.setSelectedItem("8");
		}
		p.add(printFont, BorderLayout.EAST);
		printFont.addKeyListener(kl);
		addToGB(p, 
				0, 8);
		printSecondPart = new JCheckBox(StringResource.getString("option_print_divided"));
		printSecondPart.setSelected(User.instance().getProperty("print2parts",false));
		addToGB(printSecondPart, 
				2, 8);
		printSecondPart.addKeyListener(kl);

		p = new JPanel();
		p.setLayout(new BorderLayout());
		p.add(new JLabel(" "+StringResource.getString("option_graph_copy")+" "), BorderLayout.WEST);
		caseResultTyp = new JComboBox<>();
		caseResultTyp.addItem(CR_TYP0);
		caseResultTyp.addItem(CR_TYP1);
		caseResultTyp.addItem(CR_TYP2);
		try{
			// The stored index 0..2 picks one of the three CR_TYP texts; a larger index throws and
			// 0 is used.
			caseResultTyp.setSelectedIndex(User.instance().getProperty("caseResultTyp",0));
		}catch(Exception e){
			caseResultTyp.setSelectedIndex(0);
		}
		p.add(caseResultTyp, BorderLayout.EAST);
		caseResultTyp.addKeyListener(kl);
		addToGB(p, 
				0, 9);
		printLines = new JCheckBox(StringResource.getString("option_print_blank_lines"));
		printLines.setSelected(User.instance().getProperty("printLines",false));
		addToGB(printLines, 
				2, 9);
		printLines.addKeyListener(kl);
		// Blank row 10 separates the polarity options below from the options above.
		addToGB(new JLabel(" "), 
				0, 10);
		withPolar = new JCheckBox(StringResource.getString("option_withPolar")+" *");
		withPolar.setSelected(User.instance().getProperty("withPolar",true));
		addToGB(withPolar, 
				0, 11);
		withPolar.addKeyListener(kl);
		polarAtEnd = new JCheckBox(StringResource.getString("option_polarAtEnd"));
		polarAtEnd.setSelected(User.instance().getProperty("polarAtEnd",false));
		addToGB(polarAtEnd, 
				2, 11);
		polarAtEnd.addKeyListener(kl);
		polarRelative = new JCheckBox(StringResource.getString("option_polarRelative")+" *");
		polarRelative.setSelected(User.instance().getProperty("polarRelative",true));
		addToGB(polarRelative, 
				0, 12);
		polarRelative.addKeyListener(kl);
		sortPolarSimple = new JCheckBox(StringResource.getString("option_polarSimple")+" *");
		sortPolarSimple.setSelected(User.instance().getProperty("sortPolarSimple",false));
		addToGB(sortPolarSimple, 
				2, 12);
		sortPolarSimple.addKeyListener(kl);
		// Maps the two stored polarity properties to a combo index: PolarFactor of 1 or less gives
		// 0; otherwise PolarFactorFrom 2 gives 3, 3 gives 2 and any other value gives 1. With the
		// defaults 10 and 4 the index is 1. saveOptions applies the reverse mapping.
		int polarIdx = 0;
		if(User.instance().getProperty("PolarFactor",10)>1){
			switch(User.instance().getProperty("PolarFactorFrom",4)){
				case 2:
					polarIdx = 3;
				break;
				case 3:
					polarIdx = 2;
				break;
				default:
					polarIdx = 1;
				break;
			}
		}
		p = new JPanel();
		p.setLayout(new BorderLayout());
		p.add(new JLabel(" "+StringResource.getString("option_polarArithmetic")+" *"), BorderLayout.WEST);
		polarArithmetic = new JComboBox<>();
		// The item order 0, 4, 3, 2 matches the indexes computed above and the switch in
		// saveOptions.
		polarArithmetic.addItem(StringResource.getString("option_polarArithmetic0"));
		polarArithmetic.addItem(StringResource.getString("option_polarArithmetic4"));
		polarArithmetic.addItem(StringResource.getString("option_polarArithmetic3"));
		polarArithmetic.addItem(StringResource.getString("option_polarArithmetic2"));
		try{
			polarArithmetic.setSelectedIndex(polarIdx);
		}catch(Exception e){
			polarArithmetic.setSelectedIndex(1);
		}
		p.add(polarArithmetic, BorderLayout.EAST);
		polarArithmetic.addKeyListener(kl);
		addToGB(p, 
				0, 13);
		p.addKeyListener(kl);
		alphaSort = new JCheckBox(StringResource.getString("option_alphaSort")+" *");
		alphaSort.setSelected(User.instance().getProperty("alphabticalSort",false));
		addToGB(alphaSort, 
				2, 13);
		alphaSort.addKeyListener(kl);
		p = new JPanel();
		p.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		// Last row of the grid, placed under column 0.
		p.add(new JLabel(StringResource.getString("option_cave"),SwingConstants.CENTER));
		addToGB(p,
				0, 14);
		p.addKeyListener(kl);
	}
		/**
		 * Places a component in a single cell with fill BOTH, anchor WEST, no insets or padding
		 * and zero weights, so the grid keeps its preferred size and extra space stays outside it.
		 */
		private void addToGB(Component component, int x, int y) {
			addToGB(component, x, y, 1, 1, GridBagConstraints.BOTH, 0,
					0, GridBagConstraints.WEST,
					new Insets(0, 0, 0, 0),
		0, 0);
		}
	/**
	 * Builds a new GridBagConstraints on each call, so no setting carries over from one component
	 * to the next.
	 */
	private void addToGB(Component component, int x, int y, int width, int height, int fill, double weightx,
			double weighty, int anchor, Insets insets, int padx, int pady) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = width;
		gbc.gridheight = height;
		gbc.fill = fill;
		gbc.weightx = weightx;
		gbc.weighty = weighty;
		gbc.anchor = anchor;
		gbc.insets = insets;
		gbc.ipadx = padx;
		gbc.ipady = pady;
		this.add(component, gbc);
	}
	/**
	 * save settings
	 */
	protected void saveOptions(){
		// Each control is null-checked and written back under the key the constructor read it
		// from.
		if(extRubric != null)
			User.instance().setProperty("externalRubric",extRubric.isSelected() );
		if(repId != null)
			User.instance().setProperty("repId",repId.isSelected() );
		if(mmCount != null)
			User.instance().setProperty("mmColumns",mmCount.getSelectedIndex()+1);
		if(printFont != null){
			// Every item is numeric text, so the parse yields a size from 6 to 12.
			int iPrintFont = Integer.parseInt((String) printFont.getSelectedItem());
			User.instance().setProperty("PrintCharSize",iPrintFont);
		}
		if(fontDelta != null){
			// Stores the index 0..22, not the delta shown; -2 is saved as 0.
			User.instance().setProperty("fontDeltaNormal2",fontDelta.getSelectedIndex());
		}
		if(colorFamily != null)
			User.instance().setProperty("ColorForFamily",colorFamily.isSelected());
		if(colorMiasma != null)
			User.instance().setProperty("ColorForMiasma",colorMiasma.isSelected());
		if(withPolar != null)
			User.instance().setProperty("withPolar",withPolar.isSelected());
		if(sortPolarSimple != null)
			User.instance().setProperty("sortPolarSimple",sortPolarSimple.isSelected());
		if(alphaSort != null)
			User.instance().setProperty("alphabticalSort",alphaSort.isSelected());
		if(loadAllRep != null)
			User.instance().setProperty("LoadAllRep",loadAllRep.isSelected());
		if(polarArithmetic != null){
			// Reverse of the mapping in the constructor: index 0 saves factor 1 with from 4, index
			// 2 saves 10 and 3, index 3 saves 10 and 2, and index 1 or no selection saves 10 and
			// 4.
			switch(polarArithmetic.getSelectedIndex()){
			case 0:
				User.instance().setProperty("PolarFactor",1);
				User.instance().setProperty("PolarFactorFrom",4);
				break;
			case 2:
				User.instance().setProperty("PolarFactor",10);
				User.instance().setProperty("PolarFactorFrom",3);
				break;
			case 3:
				User.instance().setProperty("PolarFactor",10);
				User.instance().setProperty("PolarFactorFrom",2);
				break;
			default:
				User.instance().setProperty("PolarFactor",10);
				User.instance().setProperty("PolarFactorFrom",4);
			break;
			}
		}
		if(polarAtEnd != null)
			User.instance().setProperty("polarAtEnd", polarAtEnd.isSelected());
		if(polarRelative != null)
			User.instance().setProperty("polarRelative", polarRelative.isSelected());
		if(cutAllRubrics != null)
			User.instance().setProperty("CutAllRubrics", cutAllRubrics.isSelected());
		if(openNote != null)
			User.instance().setProperty("openNoteWithCase", openNote.isSelected());
		// Stored as an index and read back in the constructor with setSelectedIndex.
		if(caseResultTyp != null)
			User.instance().setProperty("caseResultTyp", caseResultTyp.getSelectedIndex());
		if(printLines != null)
			User.instance().setProperty("printLines", printLines.isSelected());
		if(printSecondPart != null)
			User.instance().setProperty("print2parts", printSecondPart.isSelected());
		if(showMediWithRubric != null)
			User.instance().setProperty("ShowMediWithRubric", showMediWithRubric.isSelected());
		if(highlightInResult != null)
			User.instance().setProperty("highlightInResult", highlightInResult.isSelected());
		if(showMedplus != null)
			User.instance().setProperty("ShowMedplus", showMedplus.isSelected());
	}
}
