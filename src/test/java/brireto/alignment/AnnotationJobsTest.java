/*
 * Drives jobs 41 to 69 of the alignment window through its menus, buttons, dialogs and synthetic
 * mouse events, then checks the sequence table, footer labels, saved files, preferences and
 * painted pixels. open writes a temporary FASTA text, opens it, records the window and sets w and
 * t, which every later helper acts on. Dialog answers are queued in TestSupport before the action
 * that shows the dialog. closeAll closes each opened window, declining the save prompt for dirty
 * ones, disposes other showing windows, resets the shared find settings and asserts that no queued
 * answer went unused.
 */
package brireto.alignment;

import static java.awt.event.MouseEvent.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import brireto.BrireTo;
import brireto.Error;
import brireto.QuickAlignFenster;
import brireto.TestSupport;
import brireto.alignment.data.SeqEntryTemplateList;
import brireto.alignment.data.SequenceTable;
import brireto.alignment.multisplitpane.DatenbereichViewerEditable;
import brireto.alignment.multisplitpane.HeaderRule;
import brireto.alignment.multisplitpane.HeaderbereichViewer;
import brireto.alignment.multisplitpane.NGScrollPane;
import brireto.dialogs.find_settings;
import brireto.prefs.BriretoPrefs;
import brireto.sets.AlignmentLabel;

/**
 * Jobs 41-69 of taxa, search, labels, switches, colours and help, driven through the alignment
 * window's menus, buttons and viewers; checked on the footer, the rows, the files and the pixels.
 */
class AnnotationJobsTest {
	/**
	 * Beta differs from alpha only at 0-based index 8 (G for A) and gamma only at index 5 (A for
	 * T), which the search tests rely on.
	 */
	private static final String FAS = ">alpha\nATGGCTAAAGGT\n>beta\nATGGCTAAGGGT\n>gamma\nATGGCAAAAGGT\n";
	private final List<QuickAlignFensterMitInhalt> opened = new ArrayList<QuickAlignFensterMitInhalt>();
	private QuickAlignFensterMitInhalt w;
	private SequenceTable t;

	private QuickAlignFensterMitInhalt open(String text) {
		w = TestSupport.open(TestSupport.write("a.fas", text));
		opened.add(w);
		t = w.getSeqTable();
		return w;
	}

	@AfterEach
	void closeAll() {
		for (QuickAlignFensterMitInhalt f : opened) {
			// A dirty window asks whether to save; the queued "No" discards the changes so the
			// close finishes without a file chooser.
			if (f.is_dirty()) TestSupport.answer("No");
			TestSupport.close(f);
		}
		for (Window x : TestSupport.windows()) if (x.isShowing() && !(x instanceof QuickAlignFenster)) TestSupport.onEdt(() -> x.dispose());
		// fnds is static, so search flags set by one test would carry over into the next without
		// this reset.
		QuickAlignFensterMitInhalt.fnds = new find_settings();
		TestSupport.messages.clear();
		assertEquals(0, TestSupport.pendingAnswers());
	}

	private void sel(int x, int y, int wd, int h) {
		// Bereich width and height are extents minus one here: sel(4, 2, 4, 0) covers five columns
		// of one row. displaySelection updates the footer the tests read.
		TestSupport.onEdt(() -> { t.set_auswahl(new Bereich(x, y, wd, h)); w.displaySelection(); });
	}

	private void rows(int y, int h) {
		// UNENDLICH as width selects whole rows, which several Taxa commands require before they
		// act.
		sel(0, y, Bereich.UNENDLICH, h);
	}

	private String row(int i) {
		// The -1 limit keeps empty trailing rows, so an empty row still has its own index.
		return TestSupport.rows(t).split("/", -1)[i];
	}

	private boolean footer(String s) {
		return TestSupport.footer(w).contains(s);
	}

	private <T> T part(Container c, Class<T> k) {
		return TestSupport.onEdt(() -> TestSupport.find(c, k));
	}

