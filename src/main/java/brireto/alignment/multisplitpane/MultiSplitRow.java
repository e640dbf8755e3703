/*
 * Builds one row of the alignment view out of three NGScrollPanes. A header column sits on the
 * left, and two views of the same sequence table sit side by side in a split pane, both sized to
 * the table's columns and rows. Vertical movement is applied to every pane in ob, so rows stay
 * aligned across all three, while each pane keeps its own horizontal position. lastfocuseddata
 * records which data pane receives column, row, area and label scroll requests. The panes set it
 * through setLastFocused when their body gains focus, and the divider listener moves it off a pane
 * the divider has collapsed.
 */
package brireto.alignment.multisplitpane;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import brireto.alignment.Bereich;
import brireto.alignment.FontStil;
import brireto.alignment.QuickAlignFensterMitInhalt;
import brireto.alignment.data.SequenceTable;
import brireto.sets.AlignmentLabel;

public class MultiSplitRow extends JPanel implements MouseWheelListener {
	private static final long serialVersionUID = 1L;
	
	
	/**
	 * Number of entries in ob that the row-wide scroll loops visit; it matches the array length
	 * and the three pane index constants.
	 */
	final int nobs = 3;
	
	
	private JSplitPane seqSplit;
	
	
	private NGScrollPane[] ob = new NGScrollPane[3];
	/**
	 * Data pane addressed by the scrolltoBereich, scrolltoCol, scrolltoRow and scrolltoLabel
	 * calls; it starts as the left pane and is never the header pane, since setLastFocused maps
	 * every id but "rechts" to the left pane.
	 */
	private NGScrollPane lastfocuseddata;
	
