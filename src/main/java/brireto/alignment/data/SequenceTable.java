package brireto.alignment.data;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import javax.swing.SwingUtilities;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEditSupport;

import brireto.BriretoUtil;
import brireto.alignment.Bereich;
import brireto.alignment.Koordinatensystem;
import brireto.alignment.LocalAlign;
import brireto.alignment.PairAlignRight;
import brireto.alignment.QuickAlignFensterMitInhalt;
import brireto.datatransfer.SequenceData;
import brireto.dialogs.find_settings;
import brireto.prefs.GeneticCode;
import brireto.sets.AlignmentLabel;
import brireto.sets.AlignmentLabelList;
import brireto.sets.AminoSwitchList;
import brireto.sets.CharacterSetList;
import brireto.sets.GapChangeList;
import brireto.sets.SetOfIntegers;
import brireto.sets.TaxonSetList;

/**
 * An alignment as a window shows it: the sequence matrix (a QMatrix), one header per row, the
 * labels, character and taxon sets, the selection and the edit mode. The offset of the column
 * numbers is the Koordinatensystem's. Every edit changes the data through the QMatrix primitives,
 * sets the dirty flag and posts one undoable edit.
 */
public class SequenceTable extends Koordinatensystem {

	public enum SQ_TYPE { NUCLEOTIDE, AMINO, UNKNOWN }

	/** Refusal of an edit; the message says why, for the window's status line. */
	public class CannotEdit extends Exception {
		private static final long serialVersionUID = 1L;

		public CannotEdit(String s) {
			super(s);
		}

		public String get_message() {
			return getMessage();
		}
	}

	public String descriptionbyuser = "";
	/**
	 * fensterAuffrischen acts only when this holds a QuickAlignFensterMitInhalt.
	 */
	public Object uglyAdditionalData;

	private QMatrix matrix;
	private ArrayList<SequenceHeader> koepfe;
	private SQ_TYPE typ;
	private GeneticCode code = new GeneticCode();
	private SeqEntryTemplateList templates = new SeqEntryTemplateList();
	private AlignmentLabelList labels = new AlignmentLabelList();
	private CharacterSetList charsets = new CharacterSetList();
	private TaxonSetList taxsets = new TaxonSetList();
	private Bereich auswahl = null;
	/** Where the last mode-1 selection started; mode 2 spans from here. */
	private int ankerH = 0, ankerV = 0;
	/**
	 * The table starts in Align mode (4).
	 */
	private int editmode = 4;
	private boolean modeMutable = true;
	private boolean dirty = false;
	/** Counts saves (set_dirty(false)), so an undo after a save leaves the table dirty. */
	private int sicherungen = 0;
	/**
	 * volatile, so a change is seen by other threads.
	 */
	private volatile boolean charsetdirty = true;
	private int alteZeilen, alteSpalten;
	private UndoableEditSupport undoSupport = new UndoableEditSupport(this);

	private static final String[] KONSENSUSNAME = { "Consensus (strict)", "Consensus (majority rule)", "Consensus (50% majority)" };
	/** IUPAC nucleotide codes indexed by their set of bases: A=1, C=2, G=4, T=8; 0 is a gap. */
	private static final String IUPAC = "-ACMGRSVTWYHKDBN";

	/**
	 * A new table of nrows empty-named rows and ncols columns. Space-efficient rows start empty
	 * (filled later with setrowto), others are allocated at full width.
	 */
	public SequenceTable(int nrows, int ncols, SQ_TYPE t, boolean spaceefficient) throws QMatrix.QMatrixError {
		super(0);
		matrix = new QMatrix(nrows, ncols, spaceefficient);
		typ = t;
		koepfe = new ArrayList<SequenceHeader>(nrows);
		for (int i = 0; i < nrows; i++) koepfe.add(new SequenceHeader(""));
		save_dimensions();
	}

	public int numrows() { return matrix.numrows(); }

	public int numcols() { return matrix.numcols(); }

	public QMatrix getMatrix() { return matrix; }

	public void read(int h, int v, byte[] target, int off, int n) throws QMatrix.QMatrixError {
		matrix.read(h, v, target, off, n);
	}

	public int readNextSplice(Point p, char[] buf) { return matrix.readNextSplice(p, buf); }

	public void save_dimensions() {
		alteZeilen = numrows();
		alteSpalten = numcols();
	}

	/**
	 * Both compare with the sizes at the last save_dimensions call.
	 */
	public boolean numcols_changed() { return numcols() != alteSpalten; }

	public boolean numrows_changed() { return numrows() != alteZeilen; }

	public SQ_TYPE type() { return typ; }

	public void set_type(SQ_TYPE t) { typ = t; }

	public GeneticCode getGeneticCode() { return code; }

	/** The offset is saved with the file, so changing it makes the table dirty. */
	public void set_offset(int s) {
		super.set_offset(s);
		dirty = true;
		fensterAuffrischen();
	}

	public int getEditMode() { return editmode; }

	public void setEditMode(int m) {
		// While modeMutable is false, the mode stays fixed.
		if (modeMutable) editmode = m;
	}

	public void setModeMutable(boolean b) { modeMutable = b; }

	public boolean is_dirty() { return dirty; }

	public void set_dirty(boolean b) {
		dirty = b;
		if (!b) sicherungen++;
	}

	public boolean charsetDirty() { return charsetdirty; }

	public void set_charsetDirty(boolean b) { charsetdirty = b; }

	public SeqEntryTemplateList getSeqEntryTemplateList() { return templates; }

	public AlignmentLabelList getAlignmentLabelList() { return labels; }

	public CharacterSetList getCharacterSetList() { return charsets; }

	public TaxonSetList getTaxonSetList() { return taxsets; }

	public SequenceHeader getHead(int i) { return koepfe.get(i); }

	public void set_head(int i, SequenceHeader h) throws CannotEdit {
		darf(false);
		Aenderung a = new Aenderung("Edit header");
		SequenceHeader alt = koepfe.set(i, h);
		// Undo puts back the header that was replaced.
		a.fertig(() -> koepfe.set(i, alt));
	}

	public void set_head_internal(int i, SequenceHeader h) { koepfe.set(i, h); }

	public String get_name(int i) {
		String s = koepfe.get(i).getEntryValuebyIdentifier(SeqEntry.ENTRY_NAME);
		return (s == null) ? "" : s;
	}

	public void set_name_internal(int i, String s) { koepfe.get(i).addentry(new SeqEntry(SeqEntry.ENTRY_NAME, s)); }

	// ---------------------------------------------------------------- selection

	public Bereich get_auswahl() { return auswahl; }

	public void set_auswahl(Bereich b) { auswahl = (b == null) ? null : new Bereich(b); }

