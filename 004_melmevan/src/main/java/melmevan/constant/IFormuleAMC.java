package melmevan.constant;

/**
 * Champs de la formule de calcul AMC, repris par le dossier AMC et par les actes.
 */
public interface IFormuleAMC {

	String FORMULEAMC = "FORMULEAMC";
	String FORMULEAMC_NUMFORMULE = "NumFormuleAMC";
	String FORMULEAMC_PLAFOND = "Plafond";
	String FORMULEAMC_PDR = "PDR";
	String FORMULEAMC_PTR = "PTR";
	String FORMULEAMC_PMRO = "PMRO";
	String FORMULEAMC_PPMSS = "PPMSS";
	String FORMULEAMC_PTM = "PTM";
	String FORMULEAMC_FORFAIT = "Forfait";
	String FORMULEAMC_PTCTHEORIQUE = "PctTheorique";
}
