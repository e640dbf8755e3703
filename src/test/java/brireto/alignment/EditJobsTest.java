/*
 * Runs each job against a live alignment window by sending synthetic mouse, wheel and key events
 * straight to its viewers on the event thread, or by choosing its menus through TestSupport. Each
 * job then reads the result from the footer's "Sel:" entry, the rows joined with "/", or the
 * pixels of the data viewer. The field w is the window that the helpers read from, so open must
 * come first. Every window opened here is also kept in opened so that closeAll can shut it after
 * the job.
 */
package brireto.alignment;

import static java.awt.event.InputEvent.CTRL_DOWN_MASK;
import static java.awt.event.InputEvent.SHIFT_DOWN_MASK;
import static java.awt.event.MouseEvent.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.TransferHandler.TransferSupport;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import brireto.TestSupport;
import brireto.alignment.multisplitpane.DatenbereichViewerEditable;
import brireto.alignment.multisplitpane.HeaderbereichViewer;
import brireto.alignment.multisplitpane.NGScrollPane;
import brireto.alignment.multisplitpane.SmartRule;
import brireto.sets.AlignmentLabel;

/**
 * Jobs 18-39: selection, navigation, view and editing in the alignment window, driven by mouse and
 * key events sent to its viewers and by its menus; checked on the footer and the rows.
 */
class EditJobsTest {
	/**
	 * Three rows of ten columns; beta has gaps at columns 4-5, and several jobs edit around them.
	 */
	private static final String FAS = ">alpha\nACGTACGTAC\n>beta\nACG--CGTAC\n>gamma\nTTGTACGAAC\n";
	/**
	 * Holds every window a job opened, including the one job38 finds after a drop, so each one is
	 * closed after the job.
	 */
	private final List<QuickAlignFensterMitInhalt> opened = new ArrayList<QuickAlignFensterMitInhalt>();
	/**
	 * The window that part, sel, rows and names read from; open sets it, and job37 points it back
	 * at an earlier window.
	 */
	private QuickAlignFensterMitInhalt w;

	private QuickAlignFensterMitInhalt open(String name, String text) {
		w = TestSupport.open(TestSupport.write(name, text));
		opened.add(w);
		return w;
	}

	@AfterEach
	void closeAll() {
		// A dirty window asks whether to save before it closes, so the answer "No" is queued first
		// and the close goes ahead without writing the file.
		for (QuickAlignFensterMitInhalt f : opened) {
			if (f.is_dirty()) TestSupport.answer("No");
			TestSupport.close(f);
		}
	}

	/**
	 * Collects every component of class c under the content pane in the order collect finds them;
	 * index 1 of DatenbereichViewerEditable is the second data viewer of the split row.
	 */
	private <T> T part(Class<T> c, int i) {
		List<T> l = new ArrayList<T>();
		TestSupport.onEdt(() -> TestSupport.collect(w.getContentPane(), c, l));
		return l.get(i);
	}

	private DatenbereichViewerEditable data() { return part(DatenbereichViewerEditable.class, 0); }

	private HeaderbereichViewer head() { return part(HeaderbereichViewer.class, 0); }

	private SmartRule rule() { return part(SmartRule.class, 0); }

