package melmevan.lecteur.assertion.create;

import melmevan.core.launch.DLLModule;
import melmevan.error.adapter.EnumErrorContexte;
import melmevan.error.adapter.ErrorFactory;
import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.FileException;
import melmevan.filemanager.TypeFile;
import melmevan.filemanager.log.ILogFile;
import melmevan.filemanager.log.LogManager;
import melmevan.lecteur.assertion.constante.IAssertionConstante;
import melmevan.lecteur.assertion.core.AssertionIni;
import melmevan.lecteur.assertion.core.AssertionIniManager;
import melmevan.lecteur.assertion.core.SectionAssertion;
import melmevan.service.IErrorManager;
import melmevan.service.ServiceManager;
import melmevan.tlsi.assertion.ExtractCPS;
import melmevan.tlsi.constante.ITLSIErrorConstante;
import melmevan.tlsi.constante.ITlsiConstante;
import melmevan.tlsi.constante.TLSIErrorUtil;
import melmevan.tlsi.crypto.cps.InfoPS;
import melmevan.tlsi.crypto.cps.SituationCPS;
import melmevan.tlsi.crypto.exception.CryptoException;
import melmevan.tlsi.exception.AssertionException;
import melmevan.tlsi.log.LogTlsi;
import melmevan.tlsi.pkcs11.Pkcs11Manager;
import melmevan.tlsi.pkcs11.SessionPkcs11;
import melmevan.tlsi.security.cert.CheckCRL;
import melmevan.util.ByteArray;
import melmevan.util.ListGroupData;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Builds and signs a CPS assertion through PKCS#11. It keeps the id of the open card session
 * between calls, plus the ExtractCPS of the last createAssertion call, which is stored even when
 * that call fails.
 */
public class AssertionPSFactory implements IAssertionConstante {

	/**
	 * Non-null only after a session was opened with a PIN. closeSess clears it, and so does any
	 * ExceptionMelmevan caught in createAssertion.
	 */
	String sessionID = null;
	ExtractCPS extract = null;

	ILogFile lf = LogManager.getInstance().getLogFile(
			LogTlsi.assertion);

	/**
	 * extraction du certificat et des metadonnees de la CPS
	 * 
	 * @param lstgrp
	 *            liste des elements xml dans la demande d'assertion
	 * @return objet contenant les informations extraites
	 */
	public ExtractCPS createExtractCPS(ListGroupData lstgrp) {

		// Returns a new ExtractCPS without storing it; only registerExtractCPS and createAssertion
		// set the held one.
		return new ExtractCPS(lstgrp);
	}

	public void deleteExtractCPS() {

		extract = null;
	}

	public ExtractCPS getExtractCPS() {

		return extract;
	}

