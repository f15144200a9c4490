package melmevan.log4j.adapter;

import melmevan.core.property.MyProperties;
import melmevan.filemanager.log.ILogFile;
import melmevan.filemanager.log.ILogID;
import melmevan.filemanager.log.LogListener;
import melmevan.filemanager.log.info.LogInfo;
import melmevan.service.ILogManager;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * Gestionnaire de logs ecrits par log4j : chaque log est le logger log4j de la classe qui le
 * demande. La configuration est le fichier XML nomme par la propriete logproperties (log4j.xml par
 * defaut) s'il existe, sinon un fichier &lt;dossier&gt;/&lt;nom du log&gt;.log sur le logger racine.
 */
public class Log4JManager implements ILogManager {

	private static final String DEFAULT_CONFIG = "log4j.xml";
	private static final String LAYOUT = "%d{yyyyMMddHHmmss} %-5p %c{1} - %m%n";
	private static Log4JManager INSTANCE;

	private final List<LogListener> listeners = new CopyOnWriteArrayList<LogListener>();
	private String folder = "log";

	public static synchronized Log4JManager getInstance() {
		if (INSTANCE == null)
			INSTANCE = new Log4JManager();
		return INSTANCE;
	}

	/**
	 * Configure log4j pour le log id.
	 */
	public void registerConfig(ILogID.LogID id) {
		File xml = new File(MyProperties.getLogProperties(DEFAULT_CONFIG));
		if (xml.isFile()) {
			Log4j1.configure(xml.getPath());
			return;
		}
		Logger root = Logger.getRootLogger();
		root.removeAllAppenders();
		root.setLevel(Level.ALL);
		try {
			Log4j1.FDSyncRollingFileAppender app = new Log4j1.FDSyncRollingFileAppender();
			app.setLayout(new PatternLayout(LAYOUT));
			app.setFile(new File(folder, id.getName() + ".log").getPath(), true, false, 8192);
			app.setMaxFileSize("1MB");
			app.setMaxBackupIndex(id.getNbDump());
			root.addAppender(app);
		} catch (IOException e) {
			e.printStackTrace();
			root.addAppender(new ConsoleAppender(new PatternLayout(LAYOUT)));
		}
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	@Override
	public ILogFile getLogFile(ILogID.LogID logid, final Class<?> clazz) {
		final Log4jFactory.ILogger logger = Log4jFactory.getLogger(clazz.getName());
		return new ILogFile() {
			@Override
			public void add(LogInfo info) {
				String s = info.getNature() == LogInfo.Nature.INFO ? info.getLibelle()
						: Integer.toHexString(info.getCode()) + " " + info.getLibelle();
				if (info.getNature().isError())
					logger.error(s, info.getCause());
				else
					logger.trace(s);
				for (LogListener l : listeners)
					l.add(info);
			}
		};
	}

	@Override
	public void addListener(LogListener listener) {
		listeners.add(listener);
	}

	/**
	 * Fichiers ecrits par les appenders racine, apres ecriture sur le disque.
	 */
	public void getLogFiles(Class<?> clazz, List<File> lst) {
		Log4jFactory.ILogger logger = Log4jFactory.getLogger(clazz.getName());
		logger.flush();
		logger.getLogFiles(clazz.getName(), lst);
	}
}
