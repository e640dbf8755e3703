/*
 * An editable grid view over a sequence table, in which keys move or extend the selection cursor,
 * the mouse selects cells and drags blocks of columns sideways, and typed characters are inserted
 * with an optional numeric repeat count. The constructor binds the arrow, Home and End keys and
 * attaches the mouse listener, then calls add_edit_handler to install the editing keys, the
 * clipboard transfer handler and the delete actions; remove_edit_handler takes the editing part
 * away again. All handlers read and write the selection of the inherited table and report to
 * finhalt for repaints and status display. The cursor, Home/End and typing handlers call inPane,
 * so setParentScrollPane must be called before those keys can arrive.
 */
package brireto.alignment.multisplitpane;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;
import javax.swing.event.MouseInputAdapter;

import brireto.BriretoUtil;
import brireto.alignment.Bereich;
import brireto.alignment.QuickAlignFensterMitInhalt;
import brireto.alignment.actions.LoeschOperation;
import brireto.alignment.actions.MoveToOperation;
import brireto.alignment.data.SequenceTable;
import brireto.datatransfer.DatenbereichTransferHandler;
import brireto.dialogs.LabelEditor;
import brireto.sets.AlignmentLabel;
import brireto.sets.AlignmentLabelList;

/**
* Editable version of the DatenbereichViewer
*/

