/*
 * Shows one medicine's document, either as HTML in an editor pane inside a scroll pane or as a PDF
 * in an ICEpdf viewer, and rebuilds the centre component whenever the kind of content changes.
 * setNewMedica stores the medicine and its scores, and medicineAction then resolves a URL through
 * MmUtil, chooses PDF or HTML by the file ending and refreshes the status label. Loaded documents
 * and followed links are kept in urlHistory, which the popup's back item walks backwards. Key
 * presses from every inner component go through mainKeyPressed to the PanelKeyListener supplied by
 * initPanel.
 */
package ch.steph.repui;

import ch.steph.apputil.StringResource;
import ch.steph.apputil.User;
import ch.steph.rep.PanelKeyListener;
import ch.steph.reputil.MmUtil;
import ch.steph.util.FsetJEditorPane;
import ch.steph.util.GetDataFile;
import ch.steph.util.Log;
import ch.steph.util.MenuHint;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

import org.icepdf.ri.common.ComponentKeyBinding;
import org.icepdf.ri.common.JRepSwingViewBuilder;
import org.icepdf.ri.common.MyAnnotationCallback;
import org.icepdf.ri.common.SwingController;

/**
 * MultiShowPanel shows the document of a medicine as HTML or PDF.
 */
public class MultiShowPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Receives forwarded key presses, copy requests and document titles; it is set only in
	 * initPanel.
	 */
	private PanelKeyListener parent;

	protected JScrollPane scrollPane;

	/**
	 * Viewport of scrollPane; it is null while the PDF viewer is shown, which doPgUp and doPgDown
	 * test before acting.
	 */
	private JViewport port;

	protected FsetJEditorPane htmlPanel;
	/**
	 * An empty string means no medicine is shown; setStatus and enableEditMmMenu test its length.
	 */
	private String actMedicine;
	private String filter;
	/**
	 * Scores shown by setStatus; a diff of 99999 or more switches the text from difference to
	 * rating.
	 */
	private int pos;
	private int hits;
	private int sum;
	private int rubrics;
	private int diff;
	/**
	 * Selects the shorter status text that omits position and rubric count.
	 */
	private boolean isSecond = false;

	private KeyListener mainKeyListener;

	protected String documentTitle;

	protected HTMLDocument actDocument;

	protected SwingController pdfController;

	private JPanel pdfComponentPanel;

	private MultiFrame menuParent;

	private JLabel statusLabel;

	private JPopupMenu popupMenu;

	private JMenu editMmMenu;

	private JMenuItem backMenu;

	/**
	 * Index i in this array maps to number i + 1 passed to MmUtil.editExtMM.
	 */
	private String[] extMmTitle;

	/**
	 * The last element is the entry currently shown; addResetUrlHistory can log both URL and
	 * String[] entries.
	 */
	private ArrayList<Object> urlHistory = new ArrayList<>();

	/**
	 * medicineAction compares new URLs with this one to skip reloading the same file; null forces
	 * a reload.
	 */
	private URL showedUrl;

	private int showMm;

	/**
	 * Constructor
	 * 
	 * @param menuParent
	 *            A reference to the parent
	 * */
	public MultiShowPanel(MultiFrame menuParent) {
		super(new BorderLayout());
		Log.write(5, this.getClass().getName(), "start");

		this.menuParent = menuParent;

		// Only key presses are handled; the same listener is attached to the panel, viewport,
		// scroll pane and editor pane, so keys act the same wherever focus is.
		mainKeyListener = new KeyListener() {
			public void keyTyped(KeyEvent e) {
			};

			public void keyPressed(KeyEvent e) {
				Log.write(5, this.getClass().getName(), e.paramString());
				mainKeyPressed(e);
			}

			public void keyReleased(KeyEvent e) {
			};
		};
		addKeyListener(mainKeyListener);

		// PopUp Menu
		popupMenu = new JPopupMenu();

		backMenu = new JMenuItem(StringResource.getString("back"));
		backMenu.addActionListener(ae -> {
			historyBackAction();
		});
		// Starts disabled; addResetUrlHistory enables it once the history holds more than one
		// entry.
		backMenu.setEnabled(false);
		popupMenu.add(backMenu);

		JMenuItem jMenuCopy = new JMenuItem(StringResource.getString("menu_result_copy"));
		jMenuCopy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false));
		jMenuCopy.addActionListener(ae -> {
			parent.copyToClipboard();
		});
		popupMenu.add(jMenuCopy);

		popupMenu.addSeparator();

		editMmMenu = new JMenu(StringResource.getString("menu_mm_edit"));
		// One item per external title; the whole submenu stays disabled until enableEditMmMenu
		// finds a medicine.
		extMmTitle = MmUtil.getExtMMTitles();
		for (String mmTitle : extMmTitle) {
			JMenuItem item = new JMenuItem(mmTitle);
			item.addActionListener(this::editExtMM);
			editMmMenu.add(item);
			editMmMenu.setEnabled(false);
		}
		popupMenu.add(editMmMenu);

		popupMenu.addSeparator();

		JMenuItem jMenuRight = new JMenuItem(StringResource.getString("pop_right"));
		jMenuRight.addActionListener(ae -> {
			rightAction();
		});

		MenuHint.set('+', jMenuRight);
		popupMenu.add(jMenuRight);

		JMenuItem jMenuLeft = new JMenuItem(StringResource.getString("pop_left"));
		jMenuLeft.addActionListener(ae -> {
			leftAction();
		});

		MenuHint.set('-', jMenuLeft);
		popupMenu.add(jMenuLeft);

		popupMenu.addSeparator();

		JMenuItem jMenuEnd = new JMenuItem(StringResource.getString("pop_end"));
		jMenuEnd.addActionListener(ae -> {
			endAction();
		});

		MenuHint.set('>', jMenuEnd);
		popupMenu.add(jMenuEnd);

		JMenuItem jMenuHome = new JMenuItem(StringResource.getString("pop_home"));
		jMenuHome.addActionListener(ae -> {
			homeAction();
		});

		MenuHint.set('<', jMenuHome);
		popupMenu.add(jMenuHome);

		// end PoPup Menu

		// make the panel for html and pdf

		makeNewPanel(true);
		// Building the HTML panel here ensures htmlPanel and port exist before any medicine is
		// set.
		makeNewPanelAfterLoading();
	}

	/**
	 * Tears down the current view and any PDF controller, nulls all view fields, then builds
	 * either the editor pane or the PDF viewer. Callers follow it with makeNewPanelAfterLoading so
	 * the new component is laid out.
	 */
	private void makeNewPanel(boolean useEditorPane) {
		// cleanup
		if (parent != null) {
			parent.setTitle(null);
		}
		if (scrollPane != null) {
			remove(scrollPane);
		}
		if (pdfComponentPanel != null) {
			remove(pdfComponentPanel);
		}
		// Closing and disposing the old controller releases the previous PDF before a new view
		// replaces it.
		if (pdfController != null) {
			pdfController.closeDocument();
			pdfController.dispose();
		}

		// After a PDF build htmlPanel and port stay null, which requestFocus, doPgUp, doPgDown and
		// medicineAction rely on.
		scrollPane = null;
		port = null;
		htmlPanel = null;
		actDocument = null;
		pdfController = null;
		pdfComponentPanel = null;

		// make the parts
		if (useEditorPane) {
			// make the panel for the html
			scrollPane = new JScrollPane();
			port = scrollPane.getViewport();

			port.addKeyListener(mainKeyListener);

			scrollPane.addKeyListener(mainKeyListener);

			htmlPanel = new FsetJEditorPane();

			port.add(htmlPanel);

			htmlPanel.setEditable(false);
			htmlPanel.setContentType("text/html");

			htmlPanel.addKeyListener(mainKeyListener);

			actDocument = (HTMLDocument) htmlPanel.getDocument();
			// Frame links are handled by the document in place and never enter the history; other
			// links load their URL and are appended without reset. If loading throws, the previous
			// page is shown again.
			htmlPanel.addHyperlinkListener(e -> {
				if (e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
					JEditorPane pane = (JEditorPane) e.getSource();
					if (e instanceof HTMLFrameHyperlinkEvent) {
						HTMLFrameHyperlinkEvent evt = (HTMLFrameHyperlinkEvent) e;
						actDocument = (HTMLDocument) pane.getDocument();
						actDocument.processHTMLFrameHyperlinkEvent(evt);
					} else {
						URL actPos = htmlPanel.getPage();
						try {
							htmlPanel.setFsetPage(e.getURL());
							addResetUrlHistory(e.getURL(), false);
						} catch (Exception ee) {
							if (actPos != null)
								htmlPanel.setFsetPage(actPos);
						}
					}
				}
			});
			// Fires when the editor installs a new document, for example on a page load; the
			// listener on each new document reports its title to parent once content is inserted.
			htmlPanel.addPropertyChangeListener("document", e -> {
				if (e.getNewValue() instanceof HTMLDocument) {
					actDocument = (HTMLDocument) e.getNewValue();
					actDocument.addDocumentListener(new DocumentListener() {
						public void changedUpdate(DocumentEvent e) {
						}

						public void insertUpdate(DocumentEvent e1) {
							actDocument = (HTMLDocument) e1.getDocument();
							documentTitle = (String) actDocument.getProperty(Document.TitleProperty);
							// Deferring the title update lets it run after the document event has
							// finished.
							SwingUtilities.invokeLater(() -> {
								if (documentTitle != null && parent != null) {
									parent.setTitle(documentTitle);
								}
							});
						}

						public void removeUpdate(DocumentEvent e) {
						}
					});
				}
			});
			htmlPanel.addPropertyChangeListener("page", e -> {
				Caret caret = htmlPanel.getCaret();
				caret.setDot(1);// scroll to top when a new page is shown
				caret.moveDot(1);
			});

			if (popupMenu != null) {
				htmlPanel.addMouseListener(new MouseAdapter() {
					public void mouseClicked(MouseEvent e) {
					}

					public void mousePressed(MouseEvent e) {
						Log.write(5, this.getClass().getName(), "mousePressed: " + e.paramString());
						// Checked on both press and release because isPopupTrigger reports the
						// popup gesture on different events depending on the platform.
						if (e.isPopupTrigger()) {
							popupMenu.show(e.getComponent(), e.getX(), e.getY());
						}
					}

					public void mouseReleased(MouseEvent e) {
						Log.write(5, this.getClass().getName(), "mouseReleased: " + e.paramString());
						if (e.isPopupTrigger()) {
							popupMenu.show(e.getComponent(), e.getX(), e.getY());
						}
					}

					public void mouseEntered(MouseEvent e) {
					}

					public void mouseExited(MouseEvent e) {
					}
				});
			}

			add(scrollPane, BorderLayout.CENTER);
		} else {
			// make the panel for the pdf
			pdfController = new SwingController();
			pdfComponentPanel = new JRepSwingViewBuilder(pdfController).buildViewerPanel();
			ComponentKeyBinding.install(pdfController, pdfComponentPanel);
			pdfController.getDocumentViewController().setAnnotationCallback(new MyAnnotationCallback(pdfController.getDocumentViewController()));
			// Added without a constraint, which BorderLayout places in the centre.
			add(pdfComponentPanel);
		}
	}

	/**
	 * Settings apply only while a PDF viewer exists; validate lays out the freshly swapped centre
	 * component.
	 */
	private void makeNewPanelAfterLoading() {
		if (pdfController != null) {
			pdfController.getDocumentViewController().setFitMode(4);
			pdfController.setUtilityPaneVisible(false);
		}
		validate();
	}

	/**
	 * Builds the top bar with the status label on the left and the optional zoom box on the right;
	 * the button panel's vertical gap equals the label font's ascent.
	 */
	public void initPanel(PanelKeyListener parent, boolean isSecond, JComboBox<String> zoom) {
		this.parent = parent;

		actMedicine = "";
		this.isSecond = isSecond;

		JPanel buttomPanel = new JPanel();
		buttomPanel.setLayout(new BorderLayout());
		if (zoom != null)
			buttomPanel.add(zoom, BorderLayout.EAST);
		statusLabel = new JLabel(StringResource.getString("panel_no_medicine"));
		buttomPanel.add(statusLabel, BorderLayout.WEST);
		int ascent = getFontMetrics(statusLabel.getFont()).getAscent();
		JPanel mainButtons = new JPanel();
		mainButtons.setLayout(new FlowLayout(FlowLayout.LEFT, 0, ascent));
		buttomPanel.add(mainButtons, BorderLayout.CENTER);
		add(buttomPanel, BorderLayout.NORTH);
	}

	/**
	 * Ctrl+C copies but does not consume the event, so parent also receives it unless another
	 * listener consumed it.
	 */
	protected void mainKeyPressed(KeyEvent e) {
		if (!e.isConsumed() && (RepMainMenu.mainMenuGetCtrlChar(e) == 'C')) {
			// control C character to copy
			parent.copyToClipboard();
		}
		if (!e.isConsumed()) {
			parent.mainKeyPressed(e);
		}
	}

	public void requestFocus() {
		if (htmlPanel != null)
			htmlPanel.requestFocus();
		else if (scrollPane != null)
			scrollPane.requestFocus();
		else
			super.requestFocus();
	}

	public void setNewMedica(int mmIndex, String newMedicine, String newFilter, int newPos, int newHits, int newSum, int newRubrics,
			int newDiff) {
		// A null medicine or a zero rubric, hit or sum count is treated as no medicine; the old
		// scores are kept but setStatus then shows only the no-medicine text. Example: newHits 0
		// gives actMedicine "".
		if (statusLabel != null && (newMedicine == null || newRubrics == 0 || newHits == 0 || newSum == 0)) {
			actMedicine = "";
			enableEditMmMenu();
		} else {
			actMedicine = newMedicine;
			filter = newFilter;
			enableEditMmMenu();
			pos = newPos;
			hits = newHits;
			sum = newSum;
			rubrics = newRubrics;
			diff = newDiff;
		}
		medicineAction(mmIndex);
	}

	/**
	 * An empty filename gives a blank HTML panel. A null URL shows generated no-medicine HTML. A
	 * URL for the file already shown reloads nothing and keeps history and scroll position. Any
	 * other URL resets the history to itself and opens as PDF or HTML; any exception leaves a
	 * blank HTML panel with showedUrl null so the next call retries.
	 */
	private void medicineAction(int mmIndex) {
		showMm = mmIndex;

		String filename = MmUtil.getFilenameFromMedi(actMedicine);
		if (filename.length() > 0) {
			try {
				URL documentURL = MmUtil.getUrlHtmMed(showMm, filename, true);

				if (documentURL == null) {
					makeNewPanel(true);
					htmlPanel.setText(MmUtil.getNoMedHTML(actMedicine, mmIndex != 0));
					// Moves the caret to the start so the generated text is shown from its top.
					htmlPanel.getCaret().setDot(0);
					showedUrl = null;
					Log.write(5, this.getClass().getName(), ("url is null: " + showMm + " " + filename));
				} else if (showedUrl == null || !documentURL.sameFile(showedUrl)) {
					Log.write(5, this.getClass().getName(), ("Load HTML showd URL: " + showedUrl));
					showedUrl = documentURL;
					addResetUrlHistory(documentURL, true);
					String doc = documentURL.getFile();
					if (doc.endsWith(".pdf")) {

						makeNewPanel(false);

						Log.write(5, this.getClass().getName(), ("Load PDF: " + showMm + " " + filename));
						// The viewer opens the URL's file part as a path.
						pdfController.openDocument(doc);
					} else {

						// The editor pane is reused when it is already the viewport's view,
						// avoiding a rebuild between HTML documents.
						if (port == null || !(port.getView() instanceof FsetJEditorPane)) {
							makeNewPanel(true);
						}

						Log.write(5, this.getClass().getName(), ("Load HTML: " + showMm + " " + filename));

						htmlPanel.setFsetPage(showedUrl);
					}
				}
				makeNewPanelAfterLoading();
			} catch (Exception e) {
				makeNewPanel(true);
				showedUrl = null;
				Log.write(5, this.getClass().getName(), ("Not Loaded: " + showMm + " " + filename), e);
				makeNewPanelAfterLoading();
			}
		} else {
			makeNewPanel(true);
			showedUrl = null;
			Log.write(5, this.getClass().getName(), ("empty filename: " + showMm));
			makeNewPanelAfterLoading();
		}

		setStatus();
	}

	private void setStatus() {
		if (statusLabel != null) {
			remove(statusLabel);
			String result = "";
			if (actMedicine.length() == 0) {
				result = StringResource.getString("panel_no_medicine");
			} else {
				// Example: actMedicine "X", pos 2, hits 5, rubrics 7, diff 3, not second gives "
				// X" + filter + position text + "2, 5" + hits text + "7" + symptom text +
				// difference text + "3".
				if (diff < 99999) {
					if (isSecond) {
						result = " " + actMedicine + filter + ':' + " " + hits + StringResource.getString("panel_hits_second")
								+ StringResource.getString("panel_diff") + diff;
					} else {
						result = " " + actMedicine + filter + StringResource.getString("panel_pos") + pos + "," + " " + hits
								+ StringResource.getString("panel_hits") + rubrics + StringResource.getString("panel_symptom")
								+ StringResource.getString("panel_diff") + diff;
					}
				} else {
					if (isSecond) {
						result = " " + actMedicine + filter + ':' + " " + hits + StringResource.getString("panel_hits_second")
								+ StringResource.getString("panel_rating") + sum;
					} else {
						result = " " + actMedicine + filter + StringResource.getString("panel_pos") + pos + "," + " " + hits
								+ StringResource.getString("panel_hits") + rubrics + StringResource.getString("panel_symptom")
								+ StringResource.getString("panel_rating") + sum;
					}
				}
			}
			statusLabel.setText(result);
		}
	}

	/**
	 * Let this document move 1 page up
	 */
	public void doPgUp() {
		// Synthesises a PAGE_UP press on the viewport's view so the editor's own key bindings
		// scroll it; it runs later on the event thread and does nothing while a PDF is shown. The
		// event also reaches mainKeyListener on the editor pane.
		SwingUtilities.invokeLater(() -> {
			if (port == null)
				return;
			KeyEvent event = new KeyEvent(port.getView(), KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_PAGE_UP,
					KeyEvent.CHAR_UNDEFINED);
			port.getView().dispatchEvent(event);
			port.getView().requestFocus();
		});
	}

	/**
	 * Same as doPgUp with PAGE_DOWN.
	 */
	public void doPgDown() {
		SwingUtilities.invokeLater(() -> {
			if (port == null)
				return;
			KeyEvent event = new KeyEvent(port.getView(), KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_PAGE_DOWN,
					KeyEvent.CHAR_UNDEFINED);
			port.getView().dispatchEvent(event);
			port.getView().requestFocus();
		});
	}

	/**
	 * Enabled only when a data path exists, the user property externalRubric is true (default
	 * true) and a medicine is set.
	 */
	protected void enableEditMmMenu() {
		boolean enabled = true;
		if (!(GetDataFile.getDataPath() != null)) {
			enabled = false;
		}
		if (!User.instance().getProperty("externalRubric", true)) {
			enabled = false;
		}
		if (actMedicine == null || actMedicine.length() == 0) {
			enabled = false;
		}
		editMmMenu.setEnabled(enabled);
	}

	/**
	 * Matches the clicked item's text against the titles; setting i to the length stops at the
	 * first match, so for duplicate titles only the first one counts.
	 */
	protected void editExtMM(ActionEvent e) {
		for (int i = 0; i < extMmTitle.length; i++) {
			if (e.getActionCommand().equals(extMmTitle[i])) {
				MmUtil.editExtMM(i + 1, actMedicine);
				// leave loop
				i = extMmTitle.length;
			}
		}
	}

	protected void rightAction() {
		menuParent.rightAction();
	}

	protected void leftAction() {
		menuParent.leftAction();
	}

	protected void endAction() {
		menuParent.endAction();
	}

	protected void homeAction() {
		menuParent.homeAction();
	}

	/**
	 * Removes the last entry and shows the one before it without adding anything. Example: [A, B,
	 * C] shows B and leaves [A, B] with back enabled; [A, B] shows A and leaves [A] with back
	 * disabled. Non-URL entries become the top entry but are not displayed.
	 */
	public void historyBackAction() {
		if (urlHistory != null && urlHistory.size() > 1) {
			Object pop = urlHistory.get(urlHistory.size() - 2);
			urlHistory.remove(urlHistory.size() - 1);
			if (pop instanceof URL) {
				URL url = (URL) pop;
				Log.write(5, this.getClass().getName(), ("historyBack to url: " + url));
				// Updating showedUrl keeps the same-file check in medicineAction in line with what
				// is shown.
				showedUrl = url;
				String doc = url.getFile();
				if (doc.endsWith(".pdf")) {
					makeNewPanel(false);
					pdfController.openDocument(doc);
				} else {
					makeNewPanel(true);
					htmlPanel.setFsetPage(showedUrl);
				}

				makeNewPanelAfterLoading();
			}
			if (hasHistory())
				backMenu.setEnabled(true);
			else
				backMenu.setEnabled(false);
		}
	}

	private boolean hasHistory() {
		boolean has = (urlHistory != null && urlHistory.size() > 1);
		return has;
	}

	/**
	 * reset true starts a new list for a newly loaded medicine document; false appends a followed
	 * link. A null entry adds nothing but still refreshes the back item's state.
	 */
	private void addResetUrlHistory(Object addUrl, boolean reset) {
		if (reset) {
			urlHistory = new ArrayList<>();
			Log.write(5, this.getClass().getName(), ("resetHistory "));
		}
		if (addUrl != null) {
			urlHistory.add(addUrl);
			if (addUrl instanceof URL) {
				Log.write(5, this.getClass().getName(), ("addHistory: " + ((URL) addUrl).getFile()));
			} else if (addUrl instanceof String[]) {
				Log.write(5, this.getClass().getName(), ("addHistory: " + (((String[]) addUrl)[0])));
			} else {
				Log.write(5, this.getClass().getName(), ("addHistory: " + addUrl));
			}
		}
		if (hasHistory())
			backMenu.setEnabled(true);
		else
			backMenu.setEnabled(false);
	}
}
