package ch.steph.repui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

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
	/**
	 * Kept once started, so all test classes share one program.
	 */
	private static RepMainFrame frame;

	private App() {
	}

	/**
	 * Synchronized and null-checked, so the program starts at most once per test run.
	 */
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
			f.writeLn("EX 10008  Head, pain, forehead;3;3");
			f.close();
			// Set before startServer, so the start opens this case.
			Rep.loadFileName = START_CASE;
			new Rep().startServer();
			frame = RepMainFrame.getRepInstance();
			// as for a user, the start box stays in front until the start has loaded all
			waitFor(() -> RepMainMenu.searchInAllRep.isEnabled());
		}
		return frame;
	}

	static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** waits until the event queue has run what is queued now, twice */
	static void idle() throws Exception {
		// Two rounds with a pause, so events queued by the first round also run.
		edt(() -> { });
		Thread.sleep(50);
		edt(() -> { });
	}

	static void waitFor(BooleanSupplier condition) throws Exception {
		// At most 200 tries, 50 ms apart: about 10 seconds.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		// Lets events caused by the change run before the final check.
		idle();
		if (!condition.getAsBoolean()) {
			throw new AssertionError("condition not reached");
		}
	}

	static <T> T find(Container c, Class<T> type) {
		return find(c, type, t -> true);
	}

	static JButton button(Container c, String text) {
		return find(c, JButton.class, b -> text.equals(b.getText()));
	}

	/** the first component of that type in the tree below c that passes the test */
	static <T> T find(Container c, Class<T> type, Predicate<T> test) {
		// Depth first: a child's subtree is searched before its later siblings.
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && test.test(type.cast(child))) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T t = find((Container) child, type, test);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	static <T extends JInternalFrame> T frame(Class<T> type) {
		// The first internal frame of that type, or null.
		for (JInternalFrame f : frame.getDesktop().getAllFrames()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		return null;
	}

	/** answers the next file dialog with the given file */
	static void choose(File file) throws Exception {
		// One-element array, so the lambda can hand the chooser back.
		JFileChooser[] fc = new JFileChooser[1];
		waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing()) {
					fc[0] = find(w, JFileChooser.class);
					// Only a showing chooser counts, so a hidden one from an earlier dialog is not
					// answered.
					if (fc[0] != null && fc[0].isShowing()) {
						return true;
					}
				}
			}
			return false;
		});
		edt(() -> {
			// On the event thread, as the chooser is a Swing component; approving closes its
			// dialog.
			fc[0].setSelectedFile(file);
			fc[0].approveSelection();
		});
		idle();
	}
}
