/*
 * Checks the rules that decide whether an edit may happen: a refused edit throws
 * SequenceTable.CannotEdit, whose message the helper refused returns, and leaves rows, posted
 * edits and the dirty flag unchanged. It also checks three consensus rules on a tie, how the
 * literal and ignore-gaps search options combine, and that a gap change list touching residues is
 * refused as a whole.
 */
package brireto.alignment.data;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Deque;

import javax.swing.undo.UndoableEdit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import brireto.TestSupport;
import brireto.alignment.Bereich;
import brireto.dialogs.find_settings;
import brireto.sets.GapChangeList;

/** The rules the edits rest on: edit modes, consensus rules, search options, gap change lists. */
class SequenceTableRulesTest {

	/**
	 * Fails the test unless the job throws CannotEdit, so callers can match on the message text.
	 */
	private static String refused(Executable e) {
		return assertThrows(SequenceTable.CannotEdit.class, e).get_message();
	}

	@Test
	void lockedModeRefusesEveryEdit() {
		SequenceTable t = Tab.of("A-CG", "ACGT");
		Deque<UndoableEdit> edits = Tab.edits(t);
		t.setEditMode(0);
		t.setModeMutable(false);
		// Mode 0 was set while the mode was still mutable; after setModeMutable(false) this change
		// to 8 is ignored.
		t.setEditMode(8);
		assertEquals(0, t.getEditMode());
		t.set_auswahl(new Bereich(1, 0, 0, 1));
		// Every kind of edit is tried, from gap insertion to header replacement, and each must be
		// refused with a message containing Locked.
		Executable[] jobs = { () -> t.insertmulti((byte) ' ', 1), () -> t.delete_selection(1), () -> t.degap(),
				() -> t.doBlockMoveTo(0), () -> t.insertsinglesequence("x", ""), () -> t.doSequenceMoveTo(1),
				() -> t.set_head(0, new SequenceHeader("x")), () -> t.applyGapChangeList(new GapChangeList()) };
		for (Executable e : jobs) assertTrue(refused(e).contains("Locked"));
		assertEquals("A-CG/ACGT", TestSupport.rows(t));
		assertTrue(edits.isEmpty());
		assertFalse(t.is_dirty());
	}

	@Test
	void alignModeChangesGapsOnly() throws Exception {
		SequenceTable t = Tab.of("A--CG", "AC--G");
		t.setEditMode(4);
		t.set_auswahl(new Bereich(1, 0, -1, 1));
		// In mode 4 inserting the residue T is refused, while inserting a gap, next, is allowed.
		assertTrue(refused(() -> t.insertmulti((byte) 'T', 1)).contains("Edit mode"));
		t.insertmulti((byte) ' ', 1);
		assertEquals("A---CG/A-C--G", TestSupport.rows(t));
		t.set_auswahl(new Bereich(1, 0, 0, 0));
		t.delete_selection(1);
		t.set_auswahl(new Bereich(1, 1, 1, 0));
		// Deleting the gap in row 0 worked; this selection takes in the C of row 1, so the delete
		// is refused.
		refused(() -> t.delete_selection(1));
		// "C" in row 1 moves across gaps, but not across "G"
		t.set_auswahl(new Bereich(2, 1, 0, 0));
		t.doBlockMoveTo(5);
		assertEquals("A--CG/A---CG", TestSupport.rows(t));
		t.set_auswahl(new Bereich(4, 1, 0, 0));
		// The C now at column 4 would have to cross G to reach 6, which mode 4 refuses; after
		// setEditMode(8) the same move swaps them into GC.
		refused(() -> t.doBlockMoveTo(6));
		t.setEditMode(8);
		t.doBlockMoveTo(6);
		assertEquals("A--CG/A---GC", TestSupport.rows(t));
	}

	@Test
	void consensusRulesOnATie() throws Exception {
		String[] erwartet = { "RR", "RA", "NA" };
		for (int rule = 0; rule < 3; rule++) {
			// Column 0 holds A, A, G, G, a two-two tie; column 1 holds three A against one G.
			SequenceTable t = Tab.of("AA", "AA", "GA", "GG");
			t.makeConsensus(rule);
			// substring(12) skips the four "XX/" prefixes, 4 × 3 = 12, leaving the appended
			// consensus row: rule 0 gives R twice, rule 1 R then A, rule 2 N then A.
			assertEquals(erwartet[rule], TestSupport.rows(t).substring(12));
		}
	}

	@Test
	void searchOptions() {
		SequenceTable t = Tab.of("acg-tA-CGT");
		Bereich b = new Bereich(0, 0, 9, 0);
		find_settings f = new find_settings();
		f.thefindstring = "ACGT";
		f.literal = true;
		// No hit while gaps count, since both ACGT runs are split by a gap.
		assertEquals(0, t.doExactSearch(b, f));
		f.ignoregaps = true;
		assertEquals(1, t.doExactSearch(b, f));
		// Skipping gaps, the literal search matches only the uppercase A-CGT from column 5, so
		// literal matching is case sensitive.
		assertEquals(new Bereich(5, 0, 4, 0), t.getAlignmentLabelList().get(0).getArea());
		f.literal = false;
		f.thefindstring = "ANGT";
		// Non-literal ANGT matches both runs, the lowercase one included, with N taking the C of
		// each.
		assertEquals(2, t.doExactSearch(b, f));
		assertEquals(2, t.getAlignmentLabelList().size());
		f.ignoregaps = false;
		// Counting gaps again, the pattern finds nothing.
		assertEquals(0, t.doExactSearch(b, f));
	}

	@Test
	void gapChangeListRefusesResidueDeletionAndKeepsRows() {
		SequenceTable t = Tab.of("A--C", "AC-G");
		GapChangeList g = new GapChangeList();
		g.del(0, 3, 2);
		g.ins(0, 2, 2);
		g.del(1, 3, 2);
		Deque<UndoableEdit> edits = Tab.edits(t);
		// One change in the list would remove residue from row 1, so the whole list is refused,
		// the other changes included, and no edit is posted.
		refused(() -> t.applyGapChangeList(g));
		assertEquals("A--C/AC-G", TestSupport.rows(t));
		assertTrue(edits.isEmpty());
	}
}