	private QuickAlignFensterMitInhalt fin;
	
	
	/**
	 * Shared with the header viewer and the header rule; its gesamtbreite, refreshed by update(),
	 * is the header pane's horizontal maximum.
	 */
	private HeaderColumnInfo hinf;
	
	
	/**
	 * Constructs a new <code>MultiSplitRow</code>, i.e a JPanel with the following components:
	 * Header column, left part of data, right part of data.
	 * The left part of data initially holds the focus.
	 * Switches the last focused data part when the divider hides it.
	 * 
	 */
	public MultiSplitRow(QuickAlignFensterMitInhalt f) {
		super(new BorderLayout());
		fin = f;
		
		final SequenceTable table = fin.getSeqTable();
		
		hinf = new HeaderColumnInfo(fin);
		HeaderbereichViewer hbv = new HeaderbereichViewer(hinf);
		ob[HEADERPART] = new NGScrollPane(hbv, new HeaderRule(hinf), this, NGScrollPane.SCROLLBAR_LEFT, "head");
		// The viewer learns its scroll pane only after that pane is built, because the pane's
		// constructor takes the viewer.
		hbv.setParentScrollPane(ob[HEADERPART]);
		
		ob[HEADERPART].setXmax(hinf.gesamtbreite);
		ob[HEADERPART].setYmax(table.numrows());
		
		DatenbereichViewerEditable dv = new DatenbereichViewerEditable(fin);
		SmartRule kopfl = new SmartRule(fin);
		ob[DATAPARTLINKS] = new NGScrollPane(dv, kopfl, this, NGScrollPane.SCROLLBAR_RIGHT, "links");
		dv.setParentScrollPane(ob[DATAPARTLINKS]);
		
		ob[DATAPARTLINKS].setXmax(table.numcols());
		ob[DATAPARTLINKS].setYmax(table.numrows());
		
		dv = new DatenbereichViewerEditable(fin);
		SmartRule kopfr = new SmartRule(fin);
		ob[DATAPARTRECHTS] = new NGScrollPane(dv, kopfr, this, NGScrollPane.SCROLLBAR_RIGHT, "rechts");
		dv.setParentScrollPane(ob[DATAPARTRECHTS]);
		
		ob[DATAPARTRECHTS].setXmax(table.numcols());
		ob[DATAPARTRECHTS].setYmax(table.numrows());
		
		seqSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, ob[DATAPARTLINKS], ob[DATAPARTRECHTS]);
		seqSplit.setDividerSize(8);
		seqSplit.setBorder(BorderFactory.createEmptyBorder());
		seqSplit.setOneTouchExpandable(true);
		seqSplit.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				// Collapsing a side moves the divider to 0 or to width minus divider size; if that
				// hidden side was the focused data pane, later scroll requests go to the visible
				// one.
				if (e.getPropertyName().equals("dividerLocation")) {
					JSplitPane jsp = (JSplitPane) e.getSource();
					int maxw = jsp.getWidth() - jsp.getDividerSize();
					int pos = jsp.getDividerLocation();
					if (pos <= 0) {
						if (lastfocuseddata == ob[DATAPARTLINKS])
							setLastFocused("rechts");
					} else if (pos >= maxw) {
						if (lastfocuseddata == ob[DATAPARTRECHTS])
							setLastFocused("links");
					}
				}
			}
		});
		
		
		JSplitPane bSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, ob[HEADERPART], seqSplit);
		bSplit.setDividerSize(6);
		bSplit.setFocusCycleRoot(true);
		add(bSplit);
		bSplit.revalidate();
		
		addMouseWheelListener(this);
		
		((JPanel) ob[DATAPARTLINKS].getBodyClient()).requestFocusInWindow();
		lastfocuseddata = ob[DATAPARTLINKS];
	}
	
	
	/**
	 * The split is laid out at once: a resize before its next layout would put the divider back
	 * where it was.
	 */
	public void setDividerLocation(double f) {
		seqSplit.setDividerLocation(f);
		seqSplit.validate();
	}
	
	
	public void scrolltoTopValue(final int row) {
		for (int j = 0; j < nobs; j++) {
			if (ob[j] != null) {
				ob[j].scrolltoTopValue(row);
			}
		}
	}
	
	
	public void gotoRowFullrepaint(int row) {
		gotoRowNorepaint(row);
		repaint();
	}
	
	
	public void gotoRowNorepaint(int row) {
		for (int j = 0; j < nobs; j++) {
			if (ob[j] != null) {
				ob[j].gotoTopValue(row, false);
			}
		}
	}
	
	/*
	 * Mit gedrückter Strg-Taste ändert das Mausrad die Schriftgröße, sonst scrollt es die Zeilen.
	 */
	public void mouseWheelMoved(MouseWheelEvent mwe) {
		// Wheel units are signed, negative when the wheel is turned up or away from the user.
		int u = mwe.getUnitsToScroll();
		if (mwe.isControlDown()) {
			int curs = fin.getFontStil().get_stilindex();
			// Wheel up lowers the size index by one and wheel down raises it; the new block sizes
			// are then pushed into all panes.
			fin.groessenauswahl.setIndex(u < 0 ? curs - 1 : curs + 1);
			
			updateBlockSize();
		} else {
			// All panes follow the left data pane's top row plus the wheel units, so top 10 and 3
			// units give row 13 everywhere; the right pane's own top is not consulted.
			scrolltoTopValue(ob[DATAPARTLINKS].getTopValue() + u);
		}
		
	}
	
	
	public void setXmax(int xm, int which) {
		// Indexes other than the three pane constants are ignored.
		if (which != HEADERPART && which != DATAPARTLINKS && which != DATAPARTRECHTS) {
			return;
		}
		ob[which].setXmax(xm);
	}
	

	public void updateBlockSize() {
      // The header gets only a block height, since its width comes from hinf.gesamtbreite; the two
      // data panes take both cell dimensions from the font style's base rectangle.
      hinf.update();
      final FontStil fs = fin.getFontStil();
      ob[HEADERPART].setXmax(hinf.gesamtbreite);
      ob[HEADERPART].setBlockHeight(fs.baseRectSize.height);
      ob[DATAPARTLINKS].setBlockHeight(fs.baseRectSize.height);
      ob[DATAPARTLINKS].setBlockWidth(fs.baseRectSize.width);
      ob[DATAPARTRECHTS].setBlockHeight(fs.baseRectSize.height);
      ob[DATAPARTRECHTS].setBlockWidth(fs.baseRectSize.width);
      repaint();
   }
	

	public void updateTextArea() {
		hinf.update();
		setXmax(hinf.gesamtbreite, HEADERPART);
	}
	
	
	public void repaintSequences() {
		seqSplit.repaint();
	}
	
	
	public void repaintHeader() {
		ob[HEADERPART].repaint();
	}
	
	
	public void updateAfterMatrixDimChange() {
		// After a change in the table's row or column count, the header width is recomputed and
		// every pane's maxima are reset to the new table size before repainting.
		hinf.update();
		ob[HEADERPART].setXmax(hinf.gesamtbreite);
		
		final SequenceTable tbl = fin.getSeqTable();
		ob[HEADERPART].setYmax(tbl.numrows());
		
		ob[DATAPARTLINKS].setXmax(tbl.numcols());
		ob[DATAPARTLINKS].setYmax(tbl.numrows());
		
		ob[DATAPARTRECHTS].setXmax(tbl.numcols());
		ob[DATAPARTRECHTS].setYmax(tbl.numrows());
		
		repaint();
	}
	
	
	/**
	 * Revalidates the three rules before repainting them; the casts assume the rule classes
	 * installed by the constructor.
	 */
	public void updateAfterCharsetListChange() {
		((SmartRule) ob[DATAPARTLINKS].getRuleClient()).revalidate();
		((SmartRule) ob[DATAPARTRECHTS].getRuleClient()).revalidate();
		((HeaderRule) ob[HEADERPART].getRuleClient()).revalidate();
		((SmartRule) ob[DATAPARTLINKS].getRuleClient()).repaint();
		((SmartRule) ob[DATAPARTRECHTS].getRuleClient()).repaint();
		((HeaderRule) ob[HEADERPART].getRuleClient()).repaint();
	}
	
	
	/**
	 * Sets focus to one of the three panes.
	 * 
	 * @param which The pane to get the focus
	 */
	public void setFocusTo(int which) {
		if (which != HEADERPART && which != DATAPARTLINKS && which != DATAPARTRECHTS) {
			return;
		}
		ob[which].requestFocusInWindow();
	}
	
	
	final public static int HEADERPART = 0;
	final public static int DATAPARTLINKS = 1;
	final public static int DATAPARTRECHTS = 2;
	
	
	public Point getTopLeft(int which) {
		// Returns null for any other index; otherwise x is that pane's left value and y its top
		// value.
		if (which != HEADERPART && which != DATAPARTLINKS && which != DATAPARTRECHTS) {
			return null;
		}
		Point p = new Point();
		p.x = ob[which].getLeftValue();
		p.y = ob[which].getTopValue();
		return p;
	}
	
	
	public void update() {
		((DatenbereichViewer) ob[DATAPARTLINKS].getBodyClient()).update();
		((DatenbereichViewer) ob[DATAPARTRECHTS].getBodyClient()).update();
		repaintSequences();
	}
	
	
	public void updateMode(int mode) {
		// Mode 0 detaches the edit handler from both data viewers; any other mode attaches it.
		if (mode == 0) {
			((DatenbereichViewerEditable) ob[DATAPARTLINKS].getBodyClient()).remove_edit_handler();
			((DatenbereichViewerEditable) ob[DATAPARTRECHTS].getBodyClient()).remove_edit_handler();
		} else {
			((DatenbereichViewerEditable) ob[DATAPARTLINKS].getBodyClient()).add_edit_handler();
			((DatenbereichViewerEditable) ob[DATAPARTRECHTS].getBodyClient()).add_edit_handler();
		}
	}
	
	
	public void scrolltoNextLabel(int labeltype) {
		AlignmentLabel lb;
		// Asks the label list for its current label until one has the wanted type; a null answer
		// ends the search without scrolling.
		do {
			lb = fin.getSeqTable().getAlignmentLabelList().getcurrent();
			if (lb == null) return;
		} while (lb.getType() != labeltype);
		scrolltoLabel(lb);
	}
	
	
	public void scrolltoBereich(Bereich b) {
		// Area, column and row requests go only to the last focused data pane; their vertical
		// moves still reach every pane through gotoRowFullrepaint or gotoRowNorepaint.
		lastfocuseddata.scrolltoBereichLazy(b);
	}
	
	
	public void scrolltoCol(int n) {
		lastfocuseddata.scrollto_hor(n, -1);
	}
	
	
	public void scrolltoRow(int n) {
		lastfocuseddata.scrollto_vert(n, -1);
	}
	
	
	public void scrolltoLabel(AlignmentLabel ll1) {
		Bereich b = ll1.getArea();
		// Selects the label's area, then puts the column before its x at the left of the focused
		// pane and the row before its y at the top of every pane; an area at x 5, y 3 gives left 4
		// and top 2.
		fin.getSeqTable().set_auswahl(b);
		lastfocuseddata.setLeftValue(b.x - 1, true);
		gotoRowFullrepaint(b.y - 1);
		fin.displaySelection();
	}
	
	
	public void setLastFocused(final String id) {
		// Any id other than "rechts", including the header pane's "head", selects the left data
		// pane.
		if ("rechts".equals(id))
			lastfocuseddata = ob[DATAPARTRECHTS];
		else
			lastfocuseddata = ob[DATAPARTLINKS];
	}
	
	
}
// brireto.alignment.multisplitpane.MultiSplitRow
