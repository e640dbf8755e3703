/*
 * Opens the sequence header dialog for a selected row, after showing a one-time hint about double
 * click or Enter. The hint appears before the selection is checked, and empty or non-row
 * selections then do nothing.
 */
package brireto.alignment.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import brireto.alignment.Bereich;
import brireto.alignment.QuickAlignFensterMitInhalt;
import brireto.alignment.data.SequenceTable;
import brireto.dialogs.OneTimeWarning;
import brireto.dialogs.SequenceHeaderDialog2;

public class NameEditAction extends AbstractAction{

  private static final long serialVersionUID = 1L;
  Bereich b0;
  QuickAlignFensterMitInhalt finhalt;

  public NameEditAction(QuickAlignFensterMitInhalt fin) {
    super("Edit name...");
    finhalt = fin;
  }

  public void actionPerformed(ActionEvent e) {
    aktionausfuehren();
  }

  public void aktionausfuehren() {

    new OneTimeWarning().displayWarning("<HTML>To edit a sequence name, you can<br>" +
					"double click the name, or type enter.</HTML>", "ReturnOrClick");
    
    SequenceTable table = finhalt.getSeqTable();

    if(table.get_auswahl() == null)
      return;
    // Copy of the selection, kept in the field b0.
    b0 = new Bereich(table.get_auswahl());
    if(!b0.isrow())
      return;

    int currentseq = b0.y;
    
    // The dialog receives the row index y plus one.
    new SequenceHeaderDialog2(finhalt,currentseq+1);
    
  }
  
}
