package melmevan.communication.trame;

import java.util.List;

/**
 * Types de trame et leurs marqueurs, dans l'ordre d'écriture.
 */
public enum TrameType {
	ENQ(Balise.ENQ), EOT(Balise.EOT), ACK(Balise.ACK), NACK(Balise.NACK), DATA(Balise.STX, Balise.DATA, Balise.ETX);

	private final List<Balise> lst;

	private TrameType(Balise... balises) {
		lst = List.of(balises);
	}

	/** Vrai quand la trame porte une valeur (marqueur DATA). */
	public boolean haveValue() {
		return lst.contains(Balise.DATA);
	}

	public Iterable<Balise> getLst() {
		return lst;
	}

	/** Premier marqueur, qui identifie le type à la lecture. */
	public Balise getStart() {
		return lst.get(0);
	}
}
