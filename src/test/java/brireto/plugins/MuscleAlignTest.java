/*
 * Runs Edit > Align with Muscle... with an external muscle3 program on a three-row FASTA file and
 * checks the rows read back, both as DNA and translated, plus a run with alignmentwrapper writing
 * through files and a run with a path that does not exist. run stores the program and translate
 * setting in the package's user Preferences before opening the dialog, so resetPrefs removes both
 * keys after all tests. waitAndClose polls the dialog's console until muscle reports it
 * terminated, then closes the dialog and returns the text.
 */
package brireto.plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import brireto.BrireTo;
import brireto.TestSupport;
import brireto.alignment.QuickAlignFensterMitInhalt;
import brireto.dialogs.MuscleAlignDialog;
import brireto.dialogs.SimpleConsole;

/** Edit > Align with Muscle... with the real muscle3, as DNA and translated, and a missing program. */
public class MuscleAlignTest {
	/**
	 * 48 bases; S3 replaces the base at index 40 with C.
	 */
	private static final String S = "CCGTAATGCCTTTCCCTAACAGAGTTTTTCGAACTCGTGTTGTCGAGC";
	private static final String S3 = S.substring(0, 40) + "C" + S.substring(41);

	@AfterAll
	static void resetPrefs() {
		// Removes the two keys run writes, so the test values do not stay in the user's
		// preferences.
		Preferences.userNodeForPackage(BrireTo.class).remove("AUTOALIGN.APP");
		Preferences.userNodeForPackage(BrireTo.class).remove("AUTOALIGN.TRANSLATE");
	}

	/** Three rows of 51 columns: a codon of gaps, a missing codon with trailing gaps, a point change. */
	private static QuickAlignFensterMitInhalt openFile() {
		// Each row is 51 columns: row one has a gap codon at 12, row two lacks bases 30 to 32 and
		// ends in six gaps, row three is 48 bases and three gaps.
		return TestSupport.open(TestSupport.write("m.fas", ">one\n" + S.substring(0, 12) + "---" + S.substring(12)
				+ "\n>two\n" + S.substring(0, 30) + S.substring(33) + "------\n>three\n" + S3 + "---\n"));
	}

	private static String row(QuickAlignFensterMitInhalt w, int i) {
		return TestSupport.rows(w.getSeqTable()).split("/")[i];
	}

	/** Opens the dialog with this executable and translate setting, presses Run and returns the dialog. */
	private static MuscleAlignDialog run(QuickAlignFensterMitInhalt w, String app, boolean translate) {
		Preferences.userNodeForPackage(BrireTo.class).put("AUTOALIGN.APP", app);
		Preferences.userNodeForPackage(BrireTo.class).putBoolean("AUTOALIGN.TRANSLATE", translate);
		TestSupport.menu(w, "Edit", "Align with Muscle...");
		MuscleAlignDialog d = null;
		// The last showing MuscleAlignDialog is used; with none, d stays null and the press below
		// throws.
		for (Window x : Window.getWindows())
			if (x instanceof MuscleAlignDialog && x.isShowing()) d = (MuscleAlignDialog) x;
		TestSupport.press(d.getContentPane(), "Run");
		return d;
	}

	private static String console(MuscleAlignDialog d) throws Exception {
		SimpleConsole c = TestSupport.find(d.getContentPane(), SimpleConsole.class);
		Method m = SimpleConsole.class.getDeclaredMethod("getZeilen");
		// Reads the console lines through reflection with access checks turned off.
		m.setAccessible(true);
		return String.join("\n", (String[]) m.invoke(c));
	}

	/** Waits for the end of the run, closes the dialog and returns the console text. */
	private static String waitAndClose(MuscleAlignDialog d) throws Exception {
		// Up to 200 polls of 50 ms, ten seconds, for the end line.
		for (int i = 0; i < 200 && !console(d).contains("muscle terminated."); i++) Thread.sleep(50);
		TestSupport.settle();
		assertTrue(console(d).trim().endsWith("muscle terminated."), console(d));
		// Closes through a WINDOW_CLOSING event, the same path as the window's close button.
		TestSupport.onEdt(() -> d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING)));
		assertFalse(d.isDisplayable());
		return console(d);
	}

	@Test
	void alignDnaAndTranslated() throws Exception {
		// The missing codon comes back as a gap triple inside the row, and the trailing gaps are
		// gone.
		String two = S.substring(0, 30) + "---" + S.substring(33);
		QuickAlignFensterMitInhalt w = openFile();
		// Muscle sees the rows without gaps, 45 to 48 bases long.
		assertTrue(waitAndClose(run(w, "muscle3", false)).contains("lengths min 45, max 48"));
		// After the run all three rows and the 48 aligned columns are selected.
		assertTrue(TestSupport.footer(w).contains("Sel: 1-3[3] : 1-48[48]"), TestSupport.footer(w).toString());
		assertEquals(S, row(w, 0));
		assertEquals(two, row(w, 1));
		assertEquals(S3, row(w, 2));
		// The aligned window is dirty, so close asks; No closes without saving.
		TestSupport.answer("No");
		assertTrue(TestSupport.close(w));

		w = openFile();
		// Picks the first choice in the frame prompt before translating.
		TestSupport.answer("combo=0");
		TestSupport.menu(w, "View", "Switches", "Set global frame...");
		// translated: 16 and 15 codons
		assertTrue(waitAndClose(run(w, "muscle3", true)).contains("lengths min 15, max 16"));
		// Translated rows come back as nucleotides with the same gaps as the DNA run.
		assertEquals(S, row(w, 0));
		assertEquals(two, row(w, 1));
		assertEquals(S3, row(w, 2));
		TestSupport.answer("No");
		assertTrue(TestSupport.close(w));
	}

	@Test
	void alignThroughFiles() throws Exception {
		QuickAlignFensterMitInhalt w = openFile();
		File dir = TestSupport.write("x", "").getParentFile();
		File in = new File(dir, "in.fas"), out = new File(dir, "out.fas");
		MuscleAlignDialog d = TestSupport.onEdt(() -> new MuscleAlignDialog(w));
		// Constructing the wrapper starts the run, since waitAndClose finds the end line without a
		// press of Run.
		TestSupport.onEdt(() -> new alignmentwrapper(w, d, "muscle3", false, in, out));
		assertTrue(waitAndClose(d).contains("lengths min 45, max 48"));
		// Splitting on '>' gives an empty piece before the first record, hence the minus one.
		assertEquals(3, TestSupport.read(out).split(">").length - 1);
		// Clears dirty so close asks nothing.
		TestSupport.onEdt(() -> w.set_dirty(false));
		assertTrue(TestSupport.close(w));
	}

	@Test
	void missingProgramDoesNotHang() throws Exception {
		QuickAlignFensterMitInhalt w = openFile();
		MuscleAlignDialog d = run(w, "/nonexistent/muscle3", false);
		TestSupport.settle();
		// A missing program must end in this message, not a hang.
		assertTrue(TestSupport.messages.contains("Failed to start muscle"), TestSupport.messages.toString());
		TestSupport.onEdt(() -> d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING)));
		assertFalse(d.isDisplayable());
		// Row 2 keeps its trailing gaps, as nothing is read back.
		assertEquals(S3 + "---", row(w, 2));
		TestSupport.answer("No");
		assertTrue(TestSupport.close(w));
	}
}
