/*
 * Declares string keys for an act line and its totals, and gathers them in ordered arrays:
 * BLOC_ACTES for the act keys and BLOC_TOTAL_ACTES for the total keys. Some act keys are aliases:
 * ACTES_NUMFORMULE reuses DOSSIER_AMC_NUMFORMULE, and the eight keys from ACTES_PLAFOND to
 * ACTES_PCTHEORIQUE take their text from IFormuleAMC, so their values follow that interface. Two
 * nested interfaces hold short group and code strings.
 */
package melmevan.constant;

public interface IActe {

    String ACTES = "ACTES";
    String ACTES_NUMINTERNE = "NumInterne";
    String ACTES_NUMAFFICHAGE = "NumAffichage";
    String ACTES_NUMREF = "NumRef";
    String ACTES_RUPTURE = "Rupture";
    /**
     * Same text "NumIDFactPS" as ICertificatPS.CERTPS_NUMIDFACTPS.
     */
    String ACTES_NUMIDEXECUTANT = "NumIDFactPS";
    String ACTES_CLENUMIDEXECUTANT = "CleNumIDFactPS";
    String ACTES_CODESPECIALITE = "CodeSpecialite";
    String ACTES_CODEZT = "CodeZoneTarifaire";
    String ACTES_DATEEXECUTION = "DateExecution";
    String ACTES_CODEINTERNE = "CodeInterne";
    String ACTES_CODEOFFICIEL = "CodeOfficiel";
    String ACTES_COMPLEMENTACTE = "ComplementActe";
    String ACTES_MONTANTMAJORATION = "MontantMajoration";
    String ACTES_QUALDEPENSE = "QualifDepense";
    /**
     * The key text is "pk_TARIF_AMO" although the name says LIGNEMAJO; BLOC_ACTES lists it just
     * before ACTES_MONTANTMAJORATION.
     */
    String ACTES_LIGNEMAJO = "pk_TARIF_AMO";
    String ACTES_MONTANTDEPASSEMENT = "MontantDepassement";
    String ACTES_PRIXUNITAIRE = "PrixUnitaire";
    String ACTES_QUANTITE = "Quantite";
    String ACTES_EXONERATION = "Exoneration";
    String ACTES_TAUX = "Taux";
    String ACTES_TAUXAMC = "TauxAMC";
    String ACTES_RMO = "RMO";
    String ACTES_ALD = "ALD";
    String ACTES_COEFFS = "Coeff";
    /**
     * Name and text differ: the key is "CodeAffine".
     */
    String ACTES_CODESNABM = "CodeAffine";
    String ACTES_CODEACCORDDEP = "CodeAccordEP";
    String ACTES_DATEEP = "DateEP";
    String ACTES_IDENTIFIANTEP = "IDEP";
    String ACTES_IDLIEUEXERCICE = "IDLieuExercice";
    String ACTES_IDRESEAUSOINS = "IDReseauFiliereSoins";
    String ACTES_TOP_PREV_AMO = "TopPrevCommuneAMO";
    String ACTES_TOP_PREV_AMC = "TopPrevCommuneAMC";
    String ACTES_PREV_DISPOSITIF = "QualifDispositifPrevention";
    String ACTES_LIGNEEXECUTANT = "pk_FONCTPS";
    String ACTES_LIGNENABM = "pk_CODE_NABM";
    String ACTES_LIGNEPRES = "pk_CODE_PRESTATION";
    String DOSSIER_AMC_NUMFORMULE = "NumFormuleAMC";
    String ACTES_NUMFORMULE = IActe.DOSSIER_AMC_NUMFORMULE;
    String ACTES_PLAFOND = IFormuleAMC.FORMULEAMC_PLAFOND;
    String ACTES_PDR = IFormuleAMC.FORMULEAMC_PDR;
    String ACTES_PTR = IFormuleAMC.FORMULEAMC_PTR;
    String ACTES_PMRO = IFormuleAMC.FORMULEAMC_PMRO;
    String ACTES_PPMSS = IFormuleAMC.FORMULEAMC_PPMSS;
    String ACTES_PTM = IFormuleAMC.FORMULEAMC_PTM;
    String ACTES_FORFAIT = IFormuleAMC.FORMULEAMC_FORFAIT;
    String ACTES_PCTHEORIQUE = IFormuleAMC.FORMULEAMC_PTCTHEORIQUE;

