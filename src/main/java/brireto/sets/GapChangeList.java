package brireto.sets;

import java.util.ArrayList;

/**
 * A log of gap deletions and insertions, per row, in the order they must be applied. del(row,
 * pos, n) removes the 0-based columns pos-n..pos-1; ins(row, pos, n) puts n gaps so that the first
 * lands at 0-based column pos-1. Positions refer to the row after the earlier changes.
 */
public class GapChangeList {

	public static class Change {
		public final int row, pos, n;
		public final boolean insert;

		Change(int row, int pos, int n, boolean insert) {
			this.row = row;
			this.pos = pos;
			this.n = n;
			this.insert = insert;
		}
	}

	private final ArrayList<Change> liste = new ArrayList<Change>();

	/**
	 * del(r, 5, 2) removes 0-based columns 3 and 4.
	 */
	public synchronized void del(int r, int p, int n) {
		liste.add(new Change(r, p, n, false));
	}

	/**
	 * ins(r, 5, 2) puts gaps at 0-based columns 4 and 5.
	 */
	public synchronized void ins(int r, int p, int n) {
		liste.add(new Change(r, p, n, true));
	}

	public synchronized int size() {
		return liste.size();
	}

	public synchronized Change get(int i) {
		// Entries cannot change once logged; only the list itself is guarded.
		return liste.get(i);
	}
}
