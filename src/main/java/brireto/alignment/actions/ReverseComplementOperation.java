/*
 * Reverse-complements the table's current selection, then repaints and refreshes the dirty status.
 */
package brireto.alignment.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import brireto.alignment.QuickAlignFensterMitInhalt;
import brireto.alignment.data.SequenceTable;

public class ReverseComplementOperation extends AbstractAction {

  private static final long serialVersionUID = 1L;

  private QuickAlignFensterMitInhalt fin;

  public ReverseComplementOperation(QuickAlignFensterMitInhalt f) {
    super("Reverse Complement Selection");
    fin = f;
  }

  public void actionPerformed(ActionEvent e) {
    try {    
      fin.getSeqTable().reverse_complement();
      fin.paintallthree();
      fin.viewdirtystatus();      
    }
    catch(SequenceTable.CannotEdit ste) {
      // A refusal without a message stays silent; otherwise the message appears in a dialog with
      // no parent component.
      if(ste.get_message() != null)
	JOptionPane.showMessageDialog(null, ste.get_message());
    }

  }
}
