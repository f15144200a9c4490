package melmevan.SSVFunction;

import melmevan.exception.ExceptionMelmevan;
import melmevan.util.DumpFncParam;
import melmevan.util.StringUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Fonctions de gestion du lecteur : date, configuration, chargement d'application. Comme
 * SSVDataAccess, chaque appel passe la ligne de CSVFileSSVFunctions suivie des ressources.
 */
public class SSVGestionConfig {

	/**
	 * Type de l'application chargée dans le lecteur (premier champ du groupe 51).
	 */
	public enum TypeApplication {
		CHARGER_AUTRE("2");

		private final String code;

		private TypeApplication(String code) {
			this.code = code;
		}

		public byte[] getBytes() {
			return code.getBytes();
		}
	}

	private final SSVCaller fnc;

	private final boolean bDumpFnc;

	public SSVGestionConfig(SSVCaller fncImpl) {
		this(fncImpl, false);
	}

	public SSVGestionConfig(SSVCaller fncImpl, boolean dumpFnc) {
		fnc = fncImpl;
		bDumpFnc = dumpFnc;
	}

	private int execCall(String cmd, String... ressources) throws ExceptionMelmevan {
		String[] params = StringUtils.concat(new String[][] { CSVFileSSVFunctions.getInstance().getAllParamsSTR(cmd), ressources });
		if (!bDumpFnc) {
			return fnc.SSV_Call(params);
		}
		List<DumpFncParam> dump = new ArrayList<DumpFncParam>();
		for (String r : ressources) {
			dump.add(SSVDumpParams.nomRessourceLecteur(r));
		}
		return fnc.SSV_Call(params, dump, true);
	}

	/**
	 * Zone 0 rendue : la date du lecteur (AAAAMMJJHHMM).
	 */
	public int lireDateLecteur(String nomRessourceLecteur) throws ExceptionMelmevan {
		return execCall("LIREDATE", nomRessourceLecteur);
	}

	/**
	 * La date est la zone d'entrée (AAAAMMJJHHMM et un 0 final) ; zone 0 rendue : la date du lecteur.
	 */
	public int majDateLecteur(String nomRessourceLecteur) throws ExceptionMelmevan {
		return execCall("MAJDATE", nomRessourceLecteur);
	}

	/**
	 * Zone 0 rendue : les groupes de configuration (poste, lecteur…).
	 */
	public int lireConfig() throws ExceptionMelmevan {
		return execCall("LIRECONFIG");
	}

	/**
	 * La zone d'entrée porte le groupe 51 : type, version et contenu de l'application.
	 */
	public int chargerAppli(String nomRessourceLecteur) throws ExceptionMelmevan {
		return execCall("CHARGERAPPLI", nomRessourceLecteur);
	}

	/**
	 * @param raw date rendue par lireDateLecteur (AAAAMMJJHHMM)
	 * @return la date JJ/MM/AAAA HH:MM, le texte tel quel s'il n'a pas cette forme
	 */
	public String formaterDate(byte[] raw) {
		String d = raw == null ? "" : new String(raw, StandardCharsets.ISO_8859_1).trim();
		if (!d.matches("\\d{12}")) {
			return d;
		}
		return d.substring(6, 8) + "/" + d.substring(4, 6) + "/" + d.substring(0, 4) + " " + d.substring(8, 10) + ":" + d.substring(10, 12);
	}

	public ExceptionMelmevan getExceptionMelmevan() {
		return fnc.getExceptionMelmevan();
	}
}
