package brireto.sets;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class GapChangeListTest {

	@Test
	void keepsChangesInRecordedOrder() {
		// the row "A--C-G": deletions of its gaps, then their insertions back
		GapChangeList g = new GapChangeList();
		g.del(1, 3, 2);
		g.del(1, 3, 1);
		g.ins(1, 2, 2);
		g.ins(1, 5, 1);
		assertEquals(4, g.size());
		GapChangeList.Change c = g.get(1);
		assertEquals(1, c.row);
		assertEquals(3, c.pos);
		assertEquals(1, c.n);
		assertFalse(c.insert);
		assertTrue(g.get(2).insert);
		assertEquals(5, g.get(3).pos);
	}
}
