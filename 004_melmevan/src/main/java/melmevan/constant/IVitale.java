/*
 * Defines string keys for named blocks and the field names that belong to each block: every block
 * name (HISTO_ASSUBENE, ASSU, AMOFAM, DAT, BENE, PAMO, PSIT, DMUT, PMUT, DAMC, RUFBENE) is
 * followed by constants prefixed with that name, and the BLOC_ arrays gather chosen field names
 * from one or two blocks into fixed, ordered lists. Three nested enums pair each constant with a
 * short code that toString returns. Nothing here has behaviour beyond holding values; other code
 * reads these keys rather than calling into the interface.
 */
package melmevan.constant;

public interface IVitale {

    /**
     * Block name. The five HISTO_ASSUBENE_ field names below appear in no BLOC_ array.
     */
    public static final String HISTO_ASSUBENE = "HISTO_ASSUBENE";

    public static final String HISTO_ASSUBENE_SUPPORT = "Support";
    public static final String HISTO_ASSUBENE_CORRECTIONAGE = "CorrectionAge";
    public static final String HISTO_ASSUBENE_DATECONSULTATION = "DateConsultation";
    public static final String HISTO_ASSUBENE_DATEENR = "DateEnrAssuBene";
    public static final String HISTO_ASSUBENE_DATELECTURE = "DateLectAssuBene";

    /**
     * Of the eight ASSU fields, BLOC_ASSUBENE takes six. ASSU_TYPEVITALE and ASSU_NUMSERIE stay
     * outside every array.
     */
    public static final String ASSU = "ASSU";
    public static final String ASSU_TYPEVITALE = "TypeCarteVitale";
    public static final String ASSU_TYPEIDPORTEURCARTE = "TypeIDPorteurCarte";
    public static final String ASSU_NIR = "NIR";
    public static final String ASSU_CLENIR = "CleNIR";
    public static final String ASSU_CODEREGIME = "CodeRegime";
    public static final String ASSU_CENTREGESTIONNAIRE = "CentreGestionnaire";
    public static final String ASSU_CAISSEGESTIONNAIRE = "CaisseGestionnaire";
    public static final String ASSU_NUMSERIE = "NumSerieCarteVitale";

    /**
     * AMOFAM and DAT field names are interleaved below, so the prefix of each constant tells its
     * block, not its position. None of them appears in a BLOC_ array.
     */
    public static final String AMOFAM = "AMOFAM";
    public static final String DAT = "DAT";
    public static final String DAT_ORGANISMEGESTIONAT2 = "OrganismeGestionAT2";
    public static final String DAT_ORGANISMEGESTIONAT1 = "OrganismeGestionAT1";
    public static final String DAT_ORGANISMEGESTIONRISQUEAT = "OrganismeGestionRisqueAT";
    public static final String DAT_CODEATBGHD = "CodeATBGHD";
    public static final String DAT_CODEAT1BGHD = "CodeAT1BGHD";
    public static final String DAT_CODEAT2BGHD = "CodeAT2BGHD";
    public static final String AMOFAM_CODESERVICE = "CodeServiceAMOFamille";
    public static final String AMOFAM_DATEDEBUTSERVICE = "DateDebutServiceAMOFamille";
    public static final String AMOFAM_DATEFINSERVICE = "DateFinServiceAMOFamille";
    public static final String DAT_IDAT = "IDAT";
    public static final String DAT_IDAT1 = "IDAT1";
    public static final String DAT_IDAT2 = "IDAT2";

    /**
     * BLOC_ASSUBENE takes eight of these eleven BENE fields. It leaves out BENE_CODESERVICEAMO and
     * the two service dates.
     */
    public static final String BENE = "BENE";
    public static final String BENE_NOMUSUEL = "NomUsuelBene";
    public static final String BENE_NOMFAMILLE = "NomFamilleBene";
    public static final String BENE_PRENOM_BENE = "PrenomBene";
    public static final String BENE_RANGNAISS = "RangNaiss";
    public static final String BENE_DATENAISS = "DateNaissBene";
    public static final String BENE_QUALITE = "QualiteBene";
    public static final String BENE_CODESERVICEAMO = "CodeServiceAMOBene";
    /**
     * Holds a different string from ASSU_NIR, so both can sit in BLOC_ASSUBENE without clashing.
     */
    public static final String BENE_NIR = "NIRCertifie";
    public static final String BENE_CLENIR = "CleNIRCertifie";
    public static final String BENE_DATEFINSERVICEAMOBENE = "DateFinServiceAMOBene";
    public static final String BENE_DATEDEBUTSERVICEAMOBENE = "DateDebutServiceAMOBene";

