/*
 * Drives the taxon-set editor and the character-set editor through a real alignment window opened
 * on a three-sequence FASTA file, pressing buttons and queuing prompt replies through TestSupport.
 * open keeps the window in w, so zu can clear its dirty flag and close it after each test. The
 * taxon-set test checks renumbering after a delete by saving NEXUS and reading the text back; the
 * character-set test checks the new set, its graphics level and the refusal of an invalid range.
 */
package brireto.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import brireto.TestSupport;
import brireto.alignment.Bereich;
import brireto.alignment.QuickAlignFensterMitInhalt;
import brireto.alignment.data.QAFileSaver;
import brireto.alignment.data.SequenceTable;
import brireto.sets.CharacterSetList;

/** Jobs 50 (taxon sets) and 62 (character-set editor) through the real window. */
class DialogJobsTest {

	private QuickAlignFensterMitInhalt w;

	private QuickAlignFensterMitInhalt open() {
		File f = TestSupport.write("three.fas", ">a\nACGTACGT\n>b\nACGTACGA\n>c\nACGTTCGT\n");
		w = TestSupport.open(f);
		return w;
	}

	@AfterEach
	void zu() {
		if (w != null) {
			// Clearing dirty first keeps close from asking about the changes the test made.
			TestSupport.onEdt(() -> w.set_dirty(false));
			TestSupport.close(w);
		}
	}

	/**
	 * Matches the title by prefix and fails the test when no such frame shows.
	 */
	private static JFrame frame(String titel) {
		for (Window x : TestSupport.windows()) {
			if (x.isShowing() && x instanceof JFrame && ((JFrame) x).getTitle().startsWith(titel)) return (JFrame) x;
		}
		throw new AssertionError("No window " + titel);
	}

	/**
	 * Sets, on the EDT, a row selection starting at row y with the given height; New in the
	 * taxon-set dialog takes its members from it.
	 */
	private static void rows(SequenceTable t, int y, int h) {
		Bereich b = new Bereich(y);
		b.height = h;
		TestSupport.onEdt(() -> t.set_auswahl(b));
	}

	@Test
	void job50TaxonSetsCreateDeleteRenumber() throws Exception {
		SequenceTable t = open().getSeqTable();
		TestSupport.menu(w, "Taxa", "Taxon sets...");
		JFrame ed = frame("Taxon sets");
		rows(t, 0, 1);
		// The name reply is queued before New is pressed, so the prompt New opens finds it
		// waiting.
		TestSupport.answer("text=first");
		TestSupport.press(ed, "New...");
		rows(t, 2, 0);
		TestSupport.answer("text=second");
		TestSupport.press(ed, "New...");
		assertTrue(t.is_dirty());
		// Deleting "first" renumbers "second" to set 1.
		TestSupport.onEdt(() -> TestSupport.find(ed.getContentPane(), javax.swing.JList.class).setSelectedIndex(0));
		TestSupport.answer("Yes");
		TestSupport.press(ed, "Delete");
		assertEquals(1, t.getTaxonSetList().size());
		// After the delete the second set is number 1: row 2 belongs to it and row 0, which was
		// only in the deleted set, does not.
		assertTrue(t.getHead(2).inSets.contains(1));
		assertFalse(t.getHead(0).inSets.contains(1));
		// The output goes into the directory TestSupport.write uses.
		File nex = new File(TestSupport.write("x", "").getParentFile(), "out.nex");
		TestSupport.onEdt(() -> w.reallysave(nex, QAFileSaver.NEXUS_FORMAT, true, false));
		String s = TestSupport.read(nex);
		// NEXUS counts taxa from 1, so row 2 is written as 3.
		assertTrue(s.contains("TaxSet second = 3;"), s);
		assertFalse(s.contains("first"), s);
		TestSupport.onEdt(() -> ed.dispose());
	}

	@Test
	void job62CharacterSetEditor() throws Exception {
		SequenceTable t = open().getSeqTable();
		// The CSE button opens the pane here; the later press tries to close it.
		TestSupport.press(w.getContentPane(), "CSE");
		CharSetEditorPane p = TestSupport.find(w.getContentPane(), CharSetEditorPane.class);
		assertNotNull(p);
		// Columns 1 to 3 of all three rows; the set prints as 2-4 because its string counts from
		// 1.
		TestSupport.onEdt(() -> t.set_auswahl(new Bereich(1, 0, 2, 2)));
		TestSupport.answer("text=Exon");
		TestSupport.press(p, "New");
		CharacterSetList l = t.getCharacterSetList();
		assertEquals(1, l.size());
		assertEquals("Exon", l.get(0).getName());
		assertEquals("2-4", l.get(0).toString());
		assertTrue(t.is_dirty());
		// The graphics level may appear later, so the test polls up to 100 times 50 ms.
		for (int i = 0; i < 100 && w.charsetgraphics.numOfLevel() == 0; i++) Thread.sleep(50);
		assertEquals(1, w.charsetgraphics.numOfLevel());
		assertEquals(2, w.charsetgraphics.getRangesIn(0, 1, 9).get(0).x);

		// Invalid text in the characters cell is refused and keeps the pane open.
		JTable tab = TestSupport.find(p, JTable.class);
		TestSupport.onEdt(() -> {
			// Rows for the generic names come first, so this index is the first user set, Exon.
			tab.editCellAt(CharacterSetList.genericNames.length, 3);
			((JTextComponent) tab.getEditorComponent()).setText("2-x");
		});
		TestSupport.press(w.getContentPane(), "CSE");
		// The refusal quotes the bad text, and the set keeps its old range.
		assertTrue(TestSupport.messages.get(TestSupport.messages.size() - 1).contains("2-x"));
		assertNotNull(TestSupport.find(w.getContentPane(), CharSetEditorPane.class));
		assertEquals("2-4", l.get(0).toString());
	}
}
