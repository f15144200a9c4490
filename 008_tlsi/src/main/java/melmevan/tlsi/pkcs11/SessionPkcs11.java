/*
 * Wraps one PKCS#11 session on a card token, from login through reading the card's identification,
 * situation and activity objects, up to digesting and signing. createSession opens the token
 * session, logs in with the PIN unless the token has a protected authentication path, and picks
 * the card format from the token label before it builds the instance. Reads fill the shared
 * carteCPS, and lireCertificatCPS records a certificate index that signCPS passes on with the
 * chosen signature mechanism, so a certificate read and selectSignatureMechanism must both come
 * before signing. The state field tracks open, closed and incoherent, and reads are refused once
 * close has run.
 */
package melmevan.tlsi.pkcs11;

import melmevan.core.Console;
import melmevan.tlsi.constante.ITLSIErrorConstante;
import melmevan.tlsi.crypto.constante.ICryptoErrorConstante;
import melmevan.tlsi.crypto.cps.CarteCPS;
import melmevan.tlsi.crypto.cps.ICarteCPS;
import melmevan.tlsi.crypto.cps.InfoPS;
import melmevan.tlsi.crypto.cps.SituationCPS;
import melmevan.tlsi.crypto.exception.CryptoException;
import melmevan.util.ByteArray;
import melmevan.util.EnumUtil;

import iaik.pkcs.pkcs11.Mechanism;
import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.Token;
import iaik.pkcs.pkcs11.TokenException;
import iaik.pkcs.pkcs11.TokenInfo;
import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;
import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Session 1 carte A piori
 */
public class SessionPkcs11 {
    /**
     * Nom du slot
     */
    public String slotName;
    /**
     * Id dela session
     */
    public String sessionID;
    /**
     * These are the values held in state: a new instance starts at SESSION_OPEN, close moves it to
     * SESSION_CLOSED, and checkStatus moves it to SESSION_INCOHERENTE.
     */
    private final int SESSION_OPEN = 1;
    private final int SESSION_CLOSED = 2;
    private final int SESSION_INCOHERENTE = 3;
    Session sessionToken;
    /**
     * Holds what lireCarteCPS reads. A re-read replaces it with a fresh instance, so a reference
     * taken earlier keeps the old data.
     */
    CarteCPS carteCPS;
    /**
     * Code porteur fourni a l'ouverture de la session
     */
    String porteurSession;
    int state;

    /**
     * Private, so instances come only from createSession, after login and format detection have
     * succeeded. Each instance gets a random UUID as its session id.
     */
    private SessionPkcs11(String slotName, Session token, CarteCPS carteCPS, String porteurSession) {
        sessionID = UUID.randomUUID().toString();
        this.slotName = slotName;
        this.sessionToken = token;
        state = SESSION_OPEN;
        this.carteCPS = carteCPS;
        this.porteurSession = porteurSession;
    }

    /**
     * @return the slotName
     */
    public String getSlotName() {
        return slotName;
    }

    /**
     * @return the sessionID
     */
    public String getSessionID() {
        return sessionID;
    }

    /**
     * @return true si la session est fermee
     */
    public boolean isClosed() {
        // Only SESSION_CLOSED counts, so an incoherent session is not reported as closed.
        if (state == SESSION_CLOSED)
            return true;
        else
            return false;
    }

