/*
 * A borderless window that pops up a chooser of the short texts of the type-1 labels from the
 * alignment window's label list. The constructor gathers those names and shows either a notice
 * that closes itself after two seconds or a theMenu panel, then packs, positions and shows the
 * frame. theMenu draws a fisheye list: a band of full-size rows, with rows above and below drawn
 * in ever smaller fonts, and mouse movement scrolls or highlights. A single click sends the
 * highlighted index to performAction, which scrolls the alignment to that label; a double click,
 * deactivation or iconifying closes the window through a zero-delay timer.
 */
package brireto;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.event.MouseInputAdapter;

import brireto.alignment.QuickAlignFensterMitInhalt;
import brireto.sets.AlignmentLabel;
import brireto.sets.AlignmentLabelList;

/**
 * Kontextmenu zum Auswählen eines Labels
 *
 */
public class LongLabelMenu extends JFrame
	implements ComponentListener, WindowListener
{
	private static final long serialVersionUID = 1L;

	private theMenu menu = null;

	private AlignmentLabelList al;

	private QuickAlignFensterMitInhalt fin;

	public LongLabelMenu(int x, int y, QuickAlignFensterMitInhalt f)
	{
		super("Label");
		super.setUndecorated(true);
		fin = f;
		// performAction walks this same list again with the same type-1 filter, so a menu index
		// only matches its label while the list's order and contents stay unchanged.
		al = fin.getSeqTable().getAlignmentLabelList();
		{
			LinkedList<String> namen1 = new LinkedList<String>();
			AlignmentLabelList.LabelIterator lit = al.labelIterator(null);
			while(lit.hasNext())
			{
				AlignmentLabel thel = lit.next();
				if(thel.getType() == 1)
					namen1.add(thel.getLabelTextShort());
			}

			// theMenu reaches the names by position, so the list is copied into an array.
			String[] namen = new String[namen1.size()];
			int i = 0;
			for(String sx : namen1)
			{
				namen[i]=sx;
				++i;
			}

			if(namen1.isEmpty())
			{
				JPanel higr = new JPanel();
				higr.setPreferredSize(new Dimension(200,150));
				higr.setBackground(Color.WHITE);
				JLabel jl = new JLabel("<HTML><font color=\"#3c408f\">No Labels defined</font></HTML>");
				higr.add(jl);
				higr.setBorder(BorderFactory.createLineBorder(Color.BLACK));
				setContentPane(higr);

				// menu stays null on this path, so initiatekill does nothing here; this timer
				// calls killmich directly after 2000 ms.
				Timer killtimer = new Timer(2000, new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						killmich();
					}
				});
				killtimer.setRepeats(false);
				killtimer.start();
			}
			else
			{
				menu = new theMenu(namen);
				setContentPane(menu);
			}
		}

		pack();
		setLocation(x, y);
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		addComponentListener(this);
		addWindowListener(this);
		setVisible(true);
	}

	/**
	 * Counts only type-1 labels, in the same order the constructor used, until the count equals
	 * index, then scrolls to that label. An index of -1 (nothing highlighted) or one past the last
	 * label matches nothing, so nothing happens.
	 */
	private void performAction(int index)
	{
		LinkedList<String> namen1 = new LinkedList<String>();
		AlignmentLabelList.LabelIterator lit = al.labelIterator(null);
		int iter = 0;
		while(lit.hasNext())
		{
			AlignmentLabel thel = lit.next();
			if(thel.getType() == 1)
			{
				namen1.add(thel.getLabelTextShort());
				if(iter == index)
				{
					fin.getMultiSplitRow().scrolltoLabel(thel);
					break;
				}
				iter++;
			}
		}
	}

	/**
	 * The zero-delay timer moves disposal to a later event-dispatch pass. The menu != null check
	 * makes repeated triggers, such as a double click followed by deactivation, dispose only once.
	 */
	private void initiatekill()
	{
		Timer killtimer = new Timer(0, new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if(menu != null)
					killmich();
			}
		});
		killtimer.setRepeats(false);
		killtimer.start();
	}

	protected void killmich()
	{
		// Clearing menu turns later initiatekill timers and resize events into no-ops.
		menu = null;
		dispose();
	}

	protected class theMenu extends JPanel
	{
		private static final long serialVersionUID = 1L;

		/**
		 * Panel bounds inset by 8 px at top and bottom, set by adjust.
		 */
		protected Rectangle Rahmen;

		/**
		 * Index of the first full-size row; visible counts the full-size rows.
		 */
		private int first;

		private int visible;

		private final int fsize = 12;

		Font[] fnt;

		private int selected = -1;

		private float listHeight;

		/**
		 * Pixel distance from Rahmen.y down to the top of the full-size band.
		 */
		private float scrollOffset;

		private String[] list;

		private Color farbe;

		public theMenu(String[] lst)
		{
			super();
			list = lst;
			setBackground(Color.WHITE);
			MenuMouseListener mml = new MenuMouseListener();
			addMouseListener(mml);
			addMouseMotionListener(mml);
			Rahmen = new Rectangle();
			setMinimumSize(new Dimension(50, 20));
			farbe = new Color(175, 231, 110);
			// fnt[i] has size i+1, so painting picks fnt[round(fr)-1] for a row of height fr.
			fnt = new Font[fsize];
			for(int i = 0; i < fsize; ++i)
				fnt[i] = new Font("Helvetica", Font.PLAIN, i + 1);

			// 20 names give 270 px; 60 names give 750, clamped to 600; 5 names give 90, raised to
			// 150.
			int h = list.length * fsize + 30;
			if(h > 600)
				h = 600;
			else if(h < 150)
				h = 150;
			setPreferredSize(new Dimension(200, h));
		}

		/**
		 * Runs when the frame is shown or resized. If every row fits, the band uses the whole
		 * inner height; otherwise it gets 60% and the rest holds shrunken rows. Example: height
		 * 600 gives Rahmen.height 584; with 60 names, 584/12 = 48 is not above 60, so listHeight
		 * is 350, visible is 29 and listHeight becomes 348. The scroll position goes back to the
		 * top.
		 */
		private void adjust()
		{
			getBounds(Rahmen);
			Rahmen.y += 8;
			Rahmen.height -= 16;
			if(Rahmen.height / fsize > list.length)
				listHeight = Rahmen.height;
			else
				listHeight = (int) (Rahmen.height * 0.6);
			visible = Math.min(list.length, (int) Math.floor(listHeight / fsize));
			listHeight = visible * fsize;
			first = 0;
			scrollOffset = 0;
		}

		@Override
		protected void paintComponent(Graphics g)
		{
			super.paintComponent(g);
			Graphics2D g2 = (Graphics2D) g.create();
			Rectangle clip = g2.getClipBounds();
			try
			{
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON);
				g2.setColor(farbe);
				if(selected >= 0)
					g2.fillRect(0, (int) (Rahmen.y + scrollOffset + (selected - first)
							* fsize), Rahmen.width - 1, fsize);
				g2.setColor(Color.GRAY);
				g2.fillRect(0, (int) (Rahmen.y + scrollOffset), 2, (int) listHeight);
				g2.setColor(Color.BLACK);
				Rectangle dr = getBounds();
				g2.drawRect(dr.x, dr.y, dr.width - 1, dr.height - 1);
				g2.setFont(fnt[fsize - 1]);
				int i;
				for(i = 0; i < visible; ++i)
				{
					g2.drawString(list[first + i], 4, Rahmen.y + scrollOffset
							+ (i + 1) * fsize);
				}
				// Rows before first are drawn upward from the top of the band, and rows after the
				// band are drawn downward. Each row's height is the previous one times r, taken
				// from the free space on that side. A loop stops when a font would drop below 0.5
				// px or when the row leaves the clip.
				if(visible < list.length)
				{
					float r = calcscale(scrollOffset, fsize, first), fr = fsize, y2 = Rahmen.y
							+ scrollOffset;
					// At the top scrollOffset is 0, so r is 0 and the first step breaks out at
					// once.
					for(i = first - 1; i >= 0 && !(y2 < clip.y);)
					{
						fr *= r;
						if(fr < 0.5)
							break;
						// r stays below 1 for non-negative space and fr is at least 0.5, so
						// Math.round(fr) - 1 stays between 0 and fsize - 1.
						g2.setFont(fnt[Math.round(fr) - 1]);
						g2.drawString(list[i], 4, y2);
						y2 -= fr;
						--i;
					}
					r = calcscale(Rahmen.height - (scrollOffset + listHeight), fsize,
							list.length - first - visible);
					fr = fsize;
					y2 = Rahmen.y + scrollOffset + listHeight; // y-grundlinie
					for(i = first + visible; i < list.length;)
					{
						fr *= r;
						y2 += fr;
						if(y2 > clip.y+clip.height  ||  fr < 0.5)
							break;
						g2.setFont(fnt[Math.round(fr) - 1]);
						g2.drawString(list[i], 4, y2);
						++i;
					}
				}
			}
			finally
			{
				g2.dispose();
			}
		}

		/**
		 * Returns q/(1+q) with q = y/h. Example: 24 px of space with h 12 gives 2/3, so the rows
		 * shrink to 8, 5.3, 3.6 px and so on.
		 */
		private float calcscale(float y, float h, int k)
		{
			float yh = y / h;
			return yh / (1 + yh);
		}

		private class MenuMouseListener extends MouseInputAdapter
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
			}

			@Override
			public void mouseDragged(MouseEvent e)
			{
			}

			@Override
			public void mouseClicked(MouseEvent e)
			{
				if(e.getClickCount() == 1)
				{
					performAction(selected);
				}
				else if(e.getClickCount() == 2)
				{
					initiatekill();
				}
			}

			@Override
			public void mouseExited(MouseEvent e)
			{
				selected = -1;
				repaint();
			}

			@Override
			public void mouseMoved(MouseEvent e)
			{
				// When every row fits, hovering only maps y to a row; otherwise setzePos may also
				// scroll.
				if(list.length > visible)
				{
					setzePos(e.getY());
				}
				else
				{
					// Example: Rahmen.y 8, scrollOffset 0, first 0, y 40 gives 32/12 = 2.67, so
					// row 2.
					selected = (int) ((e.getY() - Rahmen.y - scrollOffset) / fsize + first);
					if(selected >= list.length)
						selected = list.length - 1;
					repaint();
				}
			}

			/**
			 * @parameter y Pixel-Koordinaten im Panel, NICHT im Bildschirm!
			 */
			private void setzePos(int y)
			{
				// relative Koordinaten
				y -= Rahmen.y;
				if(y < 0)
					y = 0;
				else if(y > Rahmen.height)
					y = Rahmen.height;
				// Above the band, first shrinks in proportion to y/scrollOffset. The band is then
				// placed so that its share of the free space matches rows above versus rows below.
				// Example: first 10, 60 names, visible 29, free 236 px gives z = 10/21, then 0.32,
				// so scrollOffset is about 76.
				if(y < scrollOffset)
				{
					// nach oben rollen
					first = Math.round(y / scrollOffset * first);
					if(first < 0)
						first = 0;
					else if(first >= list.length - visible)
						first = list.length - visible - 1;
					double z = (double) first / (list.length - visible - first);
					z = z / (1 + z);
					scrollOffset = Math.round(z * (Rahmen.height - listHeight));
					selected = first;
				}
				else if(y > scrollOffset + listHeight)
				{
					// nach unten rollen
					first = Math.round(list.length - visible - (list.length - (first + visible))
							* (Rahmen.height - y) / (Rahmen.height - (scrollOffset + listHeight)));
					if(first < 0)
						first = 0;
					else if(first >= list.length - visible)
						first = list.length - visible;
					// Clamping keeps first at most list.length - visible, so z is 0 at the end and
					// the band sits at the bottom. When first is 0, the double division gives
					// infinity, so z becomes 0 and scrollOffset 0.
					double z = (double) (list.length - visible - first) / first;
					z = 1 / (1 + z);
					scrollOffset = Math.round(z * (Rahmen.height - listHeight));
					selected = first + visible - 1;
				}
				else
				{
					// zum markieren des Eintrags
					selected = (int) ((y - scrollOffset) / fsize + first);
					if(selected >= list.length)
						selected = list.length - 1;
				}
				repaint();
			}
		}
	}

	@Override
	public void componentResized(ComponentEvent e)
	{
		// adjust also resets first and scrollOffset, so resizing scrolls back to the top.
		if(menu != null)
			menu.adjust();
	}

	@Override
	public void componentHidden(ComponentEvent arg0)
	{
	}

	@Override
	public void componentMoved(ComponentEvent arg0)
	{
	}

	@Override
	public void componentShown(ComponentEvent arg0)
	{
		if(menu != null)
			menu.adjust();
	}

	@Override
	public void windowActivated(WindowEvent arg0)
	{
	}

	@Override
	public void windowClosed(WindowEvent arg0)
	{
	}

	@Override
	public void windowClosing(WindowEvent arg0)
	{
	}

	@Override
	public void windowDeactivated(WindowEvent arg0)
	{
		// Losing focus, for example through a click elsewhere, closes the menu.
		initiatekill();
	}

	@Override
	public void windowDeiconified(WindowEvent arg0)
	{
	}

	@Override
	public void windowIconified(WindowEvent arg0)
	{
		initiatekill();
	}

	@Override
	public void windowOpened(WindowEvent arg0)
	{
	}
}
