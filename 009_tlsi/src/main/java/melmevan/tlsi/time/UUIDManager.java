package melmevan.tlsi.time;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;

/**
 * Suite d'identifiants UUID gardée dans un fichier : le fichier contient le dernier UUID donné, le suivant ajoute 1 à
 * sa partie basse. Un fichier absent ou illisible démarre une nouvelle suite au hasard ; une suite non enregistrée donne un
 * identifiant au hasard.
 */
public class UUIDManager {

	private static final UUIDManager INSTANCE = new UUIDManager();

	public static UUIDManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Réserve count identifiants de la suite du fichier filePath.
	 * 
	 * @return le premier des identifiants réservés
	 */
	public synchronized UUID nextUUID(String filePath, int count) {
		Path path = Paths.get(filePath);
		UUID last = null;
		try {
			if (Files.exists(path))
				last = UUID.fromString(new String(Files.readAllBytes(path), StandardCharsets.US_ASCII).trim());
		} catch (IOException | IllegalArgumentException e) {
			System.err.println("suite d'UUID illisible, nouvelle suite : " + filePath + " " + e);
		}
		if (last == null)
			last = UUID.randomUUID();
		UUID next = new UUID(last.getMostSignificantBits(), last.getLeastSignificantBits() + 1);
		UUID end = new UUID(last.getMostSignificantBits(), last.getLeastSignificantBits() + Math.max(count, 1));
		try {
			Files.write(path, end.toString().getBytes(StandardCharsets.US_ASCII));
		} catch (IOException e) {
			System.err.println("suite d'UUID non enregistrée, identifiant au hasard : " + filePath + " " + e);
			return UUID.randomUUID();
		}
		return next;
	}
}
