/*
 * Checks the file side of the program: opening, appending, saving, exporting, file settings and
 * conversion, run in this JVM with dialog answers queued through TestSupport. Windows are found
 * among all showing windows by their title, and a file saved by gespeichert is reopened through a
 * menu or by path. One job instead starts separate JVMs running StartDriver with scripted steps
 * and a shared temporary home folder, then reads the lines they print. After each job every window
 * is marked clean and closed, and the queued answers have to be used up.
 */
package brireto.alignment;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.TransferHandler;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import brireto.BrireTo;
import brireto.TestSupport;
import brireto.alignment.data.SequenceTable;
import brireto.sets.SetOfIntegers;

/** Jobs 1-2, 4-17 and 72: start, quit and restart, the file menu, window arrangement and layout. */
class FileJobsTest {

	/**
	 * The first name holds a space, which the FASTA and NEXUS exports turn into an underscore.
	 */
	private static final String ZWEI = ">a one\nACGTACGTAC\n>b\nACGTTCGTAC\n";

	@AfterEach
	void zu() {
		for (QuickAlignFensterMitInhalt w : fenster()) {
			// Marking a window clean first lets it close without a save prompt.
			TestSupport.onEdt(() -> w.set_dirty(false));
			TestSupport.close(w);
		}
		TestSupport.messages.clear();
		// A job that queued more answers than its dialogs used fails here.
		assertEquals(0, TestSupport.pendingAnswers());
	}

	private static List<QuickAlignFensterMitInhalt> fenster() {
		List<QuickAlignFensterMitInhalt> l = new ArrayList<QuickAlignFensterMitInhalt>();
		for (Window w : TestSupport.windows()) {
			// Only windows that are showing count, so closed ones are left out.
			if (w.isShowing() && w instanceof QuickAlignFensterMitInhalt) l.add((QuickAlignFensterMitInhalt) w);
		}
		return l;
	}

	private static QuickAlignFensterMitInhalt fenster(String titel) {
		// Returns null when no window has exactly this title; files opened from disk show as
		// "<name>", while saved ones show the bare file name.
		for (QuickAlignFensterMitInhalt w : fenster()) if (w.getTitle().equals(titel)) return w;
		return null;
	}

	private static String zeilen(QuickAlignFensterMitInhalt w) {
		return TestSupport.rows(w.getSeqTable());
	}

	private static String gunzip(File f) throws Exception {
		try (BufferedReader r = new BufferedReader(new InputStreamReader(new GZIPInputStream(new FileInputStream(f))))) {
			StringBuilder sb = new StringBuilder();
			// Every line gets a '\n' appended, so the result ends with one.
			for (String s; (s = r.readLine()) != null;) sb.append(s).append('\n');
			return sb.toString();
		}
	}

	/** Opens the FASTA text and saves it through File > Save as... as NAME.pde beside it. */
	private static QuickAlignFensterMitInhalt gespeichert(String name, String fasta) {
		QuickAlignFensterMitInhalt w = TestSupport.open(TestSupport.write(name + ".fas", fasta));
		// The answer gives the bare name; the saved window's title reads NAME.pde, so the
		// extension is added on save.
		File ziel = new File(TestSupport.write("x", "").getParentFile(), name);
		TestSupport.answer("file=" + ziel);
		TestSupport.menu(w, "File", "Save as...");
		return w;
	}

