package melmevan.lecteur.registry;

import melmevan.exception.ExceptionMelmevan;
import melmevan.service.IRegistryAccess;
import melmevan.service.ServiceManager;
import melmevan.util.SINGLETON;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Valeurs de la base de registre du module lecteur (VersionCryptolib, InstallCryptolib…), lues
 * une fois par "reg query" sur la clé du module. getInstance en fait le service IRegistryAccess.
 */
public class RegistryModSSV implements IRegistryAccess, SINGLETON {

	public static final String CLE = "HKLM\\SOFTWARE\\Melmevan\\ModSSV";

	/** Ligne de valeur de "reg query" : nom, type REG_*, valeur. */
	private static final Pattern VALEUR = Pattern.compile("^\\s+(\\S.*?)\\s+(REG_\\w+)\\s*(.*)$");

	private static RegistryModSSV INSTANCE;

	public static synchronized RegistryModSSV getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new RegistryModSSV();
			ServiceManager.getInstance().put(IRegistryAccess.class, INSTANCE);
		}
		return INSTANCE;
	}

	private Map<String, String> values = null;

	private RegistryModSSV() {
	}

	/**
	 * Sans base de registre (commande reg absente ou en échec), aucune valeur.
	 */
	private synchronized Map<String, String> values() {
		if (values == null) {
			values = new TreeMap<String, String>();
			try {
				Process p = new ProcessBuilder("reg", "query", CLE).redirectErrorStream(true).start();
				try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
					for (String line; (line = in.readLine()) != null;) {
						Matcher m = VALEUR.matcher(line);
						if (m.matches()) {
							values.put(m.group(1), m.group(3));
						}
					}
				}
				if (p.waitFor() != 0) {
					values.clear();
				}
			} catch (IOException e) {
				ExceptionMelmevan.ignore(e, "reg query " + CLE);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return values;
	}

	@Override
	public Iterable<String> getListPropValue() {
		return values().keySet();
	}

	@Override
	public String getRegistryPropValue(String name) {
		return values().get(name);
	}

	@Override
	public String getRegistryPropValue(String name, String def) {
		return values().getOrDefault(name, def);
	}
}
