/*
 * Toggle action for moving the selection: the first trigger asks the window to start a move,
 * vertical for row selections and horizontal otherwise, and the next trigger asks it to stop.
 * moving and orientation change only through moveto_start and moveto_stop, which also relabel the
 * action.
 */
package brireto.alignment.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import brireto.alignment.Bereich;
import brireto.alignment.QuickAlignFensterMitInhalt;

public class MoveToOperation extends AbstractAction {

  private static final long serialVersionUID = 1L;

  public static final int HORIZONTAL = 0;
  public static final int VERTICAL   = 1;

  private QuickAlignFensterMitInhalt fin;
  private boolean moving;
  private int orientation;
  
  public MoveToOperation(QuickAlignFensterMitInhalt f) {
    super("Move");
    fin = f;
    moving = false;
  }

  public void actionPerformed(ActionEvent e) {
    if(moving)
      fin.moveto_stop();
    else {
      Bereich b0 = fin.getSeqTable().get_auswahl();
      if(b0 == null)
	return;
      // A selection with negative width starts no move.
      if(b0.width < 0)
	return;
      fin.moveto_start(b0.isrow() ? VERTICAL : HORIZONTAL);
    }
  }

  public void moveto_start(int ori) {
    moving = true;
    orientation = ori;
    putValue("Name", "Cancel Move");
  }

  public void moveto_stop() {
    moving = false;
    // The restored label follows the last orientation.
    putValue("Name",(orientation == HORIZONTAL ? "Move" : "Move sequences"));
  }

  public boolean isMovingVert() {
    if(moving && orientation == VERTICAL)
      return true;
    return false;
  }

  public boolean isMovingHor() {
    if(moving && orientation == HORIZONTAL)
      return true;
    return false;
  }
}