	@Test
	void job1_2_4_17_72StartQuitAndRestart() throws Exception {
		// The file is saved and its window closed here, so the first started program can open it.
		QuickAlignFensterMitInhalt w = gespeichert("re", ZWEI);
		File pde = w.getFile();
		TestSupport.close(w);
		File home = Files.createTempDirectory("home").toFile();
		// First run: a note is dismissed for good, re.pde is opened and placed, then a new
		// untitled window blocks Quit twice, once answered Cancel and once No.
		String erst = starte(home, 0, "answer=Don't show again&OK", "show", "answer=file=" + pde,
				"menu=Drop Opener>File>Open...", "show", "bounds=re.pde>100,120,700,500", "menu=re.pde>File>New...",
				"answer=Cancel", "menu=re.pde>File>Quit", "answer=No", "menu=re.pde>File>Quit");
		assertTrue(erst.startsWith("dialog Note: \nshown Drop Opener "), erst);
		assertTrue(erst.contains("done menu=Drop Opener>File>Open...\nshown re.pde "), erst);
		assertTrue(erst.endsWith("done answer=Cancel\ndialog Unsaved data: Window \"<Untitled>\" is not saved.|Save now?\n"
				+ "done menu=re.pde>File>Quit\ndone answer=No\ndialog Unsaved data: Window \"<Untitled>\" is not saved.|Save now?\n"), erst);
		// The lock file is gone after a normal quit.
		assertFalse(new File(home, "BrireTo-Data/brireto-lock").exists());

		// Second run with the same home: re.pde comes back on its own at its saved size and place,
		// because it was open at the last quit.
		String zweit = starte(home, 0, "show", "menu=re.pde>File>Close", "show", "menu=Drop Opener>File>Quit");
		// The restarted window can report 0,0 as its place (see job16ArrangeAnd17LayoutKept), so the place is
		// checked in the saved layout that placed it.
		assertTrue(zweit.matches("(?s)shown re\\.pde \\d+,\\d+,700,500 saved 100,120,700,500\ndone show\n"
				+ "done menu=re\\.pde>File>Close\nshown Drop Opener .*"), zweit);

		assertTrue(new File(home, "BrireTo-Data/brireto-lock").createNewFile());
		// A lock file left in place makes the start stop with exit code 1 and this message.
		assertTrue(starte(home, 1).contains("Another thread of brireto seems to be already running."));
	}

