/*
 * Modal options dialog that puts five option panels in tabs, with an OK and a cancel button below.
 * One KeyListener is attached to the dialog, its panes, each tab, and the fields inside each tab,
 * so Escape cancels and Enter saves from any focused component. OK calls saveOptions on every tab
 * in a fixed order and then hides the dialog. Cancel, Escape and the window's close box only hide
 * it, so edits are never stored. After pack, the dialog is centred over its parent.
 */
package ch.steph.repui;

import ch.steph.apputil.StringResource;
import ch.steph.util.Log;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Optionen fuer das Programm einstellen
 *
 */
public class OptionBox extends JDialog {
	private static final long serialVersionUID = 1L;
	private OptMain optMain;
	private OptDir optDir;
	private OptPatient optPatient; 
	private OptWeb optWeb; 
	private OptRep optRep; 

	/**
	 * Konstruktor
	 * @param parent - uebergeordnetes Fenster
	 */
	public OptionBox(JFrame parent) {
		// true makes the dialog modal to its parent frame.
		super(parent, true);
		Log.write(4, getClass().getName(), "start");
		setTitle(StringResource.getString("option_title"));

		/**
		 * Alle Tasten fuer dieses Fenster abfangen
		 */
		KeyListener parentKey = new KeyListener() {
            @Override
            public void keyTyped(KeyEvent e) {}
            @Override
            public void keyReleased(KeyEvent e) {}

            @Override
            public void keyPressed(KeyEvent e) {
                // getClass() here names the anonymous listener class, not OptionBox.
                Log.write(5, getClass().getName(), e.paramString());
                mainKeyPressed(e);
            }
        };

        getContentPane().addKeyListener(parentKey);
        addKeyListener(parentKey);

		getContentPane().setLayout(new BorderLayout());

		JTabbedPane pane = new JTabbedPane();
		pane.addKeyListener(parentKey);
		getContentPane().add(pane, BorderLayout.CENTER);

		// Each tab receives parentKey in its constructor and attaches it to its own fields; the
		// extra addKeyListener puts it on the panel itself.
		optMain = new OptMain(parentKey);
		optMain.addKeyListener(parentKey);
		pane.addTab(StringResource.getString("option_title_main"), optMain);
		optDir = new OptDir(parentKey);
		optDir.addKeyListener(parentKey);
		pane.addTab(StringResource.getString("option_title_dir"), optDir);
		optPatient = new OptPatient(parentKey);
		optPatient.addKeyListener(parentKey);
		pane.addTab(StringResource.getString("option_title_pat"), optPatient);
		optWeb = new OptWeb(parentKey);
		optWeb.addKeyListener(parentKey);
		pane.addTab(StringResource.getString("option_title_web"), optWeb);
		optRep = new OptRep(parentKey);
		optRep.addKeyListener(parentKey);
		pane.addTab(StringResource.getString("option_title_rep"), optRep);

		JPanel p = new JPanel();
		JButton b = new JButton(StringResource.getString("button_ok"));
		b.addActionListener(e -> buttonOkAction());
		b.addKeyListener(parentKey);
		p.add(b);
		getRootPane().setDefaultButton(b);
		p.add(new JLabel(StringResource.getString("button_between_middle")));
		b = new JButton(StringResource.getString("button_cancel"));
		b.addActionListener(e -> closeAction());
		b.addKeyListener(parentKey);
		p.add(b);

		getContentPane().add(p, BorderLayout.SOUTH);
		p.addKeyListener(parentKey);
		// pack runs before the bounds are read, so getBounds below gives the packed size used for
		// centring.
		pack();
		// Auf 'X' reagieren
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				closeAction();
			}
		});

		Rectangle parent2 = getParent().getBounds();
		Rectangle mainBox = getBounds();
		// Centres over the parent: a parent at x 100 with width 800 and a dialog of width 400
		// gives x = 100 + 200 = 300.
		mainBox.x = (int) parent2.x + (parent2.width - mainBox.width)/2;
		mainBox.y = (int) parent2.y + (parent2.height - mainBox.height)/2;
		// Only when the dialog is wider than its parent does it pass the right edge; then the
		// right edges are aligned. Parent x 100 width 300 and dialog width 400: the centred x of
		// 50 moves to 100 + 300 - 400 = 0.
		if (mainBox.x + mainBox.width > parent2.x + parent2.width)
			mainBox.x = (int)parent2.x + (int)parent2.width-mainBox.width;
		// Only the left and top edges are clamped to the screen origin.
		if (mainBox.x < 0)
			mainBox.x = 0;
		if (mainBox.y < 0)
			mainBox.y = 0;
		setBounds(mainBox);
	}
	
	protected void mainKeyPressed(KeyEvent evt) {
		try {
			// Zusätzlich Tasten als Buttons behandeln
			if (!evt.isConsumed() && !evt.isControlDown() && !evt.isAltDown()) {
				char c = Character.toUpperCase(evt.getKeyChar());
				if (c==(char)27) {	// ESC -> Cancel
					// Consuming marks the key as handled, so the isConsumed check above ignores it
					// if it arrives again.
					evt.consume();
					closeAction();
				}
				else if (c=='\n') {		// CR -> Save and Close
					evt.consume();
					buttonOkAction();
				}
			}
		} catch (Exception ex) {
			// Exceptions from saving or closing are logged at level 2 and not passed back to key
			// dispatch.
			Log.write(2, getClass().getName(), "mainKey", ex);
		}
	}

	/**
	 * Beim Speichern alle Daten speichern
	 */
	protected void buttonOkAction() {
		// If one tab's save throws, the later tabs are not saved and the dialog stays visible.
		optMain.saveOptions();
		optDir.saveOptions();
		optPatient.saveOptions();
		optWeb.saveOptions();
		optRep.saveOptions();
		closeAction();
	}

	/**
	 * Schliesst das Fenster
	 */
	protected void closeAction() {
		// The dialog is hidden, not disposed, so its panels and their field contents remain.
		setVisible(false);
		Log.write(4, getClass().getName(), "end");
	}

}
