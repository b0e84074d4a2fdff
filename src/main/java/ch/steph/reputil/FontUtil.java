/*
 * Keeps the application's fonts in static fields and pushes them into Swing. setProgFont fixes the
 * base font once, defaulting to 12-pt Dialog, and derives a monospaced font of the same size.
 * setMonoFontDiff then derives a smaller mono font, a changed font and its bold and menu variants
 * from that base and registers them as UIManager defaults, so it needs setProgFont to have run
 * first. setAllComponentFonts walks a window tree that already exists and applies the changed or
 * menu font to each component. The getters return whatever the last call stored, which is null
 * before setProgFont.
 */
package ch.steph.reputil;

import ch.steph.apputil.User;
import ch.steph.util.Log;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.UIManager;

/**
 * utility functions to get and set the different (user selectable) fonts
 */
public class FontUtil {

	private static Font progFont = null;
	private static Font monoFont = null;
    private static Font changedProgFont = null;
    private static Font changedBoldFont = null;
    private static Font changedMenuFont = null;
    /**
     * 99 is a value that a clamped diff (at most 8) never reaches; setProgFont resets both diffs
     * to 0 to match its unscaled fonts.
     */
    private static int monoCharSizeDiff = 99;
    private static int progCharSizeDiff = 99;

    /**
     * set the logical program-font (only once)
     * 
     * default size is 12 pt. - use setMonoFontDiff() to change size
     */
    public static void setProgFont(Font prFont) {
        // Only the first call takes effect, so the base font stays fixed for the rest of the run
        // and later calls are ignored, even with a different font.
        if (progFont == null) {
            if (prFont == null) {
                prFont = new Font("Dialog", Font.PLAIN, 12);  //$NON-NLS-1$
            }
            progFont = prFont;
            changedProgFont = prFont;
            int fontSize = progFont.getSize();
            // The mono and changed fonts now have the same size as progFont, so a diff of 0 is
            // recorded and a later setMonoFontDiff with 0 leaves them as they are.
            monoCharSizeDiff = 0;
            progCharSizeDiff = 0;
            monoFont = new Font("Monospaced", Font.PLAIN, fontSize);  //$NON-NLS-1$
            Log.write(5, "jRep", "progFont : " + getProgFont());
            Log.write(5, "jRep", "changedFont: " + getChangedFont());
            Log.write(5, "jRep", "monoFont : " + getMonoFont());
        }
    }

    /**
     * Returns null until setMonoFontDiff has run, since only that method assigns the bold font.
     */
    public static Font getBoldChangedFont() {
	    return changedBoldFont;
	}

