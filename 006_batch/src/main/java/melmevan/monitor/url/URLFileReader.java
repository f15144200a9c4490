package melmevan.monitor.url;

import melmevan.monitor.exception.MonitorURLException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Telechargement du contenu d'une URL dans un fichier.
 */
public class URLFileReader {

	public URLFileReader() {
	}

	/**
	 * Le fichier est remplace ; une reponse HTTP autre que 200 ou une erreur de lecture donne une
	 * MonitorURLException.
	 */
	public void readFile(URL url, File file) throws MonitorURLException {
		try {
			URLConnection conn = url.openConnection();
			if (conn instanceof HttpURLConnection) {
				int code = ((HttpURLConnection) conn).getResponseCode();
				if (code != HttpURLConnection.HTTP_OK) {
					throw new MonitorURLException(url + " : HTTP " + code, null);
				}
			}
			try (InputStream in = conn.getInputStream()) {
				Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (IOException e) {
			throw new MonitorURLException(url + " : " + e.getMessage(), e);
		}
	}
}