	/**
	 * tentative de creation de certificat pour la carte .
	 * 
	 * @param extractCPS
	 *            infos sur la CPS recue
	 * @param nomdeRessourcePS
	 *            numéro de lecteur
	 * @param codeCPS
	 *            code porteur
	 * @return certificat au format X509
	 * @throws ExceptionMelmevan
	 */
	public ByteArray createCertificat(ExtractCPS extractCPS,
			String nomdeRessourcePS, String codeCPS) throws ExceptionMelmevan {

		Pkcs11Manager pkcs11Manager = Pkcs11Manager.getInstance();
		AssertionIni ini = AssertionIniManager.getInstance().getAssertionIni();

		// signature
		SessionPkcs11 sessionCPS = null;

		// An existing session is reused only when an id is held; otherwise sessionCPS stays null.
		if (sessionID != null) {
			sessionCPS = pkcs11Manager.getSession(sessionID);
		}

		// Empty PIN: only checks that the card is present. With no session, it loads the modules
		// and detects the card, then reports SAISIE_PIN_NECESSAIRE so that the caller retries with
		// the PIN.
		if (codeCPS.isEmpty()) {
			try {

				if (sessionCPS == null) {
					pkcs11Manager = initRessource();
					pkcs11Manager.detectionCarte("cryptocps",
							nomdeRessourcePS);

					TLSIErrorUtil
							.genAssertionException(
									ITLSIErrorConstante._ASSERTION_ERROR.SAISIE_PIN_NECESSAIRE,
									"", null);
				} else {
					pkcs11Manager.detectionCarte("cryptocps",
							nomdeRessourcePS);
				}
			} catch (CryptoException e) {

				e.printStackTrace();
				// -- generer une exception assertion
				// -- verifie si la CPS est presente,
				// -- si absente générer erreur
				// CPS_ABSENTE
				checkCryptoError(e);

				throw e;
			}
		} else {

			// -- ouverture d'une nouvelle session avec le code porteur

			closeSess(pkcs11Manager, sessionCPS);
			pkcs11Manager = initRessource();

			sessionCPS = pkcs11Manager.openSession("cryptocps", nomdeRessourcePS,
					codeCPS);

			// Stored so that createAssertion can fetch this same session with getSession.
			sessionID = sessionCPS.getSessionID();
		}

		// recherche du certificat dans le PS
		SectionAssertion secCPS = ini
				.getSectionAssertion(IAssertionConstante.SIGNED_DATA.CPS);

		ByteArray btCertificat = null;

		try {

			btCertificat = sessionCPS.lireCertificatCPS(
					secCPS.getCertificatLabel(), null);

		} catch (CryptoException e) {

			checkCryptoError(e);

			// With a PIN, a failed certificate read is final. Without one, the failure is reported
			// as a request for PIN entry.
			if (!codeCPS.isEmpty()) {
				throw e;
			}
			TLSIErrorUtil
					.genAssertionException(
							ITLSIErrorConstante._ASSERTION_ERROR.SAISIE_PIN_NECESSAIRE,
							"", e);
		}

		// ok, analyse du certificat
		extractCPS.parseCertificatX509(btCertificat);

		// The CRL check runs only when the CPS section asks for it. The certificate is first saved
		// under the card's file name id in the certificate folder.
		if (secCPS.checkCertificat()) {

			// --> CRL check
			CheckCRL checkCRL = new CheckCRL(AssertionIniManager.getInstance()
					.getFolderCertificats());
			checkCRL.saveCert(btCertificat, extractCPS.getFileNameID());
			checkCRL.check(extractCPS.getCertX509());
		}
		return btCertificat;
	}

	void closeSess(Pkcs11Manager pkcs11Manager, SessionPkcs11 sessionCPS) {

		// Cleared before closing, so no stale id remains even if closeSession fails.
		sessionID = null;
		pkcs11Manager.closeSession(sessionCPS);
	}

	/**
	 * on mappe le code d'erreur de la librairie de cryptographie sur une erreur
	 * d'accès à la CPS
	 * 
	 * @param e
	 *            exception de cryptographie
	 * @throws AssertionException
	 */
	private void checkCryptoError(CryptoException e) throws AssertionException {

		int code = e.getLowCode();

		IErrorManager iem = ServiceManager.getInstance().get(
				IErrorManager.class);
		// With no error manager or an unknown code, nothing is mapped and the caller keeps the
		// original exception.
		if (iem == null) {
			return;
		}

		EnumErrorContexte<ITLSIErrorConstante._CRYPTO_ERROR> errContexte = ErrorFactory
				.getErrorContexte(ITLSIErrorConstante._CRYPTO_ERROR.class);

		ITLSIErrorConstante._CRYPTO_ERROR value = null;
		try {
			value = errContexte
					.searchCode(code, iem);
		} catch (ExceptionMelmevan ex) {
			ex.printStackTrace();
		}
		if (value == null) {
			return;
		}

		ITLSIErrorConstante._ASSERTION_ERROR assertError = null;

		// Reader missing, session failure or unknown resource mean CPS_ABSENTE. An invalid session
		// means CPS_RETIREE. A wrong or locked PIN means ERREUR_LEC_CPS. All other codes are left
		// to the caller.
		switch (value) {
		case LECTEUR_ABSENT:
		case ECHEC_SESSION_CPS:
		case RESSOURCE_INCONNUE:
			assertError = ITLSIErrorConstante._ASSERTION_ERROR.CPS_ABSENTE;
			break;
		case SESSION_CPS_INVALIDE:
			assertError = ITLSIErrorConstante._ASSERTION_ERROR.CPS_RETIREE;
			break;
		case ECHEC_LOGIN_CPS_PIN_ERRONE:
		case ECHEC_LOGIN_CPS_PIN_LOCKED:
			assertError = ITLSIErrorConstante._ASSERTION_ERROR.ERREUR_LEC_CPS;
			break;
		default:
			break;
		}

		if (assertError != null) {

			TLSIErrorUtil.genAssertionException(assertError, "", e);
		}
	}

