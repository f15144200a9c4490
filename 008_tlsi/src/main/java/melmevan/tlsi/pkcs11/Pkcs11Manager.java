package melmevan.tlsi.pkcs11;

import melmevan.tlsi.bc.wrapper.ASN1CPSObject;
import melmevan.tlsi.constante.ITLSIErrorConstante._CRYPTO_ERROR;
import melmevan.tlsi.crypto.exception.CryptoException;
import melmevan.util.ByteArray;

import iaik.pkcs.pkcs11.DefaultInitializeArgs;
import iaik.pkcs.pkcs11.Mechanism;
import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.Slot;
import iaik.pkcs.pkcs11.SlotInfo;
import iaik.pkcs.pkcs11.Token;
import iaik.pkcs.pkcs11.TokenException;
import iaik.pkcs.pkcs11.objects.Data;
import iaik.pkcs.pkcs11.objects.Key;
import iaik.pkcs.pkcs11.objects.PKCS11Object;
import iaik.pkcs.pkcs11.objects.PrivateKey;
import iaik.pkcs.pkcs11.objects.X509PublicKeyCertificate;
import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;
import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.BERTags;
import org.bouncycastle.asn1.DEROctetString;

/**
 * Librairies PKCS#11 chargées (par nom de module) et sessions ouvertes sur les cartes CPS (par identifiant de
 * session). Le lecteur d'une ressource GALSS est le slot dont la description, ou un mot du libellé du jeton, est le
 * nom de la ressource.
 */
public class Pkcs11Manager {

	private static Pkcs11Manager INSTANCE;

	private final Map<String, iaik.pkcs.pkcs11.Module> modules = new LinkedHashMap<String, iaik.pkcs.pkcs11.Module>();
	private final Map<String, SessionPkcs11> sessions = new HashMap<String, SessionPkcs11>();

