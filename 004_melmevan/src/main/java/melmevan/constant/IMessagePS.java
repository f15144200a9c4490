/*
 * Names of the message table, its read-flag table and its attached-files table, each with its
 * column array, plus enums whose toString returns the stored one-letter code. MULT_FICH chooses
 * which attached part is read.
 */
package melmevan.constant;

/**
 * Champs des messages de la messagerie du professionnel et de leurs fichiers joints.
 */
public interface IMessagePS {

	String MESSAGE = "MESSAGE";
	String[] BLOC_MESSAGE = { "Expediteur", "Destinataire", "EtatMessage", "Sujet", "DateMessage", "NomFichierMessage",
			"RepertoireMessage", "ContentDescription" };

	String MESSAGE_TOPLECTURE = "MESSAGE_TOPLECTURE";
	String[] BLOC_MESSAGE_TOPLECTURE = { "TopLecture" };

	String MESSAGE_FICH_ASSOC = "MESSAGE_FICH_ASSOC";
	String[] BLOC_MESSAGE_FICH_ASSOC = { "TypeFichierAssoc", "EtatFichierAssoc", "PartieFichierAssoc", "NomFichierAssoc",
			"RepertoireFichierAssoc" };

	enum EtatMessage {
		NOUVEAU("N"), ENVOYE("E"), RECU("R"), LU("L");

		String etat;

		EtatMessage(String etat) {
			this.etat = etat;
		}

		@Override
		public String toString() {
			return etat;
		}
	}

	/**
	 * Partie du message lue (paramètre Partie) : un fichier joint précis ou tous.
	 */
	enum MULT_FICH {
		/**
		 * UNIQUE gives "1" and TOUS gives "%".
		 */
		UNIQUE("1"), TOUS("%");

		String partie;

		MULT_FICH(String partie) {
			this.partie = partie;
		}

		@Override
		public String toString() {
			return partie;
		}
	}

	enum TYPE_FICH_ASSOCIE {
		/**
		 * LOT is "L", B2 is "B", ARL is "A" and RSP is "R".
		 */
		LOT("L"), B2("B"), ARL("A"), RSP("R");

		String type;

		TYPE_FICH_ASSOCIE(String type) {
			this.type = type;
		}

		@Override
		public String toString() {
			return type;
		}
	}

	enum ETAT_FICH_ASSOCIE {
		/**
		 * An attached file goes from A to T when processed, or to X on error.
		 */
		A_TRAITER("A"), TRAITE("T"), ERREUR("X");

		String etat;

		ETAT_FICH_ASSOCIE(String etat) {
			this.etat = etat;
		}

		@Override
		public String toString() {
			return etat;
		}
	}
}
