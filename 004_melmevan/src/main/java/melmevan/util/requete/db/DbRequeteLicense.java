/*
 * Turns laboratory and professional data into request strings. Each method pairs one
 * IRequeteDbCommon request constant with named Parametre values built by p, and passes them to
 * Parametre.buildRequete in the order written. No value is checked or converted here.
 */
package melmevan.util.requete.db;

import melmevan.constant.IDbTable;
import melmevan.constant.ILabo;
import melmevan.constant.IPS;
import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.ParameterException;
import melmevan.util.param.Parametre;

/**
 * Commandes d'enregistrement du laboratoire (libellé, volume autorisé, clé de licence, période de
 * validité) et de ses professionnels. La clé est transmise telle que l'appelant la donne.
 */
public class DbRequeteLicense {

	public static String creationLabo_Cmd(String idlabo, String libelle, String volumeAutorise, String license,
			String datePriseEffet, String dateFinValidite) {
		// The keys come from ILabo, one per argument, in the same order as the arguments.
		return Parametre.buildRequete(IRequeteDbCommon.LABO_CREATION_LABO, p(ILabo.IDLABO_IDLABO, idlabo),
				p(ILabo.IDLABO_LIBELLE, libelle), p(ILabo.IDLABO_VOLUMEAUTORISE, volumeAutorise),
				p(ILabo.IDLABO_LICENCE, license), p(ILabo.IDLABO_DATEPRISEEFFET, datePriseEffet),
				p(ILabo.IDLABO_DATEFINVALIDITE, dateFinValidite));
	}

	public static String getPSLabo_Cmd(String idlabo, String numidfactps, String catps) throws ParameterException {
		// The category key comes from IPS, not ILabo.
		return Parametre.buildRequete(IRequeteDbCommon.ROW_LABO_GET_PS_LABO, p(ILabo.IDLABO_IDLABO, idlabo),
				p(ILabo.IDLABO_NUMIDFACTPS, numidfactps), p(IPS.FONCTPS_CATEGORIEPS, catps));
	}

	public static String registerPSLabo_Cmd(String pk_labo, String pk_fonctps) throws ExceptionMelmevan {
		// Identifies both sides by IDbTable primary keys rather than by ILabo identifiers.
		return Parametre.buildRequete(IRequeteDbCommon.LABO_REGISTER_PS_LABO, p(IDbTable.PK_IDLABO, pk_labo),
				p(IDbTable.PK_FONCTPS, pk_fonctps));
	}

	public static String registerPSLoc_Cmd(String pk_labo, String pk_fonctps, String loc) throws ExceptionMelmevan {
		// Uses the same two keys as registerPSLabo_Cmd, plus the professional location keyed from
		// IPS.
		return Parametre.buildRequete(IRequeteDbCommon.LABO_REGISTER_PS_LOC, p(IDbTable.PK_IDLABO, pk_labo),
				p(IDbTable.PK_FONCTPS, pk_fonctps), p(IPS.FONCTPS_LOCALISATION, loc));
	}

	private static Parametre p(String name, String value) {
		// The request receives whatever setValue returns, which the return type requires to be a
		// Parametre.
		return new Parametre(name).setValue(value);
	}
}
