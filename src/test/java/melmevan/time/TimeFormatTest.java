/*
 * Checks TimeManager's date formats: strict validation of length and calendar, conversion between
 * formats, parsing and printing of timestamps, and the whole-day difference from now.
 */
package melmevan.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

import melmevan.exception.ExceptionMelmevan;

public class TimeFormatTest {

	@Test
	public void strictDates() throws ExceptionMelmevan {
		assertTrue(TimeManager.FORMAT_DATE.valideDate("20240229"));
		// 2023 is not a leap year, seven digits are too short, and null returns false without
		// throwing.
		assertFalse(TimeManager.FORMAT_DATE.valideDate("20230229"));
		assertFalse(TimeManager.FORMAT_DATE.valideDate("2024021"));
		assertFalse(TimeManager.FORMAT_DATE.valideDate(null));
		assertTrue(TimeManager.FORMAT_DATE_DMY.valideDate("29022024"));
		assertEquals("29/02/2024", TimeManager.FORMAT_DATE.conversion("20240229", TimeManager.FORMAT_DATE_LISIBLE));
		// Converting a date with month 13 returns null instead of throwing.
		assertNull(TimeManager.FORMAT_DATE.conversion("20241301", TimeManager.FORMAT_DATE_LISIBLE));
		Date d = TimeManager.FORMAT_DATE_HMS.getDateFormTimeStamps("20240229235959");
		// Parsing with seconds and then printing without them drops the seconds: 235959 becomes
		// 2359.
		assertEquals("202402292359", TimeManager.FORMAT_DATE_HM.getTimeStamp(d));
		assertEquals(14, TimeManager.FORMAT_DATE_HMS.currentTimeStamp().length());
	}

	@Test(expected = ExceptionMelmevan.class)
	public void badTimeStampThrows() throws ExceptionMelmevan {
		// Hour 24 and minute 60 are out of range, so parsing throws.
		TimeManager.FORMAT_DATE_HM.getDateFormTimeStamps("202402292460");
	}

	@Test
	public void deltaDayCountsWholeDaysAhead() {
		long now = System.currentTimeMillis();
		// Ten days plus one hour ahead counts as 10, because the extra hour is not rounded up to a
		// day; two days back gives a negative count.
		assertEquals(10, TimeManager.getInstance().deltaDay(new Date(now + 10L * 86400000 + 3600000)));
		assertTrue(TimeManager.getInstance().deltaDay(new Date(now - 2L * 86400000)) < 0);
	}
}
