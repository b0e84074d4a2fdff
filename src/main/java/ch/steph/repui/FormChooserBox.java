/*
 * Collects a preparer name and mail, a patient, a form and a mail subject and body in a modal
 * frame, then uploads the chosen form and puts a ready-to-send message on the system clipboard.
 * The constructor fills each field from stored user properties, or from resource defaults, and
 * lays everything out on one GridBag. OK, or Enter, writes the edited values back to the user
 * properties, selects the patient and posts the upload to the event queue. When the upload returns
 * a link, the subject, body and link are copied together and a dialog tells the user. Escape or
 * the close button closes without saving.
 */
package ch.steph.repui;

import ch.steph.apputil.MdiModalFrame;
import ch.steph.apputil.StringResource;
import ch.steph.apputil.User;
import ch.steph.repform.FormUtil;
import ch.steph.reputil.PatientUtil;
import ch.steph.reputil.WebJRepUtil;
import ch.steph.util.Log;
import ch.steph.util.StrProc;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * jRep   
 */

public class FormChooserBox extends MdiModalFrame
	{	private static final long serialVersionUID = 1L;
		/**
		 * Each field below is read again in buttonOkAction, so every one is built in the
		 * constructor before the frame can be shown.
		 */
		private JButton okButton,cancelButton;
		private JTextField mandantName;
		private JTextField mandantMail;
		private JComboBox<String> patChooser;
		private JComboBox<String> formChooser;
		private JTextField webStatus;
		private Component parentComponent;
		private JTextField mail1text;
		private JTextArea mail2text;
		/**
		 * Column width, in characters, of the single-line text fields.
		 */
		private static final int TEXT_LENGTH=40;
// =================================================================================
  	public FormChooserBox () 
  		{	super(StringResource.getString("menu_form_prepare"));
  			// Counts how often the box was opened. A missing property starts at 0, so the first
  			// opening stores 1.
  			int cFormBox =User.instance().getProperty("cFormBox",0)+1;// open counter
  			User.instance().setProperty("cFormBox", cFormBox);
  			// Kept for the anonymous listeners, where this means the listener and not the frame;
  			// it is the parent of the final message dialog.
  			parentComponent = this;
  			// Enter and Escape go to mainKeyPressed. The same listener is put on the content pane
  			// and on the form chooser.
  			KeyListener mainKeyListener = new KeyListener()
  				{	public void keyTyped(KeyEvent e)	{		}// do nothing
  					public void keyPressed(KeyEvent e)   		
  						{ 	Log.write(5,getClass().getName(),e.paramString());
						    mainKeyPressed(e);
	  					}
	  				public void keyReleased(KeyEvent e) {		}// do nothing
  				};
  			this.getContentPane().addKeyListener(mainKeyListener); 
  			GridBagLayout gBagLa = new GridBagLayout();
			GridBagConstraints con = new GridBagConstraints();
			// One constraints object is reused for every cell, so each block sets gridx and gridy
			// again before setConstraints.
			con.fill = GridBagConstraints.BOTH;
			con.gridx=0;
			con.gridy=0;
			con.gridwidth=1;
  // GridBag for insert panel
  			this.getContentPane().setLayout(gBagLa);
  			JLabel lab1 = new JLabel (" ");
  			gBagLa.setConstraints(lab1, con);
  			this.getContentPane().add(lab1);
 // Prep name  
  			JLabel labl = new JLabel(StringResource.getString("web_prep_name") + " ");
  			con.gridx=0;
			con.gridy=1;
  			gBagLa.setConstraints(labl, con);
  			this.getContentPane().add(labl);  
  			
  			// Falls back to the login user name the first time, before WebFormMandant has been
  			// stored.
  			mandantName = new JTextField(User.instance().getProperty("WebFormMandant",User.instance().getUserName()),TEXT_LENGTH);
  			con.gridx=1;
			gBagLa.setConstraints(mandantName, con);
  			this.getContentPane().add(mandantName);  
 // Prep mail 
  			JLabel lab2 = new JLabel ("  ");
  			con.gridx=2;
  			gBagLa.setConstraints(lab2, con);
  			this.getContentPane().add(lab2);
  			JLabel labl1 = new JLabel(StringResource.getString("web_prep_mail") + " ");
  			con.gridx=0;
			con.gridy=2;
  			gBagLa.setConstraints(labl1, con);
  			this.getContentPane().add(labl1);
  			mandantMail = new JTextField(User.instance().getProperty("WebFormEMail","user@mail.example"),TEXT_LENGTH);
  			con.gridx=1;
			gBagLa.setConstraints(mandantMail, con);
  			this.getContentPane().add(mandantMail);	
  // Prep patient
  			JLabel lab3 = new JLabel (" ");
  			con.gridx=0;
			con.gridy=3;
  			gBagLa.setConstraints(lab3, con);
  			this.getContentPane().add(lab3);
  			JLabel labl2 = new JLabel(StringResource.getString("web_prep_patient") + " ");
  			con.gridx=0;
			con.gridy=4;
  			gBagLa.setConstraints(labl2, con);
  			this.getContentPane().add(labl2); 
  // Patient chooser
  			patChooser = new JComboBox <String> ();
  			String patName;
  			int selIndex = 0;
  			// Preselects the current patient. If the name is not in the list, index 0 stays
  			// chosen. With duplicate names the last match wins, because the loop keeps overwriting
  			// selIndex.
  			Vector <String> patVector = PatientUtil.getActualizedPatList();
  			String selPatient = PatientUtil.getPatientName();
  			if (patVector != null)
  				{	for (int i = 0; i < patVector.size(); i++)
  						{	patName = patVector.get(i);
  							patChooser.addItem(patName);
  							if (selPatient.equals(patName))
  								{	selIndex = i;
  								}
  						}
  					// Only reached when the list is not null; setSelectedIndex(0) on an empty
  					// vector would throw, so an empty list selects nothing.
  					if (patVector.size() > 0)
  						{	patChooser.setSelectedIndex(selIndex);
  						}
  				}
  			con.gridx=1;
			gBagLa.setConstraints(patChooser, con);
			patChooser.setEditable(false);
  			this.getContentPane().add(patChooser); 
  // Form chooser
  			JLabel labl4 = new JLabel(StringResource.getString("web_prep_form") + " ");
  			con.gridx=0;
			con.gridy=5;
  			gBagLa.setConstraints(labl4, con);
  			this.getContentPane().add(labl4);
  			formChooser = new JComboBox <String> ();
  			// Made here, before the form list is read, though it is only placed at row 14 further
  			// down.
  			webStatus = new JTextField();
  			String formName;
  			selIndex = 0;
  			Vector <String> formVector = FormUtil.getActualizedFormList();
  			// Preselects the form stored on the last OK. The default "" matches no entry, so the
  			// first form is chosen the first time.
  			if (formVector != null)
  				{	String namSel = User.instance().getProperty("webFormForm", "");
  					for (int i = 0; i < formVector.size(); i++)
  						{	formName = formVector.get(i);
  							formChooser.addItem(formName);
  							if (namSel.equals(formName))
  								{	selIndex = i;
  								}
  						}
  					// An empty list leaves the combo box with no selection, so buttonOkAction then
  					// stores and uploads a null form name.
  					if (formVector.size() > 0)
  						{	formChooser.setSelectedIndex(selIndex);
  						}
  				}
  			con.gridx=1;
			gBagLa.setConstraints(formChooser, con);
			formChooser.addKeyListener(mainKeyListener);
  			this.getContentPane().add(formChooser); 
 // Email Subject
  			JLabel lab6 = new JLabel (" ");
  			con.gridx=0;
			// Row 6 and rows 11 to 12 are left unused, and GridBag gives empty rows no height.
			con.gridy=7;
  			gBagLa.setConstraints(lab6, con);
  			this.getContentPane().add(lab6);
  			JLabel labl5 = new JLabel(StringResource.getString("web_prep_title") + " ");
  			con.gridx=0;
			con.gridy=8;
  			gBagLa.setConstraints(labl5, con);
  			this.getContentPane().add(labl5);
  			
  			mail1text = new JTextField(User.instance().getProperty("webMail1text",StringResource.getString("web_prep_title_first")),TEXT_LENGTH);
  			con.gridx=1;
			gBagLa.setConstraints(mail1text, con);
  			this.getContentPane().add(mail1text);  
 // Email text
  			JLabel lab7 = new JLabel (" ");
  			con.gridx=0;
			con.gridy=9;
  			gBagLa.setConstraints(lab7, con);
  			this.getContentPane().add(lab7);
  			JLabel labl6 = new JLabel(StringResource.getString("web_prep_text") + " ");
  			con.gridx=0;
			con.gridy=10;
  			gBagLa.setConstraints(labl6, con);
  			this.getContentPane().add(labl6);
  			
  			// The stored text is read through rebuildNewLine. buttonOkAction stores it through
  			// replaceNewLine, so the line breaks typed into the area come back here.
  			mail2text = new JTextArea(StrProc.rebuildNewLine(User.instance().getProperty("webMailAreaText",StringResource.getString("web_prep_text_first"))),8,70);
  			con.gridx=1;
			gBagLa.setConstraints(mail2text, con);
			mail2text.setLineWrap(true);
			mail2text.setWrapStyleWord(true);
  			this.getContentPane().add(mail2text);  
 // status messages
  			JLabel lab9 = new JLabel (" ");
  			con.gridx=0;
			con.gridy=13;
  			gBagLa.setConstraints(lab9, con);
  			this.getContentPane().add(lab9);
  			
  			con.gridx=0;
			con.gridy=14;
			// The status field spans three columns so it runs the full width under the labels and
			// inputs.
			con.gridwidth=3;
  			gBagLa.setConstraints(webStatus, con);
  			webStatus.setEditable(false);
  			this.getContentPane().add(webStatus);
 // buttons OK and cancel
   	   		JLabel lab10 = new JLabel (" ");
   	   		con.gridx=0;
 			con.gridy=15;
 			gBagLa.setConstraints(lab10, con);
 			this.getContentPane().add(lab10);
  			JPanel buttonPanel = new JPanel ();
  			okButton = new JButton (StringResource.getString("web_prep_button"));
  			okButton.addActionListener(new ActionListener()
  				  {	public void actionPerformed(ActionEvent e)
  					     {	buttonOkAction();
  					     }
  				  });
  			buttonPanel.add(okButton);
  			// Enter then presses OK even when a focused component does not pass the key to
  			// mainKeyPressed.
  			getRootPane().setDefaultButton(okButton);
  			buttonPanel.add(new JLabel(StringResource.getString("button_between")));
  			cancelButton = new JButton (StringResource.getString("button_close"));
  			cancelButton.addActionListener(new ActionListener()
    			{	
    				public void actionPerformed(ActionEvent e)
    					{	closeAction(); // no data will save!
    					}
    			});
  			buttonPanel.add(cancelButton);
  			con.gridx=0;
  			con.gridy=16;
  			con.weightx=3.0;
  			// REMAINDER closes the row so the button panel sits alone on the last row.
  			con.gridwidth=GridBagConstraints.REMAINDER; //end row
  			gBagLa.setConstraints(buttonPanel, con);
  			this.getContentPane().add(buttonPanel);
			// ---------------- Frame setup    			 
  			 pack();
			// -------------------- find center of main frame
			   Rectangle bDial = this.getBounds();
		   	   Rectangle bMain = RepMainFrame.getRepInstance().getBounds();
		   	   // Centres on the main frame. For example, a main frame at x=100 with width 800 and
		   	   // a box of width 400 gives x = 100 + (800-400)/2 = 300.
		   	   bDial.x = bMain.x + (bMain.width-bDial.width)/2 ;
		   	   bDial.y = bMain.y + (bMain.height-bDial.height)/2;
		   	   // Only matters when the box is wider than the main frame. It is then aligned to the
		   	   // main frame's right edge, and the check below can still move it to x=0.
		   	   if ((bDial.x + bDial.width) > (bMain.x + bMain.width))
		   	   	{	bDial.x = bMain.x +bMain.width- bDial.width;	// set right edge visible
		   	   	}
		   	   if (bDial.x < 0)
		   	   	{	bDial.x = 0; 		// set left  edge visible
		   	   	}
		   	   if (bDial.y < 0)
		   	   	{	bDial.y = 0;		// set upper edge visible always over 0,0
		   	   	}
		   	   this.setBounds (bDial);
		   	   formChooser.addKeyListener(mainKeyListener);
	}// end constructor
// ================================================================
    public void requestFocus ()
    	{	if (formChooser != null)
    		{	formChooser.requestFocus();
    		}
    	else
    		{	super.requestFocus();
    		}
    	}
// ================================================================
    protected void mainKeyPressed(KeyEvent e)   		
    	{ 	try
	    	{	if (!e.isConsumed() && !e.isControlDown() && !e.isAltDown()) 
	    			{	char key = Character.toUpperCase(e.getKeyChar());
	    				// The typed character for Enter is '\n' (10) and for Escape is 27, the
	    				// same values as VK_ENTER and VK_ESCAPE. Upper-casing leaves these control
	    				// characters as they are.
	    				switch (key)
	    					{	case KeyEvent.VK_ENTER:
	    							 	e.consume();
			   	    		     		// Consumed first so the same key press does not also
			   	    		     		// trigger other handlers.
			   	    		     		buttonOkAction();	
		   	    		     		break;
	    						case KeyEvent.VK_ESCAPE:
	    								e.consume();
	    								closeAction();
	    								break;
	    						default:// do nothing
	    							break;
	    					}
	    			}// end not consumed
	    	}// end try
    	catch (Exception ex)
    		{	Log.write(2,this.getClass().getName(),"mainKey",ex);
    		}
     }
// ================================================================    		     	
       protected void buttonOkAction ()
    	{	// store variable data
       		// Stores every edited value before the upload starts. The clipboard text built later
       		// reads the mail body back from these properties.
       		User.instance().setProperty("WebFormMandant",mandantName.getText());
       		User.instance().setProperty("WebFormEMail",mandantMail.getText());
       		User.instance().setProperty("webFormForm",(String)formChooser.getSelectedItem());
       		User.instance().setProperty("webMail1text",mail1text.getText());
       		User.instance().setProperty("webMailAreaText",StrProc.replaceNewLine(mail2text.getText()));
       		// The chosen patient becomes the application's selected patient even if the upload
       		// then fails.
       		PatientUtil.setSelectedPatient((String) patChooser.getSelectedItem());
       		webStatus.setText("Link im Server aktivieren und Formular hochladen");
       		// Deferred with invokeLater, so this handler returns and the status text set above is
       		// already in place before putFormGetLink runs on the event thread. The status field is
       		// handed to the call as well.
       		Runnable doLater = new Runnable()
   			{	public void run()
   					{	String myHref = WebJRepUtil.getInstance().putFormGetLink(webStatus,mandantName.getText(),mandantMail.getText(),(String) formChooser.getSelectedItem());
   						// A null result means no link. No clipboard text and no dialog follow, and
   						// the status field keeps the last text written to it.
   						if (myHref!=null)
   							{	String hrefStr = "https://forms.example" + myHref;
   								Runnable statusLater = new Runnable()
   									{	public void run()
   											{	webStatus.setText("Link im Server aktiviert und Formular transferiert");
   											}
   									};
   								SwingUtilities.invokeLater(statusLater);
   								// The clipboard text is the subject, a blank line, the stored
   								// body, a blank line and then the full link, followed by a
   								// newline.
   								StringSelection stringSelection = new StringSelection (mail1text.getText() + "\n\n" + StrProc.rebuildNewLine(User.instance().getProperty("webMailAreaText","")) + "\n\n" + hrefStr + "\n");
   								Clipboard clpbrd = getToolkit().getSystemClipboard();
   								clpbrd.setContents(stringSelection, null);
   								JOptionPane.showInternalMessageDialog(parentComponent,	"Sie können dem Patienten jetzt den Link aus ihrer Zwischenablage senden");
   							}
   					}
   			};
   			SwingUtilities.invokeLater(doLater);
    		return;		
    	}// end buttonOkAction
}
