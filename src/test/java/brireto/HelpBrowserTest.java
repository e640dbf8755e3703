/*
 * Drives the help browser end to end. It first shows the bundled start page from a file URL,
 * follows a link, and moves back and forward through the history. It then switches to online help,
 * which a stub process serves from a temporary folder. The "help.online" preference selects the
 * source: the test sets it to false before opening and expects Online Help to set it to true.
 */
package brireto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.prefs.Preferences;

import javax.swing.JEditorPane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** Help > BrireTo help: the bundled page, then "Online Help" through the proxy setting and the stub. */
public class HelpBrowserTest {

	@AfterAll
	static void resetPrefs() {
		VersionCheckTest.resetPrefs();
		Preferences.userNodeForPackage(BrireTo.class).remove("help.online");
	}

	/** Waits until the pane shows the page with this file and text. */
	private static void waitForPage(JEditorPane jep, String file, String part) throws Exception {
		String text = "";
		// Polls up to 100 times at 50 ms, about 5 s in all. An empty part matches any text, so
		// then only the file name is waited for. The asserts after the loop report the last text
		// or URL seen.
		for (int i = 0; i < 100 && !(text.contains(part) && String.valueOf(jep.getPage()).endsWith(file)); i++) {
			Thread.sleep(50);
			text = TestSupport.onEdt(() -> jep.getDocument().getText(0, jep.getDocument().getLength()));
		}
		assertTrue(text.contains(part), text);
		assertTrue(String.valueOf(jep.getPage()).endsWith(file), "" + jep.getPage());
	}

	/** Clicks the link whose text starts with the given words, as the mouse does. */
	private static void clickLink(JEditorPane jep, String words) {
		TestSupport.onEdt(() -> {
			int pos = jep.getDocument().getText(0, jep.getDocument().getLength()).indexOf(words);
			// The rectangle of the character after the start of the words lies inside the link, so
			// a click one pixel right of its left edge and at half its height lands on the link
			// text.
			Rectangle r = jep.modelToView(pos + 1);
			jep.dispatchEvent(new MouseEvent(jep, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
					InputEvent.BUTTON1_DOWN_MASK, r.x + 1, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
			return null;
		});
	}

	@Test
	void bundledThenOnline() throws Exception {
		TestSupport.init();
		File folder = Files.createTempDirectory("www").toFile();
		new File(folder, "docu").mkdir();
		Files.writeString(new File(folder, "docu/docu.html").toPath(),
				"<html><body><p>Online start. See <a href=\"more.html\">more help</a>, <a href=\"gone.html\">a missing page</a>.</p></body></html>");
		Files.writeString(new File(folder, "docu/more.html").toPath(), "<html><body><p>More online help.</p></body></html>");
		Process stub = VersionCheckTest.startStub(folder);
		// With false, the browser opens the bundled page first.
		Preferences.userNodeForPackage(BrireTo.class).putBoolean("help.online", false);
		try {
			HelpBrowser hb = TestSupport.onEdt(() -> new HelpBrowser());
			JEditorPane jep = TestSupport.find(hb.getContentPane(), JEditorPane.class);
			waitForPage(jep, "/docu/docu.html", "BrireTo edits DNA and protein alignments");
			assertEquals("file", jep.getPage().getProtocol());
			clickLink(jep, "menu page");
			waitForPage(jep, "/docu/menus.html", "");
			assertEquals("file", jep.getPage().getProtocol());
			TestSupport.press(hb.getContentPane(), "<");
			waitForPage(jep, "/docu/docu.html", "BrireTo edits DNA and protein alignments");
			TestSupport.press(hb.getContentPane(), ">");
			waitForPage(jep, "/docu/menus.html", "");
			TestSupport.press(hb.getContentPane(), "<");
			// A fresh click after Back; the next Back must still return to the start page.
			clickLink(jep, "menu page");
			waitForPage(jep, "/docu/menus.html", "");
			TestSupport.press(hb.getContentPane(), "<");
			waitForPage(jep, "/docu/docu.html", "BrireTo edits DNA and protein alignments");
			clickLink(jep, "menu page");
			waitForPage(jep, "/docu/menus.html", "");

			TestSupport.press(hb.getContentPane(), "Online Help");
			assertTrue(Preferences.userNodeForPackage(BrireTo.class).getBoolean("help.online", false));
			waitForPage(jep, "http://www.alignviewer.example/docu/docu.html", "Online start.");
			// The URL ends with the online address while its host is localhost, so the page came
			// from the stub.
			assertEquals("localhost", jep.getPage().getHost());
			clickLink(jep, "a missing page");
			TestSupport.settle();
			// The failed load shows only as a "Page not found:" entry in TestSupport.messages.
			assertTrue(TestSupport.messages.stream().anyMatch(m -> m.contains("Page not found:")), TestSupport.messages.toString());
			TestSupport.press(hb.getContentPane(), "<");
			waitForPage(jep, "http://www.alignviewer.example/docu/docu.html", "Online start.");
			clickLink(jep, "more help");
			waitForPage(jep, "http://www.alignviewer.example/docu/more.html", "More online help.");
			TestSupport.onEdt(() -> hb.dispose());
		} finally {
			// Ends the stub process even when an assertion fails.
			stub.destroy();
		}
	}
}
