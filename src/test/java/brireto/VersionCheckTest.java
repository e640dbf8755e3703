/*
 * Runs the start-up update check through the proxy preference and asserts which dialog texts and
 * log entries each served version number produces. startStub launches a separate web stub process
 * and writes the three proxy keys. check rewrites the served version file, clears the error log
 * and the dialog record, builds a versionchecker on the event thread and lets the dialogs settle.
 * resetPrefs removes the proxy keys once all tests have run.
 */
package brireto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** The update check at start, through the proxy setting, against stubs/WebStub.java. */
public class VersionCheckTest {

	/** Starts stubs/WebStub.java on a free port serving the folder, and points the proxy setting at it. */
	static Process startStub(File folder) throws Exception {
		int port;
		// Binding port 0 lets the system choose a free port; the socket is closed right away so
		// the stub can bind the same number.
		try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
		String java = new File(System.getProperty("java.home"), "bin/java").getPath();
		Process p = new ProcessBuilder(java, "stubs/WebStub.java", folder.getPath(), "" + port)
				.redirectErrorStream(true).start();
		// This blocks until the stub prints its first line; a null here means the stub exited
		// before printing anything.
		String first = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
		assertTrue(first != null && first.startsWith("Serving"), "stub: " + first);
		Preferences apref = Preferences.userNodeForPackage(BrireTo.class);
		// Connect type 2 with this host and port sends the check through the stub, which serves
		// the version file.
		apref.putInt("net.connectype", 2);
		apref.put("net.proxyaddress", "localhost");
		apref.putInt("net.proxyport", port);
		return p;
	}

	@AfterAll
	static void resetPrefs() {
		Preferences apref = Preferences.userNodeForPackage(BrireTo.class);
		apref.remove("net.connectype");
		apref.remove("net.proxyaddress");
		apref.remove("net.proxyport");
	}

	private static boolean logged(String text) {
		synchronized (Error.list) {
			for (Error.eintrag e : Error.list) if (e.s.equals(text)) return true;
		}
		return false;
	}

	private static String check(File versionFile, String version) throws Exception {
		Files.writeString(versionFile.toPath(), version);
		Error.list.clear();
		TestSupport.messages.clear();
		// The check is built on the event thread; settle then leaves time for its dialogs to open,
		// be answered by TestSupport and have their texts recorded.
		TestSupport.onEdt(() -> new versionchecker());
		TestSupport.settle();
		return String.join("|", TestSupport.messages);
	}

	@Test
	void newerSameOlderAndNoServer() throws Exception {
		TestSupport.init();
		File folder = Files.createTempDirectory("www").toFile();
		File vf = new File(folder, "brireto-version");
		Process stub = startStub(folder);
		try {
			// The asserted texts take the running version to be 0.9971: a higher served number
			// gives the dialog, an equal one only a log entry, and a lower one the preview log
			// entry.
			assertEquals("Version: 0.9971\nMost recent version: 0.9972\n\nYou can obtain the latest version from\n"
					+ "http://www.seqeditor.example", check(vf, "0.9972"));
			assertEquals("", check(vf, "0.9971"));
			assertTrue(logged("You are using the latest version of BrireTo"));
			assertEquals("", check(vf, "0.997"));
			assertTrue(logged("You are using a preview version of BrireTo.\nPublicly available is version 0.997"));
		} finally {
			stub.destroy();
			stub.waitFor();
		}
		// With the stub destroyed, nothing answers on the proxy port, so the check ends in the
		// connection warning.
		assertEquals("No connection to internet.\nPlease check the connection settings.", check(vf, "0.9972"));
	}

	@Test
	void stalledServerEndsInTheWarning() throws Exception {
		TestSupport.init();
		// The socket is bound but never accepted or read, so the check's request gets no reply.
		try (ServerSocket stumm = new ServerSocket(0)) {
			Preferences apref = Preferences.userNodeForPackage(BrireTo.class);
			apref.putInt("net.connectype", 2);
			apref.put("net.proxyaddress", "localhost");
			apref.putInt("net.proxyport", stumm.getLocalPort());
			TestSupport.messages.clear();
			// invokeLater leaves this thread free to poll for the warning once a second, for at
			// most 45 seconds.
			SwingUtilities.invokeLater(() -> new versionchecker());
			for (int i = 0; i < 45 && TestSupport.messages.isEmpty(); i++) Thread.sleep(1000);
			assertEquals("No connection to internet.\nPlease check the connection settings.", String.join("|", TestSupport.messages));
		}
	}
}
