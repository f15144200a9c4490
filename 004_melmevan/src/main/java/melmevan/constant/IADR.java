/*
 * Declares string keys for one service's request, response and record data, groups them into
 * ordered arrays, and defines small enums whose toString returns a short code rather than the
 * constant name. The arrays BLOC_LECADR, BLOC_REQ_ADR, BLOC_NEW_DOSSIER_ADR and
 * BLOC_UPDATE_DOSSIER_ADR reuse the single key constants, so changing a key's text changes it in
 * every array that lists it. Beyond fixed values, only DEF_SUPPORT_ADR.getSupport has logic: it
 * asks ADRUtil.modif114() on each call to choose a support code.
 */
package melmevan.constant;

import melmevan.util.ADRUtil;
import melmevan.util.ByteArray;

public interface IADR {
    String ADR_SERVICE = "ADR";
    String ADR_REP_DATE = "DateDelaReponse";
    String ADR_REP_DATEREF = "DateDeReference";
    String ADR_REP_CODE_DIAGNOSTIC = "CodeDuDiagnostic";
    String ADR_REP_LIBELLE_DIAGNOSTIC = "LibelleDuDiagnostic";
    String ADR_AMO_SUPPORT = "CodePresentationSupportAMO";
    String ADR_AMO_SIT_PART = "CodeSupportSituationParticuliere";
    String ADR_AMO_SUPPORT_AT1 = "ATDeclareCodePresentationSupportAMO1";
    String ADR_AMO_SUPPORT_AT2 = "ATDeclareCodePresentationSupportAMO2";
    String ADR_AMO_SUPPORT_AT_DEFAUT = "ATDefautCodePresentationSupportAMO";
    String ADR_AMC_GESTION = "CodeModeGestionComplementaire";
    String ADR_AMC_SUPPORT = "CodeSupportComplementaire";
    String ADR_AMC_ORG_GU = "IdentifiantOrganismeComplementaireGU";
    String ADR_CENTRE = "Centre";
    String ADR_CAISSE = "Caisse";
    String ADR_REGIME = "Regime";
    String ADR_MODE = "Mode";
    /**
     * "DateReference" is a different key from ADR_REP_DATEREF ("DateDeReference"); only this one
     * is used in the request arrays, so the two are not interchangeable.
     */
    String ADR_DATE_REFERENCE = "DateReference";
    String ADR_RANG_NAIS = "RangNais";
    String ADR_CLE_NIR_ASSU = "CleNirAssu";
    String ADR_NIR_ASSU = "NirAssu";
    String ADR_DATE_NAIS_BENE = "DateNaisBene";
    String ADR_CLE_NIR_BENE = "CleNirBene";
    String ADR_NIR_BENE = "NirBene";
    String ADR_DATE_CERT_NIR = "DateCertNirBene";
    String ADR_NUM_SERIE_CV = "NumSerieCarteVitale";
    String ADR_DATE_HEURE_REQ = "DateHeureRequeteADR";
    String ADR_SOURCE = "Source";
    String ADR_SUPPORT = "Support";

    /**
     * Thirteen keys in a fixed order; an interface array field is only a final reference, so its
     * elements can still be overwritten at run time by any caller.
     */
    String[] BLOC_LECADR = new String[]{ADR_MODE, ADR_NUM_SERIE_CV, ADR_NIR_BENE, ADR_CLE_NIR_BENE, ADR_DATE_CERT_NIR,
            ADR_DATE_NAIS_BENE, ADR_RANG_NAIS, ADR_NIR_ASSU, ADR_CLE_NIR_ASSU,
            ADR_DATE_REFERENCE, ADR_REGIME, ADR_CAISSE, ADR_CENTRE
    };
    /**
     * Eight keys: keeps the mode, beneficiary and reference-date keys of BLOC_LECADR but drops the
     * serial number, certification date, insured, regime, caisse and centre keys, and adds
     * ADR_DATE_HEURE_REQ and ADR_SOURCE.
     */
    String[] BLOC_REQ_ADR = new String[]{ADR_MODE, ADR_NIR_BENE, ADR_CLE_NIR_BENE, ADR_DATE_NAIS_BENE, ADR_RANG_NAIS,
            ADR_DATE_REFERENCE, ADR_DATE_HEURE_REQ, ADR_SOURCE
    };
    String ADR_REP = "ADR_REP";
    String DOSSIER_ADR_REP_ACTIF = "Actif";
    String DOSSIER_REQ_ADR = "DOSSIER_REQ_ADR";
    String DOSSIER_ADR_IDLABO = "IDLabo";
    String DOSSIER_ADR_NUMDOSSIER = "NumDossier";
    String DOSSIER_ADR_DATE_REQ = "DateRequete";
    String DOSSIER_ADR_USAGE = "Usage";
    String DOSSIER_ADR_ETAT_ADR = "EtatADR";
    String DOSSIER_ADR_NUM_APPEL = "NumAppel";
    String DOSSIER_ADR_FICHIER_REP = "FichierReponse";
    String DOSSIER_ADR_MESSAGEID = "MessageID";
    String DOSSIER_ADR_FICHIER_SOAP_IN = "FichierSoapIn";
    String DOSSIER_ADR_FICHIER_SOAP_OUT = "FichierSoapOut";

