package melmevan.filemanager.adapter;

import melmevan.exception.ExceptionMelmevan;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Accès aux octets d'un fichier.
 */
public interface Accesseur {

	/** @return vrai si l'écriture est refusée */
	boolean readonly();

	InputStream getInputStream() throws IOException;

	OutputStream getOutputStream() throws IOException, ExceptionMelmevan;

	/** @return le nom montré dans les messages */
	String getName();
}
