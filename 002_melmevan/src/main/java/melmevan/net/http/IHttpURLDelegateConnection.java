package melmevan.net.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Ouvre les connexions HTTP(S) avec les réglages (contexte SSL...) de celui qui l'implémente.
 */
public interface IHttpURLDelegateConnection {

	/**
	 * @return la connexion, null si l'URL n'est pas une URL HTTP(S)
	 */
	HttpURLConnection openConnection(URL url) throws IOException;
}
