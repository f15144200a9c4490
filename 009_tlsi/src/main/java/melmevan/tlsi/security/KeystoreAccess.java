/*
 * Wraps one JCEKS keystore file, whose path and password come from a StoreElement, so certificates
 * can be listed, read, added, removed and the store reset. The first synchronized operation loads
 * the KeyStore into ks, and later calls reuse it. Read paths load with open(true), which needs the
 * file to exist; saveCert and resetKeyStore use open(false), which starts an empty store when the
 * file is absent. saveCert, deleteEntry and resetKeyStore also rewrite a side file listing every
 * alias, through updateListAlias.
 */
package melmevan.tlsi.security;

import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.FileException;
import melmevan.filemanager.TypeFile;
import melmevan.monitor.fetch.StoreElement;
import melmevan.tlsi.security.constante.CertStoreErrorUtil;
import melmevan.tlsi.security.constante.ICertStoreErrorConstante._KEYSTORE_ACCESS_ERROR;
import melmevan.tlsi.security.exception.KeyStoreAccessException;
import melmevan.util.ByteArray;
import melmevan.util.StringUtils;
import melmevan.util.file.FileTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

public class KeystoreAccess {
	private static final String FICHIER_KEYSTORE = "Fichier keystore: ";
	/**
	 * In-memory keystore. Null means it is not loaded yet, and open resets it to null on any load
	 * failure so the next call tries again.
	 */
	KeyStore ks;
	private StoreElement storeElement;

	public KeystoreAccess(StoreElement element) {
		this.storeElement = element;
	}

