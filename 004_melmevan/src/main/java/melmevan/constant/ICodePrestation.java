/*
 * Declares key names for service codes and their function groups, arrays that pick and order those
 * keys for different uses, and two enums with code strings. BLOC_CODE_PRESTATION_GEN and
 * BLOC_CODE_PRESTATION split BLOC_CODE_PRESTATION_FNC between them and share only
 * CODE_PRESTATION_LIBELLE. SHOW_BLOC_CODE_PRESTATION puts identifying and validity keys in front
 * of the FNC keys. KEY_PRESTA_GEN and KEY_PRESTA list parameters from
 * Enums.CODE_PRESTATION_UP_PARAM, and the second one adds CodeInterne.
 */
package melmevan.constant;

import melmevan.util.param.IEnumValue;
import melmevan.util.requete.db.Enums;

public interface ICodePrestation {

    String NABM = "NABM";
    String NGAP = "NGAP";
    String GROUPE_FONCT = "GROUPE_FONCT";
    String GROUPE_FONCT_CODEGROUPEGENERAL = "CodeGroupeGeneral";
    String GROUPE_FONCT_CODEGROUPEDETAILLE = "CodeGroupeDetaille";
    /**
     * Same text "Libelle" as CODE_PRESTATION_LIBELLE; the arrays put GROUPE_FONCT in front of it
     * to tell the two apart.
     */
    String GROUPE_FONCT_LIBELLE = "Libelle";
    String CODE_PRESTATION = "CODE_PRESTATION";
    String CODE_PRESTATION_GEN = "CODE_PRESTATION_GEN";
    String CODE_PRESTATION_INTERNE = "CodeInterne";
    String CODE_PRESTATION_CODEOFFICIEL = "CodeOfficiel";
    String CODE_PRESTATION_LIBELLE = "Libelle";
    String CODE_PRESTATION_DATECREATION = "DateCreation";
    String CODE_PRESTATION_DATEPRISEEFFET = "DatePriseEffet";
    /**
     * "DateFinValidite" is a separate key from CODE_PRESTATION_FINVALIDITEACTE ("FinValiditeActe")
     * and appears in none of these arrays.
     */
    String CODE_PRESTATION_DATEFINVALIDITE = "DateFinValidite";
    String CODE_PRESTATION_FINVALIDITEACTE = "FinValiditeActe";
    String CODE_PRESTATION_TYPEPRESTATION = "TypePrestation";
    String CODE_PRESTATION_TYPENOMENCLATURE = "TypeNomenclature";
    String CODE_PRESTATION_TOPCODAGEAFFINE = "TopCodageAffine";
    String CODE_PRESTATION_NECESSITECOEFF = "NecessiteCoeff";
    String CODE_PRESTATION_COEFFMIN = "CoeffMin";
    String CODE_PRESTATION_COEFFMAX = "CoeffMax";
    String CODE_PRESTATION_NECESSITEPRESC = "NecessitePresc";
    String CODE_PRESTATION_COMPID = "CompID";
    String CODE_PRESTATION_COMPPS = "CompPS";
    String CODE_PRESTATION_COMPQUALITEBENE = "CompQualiteBene";
    String CODE_PRESTATION_AGEMIN = "AgeMin";
    String CODE_PRESTATION_AGEMAX = "AgeMax";
    String CODE_PRESTATION_COMPNATASSU = "CompNatAssu";
    String CODE_PRESTATION_COMPQUALIFDEP = "CompQualifDep";
    String CODE_PRESTATION_COMPMAJORATION = "CompMajoration";
    String CODE_PRESTATION_TOPEP = "TopEP";
    String CODE_PRESTATION_REGROUPEMENTAUTORISE = "RegroupementAutorise";
    String CODE_PRESTATION_ACTIF = "Actif";
    String CODE_PRESTATION_PROPRIETES = "Proprietes";
    String CODE_PRESTATION_ASSOC = "CODE_PRESTATION_ASSOC";
    String CODE_PRESTATION_CODESOFFICIELSASSOC = "CodesOfficielsAssoc";
    String CODE_PRESTATION_TYPESNOMENCLATUREASSOC = "TypesNomenclatureAssoc";

