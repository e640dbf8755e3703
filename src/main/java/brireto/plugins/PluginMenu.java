package brireto.plugins;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import brireto.BriretoConstants;
import brireto.alignment.QuickAlignFensterMitInhalt;
import brireto.alignment.data.QAFileSaver;

/**
 * The Plugins menu: one item for each executable file in ~/BrireTo-Data/plugins. Choosing one
 * exports the window's alignment as NEXUS to a temporary file and starts the program with that
 * file's path as its one argument. The window keeps the process and deletes the file on close.
 */
public class PluginMenu extends JMenu {
	private static final long serialVersionUID = 1L;

	/** Thrown when there are no plugins; the window then has no Plugins menu. */
	public static class PluginErr extends Exception {
		private static final long serialVersionUID = 1L;
	}

	private QuickAlignFensterMitInhalt fin;

	public PluginMenu(QuickAlignFensterMitInhalt f, int windowtyp) throws PluginErr {
		super("Plugins");
		fin = f;
		// The folder is ~/<BriretoConstants.prefordner>/plugins in the user's home.
		File ordner = new File(new File(System.getProperty("user.home"), BriretoConstants.prefordner), "plugins");
		File[] dateien = ordner.listFiles();
		// listFiles gives null when the folder is missing or unreadable, which counts as having no
		// plugins.
		if (dateien == null) throw new PluginErr();
		// The order from listFiles is unspecified, so sorting keeps the menu order the same on
		// every start.
		Arrays.sort(dateien);
		for (File d : dateien) {
			// Subfolders and files without execute permission get no menu item.
			if (!d.isFile() || !d.canExecute()) continue;
			JMenuItem item = new JMenuItem(d.getName());
			item.addActionListener(new Starter(d));
			add(item);
		}
		// A folder that exists but has no executable file also means no Plugins menu.
		if (getItemCount() == 0) throw new PluginErr();
	}

	private class Starter implements ActionListener {
		private File programm;

		Starter(File p) {
			programm = p;
		}

		public void actionPerformed(ActionEvent e) {
			File daten = null;
			try {
				daten = File.createTempFile("brireto-plugin", ".nex");
				// NEXUS, unlike the native format, leaves the window's dirty flag as it is.
				fin.reallysave(daten, QAFileSaver.NEXUS_FORMAT, true, false);
				ProcessBuilder pb = new ProcessBuilder(programm.getPath(), daten.getPath());
				// With stderr merged, PluginProcess drains one stream, so neither pipe can fill up
				// and stall the program.
				pb.redirectErrorStream(true);
				PluginProcess pp = new PluginProcess(programm.getName(), pb.start(), daten);
				fin.addSubProcess(pp);
				brireto.Error.info("Started plugin " + programm.getName() + " with " + daten.getPath());
				pp.start();
			} catch (IOException iox) {
				// The file is deleted only when the start failed; after a successful start the
				// window owns it.
				if (daten != null) daten.delete();
				brireto.Error.displayError("Can't start plugin " + programm.getName() + ":\n" + iox.getMessage());
			}
		}
	}
}
