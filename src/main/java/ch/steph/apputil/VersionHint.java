/*
 * On construction, starts a background check that reads a version text file from the application's
 * web address. When the file's first line differs from the version the user last acknowledged, it
 * shows the nested modal dialog, with the remaining lines as release notes. Confirming with OK
 * while the checkbox is ticked stores the announced version as committedVersion, which suppresses
 * the notice until a different version appears. The constructor then always calls sendStat, which
 * reports usage from another background thread, throttled by a date stamp and a start counter kept
 * in the user settings.
 */
package ch.steph.apputil;

import ch.steph.util.Constants;
import ch.steph.util.DesktopUtils;
import ch.steph.util.FileLn;
import ch.steph.util.GetDataFile;
import ch.steph.util.IconUtil;
import ch.steph.util.Log;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class VersionHint {

	/**
	 * Modal notice that shows the new version and its notes, a checkbox to suppress it, an OK
	 * button, and a download button that opens an install page in the system browser.
	 */
	private class VersionHintBox extends JDialog {

		private static final long serialVersionUID = 1L;

		private JButton okButton;
		private JCheckBox hintCheckbox;
		/**
		 * The version text that is shown, and that is stored as acknowledged if OK is pressed with
		 * the checkbox ticked.
		 */
		private String newVersion;

		public VersionHintBox(JFrame owner, String version, String[] text) {
			super(owner, true);
			this.newVersion = version;
			Log.write(4, getClass().getName(), "start");

			setTitle("Update-Information");

			// One listener is shared by the content pane, the dialog, the checkbox and the OK
			// button, so Escape and Enter are handled whichever of these has focus.
			KeyListener keyListener = new KeyListener() {
				@Override
				public void keyTyped(KeyEvent e) {
				}

				@Override
				public void keyPressed(KeyEvent e) {
					Log.write(5, getClass().getName(), e.paramString());
					mainKeyPressed(e);
				}

				@Override
				public void keyReleased(KeyEvent e) {
				}
			};

			getContentPane().addKeyListener(keyListener);
			addKeyListener(keyListener);

			getContentPane().setLayout(new BorderLayout());
			// Each decorative image is optional; a null icon just leaves that region empty.
			ImageIcon imageIcon = IconUtil.getImageIcon(this, "icon/prog1.jpg");
			if (imageIcon != null) {
				JLabel label2 = new JLabel(imageIcon);
				label2.setBorder(BorderFactory.createLoweredBevelBorder());
				getContentPane().add(label2, BorderLayout.WEST);
			}
			imageIcon = IconUtil.getImageIcon(this, "icon/prog3.jpg");
			if (imageIcon != null) {
				JLabel label2 = new JLabel(imageIcon);
				label2.setBorder(BorderFactory.createLoweredBevelBorder());
				getContentPane().add(label2, BorderLayout.EAST);
			}

			GridBagLayout gridBagLayout = new GridBagLayout();
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
			JPanel panel = new JPanel();
			panel.setLayout(gridBagLayout);

			imageIcon = IconUtil.getImageIcon(this, "icon/prog4.jpg");
			if (imageIcon != null) {
				JLabel label = new JLabel(" ", SwingConstants.CENTER);
				gridBagLayout.setConstraints(label, gridBagConstraints);
				panel.add(label);
				JPanel imgp = new JPanel();
				JLabel label2 = new JLabel(imageIcon);
				label2.setBorder(BorderFactory.createLoweredBevelBorder());
				gridBagLayout.setConstraints(imgp, gridBagConstraints);
				imgp.add(label2);
				panel.add(imgp);
			}
			JLabel label4;
			label4 = new JLabel(" ", SwingConstants.CENTER);
			gridBagLayout.setConstraints(label4, gridBagConstraints);
			panel.add(label4);
			label4 = new JLabel("Eine neue jRep-" + version + " ist zum Download bereit auf "
					+ StringResource.getString("www_app_adr"), SwingConstants.CENTER);
			gridBagLayout.setConstraints(label4, gridBagConstraints);
			panel.add(label4);
			label4 = new JLabel(" ", SwingConstants.CENTER);
			gridBagLayout.setConstraints(label4, gridBagConstraints);
			panel.add(label4);
			// Each release-note line becomes its own left-aligned row, padded with a space on both
			// sides.
			for (String tt : text) {
				JLabel label = new JLabel(" " + tt + " ", SwingConstants.LEFT);
				gridBagLayout.setConstraints(label, gridBagConstraints);
				panel.add(label);
			}
			label4 = new JLabel(" ", SwingConstants.CENTER);
			gridBagLayout.setConstraints(label4, gridBagConstraints);
			panel.add(label4);
			hintCheckbox = new JCheckBox("Diesen Hinweis nicht mehr anzeigen");
			gridBagLayout.setConstraints(hintCheckbox, gridBagConstraints);
			panel.add(hintCheckbox);
			hintCheckbox.addKeyListener(keyListener);
			hintCheckbox.setSelected(false);
			label4 = new JLabel(" ", SwingConstants.CENTER);
			gridBagLayout.setConstraints(label4, gridBagConstraints);
			panel.add(label4);

			getContentPane().add(panel, BorderLayout.CENTER);

			// A new panel with its default FlowLayout holds the buttons in one row.
			panel = new JPanel();

			JLabel label = new JLabel(" ", SwingConstants.CENTER);
			gridBagLayout.setConstraints(label, gridBagConstraints);
			panel.add(label);

			okButton = new JButton(StringResource.getString("button_ok"));
			okButton.addActionListener(e -> buttonOkAction());
			panel.add(okButton);

			panel.add(new JLabel(StringResource.getString("button_between_middle")));

			JButton downButton = new JButton("Download");
			downButton.addActionListener(
					e -> DesktopUtils.callSystemBrowserAvailable("https://download.example/html/install.htm"));
			panel.add(downButton);
			getRootPane().setDefaultButton(okButton);
			okButton.getCursor();
			getContentPane().add(panel, BorderLayout.SOUTH);

			okButton.addKeyListener(keyListener);

			// set position on screen

			pack();

			addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					closeAction();
				}
			});
			// Centres the dialog on the owner, then keeps its right edge inside the owner and its
			// top-left corner on screen. With an owner at x 100 and 800 wide, a 600-wide dialog
			// gets x 200. A 1000-wide dialog gets 0, then -100 from the right-edge rule, and
			// finally 0.
			Rectangle pr = getParent().getBounds();
			Rectangle r = getBounds();
			r.x = pr.x + (pr.width - r.width) / 2;
			r.y = pr.y + (pr.height - r.height) / 2;
			if (r.x + r.width > pr.x + pr.width)
				r.x = pr.x + pr.width - r.width;
			if (r.x < 0)
				r.x = 0;
			if (r.y < 0)
				r.y = 0;
			setBounds(r);
		}

		protected void mainKeyPressed(KeyEvent e) {
			try {
				if (!e.isConsumed()) {
					// Compares the typed character, which is 27 for Escape and 10 for Enter. Both
					// close the dialog without storing the checkbox, unlike OK.
					int code = e.getKeyChar();
					if (code == KeyEvent.VK_ESCAPE) {
						e.consume();
						closeAction();
					}
					if (code == KeyEvent.VK_ENTER) {
						e.consume();
						closeAction();
					}
				}
			} catch (Exception ee) {
				Log.write(2, getClass().getName(), "mainKey", ee);
			}
		}

		protected void buttonOkAction() {
			// Only OK pressed with the box ticked records the version.
			if (hintCheckbox != null && hintCheckbox.isSelected()) {
				User.instance().setProperty("committedVersion", newVersion);
			}
			closeAction();
		}

		protected void closeAction() {
			setVisible(false);
			Log.write(4, getClass().getName(), "end");
		}

	} // VersionHintBox

	public VersionHint(JFrame owner) {
		// The check runs only while checkVersion is true, which is its default. Network and read
		// failures are only logged.
		if (User.instance().getProperty("checkVersion", true)) {
			new Thread() // VersionHint
			{
				@Override
				public void run() {
					try {
						// This is also the default for committedVersion, so a file that announces
						// exactly the running version shows no notice even when nothing was
						// acknowledged.
						String version = "Version " + Constants.getVersion();

						URL url = new URL("https://" + StringResource.getString("www_app_adr") + "/version.txt");
						FileLn versionFl = GetDataFile.getDataFileRd(url);

						String newVersion = null;
						// If the file cannot be opened for reading, the check ends without a
						// notice.
						if (versionFl.isOpenRead()) {
							// Zeile mit Version
							newVersion = versionFl.readLn();
							// Strips leading non-letters, so a line such as # Version N is
							// compared as Version N.
							while (newVersion != null && newVersion.length() > 0
									&& !Character.isLetter(newVersion.charAt(0)))
								newVersion = newVersion.substring(1);
							String committedVersion = User.instance().getProperty("committedVersion", version);

							if (newVersion == null || newVersion.equals(committedVersion)) {
								Log.write(4, getClass().getName(), "Version hint not necessary for " + newVersion);
								versionFl.close();
							} else {
								// Zeilen mit Text zur Version
								ArrayList<String> text = new ArrayList<>();
								// Every remaining line, blank ones included, becomes a note line
								// in the dialog.
								String line = versionFl.readLn();
								while (line != null) {
									text.add(line);
									line = versionFl.readLn();
								}
								versionFl.close();

								// Because the box is modal, setVisible blocks this background
								// thread until the box closes; the caller of the constructor is
								// not blocked.
								VersionHintBox box = new VersionHintBox(owner, newVersion,
										(String[]) text.toArray(new String[] {}));
								box.setVisible(true);
							}
						}
					} catch (Exception ex) {
						Log.write(3, getClass().getName(), "Exception retrieving version ", ex);
					}
				}
			}.start();
		}
		// Runs whether or not the version check is enabled.
		sendStat(); /* call anyway */
	}

	public void sendStat() {
		// The stamp holds only a two-digit day followed by a two-digit month.
		String sdf = (new SimpleDateFormat("ddMM")).format(new Date());
		// While the stamp matches the last successful send, each start just increments cCCount, up
		// to 20 times, and the next start that day sends again. The default 0000 matches no real
		// day, so the first start always sends.
		if (User.instance().getProperty("cCheck", "0000").equals(sdf)) {
			int n = User.instance().getProperty("cCCount", 0);
			if (n < 20) {
				User.instance().setProperty("cCCount", n + 1);
				return;
			}
		}

		new Thread(() -> {
			try {
				// Waits 16 seconds before sending, on this separate thread.
				Thread.sleep(16000L);
				// Reports the validated name if one is set, otherwise the configured user name.
				String kenn = User.instance().getProperty("validatedName", "");
				if (kenn == null || kenn.length() == 0)
					kenn = User.instance().getUserName();
				LicStat.sendGetStat("stat", kenn);

				// The stamp and counter are reset only after sendGetStat returns, so a failed send
				// leaves them unchanged and the next start tries again.
				User.instance().setProperty("cCheck", (new SimpleDateFormat("ddMM")).format(new Date()));
				User.instance().setProperty("cCCount", 0);
			} catch (Exception eee) {
				// if not possible - try next time
			}

		}).start();

	}

}
