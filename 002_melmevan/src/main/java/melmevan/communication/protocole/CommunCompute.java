package melmevan.communication.protocole;

import melmevan.core.Console;
import melmevan.exception.ExceptionMelmevan;
import melmevan.filemanager.log.IDump;
import melmevan.util.ByteArray;
import melmevan.util.GroupData;
import melmevan.util.ListGroupData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Traitement d'une commande reçue par un serveur. Le premier segment, découpé sur <code>|</code>,
 * donne la commande (champ 0) et ses arguments, décrits par getFieldSegments.
 *
 * @param <T> type propre aux traitements d'un serveur
 */
public abstract class CommunCompute<T> {
	private static final String MASK = "****";

	/** Champs du premier segment ; le champ 0 est la commande. */
	protected ByteArray[] barray = new ByteArray[0];

	/** Description des champs du premier segment, dans l'ordre. */
	public abstract FieldSegment[] getFieldSegments();

	protected abstract int internalTraitement(ArrayList<ByteArray> lstSend) throws ExceptionMelmevan;

	/**
	 * @param bin champs du premier segment
	 * @param lstSend segments de la réponse
	 */
	public int traitement(ByteArray[] bin, ArrayList<ByteArray> lstSend) throws ExceptionMelmevan {
		barray = bin;
		return internalTraitement(lstSend);
	}

	/** @return l'argument i, "" s'il est absent */
	public String getArgument(int i) {
		return i < barray.length ? barray[i].convertToString() : "";
	}

	/** @return le code PIN porté par l'argument i, "" s'il est absent */
	public String getCodePS(int i) {
		return getArgument(i).trim();
	}

	/** Affiche en mode debug les groupes de données reçus. */
	public void printGroupDataIn(ListGroupData lst) {
		if (Console.DEBUG)
			for (GroupData gd : lst)
				Console.printCommunication(gd);
	}

	/** Ecrit les segments dans le dump (rien sans dump). */
	public static void writeLog(IDump d, List<ByteArray> lst) throws ExceptionMelmevan {
		if (d == null || lst == null)
			return;
		for (ByteArray b : lst)
			d.dumpBinary(b, null);
	}

	/**
	 * Ecrit les segments reçus dans le dump, les champs masqués du traitement de la commande
	 * (map : nom de commande, classe de traitement) étant remplacés par ****.
	 */
	public static void writeLog(IDump d, Map<String, ? extends Class<? extends CommunCompute<?>>> map, List<ByteArray> lst)
			throws ExceptionMelmevan {
		if (d == null || lst == null || lst.isEmpty()) {
			writeLog(d, lst);
			return;
		}
		ByteArray[] fields = lst.get(0).split((byte) '|');
		FieldSegment[] fs = new FieldSegment[0];
		Class<? extends CommunCompute<?>> c = map.get(fields[0].convertToString());
		if (c != null) {
			try {
				fs = c.getDeclaredConstructor().newInstance().getFieldSegments();
			} catch (Exception e) {
				ExceptionMelmevan.ignore(e, "writeLog " + c.getName());
			}
		}
		ByteArray first = new ByteArray();
		for (int i = 0; i < fields.length; i++) {
			if (i > 0)
				first.append("|");
			first.append(i < fs.length && fs[i].isMasque() ? new ByteArray(MASK) : fields[i]);
		}
		List<ByteArray> masked = new ArrayList<ByteArray>(lst);
		masked.set(0, first);
		writeLog(d, masked);
	}
}
