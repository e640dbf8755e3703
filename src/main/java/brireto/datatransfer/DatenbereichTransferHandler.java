/*
 * Handles drag and drop on the sequence data cells. On export, the viewer table's current
 * selection is copied into a SequenceData. On import, the dropped byte block is inserted through
 * insertblock. After a move, the exported block is deleted from the source. Each edit saves the
 * table dimensions first and then refreshes the owning window.
 */
package brireto.datatransfer;

import java.awt.datatransfer.Transferable;
import java.io.IOException;

import javax.swing.JComponent;

import brireto.alignment.Bereich;
import brireto.alignment.data.SequenceTable;
import brireto.alignment.multisplitpane.DatenbereichViewer;

/**
 * Implementiert Drag and Drop an Datenzellen
 */

public class DatenbereichTransferHandler extends SequenceDataTransferHandler
{
private static final long serialVersionUID=1L;

protected SequenceData exportSequenceData(JComponent c) throws IOException
{
DatenbereichViewer b=(DatenbereichViewer)c;
SequenceTable st=b.getTable();
return new SequenceData(st);
}

protected void importSequenceData(JComponent c,SequenceData d) throws IOException
{
DatenbereichViewer b=(DatenbereichViewer)c;
SequenceTable st=b.getTable();
try
{
// Dimensions are saved before the block is inserted and before update_after_matrixdimensionchange
// runs.
st.save_dimensions();
st.insertblock(d.ar,d.zeilen,d.spalten);
b.inFenster().update_after_matrixdimensionchange();
}
catch (SequenceTable.CannotEdit ce)
{
// The edit refusal is shown through the window's logo and rethrown, so the base importData returns
// false.
b.inFenster().logo.vermaul(ce.get_message());
throw new IOException();
}
b.inFenster().getMultiSplitRow().repaint();
b.inFenster().displaySelection();
b.inFenster().viewdirtystatus();
}

protected void updateNachExport(JComponent c,Transferable sd,boolean remove)
{
DatenbereichViewer b=(DatenbereichViewer)c;
if (remove)
{
SequenceTable st=b.getTable();
// Copies the old selection so it can be restored if the deletion fails.
Bereich alteAuswahl=new Bereich(st.get_auswahl());
Bereich nb=((SequenceDataTransferable)sd).get_sequencedata().b;
// delete_selection acts on the selection, so it is pointed at the block that was exported.
st.set_auswahl(nb);// for deletion
try
{
st.save_dimensions();
st.delete_selection(-1);
b.inFenster().update_after_matrixdimensionchange();
b.inFenster().paintboth();
}
catch(SequenceTable.CannotEdit ne)
{
st.set_auswahl(alteAuswahl);
brireto.Error.error("BasenscrollerTransferHandler::updateNachExport failed!!");
}
}
b.inFenster().displaySelection();
b.inFenster().viewdirtystatus();
}

}
