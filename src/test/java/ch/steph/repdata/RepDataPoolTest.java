/*
 * Loads the repertories bundled for the tests through the shared RepDataPool and checks titles,
 * rubric texts, grade arrays and hierarchy levels. For the complete format, it also checks how an
 * author selection file changes the grades. The last test writes that file, then deletes it and
 * reloads, so the pool ends with the repertory read without it.
 */
package ch.steph.repdata;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RepDataPoolTest {

	@Test
	public void bundledRepertoryLoadsWithGradedRubrics() {
		RepData rep = RepDataPool.getInstance().getRepFile(1);
		assertEquals("Example Repertory", rep.getRepTitle());
		assertEquals("EX", rep.getRepId());
		Rubric anxiety = rep.getRubricWithKey("EX 10002");
		assertEquals("Mind, anxiety, night", anxiety.getRubricTextOnly());
		// Acon, Ars, Bell, Bry, Calc, Lyc, Nux-v, Puls, Sulph
		assertArrayEquals(new int[] {0, 3, 3, 0, 0, 1, 0, 0, 1, 0}, anxiety.getValues());
	}

	@Test
	public void noRubricKeyOfTheFlatExampleStartsAnother() {
		// the rubric change files find a rubric by the start of its key
		java.util.List<String> keys = new java.util.ArrayList<>();
		RepData rep = RepDataPool.getInstance().getRepFile(1);
		// Resetting first makes the walk begin at the first rubric, whatever an earlier caller
		// left.
		rep.resetGetNextRubric();
		for (Rubric r = rep.getNextRubric(); r != null; r = rep.getNextRubric()) {
			keys.add(r.getRubricKey());
		}
		assertEquals(32, keys.size());
		for (String key : keys) {
			// The count includes the key itself, so 1 means no other key starts with it and no key
			// appears twice; e.g. keys "EX 1" and "EX 10" would give 2 for "EX 1".
			assertEquals(key, 1, keys.stream().filter(k -> k.startsWith(key)).count());
		}
	}

	@Test
	public void hierarchicRepertoryGivesLevelsAndParents() {
		RepData rep = RepDataPool.getInstance().getRepFile(2);
		assertTrue(rep.isHierarchic());
		Rubric night = rep.getRubricWithKey("HX 010102");
		// Level counts from 0, so a rubric at level 2 has two parent texts before its own, as the
		// three-element array shows.
		assertEquals(2, night.getLevel());
		assertArrayEquals(new String[] {"Mind", "anxiety", "night"}, night.getLevelRubricWithOwnRubric());
		assertTrue(rep.getRubricWithKey("HX 0101").hasValues());
	}

	@Test
	public void completeRepertoryCountsOnlyTheAcceptedAuthors() throws Exception {
		java.io.File authors = new java.io.File(ch.steph.util.GetDataFile.getDataPath(), "CX_authors.txt");
		// Deleting the file first makes the reload use all authors, whatever an earlier run left
		// behind.
		authors.delete();
		RepDataPool.getInstance().reloadRepFile(3);
		RepData rep = RepDataPool.getInstance().getRepFile(3);
		assertTrue(rep.isCrFormat());
		assertEquals(3, rep.getReadCompleteRubrics().getAuthorsList().size());
		Rubric night = rep.getRubricWithKey("CX 1-1-1");
		// Acon by Hahnemann, Ars by Kent and Boger
		assertArrayEquals(new int[] {0, 3, 3, 0, 0, 0, 0, 0, 0, 0}, night.getValues());
		// Linked rubrics come back as a list of their keys.
		assertEquals(java.util.List.of("CX 1-2-1"), rep.getReadCompleteRubrics().getLinkedRubrics(night));
		// Kent deselected, as CrAuthorSelect writes it
		java.nio.file.Files.write(authors.toPath(), "1\tHahnemann\n#2\tKent\n3\tBoger\n".getBytes());
		RepDataPool.getInstance().reloadRepFile(3);
		Rubric anxiety = RepDataPool.getInstance().getRepFile(3).getRubricWithKey("CX 1-1");
		// Acon by Hahnemann and Kent, Ars by Kent alone, Calc by Boger
		assertArrayEquals(new int[] {0, 3, 0, 0, 0, 2, 0, 0, 0, 0}, anxiety.getValues());
		authors.delete();
		// Reloading after the delete leaves the pool with the repertory read without a selection
		// file, for what runs later.
		RepDataPool.getInstance().reloadRepFile(3);
	}
}
