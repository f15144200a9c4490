/*
 * Keeps passwords in a JCEKS keystore file, each under an alias as a PBE secret key, guarded by
 * the StoreElement password. The constructor opens the store at once. save adds or replaces an
 * entry and rewrites the whole file. load turns an entry back into the password characters through
 * the same SecretKeyFactory.
 */
package melmevan.monitor.fetch;

import melmevan.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class FetchKey {
	public enum KEY_CIPHER {
		PBE1("PBE", PBEKeySpec.class);
		
		KEY_CIPHER(String alg, Class<? extends KeySpec> spec) {
			this.alg = alg;
			this.spec = spec;
		}
		String alg;
		Class<? extends KeySpec> spec;
	}
	private SecretKeyFactory factory;
	private KeyStore ks;
	private StoreElement storeElement;
	private String location;
	String rootFolder;
	boolean readOnly = false;
	KEY_CIPHER cipher = KEY_CIPHER.PBE1;
	/**
	 * The factory must exist before open() runs; cipher is fixed to PBE1, so the "PBE" algorithm
	 * is requested.
	 */
	public FetchKey (String rootFolder, StoreElement element, boolean readOnly) throws NoSuchAlgorithmException, KeyStoreException, CertificateException, FileNotFoundException, IOException {
		this.rootFolder = rootFolder;
		this.storeElement = element;
		this.factory = SecretKeyFactory.getInstance(cipher.alg);
		this.readOnly = readOnly;
		open();
	}
	/**
	 * Without a location, the path is the store name plus ".jks". An existing file is loaded;
	 * otherwise a writable instance starts with an empty in-memory store, while a read-only one
	 * gets FileNotFoundException from FileInputStream.
	 */
	private void open() throws KeyStoreException, NoSuchAlgorithmException, CertificateException, FileNotFoundException, IOException {
		ks = KeyStore.getInstance("JCEKS");
		location = this.storeElement.getLocation();
		if (StringUtils.isEmpty(location)) {
			location = storeElement.getStore() + ".jks";
		}
		File fin = new File(location);
		if (readOnly || fin.exists()) {
			try (FileInputStream in = new FileInputStream(location)) {
				ks.load(in, storeElement.getPw());
			}
		} else if (!readOnly) {
			ks.load(null, storeElement.getPw());
		}
	}
	/**
	 * The entry password is the store password, matching save.
	 */
	public char[] load(String alias) throws NoSuchAlgorithmException, UnrecoverableEntryException, KeyStoreException, InvalidKeySpecException {
		KeyStore.ProtectionParameter protParam = new KeyStore.PasswordProtection(storeElement.getPw());
		KeyStore.SecretKeyEntry ske = (KeyStore.SecretKeyEntry) ks.getEntry(alias,protParam);
		switch (cipher) {
		case PBE1 :
			return loadPBE(ske);
		default :
			break;
		}
		return new char[0];
	}
	public char[] loadPBE(KeyStore.SecretKeyEntry ske) throws InvalidKeySpecException{
		// Asking the factory for a PBEKeySpec of the stored key returns the characters given to
		// save.
		PBEKeySpec keySpec = (PBEKeySpec)factory.getKeySpec(ske.getSecretKey(), cipher.spec);
		return keySpec.getPassword();
	}
	public void save(String alias, char[] pw) throws InvalidKeySpecException, KeyStoreException, NoSuchAlgorithmException, CertificateException, FileNotFoundException, IOException {
		KeyStore.ProtectionParameter protParam = new KeyStore.PasswordProtection(storeElement.getPw());
		SecretKey generatedSecret = this.factory.generateSecret(new PBEKeySpec(pw));
		ks.setEntry(alias, new KeyStore.SecretKeyEntry(generatedSecret), protParam);
		try (FileOutputStream out = new FileOutputStream(location)) {
			ks.store(out, storeElement.getPw());
		}
	}
}