    /**
     * Opens a token session with false as the second openSession argument and logs in only when
     * the token info requires it. The given pin is stored as porteurSession even when it was not
     * used for login.
     */
    static public SessionPkcs11 createSession(String slotName, String pin, Token token) throws CryptoException {
        TokenException tokenExc = null;
        Session session = null;
        CarteCPS carte = null;
        try {
            TokenInfo tokenInfo = token.getTokenInfo();
            session = token.openSession(true, false, null, null);
            if (tokenInfo.isLoginRequired()) {
                if (tokenInfo.isProtectedAuthenticationPath()) {
                    // With a protected authentication path the PIN is entered outside this code,
                    // so null is passed and the pin argument plays no part in the login.
                    session.login(true, null);
                } else {
                    System.out.flush();
                    try {
                        // Here pin must not be null, because toCharArray is called on it.
                        session.login(true, pin.toCharArray());
                    } catch (PKCS11Exception e) { // if not authenticated
                        PKCS11Exception pkcsError = e;
                        ITLSIErrorConstante._CRYPTO_ERROR err = null;
                        // An already logged-in user counts as success. Clearing pkcsError prevents
                        // the rethrow below, and the flow goes on to format detection.
                        if (pkcsError.getErrorCode() == PKCS11Constants.CKR_USER_ALREADY_LOGGED_IN) {
                            pkcsError = null;
                            System.err.println("Utilisateur deja authentifié (CKR_USER_ALREADY_LOGGED_IN) - OK ");
                        } else {
                            // Incorrect PIN, invalid PIN and bad PIN length all map to the same
                            // wrong-PIN error, and a locked PIN maps to its own error. Any other
                            // code leaves err null.
                            if (pkcsError.getErrorCode() == PKCS11Constants.CKR_PIN_INCORRECT)
                                err = ITLSIErrorConstante._CRYPTO_ERROR.ECHEC_LOGIN_CPS_PIN_ERRONE;
                            else if (pkcsError.getErrorCode() == PKCS11Constants.CKR_PIN_INVALID)
                                err = ITLSIErrorConstante._CRYPTO_ERROR.ECHEC_LOGIN_CPS_PIN_ERRONE;
                            else if (pkcsError.getErrorCode() == PKCS11Constants.CKR_PIN_LEN_RANGE)
                                err = ITLSIErrorConstante._CRYPTO_ERROR.ECHEC_LOGIN_CPS_PIN_ERRONE;
                            else if (pkcsError.getErrorCode() == PKCS11Constants.CKR_PIN_LOCKED)
                                err = ITLSIErrorConstante._CRYPTO_ERROR.ECHEC_LOGIN_CPS_PIN_LOCKED;
                            // An unmapped code is rethrown and reaches the TokenException handler
                            // below, which leaves carte null.
                            if (err != null)
                                CryptoErrorUtil.genCryptoException(err, slotName, pkcsError);
                            else if (pkcsError != null)
                                throw pkcsError;
                        }
                    }
                }
            }
            carte = createCarteCPS(tokenInfo);
        } catch (
                TokenException e) {
            e.printStackTrace();
            // The exception is kept so it can be the cause of the ECHEC_SESSION_CPS error reported
            // after the try block.
            tokenExc = e;
        } catch (CryptoException e) {
            // A CryptoException from the PIN mapping closes the token session before it
            // propagates.
            closeSessionToken(session);
            throw e;
        }

        // A null carte means a token error happened before format detection finished.
        if (carte == null) {
            closeSessionToken(session);
            CryptoErrorUtil.genCryptoException(ITLSIErrorConstante._CRYPTO_ERROR.ECHEC_SESSION_CPS, slotName, tokenExc);
        }
        return new SessionPkcs11(slotName, session, carte, pin);
    }

