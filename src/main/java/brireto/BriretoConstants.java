/*
 * Shared constants: focus and selection colours, the coordinate bar height, program and file
 * version numbers, the data folder name, the native file suffix and a sequence length cap.
 */
package brireto;

import java.awt.Color;

public interface BriretoConstants {

	public final static Color FocusColor = new Color(0,153,102);
	public final static Color SelectionRectColor = new Color(100,100,130,190);
	public final static Color MoveToTextColor = new Color(255,50,0);


	public final static int coordinatebarheight = 20;

	public final static String DiesesProgramm = "BrireTo 0.9971";
	public final static float programversion = (float) 0.9971;
	public final static float fileversion = (float)0.994;

	public final static String prefordner = "BrireTo-Data";

	public final static String NativeSuffix = "pde";
	/**
	 * Built from NativeSuffix, so it always reads ".pde".
	 */
	public final static String NativeSuffixDot = "." + NativeSuffix;

	public final static int maxSequenceLength = 100000000;

	public final static boolean dbuf = true;
	public final static boolean academicversion = false;
}
