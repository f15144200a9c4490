package melmevan.lecteur.ui.core;

import melmevan.core.launch.ILaunchMessage;
import melmevan.lecteur.config.ParamLecteur;
import melmevan.table.util.FormatLigne;
import melmevan.util.GroupData;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialogue du serveur lecteur avec l'utilisateur, utilisé par les traitements des commandes.
 */
public interface IMessage {

	void showBallonTooltips(String message);

	/**
	 * Demande le lecteur (et le code porteur si codeRequired) ; le lecteur rendu reste &lt;= 0 si
	 * l'utilisateur abandonne.
	 */
	ParamLecteur getLecteur(ParamLecteur paramPS, String nomOperation, boolean codeRequired);

	/**
	 * @return l'indice choisi dans groups, négatif si l'utilisateur abandonne
	 */
	int select(String name, ArrayList<GroupData> groups, FormatLigne[] fligne);

	int select(String name, List<GroupData> groups, GroupData header, FormatLigne fheader, FormatLigne[] fligne);

	void signalStop();

	void signalRestart(ILaunchMessage.EXIT_LEVEL level);
}
