/*
 * Drives each SequenceTable edit the way the window's actions call it, then undoes the newest
 * posted edit and checks rows, selection, names, switches and the dirty flag before and after. The
 * helper tab builds a fresh table with Tab.of and starts collecting its posted UndoableEdits
 * newest first, so each test calls it before any edit it means to undo. undo pops the latest edit
 * and compares the restored rows, which TestSupport.rows joins with slashes. The switch and amino
 * tests instead check that those operations post no edit at all.
 */
package brireto.alignment.data;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Deque;

import javax.swing.undo.UndoableEdit;

import org.junit.jupiter.api.Test;

import brireto.TestSupport;
import brireto.alignment.Bereich;
import brireto.datatransfer.SequenceData;
import brireto.dialogs.find_settings;
import brireto.sets.AlignmentLabel;
import brireto.sets.GapChangeList;

/** One test a job: each edit as the window and its actions call it, and one undo of it. */
class SequenceTableEditTest {

	/**
	 * Replaced by every call to tab, so no state carries over between tests.
	 */
	private SequenceTable t;
	/**
	 * Newest edit at the head; undo pops from here.
	 */
	private Deque<UndoableEdit> edits;

	private void tab(String... rows) {
		t = Tab.of(rows);
		edits = Tab.edits(t);
	}

	/** Undoes the newest edit and checks the rows it restores. */
	private void undo(String rows) {
		// ArrayDeque.pop throws NoSuchElementException when the action posted no edit, so a
		// missing undo record ends the test with an error.
		edits.pop().undo();
		assertEquals(rows, TestSupport.rows(t));
	}

	@Test
	void insertmulti() throws Exception {
		tab("ACGT", "ACGT");
		// The switch at column 3 lies right of the insertion point, so the two inserted gaps must
		// move it to 5:A.
		t.getHead(0).switches.add(3, 1);
		t.set_auswahl(new Bereich(2, 0, -1, 1));
		// The byte ' ' inserts gaps, which the rows string shows as '-'; both selected rows get
		// two at column 2.
		t.insertmulti((byte) ' ', 2);
		assertEquals("AC--GT/AC--GT", TestSupport.rows(t));
		// The cursor moves right by the count inserted: 2 + 2 = 4.
		assertEquals(new Bereich(4, 0, -1, 1), t.get_auswahl());
		assertEquals("5:A", t.getHead(0).switches.toString());
		assertTrue(t.is_dirty());
		undo("ACGT/ACGT");
		assertEquals(new Bereich(2, 0, -1, 1), t.get_auswahl());
		assertEquals("3:A", t.getHead(0).switches.toString());
		// Undo clears the dirty flag again, because the table is back where it started.
		assertFalse(t.is_dirty());
	}

	@Test
	void freistellen() throws Exception {
		tab("ACGT", "ACGT", "ACGT");
		t.set_auswahl(new Bereich(2, 1, -1, 0));
		t.freistellen((byte) ' ', 1);
		// The gap goes into rows 0 and 2 but not into row 1, the row the selection names.
		assertEquals("AC-GT/ACGT/AC-GT", TestSupport.rows(t));
		assertEquals(new Bereich(2, 1, -1, 0), t.get_auswahl());
		undo("ACGT/ACGT/ACGT");
	}

	@Test
	void insertblock() throws Exception {
		tab("ACGT", "ACGT");
		t.set_auswahl(new Bereich(1, 0, -1, 0));
		// The bytes hold 2 per row, "xy" for row 0 and "uv" for row 1, placed at column 1; the
		// selection then spans the inserted block.
		t.insertblock("xyuv".getBytes(), 2, 2);
		assertEquals("AxyCGT/AuvCGT", TestSupport.rows(t));
		assertEquals(new Bereich(1, 0, 1, 1), t.get_auswahl());
		undo("ACGT/ACGT");
	}

	@Test
	void deleteSelection() throws Exception {
		tab("ACGTA", "ACGTA");
		t.set_auswahl(new Bereich(1, 0, 1, 1));
		// A positive argument removes the selected columns, CG in both rows, and leaves a cursor
		// at column 1.
		t.delete_selection(1);
		assertEquals("ATA/ATA", TestSupport.rows(t));
		assertEquals(new Bereich(1, 0, -1, 1), t.get_auswahl());
		undo("ACGTA/ACGTA");
		t.set_auswahl(new Bereich(2, 0, -1, 0));
		// With -1 the character left of the cursor goes, the C of row 0 only, and the cursor steps
		// back from 2 to 1.
		t.delete_selection(-1);
		assertEquals("AGTA/ACGTA", TestSupport.rows(t));
		assertEquals(new Bereich(1, 0, -1, 0), t.get_auswahl());
		undo("ACGTA/ACGTA");
	}

