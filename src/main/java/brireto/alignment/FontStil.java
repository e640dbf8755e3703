package brireto.alignment;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.JComponent;

/**
 * container class that defines font stils for the alignment view.
 * Choices are variations (hopefully) of scalable fonts (Helvetica)
 * that are displayed in different sizes.
 * The variations depend on the width of a 'molecule' rectangle, and
 * are hard-coded as 11 entries in the static variable scl.
 */public class FontStil {
	/**
	 * the number of different stils defined in this class.
	 */
	public static final int numofstile=11;
	/**
	 * list of rectangle sizes for the 11 different sizes
	   Colums are:
	   1: Width of molecule rectangle
	   2: Height of ...
	   3: vertical offset of char in rectangle
	   4: font size
	 */
	private static final int[][] scl={		
		{2,9,7,8},
		{4,9,7,8},
		{5,9,7,8},
		{8,11,8,8},
		{9,13,9,9},
		{11,15,11,10},
		{12,18,12,11},
		{14,22,15,12},
		{16,24,17,14},
		{18,28,20,16},
		{22,30,22,18}
	};
	/**
	 * list of font descriptions, available from getFontDescr()
	 */
	private static final String[] fontdescr={
			"tiny",
			"very small",
			"small",
			"8",
			"9",
			"10",
			"11",
			"12",
			"14",
			"16",
			"18"
	};
	/**
	 * The dimensions of the 'molecule' rectangle in the alignment
	 * view. World coordinates, need conversion to screen coordinates.
	 */
	public Dimension baseRectSize;
	/**
	 * Position, in world coordinates, of the letter within the
	 * 'molecule' rectangle.
	 */
	public int fvertOff;
	/**
	 * font size to be used
	 */
	public int fSize;
	/**
	 * the index to scl, selecting the current font size
	 */
	private int StilIndex;
	/**
	 * a list of offsets. The horizontal position of a letter in the
	 * 'molecule rectangle' depends on the width of the specific
	 * letter, so that each letter is centered in its rectangle.
	 * 
	 * This is a plain array for ASCII chars 32...127. (supports
	 * only standard western 'latin' alphabet)
	 */
	public int[] hoffsetvalues=new int[96];
	/**
	 * The font that is used in the alignment view panel.
	 */
	public Font derfont;
	/**
	 * The label font.
	 */
	public Font labelfont;
	/**
	 * The default index value in field scl[]
	 */
	public static int defaultindex=5;
	private JComponent c;
	/**
	 * Constructor
	 * @param component The component for which the style is designed
	 */
	public FontStil(JComponent component) {
		// c must be set before setzeStil, which reads font metrics from it.
		c = component;
		setzeStil(defaultindex);
	}
	/**
	 * 
	 * @return the currently used value of StilIndex
	 */
	public int get_stilindex() {
		return this.StilIndex;
	}
	public void setzeStil(int index) {
		// An out-of-range index is ignored and the previous style stays. The default index 5 gives
		// an 11x15 rectangle, letter offset 11 and a 10 pt font.
		if (index<0 || index >= numofstile) return;
		StilIndex = index;
		baseRectSize=new Dimension(scl[index][0],scl[index][1]);
		fSize=scl[index][3];
		fvertOff=scl[index][2];
		
		derfont=new Font("Helvetica",Font.PLAIN,fSize);
		labelfont=new Font("Times",Font.BOLD,fSize);

		// Metrics come from the given component, so the offsets match the graphics it paints with.
		FontMetrics fm=c.getFontMetrics(derfont);
		// Entry i-32 belongs to ASCII code i, so a char ch is looked up at ch-32. A 6-pixel glyph
		// in an 11-wide rectangle gets (11-6)/2 = 2; offsets go negative when glyphs are wider
		// than the rectangle, as in the narrowest styles.
		for (int i=32;i<128;i++)
			hoffsetvalues[i-32]=(baseRectSize.width-fm.charWidth(i))/2;
	}
	/**
	 * rotate down in scl[] table
	 */
	public void decrease() {
		// Stops at the ends; there is no wrap-around.
		if (StilIndex>0) this.setzeStil(StilIndex-1);
	}
	/**
	 * rotate up in scl[] table
	 */
	public void increase() {
		if (StilIndex<numofstile-1) this.setzeStil(StilIndex+1);
	}
	/**
	 * Looks up the description of a font stil.
	 * @param index
	 * @return font description string, or null for an invalid index.
	 */
	static String getFontDescr(int index) {
		// fontdescr is indexed in parallel with scl; both need numofstile entries.
		if (index<0 || index>numofstile-1) return null;
    	return fontdescr[index];
	}
}
