package melmevan.util;

public class ByteUtils {
	/**
	 * Garde l'octet de poids faible : 65 donne 0x41, 256 donne 0.
	 */
	public static byte intToByte(int value) {
		return (byte) (value & 0xFF);
	}
}
