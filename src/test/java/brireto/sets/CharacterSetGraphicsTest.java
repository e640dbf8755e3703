/*
 * Tests how visible character sets are packed into non-overlapping levels and how generic sets
 * such as constant or gap columns join them after update. Each range prints as set index, first
 * column and length. Generic sets carry negative indices.
 */
package brireto.sets;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import brireto.alignment.data.SequenceTable;

class CharacterSetGraphicsTest {

	/**
	 * Formats each range in a level that falls within columns from up to but excluding to.
	 */
	private static List<String> ebene(CharacterSetGraphics g, int l, int from, int to) {
		List<String> s = new ArrayList<String>();
		for (ColoredRange r : g.getRangesIn(l, from, to))
			s.add(r.p + ":" + r.x + "+" + r.n);
		return s;
	}

	@Test
	void packsSetsIntoLevelsAndComputesGenericSets() throws Exception {
		String[] zeilen = { "ACGTA-", "ACGTTA", "AGGCT?", "ACGAT-", "aCGcTC" };
		SequenceTable t = new SequenceTable(5, 6, SequenceTable.SQ_TYPE.NUCLEOTIDE, false);
		for (int r = 0; r < 5; r++)
			for (int c = 0; c < 6; c++)
				t.getMatrix().set(r, c, (byte) zeilen[r].charAt(c));
		CharacterSetList l = t.getCharacterSetList();
		String[] beschreibung = { "1-3 6", "4-5", "2-4" };
		for (String s : beschreibung) {
			CharacterSetWithColor cs = new CharacterSetWithColor(s);
			cs.setToNEXUS(s);
			l.add(cs);
		}
		// Hiding "4-5" leaves "1-3 6" on level 0 and "2-4", which overlaps it, on level 1.
		l.get(1).visible = false;

		CharacterSetGraphics g = new CharacterSetGraphics(t);
		assertFalse(g.isIncomplete());
		assertFalse(t.charsetDirty());
		assertEquals(2, g.numOfLevel());
		assertEquals(List.of("0:1+3", "0:6+1"), ebene(g, 0, 1, 7));
		assertEquals(List.of("2:2+3"), ebene(g, 1, 1, 7));
		// Columns 4 and 5 hold nothing on level 0.
		assertEquals(List.of(), ebene(g, 0, 4, 6));
		assertEquals(List.of("0:6+1"), ebene(g, 0, 6, 7));

		// constant 1 3, variable 2 4-6, informative 4 (T T C A C), gaps 6; variable stays hidden
		l.genericSetVisible[0] = l.genericSetVisible[2] = l.genericSetVisible[3] = true;
		// Informative column 4 fits into level 0 and gap column 6 collides there and goes to level
		// 1. Constant columns 1 and 3 collide on both levels, so they open level 2.
		g.update();
		assertEquals(3, g.numOfLevel());
		assertEquals(List.of("0:1+3", "-3:4+1", "0:6+1"), ebene(g, 0, 1, 7));
		assertEquals(List.of("2:2+3", "-4:6+1"), ebene(g, 1, 1, 7));
		assertEquals(List.of("-1:1+1", "-1:3+1"), ebene(g, 2, 1, 7));
	}
}
