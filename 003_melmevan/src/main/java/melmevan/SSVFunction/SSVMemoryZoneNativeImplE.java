package melmevan.SSVFunction;

import java.util.Arrays;

/**
 * Zones mémoire d'entrée d'un appel de la bibliothèque SSV : la couche JNI lit les zones
 * attachées (champ zones, nbZone premières entrées).
 */
public class SSVMemoryZoneNativeImplE {

	/**
	 * Taille d'un pointeur dans la bibliothèque native : un appel qui réussit prouve qu'elle est
	 * liée.
	 */
	public static native int sizeOfAddress();

	/**
	 * Taille d'un size_t dans la bibliothèque native.
	 */
	public static native int sizeOfSizeT();

	/** Les zones attachées, lues par la couche JNI. */
	private byte[][] zones = new byte[0][];

	/** Nombre de zones attachées. */
	private int nbZone = 0;

	/**
	 * Aucune zone d'entrée.
	 */
	public SSVMemoryZoneNativeImplE() {
	}

	/**
	 * @param capacity taille des données qui seront attachées (chaque zone est passée telle quelle)
	 */
	public SSVMemoryZoneNativeImplE(int capacity) {
	}

	/**
	 * Réserve nbZone zones, vides jusqu'à attachZone.
	 */
	public void prepare(int nbZone) {
		zones = new byte[nbZone][];
		this.nbZone = 0;
	}

	/**
	 * Attache la zone suivante.
	 */
	public void attachZone(byte[] data) {
		if (nbZone >= zones.length) {
			zones = Arrays.copyOf(zones, nbZone + 1);
		}
		zones[nbZone++] = data;
	}

	public int getNbZone() {
		return nbZone;
	}

	/**
	 * @return la zone i, null si elle n'est pas attachée
	 */
	public byte[] getZone(int i) {
		return i < nbZone ? zones[i] : null;
	}
}
