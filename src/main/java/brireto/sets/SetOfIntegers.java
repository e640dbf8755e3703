package brireto.sets;

import java.util.BitSet;

/**
 * A set of non-negative integers, read and written in NEXUS set syntax, e.g. "1-5 8 10-20\2".
 * toString() gives the members in ascending order with maximal runs as "a-b" and single members
 * as "a", separated by single spaces; it is the file format of character and taxon sets.
 */
public class SetOfIntegers {

	/**
	 * Thrown by setToNEXUS on a description that is not a list of numbers and ranges.
	 */
	public static class SyntaxError extends Exception {
		private static final long serialVersionUID = 1L;

		public SyntaxError(String s) {
			super(s);
		}
	}

	private BitSet mitglieder = new BitSet();

	public SetOfIntegers() {
	}

	public SetOfIntegers(SetOfIntegers other) {
		synchronized (other) {
			// The clone is made under other's lock, so it never mixes two states of other.
			mitglieder = (BitSet) other.mitglieder.clone();
		}
	}

	public synchronized void add(int i) {
		mitglieder.set(i);
	}

	public synchronized void remove(int i) {
		mitglieder.clear(i);
	}

	public synchronized boolean contains(int i) {
		return mitglieder.get(i);
	}

	public synchronized boolean empty() {
		return mitglieder.isEmpty();
	}

	/**
	 * Replaces the contents by the set described. Members are numbers "a", ranges "a-b" and
	 * ranges with a step "a-b\s", separated by blanks; blanks around '-' and '\' are allowed. The
	 * empty string gives the empty set. On a syntax error the set stays unchanged.
	 */
	public void setToNEXUS(String s) throws SyntaxError {
		// The new set is built apart and swapped in at the end, so an error leaves the old set and
		// readers never see a partial one.
		BitSet neu = new BitSet();
		int[] pos = {0};
		while (true) {
			leer(s, pos);
			if (pos[0] >= s.length())
				break;
			// A step is accepted only after a range: "10-20\2" gives 10, 12, ..., 20, while "3\2"
			// fails at '\'.
			int a = zahl(s, pos), b = a, schritt = 1;
			leer(s, pos);
			if (pos[0] < s.length() && s.charAt(pos[0]) == '-') {
				pos[0]++;
				leer(s, pos);
				b = zahl(s, pos);
				leer(s, pos);
				if (pos[0] < s.length() && s.charAt(pos[0]) == '\\') {
					pos[0]++;
					leer(s, pos);
					schritt = zahl(s, pos);
				}
			}
			// "5-3" and a step of 0 are rejected.
			if (b < a || schritt < 1)
				throw new SyntaxError("Invalid range in '" + s + "'");
			for (int i = a; i <= b; i += schritt)
				neu.set(i);
		}
		synchronized (this) {
			mitglieder = neu;
		}
	}

	private static void leer(String s, int[] pos) {
		while (pos[0] < s.length() && Character.isWhitespace(s.charAt(pos[0])))
			pos[0]++;
	}

	private static int zahl(String s, int[] pos) throws SyntaxError {
		int anfang = pos[0];
		while (pos[0] < s.length() && s.charAt(pos[0]) >= '0' && s.charAt(pos[0]) <= '9')
			pos[0]++;
		// At most 9 digits, so parseInt cannot overflow, and i + schritt stays below about 2·10⁹,
		// within int. Signs are not accepted, so "-5" fails.
		if (anfang == pos[0] || pos[0] - anfang > 9)
			throw new SyntaxError("Number expected at '" + s.substring(anfang) + "'");
		return Integer.parseInt(s.substring(anfang, pos[0]));
	}

	/**
	 * The maximal runs of members as pairs: start, length, start, length, ...
	 */
	synchronized int[] runs() {
		int n = 0;
		// Each step jumps past the end of a run to the next member. {1,2,3,8} gives runs 1,3,8,1.
		for (int a = mitglieder.nextSetBit(0); a >= 0; a = mitglieder.nextSetBit(mitglieder.nextClearBit(a)))
			n++;
		int[] r = new int[2 * n];
		int k = 0;
		for (int a = mitglieder.nextSetBit(0); a >= 0; a = mitglieder.nextSetBit(mitglieder.nextClearBit(a))) {
			r[k++] = a;
			r[k++] = mitglieder.nextClearBit(a) - a;
		}
		return r;
	}

	public String toString() {
		int[] r = runs();
		StringBuilder sb = new StringBuilder();
		for (int k = 0; k < r.length; k += 2) {
			if (k > 0)
				sb.append(' ');
			sb.append(r[k]);
			// A one-member run is written as a bare number: {1,2,3,8} gives "1-3 8". Steps are not
			// written back, so "10-20\2" returns as "10 12 14 16 18 20".
			if (r[k + 1] > 1)
				sb.append('-').append(r[k] + r[k + 1] - 1);
		}
		return sb.toString();
	}
}
