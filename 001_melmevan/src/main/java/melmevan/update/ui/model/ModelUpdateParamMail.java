package melmevan.update.ui.model;

import melmevan.table.Table;
import melmevan.table.TableLocal;
import melmevan.update.listener.UpdateInfo;

import java.util.List;

/**
 * Liste des mises a jour recues par mail, pour l'affichage : les colonnes de l'historique
 * (UpdateInfo.entete, proprietes du modele ModelMajMail) et l'etat du traitement.
 */
public class ModelUpdateParamMail {

	public static final String STATUT = "Statut";

	private Table<Object> table = table();

	private static TableLocal<Object> table() {
		String[] cols = new String[UpdateInfo.entete.length + 1];
		System.arraycopy(UpdateInfo.entete, 0, cols, 0, UpdateInfo.entete.length);
		cols[cols.length - 1] = STATUT;
		return new TableLocal<Object>(cols);
	}

	public synchronized Table<Object> getTable() {
		return table;
	}

	/**
	 * Remplace les lignes par celles des mises a jour suivies.
	 */
	public synchronized void setUpdates(List<UpdateInfo> lst) {
		Table<Object> tb = table();
		for (UpdateInfo u : lst) {
			tb.createLine(u.getIdmess(), u.getTraitmess() == null ? "" : u.getTraitmess().toString(), u.getDateMessage(),
					u.getCmd(), u.getRepUpdate(), u.getFichierMessage(), u.messageStatus());
		}
		table = tb;
	}
}
