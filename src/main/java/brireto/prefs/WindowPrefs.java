/*
 * Holds one window's saved state: its file, frame, two top-left points, font style index, mixed
 * view flag, column widths and the minute of its last change. One constructor takes a snapshot of
 * a live window, the other sets defaults for the loader to fill, and writeToFile emits the block
 * that WindowPrefList.load parses.
 */
package brireto.prefs;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedList;

import brireto.BriretoUtil;
import brireto.QuickAlignFenster;
import brireto.alignment.FontStil;
import brireto.alignment.QuickAlignFensterMitInhalt;
import brireto.alignment.data.SeqEntryTemplate;
import brireto.alignment.data.SeqEntryTemplateList;

public class WindowPrefs {

	public File datei;
	public Rectangle wframe;
	public int fstilindex;
	public boolean mixedsubansicht;
	public Point position1;
	public Point position2;
	public LinkedList<Spaltenbreite> spalten = new LinkedList<Spaltenbreite>();
	public long time;   // last modification

	public class Spaltenbreite {
		/**
		 * -1 means no width is set, and such columns are not written.
		 */
		public int width = -1;
		public String title = "";
		public Spaltenbreite() {}
		public Spaltenbreite(SeqEntryTemplate st) {
			width = st.prefwidth;
			title = st.title;
		}
		public Spaltenbreite(Spaltenbreite st) {
			width = st.width;
			title = st.title;
		}
	}

	public void addBreite(String title, int w) {
		Spaltenbreite sb = new Spaltenbreite();
		sb.title = title;
		sb.width = w;
		spalten.add(sb);
	}

	WindowPrefs(QuickAlignFenster fin) {
		datei = fin.getFile();
		// Only alignment windows carry view state. getTopLeft(0) and getTopLeft(1) give the two
		// stored points, and only templates with a set width (not -1) become columns. Other
		// windows get zero points and index 0.
		if (fin.getwindowtype() == QuickAlignFenster.TYPE_ALIGNMENT) {
			QuickAlignFensterMitInhalt f = (QuickAlignFensterMitInhalt) fin;
			position1 = f.getTopLeft(0);
			position2 = f.getTopLeft(1);
			fstilindex = f.getFontStil().get_stilindex();
			mixedsubansicht = f.viewMixed();
			SeqEntryTemplateList stl = f.getSeqTable().getSeqEntryTemplateList();
			for(SeqEntryTemplate tm : stl) {
				if (tm.prefwidth != -1) {
					spalten.add(new Spaltenbreite(tm));
				}
			}
		} else {
			position1 = new Point(0,0);
			position2 = new Point(0,0);
			fstilindex = 0;
			mixedsubansicht = false;
		}
		wframe = fin.getBounds();
		// Minutes since the epoch, the unit that load compares in its 14-day check.
		time = System.currentTimeMillis()/60000; 
	}

	WindowPrefs() {
		// Both points start as one shared Point. The loader replaces each one when it reads the
		// matching pos item.
		position1 = position2 = new Point();
		wframe = new Rectangle();
		fstilindex = FontStil.defaultindex;
		mixedsubansicht = true;
		time = System.currentTimeMillis()/60000; 
	}

	public void writeToFile(FileWriter aus) throws IOException {
		// A window without a file could not be matched on load, so nothing is written for it.
		if (datei == null)  // Sollte nicht passieren
			return;
		aus.write("{\n");
		// make_quotable prepares the path for the quoted string that the loader reads back.
		String s = BriretoUtil.make_quotable(datei.getAbsolutePath());
		aus.write("file= \""+s+"\";\n");
		aus.write("changed = "+ time+";\n");
		aus.write("frame = "+wframe.x+" "+wframe.y+" "+
				wframe.width+" "+wframe.height+";\n");
		aus.write("pos1 = "+ position1.x+" "+position1.y+";\n");
		aus.write("pos2 = "+ position2.x+" "+position2.y+";\n");
		aus.write("fstili = "+ fstilindex +";\n");
		aus.write("Mixed="+ (mixedsubansicht ? "true;\n" : "false;\n"));
		for(Spaltenbreite sb : spalten) {
			if (sb.width != -1)
				aus.write("colwidth = \""+
						BriretoUtil.make_quotable(sb.title)+"\" " + sb.width +";\n");
		}
		aus.write("}\n");
	}

	public Rectangle getFrame() {
		return wframe;
	}

	public File getFile() {
		return datei;
	}

}
