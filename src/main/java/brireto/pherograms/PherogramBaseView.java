/*
 * Draws a pherogram's called bases as coloured letters above its trace, each centred at its peak
 * sample times samplewidth, with a number label on every tenth base. Mouse presses, shift-clicks
 * and drags turn an x position into the nearest base index and update a selection kept in shared
 * fields: sel1/sel2 hold the clicked ends, and selstart/selend hold the ordered range. Painting
 * and export read that range, and the cut and copy actions pass through the transfer handler,
 * which exports the selected bases as a string.
 */
package brireto.pherograms;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.TransferHandler;
import javax.swing.event.MouseInputAdapter;

import brireto.datatransfer.SequenceData;
import brireto.prefs.ColorTable;

/**
 * Component that displays the list of bases read (called
 * bases by the pherogram instance) at the top of the
 * pherogram view, together with base number markers.
 */
public class PherogramBaseView extends JPanel {
   private static final long serialVersionUID = 1L;
   
   /**
    * Points to this view once the constructor ends; the mouse listener repaints through it and
    * skips repainting while it is null.
    */
   PherogramBaseView dies=null;
   
   /**
    * Pixels per sample, so a sample index i sits at x = i * samplewidth.
    */
   private float samplewidth;
   private Pherogram pher;
   private ColorTable ct = new ColorTable();

   /**
    * sel1 is the anchor base and sel2 the other end, in either order, with -1 meaning unset.
    */
   protected int sel1=-1, sel2=-1;
   /**
    * Ordered, inclusive base range with selstart <= selend, or both -1 when nothing is selected.
    */
   int selstart=-1, selend=-1;
   Rectangle selectedrect=null;

   public PherogramBaseView(float swidth, Pherogram ph) {
      super();
      this.samplewidth = swidth;
      this.pher = ph;
      ct.set_pherogram();
      // Wide enough for every sample, e.g. 8000 samples at 2.0 give 16000 px; the height is fixed
      // at 24.
      this.setPreferredSize( new Dimension ( (int)(pher.nsamples * samplewidth), 24) );
      this.setOpaque(true);

      BaseViewMouseListener bl = new BaseViewMouseListener();
      this.addMouseListener ( bl );
      this.addMouseMotionListener ( bl );
      
      this.setTransferHandler ( new PherogramBasesTransferHandler() );
      
	  // Stores the standard cut and copy actions under their own names, so any input binding to
	  // those names reaches the transfer handler.
	  ActionMap map = this.getActionMap();
	  map.put(TransferHandler.getCutAction().getValue(Action.NAME),
			          TransferHandler.getCutAction());
	  map.put(TransferHandler.getCopyAction().getValue(Action.NAME),
			          TransferHandler.getCopyAction());

	  dies = this;
}


void set_samplewidth(float s) {
    this.samplewidth = s;
}

protected void paintComponent(Graphics g) {
	Rectangle clp = g.getClipBounds();
	Graphics2D g2d = (Graphics2D) g.create();

	g2d.setColor(ct.gettextcolor());
	g2d.fillRect(clp.x, clp.y, clp.width, clp.height);
   	g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
			     RenderingHints.VALUE_ANTIALIAS_ON);
	// range of samples covered by the clip area, with a margin on both sides
	int ba = (int) Math.floor ( (clp.x - 20) / samplewidth) - 1;
	   if ( ba < 0 ) ba = 0;
   // Here ceil is applied to an integer sum before dividing, e.g. x=200, width=100: 320/2+1 = 161,
   // then clamped to the last sample.
   int be = (int) (Math.ceil ( clp.x + 20 + clp.width ) / samplewidth) + 1;
	if ( be >= pher.nsamples ) be = pher.nsamples-1;
	
	// Needs peaks sorted ascending; a miss gives -(insertion)-1, turned back into the first base
	// whose peak is >= ba, e.g. peaks {10,20,30} with ba=15 gives 1.
	int frst = Arrays.binarySearch ( pher.peaks, ba );
	if ( frst < 0 ) frst = -frst-1;

