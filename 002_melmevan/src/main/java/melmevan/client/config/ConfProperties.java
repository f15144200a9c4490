package melmevan.client.config;

import melmevan.client.constante.ISelectionProperties;
import melmevan.util.StringUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

/**
 * Propriétés de l'outil de diagnostic : les configurations (connexion.&lt;nom&gt;.&lt;clé&gt;), les
 * diagnostics (diagnostic.&lt;nom&gt;.&lt;clé&gt;) et les valeurs communes (&lt;clé&gt;). Une clé
 * absente d'un diagnostic est cherchée dans la configuration choisie, puis dans les valeurs
 * communes.
 */
public class ConfProperties implements ISelectionProperties {
	public static final String CONNEXION = "connexion.";
	public static final String DIAGNOSTIC = "diagnostic.";

	private final Properties prop = new Properties();
	private ConnProperties connection;

	public ConfProperties(String file) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			prop.load(in);
		}
	}

	private Set<String> names(String prefix) {
		Set<String> names = new TreeSet<String>();
		for (String key : prop.stringPropertyNames()) {
			int p = key.indexOf('.', prefix.length());
			if (key.startsWith(prefix) && p > prefix.length())
				names.add(key.substring(prefix.length(), p));
		}
		return names;
	}

	public Iterable<String> getConnectionNames() {
		return names(CONNEXION);
	}

	public String getConnectionDescription(String name) {
		return StringUtils.notNull(prop.getProperty(CONNEXION + name + "." + DESCRIPTION));
	}

	public Set<String> getDiagnosticNames() {
		return names(DIAGNOSTIC);
	}

	/**
	 * @param name la configuration choisie, les seules valeurs communes si null
	 * @return la configuration, dont les diagnostics créés ensuite héritent
	 */
	public ConnProperties selectConnection(String name) {
		connection = new ConnProperties(name);
		return connection;
	}

	public DiagnosticProperties createSelectionDiag(String name) {
		return new DiagnosticProperties(name, connection == null ? selectConnection(null) : connection);
	}

	/** Valeurs d'une configuration. */
	public class ConnProperties {
		private final String name;

		ConnProperties(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		/** @return la valeur de la configuration, sinon la valeur commune, null sans l'une ni l'autre */
		public String getInProp(String key) {
			String v = name == null ? null : prop.getProperty(CONNEXION + name + "." + key);
			return v != null ? v : prop.getProperty(key);
		}

		/** Valeur de la configuration (valeur commune sans configuration), pour cette exécution. */
		public void setInProp(String key, String value) {
			prop.setProperty(name == null ? key : CONNEXION + name + "." + key, value);
		}
	}

	/** Valeurs d'un diagnostic. */
	public class DiagnosticProperties {
		private final String name;
		private final ConnProperties conn;

		DiagnosticProperties(String name, ConnProperties conn) {
			this.name = name;
			this.conn = conn;
		}

		public String getName() {
			return name;
		}

		public String getDiagnosticProp(String key) {
			String v = prop.getProperty(DIAGNOSTIC + name + "." + key);
			return v != null ? v : conn.getInProp(key);
		}

		/** @return la valeur entière, 0 si absente ou non numérique */
		public int getDiagnosticPropInt(String key) {
			return StringUtils.parseInteger(getDiagnosticProp(key));
		}
	}
}
