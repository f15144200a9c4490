package melmevan.listener;

/**
 * Etat de validation d'une valeur, du meilleur (VALID) au pire (FAUX). Les noms sont affichés
 * tels quels (ShowDocument).
 */
public enum Etat {
	VALID, ATTENTE, INCOMPLET, FORCAGE, FAUX;

	/**
	 * Etat d'une valeur incorrecte.
	 */
	public static Etat faux() {
		return FAUX;
	}

	/**
	 * FAUX et FORCAGE sont tous deux des valeurs incorrectes (FORCAGE peut être forcée).
	 */
	public boolean isFaux() {
		return this == FAUX || this == FORCAGE;
	}

	/**
	 * Le pire des deux états ; null ne change rien.
	 */
	public Etat pire(Etat e) {
		return e != null && e.ordinal() > ordinal() ? e : this;
	}
}
