/*
 * Checks the Plugins menu end to end. With the plugin folder emptied, a window shows no such menu.
 * A shell plugin that copies its argument and records the path is then run from the menu. The copy
 * must be NEXUS holding the sequences, and the window must stay unsaved. Closing asks about the
 * running plugin: refusing keeps the window and the export file, and agreeing closes the window
 * and deletes the file.
 */
package brireto.plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JMenu;

import org.junit.jupiter.api.Test;

import brireto.TestSupport;
import brireto.alignment.QuickAlignFensterMitInhalt;

/** The Plugins menu: executables in ~/BrireTo-Data/plugins, run on a NEXUS export of the window. */
public class PluginMenuTest {

	/**
	 * Looks up the menu titled "Plugins" on the event thread, returning null when the bar has
	 * none.
	 */
	private static JMenu pluginMenu(QuickAlignFensterMitInhalt w) {
		return TestSupport.onEdt(() -> {
			for (int i = 0; i < w.getJMenuBar().getMenuCount(); i++)
				if ("Plugins".equals(w.getJMenuBar().getMenu(i).getText())) return w.getJMenuBar().getMenu(i);
			return null;
		});
	}

	private static void waitFor(File f) throws InterruptedException {
		// Polls up to 100 times at 50 ms, about five seconds, and then returns whether or not the
		// file exists.
		for (int i = 0; i < 100 && !f.exists(); i++) Thread.sleep(50);
	}

	@Test
	void pluginSeesExportAndCloseAsks() throws Exception {
		File dir = new File(System.getProperty("user.home"), "BrireTo-Data/plugins");
		File seen = new File(dir.getParentFile(), "seen.nex");
		File seenPath = new File(dir.getParentFile(), "seen.path");
		// Empties the plugin folder so the script written below is the only entry and the menu
		// count is predictable.
		for (File f : dir.exists() ? dir.listFiles() : new File[0]) f.delete();
		seen.delete();
		seenPath.delete();
		File fas = TestSupport.write("p.fas", ">one\nACGTACGT\n>two\nACGTTCGT\n");
		QuickAlignFensterMitInhalt w = TestSupport.open(fas);
		assertEquals(null, pluginMenu(w));
		// The unsaved FASTA window raises the save prompt, answered No, so close returns true.
		TestSupport.answer("No");
		assertTrue(TestSupport.close(w));

		dir.mkdirs();
		File script = new File(dir, "copydata");
		// The path goes into seen.path only after the copy finishes, so waiting for seen.path
		// ensures seen.nex is complete; exec sleep 30 keeps the process alive until the window is
		// closed.
		Files.writeString(script.toPath(), "#!/bin/sh\necho \"reading $1\"\ncp \"$1\" " + seen
				+ "\necho \"$1\" > " + seenPath + "\nexec sleep 30\n");
		script.setExecutable(true);
		w = TestSupport.open(fas);
		JMenu pm = pluginMenu(w);
		assertEquals(1, pm.getItemCount());
		TestSupport.menu(w, "Plugins", "copydata");
		waitFor(seenPath);
		// The file the program passed as $1, kept so its removal can be checked after termination.
		File exported = new File(TestSupport.read(seenPath).trim());
		String nexus = TestSupport.read(seen);
		assertTrue(nexus.startsWith("#NEXUS"), nexus);
		assertTrue(nexus.contains("ACGTTCGT"), nexus);
		// A FASTA file opens unsaved; the export must not mark it saved.
		assertTrue(w.is_dirty());

		// The save prompt comes first and the plugin prompt second; refusing to terminate keeps
		// the window open.
		TestSupport.answer("No", "No");
		assertFalse(TestSupport.close(w));
		assertTrue(exported.exists());
		assertTrue(TestSupport.messages.contains("The plugin copydata is still running.\nDo you want to terminate it?"));
		TestSupport.answer("No", "Yes");
		assertTrue(TestSupport.close(w));
		// Every queued answer was used, so both prompts appeared.
		assertEquals(0, TestSupport.pendingAnswers());
		assertFalse(exported.exists());
		script.delete();
		seen.delete();
		seenPath.delete();
	}
}
