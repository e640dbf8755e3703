/*
 * Base frame for document windows. It installs an opaque, double-buffered BorderLayout content
 * pane that accepts dropped files through fileImportHandler, and it sets the window icon when the
 * image loads. ident, theFile and windowtype stay null or -1 until code that assigns them runs.
 */
package brireto;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;

import brireto.datatransfer.fileImportHandler;

public class QuickAlignFenster extends JFrame
{
	private static final long serialVersionUID = 1L;
	public class AlreadyOpenErr extends Exception { private static final long serialVersionUID = 1L; }
   public class QAFensterError extends Exception { private static final long serialVersionUID = 1L; }
   protected String ident = null;
   protected File theFile = null;
   protected int windowtype = -1;
   
   public static final int TYPE_ALIGNMENT = 0;
   public static final int TYPE_PHEROGRAM = 1;
   
	public
	QuickAlignFenster()
	{
		JPanel cPane = new JPanel();
		cPane.setOpaque(true);
		cPane.setDoubleBuffered(true);
		cPane.setLayout(new BorderLayout());
		cPane.setTransferHandler(new fileImportHandler());
		this.setContentPane(cPane);
		
		try
		{
			ImageIcon phydeicon = BriretoUtil.getIcon("windowheader.png");
			if (phydeicon != null)
			{
				setIconImage(phydeicon.getImage());
			}
		}
		catch(Exception e)
		{
			Error.error("could not set window icon: "+e);
		}		
	}
	
	public String
	get_identifier()
	{
		return ident;
	}

	public int
	getwindowtype()
	{
		return windowtype;
	}

	public File
	getFile()
	{
		return theFile;
	}

	public void
	setVisible(boolean b)
	{
		super.setVisible(b);
	}
	
	/**
	 * Builds a 16-character identifier, each character drawn uniformly from the 62 letters and
	 * digits with the shared BrireTo.zufall generator, giving 62^16 possible values.
	 */
	protected void
	generate_identifier()
	{
		ident = new String();
		String ichs = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

		for(int i=0; i<16; i++)
		{
			int k = BrireTo.zufall.nextInt(62);
			ident += ichs.charAt(k);
		}
	}

	/**
	 * Returns false unless overridden.
	 */
	public boolean
	kann_schliessen()
	{
		return false;
	}
}