    /**
     * 45 keys in order; the "pk_" keys ACTES_LIGNEEXECUTANT and ACTES_LIGNEMAJO sit just before
     * ACTES_NUMIDEXECUTANT and ACTES_MONTANTMAJORATION, and the formula keys come last, led by
     * DOSSIER_AMC_NUMFORMULE. That key has the same text as ACTES_NUMFORMULE, so the formula
     * number appears only once.
     */
    String[] BLOC_ACTES = {
            IActe.ACTES_NUMINTERNE,
            IActe.ACTES_NUMAFFICHAGE,
            IActe.ACTES_NUMREF,
            IActe.ACTES_RUPTURE,
            IActe.ACTES_LIGNEEXECUTANT,
            IActe.ACTES_NUMIDEXECUTANT,
            IActe.ACTES_CLENUMIDEXECUTANT,
            IActe.ACTES_CODESPECIALITE,
            IActe.ACTES_CODEZT,
            IActe.ACTES_DATEEXECUTION,
            IActe.ACTES_LIGNEPRES, // lignes du code prestation et de la table nabm
            IActe.ACTES_LIGNENABM,
            IActe.ACTES_CODEINTERNE,
            IActe.ACTES_CODEOFFICIEL,
            IActe.ACTES_COMPLEMENTACTE,
            IActe.ACTES_LIGNEMAJO,
            IActe.ACTES_MONTANTMAJORATION,
            IActe.ACTES_QUALDEPENSE,
            IActe.ACTES_MONTANTDEPASSEMENT,
            IActe.ACTES_PRIXUNITAIRE,
            IActe.ACTES_QUANTITE,
            IActe.ACTES_EXONERATION,
            IActe.ACTES_TAUX,
            IActe.ACTES_TAUXAMC,
            IActe.ACTES_RMO,
            IActe.ACTES_CODEACCORDDEP,
            IActe.ACTES_DATEEP,
            IActe.ACTES_IDENTIFIANTEP,
            IActe.ACTES_COEFFS,
            IActe.ACTES_CODESNABM,
            IActe.ACTES_ALD,
            IActe.ACTES_IDRESEAUSOINS,
            IActe.ACTES_IDLIEUEXERCICE,
            IActe.ACTES_TOP_PREV_AMO,
            IActe.ACTES_TOP_PREV_AMC,
            IActe.ACTES_PREV_DISPOSITIF
            ,IActe.DOSSIER_AMC_NUMFORMULE,
	    ACTES_PLAFOND,
	    ACTES_PDR,
	    ACTES_PTR,
	    ACTES_PMRO,
	    ACTES_PPMSS,
	    ACTES_PTM,
	    ACTES_FORFAIT,
	    ACTES_PCTHEORIQUE
    };

    interface PrestationGroupe {

        String SD_SMG = "SD_SMG";
        String I = "I";
    }
    /**
     * Each code string equals its constant name, e.g. HN is "HN".
     */
    interface PrestationCode {

        String HN = "HN";
        String B = "B";
        String DAP = "DAP";
        String SGA = "SGA";
        String IK = "IK";
        String DHT = "DHT";
        String DAT = "DAT";
        String FIS = "FIS";
    }
    /**
     * These three keys are not in BLOC_ACTES, so code that iterates that array does not see them.
     */
    String ACTES_MONTANTRBAMO = "MontantRbAMO";
    String ACTES_MONTANTRBAMC = "MontantRbAMC";
    String ACTES_REPONSEPEC = "ReponsePEC";
    String TOTAL_ACTES = "TOTAL_ACTES";
    String TOTAL_ACTES_AMO = "PartAMO";
    String TOTAL_ACTES_AMC = "PartAMC";
    String TOTAL_ACTES_PATIENT = "PartPatient";
    String TOTAL_ACTES_DEBUTACTES = "DebutActes";
    String TOTAL_ACTES_FINACTES = "FinActes";
    /**
     * Five keys; TOTAL_ACTES itself ("TOTAL_ACTES") is not among them.
     */
    String[] BLOC_TOTAL_ACTES = {TOTAL_ACTES_AMO, TOTAL_ACTES_AMC, TOTAL_ACTES_PATIENT, TOTAL_ACTES_DEBUTACTES,
            TOTAL_ACTES_FINACTES};
}
