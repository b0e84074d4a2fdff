/*
 * Builds the repertory window's menu bar and routes each item, and each matching Ctrl key, to an
 * action on one RepMainFrame held in a static field. The constructor stores that frame and fills
 * the static item fields, so it must run before any static method here, which would otherwise hit
 * null fields; a second construction replaces both. Other code then calls the static set and
 * enable methods to switch items on as case, selection, form server and medica state change.
 * Keyboard input takes the path mainMenuGetCtrlChar, which turns a Ctrl key event into a
 * character, then mainMenuActionDone, which consumes the event and runs the same action as the
 * item. The sort and filter toggles share menuToggleLock so that checkbox changes they make
 * themselves do not run a toggle a second time.
 */
package ch.steph.repui;

import ch.steph.apputil.MdiMainFrame;
import ch.steph.apputil.ScreenUtil;
import ch.steph.apputil.StringResource;
import ch.steph.apputil.User;
import ch.steph.rep.MasterProp;
import ch.steph.repdata.RepDataPool;
import ch.steph.reputil.StephActions;
import ch.steph.reputil.SuperUserActions;
import ch.steph.reputil.complete.ReadCompleteRubrics;
import ch.steph.util.DesktopUtils;
import ch.steph.util.Log;
import ch.steph.util.MenuHint;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Repertorium MainMenu.
 * 
 * menuToggleLock must always be reset. Otherwise this menu will not work again.
 */
public class RepMainMenu extends JMenuBar
{

	private static final long					serialVersionUID			= 1L;
	/**
	 * Set by the constructor and read by every listener lambda and static method when it runs, so
	 * all items act on the frame passed to the most recent constructor call.
	 */
	private static RepMainFrame					repMainFrame;

	/**
	 * Re-entry guard for the five sort and filter toggles. Each sets it, then clears it directly,
	 * in its catch block or at the end of its deferred dialog runnable; while it is set, every
	 * toggle returns without doing anything. For example, sortByRatingAction unchecks
	 * sortByHitMenuItem, whose item listener calls sortByHitAction, which sees the flag and
	 * returns instead of switching hit sorting back on. Package visibility lets other classes in
	 * this package read or reset it.
	 */
	static boolean								menuToggleLock				= false;

	// Menüs
	private static JMenu						caseMenu;

	// Menu-Items
	private static JMenuItem					showMenuItem;
	/**
	 * The items are static so the static enable methods and the key dispatcher can reach them
	 * without a menu instance; the constructor assigns them all, formExtBrowseMenuItem only when a
	 * system browser is reported.
	 */
	private static JMenuItem					selectMenuItem;
	private static JMenuItem					plusMenuItem;
	private static JMenuItem					hierarchicMenuItem;
	/**
	 * Protected, unlike its neighbours, so subclasses and classes in this package can reach the
	 * search-in-all item directly.
	 */
	protected static JMenuItem					searchInAllRep;
	private static JCheckBoxMenuItem			showHierarchicMenuItem;
	private static JMenuItem					exportMenuItem;
	private static JMenuItem					newRubricMenuItem;
	private static JMenuItem					changeRubricMenuItem;
	private static JMenuItem					deleteRubricMenuItem;
	private static JMenuItem					newCaseRubricMenuItem;
	private static JMenuItem					changeCaseRubricMenuItem;
	private static JMenuItem					resultMenuItem;
	private static JMenuItem					saveMenuItem;
	private static JMenuItem					saveAsMenuItem;
	private static JMenuItem					saveResultMenuItem;
	private static JMenuItem					printResultMenuItem;
	private static JMenuItem					formBrowseMenuItem;
	/**
	 * Stays null when no system browser is reported or the browser check throws, so code that
	 * touches it must test for null as formServerStartedOk does.
	 */
	private static JMenuItem					formExtBrowseMenuItem;
	private static JMenuItem					sortByRatingMenuItem;
	private static JMenuItem					crAuthorMenuItem;
	/**
	 * Checked means sorting by hit, that is, the "SortByRating" user property is false;
	 * sortByRatingMenuItem is a plain item, so this box alone shows which of the two sort modes is
	 * active.
	 */
	private static JCheckBoxMenuItem			sortByHitMenuItem;
	/**
	 * sortCount2 and sortCount1 mirror the "count2inResult" and "count1inResult" user properties;
	 * sortCount2Action shows how box and property are kept equal.
	 */
	private static JCheckBoxMenuItem			sortCount2;
	private static JCheckBoxMenuItem			sortCount1;
	private static JMenuItem					sortPolarMenuItem;
	/**
	 * Both medica window items start disabled and are switched on only by enableMmMenus;
	 * mainMenuActionDone checks their enabled state before acting on Ctrl+M and Ctrl+Z.
	 */
	private static JMenuItem					mmDynaMenu;
	private static JMenuItem					mmPlusMenu;

