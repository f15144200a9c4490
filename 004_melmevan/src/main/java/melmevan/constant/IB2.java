/*
 * Names of the B2 file fields and of the B2 state table with its columns; EtatB2 gives the
 * one-letter state code through toString.
 */
package melmevan.constant;

/**
 * Champs du fichier B2 (lots encapsulés pour la transmission) et de ses états.
 */
public interface IB2 {

	String B2 = "B2";
	String B2_DATEFICHIER = "DateFichierB2";
	String B2_LONGUEURFICHIER = "LongueurFichierB2";
	String B2_NOMFICHIER = "NomFichierB2";
	String B2_REPERTOIRE = "RepertoireB2";

	/**
	 * The four file fields, in this fixed order.
	 */
	String[] BLOC_B2_FORMATER = { B2_DATEFICHIER, B2_LONGUEURFICHIER, B2_NOMFICHIER, B2_REPERTOIRE };

	String B2_ETAT = "B2_ETAT";
	String[] BLOC_B2_ETAT = { "fk_MESSAGE", "NbTransmissionB2", "DateTransmission", "EtatB2", "EtatLot" };

	enum EtatB2 {
		/**
		 * Each toString returns the code, for example ENVOYE gives "E"; UNSET gives the empty
		 * string.
		 */
		UNSET(""), CREE("C"), ENVOYE("E"), ACQUITE("A"), REJET("X");

		String etat;

		EtatB2(String etat) {
			this.etat = etat;
		}

		@Override
		public String toString() {
			return etat;
		}
	}
}
