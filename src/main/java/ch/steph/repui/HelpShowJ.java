/*
 * Shows a help page in a searchable content panel inside an internal frame. The page is found
 * either by a level number or by a URL; a null URL falls back to the default help URL. Keys typed
 * in the window are handled by mainKeyPressed: Escape closes the window, Enter gives focus back to
 * the main frame and Space pages down. The Ctrl menu shortcuts are passed to the main menu, except
 * the copy key, which copies this frame. historyChanged keeps the panel's back button in step with
 * its history.
 */
package ch.steph.repui;

import ch.steph.apputil.MdiNormalFrame;
import ch.steph.rep.PanelKeyListener;
import ch.steph.reputil.HelpUtil;
import ch.steph.reputil.MmUtil;
import ch.steph.util.Constants;
import ch.steph.util.IconUtil;
import ch.steph.util.Log;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;
import java.net.URL;

/**
 * jRep
 */
	public class HelpShowJ extends MdiNormalFrame implements PanelKeyListener
	{	private static final long serialVersionUID = 1L;
		/**
		 * Fallback title for setTitle when it is given null or an empty string.
		 */
		private String startTitle;
		private SimpleSearchPanel contentPanel;

// ================================================================
      public  HelpShowJ (int level)
		{	super(true,"",8,"help");
			this.setFrameIcon(IconUtil.getImageIcon(this,"icon/jRepSmall.gif"));
			// The level picks both the file name used as the title and the URL of the page loaded
			// below.
			startTitle=MmUtil.getFilenameHelpShow(level);
			// startTitle is assigned before this call, so setTitle prefixes the file name rather
			// than falling back.
			this.setTitle(startTitle);	// Set title with file name
				// --------------------------------------
			this.getContentPane().setLayout(new BorderLayout());
			URL myUrl = MmUtil.getUrlHtmDat(level, startTitle);
			// The panel stays empty until initPanel gets this frame and the URL.
			contentPanel=new SimpleSearchPanel(null);
			contentPanel.initPanel(this,myUrl);
			this.getContentPane().add(contentPanel);
		}// end constructor
// -------------------------------------  2. Konstruktor
      public  HelpShowJ (URL myURL)
      	{	super(true,"",8,"help");
	  		this.setFrameIcon(IconUtil.getImageIcon(this,"icon/jRepSmall.gif"));
	  		startTitle= Constants.APP_HELP;
	  		this.setTitle(startTitle);
	  			// --------------------------------------
	  		this.getContentPane().setLayout(new BorderLayout());
	  		contentPanel=new SimpleSearchPanel(null);
	        URL helpUrl = myURL;
	        // A null URL opens the default help page from HelpUtil.
	        if (myURL == null)
	        	{	helpUrl = HelpUtil.getHelpUrl(null);
	        	}
	        contentPanel.initPanel(this,helpUrl);
	        this.getContentPane().add(contentPanel);
       }// end constructor
     
 // --------------------------------------------------------------------------
   public void requestFocus ()
   		{   Log.write(5,this.getClass().getName(),"requestFocus ");
   			// Focus goes to the panel so keys reach the page. The frame itself takes focus only
   			// when no panel has been set.
   			if (contentPanel != null)
   				{	contentPanel.requestFocus();
   				}
   			else
   				{	super.requestFocus();
   				}
   		}         
 //------------------------------------------------------------------------
    /**
     * set title with "jRep" prefix, the start title if none is given
     */
     public void setTitle(String title)
       {       if (title == null || title.length() == 0)
               		{   super.setTitle("jRep  " + startTitle);
               		}
               else
                 	{   super.setTitle("jRep  " + title);
                 	}
       }
//================================================================================= 
     public void mainKeyTyped (KeyEvent e) {	} // do nothing
   
	/**
	 * The switch skips keys with Ctrl or Alt held and keys already consumed. The typed characters
	 * '\n', 27 and ' ' equal VK_ENTER, VK_ESCAPE and VK_SPACE.
	 */
	public void mainKeyPressed (KeyEvent e)
		{	try
				{	if (!e.isConsumed() && !e.isControlDown() && !e.isAltDown() )
			   			{	char key = Character.toUpperCase(e.getKeyChar());
			   				switch (key)
			   					{	case KeyEvent.VK_ESCAPE:
			    						e.consume();
			         	    		    closeAction();
			   	    		     		break;
			   					    case KeyEvent.VK_ENTER:
			  					    	e.consume();
			    	    		     	RepMainFrame.getRepInstance().checkAndGetFocus ();
			   	    		     		break;
			   					    case KeyEvent.VK_SPACE:
			    					    e.consume();
			    					    contentPanel.doPgDown();
										break;
								    default:
										break;
			   					    }
			   			}// end if control not down
			    	// +++++++++++++++ menu check
			   		char menuChar = RepMainMenu.mainMenuGetCtrlChar(e);
		   			if (menuChar > 0)
		   				{	if (menuChar == 'C') 					
		   						{	e.consume();
		   							// 'C' is handled here to copy this frame; every other menu
		   							// character goes on to the main menu.
		   							copyFrameToClipboard();
		   						}
		   					else
			   					{	RepMainMenu.mainMenuActionDone(e,menuChar);
			   					}
		   				}
		    	}	// end try
		   	catch (Exception ex)
		   		{	Log.write(2,this.getClass().getName(),"mainKey",ex);
		   		}
			}// end top mainKey

	/**
	 * Both parameters are ignored; the state is taken only from the panel's own history.
	 */
	public void historyChanged(Object obj,int param1)
		{	if (contentPanel.hasHistory())
				{	contentPanel.historyBackButton.setEnabled(true);
				}
			else
				{	contentPanel.historyBackButton.setEnabled(false);
				}
		
		}
	/**
	 * Copying comes from the same routine the Ctrl-C shortcut calls.
	 */
	public void copyToClipboard()
		{	copyFrameToClipboard();
		}
}
