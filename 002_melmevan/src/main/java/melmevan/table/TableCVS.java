package melmevan.table;

import melmevan.filemanager.csv.CSVFile;

import java.util.Collections;
import java.util.List;

/**
 * Table vue sur un fichier CSV : l'entête est la première ligne du fichier, les lignes sont ses
 * lignes de données, liées à la classe du fichier.
 */
public class TableCVS<T> extends Table<T> {

	protected final CSVFile<T> csv;

	public TableCVS(CSVFile<T> csv) {
		this.csv = csv;
	}

	@Override
	public String[] getEntetes() {
		return csv.entete();
	}

	@Override
	public int indexOfEntete(String name) {
		return csv.indexOfEntete(name);
	}

	@Override
	public List<ILigne<T>> getLignes() {
		return Collections.<ILigne<T>>unmodifiableList(csv.getDataLignesCSV());
	}

	@Override
	public ILigne<T> createLine() {
		return csv.createLine();
	}

	@Override
	public Class<? extends T> getMetaClass() {
		return csv.getMetaClass();
	}
}
