/*
 * Checks GroupData's reply line. A set on an existing field replaces its value in place, and an
 * empty value keeps its slot. After setModeID(false), the line leads with the id 104 instead of
 * the group name.
 */
package melmevan.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GroupDataTest {

	@Test
	public void replySegment() {
		GroupData gd = new GroupData(104, "BENE", null);
		gd.set("NomUsuelBene", "DUPONT");
		gd.set("PrenomBene", "");
		gd.add("RangNais", "1");
		gd.set("NomUsuelBene", "MARTIN");
		assertEquals("BENE|MARTIN||1", gd.convertToByteArray().convertToString());
		gd.setModeID(false);
		assertEquals("104|MARTIN||1", gd.convertToByteArray().convertToString());
	}
}
