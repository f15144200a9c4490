/*
 * Derives identifier strings from a group whose values 0, 1 and 2 hold the card type, identifier
 * type and number. getIDMail and checkCreerBAL accept the group only when value 0 is non-empty and
 * value 1 gives a TYPE_IDNAT constant.
 */
package melmevan.util;

import melmevan.constant.IPS;
import melmevan.table.ILigne;

public class PSIDNat
{
	public static String getIDMail(GroupData gd)
	{
		if (gd != null)
		{
			String typecps = gd.getValue(0);
			IPS.TYPE_IDNAT typeid = EnumUtil.getEnumValue(IPS.TYPE_IDNAT.class, gd.getValue(1));
			if (StringUtils.isEmpty(typecps) || typeid == null)
				return "";
			String numid = gd.getValue(2).trim();
			// pour les identifiants d'employés, tout caractère non alphanumérique devient un tiret
			switch (typeid)
			{
				case ADELI_EMPLOYE:
				case FINESS_EMPLOYE:
				case SIREN_EMPLOYE:
				case SIRET_EMPLOYE:
				case CABINET_RPPS_EMPLOYE:
					// Any character outside A-Z and 0-9 becomes "-", lowercase included, e.g.
					// "12/AB c" becomes "12-AB--".
					numid = numid.replaceAll("[^A-Z0-9]", "-");
					break;
				default:
					break;
			}
			return numid;
		}
		return "";
	}

	public static String getIDMail(ILigne<?> lPS)
	{
		String numid = lPS.getValueString("NumIDNat");
		// Replaces characters for every identifier, whatever its type.
		return numid.replaceAll("[^A-Z0-9]", "-");
	}

	public static String getPSTypeIDNat(GroupData gd)
	{
		if (gd != null)
		{
			// Type code and trimmed number are joined with no separator.
			String type = gd.getValue(1);
			String numid = gd.getValue(2).trim();
			return type + numid;
		}
		return "";
	}

	public static boolean checkCreerBAL(GroupData gd)
	{
		if (gd != null)
		{
			String typecps = gd.getValue(0);
			IPS.TYPE_IDNAT typeid = EnumUtil.getEnumValue(IPS.TYPE_IDNAT.class, gd.getValue(1));
			if (StringUtils.isEmpty(typecps) || typeid == null)
				return false;
			return true;
		}
		return false;
	}
}