	/**
	 * set the difference of font-size between logical and mono-spaced font
	 * and the changed fonts, then register them at the UIManager
	 * 
	 * @param spCdiff the default mono-diff (max 8)
	 * @param diffFactor the diff factor 0..8 for changed progFont (0 = no change)
	 */
	public static void setMonoFontDiff(int spCdiff, int diffFactor) {
        // Only the upper bound is clamped: with a 12-pt base, spCdiff 10 becomes 8 and gives a
        // 4-pt mono font, while a negative value makes the mono font larger than the base.
        if (spCdiff > 8) {
            spCdiff = 8;
        }
        // The mono font is rebuilt only when the diff changes; while progFont is null the stored
        // diff is not updated, so the same call made after setProgFont still takes effect.
        if (monoCharSizeDiff != spCdiff) {
            if (progFont != null) {
                monoCharSizeDiff = spCdiff;
                int fontSize = progFont.getSize();
                monoFont = new Font("Monospaced", Font.PLAIN, fontSize - monoCharSizeDiff);  //$NON-NLS-1$
                Log.write(5, "jRep", "set monoFont : " + getMonoFont());
            }
        }
        // With the user property ChangeFont off, the changed font keeps its previous value, which
        // is progFont itself after setProgFont.
        if (User.instance().getProperty("ChangeFont", true)) {
            if (diffFactor > 8) {
                diffFactor = 8;
            }
            if (progCharSizeDiff != diffFactor) {
                if (progFont != null) {
                    progCharSizeDiff = diffFactor;
                    int fontSize = progFont.getSize();
                    // Example: a 12-pt base with diffFactor 2 gives a 10-pt plain font in the same
                    // family.
                    changedProgFont = new Font(progFont.getName(), Font.PLAIN, fontSize - progCharSizeDiff);
                    Log.write(5, "jRep", "set changedFont: " + getChangedFont());
                }
            }
        }
        // The bold variant keeps the changed font's size; InputUtil uses it for the rubric line
        // when medications are shown with the rubric.
        if (User.instance().getProperty("ChangeFont", true)) {
            int fontSize = changedProgFont.getSize();
            changedBoldFont = new Font(changedProgFont.getName(), Font.BOLD, fontSize);
            Log.write(5, "jRep", "set menuFont: " + getChangedFont());
        } else {
            // Without ChangeFont, the bold and menu fonts are the same object as the changed font.
            changedBoldFont = changedProgFont;
        }
        if (User.instance().getProperty("ChangeFont", true)) {
            int fontSize = changedProgFont.getSize();
            // The menu font never drops below 12 pt: a 10-pt changed font gives a 12-pt bold menu
            // font, and a 14-pt one stays at 14 pt.
            if (fontSize < 12) {
                fontSize = 12;
            }
            changedMenuFont = new Font(changedProgFont.getName(), Font.BOLD, fontSize);
            Log.write(5, "jRep", "set menuFont: " + getChangedFont());
        } else {
            changedMenuFont = changedProgFont;
        }

        // UIManager defaults are picked up by components whose UI is installed after this call;
        // windows that already exist need setAllComponentFonts.
        UIManager.put("CheckBox.font", changedProgFont);
        UIManager.put("ColorChooser.font", changedProgFont);
        UIManager.put("ComboBox.font", changedProgFont);
        UIManager.put("EditorPane.font", changedProgFont);
        UIManager.put("FormattedTextField.font", changedProgFont);
        UIManager.put("Label.font", changedProgFont);
        UIManager.put("OptionPane.font", changedProgFont);
        UIManager.put("OptionPane.messageFont", changedProgFont);
        UIManager.put("Panel.font", changedProgFont);
        UIManager.put("PasswordField.font", changedProgFont);
        UIManager.put("ProgressBar.font", changedProgFont);
        UIManager.put("RadioButton.font", changedProgFont);
        UIManager.put("ScrollPane.font", changedProgFont);
        UIManager.put("Slider.font", changedProgFont);
        UIManager.put("Spinner.font", changedProgFont);
        UIManager.put("TabbedPane.font", changedProgFont);
        UIManager.put("TabbedPane.smallFont", changedProgFont);
        UIManager.put("Table.font", changedProgFont);
        UIManager.put("TextArea.font", changedProgFont);
        UIManager.put("TextField.font", changedProgFont);
        UIManager.put("TextPane.font", changedProgFont);
        UIManager.put("TitledBorder.font", changedProgFont);
        UIManager.put("ToggleButton.font", changedProgFont);
        UIManager.put("ToolBar.font", changedProgFont);
        UIManager.put("ToolTip.font", changedProgFont);
        UIManager.put("Tree.font", changedProgFont);
        UIManager.put("Viewport.font", changedProgFont);

        // Lists, buttons, menus, frame titles and table headers get the bold menu font, which is
        // at least 12 pt, instead of the plain changed font.
        UIManager.put("List.font", changedMenuFont);
        UIManager.put("Button.font", changedMenuFont);
        UIManager.put("IconButton.font", changedMenuFont);
        UIManager.put("OptionPane.buttonFont", changedMenuFont);
        UIManager.put("InternalFrame.titleFont", changedMenuFont);
        UIManager.put("InternalFrame.optionDialogTitleFont", changedMenuFont);
        UIManager.put("InternalFrame.paletteTitleFont", changedMenuFont);
        UIManager.put("Menu.font", changedMenuFont);
        UIManager.put("PopupMenu.font", changedMenuFont);
        UIManager.put("Menu.acceleratorFont", changedMenuFont);
        UIManager.put("MenuBar.font", changedMenuFont);
        UIManager.put("MenuItem.font", changedMenuFont);
        UIManager.put("MenuItem.acceleratorFont", changedMenuFont);
        UIManager.put("CheckBoxMenuItem.font", changedMenuFont);
        UIManager.put("CheckBoxMenuItem.acceleratorFont", changedMenuFont);
        UIManager.put("RadioButtonMenuItem.font", changedMenuFont);
        UIManager.put("RadioButtonMenuItem.acceleratorFont", changedMenuFont);
        UIManager.put("TableHeader.font", changedMenuFont);
	}

    /**
     * get the logical program font
     */
    public static Font getProgFont(){
        return progFont;
    }

    /**
     * get the changed logical program font
     */
    public static Font getChangedFont(){
        return changedProgFont;
    }

    /**
     * get the mono-spaced font
     */
    public static Font getMonoFont() {
        return monoFont;
    }

    /**
     * set components font to programs changed font
     * 
     * call the method for windows ...
     *  
     * @param windowContainer
     */
    public static void setAllComponentFonts(Container windowContainer) {
        // The walk is depth-first: children are handled before the container itself gets its font.
        for (Component comp : windowContainer.getComponents()) {
            if (comp instanceof Container) {
                setAllComponentFonts((Container)comp);
            }
            // A JMenu keeps its items in a popup that getComponents does not return, so they are
            // reached through setAllMenuFonts.
            if (comp instanceof JMenu) {
                setAllMenuFonts((JMenu)comp);
            }
            // JMenu is itself a JMenuItem, so menus also take the menu font; every other component
            // takes the changed font.
            Font useFont = changedProgFont;
            if (comp instanceof JMenuBar) {
                useFont = changedMenuFont;
            } else if (comp instanceof JMenuItem) {
                useFont = changedMenuFont;
            } else if (comp instanceof JButton) {
                useFont = changedMenuFont;
            }
            // Exceptions from setFont are swallowed, so one component that fails does not stop the
            // rest of the window from being updated.
            try {
            comp.setFont(useFont);
            } catch (Exception e) {
            }
        }
    }

    /**
     * recursively set menu components font to changed menu font
     * 
     * (a part of setAllComponentFonts() )
     *  
     * @param menu
     */
    private static void setAllMenuFonts(JMenu menu) {
        // Nested submenus are handled before the submenu itself gets the menu font.
        for (Component comp : menu.getMenuComponents()) {

            if (comp instanceof JMenu) {
                setAllMenuFonts((JMenu)comp);
            }
            try {
            comp.setFont(changedMenuFont);
            } catch (Exception e) {
            }
        }
    }

}