	/**
	 * Builds the file, search, case, sort, medica, form, window and help menus, which appear left
	 * to right in that order. The frame is stored before any item is made, though the listeners
	 * only read it when fired. A non-null deprecatedTranslationMenu is appended to the help menu;
	 * null simply leaves it out.
	 */
	public RepMainMenu(RepMainFrame repMainFrameI, JMenu deprecatedTranslationMenu)
	{
		super();
		repMainFrame = repMainFrameI;

		// Datei Menü aufbauen
		JMenu fileMenu = new JMenu(StringResource.getString("menu_file"));
		add(fileMenu);

		JMenuItem patientItem = new JMenuItem(StringResource.getString("menu_file_patient") + "...");
		// Accelerators use the platform menu shortcut mask from the AWT toolkit; most letters used
		// here also have a case in mainMenuActionDone, which handles the same keys when they reach
		// a key listener instead.
		patientItem.setAccelerator(KeyStroke.getKeyStroke('L', Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false));
		patientItem.addActionListener(e -> repMainFrame.patientAction());
		fileMenu.add(patientItem);

		JMenuItem webItem = new JMenuItem(StringResource.getString("menu_file_web") + "...");
		webItem.addActionListener(e -> repMainFrame.webAction());
		fileMenu.add(webItem);

		fileMenu.addSeparator();

		JMenuItem newItem = new JMenuItem(StringResource.getString("menu_file_new"));
		newItem.setAccelerator(KeyStroke.getKeyStroke('N', Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false));
		newItem.addActionListener(e -> repMainFrame.newCaseAction());
		fileMenu.add(newItem);

		JMenuItem openItem = new JMenuItem(StringResource.getString("menu_file_open") + "...");
		openItem.setAccelerator(KeyStroke.getKeyStroke('O', Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false));
		openItem.addActionListener(e -> repMainFrame.loadAction());
		fileMenu.add(openItem);

		JMenuItem importItem = new JMenuItem(StringResource.getString("menu_file_import") + "...");
		// The import action receives this item's own label text; the form menu's import item
		// passes its label the same way.
		importItem.addActionListener(e -> repMainFrame.formImportAction(StringResource.getString("menu_file_import")));
		fileMenu.add(importItem);

		fileMenu.addSeparator();

		saveMenuItem = new JMenuItem(StringResource.getString("menu_file_save") + "...");
		saveMenuItem.setAccelerator(KeyStroke.getKeyStroke('S', Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false));
		// The three save items start disabled and are switched on, together with the case menu,
		// only through setResultMenus.
		saveMenuItem.setEnabled(false);
		saveMenuItem.addActionListener(e -> repMainFrame.saveAction(true));
		fileMenu.add(saveMenuItem);

		saveAsMenuItem = new JMenuItem(StringResource.getString("menu_file_save_as") + "...");
		saveAsMenuItem.setEnabled(false);
		saveAsMenuItem.addActionListener(e -> repMainFrame.saveAction(false));
		fileMenu.add(saveAsMenuItem);

		saveResultMenuItem = new JMenuItem(StringResource.getString("menu_file_result") + "...");
		saveResultMenuItem.setEnabled(false);
		saveResultMenuItem.addActionListener(event -> repMainFrame.saveResultAction());
		fileMenu.add(saveResultMenuItem);

		fileMenu.addSeparator();

		// Print starts enabled, unlike the save items, and keeps that state until setResultMenus
		// is first called.
		printResultMenuItem = new JMenuItem(StringResource.getString("menu_file_print"));
		printResultMenuItem.setAccelerator(KeyStroke.getKeyStroke('D', Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false));
		printResultMenuItem.addActionListener(e -> repMainFrame.printResultAction());
		fileMenu.add(printResultMenuItem);

		JMenuItem showReadOnlyItem = new JMenuItem(StringResource.getString("menu_file_show2") + "...");
		showReadOnlyItem.setAccelerator(KeyStroke.getKeyStroke('Q', Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false));
		showReadOnlyItem.addActionListener(event -> repMainFrame.loadReadOnlyCase());
		fileMenu.add(showReadOnlyItem);

		fileMenu.addSeparator();

		// nur für SuperUser
		if (User.instance().isSuperUser())
		{

			// Super-user items are decided once, when the menu is built; a later change of user
			// neither adds nor removes them.
			JMenuItem genHtmlItem = new JMenuItem(StringResource.getString("menu_super_gen_html"));
			genHtmlItem.addActionListener(event -> repMainFrame.generateHtmlPages());
			fileMenu.add(genHtmlItem);

			JMenuItem formCheckItem = new JMenuItem(StringResource.getString("menu_super_form_check"));
			formCheckItem.addActionListener(event -> SuperUserActions.checkAllForms());
			fileMenu.add(formCheckItem);

			fileMenu.addSeparator();

			// Spezial für einen bestimmten Benutzer
			if ("Sample SuperUser".equals(User.instance().getUserName()))
			{
				// These two items are added only inside the super-user branch and only when the
				// user name equals the given string exactly, case included.
				JMenuItem genTitlesItem = new JMenuItem("Generiere Rep & MN Liste");
				genTitlesItem.addActionListener(event -> StephActions.generateTitles());
				fileMenu.add(genTitlesItem);

				JMenuItem kentCrItem = new JMenuItem("Generiere kent und crXX flach");
				kentCrItem.addActionListener(event -> ReadCompleteRubrics.createKentCr());
				fileMenu.add(kentCrItem);
				
				fileMenu.addSeparator();
			}
		}

		JMenuItem exitItem = new JMenuItem(StringResource.getString("menu_file_exit"));
		exitItem.addActionListener(event -> repMainFrame.exitAction());
		fileMenu.add(exitItem);

		// Repertorisieren Menü aufbauen
		JMenu searchMenu = new JMenu(StringResource.getString("menu_search"));
		add(searchMenu);

		showHierarchicMenuItem = new JCheckBoxMenuItem(StringResource.getString("menu_search_show_hierarchic"));
		showHierarchicMenuItem.setAccelerator(KeyStroke.getKeyStroke('H', Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false));
		showHierarchicMenuItem.addActionListener(e -> {
			// getState already holds the new value when the action fires, so the stored
			// "ShowHierarchic" property follows the click, and the frame then re-applies the
			// display from that property.
			boolean toggleHierarchic = showHierarchicMenuItem.getState();
			User.instance().setProperty("ShowHierarchic", toggleHierarchic);
			repMainFrame.showHierarchicIfWanted();
		});
		// The initial state comes from the stored property, default false; setSelected fires no
		// action event, so the listener above does not run here.
		showHierarchicMenuItem.setSelected(User.instance().getProperty("ShowHierarchic", false));
		searchMenu.add(showHierarchicMenuItem);

		searchMenu.addSeparator();

		JMenuItem newSearchItem = new JMenuItem(StringResource.getString("menu_search_new"));
		newSearchItem.addActionListener(e -> repMainFrame.newSearchAction());
		// These search items get Esc, Enter, Space or a sign key through MenuHint rather than
		// through an accelerator.
		MenuHint.set(MenuHint.SHORTCUT.Esc, newSearchItem);
		searchMenu.add(newSearchItem);

		showMenuItem = new JMenuItem(StringResource.getString("menu_search_show"));
		showMenuItem.setEnabled(false);
		showMenuItem.addActionListener(e -> repMainFrame.showAction());
		MenuHint.set(MenuHint.SHORTCUT.Enter, showMenuItem);
		searchMenu.add(showMenuItem);

		selectMenuItem = new JMenuItem(StringResource.getString("menu_search_select"));
		selectMenuItem.setEnabled(false);
		selectMenuItem.addActionListener(e -> repMainFrame.selectAction());
		MenuHint.set(MenuHint.SHORTCUT.Enter, selectMenuItem);
		searchMenu.add(selectMenuItem);

		hierarchicMenuItem = new JMenuItem(StringResource.getString("menu_search_hierarchic"));
		hierarchicMenuItem.setEnabled(false);
		hierarchicMenuItem.addActionListener(e -> repMainFrame.selectHierarchic());
		MenuHint.set(MenuHint.SHORTCUT.Space, hierarchicMenuItem);
		searchMenu.add(hierarchicMenuItem);

		plusMenuItem = new JMenuItem(StringResource.getString("menu_search_plus"));
		plusMenuItem.setEnabled(false);
		plusMenuItem.addActionListener(e -> repMainFrame.selectHierarchicForCaseResult());
		MenuHint.set('+', plusMenuItem);
		searchMenu.add(plusMenuItem);

		searchMenu.addSeparator();

		exportMenuItem = new JMenuItem(StringResource.getString("menu_search_export"));
		exportMenuItem.setEnabled(false);
		exportMenuItem.addActionListener(e -> repMainFrame.exportRubricAction());
		searchMenu.add(exportMenuItem);

		JMenuItem copyItem = new JMenuItem(StringResource.getString("menu_result_copy"));
		copyItem.setAccelerator(KeyStroke.getKeyStroke('C', Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false));
		copyItem.addActionListener(e -> repMainFrame.copyToClipboard());
		searchMenu.add(copyItem);

		searchMenu.addSeparator();

		changeRubricMenuItem = new JMenuItem(StringResource.getString("rep_change"));
		changeRubricMenuItem.setAccelerator(KeyStroke.getKeyStroke('K', Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false));
		changeRubricMenuItem.setEnabled(false);
		changeRubricMenuItem.addActionListener(e -> repMainFrame.changeActRubric());
		searchMenu.add(changeRubricMenuItem);

		newRubricMenuItem = new JMenuItem(StringResource.getString("rep_new"));
		newRubricMenuItem.setAccelerator(KeyStroke.getKeyStroke('0', Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false));
		newRubricMenuItem.addActionListener(e -> repMainFrame.newRubric());
		searchMenu.add(newRubricMenuItem);

		deleteRubricMenuItem = new JMenuItem(StringResource.getString("rep_delete"));
		deleteRubricMenuItem.setEnabled(false);
		deleteRubricMenuItem.addActionListener(e -> repMainFrame.deleteRubric());
		searchMenu.add(deleteRubricMenuItem);

		// Menü für die Fallanalyse
		caseMenu = new JMenu(StringResource.getString("menu_result"));
		// The case menu as a whole starts disabled and is switched on only through setResultMenus.
		caseMenu.setEnabled(false);
		add(caseMenu);

		JMenuItem deleteResultItem = new JMenuItem(StringResource.getString("menu_result_delete"));
		deleteResultItem.setAccelerator(KeyStroke.getKeyStroke('X', Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false));
		deleteResultItem.addActionListener(event -> repMainFrame.caseShowDeleteRowAction());
		caseMenu.add(deleteResultItem);

		changeCaseRubricMenuItem = new JMenuItem(StringResource.getString("case_rubric_change"));
		changeCaseRubricMenuItem.addActionListener(e -> repMainFrame.changeCaseRubric(false));
		caseMenu.add(changeCaseRubricMenuItem);

		newCaseRubricMenuItem = new JMenuItem(StringResource.getString("case_rubric_new"));
		newCaseRubricMenuItem.addActionListener(e -> repMainFrame.newCaseRubric(null));
		caseMenu.add(newCaseRubricMenuItem);

		JMenuItem newCaseRubricAllItem = new JMenuItem(StringResource.getString("case_rubric_newall"));
		newCaseRubricAllItem.addActionListener(e -> repMainFrame.newCaseRubricAll());
		caseMenu.add(newCaseRubricAllItem);

		caseMenu.addSeparator();

		JMenuItem moveUpItem = new JMenuItem(StringResource.getString("menu_result_up"));
		moveUpItem.addActionListener(e -> repMainFrame.caseShowMoveRowUpAction());
		MenuHint.set('+', moveUpItem);
		caseMenu.add(moveUpItem);

		JMenuItem moveDownItem = new JMenuItem(StringResource.getString("menu_result_down"));
		moveDownItem.addActionListener(e -> repMainFrame.caseShowMoveRowDownAction());
		MenuHint.set('-', moveDownItem);
		caseMenu.add(moveDownItem);

		JMenuItem multItem = new JMenuItem(StringResource.getString("menu_result_mult"));
		multItem.addActionListener(e -> repMainFrame.caseShowDoubleRubricAction());
		MenuHint.set('*', multItem);
		caseMenu.add(multItem);

		JMenuItem divItem = new JMenuItem(StringResource.getString("menu_result_div"));
		divItem.addActionListener(e -> repMainFrame.caseShowDivRubricRowAction());
		MenuHint.set('/', divItem);
		caseMenu.add(divItem);

		JMenuItem combineItem = new JMenuItem(StringResource.getString("menu_result_combine"));
		combineItem.addActionListener(e -> repMainFrame.joinAction());
		MenuHint.set('&', combineItem);
		caseMenu.add(combineItem);

		caseMenu.addSeparator();

		JMenuItem caseCopyItem = new JMenuItem(StringResource.getString("menu_result_copy"));
		caseCopyItem.setAccelerator(KeyStroke.getKeyStroke('C', Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false));
		caseCopyItem.addActionListener(e -> repMainFrame.caseShowCopyToClipboard());
		caseMenu.add(caseCopyItem);

		// Sort & Filter Menü aufbauen
		JMenu sortMenu = new JMenu(StringResource.getString("menu_sort"));
		add(sortMenu);

		sortByHitMenuItem = new JCheckBoxMenuItem(StringResource.getString("menu_sort_by_hit"));
		sortByHitMenuItem.setAccelerator(KeyStroke.getKeyStroke('T', Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false));
		// The state is set before the listener is added, so loading it does not trigger
		// sortByHitAction; the box starts checked when "SortByRating" is false or unset.
		sortByHitMenuItem.setState(!User.instance().getProperty("SortByRating", false));
		// An item listener fires on every state change, including setState calls made in code,
		// which is why the toggles rely on menuToggleLock. Any change here calls sortByHitAction:
		// unchecking the box makes that action store hit sorting and check it again, with the
		// resulting item event dropped by the lock, so leaving hit sorting goes through the rating
		// item.
		sortByHitMenuItem.addItemListener(e -> sortByHitAction(true));
		sortMenu.add(sortByHitMenuItem);

		sortByRatingMenuItem = new JMenuItem(StringResource.getString("menu_sort_by_rating"));
		sortByRatingMenuItem.addActionListener(e -> sortByRatingAction(true));
		sortMenu.add(sortByRatingMenuItem);

		sortMenu.addSeparator();

		JMenuItem rubricSortItem = new JMenuItem(StringResource.getString("menu_sort_by_rubric"));
		rubricSortItem.setAccelerator(KeyStroke.getKeyStroke('R', Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false));
		rubricSortItem.addActionListener(e -> repMainFrame.sortByRubricAction());
		sortMenu.add(rubricSortItem);

		sortPolarMenuItem = new JMenuItem(StringResource.getString("menu_sort_by_polar"));
		sortPolarMenuItem.setAccelerator(KeyStroke.getKeyStroke('P', Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false));
		sortPolarMenuItem.addActionListener(e -> sortByPolarAction(true));
		sortMenu.add(sortPolarMenuItem);

		sortMenu.addSeparator();

		sortCount2 = new JCheckBoxMenuItem(StringResource.getString("filter_count2"));
		sortCount2.setAccelerator(KeyStroke.getKeyStroke('B', Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false));
		// As with the hit box, the state is loaded (default true) before the listener is attached,
		// so loading does not run sortCount2Action; the same order holds for sortCount1 below.
		sortCount2.setState(User.instance().getProperty("count2inResult", true));
		sortCount2.addItemListener(e -> sortCount2Action(true));
		sortMenu.add(sortCount2);

		sortCount1 = new JCheckBoxMenuItem(StringResource.getString("filter_count1"));
		sortCount1.setAccelerator(KeyStroke.getKeyStroke('E', Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false));
		sortCount1.setState(User.instance().getProperty("count1inResult", true));
		sortCount1.addItemListener(e -> sortCount1Action(true));
		sortMenu.add(sortCount1);

		sortMenu.addSeparator();

		JMenuItem filterItem = new JMenuItem(StringResource.getString("menu_sort_filter"));
		filterItem.setAccelerator(KeyStroke.getKeyStroke('F', Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false));
		// The empty string is passed as the filter argument, both from this item and from Ctrl+F
		// in mainMenuActionDone.
		filterItem.addActionListener(e -> repMainFrame.filterAction(""));
		sortMenu.add(filterItem);

		// Medica Menu
		JMenu medMenu = new JMenu(StringResource.getString("menu_med"));
		add(medMenu);

		JMenuItem mmItem = new JMenuItem(StringResource.getString("menu_med_mm"));
		mmItem.setAccelerator(KeyStroke.getKeyStroke('Z', Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false));
		mmItem.addActionListener(e -> repMainFrame.newMedicaFrameAction(null));
		medMenu.add(mmItem);

		medMenu.addSeparator();

		JMenuItem xItem = new JMenuItem(StringResource.getString("menu_med_x") + "...");
		xItem.setAccelerator(KeyStroke.getKeyStroke('1', Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false));
		xItem.addActionListener(e -> repMainFrame.searchByValue());
		medMenu.add(xItem);

		JMenuItem compareMediItem = new JMenuItem(StringResource.getString("menu_file_comp_medi") + "...");
		compareMediItem.setAccelerator(KeyStroke.getKeyStroke('2', Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false));
		compareMediItem.addActionListener(e -> repMainFrame.compareMediAction());
		medMenu.add(compareMediItem);

		medMenu.addSeparator();

		searchInAllRep = new JMenuItem(StringResource.getString("menu_search_all") + "...");
		searchInAllRep.setAccelerator(KeyStroke.getKeyStroke('A', Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false));
		searchInAllRep.addActionListener(event -> repMainFrame.searchAllRep());
		// Searching all repertories is offered only when "LoadAllRep" is false; with the default
		// true the item starts disabled, and nothing in this class enables it later.
		searchInAllRep.setEnabled(!User.instance().getProperty("LoadAllRep", true));
		medMenu.add(searchInAllRep);

		// Formular Menü
		JMenu formMenu = new JMenu(StringResource.getString("menu_form"));
		add(formMenu);

		JMenuItem prepareFormItem = new JMenuItem(StringResource.getString("menu_form_prepare"));
		prepareFormItem.setAccelerator(KeyStroke.getKeyStroke('W', Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false));
		prepareFormItem.addActionListener(e -> repMainFrame.formSelectAction());
		formMenu.add(prepareFormItem);

		JMenuItem importFormItem = new JMenuItem(StringResource.getString("menu_form_import"));
		importFormItem.addActionListener(e -> repMainFrame.formImportAction(StringResource.getString("menu_form_import")));
		formMenu.add(importFormItem);

		formMenu.addSeparator();

		try
		{
			// The browser check sits inside a catch of Throwable, so any failure, errors included,
			// is only logged at level 3 and leaves the external browser item out; the rest of the
			// form menu is still built.
			if (DesktopUtils.systemBrowserAvailable())
			{
				formExtBrowseMenuItem = new JMenuItem(StringResource.getString("menu_form_extbrowser"));
				formExtBrowseMenuItem.addActionListener(e -> repMainFrame.formExtBrowseAction());
				formExtBrowseMenuItem.setEnabled(false);
				formMenu.add(formExtBrowseMenuItem);
			}
		}
		catch (Throwable t)
		{
			// java version not supported
			Log.write(3, "jRep", "java version not supported", t);
		}

		formBrowseMenuItem = new JMenuItem(StringResource.getString("menu_form_browser"));
		formBrowseMenuItem.addActionListener(e -> repMainFrame.formBrowseAction());
		// Both form browse items stay disabled until formServerStartedOk is called.
		formBrowseMenuItem.setEnabled(false);
		formMenu.add(formBrowseMenuItem);

		formMenu.addSeparator();

		JMenuItem builderItem = new JMenuItem(StringResource.getString("menu_form_builder"));
		builderItem.addActionListener(e -> repMainFrame.formBuilderAction());
		formMenu.add(builderItem);

		// Fenster Menü
		JMenu winMenu = new JMenu(StringResource.getString("menu_win"));
		add(winMenu);

		JMenuItem arrangeItem = new JMenuItem(StringResource.getString("menu_win_arrange"));
		arrangeItem.setAccelerator(KeyStroke.getKeyStroke('G', Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false));
		arrangeItem.addActionListener(event -> MdiMainFrame.getInstance().arrangeAction());
		winMenu.add(arrangeItem);

		JMenuItem closeItem = new JMenuItem(StringResource.getString("menu_win_close"));
		closeItem.addActionListener(event -> MdiMainFrame.getInstance().closeAllClosableFrames());
		winMenu.add(closeItem);

		JMenuItem reinitItem = new JMenuItem(StringResource.getString("menu_win_init"));
		reinitItem.addActionListener(event -> RepMainFrame.getRepInstance().reinitAction());
		winMenu.add(reinitItem);

		winMenu.addSeparator();

		JMenuItem saveWinItem = new JMenuItem(StringResource.getString("menu_win_save"));
		saveWinItem.addActionListener(event -> ScreenUtil.copyBoundsToMaster());
		winMenu.add(saveWinItem);

		JMenuItem deleteWinItem = new JMenuItem(StringResource.getString("menu_win_delete"));
		deleteWinItem.addActionListener(event -> MasterProp.removeInstance());
		winMenu.add(deleteWinItem);

		winMenu.addSeparator();

		JMenuItem rubricItem = new JMenuItem(StringResource.getString("menu_file_rubric") + "...");
		rubricItem.setAccelerator(KeyStroke.getKeyStroke('U', Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false));
		rubricItem.addActionListener(e -> repMainFrame.rubricAction());
		winMenu.add(rubricItem);

		resultMenuItem = new JMenuItem(StringResource.getString("menu_file_show") + "...");
		resultMenuItem.setAccelerator(KeyStroke.getKeyStroke('Y', Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false));
		resultMenuItem.setEnabled(false);
		resultMenuItem.addActionListener(e -> repMainFrame.resultAction());
		winMenu.add(resultMenuItem);

		winMenu.addSeparator();

		mmDynaMenu = new JMenuItem(StringResource.getString("menu_file_mm_dyna") + "...");
		mmDynaMenu.setAccelerator(KeyStroke.getKeyStroke('M', Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false));
		mmDynaMenu.addActionListener(e -> repMainFrame.medicaDynaAction());
		mmDynaMenu.setEnabled(false);
		winMenu.add(mmDynaMenu);

		mmPlusMenu = new JMenuItem(StringResource.getString("menu_file_mm_plus") + "...");
		mmPlusMenu.setAccelerator(KeyStroke.getKeyStroke('Z', Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false));
		mmPlusMenu.addActionListener(e -> repMainFrame.newMedicaFrameAction(null));
		mmPlusMenu.setEnabled(false);
		winMenu.add(mmPlusMenu);

		winMenu.addSeparator();

		JMenuItem noteItem = new JMenuItem(StringResource.getString("menu_win_note") + "...");
		noteItem.addActionListener(event -> repMainFrame.extNoteFrameAction());
		winMenu.add(noteItem);

		JMenuItem consultItem = new JMenuItem(StringResource.getString("menu_win_consult") + "...");
		consultItem.addActionListener(event -> repMainFrame.extConsultFrameAction());
		winMenu.add(consultItem);

		// Hilfe Menü aufbauen
		JMenu helpMenu = new JMenu(StringResource.getString("menu_help"));
		add(helpMenu);
		JMenuItem helpItem = new JMenuItem(StringResource.getString("menu_help_help") + "...");
		helpItem.addActionListener(e -> repMainFrame.helpAction());
		// Help uses F1 with no modifier; mainMenuActionDone handles F1 in its default branch but
		// calls helpContextAction(null) rather than helpAction.
		helpItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
		helpMenu.add(helpItem);

		helpMenu.addSeparator();

		JMenuItem repInfoItem = new JMenuItem(StringResource.getString("menu_help_rep") + "...");
		repInfoItem.setAccelerator(KeyStroke.getKeyStroke('I', Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false));
		repInfoItem.addActionListener(e -> repMainFrame.infoDataAction());
		helpMenu.add(repInfoItem);

		JMenuItem mmHelpItem = new JMenuItem(StringResource.getString("menu_help_mm") + "...");
		mmHelpItem.setAccelerator(KeyStroke.getKeyStroke('Z', Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false));
		mmHelpItem.addActionListener(e -> repMainFrame.newMedicaFrameAction(null));
		helpMenu.add(mmHelpItem);

		JMenuItem progInfoItem = new JMenuItem(StringResource.getString("menu_help_prog") + "...");
		progInfoItem.addActionListener(e -> repMainFrame.infoProgramAction());
		helpMenu.add(progInfoItem);

		helpMenu.addSeparator();

		JMenuItem optionItem = new JMenuItem(StringResource.getString("menu_help_option") + "...");
		optionItem.setAccelerator(KeyStroke.getKeyStroke('J', Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false));
		optionItem.addActionListener(e -> repMainFrame.optionAction());
		helpMenu.add(optionItem);

		if (deprecatedTranslationMenu != null)
		{
			helpMenu.add(deprecatedTranslationMenu);
		}

		crAuthorMenuItem = new JMenuItem(StringResource.getString("menu_help_author") + "...");
		crAuthorMenuItem.addActionListener(event -> repMainFrame.crAuthorAction());
		// The author item stays disabled until checkActRepIndex finds a cr-format repertory with
		// authors.
		crAuthorMenuItem.setEnabled(false);
		helpMenu.add(crAuthorMenuItem);

		JMenuItem registerItem = new JMenuItem(StringResource.getString("menu_help_register") + "...");
		registerItem.addActionListener(e -> repMainFrame.regAction());
		helpMenu.add(registerItem);
	}

