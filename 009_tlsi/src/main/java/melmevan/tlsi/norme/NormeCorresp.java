/*
 * Loads three CSV-bound tables into memory and answers lookups against them. Sector codes map one
 * to one, while speciality codes and the set of professions are keyed by service and code
 * together. The add methods may be called more than once, and a later row with the same key
 * overwrites an earlier one. A lookup made before any load simply falls back.
 */
package melmevan.tlsi.norme;

import melmevan.exception.ExceptionMelmevan;
import melmevan.filemanager.csv.CSVFile;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Tables de correspondance des codes de la carte CPS vers ceux des services TLSI. Un code absent des tables est
 * rendu tel quel.
 */
public class NormeCorresp {
	private final Map<String, String> secteurs = new HashMap<String, String>();
	private final Map<String, String> specialites = new HashMap<String, String>();
	private final Set<String> attributsSpecialite = new HashSet<String>();

	public NormeCorresp() {
	}

	/**
	 * Both parts are trimmed and joined with "|", so service "S" with code " 01 " and with code
	 * "01" both give the key "S|01". A null service or code throws here.
	 */
	private static String cle(String service, String code) {
		return service.trim() + "|" + code.trim();
	}

	public void addListSA(CSVFile<SecteurActiviteCorresp> csv) throws ExceptionMelmevan {
		for (SecteurActiviteCorresp sa : csv.getData())
			secteurs.put(sa.secteurCPS.trim(), sa.secteurRPPS.trim());
	}

	public void addListSpe(CSVFile<SpecialiteCorresp> csv) throws ExceptionMelmevan {
		for (SpecialiteCorresp spe : csv.getData())
			specialites.put(cle(spe.service, spe.codeSpecialite), spe.codeSpecialiteAMO.trim());
	}

	public void addListAttrSpe(CSVFile<AttributSpecialite> csv) throws ExceptionMelmevan {
		for (AttributSpecialite attr : csv.getData())
			attributsSpecialite.add(cle(attr.service, attr.profession));
	}

	public String getSecteurActiviteRPPS(String secteur) {
		// A null sector looks up the key "", and when no row maps "" the null itself is returned.
		String rpps = secteurs.get(secteur == null ? "" : secteur.trim());
		return rpps == null ? secteur : rpps;
	}

	public String getAttributSpecialiteAMO(String service, String codeSpecialite) {
		String amo = specialites.get(cle(service, codeSpecialite == null ? "" : codeSpecialite));
		// On a miss the caller's untrimmed code comes back, so " 10 " is returned with its spaces.
		return amo == null ? codeSpecialite : amo;
	}

	public boolean isAttributSpecialite(String service, String profession) {
		return attributsSpecialite.contains(cle(service, profession == null ? "" : profession));
	}
}
