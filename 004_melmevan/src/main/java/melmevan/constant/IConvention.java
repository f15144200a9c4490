/*
 * Defines field names for convention data, grouped into correspondence, convention, grouping and
 * issuer blocks, plus filter values and an agreement-type enum. For each block, arrays named
 * BLOC_, BLOC_KEY_ and SHOW_BLOC_ list different selections of these fields, and the order within
 * each array is fixed here. Several constants with different prefixes share one string value, such
 * as NumAMC or TypeConvention. Because of that, an array can mix CONVENTION_ and REGROUPEMENT_
 * names and still hold the intended keys. Being interface fields, all of them are implicitly
 * public, static and final.
 */
package melmevan.constant;

public interface IConvention {
	
	public final static String CORRESP = "CORRESP";
	public final static String CORRESP_MUTNUM = "MUTNUM";
	public final static String CORRESP_NUMAMO = "NumAMO";
	public final static String CORRESP_NUMAMC = "NumAMC";
	public final static String CORRESP_LIBELLEAMC = "LibelleAMC";
        
	/**
	 * Four correspondence fields, in the order kept here.
	 */
	public final static String[] BLOC_CORRESP = new String[]{CORRESP_MUTNUM, CORRESP_NUMAMO, CORRESP_NUMAMC,CORRESP_LIBELLEAMC};

    
	public final static String CONVENTION = "CONVENTION";
	public final static String CONVENTION_REF = "RefConvention";
	public final static String CONVENTION_MESSAGEPS = "MessagePS";
	public final static String CONVENTION_IDSIGNATAIRE = "IDSignataire";
	public final static String CONVENTION_LIBELLESIGNATAIRE = "LibelleSignataire";
	public final static String CONVENTION_INDCONVGROUPEE = "IndConvGroupee";
	public final static String CONVENTION_TYPECONVENTION = "TypeConvention";
	public final static String CONVENTION_CRITSEC = "CritereSecondaire";
	public final static String CONVENTION_TYPEACCORD = "TypeAccordTP";
	public final static String CONVENTION_NUMAMC = "NumAMC";
	public final static String CONVENTION_LIBELLEAMC = "LibelleAMC";
	public final static String CONVENTION_INDSTSDESACTIVE = "IndSTSDesactive";
	public final static String CONVENTION_CODEAIGUILLAGESTS = "CodeAiguillageSTS";
	public final static String CONVENTION_INDATTESTATIONPAPIER = "IndAttestationPapier";
	public final static String CONVENTION_INDDREANN = "IndDREAnnulation";
	public final static String CONVENTION_INDDRERECT = "IndDRERectification";
	public final static String CONVENTION_OPREGLEMENT = "OpReglement";
	public final static String CONVENTION_IDHOTE = "IDHote";
	public final static String CONVENTION_NOMDOMAINEAMC = "NomDomaineAMC";
	public final static String CONVENTION_CODEROUTAGE = "CodeRoutageFluxAMC";
	public final static String CONVENTION_DATEDEBUTVALIDITE = "DateDebutValidite";
	public final static String CONVENTION_DATEFINVALIDITE = "DateFinValidite";
	public final static String CONVENTION_SOURCE = "Source";

	/**
	 * REGROUPEMENT is a block name; the three fields after it keep the CONVENTION_ prefix and
	 * appear in both the convention and grouping arrays.
	 */
	public final static String REGROUPEMENT = "REGROUPEMENT";
	public final static String CONVENTION_CODEACTION = "CodeAction";
	public final static String CONVENTION_CODESCATEGORIE = "CodesCategories";
	public final static String CONVENTION_SPECIALITES = "Specialites";
        
        /**
         * Group identifier key, not listed in any array of this interface.
         */
        public static final String CONVENTION_GROUPEID = "GroupeID";

