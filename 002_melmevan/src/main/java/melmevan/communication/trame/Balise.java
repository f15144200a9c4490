package melmevan.communication.trame;

import melmevan.util.ByteArray;

/**
 * Marqueurs d'une trame. Chaque marqueur s'écrit selon le mode : en texte une balise lisible
 * de 5 caractères, en binaire le caractère de contrôle ASCII. DATA marque la place de la valeur.
 */
public enum Balise {
	ENQ("<ENQ>", 0x05), EOT("<EOT>", 0x04), ACK("<ACK>", 0x06), NACK("<NAK>", 0x15), STX("<STX>", 0x02), ETX("<ETX>", 0x03), DATA("", -1);

	/**
	 * Ecriture des marqueurs, lue de la clé ini <code>mode</code>.
	 */
	public enum BaliseMode {
		text, binary
	}

	private final ByteArray text;
	private final ByteArray binary;

	private Balise(String text, int code) {
		this.text = new ByteArray(text);
		this.binary = code < 0 ? new ByteArray(0) : new ByteArray(new byte[] { (byte) code });
		this.text.markReadOnly();
		this.binary.markReadOnly();
	}

	public boolean isData() {
		return this == DATA;
	}

	public int getBaliseLength(BaliseMode mode) {
		return getByteArray(mode).length();
	}

	public ByteArray getByteArray(BaliseMode mode) {
		return mode == BaliseMode.binary ? binary : text;
	}
}
