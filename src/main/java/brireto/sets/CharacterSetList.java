package brireto.sets;

import java.util.Vector;

/**
 * The character sets of an alignment, together with the visibility of the four generic sets
 * that CharacterSetGraphics computes from the data.
 */
public class CharacterSetList extends Vector<CharacterSetWithColor> {

	private static final long serialVersionUID = 1L;

	/**
	 * Names of the generic sets: columns with at most one residue state, columns with at least
	 * two, parsimony-informative columns (two states each in at least two rows) and columns with a
	 * gap. Gaps '-' and unknowns '?' are no states; case is ignored.
	 */
	public static final String[] genericNames = { "constant sites", "variable sites",
			"parsimony-informative sites", "sites with gaps" };

	/**
	 * Index k matches genericNames[k] and genericColors[k]. All four start hidden.
	 */
	public boolean[] genericSetVisible = new boolean[4];
}
