/*
 * Transfer handler that accepts only dropped file lists and opens them in new BrireTo windows; it
 * defines no export. importData checks the flavors before reading. Unsupported-flavor and I/O
 * errors are logged and reported as a false return.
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

/**
 * Accepts only file lists and opens the dropped files in new BrireTo windows.
 */
public class fileImportHandler extends TransferHandler
{
	private static final long serialVersionUID=1L;

	public boolean importData(JComponent c,Transferable t)
	{
		// Both this check and the one below go through hasFileFlavor.
		if(canImport(c,t.getTransferDataFlavors())==false) return false;
		try
		{
			if(hasFileFlavor(t.getTransferDataFlavors())==false) return false;
			// The list is turned into an array for createBrireToWindows.
			List<File> files=(List<File>)t.getTransferData(DataFlavor.javaFileListFlavor);
			BrireTo.createBrireToWindows(files.toArray(new File[0]));
			return true;
		}
		catch(UnsupportedFlavorException ufe)
		{
			brireto.Error.error("importData: unsupported data flavor");
			return false;
		}
		catch(IOException ieo)
		{
			brireto.Error.error("importData: I/O exception");
			return false;
		}
	}

	public boolean canImport(JComponent c,DataFlavor[] flavors)
	{
		return hasFileFlavor(flavors);
	}

	/**
	 * Linear scan of the flavors; an empty array gives false.
	 */
	private boolean hasFileFlavor(DataFlavor[] flavors)
	{
		for(DataFlavor fl:flavors)
		{
			if(DataFlavor.javaFileListFlavor.equals(fl))
			{
				return true;
			}
		}
		return false;
	}
}
