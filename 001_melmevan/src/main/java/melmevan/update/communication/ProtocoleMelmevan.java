package melmevan.update.communication;

import melmevan.communication.TrameReader;
import melmevan.communication.TrameWrite;
import melmevan.communication.protocole.Protocole;
import melmevan.core.Console;
import melmevan.util.ByteArray;

import java.util.ArrayList;

/**
 * Protocole du serveur de donnees.
 */
public class ProtocoleMelmevan extends Protocole {

	public ProtocoleMelmevan(TrameReader reader, TrameWrite writer) {
		super(reader, writer);
	}

	/**
	 * Affiche les segments recus (les longs, les paquets de mise a jour, par leur taille).
	 */
	public void print(ArrayList<ByteArray> lst) {
		if (lst == null)
			return;
		for (ByteArray ba : lst) {
			Console.printCommunication(ba.length() > 200 ? "<" + ba.length() + " octets>" : ba.convertToString());
		}
	}
}