	/**
	 * The action for the menu entry sortByRating
	 * 
	 * @param showDialog
	 */
	public static void sortByRatingAction(boolean showDialog)
	{
		// Runs only when no toggle holds menuToggleLock. Stores rating sorting, re-sorts the case
		// display under the rating title and unchecks the hit box; with showDialog false the lock
		// is released at once, otherwise only after the deferred info dialog. Any exception from
		// these steps clears the lock and is logged at level 2, so a failed sort does not leave
		// every toggle blocked.
		if (!menuToggleLock)
		{
			// The lock is set before the try so that the catch block can release it whatever step
			// fails.
			menuToggleLock = true;
			try
			{
				User.instance().setProperty("SortByRating", true);
				repMainFrame.caseShowSortAgain(StringResource.getString("title_sort_byRating"));
				// If the hit box was checked, this fires its item listener; the nested
				// sortByHitAction finds the lock set and returns, so the property just stored is
				// kept. If the box was already unchecked, no event fires.
				sortByHitMenuItem.setState(false);
				if (showDialog)
				{
					// show the message later, the lock is released after the dialog
					SwingUtilities.invokeLater(() -> {
						JOptionPane.showInternalMessageDialog(repMainFrame.getDesktop(), StringResource.getString("msg_by_value_off"), StringResource.getString("msg_title"),
								JOptionPane.INFORMATION_MESSAGE);
						menuToggleLock = false;
					});
				}
				else
				{
					menuToggleLock = false;
				}
			}
			catch (Exception e)
			{
				menuToggleLock = false;
				Log.write(2, RepMainFrame.class.getName(), "sortByRatingAction", e);
			}
		}
	}

