/*
 * Collects segment names as string constants; interface fields are implicitly public, static and
 * final, so every class sees the same values. Each value in the list is distinct, so a value
 * points back to exactly one constant. Several constants carry a name that differs from their
 * string, so code matching incoming text must use the value, not the constant's name.
 */
package melmevan.communication;

public interface ISegmentName
{

    final static String LECPS = "LECPS";

    final static String LECVITA = "LECVITA";

    final static String MAJDATE = "MAJDATE";

    final static String LECDATE = "LECDATE";

    /**
     * The value is CONFIG, not SSVCONFIG.
     */
    final static String SSVCONFIG = "CONFIG";
    
    final static String CHARGERAPPLI= "CHARGERAPPLI";
    
    final static String TESTCRYPTOLIB= "TESTCRYPTOLIB";
    
    /**
     * The value is VERSION, distinct from LECVERSION below.
     */
    final static String VERSION_LECTEUR = "VERSION";

    final static String SYSPROP = "SYSPROP";

    final static String LECCRYPTOLIB = "LECCRYPTOLIB";

    final static String LECVERSION = "LECVERSION";

    final static String LISLEC = "LISLEC";


    final static String RECLEC = "RECLEC";

    final static String SESSION = "SESSION";

    final static String OPENSESS = "OPENSESS";

    final static String CLOSESS = "CLOSESS";

    final static String REQUETE = "REQUETE";

    final static String FONCTION = "FONCTION";

    final static String LISTE = "LISTE";

    final static String FSE = "FSE";

    final static String FSESEC = "FSESEC";
    
    final static String STSASSIST = "STSASSIST";
    
    final static String STSTARIF = "STSTARIF";
    
    /**
     * The value is the shorter STSVER.
     */
    final static String STSVERSION = "STSVER";
    
    /**
     * LOT, B2 and ARL below are short values, distinct from LOTB2 and TRAITLOTB2.
     */
    final static String FORMATER_LOT = "LOT";

    final static String TRAIT_LOT_B2 = "TRAITLOTB2";

    final static String LOT_B2 = "LOTB2";

    final static String FORMATER_B2 = "B2";

    final static String TRAD_ARL = "ARL";

    final static String LECMESS = "LECMESS";

    final static String SUPPRMESS = "SUPPRMESS";

    final static String BORDEREAU = "BDR";

    final static String IFACT = "IFACT";

    /**
     * Both return segments use short values: RETFSE here and RETIFACT below.
     */
    final static String RETOURFACTURE = "RETFSE";

    final static String RETOUREDITION = "RETIFACT";

    final static String ASSERTIONPS = "ASSERTIONPS";

    final static String ASSERTIONVITA = "ASSERTIONVITA";

    final static String CHECKCERT = "CHECKCERT";

    final static String LECCERT = "LECCERT";

    /**
     * The value CERTPS differs from the constant name, as does RETASSERT below.
     */
    final static String RETOURCERT = "CERTPS";

    final static String RETOURASSERTION = "RETASSERT";

    final static String LECADR = "LECADR";

    final static String LECINS = "LECINS";

    final static String VERINS = "VERINS";

    final static String LECINSVITA = "LECINSVITA";

    /**
     * The SCOR_ prefix appears in the constant names only, not in any of their values.
     */
    final static String SCOR_PREPARER_PJ = "PREPPJ";

    final static String SCOR_DOSS_PJ = "DOSSPJ";

    final static String SCOR_FICHPJ = "FICHPJ";

    final static String SCOR_FSE_PJ = "FSEPJ";
    /**
     * FICHPJRECONSTITUE is a separate value from FICHPJ above, just as LOTPJRECONSTITUE is from
     * LOTPJ.
     */
    final static String SCOR_FICHPJ_ARECONST = "FICHPJRECONSTITUE";

    final static String SCOR_RETOURPJ = "RETDOSSPJ";

    final static String SCOR_PREPARER_LOT_PJ = "PREPLOTPJ";

    final static String SCOR_RETOURLOTPJ = "RETLOTPJ";

    final static String SCOR_TRAIT_LOT_PJ = "TRAITLOTPJ";

    final static String SCOR_LOT_PJ = "LOTPJ";
    final static String SCOR_LOTPJRECONSTITUE = "LOTPJRECONSTITUE";
    final static String SCOR_LOTFSE= "LOTFSE";

    /**
     * The archive and print constants use CDROM values, ARCHCDROM and ICDROM with their RET forms.
     */
    final static String SCOR_ARCHIVER_LOT_PJ = "ARCHCDROM";

    final static String SCOR_RETOUR_ARCHIVE_LOTPJ = "RETARCHCDROM";

    final static String SCOR_IMPR_CDROM = "ICDROM";

    final static String SCOR_RETOUR_IMPR_CDROM = "RETICDROM";

    final static String SCOR_INFOPS = "INFOPS";

    final static String SCOR_CDROM = "CDROM";

    final static String RETOURTRACE = "INFOTRACE";

    final static String MAJCERT = "MAJCERT";

    /**
     * The value is CERT, with CERTPS and CERTORG as separate values.
     */
    final static String CERTINPUT = "CERT";

    final static String RETOURCERTORG = "CERTORG";

    final static String RECHCERT = "RECHCERT";

    final static String RECHTRACE = "RECHTRACE";

    final static String FICHTRACE = "FICHTRACE";

    final static String RETOURRECHTRACE = "RETRECHTRACE";

    /**
     * The value is INFORESULTAT, distinct from INFOTRACE.
     */
    final static String RETOURRESULTAT = "INFORESULTAT";

}
