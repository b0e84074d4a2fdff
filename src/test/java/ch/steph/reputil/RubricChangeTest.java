/*
 * Tests changes to rubrics of repertory 1, which are kept in RubricChange1.csv in the data folder.
 * It also tests deletions in the own repertory file Repert1.csv and the page an edited rubric is
 * saved to. Each test deletes the files it writes before and after its checks, so tests and runs
 * do not see each other's changes. A change only shows in the repertory after checkFileChanged and
 * a reload from RepDataPool; the finally block repeats both after deleting the file.
 */
package ch.steph.reputil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

import ch.steph.repdata.RepData;
import ch.steph.repdata.RepDataPool;
import ch.steph.repdata.Rubric;
import ch.steph.util.GetDataFile;

public class RubricChangeTest {

	@Test
	public void changedRubricIsWrittenAndReadBackOnReload() {
		new File(GetDataFile.getDataPath(), "RubricChange1.csv").delete();
		String key = "EX 10008";
		String[] medis = {key, "Acon", "Calc"};
		// The four arrays run in parallel and each starts with the key. Entry 0 of values is the
		// key, two blanks and the rubric text; then Acon has grade 3, a remark with quotes and a
		// date, while Calc has grade 2 with neither.
		String[] values = {key + "  Head, pain, forehead", "3", "2"};
		String[] remarks = {key, "\"seen\" often", ""};
		String[] dates = {key, "12.12.2026", ""};
		RubricPublicFile.changePublicFile(1, key, medis, values, remarks, dates, false);
		RubricChangeFile.checkFileChanged(1, medis);
		RepDataPool.getInstance().reloadRepFile(1);
		try {
			// The changed rubric is looked up under its key with a "++" prefix.
			Rubric changed = RepDataPool.getInstance().getRepFile(1).getRubricWithKey("++" + key);
			assertNotNull(changed);
			// Acon and Calc in the order of the repertory
			assertEquals(3, changed.getValue(1));
			// getValue takes the remedy's position in the repertory, not in the medis array: Acon
			// at 1 has grade 3, Calc at 5 has grade 2.
			assertEquals(2, changed.getValue(5));
			// The quotes survive writing and reading the csv; Calc's empty remark adds nothing to
			// the result.
			assertEquals("Acon: \"seen\" often", RubricChangeFile.getRubricRemarks(changed));
		} finally {
			new File(GetDataFile.getDataPath(), "RubricChange1.csv").delete();
			RubricChangeFile.checkFileChanged(1, medis);
			RepDataPool.getInstance().reloadRepFile(1);
		}
	}

	@Test
	public void deletedRubricTakesNoRubricWhoseKeyBeginsTheSame() throws Exception {
		File own = new File(GetDataFile.getDataPath(), "Repert1.csv");
		// The key "OW 1" is the start of "OW 10", so a match on the key prefix alone would delete
		// both rubric lines.
		Files.writeString(own.toPath(), "Own;Acon;Bell\nOW 1  Mind, one;3\nOW 10  Mind, ten;;2\n");
		RubricOwnFile.deleteRubric(34, "OW 1");
		// Only the exact key's line goes; the header and OW 10 stay.
		assertEquals(List.of("Own;Acon;Bell", "OW 10  Mind, ten;;2"), Files.readAllLines(own.toPath()));
		own.delete();

		new File(GetDataFile.getDataPath(), "RubricChange1.csv").delete();
		// Each change writes four lines, for remedies, values, remarks and dates; deleting EX 1
		// must take its four lines and leave all four of EX 10.
		for (String key : new String[] {"EX 1", "EX 10"})
			RubricPublicFile.changePublicFile(1, key, new String[] {key, "Acon"}, new String[] {key + "  Mind", "2"},
					new String[] {key}, new String[] {key}, false);
		RubricPublicFile.deleteInPublicFile(1, "EX 1");
		assertEquals(List.of("EX 10;Acon", "EX 10  Mind;2", "EX 10", "EX 10"),
				Files.readAllLines(new File(GetDataFile.getDataPath(), "RubricChange1.csv").toPath()));
		new File(GetDataFile.getDataPath(), "RubricChange1.csv").delete();
	}

	@Test
	public void editedRubricPageIsTheOneTheRubricWindowReads() throws Exception {
		Rubric rubric = RepDataPool.getInstance().getRepFile(1).getRubricWithKey("EX 10018");
		// The page path is built from the rubric key: EX 10018 gives the lowercase prefix folder
		// ex and the file 10018.htm under rubr.
		File page = new File(GetDataFile.getDataPath(), "rubr/ex/10018.htm");
		page.delete();
		RubricUtil.editRubric(null, rubric, "<p>K\u00e4lte</p>");
		assertEquals(page.toURI().toURL().getFile(), RubricUtil.getUrlHtmRub(rubric, null).getFile());
		// Read as ISO-8859-1, the page must still hold the umlaut of the edited text.
		assertTrue(Files.readString(page.toPath(), StandardCharsets.ISO_8859_1).contains("K\u00e4lte"));
	}
}
