/*
 * Checks three things. ADRUtil builds a LECADR request line from ASSU and BENE groups and turns a
 * RETLECADR reply into a table. AssertionUtil reads the fields of a RETASSERT reply. A few
 * GroupDataUtil formatting and date helpers are also covered. Replies are built as '|'-separated
 * ByteArrays and split the way received data is.
 */
package melmevan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.ParameterException;
import melmevan.table.Table;

import org.junit.Test;

/**
 * ADR request and reply, assertion reply, group helpers.
 */
public class ADRUtilTest {

	/**
	 * Fields are named F0, F1, ... in the order given, so only their positions and values tie them
	 * to the expected output.
	 */
	private static GroupData group(int id, String name, String... values) {
		GroupData gd = new GroupData(id, name, null);
		for (int i = 0; i < values.length; i++)
			gd.add("F" + i, values[i]);
		return gd;
	}

	@Test
	public void lecadrRequest() {
		ListGroupData lst = new ListGroupData();
		lst.add(group(101, "ASSU", "", "SERIE1", "", "", "", "", "", "1234567890123", "45", "1", "12", "34"));
		lst.add(group(104, "BENE", "", "", "", "", "", "", "", "", "2234567890123", "46", "20200101", "19800202", "1"));
		Table<?> tb = ADRUtil.extractLECADR("3", "20240101", lst);
		// In the expected line, the BENE values (2234567890123, 46, 20200101, 19800202, 1) come
		// before the ASSU values (1234567890123, 45), followed by the date 20240101 passed in.
		assertEquals("LECADR|1|0000|D1|3|SERIE1|2234567890123|46|20200101|19800202|1|1234567890123|45|20240101|1|12|34",
				ADRUtil.sendLECADR(1, "0000", "3", "D1", "20240101", tb).convertToString());
	}

	@Test
	public void lecadrReply() throws ExceptionMelmevan {
		// From this reply, the test pins a two-digit Regime, a three-digit Caisse and an empty
		// Centre.
		ByteArray[] rep = new ByteArray("RETLECADR|3|S|2|46|20200101|19800202|1|1|45|20240101|1|12|").split((byte) '|');
		Table<?> tb = ADRUtil.conversionLecADR(1, rep);
		assertEquals("01", tb.getValueString(0, "Regime"));
		assertEquals("012", tb.getValueString(0, "Caisse"));
		assertEquals("", tb.getValueString(0, "Centre"));
		// The same reply with 0 in the eighth field is expected to be rejected with a
		// ParameterException naming RangNais.
		rep = new ByteArray("RETLECADR|3|S|2|46|20200101|19800202|0|1|45|20240101|1|12|").split((byte) '|');
		try {
			ADRUtil.conversionLecADR(1, rep);
			fail("birth rank 0");
		} catch (ParameterException e) {
			assertTrue(e.getMessage().contains("RangNais"));
		}
	}

	@Test
	public void assertionReply() {
		// The last field is the base64 of "abc", which extractAssertionData decodes back.
		ByteArray[] rep = new ByteArray("RETASSERT|1|ID7|20240101|" + new ByteArray("abc").encodeBase64().convertToString())
				.split((byte) '|');
		assertEquals("1", AssertionUtil.extractAssertionType(rep));
		assertEquals("ID7", AssertionUtil.extractAssertionID(rep));
		assertEquals("20240101", AssertionUtil.extractAssertionDate(rep));
		assertEquals("abc", AssertionUtil.extractAssertionData(rep).convertToString());
	}

	@Test
	public void groupData() {
		// Nine digits are grouped 2-3-4.
		assertEquals("12 345 6789", GroupDataUtil.formatOrganisme("123456789"));
		GroupData gd = new GroupData(0, "PAMO", null);
		gd.add("DateDebutDroitsAMO", "20240201");
		gd.add("DateFinDroitsAMO", "99999999");
		// Dates turn from yyyyMMdd into ddMMyyyy, and 99999999 comes out as ######## with the flag
		// set.
		assertEquals("01022024-########", GroupDataUtil.formatPeriode(gd, "DateDebutDroitsAMO", "DateFinDroitsAMO", true));
		// 20300101 lies inside the period ending 99999999; checkDroitsAMO is false for 20240101,
		// which precedes the 20240201 start.
		assertTrue(GroupDataUtil.testPeriode(gd, "DateDebutDroitsAMO", "DateFinDroitsAMO", "20300101"));
		assertFalse(GroupDataUtil.checkDroitsAMO(gd, "20240101"));
		assertEquals(10012, GroupDataUtil.getNum("adr12.csv"));
		assertEquals("ins3", GroupDataUtil.getName(12003));
	}
}
