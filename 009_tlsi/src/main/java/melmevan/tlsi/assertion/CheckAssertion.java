package melmevan.tlsi.assertion;

import melmevan.exception.ExceptionMelmevan;
import melmevan.filemanager.log.info.LogInfo;
import melmevan.time.TimeManager;
import melmevan.tlsi.constante.ITLSIErrorConstante._ASSERTION_ERROR;
import melmevan.tlsi.constante.TLSIErrorUtil;
import melmevan.tlsi.security.CheckCertificat;
import melmevan.tlsi.security.cert.CheckCRL;
import melmevan.tlsi.security.constante.CertStoreErrorUtil;
import melmevan.tlsi.security.constante.ICertStoreErrorConstante._CERTIFICAT_CHECK_ERROR;
import melmevan.tlsi.security.exception.CertificatCheckException;
import melmevan.util.AssertionUtil;
import melmevan.util.ByteArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Contrôle CHECKCERT de l'outil de diagnostic : les assertions que le lecteur a rendues (trames
 * RETASSERT des commandes du diagnostic) et les certificats qui les signent. Contrôles du masque
 * (0 : tous) : 1 durée de vie de l'assertion, 2 dates du certificat, 4 chaîne jusqu'à une autorité
 * du dossier des certificats (*.crt, *.cer, *.pem), 8 révocation par la liste
 * &lt;dossier&gt;/crl/&lt;CN de l'autorité&gt;.crl, signée par cette autorité du dossier,
 * téléchargée au besoin depuis les points de distribution du certificat quand le téléchargement est
 * demandé. Le dossier des certificats est celui de la propriété checkcert.folder, sinon certificats
 * dans le dossier courant.
 */
public class CheckAssertion {
	public static final int CHECK_ASSERTION = 1, CHECK_DATE = 2, CHECK_CHAINE = 4, CHECK_CRL = 8;
	public static final String CHECKCERT = "CHECKCERT";
	public static final String FOLDER = "certificats";

	private int mask;
	private boolean downloadCRL;
	private final List<ByteArray> retours = new ArrayList<ByteArray>();

	public void setMask(int mask) {
		this.mask = mask;
	}

	public void setDownloadCRL(boolean downloadCRL) {
		this.downloadCRL = downloadCRL;
	}

	/** Garde les trames RETASSERT qui portent une assertion. */
	public void addRetour(ByteArray bt) {
		ByteArray[] lstbt = bt.split((byte) '|');
		if (lstbt.length > 4 && AssertionUtil.extractAssertionID(lstbt) != null)
			retours.add(bt);
	}

	private boolean isCheck(int check) {
		return mask == 0 || (mask & check) != 0;
	}

	/**
	 * @param lstSend reçoit un segment d'erreur par contrôle en échec (avertissement pour une liste
	 *            de révocation absente ou périmée)
	 * @param detail un segment CHECKCERT|&lt;contrôle&gt;|OK|&lt;sujet&gt; par contrôle passé
	 */
	public void run(ArrayList<ByteArray> lstSend, boolean detail) {
		if (retours.isEmpty()) {
			lstSend.add(error(CertStoreErrorUtil.genError(CertificatCheckException.class, _CERTIFICAT_CHECK_ERROR.class,
					_CERTIFICAT_CHECK_ERROR.AUCUN_CERTIFICAT, "Aucune assertion à contrôler", null), false));
			return;
		}
		for (ByteArray bt : retours) {
			ByteArray[] lstbt = bt.split((byte) '|');
			String id = AssertionUtil.extractAssertionID(lstbt);
			try {
				AssertionDocument doc = new AssertionDocument();
				Document xml = doc.parse(AssertionUtil.extractAssertionData(lstbt));
				if (isCheck(CHECK_ASSERTION)) {
					if (!doc.isValid())
						throw TLSIErrorUtil.createAssertionException("2".equals(AssertionUtil.extractAssertionType(lstbt))
								? _ASSERTION_ERROR.ASSERTION_VITALE_OBSOLETE : _ASSERTION_ERROR.ASSERTION_PS_OBSOLETE,
								id + " " + AssertionUtil.extractAssertionDate(lstbt), null);
					ok(lstSend, detail, "ASSERTION", id);
				}
				if (isCheck(CHECK_DATE | CHECK_CHAINE | CHECK_CRL))
					checkCertificats(xml, lstSend, detail);
			} catch (ExceptionMelmevan e) {
				lstSend.add(error(e, false));
			} catch (Exception e) {
				lstSend.add(error(CertStoreErrorUtil.genError(CertificatCheckException.class, _CERTIFICAT_CHECK_ERROR.class,
						_CERTIFICAT_CHECK_ERROR.CERTIFICAT_PARAM, id, e), false));
			}
		}
	}

