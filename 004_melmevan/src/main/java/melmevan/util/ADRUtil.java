/*
 * Builds and parses the LECADR request, moving beneficiary and insured data between group-data
 * lists and a one-row LECADR table. The two name-to-index maps drive both directions:
 * extractLECADR copies group values into the row, and conversion copies row values back into new
 * groups 101 and 104. conversionLecADR fills the row from split response fields and normalises its
 * codes. The other helpers select or count beneficiaries (group 104) in a list, build a call
 * signature and classify supporting-document codes.
 */
package melmevan.util;

import melmevan.constant.IADR;
import melmevan.core.property.MyProperties;
import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.ParameterException;
import melmevan.service.IDefinitionBlock;
import melmevan.service.ServiceManager;
import melmevan.table.ILigne;
import melmevan.table.Table;
import melmevan.table.TableLocal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ADRUtil
{
	// Intervient dans la conversion
	public static HashMap<String, Integer>	coupleBene	= null;
	/**
	 * Plays the same column-to-index role for the insured group; extractOrganisme reads Regime,
	 * Caisse and Centre at indexes 9, 10 and 11 through it.
	 */
	public static HashMap<String, Integer>	coupleAssu	= null;

	static
	{
		// coupleBene maps beneficiary column names to value indexes; extractLECADR reads group
		// values at these indexes and conversion writes row values back to them, so editing an
		// entry changes both directions at once.
		coupleBene = new HashMap<String, Integer>();
		coupleAssu = new HashMap<String, Integer>();

		coupleBene.put("NirBene", 8);
		coupleBene.put("CleNirBene", 9);
		coupleBene.put("DateCertNirBene", 10);
		coupleBene.put("DateNaisBene", 11);
		coupleBene.put("RangNais", 12);

		coupleAssu.put("NumSerieCarteVitale", 1);
		coupleAssu.put("NirAssu", 7);
		coupleAssu.put("CleNirAssu", 8);
		coupleAssu.put("Regime", 9);
		coupleAssu.put("Caisse", 10);
		coupleAssu.put("Centre", 11);
	}

	/**
	 * Fills the request row from the group list first, then formats it through the table overload.
	 */
	public static ByteArray sendLECADR(int lecteur, String pin, String mode, String dossier, String dateRef, ListGroupData lstGroupData)
	{
		return sendLECADR(lecteur, pin, mode, dossier, dateRef, extractLECADR(mode, dateRef, lstGroupData));
	}

	public static ByteArray sendLECADR(int lecteur, String pin, String mode, String dossier, String dateRef, Table<?> tbreq)
	{
		// The message is "LECADR|", then reader, PIN and folder, then a "|" and the first row's
		// values, with "|" passed as separator each time; a reader of zero or below is sent as an
		// empty field.
		ByteArray bt = new ByteArray("LECADR|");
		String strLec = lecteur > 0 ? Integer.toString(lecteur) : "";
		bt.appendSeparator("|", new String[] { strLec, pin, dossier });
		bt.append("|");
		bt.appendSeparator("|", tbreq.getLignes(0).getLigne());
		System.out.println(tbreq.toStr());
		return bt;
	}

	/**
	 * Returns regime, caisse and centre from the first ASSU group, or an empty array when the list
	 * has no ASSU group.
	 */
	public static String[] extractOrganisme(List<GroupData> lst)
	{
		GroupData gd = GroupDataUtil.get(lst, "ASSU");
		if (gd == null)
			return new String[] {};
		return new String[] { gd.getValue(coupleAssu.get("Regime")), gd.getValue(coupleAssu.get("Caisse")), gd.getValue(coupleAssu.get("Centre")) };
	}

	public static Table<?> extractLECADR(String mode, String dateRef, ListGroupData lstGroupData)
	{
		Table<?> tbbene = new TableLocal(IADR.BLOC_LECADR);
		ILigne<?> ligneBene = tbbene.createLine();
		GroupData gdassu = null;
		GroupData gdbene = null;
		// Scanning stops at the first group 104, so gdassu is the last group 101 seen before it;
		// when a group is not found it stays null and internalExtract leaves its columns unset.
		for (GroupData gd : lstGroupData)
		{
			if (gd.getGroup() == 101)
				gdassu = gd;
			else if (gd.getGroup() == 104)
			{
				gdbene = gd;
				break;
			}
		}
		ligneBene.setValueString("Mode", mode);
		ligneBene.setValueString("DateReference", dateRef);

		internalExtract(coupleBene, ligneBene, gdbene);
		internalExtract(coupleAssu, ligneBene, gdassu);

		System.out.println(tbbene.toStr());
		return tbbene;
	}

	/**
	 * Reverses extractLECADR: creates empty groups 101 and 104 through the IDefinitionBlock
	 * service and copies row 0's mapped columns into them.
	 */
	public static ListGroupData conversion(Table<?> tbbene) throws ExceptionMelmevan
	{
		IDefinitionBlock defblock = ServiceManager.getInstance().get(IDefinitionBlock.class);
		GroupData gdassu = defblock.createGroupData(101);
		GroupData gdbene = defblock.createGroupData(104);

		ILigne<?> ligne = tbbene.getLignes(0);
		internalConversion(coupleBene, gdbene, ligne);
		internalConversion(coupleAssu, gdassu, ligne);

		// Insured first and beneficiary second, the order buildInfo reads.
		ListGroupData lstgd = new ListGroupData();
		lstgd.add(gdassu);
		lstgd.add(gdbene);
		return lstgd;
	}

	/**
	 * Joins the insured's index 7 (NirAssu) with the beneficiary's indexes 11 (DateNaisBene) and
	 * 12 (RangNais) using "_"; the list must hold the insured at 0 and the beneficiary at 1, as
	 * conversion builds it.
	 */
	public static String buildInfo(ListGroupData lstBene, boolean fluxTest)
	{
		GroupData gdAssu = lstBene.get(0);
		GroupData gdBene = lstBene.get(1);
		StringBuilder sb = new StringBuilder();
		sb.append(gdAssu.getValue(7)).append("_").append(gdBene.getValue(11)).append("_").append(gdBene.getValue(12));
		return sb.toString();
	}

	/**
	 * Copies split fields into the row by position, from start_indice up to the row length or the
	 * end of the array, then checks and normalises the codes, throwing the ParameterException from
	 * genLecADRParameterException on a bad value.
	 */
	public static Table<?> conversionLecADR(int start_indice, ByteArray[] btsplit) throws ExceptionMelmevan
	{
		Table<?> tbbene = new TableLocal(IADR.BLOC_LECADR);
		ILigne<?> ligneBene = tbbene.createLine();
		int indice = start_indice;
		int length = Math.min(btsplit.length, start_indice + tbbene.lineLength());
		for (; indice < length; indice++)
			ligneBene.setValueString(indice - start_indice, btsplit[indice].convertToString());

		String champ = "RangNais";
		String value = ligneBene.getValueString(champ).trim(); // Sinon il y a une erreur par on pourrait dire des espaces initiaux
		int rangnaiss = StringUtils.parseInteger(value);
		// RangNais must parse to a value from 1 to 9.
		if (rangnaiss == 0 || rangnaiss > 9)
			throw genLecADRParameterException(champ, ligneBene);

		champ = "Regime";
		value = ligneBene.getValueString(champ).trim(); // idem
		// Regime is left-padded to two digits before parsing, so "1" becomes "01" and is accepted;
		// the padded form is written back to the row.
		value = StringUtils.lpad(value, 2, "0");
		int codereg = StringUtils.parseInteger(value);
		if (codereg == 0 || codereg > 99)
			throw genLecADRParameterException(champ, ligneBene);
		ligneBene.setValueString(champ, value);

		champ = "Caisse";
		value = ligneBene.getValueString(champ).trim(); // idem
		// An empty Caisse stays empty; otherwise it is padded to three digits, e.g. "12" becomes
		// "012", and must be exactly three digits other than "000".
		if (!value.isEmpty())
		{
			value = StringUtils.lpad(value, 3, "0");
			if (!value.matches("^[0-9]{3}$") || "000".equals(value))
				throw genLecADRParameterException(champ, ligneBene);
		}
		ligneBene.setValueString(champ, value);

		champ = "Centre";
		value = ligneBene.getValueString(champ).trim(); // idem
		// Centre follows the same rule with four digits, e.g. "5" becomes "0005", but all zeros is
		// accepted here.
		if (!value.isEmpty())
		{
			value = StringUtils.lpad(value, 4, "0");
			if (!value.matches("^[0-9]{4}$"))
				throw genLecADRParameterException(champ, ligneBene);
		}
		ligneBene.setValueString(champ, value);
		return tbbene;
	}

	/**
	 * Builds the exception without throwing it, so callers write throw before the call; the
	 * message quotes the field's raw value.
	 */
	public static ExceptionMelmevan genLecADRParameterException(String champ, ILigne<?> ligne) throws ExceptionMelmevan
	{
		return new ParameterException("Champ incorrect:" + champ + " (" + ligne.getValueString(champ) + ")", 0);
	}

	public static int countBene(ListGroupData inputList)
	{
		Iterator<GroupData> it = inputList.iterator();
		int countBene = 0;
		while (it.hasNext())
		{
			GroupData gd = it.next();
			countBene += gd.getGroup() == 104 ? 1 : 0;
		}
		return countBene;
	}

	/**
	 * Keeps every group before the first 104, plus the groups of the index-th beneficiary counted
	 * from 1; index 0 keeps only the leading groups, and a negative index returns the input list
	 * itself. Example: [101, 104a, x, 104b, y] with index 2 gives [101, 104b, y].
	 */
	public static ListGroupData selectBene(ListGroupData inputList, int index)
	{
		if (index < 0)
			return inputList;
		ListGroupData lst = new ListGroupData();
		int countBene = 0;
		Iterator<GroupData> it = inputList.iterator();
		// The loop ends on the next beneficiary's group, which is read but not added.
		while (it.hasNext() && countBene <= index)
		{
			GroupData gd = it.next();
			countBene += gd.getGroup() == 104 ? 1 : 0;
			if (countBene == 0) // avant le premier bénéficiaire on prend tout (assurance, médecins traitants)
				lst.add(gd);
			else if (countBene == index)
				lst.add(gd);
		}
		inputList = lst;
		return inputList;
	}

	private static void internalExtract(HashMap<String, Integer> couple, ILigne<?> ligneBene, GroupData gdbene)
	{
		// A null group leaves the row's columns as they are.
		if (gdbene != null)
		{
			for (Map.Entry<String, Integer> entry : couple.entrySet())
				ligneBene.setValueString(entry.getKey(), gdbene.getValue(entry.getValue()));
		}
	}

	private static void internalConversion(HashMap<String, Integer> couple, GroupData gdbene, ILigne<?> ligne)
	{
		for (Map.Entry<String, Integer> entry : couple.entrySet())
			gdbene.set(entry.getValue(), ligne.getValueString(entry.getKey()));
	}

	/**
	 * Joins NirBene, DateNaisBene, RangNais and DateReference, each followed by "-", then the
	 * request date; when DateRequete is empty, DateHeureRequeteADR left-padded with "0" to eight
	 * characters is used instead.
	 */
	public static String signatureAppel(ILigne<?> ligne)
	{
		StringBuffer sb = new StringBuffer();
		String[] cols =
		{ "NirBene", "DateNaisBene", "RangNais", "DateReference" };
		for (String col : cols)
			sb.append(ligne.getValueString(col)).append("-");
		String dateReq = ligne.getValueString("DateRequete");
		dateReq = StringUtils.isEmpty(dateReq) ? StringUtils.lpad(ligne.getValueString("DateHeureRequeteADR"), 8, "0") : dateReq;
		sb.append(dateReq);
		return sb.toString();
	}

	/**
	 * Appends "00" to a support code, e.g. "2" becomes "200", which isPJADR accepts; an empty code
	 * gives "".
	 */
	public static String convertPJADR(String support)
	{
		return StringUtils.isEmpty(support) ? "" : support + "00";
	}

	public static boolean isPJADR(String codeInterne)
	{
		return StringUtils.equalsInArray(codeInterne, new String[] { "200", "500", "600", "700", "800" });
	}

	/**
	 * Checks the same codes in their form without the "00" suffix.
	 */
	public static boolean isPJADROff(String codeInterne)
	{
		return StringUtils.equalsInArray(codeInterne, new String[] { "2", "5", "6", "7", "8" });
	}

	/**
	 * True only when the group's IdentifiantOrganismeComplementaireGU equals the literal
	 * "75500025".
	 */
	public static boolean isAMEADR(GroupData gdAMC)
	{
		return "75500025".equals(gdAMC.getValueString("IdentifiantOrganismeComplementaireGU"));
	}

	public static boolean modif114()
	{
		return MyProperties.getPropertyTestAdri();
	}

	/**
	 * Keeps the last ASSU and the last BENE group by name, skipping null entries, and returns
	 * their byte forms with ASSU first; a group that is not found is left out, so the result holds
	 * zero to two entries.
	 */
	public static ArrayList<ByteArray> convertSelBene(ListGroupData gdAssubene)
	{
		ArrayList<ByteArray> selBene = new ArrayList<>();
		GroupData gdassu = null;
		GroupData gdbene = null;
		for (GroupData gd : gdAssubene)
		{
			if (gd != null)
			{
				if (gd.getGroupName().equals("ASSU"))
					gdassu = gd;
				else if (gd.getGroupName().equals("BENE"))
					gdbene = gd;
			}
		}
		if (gdassu != null)
			selBene.add(gdassu.convertToByteArray());
		if (gdbene != null)
			selBene.add(gdbene.convertToByteArray());
		return selBene;
	}
}
