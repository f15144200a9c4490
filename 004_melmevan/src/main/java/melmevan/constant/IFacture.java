/*
 * Names of the FSE_DRE invoice fields and of its state table, with enums for the invoice states
 * and for the counters that can be forced.
 */
package melmevan.constant;

/**
 * Champs de la facture (FSE_DRE) et de ses états.
 */
public interface IFacture {

	String FSE_DRE = "FSE_DRE";
	String FACTURE_DATEFACTURATION = "DateFacturation";
	String FACTURE_CRL = "CRL";
	String FACTURE_LONGUEURCRL = "LongueurCRL";
	String FACTURE_LONGUEURFICHIER = "LongueurFichier";
	String FACTURE_NOMFICHIER = "NomFichier";
	String FACTURE_REPERTOIRE = "Repertoire";

	/**
	 * The six file fields, in this fixed order.
	 */
	String[] BLOC_FACTURES_FORMATER = { FACTURE_DATEFACTURATION, FACTURE_CRL, FACTURE_LONGUEURCRL, FACTURE_LONGUEURFICHIER,
			FACTURE_NOMFICHIER, FACTURE_REPERTOIRE };

	String FSE_DRE_ETAT = "FSE_DRE_ETAT";
	String[] BLOC_FSE_DRE_ETAT = { "fk_LOT", "NbTransmission", "EtatFacture" };

	/**
	 * Compteurs que Facture^ForcerCompteurFacture peut forcer (paramètre TypeCount).
	 */
	enum PROP_COUNT {
		/**
		 * The code is read through getCountBase, not toString, so toString still returns the
		 * constant name, for example "FSE" and not "F".
		 */
		FSE("F"), DRE("D");

		String count;

		PROP_COUNT(String count) {
			this.count = count;
		}

		public String getCountBase() {
			return count;
		}
	}

	enum EtatFacture {
		/**
		 * toString gives the one-letter code, for example LOT gives "L"; UNSET gives "".
		 */
		UNSET(""), SECURISE("S"), LOT("L"), ACQUITE("A"), REJET("X");

		String etat;

		EtatFacture(String etat) {
			this.etat = etat;
		}

		@Override
		public String toString() {
			return etat;
		}
	}
}
