/*
 * Checks the validation rule of each TypeData constant on sample strings, including the digit
 * lengths of the date forms, optional bounds on N, and the refusal of dates that do not exist in
 * the calendar.
 */
package melmevan.structure;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TypeDataTest {

	@Test
	public void validPerType() {
		assertTrue(TypeData.A.valid("AB 12"));
		assertFalse(TypeData.A.valid("Ab"));
		assertTrue(TypeData.N.valid("0123"));
		assertFalse(TypeData.N.valid("12.5"));
		assertFalse(TypeData.T.valid("12.5"));
		assertTrue(TypeData.G.valid("12?"));
		assertTrue(TypeData.L.valid("1"));
		assertTrue(TypeData.L.valid(""));
		assertFalse(TypeData.L.valid("oui"));
		// D takes twelve digits (date, hours and minutes); D0 takes eight digits, or twelve only
		// with a 0000 time; DS takes fourteen digits including seconds.
		assertTrue(TypeData.D.valid("202402291230"));
		assertFalse(TypeData.D.valid("20240229"));
		assertTrue(TypeData.D0.valid("20240115"));
		assertTrue(TypeData.D0.valid("202401150000"));
		assertFalse(TypeData.D0.valid("202401151230"));
		assertTrue(TypeData.DN.valid("1980"+"0000"));
		assertFalse(TypeData.DN.valid("1980"));
		assertTrue(TypeData.DS.valid("20240115123059"));
		assertFalse(TypeData.DS.valid("202401151230"));
		// With the bounds 1 and 3, three digits pass and four fail.
		assertTrue(TypeData.N.valid("123", 1, 3));
		assertFalse(TypeData.N.valid("1234", 1, 3));
	}

	@Test
	public void impossibleDatesAreRejected() {
		// Refused: month 13, 29 Feb 2023 (not a leap year), 31 Feb, and hour 25 with minute 60.
		assertFalse(TypeData.D.valid("202413011200"));
		assertFalse(TypeData.D.valid("202302291200"));
		assertFalse(TypeData.D0.valid("20240231"));
		assertFalse(TypeData.DS.valid("20240115256000"));
	}
}
