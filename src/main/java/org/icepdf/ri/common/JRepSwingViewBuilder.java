package org.icepdf.ri.common;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;

import javax.swing.AbstractButton;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.icepdf.ri.common.views.DocumentViewController;
import org.icepdf.ri.util.PropertiesManager;

/**
 * Viewer layout with a reduced tool bar and the utility pane toggled on start.
 */
public class JRepSwingViewBuilder extends SwingViewBuilder {

    /**
     * Set only by buildUtilityToolBar and clicked once by the deferred task in buildContents.
     */
    JToggleButton showHideButton;

    public JRepSwingViewBuilder(SwingController controller) {
        super(controller, null, null, false,
                2,
                null, 1, 1);
    }

    /**
     * Lays out the tool bar at the top and the utility and document split pane in the centre, then
     * opens the utility pane once.
     */
    public void buildContents(Container container, boolean embeddedComponent) {
        // setup tool bar etc..
        container.setLayout(new BorderLayout());

        // add the tool bar
        JToolBar toolBar = buildCompleteToolBar(embeddedComponent);
        // Guards against buildCompleteToolBar returning null when no control was added.
        if (toolBar != null) {
            container.add(toolBar, BorderLayout.NORTH);
        }
        // add the utility and documents
        JSplitPane splitUtilAndDocPane = buildUtilityAndDocumentSplitPane(embeddedComponent);
        if (splitUtilAndDocPane != null) {
            container.add(splitUtilAndDocPane, BorderLayout.CENTER);
        }

        // toggle the utility pane once the layout is done
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Deferred with invokeLater so the click runs after the frame is laid out; it also
                // relies on buildUtilityToolBar having run first, otherwise showHideButton is null
                // and this throws on the event thread.
                showHideButton.doClick();
            }
        });
    }

    public JToolBar buildCompleteToolBar(boolean isEmbeddedComponent) {
        JToolBar mainToolBar = new JToolBar();
        mainToolBar.setLayout(new ToolbarLayout(FlowLayout.LEFT, 0, 0));
        commonToolBarSetup(mainToolBar, true);

        // double check that propertiesManager is not null if embedded
        doubleCheckPropertiesManager();

        JToolBar propertiesAndUtilityControls = null;
        // A null utility bar is skipped, but the page, zoom and fit bars below are always added.
        if ((propertiesAndUtilityControls = buildUtilityToolBar(isEmbeddedComponent, propertiesManager)) != null) {
            addToToolBar(mainToolBar, propertiesAndUtilityControls);
        }

        addToToolBar(mainToolBar, buildPageNavigationToolBar());
        addToToolBar(mainToolBar, buildZoomToolBar());
        addToToolBar(mainToolBar, buildFitToolBar());

        // if no tool was added then we'll return null.
        if (mainToolBar.getComponentCount() == 0) {
            // Null rather than an empty bar, so callers such as buildContents leave the NORTH slot
            // empty.
            mainToolBar = null;
        }

        // The controller only gets a tool bar that holds at least one control.
        if (viewerController != null && mainToolBar != null) {
            viewerController.setCompleteToolBar(mainToolBar);
        }

        return mainToolBar;
    }


    /**
     * Builds the left hand side utility tool bar.  The tool bar is outfitted
     * with a utility toggle button and a search button.
     *
     * @param isEmbeddedComponent true if component is an embedded GUI component, false otherwise.
     * @param propertiesManager   properties holder
     * @return utility tool bar
     */
    public JToolBar buildUtilityToolBar(boolean isEmbeddedComponent, PropertiesManager propertiesManager) {

        // build the JToolBar which contains the utility controls
        JToolBar utilityAndPropertiesToolBar = new JToolBar();
        commonToolBarSetup(utilityAndPropertiesToolBar, false);

        AbstractButton button;
        // show/hide the left hand utility pane
        showHideButton = buildShowHideUtilityPaneButton();
        // Kept in a field so the startup toggle in buildContents can click the same button.
        addToToolBar(utilityAndPropertiesToolBar, showHideButton);

        // search panel button
        button = buildSearchButton();
        addToToolBar(utilityAndPropertiesToolBar, button);

        // if not tool added then we'll return null.
        if (utilityAndPropertiesToolBar.getComponentCount() == 0) {
            // Returning null lets buildCompleteToolBar skip this bar entirely.
            utilityAndPropertiesToolBar = null;
        }

        return utilityAndPropertiesToolBar;
    }


    public JSplitPane buildUtilityAndDocumentSplitPane(boolean isEmbeddedComponent) {
        JSplitPane splitUtilAndDocPane;
        splitUtilAndDocPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        splitUtilAndDocPane.setOneTouchExpandable(false);
        // The one-touch arrows are off, so dragging this 8 pixel divider is the only manual way to
        // resize the panes.
        splitUtilAndDocPane.setDividerSize(8);
        splitUtilAndDocPane.setContinuousLayout(true);
        // add uility pane
        splitUtilAndDocPane.setLeftComponent(buildUtilityTabbedPane());
        // set the document view controller and view component
        DocumentViewController documentViewController = viewerController.getDocumentViewController();
        // update the controller so it knows the embeded status of its parent.
        viewerController.setIsEmbeddedComponent(isEmbeddedComponent);
        //remove toggleFocus mapping
        splitUtilAndDocPane.getActionMap().getParent().remove("toggleFocus");

        // set the view
        splitUtilAndDocPane.setRightComponent(documentViewController.getViewContainer());
        // set the component to the previously saved location.
        splitUtilAndDocPane.setDividerLocation(
                PropertiesManager.checkAndStoreIntegerProperty(propertiesManager,
                        "application.divider.location", 160));
        // set a reference to the splitpane for future modifications.
        if (viewerController != null) {
            viewerController.setUtilityAndDocumentSplitPane(splitUtilAndDocPane);
        }

        return splitUtilAndDocPane;
    }


}
