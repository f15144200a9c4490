/*
 * Name of the TARIF_AMO table and the ordered list of its internal-tariff columns.
 */
package melmevan.constant;

/**
 * Champs de la table TARIF_AMO (tarifs et majorations internes).
 */
public interface ITarif_AMO {

	String TARIF_AMO = "TARIF_AMO";

	/**
	 * The column order starts with the key pk_TARIF_AMO.
	 */
	String[] BLOC_TARIF_AMO_INT = { "pk_TARIF_AMO", "TypeTarif", "CodeInterne", "CodeSpecialite", "SousCategoriePS",
			"CodeOfficiel", "CodeAffine", "ComplementActe", "RefTA", "Libelle", "LibelleZone", "SamediAutorise",
			"ConventionsAutorisees", "ZoneTarif", "CodeLieuExercice", "TypeMontant", "PrixUnitaire",
			"MontantRbPourcentage", "DateDebutValidite" };
}
