/*
 * Collects notes, warnings and errors in a shared in-memory list and echoes each to the console;
 * some of them are also shown in a dialog. Every logging method goes through add, which calls dump
 * once the list holds more than 200 entries. dump appends the list to the log file, rotating the
 * file when it passes 200000 bytes, and then clears the list. ErrorWindow reads the same list
 * directly, so an entry is visible there only until the next successful dump.
 */
package brireto;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Collects messages in memory and writes them to BrireTo-Data/messages.log in the user's home
 * directory once more than 200 entries pile up or when dump() is called.
 */
public class Error {
	

	/**
	 * One logged entry, holding its creation time, its text and one of the NOTE, WARNING or ERROR
	 * codes.
	 */
	static class eintrag {		
		Date zeit;
		String s;
		int type;
		
		eintrag(String text, int typ) {
			zeit = new Date();
			type = typ;
			s = text;
		}
	}
	
	/**
	 * Shared with ErrorWindow, which iterates it for display; entries stay here until dump writes
	 * them out successfully.
	 */
	public static LinkedList<eintrag> list = new LinkedList<eintrag>();

	public static final int NOTE = 1;
	public static final int WARNING = 2;
	public static final int ERROR = 3;
	
	private static void add(String s, int type) {
		list.add(new eintrag(s, type));
		// The size is checked after adding, so the 201st entry is the one that triggers the dump.
		if(list.size() > 200) dump();
	}
	
	private static void display(String s, int type) {
		if(s == null) {
			System.err.println("Error message called with null-String.");
			return;
		}
		
		String shortText;
		// Only the dialog text is cut to 256 characters; the console line and the stored entry
		// keep the full string.
		if(s.length() > 256) shortText = s.substring(0, 256);
		else shortText = new String(s);
		
		String prefix = "";
		switch(type) {
			case NOTE:
				// The prefix passed here becomes the dialog title. A type other than the three
				// codes shows no dialog but is still printed and stored.
				displayLater(shortText, "NOTE: ", JOptionPane.INFORMATION_MESSAGE);
				break;
			
			case WARNING:
				displayLater(shortText, "WARNING: ", JOptionPane.WARNING_MESSAGE);
				break;
			
			case ERROR:
				displayLater(shortText, "ERROR: ", JOptionPane.ERROR_MESSAGE);
				break;
		}
		System.err.println(prefix + s + "\n");
		
		add(prefix + s, type);
	}
	
	private static class msgRunnable implements Runnable {
		private String text;
		private String prefix;
		private int type;
		public msgRunnable(String text, String prefix, int type) {
			this.text = text;
			this.prefix = prefix;
			this.type = type;
		}
		public void run() {
			JOptionPane.showMessageDialog(null, text, prefix, type);
		}
	}
	
	/**
	 * Queues the dialog on the Swing event thread, so the caller returns without waiting for the
	 * user to close it.
	 */
	private static void displayLater(String text, String prefix, int type) {
		SwingUtilities.invokeLater(new msgRunnable(text, prefix, type));
	}

	public static void displayError(String s) {
		display(s, ERROR);		
	}	

	
	public static void displayWarning(String s) {
		display(s, WARNING);		
	}	

	public static void displayInformation(String s) {
		display(s, NOTE);		
	}
	
	public static void error(String s) {
		System.err.println("Error: " + s);
		
		add(s, ERROR);
	}
	
	
	public static void warn(String s) {
		System.err.println("Warning: " + s);
		
		add(s, WARNING);
	}
	
	
	public static void info(String s) {
		System.out.println(s);
		
		add(s, NOTE);
	}

	
	private static boolean dumplock = false;
	
	public static void dump() {
		// Skips a dump that starts while another one runs, such as one started by the errors
		// logged here.
		if(dumplock) return;
		dumplock = true;
		String heimat = System.getProperty("user.home");
		File prefdir = new File(heimat, "BrireTo-Data");
		if(!prefdir.exists()) {
			Error.error("Preferences Folder does not exist. Will create it.");
			if(!prefdir.mkdir()) {
				Error.error("Can't create Preferences Folder.");
				dumplock = false;
				return;
			}
		} else if(!prefdir.isDirectory()) {
			Error.error(prefdir.getAbsolutePath() + " should be a directory, not a file.");
			dumplock = false;
			return;
		}
		try {
			File messageFile = new File(prefdir, "messages.log");
			File oldmessages = new File(prefdir, "messages-old.log");
			boolean app = false;
			// rotate the log once it grows too large, otherwise append
			if(messageFile.exists()) {
				long laenge = messageFile.length();
				// Past 200000 bytes, the current log becomes messages-old.log, replacing any older
				// copy, and the new file is written from the start instead of appended to.
				if(laenge > 200000) {
					if(oldmessages.exists())
						oldmessages.delete();
					messageFile.renameTo(oldmessages);
					messageFile.delete();
					messageFile = new File(prefdir, "messages.log");
					app = false;
				} else app = true;
			}
			try (BufferedWriter aus = new BufferedWriter(new FileWriter(messageFile, app))) {
				String pref = "M;";
				DateFormat df = DateFormat.getDateTimeInstance();
				for(eintrag e : list) {
					if(e.type == ERROR) pref = "E;";
					else if(e.type == WARNING) pref = "W;";
					else pref = "M;";
				
					// Each line holds the formatted date, a semicolon, E, W or M, another
					// semicolon and the text.
					aus.write(df.format(e.zeit) + ";" + pref + e.s + "\n");
				}
			}
			// Reached only when writing succeeded; after an IOException the entries stay in the
			// list for the next dump.
			list.clear();			
		} catch(IOException e) {}		
		dumplock = false;
	}
}
