package melmevan.filemanager.csv;

import melmevan.exception.BindingException;
import melmevan.exception.ConceptionException;
import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.ReadException;
import melmevan.table.IFiltering;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Fichier CSV : lignes de cellules séparées par un séparateur, la première ligne pouvant être une entête, chaque ligne de
 * données pouvant être liée à un objet T.
 */
public interface ICSVFile<T>
{
	/**
	 * Rôle de la première ligne du fichier.
	 */
	enum Entete
	{
		/** Pas d'entête : toutes les lignes sont des données. */
		NO_ENTETE,
		/** La première ligne donne le nom des colonnes. */
		TITRES_COLONNES,
		/** La première ligne donne le titre du document. */
		TITRE_DOC
	}

	String encode(String[] ligne);

	String[] entete();

	int indexOfEntete(String s);

	List<T> getData() throws ConceptionException, BindingException;

	List<LineCSVFile<T>> getDataLignesCSV();

	List<LineCSVFile<T>> getDataLignesCSV(IFiltering filtering);

	LineCSVFile<T> getDataLignesCSV(int i);

	Entete getEntete();

	int getIndice(LineCSVFile<T> lineCSVFile);

	List<LineCSVFile<T>> getLignesCSV();

	Class<? extends T> getMetaClass();

	char getSeparateur();

	String getTitre();

	void readFile() throws ReadException;

	void setSeparateur(char separateur);

	void writeFile() throws ExceptionMelmevan;

	/**
	 * Enregistre une erreur de binding sur le champ f, ou la lève selon la stratégie du fichier.
	 */
	void register(Exception exception, Field f) throws BindingException;

	List<Exception> getBindingException();
}
