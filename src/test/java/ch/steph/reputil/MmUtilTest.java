/*
 * Tests MmUtil against the bundled data and materia medica number 1. They check that a remedy
 * resolves to its bundled page and has info, and that editing an own materia medica writes a page
 * from the template. They also check that a background text search started after the info entry
 * wraps round to remedies before it.
 */
package ch.steph.reputil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import ch.steph.repdata.SearchMmOneResult;
import ch.steph.repmodel.MmMediListModel;
import ch.steph.repmodel.SearchMmThread;
import ch.steph.repmodel.SearchMmThreadListener;
import ch.steph.util.GetDataFile;

public class MmUtilTest {

	@Test
	public void bundledMateriaMedicaHasAPageForItsRemedies() {
		// Only index 1 of the titles is checked; index 0 is not looked at.
		assertTrue(MmUtil.getMmTitles()[1].endsWith("Example Materia Medica"));
		// getAllData runs before getUrlHtmMed and hasNomedInfo, so those lookups see the loaded
		// data.
		MmUtil.getAllData();
		// With false the bundled page is expected: Bell gives the lowercase name with a .jrh
		// extension under jrmma1, that is jrmma1/bell.jrh.
		URL page = MmUtil.getUrlHtmMed(1, "Bell", false);
		assertNotNull(page);
		assertTrue(page.getFile().endsWith("jrmma1/bell.jrh"));
		assertTrue(MmUtil.hasNomedInfo("Bell"));
	}

	@Test
	public void ownMateriaMedicaPageIsMadeFromTheTemplate() throws Exception {
		File dir = new File(GetDataFile.getDataPath(), "mm1");
		// Removing pages left by an earlier run makes editExtMM write them anew, so the content
		// check below really tests the template.
		new File(dir, "bell.htm").delete();
		new File(dir, "mm-info.txt").delete();
		MmUtil.editExtMM(1, "Bell");
		String page = Files.readString(new File(dir, "bell.htm").toPath(), StandardCharsets.ISO_8859_1);
		// Both names come from the remedy data, and no placeholder starting with {MED may be left
		// in the page.
		assertTrue(page.contains("Belladonna") && page.contains("Deadly nightshade") && !page.contains("{MED"));
		// Called with 34 and true, the lookup must give the very file just written in mm1; only
		// the path parts of the URLs are compared.
		assertEquals(new File(dir, "bell.htm").toURI().toURL().getFile(),
				MmUtil.getUrlHtmMed(34, "Bell", true).getFile());
	}

	@Test
	public void textSearchGoesOnPastTheInfoPageToTheOtherRemedies() throws Exception {
		MmUtil.getAllData();
		MmMediListModel medis = new MmMediListModel(new String[] {"Acon", "Sulph"});
		// A thread-safe list, because searchResult is called from the search thread while this
		// thread reads the list after await.
		List<String> found = new CopyOnWriteArrayList<>();
		CountDownLatch done = new CountDownLatch(1);
		// from Sulph on, round by the MM-Info entry to Acon
		new SearchMmThread(1, medis.getIndexByMedi("Sulph"), medis, "Aconitum", new SearchMmThreadListener() {
			public void searchResult(SearchMmOneResult result) { found.add(result.getMedi()); }
			public void searchInMedi(int mediIndex) { }
			public void searchDone() { done.countDown(); }
		});
		// await returns false after 10 seconds without searchDone, so a stuck search fails the
		// test instead of hanging it.
		assertTrue(done.await(10, TimeUnit.SECONDS));
		// Acon lies before the start index, so it can only be found if the search wraps round.
		assertTrue(found.contains("Acon"));
	}
}