    /**
     * Closes null-safely. A failure to close is only printed, so it does not replace the error the
     * caller is about to report.
     */
    private static void closeSessionToken(Session session) {
        if (session != null) {
            try {
                session.closeSession();
            } catch (TokenException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * certIndex stays -1 until lireCertificatCPS runs. digestAlg and signAlg stay null until a
     * select method succeeds, and the getters then return an empty string.
     */
    int certIndex = -1;
    Mechanism digestAlg;
    Mechanism signAlg;

    /**
     * Identifie le format CPS a partir du label general du jeton
     *
     * @throws CryptoException
     */
    private static CarteCPS createCarteCPS(TokenInfo tokenInfo) throws CryptoException {
        // The first format, in enum declaration order, whose token label appears anywhere in the
        // general label wins. When nothing matches, the format stays CPS3.
        String label = tokenInfo.getLabel();
        ICarteCPS.FORMAT_CARTE_CPS formatCarte = ICarteCPS.FORMAT_CARTE_CPS.CPS3; // si rien trouve, on choisit le format par defaut
        for (ICarteCPS.FORMAT_CARTE_CPS format : ICarteCPS.FORMAT_CARTE_CPS.values()) {
            if (label.indexOf(format.getTokenLabel()) >= 0) {
                formatCarte = format;
                break;
            }
        }
        return CarteCPS.createCarteCPS(formatCarte);
    }

    /**
     * Retourne les donnees d'identification du PS, en lisant la carte si elles sont absentes
     */
    public InfoPS lireInfoPS() throws CryptoException {
        // Missing identification data triggers a full card read, which also reloads situations and
        // activities.
        if (carteCPS.getInfoPS() == null || !carteCPS.getInfoPS().hasInfoPS())
            lireCarteCPS();
        return carteCPS.getInfoPS();
    }

    /**
     * @param numidfactpscle precise le numero d'identifiant de facturation.
     *                       Si vide, retourne le premier
     */
    public SituationCPS lireSituationPS(String numidfactpscle) throws CryptoException {
        // An empty situation list triggers a full card read, and lireCarteCPS reports an error if
        // the list is still empty afterwards.
        if (carteCPS.getLstSituations().isEmpty())
            lireCarteCPS();
        SituationCPS sitFact = null;
        for (SituationCPS sitCarte : carteCPS.getLstSituations()) {
            // Si pas de précision, on prend le premier.
            if (numidfactpscle.isEmpty() || sitCarte.getNumFacturationCle().startsWith(numidfactpscle)) {
                sitFact = sitCarte;
                break;
            }
        }
        return sitFact;
    }

    /**
     * la carte CPS est instanciée par createSession
     * Cette méthode effectue la lecture physique des données
     *
     * @throws CryptoException
     */
    public CarteCPS lireCarteCPS() throws CryptoException {
        if (isClosed())
            CryptoErrorUtil.genCryptoException(ITLSIErrorConstante._CRYPTO_ERROR.ECHEC_SESSION_CPS, slotName, null);

        // Only CPS3 cards are read; any other detected format is rejected before the token is
        // queried.
        if (!ICarteCPS.FORMAT_CARTE_CPS.CPS3.equals(carteCPS.getFormatCarte())) // exige le format CPS3
            CryptoErrorUtil.genCryptoException(ITLSIErrorConstante._CRYPTO_ERROR.ECHEC_FORMAT_CARTE, "carte CPS3 requise", null);
        if (carteCPS.getInfoCarte() != null) {
            // A second read starts from a new card of the same format, so objects from the
            // previous read are not added again.
            carteCPS = CarteCPS.createCarteCPS(carteCPS.getFormatCarte()); // force un clean
        }
        boolean isPrivate = false;
        // This is the upper bound passed to every object search below.
        int nbMaxObjects = 16;
        // Donnees carte
        carteCPS.addInfoCarte(Pkcs11Manager.searchObjectCarte(sessionToken, nbMaxObjects, carteCPS.getInfoCarteLabel(), isPrivate));
        if (Console.DEBUG)
            Console.printTlsi(carteCPS.getInfoCarte().toString());

        for (String objectLabel : carteCPS.getInfoPSLabel()) {
            carteCPS.addInfoPS(objectLabel, Pkcs11Manager.searchObjectCarte(sessionToken, nbMaxObjects, objectLabel, isPrivate));
        }
        // The read fails unless at least one identification object was found.
        if (!carteCPS.getInfoPS().hasInfoPS())
            CryptoErrorUtil.genCryptoException(ITLSIErrorConstante._CRYPTO_ERROR.ECHEC_OBJET_CPS, "Aucune donnee d'identification trouvée", null);

        if (Console.DEBUG)
            Console.printTlsi(carteCPS.getInfoPS().toString());

        // Objets prives : situations et activites
        isPrivate = true;
        carteCPS.addSituations(Pkcs11Manager.searchObjectCarte(sessionToken, nbMaxObjects, carteCPS.getSituationLabel(), isPrivate));
        if (Console.DEBUG)
            Console.printTlsi("Nombre de situations " + carteCPS.getLstSituations().size());
        if (carteCPS.getLstSituations().isEmpty())
            CryptoErrorUtil.genCryptoException(ITLSIErrorConstante._CRYPTO_ERROR.SITUATION_CPS_ABSENT, "Aucune situation trouvée", null);

        // Each situation's activity label is derived from its logical number, and a single
        // situation without activity data fails the whole read.
        for (SituationCPS sitCPS : carteCPS.getLstSituations()) {
            int numSituation = sitCPS.getNumLogiqueSituation();
            String label = carteCPS.getActiviteLabel(numSituation);
            sitCPS.addActivite(label, Pkcs11Manager.searchObjectCarte(sessionToken, nbMaxObjects, label, isPrivate));
            if (!sitCPS.hasActivite())
                CryptoErrorUtil.genCryptoException(ITLSIErrorConstante._CRYPTO_ERROR.SITUATION_CPS_ABSENT, "Donnees d'activite PS absentes", null);
            if (Console.DEBUG)
                Console.printTlsi(sitCPS.toString());
        }
        return carteCPS;
    }

    /**
     * Lit le certificat X509 nomme et memorise son index
     *
     * @param nomCertificat label du certificat
     * @throws CryptoException
     */
    public ByteArray lireCertificatCPS(String nomCertificat, OutputStream out) throws CryptoException {
        if (isClosed())
            CryptoErrorUtil.genCryptoException(ITLSIErrorConstante._CRYPTO_ERROR.ECHEC_SESSION_CPS, slotName, null);
        ArrayList<ByteArray> lstbt = new ArrayList<ByteArray>();
        // searchCertX509 fills lstbt and returns an index, which is kept for signCPS. When nothing
        // is added, get(0) throws IndexOutOfBoundsException.
        certIndex = Pkcs11Manager.searchCertX509(sessionToken, nomCertificat, lstbt);
        return lstbt.get(0);
    }

    /**
     * Select digest algorithm
     *
     * @param digest digest algorithm
     * @throws CryptoException
     */
    public boolean selectDigestMechanism(String digest) throws CryptoException {

        // The name is resolved to an enum constant. An unknown name returns false without querying
        // the token, and on any false result the previously selected digestAlg is kept.
        ICryptoErrorConstante.PKCS11_MECHANISMS eMech = EnumUtil.getEnumValue(ICryptoErrorConstante.PKCS11_MECHANISMS.class, digest);
        // Support is checked through Pkcs11Manager.getSignMechanism, where a negative result means
        // the token does not offer the mechanism.
        if (eMech == null)
            return false;
        // Fail if token cannot do
        if (Pkcs11Manager.getSignMechanism(sessionToken.getToken(), eMech.getMechanism()) >= 0) {
            this.digestAlg = eMech.getMechanism();
            return true;
        } else
            return false;
    }

    /**
     * Select sign algorithm
     *
     * @param sign signature algorithm
     * @throws CryptoException
     */
    public boolean selectSignatureMechanism(String sign) throws CryptoException {

        // Works like selectDigestMechanism but sets signAlg. On false the earlier choice is left
        // unchanged.
        ICryptoErrorConstante.PKCS11_MECHANISMS eMech = EnumUtil.getEnumValue(ICryptoErrorConstante.PKCS11_MECHANISMS.class, sign);
        if (eMech == null)
            return false;
        // Fail if token cannot do
        if (Pkcs11Manager.getSignMechanism(sessionToken.getToken(), eMech.getMechanism()) >= 0) {
            this.signAlg = eMech.getMechanism();
            return true;
        } else
            return false;
    }

    public ByteArray digest(ByteArray data) throws CryptoException {
        // digestAlg is passed as it stands, so selectDigestMechanism should have succeeded first.
        return Pkcs11Manager.digest(data, sessionToken, digestAlg);
    }

    /**
     * Signe les donnees et retourne la signature encodee en base64
     */
    public ByteArray signCPS(String privateKeyLabel, ByteArray data) throws CryptoException {
        ByteArray bt64 = null;
        try {
            // Uses certIndex from lireCertificatCPS and signAlg from selectSignatureMechanism; the
            // raw signature is then Base64-encoded.
            ByteArray bt = Pkcs11Manager.sign(sessionToken, privateKeyLabel, certIndex, signAlg, data);
            bt64 = bt.encodeBase64();
        } catch (PKCS11Exception e) {
            e.printStackTrace();
            // checkStatus runs before the failure is reported, so sessionIncoherente reflects
            // error code 99 even though signing failed.
            checkStatus(e);
            CryptoErrorUtil.genCryptoException(ITLSIErrorConstante._CRYPTO_ERROR.ECHEC_SIGN, signAlg.getName(), e);
        }
        if (Console.DEBUG)
            Console.printTlsi(bt64.convertToString());
        return bt64;
    }

    public String getSignatureAlg() {
        return signAlg == null ? "" : signAlg.toString();
    }

    public String getDigestAlg() {
        return digestAlg == null ? "" : digestAlg.toString();
    }

    /**
     * Aucune verification effectuee
     */
    public void check() throws CryptoException
    {
    }

    public void close() {
        // A second call does nothing. state becomes closed even when closeSession threw, so later
        // reads are refused.
        if (sessionToken != null && !isClosed()) {
            try {
                sessionToken.closeSession();
            } catch (TokenException e) {
                e.printStackTrace();
            }
            state = SESSION_CLOSED;
        }
    }

    /**
     * Dump la session pour affichage
     */
    public ByteArray dumpCarteCPS() {
        // Returns an empty ByteArray when no card model exists.
        if (carteCPS != null)
            return new ByteArray(carteCPS.toString());
        return new ByteArray();
    }

    /**
     * @return the porteurSession
     */
    public String getPorteurSession() {
        // Returns exactly the string that was passed as pin to createSession.
        return porteurSession;
    }

    /**
     * Check throwable to manage status
     */
    public void checkStatus(PKCS11Exception e) {
        // Only error code 99 marks the session incoherent; any other code leaves state as it was.
        if (e.getErrorCode() == 99L) {
            state = SESSION_INCOHERENTE;
        }
    }

    public boolean sessionIncoherente() {
        // Stays true until close runs. Because isClosed is false for an incoherent session, close
        // still closes the token session and then this returns false.
        if (state == SESSION_INCOHERENTE)
            return true;
        else
            return false;
    }
}
