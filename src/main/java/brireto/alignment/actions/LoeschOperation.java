/*
 * Deletes the current selection: whole sequences when it is a row selection, otherwise a block in
 * the direction given at construction. Dimensions are saved before the edit and the window is
 * updated after it; refusals by the table are reported through logo.vermaul.
 */
package brireto.alignment.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import brireto.alignment.Bereich;
import brireto.alignment.QuickAlignFensterMitInhalt;
import brireto.alignment.data.SequenceTable;

public class LoeschOperation extends AbstractAction {
  
  private static final long serialVersionUID = 1L;
  
  private QuickAlignFensterMitInhalt fin;
  private int dir;

  public LoeschOperation(QuickAlignFensterMitInhalt f, int d) {
    super("Delete Selection");
    fin = f;
    dir = d;
  }

  public void actionPerformed(ActionEvent e) {
    try {
      fin.getSeqTable().save_dimensions();
      Bereich b0 = fin.getSeqTable().get_auswahl();
      if(b0 == null)
	return;
      if(b0.isrow())
	fin.getSeqTable().delete_sequences();
      else
	fin.getSeqTable().delete_selection(dir);
      fin.update_after_matrixdimensionchange();
      fin.getMultiSplitRow().scrolltoBereich(b0); // problematisch, falls ganze Sequenzen geloescht wurden...
      // Row deletions call paintallthree, and block deletions call paintboth.
      if(b0.isrow())
	fin.paintallthree();
      else
	fin.paintboth();

      fin.displaySelection();
      fin.viewdirtystatus();
    }
    catch(SequenceTable.CannotEdit ste) {
      fin.logo.vermaul(ste.get_message());
    }
  }
}
