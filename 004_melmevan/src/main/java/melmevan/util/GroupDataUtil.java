/*
 * Helps with group-data lists and their files: file names map to group numbers through prefix
 * offsets, and groups are looked up by name. Dates stored as YYYYMMDD strings are compared as text
 * and reformatted. In testPeriode, getPsit and checkDroitsAMO, periods include both bounds and an
 * empty or all-zero end means no end.
 */
package melmevan.util;

import melmevan.constant.IVitale;
import melmevan.core.Console;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class GroupDataUtil implements IVitale
{
	public final static String	_9999_9999			= "99999999";
	public final static String	TRUE				= Boolean.TRUE.toString();
	public final static String	FALSE				= Boolean.FALSE.toString();
	public final static String	_8SHARPS			= "########";
	public final static String	_0000_0000			= "00000000";
	public final static String	_8SHARPS_8SHARPS	= _8SHARPS + " " + _8SHARPS;

	/**
	 * Group numbers from 10000, 11000 and 12000 up belong to the adr, pmb and ins families;
	 * numbers below 10000 belong to the groupe family.
	 */
	public final static int		offsetADR			= 10_000;
	public final static String	prefixADR			= "adr";
	public final static String	prefixSSV			= "groupe";
	public final static int		offsetPMB			= 11_000;
	public final static String	prefixPMB			= "pmb";
	public final static int		offsetINS			= 12_000;
	public final static String	prefixINS			= "ins";

	/**
	 * Strips the prefix and the four-character extension and adds the family offset, e.g.
	 * "adr12.csv" gives 10012 and "groupe5.csv" gives 5; a name without a known prefix is parsed
	 * after six characters.
	 */
	public static int getNum(String name)
	{
		int index = prefixSSV.length(), offset = 0;
		if (name.startsWith(prefixADR))
		{
			offset = offsetADR;
			index = prefixADR.length();
		}
		else if (name.startsWith(prefixPMB))
		{
			offset = offsetPMB;
			index = prefixPMB.length();
		}	
		else if (name.startsWith(prefixINS))
		{
			offset = offsetINS;
			index = prefixINS.length();
		}
		return offset + Integer.parseInt(name.substring(index, name.length() - 4));
	}

	/**
	 * Inverse of getNum without the extension: 10012 gives "adr12" and 11003 gives "pmb3".
	 */
	public static String getName(int numGroupe)
	{
		return numGroupe < offsetADR ? prefixSSV + numGroupe : numGroupe < offsetPMB ? prefixADR + (numGroupe - offsetADR) : numGroupe < offsetINS ? prefixPMB + (numGroupe - offsetPMB) : prefixINS + (numGroupe - offsetINS);
	}

	public static FilenameFilter getGroupDataFilter()
	{
		return new FilenameFilter()
		{
			@Override
			public boolean accept(File dir, String name)
			{
				if ((!name.startsWith("group")) && (!name.startsWith(prefixADR))&& (!name.startsWith(prefixPMB))&& (!name.startsWith(prefixINS)))
					return false;
				if (!name.endsWith(".csv"))
					return false;
				return true;
			}
		};
	}

	/**
	 * Builds "DDMMYYYY-DDMMYYYY", using "########" or "00000000" for a missing bound depending on
	 * blank; e.g. start "20230115" and end "99999999" with blank set give "15012023-########".
	 */
	public static String formatPeriode(GroupData gd, String debut, String fin, boolean blank)
	{
		String white = blank ? _8SHARPS : _0000_0000;
		StringBuilder r = new StringBuilder(17);
		String value = gd != null ? gd.getValue(debut) : "";

		if (StringUtils.isEmpty(value) || value.startsWith(_0000_0000))
			r.append(white);
		else
			r.append(formatDateYMD2DMY(value));
		r.append("-");

		String endValue = gd != null ? gd.getValue(fin) : null;
		if ((endValue == null) || (endValue.length() == 0))
			r.append(white);
		else
		{
			endValue = formatDateYMD2DMY(endValue);
			if (_9999_9999.equals(endValue))
				endValue = white;
			r.append(endValue);
		}
		return r.toString();
	}

	/**
	 * Compares eight-character YYYYMMDD prefixes as text, which matches date order, so dateref
	 * must use the same form; with both bounds included, the period 20230101 to 20231231 accepts
	 * 20230615 and rejects 20240101.
	 */
	public static boolean testPeriode(GroupData gd, String debut, String fin, String dateref)
	{
		String value = gd != null ? gd.getValue(debut) : "";
		if (value.length() > 8)
			value = value.substring(0, 8);
		if (!StringUtils.isEmpty(value))
		{
			if (!value.equals(_0000_0000))
			{
				if (value.compareTo(dateref) > 0) // si la date de début de la période est supérieur à la dateref alors on retourne faux
					return false;

			}
		}

		value = gd != null ? gd.getValue(fin) : "";
		if (value.length() > 8)
			value = value.substring(0, 8);
		if (StringUtils.isEmpty(value))
			return true;

		if (value.equals(_0000_0000)) // une date de fin à 00000000 signifie une période sans fin
			return true;

		if (value.equals(_9999_9999))
			return true;

		if (value.compareTo(dateref) < 0) // si la date de fin de la période est inférieur à la dateref alors on retourne faux
			return false;
		return true;
	}

	/**
	 * Needs at least eight characters, else substring throws; "20230115" becomes "15012023", and
	 * null or empty gives "00000000".
	 */
	public static String formatDateYMD2DMY(String value)
	{
		if ((value == null) || (value.length() == 0))
			return _0000_0000;
		String year = value.substring(0, 4);
		String month = value.substring(4, 6);
		String day = value.substring(6, 8);
		return day + month + year;
	}

	public static String formatDateDMY2YMD(String value)
	{
		if ((value == null) || (value.length() == 0))
			return _0000_0000;
		String day = value.substring(0, 2);
		String month = value.substring(2, 4);
		String year = value.substring(4, 8);
		return year + month + day;
	}

	/**
	 * Pads short values with zeros and cuts long ones to eight, e.g. "202301" becomes "20230100"
	 * and "20230115123000" becomes "20230115".
	 */
	public static String formatDateYMD2_8(String value)
	{
		if ((value == null) || (value.length() == 0))
			return _0000_0000;
		if (value.length() < 8)
			value += _0000_0000;
		return value.substring(0, 8);
	}

	/**
	 * Skips a null list and null entries or names; the first match wins.
	 */
	public static GroupData get(List<GroupData> list, String groupName)
	{
		if (list != null)
			for (GroupData gd : list)
			{
				if ((gd != null) && (gd.groupName != null) && (gd.groupName.equals(groupName)))
					return gd;
			}
		return null;
	}

	public static ArrayList<GroupData> gets(List<GroupData> list, String groupName)
	{
		ArrayList<GroupData> lst = new ArrayList<>();
		if (list != null)
			for (GroupData gd : list)
			{
				if ((gd != null) && (gd.groupName != null) && (gd.groupName.equals(groupName)))
					lst.add(gd);
			}
		return lst;
	}

	/**
	 * Returns the first PSIT group whose coverage period contains date, else the last PSIT in the
	 * list, or null when there is none; an empty start pads to "00000000" and so never excludes a
	 * date.
	 */
	public static GroupData getPsit(List<GroupData> groupeSV, String date)
	{
		ArrayList<GroupData> lst = gets(groupeSV, "PSIT");
		GroupData last = null;
		for (GroupData gd : lst)
		{
			String s1 = formatDateYMD2_8(gd.getValue("DateDebutCodeCouverture"));
			String s2 = formatDateYMD2_8(gd.getValue("DateFinCodeCouverture"));
			if ((s1.compareTo(date) <= 0) && ((s2.equals("00000000")) || (s2.compareTo(date) >= 0)))
				return gd;
			last = gd;
		}
		return last;
	}

	/**
	 * Applies the same test to one group's AMO dates; a null group fails.
	 */
	public static boolean checkDroitsAMO(GroupData gd, String date)
	{
		if (gd == null)
			return false;
		String s1 = formatDateYMD2_8(gd.getValue("DateDebutDroitsAMO"));
		String s2 = formatDateYMD2_8(gd.getValue("DateFinDroitsAMO"));
		if ((s1.compareTo(date) <= 0) && ((s2.equals("00000000")) || (s2.compareTo(date) >= 0)))
			return true;
		return false;
	}

	public static Object getCouvertureReference(ArrayList<GroupData> groups, boolean acteenserie, String specialite)
	{
		GroupData assu = GroupDataUtil.get(groups, "ASSU");
		String coderegime = assu.getValue("CodeRegime");
		Console.printVitale((coderegime));
		return null;
	}

	/**
	 * Splits the code into 2, 3 and the remaining characters, e.g. "011234567" gives "01 123
	 * 4567"; fewer than five characters makes substring throw.
	 */
	public static String formatOrganisme(String value)
	{
		StringBuilder sb = new StringBuilder();
		sb.append(value.substring(0, 2)).append(" ").append(value.substring(2, 5)).append(" ").append(value.substring(5));
		return sb.toString();
	}
}
