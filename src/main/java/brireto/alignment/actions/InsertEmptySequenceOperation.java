/*
 * Menu action labelled New empty sequence that asks the window content object to insert an empty
 * sequence, with no checks or repainting of its own.
 */
package brireto.alignment.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import brireto.alignment.QuickAlignFensterMitInhalt;

public class InsertEmptySequenceOperation extends AbstractAction {

  private static final long serialVersionUID = 1L;

  private QuickAlignFensterMitInhalt fin;
  
  public InsertEmptySequenceOperation(QuickAlignFensterMitInhalt f) {
    super("New empty sequence");
    fin = f;
  }

  public void actionPerformed(ActionEvent e) {
    fin.insertemptysequence();
  }
}
