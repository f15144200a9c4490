package melmevan.tlsi.lecteur.assertion;

import melmevan.communication.CommunicationHelper;
import melmevan.communication.LogString;
import melmevan.exception.ExceptionMelmevan;
import melmevan.filemanager.log.info.LogInfo;
import melmevan.structure.SectionClient;
import melmevan.tlsi.assertion.ExtractCPS;
import melmevan.tlsi.constante.ITLSIErrorConstante._ASSERTION_ERROR;
import melmevan.tlsi.constante.ITlsiConstante.TLSI_SERVICE;
import melmevan.tlsi.constante.TLSIErrorUtil;
import melmevan.tlsi.parse.NodeUtil;
import melmevan.tlsi.parse.ParseUtil;
import melmevan.util.ByteArray;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Le lecteur d'un poste client pour AssertionLecteurFactory : les assertions sont demandées au serveur lecteur
 * (ASSERTIONPS, ASSERTIONVITA) et les données de carte sont celles de la dernière lecture que le client a faite
 * (réponse de LECPS ou de LECVITA, donnée par setLecture), jointes aux demandes.
 */
public class AssertionLecteur implements IAssertionLecteur {

	private final CommunicationHelper com = new CommunicationHelper();
	private final SectionClient client;
	private final int lecteur;
	private final String serviceVersion;
	private final List<ByteArray> lecture = new ArrayList<ByteArray>();
	private LogInfo erreurCarte;
	private final ArrayList<ByteArray> erreursCertificat = new ArrayList<ByteArray>();
	private String cnCertificat = "";
	private boolean demandePS = true;

	public AssertionLecteur(SectionClient client, int lecteur, TLSI_SERVICE service, String versionService) {
		this.client = client;
		this.lecteur = lecteur;
		this.serviceVersion = versionService == null || versionService.isEmpty() ? service.toString() : service + "^" + versionService;
	}

	/**
	 * Retient la réponse d'une lecture de carte : ses segments de données, et sa première erreur.
	 */
	public void setLecture(List<ByteArray> reponse) {
		lecture.clear();
		erreurCarte = null;
		for (ByteArray bt : reponse) {
			if (bt.startWith(ByteArray.ERROR)) {
				if (erreurCarte == null) {
					erreurCarte = LogInfo.remoteLog(bt);
				}
			} else if (!bt.startWith(ByteArray.WARNING)) {
				lecture.add(bt);
			}
		}
	}

	private String[] segment(String groupe) {
		for (ByteArray bt : lecture) {
			String[] champs = bt.convertToString().split("\\|", -1);
			if (champs[0].equals(groupe)) {
				return champs;
			}
		}
		return null;
	}

	@Override
	public LogInfo extractErrorCarte() {
		return erreurCarte;
	}

	@Override
	public boolean donneesAbsenteCarte() {
		return lecture.isEmpty();
	}

	@Override
	public boolean donneesAbsenteVitale() {
		return segment("BENE") == null;
	}

	/**
	 * @return type et numéro d'identification nationale du porteur (IDPS), comme le CN de son certificat
	 */
	@Override
	public String emetteurCartePS() {
		String[] idps = segment("IDPS");
		return idps == null || idps.length < 4 ? "" : idps[2] + idps[3];
	}

	/**
	 * @return le numéro de série de la carte Vitale (ASSU)
	 */
	@Override
	public String emetteurCarteVitale() {
		String[] assu = segment("ASSU");
		return assu == null || assu.length < 3 ? "" : assu[2];
	}

	@Override
	public ArrayList<ByteArray> callAssertionPS(String codePS, String action) throws ExceptionMelmevan {
		demandePS = true;
		LogString cmd = new LogString().append("ASSERTIONPS").append(lecteur).maskAppend(codePS).append(serviceVersion).append(action).append("");
		return envoi(cmd, true);
	}

