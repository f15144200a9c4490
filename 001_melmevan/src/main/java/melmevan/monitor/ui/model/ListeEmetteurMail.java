/*
 * Loads and saves EmetteurMail models as a UTF-8 text file in the program location, with one
 * trimmed address per line.
 */
package melmevan.monitor.ui.model;

import melmevan.filemanager.FileManager;

import com.mirilio.tgs.base.model.IModelUpdate;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Liste des émetteurs autorisés, une adresse par ligne dans le fichier FICHIER du dossier du
 * programme.
 */
public class ListeEmetteurMail implements IModelUpdate<List<EmetteurMail>> {
	public static final String FICHIER = "emetteurs.csv";

	File getFile() {
		return FileManager.getInstance().getProgramLocation().getFile(FICHIER);
	}

	/**
	 * Les adresses non vides du fichier ; aucune sans fichier.
	 */
	@Override
	public List<EmetteurMail> getModel() throws Exception {
		List<EmetteurMail> lst = new ArrayList<>();
		if (!getFile().exists())
			return lst;
		// Blank lines are skipped and each kept line is trimmed, so a save followed by a load
		// gives back the same addresses.
		for (String s : Files.readAllLines(getFile().toPath(), StandardCharsets.UTF_8)) {
			if (s.trim().isEmpty())
				continue;
			EmetteurMail e = new EmetteurMail();
			e.setAdress(s.trim());
			lst.add(e);
		}
		return lst;
	}

	@Override
	public void updateModel(List<EmetteurMail> model) throws Exception {
		List<String> lines = new ArrayList<>();
		for (EmetteurMail e : model) {
			if (e.getAdress() != null && !e.getAdress().trim().isEmpty())
				lines.add(e.getAdress().trim());
		}
		// Files.write replaces the whole file. Entries with a null or blank address are dropped
		// rather than written as empty lines.
		Files.write(getFile().toPath(), lines, StandardCharsets.UTF_8);
	}
}