    /**
     * Holds fourteen names: six ASSU fields, with the caisse before the centre unlike their
     * declaration order, then eight BENE fields. The array object is shared by every reader,
     * because only the reference is final, so callers must not write into it.
     */
    public static final String[] BLOC_ASSUBENE = { ASSU_TYPEIDPORTEURCARTE, ASSU_NIR, ASSU_CLENIR, ASSU_CODEREGIME,
                    ASSU_CAISSEGESTIONNAIRE, ASSU_CENTREGESTIONNAIRE,
                    BENE_NOMUSUEL, BENE_NOMFAMILLE, BENE_PRENOM_BENE, BENE_RANGNAISS, BENE_DATENAISS,
                    BENE_QUALITE, BENE_NIR, BENE_CLENIR };

    public static final String PAMO = "PAMO";
    public static final String PAMO_DATEFINDROITSAMO = "DateFinDroitsAMO";
    public static final String PAMO_DATEDEBUTDROITSAMO = "DateDebutDroitsAMO";

    public static final String PSIT = "PSIT";
    public static final String PSIT_DATEFINCODECOUVERTURE = "DateFinCodeCouverture";
    public static final String PSIT_DATEDEBUTCODECOUVERTURE = "DateDebutCodeCouverture";
    public static final String PSIT_CODEALD = "CodeALD";
    public static final String PSIT_CODESITUATION = "CodeSituation";

    /**
     * Holds five names: both PAMO rights dates, then three of the four PSIT fields.
     */
    public static final String[] BLOC_PAMOPSIT = { PAMO_DATEDEBUTDROITSAMO, PAMO_DATEFINDROITSAMO,
                    PSIT_DATEDEBUTCODECOUVERTURE, PSIT_CODEALD, PSIT_CODESITUATION };

    public static final String DMUT = "DMUT";
    public static final String DMUT_ID_MUTUELLE = "IDMutuelle";
    public static final String DMUT_GARANTIES_EFF = "GarantiesEff";
    public static final String DMUT_INDICATEUR_TRAIT_MUTUELLE = "IndicateurTraitMutuelle";
    public static final String DMUT_TYPESERVICEASSOCIES = "TypeServicesAssocies";
    public static final String DMUT_SERVICESASSOCIESCONTRAT = "ServicesAssociesContrat";
    public static final String DMUT_CODEAIGUILLAGESTS = "CodeAiguillageSTS";

    public static final String PMUT = "PMUT";
    public static final String PMUT_DATE_FIN_DROITS_MUTUELLE = "DateFinDroitsMutuelle";
    public static final String PMUT_DATE_DEBUT_DROITS_MUTUELLE = "DateDebutDroitsMutuelle";

    /**
     * Holds all six DMUT fields, then the two PMUT dates with the start before the end, the
     * reverse of their declaration order.
     */
    public static final String[] BLOC_MUT = { DMUT_ID_MUTUELLE,
                    DMUT_GARANTIES_EFF, DMUT_INDICATEUR_TRAIT_MUTUELLE, DMUT_TYPESERVICEASSOCIES,
                    DMUT_SERVICESASSOCIESCONTRAT, DMUT_CODEAIGUILLAGESTS,
                    PMUT_DATE_DEBUT_DROITS_MUTUELLE, PMUT_DATE_FIN_DROITS_MUTUELLE };

