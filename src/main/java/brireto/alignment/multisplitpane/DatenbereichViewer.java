package brireto.alignment.multisplitpane;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;

import brireto.BriretoConstants;
import brireto.alignment.Bereich;
import brireto.alignment.FontStil;
import brireto.alignment.QuickAlignFensterMitInhalt;
import brireto.alignment.data.NGCache;
import brireto.alignment.data.SequenceTable;
import brireto.prefs.BriretoPrefs;
import brireto.prefs.ColorTable;
import brireto.sets.AlignmentLabel;
import brireto.sets.AlignmentLabelList;
import brireto.sets.AminoSwitchList;

/**
 * Displays the sequence data of a window: coloured residue cells, amino switches, labels and the
 * selection. Data is read through an NGCache, which translates switch regions in mixed view.
 */
public class DatenbereichViewer extends AbstractNGScrollClient {
	private static final long serialVersionUID = 1L;

	protected QuickAlignFensterMitInhalt finhalt;
	protected SequenceTable table;

	private ColorTable nucColors = new ColorTable();
	private ColorTable aminoColors = new ColorTable();

	private NGCache cache = null;
	private int cacheCols = 0, cacheRows = 0;
	private boolean cacheMixed = false;

	/** switch mark colours for DNA, protein and gapless protein mode */
	private static final Color[] switchColors = { new Color(0, 90, 220), new Color(220, 0, 0), new Color(200, 0, 200) };
	private static final Color labelFrameColor = new Color(90, 90, 90);
	private final BasicStroke zwei = new BasicStroke(2f);

	public DatenbereichViewer(QuickAlignFensterMitInhalt fenster) {
		super();
		finhalt = fenster;
		table = fenster.getSeqTable();
		setBackground(Color.WHITE);
		FontStil fs = fenster.getFontStil();
		setBlockWidth(fs.baseRectSize.width);
		setBlockHeight(fs.baseRectSize.height);
		update();
	}

	public SequenceTable getTable() {
		return table;
	}

	public QuickAlignFensterMitInhalt inFenster() {
		return finhalt;
	}

	/**
	 * Rereads colours and table dimensions and drops the cache, whose mode (mixed or not) is fixed
	 * and which does not notice switch changes.
	 */
	public void update() {
		nucColors.set_nucleotide();
		aminoColors.set_amino();
		// The next readCells builds a new cache of the right mode and size.
		cache = null;
		setXmax(table.numcols());
		setYmax(table.numrows());
		repaint();
	}

	/**
	 * Reads nr x nc cells starting at row r0, column c0 into a buffer holding the residues followed
	 * by the colour indices; null if the data cannot be read.
	 */
	private byte[] readCells(int c0, int r0, int nc, int nr) {
		boolean mixed = finhalt.viewMixed();
		// The cache is rebuilt when there is none, when the request exceeds its size, or when the
		// mixed mode has changed.
		if (cache == null || nc > cacheCols || nr > cacheRows || mixed != cacheMixed) {
			// about twice the visible area, so scrolling mostly reuses the cache
			int w = Math.max(nc, Math.min(2 * (numVisibleCols() + 2), table.numcols()));
			int h = Math.max(nr, Math.min(2 * (numVisibleRows() + 2), table.numrows()));
			try {
				cache = new NGCache(table, w, h, mixed);
			} catch (NGCache.EmptyMatrix e) {
				cache = null;
				return null;
			}
			cacheCols = w;
			cacheRows = h;
			cacheMixed = mixed;
		}
		// Layout is the nr*nc residues row by row, then the nr*nc colour indices in the same
		// order. Cell (i, k) is at i*nc+k and n+i*nc+k.
		byte[] buf = new byte[2 * nr * nc];
		try {
			if (cache.load(c0, r0, nc, nr)) {
				cache.read_combined_byte_and_cx(buf, r0, c0, nr, nc);
				return buf;
			}
		} catch (NGCache.CacheAccessError e) {
			brireto.Error.error("DatenbereichViewer: cache access failed");
		}
		// After a failed load or access error the cache is dropped, so the next paint builds a new
		// one.
		cache = null;
		return null;
	}

