package melmevan.util;

import melmevan.constant.IADR;
import melmevan.constant.IPS;
import melmevan.constant.ISelAMC;
import melmevan.exception.ExceptionMelmevan;
import melmevan.filemanager.log.info.LogInfo;
import melmevan.service.IDefinitionBlock;
import melmevan.service.ServiceManager;
import melmevan.structure.DefinitionBlocExt;
import melmevan.table.ILigne;
import melmevan.table.ITable;
import melmevan.table.util.FEnum;
import melmevan.table.util.FormatLigne;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * @title melmevan.util.SSVUtil.java
 * @brief This class transform a flux to an array of tuple
 */
public class SSVUtil {

	/**
	 * Le format SSV NOM Prénom: NomPS PrenomPS
	 */
	public static final FormatLigne FPS = new FormatLigne("Nom du professionnel ").addRef("NomPS")
			.addRef("PrenomPS");

	/**
	 * Le format SSV NISIT1: Numéro de Facturation: NumIDFactPS
	 */
	public static final FormatLigne FSIT1 = new FormatLigne("Numéro de Facturation")
			.addRef("NumIDFactPS");
	/**
	 * Le format SSV NISIT2: Raison Sociale: RaisonSocialeStructure
	 */
	public static final FormatLigne FSIT2 = new FormatLigne("Raison Sociale")
			.addRef("RaisonSocialeStructure");
	/**
	 * Le format SSV Assuré: NomUsuelBene PrenomBene : NIR CleNIR
	 */
	public static final FormatLigne FASSU = new FormatLigne("Assuré :").addRef("NomUsuelBene")
			.addRef("PrenomBene").addRef("NIR").addRef("CleNIR");

	/**
	 * Le format SSV Bénéficiaire: NomUsuelBene
	 */
	public static final FormatLigne FBENENOMUSUEL = new FormatLigne("Nom Bénéficiaire")
			.addRef("NomUsuelBene");
	/**
	 * Le format SSV Bénéficiaire: NomFamilleBene
	 */
	public static final FormatLigne FBENENOMFAMILLE = new FormatLigne("Nom Famille")
			.addRef("NomFamilleBene");
	/**
	 * Le format SSV Bénéficiaire: PrenomBene
	 */
	public static final FormatLigne FBENEPRENOM2 = new FormatLigne("Prénom Bénéficiaire")
			.addRef("PrenomBene");
	/**
	 * Le format SSV Bénéficiaire: DateNaissBene
	 */
	public static final FormatLigne FBENEDATE2 = new FormatLigne("Date Naiss.").addRef("DateNaissBene",
			FEnum.dateJJsMMsAAAA);

	/**
	 * Single-line format combining usual name, family name, first name and birth date; unlike
	 * FBENEDATE, DateNaissBene is added here without FEnum.dateJJsMMsAAAA.
	 */
	public static final IFormat FBENE = new FormatLigne("Bénéficiaire").addRef("NomUsuelBene")
			.addRef("NomFamilleBene").addRef("PrenomBene").addRef("DateNaissBene");
	/**
	 * Le format SSV Bénéficiaire: NomUsuelBene NomFamilleBene
	 */
	public static final FormatLigne FBENENOM = new FormatLigne("Nom du Bénéficiaire")
			.addRef("NomUsuelBene").addRef("NomFamilleBene");
	/**
	 * Le format SSV Bénéficiaire: PrenomBene
	 */
	public static final FormatLigne FBENEPRENOM = new FormatLigne("Prénom du Bénéficiaire")
			.addRef("PrenomBene");
	/**
	 * Le format SSV Bénéficiaire: DateNaissBene
	 */
	public static final FormatLigne FBENEDATE = new FormatLigne("Date de Naissance")
			.addRef("DateNaissBene", FEnum.dateJJsMMsAAAA);

	protected IDefinitionBlock definitionBlockService = null;

	public SSVUtil() {
		super();
		// The block definition service is looked up once here and shared by every conversion,
		// lookup and find call.
		this.definitionBlockService = ServiceManager.getInstance().get(IDefinitionBlock.class);
	}

