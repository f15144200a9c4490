package melmevan.SSVFunction;

/**
 * Zones mémoire de sortie d'un appel de la bibliothèque SSV : la couche JNI y range les zones
 * rendues par la fonction appelée (champ zones).
 */
public class SSVMemoryZoneNativeImplS {

	/** Les zones rendues, écrites par la couche JNI. */
	private byte[][] zones = new byte[0][];

	public SSVMemoryZoneNativeImplS() {
	}

	public int getNbZone() {
		return zones.length;
	}

	/**
	 * @return la zone i, null si elle est absente
	 */
	public byte[] getZone(int i) {
		return i >= 0 && i < zones.length ? zones[i] : null;
	}

	/**
	 * @return la taille de chaque zone (0 pour une zone absente)
	 */
	public int[] getSizes() {
		int[] sizes = new int[zones.length];
		for (int i = 0; i < zones.length; i++) {
			sizes[i] = zones[i] == null ? 0 : zones[i].length;
		}
		return sizes;
	}

	/**
	 * @return la taille totale des zones rendues
	 */
	public int getAllocatedMem() {
		int total = 0;
		for (int size : getSizes()) {
			total += size;
		}
		return total;
	}
}
