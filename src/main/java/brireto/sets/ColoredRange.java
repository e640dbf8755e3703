package brireto.sets;

import java.awt.Color;

/**
 * One bar of a character set in the ruler: n columns from the 1-based column x. p is the index
 * of the set in the CharacterSetList, or -i-1 for the generic set i.
 */
public class ColoredRange {

	/**
	 * The fields are final, so a published layout never changes. x=4, n=3 covers columns 4..6.
	 */
	public final int x, n, p;

	public final Color col;

	public ColoredRange(int x, int n, Color col, int p) {
		this.x = x;
		this.n = n;
		this.col = col;
		this.p = p;
	}
}