	/**
	 * This function convert a ByteArray to a tuple Group-element
	 * 
	 * @param lst
	 * @return
	 * @throws ExceptionMelmevan
	 */
	public ListGroupData conversion(List<ByteArray> lst) throws ExceptionMelmevan {
		ListGroupData lstgroup = new ListGroupData();
		if (lst != null) {
			for (ByteArray byteArray : lst) {
				// Remote log records never become groups; their content is handed to setLogInfo
				// instead.
				if (!LogInfo.isRemoteLog(byteArray)) {
					lstgroup.add(createGroup(byteArray));
				} else {
					lstgroup.setLogInfo(LogInfo.remoteLog(byteArray));
				}
			}
			return lstgroup;
		}
		// A null list gives an empty ListGroupData, never null.
		return lstgroup;
	}

	/**
	 * This function convert a ByteArray to a tuple Group-element
	 * 
	 * @param lst
	 * @param lstSkip
	 * @return
	 * @throws ExceptionMelmevan
	 */
	public ListGroupData conversion(List<ByteArray> lst, ByteArray... lstSkip) throws ExceptionMelmevan {
		ListGroupData lstgroup = new ListGroupData();
		if (lst != null) {
			for (ByteArray byteArray : lst) {
				boolean log = true;
				// A record starting with any skip prefix is dropped before the remote log check,
				// so skipped log records are lost too. With no prefixes this behaves like
				// conversion(List).
				for (ByteArray skip : lstSkip) {
					if (byteArray.startWith(skip)) {
						log = false;
						break;
					}
				}
				if (log) {
					if (!LogInfo.isRemoteLog(byteArray)) {
						lstgroup.add(createGroup(byteArray));
					} else {
						lstgroup.setLogInfo(LogInfo.remoteLog(byteArray));
					}
				}
			}
			return lstgroup;
		}
		return lstgroup;
	}

	/**
	 * This function convert Trace to a tuple Group-element
	 * 
	 * @param lst
	 * @return
	 * @throws ExceptionMelmevan
	 */
	public ListGroupData conversionTrace(List<ByteArray> lst) throws ExceptionMelmevan {
		// Trace conversion drops records that start with IADR.ADRTRACE or
		// ISelAMC.RECHAMC_INFORESULTAT.
		return conversion(lst, IADR.ADRTRACE, ISelAMC.RECHAMC_INFORESULTAT);
	}

	/**
	 * This function convert a ByteArray to a tuple Group-element
	 * 
	 * @param byteArray
	 * @return
	 * @throws ExceptionMelmevan
	 */
	public GroupData createGroup(ByteArray byteArray) throws ExceptionMelmevan {
		// Field 0 is the group name; the rest are values in definition order.
		ByteArray[] lst = byteArray.split((byte) '|');
		int id = 0;
		String s = lst[0].convertToString();
		try {
			// An unknown name or a failing lookup leaves id at 0, which setText treats as a group
			// without definitions.
			id = definitionBlockService.getBlock(s);
		} catch (Exception e) {
		}
		return setText(id, lst);
	}

	/**
	 * Fills a group from its fields; a field with sub-fields is followed by
	 * its repeated occurrences, which are read before the next field.
	 */
	public GroupData setText(int groupid, ByteArray[] lst) throws ExceptionMelmevan {
		List<DefinitionBlocExt> lstDefBloc = null;
		// With groupid 0 the definition list stays null, so createItem prints a stack trace and
		// drops every field.
		if (groupid != 0) {
			lstDefBloc = definitionBlockService.lireCSV(groupid);
		}
		GroupData groupSSV = new GroupData(groupid, lst[0].convertToString(), lstDefBloc);
		int size = lst.length;
		// i walks the split fields from 1; j walks the definitions from 0.
		int i = 1;
		int j = 0;
		while (i < size) {
			createItem(groupSSV, lst[i], j, lstDefBloc, -1);
			if (lstDefBloc != null) {
				try {
					// Example: definition 0 has 2 sub-fields and 3 occurrences. Fields 2 to 7 map
					// to definitions 1,2,1,2,1,2 with k = 0,0,1,1,2,2, and the next field (i = 8)
					// maps to definition 3.
					int nbSubField = lstDefBloc.get(j).getNbSubField();
					if (nbSubField > 0) {
						int nbOccurence = lstDefBloc.get(j).getNbOccurence();
						for (int k = 0; k < nbOccurence; k++) {
							for (int l = 0; l < nbSubField; l++) {
								i++;
								if (i < size) {
									createItem(groupSSV, lst[i], j + l + 1, lstDefBloc, k);
								} else {
									// A record that ends inside the occurrences returns the fields
									// read so far.
									return groupSSV;
								}
							}
						}
					}
					// Skips the sub-field definitions just consumed. If get(j) throws, this is
					// skipped and the next field takes definition j+1.
					j += nbSubField;
				} catch (Exception pE) {
				}
			}
			i++;
			j++;
		}
		return groupSSV;
	}