	private static void mouse(Component c, int x, int y, int clicks) {
		// Each event is dispatched on the event thread in the order a real click produces; the
		// move carries no button, the others button 1 and the given click count.
		for (int id : new int[] { MOUSE_MOVED, MOUSE_PRESSED, MOUSE_RELEASED, MOUSE_CLICKED })
			TestSupport.onEdt(() -> c.dispatchEvent(new java.awt.event.MouseEvent(c, id, System.currentTimeMillis(), 0, x, y, clicks, false, id == MOUSE_MOVED ? 0 : BUTTON1)));
		TestSupport.settle();
	}

	/** Double-clicks the data area in the middle of cell (col, row). */
	private void dataClick(int col, int row) {
		DatenbereichViewerEditable d = part(w.getContentPane(), DatenbereichViewerEditable.class);
		// Offsets of 2 pixels from the cell's top-left corner keep the click inside that cell.
		mouse(d, col * d.getBlockWidth() + 2, row * d.getBlockHeight() + 2, 2);
	}

	/** The colour the data area paints at the middle of cell (col, row). */
	private Color pixel(int col, int row) {
		DatenbereichViewerEditable d = part(w.getContentPane(), DatenbereichViewerEditable.class);
		return TestSupport.onEdt(() -> {
			BufferedImage im = new BufferedImage(d.getWidth(), d.getHeight(), BufferedImage.TYPE_INT_RGB);
			// Painting into an off-screen image reads what the viewer draws without depending on
			// the screen.
			d.paint(im.getGraphics());
			return new Color(im.getRGB(col * d.getBlockWidth() + d.getBlockWidth() - 2, row * d.getBlockHeight() + 2));
		});
	}

	private File saveAs(String name) {
		// The empty file only serves to create a fresh temporary folder; the saved file gets its
		// own name inside it.
		File f = new File(TestSupport.write("x", "").getParentFile(), name);
		TestSupport.answer("file=" + f);
		TestSupport.menu(w, "File", "Save as...");
		return f;
	}

