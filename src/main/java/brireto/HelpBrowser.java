/*
 * Shows the HTML help pages in a window with back and forward buttons, an online-help toggle and a
 * close button. Navigation history lives in one linked list walked by a list iterator: entries
 * before the cursor are back pages, entries after it are forward pages, and the page on screen is
 * held apart in lastlocation. gotoPage, goback and goforward each move lastlocation into the list,
 * take the target out and load it synchronously, restarting a five-second timer before the load
 * and stopping it after. If that timer fires, online help is switched off in the preferences and
 * the window closes.
 */
package brireto;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.prefs.Preferences;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.Timer;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;



public class HelpBrowser extends QuickAlignFenster {
	
	private static final long serialVersionUID = 1L;
	private LinkedList<URL> urllist;
	private ListIterator<URL> linkIter;
	private JEditorPane jep;
	private JFrame ich;
	/**
	 * The page currently shown; it is kept out of urllist while it is on screen.
	 */
	private URL lastlocation;
	private JButton bkbut, fwbut;
	private Preferences apref;
	private boolean usingproxy;
	private String proxyaddress;
	private int proxyport;
	private boolean onlinehelp;
	/**
	 * Single-shot five-second timer, restarted before each page load and stopped after it.
	 */
	private Timer waechter;
		

	public HelpBrowser() {
		super();
		setTitle("Help");				
		ich = this;

		jep = new JEditorPane();
		jep.setPreferredSize(new Dimension(800, 450));
		jep.setEditable(false);
		// Pages load synchronously, so a page that fails to load reaches the catch of setPage.
		jep.setEditorKitForContentType("text/html", new HTMLEditorKit() {
			private static final long serialVersionUID = 1L;
			public Document createDefaultDocument() {
				Document doc = super.createDefaultDocument();
				((AbstractDocument) doc).setAsynchronousLoadPriority(-1);
				return doc;
			}
		});
		jep.setContentType("text/html");
		jep.addHyperlinkListener(new Hyperactive());
		urllist = new LinkedList<URL>();
		linkIter = urllist.listIterator();
		
		
		JPanel backgr = new JPanel(new FlowLayout(FlowLayout.LEADING));
		backgr.add(new BrireToLogo(BrireToLogo.TYPEHELP));
		
		backgr.add(Box.createHorizontalStrut(20));
		bkbut = new JButton("<");
		backgr.add(bkbut);
		bkbut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				goback();
			}			
		});
		bkbut.setFocusable(false);
		
		fwbut = new JButton(">");
		backgr.add(fwbut);
		fwbut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				goforward();
			}			
		});
		fwbut.setFocusable(false);
		
		apref = Preferences.userNodeForPackage(BrireTo.class);
		int contyp = apref.getInt("net.connectype", 1);
		// Connection type 2 sends requests through the stored proxy, type 0 disables the online
		// toggle below, and the default is 1.
		usingproxy = (contyp == 2);
		proxyaddress = apref.get("net.proxyaddress", "");
		proxyport =  apref.getInt("net.proxyport", -1);
		
		onlinehelp = apref.getBoolean("help.online", false);
		JRadioButton onlinebut = new JRadioButton("Online Help", onlinehelp);
		onlinebut.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent ev) {
				onlinehelp = ev.getStateChange() == ItemEvent.SELECTED;
				apref.putBoolean("help.online", onlinehelp);
				// Switching the source resets the history and reloads the start page.
				setFirstPage();
			}			
			
		});
		if(contyp == 0) onlinebut.setEnabled(false);
		backgr.add(Box.createHorizontalStrut(20));
		backgr.add(onlinebut);

		JButton closebut = new JButton("Close");
		closebut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ich.dispose();
			}			
		});
		closebut.setFocusable(false);
		backgr.add(Box.createHorizontalStrut(20));
		backgr.add(closebut);
		
		getContentPane().add(backgr, BorderLayout.NORTH);
		
		
		JScrollPane jsp = new JScrollPane(jep);

		getContentPane().add(jsp, BorderLayout.CENTER);
		
		// closes the browser if a page load does not finish in time
		waechter = new Timer(5000, new HelpTimeoutListener());
		waechter.setRepeats(false);
		// Started here, then restarted and stopped again by the first page load through
		// setFirstPage.
		waechter.start();
		
		
		setFirstPage();
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
	}
	
	public void setFirstPage() {
		URL helpURL = BrireTo.class.getResource("docu/docu.html");
		// Clearing both the history and lastlocation means the start page leaves no back entry.
		urllist.clear();
		linkIter = urllist.listIterator();
		
		if(onlinehelp) {
			helpURL = BrireTo.class.getResource("docu/docu.html");
			try {
				// Through a proxy, the URL targets the proxy host and port and carries the full
				// remote address as its file part. On MalformedURLException the bundled local page
				// is kept.
				if(!usingproxy) helpURL = new URL("http://www.alignviewer.example/docu/docu.html");
				else helpURL = new URL("http",	proxyaddress, proxyport, "http://www.alignviewer.example/docu/docu.html");
			} catch(MalformedURLException e) {}			
		}
		lastlocation = null;
		gotoPage(helpURL);		
	}
	
	public void goback() {
		if(!linkIter.hasPrevious()) return;
		// Worked example: with list [A], the cursor after A and B shown, add(B) makes [A,B].
		// previous() steps back over B, and the next previous() returns A, which is taken out of the
		// list as the shown page, leaving [B] with B reachable by going forward.
		if(lastlocation != null) {
			linkIter.add(lastlocation);
			linkIter.previous();
		}
		
		waechter.restart();		
		URL last = linkIter.previous();
		linkIter.remove();
		lastlocation = last;
		try {
			jep.setPage(last);			
		} catch(IOException iox) {
			Error.error("Can't go to " + last);			
			wrongPage(last);
		}
		waechter.stop();
		updateButtons();
	}
	
	public void goforward() {
		if(!linkIter.hasNext()) return;
		// Worked example: with back list [A], forward list [C] and B shown, add(B) gives [A,B]
		// before the cursor. next() then returns C and remove() takes it out, so C is shown with A
		// and B behind it and nothing ahead.
		if(lastlocation != null) linkIter.add(lastlocation);
		waechter.restart();
		URL nxt = linkIter.next();
		linkIter.remove();
		lastlocation = nxt;
		try {
			jep.setPage(nxt);
		} catch(IOException iox) {
			Error.error("Can't go to " + nxt);			
			wrongPage(nxt);
		}		
		waechter.stop();
		updateButtons();
	}
	
	public void gotoPage(URL location) {			
		// Following a new link discards all forward pages.
		while(linkIter.hasNext()) {
			linkIter.next();
			linkIter.remove();
		}
		// The page being left becomes the newest back entry; lastlocation is null only right after
		// setFirstPage.
		if(lastlocation != null) {
			linkIter.add(lastlocation);
		}

		waechter.restart();
		try {									
			jep.setPage(location);
		} catch(IOException iox) {			
			Error.error("Can't go to " + location);			
			wrongPage(location);
		}		
		waechter.stop();
		// Recorded even when loading failed, so the failed address is what enters the history on
		// the next move.
		lastlocation = location;
		updateButtons();
	}
	
	private void wrongPage(URL loc) {
		Error.displayWarning("<HTML><h2>Error</h2><p>Page not found:</p><p><tt>" + loc.getPath() + "<tt></p></HTML>"); 
	}
	

	private void updateButtons() {
		bkbut.setEnabled(linkIter.hasPrevious());
		fwbut.setEnabled(linkIter.hasNext());
	}

	class Hyperactive implements HyperlinkListener {
	    public void hyperlinkUpdate(HyperlinkEvent e) {
	        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
	            JEditorPane pane = (JEditorPane) e.getSource();
	            // Links inside HTML frames are handed to the document, which swaps the frame
	            // content without touching the history; other links go through gotoPage.
	            if (e instanceof HTMLFrameHyperlinkEvent) {
	                HTMLFrameHyperlinkEvent  evt = (HTMLFrameHyperlinkEvent)e;
	                HTMLDocument doc = (HTMLDocument)pane.getDocument();
	                doc.processHTMLFrameHyperlinkEvent(evt);
	            } else {
	                try {
	                    gotoPage(e.getURL());
	                } catch (Throwable t) {
	                	Error.error(t.toString());
	                }
	            }
	        }
	    }
	}

	private class HelpTimeoutListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			Error.displayError("Connection timeout.\nWill disable online help.");
			// Turns online help off in the stored preferences, so the next browser opened starts
			// with the bundled pages.
			apref.putBoolean("help.online", false);
			dispose();
		}
	}
	
}
