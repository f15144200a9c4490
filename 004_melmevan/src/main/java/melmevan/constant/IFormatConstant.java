/*
 * Holds, as interface constants, the display formats used to render table rows. Each one is a
 * FormatLigne, or a FormatDRE for the DRE address, built by chaining add(text) and addRef(column,
 * optionally with an FEnum) in the order the pieces should appear. Because the interface extends
 * IPS, IVitale, ICodePrestation, INABM and ICommon, any type implementing it also inherits all
 * their constants. Column names are mostly typed here as literals rather than taken from IPS,
 * ILabo or ILot, so renaming a column there means changing the matching literal here too. Some
 * formats are built from another one passed to the constructor, which works only because that one
 * is declared earlier.
 */
package melmevan.constant;

import melmevan.constant.csv.ICsvConstant;
import melmevan.table.util.FEnum;
import melmevan.table.util.FormatDRE;
import melmevan.table.util.FormatLigne;
import melmevan.util.IFormat;

public interface IFormatConstant extends IPS, IVitale, ICodePrestation, INABM, ICommon {

	/**
	 * Separator placed between a code and its label in the *_LIBELLE formats, for example
	 * SPECIALITE_LIBELLE, CODE_LIBELLE, AMO_LIBELLE and FORMAT_FORMULEAMC_LIBELLE.
	 */
	public static final String _DDOT_ = " : ";
	

	/**
	 * CODESITUATION is the one column name here that is reused through a constant, by CODESIT_OFF
	 * below; CODE_ACTE is a plain name constant.
	 */
	public static final String CODESITUATION = "CodeSituation";
	public static final String CODE_ACTE = "CodeActe";


	
	/**
	 * Formats built with a String argument, such as "Libellé" or "ID Labo", pass that text to the
	 * constructor as well as their references; formats built with no argument hold only the
	 * chained parts.
	 */
	static final FormatLigne FLIBELLE = new FormatLigne("Libellé").addRef("Libelle");
	static final FormatLigne FIDLABO = new FormatLigne("ID Labo").addRef("IDLabo");
	/**
	 * The number reference comes before its key reference; the RPPS key is spelled "cleNumRPPS"
	 * with a lowercase c, exactly as IPS.FONCTPS_CLENUMRPPS.
	 */
	static final IFormat VALUENUMFACT_KEY = new FormatLigne().addRef("NumIDFactPS").addRef("CleNumIDFactPS");
	static final IFormat VALUENUMRPPS_KEY = new FormatLigne().addRef("NumRPPS").addRef("cleNumRPPS");
	
	static final IFormat PS_VALUENOM = new FormatLigne().addRef("NomPS");
	static final IFormat PS_VALUEPRENOM = new FormatLigne().addRef("PrenomPS");
	/**
	 * Declared as FormatLigne rather than IFormat, the type that is then handed to the FormatLigne
	 * constructor for PS_AFFICHAGE2. CODE_SPECIALITE, CODEOFF, CODESIT_OFF, ASSU_CODEORGANISME,
	 * CODEACT_OFF and AMC_NAMC_VALUE follow the same pattern.
	 */
	static final FormatLigne PS_AFFICHAGE = new FormatLigne().
			addRef("NumIDFactPS").
			addRef("CleNumIDFactPS").
			addRef("NomPS").
			addRef("PrenomPS").
			add(" (").
			addRef("CodeSpecialite").
			add(")  ");
	
	/**
	 * Constructed from PS_AFFICHAGE and then given NumSituation, the SITPS_NUMSITUATION column, as
	 * its last reference.
	 */
	static final IFormat PS_AFFICHAGE2 = new FormatLigne(PS_AFFICHAGE).
				    addRef("NumSituation");

	
	/**
	 * Same chain as PS_AFFICHAGE with IDLabo inserted after the key and without the two trailing
	 * spaces; the two are built separately, so editing one leaves the other unchanged.
	 */
	static final IFormat PS_JF_AFFICHAGE = new FormatLigne().
				    addRef("NumIDFactPS").
				    addRef("CleNumIDFactPS").
				    addRef("IDLabo").
			        addRef("NomPS").
				    addRef("PrenomPS").
				    add(" (").
				    addRef("CodeSpecialite").
				    add(")");
	static final IFormat PS_NUMPS_IDFACT = new FormatLigne().addRef("NumIDFactPS");
	
	static final IFormat PS_NUMPS = new FormatLigne().addRef("NumIDFactPS").addRef("CleNumIDFactPS");
	
	
	static final IFormat CONDITION_EXERCICE = new FormatLigne().addRef("ConditionExercice");
	static final IFormat PS_NUMIDSTRUCT = new FormatLigne().addRef("NumIDStructure");
	
	static final FormatLigne CODE_SPECIALITE = new FormatLigne("Spécialité").addRef("CodeSpecialite");
	static final IFormat PS_NUMIDNAT = new FormatLigne().addRef("NumIDNat");
	/**
	 * Built from CODE_SPECIALITE, then " : " and Libelle; it relies on CODE_SPECIALITE being
	 * declared above it.
	 */
	static final IFormat SPECIALITE_LIBELLE = new FormatLigne(CODE_SPECIALITE).add(_DDOT_).addRef("Libelle");
	
