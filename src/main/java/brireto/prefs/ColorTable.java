/*
 * Maps 7-bit character codes to display colors for sequence views. Codes without an entry fall
 * back to a default color, and the table also holds a text color and an invert flag. A table
 * starts empty and is filled by copying another table or by one of set_nucleotide, set_amino and
 * set_pherogram. Each of those takes the table stored in the global preferences if there is one
 * and otherwise builds a built-in default. write serialises the flags and entries, and a static
 * random generator hands out colors from a repeatable sequence shared by all tables.
 */
package brireto.prefs;

import java.awt.Color;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Random;

import brireto.BrireTo;

public class ColorTable {

    private final Color hellgrau = new Color(220, 220, 220);
    /**
     * One slot per code 0..127; a null slot means "use defcol", so clearing a slot restores the
     * fallback rather than removing the character.
     */
    private Color frb[] = new Color[128];
    private Color textcolor = Color.BLACK;
    private Color defcol = hellgrau;
    private boolean invert = false;

    private final static long colorseed = 7109135;
    /**
     * Shared by every instance; seedRandColor resets it to the fixed seed, so the colors from
     * findOptimalColor repeat from the start.
     */
    private static Random farbrand = new Random(colorseed);

    public ColorTable() {
        for (int i = 0; i < 128; i++) {
            frb[i] = null;
        }
    }

    public ColorTable(ColorTable other) {
        // The field initialiser has already allocated a fresh array, so the copy gets its own
        // slots; the Color objects themselves are shared, which is harmless because Color is
        // immutable.
        set_to(other);
    }

    public final Color gettextcolor() {
        return this.textcolor;
    }

    public void settextcolor(Color c) {
        this.textcolor = c;
    }

    public final Color getdefaultcolor() {
        return this.defcol;
    }

    public void setdefaultcolor(Color c) {
        this.defcol = c;
    }

    public boolean getinvertcolors() {
        return invert;
    }

    public void setinvertcolors(boolean b) {
        this.invert = b;
    }

    public static void seedRandColor() {
        farbrand.setSeed(colorseed);
    }

    public void setcolor(byte index, Color color) {
        if (index < 0 || index >= 128) {
            // ungueltige Farbnummer wird ignoriert
            return;
        }
        frb[index] = color;
    }

    public final Color getcolor(byte code) {
        // Negative codes, which are bytes above 127 read as unsigned, are not looked up and come
        // back as red instead of the default.
        if (code < 0 || code >= 128) {
            return Color.RED;
        }
        return (frb[code] == null ? defcol : frb[code]);
    }

    /**
     * Copies every slot plus the three scalar settings, so afterwards this table matches source
     * completely, including its invert flag.
     */
    private void set_to(ColorTable source) {
        for (int i = 0; i < 128; i++) {
            frb[i] = source.frb[i];
        }
        this.defcol = source.defcol;
        this.textcolor = source.textcolor;
        this.invert = source.invert;
    }

    private void set_nucleotide_default() {
        // Every field is reset first, so entries left by an earlier scheme do not survive; upper-
        // and lower-case bases get the same color.
        this.invert = false;
        settextcolor(Color.BLACK);
        setdefaultcolor(hellgrau);
        for (int i = 0; i < 128; i++) {
            frb[i] = null;
        }
        Color gruen = new Color(90, 228, 93);
        setcolor((byte) 'A', gruen);
        setcolor((byte) 'a', gruen);
        Color blau = new Color(90, 90, 230);
        setcolor((byte) 'C', blau);
        setcolor((byte) 'c', blau);
        Color gelb = new Color(226, 230, 90);
        setcolor((byte) 'G', gelb);
        setcolor((byte) 'g', gelb);
        Color rot = new Color(230, 90, 90);
        setcolor((byte) 'T', rot);
        setcolor((byte) 't', rot);
        setcolor((byte) '-', new Color(240, 240, 240));
    }

    public void set_nucleotide() {
        // A stored table replaces everything, including text color and invert flag, so the user's
        // settings override the built-in scheme as a whole.
        if (BrireTo.pref.get_nucleotide_table() == null) {
            set_nucleotide_default();
        } else {
            set_to(BrireTo.pref.get_nucleotide_table());
        }
    }

