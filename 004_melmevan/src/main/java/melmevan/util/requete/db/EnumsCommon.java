package melmevan.util.requete.db;

import melmevan.util.param.IEnumParametre;

/**
 * Paramètres communs à plusieurs programmes (laboratoire, statistiques).
 */
public class EnumsCommon {

	public enum V_LABO_GET_PARAM implements IEnumParametre { IDLabo, NumIDFactPS }
	public enum V_STAT_LABO_PARAM implements IEnumParametre { IDLabo, NumIDFactPS, DateDebut, DateFin }
}
