/*
 * Holds one forced date, built either from named row data through a definition or from its
 * serialized text. Either constructor parses first and then checks the date with
 * TimeManager.FORMAT_DATE, so a constructor that returns leaves an instance whose date passed that
 * check. serialize returns the date unchanged.
 */
package melmevan.table.forcage;

import melmevan.constant.IForcage;
import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.ParameterException;
import melmevan.table.ILigne;
import melmevan.time.TimeManager;

/**
 * Date forcée au format des données du lecteur (AAAAMMJJ), écrite dans la colonne de la définition.
 */
public class ForcageDonneesDateSSV extends IForcageDonnees {

	private static final String[] ENTETE = { "Date" };

	private String date;

	public ForcageDonneesDateSSV(ForcageDef forcage, String[] nomcol, String[] donnees) throws ParameterException {
		// With nb = 1, lireValeurs fails unless the definition names exactly one column; without a
		// definition or names, it fails unless donnees holds exactly one value.
		parse(ForcageUtils.lireValeurs(forcage, nomcol, donnees, ENTETE.length));
		verifier();
	}

	public ForcageDonneesDateSSV(String donnees) throws ExceptionMelmevan {
		parse(donnees);
		verifier();
	}

	private void verifier() throws ParameterException {
		if (!TimeManager.FORMAT_DATE.valideDate(date))
			throw new ParameterException("Date invalide : \"" + date + "\"", 0);
	}

	public static String[] getUnListedCols() {
		// Returns a copy so callers cannot alter the shared header array.
		return ENTETE.clone();
	}

	@Override
	public String[] entete() {
		return getUnListedCols();
	}

	@Override
	public String serialize() {
		return date;
	}

	@Override
	public IForcage.FORCAGE_DTYPE getTypeDonnees() {
		return IForcage.FORCAGE_DTYPE.DATE_SSV;
	}

	@Override
	public ILigne<?> fill(ForcageDef forcage, ILigne<?> ligne) throws ParameterException {
		return ForcageUtils.ecrireValeurs(forcage, ligne, new String[] { date });
	}

	@Override
	protected void parse(String[] values) {
		date = values[0];
	}
}
