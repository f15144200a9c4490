/*
 * Validates X.509 certificates with the JDK PKIX CertPathBuilder and reads names out of their
 * distinguished names. checkCAs and checkCertificate split the given certificates into self-signed
 * roots and others. verifyCertificate then builds a path from the target using every given
 * certificate as a trust anchor, and verifySet checks the dates of each certificate on that path.
 * checkCertificate then looks up the target's serial number in the CRL. Failures are raised as
 * CertificatCheckException through CertStoreErrorUtil.genError with a _CERTIFICAT_CHECK_ERROR
 * code, while other helpers pick the newest usable CRL or certificate for a date.
 */
package melmevan.tlsi.security;

import melmevan.time.TimeManager;
import melmevan.tlsi.security.constante.CertStoreErrorUtil;
import melmevan.tlsi.security.constante.ICertStoreErrorConstante._CERTIFICAT_CHECK_ERROR;
import melmevan.tlsi.security.exception.CertificatCheckException;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertPath;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXCertPathBuilderResult;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.naming.InvalidNameException;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

public class CheckCertificat {

    /**
     * Every DN here is rendered in this format before it is compared or parsed, so issuer and
     * subject strings are compared in the same textual form.
     */
    private final static String RFC1779 = "RFC1779";
    /**
     * Set by the constructor and read by checkFinValidite.
     */
    X509Certificate target;
    public static String PATTERN_DOMAIN = "[a-z0-9_*.]+[@.](?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?";
    CertPath certPath;

    /**
     * A non-matching cn gets the domain appended: "srv1" with "example.org" gives
     * "srv1.example.org". A full host name such as "srv1.example.org", or an address, is kept.
     */
    public static String buildCn(String cn,String domaine) {
        if (!cn.matches(PATTERN_DOMAIN)) {
            return cn + "." + domaine;
        }
        return cn;

    }
    /**
     * True only when cn matches PATTERN_DOMAIN by itself; "srv1" gives false and
     * "srv1.example.org" gives true.
     */
    public static boolean checkCn(String cn,String domaine) {
        return cn.matches(PATTERN_DOMAIN);
    }
    public CheckCertificat(X509Certificate cert) {
        this.target = cert;
    }

    /**
     * Teste si un certificat est autosigné ou pas
     * 
     * @param cert
     *            Certificat à tester
     * @return <b>true</b> si le certificat X509 en entrée est autosigné, <b>false</b> sinon
     * @throws CertificatCheckException
     */
    public static boolean isSelfSigned(X509Certificate cert) throws CertificatCheckException {
        try {
            // Try to verify certificate signature with its own public key
            PublicKey key = cert.getPublicKey();
            // Only the signature is tested, not whether issuer and subject names are equal, so any
            // certificate that verifies with its own key counts as self-signed.
            cert.verify(key);
            return true;
        } catch (SignatureException sigEx) {
            // Invalid signature --> not self-signed
            return false;
        } catch (InvalidKeyException keyEx) {
            // Invalid key --> not self-signed
            return false;
        } catch (Exception exept) {
            // Other failures from verify, such as an unsupported signature algorithm or provider,
            // are not treated as "not self-signed" but raise CERTIFICAT_INVALIDE with the subject
            // name.
            throw CertStoreErrorUtil.genError(CertificatCheckException.class,_CERTIFICAT_CHECK_ERROR.class,_CERTIFICAT_CHECK_ERROR.CERTIFICAT_INVALIDE,getSubject(cert), null);
        }
    }

