package brireto;

import java.awt.AWTEvent;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.prefs.Preferences;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import brireto.prefs.WindowPrefs;

/**
 * Starts the program in its own JVM as the README's start command does, for FileJobsTest, and carries
 * out the steps given as arguments: "answer=A" queues a dialog answer (TestSupport.answer; those before
 * the first other step are queued before the start), "menu=T>M>I" clicks menu item I of menu M in the
 * shown window whose title starts with T, "bounds=T>x,y,w,h" moves that window, "show" prints the shown
 * windows with their bounds, and an alignment window's frame in the saved layout after "saved". Prints
 * "dialog TITLE: MESSAGE" for each dialog, and "timeout" if the program still runs after 40 s.
 */
public final class StartDriver {

	public static void main(String[] args) throws Exception {
		// This is stored before the start, so the program reads it while starting.
		Preferences.userNodeForPackage(BrireTo.class).putInt("net.connectype", 0);
		// The listener is registered before the start, so dialogs shown during startup are printed
		// too.
		Toolkit.getDefaultToolkit().addAWTEventListener(ev -> {
			if (ev.getID() == WindowEvent.WINDOW_OPENED && ev.getSource() instanceof Dialog) {
				Dialog d = (Dialog) ev.getSource();
				JOptionPane op = TestSupport.find(d, JOptionPane.class);
				Object m = op == null ? "" : op.getMessage();
				// Newlines become '|' so each dialog takes one output line. A message that is not
				// a String prints as empty.
				System.out.println("dialog " + d.getTitle() + ": " + (m instanceof String ? m : "").toString().replace('\n', '|'));
			}
		}, AWTEvent.WINDOW_EVENT_MASK);
		TestSupport.init();
		// This watchdog exits with 4 after 40 s. As a daemon it never keeps the JVM alive by
		// itself.
		Thread wache = new Thread(() -> {
			try { Thread.sleep(40000); } catch (InterruptedException e) {}
			System.out.println("timeout");
			System.exit(4);
		});
		wache.setDaemon(true);
		wache.start();
		int k = 0;
		// Leading answers are queued before main, so dialogs shown while the program starts
		// receive them.
		for (; k < args.length && args[k].startsWith("answer="); k++) TestSupport.answer(args[k].substring(7));
		BrireTo.main(new String[0]);
		// Waits at most 200 × 100 ms = 20 s for the first shown window.
		for (int i = 0; i < 200 && shown().length == 0; i++) Thread.sleep(100);
		TestSupport.settle();
		for (String a : Arrays.copyOfRange(args, k, args.length)) {
			if (a.equals("show")) {
				for (Frame f : shown()) {
					// Only alignment windows have a saved layout.
					WindowPrefs wp = f instanceof QuickAlignFenster ? BrireTo.pref.getWindowPref(((QuickAlignFenster) f).getFile()) : null;
					System.out.println("shown " + f.getTitle() + " " + zahlen(f.getBounds()) + (wp == null ? "" : " saved " + zahlen(wp.getFrame())));
				}
			} else if (a.startsWith("answer=")) {
				TestSupport.answer(a.substring(7));
			} else if (a.startsWith("menu=")) {
				String[] p = a.substring(5).split(">");
				TestSupport.menu(frame(p[0]), Arrays.copyOfRange(p, 1, p.length));
			} else if (a.startsWith("bounds=")) {
				String[] p = a.substring(7).split(">");
				String[] b = p[1].split(",");
				JFrame f = frame(p[0]);
				TestSupport.onEdt(() -> f.setBounds(Integer.parseInt(b[0]), Integer.parseInt(b[1]),
						Integer.parseInt(b[2]), Integer.parseInt(b[3])));
			}
			// "done" after each step lets the reader match the output lines to the steps.
			System.out.println("done " + a);
		}
		// Exit value 3 marks a normal end, distinct from 4 for a timeout. The open windows would
		// otherwise keep the JVM running.
		System.exit(3);
	}

	private static String zahlen(Rectangle r) {
		return r.x + "," + r.y + "," + r.width + "," + r.height;
	}

	private static Frame[] shown() {
		return Arrays.stream(Frame.getFrames()).filter(Frame::isShowing).toArray(Frame[]::new);
	}

	private static JFrame frame(String title) {
		// Takes the first shown window with a matching title prefix and casts it to JFrame.
		for (Frame f : shown()) if (f.getTitle().startsWith(title)) return (JFrame) f;
		throw new AssertionError("No window " + title);
	}
}
