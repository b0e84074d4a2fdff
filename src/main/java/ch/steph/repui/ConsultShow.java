/*
 * Shows one file in an internal window of the application, using a SimpleShowPanel that fills the
 * content pane. The constructor builds the frame with an empty panel, and setFile then loads the
 * file from a URL built from directory and name and moves the focus to the panel. Key presses on
 * the content pane or the panel go to mainKeyPressed: ESC closes the window, Ctrl C copies the
 * frame to the clipboard, and other control commands go to RepMainMenu. Resizing, maximizing and
 * normalizing are passed on to the panel so it can lay itself out again.
 */
package ch.steph.repui;

import ch.steph.apputil.MdiNormalFrame;
import ch.steph.apputil.StringResource;
import ch.steph.apputil.User;
import ch.steph.rep.PanelKeyListener;
import ch.steph.util.FileProcedures;
import ch.steph.util.IconUtil;
import ch.steph.util.Log;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

public class ConsultShow extends MdiNormalFrame implements PanelKeyListener
{
	private static final long serialVersionUID = 1L;
	private SimpleShowPanel contentPanel;

	/****************************************************
	 * Default Konstruktor
	 ****************************************************/
	public ConsultShow()
	{
		super(true,"",13,"consult");

		// Counts how often the window has been opened, stored as a user property that starts at 0
		// when not set yet.
		User.instance().setProperty("cConsultShow", User.instance().getProperty("cConsultShow", 0)+1);

		setFrameIcon(IconUtil.getImageIcon(this, "icon/3-2.gif"));

		getContentPane().setLayout(new BorderLayout());
		setBounds(getStartRect());

		// handling keys
		KeyListener keyListener = new KeyListener()
		{
			public void keyTyped(KeyEvent e) {}
			public void keyPressed(KeyEvent e) 
			{
				Log.write(5, getClass().getName(), e.paramString());
				mainKeyPressed(e);
			}
	     	public void keyReleased(KeyEvent e) {}
		};
		// The same listener is added to the content pane and to the panel, so key presses reach
		// mainKeyPressed wherever the focus is.
		getContentPane().addKeyListener(keyListener);

		//  Panel fuer die Anzeige
		contentPanel = new SimpleShowPanel(null);
		// The panel is set up without a file here; setFile sets it up again with the file URL.
		contentPanel.initPanel(this, null);
		contentPanel.addKeyListener(keyListener);
		getContentPane().add(contentPanel);
	}


	/**********************************************************************
	 * Initialisieren des Anzeigefensters
	 **********************************************************************/
	public void setFile(String path, String name)
	{
		setTitle(name);
		contentPanel.initPanel(this, FileProcedures.nameDirToUrl(path, name));
		requestFocus();
	}

	/**********************************************************************
	 * Focus ist im definierten Bereich (kann auch das Hauptfenster sein)
	 **********************************************************************/
	public void requestFocus()
	{
		Log.write(5, getClass().getName(), "requestFocus ");
		// Falls back to the frame itself while contentPanel has not been assigned yet.
		if (contentPanel != null)
			contentPanel.requestFocus();
		else
			super.requestFocus();
	}

	/**********************************************************************
	 * Key handling fuer Strg steuerungen (connected zum Keylistener)
	 **********************************************************************/
	public void mainKeyTyped(KeyEvent e) {}

	public void mainKeyPressed(KeyEvent e)
	{
		char x = 0;

		try
		{
			// ESC kommt zunaechst
			if (!e.isConsumed())
				if ((!e.isControlDown()) && (!e.isAltDown()))
					if ((char) e.getKeyChar() == (char) KeyEvent.VK_ESCAPE)  
					{
						// get sure, that this item is beeing removed
						e.consume();
						closeAction();
					}

			// A value above 0 means the key was a control command; 'C' is handled here and any
			// other command goes to the main menu.
			x = RepMainMenu.mainMenuGetCtrlChar(e);
			if (x > 0)
			{
				if (x == 'C') 								// copy in clipboard
				{
					e.consume();
					copyToClipboard();
				}
				else										// else all allowd commands to parent
					RepMainMenu.mainMenuActionDone(e,x);
			}
		} catch (Exception ex)
		{ Log.write(2, this.getClass().getName(), "mainKeyPressed", ex); }
	}

	//***************************************************************************
	public void setTitle(String s)
	{
		// An empty or null name shows the rubric title from the string resources instead.
		if ((s == null) || (s.length() == 0))
			super.setTitle("jRep  "+StringResource.getString("rubric_title"));
		else
			super.setTitle("jRep  "+s);
	}

	//***************************************************************************
	public void doneResizeLayout()
	{
		super.doneResizeLayout();
		contentPanel.doneResizeLayout();
	}


	public void maximizedAction()
	{
		super.maximizedAction();
		contentPanel.doneResizeLayout();
	}

	public void normalizedAction()
	{
		super.normalizedAction();
		contentPanel.doneResizeLayout();
	}
	
	/*********************************************************************
	 * Focus handling 
	 *********************************************************************/
	// Dummy, da kein history changed moeglich ist
	public void historyChanged(Object o, int i) {}
	
	// request the focus on the parentPanel
	protected void focusToParent() 
	{
		RepMainFrame.getRepInstance().checkAndGetFocus();
	}


	/**********************************************************************
	 * Handling to RepMainFrame
	 **********************************************************************/
	public void copyToClipboard()
	{
		copyFrameToClipboard();
	}
	

}