public class DatenbereichViewerEditable  extends DatenbereichViewer {
    private static final long serialVersionUID = 1L;
	/**
	 * Kept so remove_edit_handler can detach exactly the listener that add_edit_handler attached;
	 * null while editing is off.
	 */
	private TastenLauscher mkl=null;
    /**
     * Scroll pane used to keep the cursor in view; set only through setParentScrollPane, never by
     * the constructor.
     */
    private NGScrollPane inPane = null; // parent scroll pane
	/**
	 * Guard that stops add_edit_handler from registering its key listener and bindings a second
	 * time while they are still installed.
	 */
	private boolean havehandler=false;
    public DatenbereichViewerEditable(QuickAlignFensterMitInhalt fenster){
        super(fenster);
        setFocusable(true);
		setToolTipText(""); // enable Label-Tooltips
        // Installation der Scrollsteuerung über Cursortasten
		registerKeyboardAction(new CursorHorizontalLauscher(-1,false),KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,0),WHEN_FOCUSED);
		// Each arrow key has a plain and a Shift variant: plain moves the cursor, Shift grows the
		// selection in that direction.
		registerKeyboardAction(new CursorHorizontalLauscher(1,false),KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,0),WHEN_FOCUSED);
		registerKeyboardAction(new CursorHorizontalLauscher(-1,true),KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,KeyEvent.SHIFT_DOWN_MASK),WHEN_FOCUSED);
		registerKeyboardAction(new CursorHorizontalLauscher(1,true),KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,KeyEvent.SHIFT_DOWN_MASK),WHEN_FOCUSED);
		registerKeyboardAction(new CursorVertikalLauscher(-1,false),KeyStroke.getKeyStroke(KeyEvent.VK_UP,0),WHEN_FOCUSED);
		registerKeyboardAction(new CursorVertikalLauscher(1,false),KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,0),WHEN_FOCUSED);
		registerKeyboardAction(new CursorVertikalLauscher(-1,true),KeyStroke.getKeyStroke(KeyEvent.VK_UP,KeyEvent.SHIFT_DOWN_MASK),WHEN_FOCUSED);
		registerKeyboardAction(new CursorVertikalLauscher(1,true),KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,KeyEvent.SHIFT_DOWN_MASK),WHEN_FOCUSED);
		registerKeyboardAction(new ScrollToBoundsListener(-1, false), KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0), WHEN_FOCUSED);
		registerKeyboardAction(new ScrollToBoundsListener(1, false), KeyStroke.getKeyStroke(KeyEvent.VK_END, 0), WHEN_FOCUSED);
		registerKeyboardAction(new ScrollToBoundsListener(-1, true), KeyStroke.getKeyStroke(KeyEvent.VK_HOME, KeyEvent.SHIFT_DOWN_MASK), WHEN_FOCUSED);
		registerKeyboardAction(new ScrollToBoundsListener(1, true), KeyStroke.getKeyStroke(KeyEvent.VK_END, KeyEvent.SHIFT_DOWN_MASK), WHEN_FOCUSED);
        // installiert Auswahllauscher
		AuswahlLauscher ausw=new AuswahlLauscher(this);
		// One listener instance handles both presses and drags so the state of a gesture is shared
		// between the callbacks.
		addMouseListener(ausw);
		addMouseMotionListener(ausw);
		setAutoscrolls(true);
		// Editing is on by default; remove_edit_handler turns it off and add_edit_handler can turn
		// it on again.
		add_edit_handler();
    }
	/**
	 * parent scroll pane
	 */
    public void setParentScrollPane(NGScrollPane within) {
        inPane = within;
    }
    /* EDITIEREN */
    public void add_edit_handler(){
		if(havehandler) return;
		// KEY_TYPED strokes for '<' and '>' shift the table towards the left or right cursor;
		// TastenLauscher also sees these characters but only resets its counter there.
		registerKeyboardAction(new ShiftToCursorLauscher(-1),KeyStroke.getKeyStroke('<'),WHEN_FOCUSED);
		registerKeyboardAction(new ShiftToCursorLauscher(1),KeyStroke.getKeyStroke('>'),WHEN_FOCUSED);
		// erzeuge Edit-Tastenlauscher
		mkl=new TastenLauscher();
		addKeyListener(mkl);
		setTransferHandler(new DatenbereichTransferHandler());
		// Operationen installieren
		ActionMap map = getActionMap();
	    // Each action is stored under its own Action.NAME, which is the key the standard Swing
	    // cut/copy/paste input bindings look up.
	    map.put(TransferHandler.getCutAction().getValue(Action.NAME),TransferHandler.getCutAction());
	    map.put(TransferHandler.getCopyAction().getValue(Action.NAME),TransferHandler.getCopyAction());
	    map.put(TransferHandler.getPasteAction().getValue(Action.NAME),TransferHandler.getPasteAction());
	    LoeschOperation lop=new LoeschOperation(finhalt,1);
	    map.put(lop.getValue(Action.NAME),lop);
	    InputMap imap = getInputMap();
	    // Delete removes forwards (direction 1), and Backspace below removes backwards (direction
	    // -1) under the key "loeschrueck".
	    imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,0),lop.getValue(Action.NAME));
	    LoeschOperation loesch=new LoeschOperation(finhalt,-1);
	    map.put("loeschrueck",loesch);
	    imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE,0),"loeschrueck");
		havehandler=true;
    }
	/**
	 * turns editing handler off
	 */
    public void remove_edit_handler(){
        // Clearing the map and input entries with null leaves both keys unbound, so Delete and
        // Backspace no longer reach the LoeschOperation instances.
        setTransferHandler(null);
        // entferne Edit-Tastenlauscher
		removeKeyListener(mkl);
		mkl=null;
		// Operationen entfernen
		ActionMap map = getActionMap();
	    map.put(TransferHandler.getCutAction().getValue(Action.NAME),null);
	    map.put(TransferHandler.getCopyAction().getValue(Action.NAME),null);
	    map.put(TransferHandler.getPasteAction().getValue(Action.NAME),null);
	    getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,0),null);
	    getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE,0),null);
		unregisterKeyboardAction(KeyStroke.getKeyStroke('<'));
		unregisterKeyboardAction(KeyStroke.getKeyStroke('>'));
		havehandler=false;
    }
    /**
     * mouselistener; handles selection changes
     *  by user input and also answers to Double-Clicks on Labels
     */
	private class AuswahlLauscher extends MouseInputAdapter{
       	/**
       	 * Component that receives focus and repaints; here always the viewer itself.
       	 */
       	private JComponent wo;
       	/**
       	 * Non-null from a handled press until the release, so a second press arriving in between
       	 * is swallowed; also the origin for the drag threshold.
       	 */
       	private MouseEvent firstMouseEvent=null;
    	/**
    	 * pos1 is the press position in absolute pixels snapped to a cell corner, while pos2 is
    	 * the drag end in column/row units.
    	 */
    	private Point pos1=null,pos2=null;
    	/**
    	 * Accumulated repaint area of the current drag; it only grows, so cells that leave a
    	 * shrinking selection are still repainted.
    	 */
    	private Rectangle old;
    	private final Stroke duenn=new BasicStroke(1f);
    	private final Stroke mitteldick=new BasicStroke(2f);
    	private boolean firstClickInSelection = false;
    	private boolean longRangeMove = false;
    	/**
    	 * Outline currently drawn in XOR mode; drawing it again erases it, so it must always match
    	 * what is on screen, and the offscreen value (-10,-10) marks that nothing is drawn.
    	 */
    	private Rectangle oldRect = new Rectangle(-10,-10,1,1);
    	private Rectangle newRect = new Rectangle();


        AuswahlLauscher(JComponent comp){
        	wo=comp;
        }

        /**
         * tests if a mouse-click is in the current selection
         */
        private boolean isInSelection(MouseEvent e){
        	// Adding the scroll offset turns view pixels into absolute pixels; adding half a block
        	// width rounds to the nearest column gap, e.g. block width 10, left 3, x 27 gives 57
        	// and gap (57+5)/10 = 6.
        	int x=e.getX()+getLeft()*getBlockWidth();
			int y=e.getY()+getTop()*getBlockHeight();
			int v=y/getBlockHeight();
			int h=((x+getBlockWidth()/2)/getBlockWidth());
			Bereich auswahl = table.get_auswahl();
			// A negative width (the cursor uses -1) is not a range, so a click never counts as
			// inside it; row selections are excluded too.
			if(auswahl == null || auswahl.isrow() || auswahl.width < 0) return false;
			// Both ends are inclusive, so the gap just after the last selected column still counts
			// as inside.
			if(h < auswahl.x || h > auswahl.x + auswahl.width || v < auswahl.y || v > auswahl.y+auswahl.height) return false;
			return true;
        }
        private void handleClick(MouseEvent e){
        	int x=e.getX()+getLeft()*getBlockWidth();
			int y=e.getY()+getTop()*getBlockHeight();
			// Rows are clamped to 0..numrows-1, but columns to 0..numcols, because the gap after
			// the last column is a valid cursor position.
			int v=BriretoUtil.mapto(y/getBlockHeight(),0,table.numrows()-1);
			int h=BriretoUtil.mapto((x+getBlockWidth()/2)/getBlockWidth(),0,table.numcols());
			x=h*getBlockWidth();
			y=v*getBlockHeight();
			// Stored in absolute pixels so mouseDragged can still place it correctly after the
			// view has scrolled.
			pos1=new Point(x,y);
			old=new Rectangle(x,y,1,1);
			// Shift extends from the existing anchor (point 2); a plain click sets the anchor
			// (point 1).
			table.set_sel_point(e.isShiftDown() ? 2 : 1,h,v);
			finhalt.getMultiSplitRow().repaint();
			finhalt.displaySelection();
		
        }
        private void performMoveTo(MouseEvent e) {
        	int x=e.getX()+getLeft()*getBlockWidth();
			int h=BriretoUtil.mapto((x+getBlockWidth()/2)/getBlockWidth(),0,table.numcols());
			try {
				// The target is the column gap under the pointer; a refused edit is reported
				// through the log, and the move mode is stopped whether or not it succeeded.
				table.doBlockMoveTo(h);
			} catch (SequenceTable.CannotEdit err) {
				finhalt.logo.vermaul(err.get_message());
			}
			finhalt.moveto_stop();
			finhalt.displaySelection();
			finhalt.getMultiSplitRow().repaint();
			// reset the outline drawn while moving
			oldRect.x = oldRect.y = -10;
			oldRect.height = oldRect.width = 0;
        }
        /**
         * mouse pressed event handler
         * locates mouse position relative based to current top/left scroll values,
         * then delivers an event to the local Table.
         * A press inside the active selection prepares a move (started at once
         * with the right mouse button); elsewhere the selection point is set
         */
        public void mousePressed(MouseEvent e){
        	// swallow events while a press is still being handled
        	if(firstMouseEvent != null){
				// Consumed so the release of the earlier press still completes its gesture
				// undisturbed.
				e.consume();
				return;
        	}
        	// else
			wo.requestFocusInWindow();
        	// In horizontal move mode a press drops the block at the pointer; this is how a move
        	// started with the right button ends.
        	if(finhalt.isMovingHor()){ // MOVE HORIZONAL
        		performMoveTo(e);
        		e.consume();
				longRangeMove = false;
				firstClickInSelection = false;
				return;
        	} 
			// In vertical move mode a press only cancels the move.
			if(finhalt.isMovingVert()){ // MOVE VERTICAL
        		finhalt.moveto_stop();
        		e.consume();
				firstClickInSelection = false;
				return;
        	}
			// ELSE
			longRangeMove = false;
			// A left press inside the selection changes nothing yet: a release without a drag
			// becomes a click, and a drag beyond the threshold starts a move.
			firstClickInSelection = this.isInSelection(e);
			firstMouseEvent = e;
			if(firstClickInSelection){ // ActiveSelection got clicked
				// A right press inside the selection starts the move at once; longRangeMove makes
				// mouseReleased skip the drop, so the block follows the pointer until the next
				// press.
				if(e.getButton() == MouseEvent.BUTTON3){ // Begin LongRange Move
					longRangeMove = true;
					finhalt.moveto_start(MoveToOperation.HORIZONTAL);
				}
			}  else
				handleClick(e);
        }
        /** <b>
         *  mouse clicked event handler
         *  Locates mouse position relative based to current top/left scroll values and
         *  checks for event at the selected alignment label or
         *  in case no label got clicked - expands the active selection  to current block
         * */
         public void mouseClicked(MouseEvent e){
	    	// Only double-clicks are handled; the first click of the pair has already gone through
	    	// mousePressed and mouseReleased.
	    	if(e.getClickCount()==2){
		    	int x=e.getX()+getLeft()*getBlockWidth();
			int y=e.getY()+getTop()*getBlockHeight();
				int v=y/getBlockHeight();
				int h=((x+getBlockWidth()/2)/getBlockWidth());
				// klick innerhalb eines Labels ?

				if(!handleLabelClick(x,y,h,v)){
                    // hier geht es weiter -> aktiven Selektion wird auf Block erweitert
                    if(table.get_auswahl() == null || table.get_auswahl().width != -1);
                        else{
                        // Reached only when a selection exists and its width is -1, that is a bare
                        // cursor; a click outside every label widens it to a block.
                        table.expand_selection(1);
                        finhalt.displaySelection();
                        finhalt.paintallthree();
                    }
				}
         	}
        }
        /**
         * mouse exited scrollable area event handler
         * erases the outline drawn while moving horizontally
         */
        public void mouseExited(MouseEvent e){
        	// Erases the XOR outline by drawing it once more, so no stale outline stays behind
        	// when the pointer comes back.
        	if(finhalt.isMovingHor()){
	        	Graphics2D gd=(Graphics2D)wo.getGraphics();
				gd.setXORMode(Color.white);
				gd.setStroke(mitteldick);
				gd.drawRect(oldRect.x,oldRect.y,oldRect.width,oldRect.height);
				oldRect.x = oldRect.y = -10;
				oldRect.height = oldRect.width = 0;
				gd.setStroke(duenn);
				gd.setPaintMode();
				gd.dispose();
        	}
        }
        /**
         *  detects mouse moves in the scrollable area
         *  while moving horizontally, draws the outline of the selection at its target position
         */
        public void mouseMoved(MouseEvent e){
        	if(finhalt.isMovingHor()){
   	        	handleMoving(e);
       		}
        }
        /**
         *  utility function for mouse move handling
         */
        private void handleMoving(MouseEvent e){
        	Bereich b = finhalt.getSeqTable().get_auswahl();
			// The outline keeps the selection's row span and its size of width+1 by height+1
			// cells; only its horizontal position follows the pointer.
			newRect.y=(b.y-getTop())*getBlockHeight();
	        newRect.width=(b.width+1)*getBlockWidth();
	        newRect.height=(b.height+1)*getBlockHeight();
			// Column gap under the pointer relative to the view, rounded to the nearest gap like
			// the other handlers.
			int x=(e.getX()+getBlockWidth()/2)/getBlockWidth();
			// Left of the block the outline's left edge snaps to the pointer, right of it the
			// outline's right edge does, and over the block it stays in place; e.g. block at
			// columns 10..12, left 0, pointer gap 20 gives x = (20-3) blocks, so the outline
			// covers 17..19.
			if( x < b.x - getLeft() )
				newRect.x=x*getBlockWidth();
			else if ( x > b.x - getLeft() + b.width)
				newRect.x= (x - (b.width + 1))*getBlockWidth();
			else
				newRect.x=(b.x-getLeft())*getBlockWidth();
			// Redraws only when the horizontal position changes, so ordinary motion does not
			// flicker the outline.
			if(newRect.x != oldRect.x){
	        	Graphics2D gd=(Graphics2D)wo.getGraphics();
				gd.setXORMode(Color.white);
				gd.setStroke(mitteldick);
				// The first XOR draw erases the old outline and the second draws the new one.
				gd.drawRect(oldRect.x,oldRect.y,oldRect.width,oldRect.height);
				gd.drawRect(newRect.x,newRect.y,newRect.width,newRect.height);
				oldRect.x=newRect.x; oldRect.y=newRect.y;
				oldRect.width=newRect.width; oldRect.height=newRect.height;
				gd.setStroke(duenn);
				gd.setPaintMode();
				gd.dispose();
   			}
        }
        /**
         * Mouse Dragged Event Handler
         * Will track the dragged mouse-movement and update the selection accordingly,
         * draw the moving outline while moving horizontally,
         * or start a move when the selection itself is dragged
         */
		public void mouseDragged(MouseEvent e){
		if(finhalt.isMovingHor()){
                handleMoving(e);
                return;
        }
            // keep the pointer position in view
			finhalt.getMultiSplitRow().scrolltoBereich(new Bereich(getLeft()+e.getX()/getBlockWidth(),getTop()+e.getY()/getBlockHeight(),-1,0));
			if(firstClickInSelection){ // dragging the selection
				e.consume();
				// start moving once the pointer left a small threshold
				int dx = Math.abs(e.getX() - firstMouseEvent.getX());
				int dy = Math.abs(e.getY() - firstMouseEvent.getY());
				if(dx > 5 || dy > 5){
					finhalt.moveto_start(MoveToOperation.HORIZONTAL);
				}
			} else {
				int x=e.getX();
				int y=e.getY();
				int v=y/getBlockHeight();
				int h=((x+getBlockWidth()/2)/getBlockWidth());
				// Converted to absolute column/row units by adding the scroll offset, then clamped
				// with the same ranges as handleClick.
				pos2 = new Point(getLeft()+h,getTop()+v);
				pos2.x = BriretoUtil.mapto(pos2.x,0,table.numcols());
				pos2.y = BriretoUtil.mapto(pos2.y,0,table.numrows()-1);
				table.set_sel_point(2,pos2.x,pos2.y);
				x=h*getBlockWidth();
				y=v*getBlockHeight();
				if(pos1==null) return;
				// pos1 is converted back from absolute to view pixels so the repaint area matches
				// what is on screen now; it is null when the press did not go through handleClick.
				int pos1x=pos1.x-getLeft()*getBlockWidth();
				int pos1y=pos1.y-getTop()*getBlockHeight();
				Rectangle r2=new Rectangle(
					Math.min(pos1x,x)-3,Math.min(pos1y,y)-3,
					Math.abs(pos1x-x)+6,Math.abs(pos1y-y)+getBlockHeight()+6
				);
				// The union is widened by 3 pixels on each side and by one block height, so the
				// full row of the pointer and the selection border are included.
				old=old.union(r2);
				wo.repaint(old);
				finhalt.displaySelection();
			}
        }
        /**
         * Mouse released event handler
         *  will honor long range move event &
         *  repair the active selection after move
         */
        
        public void mouseReleased(MouseEvent e){
            // Cleared first so the next press is accepted whatever happens below.
            firstMouseEvent = null;
            if(finhalt.isMovingHor()){
            	// A move started by dragging drops on release; a right-button move waits for the
            	// next press instead.
            	if(longRangeMove == false)
            		performMoveTo(e);
            	return;
            }
            // A press inside the selection with no drag becomes an ordinary click here, collapsing
            // the selection to that point.
            if(firstClickInSelection){ // on release in active selection: click
            	handleClick(e);
            }
            // Ends a drag selection and repaints the whole row set, since the accumulated area in
            // old is not reused.
            if(pos1 != null){
                pos1=pos2=null;
                finhalt.getMultiSplitRow().repaint();
                finhalt.displaySelection();
            }
        }
        /**
         * check for label-click ..
         *  and if any, setup editing of the label properties and
         *  after editting has finished (or got cancelled),
         *  repaint the label(s)
         *  Will return true if a label was clicked, false otherwise
         */
        private boolean handleLabelClick(int x, int y, int h, int v) {
        // Only the first label found at the clicked cell is examined.
        AlignmentLabelList.LabelIterator it = table.getAlignmentLabelList().labelIterator(new Bereich(h, v, 0, 0));
		if(it.hasNext()){
			// A copy of the label area is scaled, so the label itself is not changed; only the
			// origin is turned into pixels here, and the extent is scaled in the tests below.
			AlignmentLabel ll = it.next();
			Bereich b2=new Bereich(ll.getArea());
			b2.x*=getBlockWidth();
			b2.y*=getBlockHeight();
                        // Both edges are inclusive and the area spans width+1 by height+1 blocks,
                        // e.g. x 4, width 2 and block width 10 covers pixels 40..70.
                        if (x >= b2.x && x <= b2.x + (b2.width + 1) * getBlockWidth()) {
                            if (y >= b2.y && y <= b2.y + (b2.height + 1) * getBlockHeight()) {
                                LabelEditor le = new LabelEditor(ll);
                                int erg = le.edit();
                                // Any result but cancel marks the table dirty, and only a delete
                                // result removes the label through the iterator.
                                if (erg != LabelEditor.CANCEL_OPTION) {
                                    if (erg == LabelEditor.DELETE_OPTION) {
                                        it.remove();
                                    }
                                    table.set_dirty(true);
                                    finhalt.viewdirtystatus();
                                }
                                // Cleared because the modal editor can swallow the release that
                                // would normally reset it.
                                firstMouseEvent = null;
                                repaint();
                                return true;
                            }
                        }
                    }
                    return false;
        }
    }
    /**
     * cursor left/right keyboard handler
     */
    private class CursorHorizontalLauscher implements ActionListener{
			/**
			 * -1 for left and 1 for right; shift selects whether the selection grows or the cursor
			 * moves.
			 */
			int dir;
			boolean shift;
			CursorHorizontalLauscher(int d,boolean shft){
				dir=d;
				shift=shft;
			}
			public void actionPerformed(ActionEvent e){
				if(table.get_auswahl() == null)return;
				if(table.get_auswahl().isrow()) return;
				// Works on a copy so the table's selection changes only through set_auswahl below.
				Bereich ber=new Bereich(table.get_auswahl());
				int offs=1;
				if(dir<0){
					// The right end p1 stays fixed while x moves left by one, clamped at 0; e.g.
					// cursor x 5, width -1 with Shift gives p1 4, x 4, width 0, selecting column
					// 4. Without Shift a range collapses to a cursor at its left edge.
					if(shift || ber.width == -1 ){
                        int p1=ber.x+ber.width;
						ber.x=Math.max(ber.x-offs,0);
						if(shift)ber.width=p1-ber.x;
					} else ber.width=-1;
				}else{
					// Shift grows the range to the right, keeping x+width at most numcols-1; a
					// cursor (width -1) then selects its own column, width 0.
					if(shift)ber.width=Math.min(ber.width+offs,table.numcols()-ber.x-1);
					else if(ber.width == -1)ber.x=Math.min(ber.x+offs,table.numcols());
					else{
						// Without Shift a range collapses to a cursor just after it, e.g. x 5,
						// width 2 gives x 8, width -1.
						ber.x=Math.min(ber.x+ber.width+1,table.numcols());
						ber.width=-1;
					}
				}
				// Scrolls before the new selection is stored and repainted.
				inPane.scrolltoBereichLazy(ber);
				table.set_auswahl(ber);
				finhalt.displaySelection();
				finhalt.paintboth();
			}
		}
    /**
     * Up/Down Keyboard cursor handler
     */
    private class CursorVertikalLauscher implements ActionListener{
			int dir;
			boolean shift;
			CursorVertikalLauscher(int d,boolean shft){
				dir=d;
				shift=shft;
			}
			public void actionPerformed(ActionEvent e){
				if(table.get_auswahl() == null)return;
				if(table.get_auswahl().isrow()) return;
				Bereich ber=new Bereich(table.get_auswahl());
				// Without Shift only a bare cursor moves; an existing range ignores plain Up and
				// Down.
				if(!shift && ber.width>=0) return;
				if(dir<0){
					// Up moves the top edge up a row if one exists, and Shift adds that row to the
					// height so the bottom stays put.
					if(ber.y-1>=0){
						ber.y--;
						if(shift) ber.height++;
					}
					inPane.scrolltoBereichLazy(ber);
				}else{
					// Down works only while a row is left below the bottom edge; Shift grows the
					// height, otherwise the cursor moves a row down.
					if(ber.y+ber.height+1<table.numrows()){
						if(shift)ber.height++;
						else ber.y++;
					}
					inPane.scrolltoBereichLazy(ber);
				}
				table.set_auswahl(ber);
				finhalt.displaySelection();
				finhalt.paintboth();			}
		}
    /**
     * Home/End keyboard handler
     *  will scroll to very right end/left end
     */
		private class ScrollToBoundsListener implements ActionListener {
			int dir;
			boolean shift;
			ScrollToBoundsListener(int d, boolean shft){
				dir=d; shift = shft;
			}
			public void actionPerformed(ActionEvent e){
				if(table == null) return;
				// With Shift a column selection or cursor is first stretched to the first or last
				// column; without Shift, or for a row selection, the view only scrolls.
				if(shift && table.get_auswahl() != null){
					Bereich b = new Bereich(table.get_auswahl());
					if(!b.isrow()){
						if(dir < 0){
							// Keeps the right end p and sets x to 0, e.g. x 5, width 2 becomes x
							// 0, width 7.
							int p = b.x + b.width;
							b.x = 0;
							b.width = p - b.x;
						}
						else{
							// Keeps x and stretches the right end to the last column, numcols-1.
							b.width = table.numcols() - 1 - b.x;
						}
						table.set_auswahl(b);
						finhalt.displaySelection();
						finhalt.paintboth();
					}
				}
				if(dir<0){
					inPane.scrollto_hor(0,-1);
				}else{
					inPane.scrollto_hor(table.numcols(),1);
				}
			}
		}

	/**
	 * key listener for insertion/deletion of blocks
	 */
	private class TastenLauscher implements KeyListener{
		/**
		 * Repeat count built from typed digits; 0 means none given, and it is reset after each
		 * insert or other key.
		 */
		private int characterrepeat=0;
		public TastenLauscher(){}
        /**
         * Digits accumulate a repeat count; printable characters are
         * inserted that many times
         */
		public void keyTyped(KeyEvent e){
		// Keys with the menu shortcut modifier or Alt are swallowed so shortcuts such as copy and
		// paste never insert text.
		if (
			(e.getModifiers() & Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) != 0
		){e.consume();return;}
                if(e.isAltDown()){e.consume(); return;}
                char c=e.getKeyChar();
                // Zahlen werden akkumuliert
                if(c>='0'&&c<='9'){
                    // Each digit shifts the count one decimal place, e.g. typing 1 then 2 gives
                    // 12.
                    characterrepeat=10*characterrepeat+(c-'0');
                    finhalt.displayRepeats(characterrepeat);
                    return;
                }
                // 2 weitere KEYS
                if(c=='<'||c=='>'){
                    // A count of 0 or 1 is left as it is; larger counts are dropped.
                    if(characterrepeat>1)characterrepeat=0;
                    finhalt.displayRepeats(characterrepeat);
                    finhalt.moveto_stop();
                    return;
                }
                // Only printable ASCII, space through tilde, is inserted.
                if(c>=' ' && c<='~'){
                    // Without a typed count a character is inserted once.
                    if(characterrepeat==0)characterrepeat=1;
                    try{
                        // Dimensions are saved before the edit so numcols_changed can tell whether
                        // a layout update is needed afterwards.
                        table.save_dimensions();
                        // A refused confirmation ends here; shouldinsert has already reset the
                        // counter.
                        if(!shouldinsert(c))return;
                        // Shift+Space calls freistellen instead of inserting.
                        if(e.isShiftDown() && c==' ')table.freistellen((byte)c,characterrepeat);
                        else table.insertmulti((byte)c,characterrepeat);
					inPane.scrolltoBereichLazy(table.get_auswahl());
					if(table.numcols_changed()) finhalt.update_after_matrixdimensionchange();
					finhalt.paintboth();
					finhalt.viewdirtystatus();
					finhalt.displaySelection();
					}catch(SequenceTable.CannotEdit ste){
					finhalt.logo.vermaul(ste.get_message());
					}
					// The count is used up by one insert, including a refused edit.
					characterrepeat=0;
					finhalt.displayRepeats(characterrepeat);
					return;
				}
				// Any other key drops the pending count and stops a running move.
				characterrepeat=0;
				finhalt.displayRepeats(characterrepeat);
				finhalt.moveto_stop();
			}
        /**
         * utility function that asks for confirmation before inserting
         * 1000 or more characters; if refused, the repeat counter is reset
         */
			private boolean shouldinsert(char c){
			// Counts below 1000 need no confirmation.
			if(characterrepeat < 1000) return true;
				int c1 = c;
				// A space is shown as '-' in the dialog text.
				if(c == ' ') c1 = '-';
					int erg = JOptionPane.showConfirmDialog(
					null,
					"Do you really want to insert " + characterrepeat + " copies of '" + (char)c1 + "' ?",
					"Confirm",
					JOptionPane.YES_NO_OPTION
				);
				// Anything but Yes, closing the dialog included, cancels the insert and clears the
				// counter.
				if(erg != JOptionPane.YES_OPTION) {
					characterrepeat=0;
					finhalt.displayRepeats(characterrepeat);
					return false;
				}
				java.lang.Runtime.getRuntime().gc();
				return true;
			}
			public void keyPressed(KeyEvent e){}
			public void keyReleased(KeyEvent e){}
		}
    /**
     * shortcut key binding for left/right movement of
     * (range) cursor
     */
	private class ShiftToCursorLauscher implements ActionListener{
		int dir;
		ShiftToCursorLauscher(int d){
			dir=d;
		}
		public void actionPerformed(ActionEvent e){
			try{
				// dir below 0 ('<') shifts towards the left cursor, otherwise ('>') towards the
				// right; a refused edit is logged and nothing is repainted.
				if(dir < 0)
					table.shift_to_leftcursor();
				else
					table.shift_to_rightcursor();

				finhalt.paintboth();
				finhalt.viewdirtystatus();
			}catch(SequenceTable.CannotEdit ste){
				finhalt.logo.vermaul(ste.get_message());
			}
		}
	}
}
