/*
 * Shows a rubric's page in an internal frame through a SimpleShowPanel, with a search field, a
 * select button and a back button. The page can be HTML from a URL, plain text or an image.
 * Callers push content through setRubric, setStartRubric, setText or setImage. If the frame is
 * hidden, setRubric only stores the rubric, and requestFocus shows it later. The panel reports
 * each navigation to historyChanged, which keeps the showedRubric stack in step with the panel
 * history, so select and edit act on the rubric the user has reached. One key listener on every
 * child sends keys to mainKeyPressed.
 */
package ch.steph.repui;

import ch.steph.apputil.MdiNormalFrame;
import ch.steph.apputil.StringResource;
import ch.steph.apputil.User;
import ch.steph.rep.PanelKeyListener;
import ch.steph.repdata.Rubric;
import ch.steph.reputil.RepUtil;
import ch.steph.reputil.RubricUtil;
import ch.steph.util.GetDataFile;
import ch.steph.util.IconUtil;
import ch.steph.util.Log;
import ch.steph.util.MenuHint;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * Viser Rubriken.
 */
public class RubricShow extends MdiNormalFrame implements PanelKeyListener
{
	private static final long serialVersionUID = 1L;
	/**
	 * Static, so it is shared by all popup frames; it cycles 1 to 5 to stagger their positions.
	 */
	private static int secondCounter = 0;
	/**
	 * When true, the frame is a popup that closes on Escape or Enter; otherwise those keys return
	 * focus to the main frame.
	 */
	private boolean closeOnFocusToParent;
	/**
	 * A rubric handed to setRubric while the frame was hidden, waiting for requestFocus to show
	 * it.
	 */
	private Rubric actRubric = null;
	/**
	 * Stack parallel to the panel history; its last entry is the rubric that select and edit use.
	 * setImage sets it to null.
	 */
	private ArrayList<Rubric> showedRubric = null;
	/**
	 * Text returned by initWithText, passed to editRubric; null when a URL page or nothing is
	 * shown.
	 */
	private String showedHtmlText = null;
	/**
	 * Key of the content on display, compared to skip reloading the same rubric.
	 */
	private String showedRubricStr;
	private JButton selectButton;
	private JButton backButton;
	private JButton searchButton;
	protected JTextField searchField;
	/**
	 * Position just after the last match, where the next search starts.
	 */
	private int lastSearchIndex;
	private JMenuItem menuItemEdit;
	private JMenuItem backMenu;
	/**
	 * True only when a data path exists and the user property externalRubric is true (default
	 * true); it gates the edit menu item.
	 */
	private boolean extPathOk = false;
	private URL htmlUrl = null;
	private SimpleShowPanel showPanel;

