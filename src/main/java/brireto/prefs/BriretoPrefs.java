/*
 * Loads and saves BrireTo's settings. The constructor creates or checks the BrireTo-Data folder in
 * the user's home, then fills the window list, the app prefs and the recently closed list from
 * files there, and dump writes all three back. Label transparency and the last open folder are
 * kept in the Java Preferences store instead. Color tables and entry templates sit in the private
 * AppPrefs object that the getters and setters share, and update_windowprefs writes the window
 * list at most once a minute. handle_lockfile uses a lock file in the same folder to refuse a
 * second start.
 */
package brireto.prefs;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.prefs.Preferences;

import brireto.BrireTo;
import brireto.BriretoUtil;
import brireto.QuickAlignFenster;
import brireto.alignment.data.SeqEntryTemplate;
import brireto.alignment.data.SeqEntryTemplateList;

/**
 * Holds the BrireTo preferences kept in the folder "BrireTo-Data" under the user's home directory: the
 * window list ("brireto-windows"), the app prefs ("prefs") and the recently closed list ("REC-CL").
 * The label transparency is kept in the Java Preferences store instead.
 */
public class BriretoPrefs {
    
    /**
     * Thrown when the preferences folder can't be created or used, or when the lock file can't be
     * created.
     */
    public class PrefError extends Exception {
        private static final long serialVersionUID = 1L;
    }
    
    /**
     * Thrown by handle_lockfile when the lock file already exists.
     */
    public class BriretoLock extends Exception {
        private static final long serialVersionUID = 1L;
    }
    
    public class BriretoNoPassword extends Exception {
        private static final long serialVersionUID = 1L;
        
        public String descr;
        public BriretoNoPassword(String s) {descr = s;};
    }

    /**
     * Per-file window states, filled from brireto-windows in the constructor and updated as
     * windows change.
     */
    private WindowPrefList wplist = new WindowPrefList();
    private AppPrefs        ap    = null;
    
    /**
     * Static, and set by each constructor call. The file methods here build their paths from it,
     * so none of them may run before a BriretoPrefs exists.
     */
    private static File     prefdir = null;
    /**
     * Milliseconds of the last window list write, which update_windowprefs compares against.
     */
    private              long       lastwdump = 0;  // nur alle 60 sec dumpen

    public static Color labelColor      = new Color(240, 240, 200, 240);
    public static Color searchResultLabelColor      = new Color(0, 190, 190, 180);
    public static GregorianCalendar Verfallsdatum = null;
    
    public BriretoPrefs() throws BriretoLock, PrefError {
        String heimat = System.getProperty("user.home");
        prefdir = new File(heimat, "BrireTo-Data");
        if (! prefdir.exists()) {
            brireto.Error.info("Preferences Folder does not exist. Will create it.");
            if (! prefdir.mkdir()) {
                brireto.Error.error("Can't create Preferences Folder:\n'"+prefdir.getAbsolutePath()+"'");
                throw new PrefError();
            }
        } else {
            if (! prefdir.isDirectory()) {
                brireto.Error.error(prefdir.getAbsolutePath()+" should be a directory, not a file.");
                throw new PrefError();
            }
        }
        // The folder must be checked first because the loaders read from prefdir. ap is created
        // before load_appprefs because that method fills its fields.
        load_windowprefs();
        ap    = new AppPrefs();
        load_appprefs();
        // This reads from the node of the BrireTo class, while path.lastopen uses the node of
        // BriretoPrefs. The default is labelColor's own alpha of 240. With no stored value,
        // labelColor stays unchanged, but searchResultLabelColor still moves from alpha 180 to
        // 240, because both colors always get the same alpha.
        Preferences apref     = Preferences.userNodeForPackage(BrireTo.class);
        int transp = apref.getInt("label.transparency", labelColor.getAlpha());
        Color c = labelColor;
        Color cneu = new Color(c.getRed(), c.getGreen(), c.getBlue(), transp);
        labelColor = cneu;
        c = searchResultLabelColor;
        cneu = new Color(c.getRed(), c.getGreen(), c.getBlue(), transp);
        searchResultLabelColor = cneu;
        // Read after load_appprefs, and replaces the empty default list in ap with the stored one.
        FilePrefList fpl = new FilePrefList("REC-CL");
        fpl.read();
        ap.recentlyclosed = fpl.getList();
        // Starts the one-minute window dump timer here. With lastwdump still at 0, the first
        // update_windowprefs call would write at once.
        BriretoPrefs.this.lastwdump = System.currentTimeMillis();
    }
    
