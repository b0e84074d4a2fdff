/*
 * Runs the repertorisation jobs of the main window on the example repertory: search, choosing
 * rubrics, ranking and sorting remedies, filtering, joining, saving and loading, printing, search
 * by value, comparing remedies and search in all repertories. One frame started in startProgram
 * serves all tests. Before each test, newCase marks the current result unchanged, sets sorting by
 * hits and starts a new case, so every test begins on an empty result ranked by hits. The helpers
 * read the outcome back from the CaseResult table: ranking collects the remedy names, and select
 * adds rubrics by their key.
 */
package ch.steph.repui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import ch.steph.apputil.User;
import ch.steph.rep.CaseResult;
import ch.steph.repdata.RepDataPool;
import ch.steph.repdata.Rubric;

/** The repertorisation jobs as the main window runs them, on the bundled example repertory. */
public class RepertorisationTest {
	private static RepMainFrame frame;

	@BeforeClass
	public static void startProgram() throws Exception {
		frame = App.start();
	}

	@Before
	public void newCase() throws Exception {
		App.edt(() -> {
			User.instance().getCaseResult().setChanged(false);
			// Reset here because resultRanksByHitsThenGrades switches to sorting by rating, and a
			// later test would otherwise see that order.
			RepMainMenu.sortByHitAction(false);
			frame.newCaseAction();
		});
	}

	private static Rubric rubric(String key) {
		// Keys are looked up in repertory 1 only.
		return RepDataPool.getInstance().getRepFile(1).getRubricWithKey(key);
	}

	private static CaseResult result() {
		return User.instance().getCaseResult();
	}

	/** the remedies of the result in their order */
	private static List<String> ranking() {
		List<String> medis = new ArrayList<>();
		// Starts at column 1, so column 0 of the table is left out; row 0 holds the remedy names,
		// trimmed of surrounding spaces.
		for (int col = 1; col < result().getColumnCount(); col++) {
			medis.add(result().getValueAt(0, col).trim());
		}
		return medis;
	}

	private static void select(String... keys) throws Exception {
		for (String key : keys) {
			// One event call per key, so rubrics enter the case in the order given; idle then
			// waits for the work the selections queued.
			App.edt(() -> frame.selectRubricAction(rubric(key)));
		}
		App.idle();
	}

	@Test
	public void caseNamedAtStartIsOpenedFromTheCurrentFolder() throws Exception {
		// the @Before has replaced it; open it again as the start did
		App.edt(() -> frame.loadFileAction(App.START_CASE));
		assertEquals(1, result().getResultCount());
		assertEquals("Bell", ranking().get(0));
		assertEquals(new File(App.START_CASE).getAbsoluteFile().getParent(),
				ch.steph.reputil.PatientUtil.getActPatDir());
	}

	@Test
	public void searchFindsRubricsWithAndAndOrTerms() throws Exception {
		InputRubr input = App.frame(InputRubr.class);
		JTextField field = App.find(input, JTextField.class);
		JList<?> list = App.find(input, JList.class);
		App.edt(() -> field.setText("head pain"));
		// The list fills after the text changes, so the count is polled: a space joins terms with
		// and (3 rubrics), a slash joins them with or (4 rubrics).
		App.waitFor(() -> list.getModel().getSize() == 3);
		App.edt(() -> field.setText("head / eye"));
		App.waitFor(() -> list.getModel().getSize() == 4);
		App.edt(() -> {
			// The fourth rubric of the or search is chosen and sent to the case.
			list.setSelectedIndex(3);
			input.selectForCaseResult();
		});
		App.idle();
		assertEquals(1, result().getResultCount());
	}

	@Test
	public void resultRanksByHitsThenGrades() throws Exception {
		// Chest, pain, stitching and Bladder, urination, frequent
		select("EX 10025", "EX 10022");
		assertEquals(2, result().getResultCount());
		List<String> byHit = ranking();
		assertTrue(byHit.indexOf("Acon") < byHit.indexOf("Bry"));
		// The table column is the list index plus 1, because ranking starts at column 1.
		assertEquals("2", result().getValueAt(2, byHit.indexOf("Acon") + 1).trim());
		App.edt(() -> RepMainMenu.sortByRatingAction(false));
		App.idle();
		assertEquals("Bry", ranking().get(0));
		// sorted by rating, the rating row comes first
		assertEquals("3", result().getValueAt(2, 1).trim());
	}

	@Test
	public void sortByRubricKeepsTheRemediesOfTheOtherRubrics() throws Exception {
		// Mind, restlessness (no Sulph), then Skin, itching (Sulph 3): Sulph's column comes last
		select("EX 10006", "EX 10030");
		// Counted before sorting, because sorting by the first rubric must not drop the remedies
		// that only the second rubric has.
		int remedies = ranking().size();
		App.edt(() -> {
			// The rubric to sort on is taken from the selected table row, here row 0.
			frame.caseShow.caseShowTable.setRowSelectionInterval(0, 0);
			frame.sortByRubricAction();
		});
		App.idle();
		assertEquals(remedies, ranking().size());
		assertTrue(ranking().contains("Sulph"));
	}

