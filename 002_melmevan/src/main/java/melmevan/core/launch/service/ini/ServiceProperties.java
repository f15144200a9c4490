package melmevan.core.launch.service.ini;

import melmevan.exception.ExceptionMelmevan;
import melmevan.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Propriétés d'un service communes à tous les utilisateurs : le fichier du dossier racine du
 * module.
 */
public class ServiceProperties {

	private final String file;
	private final Properties root = new Properties();

	public ServiceProperties(String file) {
		this.file = file;
	}

	/**
	 * Lit &lt;dir&gt;/&lt;fichier&gt; (dossier courant si dir est vide) ; un fichier absent laisse les valeurs
	 * par défaut.
	 */
	public void loadRoot(String dir) {
		File f = new File(StringUtils.isEmpty(dir) ? "." : dir, file);
		if (!f.isFile())
			return;
		try (InputStream in = new FileInputStream(f)) {
			root.load(in);
		} catch (IOException e) {
			ExceptionMelmevan.ignore(e, "ServiceProperties " + f);
		}
	}

	/** @return la valeur entière de la clé, def si elle est absente ou n'est pas un entier */
	public int findAllUsersInt(String key, int def) {
		try {
			return Integer.parseInt(root.getProperty(key, "").trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
