package melmevan.table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Table en mémoire. Une ligne créée a autant de cellules que l'entête, toutes vides, et s'allonge
 * quand on écrit au-delà (lignes de segments : nom du segment puis ses valeurs).
 */
public class TableLocal<T> extends Table<T> {

	protected String[] entete;

	protected final List<ILigne<T>> lignes = new ArrayList<ILigne<T>>();

	/**
	 * nbColonnes colonnes sans nom.
	 */
	public TableLocal(int nbColonnes) {
		entete = new String[nbColonnes];
		Arrays.fill(entete, "");
	}

	public TableLocal(String... entete) {
		this.entete = entete == null ? new String[0] : entete.clone();
	}

	/**
	 * Copie de l'entête, de la méta-classe et des valeurs de table.
	 */
	public TableLocal(Table<? extends T> table) {
		this(table.copieEntete());
		this.metaClass = table.getMetaClass();
		for (ILigne<?> l : table.getLignes())
			createLine(l.getLigne());
	}

	@Override
	public String[] getEntetes() {
		return entete;
	}

	@Override
	public List<ILigne<T>> getLignes() {
		return lignes;
	}

	@Override
	public ILigne<T> createLine() {
		ILigne<T> l = new LigneTable<T>(this, entete.length);
		lignes.add(l);
		return l;
	}
}