	private static void mouse(Component c, int id, int x, int y, int mods, int clicks, int button) {
		// Each event is dispatched straight to the component with the current time and no popup
		// flag.
		TestSupport.onEdt(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), mods, x, y, clicks, false, button)));
	}

	/** Press and release at (x, y); clicks 2 adds a double click. */
	private static void click(Component c, int x, int y, int mods, int clicks) {
		mouse(c, MOUSE_PRESSED, x, y, mods, clicks, BUTTON1);
		mouse(c, MOUSE_RELEASED, x, y, mods, clicks, BUTTON1);
		mouse(c, MOUSE_CLICKED, x, y, mods, clicks, BUTTON1);
		// Called once after all three events, so the checks that follow see the finished click.
		TestSupport.settle();
	}

	private static void drag(Component c, int x1, int y1, int x2, int y2) {
		mouse(c, MOUSE_PRESSED, x1, y1, 0, 1, BUTTON1);
		// One midpoint drag event before the end point gives the viewer motion in between, as a
		// real drag would.
		mouse(c, MOUSE_DRAGGED, (x1 + x2) / 2, (y1 + y2) / 2, 0, 0, BUTTON1);
		mouse(c, MOUSE_DRAGGED, x2, y2, 0, 0, BUTTON1);
		mouse(c, MOUSE_RELEASED, x2, y2, 0, 1, BUTTON1);
		TestSupport.settle();
	}

	/** Data area: the gap before column h, middle of row v. */
	private void dataClick(int h, int v, int mods) {
		DatenbereichViewerEditable d = data();
		// x = h * blockWidth is the left edge of 0-based column h, which the footer shows as a
		// cursor before 1-based column h + 1; for example dataClick(3, 1, 0) gives "Sel: 2:|4".
		click(d, h * d.getBlockWidth(), v * d.getBlockHeight() + d.getBlockHeight() / 2, mods, 1);
	}

	/** Data area: drags from gap h1 in row v1 to gap h2 in row v2. */
	private void dataDrag(int h1, int v1, int h2, int v2) {
		DatenbereichViewerEditable d = data();
		int bw = d.getBlockWidth(), bh = d.getBlockHeight();
		// For example dataDrag(1, 0, 5, 1) covers rows 1-2 and columns 2-5, shown as "Sel: 1-2[2]
		// : 2-5[4]", where [n] is the count.
		drag(d, h1 * bw, v1 * bh + bh / 2, h2 * bw, v2 * bh + bh / 2);
	}

	private static void key(Component c, int code, int mods) {
		// Only KEY_PRESSED with an undefined char is sent, so this reaches key handling by key
		// code, while type below reaches it by character.
		TestSupport.onEdt(() -> c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), mods, code, KeyEvent.CHAR_UNDEFINED)));
		TestSupport.settle();
	}

	private static void type(Component c, String s, int mods) {
		for (char ch : s.toCharArray())
			TestSupport.onEdt(() -> c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_TYPED, System.currentTimeMillis(), mods, KeyEvent.VK_UNDEFINED, ch)));
		TestSupport.settle();
	}

	private String sel() {
		// Returns null when no footer entry starts with "Sel:".
		for (String s : TestSupport.footer(w)) if (s.startsWith("Sel:")) return s;
		return null;
	}

	private boolean footerHas(String s) {
		return TestSupport.footer(w).contains(s);
	}

	private boolean saveEnabled() {
		// The Save item's enabled state serves as the sign that the window holds unsaved changes.
		return TestSupport.onEdt(() -> TestSupport.menuItem(w, "File", "Save...").isEnabled());
	}

	private String rows() {
		return TestSupport.onEdt(() -> TestSupport.rows(w.getSeqTable()));
	}

	private static int[] pixels(JComponent c) {
		return TestSupport.onEdt(() -> {
			// Renders the component off screen at its current size, and returns the pixels row by
			// row so that two renders can be compared with Arrays.equals.
			BufferedImage im = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = im.createGraphics();
			c.paint(g);
			g.dispose();
			return im.getRGB(0, 0, im.getWidth(), im.getHeight(), null, 0, im.getWidth());
		});
	}

	/** Clicks the "Mode: ..." button until it shows the given mode. */
	private void mode(String m) {
		JButton b = TestSupport.onEdt(() -> {
			List<JButton> l = new ArrayList<JButton>();
			TestSupport.collect(w.getContentPane(), JButton.class, l);
			// The mode button is found by its text prefix, since its text changes with the mode.
			for (JButton k : l) if (k.getText().startsWith("Mode: ")) return k;
			return null;
		});
		// Each click steps the button to its next mode; the loop stops as soon as the text
		// matches, and the assert fails if three clicks never reach it.
		for (int i = 0; i < 3 && !b.getText().equals("Mode: " + m); i++) TestSupport.onEdt(() -> b.doClick(0));
		assertEquals("Mode: " + m, b.getText());
		TestSupport.settle();
	}

	@Test
	void job18SelectWithTheMouseInTheData() {
		open("three.fas", FAS);
		dataDrag(1, 0, 5, 1);
		assertEquals("Sel: 1-2[2] : 2-5[4]", sel());
		dataClick(7, 2, SHIFT_DOWN_MASK);
		assertEquals("Sel: 1-3[3] : 2-7[6]", sel());
		dataClick(3, 1, 0);
		assertEquals("Sel: 2:|4", sel());
		DatenbereichViewerEditable d = data();
		// y = blockHeight * 3 / 2 is the middle of row 2; the double click there selects beta's
		// residue run ACG, columns 1-3, which ends at its gap.
		click(d, 3 * d.getBlockWidth(), d.getBlockHeight() * 3 / 2, 0, 2);
		assertEquals("Sel: 2 : 1-3[3]", sel());
	}

	@Test
	void job19SelectSequencesInTheHeader() {
		open("three.fas", FAS);
		HeaderbereichViewer h = head();
		int bh = h.getBlockHeight();
		// Header clicks use x = 20, and only the y picks the sequence.
		click(h, 20, bh / 2, 0, 1);
		click(h, 20, 2 * bh + bh / 2, SHIFT_DOWN_MASK, 1);
		assertEquals("Sel: 1-3[3] (all)", sel());
		key(h, KeyEvent.VK_UP, 0);
		assertEquals("Sel: 1 (all)", sel());
		key(h, KeyEvent.VK_DOWN, SHIFT_DOWN_MASK);
		assertEquals("Sel: 1-2[2] (all)", sel());
		drag(h, 20, 2 * bh + bh / 2, 20, bh + 2);
		assertEquals("Sel: 2-3[2] (all)", sel());
		// The tooltip is the name of the row under the pointer; y = bh + 2 is just inside row 2.
		assertEquals("beta", h.getToolTipText(new MouseEvent(h, MOUSE_MOVED, 0, 0, 20, bh + 2, 0, false)));
		assertTrue(Arrays.asList(h.getMouseMotionListeners()).contains(ToolTipManager.sharedInstance()));
		// A click below the third row hits no sequence and clears the selection.
		click(h, 20, 5 * bh, 0, 1);
		assertEquals("Sel: (void)", sel());
	}

	@Test
	void job20And21SelectColumnsAndShiftTheIndexInTheRuler() {
		open("three.fas", FAS);
		SmartRule r = rule();
		int bw = r.getBlockWidth();
		// Ruler clicks at y = 15 and x = n * bw + 1 fall just inside column n + 1, so this click
		// selects column 3 in every row.
		click(r, 2 * bw + 1, 15, 0, 1);
		assertEquals("Sel: 1-3[3] : 3", sel());
		click(r, 5 * bw + 1, 15, SHIFT_DOWN_MASK, 1);
		assertEquals("Sel: 1-3[3] : 3-6[4]", sel());
		// Dragging to column 51 of a ten-column alignment stops at column 10, giving 3-10[8].
		mouse(r, MOUSE_DRAGGED, 50 * bw, 15, 0, 0, BUTTON1);
		assertEquals("Sel: 1-3[3] : 3-10[8]", sel());
		// Saving as a .pde file first leaves the window clean, so the assert after the index
		// change shows that the change marked it dirty.
		TestSupport.answer("file=" + new File(TestSupport.write("x", "").getParentFile(), "three.pde").getPath());
		TestSupport.menu(w, "File", "Save as...");
		assertFalse(saveEnabled());
		TestSupport.answer("text=100");
		// A right press on column 5 asks for a new index; the answer 100 shifts the numbering by
		// 95, so the selected columns 3-10 show as 98-105.
		mouse(r, MOUSE_PRESSED, 4 * bw + 1, 15, 0, 1, BUTTON3);
		TestSupport.settle();
		assertTrue(TestSupport.messages.contains("Change index for column 5 into"));
		assertTrue(saveEnabled());
		assertEquals("Sel: 1-3[3] : 98-105[8]", sel());
		dataClick(4, 0, 0);
		// The cursor before column 5 now reads 100 under the shifted numbering.
		assertEquals("Sel: 1:|100", sel());
	}

	@Test
	void job22MoveTheCursorWithKeys() {
		open("three.fas", FAS);
		dataClick(3, 0, 0);
		DatenbereichViewerEditable d = data();
		int r = KeyEvent.VK_RIGHT, s = SHIFT_DOWN_MASK;
		// Each step gives a key code, its modifiers and the footer expected afterwards; Shift
		// turns a cursor move into a selection that grows, for example END from column 5 gives
		// 5-10[6].
		Object[][] steps = { { r, 0, "Sel: 1:|5" }, { r, s, "Sel: 1 : 5" }, { r, s, "Sel: 1 : 5-6[2]" },
				{ KeyEvent.VK_LEFT, 0, "Sel: 1:|5" }, { KeyEvent.VK_DOWN, 0, "Sel: 2:|5" }, { KeyEvent.VK_DOWN, s, "Sel: 2-3[2]:|5" },
				{ KeyEvent.VK_END, s, "Sel: 2-3[2] : 5-10[6]" }, { KeyEvent.VK_HOME, s, "Sel: 2-3[2] : 1-10[10]" } };
		for (Object[] k : steps) {
			key(d, (Integer) k[0], (Integer) k[1]);
			assertEquals(k[2], sel());
		}
	}

	@Test
	void job23To25SelectAllExpandAndClear() {
		open("three.fas", FAS);
		// "(all)" marks whole sequences selected, with no column range.
		TestSupport.menu(w, "Taxa", "Select all");
		assertEquals("Sel: 1-3[3] (all)", sel());
		dataClick(2, 1, 0);
		// From the cursor before column 3 of beta, the 1D expansion takes that row's residue run
		// ACG, columns 1-3; the 2D expansion then takes every row and column.
		TestSupport.menu(w, "Edit", "Expand Selection (1D)");
		assertEquals("Sel: 2 : 1-3[3]", sel());
		TestSupport.menu(w, "Edit", "Expand Selection (2D)");
		assertEquals("Sel: 1-3[3] : 1-10[10]", sel());
		JLabel info = TestSupport.onEdt(() -> {
			List<JLabel> l = new ArrayList<JLabel>();
			TestSupport.collect(w.getContentPane(), JLabel.class, l);
			// String.valueOf keeps labels that have no text from failing the prefix test.
			for (JLabel j : l) if (String.valueOf(j.getText()).startsWith("Sel:")) return j;
			return null;
		});
		// A press on the "Sel:" label clears the selection.
		mouse(info, MOUSE_PRESSED, 5, 5, 0, 1, BUTTON1);
		assertEquals("Sel: (void)", sel());
	}

	private static String wide() {
		StringBuilder sb = new StringBuilder();
		// Sixty rows of 400 columns each, so both the rows and the columns need scrolling.
		for (int i = 0; i < 60; i++) sb.append(">s").append(i).append('\n').append("ACGT".repeat(100)).append('\n');
		return sb.toString();
	}

	@Test
	void job26GoToPosition() {
		open("wide.fas", wide());
		TestSupport.answer("text=200");
		TestSupport.menu(w, "Search", "Go to position...");
		// getLeft is 0-based, so column 200 at the left edge reads 199.
		assertEquals(199, data().getLeft());
		TestSupport.answer("text=abc");
		TestSupport.menu(w, "Search", "Go to position...");
		TestSupport.settle();
		// Text that is not a number leaves the view where it is and shows a message.
		assertTrue(TestSupport.messages.contains("'abc' is not a valid column"));
	}

	@Test
	void job27ScrollZoomAndSplit() {
		open("wide.fas", wide());
		DatenbereichViewerEditable d = data(), d2 = part(DatenbereichViewerEditable.class, 1);
		// Moving the divider to the middle gives both data viewers room to show.
		TestSupport.onEdt(() -> w.getMultiSplitRow().setDividerLocation(0.5));
		TestSupport.settle();
		// Three wheel units scroll three rows, and the header and both viewers share the top row.
		TestSupport.onEdt(() -> d.dispatchEvent(new MouseWheelEvent(d, MOUSE_WHEEL, 0, 0, 5, 5, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, 1)));
		TestSupport.settle();
		assertEquals(List.of(3, 3, 3), List.of(head().getTop(), d.getTop(), d2.getTop()));
		key(d, KeyEvent.VK_END, 0);
		// END puts the last of the 400 columns at the right edge; with 50 visible columns the left
		// would be 351.
		assertEquals(400 - d.numVisibleCols() + 1, d.getLeft());
		key(d, KeyEvent.VK_HOME, 0);
		assertEquals(0, d.getLeft());
		NGScrollPane p = (NGScrollPane) d.getParent().getParent();
		// Scrolling to row 59, the last one, leaves it in the bottom visible row.
		TestSupport.onEdt(() -> p.scrollto_vert(59, 1));
		assertEquals(59 - d.numVisibleRows() + 1, d.getTop());
		// A pane with SCROLLBAR_NONE is built and painted only to show that this works; it is
		// never added to the window.
		NGScrollPane ohne = TestSupport.onEdt(() -> new NGScrollPane(new DatenbereichViewerEditable(w), new SmartRule(w), w.getMultiSplitRow(), NGScrollPane.SCROLLBAR_NONE, "ohne"));
		TestSupport.onEdt(() -> ohne.paint(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB).getGraphics()));
		int bw = d.getBlockWidth(), fi = w.getFontStil().get_stilindex();
		// Ctrl with the wheel zooms, moving the font style one step up and widening the blocks.
		TestSupport.onEdt(() -> d.dispatchEvent(new MouseWheelEvent(d, MOUSE_WHEEL, 0, CTRL_DOWN_MASK, 5, 5, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 1)));
		TestSupport.settle();
		assertEquals(fi + 1, w.getFontStil().get_stilindex());
		assertTrue(d.getBlockWidth() > bw);
		JComboBox<?> size = part(JComboBox.class, 0);
		TestSupport.onEdt(() -> size.setSelectedIndex(2));
		TestSupport.settle();
		assertTrue(d.getBlockWidth() < bw);
		// Size changes apply to both viewers, but the scroll bar below moves only the second
		// viewer's columns.
		assertEquals(d.getBlockWidth(), d2.getBlockWidth());
		JScrollBar sb = TestSupport.onEdt(() -> {
			List<JScrollBar> l = new ArrayList<JScrollBar>();
			TestSupport.collect(d2.getParent().getParent(), JScrollBar.class, l);
			return l.get(0);
		});
		TestSupport.onEdt(() -> sb.setValue(100));
		assertEquals(List.of(0, 100), List.of(d.getLeft(), d2.getLeft()));
	}

	@Test
	void job28ViewToggles() throws Exception {
		open("sets.nex", "#NEXUS\nBEGIN DATA;\nDIMENSIONS NTAX=3 NCHAR=10;\nFORMAT DATATYPE=DNA GAP=- MISSING=?;\nMATRIX\n"
				+ "alpha ACGTACGTAC\nbeta ACG--CGTAC\ngamma TTGTACGAAC\n;\nEND;\nBEGIN SETS;\nCharSet first = 1-3;\nEND;\n");
		// The ruler grows from 20 to 25 pixels once the character set row appears after loading,
		// so this polls for up to 2.5 seconds.
		for (int i = 0; i < 50 && rule().getPreferredSize().height == 20; i++) Thread.sleep(50);
		assertEquals(25, rule().getPreferredSize().height);
		TestSupport.menu(w, "View", "Show character sets");
		assertEquals(20, rule().getPreferredSize().height);
		dataClick(4, 0, 0);
		TestSupport.menu(w, "View", "Switches", "Set Amino switch [1]");
		TestSupport.onEdt(() -> w.getSeqTable().getAlignmentLabelList().add(new AlignmentLabel(new Bereich(0, 1, 2, 0), "lab")));
		// This click lands below the three rows and clears the selection before the pixels are
		// compared.
		click(head(), 20, 10 * head().getBlockHeight(), 0, 1);
		DatenbereichViewerEditable d = data();
		MouseEvent at = new MouseEvent(d, MOUSE_MOVED, 0, 0, d.getBlockWidth() + 2, d.getBlockHeight() + 2, 0, false);
		assertEquals("lab", d.getToolTipText(at));
		// Each view toggle has to change the rendered pixels; the tooltip check afterwards shows
		// that hiding labels also drops their tooltips.
		for (String t : new String[] { "Smooth text", "Show Labels", "Show switches" }) {
			int[] p = pixels(d);
			TestSupport.menu(w, "View", t);
			assertFalse(Arrays.equals(p, pixels(d)), t);
		}
		assertNull(d.getToolTipText(at));
	}

	@Test
	void job29MixedView() {
		open("three.fas", FAS);
		dataClick(0, 0, 0);
		TestSupport.menu(w, "View", "Switches", "Set Amino switch [1]");
		click(head(), 20, 10 * head().getBlockHeight(), 0, 1);
		int[] p = pixels(data());
		JRadioButton mixed = part(JRadioButton.class, 0);
		assertEquals("Mixed", mixed.getText());
		TestSupport.onEdt(() -> mixed.doClick(0));
		TestSupport.settle();
		assertTrue(w.viewMixed());
		// Mixed view changes how the row with the amino switch is drawn, and clicking the button
		// again restores the same pixels.
		assertFalse(Arrays.equals(p, pixels(data())));
		TestSupport.onEdt(() -> mixed.doClick(0));
		TestSupport.settle();
		assertArrayEquals(p, pixels(data()));
	}

	@Test
	void job30EditModes() {
		open("three.fas", FAS);
		mode("Align");
		dataDrag(0, 0, 2, 0);
		mode("Locked");
		DatenbereichViewerEditable d = data();
		// In Locked mode typing, Delete and Move all leave the rows as they were, and Move never
		// shows "Moving..".
		type(d, "A", 0);
		key(d, KeyEvent.VK_DELETE, 0);
		TestSupport.menu(w, "Edit", "Move");
		assertFalse(footerHas("Moving.."));
		assertEquals("ACGTACGTAC/ACG--CGTAC/TTGTACGAAC", rows());
		mode("Edit");
		dataClick(3, 0, 0);
		type(d, "A", 0);
		// In Edit mode the typed A goes in before column 4 of alpha, which makes alpha 11 long
		// while the other rows stay 10.
		assertEquals("ACGATACGTAC/ACG--CGTAC/TTGTACGAAC", rows());
	}

	@Test
	void job31TypeWithARepeatCount() {
		open("three.fas", FAS);
		dataClick(2, 0, 0);
		DatenbereichViewerEditable d = data();
		type(d, "3", 0);
		// A typed digit sets the repeat count ("NC") for the next insert instead of going into the
		// row.
		assertTrue(footerHas("NC: 3"));
		type(d, " ", 0);
		// The space inserts three gaps before column 3; the count drops back to 1 and the cursor
		// moves to before column 6.
		assertEquals("AC---GTACGTAC/ACG--CGTAC/TTGTACGAAC", rows());
		assertTrue(footerHas("NC: 1") && footerHas("taxa: 3 / chars: 13"));
		assertEquals("Sel: 1:|6", sel());
		type(d, " ", SHIFT_DOWN_MASK);
		// Shift with space puts one gap at column 6 in beta and gamma and leaves alpha as it is.
		assertEquals("AC---GTACGTAC/ACG---CGTAC/TTGTA-CGAAC", rows());
		TestSupport.answer("No");
		type(d, "1000x", 0);
		// A count of 1000 asks first, and answering No inserts nothing.
		assertTrue(TestSupport.messages.contains("Do you really want to insert 1000 copies of 'x' ?"));
		assertEquals("AC---GTACGTAC/ACG---CGTAC/TTGTA-CGAAC", rows());
		TestSupport.menu(w, "Edit", "Insert gaps");
		assertEquals("AC----GTACGTAC/ACG---CGTAC/TTGTA-CGAAC", rows());
		assertTrue(footerHas("taxa: 3 / chars: 14"));
	}

	@Test
	void job32Delete() {
		open("three.fas", FAS);
		DatenbereichViewerEditable d = data();
		// The drag covers beta's two gaps, columns 4-5; Delete removes them and leaves the cursor
		// before column 4.
		dataDrag(3, 1, 5, 1);
		key(d, KeyEvent.VK_DELETE, 0);
		assertEquals("ACGCGTAC", rows().split("/")[1]);
		assertEquals("Sel: 2:|4", sel());
		// Before the switch to Edit mode, Backspace leaves beta's residue G in place; after it,
		// the G goes and the cursor steps back to column 3.
		key(d, KeyEvent.VK_BACK_SPACE, 0);
		assertEquals("ACGCGTAC", rows().split("/")[1]);
		mode("Edit");
		key(d, KeyEvent.VK_BACK_SPACE, 0);
		assertEquals("ACCGTAC", rows().split("/")[1]);
		assertEquals("Sel: 2:|3", sel());
		click(head(), 20, 2, 0, 1);
		// Delete in the header removes the whole selected sequence; the width stays 10 because
		// gamma still has ten columns.
		key(head(), KeyEvent.VK_DELETE, 0);
		assertEquals("ACCGTAC/TTGTACGAAC", rows());
		assertTrue(footerHas("taxa: 2 / chars: 10"));
	}

	@Test
	void job33SlideBlockToTheCursor() {
		open("three.fas", FAS);
		dataDrag(2, 1, 3, 1);
		// ">" slides the selected G one column right into the gap, and the selection follows it to
		// column 4; "<" slides it back.
		type(data(), ">", SHIFT_DOWN_MASK);
		assertEquals("AC-G-CGTAC", rows().split("/")[1]);
		assertEquals("Sel: 2 : 4", sel());
		type(data(), "<", 0);
		assertEquals("ACG--CGTAC", rows().split("/")[1]);
	}

	@Test
	void job34MoveABlockOrSequences() {
		open("three.fas", FAS);
		dataDrag(2, 1, 3, 1);
		TestSupport.menu(w, "Edit", "Move");
		assertTrue(footerHas("Moving.."));
		// After Move, a click before column 5 places the block there: the G moves from column 3 to
		// column 5.
		dataClick(5, 1, 0);
		assertEquals("AC--GCGTAC", rows().split("/")[1]);
		assertFalse(footerHas("Moving.."));
		DatenbereichViewerEditable d = data();
		int bw = d.getBlockWidth(), y = d.getBlockHeight() * 3 / 2;
		// Starting inside the moved G at column 5 and dragging to the gap before column 3 puts it
		// back where it was.
		drag(d, 4 * bw + 2, y, 2 * bw, y);
		assertEquals("ACG--CGTAC", rows().split("/")[1]);
		HeaderbereichViewer h = head();
		int bh = h.getBlockHeight();
		click(h, 20, 2, 0, 1);
		// D moves the selected sequence one row down, and the selection follows it.
		key(h, KeyEvent.VK_D, 0);
		assertEquals("beta alpha gamma", names());
		assertEquals("Sel: 2 (all)", sel());
		TestSupport.menu(w, "Edit", "Move");
		// Under Move, a click just past the middle of row 3 takes alpha to the end.
		click(h, 20, 3 * bh - bh / 2 + 1, 0, 1);
		assertEquals("beta gamma alpha", names());
		assertEquals("Sel: 3 (all)", sel());
		TestSupport.menu(w, "Edit", "Move sequences");
		// A click in the data while moving sequences ends the move and changes neither the order
		// nor the selection.
		dataClick(1, 0, 0);
		assertFalse(footerHas("Moving.."));
		assertEquals("Sel: 3 (all)", sel());
	}

	private String names() {
		return TestSupport.onEdt(() -> {
			String s = "";
			// Joins the row names with single spaces, in row order.
			for (int i = 0; i < w.getSeqTable().numrows(); i++) s += (i > 0 ? " " : "") + w.getSeqTable().get_name(i);
			return s;
		});
	}

	@Test
	void job35And36ReverseComplementAndDegap() {
		open("three.fas", FAS);
		dataDrag(0, 0, 3, 0);
		TestSupport.menu(w, "Edit", "Reverse Complement Selection");
		// The first attempt, made before the switch to Edit mode, only shows this message and
		// leaves the residues unchanged.
		assertTrue(TestSupport.messages.contains("Align mode changes gaps only: switch to Edit mode to change residues."));
		mode("Edit");
		TestSupport.menu(w, "Edit", "Reverse Complement Selection");
		// Columns 1-3 of alpha, ACG, become their reverse complement CGT.
		assertEquals("CGTTACGTAC", rows().split("/")[0]);
		dataDrag(1, 1, 6, 1);
		TestSupport.menu(w, "Edit", "Degap selection");
		// Beta's columns 2-6, CG--C, lose their two gaps, and the selection shrinks to the three
		// residues left in columns 2-4.
		assertEquals("ACGCGTAC", rows().split("/")[1]);
		assertEquals("Sel: 2 : 2-4[3]", sel());
	}

	/** Gives the keyboard focus to c, as a click there does, and waits for it. */
	private static void focus(JComponent c) throws Exception {
		TestSupport.onEdt(() -> {
			Window f = SwingUtilities.getWindowAncestor(c);
			// The window is brought to the front before the focus request, and then the loop below
			// waits up to three seconds for the focus to arrive.
			f.toFront();
			c.requestFocus();
		});
		for (int i = 0; i < 100 && !TestSupport.onEdt(() -> c == KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner()); i++)
			Thread.sleep(30);
		assertTrue(TestSupport.onEdt(() -> c.isFocusOwner()));
	}

	@Test
	void job37CutCopyAndPaste() throws Exception {
		open("three.fas", FAS);
		mode("Edit");
		DatenbereichViewerEditable d = data();
		// The viewer gets the focus first, because the Copy and Paste menu items below are chosen
		// while it holds it.
		focus(d);
		dataDrag(0, 0, 2, 0);
		TestSupport.menu(w, "Edit", "Copy");
		Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
		// Copy puts columns 1-2 of alpha, "AC", on the system clipboard as text.
		assertEquals("AC", cb.getData(DataFlavor.stringFlavor));
		dataClick(10, 2, 0);
		TestSupport.menu(w, "Edit", "Paste");
		// Pasting at the end of gamma appends AC, which widens the alignment to 12 columns.
		assertEquals("TTGTACGAACAC", rows().split("/")[2]);
		assertTrue(footerHas("taxa: 3 / chars: 12"));
		dataDrag(0, 0, 2, 0);
		TestSupport.menu(w, "Edit", "Cut");
		assertEquals("GTACGTAC", rows().split("/")[0]);
		QuickAlignFensterMitInhalt a = w;
		open("other.fas", ">x\nTTTT\n");
		mode("Edit");
		focus(data());
		dataClick(2, 0, 0);
		TestSupport.menu(w, "Edit", "Paste");
		// The clipboard text from the first window pastes into the second one, before column 3 of
		// TTTT.
		assertEquals("TTACTT", rows());
		TestSupport.onEdt(() -> cb.setContents(new StringSelection("G G\n"), null));
		TestSupport.menu(w, "Edit", "Paste");
		// The spaces and the newline in "G G\n" are dropped, so only GG goes in, at the same
		// place.
		assertEquals("TTGGACTT", rows());
		// Points the helpers back at the first window for the header copy and paste.
		w = a;
		HeaderbereichViewer h = head();
		focus(h);
		click(h, 20, 2, 0, 1);
		TestSupport.menu(w, "Edit", "Copy");
		click(h, 20, 2 * h.getBlockHeight() + 2, 0, 1);
		TestSupport.menu(w, "Edit", "Paste");
		// Copying alpha from the header and pasting with gamma's row selected inserts a second
		// alpha before gamma.
		assertEquals("alpha beta alpha gamma", names());
		assertTrue(footerHas("taxa: 4 / chars: 12"));
	}

	@Test
	void job38Drop() {
		open("three.fas", FAS);
		mode("Edit");
		dataClick(0, 2, 0);
		DatenbereichViewerEditable d = data();
		// Importing text through the data viewer's transfer handler inserts it at the cursor, like
		// a drop, and selects what it inserted.
		assertTrue(TestSupport.onEdt(() -> d.getTransferHandler().importData(new TransferSupport(d, new StringSelection("CC")))));
		assertEquals("CCTTGTACGAAC", rows().split("/")[2]);
		assertEquals("Sel: 3 : 1-2[2]", sel());
		File f = TestSupport.write("dropped.fas", ">d\nGGGG\n");
		Transferable files = new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { DataFlavor.javaFileListFlavor };
			}
			public boolean isDataFlavorSupported(DataFlavor fl) {
				return fl.equals(DataFlavor.javaFileListFlavor);
			}
			public Object getTransferData(DataFlavor fl) { return List.of(f); }
		};
		HeaderbereichViewer h = head();
		// A file list dropped on the header opens the file in a new window instead of adding it to
		// this one.
		assertTrue(TestSupport.onEdt(() -> h.getTransferHandler().importData(new TransferSupport(h, files))));
		TestSupport.settle();
		QuickAlignFensterMitInhalt neu = null;
		for (Window x : TestSupport.windows())
			if (x instanceof QuickAlignFensterMitInhalt && x.isDisplayable() && ((QuickAlignFensterMitInhalt) x).getTitle().contains("dropped")) neu = (QuickAlignFensterMitInhalt) x;
		assertNotNull(neu);
		opened.add(neu);
		// The first window still shows three taxa, so the drop did not change it.
		assertTrue(footerHas("taxa: 3 / chars: 12"));
	}

	@Test
	void job39Undo() {
		open("three.fas", FAS);
		dataClick(2, 0, 0);
		// Two gaps typed before column 3 widen the alignment to 12 columns.
		type(data(), "2 ", 0);
		assertTrue(footerHas("taxa: 3 / chars: 12"));
		TestSupport.menu(w, "Edit", "Undo Insert");
		assertEquals("ACGTACGTAC/ACG--CGTAC/TTGTACGAAC", rows());
		// Undo restores the rows and puts the cursor back where the insert began.
		assertEquals("Sel: 1:|3", sel());
		assertTrue(footerHas("taxa: 3 / chars: 10"));
		// The first item of the second menu is the undo item; with nothing left to undo it reads
		// just "Undo" and is disabled.
		JMenuItem undo = TestSupport.onEdt(() -> w.getJMenuBar().getMenu(1).getItem(0));
		assertEquals("Undo", undo.getText());
		assertFalse(undo.isEnabled());
	}
}
