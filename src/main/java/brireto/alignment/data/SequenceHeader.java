package brireto.alignment.data;

import java.util.Vector;

import brireto.sets.AminoSwitchList;
import brireto.sets.SetOfIntegers;

/**
 * Header of one sequence row: its entries (name, source, access no, comment and user-defined
 * ones, each identified by a template id), its amino switches and the taxon sets it belongs to.
 */
public class SequenceHeader {

	private Vector<SeqEntry> entries = new Vector<SeqEntry>();

	/** Amino switches of the row, never null. */
	public AminoSwitchList switches = new AminoSwitchList();

	/** 1-based numbers of the taxon sets holding this row, or null. */
	public SetOfIntegers inSets;

	public SequenceHeader() {
	}

	public SequenceHeader(String name) {
		addentry(new SeqEntry(SeqEntry.ENTRY_NAME, name));
	}

	/**
	 * Copies the entries, the switches and the set memberships, so the copy can be changed without
	 * touching h.
	 */
	public SequenceHeader(SequenceHeader h) {
		for (SeqEntry e : h.entries) entries.add(new SeqEntry(e));
		switches = new AminoSwitchList(h.switches);
		// A null inSets stays null in the copy.
		if (h.inSets != null) inSets = new SetOfIntegers(h.inSets);
	}

	/** Stores e, replacing an entry with the same id. */
	public void addentry(SeqEntry e) {
		for (int i = 0; i < entries.size(); i++) {
			// Ids are compared, not values, so each id keeps at most one entry and a later entry
			// replaces an earlier one.
			if (entries.get(i).ident == e.ident) {
				entries.set(i, e);
				return;
			}
		}
		entries.add(e);
	}

	public int numEntries() {
		return entries.size();
	}

	public SeqEntry getEntry(int i) {
		return entries.get(i);
	}

	/** The value of the entry with this id, or null if there is none. */
	public String getEntryValuebyIdentifier(int id) {
		for (SeqEntry e : entries)
			if (e.ident == id) return e.value;
		return null;
	}
}
