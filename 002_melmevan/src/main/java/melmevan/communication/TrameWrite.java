package melmevan.communication;

import melmevan.communication.TrameManager.Trame;
import melmevan.communication.trame.Balise.BaliseMode;
import melmevan.communication.trame.TrameType;
import melmevan.util.ByteArray;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.CRC32;

/**
 * Ecriture des trames sur un flux. La valeur d'une trame DATA est l'entête de contrôle
 * (longueur puis CRC32 du segment, 8 chiffres hexadécimaux chacun) suivi du segment :
 * <code>&lt;STX&gt;0000000512ab34cdLECPS&lt;ETX&gt;</code> en mode texte.
 */
public class TrameWrite {
	/** Taille de l'entête de contrôle d'une trame DATA. */
	static final int HEAD = 16;

	private final OutputStream out;
	private final BaliseMode mode;

	public TrameWrite(OutputStream out, BaliseMode mode) {
		this.out = out;
		this.mode = mode;
	}

	/** Trame sans valeur (ENQ, EOT, ACK, NACK). */
	public void write(TrameType type) throws IOException {
		write(TrameManager.getInstance().buildTrame(type));
	}

	/** Trame DATA portant le segment. */
	public void write(ByteArray segment) throws IOException {
		ByteArray valeur = new ByteArray(HEAD + segment.length());
		valeur.append(hex(segment.length())).append(hex(crc(segment))).append(segment);
		write(TrameManager.getInstance().createTrameData(valeur));
	}

	/** Une trame part en une seule écriture. */
	public void write(Trame trame) throws IOException {
		trame.sendByte(mode).writeInto(out);
		out.flush();
	}

	public void close() throws IOException {
		out.close();
	}

	static String hex(long v) {
		return String.format("%08x", v);
	}

	static long crc(ByteArray b) {
		CRC32 crc = new CRC32();
		crc.update(b.getBytes());
		return crc.getValue();
	}
}
