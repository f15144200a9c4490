/*
 * Input-error enums, each tied by @ErrorContexteID to an error context, with getState returning
 * the message shown.
 */
package melmevan.constant.error;

import melmevan.error.annotation.ErrorContexteID;
import melmevan.util.IEnumState;

/**
 * Classes de description d'erreur de saisie
 */
public class ICSVErrorSaisie {

    /**
     * The annotation links this enum to the ZONEDATE context; getState returns the text given to
     * the constant.
     */
    @ErrorContexteID(id = ICSVErrorContexte.ERROR_SAISIE_ZONEDATE)
    public static enum _ZONE_DATE_ERROR implements IEnumState {
        FORMAT_INCORRECT("Date incorrecte (JJ MM AAAA)"),
        ;

        String msg = "";

        _ZONE_DATE_ERROR(String msg) {
            this.msg = msg;
        }

        @Override
        public String getState() {
            return msg;
        }
    }
}
