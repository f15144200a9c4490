package melmevan.filemanager.adapter;

import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.WriteException;
import melmevan.filemanager.TypeFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Accès à un fichier disque. Avec deux chemins, la lecture se fait dans le premier et l'écriture
 * dans le second (copie).
 */
public class FileAccesseur implements Accesseur {

	private final File file;
	private final File dest;

	public FileAccesseur(String path) {
		this((Directory) null, path);
	}

	/**
	 * @param base dossier de name, le dossier courant si null
	 */
	public FileAccesseur(Directory base, String name) {
		this.file = base == null ? new File(Directory.path(name)) : base.getFile(name);
		this.dest = file;
	}

	public FileAccesseur(String source, String dest) {
		this.file = new File(Directory.path(source));
		this.dest = new File(Directory.path(dest));
	}

	public boolean exist() {
		return file.exists();
	}

	@Override
	public boolean readonly() {
		return dest.exists() && !dest.canWrite();
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return new FileInputStream(file);
	}

	@Override
	public OutputStream getOutputStream() throws IOException, ExceptionMelmevan {
		if (readonly())
			throw new WriteException("Fichier en lecture seule : " + dest.getPath(), null, TypeFile.AUTRE);
		return new FileOutputStream(dest);
	}

	@Override
	public String getName() {
		return file.getPath();
	}

	@Override
	public String toString() {
		return file.getPath();
	}
}
