package brireto.dialogs;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

/**
 * Monospaced text console for the output of external programs. addline may be called from any
 * thread. The text is treated like a terminal stream: '\n' ends a line, '\r' returns to the start
 * of the current line so that the next text replaces it. The preferred size grows with the text,
 * and a console in a scroll pane follows its last line.
 */
public class SimpleConsole extends JPanel {

	private static final long serialVersionUID = 1L;
	private static final int RAND = 4;
	private Vector<String> zeilen = new Vector<String>();
	private StringBuilder aktuell = new StringBuilder();
	private boolean zeilenanfang = false;
	/**
	 * Coalesces scroll requests, so at most one scroller normally waits on the event thread
	 * however often addline runs. The check is outside the lock, so two threads may each queue
	 * one, which only scrolls twice.
	 */
	private volatile boolean scrollen = false;

	private Runnable scroller = new Runnable() {
		public void run() {
			// Cleared before the work, so text added while this runs queues another scroll instead
			// of being left unshown.
			scrollen = false;
			Container p = getParent();
			if (p instanceof JViewport && p.getParent() != null) {
				// The console and its scroll pane are laid out first, so the preferred height
				// already counts the new lines when the bottom row is scrolled to.
				revalidate();
				p.getParent().validate();
				scrollRectToVisible(new Rectangle(0, getPreferredSize().height - 1, 1, 1));
			}
		}
	};

	public SimpleConsole() {
		setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		setBackground(Color.WHITE);
		setForeground(Color.BLACK);
	}

	public void addline(String s) {
		if (s == null) return;
		synchronized (this) {
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == '\n') {
					zeilen.add(aktuell.toString());
					aktuell.setLength(0);
					zeilenanfang = false;
				} else if (c == '\r') {
					zeilenanfang = true;
				} else {
					// A '\r' clears the line only when a printable char follows. "50%\r60%" leaves
					// "60%", while "abc\r\n" keeps "abc".
					if (zeilenanfang) aktuell.setLength(0);
					zeilenanfang = false;
					aktuell.append(c);
				}
			}
		}
		if (!scrollen) {
			scrollen = true;
			SwingUtilities.invokeLater(scroller);
		}
	}

	/** The finished lines plus the current one. */
	private synchronized String[] getZeilen() {
		// One slot longer than zeilen, for the current line set below.
		String[] z = zeilen.toArray(new String[zeilen.size() + 1]);
		z[z.length - 1] = aktuell.toString();
		return z;
	}

	public Dimension getPreferredSize() {
		FontMetrics fm = getFontMetrics(getFont());
		String[] z = getZeilen();
		int w = 0;
		for (String s : z) w = Math.max(w, fm.stringWidth(s));
		return new Dimension(w + 2 * RAND, z.length * fm.getHeight() + 2 * RAND);
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		FontMetrics fm = g.getFontMetrics(getFont());
		g.setFont(getFont());
		g.setColor(getForeground());
		String[] z = getZeilen();
		int h = fm.getHeight();
		Rectangle clip = g.getClipBounds();
		int von = 0, bis = z.length;
		if (clip != null) {
			// Rows hit by the clip. With h = 15 and clip.y = 34, drawing starts at row (34 - 4) /
			// 15 = 2.
			von = Math.max(0, (clip.y - RAND) / h);
			bis = Math.min(z.length, (clip.y + clip.height - RAND) / h + 1);
		}
		for (int i = von; i < bis; i++) {
			g.drawString(z[i], RAND, RAND + i * h + fm.getAscent());
		}
	}
}
