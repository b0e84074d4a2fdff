/*
 * Builds a borderless, non-modal splash dialog for a frame: a start image above three localized
 * text lines inside a double-bevel border, centered on the screen. The constructor lays out and
 * sizes everything and creates a Timer. Whenever that Timer fires, timerTick pulls the dialog in
 * front of other windows. closeAction stops the Timer and hides the dialog, and a window-closing
 * event takes the same path.
 */
package ch.steph.apputil;

import ch.steph.reputil.FontUtil;
import ch.steph.util.IconUtil;
import ch.steph.util.Log;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

public class StartBox extends JDialog {

	private static final long serialVersionUID = 1L;

	private Timer timer;

	/**
	 * The lines are looked up through StringResource, so a missing key shows as the key wrapped in
	 * exclamation marks instead of failing.
	 */
	private String[] text = new String[] { 
			StringResource.getString("startInfo_1"),
			StringResource.getString("startInfo_2"),
			StringResource.getString("startInfo_3")
	};

	public StartBox(JFrame owner) {
		super(owner, false);
		Log.write(5, getClass().getName(), "start");
		setTitle(StringResource.getString("startInfo_title"));
		setFont(FontUtil.getChangedFont());
		setUndecorated(true);

		JPanel panel1 = new JPanel();
		panel1.setLayout(new BorderLayout());
		panel1.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createRaisedBevelBorder(),
				BorderFactory.createLoweredBevelBorder()));

		GridBagLayout gridBagLayout = new GridBagLayout();
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		// This replaces the BorderLayout set above. REMAINDER in the shared constraints puts the
		// image and each text label on its own full-width row.
		panel1.setLayout(gridBagLayout);

		JLabel label1 = new JLabel(IconUtil.getImageIcon(this, "icon/start.jpg"));
		gridBagLayout.setConstraints(label1, gridBagConstraints);
		panel1.add(label1);

		for (String value : text) {
			JLabel label = new JLabel(value, SwingConstants.CENTER);
			gridBagLayout.setConstraints(label, gridBagConstraints);
			label.setFont(FontUtil.getChangedFont());
			panel1.add(label);
		}

		getContentPane().add(panel1);

		// set position on screen
		pack();
		// pack has to run first so that getBounds holds the real size. For example, a
		// 400-pixel-wide dialog on a 1920-pixel screen gets x = (1920 - 400) / 2 = 760.
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		Rectangle r = getBounds();
		r.x = 0 + (d.width - r.width) / 2;
		r.y = 0 + (d.height - r.height) / 2;
		setBounds(r);

		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				closeAction();
			}
		});

		// Once started, it fires every 100 ms; closeAction stops it.
		timer = new Timer(100, e -> timerTick());
	}

	protected void closeAction() {
		timer.stop();
		setVisible(false);
		Log.write(4, getClass().getName(), "end");
	}

	protected void timerTick() {
		toFront();
	}
}