    /**
     * Same path as the file that handle_lockfile creates.
     */
    public String getlockfilename() {
        File lockfile = new File(prefdir, "brireto-lock");
        return lockfile.getAbsolutePath();    
    }

    public void dump() {
        dump_windowprefs();
        dump_appprefs();
        // The recently closed list goes to REC-CL through a FilePrefList, the same way the
        // constructor reads it.
        FilePrefList fpl = new FilePrefList("REC-CL");
        fpl.addAll(ap.recentlyclosed);
        fpl.dump();
    }
    
    /**
     * If the lock file already exists, BriretoLock is thrown. deleteOnExit removes the file only
     * when the JVM exits normally. A file left behind by an abnormal exit makes every later start
     * throw BriretoLock until it is deleted.
     */
    public void handle_lockfile() throws BriretoLock, PrefError {
        File lockfile = new File(prefdir, "brireto-lock");
        if (! lockfile.exists()) {  // neuen Lock Anlegen
            try {
                lockfile.createNewFile();
                lockfile.deleteOnExit();
            } catch (IOException ex) {
                brireto.Error.error("Failed to create lockfile");
                throw new PrefError();
            }
        }
        else   // Lockfile existiert, wir melden Fehlermeldung und beenden
            throw new BriretoLock();
    }
    
    /**
     * Returns the stored state for this file's window, or null when the list holds none.
     */
    public final WindowPrefs getWindowPref(File fl) {
        return wplist.get(fl);
    }
    
    public void update_windowprefs(QuickAlignFenster f) {
        wplist.update(f);
        // Writes at most once per minute. A call 30 s after the last write only updates memory,
        // while one at 61 s also writes the file. Changes made in between reach disk with the next
        // write or with dump.
        if (System.currentTimeMillis() - lastwdump > 60000) 
            dump_windowprefs();
    }
    
    private void dump_windowprefs() {
        File wpfile = new File(prefdir, "brireto-windows");
        wplist.write(wpfile);
        lastwdump = System.currentTimeMillis();
    }
    
    private void load_windowprefs() {
        File wpfile = new File(prefdir, "brireto-windows");
        // A missing file leaves the list empty, as on a first start.
        if (! wpfile.exists()) {
            return;
        }
        wplist.load(wpfile);
    }
        
    
    /// App Prefs
    private class AppPrefs {
        /**
         * Each table and the template list stay null until loaded from prefs or set, and
         * dump_appprefs leaves out the null ones.
         */
        ColorTable                 nucleotideTable   = null;
        ColorTable                 aminoTable        = null;
        ColorTable                 pherogramTable    = null;
        SeqEntryTemplateList       seqentrytmpllist  = null;
        LinkedList<File>           recentlyclosed    = new LinkedList<File>();
    }
    
    /**
     * A directory is stored as given and an existing file stores its parent folder. A path that is
     * neither, for example one that doesn't exist, removes the key, so get_lastopenfolder then
     * returns null.
     */
    public void set_lastopenfolder(String s) {
        File tmp = new File(s);
        Preferences apref     = Preferences.userNodeForPackage(BriretoPrefs.class);
        if (tmp.isDirectory()) 
            apref.put("path.lastopen", s);
        else if (tmp.isFile()) {
            apref.put("path.lastopen", tmp.getParent());
        }
        else
            apref.remove("path.lastopen");
    }
    
    public String get_lastopenfolder() {
        Preferences apref     = Preferences.userNodeForPackage(BriretoPrefs.class);
        // Both a missing key and an empty stored value give null.
        String dname = apref.get("path.lastopen", "");
        if (dname.length() > 0) 
            return dname;
        else
            return null;
    }
    
    /**
     * Open and save share the single path.lastopen key, so saving in a folder also changes where
     * the next open starts.
     */
    public void set_lastsavefolder(String s) {
	set_lastopenfolder(s);
    }
    
