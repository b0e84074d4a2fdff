/*
 * Asks the user in a modal dialog for a number of columns, offering 1 to 10 and then tens up to
 * 90, and remembers the choice in the user property selectColumns.
 */
package ch.steph.repui;

import ch.steph.apputil.MdiMainFrame;
import ch.steph.apputil.StringResource;
import ch.steph.apputil.User;

import java.awt.BorderLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class SelectColumn 
{
	/*********************************************************************
	 * Auswahl der Spaltenanzahl (1 - 90)
	 *********************************************************************/
	public int selectColumns()
	{
		// The last choice, or 6 when none is stored, is preselected; a stored value that is not in
		// the list leaves the first item, 1, selected.
		int flag, actSchool = User.instance().getProperty("selectColumns", 6);
		JComboBox<Integer> oITemList;
		JPanel fragePanel = new JPanel();

		// select the number of columns
		fragePanel.setLayout(new BorderLayout());
		// oItemList list definition
		oITemList = new JComboBox<>();
		oITemList.addItem(1);
		oITemList.addItem(2);
		oITemList.addItem(3);
		oITemList.addItem(4);
		oITemList.addItem(5);
		oITemList.addItem(6);
		oITemList.addItem(7);
		oITemList.addItem(8);
		oITemList.addItem(9);
		oITemList.addItem(10);
		oITemList.addItem(20);
		oITemList.addItem(30);
		oITemList.addItem(40);
		oITemList.addItem(50);
		oITemList.addItem(60);
		oITemList.addItem(70);
		oITemList.addItem(80);
		oITemList.addItem(90);
		oITemList.setMaximumRowCount(User.instance().getProperty("DropdownRows",20));
		
		fragePanel.add(new JLabel(StringResource.getString("select_column_text")), BorderLayout.WEST);
		fragePanel.add(oITemList, BorderLayout.CENTER);

		// set selected item
		oITemList.setSelectedItem(actSchool);

		// select
		Object objects[] = {StringResource.getString("button_ok")};
		flag = JOptionPane.showOptionDialog(MdiMainFrame.getInstance(), fragePanel,
					"jRep"+StringResource.getString("select_column_caption"),
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, 
					null, objects, oITemList);
		// The dialog has only one button, whose index 0 equals OK_OPTION; closing the dialog any
		// other way leaves the stored value unchanged and returns it.
		if (flag == JOptionPane.OK_OPTION)
		{
			actSchool = (Integer)oITemList.getSelectedItem();
			User.instance().setProperty( "selectColumns", actSchool);
		}
		
		return actSchool;
	}
}
