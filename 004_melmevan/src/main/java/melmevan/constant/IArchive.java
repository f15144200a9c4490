package melmevan.constant;

/**
 * Archivage des tables et des fichiers.
 */
public interface IArchive {

	/**
	 * NONE : rien ; ZIP : les fichiers vont dans une archive ; DELETE : ils sont supprimes.
	 */
	enum MODE_ARCHIVE {
		NONE, ZIP, DELETE
	}

	/**
	 * COPY : les lignes sont copiees dans l'archive ; SUPPR : elles sont supprimees.
	 */
	enum STATUS_ARCHIVE {
		COPY, SUPPR
	}
}