    /**
     * Used only to label errors; returns "" when the subject name cannot be read.
     */
    private static String getSubject(X509Certificate cert) {
        String subj = "";
        try {
            subj = cert.getSubjectX500Principal().getName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return subj;
    }
    /**
     * The bounds are strict: a date equal to thisUpdate or to nextUpdate is rejected, a missing
     * nextUpdate leaves no upper bound, and a null CRL gives false.
     */
    public static boolean checkCRL(X509CRL crl,Date d) {
        if (crl!= null && d.after(crl.getThisUpdate()) && (crl.getNextUpdate() == null || d.before(crl.getNextUpdate()))) {
            return true;
        }
        return false;
    }
    /**
     * Among the CRLs valid at d, keeps the one with the latest thisUpdate; on a tie the first one
     * wins, null entries are skipped through checkCRL, and null is returned when none qualifies or
     * no CRL is passed.
     */
    public static X509CRL getLastValid(Date d,X509CRL... crls) {
        X509CRL last = null;
        for (X509CRL crl:crls) {
            if (checkCRL(crl,d)) {
                if (last==null || last.getThisUpdate().before(crl.getThisUpdate())) {
                    last = crl;
                }
            }
        }
        return last;
    }
    /**
     * Every certificate must be within its dates now. The self-signed ones are returned as roots.
     * Each other certificate must chain to the roots, possibly through the remaining non-self-signed ones.
     */
    public static Set<X509Certificate> checkCAs(X509Certificate[] additionalCerts) throws CertificatCheckException {
        Set<X509Certificate> trustedRootCerts = new HashSet<X509Certificate>();
        Set<X509Certificate> testCerts = new HashSet<X509Certificate>();
        for (X509Certificate additionalCert:additionalCerts) {
            // Dates are checked against the current time before the split, so one expired or not
            // yet valid certificate, root or not, fails the whole call.
            checkDate(additionalCert);
            if (isSelfSigned(additionalCert)) {
                trustedRootCerts.add(additionalCert);
            } else {
                testCerts.add(additionalCert);
            }
        }
        // Each non-root is verified against the roots plus all the other non-roots. Because
        // verifyCertificate turns every certificate of the set into an anchor, leaving cert out
        // keeps it from anchoring its own path, and being signed by any other given certificate is
        // enough. With only roots, or an empty array, no path is built and the roots, or an empty
        // set, are returned.
        for (X509Certificate cert:testCerts) {
            Set<X509Certificate> intermediateCerts = new HashSet<X509Certificate>(trustedRootCerts);
            for (X509Certificate intermediate:testCerts) {
                if (intermediate!= cert) {
                    intermediateCerts.add(intermediate);
                }
            }
                verifyCertificate(cert, intermediateCerts);
        }
        return trustedRootCerts;
    }

    /**
     * Unlike checkCAs, the given certificates are not date-checked up front; only those on the
     * built path are checked, in verifySet. The path is built before the CRL is consulted, so
     * revocation is tested only for a certificate that chains, and a null CRL skips it.
     */
    public static PKIXCertPathBuilderResult checkCertificate(X509Certificate cert,X509CRL x509crl,Set<X509Certificate> additionalCerts) throws CertificatCheckException {
        Set<X509Certificate> trustedRootCerts = new HashSet<X509Certificate>();
        Set<X509Certificate> intermediateCerts = new HashSet<X509Certificate>();
        for (X509Certificate additionalCert:additionalCerts) {
            if (isSelfSigned(additionalCert)) {
                trustedRootCerts.add(additionalCert);
            } else {
                intermediateCerts.add(additionalCert);
            }
        }
        // The roots serve as both anchor source and store, alongside the intermediates.
        intermediateCerts.addAll(trustedRootCerts);
        PKIXCertPathBuilderResult verifiedCertChain;
        verifiedCertChain = verifyCertificate(cert, intermediateCerts);
        checkRevoked(cert, x509crl);
        return verifiedCertChain;
    }
    /**
     * Matches on serial number alone; the CRL issuer is not compared with the certificate issuer.
     */
    public static void checkRevoked(X509Certificate cert,X509CRL x509crl) throws CertificatCheckException {
        // a CRL without any revoked entry returns null
        if (x509crl!=null && x509crl.getRevokedCertificates()!=null) {
            BigInteger numSerialCert = cert.getSerialNumber();

            for (X509CRLEntry entry:x509crl.getRevokedCertificates()) {
            
                if (entry.getSerialNumber().equals(numSerialCert)) {
                    
                    // The serial number is shown in hexadecimal, so serial 255 appears as "ff".
                    String msg="Numéro de série:"+numSerialCert.toString(16)+" Date de révocation:"+(entry==null?""
                            :TimeManager.FORMAT_DATE.getTimeStamp(entry.getRevocationDate()));
                    throw CertStoreErrorUtil.genError(CertificatCheckException.class,_CERTIFICAT_CHECK_ERROR.class,_CERTIFICAT_CHECK_ERROR.CERTIFICAT_REVOQUE,extractAlias(cert)+":"+msg, null);
                }
            }

        }
    }
    /**
     * The builder's own revocation checking is turned off, so revocation is checked only through
     * checkRevoked against the caller's CRL.
     */
    private static PKIXCertPathBuilderResult verifySet(PKIXBuilderParameters pkixParams) throws CertificatCheckException, NoSuchAlgorithmException, CertPathBuilderException,
            InvalidAlgorithmParameterException {
        pkixParams.setRevocationEnabled(false);
        pkixParams.setRevocationEnabled(false);
        // Allows at most six non-self-issued intermediate certificates between the target and the
        // trust anchor.
        pkixParams.setMaxPathLength(6);
        pkixParams.setDate(new Date());
        CertPathBuilder builder;

        builder = CertPathBuilder.getInstance("PKIX");
        PKIXCertPathBuilderResult  result  = (PKIXCertPathBuilderResult) builder.build(pkixParams);
        CertPath certPath  = result.getCertPath();
        // The PKIX path returned by the builder does not include the trust anchor, so only the
        // target and intermediates are date-checked here.
        for (Certificate chainEl:certPath.getCertificates()) {
            X509Certificate x509cert = (X509Certificate) chainEl;
            checkDate(x509cert);
        }
        return result;
    }

    /**
     * The end date compared is the one of the certificate given to the constructor.
     */
    public boolean checkFinValidite(int nbJours) {
        if (TimeManager.getInstance().deltaDay(target.getNotAfter())<nbJours) {
            return true;
        }
        return false;
    }

    /**
     * A certificate qualifies only if d is strictly between its start and end dates. Among those,
     * the one expiring last is returned. Of two certificates valid at d, the one with the later
     * notAfter wins, and an empty collection or no match raises AUCUN_CERTIFICAT with cn.
     */
    public static X509Certificate checkLastValid(String cn,Collection<X509Certificate> certs,Date d) throws CertificatCheckException {
        X509Certificate last = null;
        for (X509Certificate cert:certs) {
            if (cert.getNotBefore().before(d) && cert.getNotAfter().after(d)) {
                if (last==null || last.getNotAfter().before(cert.getNotAfter())) {
                    last=cert;
                }
            }
        }
        if (last==null) {
            throw CertStoreErrorUtil.genError(CertificatCheckException.class,_CERTIFICAT_CHECK_ERROR.class,_CERTIFICAT_CHECK_ERROR.AUCUN_CERTIFICAT,cn, null);
        }
        return last;
    }
    /**
     * Among the certificates whose start date is after d, keeps the one with the latest notBefore:
     * with starts 2 and 5 days after d, the 5-day one is returned. Returns null when none
     * qualifies.
     */
    public static X509Certificate getNextValid(String cn,Collection<X509Certificate> certs,Date d) {
        X509Certificate next = null;
        for (X509Certificate cert:certs) {
            if (cert.getNotBefore().after(d)) {
                if (next==null || next.getNotBefore().before(cert.getNotBefore())) {
                    next=cert;
                }
            }
        }

        return next;
    }
    
    public static void checkDate(X509Certificate x509cert) throws CertificatCheckException {
        checkDate(x509cert,new Date());
    }
    /**
     * checkValidity accepts both bounds, so d equal to notBefore or notAfter passes. The stack
     * trace is printed, then the error carries the formatted end date for an expired certificate
     * or the start date for one not yet valid.
     */
    public static void checkDate(X509Certificate x509cert,Date d) throws CertificatCheckException {
        try {
            x509cert.checkValidity(d);
        } catch (CertificateExpiredException cee) {
            cee.printStackTrace();
            throw CertStoreErrorUtil.genError(CertificatCheckException.class,_CERTIFICAT_CHECK_ERROR.class,_CERTIFICAT_CHECK_ERROR.CERTIFICAT_EXPIRE,
                    "dateFin: "+TimeManager.FORMAT_DATE.getTimeStamp(x509cert.getNotAfter()), null);
        } catch (CertificateNotYetValidException cnye) {
            cnye.printStackTrace();
            throw CertStoreErrorUtil.genError(CertificatCheckException.class,_CERTIFICAT_CHECK_ERROR.class,_CERTIFICAT_CHECK_ERROR.CERTIFICAT_INACTIF,
                    "dateDebut: "+TimeManager.FORMAT_DATE.getTimeStamp(x509cert.getNotBefore()), null);

        }
    }

    /**
     * Verify a X509 certificate, every certificate of intermediateCerts is used as trust anchor
     * 
     * @param cert
     *            The certificate to verify
     * @param intermediateCerts
     *            the certificates package as the root CA and eventually intermediate CA
     * @throws CertificatCheckException
     *             throwed exception in case the certificat is invalid
     */
    private static PKIXCertPathBuilderResult verifyCertificate(X509Certificate cert,Set<X509Certificate> intermediateCerts) throws CertificatCheckException {
        // Create the selector that specifies the starting certificate
        X509CertSelector selector = new X509CertSelector();
        // Pins the exact target, so the builder must start the path at this certificate.
        selector.setCertificate(cert);

        // Create the trust anchors from every certificate of the set
        Set<TrustAnchor> trustAnchors = new HashSet<TrustAnchor>();
        // Every certificate the iterator yields becomes an anchor. An empty set leaves no anchor,
        // so the PKIXBuilderParameters constructor throws, which gives CERTIFICAT_INVALIDE.
        Iterator<X509Certificate> iterator = intermediateCerts.iterator();
        while (iterator.hasNext()) {
            X509Certificate trustedRootCert = iterator.next();
            trustAnchors.add(new TrustAnchor(trustedRootCert,null));

        }
        
        PKIXBuilderParameters pkixParams;
        try {
            // The same set serves as the anchors and as the store searched for intermediates.
            pkixParams = new PKIXBuilderParameters(trustAnchors,selector);
            // Specify a list of intermediate certificates
            CertStore cs = CertStore.getInstance("Collection",new CollectionCertStoreParameters(intermediateCerts));
            pkixParams.addCertStore(cs);
            PKIXCertPathBuilderResult result = verifySet(pkixParams);
            boolean hasCert = false;
            // An empty built path raises CERTIFICAT_AUTORITE with the target's CN.
            for (Certificate ca:result.getCertPath().getCertificates()) {
                hasCert = true;
            }
            if (!hasCert) {
                throw CertStoreErrorUtil.genError(CertificatCheckException.class,_CERTIFICAT_CHECK_ERROR.class,_CERTIFICAT_CHECK_ERROR.CERTIFICAT_AUTORITE,extractAlias(cert), null);
            }
            return result;
        } catch (CertPathBuilderException certPathEx) {
            // Failing to build a path gives CERTIFICAT_PARAM and keeps the builder's exception as
            // the cause; other failures below drop their cause.
            throw CertStoreErrorUtil.genError(CertificatCheckException.class,_CERTIFICAT_CHECK_ERROR.class,_CERTIFICAT_CHECK_ERROR.CERTIFICAT_PARAM, getSubject(cert), certPathEx);
        } catch (CertificatCheckException cce) {
            // expired, not yet valid or empty path: the error raised above is kept as it is
            throw cce;
        } catch (Exception ex) {
            throw CertStoreErrorUtil.genError(CertificatCheckException.class,_CERTIFICAT_CHECK_ERROR.class,_CERTIFICAT_CHECK_ERROR.CERTIFICAT_INVALIDE,getSubject(cert), null);
        }
    }
    /**
     * Only names are compared, by equality of the RFC 1779 strings; the first CA whose subject
     * equals the issuer is returned, and no signature is checked.
     */
    public static X509Certificate searchIssuerCertificate(X509Certificate x509Cert,X509Certificate[] CAs) {
        String dn = x509Cert.getIssuerX500Principal().getName(RFC1779);
        for (X509Certificate caCert:CAs) {
            if (dn.equals(caCert.getSubjectX500Principal().getName(RFC1779))) {
                return caCert;
            }
        }
        return null;
    }

    public static String extractAlias(X509CRL x509crl) {
        return extractRDN(x509crl.getIssuerX500Principal().getName(RFC1779),"CN");
    }

    /**
     * Returns the subject CN, or "" when there is none.
     */
    public static String extractAlias(X509Certificate x509cert) {
        return extractRDN(x509cert.getSubjectX500Principal().getName(RFC1779),"CN");
    }
    public static String extractIssuerAlias(X509Certificate x509cert) {
        return extractRDN(x509cert.getIssuerX500Principal().getName(RFC1779),"CN");
    }
    public static String extractSubjectAttribute(X509Certificate x509cert,String... attributes) {
        return extractRDNAttributes(x509cert.getSubjectX500Principal().getName(RFC1779),attributes);
    }
    /**
     * For issuer "CN=Ca, O=example, C=org" the suffixes tried are "org", then "example.org", then
     * "Ca.example.org"; the first suffix equal to a candidate, ignoring case, is returned.
     */
    public static String searchIssuerDomain(X509Certificate x509cert,String... candidates) {
        return searchDomain(x509cert.getIssuerX500Principal().getName(RFC1779), candidates);

    }
    public static String searchSubjectDn(X509Certificate x509cert,String... candidates) {
        return searchDn(x509cert.getSubjectX500Principal().getName(RFC1779), candidates);

    }
    /**
     * LdapName lists RDNs from the rightmost, so the last element is the leftmost RDN. A candidate
     * is accepted when each of its RDNs occurs in the DN and its leftmost RDN equals the DN's. For
     * subject "CN=srv1, O=Org, C=FR", "CN=srv1, C=FR" is accepted and "O=Org, C=FR" is not.
     */
    private static String searchDn(String distinguishedName,String... candidates) {
        try {
            LdapName ldap = new LdapName(distinguishedName);
            List<Rdn> lstRdn = ldap.getRdns();
            Rdn startRdn = lstRdn.get(lstRdn.size()-1);
            for (String candidate:candidates) {
                LdapName cand = new LdapName(candidate);
                List<Rdn> lstRdnCand = cand.getRdns();
                if (lstRdn.containsAll(lstRdnCand)) {
                    Rdn startCand = lstRdnCand.get(lstRdnCand.size()-1);
                    if (startRdn.equals(startCand)) {
                        return candidate;
                    }
                } 
            }
            
        } catch (InvalidNameException e) {
            e.printStackTrace();
        }
        return null;
    }
    private static String searchDomain(String distinguishedName,String... candidates) {
        try {
            LdapName ldap = new LdapName(distinguishedName);
            String suffix= "";
            for(Rdn rdn:ldap.getRdns()) {
                suffix = rdn.getValue()+(suffix.isEmpty()? "":"."+suffix);
                for (String candidate:candidates) {
                    if (suffix.equalsIgnoreCase(candidate)) {
                        return candidate;
                    }
                }
            }
        } catch (InvalidNameException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Because getRdns starts at the rightmost RDN, the CN nearest the right end is returned; "" is
     * returned when there is none or the name cannot be parsed.
     */
    private static String extractRDN(String distinguishedName,String type) {
        try {
            LdapName ldap = new LdapName(distinguishedName);
            for(Rdn rdn:ldap.getRdns()) {
                if (type.equalsIgnoreCase(rdn.getType())) {
                    return (String) rdn.getValue();
                }
            }
        } catch (InvalidNameException e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * The position in the DN sets the priority, not the order of the attributes argument. For
     * "CN=srv1, O=Org, C=FR" asking for "CN" and "O" gives "Org", since O is reached before CN. It
     * returns "" on no match or a naming error.
     */
    private static String extractRDNAttributes(String distinguishedName,String... attributes) {
        try {
            LdapName ldap = new LdapName(distinguishedName);
            for(Rdn rdn:ldap.getRdns()) {
                Attributes rdnAttributes = rdn.toAttributes();
                Enumeration<String> e = rdnAttributes.getIDs();
                while (e.hasMoreElements()) {
                    String rdnAttrID = e.nextElement();
                    for (String attr:attributes) {
                        if (rdnAttrID.equalsIgnoreCase(attr)) {
                            return (String) rdnAttributes.get(rdnAttrID).get();
                        }
                    }
                }
            }
        } catch (InvalidNameException e) {
            e.printStackTrace();
        } catch (NamingException e) {
            e.printStackTrace();
        }
        return "";
    }

}