	/**
	 * The action for the menu entry sortByHit
	 * 
	 * @param showDialog
	 */
	public static void sortByHitAction(boolean showDialog)
	{
		// Mirror of sortByRatingAction: stores hit sorting, re-sorts under the hit title and
		// checks the hit box. Called from the box's own listener after the user checked it,
		// setState(true) changes nothing and fires no event; after an uncheck it checks the box
		// again and that event is dropped by the lock.
		if (!menuToggleLock)
		{
			menuToggleLock = true;
			try
			{
				User.instance().setProperty("SortByRating", false);
				repMainFrame.caseShowSortAgain(StringResource.getString("title_sort_byHit"));
				sortByHitMenuItem.setState(true);
				if (showDialog)
				{
					// show the message later, the lock is released after the dialog
					SwingUtilities.invokeLater(() -> {
						JOptionPane.showInternalMessageDialog(repMainFrame.getDesktop(), StringResource.getString("msg_by_hit_on"), StringResource.getString("msg_title"),
								JOptionPane.INFORMATION_MESSAGE);
						menuToggleLock = false;
					});
				}
				else
				{
					menuToggleLock = false;
				}
			}
			catch (Exception e)
			{
				menuToggleLock = false;
				Log.write(2, RepMainFrame.class.getName(), "sortByHitAction", e);
			}
		}
	}

