package brireto.sets;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import brireto.alignment.data.QMatrix;
import brireto.alignment.data.SequenceTable;

/**
 * The layout of the character set bars in the ruler. update() splits every visible set into runs
 * of columns and puts each set on the lowest level where it meets no other set; the four generic
 * sets (see CharacterSetList.genericNames) are computed from the matrix. The finished layout is
 * published as a whole, so the ruler may read it while update() runs on another thread.
 */
public class CharacterSetGraphics {

	private static final Color[] genericColors = { new Color(0xAAAAAA), new Color(0xCC6600),
			new Color(0x990000), new Color(0x3366FF) };

	private final SequenceTable table;

	private volatile boolean needsUpdate = true;

	/**
	 * The published layout: per level the ranges in ascending order of x, or null before the first
	 * layout.
	 */
	private volatile ColoredRange[][] ebenen = null;

	public CharacterSetGraphics(SequenceTable t) {
		table = t;
		// The first layout is built at construction, so isIncomplete is false once the constructor
		// returns.
		update();
	}

	public boolean needsUpdate() {
		return needsUpdate;
	}

	public void setNeedsUpdate(boolean b) {
		needsUpdate = b;
	}

	public boolean isIncomplete() {
		return ebenen == null;
	}

	public int numOfLevel() {
		// Reading the field once keeps the length and the contents from the same layout while
		// update() publishes a new one.
		ColoredRange[][] e = ebenen;
		return e == null ? 0 : e.length;
	}

	/**
	 * The ranges of the level that meet the 1-based columns from..to-1.
	 */
	public Vector<ColoredRange> getRangesIn(int level, int from, int to) {
		Vector<ColoredRange> v = new Vector<ColoredRange>();
		ColoredRange[][] e = ebenen;
		if (e == null || level < 0 || level >= e.length)
			return v;
		ColoredRange[] r = e[level];
		// This is a binary search for the first range ending after from. It works because the
		// ranges of a level do not overlap and are sorted by x, so their ends ascend too. With
		// ranges x=1,n=3 and x=10,n=2, from=4 starts at the second.
		int lo = 0, hi = r.length;
		while (lo < hi) {
			int m = (lo + hi) >>> 1;
			if (r[m].x + r[m].n <= from)
				lo = m + 1;
			else
				hi = m;
		}
		// Stops at the first range starting at or after to.
		for (int i = lo; i < r.length && r[i].x < to; i++)
			v.add(r[i]);
		return v;
	}

	public void update() {
		// Cleared before the snapshot, so a change made meanwhile asks for one more layout.
		table.set_charsetDirty(false);
		CharacterSetList liste = table.getCharacterSetList();
		// Copies are laid out, so later changes to the list or the visibility flags cannot alter
		// this pass.
		CharacterSetWithColor[] sets = liste.toArray(new CharacterSetWithColor[0]);
		boolean[] generisch = liste.genericSetVisible.clone();
		ArrayList<int[]> runs = new ArrayList<int[]>();
		ArrayList<Color> farben = new ArrayList<Color>();
		ArrayList<Integer> indices = new ArrayList<Integer>();
		for (int i = 0; i < sets.length; i++)
			if (sets[i].visible) {
				runs.add(sets[i].runs());
				farben.add(sets[i].col);
				indices.add(i);
			}

		boolean irgendeins = false;
		for (boolean b : generisch)
			irgendeins |= b;
		// The generic sets read every cell of the matrix, so they are computed only when at least
		// one is shown.
		if (irgendeins) {
			SetOfIntegers[] gen = berechneGenerisch();
			for (int k = 0; k < 4; k++)
				if (generisch[k]) {
					runs.add(gen[k].runs());
					farben.add(genericColors[k]);
					// -k-1 marks generic set k, as ColoredRange.p expects.
					indices.add(-k - 1);
				}
		}

		ArrayList<TreeMap<Integer, ColoredRange>> lagen = new ArrayList<TreeMap<Integer, ColoredRange>>();
		for (int s = 0; s < runs.size(); s++) {
			int[] r = runs.get(s);
			// An empty set takes no level.
			if (r.length == 0)
				continue;
			int l = 0;
			// First fit: all runs of a set go on the lowest level where none of them meets an
			// existing range.
			while (l < lagen.size() && !frei(lagen.get(l), r))
				l++;
			if (l == lagen.size())
				lagen.add(new TreeMap<Integer, ColoredRange>());
			for (int k = 0; k < r.length; k += 2)
				lagen.get(l).put(r[k], new ColoredRange(r[k], r[k + 1], farben.get(s), indices.get(s)));
		}
		ColoredRange[][] e = new ColoredRange[lagen.size()][];
		for (int l = 0; l < e.length; l++)
			e[l] = lagen.get(l).values().toArray(new ColoredRange[0]);
		// One volatile write publishes the finished arrays, so readers never see a half-built
		// layout.
		ebenen = e;
	}

	/**
	 * True if none of the runs meets a range already on the level.
	 */
	private static boolean frei(TreeMap<Integer, ColoredRange> lage, int[] r) {
		for (int k = 0; k < r.length; k += 2) {
			// Ranges on a level are sorted and disjoint, so only the last one starting at or
			// before the run's end can meet it. A run from 5 of length 3 meets x=6,n=1 but not
			// x=2,n=3.
			Map.Entry<Integer, ColoredRange> vor = lage.floorEntry(r[k] + r[k + 1] - 1);
			if (vor != null && vor.getValue().x + vor.getValue().n > r[k])
				return false;
		}
		return true;
	}

	/**
	 * The generic sets as 1-based columns: constant, variable, parsimony-informative, with gaps.
	 * Gaps and '?' are no states, and case is ignored. If the matrix is edited meanwhile, the sets
	 * hold the columns read so far; the edit asks for a new layout.
	 */
	private SetOfIntegers[] berechneGenerisch() {
		SetOfIntegers[] gen = new SetOfIntegers[4];
		for (int k = 0; k < 4; k++)
			gen[k] = new SetOfIntegers();
		int nrows = table.numrows(), ncols = table.numcols();
		QMatrix m = table.getMatrix();
		// & 0xFF keeps every index within the 256 counters.
		int[] anzahl = new int[256];
		try {
			for (int c = 0; c < ncols; c++) {
				java.util.Arrays.fill(anzahl, 0);
				boolean luecke = false;
				int zustaende = 0, mehrfach = 0;
				for (int r = 0; r < nrows; r++) {
					int ch = m.get(r, c) & 0xFF;
					if (ch == '-')
						luecke = true;
					if (ch == '-' || ch == '?')
						continue;
					// Lower case is folded to upper, so 'a' and 'A' count as one state.
					if (ch >= 'a' && ch <= 'z')
						ch -= 'a' - 'A';
					anzahl[ch]++;
					if (anzahl[ch] == 1)
						zustaende++;
					if (anzahl[ch] == 2)
						mehrfach++;
				}
				// A column of only '-' and '?' has no states and counts as constant. Columns are
				// stored 1-based.
				gen[zustaende < 2 ? 0 : 1].add(c + 1);
				if (mehrfach >= 2)
					gen[2].add(c + 1);
				if (luecke)
					gen[3].add(c + 1);
			}
		} catch (QMatrix.QMatrixError | RuntimeException e) {
		}
		return gen;
	}
}
