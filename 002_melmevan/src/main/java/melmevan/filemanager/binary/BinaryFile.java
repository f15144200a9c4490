/*
 * Holds a whole file's bytes in one ByteArray: readFile replaces it with everything the Accesseur
 * yields, writeFile sends it back through the Accesseur, and callers read or replace it in
 * between.
 */
package melmevan.filemanager.binary;

import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.ReadException;
import melmevan.exception.WriteException;
import melmevan.filemanager.TypeFile;
import melmevan.filemanager.adapter.Accesseur;
import melmevan.util.ByteArray;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Fichier lu et écrit d'un bloc, octet pour octet.
 */
public class BinaryFile {

	protected final Accesseur accesseur;
	private ByteArray byteArray = new ByteArray();

	public BinaryFile(Accesseur accesseur) {
		this.accesseur = accesseur;
	}

	public void readFile() throws ExceptionMelmevan {
		try (InputStream in = accesseur.getInputStream()) {
			// The field is assigned only after every byte is read, so a failed read leaves the
			// previous content in place.
			byteArray = new ByteArray(in.readAllBytes());
		} catch (IOException e) {
			throw new ReadException("Lecture Fichier : " + accesseur.getName(), e, TypeFile.AUTRE);
		}
	}

	public void writeFile() throws ExceptionMelmevan {
		// An ExceptionMelmevan from getOutputStream, such as a read-only refusal, is not caught
		// here and propagates as is.
		try (OutputStream out = accesseur.getOutputStream()) {
			byteArray.writeInto(out);
		} catch (IOException e) {
			throw new WriteException("Ecriture Fichier : " + accesseur.getName(), e, TypeFile.AUTRE);
		}
	}

	public ByteArray getByteArray() {
		return byteArray;
	}

	public void setByteArray(ByteArray byteArray) {
		this.byteArray = byteArray;
	}
}
