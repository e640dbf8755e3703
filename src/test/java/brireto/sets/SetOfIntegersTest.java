/*
 * Tests NEXUS set parsing, printing as merged runs, clearing on empty input and rejection of bad
 * syntax.
 */
package brireto.sets;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SetOfIntegersTest {

	@Test
	void parsesNexusAndPrintsRuns() throws Exception {
		SetOfIntegers s = new SetOfIntegers();
		s.setToNEXUS("  9 1-2 3 5-11\\3 20 - 22 ");
		// Spaces, any order, the step in 5-11\3 (5, 8, 11) and the spaced range 20 - 22 all parse;
		// the output merges into sorted runs.
		assertEquals("1-3 5 8-9 11 20-22", s.toString());
		SetOfIntegers t = new SetOfIntegers();
		t.setToNEXUS(s.toString());
		assertEquals(s.toString(), t.toString());
		assertTrue(t.contains(21));
		assertFalse(t.contains(4));
	}

	@Test
	void emptyDescriptionGivesEmptySet() throws Exception {
		SetOfIntegers s = new SetOfIntegers();
		s.add(4);
		// An empty description clears the earlier element 4.
		s.setToNEXUS("");
		assertTrue(s.empty());
		assertEquals("", s.toString());
	}

	@Test
	void syntaxErrorLeavesSetUnchanged() throws Exception {
		SetOfIntegers s = new SetOfIntegers();
		s.setToNEXUS("2-4");
		// Each bad description throws and leaves the earlier 2-4 in place.
		for (String falsch : new String[] { "1-x", "all", "5-3", "1 -", "." })
			assertThrows(SetOfIntegers.SyntaxError.class, () -> s.setToNEXUS(falsch), falsch);
		assertEquals("2-4", s.toString());
	}
}
