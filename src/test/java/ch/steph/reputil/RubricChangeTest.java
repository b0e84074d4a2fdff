package ch.steph.reputil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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
		String[] values = {key + "  Head, pain, forehead", "3", "2"};
		String[] remarks = {key, "seen often", ""};
		String[] dates = {key, "12.12.2026", ""};
		RubricPublicFile.changePublicFile(1, key, medis, values, remarks, dates, false);
		RubricChangeFile.checkFileChanged(1, medis);
		RepDataPool.getInstance().reloadRepFile(1);
		try {
			Rubric changed = RepDataPool.getInstance().getRepFile(1).getRubricWithKey("++" + key);
			assertNotNull(changed);
			// Acon and Calc in the order of the repertory
			assertEquals(3, changed.getValue(1));
			assertEquals(2, changed.getValue(5));
			assertEquals("Acon: seen often", RubricChangeFile.getRubricRemarks(changed));
		} finally {
			new File(GetDataFile.getDataPath(), "RubricChange1.csv").delete();
			RubricChangeFile.checkFileChanged(1, medis);
			RepDataPool.getInstance().reloadRepFile(1);
		}
	}

	@Test
	public void editedRubricPageIsTheOneTheRubricWindowReads() throws Exception {
		Rubric rubric = RepDataPool.getInstance().getRepFile(1).getRubricWithKey("EX 10018");
		File page = new File(GetDataFile.getDataPath(), "rubr/ex/10018.htm");
		page.delete();
		RubricUtil.editRubric(null, rubric, "<p>K\u00e4lte</p>");
		assertEquals(page.toURI().toURL().getFile(), RubricUtil.getUrlHtmRub(rubric, null).getFile());
		assertTrue(Files.readString(page.toPath(), StandardCharsets.ISO_8859_1).contains("K\u00e4lte"));
	}
}
