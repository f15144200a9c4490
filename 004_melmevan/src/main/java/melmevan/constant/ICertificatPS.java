/*
 * Holds a certificate record's key names, the ordered header array ENTETE_CERTIFICAT and two
 * status values, all static members of a class rather than an interface.
 */
package melmevan.constant;

public class ICertificatPS {

    public static final String CERTPS_IDLABO = "IDLabo";
    public static final String CERTPS_NUMIDFACTPS = "NumIDFactPS";
    public static final String CERTPS_IDENTIFIANTPS = "IdentifiantPS";
    public static final String CERTPS_DATE_EXTRACTION = "DateExtraction";
    public static final String CERTPS_DATE_DEBUT = "DateDebut";
    public static final String CERTPS_DATE_FIN = "DateFin";
    public static final String CERTPS_TYPE = "TypeCertificat";
    public static final String CERTPS_EMETTEUR = "Emetteur";
    public static final String CERTPS_NUMERO = "NumeroCertificat";
    public static final String CERTPS_NOMEXERCICE = "NomExercice";
    public static final String CERTPS_NOMFICHIER = "NomFichier";
    public static final String CERTPS_STATUT = "Statut";
    public static final String CERTPS_LISTE_ERR = "ListeErreurs";
    public static final String CERTPS_ERR_MESSAGE = "Message";
    /**
     * Not final, so the array reference itself can be reassigned; it holds 14 keys, with DateDebut
     * and DateFin placed after NomExercice rather than in declaration order.
     */
    public static String ENTETE_CERTIFICAT[] = {CERTPS_IDLABO, CERTPS_NUMIDFACTPS, CERTPS_IDENTIFIANTPS, CERTPS_DATE_EXTRACTION,
        CERTPS_TYPE, CERTPS_EMETTEUR, CERTPS_NUMERO,
        CERTPS_NOMEXERCICE, CERTPS_DATE_DEBUT, CERTPS_DATE_FIN,
        CERTPS_NOMFICHIER, CERTPS_STATUT, CERTPS_LISTE_ERR,
        CERTPS_ERR_MESSAGE
    };
    /**
     * "OK" and "ERROR" are the two status texts declared next to the Statut key.
     */
    public static final String CERTPS_STATUT_OK = "OK";
    public static final String CERTPS_STATUT_ERROR = "ERROR";
}
