package brireto.sets;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Vector;

import brireto.alignment.Bereich;

/**
 * The labels of an alignment in the order they were added. getcurrent() walks through them for
 * "Go to next match".
 */
public class AlignmentLabelList extends Vector<AlignmentLabel> {

	private static final long serialVersionUID = 1L;

	/**
	 * Index of the label getcurrent() returns next.
	 */
	private int cursor = 0;

	/**
	 * Walks the labels whose area meets the filter, or all labels for a null filter.
	 */
	public class LabelIterator implements Iterator<AlignmentLabel> {

		private final Bereich filter;

		private int naechster;

		private int letzter = -1;

		LabelIterator(Bereich f) {
			// The filter is copied, so a later change to the caller's Bereich cannot alter the
			// walk. A null filter matches every label.
			filter = f == null ? null : new Bereich(f);
			naechster = suche(0);
		}

		private int suche(int i) {
			while (i < size() && filter != null && !get(i).area.intersects(filter))
				i++;
			return i;
		}

		public boolean hasNext() {
			return naechster < size();
		}

		public AlignmentLabel next() {
			if (!hasNext())
				throw new NoSuchElementException();
			letzter = naechster;
			// The next match is found ahead of time, so hasNext only compares indices.
			naechster = suche(naechster + 1);
			return get(letzter);
		}

		public void remove() {
			if (letzter < 0)
				throw new IllegalStateException();
			removeAt(letzter);
			// Removing letzter shifts every later label down by one, and naechster is always
			// later. Resetting letzter makes a second remove() throw.
			naechster--;
			letzter = -1;
		}
	}

	public LabelIterator labelIterator(Bereich b) {
		return new LabelIterator(b);
	}

	public synchronized boolean add(AlignmentLabel l) {
		// Any addition restarts "Go to next match" at the first label.
		cursor = 0;
		return super.add(l);
	}

	private synchronized void removeAt(int i) {
		remove(i);
		// A removal before the cursor shifts the cursor's label down, so the cursor follows it. A
		// removal at the cursor leaves it on the next label.
		if (i < cursor)
			cursor--;
	}

	/**
	 * Cuts the areas to columns 0..maxcol and rows 0..maxrow; labels lying wholly outside are
	 * removed.
	 */
	public synchronized void correctpositions(int maxcol, int maxrow) {
		// Walking backwards means removeAt never shifts labels not yet visited.
		for (int i = size() - 1; i >= 0; i--) {
			Bereich b = get(i).area;
			int x1 = Math.max(b.x, 0), x2 = Math.min(b.x + b.width, maxcol);
			int y1 = Math.max(b.y, 0), y2 = Math.min(b.y + b.height, maxrow);
			// Only a start beyond the limit removes a label. For example, x=5, width=10 with
			// maxcol=8 becomes width 3, and x=8 becomes width 0 and is kept.
			if (x1 > x2 || y1 > y2)
				removeAt(i);
			else
				b.setBounds(x1, y1, x2 - x1, y2 - y1);
		}
	}

	/**
	 * Removes all labels except those of the user (type 1).
	 */
	public synchronized void clearTemporaryLabels() {
		removeIf(l -> l.getType() != 1);
		cursor = 0;
	}

	/**
	 * Returns the label at the cursor and moves the cursor on. After the last label it returns
	 * null once and starts again with the first.
	 */
	public synchronized AlignmentLabel getcurrent() {
		if (cursor >= size()) {
			cursor = 0;
			return null;
		}
		return get(cursor++);
	}
}
