/*
 * Supplies certificates, CA certificates and revocation lists read from an LDAP directory through
 * JNDI. A SectionProvider gives the server URL and attribute names, and a Chain gives the search
 * bases and domains. Each call builds a fresh environment with simple authentication, opens its
 * own DirContext and closes it in a finally block, so no connection is kept between calls. Values
 * are read as binary attributes and parsed by an X.509 CertificateFactory. Certificate lookups
 * skip entries that fail, whereas CRL fetching turns each failure into an exception.
 */
package melmevan.tlsi.security;

import melmevan.exception.ExceptionMelmevan;
import melmevan.tlsi.security.constante.CertStoreErrorUtil;
import melmevan.tlsi.security.constante.ICertStoreErrorConstante._CERTIFICAT_CHECK_ERROR;
import melmevan.tlsi.security.constante.ICertStoreErrorConstante._CERTIFICAT_PROVIDER_ERROR;
import melmevan.tlsi.security.exception.CertificatCheckException;
import melmevan.tlsi.security.exception.CertificatProviderException;
import melmevan.tlsi.security.ini.SectionProvider;

import com.sun.jndi.ldap.LdapCtx;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.CommunicationException;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

public class LDAPCertChainProvider implements ICertChainProvider {
	SectionProvider.Chain chain;
	SectionProvider provider;

	public LDAPCertChainProvider(SectionProvider provider, SectionProvider.Chain chain) {
		this.provider = provider;
		this.chain = chain;
	}

	@Override
	public X509Certificate[] getCertificat(String cn) throws ExceptionMelmevan {
		return downloadCertFromLdap( cn);
	}

	@Override
	public X509Certificate[] getCAs() throws ExceptionMelmevan {
		return downloadCAsFromLdap();
	}

	@Override
	public X509CRL getRevocationList(String urlDistrib) throws ExceptionMelmevan {
		return downloadCRLFromLdap(urlDistrib);
	}

	@Override
	public ICertChainProvider getNextProvider() {
		// Returns null, so no further provider is linked after this one.
		return null;
	}

