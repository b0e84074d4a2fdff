/*
 * Opens an Ekit editor on a file in the given directory, titled with the file name and given the
 * application icon. The two constructors differ in how the window bounds are set, and only the
 * second brings the window to front and registers it with the main frame.
 */
package ch.steph.util;

import ch.steph.apputil.ScreenUtil;
import ch.steph.repui.RepMainFrame;

import com.hexidec.ekit.Ekit;

import java.awt.Rectangle;

public class StartEkit {
    public StartEkit(String localDir, String fileName, int offset) {
        Log.write(4, StartEkit.class.getName(), "start Ekit 1: " + fileName);
        Ekit ekit =  new Ekit(FileProcedures.addDirName(localDir, fileName), null, null, null, true, false,
                false, false, "de", "DE", false, false, false, true, false);
        ekit.setTitle(fileName);
        ekit.setIconImage(AppIcon.getIconImage(ekit));
        // Starts from the stored size for rubric, doubles the height, then shifts the window left
        // and down by offset; e.g. offset 20 gives x-20 and y+20.
        Rectangle bounds = ScreenUtil.getWindowSize(5, "rubric");
        bounds.height = bounds.height * 2;
        bounds.x = bounds.x - offset;
        bounds.y = bounds.y + offset;
        ekit.setBounds(bounds);
        ekit.setVisible(true);
    }

    public StartEkit(String localDir, String fileName, Rectangle bounds) {
        Log.write(4, StartEkit.class.getName(), "start Ekit 2: " + fileName);
        Ekit ekit = new Ekit(FileProcedures.addDirName(localDir, fileName), null, null, null,true, false,
                false, false, "de", "DE", false, false, false, true, false);
        ekit.setTitle(fileName);
        ekit.setIconImage(AppIcon.getIconImage(ekit));
        ekit.setBounds(bounds);
        ekit.setVisible(true);
        ekit.toFront();
        RepMainFrame.getRepInstance().setExtNoteFrame(ekit);
    }
}