	/**
	 * The action for the menu entry sortCount2
	 * 
	 * @param showDialog
	 */
	protected static void sortCount2Action(boolean showDialog)
	{
		// Keeps the sortCount2 box and the "count2inResult" property equal, whether the call comes
		// from a click or from a key.
		if (!menuToggleLock)
		{
			menuToggleLock = true;
			try
			{
				// A click has already flipped the box before the item listener runs, so box and
				// property differ and the box is left alone. A key press through
				// mainMenuActionDone leaves the box unchanged, so they are equal and the box is
				// flipped here; that flip fires the item listener, whose nested call the lock
				// drops. Example: property true, box true; Ctrl+B sets the box to false and the
				// next line stores false. A click on the same box first makes it false, the test
				// sees true against false and skips the flip, and false is stored again.
				if (User.instance().getProperty("count2inResult", true) == sortCount2.getState())
				{
					sortCount2.setState(!sortCount2.getState());
				}
				User.instance().setProperty("count2inResult", sortCount2.getState());
				repMainFrame.caseShowBuildRatingAndSortAgain();
				if (showDialog)
				{
					// show the message later, the lock is released after the dialog
					SwingUtilities.invokeLater(() -> {
						// The message is chosen from the box state when the runnable runs, not
						// from the state when the toggle started.
						if (sortCount2.getState())
						{
							JOptionPane.showInternalMessageDialog(repMainFrame.getDesktop(), StringResource.getString("msg_with2_on"), StringResource.getString("msg_title"),
									JOptionPane.INFORMATION_MESSAGE);
						}
						else
						{
							JOptionPane.showInternalMessageDialog(repMainFrame.getDesktop(), StringResource.getString("msg_with2_off"), StringResource.getString("msg_title"),
									JOptionPane.INFORMATION_MESSAGE);
						}
						menuToggleLock = false;
					});
				}
				else
				{
					menuToggleLock = false;
				}
			}
			catch (Exception e)
			{
				menuToggleLock = false;
				Log.write(2, RepMainFrame.class.getName(), "sortCount2Action", e);
			}
		}
	}

