/*
 * Paints the header strip above the sequence columns from the layout in a HeaderColumnInfo,
 * shading columns alternately and writing their titles shifted left by the scroll offset
 * getLeft(). A double click finds the column under the pointer, asks for a new width, clamps it,
 * stores it as that template's preferred width, then reruns info.update() and has the window
 * repaint the header.
 */
package brireto.alignment.multisplitpane;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.event.MouseInputAdapter;

import brireto.BriretoConstants;
import brireto.alignment.data.SeqEntryTemplate;

public class HeaderRule extends AbstractNGScrollClient {

	private static final long serialVersionUID = 1L;

	private Font helvfont = new Font("Helvetica", Font.BOLD, 12);

	private HeaderColumnInfo info;

	final Color dunkler = new Color(226, 226, 235);

	final Color heller = new Color(230, 230, 235);

	public HeaderRule(HeaderColumnInfo inf) {
		info = inf;
		setBlockHeight(info.stil.baseRectSize.height);
		setBlockWidth(1);
		addMouseListener(new HeaderRuleMouseListener());
	}
	
	@Override
	void neumalen(Rectangle clp, Graphics2D g2d) {

		g2d.setFont(helvfont);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		// Backgrounds are filled first so the titles drawn afterwards stay on top; even-indexed
		// columns, starting with the row-number column, get the darker shade.
		for (int i = 0; i < info.spalten.size(); i++) {
			if (i % 2 == 0)
				g2d.setColor(dunkler);
			else
				g2d.setColor(heller);
			HeaderColumnInfo.SpaltenEintrag spe = info.spalten.elementAt(i);
			g2d.fillRect(spe.start-getLeft(), clp.y, spe.width, clp.height);
		}

		if (wehavefocus) 
			g2d.setColor(BriretoConstants.FocusColor);			
		 else				
			g2d.setColor(Color.BLACK);
		
		for (int isp = 0; isp < info.spalten.size(); isp++) {
			HeaderColumnInfo.SpaltenEintrag spe = info.spalten.elementAt(isp);
			// Text is inset 3 pixels from the column start, matching the padding added to widths,
			// with its baseline 5 pixels above getY()+getHeight().
			g2d.drawString(spe.title, spe.start-getLeft()+3, getY()+getHeight()-5);
		}
	}

	private class HeaderRuleMouseListener extends MouseInputAdapter {
		@Override
		public void mouseClicked(MouseEvent e) {
			if (e.getClickCount() == 2) {
				// welche Spalte soll breiter gemacht werden??
				int w = 0;
				int idx = 0;
				// The columns are painted shifted left by the scroll offset, so it is added back.
				int x = e.getX() + getLeft();
				HeaderColumnInfo.SpaltenEintrag se = info.spalten.get(0);
				// Accumulates widths in w until x lies in [w, w+width); widths 30 and 80 with x=50
				// stop at idx 1. A click past the last column leaves idx equal to the size, so no
				// dialog opens.
				for (idx = 0; idx < info.spalten.size(); idx++) {
					se = info.spalten.get(idx);
					if (w <= x && x < w + se.width)
						break;
					w += se.width;
				}
				if (idx < info.spalten.size()) {
					String s = JOptionPane.showInputDialog("Width of Column \""+se.title+"\"", se.width);
					if (s != null && s.length() > 0) {
						int newWidth;
						try {
							newWidth = Integer.valueOf(s);
						} catch (NumberFormatException nux) {
							brireto.Error.displayError("'" + s + "' is not a valid width");
							return;
						}
						// Values under 20 become 20 unless equal to AUTO_WIDTH, which passes
						// unchanged; values over 500 become 500, so 5 gives 20 and 900 gives 500.
						if (newWidth < 20 && newWidth != SeqEntryTemplate.AUTO_WIDTH)
							newWidth = 20;
						else if (newWidth > 500)
							newWidth = 500;
					 	SeqEntryTemplate tpl=info.finhalt.getSeqTable().getSeqEntryTemplateList().getByID(se.EntryID);
					 	// Only a column with a matching template is changed; otherwise the entered
					 	// width is dropped.
					 	if (tpl !=null) {
					 		tpl.prefwidth=newWidth;
					 		// The layout is rebuilt before the repaint so the header is drawn with
					 		// the new width.
					 		info.update();
					 		info.finhalt.paintheader();
					 	}					 	
					}
				}
			}
		}
	}


	/* (non-Javadoc)
	 * @see javax.swing.JComponent#getPreferredSize()
	 */
	@Override
	public Dimension getPreferredSize() {
		Dimension dd = super.getPreferredSize();
		// Keeps the inherited width but sets the height to the coordinate bar height plus 5 pixels
		// per level of the window's charset graphics.
		dd.height=BriretoConstants.coordinatebarheight+info.finhalt.charsetgraphics.numOfLevel()*5;
		return dd;
	}

}