    String[] BLOC_NEW_DOSSIER_ADR = new String[]{
            DOSSIER_ADR_MESSAGEID,
            DOSSIER_ADR_FICHIER_REP,
            DOSSIER_ADR_FICHIER_SOAP_IN,
            DOSSIER_ADR_FICHIER_SOAP_OUT,
            DOSSIER_ADR_NUM_APPEL,
            DOSSIER_ADR_USAGE,
            DOSSIER_ADR_ETAT_ADR
    };
    /**
     * Two keys here, "fk_FSE_DRE" and "fk_BENE", are inline literals with no constant; this list
     * and BLOC_NEW_DOSSIER_ADR both end with NumAppel, Usage and EtatADR.
     */
    String[] BLOC_UPDATE_DOSSIER_ADR = new String[]{
            DOSSIER_ADR_IDLABO,
            DOSSIER_ADR_NUMDOSSIER,
            "fk_FSE_DRE", "fk_BENE",
            DOSSIER_ADR_NUM_APPEL,
            DOSSIER_ADR_USAGE,
            DOSSIER_ADR_ETAT_ADR
    };
    // préfixe de traçabilité ADR
    ByteArray ADRTRACE = new ByteArray("INFOTRACE|");

    /**
     * toString returns the mode ("C", "S" or "1"), not the constant name, so string concatenation
     * and String.valueOf yield that code; the readable text is reachable only through getLabel.
     */
    public enum MODE_APPEL_ADR {
        CIBLE("C", "Appel ciblé"),
        SYSTEMATIQUE("S", "Appel Systématique"),
        DEMANDE_PS("1", "initiative ps");
        private String mode;
        String label;

        MODE_APPEL_ADR(String mode, String label) {
            this.mode = mode;
            this.label = label;
        }

        public String getLabel(){
            return label;
        }
        public String toString() {
            return mode;
        }

        /**
         * True for CIBLE and SYSTEMATIQUE, false for DEMANDE_PS.
         */
        public boolean isBatch(){
            return (this==CIBLE || this==SYSTEMATIQUE);
        }
    }
    /**
     * Each constant's toString returns exactly its own name, e.g. CV_OPPOSITION gives
     * "CV_OPPOSITION", so name() and toString() agree.
     */
    public enum TypeErrorContexteADR {
        ERROR("ERROR"), 
        IGNORE("IGNORE"),
        CV_OPPOSITION ("CV_OPPOSITION"),
        RAPPEL_SERVICE("RAPPEL_SERVICE"),
        MODIF_ORGANISME_AMO("MODIF_ORGANISME_AMO");
        private String type;

        TypeErrorContexteADR(String type) {
            this.type = type;
        }

        public String toString() {
            return type;
        }
    }
    /**
     * Package-private; toString maps Cree, Attache and Enregistre to "C", "A" and "E".
     */
    enum EtatADR {
        Cree("C"), Attache("A"), Enregistre("E");
        private String code;

        EtatADR(String code) {
            this.code = code;
        }
        @Override
        public String toString() {
            return code;
        }
    }
    enum DEF_SUPPORT_ADR{
        _2("2"),
        _5("5");
        
        /**
         * Not cached: ADRUtil.modif114() is evaluated on every call, giving _5 (toString "5") when
         * it returns true and _2 ("2") otherwise.
         */
        public static DEF_SUPPORT_ADR getSupport(){
            return ADRUtil.modif114()? _5 : _2;
        }
        
        String support;
        
        DEF_SUPPORT_ADR(String support){
            this.support = support;
        }
        
        public String toString(){
            return support;
        }
        
        
    }
}
