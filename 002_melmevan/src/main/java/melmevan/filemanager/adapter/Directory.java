package melmevan.filemanager.adapter;

import java.io.File;

/**
 * Un dossier, dont le chemin peut changer. Les '\' des chemins valent séparateur, ainsi
 * "config\modSSV.ini" désigne le même fichier sous tout système.
 */
public class Directory {

	private String folder;

	public Directory(String folder) {
		setFolder(folder);
	}

	public final void setFolder(String folder) {
		this.folder = path(folder);
	}

	public String getStringFolder() {
		return folder;
	}

	/**
	 * @return le fichier name de ce dossier, ou name lui-même s'il est absolu
	 */
	public File getFile(String name) {
		File f = new File(path(name));
		return f.isAbsolute() ? f : new File(folder, f.getPath());
	}

	@Override
	public String toString() {
		return folder;
	}

	/**
	 * @return le chemin avec '/' à la place de '\', que File lit comme séparateur partout
	 */
	public static String path(String path) {
		return path == null ? null : path.replace('\\', '/');
	}
}
