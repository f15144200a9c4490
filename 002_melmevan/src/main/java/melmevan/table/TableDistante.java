package melmevan.table;

import melmevan.util.ByteArray;

import java.util.List;

/**
 * Table reçue du serveur : une ligne par élément, "LIGNE|v1|v2|..." comme l'entête.
 */
public class TableDistante<T> extends TableLocal<T> {

	public TableDistante(Class<? extends T> clazz) {
		super(0);
		this.metaClass = clazz;
	}

	/**
	 * Sans entête, les nbColonnes colonnes n'ont pas de nom.
	 */
	public TableDistante(List<ByteArray> lst, int nbLignes, int nbColonnes, String[] entete, Class<? extends T> clazz) {
		super(nbColonnes);
		if (entete != null)
			this.entete = entete.clone();
		this.metaClass = clazz;
		for (ByteArray ba : lst)
			createLine(TableManager.parseStr(ba));
	}
}
