package melmevan.core.launch.listener;

import melmevan.communication.protocole.Protocole;
import melmevan.exception.ExceptionMelmevan;
import melmevan.filemanager.log.LogFile;
import melmevan.net.NetWorkManager;
import melmevan.net.client.Client;
import melmevan.structure.SectionClient;
import melmevan.util.ByteArray;

import java.net.InetAddress;
import java.util.ArrayList;

/**
 * Connexion d'un client de bureau au port du service, gardée d'une requête à l'autre.
 */
public class ConnectionServiceClient {

	private final SectionClient section;
	private final LogFile log;
	private final String name;
	private Client client;
	private Protocole protocole;

	/** Service de cette machine, options par défaut (délai de 5 s). */
	public ConnectionServiceClient(int port, LogFile log, String name) {
		this(new SectionClient(InetAddress.getLoopbackAddress(), port, 5000, name), log, name);
	}

	public ConnectionServiceClient(SectionClient section, LogFile log, String name) {
		this.section = section;
		this.log = log;
		this.name = name;
	}

	/**
	 * Envoie la requête words[0]|words[1]|… et rend la réponse. Une erreur ferme la connexion : la
	 * requête suivante en ouvre une autre.
	 */
	public synchronized ArrayList<ByteArray> send(String... words) throws ExceptionMelmevan {
		try {
			if (client == null) {
				client = NetWorkManager.getInstance().connection(section, log);
				protocole = client.createProtocole();
				protocole.setName(name);
			}
			ArrayList<ByteArray> lst = new ArrayList<ByteArray>();
			lst.add(new ByteArray(String.join("|", words)));
			protocole.modeSend(lst, false);
			return protocole.modeReceve(false);
		} catch (ExceptionMelmevan e) {
			close();
			throw e;
		}
	}

	public synchronized void close() {
		if (client != null)
			client.close();
		client = null;
		protocole = null;
	}
}
