/*
 * Reverses the order of the sequences in a row selection, starting at row y and spanning height+1,
 * then refreshes the dirty status and repaints; refusals go to logo.vermaul.
 */
package brireto.alignment.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import brireto.alignment.Bereich;
import brireto.alignment.QuickAlignFensterMitInhalt;
import brireto.alignment.data.SequenceTable;

public class ReverseSequenceOrderAction extends AbstractAction {

  private static final long serialVersionUID = 1L;

  QuickAlignFensterMitInhalt finhalt;
  
  public ReverseSequenceOrderAction(QuickAlignFensterMitInhalt fin) {
    super("Reverse order");
    finhalt = fin;
  }

  public void actionPerformed(ActionEvent e) {  
    
    SequenceTable table = finhalt.getSeqTable();
    if(table.get_auswahl() == null)
      return;
    Bereich b0 = new Bereich(table.get_auswahl());
    if(!b0.isrow())
      return;
    try {
      // A row selection with height 0 passes 1 here.
      table.doSequenceReverseOrder(b0.y,b0.height+1);
      finhalt.viewdirtystatus();
      finhalt.paintallthree();
    }
    catch(SequenceTable.CannotEdit ce) {
      finhalt.logo.vermaul(ce.get_message());
    }
  }
}