	/** h is a gap index, v a row; mode 1 sets a cut, mode 2 spans from the last mode-1 point. */
	public void set_sel_point(int mode, int h, int v) {
		if (numrows() == 0) { auswahl = null; return; }
		if (mode == 1 || auswahl == null) { ankerH = h; ankerV = v; }
		// h and ankerH are gaps between columns, so they enclose one column fewer than their
		// distance. Example: anchor 2 and h 5 select columns 2 to 4 (width 2); equal gaps give
		// width -1, a cut.
		auswahl = new Bereich(Math.min(h, ankerH), Math.min(v, ankerV), Math.abs(h - ankerH) - 1, Math.abs(v - ankerV));
	}

	/** Selects whole rows: row v (mode 1) or the rows from the last mode-1 row to v (mode 2). */
	public void set_sel_row(int mode, int v) {
		if (numrows() == 0) { auswahl = null; return; }
		if (mode == 1 || auswahl == null) ankerV = v;
		auswahl = new Bereich(0, Math.min(v, ankerV), Bereich.UNENDLICH, Math.abs(v - ankerV));
	}

	/** Selects column h (mode 1) or the columns from the last mode-1 column to h (mode 2), in all rows. */
	public void set_sel_col(int mode, int h) {
		if (numrows() == 0) { auswahl = null; return; }
		if (mode == 1 || auswahl == null) ankerH = h;
		// Here h is a column, so the width is the distance itself.
		auswahl = new Bereich(Math.min(h, ankerH), 0, Math.abs(h - ankerH), numrows() - 1);
	}

	/**
	 * Grows the selection to the run of columns around it that hold residues in its rows (dim 1);
	 * dim 2 also takes in neighbouring rows with residues in those columns, until nothing grows.
	 */
	public void expand_selection(int dim) {
		Bereich b = auswahl;
		if (b == null || b.isrow() || b.y < 0 || b.y + b.height >= numrows()) return;
		// A cut (width -1) gives r = l - 1, an empty run that only grows if a neighbouring column
		// holds residues.
		int y = b.y, y2 = b.y + b.height, l = b.x, r = b.x + Math.max(b.width, -1);
		try {
			boolean weiter = true;
			while (weiter) {
				while (l > 0 && residuen(y, l - 1, y2 - y + 1, 1)) l--;
				while (r + 1 < numcols() && residuen(y, r + 1, y2 - y + 1, 1)) r++;
				weiter = false;
				// Rows grow only over at least one column. Each new row can open further columns,
				// so the loop repeats until neither grows.
				if (dim == 2 && r >= l) {
					if (y > 0 && residuen(y - 1, l, 1, r - l + 1)) { y--; weiter = true; }
					if (y2 + 1 < numrows() && residuen(y2 + 1, l, 1, r - l + 1)) { y2++; weiter = true; }
				}
			}
		}
		catch (QMatrix.QMatrixError e) {
			// On a read error the selection stays as it was.
			return;
		}
		if (r >= l) auswahl = new Bereich(l, y, r - l, y2 - y);
	}

	// ---------------------------------------------------------------- undo

	public void addUndoableEditListener(UndoableEditListener l) { undoSupport.addUndoableEditListener(l); }

	/** Reverses the data change of one edit. */
	private interface Umkehr {
		void run() throws QMatrix.QMatrixError;
	}

	/** The sets computed from the data (CharacterSetList.genericNames) are laid out anew in the window. */
	private void datenGeaendert() {
		charsetdirty = true;
		fensterAuffrischen();
	}

	/** The window shows the table's new sets, size, selection and dirty flag once the current event is done. */
	private void fensterAuffrischen() {
		if (!(uglyAdditionalData instanceof QuickAlignFensterMitInhalt)) return;
		QuickAlignFensterMitInhalt f = (QuickAlignFensterMitInhalt) uglyAdditionalData;
		// Deferred to the event thread, after the current change is complete.
		SwingUtilities.invokeLater(() -> {
			f.refreshCharsetGraphics();
			f.viewnumrowscols();
			f.viewdirtystatus();
			f.displaySelection();
		});
	}

	/**
	 * One undoable edit. It notes the selection and the dirty flag when the edit starts; fertig
	 * marks the table dirty and posts the edit with the inverse of its data change.
	 */
	private class Aenderung extends AbstractUndoableEdit {
		private static final long serialVersionUID = 1L;
		private final String name;
		private final Bereich auswahlVorher;
		private final boolean dirtyVorher;
		private final int sicherungVorher;
		private Umkehr umkehr;

		Aenderung(String n) {
			name = n;
			// The state before the change is noted here, so an Aenderung must be made before the
			// data changes.
			auswahlVorher = (auswahl == null) ? null : new Bereich(auswahl);
			dirtyVorher = dirty;
			sicherungVorher = sicherungen;
		}

		void fertig(Umkehr u) {
			umkehr = u;
			dirty = true;
			datenGeaendert();
			undoSupport.postEdit(this);
		}

		public void undo() throws CannotUndoException {
			// super.undo refuses a second undo with CannotUndoException.
			super.undo();
			try {
				umkehr.run();
			}
			catch (QMatrix.QMatrixError e) {
				throw new CannotUndoException();
			}
			auswahl = (auswahlVorher == null) ? null : new Bereich(auswahlVorher);
			// A save since the edit started means the saved file no longer matches the undone
			// state. Example: an edit started clean with sicherungen 3; undo without a save in
			// between gives clean again, but after a save (sicherungen 4) the table stays dirty.
			dirty = (sicherungen == sicherungVorher) ? dirtyVorher : true;
			datenGeaendert();
		}

		/**
		 * Redo is never offered.
		 */
		public boolean canRedo() { return false; }

		public String getPresentationName() { return name; }
	}

	// ---------------------------------------------------------------- rules and helpers

	// Edit modes: 0 (Locked) refuses every edit. 4 (Align) allows only edits that keep the residues
	// of every row and their order: gaps in or out, blocks shifted across gaps, rows reordered, new
	// rows added. 8 (Edit) allows every edit.
	private void darf(boolean aendertResiduen) throws CannotEdit {
		if (editmode == 0) throw new CannotEdit("Mode is Locked: switch to Align or Edit mode to change the alignment.");
		if (aendertResiduen && editmode != 8) throw new CannotEdit("Align mode changes gaps only: switch to Edit mode to change residues.");
	}

	/**
	 * '?' counts as no residue, like '-'.
	 */
	private static boolean istLuecke(byte c) { return c == '-' || c == '?'; }

	private static boolean residuen(byte[] ar, int off, int n) {
		for (int i = off; i < off + n; i++)
			if (!istLuecke(ar[i])) return true;
		return false;
	}

	/** True if the m rows from y hold a residue in the n columns from x. */
	private boolean residuen(int y, int x, int m, int n) throws QMatrix.QMatrixError {
		byte[] buf = new byte[n];
		for (int i = y; i < y + m; i++) {
			matrix.read(x, i, buf, 0, n);
			if (residuen(buf, 0, n)) return true;
		}
		return false;
	}

