package brireto.sets;

import brireto.alignment.Bereich;

/**
 * A text attached to an area of the alignment. Type 1 is a label of the user, type 2 a search
 * hit, which is not saved.
 */
public class AlignmentLabel {

	Bereich area;

	private String text;

	private final int type;

	public AlignmentLabel(Bereich b, String t) {
		this(b, t, 1);
	}

	public AlignmentLabel(Bereich b, String t, int typ) {
		// The area is copied here and in getArea, so callers never share it. Only code in this
		// package changes it in place.
		area = new Bereich(b);
		text = t;
		type = typ;
	}

	public int getType() {
		return type;
	}

	public Bereich getArea() {
		return new Bereich(area);
	}

	public String getLabelText() {
		return text;
	}

	public void setLabelText(String s) {
		text = s;
	}

	/**
	 * The first line of the text, cut to 25 characters.
	 */
	public String getLabelTextShort() {
		String s = text == null ? "" : text;
		// The " ..." marker counts toward the 25 characters. A 23-character first line plus a
		// newline becomes 27 characters, so it is cut to 25 and given "...".
		int nl = s.indexOf('\n');
		if (nl >= 0)
			s = s.substring(0, nl) + " ...";
		if (s.length() > 25)
			s = s.substring(0, 25) + "...";
		return s;
	}
}
