package melmevan.lecteur.assertion.create;

import melmevan.util.ByteArray;

public class AssertionUtil {


	/**
	 * Creation du message au format sortie Opacket
	 * 
	 * @param assertion assertion signée, peut etre null
	 * @param type type de retour
	 * @param issuer identifiant de l'emetteur
	 * @param dateCre date de creation
	 * @return buffer Opacket sous forme de ByteArray
	 */
	public static ByteArray retourAssertion(ByteArray assertion, int type, String issuer, String dateCre) {


		// The fixed prefix and the type, issuer and date fields are joined by appendSeparator and
		// followed by "|". The Base64 assertion comes last, and a null assertion leaves that part
		// empty.
		ByteArray retAssertion = new ByteArray("RETASSERT|");

		retAssertion.appendSeparator("|", new String[]{
				String.valueOf(type),issuer, dateCre
		});
		retAssertion.append("|");

		if (assertion != null) {
			retAssertion.append(assertion.encodeBase64());
		}

		return retAssertion;
	}

}