	@Test
	public void rubricAlreadyInTheCaseIsNotAddedTwice() throws Exception {
		select("EX 10008");
		// A second selection of the same rubric leaves the count at 1.
		App.edt(() -> frame.selectRubricAction(rubric("EX 10008")));
		assertEquals(1, result().getResultCount());
	}

	@Test
	public void rubricWindowSelectsTheRubricShownTwiceAndNothingAfterANewSearch() throws Exception {
		// as when the search list and the search by value show the same rubric
		App.edt(() -> {
			frame.showSelectedRubric(rubric("EX 10008"));
			frame.showSelectedRubric(rubric("EX 10008"));
			// OK is pressed in the same event call as the two shows, so it acts on the rubric
			// shown twice and adds it once.
			App.button(App.frame(RubricShow.class), "OK").doClick();
		});
		App.idle();
		assertEquals(1, result().getResultCount());
		// Esc in the search shows the repertory's start page
		App.edt(() -> {
			frame.showSelectedRubric(rubric("EX 10009"));
			frame.setMainRubric(null);
		});
		// With the start page shown, OK is disabled and nothing can be added.
		assertFalse(App.button(App.frame(RubricShow.class), "OK").isEnabled());
	}

	@Test
	public void familyFilterKeepsOnlyItsRemedies() throws Exception {
		select("EX 10008");
		// The filter keeps only that family's remedies, so Ars, Calc and Sulph take the first
		// three places; cleared, the ranking is again led by Bell or Bry.
		App.edt(() -> frame.caseShow.setFilterText("M", 1));
		App.waitFor(() -> ranking().subList(0, 3).containsAll(List.of("Ars", "Calc", "Sulph")));
		App.edt(() -> frame.caseShow.setFilterText("", 1));
		App.waitFor(() -> ranking().get(0).equals("Bell") || ranking().get(0).equals("Bry"));
	}

	@Test
	public void savedCaseOpensWithTheSameRubricsAndResult() throws Exception {
		select("EX 10008", "EX 10024");
		List<String> before = ranking();
		File file = new File("round-trip.rep").getAbsoluteFile();
		// Deleted first so that a file left by an earlier run cannot make isFile pass.
		file.delete();
		// saveAction opens a file chooser, which App.choose answers with the file; invokeLater
		// keeps the test thread free to do that.
		javax.swing.SwingUtilities.invokeLater(() -> frame.saveAction(false));
		App.choose(file);
		assertTrue(file.isFile());
		// Saving clears the changed mark, so the newCase below drops the case without asking.
		assertFalse(result().isChanged());
		newCase();
		assertEquals(0, result().getResultCount());
		App.edt(() -> frame.loadFileAction(file.getPath()));
		assertEquals(2, result().getResultCount());
		// The loaded case gives the remedies in exactly the order they had before saving.
		assertEquals(before, ranking());
	}