	/**
	 * url must address the CRL entry itself: it becomes the provider URL, and getAttributes("")
	 * reads that entry's own attributes. The CRL attribute is tried first, and the alternate one
	 * only when the first is absent.
	 */
	private X509CRL downloadCRLFromLdap(String url) throws CertificatCheckException ,CertificatProviderException {

		Hashtable<String, Object> env = new Hashtable<String, Object>();
		env.put(javax.naming.Context.SECURITY_AUTHENTICATION,
				"simple");
		env.put(javax.naming.Context.INITIAL_CONTEXT_FACTORY,
				"com.sun.jndi.ldap.LdapCtxFactory");
		env.put(javax.naming.Context.PROVIDER_URL, url);
		byte[] val = null;

		DirContext ctx = null;
		try {
			ctx = new InitialDirContext(env);
			Attributes avals;

			avals = ctx.getAttributes("");
			Attribute aval = avals.get(provider.getCRLAttr());
			if (aval == null) {
				aval = avals.get(provider.getAutCrlAttr());
			}
			if (aval != null) {
				val = (byte[]) aval.get();
			}
		} catch (CommunicationException e) {
			// CommunicationException extends NamingException, so this catch must stay before the
			// NamingException one to report the address error rather than PROVIDER_PARAM.
			e.printStackTrace();
			throw CertStoreErrorUtil.genError(CertificatProviderException.class,
											  _CERTIFICAT_PROVIDER_ERROR.class,
											  _CERTIFICAT_PROVIDER_ERROR.ADRESSE_CRL,
											  "",
											  e);
		} catch (NamingException e) {
			e.printStackTrace();
			throw CertStoreErrorUtil.genError(CertificatProviderException.class,
											  _CERTIFICAT_PROVIDER_ERROR.class,
											  _CERTIFICAT_PROVIDER_ERROR.PROVIDER_PARAM,
											  provider.getCRLAttr(),
											  e);
		} finally {
			closeCtx(ctx);
		}
		// Checked after the finally block has closed the context, so a missing or empty value is
		// reported as ADRESSE_CRL with url as the detail.
		if (val == null || val.length == 0) {
			throw CertStoreErrorUtil.genError(CertificatProviderException.class,
											  _CERTIFICAT_PROVIDER_ERROR.class,
											  _CERTIFICAT_PROVIDER_ERROR.ADRESSE_CRL,
											  url,
											  null);

		}
		InputStream inStream = null;
		try {
			inStream = new ByteArrayInputStream(val);
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			// CertificateFactory accepts the CRL in DER or in Base64 PEM form.
			return (X509CRL) cf.generateCRL(inStream);
		} catch (CertificateException e) {
			e.printStackTrace();
			throw CertStoreErrorUtil.genError(CertificatCheckException.class,
											  _CERTIFICAT_CHECK_ERROR.class,
											  _CERTIFICAT_CHECK_ERROR.CERTIFICAT_PARAM,
											  "",
											  e);
		} catch (CRLException e) {
			e.printStackTrace();
			throw CertStoreErrorUtil.genError(CertificatCheckException.class,
											  _CERTIFICAT_CHECK_ERROR.class,
											  _CERTIFICAT_CHECK_ERROR.CRL_INVALIDE,
											  "",
											  e);

		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {

					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Trims, then removes one leading and one trailing double quote: ` "ou=ca,o=x" ` becomes
	 * `ou=ca,o=x`. `""a""` becomes `"a"`, because only one quote is removed at each end.
	 */
	private String strip_quotes(String s) {
		return s.trim().replaceAll("(^\"|\"$)", "");
	}

	private void closeCtx(DirContext ctx) {
		if (ctx != null) {
			try {
				ctx.close();
			} catch (NamingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * For each certificate search base, and for each domain when cn is not empty, looks up
	 * "cn=<full cn>,<base>"; 2 bases and 3 domains give 6 lookups. An empty cn looks up each base
	 * itself. Unreadable entries are skipped, so the result may be empty but is never null.
	 */
	private X509Certificate[] downloadCertFromLdap(String cn) throws CertificatCheckException, CertificatProviderException {

		Hashtable<String, Object> env = new Hashtable<String, Object>();
		env.put(javax.naming.Context.SECURITY_AUTHENTICATION,
				"simple");
		env.put(javax.naming.Context.INITIAL_CONTEXT_FACTORY,
				"com.sun.jndi.ldap.LdapCtxFactory");
		env.put(javax.naming.Context.PROVIDER_URL,
				strip_quotes(provider.getProviderURL()));

		// No initializer is needed: when InitialDirContext fails, the method throws before the try
		// whose finally closes ctx.
		DirContext ctx;
		try {
			ctx = new InitialDirContext(env);
		} catch (CommunicationException e) {
			e.printStackTrace();
			throw CertStoreErrorUtil.genError(CertificatProviderException.class,
											  _CERTIFICAT_PROVIDER_ERROR.class,
											  _CERTIFICAT_PROVIDER_ERROR.ADRESSE_CERTIFICAT,
											  "",
											  e);
		} catch (NamingException e) {
			e.printStackTrace();
			throw CertStoreErrorUtil.genError(CertificatProviderException.class,
											  _CERTIFICAT_PROVIDER_ERROR.class,
											  _CERTIFICAT_PROVIDER_ERROR.PROVIDER_PARAM,
											  "",
											  e);
		}

		List<X509Certificate> lstCert = new ArrayList<X509Certificate>();

		try {
		for (String search : chain.getCertSearch()) {
			if (!cn.isEmpty()) {
				for (String domain : chain.getDomains()) {
					String cnComplet = CheckCertificat.buildCn(cn, domain);
					String lookup = "cn=" + cnComplet + "," + strip_quotes(search);
					searchCert(ctx, lstCert, lookup, provider.getCertAttr());
				}

			} else {
				String lookup = strip_quotes(search);
				searchCert(ctx, lstCert, lookup, provider.getCertAttr());
			}
		}

		// Built inside the try, so the finally block closes the context only after the array is
		// complete.
		return lstCert.toArray(new X509Certificate[lstCert.size()]);
		} finally {
			closeCtx(ctx);
		}
	}

	/**
	 * Makes one lookup per CA search base and reads the CA attribute instead of the certificate
	 * attribute.
	 */
	private X509Certificate[] downloadCAsFromLdap() throws CertificatCheckException, CertificatProviderException {

		Hashtable<String, Object> env = new Hashtable<String, Object>();
		env.put(javax.naming.Context.SECURITY_AUTHENTICATION,
				"simple");
		env.put(javax.naming.Context.INITIAL_CONTEXT_FACTORY,
				"com.sun.jndi.ldap.LdapCtxFactory");
		env.put(javax.naming.Context.PROVIDER_URL, strip_quotes(provider.getProviderURL()));

		DirContext ctx;
		try {
			ctx = new InitialDirContext(env);
		} catch (CommunicationException e) {
			e.printStackTrace();
			throw CertStoreErrorUtil.genError(CertificatProviderException.class,
											  _CERTIFICAT_PROVIDER_ERROR.class,
											  _CERTIFICAT_PROVIDER_ERROR.ADRESSE_CA,
											  "",
											  e);
		} catch (NamingException e) {
			e.printStackTrace();
			throw CertStoreErrorUtil.genError(CertificatProviderException.class,
											  _CERTIFICAT_PROVIDER_ERROR.class,
											  _CERTIFICAT_PROVIDER_ERROR.PROVIDER_PARAM,
											  "",
											  e);
		}

		List<X509Certificate> lstCert = new ArrayList<X509Certificate>();

		try {
		for (String search : chain.getCASearch()) {

			searchCert(ctx, lstCert, strip_quotes(search), provider.getCAAttr());
		}

		return lstCert.toArray(new X509Certificate[lstCert.size()]);
		} finally {
			closeCtx(ctx);
		}
	}

	/**
	 * Appends the certificate parsed from attribute id of the entry at search. A missing value, a
	 * naming error or a parse error is printed and swallowed, so one bad entry does not stop the
	 * caller's loop.
	 */
	private void searchCert(DirContext ctx, List<X509Certificate> lstCert, String search, String id) throws CertificatCheckException {
		InputStream inStream = null;
		byte[] val = null;
		Object ldapObj = null;
		try {
			ldapObj = ctx.lookup(search);
			// The object from lookup is cast to the JNDI LDAP context class so that the entry's
			// own attributes can be read.
			Attributes avail = ((LdapCtx) ldapObj).getAttributes("");
			Attribute attr = avail.get(id);
			if (attr != null) {
				val = (byte[]) attr.get();
			}
			if ((val == null) || (val.length == 0)) {
				System.err.println("Can not download Cert from: " + search);
				return;
			}

			inStream = new ByteArrayInputStream(val);
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			X509Certificate cert = (X509Certificate) cf.generateCertificate(inStream);
			lstCert.add(cert);
		} catch (NamingException e) {
			e.printStackTrace();

		} catch (CertificateException e) {
			e.printStackTrace();

		} finally {
			// The looked-up entry is a context of its own and is closed here; the main ctx is
			// closed by the caller.
			if (ldapObj instanceof DirContext) {
				closeCtx((DirContext) ldapObj);
			}
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {

					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public String[] getDomains() {
		return chain.getDomains();
	}
}
