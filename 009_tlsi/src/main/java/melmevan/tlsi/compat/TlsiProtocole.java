package melmevan.tlsi.compat;

import melmevan.tlsi.constante.ITlsiConstante;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

/**
 * The Class TlsiProtocole.
 */
public class TlsiProtocole {

	/**
	 * Test.
	 * 
	 * @param protocole the protocole
	 * @return the string
	 */
	public static String test(ITlsiConstante.PROTOCOLE_TYPE protocole) {
		// Only TLS is probed; SSL and any other value give an empty string.
		switch (protocole) {
		case TLS:
			return versionTLS();
		default:
			break;
		}
		return "";
	}

	/**
	 * Version TLS.
	 * 
	 * @return the first supported protocol, or an empty string
	 */
	private static String versionTLS() {
		// Tried newest first; the first name SSLContext accepts is returned, and an empty string
		// if none is.
		String[] protocolList = { "TLSv1.2", "TLSv1.1", "TLSv1.0", "TLS" };
		for (String s : protocolList) {
			try {
				SSLContext.getInstance(s);
				return s;
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}
		return "";
	}
}
