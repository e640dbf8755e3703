package brireto;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.prefs.Preferences;

import javax.swing.Timer;

/**
 * Version-checking thread.
 * The version is determined by reading the file
 * http://www.seqeditor.example/brireto-version, and comparing the version found there
 * to the program version.
 * We have to consider the possibility that there is no internet
 * connection at all, see the preference net.connectype.
 * Waiting for connection will time out after 30 seconds.
 */

public class versionchecker extends Thread {
	/**
	 * boolean, if a proxy must be used
	 */
	private boolean usingproxy=true;
	/**
	 * proxy address
	 */
	private String proxyaddress;
	/**
	 * proxy port
	 */
	private int proxyport;
	private Thread meinthread;

	/**
	 * The check runs during construction: run() is called directly, so the constructor returns
	 * only after the fetch ends or fails. net.connectype 0 skips it, 2 uses the proxy, any other
	 * value connects directly.
	 */
	public versionchecker() {
		Preferences apref = Preferences.userNodeForPackage(BrireTo.class);
		int connecttype = apref.getInt("net.connectype",1);
		if (connecttype==0) return;
		usingproxy = (connecttype==2);
		proxyaddress = apref.get("net.proxyaddress", "proxy.mycompany.com");
		// A blank address is reported only when the proxy is used; the placeholder host is filled
		// in either way.
		if (proxyaddress.trim().isEmpty()) {
			if (usingproxy)
				Error.error("Invalid proxy address '"+proxyaddress+"'");
			proxyaddress = "proxy.mycompany.com";
		}
		proxyport = apref.getInt("net.proxyport", -1);
		
		// One-shot timer: after 30 s it warns and interrupts this Thread object; it is stopped
		// once run() returns.
		Timer waechter = new Timer(30000,new NetworkTimeoutListener());
		// 30 secs is ok.
		waechter.setRepeats(false);
		meinthread = this;
		waechter.start();
		Error.info("Checking for updates...");
        run();
        Error.info("Done with checking for updates");
		waechter.stop();
	}
	public void run() {
		URL dort=null;
		try {
			if (! usingproxy)
				dort = new URL("http://www.seqeditor.example/brireto-version");
			else {
				// Proxy form: proxy host and port, with the full target URL as the file part. A
				// port of -1 means the protocol default.
				dort = new URL(	"http", proxyaddress, proxyport, "http://www.seqeditor.example/brireto-version");
			}
			URLConnection cont = dort.openConnection();
			// Connecting and each read give up after 30 s, which ends in the warning below.
			cont.setConnectTimeout(30000);
			cont.setReadTimeout(30000);
			int ch;
			String text="";
			try (InputStream ein = cont.getInputStream()) {
				while((ch=ein.read()) != -1) text += (char)ch;
			}
			float version = Float.parseFloat(text);

			// 0.9971 is this program's own version; a higher remote value means an update exists,
			// a lower one that this build is newer than the public one.
			if (version > BriretoConstants.programversion) {
				Error.displayInformation(
						"Version: 0.9971\nMost recent version: "+text+"\n"+
				"\nYou can obtain the latest version from\nhttp://www.seqeditor.example");
			} else if (version == BriretoConstants.programversion) {
				Error.info("You are using the latest version of BrireTo");
			} else if (version<BriretoConstants.programversion) {
				Error.info("You are using a preview version of BrireTo.\n"+
						"Publicly available is version "+version);
			}
		} catch(MalformedURLException e) {
		} catch(NumberFormatException nfx) { Error.displayError("Can't read version number of latest program version.\nPlease check the connection settings.");
		} catch(IOException iox) {
			warn();
		}
	}
	void warn() {
		Error.displayWarning("No connection to internet.\n"+
				"Please check the connection settings.");
	}
	private class NetworkTimeoutListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			warn();
			meinthread.interrupt();
			@SuppressWarnings("unused")
			InterruptedException ix = new InterruptedException("Connection timeout");
		}	
	}
}
