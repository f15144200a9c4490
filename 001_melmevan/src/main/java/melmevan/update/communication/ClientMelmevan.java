/*
 * Client whose frames are handled by a ProtocoleMelmevan: newProtocole wraps the given reader and
 * writer, while the socket, section and log file pass unchanged to Client.
 */
package melmevan.update.communication;

import melmevan.communication.TrameReader;
import melmevan.communication.TrameWrite;
import melmevan.communication.protocole.Protocole;
import melmevan.filemanager.log.LogFile;
import melmevan.net.client.Client;
import melmevan.structure.SectionClient;

import java.net.Socket;

/**
 * Client du serveur de donnees, dont le protocole affiche les reponses (ProtocoleMelmevan).
 */
public class ClientMelmevan extends Client {

	public ClientMelmevan(Socket socket, SectionClient section, LogFile logFile) {
		super(socket, section, logFile);
	}

	@Override
	protected Protocole newProtocole(TrameReader reader, TrameWrite writer) {
		return new ProtocoleMelmevan(reader, writer);
	}
}
