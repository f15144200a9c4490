package com.mirilio.melmevan.mail.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Fichier de proprietes d'une session mail (mailSession/smtp.&lt;nom&gt;.properties...). Les
 * cles courtes se lisent et s'ecrivent sous mail.&lt;protocole&gt;.&lt;cle&gt; (voir
 * SessionProperties).
 */
public class FileProperties extends SessionProperties {

	private final File file;

	/**
	 * Le fichier doit donner le protocole sous protocolKey.
	 */
	public FileProperties(String file, String protocolKey) throws IOException {
		this(file, protocolKey, true);
	}

	/**
	 * @param check le protocole doit etre present (sinon IOException)
	 */
	public FileProperties(String file, String protocolKey, boolean check) throws IOException {
		super(new Properties(), protocolKey);
		this.file = new File(file);
		try (InputStream in = new FileInputStream(this.file)) {
			props.load(in);
		}
		if (check && getProtocol() == null) {
			throw new IOException("Protocole absent (" + protocolKey + ") : " + file);
		}
	}

	public void setPropertyValue(String key, String value) {
		props.setProperty(fullKey(key), value);
	}

	public void writeProperties() throws IOException {
		try (OutputStream out = new FileOutputStream(file)) {
			props.store(out, null);
		}
	}

	/**
	 * Compare deux valeurs entieres ; une valeur vide ou non numerique vaut 0.
	 */
	public static int compareInt(String a, String b) {
		return Integer.compare(toInt(a), toInt(b));
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
