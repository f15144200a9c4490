package melmevan.monitor.batch.info;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;

/**
 * Extractions du batch d'information ; le nom de chaque type se donne en ligne de commande et
 * nomme ses fichiers et le sujet de son mail.
 */
public interface IExtractInfo {

	public enum BATCH_INFO_TYPE {
		INFO_LECTEUR, STAT_ERR_ADRI, DIAG_LECTEUR, LOG_ANOMALIE
	}

	/**
	 * Identifiant du poste dans les resultats : la propriete "id", sinon le nom de la machine.
	 */
	static String getIDMessage(Properties properties) {
		String id = properties.getProperty("id");
		if (id != null && !id.isEmpty())
			return id;
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			return "local";
		}
	}
}
