/*
 * Loads a CSV error script into a map keyed by error identifier and serves it as the IErrorManager
 * service. getInstance creates the single instance and registers it with ServiceManager once.
 * getError goes through script(), which reads the file on first use only and keeps the map, so
 * later edits to the file are not seen. A missing file gives an empty map, and a read or parse
 * failure keeps whatever lines were loaded before it, without throwing to the caller.
 */
package melmevan.tlsi.error;

import melmevan.error.binding.ErrorParameter;
import melmevan.exception.ExceptionMelmevan;
import melmevan.filemanager.FileManager;
import melmevan.filemanager.adapter.FileAccesseur;
import melmevan.filemanager.csv.CSVFile;
import melmevan.filemanager.csv.ICSVFile;
import melmevan.filemanager.csv.LineCSVFile;
import melmevan.service.IErrorManager;
import melmevan.service.ServiceManager;
import melmevan.util.SINGLETON;

import java.util.HashMap;
import java.util.Map;

/**
 * Script d'erreur des échanges TLSI : ./message/tlsi.csv, une ligne par erreur
 * (identifiant contexte.CONSTANTE;code;libellé, code vide pour garder celui de l'erreur).
 * getInstance en fait le service IErrorManager.
 */
public class TLSIErrorManager implements IErrorManager, SINGLETON {

	public static final String FICHIER = "./message/tlsi.csv";

	private static TLSIErrorManager INSTANCE;

	/**
	 * Registration with ServiceManager happens only on the call that creates the instance, so it
	 * is done once.
	 */
	public static synchronized TLSIErrorManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new TLSIErrorManager();
			ServiceManager.getInstance().put(IErrorManager.class, INSTANCE);
		}
		return INSTANCE;
	}

	private Map<String, ErrorParameter> script = null;

	private TLSIErrorManager() {
	}

	/**
	 * Sans fichier, le script est vide.
	 */
	private synchronized Map<String, ErrorParameter> script() {
		// The map is assigned before reading, so a failure partway through keeps the lines already
		// read and the load is never retried.
		if (script == null) {
			script = new HashMap<String, ErrorParameter>();
			FileAccesseur file = new FileAccesseur(FICHIER);
			if (file.exist()) {
				try {
					CSVFile<Object> csv = FileManager.getInstance().createCSVFile(file);
					csv.readFile();
					csv.setEntete(ICSVFile.Entete.TITRE_DOC);
					for (LineCSVFile<Object> l : csv.getDataLignesCSV()) {
						// A missing or blank code column gives -1; for example "ctx.ERR;;Libellé"
						// yields code -1. A non-numeric code makes Integer.parseInt throw, which
						// ends the load at that line.
						String code = l.getSize() > 1 ? l.getValueString(1).trim() : "";
						String id = l.getValueString(0);
						// A missing label becomes "", and a duplicate identifier replaces the
						// earlier line's entry.
						script.put(id, new ErrorParameter(id, l.getSize() > 2 ? l.getValueString(2) : "",
								code.isEmpty() ? -1 : Integer.parseInt(code)));
					}
				} catch (ExceptionMelmevan | RuntimeException e) {
					ExceptionMelmevan.ignore(e, FICHIER);
				}
			}
		}
		return script;
	}

	@Override
	public ErrorParameter getError(String errorID) throws ExceptionMelmevan {
		// An unknown identifier returns null.
		return script().get(errorID);
	}
}