    public String get_lastsavefolder() {
	return get_lastopenfolder();
    }
    
    public ColorTable get_nucleotide_table()    { return ap.nucleotideTable; }
    public ColorTable get_amino_table()         { return ap.aminoTable; }
    public ColorTable get_pherogram_table()     { return ap.pherogramTable; }
    public SeqEntryTemplateList getSeqEntryTemplateList() { return ap.seqentrytmpllist; }
    
    public void set_nucleotide_table(ColorTable table) {
        ap.nucleotideTable = table;
    }
    public void set_amino_table(ColorTable table) {
        ap.aminoTable = table;
    }
    public void set_pherogram_table(ColorTable table) {
        ap.pherogramTable = table;
    }
    public void setSeqEntryTemplateList(SeqEntryTemplateList se) {
        // Stores a new list built from se, not se itself.
        ap.seqentrytmpllist = new SeqEntryTemplateList (se);
    }
    
    /**
     * Keeps at most five files, newest first, with no duplicates. With [a,b,c,d,e], adding c gives
     * [c,a,b,d,e]; adding f then gives [f,c,a,b,d] and drops e.
     */
    public void addRecentlyClosed(File f) {
        ap.recentlyclosed.remove(f);
        ap.recentlyclosed.addFirst(f);
        while (ap.recentlyclosed.size() > 5) 
            ap.recentlyclosed.removeLast();
    }
    
    public final LinkedList<File> getRecentlyClosed() { return ap.recentlyclosed; }
    
    /**
     * Parses prefs as a series of 'name = value ;' entries. A missing file is reported and leaves
     * all tables and templates null. An IO or syntax error stops parsing, but entries read before
     * it stay in ap.
     */
    private void load_appprefs() {
        Reader r = null;
        try {
            File wpfile = new File(prefdir, "prefs");
            if (! wpfile.exists()) {
                brireto.Error.error("Missing "+wpfile.getAbsolutePath());
                return;
            }
            r = new BufferedReader(new FileReader(wpfile));
            StreamTokenizer st = new StreamTokenizer(r);
            BriretoUtil.set_prefs_syntax(st);
            /* Leseschleife */
            while (st.nextToken() != StreamTokenizer.TT_EOF) {
                st.pushBack();
                String item = BriretoUtil.pp_readPlainString(st);
                BriretoUtil.pp_skipChar('=', st);
                // A table is a mode word ('invert' turns inversion on, any other word turns it
                // off), a quoted default color, a quoted text color, then one quoted color per
                // character. A charsetstable entry is parsed the same way so the reader stays in
                // step, but it is not stored.
                if (item.equals("nucleotidetable") || item.equals("aminotable") || item.equals("pherogramtable") || item.equals("charsetstable")) {
                    ColorTable ct = new ColorTable();
                    String md = BriretoUtil.pp_readPlainString(st);
                    if (md.equals("invert"))
                        ct.setinvertcolors(true);
                    else
                        ct.setinvertcolors(false);
                    md = BriretoUtil.pp_readQuotedString(st);
                    ct.setdefaultcolor(BriretoUtil.StringToColor(md));
                    md = BriretoUtil.pp_readQuotedString(st);
                    ct.settextcolor(BriretoUtil.StringToColor(md));
                    // Covers the 94 printable ASCII codes from '!' (33) to '~' (126), in order;
                    // space and control codes get no entry.
                    for (int j = (int) '!'; j <= (int) '~'; j++) // kleinster ASCII code auf "!"
                        ct.setcolor((byte) j, readcolor(st));
                    if (item.equals("nucleotidetable"))
                        ap.nucleotideTable = ct;
                    else if (item.equals("aminotable"))
                        ap.aminoTable = ct;
                    else if (item.equals("pherogramtable"))
                        ap.pherogramTable = ct;
                } else if (item.equals("entrytemplates")) {
                 // A count n, then n triples of number, quoted title and type word. An unknown
                 // type word falls back to TYPE_STRING.
                 int numpubtmpl = (int) BriretoUtil.pp_readNumber(st);
                 ap.seqentrytmpllist = new SeqEntryTemplateList();
                 for (int i=0;i<numpubtmpl;i++) {
                     int ident = (int) BriretoUtil.pp_readNumber(st);
                     String titel = BriretoUtil.pp_readQuotedString(st);
                     String typ = BriretoUtil.pp_readPlainString(st);
                     int ityp = SeqEntryTemplate.TYPE_STRING;
                     if ("STRING".equals(typ))
                         ityp=SeqEntryTemplate.TYPE_STRING;
                     else if ("FILE".equals(typ))
                         ityp = SeqEntryTemplate.TYPE_FILE;
                     else if ("NUMBER".equals(typ))
                         ityp =SeqEntryTemplate.TYPE_NUMBER;
                     ap.seqentrytmpllist.add(new SeqEntryTemplate(ident, ityp, titel));
                 }
                }  else {
                    // An unknown name is reported and skipped to line end before the ';' check.
                    brireto.Error.error("Prefs: Unknown item "+item);
                    BriretoUtil.pp_skipLine(st);      
                }
                BriretoUtil.pp_skipChar(';', st);
            }
            r.close();
        } catch (IOException ioe) {
            brireto.Error.error("IO-error while reading BrireTo preferences.");
        } catch (BriretoUtil.PrefParseError ppe) {
            brireto.Error.error("Syntax error in BrireTo preferences.");
        } finally {
            if (r != null) try { r.close(); } catch (IOException ioe) {}
        }
    }

