package melmevan.table.forcage;

import melmevan.constant.IForcage;
import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.ParameterException;
import melmevan.table.ILigne;
import melmevan.time.TimeManager;
import melmevan.util.GroupDataUtil;
import melmevan.util.StringUtils;

/**
 * Période forcée au format des données du lecteur : début et fin AAAAMMJJ, écrits dans les deux
 * colonnes de la définition. Un début vide ou 00000000 et une fin vide, 00000000 ou 99999999
 * laissent la période ouverte de ce côté (comme GroupDataUtil.testPeriode).
 */
public class ForcageDonneesPeriodeSSV extends IForcageDonnees {

	private static final String[] ENTETE = { "DateDebut", "DateFin" };

	private String debut;
	private String fin;

	public ForcageDonneesPeriodeSSV(ForcageDef forcage, String[] nomcol, String[] donnees) throws ParameterException {
		parse(ForcageUtils.lireValeurs(forcage, nomcol, donnees, ENTETE.length));
		verifier();
	}

	public ForcageDonneesPeriodeSSV(String donnees) throws ExceptionMelmevan {
		parse(donnees);
		verifier();
	}

	private void verifier() throws ParameterException {
		boolean bdebut = borne(debut, false);
		boolean bfin = borne(fin, true);
		if (bdebut && bfin && debut.compareTo(fin) > 0)
			throw new ParameterException("Période invalide : " + debut + "-" + fin, 0);
	}

	/**
	 * @return vrai pour une date, faux pour une période ouverte de ce côté
	 */
	private static boolean borne(String date, boolean bfin) throws ParameterException {
		if (StringUtils.isEmpty(date) || date.equals(GroupDataUtil._0000_0000) || (bfin && date.equals(GroupDataUtil._9999_9999)))
			return false;
		if (!TimeManager.FORMAT_DATE.valideDate(date))
			throw new ParameterException("Date invalide : \"" + date + "\"", 0);
		return true;
	}

	public static String[] getUnListedCols() {
		return ENTETE.clone();
	}

	@Override
	public String[] entete() {
		return getUnListedCols();
	}

	@Override
	public String serialize() {
		return ForcageUtils.buildDataList(new String[] { debut, fin });
	}

	@Override
	public IForcage.FORCAGE_DTYPE getTypeDonnees() {
		return IForcage.FORCAGE_DTYPE.PERIODE_SSV;
	}

	@Override
	public ILigne<?> fill(ForcageDef forcage, ILigne<?> ligne) throws ParameterException {
		return ForcageUtils.ecrireValeurs(forcage, ligne, new String[] { debut, fin });
	}

	@Override
	protected void parse(String[] values) {
		debut = values[0];
		fin = values[1];
	}
}