	/** Runs StartDriver with this home folder and its own preferences, and returns the lines it printed. */
	private static String starte(File home, int exit, String... steps) throws Exception {
		// Same Java and class path, but user.home and the preferences root point into the given
		// folder, so runs share state with each other and not with this JVM.
		List<String> cmd = new ArrayList<String>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Duser.home=" + home, "-Djava.util.prefs.userRoot=" + home + "/prefs",
				"-cp", System.getProperty("java.class.path"), "brireto.StartDriver"));
		cmd.addAll(List.of(steps));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		StringBuilder out = new StringBuilder();
		// readAllBytes blocks until the process closes its output, so waitFor only runs after the
		// process has ended or closed its output.
		for (String s : new String(p.getInputStream().readAllBytes()).split("\n")) {
			// Only the driver's own report lines are kept, not other output.
			if (s.matches("(dialog |shown |done |timeout|Another ).*")) out.append(s).append('\n');
		}
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		assertEquals(exit, p.exitValue(), out.toString());
		return out.toString();
	}

	@Test
	void job5NewAnd10CloseWithSavePrompt() {
		QuickAlignFensterMitInhalt w = TestSupport.open(TestSupport.write("a.fas", ZWEI));
		TestSupport.menu(w, "File", "New...");
		QuickAlignFensterMitInhalt neu = fenster("<Untitled>");
		assertTrue(TestSupport.footer(neu).contains("taxa: 0 / chars: 0"));
		assertEquals("Mode: Edit", knopf(neu, "Mode: "));
		// A new window starts dirty, empty and in Edit mode.
		assertTrue(neu.is_dirty());
		TestSupport.answer("Cancel");
		TestSupport.menu(neu, "File", "Close");
		assertEquals("Window \"<Untitled>\" is not saved.\nSave now?", TestSupport.messages.get(0));
		assertTrue(neu.isShowing());
		// Yes followed by Cancel in the file chooser still leaves the window open; only No closes
		// it without saving.
		TestSupport.answer("Yes", "Cancel");
		TestSupport.menu(neu, "File", "Close");
		assertTrue(neu.isShowing());
		TestSupport.answer("No");
		TestSupport.menu(neu, "File", "Close");
		assertFalse(neu.isShowing());
		assertEquals(0, TestSupport.pendingAnswers());
	}

	private static String knopf(QuickAlignFensterMitInhalt w, String anfang) {
		List<JButton> l = new ArrayList<JButton>();
		TestSupport.collect(w.getContentPane(), JButton.class, l);
		// Buttons without text are skipped.
		for (JButton b : l) if (b.getText() != null && b.getText().startsWith(anfang)) return b.getText();
		return null;
	}

	@Test
	void job6OpenFastaNexusAndRefuseSecondOpenOrBadFile() {
		File fas = TestSupport.write("a.fas", ZWEI);
		File nex = TestSupport.write("b.nex", "#NEXUS\nBEGIN DATA;\nDIMENSIONS NTAX=3 NCHAR=4;\nFORMAT DATATYPE=DNA;\n"
				+ "MATRIX\nx ACGT\ny AC-T\nz ACGA\n;\nEND;\n");
		QuickAlignFensterMitInhalt w = TestSupport.open(fas);
		TestSupport.answer("file=" + nex);
		TestSupport.menu(w, "File", "Open...");
		QuickAlignFensterMitInhalt b = fenster("<b.nex>");
		assertTrue(TestSupport.footer(b).contains("taxa: 3 / chars: 4"));
		// The NEXUS file opens in its own window in Align mode, and the first window keeps its
		// data.
		assertEquals("Mode: Align", knopf(b, "Mode: "));
		assertEquals("ACGT/AC-T/ACGA", zeilen(b));
		assertTrue(TestSupport.footer(w).contains("taxa: 2 / chars: 10"));
		int n = fenster().size();
		TestSupport.answer("file=" + TestSupport.write("bad.pde", "no alignment"));
		TestSupport.menu(w, "File", "Open...");
		// A file that holds no alignment opens no window.
		assertEquals(n, fenster().size());
	}

	@Test
	void job7DropFilesOnWindow() {
		QuickAlignFensterMitInhalt w = TestSupport.open(TestSupport.write("a.fas", ZWEI));
		File f1 = TestSupport.write("d1.fas", ">x\nACGT\n");
		File f2 = TestSupport.write("d2.fas", ">y\nMKLVWQERST\n");
		Transferable t = new Transferable() {
			public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] { DataFlavor.javaFileListFlavor }; }
			public boolean isDataFlavorSupported(DataFlavor f) { return DataFlavor.javaFileListFlavor.equals(f); }
			public Object getTransferData(DataFlavor f) { return List.of(f1, f2); }
		};
		JComponent c = (JComponent) w.getContentPane();
		// Each dropped file opens in its own window; d2 holds protein, ten columns long.
		assertTrue(TestSupport.onEdt(() -> c.getTransferHandler().importData(new TransferHandler.TransferSupport(c, t))));
		TestSupport.settle();
		assertNotNull(fenster("<d1.fas>"));
		assertTrue(TestSupport.footer(fenster("<d2.fas>")).contains("taxa: 1 / chars: 10"));
	}

	@Test
	void job8RecentlyClosed() {
		QuickAlignFensterMitInhalt w = gespeichert("rc", ZWEI);
		File f = w.getFile();
		TestSupport.close(w);
		QuickAlignFensterMitInhalt x = TestSupport.open(TestSupport.write("x.fas", ZWEI));
		// The saved file that was just closed is the first entry of the recently closed list.
		assertEquals(f, BrireTo.pref.getRecentlyClosed().getFirst());
		TestSupport.menu(x, "File", "Recently closed", "rc.pde");
		QuickAlignFensterMitInhalt wieder = fenster("rc.pde");
		// The reopened file holds the same rows as ZWEI, which x also shows, and it opens clean.
		assertEquals(zeilen(x), zeilen(wieder));
		assertFalse(wieder.is_dirty());
	}

	@Test
	void job9Append() {
		QuickAlignFensterMitInhalt w = TestSupport.open(TestSupport.write("a.fas", ZWEI));
		TestSupport.onEdt(() -> w.set_dirty(false));
		TestSupport.answer("file=" + TestSupport.write("c.fas", ">c\nACG\n>d\nTTTTTTTTTTTT\n"));
		TestSupport.menu(w, "File", "Append...");
		// Appending adds the rows, and the width becomes that of the longest row, 12.
		assertTrue(TestSupport.footer(w).contains("taxa: 4 / chars: 12"));
		assertEquals("ACGTACGTAC/ACGTTCGTAC/ACG/TTTTTTTTTTTT", zeilen(w));
		assertTrue(w.is_dirty());
		TestSupport.answer("file=" + TestSupport.write("p.fas", ">p\nMKLVWQERST\n"));
		TestSupport.menu(w, "File", "Append...");
		// A file of a different data type is refused with a message, and nothing is added.
		assertEquals("File p.fas contains different data type.", TestSupport.messages.get(0));
		assertTrue(TestSupport.footer(w).contains("taxa: 4 / chars: 12"));
	}

	@Test
	void job11SaveAnd12SaveAsOpenAgain() throws Exception {
		QuickAlignFensterMitInhalt w = gespeichert("s", ZWEI);
		File f = w.getFile();
		assertEquals("s.pde", w.getTitle());
		assertFalse(w.is_dirty());
		String text = gunzip(f);
		// The saved .pde file is gzip-compressed XML.
		assertTrue(text.startsWith("<?xml version=\"1.0\" standalone=\"no\"?>\n<!-- Generated by BrireTo 0.9971"), text);
		assertTrue(text.endsWith("</matrix></alignment>\n</brireto>\n"), text);
		TestSupport.menu(w, "Taxa", "Select all");
		TestSupport.menu(w, "Taxa", "Reverse order");
		assertTrue(w.is_dirty());
		TestSupport.menu(w, "File", "Save...");
		assertFalse(w.is_dirty());
		// Saving over an existing file leaves the old one beside it with "~" appended.
		assertTrue(new File(f.getPath() + "~").exists());
		TestSupport.answer("file=" + f, "Cancel");
		TestSupport.menu(w, "File", "Save as...");
		// Save as onto an existing file asks before overwriting, and Cancel stops it.
		assertEquals("File s.pde already exists.\nOverwrite?", TestSupport.messages.get(0));
		// The description holds XML special characters and a backslash, and it comes back
		// unchanged after saving and reopening.
		TestSupport.answer("text=a<b & \"c\\d\"");
		TestSupport.menu(w, "File", "File settings...");
		TestSupport.menu(w, "File", "Save...");
		TestSupport.close(w);
		QuickAlignFensterMitInhalt wieder = TestSupport.open(f);
		assertEquals("s.pde", wieder.getTitle());
		// The reversed order was saved, so "a one" is now the second row.
		assertEquals("ACGTTCGTAC/ACGTACGTAC", zeilen(wieder));
		assertEquals("a one", wieder.getSeqTable().get_name(1));
		assertEquals("a<b & \"c\\d\"", wieder.getSeqTable().descriptionbyuser);
		assertFalse(wieder.is_dirty());
	}

	@Test
	void job13ExportWholeOrSelection() {
		QuickAlignFensterMitInhalt w = TestSupport.open(TestSupport.write("e.fas", ZWEI));
		File fas = new File(TestSupport.write("x", "").getParentFile(), "e.fas");
		TestSupport.answer("file=" + fas);
		TestSupport.menu(w, "File", "Export as ...", "FASTA");
		// The whole export replaces the space in "a one" with an underscore.
		assertEquals(">a_one\nACGTACGTAC\n>b\nACGTTCGTAC\n", TestSupport.read(fas));
		TestSupport.onEdt(() -> w.getSeqTable().set_auswahl(new Bereich(2, 0, 3, 1)));
		File nex = new File(fas.getParentFile(), "e.nex");
		TestSupport.answer("Only selection", "file=" + nex);
		TestSupport.menu(w, "File", "Export as ...", "NEXUS");
		String text = TestSupport.read(nex);
		assertTrue(text.startsWith("#NEXUS\n\n[! Generated by BrireTo 0.9971 ]\n"), text);
		// Exporting only the selection writes columns 3-6 of both rows: GTAC and GTTC.
		assertTrue(text.contains("BEGIN DATA;\nDIMENSIONS NTAX=2 NCHAR=4;\nFORMAT DATATYPE=DNA GAP=- MISSING=? ;\n\n"
				+ "MATRIX\na_one  GTAC\nb      GTTC\n;\nEND;\n"), text);
		assertTrue(text.endsWith("\n\n[End of File]\n"), text);
		// Exporting does not clear the dirty state.
		assertTrue(w.is_dirty());
		TestSupport.onEdt(() -> {
			SequenceTable t = w.getSeqTable();
			t.getTaxonSetList().add("t");
			t.getHead(1).inSets = new SetOfIntegers();
			t.getHead(1).inSets.add(1);
			t.set_auswahl(new Bereich(2, 1, 3, 0));
		});
		File nex2 = new File(fas.getParentFile(), "e2.nex");
		TestSupport.answer("Only selection", "file=" + nex2);
		TestSupport.menu(w, "File", "Export as ...", "NEXUS");
		text = TestSupport.read(nex2);
		// With the row selection narrowed to one taxon, the export keeps the taxon set t and
		// writes it with the exported taxon.
		assertTrue(text.contains("NTAX=1 NCHAR=4;") && text.contains("\nTaxSet t = 1;\nEND;\n"), text);
	}

	@Test
	void job14FileSettings() throws Exception {
		QuickAlignFensterMitInhalt w = gespeichert("fs", ZWEI);
		File proj = new File(w.getFile().getParentFile(), "proj");
		assertTrue(proj.mkdir());
		TestSupport.answer("text=my notes");
		TestSupport.menu(w, "File", "File settings...");
		TestSupport.answer("Choose&OK", "file=" + proj);
		TestSupport.menu(w, "File", "File settings...");
		// Choosing a project folder adds " [P]" to the title and marks the window dirty.
		assertEquals("fs.pde [P]", w.getTitle());
		assertTrue(w.is_dirty());
		TestSupport.menu(w, "File", "Save...");
		String text = gunzip(w.getFile());
		assertTrue(text.contains("<description>my notes</description>"), text);
		// The project is stored by folder name as an attribute of the saved XML.
		assertTrue(text.contains(" project=\"proj\""), text);
		TestSupport.answer("combo=Amino acid");
		TestSupport.menu(w, "File", "File settings...");
		assertEquals("You must save, close and reopen this window\nfor the changes to take effect.", TestSupport.messages.get(3));
		// The new type applies to the data at once, even though the message asks for a reopen.
		assertEquals(SequenceTable.SQ_TYPE.AMINO, w.getSeqTable().type());
		assertTrue(proj.delete());
		// The project folder is deleted before Info opens, and the queued answer "keep" is given
		// for it.
		TestSupport.answer("keep");
		TestSupport.onEdt(() -> w.do_info());
		TestSupport.settle();
		Window info = TestSupport.onEdt(() -> TestSupport.window("Info"));
		TestSupport.onEdt(() -> info.dispose());
	}

	@Test
	void job15ConvertToAminos() {
		QuickAlignFensterMitInhalt w = TestSupport.open(TestSupport.write("n.fas", ">a\nATGAAACCC\n>b\nATGTGGCCC\n"));
		TestSupport.menu(w, "File", "Convert to aminos...");
		assertEquals("No global frame defined.\nPlease use \"View > Switches > Set global frame\" first", TestSupport.messages.get(0));
		TestSupport.answer("combo=0", "Yes");
		TestSupport.menu(w, "View", "Switches", "Set global frame...");
		TestSupport.menu(w, "File", "Convert to aminos...");
		// Frame 0 reads ATG AAA CCC and ATG TGG CCC as MKP and MWP, so the width drops from 9 to
		// 3.
		assertTrue(TestSupport.messages.get(2).startsWith("Convert using frame 0 of code\n"), TestSupport.messages.toString());
		assertEquals("MKP/MWP", zeilen(w));
		assertTrue(TestSupport.footer(w).contains("taxa: 2 / chars: 3"));
		assertEquals(SequenceTable.SQ_TYPE.AMINO, w.getSeqTable().type());
		// Once the data holds amino acids, the conversion menu item is disabled.
		assertFalse(TestSupport.onEdt(() -> TestSupport.menuItem(w, "File", "Convert to aminos...").isEnabled()));
	}

	@Test
	void job16ArrangeAnd17LayoutKept() {
		QuickAlignFensterMitInhalt w = gespeichert("lay", ZWEI);
		QuickAlignFensterMitInhalt x = TestSupport.open(TestSupport.write("x.fas", ZWEI));
		TestSupport.menu(x, "View", "Arrange windows");
		Rectangle a = w.getBounds(), b = x.getBounds();
		// Arranging stacks the windows at the left edge with the same width, the second directly
		// below the first.
		assertEquals(0, a.x);
		assertEquals(0, b.x);
		assertEquals(a.width, b.width);
		assertEquals(a.y + a.height, b.y);
		Rectangle r = new Rectangle(40, 50, 640, 420);
		TestSupport.settle();
		TestSupport.onEdt(() -> w.setBounds(r));
		TestSupport.waitFor("the new place", () -> r.equals(w.getBounds()));
		File f = w.getFile();
		TestSupport.close(w);
		// Closing saves the window's bounds in the preferences under its file.
		assertEquals(r, BrireTo.pref.getWindowPref(f).getFrame());
		// Under Xvfb without a window manager, Java can lose the place that a window is given right
		// after pack(), so the place is checked in the saved layout and the reopened window by its size.
		assertEquals(r.getSize(), TestSupport.open(f).getSize());
	}
}
