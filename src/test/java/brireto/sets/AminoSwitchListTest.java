/*
 * Tests the sorted switch list: replacement at equal starts, lookup of the governing switch and
 * shifting after inserts.
 */
package brireto.sets;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class AminoSwitchListTest {

	@Test
	void addKeepsOrderAndPrintsFileFormat() {
		AminoSwitchList a = new AminoSwitchList();
		a.add(40, 0);
		a.add(12, 2);
		// A second switch at 12 replaces the first, so two remain; modes print as 0 N, 1 A, 2 B.
		a.add(12, 1);
		assertEquals(2, a.length());
		assertEquals("12:A 40:N", a.toString());
	}

	@Test
	void prevSwitchGovernsFromItsStart() {
		AminoSwitchList a = new AminoSwitchList();
		a.add(0, 1);
		a.add(10, 0);
		// getPrevSwitch returns the switch starting at or before the position, or null if none
		// does.
		assertEquals(0, a.getPrevSwitch(0).start);
		assertEquals(1, a.getPrevSwitch(9).mode);
		assertEquals(10, a.getPrevSwitch(10).start);
		assertEquals(0, a.getPrevSwitch(10).mode);
		a.remove(0);
		assertNull(a.getPrevSwitch(9));
	}

	@Test
	void updateAfterInsertShiftsFromPosition() {
		AminoSwitchList a = new AminoSwitchList();
		a.add(3, 1);
		a.add(8, 2);
		a.add(20, 0);
		// Switches at 8 and later move by 5, giving 13 and 25; the one at 3 stays.
		a.updateAfterInsert(8, 5);
		assertEquals("3:A 13:B 25:N", a.toString());
		// The copy is independent: a shift of -10 from 0 moves 3 to -7 and leaves the original as
		// it was.
		AminoSwitchList b = new AminoSwitchList(a);
		b.updateAfterInsert(0, -10);
		assertEquals(-7, b.getSwitchPos(0));
		assertEquals(1, b.getPrevSwitch(0).mode);
		assertEquals("3:A 13:B 25:N", a.toString());
	}
}
