/*
 * Lists identifier strings formed from a pk_ or fk_ prefix and an upper-case name, shared as
 * constants so callers spell them the same way. Related pairs such as PK_LOT and FK_LOT differ
 * only in prefix. The interface has no methods, and its fields are implicitly public static final.
 */
package melmevan.constant;

public interface IDbTable {
    
    public static final String PK_FONCTPS = "pk_FONCTPS";
    public static final String PK_CODE_NABM = "pk_CODE_NABM";
    public static final String PK_CODE_PRESTATION = "pk_CODE_PRESTATION";
    public static final String PK_GROUPEFONCT = "pk_GROUPE_FONCT";
    /**
     * Holds the same string as PK_TARIF_AMO below, so the two constants are interchangeable
     * wherever the value is compared.
     */
    public static final String PK_MAJO_RB_AMO = "pk_TARIF_AMO";
    public static final String PK_ACTES = "pk_ACTES";
    public static final String PK_TARIF_AMO = "pk_TARIF_AMO";
    public static final String PK_VAR_CONFIG = "pk_VAR_CONFIG";
    public static final String PK_VAR_SYS = "pk_VAR_SYS";

    public static final String PK_CONVENTION = "pk_CONVENTION";
    /**
     * PK_BENE and FK_BENE form a pair; FK_ASSU below has no pk_ partner here.
     */
    public static final String PK_BENE = "pk_BENE";
    public static final String FK_BENE = "fk_BENE";
    public static final String PK_MUT_AMC = "pk_MUT_AMC";
    public static final String PK_AMO = "pk_AMO";
    public static final String PK_IDLABO = "pk_IDLABO";

    public static final String FK_ASSU = "fk_ASSU";
    public static final String FK_CODE_PRESTATION = "fk_CODE_PRESTATION";
    public static final String FK_FONCTPS = "fk_FONCTPS";
    public static final String FK_ACTES = "fk_ACTES";
    /**
     * PK_FSE_DRE and FK_FSE_DRE form a pair, as do the LOT, B2 and MESSAGE names that follow.
     */
    public static final String PK_FSE_DRE = "pk_FSE_DRE";
    public static final String FK_FSE_DRE = "fk_FSE_DRE";
    
    public static final String PK_LOT = "pk_LOT";
    public static final String FK_LOT = "fk_LOT";
    
    public static final String PK_B2 = "pk_B2";
    public static final String FK_B2= "fk_B2";
    public static final String PK_MESSAGE = "pk_MESSAGE";
    public static final String FK_MESSAGE= "fk_MESSAGE";
    public static final String PK_MESSAGE_FICH_ASSOC = "pk_MESSAGE_FICH_ASSOC";
    public static final String FK_MESSAGE_FICH_ASSOC= "fk_MESSAGE_FICH_ASSOC";
    
    /**
     * Has no fk_ partner in this interface, unlike the lot and message names.
     */
    public static final String PK_DOSSIER_REQ_ADR = "pk_DOSSIER_REQ_ADR";
}
