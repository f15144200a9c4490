/*
 * Groups three families of validation error messages as enums, each tagged with an ErrorContexteID
 * id and returning its message text through IEnumState.getState. The completion family can also
 * map a plain error to its forced variant through valeurForcage.
 */
package melmevan.constant.error;

import melmevan.error.annotation.ErrorContexteID;
import melmevan.util.IEnumState;

/**
 * Classes de description d'erreur de validation
 */
public class ICSVErrorConstant {

    /**
     * Message texts carry %{...} placeholders such as champ.libelle; getState returns them as
     * written, and nothing in this enum fills them in.
     */
    @ErrorContexteID(id = "COMPLETION")
    public static enum _COMPLETION_ERROR implements IEnumState {
        INVALIDE("%{champ.libelle} invalide"),
        INCOMPATIBLE("%{champ.libelle} %{compatibilite}"),
        FORCAGE_INVALIDE("%{champ.libelle} invalide => mais peut etre forcé"),
        FORCAGE_INCOMPATIBLE("%{champ.libelle} %{compatibilite} => mais peut etre forcé"),
        SELECTION_INCONNUE("%{champ.libelle} inconnu ou non sélectionné"),
        ;
        /**
         * Starts as an empty string, and the constructor overwrites it for every constant.
         */
        String msg = "";

        _COMPLETION_ERROR(String msg) {
            this.msg = msg;
        }

        @Override
        public String getState() {
            return msg;
        }

        /**
         * Maps INVALIDE to FORCAGE_INVALIDE and INCOMPATIBLE to FORCAGE_INCOMPATIBLE. Every other
         * constant, the forced ones included, returns itself, so calling it twice gives the same
         * result as calling it once.
         */
        public _COMPLETION_ERROR valeurForcage() {
            switch (this) {
                case INVALIDE:
                    return FORCAGE_INVALIDE;
                case INCOMPATIBLE:
                    return FORCAGE_INCOMPATIBLE;
            }
            return this;
        }
    }

    @ErrorContexteID(id = "DATEVALUE")
    public static enum _DATE_ERROR implements IEnumState {
        FORMAT_INCORRECT("Validation du format de la date "),
        DATE_INCOMPLETE("Date incomplète"),
        AUCUNE_SELECTION("Date non saisie"),
        ;

        _DATE_ERROR(String msg) {
            this.msg = msg;
        }

        /**
         * Field initialisers run before the constructor body wherever they appear in the source,
         * so the value the constructor assigns is the one kept.
         */
        String msg = "";

        @Override
        public String getState() {
            return msg;
        }
    }

    @ErrorContexteID(id = "VALUE")
    public static enum _VALUE_ERROR implements IEnumState {
        SELECTION_INCONNUE("Sélection Inconnue"),
        AUCUNE_SELECTION("pas de sélection"),
        CHAMP_VIDE("Information vide"),
        CHAMP_INCOMPLET("Champ incomplet"),
        CHAMP_TROP_LONG("Champ trop long"),
        CHAMP_TROP_COURT("Champ trop court"),
        FORMAT_INCORRECT("Champ incorrect"),
        ;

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
