/*
 * Holds UI text constants: French menu labels and messages. It also defines LECTEUR_EVENT, whose
 * constants each join a token name, a menu label and a list of command arguments, exposed through
 * getters. Menu code such as SWTClientDisplay.createMenuItem reads the label through getLibelle().
 */
package melmevan.lecteur.ui.constante;

import melmevan.core.launch.service.IServiceConstante;

public interface ILecteurUIConstante extends IServiceConstante {

	String SYSTEM_TRAY_N_EST_PAS_APPLICABLE = "System Tray n'est pas applicable";
	String INFO = "Info";
	String ERREUR = "Erreur";
	String MENU_AFFICHER_CONFIGURATION_GALSS = "Affichage de la Configuration Galss...";
	String MENU_RECHARGER_GALSS_INI = "Recharger Galss.ini";
	String MENU_ARRETER = "Arrêter";
	String MENU_DEMARRER = "Démarrer";
	String MENU_SERVICE_GALSS = "Service Galss";
	String MENU_AFFICHER_CONFIGURATION = "Affichage de la Configuration...";
	String MENU_RECHARGER_LA_CONFIGURATION = "Recharger la configuration";
	String MENU_ARRETER_LE_SERVEUR = "Arrêter le Serveur";
	String MENU_DEMARRER_LE_SERVEUR = "Démarrer le Serveur";
	String MENU_QUITTER = "Quitter";
	String MENU_AFFICHER_LOG = "Affichage des Logs...";
	String MENU_APROPOS = "A propos...";
	String MENU_MESS = "Messages";

	String CMD_GALSS = "GALSS";

	public enum LECTEUR_EVENT implements ISignalEvent {
		QUIT("quit", MENU_QUITTER, "QUIT"), START_SERVER("start_server",
				MENU_DEMARRER_LE_SERVEUR, "SERVER", "START"), STOP_SERVER(
				"stop_server", MENU_ARRETER_LE_SERVEUR, "SERVER", "STOP"), CONFIG_SERVER(
				"stop_server", MENU_AFFICHER_CONFIGURATION, "SERVER", "CONFIG"), REDEMARRER(
				"restart_lecteur", MENU_RECHARGER_LA_CONFIGURATION, "SERVER",
				"RELOAD"), START_GALSS("start_galss", MENU_DEMARRER, CMD_GALSS,
				"START"), STOP_GALSS("stop_galss", MENU_ARRETER, CMD_GALSS,
				"STOP"), RELOAD_GALSS("reload_galss", MENU_RECHARGER_GALSS_INI,
				CMD_GALSS, "RELOAD"), CONFIG_GALSS("config_galss",
				MENU_AFFICHER_CONFIGURATION_GALSS, CMD_GALSS, "CONFIG"), DISPLAY_LOG(
				"display_log", MENU_AFFICHER_LOG, "SHOWLOG"), SC_START(
				"sc_start", "Redémarrer le service Windows", "SERVICE", "START"), SC_STOP(
				"sc_stop", "Arrêter le service Windows", "SERVICE", "STOP"), NOTIFY(
				"notify", "Afficher les notifications", "NOTIFY"), APROPOS(
				"apropos", MENU_APROPOS, "APROPOS");
		String libelle;
		String token;
		String[] cmdArgs;

		/**
		 * cmdArgs collects the trailing arguments. For example, QUIT gets token "quit", label
		 * MENU_QUITTER and args {"QUIT"}. STOP_SERVER gets token "stop_server" and args {"SERVER",
		 * "STOP"}.
		 */
		LECTEUR_EVENT(String token, String libelle, String... cmdArgs) {
			this.token = token;
			this.libelle = libelle;
			this.cmdArgs = cmdArgs;
		}

		public String getTokenName() {
			return token;
		}

		public String getLibelle() {
			return libelle;
		}

		public String[] getCmdArgs() {
			// Returns the stored array itself rather than a copy, so callers share it. The empty
			// array covers a null field.
			return cmdArgs == null ? new String[0] : cmdArgs;
		}

	}
}
