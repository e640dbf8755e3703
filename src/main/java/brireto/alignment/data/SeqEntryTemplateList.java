package brireto.alignment.data;

import java.util.Vector;

/**
 * List of the sequence entry templates, kept in ascending order of their IDs.
 * Pre-installed templates are listed by {@link SeqEntry}
 */
public class SeqEntryTemplateList extends Vector<SeqEntryTemplate> {

	/**
	 * This may never be serialized. Sorry.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Index of first public template.
	 * index points always to a template whose ID is at least
	 * SmallestPublicID and is minimal for the given List. If no public
	 * entry is present, it equals the size of the list.
	 */
	private int iofpt;

	/**
	 * List constructor, creates an empty entry and fills it with default templates.
	 */
	public SeqEntryTemplateList() {
		super(5);
		filldefault();
	}

	/**
	 * List constructor, creates an entry out of another entry.
	 *
	 * @param ein List which should be used to create the entry with
	 */
	public SeqEntryTemplateList(SeqEntryTemplateList ein) {
		super(5);

		// A null source list yields the default templates.
		if (ein == null) filldefault();
		else {
			addAll(ein);
			iofpt = ein.iofpt;
		}
		//template-system is not updated TODO: update it
	}

	/**
	 * Function to fill the list with default templates.
	 */
	private void filldefault() {
		// All four defaults have IDs below 32, so iofpt ends at 4, equal to the size.
		iofpt = 0;

		einfuegen(new SeqEntryTemplate(SeqEntry.ENTRY_NAME, SeqEntryTemplate.TYPE_STRING, SeqEntryTemplate.ENTRY_NAME_TITLE));
		einfuegen(new SeqEntryTemplate(SeqEntry.ENTRY_SOURCE, SeqEntryTemplate.TYPE_FILE, SeqEntryTemplate.ENTRY_SOURCE_TITLE));
		einfuegen(new SeqEntryTemplate(SeqEntry.ENTRY_ACCESS, SeqEntryTemplate.TYPE_STRING,
				SeqEntryTemplate.ENTRY_ACCESS_TITLE));
		einfuegen(new SeqEntryTemplate(SeqEntry.ENTRY_COMMENT, SeqEntryTemplate.TYPE_STRING,
				SeqEntryTemplate.ENTRY_COMMENT_TITLE));
	}

	/**
	 * Returns the index of the first public template
	 */
	public int indexOfFirstPublicTemplate() {
		return iofpt;
	}

	/**
	 * Inserts a right element into the right position and keeps up the ascending order.
	 * Inserts the one in front of an element which has the same id.
	 *
	 * @param t Element to be inserted
	 */
	private void einfuegen(SeqEntryTemplate t) {
		int i;
		for (i = 0; i < size(); i++) {
			SeqEntryTemplate st1 = elementAt(i);
			if (st1.ident >= t.ident) break;
		}

		// i is the first slot whose ID is at least t's. Duplicate IDs are allowed, and the new one
		// goes in front.
		add(i, t);
		//bevor oder genau an der Stelle des ersten Elements aus dem öffentlichen Bereich?
		if (i <= iofpt) {
			//Mit dem Element wird ein öffentliches eingefügt -> neues Element ist der neue
			//erste öffentliche Eintrag
			if (t.ident >= SeqEntryTemplate.SMALLEST_PUBLIC_ID) iofpt = i;
			else iofpt++;
		}
	}

	/**
	 * Imports list, updates the status of it.
	 *
	 * @param nl New template list to be imported
	 */
	public void importiere(SeqEntryTemplateList nl) {
		if (nl == null) return;

		for (SeqEntryTemplate st : nl) {
			if (st.isPublicTemplate()) {
				// templates are matched by title only; their ids are not compared
				boolean schonda = false;
				for (int j = 0; j < size(); j++) {
					SeqEntryTemplate st1 = elementAt(j);

					// Only titles are compared. An imported template gets a fresh public ID, and
					// its own ID is dropped.
					if (st1.isPublicTemplate()) if (st1.title.equals(st.title)) schonda = true;
				}
				if (!schonda) einfuegen(new SeqEntryTemplate(firstFreePublicID(), st.type, st.title));
			}
		}

	}

	/**
	 * Searches for first available template ID.
	 *
	 * @return firstfreeid
	 */
	public int firstFreePublicID() {
		// Works in one pass only because IDs ascend from iofpt; for example 32,33,35 gives 34.
		int freeid = SeqEntryTemplate.SMALLEST_PUBLIC_ID;
		for (int i = indexOfFirstPublicTemplate(); i < size(); i++) {
			SeqEntryTemplate t = elementAt(i);
			if (t.ident == freeid) freeid++;
		}
		return freeid;
	}

	/**
	 * Returns the template with the given ID.
	 *
	 * @param id ID to search for
	 * @return the template, or null if none has this ID
	 */
	public SeqEntryTemplate getByID(int id) {
		SeqEntryTemplate t;
		for (int i = 0; i < size(); i++) {
			t = elementAt(i);
			if (t.ident == id) return t;
		}
		return null;
	}

	/**
	 * Returns the template with the given title.
	 *
	 * @param s Title to be searched for
	 * @return SeqEntryTemplate that was searched for, or null if none has this title
	 */
	public SeqEntryTemplate getByTitle(String s) {
		for (SeqEntryTemplate t : this) {
			if (t.title.equals(s)) return t;
		}
		return null;
	}

	/**
	 * Prints description of List and its elements.
	 */
	public void dump() {
		SeqEntryTemplate t;
		for (int i = 0; i < size(); i++) {
			t = elementAt(i);
			System.out.println(t.ident + " " + t.type + " " + t.title);
		}
		System.out.println("SmPub=" + iofpt);
	}
}
