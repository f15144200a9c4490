/*
 * Runs one or more batch extractions named on the command line and mails each result as a CSV
 * attachment. main turns each recognised type name into a BatchExtractInfo, calls extract to run
 * the matching extractor and save its table under the mail folder, then addMessage to queue an
 * SmtpMail and a message name. extract must run before addMessage, because it sets the result file
 * and message id that addMessage reads. The mail list and name list grow together, so index m
 * pairs them when SendMessage sends them. check ends the process on the first nonzero code.
 */
package melmevan.monitor.batch.info;

import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.ReadException;
import melmevan.filemanager.TypeFile;
import melmevan.monitor.batch.anomalie.ExtractLogAnomalie;
import melmevan.monitor.batch.diag.lecteur.ExtractDiagLecteur;
import melmevan.monitor.batch.info.IExtractInfo.BATCH_INFO_TYPE;
import melmevan.monitor.batch.info.adr.ExtractLogAdrStatError;
import melmevan.monitor.batch.info.lecteur.ExtractInfoLecteur;
import melmevan.monitor.batch.mail.LogBatchMail;
import melmevan.monitor.table.TableTool;
import melmevan.table.Table;
import melmevan.time.TimeManager;
import melmevan.util.EnumUtil;
import melmevan.util.file.FileTool;

import com.mirilio.melmevan.mail.exception.MessageException;
import com.mirilio.melmevan.mail.send.SmtpMail;
import com.mirilio.melmevan.mail.send.SmtpMime;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The Class BatchExtractInfo.
 */
public class BatchExtractInfo {

	/**
	 * Relative folder holding optional per-type settings, for example
	 * monitor/batchInfo/INFO_LECTEUR.properties.
	 */
	public static final String BATCH_INFO_FOLDER = "monitor/batchInfo";
	/** The timestamp. */
	String timestamp = TimeManager.FORMAT_DATE_HMS.currentTimeStamp();

	/**
	 * Fills the %3% slot of the subject; the shown code never changes it.
	 */
	String status = "OK";

	/**
	 * addMessage replaces the slots with type, message id and status, for example [INFO_LECTEUR]
	 * [id] [OK].
	 */
	String formatSubject = "[%1%] [%2%] [%3%]";

	/** The result file. */
	File fichierResultat;

	/** The type. */
	BATCH_INFO_TYPE batchType;

	/**
	 * Set by extract from the extractor and reused in the result file name and the subject.
	 */
	String idMessResultat;

	/**
	 * Lists only -d, -t and -f, although main also reads -m and -l.
	 */
	public static void showHelp() {
		PrintStream out = System.out;
		out.println("BatchExtractInfo type1 type2 ... [options]");
		out.println("-d    module folder");
		out.println("-t   to : Address");
		out.println("-f    data folder");
	}

	/**
	 * Main point d'entree de l'application.
	 * 
	 * @param args
	 *            types d'extraction et options
	 */
	public static void main(String[] args) {
		if (args.length == 0) {
			showHelp();
			return;
		}
		int i = 0;
		String arg = null;
		String to = "";

		String mailDir = ".";

		String configName = "update";

		String dataFolder = "data";

		String mailFolder = "";

		String logFolder = "";

		List<BATCH_INFO_TYPE> lstTypes = new ArrayList<BATCH_INFO_TYPE>();
		// Each flag consumes the following argument; any other token is looked up as a type name
		// and skipped when it matches none.
		while (i < args.length) {
			arg = args[i++];
			if ("-d".equals(arg)) {
				mailDir = args[i++];
			} else if ("-t".equals(arg)) {
				to = args[i++];
			} else if ("-f".equals(arg)) {
				dataFolder = args[i++];
			} else if ("-m".equals(arg)) {
				mailFolder = args[i++];
			} else if ("-l".equals(arg)) {
				logFolder = args[i++];
			} else {
				BATCH_INFO_TYPE type = EnumUtil.getEnumValue(
						BATCH_INFO_TYPE.class, arg);
				if (type != null) {
					lstTypes.add(type);
				}
			}
		}
		// With -f /x and no -m, mails go under /x/mail.
		if (mailFolder.isEmpty()) {
			mailFolder = dataFolder + "/mail";
		}
		
		if (logFolder.isEmpty()) {
			logFolder = "melmevan/log";
		}
		
		

		LogBatchMail logErr = createLogMail(mailDir);

		List<SmtpMail> listMail = new ArrayList<SmtpMail>();
		List<String> listMessage = new ArrayList<String>();

		Exception err = null;
		int ret = 0;

		try {
			// One failing type stops the loop, so no type is mailed and check exits with 2.
			for (BATCH_INFO_TYPE batchType : lstTypes) {
				BatchExtractInfo batchInfo = new BatchExtractInfo(batchType,
						mailDir);
				batchInfo.extract(to, dataFolder,mailFolder,logFolder);
				// Appended right after the matching mail, keeping both lists the same length and
				// order.
				listMessage.add(batchInfo.addMessage(listMail, to));
			}
		} catch (ExceptionMelmevan e) {
			err = e;
			ret = 2;
		}
		// Returns only when ret is 0, so sending starts only after every extraction succeeded.
		check(logErr, ret, err);
		SendMessage sendMessage = new SendMessage(mailDir, configName);
		for (int m = 0; m < listMessage.size(); m++) {

			try {
				sendMessage.send(listMail.get(m), to,mailFolder,listMessage.get(m));
			} catch (MessageException e) {
				err = e;
				ret = 3;
				e.printStackTrace();
			} catch (IOException e) {
				err = e;
				ret = 4;
				e.printStackTrace();
			}
			// The first send failure exits the process, leaving later messages unsent.
			check(logErr, ret, err);
		}
		sendMessage.closeSession();

		logErr.close();

	}

