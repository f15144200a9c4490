package melmevan.update.ui.model;

import melmevan.exception.ExceptionMelmevan;
import melmevan.filemanager.FileManager;
import melmevan.filemanager.adapter.FileAccesseur;
import melmevan.filemanager.csv.CSVFile;
import melmevan.filemanager.csv.ICSVFile;
import melmevan.update.mail.ConfigMailUpdate;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Liste des expediteurs autorises : emetteurs.csv du dossier de la BAL, entete Adresse.
 */
public class ModelUpdateListeEmetteurMail {

	public static final String FICHIER = "emetteurs.csv";

	private List<EmetteurMailCSV> list = new ArrayList<EmetteurMailCSV>();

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
			csv.setEntete(ICSVFile.Entete.TITRES_COLONNES);
			csv.readFile();
			for (EmetteurMailCSV e : csv.getData()) {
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
}