    /**
     * 23 keys; the group label entry is GROUPE_FONCT + GROUPE_FONCT_LIBELLE, which gives
     * "GROUPE_FONCTLibelle" with no separator and stays distinct from the plain "Libelle" entry at
     * the head.
     */
    String[] BLOC_CODE_PRESTATION_FNC = new String[]{
        CODE_PRESTATION_LIBELLE,
        CODE_PRESTATION_TYPEPRESTATION,
        CODE_PRESTATION_TYPENOMENCLATURE,
        GROUPE_FONCT_CODEGROUPEGENERAL,
        GROUPE_FONCT_CODEGROUPEDETAILLE,
        GROUPE_FONCT + GROUPE_FONCT_LIBELLE,
        CODE_PRESTATION_DATECREATION,
        CODE_PRESTATION_TOPCODAGEAFFINE,
        CODE_PRESTATION_NECESSITEPRESC,
        CODE_PRESTATION_NECESSITECOEFF,
        CODE_PRESTATION_COEFFMIN,
        CODE_PRESTATION_COEFFMAX,
        CODE_PRESTATION_COMPID,
        CODE_PRESTATION_COMPPS,
        CODE_PRESTATION_COMPQUALITEBENE,
        CODE_PRESTATION_AGEMIN,
        CODE_PRESTATION_AGEMAX,
        CODE_PRESTATION_COMPNATASSU,
        CODE_PRESTATION_COMPQUALIFDEP,
        CODE_PRESTATION_COMPMAJORATION,
        CODE_PRESTATION_TOPEP,
        CODE_PRESTATION_REGROUPEMENTAUTORISE,
        CODE_PRESTATION_PROPRIETES
    };
    /**
     * 28 keys: CodeInterne, CodeOfficiel, DatePriseEffet, FinValiditeActe and Actif, then
     * Proprietes moved forward, then the other 22 FNC keys in FNC order. The group label here is
     * "GROUPE_FONCT:Libelle" with a colon, so it does not match the "GROUPE_FONCTLibelle" form
     * used in FNC and GEN.
     */
    String[] SHOW_BLOC_CODE_PRESTATION = new String[]{
        CODE_PRESTATION_INTERNE,
        CODE_PRESTATION_CODEOFFICIEL,
        CODE_PRESTATION_DATEPRISEEFFET,
        CODE_PRESTATION_FINVALIDITEACTE,
        CODE_PRESTATION_ACTIF,
        CODE_PRESTATION_PROPRIETES,
        CODE_PRESTATION_LIBELLE,
        CODE_PRESTATION_TYPEPRESTATION,
        CODE_PRESTATION_TYPENOMENCLATURE,
        GROUPE_FONCT_CODEGROUPEGENERAL,
        GROUPE_FONCT_CODEGROUPEDETAILLE,
        GROUPE_FONCT + ":" + GROUPE_FONCT_LIBELLE,
        CODE_PRESTATION_DATECREATION,
        CODE_PRESTATION_TOPCODAGEAFFINE,
        CODE_PRESTATION_NECESSITEPRESC,
        CODE_PRESTATION_NECESSITECOEFF,
        CODE_PRESTATION_COEFFMIN,
        CODE_PRESTATION_COEFFMAX,
        CODE_PRESTATION_COMPID,
        CODE_PRESTATION_COMPPS,
        CODE_PRESTATION_COMPQUALITEBENE,
        CODE_PRESTATION_AGEMIN,
        CODE_PRESTATION_AGEMAX,
        CODE_PRESTATION_COMPNATASSU,
        CODE_PRESTATION_COMPQUALIFDEP,
        CODE_PRESTATION_COMPMAJORATION,
        CODE_PRESTATION_TOPEP,
        CODE_PRESTATION_REGROUPEMENTAUTORISE
    };
    /**
     * Three parameters; KEY_PRESTA below is the same list with CodeInterne inserted before
     * CodeOfficiel.
     */
    Enums.CODE_PRESTATION_UP_PARAM[] KEY_PRESTA_GEN
            = {
                Enums.CODE_PRESTATION_UP_PARAM.CodeAction,
                Enums.CODE_PRESTATION_UP_PARAM.DatePriseEffet,
                Enums.CODE_PRESTATION_UP_PARAM.CodeOfficiel
            };
    /**
     * Seven keys: CODE_PRESTATION_LIBELLE plus the six FNC keys that BLOC_CODE_PRESTATION leaves
     * out (type, nomenclature, both group codes, group label and TopCodageAffine).
     */
    String[] BLOC_CODE_PRESTATION_GEN = new String[]{
        CODE_PRESTATION_LIBELLE,
        CODE_PRESTATION_TYPEPRESTATION,
        CODE_PRESTATION_TYPENOMENCLATURE,
        GROUPE_FONCT_CODEGROUPEGENERAL,
        GROUPE_FONCT_CODEGROUPEDETAILLE,
        GROUPE_FONCT + GROUPE_FONCT_LIBELLE,
        CODE_PRESTATION_TOPCODAGEAFFINE};
    String[] BLOC_CODE_PRESTATION_ASSOC = new String[]{
        CODE_PRESTATION_TYPESNOMENCLATUREASSOC,
        CODE_PRESTATION_CODESOFFICIELSASSOC};
    Enums.CODE_PRESTATION_UP_PARAM[] KEY_PRESTA
            = {Enums.CODE_PRESTATION_UP_PARAM.CodeAction,
                Enums.CODE_PRESTATION_UP_PARAM.DatePriseEffet,
                Enums.CODE_PRESTATION_UP_PARAM.CodeInterne,
                Enums.CODE_PRESTATION_UP_PARAM.CodeOfficiel
            };
    /**
     * 17 keys: the FNC list without its type, nomenclature, group and TopCodageAffine entries,
     * with the remaining order kept.
     */
    String[] BLOC_CODE_PRESTATION = {
        CODE_PRESTATION_LIBELLE,
        CODE_PRESTATION_DATECREATION,
        CODE_PRESTATION_NECESSITEPRESC,
        CODE_PRESTATION_NECESSITECOEFF,
        CODE_PRESTATION_COEFFMIN,
        CODE_PRESTATION_COEFFMAX,
        CODE_PRESTATION_COMPID,
        CODE_PRESTATION_COMPPS,
        CODE_PRESTATION_COMPQUALITEBENE,
        CODE_PRESTATION_AGEMIN,
        CODE_PRESTATION_AGEMAX,
        CODE_PRESTATION_COMPNATASSU,
        CODE_PRESTATION_COMPQUALIFDEP,
        CODE_PRESTATION_COMPMAJORATION,
        CODE_PRESTATION_TOPEP,
        CODE_PRESTATION_REGROUPEMENTAUTORISE,
        CODE_PRESTATION_PROPRIETES
    };
    /**
     * Same order as the last three entries of KEY_PRESTA: DatePriseEffet, CodeInterne,
     * CodeOfficiel.
     */
    String[] BLOC_KEY_PRESTA = new String[]{
        CODE_PRESTATION_DATEPRISEEFFET,
        CODE_PRESTATION_INTERNE,
        CODE_PRESTATION_CODEOFFICIEL};

    /**
     * toString and officiel() both return the one-letter code ("P" or "S"), and label() returns
     * the readable text; these override the IEnumValue methods.
     */
    enum TYPE_PRESTA implements IEnumValue {

        PRINCIPAL("P", "Acte Principal"),
        SECONDAIRE("S", "Acte Secondaire");
        String label;
        String codeoff;

        TYPE_PRESTA(String off, String s1) {
            codeoff = off;
            label = s1;
        }

        @Override
        public String toString() {
            return codeoff;
        }

        @Override
        public String label() {
            return label;
        }

        @Override
        public String officiel() {
            return codeoff;
        }
    }

    /**
     * One constant, ACTE_NOUVEAU, whose toString is "A".
     */
    enum TYPE_PROPRIETE{
        ACTE_NOUVEAU("A");
        
        String prop;
        
        TYPE_PROPRIETE(String prop){
            this.prop = prop;
        }
        
        public String toString(){
            return prop;
        }
    }
}