    /**
     * Reads one quoted color. '*' yields null, meaning that character has no color of its own.
     */
    private Color readcolor(StreamTokenizer st)
    throws BriretoUtil.PrefParseError, IOException
	    {
        String s = BriretoUtil.pp_readQuotedString(st);
        if (s.equals("*")) 
            return null;
        else
            return BriretoUtil.StringToColor(s);
    }

    /**
     * Overwrites prefs in the format load_appprefs reads, leaving out null tables. A write failure
     * is reported, not thrown.
     */
    private void dump_appprefs() {
            File wpfile = new File(prefdir, "prefs");
            try (FileWriter aus = new FileWriter(wpfile)) {
            aus.write("# BrireTo Preferences. Generated by BrireTo 0.9971\n");
            if (ap.nucleotideTable != null) {
                aus.write("nucleotidetable=");
                ap.nucleotideTable.write(aus);
                aus.write(";\n");
            }
            if (ap.aminoTable != null) {
                aus.write("aminotable=");
                ap.aminoTable.write(aus);
                aus.write(";\n");
            }
            if (ap.pherogramTable != null) {
                aus.write("pherogramtable=");
                ap.pherogramTable.write(aus);
                aus.write(";\n");
            }
            if (ap.seqentrytmpllist != null) {
            	int i;
            	// Finds the first public template. Only that entry and every entry after it are
            	// saved.
            	for (i=0; i<ap.seqentrytmpllist.size();i++) {
            		SeqEntryTemplate tmp = ap.seqentrytmpllist.elementAt(i);
            		if (tmp.isPublicTemplate())
            			break;
            	}
            	// With 5 templates and the first public one at index 2, oeff is 3 and entries 2 to
            	// 4 are written. With no public one, i equals the size, oeff is 0 and no
            	// entrytemplates entry is written.
            	int oeff = ap.seqentrytmpllist.size()-i;
            	if (oeff > 0) {
            		aus.write("entrytemplates = "+oeff+" ");
            		for (;i<ap.seqentrytmpllist.size();i++) {
            			SeqEntryTemplate tmpl = ap.seqentrytmpllist.elementAt(i);
            			String typs = "Haeh";
            			if ( tmpl.type ==SeqEntryTemplate.TYPE_STRING)
            				typs= "STRING";
            			else if (tmpl.type ==SeqEntryTemplate.TYPE_FILE)
            				typs= "FILE";
            			else if (tmpl.type ==SeqEntryTemplate.TYPE_NUMBER)
            				typs= "NUMBER";
            			// One template per line: ident, quoted title, and the type word that
            			// load_appprefs maps back.
            			aus.write(tmpl.ident+" \""+ tmpl.title+"\" " + typs+"\n");
            		}
            		aus.write(";\n");
            	}
            }
        } catch (IOException ioe) {
            brireto.Error.error("Failed to save BrireTo preferences.");
        }
    }
    
}