	@Override
	void neumalen(Rectangle clp, Graphics2D g2d) {
		final int bw = getBlockWidth();
		final int bh = getBlockHeight();
		final int left = getLeft();
		final int top = getTop();
		final FontStil stil = finhalt.getFontStil();
		final int numcols = table.numcols();
		final int numrows = table.numrows();

		if (finhalt.AntialiasBases) {
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		} else {
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
			g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		}

		// visible cells, partly visible ones at the edges included
		int c0 = left + Math.max(0, clp.x) / bw;
		int c1 = Math.min(left + (clp.x + clp.width - 1) / bw, numcols - 1);
		int r0 = top + Math.max(0, clp.y) / bh;
		int r1 = Math.min(top + (clp.y + clp.height - 1) / bh, numrows - 1);
		int nc = c1 - c0 + 1;
		int nr = r1 - r0 + 1;
		// When the clip lies beyond the data or the table is empty, only the selection is drawn,
		// since a row selection can still reach into this area.
		if (nc <= 0 || nr <= 0) {
			paintSelection(g2d, clp, bw, bh, left, top);
			return;
		}

		byte[] buf = readCells(c0, r0, nc, nr);
		if (buf != null) {
			boolean amino = table.type() == SequenceTable.SQ_TYPE.AMINO;
			boolean letters = bw >= 8;
			g2d.setFont(stil.derfont);
			char[] ch = new char[1];
			int n = nr * nc;
			for (int i = 0; i < nr; i++) {
				int y = (r0 + i - top) * bh;
				for (int k = 0; k < nc; k++) {
					int x = (c0 + k - left) * bw;
					byte res = buf[i * nc + k];
					byte cx = buf[n + i * nc + k];
					ColorTable ct;
					byte code;
					// A negative index selects the amino colours whatever the table type, with its
					// absolute value as the code.
					if (cx < 0) {
						ct = aminoColors;
						code = (byte) -cx;
					} else {
						ct = amino ? aminoColors : nucColors;
						code = cx;
					}
					Color zelle, schrift;
					// Inverted tables swap the cell and letter colours.
					if (!ct.getinvertcolors()) {
						zelle = ct.getcolor(code);
						schrift = ct.gettextcolor();
					} else {
						zelle = ct.gettextcolor();
						schrift = ct.getcolor(code);
					}
					g2d.setColor(zelle);
					g2d.fillRect(x, y, bw, bh);
					// Letters are drawn only in cells at least 8 pixels wide and only for codes
					// 33..126. res - 32 therefore indexes hoffsetvalues from 1 to 94, and space is
					// never drawn.
					if (letters && res > 32 && res < 127) {
						ch[0] = (char) res;
						g2d.setColor(schrift);
						g2d.drawChars(ch, 0, 1, x + stil.hoffsetvalues[res - 32], y + stil.fvertOff);
					}
				}
			}
		}

		// Order matters: cells first, then switches and labels, with the selection on top.
		if (finhalt.showAminoSwitches) paintSwitches(g2d, r0, r1, c0, c1, bw, bh, left, top);
		if (finhalt.showLabels) paintLabels(g2d, stil, c0, r0, nc, nr, bw, bh, left, top);
		paintSelection(g2d, clp, bw, bh, left, top);
	}

	/**
	 * A switch at position p is marked in the gap before column p by a bar with a small flag, in
	 * the colour of its mode.
	 */
	private void paintSwitches(Graphics2D g2d, int r0, int r1, int c0, int c1, int bw, int bh, int left, int top) {
		for (int r = r0; r <= r1; r++) {
			AminoSwitchList as = table.getHead(r).switches;
			int y = (r - top) * bh;
			for (int k = 0; k < as.length(); k++) {
				int p = as.getSwitchPos(k);
				// The limit is c1 + 1 because a switch at p sits in the gap before column p. One
				// right after the last drawn column still shows at that column's right edge.
				if (p < c0 || p > c1 + 1) continue;
				int m = as.getSwitchMode(k);
				// Unknown modes fall back to the first colour.
				g2d.setColor(switchColors[(m >= 0 && m < switchColors.length) ? m : 0]);
				int x = (p - left) * bw;
				g2d.fillRect(x - 1, y, 2, bh);
				g2d.fillRect(x + 1, y, Math.max(2, bw / 3), Math.max(2, bh / 4));
			}
		}
	}

