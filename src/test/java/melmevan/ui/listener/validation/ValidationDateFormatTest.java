/*
 * Checks the ValidationDateFormat states for space-separated day month year strings, including
 * leap years, placeholders and zeros.
 */
package melmevan.ui.listener.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import melmevan.listener.Etat;
import melmevan.listener.element.IValue;
import melmevan.util.uid.IUid;

import org.junit.Test;

public class ValidationDateFormatTest {

	private static Etat valider(String s) {
		// The value belongs to no document.
		IValue v = new IUid.UID("date").createValue(null);
		v.setCurrentValue(s);
		ValidationDateFormat f = new ValidationDateFormat();
		f.setValue(v);
		return f.validation();
	}

	@Test
	public void branches() {
		// 2024 is a leap year, so 29 February is valid; in 2023 it is not.
		assertEquals(Etat.VALID, valider("29 02 2024"));
		assertEquals(Etat.FAUX, valider("29 02 2023"));
		assertEquals(Etat.FAUX, valider("32 01 2024"));
		// Unfilled # places or all-zero fields count as incomplete rather than wrong.
		assertEquals(Etat.INCOMPLET, valider("## ## ####"));
		assertEquals(Etat.INCOMPLET, valider("00 00 0000"));
		assertEquals(Etat.INCOMPLET, valider("12 ## 2024"));
		// A string of another shape, or null, is expected to pass.
		assertEquals(Etat.VALID, valider("1234"));
		assertEquals(Etat.VALID, valider(null));
	}

	@Test
	public void description() {
		assertFalse(new ValidationDateFormat().getDescription().isEmpty());
	}
}