	/**
	 * The action for the menu entry sortCount1
	 * 
	 * @param showDialog
	 */
	protected static void sortCount1Action(boolean showDialog)
	{
		// Same steps as sortCount2Action, applied to sortCount1 and the "count1inResult" property,
		// with Ctrl+E as the key path.
		if (!menuToggleLock)
		{
			menuToggleLock = true;
			try
			{
				// Example for the key path: property false, box false; the test is true, the box
				// becomes true, the nested item event is dropped by the lock, and true is stored.
				if (User.instance().getProperty("count1inResult", true) == sortCount1.getState())
				{
					sortCount1.setState(!sortCount1.getState());
				}
				User.instance().setProperty("count1inResult", sortCount1.getState());
				repMainFrame.caseShowBuildRatingAndSortAgain();
				if (showDialog)
				{
					// show the message later, the lock is released after the dialog
					SwingUtilities.invokeLater(() -> {
						if (sortCount1.getState())
						{
							JOptionPane.showInternalMessageDialog(repMainFrame.getDesktop(), StringResource.getString("msg_with1_on"), StringResource.getString("msg_title"),
									JOptionPane.INFORMATION_MESSAGE);
						}
						else
						{
							JOptionPane.showInternalMessageDialog(repMainFrame.getDesktop(), StringResource.getString("msg_with1_off"), StringResource.getString("msg_title"),
									JOptionPane.INFORMATION_MESSAGE);
						}
						menuToggleLock = false;
					});
				}
				else
				{
					menuToggleLock = false;
				}
			}
			catch (Exception e)
			{
				menuToggleLock = false;
				Log.write(2, RepMainFrame.class.getName(), "sortCount1Action", e);
			}
		}
	}