	private static String unzip(File f) {
		try (java.io.InputStream in = new java.util.zip.GZIPInputStream(new java.io.FileInputStream(f))) {
			return new String(in.readAllBytes());
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	void job41EditNameNeedsWholeRowAndOpensOnHeaderDoubleClick() {
		Preferences.userNodeForPackage(BrireTo.class).put("ReturnOrClick", "done");
		open(FAS);
		sel(2, 1, 3, 0);
		TestSupport.answer("text=Beta2");
		TestSupport.menu(w, "Taxa", "Edit name...");
		// A selection of part of a row makes Edit name do nothing, so the queued answer is still
		// pending; the whole-row selection plus a double-click on the header row then opens the
		// dialog and uses it.
		assertEquals(1, TestSupport.pendingAnswers());
		rows(1, 0);
		HeaderbereichViewer h = part(w.getContentPane(), HeaderbereichViewer.class);
		mouse(h, 5, h.getBlockHeight() + 2, 2);
		assertEquals(0, TestSupport.pendingAnswers());
		assertEquals("Beta2", t.get_name(1));
	}

	@Test
	void job42NewEmptySequenceGoesBeforeSelectedRow() {
		open(FAS);
		rows(1, 0);
		TestSupport.answer("text=Fresh");
		TestSupport.menu(w, "Taxa", "New empty sequence");
		assertEquals("Fresh", t.get_name(1));
		// The new row sits at index 1 and is empty, pushing beta to index 2.
		assertEquals("", row(1));
		assertEquals("beta", t.get_name(2));
		assertTrue(footer("taxa: 4 / chars: 12"), TestSupport.footer(w).toString());
		assertTrue(w.is_dirty());
	}

	@Test
	void job44OverlapNeedsTwoRows() {
		open(">a\nACGTTGCA\n>b\nTTGCAGGA\n");
		// With one row selected nothing changes; with both, b is shifted by 3 so that its TTGCA
		// lies under a's TTGCA, giving 11 columns.
		rows(0, 0);
		TestSupport.menu(w, "Taxa", "Overlap selected pair");
		assertEquals("TTGCAGGA", row(1));
		rows(0, 1);
		TestSupport.menu(w, "Taxa", "Overlap selected pair");
		assertEquals("ACGTTGCA", row(0));
		assertEquals("???TTGCAGGA", row(1));
		assertTrue(footer("taxa: 2 / chars: 11"), TestSupport.footer(w).toString());
	}

	@Test
	void job45ConsensusRowIsAdded() {
		open(">a\nACGT\n>b\nACGA\n>c\nACTA\n");
		TestSupport.answer("combo=Strict Consensus");
		TestSupport.menu(w, "Taxa", "Consensus sequence...");
		assertEquals("Consensus (strict)", t.get_name(3));
		// Strict consensus per column: A/A/A gives A, C/C/C gives C, G/G/T gives K and T/A/A gives
		// W, the codes for the bases found.
		assertEquals("ACKW", row(3));
		assertTrue(footer("Sel: 4 (all)"), TestSupport.footer(w).toString());
	}

	@Test
	void job48SortByNameOnWholeRowsOnly() {
		open(">zeta\nAAAA\n>Beta\nCCCC\n>alpha\nGGGG\n");
		// A block covering part of the rows leaves the order untouched; only the whole-row
		// selection sorts, ignoring case and moving each sequence with its name.
		sel(0, 0, 2, 2);
		TestSupport.menu(w, "Taxa", "Sort by", "Name");
		assertEquals("zeta", t.get_name(0));
		rows(0, 2);
		TestSupport.menu(w, "Taxa", "Sort by", "Name");
		assertEquals("alpha Beta zeta", t.get_name(0) + " " + t.get_name(1) + " " + t.get_name(2));
		assertEquals("GGGG", row(0));
	}

	@Test
	void job49ReverseOrderOfSelectedRows() {
		open(FAS);
		// rows(1, 1) selects rows 1 and 2, so only beta and gamma swap.
		rows(1, 1);
		TestSupport.menu(w, "Taxa", "Reverse order");
		assertEquals("alpha gamma beta", t.get_name(0) + " " + t.get_name(1) + " " + t.get_name(2));
		assertEquals("ATGGCAAAAGGT", row(1));
	}

	@Test
	void job51HeaderTemplateReachesPrefsAndNewWindows() {
		open(FAS);
		try {
			TestSupport.answer("keep");
			TestSupport.menu(w, "Taxa", "Sequence header...");
			Window d = TestSupport.window("Header entries");
			TestSupport.press(d, "New");
			List<JTextField> f = new ArrayList<JTextField>();
			TestSupport.onEdt(() -> TestSupport.collect(d, JTextField.class, f));
			@SuppressWarnings("rawtypes")
			List<JComboBox> c = new ArrayList<JComboBox>();
			TestSupport.onEdt(() -> TestSupport.collect(d, JComboBox.class, c));
			// The fifth text field and combo box are filled after pressing New; the prefs file
			// then lists the template with ID 32.
			TestSupport.onEdt(() -> { f.get(4).setText("Length"); c.get(4).setSelectedIndex(2); });
			TestSupport.press(d, "OK");
			String p = TestSupport.read(new File(System.getProperty("user.home"), "BrireTo-Data/prefs"));
			assertTrue(p.contains("entrytemplates = 1 32 \"Length\" NUMBER"), p);
			assertEquals(4, BrireTo.pref.getSeqEntryTemplateList().indexOfFirstPublicTemplate());
			open(FAS);
			TestSupport.menu(w, "Taxa", "Sort by", "Length");
			assertEquals("Length", w.getSeqTable().getSeqEntryTemplateList().getByID(32).title);
		} finally {
			// The default template list is restored and written out so later tests and windows
			// start from it.
			BrireTo.pref.setSeqEntryTemplateList(new SeqEntryTemplateList());
			BrireTo.pref.dump();
		}
	}

	@Test
	void job52ColumnWidthByDoubleClickOnHeaderRuleIsKept() {
		open(FAS);
		// The file is saved before the width changes, yet the window reopened from it still shows
		// the new width.
		File f = saveAs("c.pde");
		HeaderbereichViewer h = part(w.getContentPane(), HeaderbereichViewer.class);
		TestSupport.answer("text=900");
		mouse(part(w.getContentPane(), HeaderRule.class), h.getColumnInfo().starts[1] + 3, 5, 2);
		// The 900 entered ends up as a width of 500.
		assertEquals(500, h.getColumnInfo().weiten[1]);
		TestSupport.close(w);
		opened.clear();
		opened.add(w = TestSupport.open(f));
		HeaderbereichViewer h2 = part(w.getContentPane(), HeaderbereichViewer.class);
		assertEquals(500, h2.getColumnInfo().weiten[1]);
		HeaderRule r = part(w.getContentPane(), HeaderRule.class);
		int links = h2.getColumnInfo().starts[1] + 100;
		// The rule is scrolled so its left edge is 100 pixels into column 1; a double-click at x =
		// 3 then still hits column 1.
		TestSupport.onEdt(() -> ((NGScrollPane) r.getParent().getParent()).setLeftValue(links, true));
		assertEquals(links, r.getLeft());
		TestSupport.answer("text=300");
		mouse(r, 3, 5, 2);
		assertEquals(300, h2.getColumnInfo().weiten[1]);
	}

	@Test
	void job53FindExactAndBestMatch() {
		open(FAS);
		TestSupport.answer("text=aaggt", "OK");
		TestSupport.menu(w, "Search", "Find...");
		// AAGGT occurs in alpha and gamma, both at 0-based 7-11; the footer shows the first, row
		// 1, columns 8-12, length 5.
		assertTrue(TestSupport.messages.contains("2 matches"), TestSupport.messages.toString());
		assertTrue(footer("Sel: 1 : 8-12[5]"), TestSupport.footer(w).toString());
		QuickAlignFensterMitInhalt.fnds.bestmatch = true;
		TestSupport.answer("text=GCAAAAG", "OK");
		TestSupport.menu(w, "Search", "Find...");
		// With best match on, GCAAAAG is found exactly in gamma at 0-based 3-9, shown as row 3,
		// columns 4-10.
		assertTrue(footer("Sel: 3 : 4-10[7]"), TestSupport.footer(w).toString());
		QuickAlignFensterMitInhalt.fnds.searchArea = 0;
		// In search area mode 0 a two-row block is rejected with the message asserted below.
		sel(0, 0, 3, 1);
		TestSupport.answer("text=ATG", "OK");
		TestSupport.menu(w, "Search", "Find...");
		assertEquals("Invalid selection for this search mode.", TestSupport.messages.get(TestSupport.messages.size() - 1));
	}

	@Test
	void job54EnterFindStringFromSingleRowBlock() {
		open(FAS);
		// Columns 4-8 of gamma give CAAAA; the later two-row block does not replace it, and only
		// gamma contains that string.
		sel(4, 2, 4, 0);
		TestSupport.menu(w, "Search", "Enter Find String");
		sel(0, 0, 4, 1);
		TestSupport.menu(w, "Search", "Enter Find String");
		// The first OK confirms the prefilled find dialog, the second closes the match count
		// message.
		TestSupport.answer("OK", "OK");
		TestSupport.menu(w, "Search", "Find...");
		assertEquals("CAAAA", QuickAlignFensterMitInhalt.fnds.thefindstring);
		assertTrue(TestSupport.messages.contains("1 match"), TestSupport.messages.toString());
	}

	@Test
	void job55NextMatchAndClearKeepUserLabels() {
		open(FAS);
		TestSupport.onEdt(() -> t.getAlignmentLabelList().add(new AlignmentLabel(new Bereich(0, 0, 2, 0), "Start")));
		TestSupport.answer("text=GGT", "OK");
		TestSupport.menu(w, "Search", "Find...");
		assertTrue(footer("Sel: 1 : 10-12[3]"), TestSupport.footer(w).toString());
		// GGT is at columns 10-12 in every row; the next match moves the selection from row 1 to
		// row 2.
		TestSupport.menu(w, "Search", "Go to next match");
		assertTrue(footer("Sel: 2 : 10-12[3]"), TestSupport.footer(w).toString());
		TestSupport.menu(w, "Search", "Clear match list");
		// Clearing the match list removes only search result labels, so the label added by hand
		// remains.
		assertEquals(1, t.getAlignmentLabelList().size());
		assertEquals("Start", t.getAlignmentLabelList().get(0).getLabelText());
	}

	@Test
	void job56FindTaxonWrapsAround() {
		open(FAS);
		TestSupport.answer("text=MM");
		TestSupport.menu(w, "Search", "Find taxon...");
		Window d = TestSupport.window("Find taxon name");
		TestSupport.press(d, "Find next");
		// No taxon name contains MM, so the selection stays on all three rows; the second search
		// asks whether to wrap and the queued Yes restarts without a match.
		assertTrue(footer("Sel: 3 (all)"), TestSupport.footer(w).toString());
		TestSupport.answer("Yes");
		TestSupport.press(d, "Find next");
		assertEquals("No further occurences of \"MM\".\nStart from the beginning?", TestSupport.messages.get(TestSupport.messages.size() - 1));
		assertTrue(footer("Sel: 3 (all)"), TestSupport.footer(w).toString());
		TestSupport.press(d, "Close");
	}

	@Test
	void job57AddLabelIsSavedAndReopened() {
		open(FAS);
		rows(0, 0);
		TestSupport.answer("text=Exon");
		TestSupport.press(w.getContentPane(), "+");
		// A single-row selection does not open the label dialog, so the answer is still queued;
		// the two-row block uses it.
		assertEquals(1, TestSupport.pendingAnswers());
		sel(1, 0, 3, 1);
		TestSupport.press(w.getContentPane(), "+");
		assertEquals("Exon", t.getAlignmentLabelList().get(0).getLabelText());
		File f = saveAs("l.pde");
		// The .pde file is gzip-compressed, so its text is read through unzip.
		assertTrue(unzip(f).contains(">Exon</label>"), unzip(f));
		TestSupport.close(w);
		opened.clear();
		opened.add(w = TestSupport.open(f));
		assertEquals(new Bereich(1, 0, 3, 1), w.getSeqTable().getAlignmentLabelList().get(0).getArea());
	}

	@Test
	void job58EditAndDeleteLabelByDoubleClick() {
		open(FAS);
		TestSupport.onEdt(() -> t.getAlignmentLabelList().add(new AlignmentLabel(new Bereich(2, 1, 3, 1), "Old")));
		TestSupport.answer("text=New");
		// The label spans columns 2-5 of rows 1-2, so cell (3, 2) lies inside it; the first
		// double-click edits the text, the second deletes the label through the Delete button.
		dataClick(3, 2);
		assertEquals("New", t.getAlignmentLabelList().get(0).getLabelText());
		assertTrue(w.is_dirty());
		TestSupport.answer("Delete");
		dataClick(3, 2);
		assertEquals(0, t.getAlignmentLabelList().size());
	}

	@Test
	void job59JumpToLabelFromTheLabelMenu() {
		open(FAS);
		TestSupport.onEdt(() -> {
			t.getAlignmentLabelList().add(new AlignmentLabel(new Bereich(0, 0, 1, 0), "One"));
			t.getAlignmentLabelList().add(new AlignmentLabel(new Bereich(5, 1, 2, 1), "Two"));
		});
		TestSupport.press(w.getContentPane(), "Label");
		JFrame m = (JFrame) TestSupport.window("Label");
		// The click at (20, 26) picks the entry for the second label, whose area 5-7 by rows 1-2
		// appears in the footer 1-based as rows 2-3 and columns 6-8.
		mouse(m.getContentPane(), 20, 26, 1);
		assertTrue(footer("Sel: 2-3[2] : 6-8[3]"), TestSupport.footer(w).toString());
	}

	@Test
	void job60SwitchesSetRemoveClearAndSave() {
		open(FAS);
		sel(3, 0, -1, 1);
		TestSupport.menu(w, "View", "Switches", "Set Amino switch [1]");
		sel(6, 1, -1, 0);
		TestSupport.menu(w, "View", "Switches", "Set Amino switch [2]");
		String s = unzip(saveAs("s.pde"));
		// The saved head lists the switch per row: position 3 mode A for row 0 and position 6 mode
		// B for row 1.
		assertTrue(s.contains("<switches>3:A 6:B</switches>"), s);
		TestSupport.menu(w, "View", "Switches", "Remove switch");
		assertEquals(1, t.getHead(1).switches.length());
		TestSupport.answer("Yes");
		// With no selection, Clear switches asks for confirmation, answered by the queued Yes, and
		// clears the switches of every row.
		TestSupport.onEdt(() -> t.set_auswahl(null));
		TestSupport.menu(w, "View", "Switches", "Clear switches");
		assertEquals(0, t.getHead(0).switches.length() + t.getHead(1).switches.length());
	}

	@Test
	void job61GlobalFrameGivesEveryRowOneSwitch() {
		open(FAS);
		sel(4, 1, 2, 0);
		TestSupport.answer("combo=2");
		TestSupport.menu(w, "View", "Switches", "Set global frame...");
		for (int i = 0; i < 3; i++) {
			assertEquals(1, t.getHead(i).switches.length());
			// Frame 2 gives each row one switch at position 2 with mode 1, and the selection is
			// left as it was.
			assertEquals(2, t.getHead(i).switches.getSwitchPos(0));
			assertEquals(1, t.getHead(i).switches.getSwitchMode(0));
		}
		assertTrue(footer("Sel: 2 : 5-7[3]"), TestSupport.footer(w).toString());
	}

	@Test
	void job63ColourSchemeRepaintsTheData() {
		open(FAS);
		try {
			TestSupport.answer("keep");
			TestSupport.menu(w, "View", "Color schemes...");
			Window d = TestSupport.window("Color Schemes");
			// The click at (2, 42) chooses a palette entry before the colour is set; on Close the
			// queued Yes applies the change.
			mouse(part((Container) d, brireto.dialogs.ColorSchemeDialog.Palette.class), 2, 42, 1);
			JColorChooser cc = part((Container) d, JColorChooser.class);
			TestSupport.onEdt(() -> cc.setColor(new Color(10, 20, 200)));
			TestSupport.onEdt(() -> TestSupport.find((Container) d, JComboBox.class).setSelectedIndex(0));
			TestSupport.answer("Yes");
			TestSupport.press(d, "Close");
			assertEquals(new Color(10, 20, 200), pixel(0, 0));
		} finally {
			// Resetting the nucleotide table and colours keeps the blue scheme out of later tests.
			BrireTo.pref.set_nucleotide_table(null);
			BrireTo.updatecolors();
		}
	}

	@Test
	void job64LabelTransparency() {
		open(FAS);
		Color alt = BriretoPrefs.labelColor, altS = BriretoPrefs.searchResultLabelColor;
		try {
			TestSupport.onEdt(() -> t.getAlignmentLabelList().add(new AlignmentLabel(new Bereich(0, 0, 3, 0), "")));
			TestSupport.answer("text=255");
			TestSupport.menu(w, "View", "Label transparency...");
			// A transparency of 255 stores alpha 0 and keeps the preference at 0, so the label
			// cell paints like the unlabelled cell below it; -5 ends in alpha 255.
			assertEquals(0, BriretoPrefs.labelColor.getAlpha());
			assertEquals(0, Preferences.userNodeForPackage(BrireTo.class).getInt("label.transparency", -1));
			Color ohne = pixel(1, 1);
			assertEquals(ohne, pixel(1, 0));
			TestSupport.answer("text=-5");
			TestSupport.menu(w, "View", "Label transparency...");
			assertEquals(255, BriretoPrefs.searchResultLabelColor.getAlpha());
			assertNotEquals(ohne, pixel(1, 0));
		} finally {
			// The label colours are static, so the previous values are put back by hand.
			BriretoPrefs.labelColor = alt;
			BriretoPrefs.searchResultLabelColor = altS;
			Preferences.userNodeForPackage(BrireTo.class).remove("label.transparency");
		}
	}

	@Test
	void job65NetworkPreferencesStoreProxy() {
		open(FAS);
		Preferences p = Preferences.userNodeForPackage(BrireTo.class);
		try {
			// The radio button is clicked first, then OK, which stores connect type 2.
			TestSupport.answer("Use proxy server:&OK");
			TestSupport.menu(w, "Edit", "Network Preferences...");
			assertEquals(2, p.getInt("net.connectype", -1));
			// An empty address entry does not overwrite the stored address, which keeps the
			// default asserted next.
			TestSupport.answer("text=");
			TestSupport.menu(w, "Edit", "Network Preferences...");
			assertEquals("proxy.mycompany.com", p.get("net.proxyaddress", null));
			TestSupport.answer("text=localhost");
			TestSupport.menu(w, "Edit", "Network Preferences...");
			assertEquals("localhost", p.get("net.proxyaddress", null));
		} finally {
			p.remove("net.connectype");
			p.remove("net.proxyaddress");
			p.remove("net.proxyport");
		}
	}

	@Test
	void job67to69AboutErrorsAndMemory() throws Exception {
		open(FAS);
		TestSupport.answer("Close");
		TestSupport.menu(w, "Help", "About");
		// The About dialog is closed by its Close button, using up the queued answer.
		assertEquals(0, TestSupport.pendingAnswers());
		Error.error("probe for the log");
		TestSupport.answer("keep");
		TestSupport.menu(w, "Help", "Errors & Warnings...");
		Window ew = TestSupport.window("Errors & Warnings");
		JList<?> l = part((Container) ew, JList.class);
		String last = String.valueOf(l.getModel().getElementAt(l.getModel().getSize() - 1));
		assertTrue(last.endsWith("] - E - probe for the log"), last);
		TestSupport.press((Container) ew, "Errors");
		TestSupport.press((Container) ew, "Messages");
		// After switching the view to Errors and then Messages, the probe error is no longer
		// listed.
		for (int i = 0; i < l.getModel().getSize(); i++) assertFalse(String.valueOf(l.getModel().getElementAt(i)).contains("probe for the log"));
		String heim = System.getProperty("user.home");
		// user.home points at a folder where BrireTo-Data is a plain file; logging 201 entries
		// there must not throw.
		System.setProperty("user.home", TestSupport.write("BrireTo-Data", "").getParent());
		try {
			for (int i = 0; i <= 200; i++) Error.info("entry " + i + " while the data folder is a file");
		} finally {
			System.setProperty("user.home", heim);
		}
		Constructor<?> k = Class.forName("brireto.phydeappwindow").getDeclaredConstructor();
		// setAccessible is needed because the constructor fetched by reflection may not be public.
		k.setAccessible(true);
		JFrame drop = TestSupport.onEdt(() -> (JFrame) k.newInstance());
		try {
			TestSupport.menu(drop, "Help", "Memory usage...");
			String m = TestSupport.messages.get(TestSupport.messages.size() - 1);
			assertTrue(m.matches("Total memory: \\d+K\nFree memory: \\d+K\nFreed: -?\\d+K"), m);
		} finally {
			TestSupport.onEdt(() -> drop.dispose());
		}
	}
}
