package brireto.alignment;

/**
 * class to keep, convert parameters for a coordinate system display. Used
 * for horizontal or vertical (row) system.
 */
public class Koordinatensystem {
	/**
	 * The offset is the global coordinate shown at local position 0. The two conversions are exact
	 * inverses: with offset 40, local 5 is global 45 and back.
	 */
	private int offset;
	/**
	 * Constructor.
	 * @param off A value for the initial offset of the display.
	 */
	public Koordinatensystem(int off) {
		offset = off;
	}
	/**
	 * method to set the offset value.
	 * @param s The new value for the offset parameter.
	 */
	public void set_offset(int s) {
		offset = s;
	}
	/**
	 * method to read the offset value.
	 * @return The currently valid value of the offset parameter.
	 */
	public int get_offset() {
		return offset;
	}
	/**
	 * a method to convert between coordinate systems
	 * @param u The coordinate value in local = viewed frame of reference
	 * @return a coordinate value in global frame of reference
	 */
	public int LocalToGlobal(int u) {
		return u+offset;
	}
	/**
	 * a method to convert between coordinate systems
	 * @param u The coordinate value in a global (= absolute) frame of reference
	 * @return a coordinate value in local frame of reference (= screen pixels)
	 */
	public int GlobalToLocal(int u) {
		return u-offset;
	}
}
