/*
 * Keeps a list of files and stores it in the user preferences node for this package, under keys
 * made of the description, a colon and a running number starting at 1. read replaces the in-memory
 * list with the stored entries, and dump replaces the stored entries with the list.
 */
package brireto.prefs;

import java.io.File;
import java.util.Collection;
import java.util.LinkedList;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class FilePrefList {

	LinkedList<File> fl = new LinkedList<File>();
	String descr;
	
	public FilePrefList(String src) {
		descr = src;
	}
	
	public void add(File f) {
		if (f != null) fl.add(f);
	}
	
	public void addAll(Collection<File> fs) {
		fl.addAll(fs);
	}
	
	public void clear() {
		fl.clear();
	}
	
	public final LinkedList<File> getList() {
		// The live list is returned, so changes made by the caller are what dump later saves.
		return fl;
	}
	
	public void read() {
        Preferences apref = Preferences.userNodeForPackage(FilePrefList.class);
        fl.clear();    
        String dname;
        try {
        	for(String key : apref.keys()) {
        		// The colon stops a description from matching keys of another description that
        		// merely starts with it; entries are added in keys() order, not by their number.
        		if(key.startsWith(descr+":")) {
        			dname = apref.get(key," ");
        			fl.add(new File(dname));
        		}
        	}
        } catch(BackingStoreException be) {
            brireto.Error.error("FilePrefList::read failed");
        }
	}
	
	public void dump() {
        Preferences apref = Preferences.userNodeForPackage(FilePrefList.class);
        try {
        	for(String key : apref.keys()) {
        		if(key.startsWith(descr+":")) {
        			// Old keys are removed first, so a shorter list leaves no stale numbered
        			// entries behind.
        			apref.remove(key);
        		}
        	}
        	int i = 1;
        	for(File f : fl) {
        		apref.put(descr+":"+i, f.getAbsolutePath());
        		i++;
        	}
        } catch(BackingStoreException be) {
            brireto.Error.error("FilePrefList::dump failed");
        }
	}
	
}