    private void set_amino_default() {
        this.invert = false;
        settextcolor(Color.BLACK);
        setdefaultcolor(hellgrau);
        for (int i = 0; i < 128; i++) {
            frb[i] = null;
        }
        // Only upper-case letters are set here, so lower-case amino codes fall back to the default
        // color.
        frb['A'] = new Color(32, 255, 8);
        frb['C'] = new Color(255, 162, 202);
        frb['D'] = new Color(220, 134, 38);
        frb['E'] = new Color(236, 164, 38);
        frb['F'] = new Color(255, 0, 179);
        frb['G'] = new Color(100, 137, 179);
        frb['H'] = new Color(151, 60, 142);
        frb['I'] = new Color(248, 255, 0);
        frb['K'] = new Color(0, 196, 252);
        frb['L'] = new Color(255, 253, 0);
        frb['M'] = new Color(248, 247, 0);
        frb['N'] = new Color(197, 109, 105);
        frb['P'] = new Color(148, 83, 95);
        frb['Q'] = new Color(255, 190, 3);
        frb['R'] = new Color(7, 182, 255);
        frb['S'] = new Color(0, 255, 12);
        frb['T'] = new Color(0, 255, 59);
        frb['V'] = new Color(254, 255, 0);
        frb['W'] = new Color(255, 0, 29);
        frb['Y'] = new Color(235, 0, 173);
        frb['*'] = new Color(120, 120, 120);
        frb['-'] = Color.WHITE;
    }

    public void set_amino() {
        if (BrireTo.pref.get_amino_table() == null) {
            set_amino_default();
        } else {
            set_to(BrireTo.pref.get_amino_table());
        }
    }

    private void set_pherogram_default() {
        // Inverted scheme: white text on a black default background, unlike the nucleotide and
        // amino defaults.
        this.invert = true;
        settextcolor(Color.WHITE);
        setdefaultcolor(Color.BLACK);
        for (int i = 0; i < 128; i++) {
            frb[i] = null;
        }
        Color gruen = new Color(90, 228, 93);
        setcolor((byte) 'A', gruen);
        setcolor((byte) 'a', gruen);
        Color blau = new Color(90, 90, 230);
        setcolor((byte) 'C', blau);
        setcolor((byte) 'c', blau);
        Color dkg = new Color(25, 25, 25);
        setcolor((byte) 'G', dkg);
        setcolor((byte) 'g', dkg);
        Color rot = new Color(230, 90, 90);
        setcolor((byte) 'T', rot);
        setcolor((byte) 't', rot);
        setcolor((byte) '-', dkg);
    }

    public void set_pherogram() {
        if (BrireTo.pref.get_pherogram_table() == null) {
            set_pherogram_default();
        } else {
            set_to(BrireTo.pref.get_pherogram_table());
        }
    }

    /**
     * Returns an opaque color with each channel drawn from 0..255; the result depends only on how
     * many colors were drawn since the last seedRandColor.
     */
    public static Color findOptimalColor() {
        int r = farbrand.nextInt(256);
        int g = farbrand.nextInt(256);
        int b = farbrand.nextInt(256);
        return new Color(r, g, b);
    }

    public void dump() {
        // Covers only printable ASCII 33..126, the same range that write saves.
        for (int i = 33; i <= 126; i++) {
            if (frb[i] == null) {
                System.out.println(((char) i) + " ->  <std>");
            } else {
                System.out.println(((char) i) + " ->  " + frb[i].getRed() + " "
                                   + frb[i].getGreen() + " " + frb[i].getBlue());
            }
        }
    }

    public void write(FileWriter aus)
    throws IOException {
        // Writes one space-separated line with no trailing newline: the mode word, the quoted
        // default and text colors, then 94 quoted entries for codes 33..126 in order, with "*" for
        // an unset slot; codes below 33 and 127 are not written.
        aus.write((invert ? "invert " : "standard "));
        aus.write("\"" + brireto.BriretoUtil.ColorToString(defcol) + "\" ");
        aus.write("\"" + brireto.BriretoUtil.ColorToString(textcolor) + "\" ");
        for (int i = 33; i <= 126; i++) {
            if (frb[i] == null) {
                aus.write("\"*\" ");
            } else {
                aus.write("\"" + brireto.BriretoUtil.ColorToString(frb[i]) + "\" ");
            }
        }
    }

}
