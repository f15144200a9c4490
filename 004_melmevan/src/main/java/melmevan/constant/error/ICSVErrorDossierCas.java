/*
 * Lists string codes for single error cases, grouped by topic: tariff, segment structure, NABM
 * format and totals. Being interface fields, they are implicitly public static final, so classes
 * can refer to them directly or inherit them by implementing the interface.
 */
package melmevan.constant.error;

public interface ICSVErrorDossierCas {


	public static final String TARIF_INCONNU = "TARIF_INCONNU";
	public static final String MAUVAIS_TARIF = "MAUVAIS_TARIF";
	public static final String ZONE_TARIFAIRE = "ZONE_TARIFAIRE";
	/**
	 * Built from ZONE_TARIFAIRE, giving "ZONE_TARIFAIRE_LABO".
	 */
	public static final String ZONE_TARIFAIRE_LABO = ZONE_TARIFAIRE + "_LABO";
	public static final String GESTION_INCONNUE = "GESTION_INCONNUE";
	public static final String DATE_EP = "DATE_EP";
	/**
	 * Segment codes drop the SEGMENT_ prefix in their values; for example SEGMENT_NOM_INCONNU is
	 * "NOM_INCONNU".
	 */
	public static final String SEGMENT_NOM_INCONNU = "NOM_INCONNU";
	public static final String SEGMENT_NB_CHAMP_INCORRECT = "NB_CHAMP_INCORRECT";
	public static final String SEGMENT_SOUS_CHAMP_MANQUANT = "SOUS_CHAMP_MANQUANT";
	public static final String SEGMENT_CHAMP_MANQUANT = "CHAMP_MANQUANT";

	public static final String FORMAT_NABM_CODE_PRESTATION = "CODE_PRESTATION";
	public static final String FORMAT_NABM_AFFINE_MANQUANT = "AFFINE_MANQUANT";
	public static final String FORMAT_NABM_NB_COEFF = "NB_COEFF";

	public static final String TOTA_AMO = "AMO";
	public static final String TOTA_AMC = "AMC";

	public static final String TOTA_PATIENT = "PATIENT";
	public static final String TOTA_HONORAIRE = "HONORAIRE";

}