	/**
	 * Twenty-two convention fields, starting with CodeAction; the two validity dates and Source
	 * are absent here, whereas SHOW_BLOC_CONVENTION includes them.
	 */
	public final static String[] BLOC_CONVENTION = new String[]{CONVENTION_CODEACTION, CONVENTION_CODESCATEGORIE,
			CONVENTION_SPECIALITES, CONVENTION_REF, CONVENTION_MESSAGEPS,CONVENTION_IDSIGNATAIRE, 
			CONVENTION_LIBELLESIGNATAIRE,CONVENTION_INDCONVGROUPEE,CONVENTION_TYPECONVENTION,CONVENTION_CRITSEC,
			CONVENTION_TYPEACCORD,CONVENTION_NUMAMC, CONVENTION_LIBELLEAMC,
			CONVENTION_INDSTSDESACTIVE,CONVENTION_CODEAIGUILLAGESTS,CONVENTION_INDATTESTATIONPAPIER,
			CONVENTION_INDDREANN,CONVENTION_INDDRERECT,CONVENTION_OPREGLEMENT,CONVENTION_IDHOTE,
			CONVENTION_NOMDOMAINEAMC,CONVENTION_CODEROUTAGE};
	/**
	 * Eight fields beginning with DateDebutValidite; TypeAccordTP is here but not in
	 * BLOC_KEY_REGROUPEMENT.
	 */
	public final static String[] BLOC_KEY_CONVENTION = new String[]{CONVENTION_DATEDEBUTVALIDITE, CONVENTION_CODESCATEGORIE,
			CONVENTION_SPECIALITES, CONVENTION_IDSIGNATAIRE, CONVENTION_TYPECONVENTION,CONVENTION_CRITSEC,
			CONVENTION_TYPEACCORD,CONVENTION_NUMAMC};
    
	/**
	 * BLOC_CONVENTION in the same order without CodeAction, followed by DateDebutValidite,
	 * DateFinValidite and Source, 24 names in all.
	 */
	public final static String[] SHOW_BLOC_CONVENTION = new String[]{CONVENTION_CODESCATEGORIE,
			CONVENTION_SPECIALITES, CONVENTION_REF, CONVENTION_MESSAGEPS,CONVENTION_IDSIGNATAIRE, 
			CONVENTION_LIBELLESIGNATAIRE,CONVENTION_INDCONVGROUPEE,CONVENTION_TYPECONVENTION,CONVENTION_CRITSEC,
			CONVENTION_TYPEACCORD,CONVENTION_NUMAMC, CONVENTION_LIBELLEAMC,
			CONVENTION_INDSTSDESACTIVE,CONVENTION_CODEAIGUILLAGESTS,CONVENTION_INDATTESTATIONPAPIER,
			CONVENTION_INDDREANN,CONVENTION_INDDRERECT,CONVENTION_OPREGLEMENT,CONVENTION_IDHOTE,
			CONVENTION_NOMDOMAINEAMC,CONVENTION_CODEROUTAGE,
			CONVENTION_DATEDEBUTVALIDITE, CONVENTION_DATEFINVALIDITE,CONVENTION_SOURCE
		};

	
	/**
	 * These share strings with CONVENTION_ constants of the same suffix, so REGROUPEMENT_NUMAMC
	 * equals CONVENTION_NUMAMC as a key; only LibelleConvention has no CONVENTION_ counterpart.
	 */
	public final static String REGROUPEMENT_NUMAMC = "NumAMC";
	public final static String REGROUPEMENT_LIBELLEAMC = "LibelleAMC";
	public final static String REGROUPEMENT_TYPECONVENTION = "TypeConvention";
	public final static String REGROUPEMENT_LIBELLECONVENTION = "LibelleConvention";
	public final static String REGROUPEMENT_CRITSEC = "CritereSecondaire";
	public final static String REGROUPEMENT_IDSIGNATAIRE = "IDSignataire";
	public final static String REGROUPEMENT_LIBELLESIGNATAIRE = "LibelleSignataire";
	public final static String REGROUPEMENT_DATEDEBUTVALIDITE = "DateDebutValidite";
	public final static String REGROUPEMENT_DATEFINVALIDITE = "DateFinValidite";
	
