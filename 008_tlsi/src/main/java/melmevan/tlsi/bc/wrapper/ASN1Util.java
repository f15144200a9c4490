/*
 * Reads the CRL distribution points extension of an X509 certificate with BouncyCastle and appends
 * each full-name URI to the caller's list. Relative names and non-URI general names are dropped.
 * Malformed extension bytes become a CertificatCheckException.
 */
package melmevan.tlsi.bc.wrapper;

import melmevan.tlsi.security.constante.CertStoreErrorUtil;
import melmevan.tlsi.security.constante.ICertStoreErrorConstante._CERTIFICAT_CHECK_ERROR;
import melmevan.tlsi.security.exception.CertificatCheckException;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.List;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;

/**
 * Lecture des extensions X509 avec BouncyCastle.
 */
public class ASN1Util {

	/**
	 * Ajoute à urls les adresses (URI) des points de distribution des listes de révocation du certificat
	 * (extension 2.5.29.31), dans leur ordre ; rien si le certificat n'a pas cette extension.
	 */
	public static void extractDistributionPoint(X509Certificate cert, List<String> urls) throws CertificatCheckException {
		// getExtensionValue returns the extension value still wrapped in a DER OCTET STRING, which
		// is why it is unwrapped before parsing.
		byte[] ext = cert.getExtensionValue(Extension.cRLDistributionPoints.getId());
		// Without the extension, urls is left as it was.
		if (ext == null)
			return;
		try {
			ASN1Primitive value = ASN1Primitive.fromByteArray(ASN1OctetString.getInstance(ext).getOctets());
			// The distribution points are read in their encoded order, which gives the order of
			// the added URLs.
			for (DistributionPoint dp : CRLDistPoint.getInstance(value).getDistributionPoints()) {
				DistributionPointName dpn = dp.getDistributionPoint();
				// Skips points that carry only a CRL issuer, and names given relative to the CRL
				// issuer.
				if (dpn == null || dpn.getType() != DistributionPointName.FULL_NAME)
					continue;
				for (GeneralName gn : GeneralNames.getInstance(dpn.getName()).getNames()) {
					// Only URI names are kept; a URI general name holds an IA5String, which
					// implements ASN1String.
					if (gn.getTagNo() == GeneralName.uniformResourceIdentifier)
						urls.add(((ASN1String) gn.getName()).getString());
				}
			}
		} catch (IOException | IllegalArgumentException e) {
			// IOException from parsing and IllegalArgumentException from the getInstance calls
			// both end here, reported as a CERTIFICAT_PARAM error.
			throw CertStoreErrorUtil.genError(CertificatCheckException.class, _CERTIFICAT_CHECK_ERROR.class,
					_CERTIFICAT_CHECK_ERROR.CERTIFICAT_PARAM, "points de distribution des CRL", e);
		}
	}
}