	/**
	 * tentative de creation du jeton d'assertion .
	 * 
	 * @param action
	 *            code saisit par l'operateur
	 * @param service
	 *            service demande
	 * @param extractCPS
	 *            infos sur la CPS recue
	 * @param nomdeRessourcePS
	 *            nom du lecteur de carte
	 * @param codeCPS
	 *            code porteur
	 * @param lstSend
	 *            liste des assertion générées
	 * @return code retour
	 * @throws ExceptionMelmevan
	 */
	public int createAssertion(String action, String service,
			ExtractCPS extractCPS, String nomdeRessourcePS, String codeCPS,
			ArrayList<ByteArray> lstSend) throws ExceptionMelmevan {

		Pkcs11Manager pkcs11Manager = Pkcs11Manager.getInstance();
		AssertionIni ini = AssertionIniManager.getInstance().getAssertionIni();

		try {
			SessionPkcs11 sessionCPS;

			// recherche du certificat dans le PS
			SectionAssertion secCPS = ini
					.getSectionAssertion(IAssertionConstante.SIGNED_DATA.CPS);

			// One attempt plus one retry. The first pass runs with nbRetry 1 and the retry with 0,
			// so a crypto failure during the retry is rethrown. Success, or a cancel, sets nbRetry
			// to 0 to end the loop.
			int nbRetry = 2;

			while (nbRetry-- > 0) {

				// creation du certificat pour retour

				if ("U".equals(action)) {

					// on suppose que le code porteur n'est pas necessaire

					try {
						// Action "U" first tries without the PIN and uses codeCPS only after an
						// AssertionException. Every other action always needs the PIN.
						createCertificat(extractCPS, nomdeRessourcePS, "");
					} catch (AssertionException e) {

						// ici on sait que le code porteur est
						// necessaire, on refait avec le code porteur
						createCertificat(extractCPS, nomdeRessourcePS, codeCPS);
					}

				} else {

					// ou obligatoire

					createCertificat(extractCPS, nomdeRessourcePS, codeCPS);
				}

				// Cancel still contacts the card above, then returns a reply with no assertion
				// body and an empty date.
				if ("C".equals(action)) {

					// annulation : creer une assertion minimale

					ByteArray retAssertion = AssertionUtil
							.retourAssertion(null, ASSERTION_CPS, extractCPS.getNameID(),
									"");
					lstSend.add(retAssertion);
					nbRetry = 0;

				} else {

					// la carte a été recontactée correctement.
					sessionCPS = pkcs11Manager.getSession(sessionID);

					extractInfoCPS(service, extractCPS, sessionCPS);

					AssertionPSReplacer replacer = new AssertionPSReplacer(
							extractCPS);

					// preparer l'assertion : ajouter les tags
					ByteArray btunsigned = null;
					try {
						btunsigned = replacer.genAssertionNonSignee(service,
								ITlsiConstante.ASSERTION_TYPE.CPS);

					} catch (IOException e) {

						e.printStackTrace();
						throw new FileException(e.getMessage(), e,
								TypeFile.AUTRE);
					}

					// -- SignedInfo
					try {

						ByteArray btsignedInfo = replacer.genSignedInfo(
								btunsigned, sessionCPS, secCPS);

						// -- signature
						ByteArray btsignature = sessionCPS.signCPS(
								secCPS.getPrivateKeyLabel(), btsignedInfo);

						// -- assemblage
						ByteArray assertion = replacer
								.addSignature(btsignature);

						// creation du type de retour et ajout assertion
						ByteArray retAssertion = AssertionUtil
								.retourAssertion(assertion, ASSERTION_CPS,
										extractCPS.getNameID(),
										replacer.getDateCreation());
						lstSend.add(retAssertion);

						String name = new StringBuilder(" PS ").append(
								extractCPS.getFileNameID()).toString();

						LogTlsi.dump(false, lf, assertion, name);
						nbRetry = 0;

					} catch (CryptoException e) {

						e.printStackTrace();

						// Before retrying: take the PIN back from the session if the session is
						// inconsistent and none was given, then close the session. Action "F"
						// forces the PIN path on the next pass.
						if (nbRetry > 0) {

							// reprendre le code porteur de la session si besoin
							if (sessionCPS != null
									&& sessionCPS.sessionIncoherente()
									&& codeCPS.isEmpty()) {
								codeCPS = sessionCPS.getPorteurSession();
							}
							closeSess(pkcs11Manager, sessionCPS);
							action = "F";
							continue;
						}
						throw e;
					}
				}
			}

		} catch (ExceptionMelmevan e) {

			// Any failure forgets the session and closes every module before rethrowing.
			sessionID = null;

			closeRessource(pkcs11Manager);

			throw e;
		} finally {

			// Runs on success and on failure alike.
			extract = extractCPS;

		}

		// Always 0; failures arrive only as exceptions.
		return 0;
	}