	if ( selstart >= 0 ) {
		int p1 = pher.peaks[selstart];
		int p2 = pher.peaks[selend];
		// Box runs from 6 px left of the first peak to 6 px right of the last, e.g. peaks 100 and
		// 110 at 2.0 give x=194, width=32.
		selectedrect = new Rectangle( (int) (p1 * samplewidth) - 6, 11,
                               (int) ((p2-p1) * samplewidth) + 12, 12);
		g2d.setColor( new Color( 240, 240, 255) );
		g2d.fillRect ( selectedrect.x, selectedrect.y, selectedrect.width, selectedrect.height);
		g2d.setColor ( Color.BLUE );
		g2d.drawRect ( selectedrect.x, selectedrect.y, selectedrect.width, selectedrect.height);
	} else selectedrect=null;

	g2d.setFont( new Font("Helvetica", Font.BOLD, 12) );
	
	FontMetrics fm = g2d.getFontMetrics();

	// draw bases for visible samples only
	int i; char ch;
	for ( i=frst; i<pher.nbases && pher.peaks[i] <= be; i++) {
	    int w;
	    ch = (char)pher.bases[i];
	    switch ( ch ) {
	    case 'A': g2d.setColor ( ct.getcolor ( (byte)'A'));
	        break;
	    case 'G': g2d.setColor ( ct.getcolor ( (byte)'G'));
	        break;
	    case 'C': g2d.setColor ( ct.getcolor ( (byte)'C') );
	        break;
	    case 'T': g2d.setColor ( ct.getcolor ( (byte)'T' ) );
	        break;
	    // Bytes from '!' to 127 are drawn as they are; a space, control byte or value above 127
	    // becomes '?'.
	    default: if ( ch > ' ' && ch <= 127 ) { // printable ASCII chars
	    	     		g2d.setColor ( ct.getdefaultcolor() );
	             } else {
	            	  g2d.setColor ( ct.getdefaultcolor() );
		        	  ch = '?';
	             }
	    }

	    // Measured and drawn after the switch, so an unprintable base shows as '?'.
	    w = fm.charWidth(ch) / 2;
	    // Centres the letter on its peak, e.g. peak 100 at 2.0 with half-width 4 gives x=196;
	    // baseline at y=22.
	    g2d.drawString (String.valueOf(ch), Math.round (pher.peaks[i]*samplewidth - w), 22);
	}

	// draw base number markers (every 10th) only for visible samples
	g2d.setColor ( Color.DARK_GRAY );
	g2d.setFont( new Font("Helvetica", Font.PLAIN, 10));
	fm = g2d.getFontMetrics();
	// Steps back one base and runs 5 samples past be, so labels wider than one letter near the
	// edges are still drawn.
	if ( --frst < 0 ) frst = 0;
	for ( i=frst; i<pher.nbases && pher.peaks[i] <= be+5; i++) {
	      int w,iv;
	      // Reverse-complemented reads count from the far end, e.g. with nbases=500, base i=9 gets
	      // the label 490.
	      if ( pher.reverseComplemented() ) iv=(pher.nbases-1)-i; else iv=i;
	      if ( (iv % 10) == 0 ) {
	    	 String s = Integer.toString(iv);
	    	 w = fm.stringWidth(s) / 2;
	    	 g2d.drawString ( s ,  
	    			          ( pher.peaks[i]*samplewidth - w ) , 10.0f);
	      }
	 }
	   
   g2d.dispose();
}

/**
 * An out-of-range or reversed pair sets selstart and selend to -1 but leaves sel1 and sel2;
 * neither branch repaints.
 */
void setSelection ( int from, int to ) {
	this.selstart = from;
	this.selend   = to;
	if ( selstart<0 || selend<selstart || selend >= pher.nbases ) {
		selstart = selend = -1;
	} else {
		sel1 = selstart;
		sel2 = selend;
		int p1 = pher.peaks[from];
		int p2 = pher.peaks[to];
		selectedrect = new Rectangle( (int) (p1 * samplewidth) - 6, 11,
                               (int) ((p2-p1) * samplewidth) + 12, 12); 
	}
}

