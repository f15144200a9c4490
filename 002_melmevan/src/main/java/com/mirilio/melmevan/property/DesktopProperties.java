package com.mirilio.melmevan.property;

import melmevan.util.StringUtils;

/**
 * Réglages des programmes de bureau, donnés par la propriété système ou la variable
 * d'environnement du même nom.
 */
public class DesktopProperties {

	public static final String FIX_TRAY = "fixTray";

	private DesktopProperties() {
	}

	/**
	 * Attente de la barre des tâches par le client de bureau lancé pour une session : 0 sans
	 * attente, 1 attente de la zone de notification (défaut), 2 et plus en retirant aussi les
	 * icônes laissées par un client précédent.
	 */
	public static int fixTray() {
		String value = System.getProperty(FIX_TRAY, System.getenv(FIX_TRAY));
		return StringUtils.isEmpty(value) ? 1 : StringUtils.parseInteger(value.trim());
	}
}
