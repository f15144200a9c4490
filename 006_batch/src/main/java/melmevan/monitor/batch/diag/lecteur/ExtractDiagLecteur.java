/*
 * Sends each configured diagnostic command to the reader server and adds a row through
 * ExtractInfoLecteur.addLigne with the command name, its parameters and the response. The client
 * comes from ExtractInfoLecteur.createClient under the name batchDiag. The connection is closed in
 * finally, even when a command throws.
 */
package melmevan.monitor.batch.diag.lecteur;

import melmevan.communication.CommunicationHelper;
import melmevan.exception.ExceptionMelmevan;
import melmevan.monitor.batch.info.IExtractBatchInfo;
import melmevan.monitor.batch.info.IExtractInfo;
import melmevan.monitor.batch.info.lecteur.ExtractInfoLecteur;
import melmevan.structure.SectionClient;
import melmevan.table.Table;
import melmevan.table.TableLocal;

import java.util.Properties;

/**
 * Diagnostic du serveur lecteur : la reponse de chaque commande de la propriete "cmd" (separees
 * par ',', par defaut VERSION,TESTCRYPTOLIB,CONFIG), une ligne par segment. Le serveur est donne
 * comme pour ExtractInfoLecteur.
 */
public class ExtractDiagLecteur implements IExtractBatchInfo {

	public static final String[] ENTETE = { "Commande", "Parametres", "Reponse" };

	private Properties properties = new Properties();

	@Override
	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	@Override
	public String getIDMessageResultat() {
		return IExtractInfo.getIDMessage(properties);
	}

	@Override
	public Table<?> extract(String folder) throws ExceptionMelmevan {
		TableLocal<Object> tb = new TableLocal<Object>(ENTETE);
		CommunicationHelper com = new CommunicationHelper();
		try {
			SectionClient client = ExtractInfoLecteur.createClient(properties, "batchDiag");
			// Entries that are blank after trimming, such as the one left by a trailing comma, are
			// skipped.
			for (String cmd : properties.getProperty("cmd", "VERSION,TESTCRYPTOLIB,CONFIG").split(",")) {
				cmd = cmd.trim();
				if (!cmd.isEmpty()) {
					// A command may carry parameters after '|', so "CONFIG|x" is recorded as
					// command CONFIG with parameters x. The full string is still what gets sent to
					// the server.
					int i = cmd.indexOf('|');
					ExtractInfoLecteur.addLigne(tb, i < 0 ? cmd : cmd.substring(0, i), i < 0 ? "" : cmd.substring(i + 1),
							ExtractInfoLecteur.reponse(com, client, cmd));
				}
			}
		} finally {
			com.closeConnection();
		}
		return tb;
	}
}
