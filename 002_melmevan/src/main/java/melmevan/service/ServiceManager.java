package melmevan.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registre des services du processus : une implementation par interface.
 */
public class ServiceManager {

	private static final ServiceManager INSTANCE = new ServiceManager();

	private final Map<Class<?>, Object> services = new ConcurrentHashMap<Class<?>, Object>();

	public static ServiceManager getInstance() {
		return INSTANCE;
	}

	/**
	 * @return le service enregistre pour clazz, null s'il n'y en a pas
	 */
	public <T> T get(Class<T> clazz) {
		return clazz.cast(services.get(clazz));
	}

	/**
	 * Enregistre (remplace) le service de clazz ; null le retire.
	 */
	public <T> void put(Class<T> clazz, T service) {
		if (service == null)
			services.remove(clazz);
		else
			services.put(clazz, service);
	}
}
