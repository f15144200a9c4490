package melmevan.table;

import melmevan.exception.ExceptionMelmevan;
import melmevan.table.util.IFormatable;

/**
 * Ligne d'une table ou d'un fichier CSV : des cellules texte repérées par leur index ou par le nom de
 * leur colonne, et l'objet T qu'elles décrivent.
 */
public interface ILigne<T> extends IFormatable {

	/** @return le nombre de cellules */
	int getSize();

	/** @return les cellules de la ligne */
	String[] getLigne();

	/** @return la valeur de la cellule i, "" hors de la ligne */
	String getValueString(int i);

	/** @return la valeur de la colonne nommée, "" si la colonne est inconnue */
	String getValueString(String col);

	String getValueString(IName col);

	/** @return la valeur entière de la colonne nommée, 0 si elle est vide ou non numérique */
	int getValueInt(String col);

	int getValueInt(IName col);

	void setValueString(int i, String value);

	void setValueString(String col, String value);

	/** @return l'index de la colonne nommée, -1 si elle est inconnue */
	int indexOfEntete(String col);

	/** @return l'objet lié à la ligne */
	T getData() throws ExceptionMelmevan;
}