	/**
	 * User labels (type 1) and search hits (type 2) are drawn as translucent boxes in the label
	 * colours of the preferences; the short label text is written into the box.
	 */
	private void paintLabels(Graphics2D g2d, FontStil stil, int c0, int r0, int nc, int nr, int bw, int bh, int left,
			int top) {
		// The clip is saved here because each label with text narrows it to its box; setClip(ro)
		// restores it before the next label.
		Rectangle ro = g2d.getClipBounds();
		g2d.setFont(stil.labelfont);
		// Bereich width and height are one less than the count, so nc - 1 covers nc columns and
		// (width + 1) * bw is the pixel width.
		AlignmentLabelList.LabelIterator it = table.getAlignmentLabelList().labelIterator(new Bereich(c0, r0, nc - 1, nr - 1));
		while (it.hasNext()) {
			AlignmentLabel ll = it.next();
			Bereich b = ll.getArea();
			Rectangle r = new Rectangle((b.x - left) * bw, (b.y - top) * bh, (b.width + 1) * bw, (b.height + 1) * bh);
			g2d.setColor(ll.getType() == 2 ? BriretoPrefs.searchResultLabelColor : BriretoPrefs.labelColor);
			g2d.fillRect(r.x, r.y, r.width, r.height);
			g2d.setColor(labelFrameColor);
			// Drawing at width - 1 and height - 1 keeps the frame inside the filled box.
			g2d.drawRect(r.x, r.y, r.width - 1, r.height - 1);
			String s = ll.getLabelTextShort();
			if (s != null && s.length() > 0) {
				g2d.clip(r);
				g2d.setColor(Color.BLACK);
				g2d.drawString(s, r.x + 2, r.y + stil.fvertOff);
				g2d.setClip(ro);
			}
		}
	}

	/**
	 * Draws the selection: whole rows or blocks as a shaded box with a frame, a cursor (negative
	 * width) as an I-beam in the gap before column x. Everything stays within 3 pixels of the
	 * cells, since dragging repaints only that much around the selection.
	 */
	private void paintSelection(Graphics2D g2d, Rectangle clp, int bw, int bh, int left, int top) {
		Bereich b = table.get_auswahl();
		if (b == null) return;
		boolean moving = finhalt.isMovingHor() || finhalt.isMovingVert();
		Color frame = moving ? BriretoConstants.MoveToTextColor : BriretoConstants.SelectionRectColor;
		// Alpha 90 of 255 leaves the cells readable under the shade.
		Color shade = new Color(frame.getRed(), frame.getGreen(), frame.getBlue(), 90);
		int y = (b.y - top) * bh;
		int h = (b.height + 1) * bh;
		g2d.setStroke(zwei);
		if (b.isrow()) {
			g2d.setColor(shade);
			// A row selection spans the whole clip horizontally, even past the last column.
			g2d.fillRect(clp.x, y, clp.width, h);
			g2d.setColor(frame);
			g2d.drawLine(clp.x, y + 1, clp.x + clp.width, y + 1);
			g2d.drawLine(clp.x, y + h - 1, clp.x + clp.width, y + h - 1);
		} else if (b.width < 0) {
			int x = (b.x - left) * bw;
			// The cursor colour shows whether this component owns the focus.
			g2d.setColor(isFocusOwner() ? BriretoConstants.FocusColor : Color.BLACK);
			g2d.fillRect(x - 1, y, 2, h);
			g2d.fillRect(x - 3, y, 6, 2);
			g2d.fillRect(x - 3, y + h - 2, 6, 2);
		} else {
			int x = (b.x - left) * bw;
			int w = (b.width + 1) * bw;
			g2d.setColor(shade);
			g2d.fillRect(x, y, w, h);
			g2d.setColor(frame);
			g2d.drawRect(x + 1, y + 1, w - 2, h - 2);
		}
	}

	/**
	 * Tooltip: the text of the first label under the pointer, or null.
	 */
	@Override
	public String getToolTipText(MouseEvent e) {
		if (!finhalt.showLabels || finhalt.isMovingHor() || finhalt.isMovingVert()) return null;
		// This is the same pixel-to-cell mapping as painting: x 37, bw 10 and left 5 give column
		// 8.
		int h = getLeft() + e.getX() / getBlockWidth();
		int v = getTop() + e.getY() / getBlockHeight();
		AlignmentLabelList.LabelIterator it = table.getAlignmentLabelList().labelIterator(new Bereich(h, v, 0, 0));
		return it.hasNext() ? it.next().getLabelText() : null;
	}
}
