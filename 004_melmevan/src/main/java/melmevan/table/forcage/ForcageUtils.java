package melmevan.table.forcage;

import melmevan.exception.ParameterException;
import melmevan.table.ILigne;
import melmevan.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Données de forçage : leur forme sérialisée (valeurs séparées par SEPARATEUR, telle qu'en base) et
 * le passage entre ces valeurs et les colonnes que nomme une définition (ForcageDef).
 */
public final class ForcageUtils {

	/**
	 * Séparateur des valeurs des données sérialisées.
	 */
	public static final String SEPARATEUR = "~";

	private ForcageUtils() {
	}

	/**
	 * @return les valeurs des données sérialisées, vides comprises ; aucune pour null
	 */
	public static String[] extractDataList(String donnees) {
		if (donnees == null)
			return new String[0];
		return donnees.split(Pattern.quote(SEPARATEUR), -1);
	}

	static String buildDataList(String[] valeurs) {
		return StringUtils.buildList(false, SEPARATEUR, valeurs);
	}

	/**
	 * Valeurs des données : prises dans donnees sous les noms des colonnes de la définition
	 * (nomcol nomme chaque valeur de donnees), ou dans l'ordre sans définition ou sans noms.
	 * 
	 * @param nb nombre de valeurs attendues, ou -1 pour une par colonne de la définition
	 */
	static String[] lireValeurs(ForcageDef forcage, String[] nomcol, String[] donnees, int nb) throws ParameterException {
		if (donnees == null)
			donnees = new String[0];
		if (forcage == null || nomcol == null) {
			if (nb != -1 && donnees.length != nb)
				throw new ParameterException(nb + " valeur(s) attendue(s) : " + Arrays.toString(donnees), 0);
			return donnees.clone();
		}
		List<String> cols = colonnes(forcage, nb);
		String[] valeurs = new String[cols.size()];
		List<String> noms = Arrays.asList(nomcol);
		for (int k = 0; k < valeurs.length; k++) {
			int i = noms.indexOf(cols.get(k));
			if (i < 0 || i >= donnees.length)
				throw new ParameterException("Colonne absente des données : " + cols.get(k), 0);
			valeurs[k] = donnees[i];
		}
		return valeurs;
	}

	/**
	 * Écrit les valeurs dans les colonnes de la ligne que nomme la définition, dans l'ordre.
	 */
	static ILigne<?> ecrireValeurs(ForcageDef forcage, ILigne<?> ligne, String[] valeurs) throws ParameterException {
		if (forcage == null)
			throw new ParameterException("Forçage sans définition", 0);
		List<String> cols = colonnes(forcage, valeurs.length);
		for (int k = 0; k < valeurs.length; k++) {
			int i = ligne.indexOfEntete(cols.get(k));
			if (i < 0)
				throw new ParameterException("Colonne inconnue : " + forcage.getNomTable() + ":" + cols.get(k), 0);
			ligne.setValueString(i, valeurs[k]);
		}
		return ligne;
	}

	private static List<String> colonnes(ForcageDef forcage, int nb) throws ParameterException {
		List<String> cols = new ArrayList<String>();
		for (String col : forcage.getNomColonnes())
			cols.add(col);
		if (cols.isEmpty() || (nb != -1 && cols.size() != nb))
			throw new ParameterException("Forçage " + forcage + " : " + (nb == -1 ? "au moins une" : nb) + " colonne(s) attendue(s)", 0);
		return cols;
	}
}
