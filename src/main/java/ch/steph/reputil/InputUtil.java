/*
 * Builds the component shown for one entry of the input list. For models of at most 1000 entries
 * it can swap the renderer's component for a search-highlighted one, wrap it in a panel with the
 * rubric's medications as HTML below it, and set a blue or empty border to mark selection. User
 * properties switch the highlighting and the medication panel on or off. For larger models the
 * component passed in is returned untouched.
 */
package ch.steph.reputil;

import ch.steph.apputil.User;
import ch.steph.rep.SearchResult;
import ch.steph.repdata.Rubric;
import ch.steph.repmodel.InputListModel;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.border.Border;

/**
 * some utility functions making rendering of the input list panel
 * 
 */
public class InputUtil {

    /**
     * These borders are shared by every cell. The 1-px empty border gives unselected cells the
     * same insets as the 1-px selection border, so text does not shift when the selection moves.
     */
    private static Border noBorder = BorderFactory.createEmptyBorder(0,0,0,0);
    private static Border emptyBorder = BorderFactory.createEmptyBorder(1,1,1,1);
    private static Border matteBorder = BorderFactory.createMatteBorder(1,1,1,1, Color.blue);

	/**
	 * get the final list cell renderer component
	 * 
	 * fits to the getListCellRendererComponent of ListCellRenderer
	 */
	public static JComponent getCellRenderer(InputListModel inListModel, 
			JComponent component,
			Rubric ebmLi, String searchString, String keyStr,
			SearchResult searchRes, boolean isSelected) {

        JComponent retComponent = component;
    	// With more than 1000 entries all decoration is skipped, which leaves the renderer's own
    	// component, border included.
    	if (inListModel.getSize() <= 1000) {
            // only on not too large a model (smaller 1001 entries)

    	    if (User.instance().getProperty("highlightInResult", true)) {
                // Keys shorter than 2 characters are not highlighted. When searchRes is null the
                // original component is kept and only gets its own colours back.
                if (keyStr.length() >= 2) {
                    if (searchRes != null) {
                        retComponent = SearchHighlighter.getHighlighted(searchString, keyStr, searchRes.getSearchParam());
                    }
                    // The renderer's colours are copied across so the selection background still
                    // shows on the highlighted replacement.
                    retComponent.setForeground(component.getForeground());
                    retComponent.setBackground(component.getBackground());
    	        }
    	    }
            // The panel replaces the component, so the selection border set below surrounds both
            // the bold rubric line and the medication text.
            if (User.instance().getProperty("ShowMediWithRubric", false)) {
                JPanel ep = new JPanel(new BorderLayout());
                retComponent.setFont(FontUtil.getBoldChangedFont());
                retComponent.setBorder(noBorder);
                ep.add(retComponent, BorderLayout.NORTH);
                JTextPane tpane = new JTextPane();
                tpane.setBorder(noBorder);
                tpane.setForeground(component.getForeground());
                tpane.setBackground(component.getBackground());
                tpane.setContentType("text/html");
                tpane.setText(RubricShowUtil.makeMediHtml(ebmLi));
                ep.add(tpane, BorderLayout.CENTER);
                retComponent = ep;
            }
            if (isSelected) {
                retComponent.setBorder(matteBorder);
            } else {
                retComponent.setBorder(emptyBorder);
            }
    	}
        return retComponent;
    }
}
