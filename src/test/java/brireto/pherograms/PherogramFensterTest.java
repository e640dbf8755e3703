/*
 * Builds small SCF traces with Pherogram.write and checks the pherogram window's clip, reverse
 * complement, save and arrange actions, reading the results back into an alignment window where
 * needed. alignment saves a one-row alignment next to the traces and sets Edit mode before rows
 * are added from a trace. The fields p and w hold the windows a test opened, so zu closes them
 * afterwards, clearing the alignment's dirty flag first. Other tests check that a file cannot be
 * opened twice, that a read after a version-2 file matches a fresh read, and that a non-SCF file
 * is refused with a message.
 */
package brireto.pherograms;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import brireto.BrireTo;
import brireto.BriretoUtil;
import brireto.QuickAlignFenster;
import brireto.TestSupport;
import brireto.alignment.Bereich;
import brireto.alignment.QuickAlignFensterMitInhalt;
import brireto.alignment.data.SequenceTable;

/** Jobs 16, 43, 47 and 71: the pherogram window's arrange, clip, reverse and save, read back by the alignment. */
class PherogramFensterTest {
	/**
	 * Sixteen bases, so scf makes 10 × 16 + 10 = 170 samples.
	 */
	private static final String BASEN = "GATTACACCGTTAGGC";
	private PherogramFenster p;
	private QuickAlignFensterMitInhalt w;

	/** An SCF v3 trace with one peak per base, 10 samples apart, written by Pherogram.write. */
	static File scf(File dir, String name, String basen) throws Exception {
		Pherogram ph = new Pherogram();
		int n = basen.length();
		// Ten samples per base plus ten, so the last peak at 10 × (n − 1) + 5 lies inside.
		ph.init(10 * n + 10, n);
		// Channels are in ACGT order to match the indexOf below; basen must hold only A, C, G and
		// T, since indexOf gives -1 otherwise and the array access throws.
		int[][] kanal = { ph.dataA, ph.dataC, ph.dataG, ph.dataT };
		for (int i = 0; i < n; i++) {
			ph.peaks[i] = 10 * i + 5;
			ph.bases[i] = (byte) basen.charAt(i);
			// Each base sets one sample of 500 at its peak in its own channel.
			kanal["ACGT".indexOf(basen.charAt(i))][ph.peaks[i]] = 500;
		}
		ph.vers = "3.00";
		ph.setLastSample(ph.nsamples - 1);
		File f = new File(dir, name);
		ph.write(f, name.endsWith(".gz"));
		return f;
	}

	private PherogramFenster trace(File f) {
		TestSupport.init();
		// Opens on the EDT and returns the window, or null as in the refusal tests; settle lets
		// pending events finish.
		QuickAlignFenster q = TestSupport.onEdt(() -> BrireTo.createSingleBrireToWindow(f));
		TestSupport.settle();
		return (PherogramFenster) q;
	}

	/** Opens a FASTA alignment, saves it as dir/aln.pde so that traces link relative to it, in Edit mode. */
	private SequenceTable alignment(File dir) {
		w = TestSupport.open(TestSupport.write("aln.fas", ">s0\nACGTACGTAC\n"));
		TestSupport.answer("file=" + new File(dir, "aln.pde").getPath());
		TestSupport.menu(w, "File", "Save as...");
		SequenceTable t = w.getSeqTable();
		TestSupport.onEdt(() -> t.setEditMode(8));
		return t;
	}

	private static String zeile(SequenceTable t, int r) {
		// Row r of the slash-joined rows string.
		return TestSupport.rows(t).split("/")[r];
	}

	@AfterEach
	void zu() {
		if (w != null) {
			TestSupport.onEdt(() -> w.set_dirty(false));
			TestSupport.close(w);
		}
		if (p != null) TestSupport.close(p);
	}

	@Test
	void job43SequenceFromClippedTrace() throws Exception {
		File dir = TestSupport.write("x", "").getParentFile();
		File f = scf(dir, "read.scf", BASEN);
		p = trace(f);
		PherogramBaseView bv = TestSupport.find(p.getContentPane(), PherogramBaseView.class);
		TestSupport.onEdt(() -> bv.setSelection(3, 9));
		TestSupport.menu(p, "Edit", "Set clip start");
		// Bases 3 to 9 of GATTACACCGTTAGGC are TACACCG, the part the clip keeps.
		TestSupport.menu(p, "Edit", "Set clip end");
		// The clip is saved into the trace file, which the alignment then reads when it adds the
		// sequence.
		TestSupport.menu(p, "File", "Save");
		SequenceTable t = alignment(dir);
		TestSupport.answer("file=" + f.getPath());
		TestSupport.menu(w, "Taxa", "New sequence(s) from pherogram(s)...");
		assertEquals(2, t.numrows());
		assertEquals("TACACCG", zeile(t, 1));
		// Two rows in all; the column count stays the alignment's ten.
		assertTrue(TestSupport.footer(w).containsAll(List.of("Sel: 2 (all)", "taxa: 2 / chars: 10")));
	}

