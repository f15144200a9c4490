package melmevan.table.forcage;

import melmevan.constant.IForcage;
import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.ParameterException;
import melmevan.table.ILigne;

/**
 * Valeurs forcées : une par colonne de la définition, dans l'ordre de NomColonnes. Leur nombre
 * dépend de la définition, d'où une lecture sans entête.
 */
public class ForcageDonneesValeur extends IForcageDonnees {

	private String[] valeurs;

	public ForcageDonneesValeur(ForcageDef forcage, String[] nomcol, String[] donnees) throws ParameterException {
		valeurs = ForcageUtils.lireValeurs(forcage, nomcol, donnees, -1);
	}

	public ForcageDonneesValeur(String donnees) throws ExceptionMelmevan {
		parse(ForcageUtils.extractDataList(donnees));
	}

	/**
	 * Les valeurs prennent toutes le nom de leur colonne dans la définition.
	 */
	public static String[] getUnListedCols() {
		return new String[0];
	}

	@Override
	public String serialize() {
		return ForcageUtils.buildDataList(valeurs);
	}

	@Override
	public IForcage.FORCAGE_DTYPE getTypeDonnees() {
		return IForcage.FORCAGE_DTYPE.VALEUR;
	}

	@Override
	public ILigne<?> fill(ForcageDef forcage, ILigne<?> ligne) throws ParameterException {
		return ForcageUtils.ecrireValeurs(forcage, ligne, valeurs);
	}

	@Override
	protected void parse(String[] values) {
		valeurs = values;
	}
}
