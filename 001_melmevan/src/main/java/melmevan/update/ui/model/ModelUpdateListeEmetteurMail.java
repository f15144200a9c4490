/*
 * Keeps the allowed senders in emetteurs.csv in the BAL folder, one address per line.
 * readListeEmetteur reloads the cached list that getList returns, and getModel converts it for the
 * senders screen. updateModel writes the edited addresses back and reloads, so the cache matches
 * the file after each save. Blank addresses are dropped both on reading and on writing.
 */
package melmevan.update.ui.model;

import melmevan.exception.ExceptionMelmevan;
import melmevan.filemanager.FileManager;
import melmevan.filemanager.adapter.FileAccesseur;
import melmevan.filemanager.csv.CSVFile;
import melmevan.monitor.ui.model.EmetteurMail;
import melmevan.update.mail.ConfigMailUpdate;
import melmevan.util.ByteArray;
import melmevan.util.file.FileTool;

import com.mirilio.tgs.base.model.IModelUpdate;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Liste des expediteurs autorises : emetteurs.csv du dossier de la BAL, une adresse par ligne
 * (comme ListeEmetteurMail), lue pour le tri des mails et modifiee par l'ecran des emetteurs.
 */
public class ModelUpdateListeEmetteurMail implements IModelUpdate<List<EmetteurMail>> {

	public static final String FICHIER = "emetteurs.csv";

	/**
	 * Replaced rather than cleared on each read, so an Iterable taken earlier from getList keeps
	 * the old entries.
	 */
	private List<EmetteurMailCSV> list = new ArrayList<EmetteurMailCSV>();

	/**
	 * Resolved on each call, so a BAL folder registered later through ConfigMailUpdate is used.
	 */
	private static File file() {
		return new File(ConfigMailUpdate.getBalDir(), FICHIER);
	}

	/**
	 * Relit la liste ; vide sans fichier.
	 */
	public List<EmetteurMailCSV> readListeEmetteur() throws ExceptionMelmevan {
		list = new ArrayList<EmetteurMailCSV>();
		if (file().isFile()) {
			CSVFile<EmetteurMailCSV> csv = FileManager.getInstance().createCSVFile(new FileAccesseur(file().getPath()),
					EmetteurMailCSV.class);
			csv.readFile();
			for (EmetteurMailCSV e : csv.getData()) {
				// Lines with no address, or only spaces, are skipped.
				if (e.getAdress() != null && !e.getAdress().trim().isEmpty())
					list.add(e);
			}
		}
		return list;
	}

	/**
	 * La liste lue par readListeEmetteur.
	 */
	public Iterable<EmetteurMailCSV> getList() {
		return list;
	}

	@Override
	public List<EmetteurMail> getModel() throws Exception {
		List<EmetteurMail> lst = new ArrayList<EmetteurMail>();
		for (EmetteurMailCSV e : readListeEmetteur()) {
			EmetteurMail em = new EmetteurMail();
			// The address cannot be null here because readListeEmetteur filtered such entries out;
			// trim drops spaces kept by the CSV reading.
			em.setAdress(e.getAdress().trim());
			lst.add(em);
		}
		return lst;
	}

	@Override
	public void updateModel(List<EmetteurMail> model) throws Exception {
		ArrayList<ByteArray> lines = new ArrayList<ByteArray>();
		for (EmetteurMail e : model) {
			if (e.getAdress() != null && !e.getAdress().trim().isEmpty())
				lines.add(new ByteArray(e.getAdress().trim()));
		}
		// The whole file is rewritten from the model; an empty model leaves an empty file, which
		// reads back as an empty list.
		FileTool.writeText(file().getPath(), lines);
		// Reloads so that getList matches what was just written.
		readListeEmetteur();
	}
}