	@Test
	void job47ReloadAfterReverseAndSave() throws Exception {
		File dir = TestSupport.write("x", "").getParentFile();
		// A .gz name, so the save below goes through the compressed form.
		File f = scf(dir, "read.scf.gz", BASEN);
		SequenceTable t = alignment(dir);
		TestSupport.answer("file=" + f.getPath());
		TestSupport.menu(w, "Taxa", "New sequence(s) from pherogram(s)...");
		assertEquals(BASEN, zeile(t, 1));
		p = trace(f);
		TestSupport.menu(p, "Edit", "Reverse complement");
		TestSupport.menu(p, "File", "Save");
		// Saving over the trace keeps the previous file under a name ending in a tilde.
		assertTrue(new File(dir, "read.scf.gz~").exists());
		TestSupport.onEdt(() -> t.set_auswahl(new Bereich(1)));
		TestSupport.menu(w, "Taxa", "Reload pherogram");
		// GATTACACCGTTAGGC reversed is CGGATTGCCACATTAG, and its complement is the expected row.
		assertEquals("GCCTAACGGTGTAATC", zeile(t, 1));
	}

	@Test
	void job71SecondOpenIsRefused() throws Exception {
		File f = scf(TestSupport.write("x", "").getParentFile(), "once.scf", BASEN);
		p = trace(f);
		// A second open of a shown file returns null and leaves one window for that file.
		assertNull(TestSupport.onEdt(() -> BrireTo.createSingleBrireToWindow(f)));
		int n = 0;
		for (Window x : TestSupport.windows()) if (x instanceof PherogramFenster && x.isShowing() && f.equals(((PherogramFenster) x).getFile())) n++;
		assertEquals(1, n);
	}

	@Test
	void job16ArrangeTallTracesWithoutAlignment() throws Exception {
		File dir = TestSupport.write("x", "").getParentFile();
		p = trace(scf(dir, "a.scf", BASEN));
		PherogramFenster q = trace(scf(dir, "b.scf", BASEN));
		try {
			int hoch = TestSupport.onEdt(() -> BriretoUtil.getScreenSize().height);
			// Each trace asks for two thirds of the screen height, so the two cannot simply stack.
			for (PherogramFenster f : List.of(p, q)) TestSupport.onEdt(() -> f.setPreferredSize(new Dimension(900, hoch * 2 / 3)));
			TestSupport.menu(p, "View", "Arrange windows");
			// After Arrange the second window must lie below the top edge and end within the
			// screen.
			assertTrue(TestSupport.onEdt(() -> q.getY() > 0 && q.getY() + q.getHeight() <= hoch));
		} finally {
			// q is not held in p, so zu would not close it.
			TestSupport.close(q);
		}
	}

	@Test
	void job71Version3FileReadAfterVersion2File() throws Exception {
		File v3 = scf(TestSupport.write("x", "").getParentFile(), "v3.scf", BASEN);
		byte[] b = Files.readAllBytes(v3.toPath());
		// Changing this header byte makes the copy the test reads first as version 2.
		b[36] = '2';
		File v2 = new File(v3.getParentFile(), "v2.scf");
		Files.write(v2.toPath(), b);
		Pherogram ph = new Pherogram(v2);
		ph.read(v3);
		// Reading v3 into the object filled from v2 must give the same A channel as a fresh read
		// of v3.
		assertArrayEquals(new Pherogram(v3).dataA, ph.dataA);
	}

	@Test
	void job71FileThatIsNoScfIsRefused() {
		File f = TestSupport.write("bad.scf", "no trace in here");
		TestSupport.messages.clear();
		assertNull(trace(f));
		// Text without an SCF header opens no window, and the message names the start an SCF file
		// needs.
		assertTrue(TestSupport.messages.stream().anyMatch(m -> m.contains("SCF files must start with .scf")), TestSupport.messages.toString());
	}
}