	@Test
	public void resultPrintsOnePage() throws Exception {
		select("EX 10008", "EX 10024");
		PrintResult print = new PrintResult(result(), "case", "patient", "user");
		// A 600 by 850 image with a matching clip serves as the page's Graphics; page 0 exists and
		// page 1 does not, so the two-rubric result fits on one page.
		BufferedImage page = new BufferedImage(600, 850, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = page.getGraphics();
		g.setClip(0, 0, 600, 850);
		PageFormat format = new PageFormat();
		assertEquals(Printable.PAGE_EXISTS, print.print(g, format, 0));
		assertEquals(Printable.NO_SUCH_PAGE, print.print(g, format, 1));
	}

	@Test
	public void joinBySumAddsTheGradesUpToFour() throws Exception {
		// Head, pain, forehead joined with Mind, anxiety; Mind, anxiety, night begins with the
		// same text and stays out
		select("EX 10008", "EX 10001", "EX 10002");
		App.edt(() -> {
			frame.caseShow.caseShowTable.setRowSelectionInterval(0, 0);
			frame.caseShow.joinAction();
		});
		JoinBox join = App.frame(JoinBox.class);
		String sum = ch.steph.apputil.StringResource.getString("join_drop_3");
		App.edt(() -> {
			// The combo is found by its third item being the sum text from the resources, and that
			// item is chosen.
			App.find(join, javax.swing.JComboBox.class, c -> sum.equals(c.getItemAt(2))).setSelectedIndex(2);
			App.button(join, ch.steph.apputil.StringResource.getString("button_ok")).doClick();
		});
		App.idle();
		// The joined rubric is the last one in the case.
		Rubric joined = result().getAllRubric()[result().getAllRubric().length - 1].getRubric();
		List<String> medis = java.util.Arrays.asList(joined.getMedis());
		// Grades are read by each remedy's position in getMedis; Acon reaches 4, the most a sum
		// can give.
		assertEquals(4, joined.getValue(medis.indexOf("Acon")));
		assertEquals(3, joined.getValue(medis.indexOf("Calc")));
		assertEquals(2, joined.getValue(medis.indexOf("Sulph")));
	}

	@Test
	public void combineCancelledAtTheRubricTextEnds() throws Exception {
		Thread combine = new Thread(() -> new ch.steph.repdata.CaseUiImpl(List.of(rubric("EX 10001"), rubric("EX 10008")), "")
				.finishResults(ch.steph.reputil.RubricUtil.CombineType.ADD));
		combine.start();
		// the text box takes back its answer when it comes up, so cancel it until the combine ends
		for (int i = 0; i < 100 && combine.isAlive(); i++) {
			App.edt(() -> {
				for (java.awt.Window w : java.awt.Window.getWindows()) {
					// Only showing windows are searched, and the pane is answered by setting its
					// value to cancel.
					javax.swing.JOptionPane textBox = w.isShowing() ? App.find(w, javax.swing.JOptionPane.class) : null;
					if (textBox != null) {
						textBox.setValue(javax.swing.JOptionPane.CANCEL_OPTION);
					}
				}
			});
			combine.join(50);
		}
		assertFalse(combine.isAlive());
	}

	@Test
	public void searchByValueListsTheRubricsOfARemedy() throws Exception {
		App.edt(() -> frame.searchByValue());
		InputValue byValue = App.frame(InputValue.class);
		// grade 3 is preset
		App.edt(() -> App.find(byValue, javax.swing.JComboBox.class).setSelectedItem("Acon"));
		// the alphabetically first remedy is offered too
		App.waitFor(() -> byValue.getShowListCount() == 7);
		// a text filters them, also when typed again after clearing it
		JTextField text = App.find(byValue, JTextField.class);
		// Three rounds: mind gives 4 rubrics, the empty text gives all 7 again, and mind again
		// must give 4 once more.
		for (String typed : new String[] {"mind", "", "mind"}) {
			App.edt(() -> text.setText(typed));
			App.waitFor(() -> byValue.getShowListCount() == (typed.isEmpty() ? 7 : 4));
		}
	}

	@Test
	public void compareListsTheRubricsOfTwoRemedies() throws Exception {
		// The handler adds from whichever thread fails, so the list must be thread-safe.
		List<Throwable> thrown = new java.util.concurrent.CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Exceptions uncaught on the event thread reach this default handler, so a failure while
		// the compare table is made is collected instead of being lost.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
		// with a case, the remedy boxes are filled before the table is made
		select("EX 10008");
		App.edt(() -> frame.compareMediAction());
		App.idle();
		// Put back before any assertion, so a failing check below does not leave the collecting
		// handler installed.
		Thread.setDefaultUncaughtExceptionHandler(before);
		assertEquals(List.of(), thrown);
		MediCompare compare = App.frame(MediCompare.class);
		App.edt(() -> {
			// The first two combo boxes found depth first are the two remedy boxes.
			List<javax.swing.JComboBox<?>> combos = new ArrayList<>();
			collect(compare, combos);
			combos.get(0).setSelectedItem("Acon");
			combos.get(1).setSelectedItem("Bell");
		});
		// rubrics where either has grade 3 (preset)
		App.waitFor(() -> compareRows(compare) == 12);
	}

	private static int compareRows(MediCompare compare) {
		javax.swing.JTable table = App.find(compare, javax.swing.JTable.class);
		// Gives -1 while no table has been made yet, so waitFor keeps polling.
		return table == null ? -1 : table.getRowCount();
	}

	/**
	 * Searches depth first; a combo box is added without looking inside it.
	 */
	private static void collect(java.awt.Container c, List<javax.swing.JComboBox<?>> combos) {
		for (java.awt.Component child : c.getComponents()) {
			if (child instanceof javax.swing.JComboBox) {
				combos.add((javax.swing.JComboBox<?>) child);
			} else if (child instanceof java.awt.Container) {
				collect((java.awt.Container) child, combos);
			}
		}
	}

	@Test
	public void searchInAllRepertoriesOnceTheyAreLoaded() throws Exception {
		// The search in all repertories is enabled only once they are loaded; waiting here keeps
		// the search from starting early.
		App.waitFor(() -> RepMainMenu.searchInAllRep.isEnabled());
		App.edt(() -> frame.searchAllRep());
		InputAll all = App.frame(InputAll.class);
		App.edt(() -> {
			all.searchField.setText("forehead");
			App.button(all, ch.steph.apputil.StringResource.getString("search_button")).doClick();
		});
		// one rubric in each example repertory
		App.waitFor(() -> all.showListModel.getSize() == 2);
	}
}
