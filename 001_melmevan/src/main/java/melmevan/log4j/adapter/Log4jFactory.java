package melmevan.log4j.adapter;

import java.io.File;
import java.util.List;

/**
 * Acces aux loggers log4j par leur nom.
 */
public class Log4jFactory {

	/**
	 * Logger nomme et fichiers qu'ecrivent ses appenders.
	 */
	public interface ILogger {
		void trace(String s);

		void error(String s);

		void trace(String s, Throwable t);

		void error(String s, Throwable t);

		/**
		 * Ajoute a lst les fichiers ecrits par les appenders racine.
		 */
		void getLogFiles(String name, List<File> lst);

		/**
		 * Force l'ecriture des fichiers sur le disque.
		 */
		void flush();
	}

	public static ILogger getLogger(String name) {
		return Log4j1.getLogger(name);
	}
}
