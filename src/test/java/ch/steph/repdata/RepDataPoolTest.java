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
		Rubric anxiety = rep.getRubricWithKey("EX 2");
		assertEquals("Mind, anxiety, night", anxiety.getRubricTextOnly());
		// Acon, Ars, Bell, Bry, Calc, Lyc, Nux-v, Puls, Sulph
		assertArrayEquals(new int[] {0, 3, 3, 0, 0, 1, 0, 0, 1, 0}, anxiety.getValues());
	}

	@Test
	public void hierarchicRepertoryGivesLevelsAndParents() {
		RepData rep = RepDataPool.getInstance().getRepFile(2);
		assertTrue(rep.isHierarchic());
		Rubric night = rep.getRubricWithKey("HX 010102");
		assertEquals(2, night.getLevel());
		assertArrayEquals(new String[] {"Mind", "anxiety", "night"}, night.getLevelRubricWithOwnRubric());
		assertTrue(rep.getRubricWithKey("HX 0101").hasValues());
	}
}
