/*
 * Wraps one scroll client with a rule above it, a horizontal scrollbar below and an optional
 * vertical scrollbar on the left or right, and keeps the bars, client and rule in step. The
 * horizontal bar scrolls the client and rule directly, while the vertical bar hands its value to
 * the owning MultiSplitRow so every pane in the row moves together. Moves from code set a bar's
 * value with locked set, so the bar listeners skip the event, and then read the value back so the
 * bar's clamping also bounds the client. Bar ranges are recomputed from the client's visible size
 * on every paint, and focus on the client is reported to the rule and the row.
 */
package brireto.alignment.multisplitpane;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;

import brireto.alignment.Bereich;

public class NGScrollPane extends JComponent {
	private static final long serialVersionUID = 1L;
	private AbstractNGScrollClient dPane;
	private AbstractNGScrollClient therule;
	/**
	 * Reference to this pane, used by the repaint calls.
	 */
	private JComponent icke;
	private JScrollBar sb; // Horizontal
	private JScrollBar vsb = null; // Vertical
	private MultiSplitRow calledBy;
	/**
	 * While true, both bar listeners ignore value changes, so a value set from code is not applied
	 * twice or sent back to the row.
	 */
	private boolean locked = false;
	public String ident;
	
	/**
	 * Positions for the vertical bar; SCROLLBAR_NONE leaves vsb null.
	 */
	public static final int SCROLLBAR_RIGHT = 0, SCROLLBAR_LEFT = 1, SCROLLBAR_NONE = 2;
	
	
	public NGScrollPane(final AbstractNGScrollClient pane, final AbstractNGScrollClient rule, final MultiSplitRow cb,
			final int vsbpos, final String iden) {
		
		ident = iden;
		calledBy = cb;
		icke = this;
		
		setDoubleBuffered(false);
		setLayout(new BorderLayout());
		
		JPanel inner = new JPanel(new BorderLayout());
		
		dPane = pane;
		inner.add(dPane, BorderLayout.CENTER);
		
		therule = rule;
		// The rule starts with the client's current maximum and block width so its column marks
		// line up with the body.
		therule.setXmax(dPane.getXmax());
		therule.setBlockWidth(dPane.getBlockWidth());
		inner.add(therule, BorderLayout.NORTH);
		
		sb = new JScrollBar(JScrollBar.HORIZONTAL);
		sb.setBlockIncrement(11);
		sb.addAdjustmentListener(new AdjustmentListener() {
			public void adjustmentValueChanged(AdjustmentEvent e) {
				if (locked) return;
				JScrollBar bb = (JScrollBar) e.getSource();
				int val = bb.getValue();
				
				therule.hscrollto(val);
				dPane.hscrollto(val);
			}
		});
		sb.setFocusable(false);
		inner.add(sb, BorderLayout.SOUTH);
		add(inner, BorderLayout.CENTER);
		
		if (vsbpos != SCROLLBAR_NONE) {
			vsb = new JScrollBar(JScrollBar.VERTICAL);
			vsb.addAdjustmentListener(new AdjustmentListener() {
				public void adjustmentValueChanged(AdjustmentEvent e) {
					if (locked) return;
					JScrollBar bb = (JScrollBar) e.getSource();
					int val = bb.getValue();
					
					// The value goes through the row rather than only this client, so all panes in
					// the row take the same top row.
					calledBy.scrolltoTopValue(val);
					
				}
			});
			if (vsbpos == SCROLLBAR_LEFT)
				add(vsb, BorderLayout.WEST);
			else
				add(vsb, BorderLayout.EAST);
			vsb.setFocusable(false);
		}
		
		therule.addMouseListener(new claimFocusHandler());
		
		dPane.addFocusListener(new MyFocusListener());
		
	}
	
	
	@Override
	public void paint(Graphics g) {
		// Extent is one less than the visible columns, and the value is clamped to 0..max-extent;
		// 40 visible columns and max 100 give extent 39, a value of at most 61 and a page step of
		// 38. The bar is disabled when everything fits.
		int extent = dPane.numVisibleCols() - 1;
		int max = dPane.getXmax();
		
		sb.setEnabled(extent < max);
		int value = Math.max(0, Math.min(sb.getValue(), max - extent));
		sb.setValues(value, extent, 0, max);
		
		sb.setBlockIncrement(extent - 1);
		
		// vertikale Bildlaufleiste aktualisieren
		
		if (vsb != null) {
			extent = dPane.numVisibleRows() - 1;
			max = dPane.getYmax();
			
			vsb.setEnabled(extent < max);
			value = Math.max(0, Math.min(vsb.getValue(), max - extent));
			vsb.setValues(value, extent, 0, max);
			
			vsb.setBlockIncrement(extent - 1);
		}
		
		super.paint(g);
	}
	
	
	public Object getBodyClient() {
		return dPane;
	}
	
	
	public Object getRuleClient() {
		return therule;
	}
	
	
	public int getTopValue() {
		return dPane.getTop();
	}
	
	
	public int getLeftValue() {
		return dPane.getLeft();
	}
	
	
	public void setLeftValue(int l, boolean paint) {
		locked = true;
		sb.setValue(l);
		locked = false;
		// Reading the value back gives what the bar clamped, so a negative or too large column is
		// limited to the bar's range before it reaches client and rule.
		l = sb.getValue();
		dPane.setLeftValue(l);
		therule.setLeftValue(l);
		if (paint) icke.repaint();
	}
	
	
	/**
	 * Needs a pane built with a vertical bar; the top row passed on is the bar's value after
	 * clamping.
	 */
	public void gotoTopValue(int baserow, boolean paint) {
		locked = true;
		vsb.setValue(baserow);
		locked = false;
		dPane.setTopValue(vsb.getValue());
		if (paint) icke.repaint();
	}
	
	
	/**
	 * Unlike gotoTopValue, the client moves through vscrollto, and locked stays set until that
	 * call returns.
	 */
	public void scrolltoTopValue(int baserow) {
		locked = true;
		vsb.setValue(baserow);
		baserow = vsb.getValue();
		dPane.vscrollto(baserow);
		locked = false;
	}
	
	
	public void setYmax(int ym) {
		// vsb is null for SCROLLBAR_NONE; the client still gets the maximum.
		locked = true;
		dPane.setYmax(ym);
		if (vsb != null) vsb.setMaximum(ym);
		locked = false;
	}
	
	
	public void setXmax(int xm) {
		// Client and rule share the same maximum so the rule spans the same columns as the body.
		dPane.setXmax(xm);
		therule.setXmax(xm);
		sb.setVisible(false);
		sb.setMaximum(xm);
		sb.setVisible(true);
	}
	
	
	public void setBlockWidth(int w) {
		dPane.setBlockWidth(w);
		therule.setBlockWidth(w);
	}
	
	
	public void setBlockHeight(int h) {
		// Only the body takes the height; the rule needs just the block width.
		dPane.setBlockHeight(h);
	}
	
	
	/**
	 * A negative align puts pos at the left edge, a positive one at the right edge; zero centres it.
	 * For example, 40 visible columns and pos 100 give left 80 when centred and 61 at the right edge.
	 */
	public void scrollto_hor(int pos, int align) {
		int pp;
		if (align < 0) {
			pp = pos;
		} else if (align > 0) {
			pp = pos - dPane.numVisibleCols() + 1;
		} else {
			pp = pos - dPane.numVisibleCols() / 2;
		}
		setLeftValue(pp, true);
	}
	
	
	public void scrollto_hor_lazy(int pos, boolean paint) {
		// Scrolls only when pos is not strictly between the left column and left plus visible
		// columns minus one. With left 10 and 40 visible columns, positions 11 to 48 stay put,
		// while 49 centres to left 29.
		if (pos > dPane.getLeft() && pos < (dPane.getLeft() + dPane.numVisibleCols() - 1)) return;
		pos = pos - dPane.numVisibleCols() / 2;
		setLeftValue(pos, paint);
	}
	
	
	/**
	 * Same alignment rule as scrollto_hor, but applied through the row so all panes move; 20
	 * visible rows and pos 50 give top 31 for a positive align and 40 for zero.
	 */
	public void scrollto_vert(int pos, int align) {
		int pp;
		if (align < 0) {
			pp = pos;
		} else if (align > 0) {
			pp = pos - dPane.numVisibleRows() + 1;
		} else {
			pp = pos - dPane.numVisibleRows() / 2;
		}
		calledBy.gotoRowFullrepaint(pp);
	}
	
	
	public void scrollto_vert_lazy(int pos) {
		// Same test on rows; when it scrolls, it centres pos through the row.
		if (pos > dPane.getTop() && pos < (dPane.getTop() + dPane.numVisibleRows() - 1)) return;
		pos = pos - dPane.numVisibleRows() / 2;
		calledBy.gotoRowFullrepaint(pos);
	}
	
	
	public void scrolltoBereichLazy(Bereich b) {
		// An area counts as visible in a direction when its start, or the position one past its
		// end, lies in the visible range.
		boolean vertvis = (b.y >= dPane.getTop() && b.y < (dPane.getTop() + dPane.numVisibleRows()))
				|| (((b.y + b.height + 1) >= dPane.getTop()) && (b.y + b.height + 1 < (dPane.getTop() + dPane
						.numVisibleRows())));
		boolean horvis = (b.x >= dPane.getLeft() && b.x < (dPane.getLeft() + dPane.numVisibleCols()))
				|| (((b.x + b.width + 1) >= dPane.getLeft()) && (b.x + b.width + 1 < (dPane.getLeft() + dPane
						.numVisibleCols())));
		
		// Whole-row areas only need to be visible vertically; other areas need both directions.
		if (b.isrow()) {
			if (vertvis) return;
		} else {
			if (horvis && vertvis) return;
		}
		
		if (!b.isrow()) {
			if (!horvis) {
				if ((b.x + b.width + 1) < dPane.getLeft())
					setLeftValue(b.x - b.width - 1, false); // Block nach links von Anfang verschieben
				else
					setLeftValue(b.x - dPane.numVisibleCols() + 1, false); // Block nach rechts von Ende verschieben
			}
		}
		
		// With top 100, 30 visible rows and an area at y 200 with height 2, the area is not
		// visible, so the rows move to 200-30+1=171 and row 200 becomes the last visible row.
		if (!vertvis) {
			if ((b.y + b.height) < dPane.getTop())
				calledBy.gotoRowNorepaint(b.y - b.height); // Block nach oben
			else
				calledBy.gotoRowNorepaint(b.y - dPane.numVisibleRows() + 1); // Block nach unten
		}
		
		// The moves above are done without painting, and the whole row is repainted once here.
		calledBy.repaint(); // Neu Darstellen
		
	}
	
	
	
	
	
	/**
	 * Clicks on the rule hand focus to the body client.
	 */
	private class claimFocusHandler implements MouseListener {
		
		public void mouseClicked(MouseEvent e) {
			if (!dPane.isFocusOwner()) dPane.requestFocusInWindow();
		}
		
		
		public void mouseEntered(MouseEvent e) {
		}
		
		
		public void mouseExited(MouseEvent e) {
		}
		
		
		public void mousePressed(MouseEvent e) {
		}
		
		
		public void mouseReleased(MouseEvent e) {
		}
		
	}
	
	private class MyFocusListener implements FocusListener {
		
		/**
		 * Highlights the rule and makes this pane the row's scroll target through its ident.
		 */
		public void focusGained(FocusEvent e) {
			therule.setWeHaveFocus(true);
			therule.repaint();
			calledBy.setLastFocused(ident);
		}
		
		
		public void focusLost(FocusEvent e) {
			therule.setWeHaveFocus(false);
			therule.repaint();
		}
		
	}
	
	
}
// brireto.alignment.multisplitpane.NGScrollPane
