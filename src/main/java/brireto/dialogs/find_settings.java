package brireto.dialogs;

/**
 * The settings of the find dialogs. searchArea: 0 = sequence, 1 = selection, 2 = whole file.
 */
public class find_settings {

	public String thefindstring = "";

	/**
	 * The default is 2, the whole file.
	 */
	public int searchArea = 2;

	public boolean bestmatch = false;

	public boolean literal = false;

	public boolean ignoregaps = false;

	public find_settings() {
	}

	/**
	 * Field-by-field copy. A new field has to be copied here as well.
	 */
	public find_settings(find_settings f) {
		thefindstring = f.thefindstring;
		searchArea = f.searchArea;
		bestmatch = f.bestmatch;
		literal = f.literal;
		ignoregaps = f.ignoregaps;
	}
}