	@Test
	void deleteSequences() throws Exception {
		tab("AC", "GT", "TT");
		t.set_sel_row(1, 1);
		// Deleting row 1 shifts s2 up to index 1; the selection stays on row 1.
		t.delete_sequences();
		assertEquals("AC/TT", TestSupport.rows(t));
		assertEquals("s2", t.get_name(1));
		assertEquals(new Bereich(1), t.get_auswahl());
		undo("AC/GT/TT");
		assertEquals("s1", t.get_name(1));
	}

	@Test
	void insertSequences() throws Exception {
		tab("AC", "GT");
		t.set_sel_row(1, 1);
		// The new sequence goes in at the selected row, pushing GT down.
		t.insertsequences(new SequenceData("new", "GGG"));
		assertEquals("AC/GGG/GT", TestSupport.rows(t));
		assertEquals("new", t.get_name(1));
		assertEquals(new Bereich(1), t.get_auswahl());
		undo("AC/GT");
		t.set_auswahl(null);
		// With no selection the sequence is added at the end as row 2 and selected; an empty
		// sequence shows as an empty segment between slashes.
		t.insertsinglesequence("empty", "");
		assertEquals(new Bereich(2), t.get_auswahl());
		t.appendsinglesequence("last", "TTT");
		assertEquals("AC/GT//TTT", TestSupport.rows(t));
		assertEquals("last", t.get_name(3));
		// Only the append is undone, so the empty row added just before stays.
		undo("AC/GT/");
	}

	@Test
	void blockMoveTo() throws Exception {
		tab("AC--GT");
		t.set_auswahl(new Bereich(0, 0, 1, 0));
		// The block slides over the two gaps, which end up on its left, and the selection follows
		// it to column 2.
		t.doBlockMoveTo(4);
		assertEquals("--ACGT", TestSupport.rows(t));
		assertEquals(new Bereich(2, 0, 1, 0), t.get_auswahl());
		undo("AC--GT");
	}

	@Test
	void shiftToCursor() throws Exception {
		tab("A-CG");
		t.set_auswahl(new Bereich(2, 0, 1, 0));
		// The selected CG closes the gap at column 1 and the selection follows; shifting right
		// then restores the row, and two undos unwind both shifts in reverse order.
		t.shift_to_leftcursor();
		assertEquals("ACG-", TestSupport.rows(t));
		assertEquals(new Bereich(1, 0, 1, 0), t.get_auswahl());
		t.shift_to_rightcursor();
		assertEquals("A-CG", TestSupport.rows(t));
		undo("ACG-");
		undo("A-CG");
	}

	@Test
	void sequenceMoveTo() throws Exception {
		tab("A", "C", "G", "T");
		t.set_sel_row(1, 0);
		// Row 0 moves to index 2, the rows between move up by one, and its name travels with it.
		t.doSequenceMoveTo(2);
		assertEquals("C/G/A/T", TestSupport.rows(t));
		assertEquals("s0", t.get_name(2));
		assertEquals(new Bereich(2), t.get_auswahl());
		undo("A/C/G/T");
		assertEquals("s0", t.get_name(0));
	}

	@Test
	void reverseOrder() throws Exception {
		tab("A", "C", "G");
		// The range 0 to 3 covers all three rows; names move with their rows.
		t.doSequenceReverseOrder(0, 3);
		assertEquals("G/C/A", TestSupport.rows(t));
		assertEquals("s2", t.get_name(0));
		undo("A/C/G");
	}

	@Test
	void sort() throws Exception {
		tab("A", "C", "G");
		t.set_name_internal(0, "b");
		t.set_name_internal(1, "C");
		t.set_name_internal(2, "a");
		// Names b, C, a sort to a, b, C, giving rows G/A/C; a case-sensitive order would put C
		// first.
		t.doSequenceSort(0, 3, SeqEntry.ENTRY_NAME);
		assertEquals("G/A/C", TestSupport.rows(t));
		assertEquals("a", t.get_name(0));
		undo("A/C/G");
		assertEquals("b", t.get_name(0));
	}

	@Test
	void reverseComplement() throws Exception {
		tab("AACG-T");
		t.set_auswahl(new Bereich(0, 0, 3, 0));
		// Only AACG is selected; its complement TTGC reversed gives CGTT, and the gap and T after
		// it stay.
		t.reverse_complement();
		assertEquals("CGTT-T", TestSupport.rows(t));
		undo("AACG-T");
	}

