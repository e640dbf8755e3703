/*
 * Sorts the sequences of a row selection using the caller's mode, passing start row y and height+1
 * to doSequenceSort, then refreshes the dirty status and repaints; table refusals go to
 * logo.vermaul.
 */
package brireto.alignment.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import brireto.alignment.Bereich;
import brireto.alignment.QuickAlignFensterMitInhalt;
import brireto.alignment.data.SequenceTable;

public class SortSequenceNameAction extends AbstractAction {

  private static final long serialVersionUID = 1L;

  QuickAlignFensterMitInhalt finhalt;

  int mode;

  
  /**
   * The title becomes the menu label, so one class serves each sort mode.
   */
  public SortSequenceNameAction(QuickAlignFensterMitInhalt fin,String titel,int md) {
    super(titel);
    mode = md;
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
      table.doSequenceSort(b0.y,b0.height+1,mode);
      finhalt.viewdirtystatus();
      finhalt.paintallthree();

    }
    catch(SequenceTable.CannotEdit ce) {
      finhalt.logo.vermaul(ce.get_message());
    }
  }
}
