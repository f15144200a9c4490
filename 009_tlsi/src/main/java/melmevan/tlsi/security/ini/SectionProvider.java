/*
 * Describes one provider section of the configuration: a recipient, a provider URL, a trust
 * subsection, an array of chain subsections, and the directory attribute names used for CA
 * certificates, user certificates and revocation lists. Chain also pulls common names out of its
 * search strings with a regex. It gives one CN for the certificate and one for each CA search
 * entry.
 */
package melmevan.tlsi.security.ini;

import melmevan.filemanager.annotation.BindingIni;
import melmevan.filemanager.annotation.BindingIni.Category;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SectionProvider {

    public static class Trust {
	@BindingIni("KeyStoreAlias")
	public String keyStoreAlias;
	@BindingIni("KeyStoreLocation")
	public String keyStoreLocation;
	@BindingIni("trustAutoSigned")
	boolean trustAutoSigned;

	public String getKeyStoreAlias() {
	    return keyStoreAlias;
	}

	public String getKeyStoreLocation() {
	    return keyStoreLocation;
	}

	public boolean isTrustAutoSigned() {
	    return trustAutoSigned;
	}
    }

    public static class Chain {

	/**
	 * Lazily captures the text between "cn=" or "CN=" and the first comma after it, so a CN at the
	 * end of a string with no trailing comma does not match.
	 */
	private static final String PATTERN_CN = "(?:cn=|CN=)(.*?),";

	public static class ChainCertificat {

	    @BindingIni("NomCertificat")
	    public String nomCertificat;
	    @BindingIni("NomCRL")
	    public String nomCRL;
	    @BindingIni(value = "NomCA%", isarray = true)
	    public String[] nomCAs;

	    public String[] getNomCAs() {
		return nomCAs;
	    }

	    public String getNomCertificat() {
		return nomCertificat;
	    }

	    public String getNomCRL() {
		return nomCRL;
	    }

	}

	@BindingIni("branch")
	public String branch;
	@BindingIni("domains")
	public String[] domains;
	@BindingIni(value = "CASearch%", isarray = true)
	public String[] CASearch;
	@BindingIni(value = "CertSearch%", isarray = true)
	public String[] CertSearch;

	@BindingIni(value = ".CERTIFICAT", type = Category.SUBSECTION, isarray = false)
	public ChainCertificat chainCertificat;

	public ChainCertificat getChainCertificat() {
	    return chainCertificat;
	}

	public String getBranch() {
	    return branch;
	}

	public String[] getDomains() {
	    return domains;
	}

	public String[] getCASearch() {
	    return CASearch;
	}

	public String[] getCertSearch() {
	    return CertSearch;
	}

	/**
	 * Returns the trimmed CN from the first CertSearch entry that matches. For example, "cn=
	 * Server A ,ou=X" gives "Server A". When no entry matches, the result is "".
	 */
	public String extractCN() {
	    Pattern p = Pattern.compile(PATTERN_CN);
	    for (String search : CertSearch) {
		Matcher m = p.matcher(search);
		if (m.find())
		    return m.group(1).trim();
	    }
	    return "";
	}

	/**
	 * The result has one slot for each CASearch entry, in the same order. Entries with no CN keep
	 * the "" set by the fill, so the indices stay aligned with CASearch.
	 */
	public String[] extractCA() {
	    Pattern p = Pattern.compile(PATTERN_CN);
	    String[] cns = new String[CASearch.length];
	    Arrays.fill(cns, "");
	    for (int n = 0; n < cns.length; n++) {
		Matcher m = p.matcher(CASearch[n]);
		if (m.find())
		    cns[n] = m.group(1).trim();
	    }
	    return cns;
	}
    }

    @BindingIni("destinataire")
    public String destinataire;

    @BindingIni("providerURL")
    public String providerURL;

    @BindingIni(value = ".TRUST", type = Category.SUBSECTION)
    public Trust sectionTrust;

    @BindingIni(value = ".CHAIN%", type = Category.SUBSECTION, isarray = true)
    public Chain[] lstChain;

    public Trust getSectionTrust() {
	return sectionTrust;
    }

    public Chain[] getLstChain() {
	return lstChain;
    }

    /**
     * Unlike the fields above, these four have no BindingIni annotation. The ";binary" option is
     * the LDAP transfer option that asks for the DER-encoded value of the certificate or
     * revocation list attribute.
     */
    public String CAAttr = "cACertificate;binary";
    public String CertAttr = "userCertificate;binary";
    public String CRLAttr = "certificateRevocationList;binary";
    public String AutCRLAttr = "authorityRevocationList;binary";

    public String getDestinataire() {
	return destinataire;
    }

    public String getProviderURL() {
	return providerURL;
    }

    public String getCAAttr() {
	return CAAttr;
    }

    public String getCRLAttr() {
	return CRLAttr;
    }

    public String getAutCrlAttr() {
	return AutCRLAttr;
    }

    public String getCertAttr() {
	return CertAttr;
    }

}