// find base index which is nearest to x pos = sample index*samplewidth
private int xpos2baseindex(final int x) {
	// Example: samplewidth 2, x=31 gives sample 15; with peaks {10,20,30} the search gives 1, and
	// the tie 5 vs 5 keeps the later base.
	final int nsample = (int)  ( Math.floor ( x / samplewidth ));
	int p = Arrays.binarySearch ( pher.peaks, nsample ); 
	if ( p < 0 ) p = -p-1;
	if ( p >= pher.nbases ) return pher.nbases-1;
	if ( p > 0 ) {
		if ( nsample - pher.peaks[p-1] < pher.peaks[p] - nsample ) p--;
	}
	return p;
}

String exportBasesData() {
   // Returns selend-selstart+1 bases, e.g. 3..5 gives three characters.
   if ( selstart<0 ) return null;
   return new String(pher.bases, selstart, selend-selstart+1);
}

private class BaseViewMouseListener extends MouseInputAdapter {

	public BaseViewMouseListener() {
		super();
	}

	@Override
	public void mousePressed(MouseEvent e) {
		int x;
		PherogramBaseView.this.requestFocusInWindow();
		x = e.getX();
		// Only the left button changes the selection; a plain click resets the anchor, and a
		// shift-click extends from it or sets it if there is none.
		if (e.getButton() == MouseEvent.BUTTON1) {
			if ( e.isShiftDown() ) {
				sel2 = xpos2baseindex(x);
				if ( sel1 == -1 ) {
					sel1 = sel2;
					sel2 = -1;
				}						
			} else {
				sel1 = xpos2baseindex(x);
				sel2 = -1;
			}

			selstart = sel1;
			selend = sel2;
			// A lone anchor selects one base; the swap keeps selstart <= selend for painting and
			// export.
			if ( selend == -1 ) selend = selstart;
			if ( selstart > selend ) {
				int tmp = selstart;
				selstart = selend;
				selend = tmp;
			}
			if ( dies != null ) {
				dies.repaint();
			}
		}
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		// Every drag moves the far end, whichever button is held.
		sel2 = xpos2baseindex(e.getX());
		if ( sel1 == -1 ) {
			sel1 = sel2;
			sel2 = -1;
		}						
		selstart = sel1;
		selend = sel2;
		if ( selend == -1 ) selend = selstart;
		if ( selstart > selend ) {
			int tmp = selstart;
			selstart = selend;
			selend = tmp;
		}
		if ( dies != null ) {
			dies.repaint();
		}
	}

	/**
	 * Releasing leaves the selection as the last press or drag set it.
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
	}
}


private class PherogramBasesTransferHandler extends TransferHandler {
   private static final long serialVersionUID = 1L;

public PherogramBasesTransferHandler() {
		super();
	}

	protected Transferable createTransferable(JComponent c) {
		// exportBasesData returns null when nothing is selected; no transferable then leaves the
		// clipboard as it is.
		String s = ((PherogramBaseView) c).exportBasesData();
		return s == null ? null : new StringSelection(s);
	}

	public int getSourceActions(JComponent c) {
		// exportDone is empty, so a move export removes nothing from the view.
		return TransferHandler.COPY_OR_MOVE;
	}

	public boolean importData(JComponent c, Transferable t) {
		return false;
	}

	protected void exportDone(JComponent c, Transferable data, int action) {
	}

	public boolean canImport(JComponent c, DataFlavor[] flavors) {
		// Returns true on the first flavor that equals SequenceData's flavor or the plain string
		// flavor; importData still rejects all data.
		for (int i = 0; i < flavors.length; i++) {
			if (SequenceData.SequenceDataFlavor.equals(flavors[i])) {
				return true;
			}
			if (DataFlavor.stringFlavor.equals(flavors[i])) {
				return true;
			}
		}
		return false;
	}
}


}