	/**
	 * With readOnly true the file is always read, so a missing file ends as a FileException. With
	 * readOnly false a missing file gives an empty store protected by the configured password.
	 */
	private void open(boolean readOnly) throws FileException, KeyStoreAccessException {
		try {
			ks = KeyStore.getInstance("JCEKS");
		} catch (KeyStoreException e) {
			e.printStackTrace();
			throw CertStoreErrorUtil.genError(KeyStoreAccessException.class,
											  _KEYSTORE_ACCESS_ERROR.class,
											  _KEYSTORE_ACCESS_ERROR.UNKNOWN_PROVIDER_TYPE,
											  "",
											  e);
		}

		String location = storeElement.getLocation();
		if(StringUtils.isEmpty(location)){
			location = "./";
		}

		File keystoreFile = new File(location);
		FileInputStream in = null;
		boolean loaded = false;
		try {
			if ((readOnly==true) || keystoreFile.exists()) {

				in = new FileInputStream(keystoreFile);

				ks.load(in, storeElement.getPw());
			} else {
				ks.load(null, storeElement.getPw());
			}
			// Set only once load has succeeded; the finally block uses it to drop a
			// half-initialized KeyStore.
			loaded = true;

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			throw CertStoreErrorUtil.genError(KeyStoreAccessException.class,
											  _KEYSTORE_ACCESS_ERROR.class,
											  _KEYSTORE_ACCESS_ERROR.LOAD,
											  "",
											  e);
		} catch (CertificateException e) {
			e.printStackTrace();
			throw CertStoreErrorUtil.genError(KeyStoreAccessException.class,
											  _KEYSTORE_ACCESS_ERROR.class,
											  _KEYSTORE_ACCESS_ERROR.LOAD_CERTIFICAT,
											  "",
											  e);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new FileException(FICHIER_KEYSTORE + e.getMessage(), e, TypeFile.AUTRE);
		} catch (IOException e) {
			e.printStackTrace();
			throw new FileException(FICHIER_KEYSTORE + e.getMessage(), e, TypeFile.AUTRE);
		} finally {
			if (!loaded) {
				ks = null;
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * String.matches needs the whole alias to match the regex: ".*" returns every alias, while
	 * "ca" returns "ca" but not "myca". Reads ks directly, so it relies on an earlier call having
	 * loaded the store.
	 */
	public List<String> getAliases(String pattern) throws KeyStoreAccessException {
		List<String> lst = new ArrayList<String>();
		try {
			Enumeration<String> en = ks.aliases();
			while (en.hasMoreElements()) {
				String alias = en.nextElement();
				if (alias.matches(pattern)) {
					lst.add(alias);
				}
			}
		} catch (KeyStoreException e) {
			e.printStackTrace();
			throw CertStoreErrorUtil.genError(KeyStoreAccessException.class,
											  _KEYSTORE_ACCESS_ERROR.class,
											  _KEYSTORE_ACCESS_ERROR.GET,
											  "",
											  e);
		}
		return lst;
	}

	/**
	 * Appends to the caller's collection in keystore enumeration order and keeps whatever lst
	 * already held.
	 */
	public synchronized void searchCerts(String pattern, Collection<X509Certificate> lst) throws KeyStoreAccessException,
																								 FileException {
		if (ks == null) {
			open(true);
		}
		try {
			Enumeration<String> en = ks.aliases();
			while (en.hasMoreElements()) {
				String alias = en.nextElement();
				if (alias.matches(pattern)) {
					lst.add(loadCert(alias));
				}
			}
		} catch (KeyStoreException e) {
			e.printStackTrace();
			throw CertStoreErrorUtil.genError(KeyStoreAccessException.class,
											  _KEYSTORE_ACCESS_ERROR.class,
											  _KEYSTORE_ACCESS_ERROR.LOAD_CERTIFICAT,
											  "",
											  e);
		}
	}

	public synchronized X509Certificate loadCert(String alias) throws KeyStoreAccessException, FileException {
		if (ks == null) {
			open(true);
		}
		try {
			return (X509Certificate) ks.getCertificate(alias);
		} catch (KeyStoreException e) {
			e.printStackTrace();
			throw CertStoreErrorUtil.genError(KeyStoreAccessException.class,
											  _KEYSTORE_ACCESS_ERROR.class,
											  _KEYSTORE_ACCESS_ERROR.LOAD_CERTIFICAT,
											  "",
											  e);
		}
	}

	/**
	 * Removes the entry only from the in-memory store; the keystore file is rewritten only by
	 * saveCert. The alias side file is refreshed from memory right away.
	 */
	public synchronized void deleteEntry(String alias) throws KeyStoreAccessException, FileException {
		if (ks == null) {
			open(true);
		}
		try {
			ks.deleteEntry(alias);
			updateListAlias();
		} catch (KeyStoreException e) {
			e.printStackTrace();
			throw CertStoreErrorUtil.genError(KeyStoreAccessException.class,
											  _KEYSTORE_ACCESS_ERROR.class,
											  _KEYSTORE_ACCESS_ERROR.SAVE,
											  "",
											  e);
		}
	}

	/**
	 * Replaces the trailing extension of the keystore path with "_alias.txt": "certs/store.jks"
	 * becomes "certs/store_alias.txt", and "a.b/store" becomes "a.b/store_alias.txt". Write errors
	 * are only printed, so a keystore change still succeeds when this file cannot be written.
	 */
	public void updateListAlias() throws KeyStoreAccessException {
		ArrayList<ByteArray> byteAliases = new ArrayList<ByteArray>();
		for (String alias : getAliases(".*")) {
			byteAliases.add(new ByteArray(alias));
		}
		try {
			FileTool.writeText(storeElement.getLocation().replaceFirst("(\\.[^./\\\\]*)?$", "_alias.txt"), byteAliases);
		} catch (ExceptionMelmevan e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the whole in-memory store back to its location, so earlier in-memory changes such as
	 * deleteEntry are saved along with this certificate.
	 */
	public synchronized void saveCert(String alias, X509Certificate cert) throws FileException, KeyStoreAccessException {
		if (ks == null) {
			open(false);
		}
		try {
			ks.setCertificateEntry(alias, cert);
		} catch (KeyStoreException e) {
			e.printStackTrace();
			throw CertStoreErrorUtil.genError(KeyStoreAccessException.class,
											  _KEYSTORE_ACCESS_ERROR.class,
											  _KEYSTORE_ACCESS_ERROR.SAVE_CERTIFICAT,
											  "",
											  e);
		}
		try {
			File parentLoc = new File(storeElement.getLocation()).getParentFile();
			// Creates missing parent folders so FileOutputStream can create the file. A bare file
			// name has no parent and skips this step.
			if (parentLoc != null && !parentLoc.exists()) {
				parentLoc.mkdirs();
			}
			try (OutputStream out = new FileOutputStream(storeElement.getLocation())) {
				ks.store(out, storeElement.getPw());
			}

			updateListAlias();
		} catch (KeyStoreException e) {
			e.printStackTrace();
			throw CertStoreErrorUtil.genError(KeyStoreAccessException.class,
											  _KEYSTORE_ACCESS_ERROR.class,
											  _KEYSTORE_ACCESS_ERROR.SAVE,
											  "",
											  e);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			throw CertStoreErrorUtil.genError(KeyStoreAccessException.class,
											  _KEYSTORE_ACCESS_ERROR.class,
											  _KEYSTORE_ACCESS_ERROR.SAVE,
											  "",
											  e);
		} catch (CertificateException e) {
			e.printStackTrace();
			throw CertStoreErrorUtil.genError(KeyStoreAccessException.class,
											  _KEYSTORE_ACCESS_ERROR.class,
											  _KEYSTORE_ACCESS_ERROR.SAVE_CERTIFICAT,
											  "",
											  e);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new FileException(FICHIER_KEYSTORE + e.getMessage(), e, TypeFile.AUTRE);
		} catch (IOException e) {
			e.printStackTrace();
			throw new FileException(FICHIER_KEYSTORE + e.getMessage(), e, TypeFile.AUTRE);
		}
	}

	/**
	 * Deletes the file first so open(false) finds it absent and builds an empty store in place of
	 * any loaded one. The alias file is then rewritten with no aliases.
	 */
	public synchronized void resetKeyStore() throws FileException, KeyStoreAccessException {
		new File(storeElement.getLocation()).delete();
		open(false);
		updateListAlias();
	}
}