	/**
	 * Ten grouping fields; LibelleConvention appears instead of the convention-only indicators,
	 * and the validity dates are left out as in BLOC_CONVENTION.
	 */
	public final static String[] BLOC_REGROUPEMENT = new String[]{CONVENTION_CODEACTION, CONVENTION_CODESCATEGORIE,
			CONVENTION_SPECIALITES, CONVENTION_NUMAMC, CONVENTION_LIBELLEAMC, CONVENTION_TYPECONVENTION,
			REGROUPEMENT_LIBELLECONVENTION, CONVENTION_CRITSEC, REGROUPEMENT_IDSIGNATAIRE, REGROUPEMENT_LIBELLESIGNATAIRE};
	/**
	 * Seven fields: the convention key fields minus TypeAccordTP, with IDSignataire reached
	 * through its REGROUPEMENT_ name.
	 */
	public final static String[] BLOC_KEY_REGROUPEMENT = new String[]{CONVENTION_DATEDEBUTVALIDITE, CONVENTION_CODESCATEGORIE,
			CONVENTION_SPECIALITES, CONVENTION_NUMAMC, CONVENTION_TYPECONVENTION,CONVENTION_CRITSEC,
			REGROUPEMENT_IDSIGNATAIRE};
    
	/**
	 * BLOC_REGROUPEMENT without CodeAction, plus the two validity dates, 11 names.
	 */
	public final static String[] SHOW_BLOC_REGROUPEMENT = new String[]{CONVENTION_CODESCATEGORIE,
			CONVENTION_SPECIALITES, CONVENTION_NUMAMC, CONVENTION_LIBELLEAMC, CONVENTION_TYPECONVENTION,
			REGROUPEMENT_LIBELLECONVENTION, CONVENTION_CRITSEC, REGROUPEMENT_IDSIGNATAIRE, REGROUPEMENT_LIBELLESIGNATAIRE, 
			REGROUPEMENT_DATEDEBUTVALIDITE, REGROUPEMENT_DATEFINVALIDITE};

	public final static String EMETTEUR_CODEACTION = "CodeAction";
	public final static String EMETTEUR_POSITION = "Position";
	public final static String EMETTEUR_SIGNATAIRE = "Signataire";
	public final static String EMETTEUR_ADRESSE = "Adresse";
	
	/**
	 * Position is defined above but is in neither issuer array; the display array drops CodeAction
	 * as the other SHOW_ arrays do.
	 */
	public final static String[] BLOC_EMETTEUR = new String[]{EMETTEUR_CODEACTION,EMETTEUR_SIGNATAIRE, EMETTEUR_ADRESSE};
	public final static String[] SHOW_BLOC_EMETTEUR = new String[]{EMETTEUR_SIGNATAIRE, EMETTEUR_ADRESSE};
	
	public final static String TYPE_CONVENTION_UNIQUE = "RO";
	
	/**
	 * Each filter array starts with an empty-string entry before its listed codes; FILTRE_SEP is
	 * the comma kept alongside them.
	 */
	public final static String[] FILTRE_CODESCATEGORIE = new String[]{"","3"};
	public final static String[] FILTRE_SPECIALITES = new String[]{"","30","39","40"};
	public final static String FILTRE_SEP = ",";
	
	/**
	 * Composite key and origin names, not listed in any array of this interface.
	 */
	public final static String CLE_COMPOSITE="CleComposite";
	public final static String CONVENTION_ORIGINE = "OrigineContexte";
	
    /**
     * Nested in an interface, this enum is implicitly public and static; toString returns the same
     * letter as the constant name, T or H.
     */
    enum TYPE_ACCORD {
        T("T"),
        H("H");
        String typeAccord;
        
        TYPE_ACCORD(String sTypeAccord) {
            this.typeAccord = sTypeAccord;
        }
        @Override
        public String toString() {
            return typeAccord;
        }
    }
}
