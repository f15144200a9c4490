package melmevan.monitor.batch.info;

import melmevan.exception.ExceptionMelmevan;
import melmevan.table.Table;

import java.util.Properties;

/**
 * Une extraction : ses proprietes (monitor/batchInfo/&lt;TYPE&gt;.properties), l'identifiant
 * porte par le resultat, et la table extraite.
 */
public interface IExtractBatchInfo {

	void setProperties(Properties properties);

	String getIDMessageResultat();

	Table<?> extract(String folder) throws ExceptionMelmevan;
}
