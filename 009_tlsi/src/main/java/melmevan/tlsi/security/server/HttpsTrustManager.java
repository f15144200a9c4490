/*
 * Wraps the JVM's default X509 trust manager, found once in the constructor. Every client and
 * server check, and the list of accepted issuers, is forwarded to it, so trust decisions follow
 * the default trust store as it was read at creation.
 */
package melmevan.tlsi.security.server;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Contrôle des serveurs HTTPS : les autorités de confiance sont celles de la JVM (cacerts, ou le magasin donné par
 * javax.net.ssl.trustStore), lues à la création.
 */
public class HttpsTrustManager implements X509TrustManager {

	private final X509TrustManager delegate;

	public HttpsTrustManager() {
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory load the JVM's default trust store.
			tmf.init((KeyStore) null);
			X509TrustManager x509 = null;
			// The factory may return several managers; only the first X509 one is kept.
			for (TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					x509 = (X509TrustManager) tm;
					break;
				}
			}
			if (x509 == null)
				throw new IllegalStateException("aucun gestionnaire de confiance X509");
			delegate = x509;
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("magasin des autorités de confiance illisible", e);
		}
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		delegate.checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		delegate.checkServerTrusted(chain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return delegate.getAcceptedIssuers();
	}
}