	private Bereich auswahlImBereich() throws CannotEdit {
		if (auswahl == null) throw new CannotEdit("Nothing selected.");
		// A copy, so callers can change it before storing it as the new selection.
		Bereich b = new Bereich(auswahl);
		if (b.x < 0 || b.y < 0 || b.height < 0 || b.y + b.height >= numrows()) throw new CannotEdit("The selection lies outside the alignment.");
		return b;
	}

	private Bereich block() throws CannotEdit {
		Bereich b = auswahlImBereich();
		if (b.isrow() || b.width < 0) throw new CannotEdit("Select a block of characters first.");
		return b;
	}

	private static int[] zeilen(int y, int m) {
		int[] r = new int[m];
		for (int i = 0; i < m; i++) r[i] = y + i;
		return r;
	}

	private AminoSwitchList[] schalter(int y, int m) {
		AminoSwitchList[] s = new AminoSwitchList[m];
		for (int i = 0; i < m; i++) s[i] = new AminoSwitchList(koepfe.get(y + i).switches);
		return s;
	}

	private void schalterZurueck(int y, AminoSwitchList[] s) {
		for (int i = 0; i < s.length; i++) koepfe.get(y + i).switches = s[i];
	}

	/**
	 * Keeps the switches of row r in step with n columns inserted at x (n > 0) or the columns
	 * x..x-n-1 deleted (n < 0). The last switch inside deleted columns moves to x, unless one
	 * starts there afterwards.
	 */
	private void spalten(int r, int x, int n) {
		AminoSwitchList s = koepfe.get(r).switches;
		if (n >= 0) {
			s.updateAfterInsert(x, n);
			return;
		}
		int modus = -1;
		for (int i = s.length() - 1; i >= 0; i--) {
			int p = s.getSwitchPos(i);
			// Walking from the end, the first switch found inside the deleted columns is the
			// rightmost one, whose mode still holds after them.
			if (p >= x && p < x - n) {
				if (modus < 0) modus = s.getSwitchMode(i);
				s.remove(p);
			}
		}
		// Called with the first column after the deleted ones and a negative count.
		s.updateAfterInsert(x - n, n);
		AminoSwitchList.ViewMode v = s.getPrevSwitch(x);
		if (modus >= 0 && (v == null || v.start != x)) s.add(x, modus);
	}

	/** Notes the given rows (data and switches) and returns what puts them back. */
	private Umkehr zeilenStand(int[] rows) throws QMatrix.QMatrixError {
		byte[][] daten = new byte[rows.length][];
		AminoSwitchList[] s = new AminoSwitchList[rows.length];
		for (int i = 0; i < rows.length; i++) {
			// Whole rows are kept, so undo can put back rows of any length.
			daten[i] = new byte[matrix.seqlen(rows[i])];
			matrix.read(0, rows[i], daten[i], 0, daten[i].length);
			s[i] = new AminoSwitchList(koepfe.get(rows[i]).switches);
		}
		return () -> {
			for (int i = 0; i < rows.length; i++) {
				matrix.setrowto(rows[i], daten[i]);
				koepfe.get(rows[i]).switches = s[i];
			}
			// Restored rows can change the longest row, so the dimensions are recomputed.
			matrix.update_dimensions();
		};
	}

	private CannotEdit fehler(QMatrix.QMatrixError e) {
		return new CannotEdit("Matrix access out of range.");
	}

	// ---------------------------------------------------------------- editing

	/**
	 * Inserts n copies of c (' ' is a gap) before the selection in each selected row; the selection
	 * moves right by n.
	 */
	public void insertmulti(byte c, int n) throws CannotEdit {
		darf(false);
		Bereich b = auswahlImBereich();
		if (b.isrow()) throw new CannotEdit("Select a position in the sequences first.");
		// Locked was refused above; here a residue (neither a space nor a gap) needs Edit mode.
		darf(c != ' ' && !istLuecke(c));
		Aenderung a = new Aenderung("Insert");
		Umkehr u = einfuegen(c, n, b.x, b.y, b.height + 1);
		// The cut stays right of the inserted cells.
		b.x += n;
		auswahl = b;
		a.fertig(u);
	}

	/** Inserts n copies of c (' ' is a gap) at the selection's column in all rows but the selected ones. */
	public void freistellen(byte c, int n) throws CannotEdit {
		darf(false);
		Bereich b = auswahlImBereich();
		if (b.isrow()) throw new CannotEdit("Select a position in the sequences first.");
		darf(c != ' ' && !istLuecke(c));
		// With all rows selected there are no others, and no edit is posted.
		if (b.height + 1 == numrows()) return;
		Aenderung a = new Aenderung("Insert gaps in others");
		Umkehr oben = einfuegen(c, n, b.x, 0, b.y);
		Umkehr unten = einfuegen(c, n, b.x, b.y + b.height + 1, numrows() - b.y - b.height - 1);
		// Undone in reverse order of application.
		a.fertig(() -> { unten.run(); oben.run(); });
	}

	private Umkehr einfuegen(byte c, int n, int x, int y, int m) throws CannotEdit {
		if (m <= 0 || n <= 0) return () -> {};
		// Switches are noted before the insert; undo restores them instead of shifting them back.
		AminoSwitchList[] s = schalter(y, m);
		try {
			if (c == ' ') matrix.insertgaps(y, x, m, n);
			else matrix.insert(y, x, c, m, n);
		}
		catch (QMatrix.QMatrixError e) {
			throw fehler(e);
		}
		for (int r = y; r < y + m; r++) spalten(r, x, n);
		return () -> {
			matrix.delete(y, x, m, n);
			schalterZurueck(y, s);
		};
	}

	/** Inserts the m x n block ar (row by row) at the selection; the block becomes the selection. */
	public void insertblock(byte[] ar, int m, int n) throws CannotEdit {
		darf(false);
		Bereich b = auswahlImBereich();
		if (b.y + m > numrows()) throw new CannotEdit("The block needs " + m + " rows from the selected one on.");
		// A block with residues needs Edit mode.
		darf(residuen(ar, 0, m * n));
		if (m <= 0 || n <= 0) return;
		Aenderung a = new Aenderung("Insert block");
		AminoSwitchList[] s = schalter(b.y, m);
		try {
			matrix.insert(b.y, b.x, ar, m, n);
		}
		catch (QMatrix.QMatrixError e) {
			throw fehler(e);
		}
		for (int r = b.y; r < b.y + m; r++) spalten(r, b.x, n);
		// The inserted block, n columns by m rows, becomes the selection.
		auswahl = new Bereich(b.x, b.y, n - 1, m - 1);
		a.fertig(() -> {
			matrix.delete(b.y, b.x, m, n);
			schalterZurueck(b.y, s);
		});
	}

