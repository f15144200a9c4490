/*
 * Shared property keys used to read client, trace, result and diagnostic settings. The int
 * constants within each group are distinct powers of two, so they combine as bit flags: SHOW_TRACE
 * | SHOW_DIAG is 5, and each flag can be tested with &.
 */
package melmevan.client.constante;

public interface ISelectionProperties {
	String DESCRIPTION = "description";
	String PACKAGE_ADR = "package.adr";
	String CLIENT_INI = "clientini";
	
	String DIAGNOSTIC_CMD = "cmd";
	String DIAGNOSTIC_ASK_CODE_PIN = "askcodepin";

	String FOLDER_TRACE = "folder.trace";
	String DESTINATAIRE = "mail.destinataire";
	String FICHIER_TRACE = "fichier.trace";
	String RAPPORT_TRACE = "trace";
	String RAPPORT_RESULTAT = "resultat";
	String RAPPORT_CACHE = "cache";
	int CLEAR_CACHE = 1, SAVE_CACHE = 2;
    String FICHIER_RESULTAT = "fichier.resultat";
    String FOLDER_RESULTAT = "folder.resultat";

    String FOLDER_DIAGNOSTIC = "folder";
	String DIAGNOSTIC_NOTIFY = "notify";
	String DIAGNOSTIC_MESSAGES = "messages";
	String DIAGNOSTIC_ACTIONS = "actions";
	String DIAGNOSTIC_ERROR_MASK = "mask";
	String DIAGNOSTIC_DOWNLOAD_CRL = "crl";
	int SHOW_TRACE = 1, SHOW_GROUP = 2, SHOW_DIAG = 4;

        String NUMERO_LECTEUR = "numeroLecteur";
        String ADRESSE_IP = "adress";

	/**
	 * Levels run from ABORT at 1 up to OK at 4. getPropName gives the lowercase constant name,
	 * such as "skipped".
	 */
	public enum StatusDiag {
		OK(4), SKIPPED(3), ERROR(2), ABORT(1);
		public String getPropName() {
			return this.name().toLowerCase();
		}

		int level;

		StatusDiag(int level) {
			this.level = level;
		}
		public int getLevel() {
			return level;
		}
	}
}
