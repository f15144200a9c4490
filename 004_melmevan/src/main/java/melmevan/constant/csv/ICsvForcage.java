/*
 * Declares plain string constants under a CSV_FORCAGE_ prefix. The values carry no csv: kind and
 * the interface has no parent, so implementing it adds only these names. Several values differ
 * from their identifiers, so lookups must go by value: CSV_FORCAGE_ACCOUCHEMENT holds
 * DateAccouchementFinExo, and CSV_FORCAGE_DATEFINAMO holds DateDroitsFinAMO.
 */
package melmevan.constant.csv;

public interface ICsvForcage {

    static final String CSV_FORCAGE_ACCOUCHEMENT             = "DateAccouchementFinExo";
    static final String CSV_FORCAGE_ACTEAGEBENE              = "AgeBene";
    static final String CSV_FORCAGE_ACTECOEFF                = "ActeCoeff";
    static final String CSV_FORCAGE_ACTECOMPASSOC            = "ActeCompAssoc";
    static final String CSV_FORCAGE_ACTECOMPID               = "ActeCompID";
    static final String CSV_FORCAGE_ACTECOMPMAJ              = "ActeCompMaj";
    static final String CSV_FORCAGE_ACTECOMPPS               = "ActeCompPS";
    static final String CSV_FORCAGE_ACTECOMPQUALBENE         = "ActeCompQualiteBene";
    static final String CSV_FORCAGE_ACTECOMPQUALIFDEP        = "ActeCompQualifDep";
    static final String CSV_FORCAGE_ACTEMONTANTRBAMC         = "ActeMontantRbAMC";
    static final String CSV_FORCAGE_ACTEMONTANTRBAMO         = "ActeMontantRbAMO";
    /**
     * The value starts with ActeComp, like the ActeComp constants above, although the identifier
     * lacks COMP.
     */
    static final String CSV_FORCAGE_ACTENATASSU              = "ActeCompNatAssu";
    static final String CSV_FORCAGE_ACTENECESSITEPRESC       = "ActeNecessitePresc";
    static final String CSV_FORCAGE_ACTEREPONSEPEC           = "ActeReponsePEC";
    static final String CSV_FORCAGE_ACTETAUXRB               = "ActeTauxTheoriqueRb";
    /**
     * Same string as IVitale.PSIT_CODEALD, so the two keys cannot be told apart by value.
     */
    static final String CSV_FORCAGE_CODEALD                  = "CodeALD";
    static final String CSV_FORCAGE_CODEINTERNE              = "CodeInterne";
    /**
     * The value adds Officiel, which the identifier does not show.
     */
    static final String CSV_FORCAGE_CODEPRESTATION           = "CodePrestationOfficiel";
    static final String CSV_FORCAGE_DATEFINAMO               = "DateDroitsFinAMO";
    static final String CSV_FORCAGE_ENVOIFSEAT               = "EnvoiFSEAT";
    static final String CSV_FORCAGE_TAUXRBPART               = "TauxRbRegimeParticulier";
    static final String CSV_FORCAGE_GARANTIESMUT             = "GarantiesEffCompl";
    static final String CSV_FORCAGE_GROUPEFONCTDET           = "CodeGroupeFonctionnelDet";
    static final String CSV_FORCAGE_GROUPEFONCTGEN           = "CodeGroupeFonctionnelGen";
    static final String CSV_FORCAGE_GROUPEFONCTLIBELLE       = "GroupeFonctionnelLibelle";
    static final String CSV_FORCAGE_IDCHAMP                  = "IDChamp";
    static final String CSV_FORCAGE_MUTUELLEHORSCARTE        = "MutuelleHorsCarte";
    static final String CSV_FORCAGE_NOMCOLONNES              = "NomColonnes";
    static final String CSV_FORCAGE_NOMTABLE                 = "NomTable";
    /**
     * The identifiers below mix PERIODE and PERIODES, but every value begins with Periode. Four
     * continue with Droits and the last with Service.
     */
    static final String CSV_FORCAGE_PERIODEDROITSCOUVERTURE  = "PeriodeDroitsCouverture";
    static final String CSV_FORCAGE_PERIODESDROITAMC         = "PeriodeDroitsAMC";
    static final String CSV_FORCAGE_PERIODESDROITCMU         = "PeriodeDroitsCMU";
    static final String CSV_FORCAGE_PERIODESDROITMUT         = "PeriodeDroitsMut";
    static final String CSV_FORCAGE_PERIODESERVICEAMOBENE    = "PeriodeServiceAMOBENE";
    static final String CSV_FORCAGE_SERVICEAMOBENE           = "ServiceAMOBene";
    /**
     * The value is TopCodageAffine, while the identifier drops Codage.
     */
    static final String CSV_FORCAGE_TOPAFFINE                = "TopCodageAffine";
    /**
     * TYPE holds TypeForcage and TYPECOMPL holds TypeForcageCompl. A prefix test on TypeForcage
     * would match both, so compare whole strings.
     */
    static final String CSV_FORCAGE_TYPE                     = "TypeForcage";
    static final String CSV_FORCAGE_TYPECOMPL                = "TypeForcageCompl";
    static final String CSV_FORCAGE_TYPENOMENCLATURE         = "TypeNomenclature";
    static final String CSV_FORCAGE_TYPEPRESTATION           = "TypePrestation";
}
