/*
 * Opens one SCF trace file as its own window: a Pherogram is read in the constructor, a
 * PherogramBaseView strip shows the bases as the scroll pane's column header, and the inner
 * Spurbild draws the four traces below it at the shared scale samplewidth. Presses and drags on
 * the strip, finding, clipping and reverse complementing change the strip's selstart/selend or the
 * Pherogram, then refresh the info label and repaint. Clip and reversal set dirty, which enables
 * Save, and speichern writes the trace back after moving the old file to a backup. Closing is
 * routed through BrireTo with the window's identifier.
 */
package brireto.pherograms;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JFileChooser;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.Scrollable;
import javax.swing.TransferHandler;
import javax.swing.WindowConstants;
import javax.swing.event.MouseInputAdapter;

import brireto.BrireTo;
import brireto.BrireToLogo;
import brireto.BriretoUtil;
import brireto.Error;
import brireto.LastClosedWindowsMenu;
import brireto.QAFileFilter;
import brireto.QuickAlignFenster;
import brireto.alignment.HelpMenu;
import brireto.alignment.QuickAlignFensterMitInhalt;
import brireto.datatransfer.TransferActionListener;
import brireto.dialogs.FindDialogPheros;
import brireto.dialogs.NetworkPreferences;
import brireto.dialogs.find_settings;
import brireto.prefs.ColorTable;
import brireto.prefs.WindowPrefs;

/**
 * Window showing one SCF trace: the called bases with their numbers above the four traces. Bases
 * can be selected, copied and searched; the selection sets the clip range, the trace can be
 * reverse complemented, and both are saved into the file for the alignment window to read back.
 */
public class PherogramFenster extends QuickAlignFenster
{
	private static final long serialVersionUID = 1L;

	private Pherogram pher;
	private PherogramBaseView basisansicht;
	private Spurbild spur;
	private JScrollPane rollbereich;
	private BrireToLogo logo;
	private JLabel info;
	private JLabel dirtylabel;
	private ImageIcon dirtyicon;
	private ImageIcon notdirtyicon;
	private JMenuItem saveitem;
	private ColorTable ct = new ColorTable();
	/**
	 * Pixels per trace sample, shared by both views; zoom keeps it between 0.25 and 16.
	 */
	private float samplewidth = 2.0f;
	/**
	 * Set by clip and reverse complement, cleared only by a successful save.
	 */
	private boolean dirty = false;
	private boolean verknuepft;

