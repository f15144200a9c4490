/*
 * Groups the error enums of the CSV checks; each is tagged by @ErrorContexteID with one context id
 * from ICSVErrorContexte and returns its message text through IEnumState.getState(). The
 * completion messages hold %{...} placeholders such as the field label, while the date and value
 * messages are plain text.
 */
package melmevan.constant.error;

import melmevan.error.annotation.ErrorContexteID;
import melmevan.util.IEnumState;

public class ICSVErrorConstant {

	@ErrorContexteID(id = ICSVErrorContexte.ERROR_CONTEXT_COMPLETION)
	public enum _COMPLETION_ERROR implements IEnumState {
		INVALIDE("%{champ.libelle} invalide"),
		INCOMPATIBLE("%{champ.libelle} %{compatibilite}"),
		/**
		 * The FORCAGE_ entries repeat the text of their base entry and add a note that the value
		 * may be forced; valeurForcage is the way to reach them.
		 */
		FORCAGE_INVALIDE("%{champ.libelle} invalide => mais peut etre forcé"),
		FORCAGE_INCOMPATIBLE("%{champ.libelle} %{compatibilite} => mais peut etre forcé"),
		SELECTION_INCONNUE("%{champ.libelle} inconnu ou non sélectionné"), ;

		String msg = "";

		_COMPLETION_ERROR(String msg) {
			this.msg = msg;
		}

		public String getState() {
			return msg;
		}

		/*
		 * Variante forçable de l'erreur, ou l'erreur elle-même si elle n'en a pas
		 */
		public _COMPLETION_ERROR valeurForcage() {
			// Only INVALIDE and INCOMPATIBLE have a forced variant, so INVALIDE gives
			// FORCAGE_INVALIDE while SELECTION_INCONNUE, or FORCAGE_INVALIDE itself, comes back
			// unchanged and a second call changes nothing.
			switch (this) {
			case INVALIDE:
				return FORCAGE_INVALIDE;

			case INCOMPATIBLE:
				return FORCAGE_INCOMPATIBLE;

			default:
				return this;
			}
		}
	}

	@ErrorContexteID(id = ICSVErrorContexte.ERROR_CONTEXT_DATEVALUE)
	public enum _DATE_ERROR implements IEnumState {
		FORMAT_INCORRECT("Validation du format de la date "),
		DATE_INCOMPLETE("Date incomplète"),
		AUCUNE_SELECTION("Date non saisie"), ;

		_DATE_ERROR(String msg) {
			this.msg = msg;
		}

		String msg = "";

		@Override
		public String getState() {
			return msg;
		}
	}

	/**
	 * Generic field errors; SELECTION_INCONNUE and AUCUNE_SELECTION share names with entries of
	 * the other enums but are distinct constants with their own texts.
	 */
	@ErrorContexteID(id = ICSVErrorContexte.ERROR_CONTEXT_VALUE)
	public enum _VALUE_ERROR implements IEnumState {
		SELECTION_INCONNUE("Sélection Inconnue"),
		AUCUNE_SELECTION("pas de sélection"),
		CHAMP_VIDE("Information vide"),
		CHAMP_INCOMPLET("Champ incomplet"),
		CHAMP_TROP_LONG("Champ trop long"),
		CHAMP_TROP_COURT("Champ trop court"),
		FORMAT_INCORRECT("Champ incorrect"), ;

		_VALUE_ERROR(String msg) {
			this.msg = msg;
		}

		String msg = "";

		@Override
		public String getState() {
			return msg;
		}
	}
}
