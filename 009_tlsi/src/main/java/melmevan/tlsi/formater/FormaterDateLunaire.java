package melmevan.tlsi.formater;

/**
 * Date de naissance de la carte Vitale (aaaammjj, suivie ou non de 0000) écrite aaaa-mm-jj. Une date "lunaire" peut
 * porter un jour ou un mois impossible (00, 31 février...) : elle est recopiée telle quelle, sans contrôle.
 */
public class FormaterDateLunaire {

	public FormaterDateLunaire() {
	}

	/**
	 * @return la date aaaa-mm-jj, ou dateNai inchangée si elle n'a pas au moins 8 caractères
	 */
	public String conversionToString(String dateNai) {
		if (dateNai == null || dateNai.length() < 8)
			return dateNai;
		return dateNai.substring(0, 4) + "-" + dateNai.substring(4, 6) + "-" + dateNai.substring(6, 8);
	}
}
