/*
 * Tests the label list: iteration limited by an area, removal through the iterator, the cycling
 * cursor of getcurrent and position correction that shortens or drops labels.
 */
package brireto.sets;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import brireto.alignment.Bereich;

class AlignmentLabelListTest {

	/**
	 * Drains the iterator and collects the label texts in iteration order.
	 */
	private static List<String> texte(AlignmentLabelList.LabelIterator it) {
		List<String> l = new ArrayList<String>();
		while (it.hasNext())
			l.add(it.next().getLabelText());
		return l;
	}

	/**
	 * Three labels in insertion order; only "hit" uses the three-argument constructor.
	 */
	private static AlignmentLabelList liste() {
		AlignmentLabelList l = new AlignmentLabelList();
		l.add(new AlignmentLabel(new Bereich(2, 1, 2, 0), "a"));
		l.add(new AlignmentLabel(new Bereich(4, 0, 0, 3), "hit", 2));
		l.add(new AlignmentLabel(new Bereich(0, 5, 9, 0), "b"));
		return l;
	}

	@Test
	void iteratesWithFilterAndRemoves() {
		AlignmentLabelList l = liste();
		assertEquals(List.of("a", "hit", "b"), texte(l.labelIterator(null)));
		// Area (4,1,0,0) matches "a" and "hit" but not "b"; area (5,1,0,0) at the next step
		// matches none.
		assertEquals(List.of("a", "hit"), texte(l.labelIterator(new Bereich(4, 1, 0, 0))));
		assertEquals(List.of(), texte(l.labelIterator(new Bereich(5, 1, 0, 0))));

		// Only "b" matches this area, so the first next returns it and remove deletes it from the
		// list itself.
		AlignmentLabelList.LabelIterator it = l.labelIterator(new Bereich(3, 5, 0, 0));
		assertEquals("b", it.next().getLabelText());
		it.remove();
		assertFalse(it.hasNext());
		assertEquals(List.of("a", "hit"), texte(l.labelIterator(null)));
	}

	@Test
	void getcurrentCyclesWithNullBetweenPasses() {
		AlignmentLabelList l = liste();
		assertEquals("a", l.getcurrent().getLabelText());
		assertEquals("hit", l.getcurrent().getLabelText());
		assertEquals("b", l.getcurrent().getLabelText());
		// After the last label the cursor yields null once and then starts over at "a".
		assertNull(l.getcurrent());
		assertEquals("a", l.getcurrent().getLabelText());
		l.add(new AlignmentLabel(new Bereich(0, 0, 0, 0), "c"));
		// Adding a label restarts the cycle, so "a" comes again rather than "hit".
		assertEquals("a", l.getcurrent().getLabelText());
		assertNull(new AlignmentLabelList().getcurrent());
	}

	@Test
	void correctpositionsCutsAndDropsLabels() {
		AlignmentLabelList l = liste();
		// Drops "b", cuts the last field of "hit" from 3 to 2 and leaves "a" unchanged.
		l.correctpositions(4, 2);
		assertEquals(List.of("a", "hit"), texte(l.labelIterator(null)));
		assertEquals(new Bereich(2, 1, 2, 0), l.get(0).getArea());
		assertEquals(new Bereich(4, 0, 0, 2), l.get(1).getArea());
	}
}
