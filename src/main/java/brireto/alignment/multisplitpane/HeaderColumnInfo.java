/*
 * Computes the horizontal layout of the sequence header: a leading row-number column followed by
 * one column per entry template of the window's sequence table. update() rebuilds the column list
 * and refills starts, weiten and gesamtbreite, which are public and not kept current on their own,
 * so it has to be rerun after templates, rows, font or a preferred width change. Auto-sized widths
 * come from the widest of the title and every row's value, plus 6 pixels of padding.
 */
package brireto.alignment.multisplitpane;

import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Vector;

import javax.swing.JComponent;

import brireto.alignment.FontStil;
import brireto.alignment.QuickAlignFensterMitInhalt;
import brireto.alignment.data.SeqEntry;
import brireto.alignment.data.SeqEntryTemplate;
import brireto.alignment.data.SeqEntryTemplateList;
import brireto.alignment.data.SequenceHeader;
import brireto.alignment.data.SequenceTable;

public class HeaderColumnInfo extends JComponent {

	private static final long serialVersionUID = 1L;

	public int[] starts;

	public int[] weiten;

	public int gesamtbreite=10;

	public SequenceTable table;

	public FontStil stil;

	public Vector<SpaltenEintrag> spalten;

	public QuickAlignFensterMitInhalt finhalt;

	/**
	 * @param fi
	 */
	public HeaderColumnInfo(QuickAlignFensterMitInhalt fi) {
		super();
		this.finhalt = fi;
		this.table = fi.getSeqTable();
		this.stil = fi.getFontStil();
		update();

	}

	/**
	 * One column's title, entry identifier, preferred width, computed width and x start; the
	 * no-argument form is the row-number column with identifier -1.
	 */
	public class SpaltenEintrag {
		String title;

		int EntryID;

		int width;

		int prefwidth;

		int start;

		public SpaltenEintrag() {
			title = "#";
			EntryID = -1;
			start = 0;
			width = 0;
			prefwidth=SeqEntryTemplate.AUTO_WIDTH;
		}

		public SpaltenEintrag(SeqEntryTemplate se) {
			this.title = se.title;
			this.EntryID = se.ident;
			if (se.ident == SeqEntry.ENTRY_SOURCE)
				this.title = "&"; // ugly hack
			width = 10;
			start = 0;
			width = 0;
			this.prefwidth=se.prefwidth;
		}
	}

	public void update() {

		this.stil=this.finhalt.getFontStil();
		
		SeqEntryTemplateList sel = table.getSeqEntryTemplateList();
		spalten = new Vector<SpaltenEintrag>(sel.size() + 1);
		spalten.add(new SpaltenEintrag());
		for (int i = 0; i < sel.size(); i++) {
			spalten.add(new SpaltenEintrag(sel.elementAt(i)));
		}
		starts = new int[spalten.size()];
		weiten = new int[spalten.size()];

		// erstmal die Spalten abschätzen mit den maximalen
		// Breiten der Parameter
		FontMetrics fm = getFontMetrics(new Font("Helvetica", Font.BOLD, 12));
		for (SpaltenEintrag spe : spalten) {
			// A negative preferred width means measure the title in the bold 12-point header font
			// plus 6 pixels; any other value is used as the width directly.
			spe.width = (spe.prefwidth<0?(fm.stringWidth(spe.title) + 6):spe.prefwidth);
		}
		fm = getFontMetrics(stil.derfont);
		// Widens auto-sized columns to fit each row's value, measured in the table's own font;
		// column 0 is skipped, and source columns keep their title width.
		for (int i = 0; i < table.numrows(); i++) {
			SequenceHeader hd1 = table.getHead(i);
			for (int isp = 1; isp < spalten.size(); isp++) {
				SpaltenEintrag spe = spalten.elementAt(isp);
				if (spe.EntryID != SeqEntry.ENTRY_SOURCE) {
					String s = hd1.getEntryValuebyIdentifier(spe.EntryID);				
					if (s != null && spe.prefwidth<0) {
						int l = fm.stringWidth(s);
						if (l + 6 > spe.width)
							spe.width = l + 6;
					}
				}
			}
		}

		// jetzt die Breite des Integerfeldes berechnen
		int nr = this.finhalt.getSeqTable().numrows();
		// j starts at 1, so it ends one above the digit count: 250 rows loops 3 times giving j=4,
		// and 0 rows leaves j=1.
		int j = 1;
		while (nr != 0) { // herausnzählen wie viele stellen die Zahl
			// hat.
			nr /= 10;
			j++;
		}
		

		SpaltenEintrag spe;
		SpaltenEintrag lspe;

		spe = spalten.elementAt(0);
		lspe = spe;
		spe.start = 0;
		// Replaces the title estimate with room for j digits in the table font plus 6 pixels.
		spe.width = j * fm.stringWidth("9") + 6;
		starts[0] = spe.start;
		weiten[0] = spe.width;

		// und nun die Totale Breite berechnen
		for (int isp = 1; isp < spalten.size(); isp++) {
			spe = spalten.elementAt(isp);
			// Columns are packed left to right with no gaps, each starting where the previous one
			// ends.
			spe.start = lspe.start + lspe.width;
			starts[isp] = spe.start;
			weiten[isp] = spe.width;
			lspe = spe;
		}
		// With no templates this is just the row-number column's width.
		gesamtbreite = lspe.start + lspe.width;
	}

}
