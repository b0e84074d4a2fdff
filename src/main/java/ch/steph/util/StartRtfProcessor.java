/*
 * Opens an ObveVia window on an RTF file only when the path names an existing regular file, and
 * records each window in a shared static list so that closeAllObveVia can close them later.
 */
package ch.steph.util;

import ch.steph.apputil.ScreenUtil;
import ch.steph.repui.RepMainFrame;

import com.obvevia.ObveVia;

import java.awt.Rectangle;
import java.io.File;
import java.util.ArrayList;

public class StartRtfProcessor {

    /**
     * Both constructors append to this list; closeAllObveVia iterates it but does not clear it.
     */
    public static ArrayList<ObveVia> uiList = new ArrayList<ObveVia>();

    public StartRtfProcessor(String localDir, String fileName, int offset) {
        Log.write(4, StartRtfProcessor.class.getName(), "start ObveVia 1: " + fileName);
        File file = FileProcedures.getFile(localDir, fileName);
        if (file.exists() && file.isFile()) {
            // Height is doubled, x is reduced by offset and y is increased by offset, so
            // successive windows can be staggered.
            Rectangle bounds = ScreenUtil.getWindowSize(5, "rubric");
            bounds.height = bounds.height * 2;
            bounds.x = bounds.x - offset;
            bounds.y = bounds.y + offset;
            ObveVia ui = new ObveVia(bounds);
            ui.setTitle(fileName);
            ui.setIconImage(AppIcon.getIconImage(ui));
            ui.openRtfFile(file);
            uiList.add(ui);
        }
    }

    public StartRtfProcessor(String localDir, String fileName, Rectangle bounds) {
        Log.write(4, StartRtfProcessor.class.getName(), "start ObveVia 2: " + fileName);
        File file = FileProcedures.getFile(localDir, fileName);
        if (file.exists() && file.isFile()) {
            ObveVia ui = new ObveVia(bounds);
            ui.setTitle(fileName);
            ui.setIconImage(AppIcon.getIconImage(ui));
            ui.toFront();
            // The window is registered with the main frame before the file is loaded into it.
            RepMainFrame.getRepInstance().setExtNoteFrame(ui);
            ui.openRtfFile(file);
            uiList.add(ui);
        }
    }

    public static void closeAllObveVia() {
        for(ObveVia ui : uiList) {
            // Each close is wrapped separately, so an exception on one window does not stop the
            // remaining windows from closing.
            try {
                ui.closeFromJRep();
            }
            catch (Exception ex) {
                /* errors while closing are ignored */
            }
        }
    }

}