	/**
	 * Deletes the selected block, leaving a cut at its left edge. At a cut, dir 1 deletes the
	 * column right of it, dir -1 the one left of it (the cut moves left).
	 */
	public void delete_selection(int dir) throws CannotEdit {
		darf(false);
		Bereich b = auswahlImBereich();
		int m = b.height + 1, x = b.x, n;
		if (b.isrow()) n = numcols();
		else if (b.width >= 0) n = b.width + 1;
		else {
			// A cut deletes one column: the one right of it for dir 1, the one left of it for dir
			// -1.
			n = 1;
			if (dir < 0) x--;
		}
		// Nothing happens past either end, e.g. dir -1 at a cut before column 0.
		if (x < 0 || x >= numcols() || n <= 0) return;
		final int fx = x;
		boolean res;
		byte[] alt = new byte[m * n];
		try {
			// The old contents serve undo and decide whether residues are touched; gaps and
			// unknowns alone may go in Align mode.
			for (int i = 0; i < m; i++) matrix.read(x, b.y + i, alt, i * n, n);
			res = residuen(alt, 0, m * n);
			darf(res);
			// The edit starts only after the mode check, so a refusal posts nothing.
			Aenderung a = new Aenderung("Delete");
			AminoSwitchList[] s = schalter(b.y, m);
			if (res) matrix.delete(b.y, x, m, n);
			else matrix.delete_onlygapsandunknown(b.y, x, m, n);
			for (int r = b.y; r < b.y + m; r++) spalten(r, x, -n);
			// The selection becomes a cut at the deleted block's left edge.
			auswahl = new Bereich(x, b.y, -1, b.height);
			a.fertig(() -> {
				matrix.insert(b.y, fx, alt, m, n);
				schalterZurueck(b.y, s);
			});
		}
		catch (QMatrix.QMatrixError e) {
			throw fehler(e);
		}
	}

	/** Deletes the selected rows; the row now at their place becomes the selection. */
	public void delete_sequences() throws CannotEdit {
		darf(false);
		Bereich b = auswahlImBereich();
		int y = b.y, k = b.height + 1, w = 0;
		try {
			// The rows are kept at the width of the longest selected row.
			for (int i = y; i < y + k; i++) w = Math.max(w, matrix.seqlen(i));
			byte[] ar = new byte[k * w];
			for (int i = 0; i < k; i++) matrix.read(0, y + i, ar, i * w, w);
			darf(residuen(ar, 0, k * w));
			Aenderung a = new Aenderung("Delete sequences");
			// subList is a view, so its headers are copied before clear empties it.
			List<SequenceHeader> alt = new ArrayList<SequenceHeader>(koepfe.subList(y, y + k));
			// Each delete moves the next row up to y, so row y is removed k times.
			for (int i = 0; i < k; i++) matrix.delete_row(y);
			koepfe.subList(y, y + k).clear();
			// The row that moved up to y, or the new last row when the deleted rows were at the
			// end.
			auswahl = (numrows() > 0) ? new Bereich(Math.min(y, numrows() - 1)) : null;
			labels.correctpositions(numcols() - 1, numrows() - 1);
			final int fw = w;
			a.fertig(() -> {
				matrix.insert_rows(y, 0, ar, k, fw);
				koepfe.addAll(y, alt);
			});
		}
		catch (QMatrix.QMatrixError e) {
			throw fehler(e);
		}
	}

	/** Inserts k rows of w columns before row v; they become the selection. */
	private void zeilenEinfuegen(int v, byte[] ar, int k, int w, List<SequenceHeader> h, String name, Umkehr zusatz) throws CannotEdit {
		if (k <= 0) return;
		Aenderung a = new Aenderung(name);
		try {
			matrix.insert_rows(v, 0, ar, k, w);
		}
		catch (QMatrix.QMatrixError e) {
			throw fehler(e);
		}
		koepfe.addAll(v, h);
		auswahl = new Bereich(0, v, Bereich.UNENDLICH, k - 1);
		a.fertig(() -> {
			// Undo removes the k new rows at v, then runs zusatz.
			for (int i = 0; i < k; i++) matrix.delete_row(v);
			koepfe.subList(v, v + k).clear();
			if (zusatz != null) zusatz.run();
		});
	}

	/** New rows go before the selected row, or to the end without a selection. */
	private int einfuegeZeile() {
		return (auswahl == null) ? numrows() : Math.max(0, Math.min(auswahl.y, numrows()));
	}

	public void insertsinglesequence(String name, String data) throws CannotEdit {
		byte[] ar = data.getBytes();
		darf(false);
		zeilenEinfuegen(einfuegeZeile(), ar, 1, ar.length, List.of(new SequenceHeader(name)), "Insert sequence", null);
	}

	public void appendsinglesequence(String name, String data) throws CannotEdit {
		byte[] ar = data.getBytes();
		darf(false);
		zeilenEinfuegen(numrows(), ar, 1, ar.length, List.of(new SequenceHeader(name)), "Append sequence", null);
	}

	/** Inserts the rows of d with their headers, their entry ids remapped by template title. */
	public void insertsequences(SequenceData d) throws CannotEdit {
		darf(false);
		SeqEntryTemplateList quelle = d.getSeqEntryTemplateList();
		templates.importiere(quelle);
		List<SequenceHeader> h = new ArrayList<SequenceHeader>();
		for (int i = 0; i < d.zeilen; i++) h.add(uebernehmen(d.header.get(i), quelle, null));
		zeilenEinfuegen(einfuegeZeile(), d.ar, d.zeilen, d.spalten, h, "Insert sequences", null);
	}

	/**
	 * Appends all rows of t. Entry ids are remapped by template title, taxon-set memberships by set
	 * name (sets missing here are added).
	 */
	public void doAppendSequenceTable(SequenceTable t) throws CannotEdit {
		int k = t.numrows(), w = t.numcols();
		byte[] ar = new byte[k * w];
		try {
			for (int i = 0; i < k; i++) t.read(0, i, ar, i * w, w);
		}
		catch (QMatrix.QMatrixError e) {
			throw fehler(e);
		}
		darf(false);
		templates.importiere(t.getSeqEntryTemplateList());
		// The number of sets before the append, to which undo cuts the list back.
		int nts = taxsets.size();
		List<SequenceHeader> h = new ArrayList<SequenceHeader>();
		for (int i = 0; i < k; i++) h.add(uebernehmen(t.getHead(i), t.getSeqEntryTemplateList(), t.getTaxonSetList()));
		zeilenEinfuegen(numrows(), ar, k, w, h, "Append", () -> taxsets.setSize(nts));
	}

