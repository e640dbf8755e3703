package brireto.alignment.multisplitpane;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.ToolTipManager;

import brireto.BriretoConstants;

/**
 * Client area of an NGScrollPane. The area is divided into blocks of blockWidth x blockHeight
 * pixels; left and top are the first visible column and row in block units. Subclasses paint
 * the visible part in neumalen.
 */
public abstract class AbstractNGScrollClient extends JPanel {
	private static final long serialVersionUID = 1L;

	private int left = 0, top = 0;
	private int blockWidth = 1, blockHeight = 1;
	private int xmax = 0, ymax = 0;

	/** true while the body of the owning pane has the keyboard focus (used by rules) */
	protected boolean wehavefocus = false;

	public AbstractNGScrollClient() {
		super();
		setOpaque(true);
		setDoubleBuffered(BriretoConstants.dbuf);
		ToolTipManager.sharedInstance().registerComponent(this);
	}

	/**
	 * Paints the part of the client inside clp (component pixels).
	 */
	abstract void neumalen(Rectangle clp, Graphics2D g2d);

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Rectangle clp = g.getClipBounds();
		// getClipBounds returns null when no clip is set, and then the whole component is painted.
		if (clp == null) clp = new Rectangle(0, 0, getWidth(), getHeight());
		// neumalen draws on a copy, so its rendering hints, font, stroke and clip do not stay on
		// the caller's Graphics. The finally block disposes the copy even if painting throws.
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			neumalen(clp, g2);
		} finally {
			g2.dispose();
		}
	}

	public int getLeft() {
		return left;
	}

	public int getTop() {
		return top;
	}

	/** Sets the first visible column without repainting. */
	public void setLeftValue(int v) {
		// Only the lower bound is enforced: a negative value becomes 0, and xmax is not checked
		// here.
		left = Math.max(0, v);
	}

	/** Sets the first visible row without repainting. */
	public void setTopValue(int v) {
		top = Math.max(0, v);
	}

	public void hscrollto(int v) {
		setLeftValue(v);
		repaint();
	}

	public void vscrollto(int v) {
		setTopValue(v);
		repaint();
	}

	public int getBlockWidth() {
		return blockWidth;
	}

	public int getBlockHeight() {
		return blockHeight;
	}

	public void setBlockWidth(int v) {
		// Block sizes are kept at least 1, because every pixel-to-cell conversion divides by them.
		blockWidth = Math.max(1, v);
	}

	public void setBlockHeight(int v) {
		blockHeight = Math.max(1, v);
	}

	public int getXmax() {
		return xmax;
	}

	public int getYmax() {
		return ymax;
	}

	/** The first row is always row 0. */
	public int getYmin() {
		return 0;
	}

	public void setXmax(int v) {
		xmax = v;
	}

	public void setYmax(int v) {
		ymax = v;
	}

	/** Number of fully visible columns, at least 1. */
	public int numVisibleCols() {
		// Partial columns do not count: a width of 25 with blockWidth 10 gives 2.
		return Math.max(1, getWidth() / blockWidth);
	}

	/** Number of fully visible rows, at least 1. */
	public int numVisibleRows() {
		return Math.max(1, getHeight() / blockHeight);
	}

	public void setWeHaveFocus(boolean b) {
		wehavefocus = b;
	}
}