	/**
	 * The timestamp field is already set here, so one run of a type shares it between its CSV name
	 * and its message name.
	 */
	public BatchExtractInfo(BATCH_INFO_TYPE type, String balDir) {

		this.batchType = type;

	}

	private static LogBatchMail createLogMail(String balDir) {
		return new LogBatchMail(balDir, "batchInfo_err.log");
	}

	/**
	 * addMessage passes the message id as subject, giving for example
	 * INFO_LECTEUR_adr_id_timestamp.mail.
	 */
	public String nomFichierMessageEnvoi(String subject, String adr,
			String timestamp) {
		return batchType.toString() + "_" + adr + "_" + subject + "_"
				+ timestamp + ".mail";
	}

	public static void check(LogBatchMail logErr, int ret, Exception e) {

		// A zero code returns silently; otherwise the error and code are logged before the JVM
		// exits with that code.
		if (ret > 0) {
			if (e != null) {
				logErr.addLogErr(e);
			}
			logErr.addLogExit(ret);
			System.exit(ret);
		}

	}

	/**
	 * Sauvegarde du fichier resultat d'extraction dans un fichier.
	 * 
	 * @param path
	 *            fichier destination
	 * @param tbResultat
	 *            table d'extraction
	 * @throws ExceptionMelmevan
	 */
	public void saveTable(String path, Table<?> tbResultat)
			throws ExceptionMelmevan {
		FileTool.write(path, TableTool.compactCSV(tbResultat));
	}

	/**
	 * An IOException is wrapped in a ReadException naming the file; the stream is closed in
	 * finally either way.
	 */
	private void loadProperties(Properties prop, File propFile) throws ReadException {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(propFile);
			prop.load(fis);
		} catch (IOException e) {
			throw new ReadException("Lecture de " + propFile.getPath(), e, TypeFile.AUTRE);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Premier appel pour extraire les infos.
	 * 
	 * @param to
	 *            adresse mail
	 * @param dataFolder
	 *            dossier des donnees
	 * @throws ExceptionMelmevan
	 */
	public void extract(String to, String dataFolder,String mailFolder,String logFolder) throws ExceptionMelmevan {
		// mailFolder is a local copy, so the per-type subfolder is added once per call. For
		// example, data/mail becomes data/mail/INFO_LECTEUR.
		mailFolder+= "/"+ batchType.toString();
		IExtractBatchInfo iExtractInfo = createExtractBatchInfo(batchType);
		String folder = null;
		// DIAG_LECTEUR and LOG_ANOMALIE match no case here, so their extractor receives a null
		// folder.
		switch (batchType) {
		case INFO_LECTEUR: {
			folder = dataFolder;
			break;
		}
		case STAT_ERR_ADRI: {
			folder = logFolder;
			break;
		}

		}

		File propFile = new File(BATCH_INFO_FOLDER, batchType.toString()
				+ ".properties");
		// Without the file the extractor keeps its own defaults.
		if (propFile.exists()) {
			Properties p = new Properties();
			loadProperties(p, propFile);
			iExtractInfo.setProperties(p);

		}
		idMessResultat = iExtractInfo.getIDMessageResultat();

		// For example data/mail/INFO_LECTEUR/result_id_timestamp.csv; mkdirs creates the per-type
		// subfolder before saving.
		fichierResultat = new File(mailFolder,"result_"+ idMessResultat + "_"
				+ timestamp + ".csv");
		fichierResultat.getParentFile().mkdirs();

		Table<?> tbResultat = iExtractInfo.extract(folder);
		saveTable(fichierResultat.getPath(), tbResultat);
	}

	/**
	 * Returns null for a type with no case.
	 */
	public static IExtractBatchInfo createExtractBatchInfo(BATCH_INFO_TYPE batchType) {
		IExtractBatchInfo iExtractInfo = null;
		switch (batchType) {
		case INFO_LECTEUR: {
			iExtractInfo = new ExtractInfoLecteur();

			break;
		}
		case STAT_ERR_ADRI: {
			iExtractInfo = new ExtractLogAdrStatError();
			break;
		}
		case DIAG_LECTEUR:{
			iExtractInfo = new ExtractDiagLecteur();
			break;
		}
		case LOG_ANOMALIE:{
			iExtractInfo = new ExtractLogAnomalie();
			break;
		}
		}
		return iExtractInfo;

	}

	/**
	 * Reads fichierResultat and idMessResultat, so extract must have run first.
	 */
	public String addMessage(List<SmtpMail> listMail, String to) {
		List<SmtpMime> listAttach1 = new ArrayList<SmtpMime>();

		String attachment = fichierResultat.getPath();
		listAttach1
				.add(new SmtpMime("Application/EDI-consent",
						"CONTENT", attachment,
						"resultat.csv"));
		String id = idMessResultat;
		String subject = formatSubject.replace("%1%", batchType.toString())
				.replace("%2%", id).replace("%3%", status);
		listMail.add(new SmtpMail(to, subject, listAttach1));

		// The type prefix mirrors the per-type subfolder that extract added to the mail folder.
		String name = batchType.toString() + "/"
				+ nomFichierMessageEnvoi(id, to, timestamp);

		return name;
	}

}
