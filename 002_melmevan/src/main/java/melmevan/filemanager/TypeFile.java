package melmevan.filemanager;

/**
 * Type d'un fichier géré, rappelé par les exceptions de lecture et d'écriture.
 */
public enum TypeFile {
	INI, CVS, AUTRE
}