	/**
	 * @param addCarte la lecture Vitale du client est jointe à la demande ; sinon le serveur lit la carte au besoin
	 */
	@Override
	public ArrayList<ByteArray> callAssertionVitale(String codePS, String dateConsultation, String action, String cn, boolean addCarte)
			throws ExceptionMelmevan {
		demandePS = false;
		LogString cmd = new LogString().append("ASSERTIONVITA").append(lecteur).append(dateConsultation).maskAppend(codePS).append(serviceVersion)
				.append(action).append("");
		return envoi(cmd, addCarte);
	}

	private ArrayList<ByteArray> envoi(LogString cmd, boolean carte) throws ExceptionMelmevan {
		List<LogString> segments = new ArrayList<LogString>();
		segments.add(cmd);
		if (carte) {
			for (ByteArray bt : lecture) {
				segments.add(new LogString(bt));
			}
		}
		return com.get(client, segments.toArray(new LogString[0]));
	}

	/**
	 * Le certificat PS de l'assertion (KeyInfo) passe dans extractCPS ; son CN est retenu pour checkSessionCPS.
	 */
	@Override
	public void extractCertificatCPS(ExtractCPS extractCPS, ByteArray assertion, List<ByteArray> lstCertifs) {
		try {
			Element x509 = null;
			Element signature = NodeUtil.findChildNode(ParseUtil.buildDocument(assertion).getDocumentElement(), "Signature");
			if (signature != null) {
				x509 = NodeUtil.findChildNode(NodeUtil.findChildNode(NodeUtil.findChildNode(signature, "KeyInfo"), "X509Data"), "X509Certificate");
			}
			if (x509 == null) {
				return;
			}
			ExtractCPS cps = extractCPS == null ? new ExtractCPS() : extractCPS;
			cps.parseCertificatX509(new ByteArray(Base64.getMimeDecoder().decode(x509.getTextContent())));
			cnCertificat = cps.getCn();
		} catch (ExceptionMelmevan e) {
			erreursCertificat.add(e.createLogInfo().writeRemoteLog());
			lstCertifs.addAll(erreursCertificat);
		} catch (IOException | RuntimeException e) {
			erreursCertificat.add(TLSIErrorUtil.createAssertionException(_ASSERTION_ERROR.LEC_CERT, "", e).createLogInfo().writeRemoteLog());
			lstCertifs.addAll(erreursCertificat);
		}
	}

	@Override
	public void addErrorCertificatCPS(ArrayList<ByteArray> lstCertifs) {
		lstCertifs.addAll(erreursCertificat);
	}

	@Override
	public void addErrorCertificatCPS(ExtractCPS extractCPS, ArrayList<ByteArray> lstCertifs) {
		addErrorCertificatCPS(lstCertifs);
	}

	/**
	 * Sans assertion ni erreur du lecteur pour l'expliquer, l'assertion demandée est périmée.
	 */
	@Override
	public void checkErrorRetourAssertion(ExtractCPS extractCPS, ArrayList<ByteArray> lstCertifs) {
		if (lstCertifs.isEmpty()) {
			lstCertifs.add(TLSIErrorUtil.createAssertionException(demandePS ? _ASSERTION_ERROR.ASSERTION_PS_OBSOLETE
					: _ASSERTION_ERROR.ASSERTION_VITALE_OBSOLETE, "", null).createLogInfo().writeRemoteLog());
		}
	}

	@Override
	public void deleteErrorCertificatCPS() {
		erreursCertificat.clear();
		cnCertificat = "";
	}

	/**
	 * @return vrai si la carte lue par le client est celle du certificat de la dernière assertion PS
	 */
	@Override
	public boolean checkSessionCPS() {
		return cnCertificat.isEmpty() || cnCertificat.equals(emetteurCartePS());
	}

	@Override
	public String extractIssuer(ByteArray assertionIdentification) {
		try {
			Element issuer = NodeUtil.findChildNode(ParseUtil.buildDocument(assertionIdentification).getDocumentElement(), "Issuer");
			return issuer == null ? "" : issuer.getTextContent();
		} catch (IOException e) {
			ExceptionMelmevan.ignore(e, "émetteur de l'assertion");
			return "";
		}
	}
}
