package brireto;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import brireto.alignment.QuickAlignFensterMitInhalt;
import brireto.alignment.data.QMatrix;
import brireto.alignment.data.SequenceTable;
import brireto.prefs.BriretoPrefs;

/**
 * Starts the program's preferences as BrireTo.startup does, opens windows through BrireTo and answers
 * the modal dialogs that the program shows. user.home and the preferences root are set by the pom.
 */
public final class TestSupport {
	/** The texts of all dialogs seen, in order. */
	public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Filled by answer() on the test thread and drained by handle() on the event thread, so every
	 * access holds its lock.
	 */
	private static final LinkedList<String> answers = new LinkedList<String>();
	/**
	 * Guards init() so the AWT listener is added once; a second listener would handle each dialog
	 * twice and use up two answers.
	 */
	private static boolean started = false;

	private TestSupport() {}

	public static synchronized void init() {
		if (started) return;
		started = true;
		new File(System.getProperty("user.home")).mkdirs();
		try {
			// A fixed seed keeps random choices the same on every run.
			BrireTo.zufall = new Random(1);
			BrireTo.pref = new BriretoPrefs();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// The listener runs on the event thread while the dialog is still being shown; invokeLater
		// lets its contents and the modal loop come up before it is answered.
		Toolkit.getDefaultToolkit().addAWTEventListener(ev -> {
			if (ev.getID() == WindowEvent.WINDOW_OPENED && ev.getSource() instanceof Dialog) {
				Dialog d = (Dialog) ev.getSource();
				SwingUtilities.invokeLater(() -> handle(d));
			}
		}, AWTEvent.WINDOW_EVENT_MASK);
	}

	/**
	 * Queues the answers for the next dialogs, one a dialog: the text of a button to click (HTML tags
	 * left out; several joined by '&' are clicked in turn), "text=VALUE" to fill the first text field
	 * and press OK, "combo=VALUE" to choose in the first combo box or list and press OK, or
	 * "file=PATH" (several joined by ';') to approve a file chooser, or "keep" to leave the dialog
	 * open for the test. A dialog with no queued answer is closed with OK, or else disposed.
	 */
	public static void answer(String... steps) {
		synchronized (answers) {
			for (String s : steps) answers.add(s);
		}
	}

	public static int pendingAnswers() {
		synchronized (answers) { return answers.size(); }
	}

	private static void handle(Dialog d) {
		// The dialog may have closed before the deferred call runs.
		if (!d.isShowing()) return;
		JOptionPane op = find(d, JOptionPane.class);
		// The text is recorded before any answer, so dialogs closed by default are in the list
		// too.
		if (op != null) messages.add(String.valueOf(op.getMessage()));
		String step;
		synchronized (answers) { step = answers.poll(); }
		if (step == null) {
			// An unexpected dialog is never left open, where a modal one would block the test.
			if (!click(d, "OK")) d.dispose();
			return;
		}
		// The answer is used up, so the next dialog takes the next one.
		if (step.equals("keep")) return;
		if (step.startsWith("file=")) {
			JFileChooser fc = find(d, JFileChooser.class);
			String[] names = step.substring(5).split(";");
			File[] files = new File[names.length];
			for (int i = 0; i < names.length; i++) files[i] = new File(names[i]);
			// The files are set both before and after setSelectedFile, so the full list is the
			// last selection made before approving.
			if (fc.isMultiSelectionEnabled()) fc.setSelectedFiles(files);
			fc.setSelectedFile(files[0]);
			if (fc.isMultiSelectionEnabled()) fc.setSelectedFiles(files);
			fc.approveSelection();
			return;
		}
		if (step.startsWith("text=")) {
			find(d, JTextComponent.class).setText(step.substring(5));
			click(d, "OK");
			return;
		}
		if (step.startsWith("combo=")) {
			JComboBox<?> cb = find(d, JComboBox.class);
			if (cb != null) cb.setSelectedItem(step.substring(6));
			else find(d, JList.class).setSelectedValue(step.substring(6), true);
			click(d, "OK");
			return;
		}
		for (String b : step.split("&")) {
			// The message lists every dialog text seen, to show which dialog lacked the button.
			if (!click(d, b)) throw new AssertionError("No button " + b + " in dialog " + messages);
		}
	}

	private static boolean click(Container c, String text) {
		List<AbstractButton> l = new ArrayList<AbstractButton>();
		collect(c, AbstractButton.class, l);
		for (AbstractButton b : l) {
			// Tags are dropped before an exact compare, so "<html><b>Yes</b></html>" matches
			// "Yes". The first match in depth-first order wins.
			if (b.getText() != null && text.equals(b.getText().replaceAll("<[^>]*>", ""))) {
				b.doClick();
				return true;
			}
		}
		return false;
	}

	/** Clicks the button with this text in c, as the mouse does, and lets the event thread settle. */
	public static void press(Container c, String text) {
		onEdt(() -> {
			if (!click(c, text)) throw new AssertionError("No button " + text);
		});
		settle();
	}

	/**
	 * Returns the first match in depth-first order, or null.
	 */
	public static <T> T find(Container c, Class<T> cl) {
		List<T> l = new ArrayList<T>();
		collect(c, cl, l);
		return l.isEmpty() ? null : l.get(0);
	}

	/**
	 * Depth-first, parent before children; a match is searched for matches inside it as well.
	 */
	public static <T> void collect(Container c, Class<T> cl, List<T> l) {
		for (Component k : c.getComponents()) {
			if (cl.isInstance(k)) l.add(cl.cast(k));
			if (k instanceof Container) collect((Container) k, cl, l);
		}
	}

	/** Runs the code on the event thread and returns its result. */
	public static <T> T onEdt(Callable<T> c) {
		AtomicReference<T> res = new AtomicReference<T>();
		AtomicReference<Throwable> err = new AtomicReference<Throwable>();
		try {
			SwingUtilities.invokeAndWait(() -> {
				// Catching here carries the failure to the caller instead of the event thread's
				// handler.
				try { res.set(c.call()); } catch (Throwable t) { err.set(t); }
			});
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		if (err.get() instanceof RuntimeException) throw (RuntimeException) err.get();
		// Fully qualified, because in this package the simple name Error is brireto.Error.
		if (err.get() instanceof java.lang.Error) throw (java.lang.Error) err.get();
		// Checked exceptions come back wrapped in a RuntimeException.
		if (err.get() != null) throw new RuntimeException(err.get());
		return res.get();
	}

	public static void onEdt(Runnable r) {
		onEdt(() -> { r.run(); return null; });
	}

	/** Lets the event thread finish what is queued, including dialogs shown later. */
	public static void settle() {
		// Five rounds of an empty event task and 60 ms sleep, about 300 ms; a dialog opened by
		// queued work gets its deferred handle() in a later round.
		for (int i = 0; i < 5; i++) {
			onEdt(() -> {});
			try { Thread.sleep(60); } catch (InterruptedException e) {}
		}
	}

	/** Lets the event thread settle until the condition, checked on it, holds; fails after about ten seconds. */
	public static void waitFor(String what, Callable<Boolean> c) {
		settle();
		// At most 30 more rounds of about 300 ms each, hence about ten seconds.
		for (int i = 0; !onEdt(c); i++) {
			if (i == 30) throw new AssertionError("Still waiting for " + what);
			settle();
		}
	}

	/**
	 * Opens a window the way File > Open does, and waits until it is shown and laid out after the
	 * window's timer has moved the divider that closes the second data part.
	 */
	public static QuickAlignFensterMitInhalt open(File f) {
		init();
		QuickAlignFensterMitInhalt w = (QuickAlignFensterMitInhalt) onEdt(() -> BrireTo.createSingleBrireToWindow(f));
		waitFor("the layout of " + f, () -> {
			// The right part of the first split pane is the data split pane; ready once its
			// divider lies past the left part's preferred width and the left part has been laid
			// out to that width.
			JSplitPane daten = (JSplitPane) find(w.getContentPane(), JSplitPane.class).getRightComponent();
			Component links = daten.getLeftComponent();
			return w.isShowing() && daten.getDividerLocation() > links.getPreferredSize().width
					&& links.getWidth() == daten.getDividerLocation();
		});
		return w;
	}

	/** Closes a window the way File > Close does. */
	public static boolean close(QuickAlignFenster w) {
		boolean b = onEdt(() -> BrireTo.schliesseFenster(w.get_identifier()));
		settle();
		return b;
	}

	/** Clicks the menu item with this path, e.g. "Edit", "Copy". */
	public static void menu(javax.swing.JFrame w, String... path) {
		// doClick(0) fires without holding the button pressed.
		onEdt(() -> menuItem(w, path).doClick(0));
		settle();
	}

	/** Finds the menu item with this path, opening each menu on the way as the mouse does; call it on the event thread. */
	public static JMenuItem menuItem(javax.swing.JFrame w, String... path) {
		JMenuBar mb = w.getJMenuBar();
		JMenuItem it = null;
		for (int i = 0; i < mb.getMenuCount(); i++) {
			// The last menu with a matching text wins.
			if (mb.getMenu(i) != null && path[0].equals(mb.getMenu(i).getText())) it = mb.getMenu(i);
		}
		for (int k = 1; k < path.length && it != null; k++) {
			// Throws ClassCastException if an inner path element is not a menu.
			JMenu m = (JMenu) it;
			// Selecting and deselecting fires the menu's listeners, which may fill or enable its
			// items.
			m.setSelected(true);
			m.setSelected(false);
			it = null;
			for (int i = 0; i < m.getItemCount(); i++) {
				if (m.getItem(i) != null && path[k].equals(m.getItem(i).getText())) it = m.getItem(i);
			}
		}
		if (it == null) throw new AssertionError("No menu item " + String.join(" > ", path));
		return it;
	}

	/** Writes a text file in a new temporary folder. */
	public static File write(String name, String text) {
		try {
			// Each call gets its own folder, so the same name never collides.
			File dir = Files.createTempDirectory("brireto").toFile();
			File f = new File(dir, name);
			Files.writeString(f.toPath(), text);
			return f;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static String read(File f) {
		try {
			return Files.readString(f.toPath());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** The rows of the table without trailing '?', joined by '/'. */
	public static String rows(SequenceTable t) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < t.numrows(); i++) {
			byte[] b = new byte[t.numcols()];
			try {
				t.read(0, i, b, 0, b.length);
			} catch (QMatrix.QMatrixError e) {
				throw new RuntimeException(e);
			}
			// Trailing '?' are cut: "ATG??" gives "ATG", an all-'?' row gives "".
			sb.append(i > 0 ? "/" : "").append(new String(b).replaceAll("\\?+$", ""));
		}
		return sb.toString();
	}

	/** The window's footer texts: selection, repeat count, size, move info. */
	public static List<String> footer(QuickAlignFensterMitInhalt w) {
		return onEdt(() -> {
			List<javax.swing.JLabel> l = new ArrayList<javax.swing.JLabel>();
			collect(w.getContentPane(), javax.swing.JLabel.class, l);
			List<String> s = new ArrayList<String>();
			for (javax.swing.JLabel j : l) if (j.getText() != null) s.add(j.getText());
			return s;
		});
	}

	public static Window[] windows() {
		return Window.getWindows();
	}

	/** The showing frame or dialog with this title. */
	public static Window window(String title) {
		for (Window x : windows()) {
			// Only frames and dialogs carry a title here; other windows never match.
			String s = (x instanceof JFrame) ? ((JFrame) x).getTitle() : (x instanceof Dialog) ? ((Dialog) x).getTitle() : null;
			if (x.isShowing() && title.equals(s)) return x;
		}
		throw new AssertionError("No window " + title);
	}
}
