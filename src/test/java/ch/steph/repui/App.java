package ch.steph.repui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

import ch.steph.apputil.User;
import ch.steph.rep.Rep;
import ch.steph.util.FileLn;

/**
 * Starts the program once for the tests as jRep.main does (user home and working folder are
 * target/), and helps to drive its windows.
 */
final class App {
	static final String START_CASE = "start-case.rep";
	private static RepMainFrame frame;

	private App() {
	}

	static synchronized RepMainFrame start() throws Exception {
		if (frame == null) {
			User.instance().setProperty("Name", "Test Doctor");
			User.instance().setProperty("HelpShowed", true);
			User.instance().setProperty("checkVersion", false);
			User.instance().setProperty("actMM", 1);
			User.instance().setProperty("actMMsearch", 1);
			// a case named as the program's first argument, as a bare name in the current folder
			FileLn f = new FileLn();
			f.openWrite(new java.io.FileOutputStream(START_CASE));
			f.writeLn("V03;Bell;Bry");
			f.writeLn("EX 8  Head, pain, forehead;3;3");
			f.close();
			Rep.loadFileName = START_CASE;
			new Rep().startServer();
			frame = RepMainFrame.getRepInstance();
			idle();
		}
		return frame;
	}

	static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** waits until the event queue has run what is queued now, twice */
	static void idle() throws Exception {
		edt(() -> { });
		Thread.sleep(50);
		edt(() -> { });
	}

	static void waitFor(BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		idle();
		if (!condition.getAsBoolean()) {
			throw new AssertionError("condition not reached");
		}
	}

	@SuppressWarnings("unchecked")
	static <T> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				return (T) child;
			}
			if (child instanceof Container) {
				T t = find((Container) child, type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	static JButton button(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof JButton && text.equals(((JButton) child).getText())) {
				return (JButton) child;
			}
			if (child instanceof Container) {
				JButton b = button((Container) child, text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	static <T extends JInternalFrame> T frame(Class<T> type) {
		for (JInternalFrame f : frame.getDesktop().getAllFrames()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		return null;
	}

	/** answers the next file dialog with the given file */
	static void choose(File file) throws Exception {
		JFileChooser[] fc = new JFileChooser[1];
		waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing()) {
					fc[0] = find(w, JFileChooser.class);
					if (fc[0] != null && fc[0].isShowing()) {
						return true;
					}
				}
			}
			return false;
		});
		edt(() -> {
			fc[0].setSelectedFile(file);
			fc[0].approveSelection();
		});
		idle();
	}
}
