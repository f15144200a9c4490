/*
 * Makes test PKI objects with BouncyCastle. issue creates an EC P-256 key pair and an X.509 v3
 * certificate, signed by the issuer's private key or by its own. crl signs a v2 CRL with the
 * instance's key. Each instance pairs a key pair with its certificate, so it can later issue
 * further certificates or CRLs; days gives dates relative to now for validity windows.
 */
package melmevan.tlsi.security;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CRLConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Test certificates and CRLs made with BouncyCastle (EC P-256 keys).
 */
public class TestPki {
	/**
	 * Milliseconds in a day, as a long so n * DAY is computed in long arithmetic.
	 */
	public static final long DAY = 24L * 3600 * 1000;

	public final KeyPair keys;
	public final X509Certificate cert;

	private TestPki(KeyPair keys, X509Certificate cert) {
		this.keys = keys;
		this.cert = cert;
	}

	/**
	 * Now plus n days, where n may be negative: days(-2) is two days ago. The clock is read at
	 * each call, so two close calls can differ by milliseconds.
	 */
	public static Date days(int n) {
		return new Date(System.currentTimeMillis() + n * DAY);
	}

	private static ContentSigner signer(PrivateKey key) throws Exception {
		return new JcaContentSignerBuilder("SHA256withECDSA").build(key);
	}

	/**
	 * A certificate of dn signed by issuer (self-signed when null), valid from..to; a CA when ca; with the CRL
	 * distribution points crls, or a subject alternative name "localhost"/127.0.0.1 when san.
	 */
	public static TestPki issue(String dn, TestPki issuer, Date from, Date to, long serial, boolean ca, boolean san,
			String... crls) throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC");
		kpg.initialize(256);
		KeyPair kp = kpg.generateKeyPair();
		// The DN goes through X500Principal encoding, the same form used for the issuer name of
		// children, so the two names match.
		X500Name subject = X500Name.getInstance(new X500Principal(dn).getEncoded());
		// When issuer is null the certificate is self-signed, and its issuer name equals its
		// subject.
		X500Name issuerName = issuer == null ? subject : X500Name.getInstance(issuer.cert.getSubjectX500Principal().getEncoded());
		JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(issuerName, BigInteger.valueOf(serial), from, to,
				subject, kp.getPublic());
		// Marked critical, with cA true and no path length limit.
		if (ca)
			b.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
		if (san)
			b.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[] {
					new GeneralName(GeneralName.dNSName, "localhost"), new GeneralName(GeneralName.iPAddress, "127.0.0.1") }));
		// Each URI becomes its own distribution point, in the given order.
		if (crls.length > 0) {
			DistributionPoint[] dps = new DistributionPoint[crls.length];
			for (int i = 0; i < crls.length; i++)
				dps[i] = new DistributionPoint(new DistributionPointName(new GeneralNames(
						new GeneralName(GeneralName.uniformResourceIdentifier, crls[i]))), null, null);
			b.addExtension(Extension.cRLDistributionPoints, false, new CRLDistPoint(dps));
		}
		// Signed with the issuer's key, or with the new key when self-signed; the issuer's
		// validity is not checked, so expired or future certificates can be made.
		PrivateKey signKey = issuer == null ? kp.getPrivate() : issuer.keys.getPrivate();
		return new TestPki(kp, new JcaX509CertificateConverter().getCertificate(b.build(signer(signKey))));
	}

	/** A CRL of this CA, current from..to, revoking the given serials. */
	public X509CRL crl(Date from, Date to, long... revoked) throws Exception {
		// The CRL issuer is this certificate's subject, and from becomes its thisUpdate.
		X509v2CRLBuilder b = new JcaX509v2CRLBuilder(cert.getSubjectX500Principal(), from);
		b.setNextUpdate(to);
		for (long s : revoked)
			b.addCRLEntry(BigInteger.valueOf(s), days(-1), CRLReason.keyCompromise);
		return new JcaX509CRLConverter().getCRL(b.build(signer(keys.getPrivate())));
	}
}