    public static final String DAMC = "DAMC";
    public static final String DAMC_NUMCOMPLB2 = "NumComplB2";
    public static final String DAMC_NUMCOMPLEDI = "NumComplEDI";
    public static final String DAMC_NUM_ADHERENT_AMC = "NumAdherentAMC";
    public static final String DAMC_INDICATEUR_TRAIT_AMC = "IndicateurTraitAMC";
    public static final String DAMC_DATE_DEBUT_VALID_PRES_DAMC = "DateDebutValidPresDAMC";
    public static final String DAMC_DATE_FIN_VALID_PRES_DAMC = "DateFinValidPresDAMC";
    public static final String DAMC_CODEROUTAGEFLUXAMC = "CodeRoutageFluxAMC";
    public static final String DAMC_IDHOTE = "IDHote";
    public static final String DAMC_NONDOMAINEAMC = "NomDomaineAMC";
    /**
     * Same string as DMUT_CODEAIGUILLAGESTS, and the next two equal their DMUT counterparts too. A
     * bare field name therefore does not tell which of those two blocks it came from.
     */
    public static final String DAMC_CODEAIGUILLAGESTS = "CodeAiguillageSTS";
    public static final String DAMC_TYPESERVICEASSOCIES = "TypeServicesAssocies";
    public static final String DAMC_SERVICESASSOCIESCONTRAT = "ServicesAssociesContrat";
    /**
     * Left out of BLOC_DAMC, which lists the other twelve DAMC fields. It gets its own one-element
     * array, BLOC_DAMC_IDCMP.
     */
    public static final String DAMC_IDCMP_IDASSURE_AMC = "IDAssureAMC";

    public static final String[] BLOC_DAMC = { DAMC_NUMCOMPLB2, DAMC_NUMCOMPLEDI,
                    DAMC_NUM_ADHERENT_AMC, DAMC_INDICATEUR_TRAIT_AMC,
                    DAMC_DATE_DEBUT_VALID_PRES_DAMC, DAMC_DATE_FIN_VALID_PRES_DAMC, DAMC_CODEROUTAGEFLUXAMC,
                    DAMC_IDHOTE, DAMC_NONDOMAINEAMC, DAMC_CODEAIGUILLAGESTS,
                    DAMC_TYPESERVICEASSOCIES, DAMC_SERVICESASSOCIESCONTRAT };

    public static final String[] BLOC_DAMC_IDCMP = { DAMC_IDCMP_IDASSURE_AMC };

    public static final String RUFBENE = "RUFBENE";

    public static final String RUF_BENE_COMPLBENE = "DonneesRUFComplBene";

    /**
     * These come from calling toString on the IMutAMC.MUT_AMC_TYPE constants when this interface
     * is initialised. Unlike the literal keys, they are therefore not compile-time constants and
     * are not inlined into classes that use them.
     */
    public static final String TYPE_AMC = IMutAMC.MUT_AMC_TYPE.AMC.toString();
    public static final String TYPE_MUT = IMutAMC.MUT_AMC_TYPE.MUT.toString();

    public static final String REQ_ADR = "REQ_ADR";

    /**
     * toString returns the stored code, "0" or "1", so string concatenation and String.valueOf
     * give the code. name() still gives CENTENAIRE or NONCENTENAIRE.
     */
    public static enum BENE_CORR_AGE {

        CENTENAIRE("0"),
        NONCENTENAIRE("1");

        String corr_age;

        BENE_CORR_AGE(String _corr) {
            corr_age = _corr;
        }

        @Override
        public String toString() {
            return corr_age;
        }
    }

    public static enum SUPPORT_AMC {

        TOUS("%"),
        CARTE("0"),
        AUTRE("1");

        /**
         * This field is separate from the private name field of java.lang.Enum, so name() is
         * unaffected and still returns TOUS, CARTE or AUTRE.
         */
        String name;

        SUPPORT_AMC(String _name) {
            name = _name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Follows the same pattern as the other two enums. Enum.valueOf matches on the identifier, so
     * it must be given MAN, TEST or DEMO, never the code that toString returns.
     */
    public static enum TYPE_CARTE {

        MAN(""),
        TEST("T"),
        DEMO("D");

        String type;

        TYPE_CARTE(String _type) {
            type = _type;
        }

        @Override
        public String toString() {
            return type;
        }
    }
}
