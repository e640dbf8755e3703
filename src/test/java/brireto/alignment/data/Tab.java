package brireto.alignment.data;

import java.util.ArrayDeque;
import java.util.Deque;

import javax.swing.undo.UndoableEdit;

/** Small tables for the tests of this package, and the edits they post. */
final class Tab {
	private Tab() {}

	/** A nucleotide table in Edit mode with the given rows, named s0, s1, ... */
	static SequenceTable of(String... rows) {
		// The table is as wide as the longest row.
		int w = 0;
		for (String r : rows) w = Math.max(w, r.length());
		try {
			SequenceTable t = new SequenceTable(rows.length, w, SequenceTable.SQ_TYPE.NUCLEOTIDE, true);
			for (int i = 0; i < rows.length; i++) {
				t.getMatrix().setrowto(i, rows[i].getBytes());
				// The names s0, s1, ... let tests follow rows as they move.
				t.set_name_internal(i, "s" + i);
			}
			t.setEditMode(8);
			return t;
		} catch (QMatrix.QMatrixError e) {
			// Wrapped so that callers need not declare QMatrixError.
			throw new RuntimeException(e);
		}
	}

	/** The edits the table posts, newest first, as MyUndoAction keeps them. */
	static Deque<UndoableEdit> edits(SequenceTable t) {
		Deque<UndoableEdit> d = new ArrayDeque<UndoableEdit>();
		// push puts each new edit first, so pop returns the latest one.
		t.addUndoableEditListener(e -> d.push(e.getEdit()));
		return d;
	}
}
