/*
 * Keeps window states per file in memory and moves them to and from the brireto-windows file.
 * update replaces or adds the entry for a window, get finds one by file, load parses the file's
 * blocks, and write saves them through WindowPrefs.writeToFile. Entries are matched with
 * File.equals, so paths must agree as written.
 */
package brireto.prefs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.util.ArrayList;

import brireto.BriretoUtil;
import brireto.QuickAlignFenster;

public class WindowPrefList {

    /**
     * Kept in insertion order. load appends each parsed block as it is, next to whatever the list
     * already holds.
     */
    private ArrayList<WindowPrefs> wprf = null;
    
    WindowPrefList() {
        wprf = new ArrayList<WindowPrefs>(10);
    }
    
    /**
     * Linear scan. Returns null when no entry has this file, including when fl is null, since
     * equals(null) is false.
     */
    public final WindowPrefs get(File fl) {
        for (int i=0;i<wprf.size();i++) {
            WindowPrefs w1 = wprf.get(i);
            if (w1.getFile() != null ) {
                if (w1.getFile().equals(fl)) {
                    return w1;
                }
            }
        }
        return null;
    }
    
    public void update(QuickAlignFenster f) {
        // Windows without an identifier are not recorded. The match below uses getFile, so a
        // window whose file is null always adds a new entry and never replaces one.
        if (f.get_identifier() == null)
            return;
        else {   // Erst nachsehen, ob File-Eintrag schon existiert.
            for (int i=0;i<wprf.size();i++) {
                WindowPrefs w1 = wprf.get(i);
                if (w1.getFile() != null ) {
                    if (w1.getFile().equals(f.getFile())) {
                        // A fresh snapshot replaces the old one at the same index, which keeps
                        // list order.
                        wprf.set(i,new WindowPrefs(f));
                        return; // done
                    }
                }
            }
            wprf.add(new WindowPrefs(f));
        }
    }
    
    public void clear() {
        wprf.clear();
    }
    
    
    /** Liest die Fensterliste aus der Datei.
     */
    public void load(File wpfile) {
        if (! wpfile.exists()) {
            return;
        }
        try (Reader r = new BufferedReader(new FileReader(wpfile))) {
            StreamTokenizer st = new StreamTokenizer(r);
            BriretoUtil.set_prefs_syntax(st);
            // Mode 0 expects '{' to open a block. Mode 1 reads 'name = value ;' items until '}',
            // which adds the block unless it was marked outdated.
            int mode = 0;
            WindowPrefs wp = new WindowPrefs();
            // Current time in minutes, the unit written in 'changed'.
            long nun = System.currentTimeMillis()/60000;
            boolean skipthis = false;
            while (st.nextToken() != StreamTokenizer.TT_EOF) {
                if (mode == 0) {
                    if (st.ttype != '{') 
                        throw new BriretoUtil.PrefParseError("Missing '{'", st);
                    mode = 1;
                    wp = new WindowPrefs();
                    skipthis = false;
                } else {
                    if (st.ttype == '}') {
                        if (! skipthis)
                            wprf.add(wp);
                        mode = 0;
                    } else {
                        st.pushBack();
                        String item = BriretoUtil.pp_readPlainString(st);
                        BriretoUtil.pp_skipChar('=', st);
                        if ("file".equals(item)) {
                            String s = BriretoUtil.pp_readQuotedString(st);
                            wp.datei = new File(s);
                        } else if ("frame".equals(item)) {
                            wp.wframe = BriretoUtil.pp_readRectangle(st);
                        } else if ("pos1".equals(item)) {
                            wp.position1 = BriretoUtil.pp_readPoint(st);
                        } else if ("pos2".equals(item)) {
                            wp.position2 = BriretoUtil.pp_readPoint(st);
                        } else if ("fstili".equals(item)) {
                            wp.fstilindex = (int) BriretoUtil.pp_readNumber(st);
                        } else if ("Mixed".equals(item)) {
                            String as = BriretoUtil.pp_readPlainString(st);
                            wp.mixedsubansicht = "true".equals(as);
                        } else if ("changed".equals(item)) {
                            wp.time = (long) BriretoUtil.pp_readNumber(st);
                            // 20160 minutes is 14 days (14 × 24 × 60). A block changed 20000
                            // minutes ago is kept, while one changed 20161 minutes ago is dropped.
                            // The message names the file only if 'file' came earlier in the block,
                            // which is the order write uses.
                            if (nun-wp.time>20160) {   // eintrag aelter als 2 Wochen loeschen
                                if (wp.datei != null)
                                    brireto.Error.info("Outdated window preferences for "+ wp.datei.getName());
                                skipthis = true;
                            }  
                        } else if ("colwidth".equals(item)) {
                            String tt =  BriretoUtil.pp_readQuotedString(st);
                            int weite = (int) BriretoUtil.pp_readNumber(st);
                            wp.addBreite(tt, weite);
                        } else {
                            brireto.Error.error("Prefs: Unknown item "+item);
                            BriretoUtil.pp_skipLine(st);
                            st.pushBack();
                        }
                        BriretoUtil.pp_skipChar(';', st);
                    }
                }
            }
            // End of file inside a block is a syntax error, but blocks already closed stay in the
            // list.
            if (mode != 0)
                throw new BriretoUtil.PrefParseError("Missing '}'", st);
        } catch (IOException ioe) {
            brireto.Error.error("IO-error while reading window preferences.");
        } catch (BriretoUtil.PrefParseError ppe) {
            brireto.Error.error("Syntax error in window preferences.");
        }
    }
    
    /**
     * Overwrites the file with a header and then one block per entry, in the form load reads back.
     */
    public void write(File wpfile) {
        try (FileWriter aus = new FileWriter(wpfile)) {
            aus.write("# Window List. "+
                    "Generated by BrireTo 0.9971\n");
            aus.write("# Total number: "+wprf.size()+"\n\n");
            for (int i=0;i<wprf.size();i++)
                wprf.get(i).writeToFile(aus);
        } catch (IOException ioe) {
            brireto.Error.error("Failed to save window preferences.");
        }
    }
}
