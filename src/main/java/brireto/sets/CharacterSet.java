package brireto.sets;

/**
 * A named set of 1-based alignment columns. toString() gives only the members; the name is
 * written separately.
 */
public class CharacterSet extends SetOfIntegers {

	/**
	 * The name is kept apart from the members, which SetOfIntegers holds and writes.
	 */
	private String name;

	public CharacterSet(String n) {
		name = n;
	}

	public String getName() {
		return name;
	}

	public void setName(String n) {
		name = n;
	}
}