	public PherogramFenster(File fp, QuickAlignFensterMitInhalt caller) throws QAFensterError, AlreadyOpenErr
	{
		windowtype = TYPE_PHEROGRAM;
		// A file already open in another window is refused before it is read.
		if (BrireTo.already_open(fp)) throw new AlreadyOpenErr();
		try
		{
			pher = new Pherogram(fp);
		}
		catch (Pherogram.PherogramError e)
		{
			// An unreadable file is logged and reported to the caller as QAFensterError, so no
			// window is built.
			Error.error("Could not read pherogram " + fp.getPath());
			throw new QAFensterError();
		}
		theFile = fp;
		verknuepft = (caller != null);
		generate_identifier();
		setTitle(fp.getName());
		ct.set_pherogram();

		logo = new BrireToLogo(BrireToLogo.TYPEPHEROGRAM);
		JPanel ganzekopfzeile = new JPanel();
		ganzekopfzeile.setLayout(new BoxLayout(ganzekopfzeile, BoxLayout.X_AXIS));
		ganzekopfzeile.add(logo);
		JPanel kopfzeile = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		info = new JLabel();
		info.setFont(new Font("Sans-Serif", Font.PLAIN, 12));
		info.setBorder(BorderFactory.createEtchedBorder());
		kopfzeile.add(info);
		dirtyicon = BriretoUtil.getIcon("dirty.png");
		notdirtyicon = BriretoUtil.getIcon("notdirty.png");
		dirtylabel = new JLabel(notdirtyicon);
		dirtylabel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		kopfzeile.add(dirtylabel);
		ganzekopfzeile.add(kopfzeile);
		getContentPane().add(ganzekopfzeile, BorderLayout.PAGE_START);

		// As column header of the scroll pane, the base strip scrolls horizontally together with
		// the trace.
		basisansicht = new PherogramBaseView(samplewidth, pher);
		basisansicht.setFocusable(true);
		// After each press or drag on the strip the info label and the trace's selection underlay
		// are refreshed.
		MouseInputAdapter auswahlfolger = new MouseInputAdapter()
		{
			public void mousePressed(MouseEvent e) { auswahlGeaendert(); }
			public void mouseDragged(MouseEvent e) { auswahlGeaendert(); }
		};
		basisansicht.addMouseListener(auswahlfolger);
		basisansicht.addMouseMotionListener(auswahlfolger);
		spur = new Spurbild();
		// No vertical scroll bar because Spurbild tracks the viewport height.
		rollbereich = new JScrollPane(spur, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		rollbereich.setColumnHeaderView(basisansicht);
		rollbereich.setPreferredSize(new Dimension(900, 170));
		getContentPane().add(rollbereich, BorderLayout.CENTER);

		// createMenus must run before viewdirtystatus, which uses saveitem created there.
		createMenus();
		viewdirtystatus();
		zeigeInfo();

		// Closing is handed to BrireTo.schliesseFenster with this window's identifier instead of
		// disposing here.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				BrireTo.schliesseFenster(get_identifier());
			}
		});
		pack();
		// Bounds stored for this file are restored; otherwise the packed size is placed at a
		// default position.
		WindowPrefs wp = BrireTo.pref.getWindowPref(fp);
		if (wp != null) setBounds(wp.getFrame());
		else setLocation(10, 30);
	}

	/** True if the window was opened from an alignment window; such windows are not reopened at start. */
	public boolean linkedPhero()
	{
		return verknuepft;
	}

	public boolean kann_schliessen()
	{
		if (dirty)
		{
			int res = JOptionPane.showConfirmDialog(this, "Window \"" + getTitle() + "\" is not saved.\nSave now?", "Unsaved data", JOptionPane.YES_NO_CANCEL_OPTION);
			// Yes returns the save result, so a failed save keeps the window open; No discards the
			// changes.
			if (res == JOptionPane.YES_OPTION) return speichern();
			if ((res == JOptionPane.CANCEL_OPTION) || (res == JOptionPane.CLOSED_OPTION)) return false;
		}
		return true;
	}

	private void viewdirtystatus()
	{
		dirtylabel.setIcon(dirty ? dirtyicon : notdirtyicon);
		dirtylabel.setToolTipText(dirty ? "Window is not saved" : "");
		saveitem.setEnabled(dirty);
	}

	/** Base numbers as the base strip shows them: counted in the file's orientation, from 0. */
	private int basisnummer(int i)
	{
		// With 500 bases reversed, index 0 shows as 499.
		return pher.reverseComplemented() ? pher.nbases - 1 - i : i;
	}

	private String bereichstext(int a, int b)
	{
		int na = basisnummer(a), nb = basisnummer(b);
		// Numbers are ordered because reversal swaps them; the bracketed count comes from the
		// indices. Reversed with 500 bases, a=10 and b=19 give "480-489 [10]".
		return Math.min(na, nb) + "-" + Math.max(na, nb) + " [" + (b - a + 1) + "]";
	}

	private void zeigeInfo()
	{
		// selstart below 0 means nothing is selected.
		String s = "Sel: " + (basisansicht.selstart < 0 ? "(void)" : bereichstext(basisansicht.selstart, basisansicht.selend));
		int fb = pher.getFirstBase(), lb = pher.getLastBase();
		// A last base before the first means the clip range holds no base.
		s += "   Clip: " + (lb < fb ? "(empty)" : bereichstext(fb, lb)) + " of " + pher.nbases;
		if (pher.reverseComplemented()) s += "   reversed";
		info.setText(s);
	}

	private void auswahlGeaendert()
	{
		zeigeInfo();
		spur.repaint();
	}

	private void setDirty()
	{
		dirty = true;
		viewdirtystatus();
		zeigeInfo();
		// Both views are repainted since clipping greys trace ends and reversing changes bases and
		// traces.
		basisansicht.repaint();
		spur.repaint();
	}

	/** Scrolls so that sample s is in the middle of the view. */
	private void zentriere(int s)
	{
		JViewport vp = rollbereich.getViewport();
		// With samplewidth 2, sample 1000 and a view 900 wide, x = 2000 - 450 = 1550, then clamped
		// between 0 and trace width minus view width; a trace narrower than the view ends at 0.
		int x = (int) (s * samplewidth) - vp.getExtentSize().width / 2;
		x = Math.max(0, Math.min(x, spur.getPreferredSize().width - vp.getExtentSize().width));
		vp.setViewPosition(new Point(x, 0));
	}

	private void zoom(float faktor)
	{
		float neu = samplewidth * faktor;
		// Steps past the limits are ignored; from 2, three zoom-ins reach 16 and a fourth to 32 is
		// refused.
		if (neu < 0.25f || neu > 16f) return;
		JViewport vp = rollbereich.getViewport();
		// The centre sample is computed at the old scale before samplewidth changes, then centred
		// again at the new one.
		int mitte = (int) ((vp.getViewPosition().x + vp.getExtentSize().width / 2) / samplewidth);
		samplewidth = neu;
		basisansicht.set_samplewidth(neu);
		basisansicht.setPreferredSize(new Dimension((int) (pher.nsamples * neu), 24));
		basisansicht.setSelection(basisansicht.selstart, basisansicht.selend);
		spur.revalidate();
		basisansicht.revalidate();
		// Validating before zentriere makes its clamp use the new trace width.
		rollbereich.validate();
		zentriere(mitte);
		repaint();
	}

	private void finde(boolean fragen)
	{
		// The settings are static ones shared with alignment windows, so Find next reuses the last
		// dialog's search.
		find_settings fs = QuickAlignFensterMitInhalt.fnds;
		if (fragen)
		{
			fs = new FindDialogPheros(fs).display(this);
			// Cancelling the dialog leaves settings and selection unchanged.
			if (fs == null) return;
			QuickAlignFensterMitInhalt.fnds = fs;
		}
		String such = fs.thefindstring;
		if (such == null || such.length() == 0) return;
		// Starting one base after the selection start makes repeated Find next move on; with no
		// hit after it the search wraps to base 0.
		int start = basisansicht.selstart < 0 ? 0 : basisansicht.selstart + 1;
		int i = BriretoUtil.nextOccurence(such, pher.bases, start, !fs.literal, false);
		if (i < 0 && start > 0) i = BriretoUtil.nextOccurence(such, pher.bases, 0, !fs.literal, false);
		if (i < 0)
		{
			logo.vermaul("\"" + such + "\" not found.");
			return;
		}
		// The hit is selected over the search string's length and its first base's peak sample is
		// centred.
		basisansicht.setSelection(i, i + such.length() - 1);
		zentriere(pher.peaks[i]);
		basisansicht.requestFocusInWindow();
		auswahlGeaendert();
		basisansicht.repaint();
	}

	/** Sets the clip start (anfang) or end to the first or last selected base. */
	private void clip(boolean anfang)
	{
		if (basisansicht.selstart < 0)
		{
			logo.vermaul("Select bases first.");
			return;
		}
		if (anfang)
		{
			// Clip positions are stored as the peak sample of the chosen base; the start must stay
			// before the current last sample and the end after the first, else a message is shown
			// and nothing changes.
			int p = pher.peaks[basisansicht.selstart];
			if (p >= pher.getLastSample()) { logo.vermaul("Clip start must lie before clip end."); return; }
			pher.setFirstSample(p);
		}
		else
		{
			int p = pher.peaks[basisansicht.selend];
			if (p <= pher.getFirstSample()) { logo.vermaul("Clip end must lie after clip start."); return; }
			pher.setLastSample(p);
		}
		setDirty();
	}

	private void umdrehen()
	{
		int a = basisansicht.selstart, b = basisansicht.selend;
		JViewport vp = rollbereich.getViewport();
		// Mirrors the scroll position so the same part stays in view: a trace 4000 wide with the
		// view at 1000 and 900 wide gives 2100.
		int x = spur.getPreferredSize().width - vp.getViewPosition().x - vp.getExtentSize().width;
		pher.reverse_complement();
		// Selected indices are mirrored too; with 500 bases, 10-19 becomes 480-489.
		if (a >= 0) basisansicht.setSelection(pher.nbases - 1 - b, pher.nbases - 1 - a);
		vp.setViewPosition(new Point(Math.max(0, x), 0));
		setDirty();
	}

	/** Writes the trace back to its file; the old file replaces the backup "name~". */
	private boolean speichern()
	{
		File sicher = new File(theFile.getPath() + "~");
		if (theFile.exists())
		{
			try
			{
				// The old file replaces any earlier backup; if the move fails nothing is written
				// and the window stays dirty.
				Files.move(theFile.toPath(), sicher.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			catch (IOException e)
			{
				Error.error("Failed: Rename " + theFile.getPath() + " to " + sicher.getPath());
				Error.displayError("Save failed: Can't create backup copy.");
				return false;
			}
		}
		try
		{
			// The second argument tells whether the name ends in .gz; if writing fails after the
			// move, the previous content remains only in the backup.
			pher.write(theFile, theFile.getName().toLowerCase().endsWith(".gz"));
		}
		catch (Pherogram.PherogramError e)
		{
			Error.displayError("Save failed");
			return false;
		}
		Error.info("Saved " + theFile.getPath());
		// Only a successful write clears dirty.
		dirty = false;
		viewdirtystatus();
		return true;
	}

	private void createMenus()
	{
		// Platform menu shortcut modifier used by all accelerators.
		int mask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
		JMenuBar mb = new JMenuBar();
		mb.setFocusable(false);

		JMenu fileMenu = new JMenu("File");
		fileMenu.setMnemonic(KeyEvent.VK_F);
		JMenuItem item = new JMenuItem("New...");
		item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) { BrireTo.createSingleBrireToWindow(null); }
		});
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, mask));
		fileMenu.add(item);

		item = new JMenuItem("Open...");
		item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				JFileChooser chooser = new JFileChooser(BrireTo.pref.get_lastopenfolder());
				chooser.addChoosableFileFilter(new QAFileFilter.SCFFileFilter());
				chooser.addChoosableFileFilter(new QAFileFilter.QuickAlignJFileFilter());
				chooser.addChoosableFileFilter(new QAFileFilter.AnyReadableFileFilter());
				chooser.setMultiSelectionEnabled(true);
				int state = chooser.showOpenDialog(null);
				File[] f = chooser.getSelectedFiles();
				if ((f != null) && (state == JFileChooser.APPROVE_OPTION))
				{
					// The first chosen file's path is remembered for the next dialog.
					BrireTo.pref.set_lastopenfolder(f[0].getAbsolutePath());
					BrireTo.createBrireToWindows(f);
				}
			}
		});
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, mask));
		fileMenu.add(item);
		fileMenu.add(new LastClosedWindowsMenu());
		fileMenu.addSeparator();

		item = new JMenuItem("Close");
		item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) { BrireTo.schliesseFenster(get_identifier()); }
		});
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, mask));
		fileMenu.add(item);

		saveitem = new JMenuItem("Save");
		saveitem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) { speichern(); }
		});
		saveitem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, mask));
		saveitem.setToolTipText("Saves clip range and orientation; the old file is kept as name~");
		fileMenu.add(saveitem);
		fileMenu.addSeparator();

		item = new JMenuItem("Quit");
		item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) { BrireTo.terminate(); }
		});
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, mask));
		fileMenu.add(item);
		mb.add(fileMenu);

		JMenu editMenu = new JMenu("Edit");
		editMenu.setMnemonic(KeyEvent.VK_E);
		item = new JMenuItem("Copy");
		// The action command is Swing's standard copy action name, passed to
		// TransferActionListener.
		item.setActionCommand((String) (TransferHandler.getCopyAction()).getValue(Action.NAME));
		item.addActionListener(new TransferActionListener());
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, mask));
		editMenu.add(item);
		editMenu.addSeparator();

		item = new JMenuItem("Find...");
		item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) { finde(true); }
		});
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, mask));
		editMenu.add(item);

		item = new JMenuItem("Find next");
		item.addActionListener(new ActionListener()
		{
			// Find next skips the dialog and uses the stored settings.
			public void actionPerformed(ActionEvent e) { finde(false); }
		});
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, mask));
		editMenu.add(item);
		editMenu.addSeparator();

		item = new JMenuItem("Set clip start");
		item.setToolTipText("The first selected base becomes the first base of the sequence");
		item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) { clip(true); }
		});
		editMenu.add(item);

		item = new JMenuItem("Set clip end");
		item.setToolTipText("The last selected base becomes the last base of the sequence");
		item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) { clip(false); }
		});
		editMenu.add(item);

		item = new JMenuItem("Reverse complement");
		item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) { umdrehen(); }
		});
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, mask));
		editMenu.add(item);
		editMenu.addSeparator();

		item = new JMenuItem("Network Preferences...");
		item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) { new NetworkPreferences(); }
		});
		editMenu.add(item);
		mb.add(editMenu);

		JMenu viewMenu = new JMenu("View");
		viewMenu.setMnemonic(KeyEvent.VK_I);
		item = new JMenuItem("Zoom in");
		item.addActionListener(new ActionListener()
		{
			// Zoom in and out double or halve samplewidth within the limits checked in zoom.
			public void actionPerformed(ActionEvent e) { zoom(2f); }
		});
		viewMenu.add(item);
		item = new JMenuItem("Zoom out");
		item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) { zoom(0.5f); }
		});
		viewMenu.add(item);
		viewMenu.addSeparator();
		item = new JMenuItem("Arrange windows");
		item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) { BrireTo.tilewindows(); }
		});
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U, mask));
		viewMenu.add(item);
		mb.add(viewMenu);

		mb.add(new HelpMenu());
		setJMenuBar(mb);
	}

	/**
	 * The four traces, scaled to the height of the view, with the clipped-off ends greyed and the
	 * selected bases underlaid.
	 */
	private class Spurbild extends JPanel implements Scrollable
	{
		private static final long serialVersionUID = 1L;
		private final Color grau = new Color(220, 220, 220);
		private final Color auswahlfarbe = new Color(240, 240, 255);

		Spurbild()
		{
			setOpaque(true);
		}

		public Dimension getPreferredSize()
		{
			// Height 140 is only preferred; tracking the viewport height makes the real height
			// follow the view.
			return new Dimension((int) (pher.nsamples * samplewidth), 140);
		}

		protected void paintComponent(Graphics g)
		{
			Rectangle clp = g.getClipBounds();
			// Drawing on a copy, disposed at the end, keeps the antialiasing hint and colors off
			// the caller's Graphics.
			Graphics2D g2d = (Graphics2D) g.create();
			int h = getHeight();
			g2d.setColor(ct.gettextcolor());
			// The clip area is first filled with the color table's text color as background.
			g2d.fillRect(clp.x, clp.y, clp.width, clp.height);

			g2d.setColor(grau);
			// Samples before the first and after the last clip sample are greyed across the full
			// height.
			int x1 = (int) (pher.getFirstSample() * samplewidth);
			int x2 = (int) (pher.getLastSample() * samplewidth);
			g2d.fillRect(0, 0, x1, h);
			g2d.fillRect(x2 + 1, 0, getWidth() - x2, h);

			if (basisansicht.selstart >= 0)
			{
				// The underlay runs from 6 pixels before the first selected base's peak to 6 after
				// the last one's.
				int p1 = (int) (pher.peaks[basisansicht.selstart] * samplewidth) - 6;
				int p2 = (int) (pher.peaks[basisansicht.selend] * samplewidth) + 6;
				g2d.setColor(auswahlfarbe);
				g2d.fillRect(p1, 0, p2 - p1, h);
			}

			// One extra sample on each side draws line segments that cross the clip edge; b < a
			// when the clip lies past the last sample.
			int a = Math.max(0, (int) (clp.x / samplewidth) - 1);
			int b = Math.min(pher.nsamples - 1, (int) ((clp.x + clp.width) / samplewidth) + 1);
			if (b < a) { g2d.dispose(); return; }
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			// maxval maps to h - 6 pixels and Math.max guards a zero maximum; with y = h - 2 -
			// value*skala, h = 140 and maxval 1000 give skala 0.134, and value 1000 lands at y =
			// 4.
			float skala = (h - 6) / (float) Math.max(1, pher.maxval);
			int[] xs = new int[b - a + 1];
			int[] ys = new int[b - a + 1];
			int[][] kanaele = { pher.dataA, pher.dataC, pher.dataG, pher.dataT };
			// Letters pick each trace's color from the color table in channel order A, C, G, T.
			byte[] namen = { (byte) 'A', (byte) 'C', (byte) 'G', (byte) 'T' };
			for (int k = 0; k < 4; k++)
			{
				for (int i = a; i <= b; i++)
				{
					xs[i - a] = Math.round(i * samplewidth);
					ys[i - a] = h - 2 - Math.round(kanaele[k][i] * skala);
				}
				g2d.setColor(ct.getcolor(namen[k]));
				g2d.drawPolyline(xs, ys, xs.length);
			}
			g2d.dispose();
		}

		public Dimension getPreferredScrollableViewportSize() { return getPreferredSize(); }
		/**
		 * One scroll unit is 20 samples wide at the current scale, at least 1 pixel.
		 */
		public int getScrollableUnitIncrement(Rectangle r, int o, int d) { return Math.max(1, (int) (20 * samplewidth)); }
		/**
		 * A block scroll keeps 40 pixels of the previous view.
		 */
		public int getScrollableBlockIncrement(Rectangle r, int o, int d) { return Math.max(1, r.width - 40); }
		public boolean getScrollableTracksViewportWidth() { return false; }
		public boolean getScrollableTracksViewportHeight() { return true; }
	}
}
