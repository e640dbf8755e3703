/*
 * Handles drag and drop in the sequence header area. Export copies the selection into a
 * SequenceData. Import inserts the dropped data as whole sequences. After a move, the selected
 * sequences are deleted. The table and the window are both reached through the viewer's column
 * info, and every path ends by refreshing the selection display and dirty status.
 */
package brireto.datatransfer;

import java.awt.datatransfer.Transferable;
import java.io.IOException;

import javax.swing.JComponent;

import brireto.alignment.Bereich;
import brireto.alignment.data.SequenceTable;
import brireto.alignment.multisplitpane.HeaderbereichViewer;

public class NewHeaderbereichTransferHandler extends SequenceDataTransferHandler
{
private static final long serialVersionUID=1L;

protected SequenceData exportSequenceData(JComponent c) throws IOException
{
HeaderbereichViewer b=(HeaderbereichViewer)c;
SequenceTable st=b.getColumnInfo().table;
return new SequenceData(st);
}

protected void importSequenceData(JComponent c,SequenceData d) throws IOException
{
HeaderbereichViewer b=(HeaderbereichViewer)c;
SequenceTable st=b.getColumnInfo().table;
try
{
st.save_dimensions();
// Inserts the whole SequenceData object, headers and templates included, not just the raw byte
// block.
st.insertsequences(d);
b.getColumnInfo().finhalt.update_after_matrixdimensionchange();
}
catch (SequenceTable.CannotEdit ce)
{
brireto.Error.error("NewHeaderbereichTransferHandler::importSequenceData failed!");
// The failure is logged and rethrown as IOException, so the base importData reports false.
throw new IOException();
}
b.getColumnInfo().finhalt.repaint();
b.getColumnInfo().finhalt.displaySelection();
b.getColumnInfo().finhalt.viewdirtystatus();
}

protected void updateNachExport(JComponent c,Transferable sd,boolean remove)
{
HeaderbereichViewer b=(HeaderbereichViewer)c;
if (remove)
{
SequenceTable st=b.getColumnInfo().table;
// Logs the current selection before the sequences are deleted.
brireto.Error.error("updateNachExport:auswahl: "+Bereich.toString(st.get_auswahl()));
try
{
st.save_dimensions();
// delete_sequences takes no block argument and works on the table's current state.
st.delete_sequences();
b.getColumnInfo().finhalt.update_after_matrixdimensionchange();
}
catch(SequenceTable.CannotEdit ne)
{
// A failed deletion is only logged; the display is still refreshed below.
brireto.Error.error("NewHeaderbereichTransferHandler::updateNachExport failed!!");
}
}
b.getColumnInfo().finhalt.displaySelection();
b.getColumnInfo().finhalt.viewdirtystatus();
}

}
