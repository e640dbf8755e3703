/*
 * Selects every row, from (0,0) with width Bereich.UNENDLICH and last argument numrows()-1, then
 * repaints and shows the selection.
 */
package brireto.alignment.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import brireto.alignment.Bereich;
import brireto.alignment.QuickAlignFensterMitInhalt;
import brireto.alignment.data.SequenceTable;

public class SelectAllAction extends AbstractAction{

  private static final long serialVersionUID = 1L;
  QuickAlignFensterMitInhalt finhalt;

  public SelectAllAction(QuickAlignFensterMitInhalt fin) {
    super("Select all");
    finhalt = fin;
  }

  public void actionPerformed(ActionEvent e) {
    SequenceTable table = finhalt.getSeqTable();
    // An empty table gets no selection, since numrows()-1 would be -1.
    if(table.numrows() > 0) {
      table.set_auswahl(new Bereich(0,0,Bereich.UNENDLICH,table.numrows()-1));
      finhalt.paintallthree();
      finhalt.displaySelection();
    }
  }    
};