	private void createItem(GroupData groupSSV, ByteArray byteArray, int id, List<DefinitionBlocExt> lstDefBloc,
			int occ) {
		DefinitionBlocExt x = null;
		try {
			// An index past the definitions prints a stack trace and ignores the field instead of
			// failing the group.
			x = lstDefBloc.get(id);
		} catch (Exception pE) {
			pE.printStackTrace();
			return;
		}
		if (x == null) {
			throw new NullPointerException("Group \"" + id + "\" inconnu");
		} else {
			// The value is keyed by the definition's id, not by its position.
			groupSSV.add(x.getId(), byteArray.convertToString());
		}
	}

	/**
	 * This function convert a tuple Group-element to an array of tupe
	 * 
	 * @param table
	 * @return
	 */
	public List<GroupData> extract(ITable<?> table) {
		ArrayList<GroupData> lst = new ArrayList<GroupData>();
		// Each line is mapped positionally: cell i goes to definition i-1, with no sub-field
		// expansion. Lines with an unknown first cell are skipped. More cells than definitions
		// throws out of this method.
		for (Iterator iterator = table.iterator(); iterator.hasNext();) {
			ILigne<?> ligne = (ILigne<?>) iterator.next();
			String str = ligne.getValueString(0);
			List<DefinitionBlocExt> lstDefBloc = null;
			int id = 0;
			try {
				id = definitionBlockService.getBlock(str);
				if (id != 0) {
					lstDefBloc = definitionBlockService.lireCSV(id);
				}
			} catch (Exception e) {
			}
			if (lstDefBloc != null) {
				GroupData groupSSV = new GroupData(id, str, lstDefBloc);
				for (int i = 1; i < ligne.getSize(); i++) {
					groupSSV.add(lstDefBloc.get(i - 1).getId(), ligne.getValueString(i));
				}
				lst.add(groupSSV);
			}

		}
		return lst;
	}

	public ArrayList<GroupData> extract(List<String> table) {
		ArrayList<GroupData> lst = new ArrayList<GroupData>();
		for (String ligne : table) {
			// The limit -1 keeps trailing empty fields: "A|x||" gives 4 parts, so positions stay
			// aligned with the definitions.
			String[] lignes = ligne.split("\\|", -1);
			String str = lignes[0];
			List<DefinitionBlocExt> lstDefBloc = null;
			int id = 0;
			try {
				id = definitionBlockService.getBlock(str);
				if (id != 0) {
					lstDefBloc = definitionBlockService.lireCSV(id);
				}
			} catch (Exception e) {
			}
			if (lstDefBloc != null) {
				GroupData groupSSV = new GroupData(id, str, lstDefBloc);
				for (int i = 1; i < lignes.length; i++) {
					groupSSV.add(lstDefBloc.get(i - 1).getId(), lignes[i]);
				}
				lst.add(groupSSV);
			}

		}
		return lst;
	}

	public GroupData find(List<GroupData> lstgd, int num) {
		for (Iterator iterator = lstgd.iterator(); iterator.hasNext();) {
			GroupData gd = (GroupData) iterator.next();
			// The group number is derived again from each name; the first match is returned, or
			// null.
			int numgroupe = definitionBlockService.getBlock(gd.getGroupName());
			if (numgroupe == num) {
				return gd;
			}
		}
		return null;
	}

	/**
	 * Controle la validité du [numIdFact] de la carte SESAM VITALE (essai ou non)
	 * 
	 * @param numFact
	 * @return
	 */
	public static boolean isCarteTest(String numFact) {
		// Matches by prefix. A null numFact throws once the list has an entry.
		for (int p = 0; p < IPS.listeNumIdFactTest.length; p++) {
			if (numFact.startsWith(IPS.listeNumIdFactTest[p])) {
				return true;
			}
		}
		return false;
	}
}