	/**
	 * The action for the menu entry sortPolar
	 * 
	 * @param showDialog
	 */
	protected static void sortByPolarAction(boolean showDialog)
	{
		// Polar sorting keeps no property or checkbox in this class; the lock only guards the
		// frame call and the dialog, so a request made while its dialog is pending does nothing.
		if (!menuToggleLock)
		{
			menuToggleLock = true;
			try
			{
				repMainFrame.sortByPolarAction();
				if (showDialog)
				{
					// show the message later, the lock is released after the dialog
					SwingUtilities.invokeLater(() -> {
						JOptionPane.showInternalMessageDialog(repMainFrame.getDesktop(), StringResource.getString("msg_by_polar"), StringResource.getString("msg_title"),
								JOptionPane.INFORMATION_MESSAGE);
						menuToggleLock = false;
					});
				}
				else
				{
					menuToggleLock = false;
				}
			}
			catch (Exception e)
			{
				menuToggleLock = false;
				Log.write(2, RepMainFrame.class.getName(), "sortByPolarAction", e);
			}
		}
	}

	/**
	 * Enable or disable the select and export menu items.
	 * 
	 * @param enable
	 */
	protected static void setSelectMenus(boolean enable)
	{
		// Like every setter below, this needs the constructor to have run; before that the static
		// item fields are null. Select and export always share one state.
		selectMenuItem.setEnabled(enable);
		exportMenuItem.setEnabled(enable);
	}

	/**
	 * Enable or disable the show menu item.
	 * 
	 * @param enable
	 */
	protected static void setShowMenus(boolean enable)
	{
		showMenuItem.setEnabled(enable);
	}

	/**
	 * The plus item and the hierarchic item share one enabled state.
	 */
	protected static void setSelectHierarchicMenus(boolean enable)
	{
		plusMenuItem.setEnabled(enable);
		hierarchicMenuItem.setEnabled(enable);
	}

	/**
	 * Enable or disable the result menu items.
	 * 
	 * @param enable
	 */
	protected static void setResultMenus(boolean enable)
	{
		// This call sets the case menu, the result window item and the save, save-as, save-result
		// and print items to the same value.
		resultMenuItem.setEnabled(enable);
		caseMenu.setEnabled(enable);
		saveMenuItem.setEnabled(enable);
		saveAsMenuItem.setEnabled(enable);
		saveResultMenuItem.setEnabled(enable);
		printResultMenuItem.setEnabled(enable);
	}

	protected static void setNewRubricMenu(boolean enable)
	{
		newRubricMenuItem.setEnabled(enable);
	}

	protected static void setChangeRubricMenu(boolean enable)
	{
		changeRubricMenuItem.setEnabled(enable);
	}

	protected static void setDeleteRubricMenu(boolean enable)
	{
		deleteRubricMenuItem.setEnabled(enable);
	}

	/**
	 * Enable the crAuthor menu item if the given repertory is in cr format and has authors, otherwise disable it.
	 * 
	 * @param actRepIndex
	 */
	protected static void checkActRepIndex(int actRepIndex)
	{
		// The && short-circuits, so the repository file and its rubric reader are consulted only
		// when the header reports cr format.
		if (RepDataPool.getInstance().getRepHeader(actRepIndex).isCrFormat()
				&& RepDataPool.getInstance().getRepFile(actRepIndex).getReadCompleteRubrics().hasAuthors())
		{
			crAuthorMenuItem.setEnabled(true);
		}
		else
		{
			crAuthorMenuItem.setEnabled(false);
		}
	}
	
	/**
	 * enable the medica menus
	 */
	public static void enableMmMenus()
	{
		// A one-way switch; no method in this class disables the medica items again.
		mmDynaMenu.setEnabled(true);
		mmPlusMenu.setEnabled(true);
	}

	/**
	 * formServer start has finished ok
	 */
	public static void formServerStartedOk()
	{
		formBrowseMenuItem.setEnabled(true);
		// The external browser item exists only when the constructor found a system browser, hence
		// the null test; the internal browse item is always created.
		if (formExtBrowseMenuItem != null)
		{
			formExtBrowseMenuItem.setEnabled(true);
		}
	}