	/** A copy of header h from another table with the templates quelle and taxon sets quellSets. */
	private SequenceHeader uebernehmen(SequenceHeader h, SeqEntryTemplateList quelle, TaxonSetList quellSets) {
		SequenceHeader n = new SequenceHeader();
		for (int i = 0; i < h.numEntries(); i++) {
			SeqEntry e = h.getEntry(i);
			int id = e.ident;
			// Ids below SMALLEST_PUBLIC_ID stay as they are. Others map to this table's template
			// of the same title, and the entry is dropped when there is none.
			if (id >= SeqEntryTemplate.SMALLEST_PUBLIC_ID) {
				SeqEntryTemplate t = (quelle == null) ? null : quelle.getByID(id);
				SeqEntryTemplate mein = (t == null) ? null : templates.getByTitle(t.title);
				id = (mein == null) ? -1 : mein.ident;
			}
			if (id >= 0) n.addentry(new SeqEntry(id, e.value));
		}
		// Every copied header gets a name entry, empty if it had none.
		if (n.getEntryValuebyIdentifier(SeqEntry.ENTRY_NAME) == null) n.addentry(new SeqEntry(SeqEntry.ENTRY_NAME, ""));
		n.switches = new AminoSwitchList(h.switches);
		if (h.inSets != null && quellSets != null) {
			n.inSets = new SetOfIntegers();
			for (int k = 1; k <= quellSets.size(); k++) {
				if (!h.inSets.contains(k)) continue;
				// Set numbers are 1-based and list indices 0-based, hence k - 1 and j + 1.
				int j = taxsets.indexOf(quellSets.get(k - 1));
				if (j < 0) {
					taxsets.add(quellSets.get(k - 1));
					j = taxsets.size() - 1;
				}
				n.inSets.add(j + 1);
			}
		}
		else if (h.inSets != null) n.inSets = new SetOfIntegers(h.inSets);
		return n;
	}

	/**
	 * Moves the selected block so that its left edge lands at gap h (h left of it) or its right
	 * edge does (h right of it).
	 */
	public void doBlockMoveTo(int h) throws CannotEdit {
		darf(false);
		Bereich b = block();
		// Example: block columns 3-5 has its right gap at 6; h 9 gives sh 3, and the block lands
		// at 6-8 with its right edge at gap 9. A gap inside the block or at either edge does
		// nothing.
		if (h < b.x) verschieben(b, h - b.x, "Move");
		else if (h > b.x + b.width + 1) verschieben(b, h - (b.width + 1) - b.x, "Move");
	}

	public void shift_to_leftcursor() throws CannotEdit {
		darf(false);
		verschieben(block(), -1, "Shift left");
	}

	public void shift_to_rightcursor() throws CannotEdit {
		darf(false);
		verschieben(block(), 1, "Shift right");
	}

	/** Shifts block b by sh columns; across residues only in Edit mode. */
	private void verschieben(Bereich b, int sh, String name) throws CannotEdit {
		if (b.x + sh < 0) throw new CannotEdit("The block cannot move further left.");
		int m = b.height + 1, n = b.width + 1;
		Aenderung a = new Aenderung(name);
		try {
			if (editmode == 8) matrix.shift(b.y, b.x, sh, m, n);
			else if (!matrix.shift_nointerchange(b.y, b.x, sh, m, n)) darf(true);
		}
		catch (QMatrix.QMatrixError e) {
			throw fehler(e);
		}
		auswahl = new Bereich(b.x + sh, b.y, b.width, b.height);
		// Undo shifts the block back from where it now lies.
		a.fertig(() -> matrix.shift(b.y, b.x + sh, -sh, m, n));
	}

	/** Moves the selected rows to just below row v (-1: to the top). */
	public void doSequenceMoveTo(int v) throws CannotEdit {
		darf(false);
		Bereich b = auswahlImBereich();
		int n = b.height + 1, sh;
		// v is the row the block goes below. Example: rows 2-3 with v 6 give sh 3, so they end at
		// rows 5-6, right below old row 6, now at 4. v 0 gives sh -1 and rows 1-2.
		if (v < b.y - 1) sh = v + 1 - b.y;
		else if (v > b.y + b.height) sh = v - (b.y + b.height);
		else return;
		if (v < -1 || v >= numrows()) throw new CannotEdit("Cannot move the sequences there.");
		Aenderung a = new Aenderung("Move sequences");
		try {
			zeilenSchieben(b.y, n, sh);
		}
		catch (QMatrix.QMatrixError e) {
			throw fehler(e);
		}
		int ny = b.y + sh;
		auswahl = new Bereich(b.x, ny, b.width, b.height);
		a.fertig(() -> zeilenSchieben(ny, n, -sh));
	}

	private void zeilenSchieben(int y, int n, int sh) throws QMatrix.QMatrixError {
		matrix.rows_shift(y, n, sh);
		// The headers turn with the rows: rotating the span by sh brings the n moved headers to
		// its end (sh > 0) or to its start (sh < 0).
		if (sh > 0) Collections.rotate(koepfe.subList(y, y + n + sh), sh);
		else Collections.rotate(koepfe.subList(y + sh, y + n), sh);
	}

	public void doSequenceReverseOrder(int y, int n) throws CannotEdit {
		darf(false);
		if (y < 0 || n < 0 || y + n > numrows()) throw new CannotEdit("No such sequences.");
		Aenderung a = new Aenderung("Reverse order");
		try {
			umdrehen(y, n);
		}
		catch (QMatrix.QMatrixError e) {
			throw fehler(e);
		}
		// Reversing twice restores the order, so undo repeats it.
		a.fertig(() -> umdrehen(y, n));
	}

	private void umdrehen(int y, int n) throws QMatrix.QMatrixError {
		matrix.rows_reverse_order(y, n);
		Collections.reverse(koepfe.subList(y, y + n));
	}

	/**
	 * Sorts the n rows from y by the header entry with id mode: case-insensitive text, numbers first
	 * and by value for a number template, missing entries last.
	 */
	public void doSequenceSort(int y, int n, int mode) throws CannotEdit {
		darf(false);
		if (y < 0 || n < 0 || y + n > numrows()) throw new CannotEdit("No such sequences.");
		SeqEntryTemplate t = templates.getByID(mode);
		boolean zahl = (t != null) && (t.type == SeqEntryTemplate.TYPE_NUMBER);
		Integer[] idx = new Integer[n];
		for (int i = 0; i < n; i++) idx[i] = i;
		// Arrays.sort on objects is stable, so rows with equal keys keep their order.
		Arrays.sort(idx, (p, q) -> vergleiche(koepfe.get(y + p).getEntryValuebyIdentifier(mode), koepfe.get(y + q).getEntryValuebyIdentifier(mode), zahl));
		int[] perm = new int[n];
		boolean gleich = true;
		for (int i = 0; i < n; i++) {
			// perm[i] is the old offset of the row that goes to position i.
			perm[i] = idx[i];
			gleich &= (perm[i] == i);
		}
		// An order that is already sorted posts no edit.
		if (gleich) return;
		Aenderung a = new Aenderung("Sort");
		try {
			permutieren(y, perm, false);
		}
		catch (QMatrix.QMatrixError e) {
			throw fehler(e);
		}
		a.fertig(() -> permutieren(y, perm, true));
	}