	static final IFormat FORMAT_LIGNE = new FormatLigne().addRef("Libelle");
	static final FormatLigne CODEINT = new FormatLigne().addRef("CodeInterne");
			
	static final FormatLigne CODEOFF = new FormatLigne().addRef("CodeOfficiel");
	static final IFormat CODE_LIBELLE = new FormatLigne(CODEOFF).add(_DDOT_).addRef("Libelle");
	static final FormatLigne CODESIT_OFF = new FormatLigne().addRef(CODESITUATION);
	static final IFormat CODESIT_LIBELLE = new FormatLigne(CODESIT_OFF).add(_DDOT_).addRef("Libelle");

	
	/**
	 * Chains CodeRegime, CaisseGestionnaire and CentreGestionnaire in that order; AMO_LIBELLE then
	 * appends " : " and Libelle to it.
	 */
	static final FormatLigne ASSU_CODEORGANISME = new FormatLigne().addRef("CodeRegime").addRef("CaisseGestionnaire").addRef("CentreGestionnaire");
	static final FormatLigne ASSU_CAISSEGESTIONNAIRE =  new FormatLigne().addRef("CaisseGestionnaire");
	static final IFormat AMO_LIBELLE = new FormatLigne(ASSU_CODEORGANISME).add(_DDOT_).addRef("Libelle");
	
	static final FormatLigne CODEACT_OFF = new FormatLigne().addRef("CodeInterne");
	static final IFormat CODEACT_LIBELLE = new FormatLigne(CODEACT_OFF).add(_DDOT_).addRef("Libelle");	
	
	static final IFormat BENE_VALUENOM = new FormatLigne().addRef("NomUsuelBene");
	static final IFormat BENE_VALUEPRENOM =  new FormatLigne().addRef("PrenomBene");
	static final IFormat BENE_VALUENIR = new FormatLigne().addRef("NIR").addRef("CleNIR");
	static final IFormat BENE_VALUENIRIND =  new FormatLigne().addRef("NIRCertifie").addRef("CleNIRCertifie");
	/**
	 * Uses FEnum.dateAAAAMMJJ, while BENE_AFFICHAGE uses FEnum.dateJJsMMsAAAA on the same
	 * DateNaissBene column; that FEnum is the only difference in how the date is referenced.
	 */
	static final IFormat BENE_VALUEDATENAISS = new FormatLigne().addRef("DateNaissBene",FEnum.dateAAAAMMJJ);
	static final IFormat BENE_VALUERANGGEM =  new FormatLigne().addRef("RangNaiss");
	static final IFormat BENE_VALUEQUALITE = new FormatLigne().addRef("QualiteBene");
	static final IFormat BENE_VALUETYPE =  new FormatLigne().addRef("TypeIDPorteurCarte");
	/**
	 * addRefOr receives both name columns, usage name first and family name second.
	 */
	static final IFormat BENE_AFFICHAGE =  new FormatLigne().
		    addRefOr("NomUsuelBene","NomFamilleBene").
		    addRef("PrenomBene").
		    addRef("DateNaissBene",FEnum.dateJJsMMsAAAA).
		    add(" RG:").
		    addRef("RangNaiss").
		    add(" NIR:").
		    addRef("NIR").
		    add(" QB:").
		    addRef("QualiteBene");

	/**
	 * LIBELLE_PRESTATION_DATE below repeats this chain and adds DatePriseEffet. The two are
	 * independent copies, so a change must be made in both.
	 */
	static final IFormat LIBELLE_PRESTATION = new FormatLigne().
		    addRef("CodeOfficiel").
		    add("  :(").
		    addRef("TypeNomenclature").
		    add(")   ").
		    addRef("Libelle").
		    addRef("Proprietes", FEnum.nouveau);
	
	static final IFormat LIBELLE_PRESTATION_DATE = new FormatLigne().
		    addRef("CodeOfficiel").
		    add("  :(").
		    addRef("TypeNomenclature").
		    add(")   ").
		    addRef("Libelle").
		    addRef("Proprietes", FEnum.nouveau)
		    .addRef("DatePriseEffet")
		    ;

	static final IFormat FORMAT_CODE_NABM_COEFFB = new FormatLigne().
				    addRef("CoefficientB");

	
	static final FormatLigne AMC_NAMC_VALUE = new FormatLigne().addRef("NumOrganisme");
	/**
	 * Built from AMC_NAMC_VALUE. The column names match IMutAMC's MUT_AMC_* constants by text, and
	 * TypeMut is referenced with FEnum.mut.
	 */
	static final IFormat AMC_NAMC_VALUE_LIBELLE = new FormatLigne(AMC_NAMC_VALUE).
			addRef("Libelle").
			addRef("TypeMut",FEnum.mut).
			addRef("TypeGestion");
	

