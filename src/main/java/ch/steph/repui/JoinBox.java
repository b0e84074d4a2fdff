/*
 * Modal dialog that joins the case's active rubric with up to three other rubrics of the same case
 * into one new rubric. The constructor lays out the fields in a grid. It fills the dropdowns from
 * repCase.getAllRubric(), recording in dropDownRubric which rubric sits at each item position, and
 * restores the last join type and delete choice from the user properties. Enter, Escape and the
 * two buttons lead to buttonOkAction or closeAction. buttonOkAction collects the chosen rubrics,
 * passes them to repCase.combineRubrics, stores the rubric counter and closes the dialog.
 */
package ch.steph.repui;

import ch.steph.apputil.MdiModalFrame;
import ch.steph.apputil.StringResource;
import ch.steph.apputil.User;
import ch.steph.rep.CaseUInterface;
import ch.steph.repdata.CaseRubric;
import ch.steph.reputil.FontUtil;
import ch.steph.reputil.RepUtil;
import ch.steph.reputil.RubricUtil;
import ch.steph.util.Log;

import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class JoinBox extends MdiModalFrame
{
	private static final long serialVersionUID = 1L;

	// buttons
	private JButton okButton;
	private JButton cancelButton;

	private JTextField actRubricText;
	/**
	 * One dropdown per rubric that can be added; the first lists only rubrics, while every later
	 * one starts with an empty item meaning no rubric.
	 */
	private JComboBox <String>[] allRubricSelect;
	private JTextField newRubricText1;
	private JTextField newRubricText2;
	private JComboBox <String>joinType;
  private JCheckBox deleteOrg;

	private CaseUInterface repCase;
	private int repIndex;
	CaseRubric joinRubric;
  /**
   * Every rubric of the case except the active one, in case order; index n is item n of the first
   * dropdown and item n+1 of the later ones.
   */
  CaseRubric[] dropDownRubric;


	public JoinBox(CaseUInterface repCase)
	{
		super(StringResource.getString("join_title"));
		this.repCase = repCase;

		Rectangle bounds = repCase.getBounds();
		// Upper limit for dropdown texts, 70% of the case window width; with a width of 1000
		// pixels, texts are cut to at most 700 pixels.
		int maxWidth = bounds.width*7/10;
		FontMetrics fontMetrics = getFontMetrics(FontUtil.getChangedFont());

		KeyListener keyListener = new KeyListener()
		{
			public void keyTyped(KeyEvent e)
			{}

			public void keyPressed(KeyEvent e)
			{
				Log.write(5, getClass().getName(), e.paramString());
				mainKeyPressed(e);
			}

			public void keyReleased(KeyEvent e)
			{}
		};
		getContentPane().addKeyListener(keyListener);

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		getContentPane().setLayout(gbl);

		JLabel vLabel0 = new JLabel(" ");
		gbl.setConstraints(vLabel0, c);
		getContentPane().add(vLabel0);

		JLabel vLabel1 = new JLabel(StringResource.getString("join_label_1") + " ");
		c.gridy = 1;
		gbl.setConstraints(vLabel1, c);
		getContentPane().add(vLabel1);

		joinRubric = repCase.getActRubric();
		actRubricText = new JTextField("-");
		c.gridx = 1;
		c.gridwidth = 2;
		gbl.setConstraints(actRubricText, c);
		actRubricText.setEditable(false);
		getContentPane().add(actRubricText);

		JLabel vLabel11 = new JLabel("  ");
		c.gridx = 4;
		gbl.setConstraints(vLabel11, c);
		getContentPane().add(vLabel11);

		JLabel vLabel2 = new JLabel(" ");
		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = 1;
		gbl.setConstraints(vLabel2, c);
		getContentPane().add(vLabel2);

		// At most three dropdowns and one fewer than the case's rubric count, but at least one: 3
		// rubrics give 2 dropdowns, and a case holding only the active rubric still gets 1
		// dropdown, which stays empty.
		int vDropDownCount = 3;
		CaseRubric[] allRubric = repCase.getAllRubric();
		if (allRubric.length-1 < vDropDownCount)
		{
			vDropDownCount = allRubric.length-1;
			if (vDropDownCount <= 0)
				vDropDownCount = 1;
		}

		JLabel vLabel3 = new JLabel(StringResource.getString("join_label_2") + " ");
		c.gridx = 0;
		c.gridy = 3;
		gbl.setConstraints(vLabel3, c);
		getContentPane().add(vLabel3);

		for (int i=1; i<vDropDownCount; i++)
		{
			JLabel vLabel4 = new JLabel(StringResource.getString("join_label_5") + " ");
			c.gridy = 3+i;
			gbl.setConstraints(vLabel4, c);
			getContentPane().add(vLabel4);
		}

		allRubricSelect = new JComboBox[vDropDownCount];
		int vDropDownPos = 0;
	  // Sized for all rubrics but the active one, which the loop below skips.
	  dropDownRubric = new CaseRubric[allRubric.length-1];
		allRubricSelect[0] = new JComboBox<String>();
		for (int i=1; i<vDropDownCount; i++)
		{
      allRubricSelect[i] = new JComboBox<String>();
		  allRubricSelect[i].addItem("");
		}

		// i counts the rubrics added so far, so actI becomes the item index of the rubric that
		// follows the active one; for rubrics A, B, C with B active, the items are A, C and actI
		// is 1, preselecting C.
		int i=0;
		int actI = 0;
		for (CaseRubric rubric : allRubric)
		{
			if (joinRubric.equals(rubric))
			{
				actI = i;
				continue;
			}

			i++;
			for (int k=0; k<vDropDownCount; k++)
			{
			String caseRubric = rubric.getCaseRubric();
			// Shorten the text one character at a time until it fits 70% of the case window width;
			// the OK action therefore matches by item position, not by text.
			while (fontMetrics.stringWidth(caseRubric) > maxWidth)
				caseRubric = caseRubric.substring(0, caseRubric.length()-1);
        allRubricSelect[k].addItem(caseRubric);
			}
			dropDownRubric[vDropDownPos++] = rubric;
		}
		// If the active rubric is last, actI equals the item count and steps back to the rubric
		// before it (C active gives items A, B and selects B); with no other rubric it becomes -1,
		// which leaves the dropdown unselected.
		if (actI >= allRubricSelect[0].getItemCount())
			actI--;
		allRubricSelect[0].setSelectedIndex(actI);
		// Later dropdowns start on their empty item, so by default only the first adds a rubric.
		for (i=1; i<vDropDownCount; i++)
			allRubricSelect[i].setSelectedIndex(0);

    for (i=0; i<vDropDownCount; i++)
    {
      c.gridx = 1;
		  c.gridy = 3+i;
		  c.gridwidth = 2;
		  gbl.setConstraints(allRubricSelect[i], c);
		  allRubricSelect[i].addKeyListener(keyListener);
		  getContentPane().add(allRubricSelect[i]);
    }

		JLabel vLabel5 = new JLabel(" ");
		c.gridx = 0;
		c.gridy = 3+vDropDownCount;
		c.gridwidth = 1;
		gbl.setConstraints(vLabel5, c);
		getContentPane().add(vLabel5);

		JLabel vLabel6 = new JLabel(StringResource.getString("join_label_3") + " ");
		c.gridy = 4+vDropDownCount;
		gbl.setConstraints(vLabel6, c);
		getContentPane().add(vLabel6);

		// The counter derived from the rubric's original repertory index forms part of the fixed
		// name prefix, and buttonOkAction saves it again once the join is done.
		repIndex = joinRubric.getOrgRep();
		newRubricText1 = new JTextField(StringResource.getString("join_text_plus")
				+ joinRubric.getRubric().getRepIdent() + " "
				+ RepUtil.getSingleCounterForRubric(repIndex));
		c.gridx = 1;
		gbl.setConstraints(newRubricText1, c);
		getContentPane().add(newRubricText1);
		newRubricText1.setEditable(false);

		newRubricText2 = new JTextField("-");
		c.gridx = 2;
		gbl.setConstraints(newRubricText2, c);
		getContentPane().add(newRubricText2);

		JLabel vLabel7 = new JLabel(" ");
		c.gridx = 0;
		c.gridy = 5 + vDropDownCount;
		c.gridwidth = 1;
		gbl.setConstraints(vLabel7, c);
		getContentPane().add(vLabel7);

		JLabel vLabel8 = new JLabel(StringResource.getString("join_label_4") + " ");
		c.gridy = 6 + vDropDownCount;
		gbl.setConstraints(vLabel8, c);
		getContentPane().add(vLabel8);

		joinType = new JComboBox<String>();
		joinType.addItem(StringResource.getString("join_drop_1"));
		joinType.addItem(StringResource.getString("join_drop_2"));
		joinType.addItem(StringResource.getString("join_drop_3"));
		c.gridx = 1;
		c.gridwidth = 2;
		gbl.setConstraints(joinType, c);
		getContentPane().add(joinType);
		// The join type last used is restored from the user properties, with the first type as the
		// default.
		joinType.setSelectedIndex(User.instance().getProperty("JoinType", 0));

    deleteOrg = new JCheckBox(StringResource.getString("join_label_6"));
    c.gridx = 1;
    c.gridy = 7 + vDropDownCount;
    c.gridwidth = 1;
    gbl.setConstraints(deleteOrg, c);
    deleteOrg.setSelected(User.instance().getProperty("JoinDeleteOriginal", false));
    getContentPane().add(deleteOrg);

		JLabel vLabel9 = new JLabel(" ");
		c.gridx = 0;
		c.gridy = 8+vDropDownCount;
		gbl.setConstraints(vLabel9, c);
		getContentPane().add(vLabel9);

		JPanel vDialogFuss = new JPanel();
		okButton = new JButton(StringResource.getString("button_ok"));
		ActionListener actionListener = event -> buttonOkAction();
		okButton.addActionListener(actionListener);
		vDialogFuss.add(okButton);
		getRootPane().setDefaultButton(okButton);

		vDialogFuss.add(new JLabel(StringResource.getString("button_between")));

		cancelButton = new JButton(StringResource.getString("button_cancel"));
		actionListener = event -> closeAction();
		cancelButton.addActionListener(actionListener);
		vDialogFuss.add(cancelButton);

		c.weightx = 4.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		gbl.setConstraints(vDialogFuss, c);
		getContentPane().add(vDialogFuss);

		// The size is packed while the rubric fields still hold "-", so long rubric texts set
		// afterwards do not widen the dialog.
		pack();
		// center the dialog over the case window
		Rectangle frameBounds = getBounds();
		// Centers over the case window, then keeps the right edge inside it and x, y from going
		// negative; a 400-pixel dialog over a window at x 100 and 800 pixels wide lands at x 300.
		frameBounds.x = bounds.x + (bounds.width - frameBounds.width)/2;
		frameBounds.y = bounds.y + (bounds.height - frameBounds.height)/2;
		if (frameBounds.x + frameBounds.width > bounds.x + bounds.width)
			frameBounds.x = bounds.x + bounds.width - frameBounds.width;
		if (frameBounds.x < 0)
			frameBounds.x = 0;
		if (frameBounds.y < 0)
			frameBounds.y = 0;
		setBounds(frameBounds);

		// The caret goes to position 0 so the start of a long text is visible in the narrow field.
		actRubricText.setText(joinRubric.getCaseRubric());
		actRubricText.setCaretPosition(0);
		newRubricText2.setText(joinRubric.getRubric().getRubricTextOnly());
		newRubricText2.setCaretPosition(0);
		actRubricText.addKeyListener(keyListener);
		newRubricText1.addKeyListener(keyListener);
		newRubricText2.addKeyListener(keyListener);
		joinType.addKeyListener(keyListener);
	}

	/**
	 * Focus goes to the editable name field; the null check covers calls made before the
	 * constructor has created it.
	 */
	public void requestFocus()
	{
		if (newRubricText2 != null)
			newRubricText2.requestFocus();
		else
			super.requestFocus();
	}

	protected void mainKeyPressed(KeyEvent e)
	{
		try
		{
			// Consumed events and Ctrl or Alt combinations are left to others; only plain Enter
			// confirms and plain Escape cancels, and failures are only logged.
			if (e.isConsumed() || e.isControlDown() || e.isAltDown())
				return;

			char key = Character.toUpperCase(e.getKeyChar());
			switch (key)
			{
				case 10: // Enter
					e.consume();
					buttonOkAction();
					break;
				case 27: // Escape
					e.consume();
					closeAction();
					break;
				default:
					break;
			}
		}
		catch (Exception vExcept)
		{
			Log.write(2, getClass().getName(), "mainKey", vExcept);
		}
	}

	// Aktionen im dialog bei "OK"
	protected void buttonOkAction()
	{
		// The new rubric name is the fixed prefix field, two spaces, then the text the user
		// edited.
		String rubricText = newRubricText1.getText() + "  " + newRubricText2.getText();

    int type = joinType.getSelectedIndex();
    RubricUtil.CombineType combineType;
		// Join type positions map to ADD, SUB and SUM4; any other index, including -1, falls to
		// SUM4.
		if (type == 0)
		  combineType = RubricUtil.CombineType.ADD;
		else if (type == 1)
		  combineType = RubricUtil.CombineType.SUB;
		else
		  combineType = RubricUtil.CombineType.SUM4;

		// property speichern...
		User.instance().setProperty("JoinType", type);
		User.instance().setProperty("JoinDeleteOriginal", deleteOrg.isSelected());

    // The active rubric is always first; the rubric at each chosen dropdown position is added,
    // so the same rubric chosen twice is added twice.
    Vector <CaseRubric> joinList = new Vector<CaseRubric>();
		joinList.add(joinRubric);
		for (int k=0; k<allRubricSelect.length; k++)
    {
      // The first dropdown's index is used as it stands, later ones lose one for the empty item:
      // picking item 1 in the first gives dropDownRubric[1], and an empty later one gives -1 and
      // is skipped.
      int selectedPos = allRubricSelect[k].getSelectedIndex() - (k == 0 ? 0 : 1);
      if (selectedPos >= 0)
        joinList.add(dropDownRubric[selectedPos]);
    }
		repCase.combineRubrics(joinList, rubricText, combineType, deleteOrg.isSelected());

		// The rubric counter is saved only after the combine call has returned without an
		// exception.
		RepUtil.saveSingleCounterForRubric(repIndex);
		closeAction();
	}
}
