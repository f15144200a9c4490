/*
 * Fetches tables from the data server through the shared communication object. It sends either one
 * request string or a command followed by a serialized table, turns a remote error log into a
 * ParameterException, and otherwise hands the reply to TableManager.receveTable. Tables fetched
 * through getDynamicCacheList or getStaticList are kept per request string. getBackgroundList and
 * getStatic only read that map, so they return null until a matching "csv:" request has been
 * fetched.
 */
package melmevan.update.communication;

import melmevan.communication.LogString;
import melmevan.communication.priorite.PrioriteExecutorService.Priority;
import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.ParameterException;
import melmevan.filemanager.log.info.LogInfo;
import melmevan.monitor.communication.ICommunicationMelmevan;
import melmevan.service.IListManager;
import melmevan.service.ServiceManager;
import melmevan.structure.SectionClient;
import melmevan.table.ILigne;
import melmevan.table.Table;
import melmevan.table.TableManager;
import melmevan.update.configuration.IMailUpdateManager;
import melmevan.update.configuration.MUIManager;
import melmevan.util.ByteArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Listes du serveur de donnees (IMailUpdateManager.getSectionClient) : une requete ("csv:&lt;nom&gt;",
 * "row:Groupe^Procedure^Nom=Valeur...") part dans un segment, la table revient sous la forme lue par
 * TableManager.receveTable ; une erreur du serveur revient en log distant.
 */
public class UpdaterListManager implements IListManager {

	private static final UpdaterListManager INSTANCE = new UpdaterListManager();

	/**
	 * Taken once, when the singleton is built.
	 */
	private final ICommunicationMelmevan com = CommunicationMelmevan.getInstance();
	private final Map<String, Table<?>> cache = new ConcurrentHashMap<String, Table<?>>();

	public static UpdaterListManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Prefers the IMailUpdateManager registered with ServiceManager and falls back to the
	 * MUIManager singleton, whose getSectionClient returns null when the client section has no
	 * server address.
	 */
	private static SectionClient client() {
		IMailUpdateManager mui = ServiceManager.getInstance().get(IMailUpdateManager.class);
		return (mui == null ? MUIManager.getInstance() : mui).getSectionClient();
	}

	@Override
	public Table<?> getList(String request) throws ExceptionMelmevan {
		return table(request, com.get(client(), new LogString(request)));
	}

	/**
	 * Appel de la fonction cmd du serveur avec la table table (entete puis lignes).
	 */
	public Table<?> getFonction(Priority p, String cmd, Table<?> table) throws ExceptionMelmevan {
		List<LogString> lst = new ArrayList<LogString>();
		lst.add(new LogString(cmd));
		// Header segment with the row count, the column count, then "true": a table of 3 rows and
		// 2 columns gives LISTE followed by "3|2|true", then one LIGNE segment for the headers and
		// one per row, with fields joined by '|'.
		lst.add(new LogString(new ByteArray().append(ByteArray.LISTE).appendSeparator("|", String.valueOf(table.size()),
				String.valueOf(table.getEntetes().length), "true")));
		lst.add(new LogString(new ByteArray().append(ByteArray.LIGNE).appendSeparator("|", table.getEntetes())));
		for (ILigne<?> l : table.getLignes())
			lst.add(new LogString(new ByteArray().append(ByteArray.LIGNE).appendSeparator("|", l.getLigne())));
		return table(cmd, com.get(client(), p, lst.toArray(new LogString[lst.size()])));
	}

	private static Table<?> table(String request, ArrayList<ByteArray> reply) throws ExceptionMelmevan {
		if (reply == null)
			throw new ParameterException("Serveur de donnees sans reponse : " + request, 0);
		// Only the first segment is tested, and a remote log that is not an error stays in the
		// reply passed to receveTable.
		if (!reply.isEmpty() && LogInfo.isRemoteLog(reply.get(0))) {
			LogInfo li = LogInfo.remoteLog(reply.get(0));
			if (li.getNature().isError())
				throw new ParameterException(request + " : " + li.getLibelle(), li.getCodeLow());
		}
		return TableManager.receveTable(reply);
	}

	@Override
	public Table<?> getDynamicCacheList(String request) throws ExceptionMelmevan {
		// The first call for a request queries the server; later calls return the stored table,
		// which nothing here refreshes or removes.
		Table<?> tb = cache.get(request);
		if (tb == null) {
			tb = getList(request);
			cache.put(request, tb);
		}
		return tb;
	}

	@Override
	public Table<?> getBackgroundList(String name) throws ExceptionMelmevan {
		return cache.get("csv:" + name);
	}

	@Override
	public Table<?> getStaticList(String name) throws ExceptionMelmevan {
		// Shares its key with getDynamicCacheList("csv:" + name), so both return the same cached
		// table.
		return getDynamicCacheList("csv:" + name);
	}

	@Override
	public Table<?> getStatic(String name) {
		return cache.get("csv:" + name);
	}
}
