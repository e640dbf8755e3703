/*
 * Save or Save As menu action, chosen by the constructor's type, that dispatches to the window's
 * matching save method.
 */
package brireto.alignment.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import brireto.alignment.QuickAlignFensterMitInhalt;

public class SaveAction extends AbstractAction {

  private static final long serialVersionUID = 1L;

  private QuickAlignFensterMitInhalt fenster;
  private int tp;
  public static final int SAVE   = 1;
  public static final int SAVEAS = 2;
  
  public SaveAction(QuickAlignFensterMitInhalt f, int type) {
    // "Name" is the key behind Action.NAME; a type other than SAVE or SAVEAS leaves the action
    // unlabelled and doing nothing.
    if(type == SAVE)
      this.putValue("Name", "Save...");
    else if(type == SAVEAS)
      this.putValue("Name", "Save as...");

    fenster = f;
    tp = type;
  }

  public void actionPerformed(ActionEvent e) {
    if(tp == SAVEAS)
      fenster.perform_save_as();
    else if(tp == SAVE)
      fenster.perform_save();
  }
}