	/** Un contrôle : vrai s'il passe, faux s'il a ajouté son avertissement. */
	interface Check {
		boolean run() throws ExceptionMelmevan;
	}

	private void check(int bit, String name, String sujet, ArrayList<ByteArray> lstSend, boolean detail, Check c) {
		if (isCheck(bit))
			try {
				if (c.run())
					ok(lstSend, detail, name, sujet);
			} catch (ExceptionMelmevan e) {
				lstSend.add(error(e, false));
			}
	}

	private void checkCertificats(Document xml, ArrayList<ByteArray> lstSend, boolean detail) throws ExceptionMelmevan {
		NodeList nodes = xml.getElementsByTagNameNS("*", "X509Certificate");
		if (nodes.getLength() == 0)
			throw CertStoreErrorUtil.genError(CertificatCheckException.class, _CERTIFICAT_CHECK_ERROR.class,
					_CERTIFICAT_CHECK_ERROR.AUCUN_CERTIFICAT, "Assertion sans certificat", null);
		File folder = new File(System.getProperty("checkcert.folder", FOLDER));
		List<X509Certificate> cas = new ArrayList<X509Certificate>();
		File[] files = folder.listFiles((d, n) -> n.matches("(?i).*\\.(crt|cer|pem)"));
		for (File f : files == null ? new File[0] : files)
			CheckCRL.loadCAs(cas, f.getPath());
		for (int i = 0; i < nodes.getLength(); i++) {
			X509Certificate cert = ExtractCertificat.parseX509(new ByteArray(nodes.item(i).getTextContent().trim()).decodeBase64());
			String sujet = CheckCertificat.extractAlias(cert);
			check(CHECK_DATE, "DATE", sujet, lstSend, detail, () -> {
				CheckCertificat.checkDate(cert);
				return true;
			});
			check(CHECK_CHAINE, "CHAINE", sujet, lstSend, detail, () -> {
				if (cas.isEmpty())
					throw CertStoreErrorUtil.genError(CertificatCheckException.class, _CERTIFICAT_CHECK_ERROR.class,
							_CERTIFICAT_CHECK_ERROR.CERTIFICAT_AUTORITE, folder.getPath(), null);
				CheckCertificat.checkCertificate(cert, null, new HashSet<X509Certificate>(cas));
				return true;
			});
			check(CHECK_CRL, "CRL", sujet, lstSend, detail, () -> checkCRL(folder, cas, cert, lstSend));
		}
	}

	private boolean checkCRL(File folder, List<X509Certificate> cas, X509Certificate cert, ArrayList<ByteArray> lstSend) throws ExceptionMelmevan {
		File crlFile = new File(folder, "crl/" + CheckCertificat.extractIssuerAlias(cert) + ".crl");
		if (downloadCRL)
			new CheckCRL(folder).check(cert);
		X509CRL crl = null;
		if (crlFile.isFile())
			try (InputStream in = new FileInputStream(crlFile)) {
				crl = (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(in);
				// the list must be signed by the certificate's authority, found in the folder
				crl.verify(CheckCertificat.searchIssuerCertificate(cert, cas.toArray(new X509Certificate[0])).getPublicKey());
			} catch (Exception e) {
				throw CertStoreErrorUtil.genError(CertificatCheckException.class, _CERTIFICAT_CHECK_ERROR.class,
						_CERTIFICAT_CHECK_ERROR.CRL_INVALIDE, crlFile.getPath(), e);
			}
		if (!CheckCertificat.checkCRL(crl, TimeManager.getInstance().getCurrentDate())) {
			lstSend.add(error(CertStoreErrorUtil.genError(CertificatCheckException.class, _CERTIFICAT_CHECK_ERROR.class,
					_CERTIFICAT_CHECK_ERROR.CRL_INVALIDE, "absente ou périmée : " + crlFile.getPath(), null), true));
			return false;
		}
		CheckCertificat.checkRevoked(cert, crl);
		return true;
	}

	private static void ok(ArrayList<ByteArray> lstSend, boolean detail, String check, String sujet) {
		if (detail)
			lstSend.add(new ByteArray().appendSeparator("|", CHECKCERT, check, "OK", sujet));
	}

	private static ByteArray error(ExceptionMelmevan e, boolean warning) {
		LogInfo li = e.createLogInfo();
		if (warning)
			li.setNature(LogInfo.Nature.WARNING);
		return li.writeRemoteLog();
	}
}
