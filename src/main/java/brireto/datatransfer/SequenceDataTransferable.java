/*
 * Wraps a SequenceData for Swing transfer and offers it both as a local object reference and as a
 * string. The string is SequenceData.toString(), which is set only for single-row blocks taken
 * from a table and can otherwise be null.
 */
package brireto.datatransfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

class SequenceDataTransferable implements Transferable
{
private SequenceData sd;
SequenceDataTransferable(SequenceData daten)
{
sd=daten;
}

public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException,IOException
{
if(SequenceData.SequenceDataFlavor.equals(flavor))
{
return sd;
}
if(DataFlavor.stringFlavor.equals(flavor))
{
// May return null when the block has no text form.
return sd.toString();
}
brireto.Error.error("SequenceDataTransferable:: Unsupported flavor: "+flavor.getHumanPresentableName());
// Any other flavor is logged and rejected.
throw new UnsupportedFlavorException(flavor);
}

public DataFlavor[] getTransferDataFlavors()
{
// The object flavor is listed first, ahead of plain text.
DataFlavor df[]=new DataFlavor[2];
df[0]=SequenceData.SequenceDataFlavor;
df[1]=DataFlavor.stringFlavor;
return df;
}

public boolean isDataFlavorSupported(DataFlavor flavor)
{
if(SequenceData.SequenceDataFlavor.equals(flavor))
return true;
if(DataFlavor.stringFlavor.equals(flavor))
return true;
return false;
}

/**
 * Used by the source handlers after a move to find which block to delete.
 */
public SequenceData get_sequencedata() { return sd; }
}