	public static synchronized Pkcs11Manager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new Pkcs11Manager();
		}
		return INSTANCE;
	}

	/**
	 * Charge et initialise une seule fois la librairie pkcs11LibPath sous le nom moduleName. Le wrapper PKCS#11 passe
	 * par celui du JDK : la librairie native wrapperLibPath n'est pas chargée.
	 */
	public synchronized void initModule(String moduleName, String pkcs11LibPath, String wrapperLibPath) throws IOException, CryptoException {
		if (modules.containsKey(moduleName)) {
			return;
		}
		iaik.pkcs.pkcs11.Module module = iaik.pkcs.pkcs11.Module.getInstance(pkcs11LibPath);
		try {
			module.initialize(new DefaultInitializeArgs());
		} catch (TokenException e) {
			if (!(e instanceof PKCS11Exception) || ((PKCS11Exception) e).getErrorCode() != PKCS11Constants.CKR_CRYPTOKI_ALREADY_INITIALIZED) {
				CryptoErrorUtil.genCryptoException(_CRYPTO_ERROR.ECHEC_CRYPTOLIB, pkcs11LibPath, e);
			}
		}
		modules.put(moduleName, module);
	}

	/**
	 * Ferme toutes les sessions et oublie les modules. La librairie reste initialisée : le wrapper du JDK garde une
	 * instance par chemin de librairie pour tout le processus, qu'un C_Finalize rendrait inutilisable au chargement
	 * suivant.
	 */
	public synchronized void closeAll() {
		for (SessionPkcs11 s : sessions.values()) {
			s.close();
		}
		sessions.clear();
		modules.clear();
	}

	public synchronized SessionPkcs11 getSession(String sessionID) {
		return sessions.get(sessionID);
	}

	/**
	 * Vérifie qu'une carte est dans le lecteur de la ressource.
	 */
	public synchronized void detectionCarte(String moduleName, String resourceName) throws CryptoException {
		findToken(moduleName, resourceName);
	}

	/**
	 * Ouvre une session sur la carte du lecteur de la ressource, authentifiée par le code porteur pin.
	 */
	public synchronized SessionPkcs11 openSession(String moduleName, String resourceName, String pin) throws CryptoException {
		SessionPkcs11 session = SessionPkcs11.createSession(resourceName, pin, findToken(moduleName, resourceName));
		sessions.put(session.getSessionID(), session);
		return session;
	}

	public synchronized void closeSession(SessionPkcs11 session) {
		if (session != null) {
			session.close();
			sessions.remove(session.getSessionID());
		}
	}

	private Token findToken(String moduleName, String resourceName) throws CryptoException {
		iaik.pkcs.pkcs11.Module module = modules.get(moduleName);
		if (module == null) {
			CryptoErrorUtil.genCryptoException(_CRYPTO_ERROR.ECHEC_CRYPTOLIB, moduleName, null);
		}
		Slot[] slots = null;
		try {
			slots = module.getSlotList(false);
		} catch (TokenException e) {
			CryptoErrorUtil.genCryptoException(_CRYPTO_ERROR.LECTEUR_ABSENT, resourceName, e);
		}
		if (slots.length == 0) {
			CryptoErrorUtil.genCryptoException(_CRYPTO_ERROR.LECTEUR_ABSENT, resourceName, null);
		}
		for (Slot slot : slots) {
			try {
				SlotInfo info = slot.getSlotInfo();
				boolean lecteur = info.getSlotDescription().trim().equals(resourceName);
				if (!lecteur && info.isTokenPresent()) {
					lecteur = Arrays.asList(slot.getToken().getTokenInfo().getLabel().trim().split("\\s+")).contains(resourceName);
				}
				if (lecteur) {
					if (!info.isTokenPresent()) {
						CryptoErrorUtil.genCryptoException(_CRYPTO_ERROR.ECHEC_SESSION_CPS, resourceName, null);
					}
					return slot.getToken();
				}
			} catch (TokenException e) {
				CryptoErrorUtil.genCryptoException(_CRYPTO_ERROR.ECHEC_SESSION_CPS, resourceName, e);
			}
		}
		CryptoErrorUtil.genCryptoException(_CRYPTO_ERROR.RESSOURCE_INCONNUE, resourceName, null);
		return null;
	}

	private static PKCS11Object[] findObjects(Session session, PKCS11Object template, int maxObjects) throws TokenException {
		session.findObjectsInit(template);
		try {
			return session.findObjects(maxObjects);
		} finally {
			session.findObjectsFinal();
		}
	}

	/**
	 * Objets de données de la carte de libellé label (privés : lisibles après authentification). La valeur de chacun
	 * est une suite d'enregistrements DER [n] SEQUENCE de champs [tag] IMPLICIT OCTET STRING, un ASN1CPSObject par
	 * enregistrement.
	 */
	public static List<ASN1CPSObject> searchObjectCarte(Session session, int maxObjects, String label, boolean isPrivate) throws CryptoException {
		Data template = new Data();
		template.getLabel().setCharArrayValue(label.toCharArray());
		template.getPrivate().setBooleanValue(isPrivate);
		List<ASN1CPSObject> lst = new ArrayList<ASN1CPSObject>();
		try {
			for (PKCS11Object o : findObjects(session, template, maxObjects)) {
				byte[] value = ((Data) o).getValue().getByteArrayValue();
				try (ASN1InputStream in = new ASN1InputStream(value == null ? new byte[0] : value)) {
					for (ASN1Primitive p; (p = in.readObject()) != null;) {
						ASN1TaggedObject enreg = ASN1TaggedObject.getInstance(p);
						ASN1Sequence champs = (ASN1Sequence) enreg.getBaseUniversal(false, BERTags.SEQUENCE);
						ASN1CPSObject objectCPS = new ASN1CPSObject(enreg.getTagNo(), champs.size());
						for (ASN1Encodable c : champs) {
							ASN1TaggedObject champ = ASN1TaggedObject.getInstance(c);
							ASN1OctetString oct = (ASN1OctetString) champ.getBaseUniversal(false, BERTags.OCTET_STRING);
							objectCPS.add(champ.getTagNo(), new DEROctetString(oct.getOctets()));
						}
						lst.add(objectCPS);
					}
				}
			}
		} catch (TokenException | IOException | RuntimeException e) {
			CryptoErrorUtil.genCryptoException(_CRYPTO_ERROR.ECHEC_OBJET_CPS, label, e);
		}
		return lst;
	}

	/**
	 * Ajoute à out le premier certificat X509 de libellé label (tous si label est null).
	 * 
	 * @return son rang parmi les certificats du jeton, que sign reprend pour choisir la clé de même CKA_ID
	 */
	public static int searchCertX509(Session session, String label, ArrayList<ByteArray> out) throws CryptoException {
		try {
			PKCS11Object[] certs = findObjects(session, new X509PublicKeyCertificate(), Integer.MAX_VALUE);
			for (int i = 0; i < certs.length; i++) {
				X509PublicKeyCertificate cert = (X509PublicKeyCertificate) certs[i];
				char[] l = cert.getLabel().getCharArrayValue();
				if (label == null || (l != null && label.equals(new String(l)))) {
					out.add(new ByteArray(cert.getValue().getByteArrayValue()));
					return i;
				}
			}
		} catch (TokenException e) {
			CryptoErrorUtil.genCryptoException(_CRYPTO_ERROR.CERTIFICAT_ABSENT, label, e);
		}
		CryptoErrorUtil.genCryptoException(_CRYPTO_ERROR.CERTIFICAT_ABSENT, label, null);
		return -1;
	}

	/**
	 * @return le rang du mécanisme dans la liste de ceux du jeton, -1 s'il n'y est pas
	 */
	public static int getSignMechanism(Token token, Mechanism mechanism) throws CryptoException {
		try {
			Mechanism[] list = token.getMechanismList();
			for (int i = 0; i < list.length; i++) {
				if (list[i].getMechanismCode() == mechanism.getMechanismCode()) {
					return i;
				}
			}
		} catch (TokenException e) {
			CryptoErrorUtil.genCryptoException(_CRYPTO_ERROR.SESSION_CPS_INVALIDE, mechanism.getName(), e);
		}
		return -1;
	}

	/**
	 * Condensé de data calculé par la carte.
	 */
	public static ByteArray digest(ByteArray data, Session session, Mechanism mechanism) throws CryptoException {
		try {
			session.digestInit(mechanism);
			byte[] out = new byte[64];
			int n = session.digest(data.getBytes(), 0, data.length(), out, 0, out.length);
			return new ByteArray(Arrays.copyOf(out, n));
		} catch (TokenException e) {
			CryptoErrorUtil.genCryptoException(_CRYPTO_ERROR.ECHEC_DIGEST, mechanism.getName(), e);
		}
		return null;
	}

	/**
	 * Signature de data par la clé privée de libellé privateKeyLabel ; avec certIndex (rang rendu par searchCertX509),
	 * la clé est celle qui a le CKA_ID du certificat.
	 */
	public static ByteArray sign(Session session, String privateKeyLabel, int certIndex, Mechanism mechanism, ByteArray data) throws PKCS11Exception {
		try {
			PrivateKey template = new PrivateKey();
			if (privateKeyLabel != null && !privateKeyLabel.isEmpty()) {
				template.getLabel().setCharArrayValue(privateKeyLabel.toCharArray());
			}
			if (certIndex >= 0) {
				PKCS11Object[] certs = findObjects(session, new X509PublicKeyCertificate(), certIndex + 1);
				byte[] id = certs.length > certIndex ? ((X509PublicKeyCertificate) certs[certIndex]).getId().getByteArrayValue() : null;
				if (id != null) {
					template.getId().setByteArrayValue(id);
				}
			}
			PKCS11Object[] keys = findObjects(session, template, 1);
			if (keys.length == 0) {
				throw new PKCS11Exception(PKCS11Constants.CKR_KEY_HANDLE_INVALID);
			}
			session.signInit(mechanism, (Key) keys[0]);
			return new ByteArray(session.sign(data.getBytes()));
		} catch (PKCS11Exception e) {
			throw e;
		} catch (TokenException e) {
			PKCS11Exception p = new PKCS11Exception(PKCS11Constants.CKR_GENERAL_ERROR);
			p.initCause(e);
			throw p;
		}
	}
}
