package brireto.sets;

import java.util.Vector;

/**
 * The names of the taxon sets. Set k of the list is number k+1 in SequenceHeader.inSets.
 */
public class TaxonSetList extends Vector<String> {

	/**
	 * Removing a name shifts every later set down by one number.
	 */
	private static final long serialVersionUID = 1L;
}
