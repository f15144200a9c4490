/*
 * Decides whether a specialty code counts as prescriber and names the matching files; the test
 * property widens the accepted codes from "38" to "38" or "39".
 */
package melmevan.util;

import melmevan.core.property.MyProperties;
import melmevan.filemanager.annotation.Presc;
import melmevan.table.ILigne;

public class PSFamille
{
	@Presc
	public static boolean isPresc(ILigne<?> ligne)
	{
		return isPresc(ligne.getValueString("CodeSpecialite"));
	}

	public static boolean isPresc(String codeSpe)
	{
		if (MyProperties.getPropertyTestPresc())
			return StringUtils.equalsInArray(codeSpe, new String[] { "38", "39" });
		return "38".equals(codeSpe);
	}

	@Presc
	public static String buildPSFileName(String file, boolean presc)
	{
		return file + (presc ? "_presc" : "");
	}
}