	public RubricShow(boolean closeOnFocusToParent)
	{
		super(closeOnFocusToParent, "", 5, "rubric");
		// Each popup frame raises the user counter cRubShow by one.
		if (closeOnFocusToParent)
			User.instance().setProperty("cRubShow", User.instance().getProperty("cRubShow", 0) + 1);

		this.closeOnFocusToParent = closeOnFocusToParent;
		setFrameIcon(IconUtil.getImageIcon(this, "icon/2.gif"));

		setTitle(null);
		getContentPane().setLayout(new BorderLayout());
		Rectangle actBounds = getStartRect();
		if (closeOnFocusToParent)
		{
			// Example: for the third popup, x moves left by 20 (floored at 0), and y moves down by
			// 30 plus four fifths of the height, so a 500 high frame lands 430 lower.
			secondCounter++;
			if (secondCounter > 5)
				secondCounter = 1;
			actBounds.x -= (secondCounter - 1) * 10;
			if (actBounds.x < 0)
				actBounds.x = 0;
			actBounds.y = actBounds.y + secondCounter * 10 + actBounds.height - actBounds.height/5;
		}
		setBounds(actBounds);
		// One shared listener, so whichever child has focus, key presses reach mainKeyPressed.
		KeyListener kl = new KeyListener(){
			public void keyTyped(final KeyEvent aEvent)
			{
			}

			public void keyPressed(final KeyEvent aEvent)
			{
				Log.write(5, getClass().getName(), aEvent.paramString());
				RubricShow.this.mainKeyPressed(aEvent);
			}

			public void keyReleased(final KeyEvent aEvent)
			{
			}
		};
		getContentPane().addKeyListener(kl);

		JPanel btnPanel = new JPanel(new GridLayout(1, 4));
		btnPanel.addKeyListener(kl);

		searchField = new JTextField(16);
		// Insert, remove and change all re-check whether the search button may be enabled.
		searchField.getDocument().addDocumentListener(new DocumentListener(){
			public void changedUpdate(DocumentEvent event)
			{
				searchFieldTextValueChanged(event);
			}

			public void insertUpdate(DocumentEvent event)
			{
				searchFieldTextValueChanged(event);
			}

			public void removeUpdate(DocumentEvent event)
			{
				searchFieldTextValueChanged(event);
			}
		});
		searchField.addKeyListener(kl);
		// Search stays disabled until a rubric page or text is loaded.
		searchField.setEnabled(false);
		btnPanel.add(searchField, "Center");

		searchButton = new JButton(StringResource.getString("search_button"));
		searchButton.addActionListener(evt -> searchAction());
		searchButton.setEnabled(false);
		searchButton.addKeyListener(kl);
		searchButton.setMargin(new Insets(1, 2, 2, 2));
		btnPanel.add(searchButton);

		selectButton = new JButton(StringResource.getString("button_select"));
		// Selects the top of the stack and disables itself, so repeated clicks do nothing until a
		// newly shown rubric with values enables it again.
		selectButton.addActionListener(evt -> {
			selectButton.setEnabled(false);
			RepMainFrame.getRepInstance().selectRubricAction(showedRubric.get(showedRubric.size()-1));
			RepMainFrame.getRepInstance().checkAndGetFocus();
		});
		selectButton.setEnabled(false);
		selectButton.addKeyListener(kl);
		selectButton.setMargin(new Insets(0, 2, 0, 2));
		btnPanel.add(selectButton);

		backButton = new JButton(StringResource.getString("back"));
		backButton.addActionListener(evt -> backAction());
		backButton.addKeyListener(kl);
		backButton.setMargin(new Insets(0, 2, 0, 2));
		btnPanel.add(backButton);

		getContentPane().add(btnPanel, "North");

		JPopupMenu rubricPopUpMenu = new JPopupMenu();
		backMenu = new JMenuItem(StringResource.getString("back"));
		backMenu.addActionListener(evt -> backAction());
		backMenu.setEnabled(false);
		// Only shows Backspace as a hint; the key itself is handled in mainKeyPressed.
		MenuHint.set(MenuHint.SHORTCUT.Backspace, backMenu);
		rubricPopUpMenu.add(backMenu);
		rubricPopUpMenu.addSeparator();

		JMenuItem copyMenu = new JMenuItem(StringResource.getString("menu_result_copy"));
		copyMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false));
		copyMenu.addActionListener(evt -> copyFrameToClipboard());
		rubricPopUpMenu.add(copyMenu);
		rubricPopUpMenu.addSeparator();

		menuItemEdit = new JMenuItem(StringResource.getString("rubric_edit"));
		menuItemEdit.addActionListener(evt -> editActRubric());
		menuItemEdit.setEnabled(false);
		rubricPopUpMenu.add(menuItemEdit);

		showPanel = new SimpleShowPanel(rubricPopUpMenu);
		// Starts with an empty panel (null URL).
		showPanel.initPanel(this, null);
		getContentPane().add(showPanel);

		if (GetDataFile.getDataPath() != null)
		{
			if (User.instance().getProperty("externalRubric", true))
				extPathOk = true;
		}

	}

	/**
	 * The search field is always created in the constructor, so it gets the focus. A rubric
	 * deferred while hidden is then loaded and cleared, so it is not shown twice.
	 */
	public void requestFocus()
	{
		Log.write(5, getClass().getName(), "requestFocus ");
		if (searchField != null)
			searchField.requestFocus();
		else
			if (showPanel != null)
				showPanel.requestFocus();
			else
				super.requestFocus();
		if (actRubric != null)
			setRubric(actRubric, null);
		actRubric = null;
	}

	public void mainKeyTyped(KeyEvent aEvent)
	{
	}

	public void mainKeyPressed(KeyEvent aEvent)
	{
		try
		{
			// Only unmodified, unconsumed keys reach the Escape, Enter, Backspace and F1 handling.
			if (!aEvent.isConsumed() && !aEvent.isControlDown() && !aEvent.isAltDown())
			{
				char actKey = Character.toUpperCase(aEvent.getKeyChar());
				// Escape first clears non-empty search text; only an empty field makes it leave
				// the frame.
				if (actKey == '\u001b')
				{
					aEvent.consume();
					if (searchField.getText().length() > 0)
					{
						searchField.setText("");
						searchField.requestFocus();
					}
					else
						focusToParent();
				}
				else
					if (actKey == '\n')
					{
						// Enter prefers searching when there is search text, then selecting when
						// the rubric has values, else leaves the frame.
						aEvent.consume();
						if (searchButton.isEnabled())
						{
							searchAction();
						}
						else
							if (selectButton.isEnabled())
							{
								selectButton.setEnabled(false);
								RepMainFrame.getRepInstance().selectRubricAction(showedRubric.get(showedRubric.size()-1));
								RepMainFrame.getRepInstance().checkAndGetFocus();
							}
							else
								focusToParent();
					}
					else
						if (actKey == '\b' && backButton.isEnabled())
						{
							// With the back button disabled, Backspace is not consumed, so in the
							// search field it still deletes a character.
							aEvent.consume();
							backAction();
						}
						else
							if (aEvent.getKeyCode() == KeyEvent.VK_F1)
							{
								aEvent.consume();
								RepMainFrame.getRepInstance().helpContextAction("RubrikAnzeige");
							}
			}
			// Menu control keys are checked for every event, even ones consumed above. In a popup,
			// U is consumed but does nothing.
			char actMenuKey = RepMainMenu.mainMenuGetCtrlChar(aEvent);
			if (actMenuKey > 0)
			{
				if (actMenuKey == 'U')
				{
					aEvent.consume();
					if (!closeOnFocusToParent)
						RepMainFrame.getRepInstance().checkAndGetFocus();
				}
				else
					if (actMenuKey == 'C')
						copyFrameToClipboard();
					else
						RepMainMenu.mainMenuActionDone(aEvent, actMenuKey);
			}
		}
		catch (Exception e)
		{
			// Any failure in key handling is logged at level 2 and not rethrown to Swing.
			Log.write(2, getClass().getName(), "mainKey", e);
		}
	}

	/**
	 * Returns true only when a page URL was found and loaded. It returns false when the frame is
	 * hidden (the rubric is deferred), when the rubric is already shown, or when no page exists.
	 */
	public boolean setRubric(Rubric aRubric, String aLinkName)
	{
		if (isVisible())
		{
			// Showing the same rubric again without a link target does nothing and keeps the
			// stack; a link name always reloads, because it points into the page.
			if (showedRubricStr == null || !showedRubricStr.equals(aRubric.getRubricKeyWithChangedExtension()) || aLinkName != null)
			{
				// A new rubric starts a fresh stack, so the history tracking restarts from it.
				showedRubric = new ArrayList<Rubric>();
				showedRubric.add(aRubric);
				if (aRubric != null)
				{
					// A link name makes the URL point to that anchor in the page.
					htmlUrl = RubricUtil.getUrlHtmRub(aRubric, aLinkName);
					if (htmlUrl != null)
					{
						showPanel.initPanel(this, htmlUrl);
						// Select only makes sense for a rubric that has values.
						if (aRubric.hasValues())
							selectButton.setEnabled(true);
						else
							selectButton.setEnabled(false);
						if (extPathOk)
							menuItemEdit.setEnabled(true);
						searchField.setEnabled(true);
						lastSearchIndex = 0;
						showedRubricStr = aRubric.getRubricKeyWithChangedExtension();
						setRubricAsTitle(showedRubricStr);
						showedHtmlText = null;
						return true;
					}
				}
				// No page found: the frame returns to its empty state, while the new stack still
				// holds aRubric.
				showPanel.initPanel(this, null);
				htmlUrl = null;
				showedHtmlText = null;
				showedRubricStr = null;
				setTitle(null);
				selectButton.setEnabled(false);
				menuItemEdit.setEnabled(false);
				searchButton.setEnabled(false);
				searchField.setEnabled(false);
				searchField.setText("");
				return false;
			}
			else
				actRubric = null;
		}
		else
			actRubric = aRubric;
		return false;
	}

	/**
	 * Zeigt die Info einer Startrubrik.
	 */
	public boolean setStartRubric(String aRubric)
	{
		// The stack is emptied first, so select, edit and historyChanged tracking have nothing to
		// work on for a start rubric.
		showedRubric = new ArrayList<Rubric>();
		setTitle(null);
		if (isVisible())
		{
			// Compares the raw string, not the key with changed extension that rubrics use.
			if (aRubric != null && (showedRubricStr == null || !showedRubricStr.equals(aRubric)))
			{
				// Always opens the page at the rub_info anchor.
				htmlUrl = RubricUtil.getUrlHtmRub(aRubric, "rub_info");
				showPanel.initPanel(this, htmlUrl);
				if (htmlUrl != null)
				{
					selectButton.setEnabled(false);
					menuItemEdit.setEnabled(false);
					searchField.setEnabled(true);
					lastSearchIndex = 0;
					showedRubricStr = aRubric;
					showedHtmlText = null;
					return true;
				}
			}
		}
		// With the stack empty nothing can be selected or edited, also when no page is found.
		selectButton.setEnabled(false);
		menuItemEdit.setEnabled(false);
		showedHtmlText = null;
		showedRubricStr = null;
		return false;
	}

	/**
	 * Setzt den Titel mit dem Programmnamen davor.
	 */
	public void setTitle(String aTitle)
	{
		// Every window title set here gets the jRep prefix; an empty title falls back to the
		// resource title.
		if (aTitle == null || aTitle.length() == 0)
			super.setTitle("jRep  " + StringResource.getString("rubric_title"));
		else
			super.setTitle("jRep  " + aTitle);
	}

	/**
	 * Setzt die Rubrik als Titel.
	 */
	public void setRubricAsTitle(String aRubric)
	{
		// Goes around this class's setTitle, so a rubric title has no jRep prefix: label, two
		// spaces, key.
		if (aRubric == null || aRubric.length() == 0)
			setTitle(null);
		else
			super.setTitle(StringResource.getString("countField_rubric") + " " + " " + aRubric);
	}

	/**
	 * Zeigt ein Bild an.
	 */
	public void setImage(String aRubric, URL aImageUrl)
	{
		// Even when hidden or showing the same image, the stack is replaced by an empty list. A
		// new image sets it to null, which editActRubric and historyChanged skip.
		showedRubric = new ArrayList<Rubric>();
		if (isVisible())
		{
			if (showedRubricStr == null || !showedRubricStr.equals(aRubric))
			{
				showedRubric = null;
				showedRubricStr = aRubric;
				showPanel.initWithImage(aRubric, aImageUrl);
				selectButton.setEnabled(false);
				menuItemEdit.setEnabled(false);
				searchButton.setEnabled(false);
				searchField.setEnabled(false);
				searchField.setText("");
				htmlUrl = null;
				showedHtmlText = null;
				actRubric = null;
			}
		}
	}

	/**
	 * Zeigt Text zur Rubrik an.
	 */
	public void setText(Rubric aRubric, String[] aText)
	{
		// Unlike setRubric, text given while hidden is dropped, not deferred.
		if (isVisible())
		{
			// A null rubric or the rubric already shown leaves the display and the stack unchanged.
			if (aRubric != null && (showedRubricStr == null || !showedRubricStr.equals(aRubric.getRubricKeyWithChangedExtension())))
			{
				showedRubric = new ArrayList<Rubric>();
				showedRubric.add(aRubric);
				showedRubricStr = aRubric.getRubricKeyWithChangedExtension();
				setRubricAsTitle(showedRubricStr);
				// The returned text is kept so the edit action can work without a URL.
				showedHtmlText = showPanel.initWithText(aText);
				htmlUrl = null;
				setRubricAsTitle(aRubric.getRubricKeyWithChangedExtension());
				if (aRubric.hasValues())
					selectButton.setEnabled(true);
				else
					selectButton.setEnabled(false);
				if (extPathOk)
					menuItemEdit.setEnabled(true);
				searchField.setEnabled(true);
				lastSearchIndex = 0;
				actRubric = null;
			}
		}
	}

	/**
	 * Edits Actual.
	 */
	protected void editActRubric()
	{
		// Edits the top of the stack, with either the page URL or the stored text as source.
		if (showedRubric != null)
			RubricUtil.editRubric(htmlUrl, showedRubric.get(showedRubric.size()-1), showedHtmlText);
	}

	/**
	 * Aktiviert den Suchknopf, sobald Suchtext vorhanden ist.
	 */
	void searchFieldTextValueChanged(DocumentEvent aEvent)
	{
		try
		{
			// The search button is enabled exactly when the field has text.
			if (searchField.getText().length() == 0)
				searchButton.setEnabled(false);
			else
				searchButton.setEnabled(true);
		}
		catch (Exception e)
		{
			Log.write(2, getClass().getName(), "searchFieldTextValueChanged", e);
		}
	}

	/**
	 * Findet gesuchten Text.
	 */
	void searchAction()
	{
		try
		{
			Document doc = showPanel.htmlPanel.getDocument();
			if (doc != null)
			{
				try
				{
					// Case-insensitive search from lastSearchIndex that wraps to the start.
					// Example: in "abc abc", searching "abc" marks 0, then 4, then, from 7, finds
					// nothing and wraps to 0.
					String docTextLower = doc.getText(0, doc.getLength()).toLowerCase();
					int startPos = lastSearchIndex;
					int foundPos = docTextLower.indexOf(searchField.getText().toLowerCase(), startPos);
					if (foundPos < 0)
						foundPos = docTextLower.indexOf(searchField.getText().toLowerCase());
					if (foundPos >= 0)
					{
						int len = searchField.getText().length();
						lastSearchIndex = foundPos + len;
						showPanel.setAndActivateMark(foundPos, len);
					}
				}
				catch (Exception e)
				{
					// On no match or an error, lastSearchIndex keeps its value.
					Log.write(5, getClass().getName(), "searchInActDocument ", e);
				}
			}
		}
		catch (Exception e)
		{
			Log.write(3, getClass().getName(), "searchAction", e);
		}
	}

	public void doneResizeLayout()
	{
		// Popups skip the superclass resize handling; the panel always lays itself out again.
		if (!closeOnFocusToParent)
			super.doneResizeLayout();
		showPanel.doneResizeLayout();
	}

	public void maximizedAction()
	{
		super.maximizedAction();
		showPanel.doneResizeLayout();
	}

	public void normalizedAction()
	{
		super.normalizedAction();
		showPanel.doneResizeLayout();
	}

	protected void focusToParent()
	{
		if (closeOnFocusToParent)
			closeAction();
		else
			RepMainFrame.getRepInstance().checkAndGetFocus();
	}

	/**
	 * Navigiert in der History zurück.
	 */
	protected void backAction()
	{
		// Only moves the panel history; the stack is popped when the panel then calls
		// historyChanged.
		showPanel.historyBackAction();
	}

	/**
	 * Wird aufgerufen, wenn die History geändert hat.
	 */
	public void historyChanged(Object aUrl, int aHistorySize)
	{
		// Back stays usable exactly while the panel has history.
		if (showPanel.hasHistory())
		{
			backButton.setEnabled(true);
			backMenu.setEnabled(true);
		}
		else
		{
			backButton.setEnabled(false);
			backMenu.setEnabled(false);
		}

		if (showedRubric != null && showedRubric.size() != 0)
		{
			// While both the history and the stack hold one entry, nothing changes.
			if (aHistorySize > 1 || showedRubric.size() > 1)
			{
				// A history larger than the stack means forward navigation, so push; otherwise
				// pop. Example: history 3 with stack 2 pushes, history 1 with stack 2 pops. Pop
				// needs a stack larger than one, so it never empties the stack.
				if (aHistorySize > showedRubric.size()) // neue Info wurde gesetzt
				{
					boolean rubricChanged = false;
					if (aUrl != null)
					{
						if (aUrl instanceof URL)
						{
							URL historyUrl = (URL)aUrl;
							if (historyUrl.getFile().contains("/rubr/") || historyUrl.getFile().contains("/jruba/")
									|| historyUrl.getFile().contains("/jrubb/"))
							{
								String rubkey = historyUrl.getFile();
								// The file name without its last four characters becomes the
								// rubric key.
								rubkey = rubkey.substring(rubkey.lastIndexOf('/') + 1, rubkey.length() - 4);
								Rubric oldBaseRubric = showedRubric.get(showedRubric.size() - 1);
								String shortRubricName = oldBaseRubric.getRubricKeyWithChangedExtension();
								int posEnd = shortRubricName.lastIndexOf(" ");
								// Keeps the old key up to its last space and appends the file key:
								// old "A B" and file ".../rubr/C.htm" give "A C"; with no space,
								// just "C".
								Rubric actRubric = RepUtil.getRubricFromRepNoChanged(shortRubricName.substring(0, posEnd + 1) + rubkey,
											oldBaseRubric.getRepIndex());
								if (actRubric != null)
								{
									showedRubric.add(actRubric);
									setRubricAsTitle(actRubric.getRubricKeyWithChangedExtension());
									rubricChanged = true;
									if (actRubric.hasValues())
										selectButton.setEnabled(true);
									else
										selectButton.setEnabled(false);
									Log.write(5, getClass().getName(), "history added " + actRubric.getRubricKeyWithChangedExtension());
								}
							}
						}
						// The panel may report a Rubric directly, which is pushed without lookup.
						if (aUrl instanceof Rubric)
						{
							Rubric actRubric = (Rubric)aUrl;
							showedRubric.add(actRubric);
							String displayRubric = actRubric.getRubricKeyWithChangedExtension();
							setRubricAsTitle(displayRubric);
							rubricChanged = true;
							if (actRubric.hasValues())
								selectButton.setEnabled(true);
							else
								selectButton.setEnabled(false);
							Log.write(5, getClass().getName(), "history added " + actRubric.getRubricKeyWithChangedExtension());
						}
					}
					if (!rubricChanged)
					{
						// When nothing is resolved, the top is pushed again, so the stack size
						// still matches the history size and a later pop stays aligned.
						showedRubric.add(showedRubric.get(showedRubric.size() - 1));
						Log.write(5, getClass().getName(), "history same " +
							showedRubric.get(showedRubric.size() - 1).getRubricKeyWithChangedExtension());
					}
				}
				else
				{
					// After the pop, title and select state follow the new top.
					showedRubric.remove(showedRubric.size() - 1);
					Rubric actRubric = showedRubric.get(showedRubric.size() - 1);
					Log.write(5, getClass().getName(), "history removed " + actRubric.getRubricKeyWithChangedExtension());
					String displayRubric = actRubric.getRubricKeyWithChangedExtension();
					setRubricAsTitle(displayRubric);
					if (actRubric.hasValues())
						selectButton.setEnabled(true);
					else
						selectButton.setEnabled(false);
				}
			}
		}
	}

	/**
	 * Frame kopieren.
	 */
	public void copyToClipboard()
	{
		// Same action as the Ctrl+C menu item.
		copyFrameToClipboard();
	}


}
