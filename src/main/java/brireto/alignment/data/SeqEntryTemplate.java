package brireto.alignment.data;

/**
 * Template describing a kind of sequence entry by its id, type and title.
 */
public class SeqEntryTemplate {

	/**
	 * Type constants.
	 */
	public static final int TYPE_STRING = 0;
	public static final int TYPE_FILE = 1;
	public static final int TYPE_NUMBER = 2;

	public static final String TYPE_STRING_NAME = "STRING";
	public static final String TYPE_FILE_NAME = "FILE";
	public static final String TYPE_NUMBER_NAME = "NUMBER";

	public static final String ENTRY_NAME_TITLE = "Name";
	public static final String ENTRY_SOURCE_TITLE = "Source file";
	public static final String ENTRY_ACCESS_TITLE = "Access No";
	public static final String ENTRY_COMMENT_TITLE = "Comment";

	public static final int AUTO_WIDTH = -1;


	/**
	 * Public IDs are at least this ID.
	 */
	public static final int SMALLEST_PUBLIC_ID = 32;

	/**
	 * The SeqEntryTemplate ID.
	 */
	public int ident;

	/**
	 * Type assigned to template.
	 */
	public int type;

	/**
	 * Title assigned to template.
	 */
	public String title;

	/**
	 * Preferred with of the column.
	 */
	public int prefwidth;

	/**
	 * Exception.
	 */
	public static class UnknownType extends Exception {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * Template constructor.
	 *
	 * @param id  Template-ID assigned to the new template
	 * @param typ Template-type assigned to the new template
	 * @param tit Template-title assigned to the new template
	 */
	public SeqEntryTemplate(int id, int typ, String tit) {
		ident = id;
		type = typ;
		// new String(tit) throws NullPointerException for a null title.
		title = new String(tit);
		prefwidth = AUTO_WIDTH;
	}

	/**
	 * Copying constructor.
	 *
	 * @param se SeqEntryTemplate orientation template
	 */
	public SeqEntryTemplate(SeqEntryTemplate se) {
		ident = se.ident;
		type = se.type;
		title = new String(se.title);
		prefwidth = se.prefwidth;
	}

	/**
	 * Checks that the template is not a restricted default one and therefore public.
	 *
	 * @return true for public templates
	 */
	public boolean isPublicTemplate() {
		// IDs below 32 are reserved for built-in entries such as SeqEntry.ENTRY_NAME through
		// ENTRY_COMMENT.
		if (ident >= SMALLEST_PUBLIC_ID) return true;
		else return false;
	}

	/**
	 * Converts type-name to a constant.
	 *
	 * @throws UnknownType if type is not implemented
	 */
	public static int typeNameToTypeConstant(String s) throws UnknownType {
		// Calling equals on the constants makes a null name end in UnknownType rather than
		// NullPointerException.
		if (TYPE_STRING_NAME.equals(s)) return TYPE_STRING;
		if (TYPE_FILE_NAME.equals(s)) return TYPE_FILE;
		if (TYPE_NUMBER_NAME.equals(s)) return TYPE_NUMBER;
		throw new UnknownType();
	}

	/**
	 * Converts constant to a type-name.
	 *
	 * @throws UnknownType if type is not implemented
	 */
	public static String typeConstantToTypeName(int c) throws UnknownType {
		// The cases must stay in step with typeNameToTypeConstant so names round-trip.
		switch (c) {
		case TYPE_STRING:
			return TYPE_STRING_NAME;
		case TYPE_FILE:
			return TYPE_FILE_NAME;
		case TYPE_NUMBER:
			return TYPE_NUMBER_NAME;
		}
		throw new UnknownType();
	}

}