	/**
	 * Perform the action for the key event.
	 * 
	 * @param e
	 * @return always false
	 */
	public static boolean mainMenuActionDone(KeyEvent e, char ctrlChar)
	{
		// Takes a character, normally from mainMenuGetCtrlChar, and runs the matching action. Each
		// case consumes the event before its action runs, so the event stays consumed even if the
		// action throws; the exception is then logged at level 2. The method returns false on
		// every path, handled or not, so callers cannot learn from the result whether a key was
		// used.
		try
		{
			// Use an event only once. When the event is consumed all other listeners should do nothing. Thus an event must not be consumed a second time.
			if (!e.isConsumed())
			{
				// Characters with no case, such as 'C', '5' or '\0', fall to the default branch,
				// where only F1 is acted on; otherwise the event is left unconsumed.
				switch (ctrlChar)
				{
					// Datei Menü
					case 'N' :
						e.consume(); // neuer Fall
						repMainFrame.newCaseAction();
						break;
					case 'O' :
						e.consume(); // Fall laden
						repMainFrame.loadAction();
						break;
					case 'S' :
						e.consume(); // Fall speichern
						repMainFrame.saveAction(true);
						break;
					case 'D' :
						e.consume(); // Drucken
						repMainFrame.printResultAction();
						break;
					case 'Q' :
						e.consume(); // nur anschauen
						repMainFrame.loadReadOnlyCase();
						break;

					// Sortier Menü
					case 'T' :
						e.consume(); // sort by hit
						// T, B, E and P go through the locked toggle methods with showDialog true,
						// so each shows its info dialog and is ignored while another toggle holds
						// the lock.
						sortByHitAction(true);
						break;
					case 'B' :
						e.consume(); // with 2ten Grades
						// Unlike a click, this path does not flip the checkbox first;
						// sortCount2Action sees box and property equal and flips the box itself.
						sortCount2Action(true);
						break;
					case 'E' :
						e.consume(); // with 1sten Grades
						sortCount1Action(true);
						break;
					case 'P' :
						e.consume(); // Polarisieren
						sortByPolarAction(true);
						break;
					case 'R' :
						e.consume(); // Rubriken sortieren
						repMainFrame.sortByRubricAction();
						break;
					case 'F' :
						e.consume(); // Filtern
						repMainFrame.filterAction("");
						break;

					// Suche Menü
					case 'X' :
						e.consume(); // Fall Löschen
						repMainFrame.caseShowDeleteRowAction();
						break;
					case 'K' :
						e.consume(); // Ändert Rubrik
						repMainFrame.changeActRubric();
						break;
					case '0' :
						e.consume(); // neue Rubrik
						repMainFrame.newRubric();
						break;
					case '1' :
						e.consume(); // nach WW suchen
						repMainFrame.searchByValue();
						break;
					case '2' :
						e.consume(); // informierte Repertorisation
						repMainFrame.compareMediAction();
						break;
					case 'A' :
						e.consume(); // in allen Repertorien Suchen
						repMainFrame.searchAllRep();
						break;
					case 'H' :
						e.consume(); // Entscheiden über hierarchische Anzeige
						// The property is flipped directly and the checkbox is synced with
						// setSelected; that item reacts through an action listener, which
						// setSelected does not fire, so the frame update is called explicitly
						// afterwards.
						User.instance().setProperty("ShowHierarchic", !User.instance().getProperty("ShowHierarchic", false));
						showHierarchicMenuItem.setSelected(User.instance().getProperty("ShowHierarchic", false));
						repMainFrame.showHierarchicIfWanted();
						break;

					// Fenster Menü
					case 'U' :
						e.consume(); // Rubrik
						repMainFrame.rubricAction();
						break;
					case 'Y' :
						e.consume(); // Fall
						repMainFrame.resultAction();
						break;
					case 'G' :
						e.consume(); // Arange all windows
						MdiMainFrame.getInstance().arrangeAction();
						break;
					case 'M' :
						e.consume(); // Medica dynamisch
						// The event is consumed even when the medica item is disabled, so Ctrl+M
						// then does nothing at all rather than reaching another listener.
						if (mmDynaMenu.isEnabled())
						{
							repMainFrame.medicaDynaAction();
						}
						break;
					case 'Z' :
						e.consume(); // Medica Neu
						// As with Ctrl+M, Ctrl+Z is consumed in every case but acted on only while
						// mmPlusMenu is enabled.
						if (mmPlusMenu.isEnabled())
						{
							repMainFrame.newMedicaFrameAction(null);
						}
						break;
					case 'I' :
						e.consume(); // Info über die Daten
						repMainFrame.infoDataAction();
						break;
					case 'J' :
						e.consume(); // Options
						repMainFrame.optionAction();
						break;
					case 'L' :
						e.consume(); // load patient
						repMainFrame.patientAction();
						break;
					case 'W' :
						e.consume(); // formular Liste
						repMainFrame.formSelectAction();
						break;

					default :
						// F1 lies outside the letter and digit range, so mainMenuGetCtrlChar gives
						// '\0' for it and it lands here; the key code, not ctrlChar, decides.
						if (e.getKeyCode() == KeyEvent.VK_F1)
						{
							e.consume(); // help
							RepMainFrame.getRepInstance().helpContextAction(null);
						}
				}
			}
		}
		catch (Exception mme)
		{
			Log.write(2, RepMainMenu.class.getName(), "mainMenuActionDone", mme);
		}
		return false;
	}

	/**
	 * returns the character of some ctrl keys
	 * 
	 * @param e - the key event
	 * @return the pressed character or 0
	 */
	public static char mainMenuGetCtrlChar(KeyEvent e)
	{
		// A consumed event also yields '\0', so a key already handled by mainMenuActionDone or
		// another listener is not mapped again. Digits and letters with no case in
		// mainMenuActionDone, for example Ctrl+5 giving '5', are still returned here but then left
		// unconsumed there.
		try
		{
			// Only Ctrl without Alt, and only the digit keys VK_0 to VK_9 and the letter keys
			// VK_A to VK_Z; all other keys give '\0'.
			if (!e.isConsumed() && e.isControlDown() && !e.isAltDown()
					&& ((e.getKeyCode() >= KeyEvent.VK_0 && e.getKeyCode() <= KeyEvent.VK_9) || (e.getKeyCode() >= KeyEvent.VK_A && e.getKeyCode() <= KeyEvent.VK_Z)))
			{
				// For example Ctrl+S gives key text "S" and returns 'S'.
				return KeyEvent.getKeyText(e.getKeyCode()).toUpperCase().charAt(0);
			}
		}
		catch (Exception ex)
		{
			Log.write(2, RepMainMenu.class.getName(), "mainMenuGetCtrlChar", ex);
		}

		// Exceptions while reading the event end here too, after being logged at level 2, and '\0'
		// matches no case in mainMenuActionDone.
		return '\0';
	}
}
