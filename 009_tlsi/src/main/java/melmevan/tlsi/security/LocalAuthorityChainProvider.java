/*
 * Provides CA certificates read from .cer and .der files in a local folder tree. Certificate and
 * revocation-list requests return null. The folder is scanned once, on the first getCAs call, and
 * the kept certificates are cached in CAs for later calls. A file is kept only when
 * CheckCertificat.searchSubjectDn accepts it against the quote-stripped CA search strings.
 */
package melmevan.tlsi.security;

import melmevan.exception.ExceptionMelmevan;
import melmevan.tlsi.security.ini.SectionProvider;
import melmevan.util.StringUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class LocalAuthorityChainProvider implements ICertChainProvider,
		FileFilter {
	SectionProvider.Chain chain;
	SectionProvider provider;

	/**
	 * Null until the first getCAs call. Being a HashSet, it stores an equal certificate found in
	 * several files only once.
	 */
	Set<X509Certificate> CAs;
	String[] searchCAs;
	String folderIni;

	public LocalAuthorityChainProvider(SectionProvider provider, SectionProvider.Chain chain) {
		this.provider = provider;
		this.chain = chain;
		searchCAs = buildSearchCAs(chain.getCASearch());

	}

	/**
	 * Must be set before the first getCAs call when the provider URL is relative, because that URL
	 * is resolved against this folder.
	 */
	public LocalAuthorityChainProvider setFolderIni(String folderIni) {
		this.folderIni = folderIni;
		return this;
	}

	private File getFolderCertificat(SectionProvider provider) {
		File furl = new File(provider.getProviderURL());
		if (!furl.isAbsolute()) {
			furl = new File(folderIni, furl.getPath());
		}
		return furl;
	}

	@Override
	public X509Certificate[] getCertificat(String cn) throws ExceptionMelmevan {
		return null;
	}

	/**
	 * The name is lowercased, so ".CER" files pass too. A folder passes only when
	 * StringUtils.equalsInArray pairs the lowercased domain with the folder name or with the name
	 * plus ".fr", which keeps the recursive scan inside domain folders.
	 */
	@Override
	public boolean accept(File f) {
		String name = f.getName().toLowerCase();
		if (f.isDirectory()) {

			for (String domain : chain.getDomains()) {
				if (StringUtils.equalsInArray(domain.toLowerCase(),
						new String[]{name, name + ".fr"})) {
					return true;
				}
			}
			return false;

		} else {
			if (name.endsWith(".cer") || name.endsWith(".der")) {
				return true;
			}
		}
		return false;
	}

	private void lstFile(File fileOrfolder) {
		File[] files = fileOrfolder.listFiles(this);
		// listFiles returns null for a path that is not a folder or cannot be read.
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				lstFile(f);
			} else {
				X509Certificate caCert = loadCert(f);
				if (CheckCertificat.searchSubjectDn(caCert, searchCAs) != null) {
					CAs.add(caCert);
				}
			}
		}
	}

	@Override
	public X509Certificate[] getCAs() throws ExceptionMelmevan {
		// The check and the fill happen under one lock, so concurrent first calls scan only once.
		// A missing folder leaves the set empty for every later call.
		synchronized (this) {
			if (CAs == null) {
				CAs = new HashSet<X509Certificate>();

				File furl = getFolderCertificat(provider);
				if (furl.exists()) {
					lstFile(furl);
				}
			}
		}
		return CAs.toArray(new X509Certificate[CAs.size()]);
	}

	/**
	 * A read or parse error is printed and null is returned.
	 */
	private X509Certificate loadCert(File f) {
		X509Certificate caAut = null;
		FileInputStream fis = null;
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			fis = new FileInputStream(f);
			caAut = (X509Certificate) cf.generateCertificate(fis);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		return caAut;
	}

	@Override
	public X509CRL getRevocationList(String url) throws ExceptionMelmevan {
		return null;
	}

	@Override
	public ICertChainProvider getNextProvider() {
		return null;
	}

	@Override
	public String[] getDomains() {
		return chain.getDomains();
	}

	private String[] buildSearchCAs(String[] CAs) {
		// Works on a copy so the chain's own array is not altered.
		String[] search = Arrays.copyOf(CAs, CAs.length);
		for (int n = 0; n < search.length; n++) {
			search[n] = strip_quotes(search[n]);
		}
		return search;
	}

	private String strip_quotes(String s) {
		return s.trim().replaceAll("(^\"|\"$)", "");
	}

}