	private static int vergleiche(String s, String t, boolean zahl) {
		// Missing entries sort last, and two missing ones are equal.
		if (s == null || t == null) return (s == null ? 1 : 0) - (t == null ? 1 : 0);
		Double a = zahl ? zahl(s) : null, b = zahl ? zahl(t) : null;
		if (a != null && b != null) return a.compareTo(b);
		if (a != null || b != null) return (a == null) ? 1 : -1;
		return s.compareToIgnoreCase(t);
	}

	private static Double zahl(String s) {
		try {
			// Surrounding blanks are ignored. Text that is no number sorts after all numbers.
			return Double.valueOf(s.trim());
		}
		catch (NumberFormatException e) {
			return null;
		}
	}

	private void permutieren(int y, int[] perm, boolean rueck) throws QMatrix.QMatrixError {
		matrix.rows_apply_permutation(y, perm, rueck);
		// The old headers are copied first, since set overwrites the list being read.
		List<SequenceHeader> alt = new ArrayList<SequenceHeader>(koepfe.subList(y, y + perm.length));
		for (int i = 0; i < perm.length; i++) {
			// Forward puts old row perm[i] at i; backward puts row i back at perm[i]. Example:
			// perm {2, 0, 1} turns A, B, C into C, A, B, and backward restores A, B, C.
			if (rueck) koepfe.set(y + perm[i], alt.get(i));
			else koepfe.set(y + i, alt.get(perm[i]));
		}
	}

	/** Reverse complements the selected block, or the selected rows over the whole width. */
	public void reverse_complement() throws CannotEdit {
		darf(false);
		Bereich b = auswahlImBereich();
		if (b.width < 0) throw new CannotEdit("Select a block or whole sequences to reverse complement.");
		int x = b.isrow() ? 0 : b.x, n = b.isrow() ? numcols() : b.width + 1, m = b.height + 1;
		try {
			// A block with residues needs Edit mode; one of only gaps may be turned in Align mode.
			darf(residuen(b.y, x, m, n));
			Aenderung a = new Aenderung("Reverse complement");
			matrix.reversecomplement(b.y, x, m, n);
			// Reverse complementing twice restores the block, so undo repeats it.
			a.fertig(() -> matrix.reversecomplement(b.y, x, m, n));
		}
		catch (QMatrix.QMatrixError e) {
			throw fehler(e);
		}
	}

	/** Removes the columns of the selection that hold only gaps or unknowns in its rows. */
	public void degap() throws CannotEdit {
		darf(false);
		Bereich b = auswahlImBereich();
		if (b.width < 0) throw new CannotEdit("Select a block or whole sequences to degap.");
		int x = b.isrow() ? 0 : b.x, n = b.isrow() ? numcols() : b.width + 1, m = b.height + 1;
		Aenderung a = new Aenderung("Degap");
		int weg = 0;
		try {
			// The whole rows are noted before any deletion, so undo restores them and their
			// switches in one step.
			Umkehr u = zeilenStand(zeilen(b.y, m));
			int lauf = 0;
			// Right to left, so deleting a run never shifts a column still to be checked. c = x -
			// 1 is one step past the left edge and flushes a run that reaches it. Example: columns
			// 2-6 with gaps only in 3, 4 and 6 delete 6, then 3-4, so weg is 3.
			for (int c = x + n - 1; c >= x - 1; c--) {
				if (c >= x && !residuen(b.y, c, m, 1)) {
					lauf++;
					continue;
				}
				if (lauf > 0) {
					matrix.delete_onlygapsandunknown(b.y, c + 1, m, lauf);
					for (int r = b.y; r < b.y + m; r++) spalten(r, c + 1, -lauf);
					weg += lauf;
					lauf = 0;
				}
			}
			// When nothing was removed, no edit is posted.
			if (weg == 0) return;
			// Row selections keep their full width; a block shrinks by the removed columns, down
			// to a cut.
			if (!b.isrow()) auswahl = new Bereich(b.x, b.y, Math.max(b.width - weg, -1), b.height);
			a.fertig(u);
		}
		catch (QMatrix.QMatrixError e) {
			throw fehler(e);
		}
	}

	/**
	 * Aligns the two selected rows end to end with PairAlignRight (the upper one may overhang on the
	 * left, the lower one on the right) over the selected block or the whole rows.
	 */
	public void doOverlap() throws CannotEdit {
		darf(false);
		Bereich b = auswahlImBereich();
		if (b.height != 1) throw new CannotEdit("Select exactly two sequences.");
		int y = b.y;
		boolean ganz = b.isrow() || b.width < 0;
		try {
			int x = ganz ? 0 : b.x;
			// For whole rows the longer of the two is taken.
			int n = ganz ? Math.max(matrix.seqlen(y), matrix.seqlen(y + 1)) : b.width + 1;
			byte[] sa = kern(y, x, n), sb = kern(y + 1, x, n);
			// Refused before the edit starts, so nothing is posted.
			if (sa.length == 0 || sb.length == 0) throw new CannotEdit("Both sequences need residues to overlap.");
			Aenderung a = new Aenderung("Overlap");
			Umkehr u = zeilenStand(new int[] { y, y + 1 });
			PairAlignRight p = new PairAlignRight(sa, sb);
			p.calculate();
			p.applyFirstBestAlignment();
			ueberschreiben(y, x, n, p.sa.getBytes());
			ueberschreiben(y + 1, x, n, p.sb.getBytes());
			// The selection covers the aligned block, widened when the result is longer than n.
			if (!ganz) auswahl = new Bereich(x, y, Math.max(n, p.sa.length()) - 1, 1);
			a.fertig(u);
		}
		catch (QMatrix.QMatrixError e) {
			throw fehler(e);
		}
	}

	/** The n cells from x of row r without gaps and without the unknowns at both ends. */
	private byte[] kern(int r, int x, int n) throws QMatrix.QMatrixError {
		byte[] buf = new byte[n];
		matrix.read(x, r, buf, 0, n);
		// Example: "--?AC-?G?-" gives "AC?G": gaps and unknowns go at the ends, only gaps inside.
		int a = 0, e = n;
		while (a < e && istLuecke(buf[a])) a++;
		while (e > a && istLuecke(buf[e - 1])) e--;
		byte[] k = new byte[e - a];
		int j = 0;
		for (int i = a; i < e; i++)
			if (buf[i] != '-') k[j++] = buf[i];
		return Arrays.copyOf(k, j);
	}

