/*
 * Draws and drives the row-header column of an alignment view: one row per sequence, with a row
 * number and per-column header entries taken from the shared HeaderColumnInfo. Painting maps the
 * clip rectangle to visible columns and rows using the scroll offsets getTop and getLeft. Mouse
 * and key listeners change the row selection in info.table, scroll, and run vertical moves of the
 * selected rows through the move mode held by info.finhalt. A ghost bar is XOR-drawn while a move
 * is pending and erased when the move ends. Enter, Backspace/Delete and the clipboard keys are
 * bound through the component's action and input maps.
 */
package brireto.alignment.multisplitpane;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;
import javax.swing.event.MouseInputAdapter;

import brireto.BriretoUtil;
import brireto.alignment.Bereich;
import brireto.alignment.actions.LoeschOperation;
import brireto.alignment.actions.MoveToOperation;
import brireto.alignment.actions.NameEditAction;
import brireto.alignment.data.SeqEntry;
import brireto.alignment.data.SequenceHeader;
import brireto.alignment.data.SequenceTable;
import brireto.datatransfer.NewHeaderbereichTransferHandler;

/**
 * Darstellung des Headerbereich
 */

public class HeaderbereichViewer extends AbstractNGScrollClient
{

    private static final long serialVersionUID = 1L;

    /**
     * Shared layout and data: column left edges (starts), widths (weiten), column entries
     * (spalten), the sequence table and the finhalt object that owns selection display and move
     * mode.
     */
    private HeaderColumnInfo info;
    /**
     * Kept as a field so a double-click can run the same name editor that Enter triggers.
     */
    private NameEditAction nea;

    final Color einefarbe = new Color(240,245,240);
    /**
     * Even-indexed columns are filled with dunkler and odd ones with heller, whatever the
     * horizontal scroll.
     */
    final Color dunkler = new Color(235,235,245);
    final Color heller=new Color(240,240,245);

    /**
     * Null until setParentScrollPane is called; arrow keys on a row selection dereference it.
     */
    private NGScrollPane inPane;

