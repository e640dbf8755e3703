/*
 * File chooser filters for the application's file types. SuffixAwareFilter's accept admits
 * directories so the chooser can still navigate. Each suffix-based filter calls super.accept first
 * and checks only non-directories. Most checks use endsWith on the whole lowercased path, so
 * compound endings such as .scf.gz are recognized. QuickAlignJFileFilter goes through
 * BriretoUtil.getSuffix and so sees only the text after the last dot. The FASTA, NEXUS and PDE
 * filters accept every file and differ only in their description.
 */
package brireto;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class QAFileFilter
{

	/**
	 * Left abstract because getDescription, abstract in FileFilter, is supplied by each subclass.
	 */
	public static abstract class
	SuffixAwareFilter extends FileFilter
	{
		public boolean
		accept(File f)
		{
			// Zeigt Ordner an
			return f.isDirectory();
		}	
	}
	
	/**
	 * A file filter that accepts files to be opened.
	 */
	
	public static class
	QuickAlignJFileFilter extends SuffixAwareFilter 
	{
		//Accept all directories and all .pde files.
		public boolean
		accept(File f)
		{
			boolean accepted = super.accept(f);
			if(!accepted)
			{
				// getSuffix returns null for names without a usable dot, such as "README", so the
				// null check rejects them. "x.scf.gz" gives "gz" and is rejected as well.
				String suffix = BriretoUtil.getSuffix(f);

				if (suffix != null)
				{
					accepted = suffix.equals("pde");
				}
			}
			return accepted;
		}

		public String
		getDescription()
		{
			return "BrireTo files (*.pde)";
		}

	}

	public static class SCFFileFilter extends SuffixAwareFilter
	{
		// Nimmt alle Dateien mit SCF-Suffix
		public boolean accept(File f)
		{
			boolean accepted = super.accept(f);
			if(!accepted)
			{
				String s = f.getPath().toLowerCase();
				accepted = s.endsWith(".scf") || s.endsWith(".scf.gz");
			}
			return accepted;
		}

		public String getDescription()
		{
			return "Pherogram files (*.scf, *.scf.gz)";
		}
	}
	
	public static class ProjectSubFileFilter extends SuffixAwareFilter
	{
		// Nimmt alle Dateien mit SCF- oder PDE-Suffix
		public boolean accept(File f)
		{
			boolean accepted = super.accept(f);
			if(!accepted)
			{
				String s = f.getPath().toLowerCase();

				accepted = s.endsWith(".scf") ||
		   					s.endsWith(".scf.gz") ||
		   					s.endsWith(".scf.gz") ||
		   					s.endsWith(".pde");
			}
			return accepted;
		}
		
		public String getDescription()
		{
			return "Project data files (*.pde, *.scf, *.scf.gz)";
		}
	}

	public static class FASTAFileFilter extends SuffixAwareFilter
	{
		public boolean accept(File f)
		{
			return true;
		}

		public String getDescription()
		{
			return "FASTA (*.fas)";
		}
	}
	
	public static class NEXUSFileFilter extends SuffixAwareFilter
	{
		public boolean accept(File f)
		{
			return true;
		}

		public String getDescription()
		{
			return "NEXUS (*.nex)";
		}
	}
	
	public static class PDEFileFilter extends SuffixAwareFilter
	{
		public boolean accept(File f)
		{
			return true;
		}
		
		public String getDescription()
		{
			return "BrireTo (*.pde)";
		}
	}
	
	public static class AnyReadableFileFilter extends SuffixAwareFilter
	{
		public boolean accept(File f)
		{
			boolean accepted = super.accept(f);
			if(!accepted)
			{
				String s = f.getPath().toLowerCase();
				
				accepted = s.endsWith(".pde") ||
		   					s.endsWith(".qa") ||
		   					s.endsWith(".nex") ||
		   					s.endsWith(".fas") ||
		   					s.endsWith(".fasta") ||
		   					s.endsWith(".scf") ||
		   					s.endsWith(".scf.gz");
			}
			return accepted;
		}

		public String getDescription()
		{
			return "Readable files";
		}
	}
}
