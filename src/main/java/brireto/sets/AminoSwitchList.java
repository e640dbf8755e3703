package brireto.sets;

import java.util.ArrayList;

/**
 * The switches of one sequence between nucleotide view (mode 0, N) and translated view (mode 1,
 * A; mode 2, B: gapless translation), sorted by their 0-based start column. Each mode holds up to
 * the next switch. toString() gives the file format, e.g. "12:A 40:N".
 */
public class AminoSwitchList {

	public static class ViewMode {
		public int start;
		public int mode;

		ViewMode(int s, int m) {
			start = s;
			mode = m;
		}
	}

	/**
	 * Indexed by mode. A mode outside 0..2 makes toString throw.
	 */
	private static final String modeLetters = "NAB";

	private final ArrayList<ViewMode> liste = new ArrayList<ViewMode>();

	public AminoSwitchList() {
	}

	public AminoSwitchList(AminoSwitchList other) {
		// The entries are copied, so editing this list never changes other.
		for (ViewMode v : other.liste)
			liste.add(new ViewMode(v.start, v.mode));
	}

	/**
	 * Inserts a switch at its place; a switch at the same position is replaced.
	 */
	public void add(int p, int m) {
		int i = 0;
		// The linear scan keeps the list sorted by start.
		while (i < liste.size() && liste.get(i).start < p)
			i++;
		// A position holds at most one switch.
		if (i < liste.size() && liste.get(i).start == p)
			liste.get(i).mode = m;
		else
			liste.add(i, new ViewMode(p, m));
	}

	/**
	 * Removes the switch starting at p, if any.
	 */
	public void remove(int p) {
		liste.removeIf(v -> v.start == p);
	}

	public void clear() {
		liste.clear();
	}

	public int length() {
		return liste.size();
	}

	public int getSwitchPos(int i) {
		return liste.get(i).start;
	}

	public int getSwitchMode(int i) {
		return liste.get(i).mode;
	}

	/**
	 * The switch that governs column c: the last one starting at or before c, or null.
	 */
	public ViewMode getPrevSwitch(int c) {
		ViewMode erg = null;
		for (ViewMode v : liste) {
			// The list is sorted, so the scan stops at the first later start. With "12:A 40:N",
			// column 30 gives 12:A and column 5 gives null.
			if (v.start > c)
				break;
			erg = v;
		}
		return erg;
	}

	/**
	 * Moves every switch starting at or after p by n columns; n may be negative.
	 */
	public void updateAfterInsert(int p, int n) {
		for (ViewMode v : liste)
			if (v.start >= p)
				v.start += n;
		// A negative n can move a switch onto or before an earlier one. The stable sort restores
		// the order, and tied starts stay as two entries.
		liste.sort((a, b) -> Integer.compare(a.start, b.start));
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (ViewMode v : liste) {
			if (sb.length() > 0)
				sb.append(' ');
			sb.append(v.start).append(':').append(modeLetters.charAt(v.mode));
		}
		return sb.toString();
	}
}
