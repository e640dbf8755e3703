package brireto.alignment;

import java.awt.Rectangle;

/**
 * An extension to Rectangle, used to define a selection in the alignment view.
 * Coordinates start at 0 and lead to
 * (x,y)
 */
public class Bereich extends Rectangle {
	private static final long serialVersionUID = 1L;
	/**
	 * a test value for infinity ...
	 */
	public static final int UNENDLICH = 100000000;
	/**
	 * Constructor
	 */
	public Bereich(int ax, int ay, int aw, int ah) {
		super(ax,ay,aw,ah);
	}
	/**
	 * Constructor from other Bereich instance
	 */
	public Bereich(Bereich arg) {
		super(arg.x,arg.y,arg.width,arg.height);
	}
	/**
	 * Constructor used to indicate marking of a whole row.
	 * width = UNENDLICH
	 * x= 0
	 * @param aRow
	 */
	public Bereich(int aRow) {
		super(0,aRow,UNENDLICH,0);
	}
	/**
	 * a static function describing a Bereich as text
	 * @param efs the Bereich object
	 * @return the description, or "(void)" for null
	 */
	public static String toString(Bereich efs) {
		if (efs!=null) {
			String s = Integer.toString(efs.y+1);
			// height counts extra rows: y=2, height=1 covers rows 2 to 3 and prints as "3-4";
			// Bereich(5,2,3,1) gives "3-4:5-8".
			if (efs.height>0) s = s + "-"+(efs.y+1+efs.height);
			int start = efs.x;
			if (efs.isrow()) s+="(all)";
			else if (efs.width<0) s+= ":|"+start;
			else if (efs.width==0) s+=":"+start;
			else if (efs.width>0) s = s + ":"+start+"-"+(start+efs.width);
			return s;
		}
		return "(void)";
	}
	/**
	 * turns the instance into a whole-row designation
	 * @param r
	 */
	public void setrow(int r) {
		x=0;
		y=r; 
		width = UNENDLICH;
		height=0;
	}
	/**
	 * 
	 * @return true if object is designated to be a row
	 */
	public final boolean isrow() {
		// Only the exact UNENDLICH width marks a row; any other width is a normal rectangle.
		if (width==UNENDLICH)
			return true;
		else return false;
	}
	/**
	 * overloaded Rectangle-method knowing that there is also the 'whole row' design.
	 * @param arg
	 * @return true if this intersects the other Rectangle arg
	 */
	public final boolean intersects(Bereich arg) {
		boolean vert,hor;
		if ((width != UNENDLICH)&&(arg.width!=UNENDLICH)) {
			// do the standard operations on the two rectangles
			vert = (arg.y+arg.height+1 <= y);				
			vert = vert || (y+height+1 <= arg.y);
			hor = (arg.x+arg.width+1 <= x);
			hor = hor || (x+width+1 <= arg.x);
			return (! (hor||vert));
		} else {
			// do intersection with row rectangles
			// compare row positions
			return ((arg.y+arg.height+1 > y) && (y+height+1 > arg.y));
		}
	}
}
