/*
 * Expands the table selection, then shows and repaints it; mode 1 is labelled 1D and any other
 * mode 2D.
 */
package brireto.alignment.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import brireto.alignment.QuickAlignFensterMitInhalt;

public class MyExpandSelectionAction extends AbstractAction {
  
  private static final long serialVersionUID = 1L;
  
  private QuickAlignFensterMitInhalt fin;
  private int dimen;

  public MyExpandSelectionAction(QuickAlignFensterMitInhalt f, int mode) {
    super("Expand Selection");
    if(mode == 1)
      putValue("Name", "Expand Selection (1D)");
    else
      putValue("Name", "Expand Selection (2D)");
    // Passed unchanged to expand_selection.
    dimen = mode;

    fin = f;
  }

  public void actionPerformed(ActionEvent e) {
    fin.getSeqTable().expand_selection(dimen);
    fin.displaySelection();
    fin.paintallthree();
  }
}