    public HeaderbereichViewer(HeaderColumnInfo inf) {
	super();
	info = inf;
	inPane=null;
	setFocusable(true);

	// Runs first so the style, total width and table read below are current.
	info.update();

	setBlockHeight(info.stil.baseRectSize.height);
	// Horizontal scrolling is in single pixels up to the total column width; vertical scrolling is
	// in whole rows.
	setBlockWidth(1);
	setXmax(info.gesamtbreite);
	setYmax(info.table.numrows());
	HeaderMouseListener mhl=new HeaderMouseListener(this);
	addMouseListener(mhl);
	addMouseMotionListener(mhl);
	setAutoscrolls(true);

	addKeyListener(new ArrowKeyListener());

	setTransferHandler(new NewHeaderbereichTransferHandler());
	ActionMap map = getActionMap();
	map.put(TransferHandler.getCutAction().getValue(Action.NAME), TransferHandler.getCutAction());
	map.put(TransferHandler.getCopyAction().getValue(Action.NAME), TransferHandler.getCopyAction());
	map.put(TransferHandler.getPasteAction().getValue(Action.NAME), TransferHandler.getPasteAction());

	// Name editieren
	nea = new NameEditAction(info.finhalt);
	// Enter is routed through the action map to the name editor.
	map.put(nea.getValue(Action.NAME),nea);
	InputMap imap=getInputMap();
	KeyStroke enterKey = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
	imap.put(enterKey, nea.getValue(Action.NAME));
	
	// Loeschen
	LoeschOperation delete=new LoeschOperation(info.finhalt,-1);
	// Backspace and Delete both run the same delete operation.
	map.put(delete.getValue(Action.NAME), delete);
	imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), delete.getValue(Action.NAME));
	imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), delete.getValue(Action.NAME));
	
    }

    public HeaderColumnInfo getColumnInfo() {
	return info;
    }

    public void setParentScrollPane(NGScrollPane within)
    // this handle is needed so the area can forward requests to
    // scroll up and down without going through mouse service.
    {
	inPane=within;
    }

    /**
     * Paints only what intersects clp: column backgrounds, the selection band, the text of each
     * visible row and a grid line under each row, clipping each text to its own column.
     */
    @Override
    void neumalen(Rectangle clp, Graphics2D g2d) {
	int bh=getBlockHeight();
	int oben=getTop();
	int links=getLeft();
	int i;
	
	/* Ziel: erstes und letztes i, das in clp stoesst
	 * starts[i]-links+weiten[i]>= clp.x
	 * und starts[i]-links<=clp.x+clp.width
	 */
	for(i=0;
	    i<info.starts.length && info.starts[i]-links+info.weiten[i]<clp.x;
	    i++)
		;
	// Example: starts {0,40,120}, weiten {40,80,60}, links 50, clp.x 0, width 60: column 0 ends at
	// -10 so imin=1; column 1 starts at -10, column 2 at 70 > 60, so imax=2.
	int imin=i;
	for(;
	    i<info.starts.length && info.starts[i]-links<=clp.x+clp.width;
	    i++)
		;
	int imax=i;
	
	// Hintergrund 
	g2d.setColor(((imin%2)==0)? dunkler : heller);
	for(i=imin;i<imax;i+=2)
		g2d.fillRect(info.starts[i]-links, clp.y, info.weiten[i], clp.height);
	g2d.setColor(((imin%2)==0)? heller : dunkler);
	for(i=imin+1;i<info.starts.length;i+=2)
		g2d.fillRect(info.starts[i]-links, clp.y, info.weiten[i], clp.height);
	
	
	// welche Zeilen müssen gezeichnet werden?
	g2d.setFont(info.finhalt.getFontStil().derfont);
	
	if(info.finhalt.AntialiasBases)
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
	
	// One extra row on each side is included. Example: bh 16, oben 10, clp.y 40, height 100 gives
	// vmin 11 and vmax 11+7+2=20, then both are clamped to the table.
	int vmin=oben+clp.y/bh-1;
	int vmax=vmin+(clp.height+bh-1)/bh+2;
	if (vmin<0)
	    	vmin=0;
		if (vmax>=info.table.numrows())
		    	vmax=info.table.numrows()-1;
		// Pixel top of row vmin; row oben sits at y 0.
		int yy=(vmin-oben)*bh;
		// fill selection
		Bereich b0=info.table.get_auswahl(); 
		boolean rowselection=false;
		if(b0!=null)
		{
		    g2d.setColor(new Color(180, 180, 180));
		    // A Bereich height of 0 means one row, hence height+1 rows are filled.
		    g2d.fillRect(clp.x, (b0.y-oben)*bh, clp.width, (b0.height+1)*bh);
		    rowselection=b0.isrow();
		}
		g2d.setColor(Color.black);
		// The original clip is saved because each column below narrows the clip to itself.
		Rectangle ro=g2d.getClipBounds(); // don't destroy other people's clips!
		for(i=vmin;i<= vmax;i++)
		{
		    SequenceHeader hd1=info.table.getHead(i);
		    
		    // eigentliche Sequenznummer?
		    int erste=imin;
		    // Column 0 shows the 1-based row number only when it is visible; otherwise drawing
		    // starts at the first visible column.
		    if(imin==0)
		    {
			g2d.setClip(new Rectangle(info.starts[0]-links, clp.y,
				    info.weiten[0], clp.height).intersection(ro));
			g2d.drawString(Integer.toString(i+1),info.starts[0]+3-links, yy+info.stil.fvertOff); 
			erste=1;
		    }
		    
		    // weitere Spalten
		    for(int isp=erste;isp<info.spalten.size();isp++)
		    {
			HeaderColumnInfo.SpaltenEintrag spe=info.spalten.elementAt(isp);
			String s=hd1.getEntryValuebyIdentifier(spe.EntryID);
			if(s!=null)
			{
			    // Source entries are shown as "&" instead of their value.
			    if(spe.EntryID==SeqEntry.ENTRY_SOURCE)
			    {
				s="&";
			    }
			    g2d.setClip(new Rectangle(info.starts[isp]-links, clp.y,
				    info.weiten[isp], clp.height).intersection(ro));
			    g2d.drawString(s, info.starts[isp]+3-links,
				    yy+info.stil.fvertOff);
			}
		    }
		    
		    yy+=bh;
		}
		
		// Restores the caller's clip before the grid lines.
		g2d.setClip(ro.x, ro.y, ro.width, ro.height);
		
		g2d.setColor(new Color(190, 190, 190));
		// Bottom pixel line of row vmin.
		yy=(vmin-oben)*bh+bh-1;
		/* Bereich rechts der Tabelle: 
		 * Es kann sein, dass wir an beiden 
		 * Enden noch etwas zeichnen müssen
		 */
		int ende=Math.min(clp.x+clp.width,info.gesamtbreite-getLeft());
		// Lines stop at the table's right edge; nothing is drawn if the clip lies wholly past it.
		if(ende<=clp.x) // nichts zu tun.
		    return;
		for(i=vmin;i<=vmax;i++)
		{
		    g2d.drawLine(clp.x, yy, ende, yy);
		    yy+=bh;
		}
		
	    }
    
    
    @Override
    public String getToolTipText(MouseEvent e) {
	// No tooltips during a vertical move; otherwise the tip is the name of the row under the
	// pointer.
	if(info.finhalt.isMovingVert())
	    return null;
	Point p=e.getPoint();
	
	int nv=getTop()+p.y / info.stil.baseRectSize.height;
	if(nv>=0 && nv < info.table.numrows())
	    return info.table.get_name(nv);
	
	return super.getToolTipText();
    }
    
    @Override
    public Point getToolTipLocation(MouseEvent e) {
	Point p=e.getPoint();
	// The tip is placed in component pixels, so the scroll offset is left out.
	int nv=p.y / info.stil.baseRectSize.height;
	final int tipheight=16;
	// Centres an assumed 16-pixel tip on the row. Example: row height 20, p.y 45: row 2, so
	// 40+10-8-1=41.
	nv=nv*info.stil.baseRectSize.height+info.stil.baseRectSize.height/2-tipheight/2-1;
	return new Point(getX(), nv);
    }
    
    @Override
    public Dimension getPreferredSize() {
	Dimension dd=super.getPreferredSize();
	int h1=(getYmax()-getYmin()+1)*getBlockHeight();
	// Preferred width ends at the left edge of column 3, so starts must hold at least four
	// entries.
	dd.width=info.starts[3];
	dd.height=h1;
	return dd;
    }
    
    @Override
    public Dimension getMinimumSize() {
	Dimension dd=super.getMinimumSize();
	// Only the height is forced; the width comes from the superclass.
	dd.height=64;
	return dd;
    }

	/*
	 * Mouse handling for the header area; keeps the
	 * initiating event of a mouseDragged action.
	 */
	private class HeaderMouseListener extends MouseInputAdapter
	{
	    /**
	     * The header component itself, used for focus, repainting and direct XOR drawing.
	     */
	    private JComponent wo;

	    // Variables that capture selection status.
	    private MouseEvent firstMouseEvent = null;

	    /**
	     * Set on press; decides whether a drag starts a move and whether release applies a click.
	     */
	    private boolean firstClickInSelection = false;

	    /**
	     * True when a right-button press inside the selection started move mode; such a move ends
	     * on the next press, not on release.
	     */
	    private boolean longRangeMove = false;
	    
	    /**
	     * Last drawn ghost bar, parked off-screen so the first XOR erase has no visible effect.
	     */
	    private Rectangle oldRect=new Rectangle(-10,-10,1,1);
	    private Rectangle newRect=new Rectangle();
	    
	    HeaderMouseListener(JComponent c) {
		wo = c;
	    }
	    
	    private boolean isInSelection(MouseEvent e) {
		int y = e.getY();
		
		// Rows are inclusive from a.y to a.y+a.height.
		int v = (getTop()+y / getBlockHeight());
		Bereich a = info.table.get_auswahl();
		if (a != null && a.isrow() && (v >= a.y && v <= a.y + a.height))
		{
		    return true;
		}
		else {
		    return false;
		}
	    }
	    
	    /* 
	     * clicking somewhere sets a selection
	     */
	    private void handleClick(MouseEvent e)
	    {
		// A shift-click outside the table does nothing; a plain click outside clears the
		// selection.
		int v0=(getTop()+e.getY()/getBlockHeight());
		if(e.isShiftDown())
		{
		    if(v0<0 || v0>=info.table.numrows())
			return;
		    info.table.set_sel_row(2,v0);
		}
		else
		{
		    if(v0<0 || v0>=info.table.numrows())
		    {
			info.table.set_auswahl(null);
		    }
		    else
			info.table.set_sel_row(1,v0);
		}
		info.finhalt.displaySelection();
		info.finhalt.paintallthree();
	    }

	    // preform actual move, if in move mode
	    private void performMoveTo(MouseEvent e)
	    {
		// Rounds the pointer to the nearest row boundary, minus one. Example: bh 16, top 0, y 40:
		// (40+8)/16=3, so v=2.
		int v=getTop()+(e.getY()+getBlockHeight()/2)/getBlockHeight()-1;
		try {
		    info.table.doSequenceMoveTo(v);
		} catch (SequenceTable.CannotEdit e2) {
		    info.finhalt.logo.vermaul(e2.get_message());
		}
		// Move mode is left even when the move failed.
		info.finhalt.moveto_stop(); // leave move mode
		
		info.finhalt.displaySelection();
		info.finhalt.paintallthree();
		// Reset Dragging rectangle
		oldRect.x=-10;
		oldRect.y=-10;
		oldRect.height=oldRect.width=0;
	    }
	    
	    /**
	     * A press finishes a pending vertical move, cancels a horizontal one, or else records the
	     * press and selects a row.
	     */
	    public void mousePressed(MouseEvent e) {
		// ignore further presses until the first one is released
		if(firstMouseEvent!=null)
		{
		    e.consume();
		    return;
		}

		// we need to ensure we have focus
		wo.requestFocusInWindow();
		if(info.finhalt.isMovingVert())
		{
		    performMoveTo(e);
		    e.consume();
		    longRangeMove=false;
		    firstClickInSelection=false;
		    return;
		}
		else if(info.finhalt.isMovingHor())
		{
		    info.finhalt.moveto_stop();
		    e.consume();
		    firstClickInSelection=false;
		    return;
		}
		longRangeMove=false;
		firstClickInSelection=isInSelection(e);
		firstMouseEvent=e;
		
		// A press inside the selection leaves it unchanged so a drag can start a move; a right
		// button enters move mode at once.
		if(firstClickInSelection)
		{
		    if(e.getButton()==MouseEvent.BUTTON3)
		    {
			longRangeMove=true;
			info.finhalt.moveto_start(MoveToOperation.VERTICAL);
		    }
		    return;
		}
		else
		    handleClick(e);
	    }
	    
	    public void mouseExited(MouseEvent e) {
		if(info.finhalt.isMovingVert())
		{
		    // Remove the current Ghost Rectangle with an XOR operation on it
		    Graphics2D gd=(Graphics2D) wo.getGraphics();
		    // Filling the same rectangle again in XOR mode restores the pixels under the ghost
		    // bar.
		    gd.setXORMode(Color.WHITE);

		    gd.fillRect(oldRect.x, oldRect.y, oldRect.width, oldRect.height);
		    gd.setPaintMode();
		    gd.dispose();

		    // Reset Dragging rectangle
		    oldRect.x=-10;
		    oldRect.y=-10;
		    oldRect.height=oldRect.width=0;
		}
	    }

	    public void mouseMoved(MouseEvent e)
	    {
		if(info.finhalt.isMovingVert())
		    handleMoving(e);
	    }
	    
	    /**
	     * A double-click opens the name editor for the current selection.
	     */
	    public void mouseClicked(MouseEvent e)
	    {
		// Double-Click here starts the name
		// editor.
		if (e.getClickCount()==2)
		nea.aktionausfuehren();	    
	    }

	    private void handleMoving(MouseEvent e)
	    {
		Bereich b=info.finhalt.getSeqTable().get_auswahl();
		
		// Targets in or next to the selection pin the bar to the selection's top; other targets
		// centre it on the nearest row boundary.
		int bh=getBlockHeight();

		// Ziel-Sequenznr*bh
		int y=(e.getY()+bh/2)/bh;

		newRect.x=30;
		newRect.width=8;    
		newRect.height=bh;
		
		if(y<b.y)
		{
		    newRect.y=y*bh-bh/2;
		}
		else
		if(y>b.y+b.height+1)
		{
		    newRect.y=y*bh-bh/2;
		}
		else
		    // Es wird keine neue Position festgelegt.
		    newRect.y=b.y*bh;

		// Redraws only when the bar moves: the old bar is XOR-erased and the new one XOR-drawn.
		if(newRect.y!=oldRect.y)
			{
			Graphics2D gd=(Graphics2D) wo.getGraphics();
			gd.setXORMode(Color.WHITE);
			gd.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				        		RenderingHints.VALUE_ANTIALIAS_ON);
			gd.fillRect(oldRect.x, oldRect.y, oldRect.width, oldRect.height);
			gd.fillRect(newRect.x, newRect.y, newRect.width, newRect.height);
			gd.setPaintMode();
			gd.dispose();
			oldRect.x=newRect.x;
			oldRect.y=newRect.y;
			oldRect.width=newRect.width;
			oldRect.height=newRect.height;
			    }
	    }

	    public void mouseDragged(MouseEvent e)
	    {
		// Row under the pointer, passed through BriretoUtil.mapto with bounds 0 and numrows-1.
		int v=BriretoUtil.mapto(getTop()+e.getY()/getBlockHeight(),0,info.table.numrows()-1);
		if(info.finhalt.isMovingVert())
		    handleMoving(e);
		else
		{
		    // Scrolling
		    info.finhalt.getMultiSplitRow().scrolltoBereich(new Bereich(v));
		    
		    if(firstClickInSelection)
		    {
			e.consume();
			
			// A drag that began inside the selection starts move mode once it passes 5 pixels on
			// either axis; release then performs the move.
			int dx=Math.abs(e.getX() - firstMouseEvent.getX());
			int dy=Math.abs(e.getY() - firstMouseEvent.getY());
			// we already know we are within selection and there is
			// a distinctive mouse dragged event:
			if(dx>5 || dy>5)
    			    info.finhalt.moveto_start(MoveToOperation.VERTICAL);
		    }
		    else 
		    {
			// A drag that began outside the selection extends it to the row under the pointer.
			info.table.set_sel_row(2,v);
			wo.repaint();
			info.finhalt.displaySelection();
		    }
		}
	    }
	    
	    public void mouseReleased(MouseEvent e) {
		firstMouseEvent=null;
		// Drag-started moves finish here; long-range moves wait for the next press.
		if(info.finhalt.isMovingVert())
		{
		    if(!longRangeMove) // ordinary single-click move to
			performMoveTo(e);
		    return;
		}
		// we do not need to check for movehor, since dragged gets intercepted earlier

		// if we have not MOVEd, we still want
		// to use this chance to provide some nice feedback for
		// single-clicking.
		if(firstClickInSelection)
		    handleClick(e);

		// A press inside the selection that did not turn into a move is applied as a click only
		// now, on release.
		info.finhalt.paintallthree();
		info.finhalt.displaySelection();
	    }
	    
	};
	
	private class ArrowKeyListener implements KeyListener
	{
	    public void keyTyped(KeyEvent e) {}
	    public void keyReleased(KeyEvent e) {}
	    public void keyPressed(KeyEvent e)
	    {
		int c=e.getKeyCode();
		// Any modifier set without Shift ends handling.
		if(e.getModifiers()!=0 && !e.isShiftDown())
		    return;

		if(c==KeyEvent.VK_DOWN || c==KeyEvent.VK_UP)
		{
		    e.consume();
		    Bereich b=info.table.get_auswahl();
		    if(b!=null && b.isrow())
		    {
			Bereich b2;
			b2=new Bereich(b);
			// Shift grows the selection by one row down or up while staying inside the table;
			// plain arrows collapse it to the single row below or above it. Example: rows 4 to 6
			// and Down gives row 7 with height 0.
			if(e.isShiftDown())
			{
			    if(c==KeyEvent.VK_DOWN)
			    {
				if(b2.y+b2.height<info.table.numrows()-1)
				    b2.height++;
			    }
			    else
			    {
				if(b2.y>0)
				{
				    b2.y--;
				    b2.height++;
				}
			    }
			}
			else
			{
			    if(c==KeyEvent.VK_DOWN)
			    {
				b2.y=Math.min(b.y+b.height+1,info.table.numrows()-1);
			    }
			    else
			    {
				b2.y=Math.max(b.y-1,0);
			    }
			    b2.height=0;			    
			}
			info.table.set_auswahl(b2);
			inPane.scrollto_vert_lazy(b2.y); // uses the auxiliary parent
			info.finhalt.displaySelection();
		    }
		}
		else
		    if(c==KeyEvent.VK_U)
		    {
			Bereich b=info.table.get_auswahl();
			// U moves the selection up one row and needs a row above it.
			if(b!=null && b.y>=1)
			{
			    try {
				info.table.doSequenceMoveTo(b.y-2);
				info.finhalt.paintallthree();
			    }
			    catch(SequenceTable.CannotEdit ce)
			    {
				info.finhalt.logo.verwarnung();
			    };
			}
		    }
		    else
			if(c==KeyEvent.VK_D)
			{
			    Bereich b=info.table.get_auswahl();			
			    // D moves the selection down one row and needs a row below it.
			    if(b!=null && b.y+b.height<info.table.numrows()-1)
			    {
				try {
				    info.table.doSequenceMoveTo(b.y+b.height+1);
				    info.finhalt.paintallthree();
				}
				catch(SequenceTable.CannotEdit ce)
				{
				    info.finhalt.logo.verwarnung();
				};
			    }
			}
		// Runs for every key that passed the modifier check, even ones not handled above.
		info.finhalt.paintallthree();
		info.finhalt.viewdirtystatus();
	    }
	}
}
