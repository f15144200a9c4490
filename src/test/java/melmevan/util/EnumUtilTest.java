/*
 * Checks EnumUtil.getEnumValue on the ADR package version enum: lookup by code, fallback to the
 * constant name, and null when nothing matches.
 */
package melmevan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import melmevan.tlsi.constante.ITlsiConstante.PACKAGE_COMPAT_ADR;

public class EnumUtilTest {

	@Test
	public void versionByCode() {
		// "01.03" matches by code.
		assertEquals(PACKAGE_COMPAT_ADR.ADR_01_03, EnumUtil.getEnumValue(PACKAGE_COMPAT_ADR.class, "01.03"));
		// the code wins over the name, the name is the fallback
		assertEquals(PACKAGE_COMPAT_ADR.ADR_DEF, EnumUtil.getEnumValue(PACKAGE_COMPAT_ADR.class, ""));
		assertEquals(PACKAGE_COMPAT_ADR.ADR_01_10, EnumUtil.getEnumValue(PACKAGE_COMPAT_ADR.class, "ADR_01_10"));
		// A code that is unknown and is not a constant name either gives null, not an exception.
		assertNull(EnumUtil.getEnumValue(PACKAGE_COMPAT_ADR.class, "01.99"));
	}
}
