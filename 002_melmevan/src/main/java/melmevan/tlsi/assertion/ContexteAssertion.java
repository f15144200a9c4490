package melmevan.tlsi.assertion;

import melmevan.tlsi.constante.ITlsiConstante.PACKAGE_COMPAT_ADR;
import melmevan.tlsi.constante.ITlsiConstante.PACKAGE_COMPAT_INS;
import melmevan.tlsi.constante.ITlsiConstante.TLSI_SERVICE;
import melmevan.tlsi.norme.NormeCorresp;
import melmevan.util.EnumUtil;

/**
 * 
 * Classe representant le contexte de construction d'une assertion.
 * Permet de determiner le service client à l'appel.
 * 
 *
 */
public class ContexteAssertion {
	/**
	 * le service appelant.
	 */
	TLSI_SERVICE service;
	/**
	 * La version cliente (version de l'adaptateur client.).
	 */
	String versionRequest;
	/**
	 * La norme de correspondance.
	 */
	NormeCorresp corresp;

	/**
	 * Constructeur.
	 * 
	 * @param service
	 *            le service client.
	 * @param versionRequest
	 *            la version de l'adaptateur client.
	 * @param corresp
	 *            la norme de correspondance.
	 */
	public ContexteAssertion(TLSI_SERVICE service, String versionRequest,
			NormeCorresp corresp) {
		super();
		this.service = service;
		this.versionRequest = versionRequest;
		this.corresp = corresp;
	}

	/**
	 * Getter sur le service.
	 * 
	 * @return Returns the service.
	 */
	public TLSI_SERVICE getService() {
		return service;
	}

	/**
	 * Compare la version du service client avec une version voulue.
	 * 
	 * @param v2
	 *            La version avec laquelle comparer.
	 * @return < 0 si le service client est plus ancien.
	 */
	public int compare(PACKAGE_COMPAT_ADR v2) {
		// versionRequest is parsed as an ADR constant on every call and then compared with v2.
		// Zero or more means the client is at v2 or newer.
		return compare(getClientPackageADR(), v2);
	}

	/**
	 * Convertit la version cliente d'ADR en type formel TLSI.
	 * 
	 * @return Type formel TLSI de la version.
	 */
	public PACKAGE_COMPAT_ADR getClientPackageADR() {
		return EnumUtil.getEnumValue(PACKAGE_COMPAT_ADR.class, versionRequest);
	}

	/**
	 * Compare deux version piur laquelle est plus récente.
	 * 
	 * @param v1
	 *            Première version.
	 * @param v2
	 *            Deuxième version.
	 * @return < 0 si v1 est plus ancienne que v2.
	 */
	public static int compare(PACKAGE_COMPAT_ADR v1, PACKAGE_COMPAT_ADR v2) {
		// Order is the lexicographic order of the toString text, not the declaration order of the
		// enum. Both arguments must be non-null.
		return v1.toString().compareTo(v2.toString());
	}

	/**
	 * Convertit la version cliente d'INS en type formel TLSI.
	 * 
	 * @return Type formel TLSI de la version.
	 */
	public PACKAGE_COMPAT_INS getClientPackageINS() {
		return EnumUtil.getEnumValue(PACKAGE_COMPAT_INS.class, versionRequest);
	}

	/**
	 * Compare deux version piur laquelle est plus récente.
	 * 
	 * @param v1
	 *            Première version.
	 * @param v2
	 *            Deuxième version.
	 * @return < 0 si v1 est plus ancienne que v2.
	 */
	public static int compare(PACKAGE_COMPAT_INS v1, PACKAGE_COMPAT_INS v2) {
		return v1.toString().compareTo(v2.toString());
	}

	/**
	 * Compare la version du service client avec une version voulue.
	 * 
	 * @param v2
	 *            La version avec laquelle comparer.
	 * @return < 0 si le service client est plus ancien.
	 */
	public int compare(PACKAGE_COMPAT_INS v2) {
		return compare(getClientPackageINS(), v2);
	}

	/**
	 * Permet de vérifier le code activité donnée.
	 * 
	 * @param secteur
	 *            Le code activité à vérifier.
	 * @return Code d'activité vérifié.
	 */
	public String getAttributSecteurActivite(String secteur) {
		String codeActivite = null;
		// Without a correspondence table the sector code is returned unchanged.
		if (corresp == null) {
			codeActivite = secteur;
		} else {
			codeActivite = corresp.getSecteurActiviteRPPS(secteur);
		}
		return codeActivite;
	}

	/**
	 * Permet de transformer à la volée une spécialité en code spécialité AMO.
	 * 
	 * @param codeSpecialite
	 *            La spécialité à transformer.
	 * @return Le code spécialité AMO.
	 */
	public String getAttributCodeSpecialiteAMO(String codeSpecialite) {
		if (corresp == null) {
			// The service is tested first, so versionRequest is parsed as an ADR version only for
			// ADR clients.
			if ((getService() == TLSI_SERVICE.ADR)
					&& (compare(PACKAGE_COMPAT_ADR.ADR_01_11) >= 0)) {
				// Without a correspondence table, ADR clients at ADR_01_11 or later always receive
				// "80", whatever codeSpecialite is.
				return "80";
			} else {
				return codeSpecialite;
			}
		} else {
			// With a table, the service must be set, since its toString is the lookup key.
			return corresp.getAttributSpecialiteAMO(getService().toString(),
					codeSpecialite);
		}
	}

	/**
	 * Permet de transformer à la volée une spécialité.
	 * 
	 * @param profession
	 *            La profession pour laquelle on doit avoir une spécialité
	 *            (0,75,etc).
	 * @param speRPPS
	 *            Le code de la spécialité.
	 * @return Le code spécialité
	 */
	public String getAttributCodeSpecialite(String profession, String speRPPS) {
		if (corresp == null) {
			return speRPPS;
		} else {
			// With a table, the service must be non-null, since its toString is used with the
			// profession in the lookup.
			if (corresp.isAttributSpecialite(getService().toString(), profession)) {
				return speRPPS;
			} else {
				// An empty string, not null, marks a profession with no specialty for this
				// service.
				return "";
			}
		}
	}

}