	/**
	 * Replaces the n cells from x of row r by seg, filled up to n with gaps. As with
	 * QMatrix.insertgaps, gaps at an end of the row's data become unknowns.
	 */
	private void ueberschreiben(int r, int x, int n, byte[] seg) throws QMatrix.QMatrixError {
		// rest is the cells of the row after the replaced ones; l is the width written, the longer
		// of seg and n.
		int len = matrix.seqlen(r), rest = Math.max(len - x - n, 0), l = Math.max(seg.length, n);
		byte[] neu = new byte[x + l + rest];
		matrix.read(0, r, neu, 0, x);
		Arrays.fill(neu, x, x + l, (byte) '-');
		System.arraycopy(seg, 0, neu, x, seg.length);
		matrix.read(x + n, r, neu, x + l, rest);
		// Leading gaps become unknowns only at the row start or right after an unknown, continuing
		// that run.
		for (int i = x; i < x + l && neu[i] == '-' && (i == 0 || neu[i - 1] == '?'); i++) neu[i] = '?';
		// Trailing gaps become unknowns only when nothing of the row follows.
		for (int i = x + l - 1; i >= x && neu[i] == '-' && rest == 0; i--) neu[i] = '?';
		matrix.setrowto(r, neu);
		// A longer seg adds columns at x + n, so the switches after them move along.
		if (seg.length > n) spalten(r, x + n, seg.length - n);
		matrix.update_dimensions();
	}

	/**
	 * Adds a consensus of the selected rows (all rows without a selection) over the selected
	 * columns as a new row below them. Gaps and unknowns do not count, except that a column of gaps
	 * only gives a gap and a column without any base gives '?'. An ambiguity code counts as an equal
	 * share of each base it stands for.
	 * Rule 0, strict: the IUPAC code of all bases found in the column.
	 * Rule 1, majority rule: the most frequent base; a tie gives the IUPAC code of the tied bases.
	 * Rule 2, 50% majority: the base found in more than half of the rows with a base, else N.
	 */
	public void makeConsensus(int rule) throws CannotEdit {
		darf(false);
		if (typ != SQ_TYPE.NUCLEOTIDE) throw new CannotEdit("A consensus needs nucleotide data.");
		if (numrows() == 0) throw new CannotEdit("There are no sequences.");
		Bereich b = (auswahl == null) ? new Bereich(0, 0, Bereich.UNENDLICH, numrows() - 1) : auswahlImBereich();
		boolean ganz = b.isrow() || b.width < 0;
		int x = ganz ? 0 : b.x, n = ganz ? numcols() : b.width + 1, m = b.height + 1;
		byte[] ar = new byte[x + n];
		// Columns before the selection become unknowns, so the new row's data lines up with the
		// selected columns.
		Arrays.fill(ar, 0, x, (byte) '?');
		try {
			for (int c = 0; c < n; c++) {
				double[] anteil = new double[4];
				int basen = 0, luecken = 0, alle = 0;
				for (int r = b.y; r < b.y + m; r++) {
					char ch = Character.toUpperCase((char) matrix.get(r, x + c));
					// U counts as T. indexOf gives 0 for a gap and -1 for '?' or any non-IUPAC
					// character; both are skipped below, and only gaps are counted.
					int s = IUPAC.indexOf(ch == 'U' ? 'T' : ch);
					if (s == 0) luecken++;
					if (s <= 0) continue;
					basen++;
					alle |= s;
					for (int k = 0; k < 4; k++)
						if ((s & (1 << k)) != 0) anteil[k] += 1.0 / Integer.bitCount(s);
				}
				ar[x + c] = konsensus(rule, anteil, basen, luecken, alle);
			}
		}
		catch (QMatrix.QMatrixError e) {
			throw fehler(e);
		}
		// Rules outside 0..2 take the name of rule 2, which is how konsensus treats them.
		zeilenEinfuegen(b.y + m, ar, 1, ar.length, List.of(new SequenceHeader(KONSENSUSNAME[Math.max(0, Math.min(rule, 2))])), "Consensus", null);
	}

	private static byte konsensus(int rule, double[] anteil, int basen, int luecken, int alle) {
		if (basen == 0) return (byte) (luecken > 0 ? '-' : '?');
		// alle is the OR of all base masks, so it indexes IUPAC directly.
		if (rule == 0) return (byte) IUPAC.charAt(alle);
		double max = 0;
		for (double d : anteil) max = Math.max(max, d);
		int beste = 0;
		for (int k = 0; k < 4; k++)
			if (anteil[k] > max - 1e-9) beste |= (1 << k);
		if (rule == 1) return (byte) IUPAC.charAt(beste);
		// Both tolerances absorb the rounding of fractional shares. Exactly half is no majority:
		// A, A, C, G gives A 2 of 4 bases, so N.
		return (byte) ((Integer.bitCount(beste) == 1 && max > basen / 2.0 + 1e-9) ? IUPAC.charAt(beste) : 'N');
	}

	/**
	 * Applies a MUSCLE result recorded by alignmentwrapper, in the order recorded: del(row,pos,n)
	 * removes the gap columns pos-n..pos-1, ins(row,pos,n) puts n gaps at column pos-1. One undo
	 * step. Runs on the event thread, whichever thread calls it.
	 */
	public void applyGapChangeList(GapChangeList g) throws CannotEdit {
		// Off the event thread the call reruns itself there and waits. A refusal leaves the lambda
		// through the array, since a Runnable cannot throw checked exceptions, and is rethrown to
		// the caller.
		if (!SwingUtilities.isEventDispatchThread()) {
			CannotEdit[] fehler = new CannotEdit[1];
			try {
				SwingUtilities.invokeAndWait(() -> {
					try {
						applyGapChangeList(g);
					}
					catch (CannotEdit ce) {
						fehler[0] = ce;
					}
				});
			}
			catch (Exception e) {
				// An interruption or a failure inside the event-thread run ends up here as a
				// refusal.
				throw new CannotEdit(e.toString());
			}
			if (fehler[0] != null) throw fehler[0];
			return;
		}
		darf(false);
		TreeSet<Integer> rows = new TreeSet<Integer>();
		for (int i = 0; i < g.size(); i++) {
			GapChangeList.Change c = g.get(i);
			// Every change is checked before any is applied, so a bad list changes nothing. An
			// insert uses column pos-1 and a delete starts at pos-n; both must be at least 0.
			if (c.row < 0 || c.row >= numrows() || c.pos - (c.insert ? 1 : c.n) < 0) throw new CannotEdit("Gap change outside the alignment.");
			rows.add(c.row);
		}
		Aenderung a = new Aenderung("Align");
		Umkehr u;
		try {
			u = zeilenStand(rows.stream().mapToInt(Integer::intValue).toArray());
		}
		catch (QMatrix.QMatrixError e) {
			throw fehler(e);
		}
		try {
			// Changes apply in order, so each position refers to the row as the earlier changes
			// left it.
			for (int i = 0; i < g.size(); i++) {
				GapChangeList.Change c = g.get(i);
				if (c.n <= 0) continue;
				if (c.insert) {
					matrix.insertgaps(c.row, c.pos - 1, 1, c.n);
					spalten(c.row, c.pos - 1, c.n);
				}
				else if (matrix.delete_onlygapsandunknown(c.row, c.pos - c.n, 1, c.n)) spalten(c.row, c.pos - c.n, -c.n);
				else throw new CannotEdit("Sequence " + (c.row + 1) + " has residues in columns " + (c.pos - c.n) + "-" + (c.pos - 1) + ".");
			}
		}
		catch (CannotEdit | QMatrix.QMatrixError e) {
			try {
				// Rows return to their state before the first change, and no edit is posted.
				u.run();
			}
			catch (QMatrix.QMatrixError e2) {
			}
			throw (e instanceof CannotEdit) ? (CannotEdit) e : fehler((QMatrix.QMatrixError) e);
		}
		a.fertig(u);
	}

