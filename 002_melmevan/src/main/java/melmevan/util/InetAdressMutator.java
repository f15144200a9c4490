/*
 * Converts between strings and InetAddress fields for reflective binding, for single addresses and
 * for arrays. Array entries go through testMask, which also accepts a prefix-length suffix and
 * zeroes the host bits; single values are resolved as given. Resolution failures surface as
 * IllegalArgumentException whose message starts with ADRESSE_IP_INCORRECTE followed by the bad
 * input.
 */
package melmevan.util;

import melmevan.filemanager.binding.Mutator;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Gestion des InetAdress ainsi que des tableaux d'InetAdress.<br>
 * Il gère les masques réseau avec la syntaxe suivante : <code>192.168.1.1/24</code>
 */
public class InetAdressMutator implements Mutator {

	private static final String ADRESSE_IP_INCORRECTE = "Adresse IP incorrecte :";

	@Override
	public void set(Object obj, Field field, String s) throws IllegalArgumentException, IllegalAccessException {
		try {
			field.set(obj, InetAddress.getByName(s));
		} catch (UnknownHostException e) {
			throw new IllegalArgumentException(ADRESSE_IP_INCORRECTE + s, e);
		}
	}

	@Override
	public void set(Object obj, Field field, String[] s) throws IllegalArgumentException, IllegalAccessException {
		// Each entry is resolved on its own: a failure leaves null in its slot, and the first
		// UnknownHostException is kept as the cause.
		UnknownHostException unknownHostException = null;
		InetAddress[] array = new InetAddress[s.length];
		int i = 0;
		for (i = 0; i < s.length; i++) {
			try {
				array[i] = testMask(s[i]);
			} catch (UnknownHostException e) {
				if (unknownHostException == null)
					unknownHostException = e;
			}
		}
		// The field receives the array before the exception is thrown, even when some entries
		// failed.
		field.set(obj, array);
		if (unknownHostException != null) {
			// recalcul des adresses fausses
			StringBuilder sb = new StringBuilder(ADRESSE_IP_INCORRECTE);
			int c = 0;
			// The message lists every unresolved input, comma-separated, in input order.
			for (i = 0; i < s.length; i++)
				if (array[i] == null) {
					if (c++ != 0)
						sb.append(",");
					sb.append(s[i]);
				}
			throw new IllegalArgumentException(sb.toString(), unknownHostException);
		}

	}

	@Override
	public String get(Object obj, Field field) throws IllegalArgumentException, IllegalAccessException {
		InetAddress inetAddress = (InetAddress) (field.get(obj));
		if (inetAddress != null)
			return inetAddress.getHostAddress();
		else
			return null;
	}

	@Override
	public String[] getArray(Object obj, Field field) throws IllegalArgumentException, IllegalAccessException {
		InetAddress[] array = (InetAddress[]) (field.get(obj));
		// A null field reads as an empty array; null entries stay null.
		if (array == null)
			return new String[0];

		String[] s = new String[array.length];
		for (int i = 0; i < array.length; i++)
			s[i] = array[i] != null ? array[i].getHostAddress() : null;
		return s.clone();
	}

	/**
	 * Gestion des Masques à la volé
	 * 
	 * @param adress par exemple "192.168.1.1/24"
	 * @return l'adresse masquée, sinon l'adresse résolue telle quelle
	 * @throws UnknownHostException
	 */
	public InetAddress testMask(String adress) throws UnknownHostException {
		try {
			String[] parts = adress.split("/");

			if (parts.length == 2) {
				int maskLength = StringUtils.parseInteger(parts[1]);
				// Only prefix lengths 2 to 32 are applied. For 20, nbBytesMask is 2, byte 2 is
				// ANDed with 0xF0 and byte 3 is cleared. For 24, 0xFF<<8 casts to byte 0, so byte
				// 3 is cleared. For 32 an IPv4 address is left unchanged.
				if (maskLength > 1 && maskLength <= 32) {
					int nbBytesMask = maskLength / 8;
					byte[] b = InetAddress.getByName(parts[0]).getAddress();
					if (nbBytesMask < b.length)
						b[nbBytesMask] &= (byte) (0xFF << (8 - maskLength % 8));
					for (int i = nbBytesMask + 1; i < b.length; i++)
						b[i] = 0;
					return InetAddress.getByAddress(b);
				}
			}
		} catch (Exception e) {
			// Any failure here, including an unparsable prefix, is printed, and the whole string,
			// suffix included, is then resolved by getByName.
			e.printStackTrace();
		}

		/* Si le test ne fonctionne pas */
		return InetAddress.getByName(adress);
	}

	/**
	 * Same as the single-value set for callers without a field: an unknown host becomes an
	 * IllegalArgumentException.
	 */
	public static InetAddress getAdress(String ip) throws IllegalArgumentException {
		try {
			return InetAddress.getByName(ip);
		} catch (UnknownHostException e) {
			throw new IllegalArgumentException(ADRESSE_IP_INCORRECTE + ip, e);
		}
	}

}
