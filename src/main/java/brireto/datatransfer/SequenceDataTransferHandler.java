/*
 * Base Swing transfer handler for the alignment panes. Subclasses supply export, import and the
 * post-export update in terms of SequenceData. This class wraps an export in a
 * SequenceDataTransferable and picks the best flavor an incoming transfer offers. When an export
 * finishes, it passes on whether the action was a move. A failed export yields no transferable,
 * and a failed import returns false.
 */
package brireto.datatransfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import brireto.BrireTo;

public abstract class SequenceDataTransferHandler extends TransferHandler
{
	private static final long serialVersionUID=-6415803465516621728L;
	protected abstract SequenceData exportSequenceData(JComponent c) throws IOException;
	protected abstract void importSequenceData(JComponent c,SequenceData d) throws IOException;
	/**
	 * remove is true only when the finished action was a MOVE.
	 */
	protected abstract void updateNachExport(JComponent c,Transferable d,boolean remove);

	protected Transferable createTransferable(JComponent c)
	{
		try
		{
			return new SequenceDataTransferable(exportSequenceData(c));
		}
		catch(IOException ie)
		{
			// Export failures such as an empty selection give null, so no transfer is started.
			return null;
		}
	}

	public int getSourceActions(JComponent c)
	{
		// Both copy and move are offered; a move deletes the source in exportDone.
		return TransferHandler.COPY_OR_MOVE;
	}

	public boolean importData(JComponent c,Transferable t)
	{
		boolean hasSeqData=false;
		boolean hasString=false;
		boolean hasFile=false;
		// Flavors are collected first so the priority stays fixed whatever their order:
		// SequenceData, then string, then file list.
		for(DataFlavor fl:t.getTransferDataFlavors())
		{
			if(SequenceData.SequenceDataFlavor.equals(fl))
			{
				hasSeqData=true;
			}
			else if(DataFlavor.stringFlavor.equals(fl))
			{
				hasString=true;
			}
			else if(DataFlavor.javaFileListFlavor.equals(fl))
			{
				hasFile=true;
			}
		}
		try
		{
			SequenceData daten=null;
			if(hasSeqData)
			{
				daten=(SequenceData)t.getTransferData(SequenceData.SequenceDataFlavor);
			}
			else if(hasString)
			{
				// Plain text becomes a one-row block named "<untitled>".
				daten=new SequenceData("<untitled>",(String)t.getTransferData(DataFlavor.stringFlavor));
			}
			else if(hasFile)
			{
				List<File> files=(List<File>)t.getTransferData(DataFlavor.javaFileListFlavor);
				// Dropped files open in new windows instead of being inserted into this component.
				BrireTo.createBrireToWindows(files.toArray(new File[0]));
				return true;
			}
			else return false;
			importSequenceData(c,daten);
			return true;
		}
		catch(UnsupportedFlavorException ufe)
		{
			return false;
		}
		catch(IOException ieo)
		{
			return false;
		}
	}

	protected void exportDone(JComponent c,Transferable d,int action)
	{
		// Every action other than MOVE, including COPY, calls the update with remove false, so the
		// display is still refreshed.
		updateNachExport(c,d,action==TransferHandler.MOVE);
	}

	/**
	 * Accepts exactly the three flavors that importData can handle.
	 */
	public boolean canImport(JComponent c,DataFlavor[] flavors)
	{
		for(int i=0;i<flavors.length;i++)
		{
			if(SequenceData.SequenceDataFlavor.equals(flavors[i]))
			{
				return true;
			}
			if(DataFlavor.stringFlavor.equals(flavors[i]))
			{
				return true;
			}
			if(DataFlavor.javaFileListFlavor.equals(flavors[i]))
			{
				return true;
			}
		}
		return false;
	}
}