	static final FormatLigne FORMAT_CONV_IDSIGNATAIRE = new FormatLigne("ID Signataire").addRef("IDSignataire");
	static final IFormat FORMAT_CONV_LIBELLE = new FormatLigne().addRef("LibelleSignataire").add(_DDOT_).addRef("MessagePS");
	/**
	 * FORMAT_CONV_LIBELLE2 and FORMAT_CONV_LIBELLE2b both end with TypeAccordTP through FEnum.tp.
	 * They differ in the middle, which shows CodeAiguillageSTS in one and MessagePS in the other.
	 */
	static final IFormat FORMAT_CONV_LIBELLE2 = new FormatLigne().addRef("LibelleSignataire").	add(" STS: ").addRef("CodeAiguillageSTS").add(" (").addRef("TypeAccordTP",FEnum.tp).add(")");
	static final IFormat FORMAT_CONV_LIBELLE2b = new FormatLigne().addRef("LibelleSignataire").	add(" : ").addRef("MessagePS").add(" (").addRef("TypeAccordTP",FEnum.tp).add(")");
	
			
	static final FormatLigne FORMAT_CONV_LIBELLESIGNATAIRE = new FormatLigne("Libellé Signataire").addRef("LibelleSignataire");
	static final FormatLigne FORMAT_CONV_CODEAIGUILLAGESTS = new FormatLigne("Aiguillage STS").addRef("CodeAiguillageSTS");
	static final FormatLigne FORMAT_CONV_MESSAGEPS = new FormatLigne("Message").addRef("MessagePS");
	static final FormatLigne FORMAT_CONV_TYPEACCORD = new FormatLigne("Accord TP").addRef("TypeAccordTP",FEnum.tp);
	static final FormatLigne FORMAT_CONV_TYPECONVENTION = new FormatLigne("Type conv.").addRef("TypeConvention");
	static final FormatLigne FORMAT_CONV_CRITS = new FormatLigne("Critère Sec").addRef("CritereSecondaire");
	/**
	 * The one FormatDRE in the interface; it chains CodeRoutageFluxAMC, IDHote and NomDomaineAMC.
	 */
	static final FormatDRE FORMAT_CONV_ADRESSE = new FormatDRE("Adresse DRE").addRef("CodeRoutageFluxAMC").addRef("IDHote").addRef("NomDomaineAMC");
	
	static final IFormat FORMAT_FORMULEAMC_NUMFORMULE = new FormatLigne().addRef("NumFormuleAMC");
	static final IFormat FORMAT_FORMULEAMC_LIBELLE = new FormatLigne().addRef("NumFormuleAMC").add(_DDOT_).addRef("Libelle");
	static final IFormat FORMAT_ZONETARIF = new FormatLigne().addRef("CodeZoneTarifaire").add(_DDOT_).addRef("Libelle");
	static final IFormat FORMAT_TARIFVALUE = new FormatLigne().addRef("CodeZoneTarifaire");
	

	static final IFormat FORMAT_ZONEPS = new FormatLigne().addRef("CodeZoneTarifaire").add(" (Spe. ").addRef("CodeSpecialite").add(", Conv. ").addRef("CodeConventionnel").add(") ").add(_DDOT_).addRef("Libelle");
	/**
	 * CodeLieuExercice and CodeDepartement are the same text as IPS.LOCALISATION_CODELIEUEXERCICE
	 * and LOCALISATION_CODEDEPARTEMENT, written as literals.
	 */
	static final IFormat FORMAT_PS_LOCALISATION = new FormatLigne().addRef("CodeLieuExercice").add(_DDOT_).addRef("Libelle").add("(").addRef("CodeDepartement").add(")");

	static final IFormat FORMAT_LOCLABOVALUE = new FormatLigne().addRef("CodeLieuExercice");
	/**
	 * Takes the column name from ICsvConstant.ConventionPS through getName(), so it follows that
	 * enum rather than a literal; the name is read once, when the interface is initialized.
	 */
	static final IFormat FORMAT_CODECONVENTION = new FormatLigne().addRef(ICsvConstant.ConventionPS.CodeConvention.getName());
	static final IFormat FORMAT_CODECONVENTION_LIBELLE = 
			new FormatLigne().
			addRef(ICsvConstant.ConventionPS.CodeConvention.getName())
			.add(_DDOT_)
			.addRef(ICsvConstant.ConventionPS.Libelle.getName())
			;


	/**
	 * All three reference the same CRL column and differ only in their label text and FEnum
	 * argument.
	 */
	static final FormatLigne FORMAT_CRL_REGIME   = new FormatLigne("CRL:Régime"  ).addRef("CRL",FEnum.crl_regime);
	static final FormatLigne FORMAT_CRL_CAISSE   = new FormatLigne("CRL:Caisse"  ).addRef("CRL",FEnum.crl_caisse);
	static final FormatLigne FORMAT_CRL_TP       = new FormatLigne("CRL:TP/HTP"  ).addRef("CRL",FEnum.crl_tp);

	
}
