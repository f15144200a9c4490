/*
 * Downloads named files to local paths. loadURLS merges a jar's properties entry into a
 * name-to-URL map, registerStore builds a TLS context trusting the certificates of a keystore, and
 * readURL looks up a name, opens the connection and copies the body to the destination.
 * registerStore must run before readURL for its trust to apply. I/O and security failures are
 * rethrown as MonitorException, and each download is traced to the optional log.
 */
package melmevan.monitor.url;

import melmevan.exception.ExceptionMelmevan;
import melmevan.filemanager.log.ILogFile;
import melmevan.monitor.exception.MonitorException;
import melmevan.monitor.log.LogTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Properties;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Telechargement de fichiers dont les adresses sont publiees dans un jar : son entree
 * &lt;nom&gt;.properties associe un nom de fichier a son URL. Les connexions HTTPS font confiance aux
 * certificats d'un magasin (registerStore), dont le mot de passe est l'entree password de
 * &lt;nom&gt;.store.properties d'un autre jar.
 */
public class BatchURLFileReader {

	private final String name;
	private ILogFile lf;
	/**
	 * Accumulates across loadURLS calls; a later jar overrides names that were already loaded.
	 */
	private final Properties urls = new Properties();
	private SSLContext sslContext;

	public BatchURLFileReader(String name) {
		this.name = name;
	}

	public void setLogFile(ILogFile lf) {
		this.lf = lf;
	}

	public void registerStore(File jar, File keystore) throws ExceptionMelmevan {
		Properties p = readEntry(jar, name + ".store.properties");
		// A missing password entry gives an empty char array, and a missing type entry falls back
		// to the platform's default keystore type.
		char[] pw = p.getProperty("password", "").toCharArray();
		try (InputStream in = new FileInputStream(keystore)) {
			KeyStore ks = KeyStore.getInstance(p.getProperty("type", KeyStore.getDefaultType()));
			ks.load(in, pw);
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(ks);
			// Only trust managers are set: there are no client key managers, and null lets the
			// provider choose its default random source.
			sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, tmf.getTrustManagers(), null);
		} catch (IOException | GeneralSecurityException e) {
			throw new MonitorException("Magasin " + keystore + " : " + e.getMessage(), e, 0);
		}
	}

	public void loadURLS(File jar) throws ExceptionMelmevan {
		urls.putAll(readEntry(jar, name + ".properties"));
	}

	public void readURL(String file, File dest) throws ExceptionMelmevan {
		String url = urls.getProperty(file);
		if (url == null)
			throw new MonitorException("Adresse inconnue : " + file);
		try {
			URLConnection conn = new URL(url).openConnection();
			if (conn instanceof HttpsURLConnection && sslContext != null)
				((HttpsURLConnection) conn).setSSLSocketFactory(sslContext.getSocketFactory());
			// getResponseCode sends the request. Any status other than 200, such as 204 or 404,
			// fails before the destination is touched.
			if (conn instanceof HttpURLConnection && ((HttpURLConnection) conn).getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new MonitorException(url + " : HTTP " + ((HttpURLConnection) conn).getResponseCode());
			// getAbsoluteFile makes a bare file name resolve against the working directory, so
			// getParentFile is not null before the missing folders are created.
			dest.getAbsoluteFile().getParentFile().mkdirs();
			try (InputStream in = conn.getInputStream()) {
				Files.copy(in, dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			LogTool.trace(lf, "Telechargement " + url + " -> " + dest);
		} catch (IOException e) {
			throw new MonitorException(url + " : " + e.getMessage(), e, 0);
		}
	}

	private static Properties readEntry(File jar, String entry) throws ExceptionMelmevan {
		Properties p = new Properties();
		try (JarFile jf = new JarFile(jar)) {
			ZipEntry ze = jf.getEntry(entry);
			// JarFile.getEntry returns null for an absent entry, which becomes an error naming the
			// jar and the entry.
			if (ze == null)
				throw new MonitorException(jar + " : entree " + entry + " absente");
			try (InputStream in = jf.getInputStream(ze)) {
				p.load(in);
			}
		} catch (IOException e) {
			throw new MonitorException(jar + " : " + e.getMessage(), e, 0);
		}
		return p;
	}
}
