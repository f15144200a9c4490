package melmevan.monitor.distrib;

/**
 * Sources des mises a jour du lecteur : MELMEVAN, le serveur de donnees ; SERVER, la liste publiee
 * a une adresse URL.
 */
public interface IServerEnums {

	enum SERVER_SOURCE {
		MELMEVAN, SERVER
	}
}