	/**
	 * Translates all rows in the given frame with the table's genetic code; the table becomes amino
	 * acids without switches. Not undoable.
	 */
	public void convertToAminos(int frame) {
		matrix.convertToAminos(code, frame);
		typ = SQ_TYPE.AMINO;
		// Switches and the selection are dropped, and no edit is posted.
		for (SequenceHeader h : koepfe) h.switches.clear();
		auswahl = null;
		dirty = true;
	}

	// ---------------------------------------------------------------- amino switches

	/** Sets a switch of mode (0 N, 1 A, 2 B) at the selection's column in each selected row; -1 removes it. */
	public void set_switch(int mode) {
		Bereich b = auswahl;
		if (b == null || b.y < 0 || b.y + b.height >= numrows()) return;
		// Row selections put the switch at column 0. No edit is posted.
		int x = b.isrow() ? 0 : b.x;
		for (int r = b.y; r <= b.y + b.height; r++) {
			if (mode < 0) koepfe.get(r).switches.remove(x);
			else koepfe.get(r).switches.add(x, mode);
		}
		dirty = true;
	}

	/** Clears the switches of the selected rows, or of all rows without a selection. */
	public void clearswitches() {
		Bereich b = auswahl;
		if (b == null) {
			clearallswitches();
			return;
		}
		for (int r = Math.max(b.y, 0); r <= b.y + b.height && r < numrows(); r++) koepfe.get(r).switches.clear();
		dirty = true;
	}

	public void clearallswitches() {
		for (SequenceHeader h : koepfe) h.switches.clear();
		dirty = true;
	}

	// ---------------------------------------------------------------- search

	/**
	 * Marks each occurrence of the find string in the rows and columns of b with a temporary label
	 * and returns their number (-1 on error). Not literal: case-insensitive, '?' and N match any
	 * base. Ignoring gaps, a hit may span gaps.
	 */
	public int doExactSearch(Bereich b, find_settings f) {
		String s = f.thefindstring;
		// A cut (width -1) or an empty find string counts as an error.
		if (b == null || s == null || s.length() == 0 || b.width < 0) return -1;
		labels.clearTemporaryLabels();
		int treffer = 0, n = b.width + 1;
		byte[] zeile = new byte[n];
		try {
			for (int r = b.y; r <= b.y + b.height && r < numrows(); r++) {
				matrix.read(b.x, r, zeile, 0, n);
				int pos = 0, i;
				while ((i = BriretoUtil.nextOccurence(s, zeile, pos, !f.literal, f.ignoregaps)) >= 0) {
					int anf = i, e, k = 1;
					// With gaps ignored, the label starts at the first residue of the hit.
					if (f.ignoregaps) while (anf < n - 1 && zeile[anf] == '-') anf++;
					// The end moves on until it has passed as many counted cells as the find
					// string has, at most to the last column. Gaps count only when they are not
					// ignored.
					for (e = anf; k < s.length() && e < n - 1;) {
						e++;
						if (!f.ignoregaps || zeile[e] != '-') k++;
					}
					labels.add(new AlignmentLabel(new Bereich(b.x + anf, r, e - anf, 0), s, 2));
					treffer++;
					// The next search starts one cell after this hit's start, so overlapping hits
					// count too.
					pos = anf + 1;
				}
			}
		}
		catch (QMatrix.QMatrixError e) {
			return -1;
		}
		return treffer;
	}

	/**
	 * Aligns the find string with LocalAlign against each row of b (gaps left out) and marks the
	 * places where it fits at the lowest cost over all rows with temporary labels; returns their
	 * number (-1 on error).
	 */
	public int doBestMatchSearch(Bereich b, find_settings f) {
		String s = f.thefindstring;
		if (b == null || s == null || s.replace("-", "").length() == 0 || b.width < 0) return -1;
		labels.clearTemporaryLabels();
		byte[] muster = s.getBytes();
		// ml counts the find string without its gaps.
		int n = b.width + 1, ml = s.replace("-", "").length(), bester = Integer.MAX_VALUE;
		List<int[]> treffer = new ArrayList<int[]>();
		byte[] zeile = new byte[n], ohne = new byte[n];
		int[] spalte = new int[n];
		try {
			for (int r = b.y; r <= b.y + b.height && r < numrows(); r++) {
				matrix.read(b.x, r, zeile, 0, n);
				int k = 0;
				for (int c = 0; c < n; c++) {
					// Gaps are left out; spalte maps each kept residue back to its column.
					if (zeile[c] == '-') continue;
					ohne[k] = zeile[c];
					spalte[k++] = c;
				}
				if (k == 0) continue;
				LocalAlign la = new LocalAlign(muster, Arrays.copyOf(ohne, k));
				la.calculate();
				int[] val = la.getMatchVals();
				for (int j = 1; j <= k; j++) {
					if (val[j] > bester) continue;
					// A lower cost drops all hits so far; equal costs are kept, across all rows.
					if (val[j] < bester) {
						bester = val[j];
						treffer.clear();
					}
					// The start is taken ml residues before the end. Example: row "AC-GT" keeps
					// "ACGT" at columns 0, 1, 3, 4; with ml 3 an end at j 4 labels columns 1 to 4,
					// across the gap.
					treffer.add(new int[] { r, spalte[Math.max(0, j - ml)], spalte[j - 1] });
				}
			}
		}
		catch (QMatrix.QMatrixError e) {
			return -1;
		}
		for (int[] t : treffer) labels.add(new AlignmentLabel(new Bereich(b.x + t[1], t[0], t[2] - t[1], 0), s, 2));
		return treffer.size();
	}
}