	@Test
	void degap() throws Exception {
		tab("A--C-G", "AC-G");
		t.set_sel_row(1, 0);
		// Only row 0 is selected, so only its gaps go; row 1 keeps its gap.
		t.degap();
		assertEquals("ACG/AC-G", TestSupport.rows(t));
		assertEquals(new Bereich(0), t.get_auswahl());
		undo("A--C-G/AC-G");
	}

	@Test
	void overlap() throws Exception {
		tab("CCCCACGTA", "ACGTATTTT");
		t.set_sel_row(1, 0);
		t.set_sel_row(2, 1);
		// With both rows selected, row 1 shifts right four columns so its ACGTA lies under the
		// ACGTA that ends row 0, and the lead is filled with '?'.
		t.doOverlap();
		assertEquals("CCCCACGTA/????ACGTATTTT", TestSupport.rows(t));
		undo("CCCCACGTA/ACGTATTTT");
	}

	@Test
	void switches() {
		tab("ACGTAC", "ACGTAC");
		t.set_auswahl(new Bereich(1, 0, -1, 1));
		// Argument 1 adds the switch shown as A at column 1 of both selected rows; 0 adds N and -1
		// removes a switch.
		t.set_switch(1);
		t.set_auswahl(new Bereich(3, 0, -1, 0));
		t.set_switch(0);
		assertEquals("1:A 3:N", t.getHead(0).switches.toString());
		t.set_switch(-1);
		assertEquals("1:A", t.getHead(0).switches.toString());
		// With row 0 selected only its switches go; after set_auswahl(null) clearswitches empties
		// every row.
		t.clearswitches();
		assertEquals("", t.getHead(0).switches.toString());
		assertEquals("1:A", t.getHead(1).switches.toString());
		t.set_auswahl(null);
		t.clearswitches();
		assertEquals("", t.getHead(1).switches.toString());
		assertTrue(t.is_dirty());
		// Switch changes mark the table dirty but post no undoable edit.
		assertTrue(edits.isEmpty());
	}

	@Test
	void convertToAminos() {
		tab("CATGAAA", "CATGTTT");
		t.getHead(1).switches.add(1, 1);
		// Reading from offset 1, ATG AAA gives MK and ATG TTT gives MF; the leading C is dropped
		// and the switches are cleared.
		t.convertToAminos(1);
		assertEquals("MK/MF", TestSupport.rows(t));
		assertEquals(SequenceTable.SQ_TYPE.AMINO, t.type());
		assertEquals(0, t.getHead(1).switches.length());
		assertTrue(edits.isEmpty());
	}

	@Test
	void gapChangeList() throws Exception {
		// what alignmentwrapper records for "A--C-G" sent as "ACG" and read back as "A-CG"
		tab("A--C-G", "AC");
		GapChangeList g = new GapChangeList();
		g.del(0, 3, 2);
		g.del(0, 3, 1);
		g.ins(0, 2, 1);
		// The whole list is applied as one edit, which a single undo reverts.
		t.applyGapChangeList(g);
		assertEquals("A-CG/AC", TestSupport.rows(t));
		undo("A--C-G/AC");
	}

	@Test
	void exactSearch() {
		tab("ACGTACGT", "TTACGA");
		find_settings f = new find_settings();
		f.thefindstring = "ACG";
		f.literal = true;
		// ACG occurs at columns 0 and 4 of row 0 and column 2 of row 1, three hits, each kept as a
		// label.
		assertEquals(3, t.doExactSearch(new Bereich(0, 0, 7, 1), f));
		AlignmentLabel l = t.getAlignmentLabelList().getcurrent();
		assertEquals(2, l.getType());
		// The current label covers the first hit, columns 0 to 2 of row 0.
		assertEquals(new Bereich(0, 0, 2, 0), l.getArea());
		assertEquals(3, t.getAlignmentLabelList().size());
	}

	@Test
	void bestMatchSearch() {
		tab("TTACGTTT", "GGACCTGG");
		find_settings f = new find_settings();
		f.thefindstring = "ACGT";
		// Row 0 holds ACGT exactly from column 2, while row 1 has ACCT with one mismatch; only the
		// best match counts.
		assertEquals(1, t.doBestMatchSearch(new Bereich(0, 0, 7, 1), f));
		assertEquals(new Bereich(2, 0, 3, 0), t.getAlignmentLabelList().get(0).getArea());
		assertEquals(2, t.getAlignmentLabelList().get(0).getType());
	}
}
