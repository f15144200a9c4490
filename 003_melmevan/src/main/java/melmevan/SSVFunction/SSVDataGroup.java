package melmevan.SSVFunction;

import melmevan.core.Console;
import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.ParameterException;
import melmevan.structure.DefinitionBlocExt;
import melmevan.structure.TypeData;
import melmevan.util.ByteArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Groupe de données SSV : un numéro et des champs. Codage dans un bloc : le numéro sur 2 octets,
 * la longueur du contenu puis chaque champ précédé de sa longueur. Une longueur inférieure à 0x80
 * tient sur un octet ; au-delà, un octet 0x80 + n annonce les n octets de la longueur.
 * Les champs sont décrits par ./config/groupe&lt;numéro&gt;.csv (CSVDefinitionBloc).
 */
public class SSVDataGroup {

	protected final int numGroup;

	protected final List<byte[]> fields = new ArrayList<byte[]>();

	protected SSVDataGroup(int numGroup) {
		this.numGroup = numGroup;
	}

	public int getNumGroup() {
		return numGroup;
	}

	/**
	 * @return le nom du groupe dans sa définition, son numéro s'il n'en a pas
	 */
	public String getGroupName() {
		try {
			String name = CSVDefinitionBloc.getInstance().createGroupData(numGroup).getGroupName();
			if (!name.isEmpty()) {
				return name;
			}
		} catch (ExceptionMelmevan | RuntimeException e) {
			ExceptionMelmevan.ignore(e, "groupe " + numGroup);
		}
		return Integer.toString(numGroup);
	}

	/**
	 * @return les définitions des champs, vide pour un groupe sans définition
	 */
	protected List<DefinitionBlocExt> getDefinitions() {
		try {
			return CSVDefinitionBloc.getInstance().lireCSV(numGroup);
		} catch (ExceptionMelmevan | RuntimeException e) {
			return Collections.emptyList();
		}
	}

	/**
	 * @return vrai si la définition du champ i le dit binaire
	 */
	protected static boolean isBinary(List<DefinitionBlocExt> defs, int i) {
		return i < defs.size() && defs.get(i).getType() == TypeData.B;
	}

	/**
	 * @return le groupe codé
	 */
	protected byte[] encode() {
		ByteArray content = new ByteArray();
		for (byte[] f : fields) {
			writeLength(content, f.length);
			content.append(f);
		}
		ByteArray group = new ByteArray();
		group.append(new byte[] { (byte) (numGroup >> 8), (byte) numGroup });
		writeLength(group, content.length());
		group.append(content);
		return group.getBytes();
	}

	protected static void writeLength(ByteArray out, int length) {
		if (length < 0x80) {
			out.append(new byte[] { (byte) length });
			return;
		}
		int n = length > 0xFFFFFF ? 4 : length > 0xFFFF ? 3 : length > 0xFF ? 2 : 1;
		byte[] b = new byte[n + 1];
		b[0] = (byte) (0x80 + n);
		for (int i = n; i > 0; i--, length >>>= 8) {
			b[i] = (byte) length;
		}
		out.append(b);
	}

	/**
	 * @param pos position de la longueur dans data, rendue après la longueur dans pos[0]
	 */
	protected static int readLength(byte[] data, int[] pos, int end) throws ExceptionMelmevan {
		int p = pos[0];
		checkSize(p + 1, end);
		int first = data[p++] & 0xFF;
		int length = first;
		if (first >= 0x80) {
			int n = first - 0x80;
			if (n < 1 || n > 4) {
				throw new ParameterException("Longueur SSV invalide en " + pos[0], 2);
			}
			checkSize(p + n, end);
			length = 0;
			for (int i = 0; i < n; i++) {
				length = (length << 8) | (data[p++] & 0xFF);
			}
		}
		pos[0] = p;
		checkSize(p + length, end);
		return length;
	}

	protected static void checkSize(int needed, int end) throws ExceptionMelmevan {
		if (needed > end || needed < 0) {
			throw new ParameterException("Données SSV tronquées (" + needed + " > " + end + ")", 2);
		}
	}

	/**
	 * Affiche les groupes et leurs champs (rien pour une liste null).
	 */
	public static void printFields(List<? extends SSVDataGroup> groups) {
		if (groups == null) {
			return;
		}
		for (SSVDataGroup g : groups) {
			StringBuilder s = new StringBuilder("Groupe ").append(g.numGroup);
			for (byte[] f : g.fields) {
				s.append('|').append(new ByteArray(f).convertToString());
			}
			Console.printSSV(s);
		}
	}
}