	/**
	 * lecture des infos de la CPS en cours Lecture des infos CPS.
	 * 
	 * @param service
	 *            service demande
	 * @param extractCPS
	 *            infos sur la CPS recue
	 * @param sessionCPS
	 *            session en cours sur le lecteur
	 * @throws CryptoException
	 */
	void extractInfoCPS(String service, ExtractCPS extractCPS,
			SessionPkcs11 sessionCPS) throws CryptoException {

		// Extra card data is read only for the INS service. Every error here is printed and
		// ignored, so signing goes on without it.
		if (ITlsiConstante.TLSI_SERVICE.INS.toString().equals(service)) {

			try {
				InfoPS infoPS = sessionCPS.lireInfoPS();

				if (infoPS != null) {
					extractCPS.setCodeSpecialiteRPPS(infoPS
							.getSpecialiteRPPS());

					extractCPS.setCodeProfession(infoPS.getCodeProfession());

				}

				SituationCPS sit = sessionCPS.lireSituationPS(extractCPS
						.getNumIDFactCle());

				// a defaut, lecture de la situation par defaut
				if (sit == null) {
					// If no situation matches the billing key, the default situation (empty key)
					// is read.
					sit = sessionCPS.lireSituationPS("");
				}

				if (sit != null) {
					String saRPPS = sit.getSecteurActiviteRPPS();

					// An empty RPPS sector keeps whatever sector the extract already holds.
					if (!saRPPS.isEmpty()) {
						extractCPS.setSecteurActivite(saRPPS);

					}

					LogTlsi.dump(false, lf, sessionCPS.dumpCarteCPS(),
							" trace cps");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * lecture du fichier de config pour charger les modules.
	 * 
	 * @return gestionnaire PKCS11 initialise
	 * @throws ExceptionMelmevan
	 */
	private Pkcs11Manager initRessource() throws ExceptionMelmevan {

		AssertionIni ini = AssertionIniManager.getInstance().getAssertionIni();

		DLLModule dllCryptoLib = ini.getCryptolibCPS();
		DLLModule dllWrapper = ini.getCryptolibJava();

		Pkcs11Manager pkcs11Manager = Pkcs11Manager.getInstance();

		try {
			pkcs11Manager.initModule("cryptocps",
					dllCryptoLib.getLoadPath(), dllWrapper.getLoadPath());
		} catch (IOException e1) {
			// A load failure is printed and passed on to the caller.
			e1.printStackTrace();
			throw new FileException(e1.getMessage(), e1, TypeFile.AUTRE);
		}

		return pkcs11Manager;
	}

	/**
	 * fermeture des modules.
	 * 
	 * @param pkcs11Manager
	 */
	private void closeRessource(Pkcs11Manager pkcs11Manager) {

		if (pkcs11Manager == null) {
			return;
		}

		try {
			pkcs11Manager.closeAll();

		} catch (Throwable e) {
			// Errors while closing are swallowed so that the caller's original exception is the
			// one rethrown.
			e.printStackTrace();
		}

	}

	/**
	 * recuperer l'objet qui decrit les metadonnées et le certificat.
	 * 
	 * @param conversion
	 *            tableau de groupe de relations dom
	 */
	public void registerExtractCPS(ListGroupData conversion) {

		extract = new ExtractCPS(conversion);

	}
}
