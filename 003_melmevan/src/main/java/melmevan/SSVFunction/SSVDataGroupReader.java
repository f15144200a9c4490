package melmevan.SSVFunction;

import melmevan.exception.ExceptionMelmevan;
import melmevan.structure.DefinitionBlocExt;
import melmevan.util.ByteArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Groupe lu dans une zone rendue par la bibliothèque SSV.
 */
public class SSVDataGroupReader extends SSVDataGroup {

	/**
	 * Vrai : un segment porte autant de champs que la définition du groupe, les absents vides.
	 */
	private static boolean fillMaxOcc = false;

	/**
	 * Vrai : les champs binaires sont écrits en base64 dans le segment.
	 */
	private boolean convertBinary = false;

	private SSVDataGroupReader(int numGroup) {
		super(numGroup);
	}

	public static void setFillMaxOcc(boolean fill) {
		fillMaxOcc = fill;
	}

	public void setConvertBinary(boolean convert) {
		convertBinary = convert;
	}

	/**
	 * @param dataSize nombre d'octets de la suite à lire
	 */
	public static List<SSVDataGroupReader> readGroupSeq(SSVDataBlockSeq blockSeq, int dataSize) throws ExceptionMelmevan {
		return readGroupSeqStopAt(blockSeq, dataSize, -1);
	}

	/**
	 * Lit les groupes jusqu'au groupe stopGroup compris, ou jusqu'à la fin des données.
	 */
	public static List<SSVDataGroupReader> readGroupSeqStopAt(SSVDataBlockSeq blockSeq, int dataSize, int stopGroup)
			throws ExceptionMelmevan {
		byte[] data = blockSeq.writeData();
		int end = Math.min(dataSize, data.length);
		List<SSVDataGroupReader> groups = new ArrayList<SSVDataGroupReader>();
		int[] pos = { 0 };
		while (pos[0] < end) {
			checkSize(pos[0] + 2, end);
			int num = ((data[pos[0]] & 0xFF) << 8) | (data[pos[0] + 1] & 0xFF);
			pos[0] += 2;
			int groupEnd = readLength(data, pos, end) + pos[0];
			SSVDataGroupReader group = new SSVDataGroupReader(num);
			while (pos[0] < groupEnd) {
				int length = readLength(data, pos, groupEnd);
				byte[] f = new byte[length];
				System.arraycopy(data, pos[0], f, 0, length);
				group.fields.add(f);
				pos[0] += length;
			}
			groups.add(group);
			if (num == stopGroup) {
				break;
			}
		}
		return groups;
	}

	/**
	 * @return le champ i en texte, "" s'il est absent
	 */
	public String getField(int i) {
		return i < fields.size() ? new ByteArray(fields.get(i)).convertToString() : "";
	}

	/**
	 * @return le groupe et ses champs nommés par la définition, pour les logs
	 */
	public String getLogString() {
		List<DefinitionBlocExt> defs = getDefinitions();
		StringBuilder s = new StringBuilder("Groupe ").append(numGroup).append(' ').append(getGroupName());
		for (int i = 0; i < fields.size(); i++) {
			s.append("\n  ").append(i < defs.size() ? defs.get(i).getId() : Integer.toString(i)).append('=');
			s.append(isBinary(defs, i) ? new ByteArray(fields.get(i)).encodeBase64().convertToString() : getField(i));
		}
		return s.toString();
	}

	/**
	 * Ecrit le segment GROUPE|champ1|champ2…
	 */
	public void writeDataSegment(ByteArray out) {
		List<DefinitionBlocExt> defs = getDefinitions();
		out.append(getGroupName());
		int n = fillMaxOcc ? Math.max(fields.size(), defs.size()) : fields.size();
		for (int i = 0; i < n; i++) {
			out.append("|");
			if (i >= fields.size()) {
				continue;
			}
			ByteArray f = new ByteArray(fields.get(i));
			out.append(convertBinary && isBinary(defs, i) ? f.encodeBase64() : f);
		}
	}
}
