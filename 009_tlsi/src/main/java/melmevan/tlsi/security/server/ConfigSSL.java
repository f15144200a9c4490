/*
 * Manages SSL contexts for HTTP connections. The singleton ConfigSSL sets the JVM-wide default
 * HTTPS socket factory from a TLSv1.2 context when it is created. It hands out one HttpsContext
 * per protocol and reuses the default one when the protocol matches. HttpsContext and
 * HttpsCustomContext both open a URL and apply their own socket factory to HTTPS connections. The
 * custom variant takes trust and key managers from the caller and builds its context lazily. Every
 * context goes through createSSLContext, which falls back from the requested protocol to TLSv1.2
 * or to plain "TLS".
 */
package melmevan.tlsi.security.server;

import melmevan.net.http.IHttpURLDelegateConnection;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class ConfigSSL {

    /**
     * This is an inner, non-static class, so it can only be created through a ConfigSSL instance.
     * Its context uses its own HttpsTrustManager and no key manager.
     */
    public class HttpsContext implements IHttpURLDelegateConnection {

	HttpsTrustManager httpsTrustManager = new HttpsTrustManager();
	SSLContext sslContext;

	HttpsContext(String protocole) {
	    this.sslContext = createSSLContext(protocole, httpsTrustManager);
	}

	public String getProtocole() {
	    // Returns the context's actual protocol name, which can differ from the requested one
	    // after a fallback.
	    return sslContext == null ? "" : sslContext.getProtocol();
	}

	public HttpsTrustManager getHttpsTrustManager() {
	    return httpsTrustManager;
	}

	public SSLContext getSSLContext() {
	    return sslContext;
	}

	@Override
	public HttpURLConnection openConnection(URL url) throws IOException {
	    URLConnection urlConnection = url.openConnection();
	    // A non-HTTP URL returns null. A plain http connection is returned without any socket
	    // factory set.
	    if (!(urlConnection instanceof HttpURLConnection))
		return null;
	    if (urlConnection instanceof HttpsURLConnection)
		((HttpsURLConnection) urlConnection).setSSLSocketFactory(sslContext.getSocketFactory());
	    return (HttpURLConnection) urlConnection;
	}
    }

    public static class HttpsCustomContext implements IHttpURLDelegateConnection {
	String protocole;
	X509TrustManager manager;
	KeyManager keymanager;
	SSLContext customContext;

	public HttpsCustomContext(String protocole, X509TrustManager manager) {
	    this.protocole = protocole;
	    this.manager = manager;
	}

	public HttpsCustomContext(String protocole, X509TrustManager manager, KeyManager keyManager) {
	    this.protocole = protocole;
	    this.manager = manager;
	    this.keymanager = keyManager;
	}

	@Override
	public HttpURLConnection openConnection(URL url) throws IOException {
	    URLConnection urlConnection = url.openConnection();
	    if (!(urlConnection instanceof HttpURLConnection))
		return null;
	    if (urlConnection instanceof HttpsURLConnection)
		((HttpsURLConnection) urlConnection).setSSLSocketFactory(getSSLContext().getSocketFactory());
	    return (HttpURLConnection) urlConnection;
	}

	/**
	 * Built on the first call and cached. openConnection goes through this method, so the context
	 * is only created when the first HTTPS connection is opened.
	 */
	public SSLContext getSSLContext() {
	    if (customContext == null) {
		SSLContext sslContext = createSSLContext(protocole, manager, keymanager);
		customContext = sslContext;
	    }
	    return customContext;
	}
    }

    private static final String TLSV12_DEF = "TLSv1.2";
    private static final String TLSV13 = "TLSv1.3";
    static ConfigSSL INSTANCE;

    HttpsContext defHttpsContext;

    public static synchronized ConfigSSL getInstance() {
	if (INSTANCE == null)
	    INSTANCE = new ConfigSSL();
	return INSTANCE;
    }

    private ConfigSSL() {
	System.setProperty("java.net.useSystemProxies", "true"); // proxy by
								 // default
	setDefaultHttpsContext(TLSV12_DEF);
    }

    /**
     * Replaces the process-wide default socket factory only when the protocol differs. The
     * comparison uses the resulting protocol name, so asking for "TLSv1.3" on a runtime that only
     * offers TLSv1.2 gives a context named "TLSv1.2", and every such call builds and installs a
     * new context.
     */
    public synchronized void setDefaultHttpsContext(String protocoleDef) {
	// changer le ssl context par defaut
	if (defHttpsContext == null || !protocoleDef.equals(defHttpsContext.getProtocole())) {
	    HttpsContext httpsContext = new HttpsContext(protocoleDef);

	    HttpsURLConnection.setDefaultSSLSocketFactory(httpsContext.sslContext.getSocketFactory());
	    defHttpsContext = httpsContext;
	}
    }

    /**
     * Returns the shared default when the protocol name matches. Otherwise each call returns a new
     * context that is not cached.
     */
    public synchronized HttpsContext getHttpsContext(String protocole) {
	if (defHttpsContext != null && protocole.equals(defHttpsContext.getProtocole()))
	    return defHttpsContext;
	return new HttpsContext(protocole);
    }

    private static SSLContext createSSLContext(String protocole, X509TrustManager trustManager) {
	return createSSLContext(protocole, trustManager, null);
    }

    /**
     * Tries the requested protocol first, then TLSv1.2 only if TLSv1.3 was requested, then generic
     * "TLS". Lookup and init failures are printed instead of thrown, so the result can be null. A
     * null manager is passed to init as a null array, which makes the provider use its default
     * managers.
     */
    private static SSLContext createSSLContext(String protocole, X509TrustManager trustManager,
	    KeyManager keyManager) {
	SSLContext context = null;
	// vérifier protocole
	try {
	    context = SSLContext.getInstance(protocole);
	} catch (NoSuchAlgorithmException e) {
	    e.printStackTrace();
	}
	if (context == null && TLSV13.equals(protocole)) {
	    try {
		// si on a demandé TLSV13 et qu'il en existe pas, prendre préférable TLSV12
		context = SSLContext.getInstance(TLSV12_DEF);
	    } catch (NoSuchAlgorithmException e) {
		e.printStackTrace();
	    }
	}
	// tout protocole
	if (context == null) {
	    try {
		context = SSLContext.getInstance("TLS");
	    } catch (NoSuchAlgorithmException e) {
		e.printStackTrace();
	    }
	}
	if (context != null) {
	    try {
		context.init(keyManager == null ? null : new KeyManager[] { keyManager },
			trustManager == null ? null : new TrustManager[] { trustManager }, new SecureRandom());
	    } catch (KeyManagementException e) {
		e.printStackTrace();
	    }
	}
	return context;
    }

}
