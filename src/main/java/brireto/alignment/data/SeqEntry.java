package brireto.alignment.data;

/**
 * A single entry of a sequence, identified by a template ID.
 */
public class SeqEntry {

	/**
	 * ID of the name entry.
	 */
	public static final int ENTRY_NAME = 1;

	/**
	 * ID of the source entry.
	 */
	public static final int ENTRY_SOURCE = 2;

	/**
	 * ID of the access number entry.
	 */
	public static final int ENTRY_ACCESS = 3;

	/**
	 * ID of the comment entry.
	 */
	public static final int ENTRY_COMMENT = 4;

	/**
	 * The SeqEntry ID.
	 */
	public int ident;

	/**
	 * Value assigned to the SeqEntry.
	 */
	public String value;

	/**
	 * SeqEntry constructor.
	 *
	 * @param id  ID assigned to new SeqEntry
	 * @param val Value assigned to new SeqEntry
	 */
	public SeqEntry(int id, String val) {
		ident = id;
		value = val;
	}

	/**
	 * SeqEntry constructor, generates entry out of other entry.
	 *
	 * @param e SeqEntry which is used to generate the entry out of
	 */
	public SeqEntry(SeqEntry e) {
		ident = e.ident;
		// A null value is copied as null instead of being dereferenced.
		if (e.value == null) value = null;
		else value = new String(e.value);
	}
}
