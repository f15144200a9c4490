package melmevan.filemanager.trait;

import melmevan.exception.ExceptionMelmevan;
import melmevan.filemanager.adapter.Accesseur;
import melmevan.filemanager.binary.BinaryFile;
import melmevan.util.ByteArray;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Fichier texte vu comme une liste de lignes d'octets, sans décodage : une ligne se termine par \n
 * ou \r\n, le fichier est réécrit avec le séparateur de lignes du système.
 */
public class BasicTextFile extends BinaryFile {

	private ArrayList<ByteArray> lignes = new ArrayList<ByteArray>();

	public BasicTextFile(Accesseur accesseur) {
		super(accesseur);
	}

	@Override
	public void readFile() throws ExceptionMelmevan {
		super.readFile();
		byte[] b = getByteArray().getBytes();
		lignes = new ArrayList<ByteArray>();
		int start = 0;
		for (int i = 0; i < b.length; i++) {
			if (b[i] == '\n') {
				addLigne(b, start, i);
				start = i + 1;
			}
		}
		if (start < b.length)
			addLigne(b, start, b.length);
	}

	private void addLigne(byte[] b, int start, int end) {
		if (end > start && b[end - 1] == '\r')
			end--;
		lignes.add(new ByteArray(Arrays.copyOfRange(b, start, end)));
	}

	@Override
	public void writeFile() throws ExceptionMelmevan {
		ByteArray all = new ByteArray();
		for (ByteArray ligne : lignes)
			all.append(ligne).append(System.lineSeparator());
		setByteArray(all);
		super.writeFile();
	}

	public ArrayList<ByteArray> getLignes() {
		return lignes;
	}

	public void setData(ArrayList<ByteArray> lignes) {
		this.lignes = lignes;
	}
}
