/*
 * Builds and shows, from its constructor, a read-only text dialog describing a saved alignment
 * file: its name and parent directory, and for a project master file the entries of the project
 * folder sorted into three sections by name suffix. The three filters split names by suffix, and
 * the third takes whatever the first two reject, so each entry appears in exactly one section.
 */
package brireto.alignment;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.io.File;
import java.io.FilenameFilter;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Show some info on pde/alignment files
 */
public class AlignmentInfo {
	QuickAlignFensterMitInhalt fin;
	private JDialog dialog;

	/**
	 * The dialog is non-modal, so the constructor returns as soon as the dialog is shown; for an
	 * unsaved file it shows only a message and leaves both fields null.
	 */
	public AlignmentInfo(QuickAlignFensterMitInhalt diealfi, Frame drueber) {
		
		if (diealfi.getFile()==null) {
			brireto.Error.displayInformation("File must be saved first.");
			return;
		}
		
		dialog = new JDialog(drueber,"Info"); 
		fin = diealfi;

		Container cpane = dialog.getContentPane();
		cpane.setLayout(new BorderLayout());
		String general = "Name: "+fin.getFile().getName()+"\n";
		general += "In directory: "+fin.getFile().getParent()+"\n";
		String[] alle;
		if (fin.get_projectfolder()!=null) {
			File dir = fin.get_projectfolder();
			general += "\nThis is the master file of a project.\n";
			general += "\nProject data in directory\n   "+dir.getName()+"\n";
			general += "\nDirectory contents:\n";
			general += "\n-- BrireTo files:\n";
			// list() gives null for a folder that is gone or cannot be read; it then lists nothing.
			alle = dir.list(new pdefilter());
			if (alle == null) alle = new String[0];
			for (int i=0;i<alle.length;i++) {
				// The listed strings are bare names, so wrapping them in a File and calling
				// getName() yields the same text.
				File tmp = new File(alle[i]);
				general += tmp.getName()+"\n"; 
			}
			general += "\n-- Pherogram files:\n";
			alle = dir.list(new pherogramfilter());
			if (alle == null) alle = new String[0];
			for (int i=0;i<alle.length;i++) {
				File tmp = new File(alle[i]);
				general += tmp.getName()+"\n"; 
			}
			general += "\n-- Other files:\n";
			// File.list also returns subdirectory names, and they end up in this section.
			alle = dir.list(new otherfilter());
			if (alle == null) alle = new String[0];
			for (int i=0;i<alle.length;i++) {
				File tmp = new File(alle[i]);
				general += tmp.getName()+"\n"; 
			}
		} else {
			general+="\nThis is an ordinary alignment file.\n";
		}
		JTextArea txt = new JTextArea(general);
		txt.setEditable(false);
		JScrollPane sp = new JScrollPane(txt);
		// Fixed preferred size; longer listings scroll.
		sp.setPreferredSize(new Dimension(300,350));
		cpane.add(sp,BorderLayout.CENTER);
		dialog.pack();
		dialog.setLocationRelativeTo(drueber);
		dialog.setVisible(true);
	}
	private class pdefilter implements FilenameFilter {
		public boolean accept(File dir1, String dateiname) {
			return (dateiname.endsWith(".pde"));
		}
	}
	
	private class pherogramfilter implements FilenameFilter {
		public boolean accept(File dir1, String dateiname) {			
			return (dateiname.endsWith(".scf") || dateiname.endsWith(".scf.gz"));
		}
	}
	
	private class otherfilter implements FilenameFilter {
		public boolean accept(File dir1, String dateiname) {
			return ! (dateiname.endsWith(".pde")||
					  dateiname.endsWith(".scf")||
					  dateiname.endsWith(".scf.gz"));
		}
	}
	
}
