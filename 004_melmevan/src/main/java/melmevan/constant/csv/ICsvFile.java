/*
 * Holds string keys of the form "kind:name": group: for the two group keys and csv: for the file
 * and override keys, with LIST and CSV as bare words. As it extends ICommon, any implementing
 * class also gets that interface's members. Every constant is implicitly public, static and final
 * even though the modifiers are left out.
 */
package melmevan.constant.csv;

import melmevan.constant.ICommon;

public interface ICsvFile extends ICommon {

    /**
     * Has no colon-separated kind, unlike the group: and csv: keys below.
     */
    static final String LIST                              = "list";

    static final String GROUP_IDPS                        = "group:IDPS";
    static final String GROUP_SITPS                       = "group:SITPS";

    // fichiers
    
    static final String CSV                               = "csv";
    /**
     * Each csv: value is the word held by CSV, a colon, then a name. For example, "csv:CodeAccord"
     * split at its first colon gives "csv", equal to CSV, and "CodeAccord".
     */
    static final String CSV_ORIGINE_PRESCRIPTION          = "csv:OriginePrescription";
    static final String CSV_IDENTIFICATION                = "csv:Identification";
    static final String CSV_QUALITE_BENEFICAIRE           = "csv:QualiteBeneficaire";
    static final String CSV_DATE_REFERENCE                = "csv:DateReference";

    static final String CSV_PIECES_JUSTIFICATIVES_AMO     = "csv:PiecesJustificativesAMO";
    static final String CSV_CODE_ACCORD                   = "csv:CodeAccord";
    static final String CSV_PIECES_JUSTIFICATIVES_AMC     = "csv:PiecesJustificativesAMC";
    static final String CSV_QUALIFICATIF_DEPENSE          = "csv:QualificatifDepense";

    static final String CSV_CONVENTION_PS                 = "csv:ConventionPS";
    static final String CSV_SPECIALITE_PS                 = "csv:SpecialitePS";
    static final String CSV_CODE_AGREMENT                 = "csv:CodeAgrement";
    static final String CSV_CONDITION_EXERCICE            = "csv:ConditionExercice";

    static final String CSV_REGIME_TOP_AT                 = "csv:RegimeTopAT";
    static final String CSV_DETECTION_NATURE_ASSURANCE    = "csv:DetectionNatureAssurance";

    static final String CSV_SITUATION_AMC                 = "csv:SituationAMC";
    static final String CSV_LIBELLE_SITUATION_AMC         = "csv:LibelleSituationAMC";

    static final String CSV_CODE_AIGUILLAGE_STS           = "csv:CodeAiguillageSTS";
    static final String CSV_MAJORATION                    = "csv:Majoration";
    static final String CSV_CODE_EXONERATION              = "csv:CodeExoneration";

    // forçages

    static final String CSV_INDICATEUR_TRAITEMENT         = "csv:IndicateurTraitement";
    static final String CSV_NATURE_ASSURANCE              = "csv:NatureAssurance";
    /**
     * The text after the colon is plural, while the identifier ends in the singular FORCAGE.
     */
    static final String CSV_FORCAGE                       = "csv:Forcages";

    static final String CSV_SERVICE_ASSOCIE               = "csv:ServiceAssocie";
    static final String CSV_CODE_EXO_COMBINE              = "csv:CodeExoCombine";
    static final String CSV_CODE_IK                       = "csv:CodeIK";

    static final String CSV_GROUPES_FACTURE               = "csv:GroupesFacture";

}
