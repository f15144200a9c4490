/*
 * Receives update and list-request mails, keeps those from registered senders, and applies them
 * once the UI confirms. recvUpdates drives each pass: getMail gathers message files, mergeMessages
 * and saveMessages file them into the static MailUpdateDescription registry, and checkMessUpdates
 * verifies that every update has all its parts. Once the UI answers APPLIQUER, traitMessages
 * installs jars or runs list commands, and the result goes back through MailUpdateReply. The
 * fields mailReply, lstcopy, restart and updateDistant carry state between these steps, and
 * saveTable writes lstcopy out once the loop ends.
 */
package melmevan.update.mail;

import melmevan.communication.priorite.PrioriteExecutorService.Priority;
import melmevan.core.launch.ILaunchMessage.EXIT_LEVEL;
import melmevan.core.property.MyProperties;
import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.MailException;
import melmevan.filemanager.FileManager;
import melmevan.filemanager.adapter.Directory;
import melmevan.filemanager.csv.CSVFile;
import melmevan.filemanager.log.ILogFile;
import melmevan.filemanager.log.LogManager;
import melmevan.monitor.log.ILogConstante;
import melmevan.monitor.log.LogTool;
import melmevan.monitor.mail.GetID;
import melmevan.monitor.mail.IMessageID;
import melmevan.monitor.mail.IMessageID.TRAIT_MESSAGE;
import melmevan.monitor.mail.ListeCtrl;
import melmevan.monitor.mail.UpdateCtrl;
import melmevan.monitor.mail.UpdateID;
import melmevan.monitor.table.CopyTable;
import melmevan.monitor.table.MonitorTable;
import melmevan.monitor.table.TableTool;
import melmevan.service.ServiceManager;
import melmevan.table.Table;
import melmevan.table.TableCVS;
import melmevan.update.communication.UpdaterListManager;
import melmevan.update.configuration.IMailUpdateManager;
import melmevan.update.core.ICopyDistant;
import melmevan.update.core.IMonitorUpdate;
import melmevan.update.core.UpdaterJar;
import melmevan.update.exception.CheckException;
import melmevan.update.exception.CopyException;
import melmevan.update.exception.ListeException;
import melmevan.update.exception.OperationException;
import melmevan.update.lecteur.MonitorDistant;
import melmevan.update.listener.UpdateInfo;
import melmevan.update.log.LogUpdate;
import melmevan.update.main.StartMonitorUpdate.CALLBACK_UI;
import melmevan.update.main.StartMonitorUpdate.UpdaterUITask;
import melmevan.update.run.RunFactory;
import melmevan.update.run.RunOperation;
import melmevan.update.ui.model.EmetteurMailCSV;
import melmevan.update.ui.model.ModelUpdateListeEmetteurMail;
import melmevan.util.ByteArray;
import melmevan.util.EnumUtil;
import melmevan.util.StringUtils;
import melmevan.util.file.FileTool;

import com.mirilio.melmevan.mail.exception.MessageException;
import com.mirilio.melmevan.mail.recv.RecvMail;
import com.mirilio.melmevan.mail.recv.RecvMail.MessageFile;
import com.mirilio.melmevan.mail.recv.RecvMail.MessageFile.SOURCE;
import com.mirilio.melmevan.mail.recv.RecvMail.MessageFile.TYPE;
import com.mirilio.melmevan.mail.recv.RecvMail.SessionReceiver;
import com.mirilio.melmevan.mail.util.MailReader2;
import com.mirilio.melmevan.mail.util.MailReader2.Attachment2;
import com.mirilio.melmevan.mail.util.MessageFilter;
import com.mirilio.melmevan.mail.util.MessageHeader;
import com.mirilio.melmevan.mail.util.MessageHeader.HEADER_ITEM;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.mail.Message;

public class MonitorMail implements IMonitorUpdate, ILogConstante {

	/**
	 * Configuration key that saveTable passes to CopyTable when it forwards the saved update
	 * table.
	 */
	private static final String CONFIG_INSERT_UPDATEMAIL_UPDATE_INSTALL = "config.insert_updatemail_update_install";
	/**
	 * Log shared by every instance; addUpdateInfo still checks it for null before writing.
	 */
	private static ILogFile lf = LogUpdate.getLogUpdate(MonitorMail.class);
	private boolean isService;
	UpdaterUITask monitorTask;
	ArrayList<MonitorTable> lst = new ArrayList<MonitorTable>();
	/**
	 * UpdateInfo records gathered through addUpdateInfo during the run; saveTable keeps those
	 * whose filterSave() is true.
	 */
	List<UpdateInfo> lstcopy = new ArrayList<UpdateInfo>();
	/**
	 * Mailbox directory, "." after construction; it is also the base for the reply and for the
	 * local "maj" CSV.
	 */
	private String balDir = "";
	/**
	 * Created anew at the start of each recvUpdates call, so registerLog and traitMessages must
	 * not run before it.
	 */
	MailUpdateReply mailReply;
	/**
	 * Highest restart level asked for by any processed jar, compared by enum ordinal; null until
	 * updateRestart sees a non-empty value.
	 */
	private EXIT_LEVEL restart;
	ModelUpdateListeEmetteurMail updateLstEmetteur;
	/**
	 * OR-accumulated over installed jars and never reset here; when set, recvUpdates runs a
	 * MonitorDistant pass after the local install.
	 */
	private boolean updateDistant;

	/**
	 * Standalone entry that only loads the registered sender list.
	 */
	public static void main(String[] args) throws Exception {
		FileManager.getInstance().getProgramLocation().setFolder("..\\biofse.main");
		LogManager.getInstance(false, false);
		MonitorMail m = new MonitorMail(false, new UpdaterUITask(false));
		m.updateLstEmetteur.readListeEmetteur();
	}

	/**
	 * The mailbox directory is reset to "." before the UI task and the sender model are set.
	 */
	public MonitorMail(boolean service, UpdaterUITask monitorTask) {
		this.isService = service;
		balDir = "";
		dirIni();
		this.monitorTask = monitorTask;
		updateLstEmetteur = new ModelUpdateListeEmetteurMail();
	}

	public void dirIni() {
		balDir = ".";
	}

	final public String getBalDir() {
		return balDir;
	}

	/**
	 * An empty name keeps the current directory, so setModDir("") changes nothing.
	 */
	public final void setBalDir(String mailDir) throws ExceptionMelmevan {
		if (!mailDir.isEmpty()) {
			balDir = mailDir;
		}
	}

	/**
	 * Each message is classified by saveMessages, and luid is shared across the whole batch so a
	 * repeated id gets refused. A REFUSE result removes the message from the list and deletes its
	 * file. A MessageException on a temp-folder message moves the file aside as ".skip" and drops
	 * it, while a MessageException from any other source aborts the whole merge.
	 */
	public void mergeMessages(List<MessageFile> lstmess) throws ExceptionMelmevan, IOException, CheckException {
		ArrayList<IMessageID> luid = new ArrayList<IMessageID>();
		boolean checkUpdate = false;
		for (Iterator<MessageFile> it = lstmess.iterator(); it.hasNext();) {
			MessageFile mess = it.next();
			try {
				// A trait other than REFUSE or UPDATE keeps the message but does not trigger the
				// completeness check.
				switch (saveMessages(mess, luid)) {
				case REFUSE:
					it.remove();
					FileTool.delete(mess.getFileName());
					break;
				case UPDATE:
					checkUpdate = true;
					break;
				}
			} catch (MessageException e) {// fichier temporaire en erreur
				e.printStackTrace();
				if (SOURCE.FICHIER_TMP == mess.getSource()) {
					try {
						// Copy then delete, so the unreadable file is not picked up again from the
						// temp folder.
						FileTool.copyFile(new File(mess.getFileName()), new File(mess.getFileName() + ".skip"));
						FileTool.delete(mess.getFileName());
						LogUpdate.error(lf, "Skipped " + mess.getFileName(), e);
					} catch (IOException ioe) {
						LogUpdate.error(lf, e.getMessage(), ioe);
					}
					it.remove();
				} else {
					throw new MailException("Erreur lecture Mail:" + e.getMessage(), e);
				}
			}
		}
		// The check runs only when at least one message returned UPDATE.
		if (checkUpdate) {
			checkMessUpdates(luid);
		}
	}

	/**
	 * UpdateCtrl.index groups the collected ids by update, and each group's check() must pass. The
	 * first incomplete update throws CheckException, which recvUpdates turns into ECHEC. The
	 * console output is diagnostic only.
	 */
	private void checkMessUpdates(ArrayList<IMessageID> luid) throws CheckException {
		System.out.println(luid.size());
		List<String> ids = UpdateCtrl.index(luid);
		System.out.println("========================");
		for (String s : ids) {
			System.out.println(s);
			UpdateCtrl ctrl = UpdateCtrl.extract(s, luid);
			System.out.println(ctrl.getList());
			boolean b = ctrl.check();
			System.out.println(ctrl.check());
			System.out.println("========================");
			if (!b) {
				throw new CheckException("Update " + s + "-" + " Parties manquantes ");
			}
		}
		for (MailUpdateDescription mud : MailUpdateDescription.values()) {
			System.out.println("========================");
			System.out.println(mud.getSujetID());
			System.out.println(mud.getPj());
		}
	}

	/**
	 * Descriptions with an empty command are jar installs read from the updates folder named after
	 * their subject id, while the others are list requests answered with a table. Removals from
	 * the registry are collected in lists and applied only after the loop. Successes are logged as
	 * TASKOK, have their messages removed and leave the registry; failures are logged as ECHEC and
	 * stay. The exception of the first failure is then rethrown, and its type decides the exit
	 * level in recvUpdates.
	 */
	private void traitMessages(ICopyDistant icopy, String installDir) throws Exception {
		List<MailUpdateDescription> lstfailed = new LinkedList<MailUpdateDescription>();
		List<MailUpdateDescription> lstrem = new ArrayList<MailUpdateDescription>();
		List<MailUpdateDescription> lstRestart = new ArrayList<MailUpdateDescription>();

		Iterator<MailUpdateDescription> mudIt = MailUpdateDescription.values().iterator();
		Map<MailUpdateDescription, Exception> mapexc = new HashMap<MailUpdateDescription, Exception>();
		while (mudIt.hasNext()) {
			MailUpdateDescription mud = mudIt.next();
			ArrayList<ByteArray> lstSend = new ArrayList<ByteArray>();
			String cmd = mud.getCmd();
			// sans commande: mise a jour a installer
			if (cmd.isEmpty()) {
				UpdaterJar updateJar = new UpdaterJar();
				updateJar.setUpdateDistant(icopy);
				updateJar.setJarBaseDir(FileTool.expandPath(installDir));
				updateJar.setInstallMode(true);
				// The map is initialised only after the distant copier, base dir and install mode
				// are set.
				updateJar.initMap();
				File dirupdate = new File(MailTool.getFolderUpdates(), mud.getSujetID());
				updateJar.setUpdate(dirupdate.getPath());

				// In service mode with the bootstrap property, a jar whose ini asks for a MELMEVAN
				// restart is not installed in this pass. Its restart level is recorded and it
				// leaves the registry without supprMessages.
				if (isService && MyProperties.getPropertyBootstrap()) {
					updateJar.loadUpdateIni(null);
					EXIT_LEVEL level = EnumUtil.getEnumValue(EXIT_LEVEL.class, updateJar.getRestart().toUpperCase());

					if (EXIT_LEVEL.MELMEVAN == level) {
						updateRestart(updateJar);
						lstRestart.add(mud);
						continue;
					}
				}

				// copyUpdate may also move earlier failures into lstrem when this jar replaces
				// them.
				copyUpdate(mud, updateJar, lstfailed, lstrem, mapexc, lstSend);
				if (!lstSend.isEmpty()) {
					mailReply.addListe(mud, lstSend);
				}
			} else {
				runGet(mud, lstrem, lstfailed, mapexc, lstSend);
				// The list reply is added even when lstSend is empty, which is the case after a
				// failed runGet.
				mailReply.addListe(mud, lstSend);
			}
		}

		for (MailUpdateDescription mud : lstRestart) {
			MailUpdateDescription.remove(mud);
		}

		for (MailUpdateDescription mud : lstrem) {
			addUpdateInfo(mud, null, null, "", EXIT_LEVEL.TASKOK);
			mud.supprMessages();
			MailUpdateDescription.remove(mud);
			mailReply.addDescr(mud, EXIT_LEVEL.TASKOK);
		}
		if (!lstfailed.isEmpty()) {
			for (MailUpdateDescription mud : lstfailed) {
				addUpdateInfo(mud, null, null, "", EXIT_LEVEL.ECHEC);
				mailReply.addDescr(mud, EXIT_LEVEL.ECHEC);
			}
			// lstfailed keeps insertion order, so the earliest failure still pending is the one
			// rethrown.
			throw mapexc.get(lstfailed.get(0));
		}
	}

	/**
	 * Builds an UpdateInfo from the first message of the description and files it through find on
	 * lstcopy. Any exception, including an empty message list, is only printed, so recording never
	 * interrupts processing.
	 */
	private void addUpdateInfo(MailUpdateDescription mud, IMessageID.TRAIT_MESSAGE trait, File ffolder, String mess,
			EXIT_LEVEL exit) {
		try {
			MessageDescr messageDescr = mud.getLstMessageDescr().get(0);
			UpdateInfo uli2 = new UpdateInfo(mud.getSujetID(), trait, messageDescr.message.getExternDate(), mud.getCmd(),
					messageDescr.getFichier(), (ffolder == null) ? "" : ffolder.getPath(), mess, exit);

			uli2.find(lstcopy, true);
			if (lf != null) {
				lf.add(uli2.createLogInfo());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On success the description goes to lstrem. On any failure its messages are removed, a
	 * ListeException wrapping the cause is stored, and it goes to lstfailed.
	 */
	private void runGet(MailUpdateDescription mud, List<MailUpdateDescription> lstrem,
			List<MailUpdateDescription> lstfailed, Map<MailUpdateDescription, Exception> mapexc,
			List<ByteArray> lstSend) {
		String cmd = mud.getCmd();
		if (cmd.isEmpty()) {
			return;
		}

		Exception e1 = null;
		try {
			Table<?> tb = UpdaterListManager.getInstance().getList(cmd);
			// The requested table is compacted into one byte array for the reply.
			lstSend.add(TableTool.compact(tb));
			LogTool.markTrace(lf, mud.getSujetID());
		} catch (ExceptionMelmevan e) {
			e1 = e;
			e.printStackTrace();
			LogTool.error(lf, e);
		} catch (Exception e) {
			e1 = e;
			e.printStackTrace();
			LogUpdate.error(lf, "Get ", e);
		} finally {
			if (e1 != null) {
				mud.supprMessages();
				mapexc.put(mud, new ListeException(e1));
				lstfailed.add(mud);
				LogTool.markError(lf, mud.getSujetID());
			} else {
				lstrem.add(mud);
			}
		}
	}

	/**
	 * Recursive and depth-first: this jar is checked first, then its dependencies are processed
	 * fully, then its files are copied, then its operations run, and copyBuild comes last.
	 */
	private void runJar(UpdaterJar updateJar, ArrayList<ByteArray> lstSend) throws ExceptionMelmevan {
		updateJar.loadCheck();
		for (UpdaterJar depJar : updateJar.getDepList()) {
			runJar(depJar, lstSend);
		}
		updateJar.runCopy();
		List<RunOperation> runfactory = RunFactory.factory(updateJar, lf);
		for (RunOperation runop : runfactory) {
			runop.setService(isService);
			// Each operation may append output to lstSend, which traitMessages sends back.
			runop.run(lstSend);
		}
		updateJar.copyBuild();
	}

	private void copyUpdate(MailUpdateDescription mud, UpdaterJar updateJar, List<MailUpdateDescription> lstfailed,
			List<MailUpdateDescription> lstrem, Map<MailUpdateDescription, Exception> mapexc,
			ArrayList<ByteArray> lstSend) throws ExceptionMelmevan {

		// verifie si update a remplacer par install.all precedent
		if (!lstfailed.isEmpty()) {
			// For each id this jar replaces, a matching earlier failure is turned into a success.
			// If several failures match, the last one found wins.
			for (String replaceID : updateJar.checkReplaceId()) {
				MailUpdateDescription mudr = null;
				for (MailUpdateDescription mudf : lstfailed) {
					if (StringUtils.equalsInArray(replaceID, mudf.getSujetID(), "all")) {
						mudr = mudf;
					}
				}
				if (mudr != null) {
					lstfailed.remove(mudr);
					mapexc.remove(mudr);
					lstrem.add(mudr);
				}
			}
		}

		if (!lstfailed.isEmpty()) {
		}

		Exception e1 = null;
		try {
			runJar(updateJar, lstSend);
			// OR keeps the flag set once any jar of the run reports a distant part.
			updateDistant |= updateJar.hasDistant();
			lstrem.add(mud);
			LogTool.markTrace(lf, mud.getSujetID());
		} catch (CheckException e) {
			e1 = e;
			e.printStackTrace();
			LogTool.error(lf, e);
			// Only a CheckException removes the messages; other failures leave them in place.
			mud.supprMessages();
		} catch (ExceptionMelmevan e) {
			e1 = e;
			e.printStackTrace();
			LogTool.error(lf, e);
		} catch (Exception e) {
			e1 = e;
			e.printStackTrace();
			LogUpdate.error(lf, "Operation de copie", e);
		} finally {
			if (e1 != null) {
				LogTool.markError(lf, mud.getSujetID());
				mapexc.put(mud, e1);
				lstfailed.add(mud);
			}
			// updateRestart runs in finally, so a failed install still raises the restart level.
			updateRestart(updateJar);
		}
	}

	/**
	 * Collects the message files left in the temp folder, fills their dates and sorts them, then,
	 * unless skipMail is set, appends newly received mail. Without any registered sender it
	 * returns at once and lstmess stays unchanged.
	 */
	private void getMail(List<MessageFile> lstmess, boolean skipMail) throws IOException, ExceptionMelmevan, MailException {
		if (updateLstEmetteur.readListeEmetteur().isEmpty()) {
			LogTool.trace(lf, "Aucun emetteur configuré");
			return;
		}

		final String pop3ConfigFile = ServiceManager.getInstance().get(IMailUpdateManager.class).getPop3ConfigFile();
		RecvMail recv = new RecvMail(pop3ConfigFile).setFolders(true, "update");
		recv.setMailDir(this.balDir);

		String repFichMail = MailTool.getFolderTmpMessages();
		File ffolder = new File(repFichMail);
		// The mkdir result is ignored because the folder may already exist.
		ffolder.mkdir();

		Properties prop;
		// Server-side deletion defaults to true when the receiver properties cannot be read.
		boolean delete = true;
		try {
			prop = recv.readProperties().getProperties();
			delete = StringUtils.parseBoolean(prop.getProperty("delete"));
		} catch (MessageException e) {
			LogTool.trace(lf, "Ignore -" + e.getMessage());
			e.printStackTrace();
		}

		SessionReceiver sessionRec = recv.getNewSessionReceiver(repFichMail, delete);
		// Both variants reduce the message to a MessageHeader and return the filter result as
		// "true" or "false".
		MessageFilter filter = new MessageFilter() {
			@Override
			public String filterSV(MessageHeader header) {
				return Boolean.toString(filter(header));
			}

			@Override
			public String filterSV(Message m) {
				MessageHeader header = new MessageHeader(false);
				header.addMessage(m);
				return Boolean.toString(filter(header));
			}
		};
		// Only messages whose subject matches MailTool.filterSubject() are accepted.
		filter.addFilterNameValue(HEADER_ITEM.SUBJECT, MailTool.filterSubject(), null);

		// messages deja presents dans le dossier temporaire
		try {
			sessionRec.getTmpMessages(lstmess, filter, TYPE.NSV);
		} catch (MessageException e1) {
			LogTool.trace(lf, "Ignore -" + e1.getMessage());
			e1.printStackTrace();
		}

		// date des messages pour le tri
		for (MessageFile message : lstmess) {
			try {

				MailReader2 mr = new MailReaderByteArray();
				// Only the first header block is read here, because just the date is needed; a
				// read error leaves the date unchanged.
				mr.readFirstEntete(message.getFileName());

				Date d = mr.getMessageHeader().getDateMessage();
				message.setExternDate(MailTool.formatDate(d));
			} catch (MessageException e) {
				LogTool.trace(lf, "Ignore - " + e.getMessage());
				e.printStackTrace();
			}
		}
		// Sorted by the formatted date string, so files still without a date go last.
		Collections.sort(lstmess, new CompareMessDate());
		if (skipMail) {
			return;
		}

		// New mail is gathered in its own list and appended unsorted after the temp-folder
		// messages.
		List<MessageFile> lstmessnew = new ArrayList<MessageFile>();
		try {
			sessionRec.connect();
			sessionRec.recvMessage(lstmessnew, filter, delete);
		} catch (MessageException e) {
			e.printStackTrace();
			throw new MailException("Erreur Mail:" + e.getMessage(), e);
		} finally {
			try {
				// Closed in finally even when reception fails; close errors are only logged.
				sessionRec.close();
			} catch (MessageException e) {
				e.printStackTrace();
				LogUpdate.error(lf, e.getMessage(), e);
			}
		}
		lstmess.addAll(lstmessnew);
	}

	public MessageFilter createFilter() {
		return null;
	}

	public class CompareMessDate implements Comparator<MessageFile> {

		/**
		 * Dated messages come first; two undated ones compare by file name. Example: dates "d" and
		 * "" give -1, and two empty dates compare the file names instead.
		 */
		@Override
		public int compare(MessageFile o1, MessageFile o2) {
			String s1 = o1.getExternDate();
			String s2 = o2.getExternDate();

			// sans date: apres les messages dates, tri sur le nom de fichier
			if (s1.isEmpty() || s2.isEmpty()) {
				if (s1.isEmpty() != s2.isEmpty()) {
					return s1.isEmpty() ? 1 : -1;
				}
				s1 = o1.getFileName();
				s2 = o2.getFileName();
			}
			return s1.compareTo(s2);
		}
	}

	/**
	 * Reads the whole message, refuses unregistered senders, then takes the id from the subject,
	 * trying a list command before an update id. A subject with neither keeps the initial UPDATE
	 * result. For an id, the message copy goes to the reply folder and the attachments go to the
	 * id's update folder.
	 */
	private IMessageID.TRAIT_MESSAGE saveMessages(MessageFile messageFile, ArrayList<IMessageID> luid)
			throws ExceptionMelmevan, IOException, MessageException {
		TRAIT_MESSAGE trait = IMessageID.TRAIT_MESSAGE.UPDATE;
		File ffolder;
		String filename;
		int attachIndex = 0;

		MailReader2 mr = new MailReaderByteArray();
		mr.readFile(messageFile.getFileName());

		MessageHeader header = mr.getMessageHeader();
		String expediteur = header.getItemMessage(HEADER_ITEM.FROM);
		expediteur = MailTool.parseFrom(expediteur);
		String subject = header.getItemMessage(HEADER_ITEM.SUBJECT);

		String dateMess = messageFile.getExternDate();
		// Messages without a date from getMail get it from their header.
		if (dateMess.isEmpty()) {
			dateMess = MailTool.formatDate(header.getDateMessage());
			messageFile.setExternDate(dateMess);
		}

		EmetteurMailCSV found = findEmetteur(expediteur);
		if (found == null) {
			LogTool.trace(lf, "Adresse non enregistree: " + expediteur);
			return TRAIT_MESSAGE.REFUSE;
		}

		IMessageID id = null;
		String cmd = "";

		GetID getid = ListeCtrl.extract(subject);
		if (getid != null) {
			cmd = ListeCtrl.extractCmd(getid);
			id = getid;
		} else {
			id = UpdateCtrl.extract(subject);
		}

		if (id != null) {
			// Ids containing a path separator or equal to ".." are refused, because the id becomes
			// a folder name and part of a file name below.
			if (id.getID().contains("/") || id.getID().contains("\\") || id.getID().equals(".."))
				return TRAIT_MESSAGE.REFUSE;
			MailUpdateDescription mud = MailUpdateDescription.factory(id, cmd);

			// Uses IMessageID equality, so a second message with the same id in one batch is
			// refused.
			if (luid.contains(id)) {
				return IMessageID.TRAIT_MESSAGE.REFUSE;
			}
			trait = id.getTrait();
			luid.add(id);

			MessageDescr mdescr = new MessageDescr(messageFile, header);
			mud.addMessageDescr(mdescr);

			System.out.println("Subject: " + subject);
			System.out.println(".." + id);
			System.out.println(mr.getListAttachments().size());
			String file_rep = id.getID();
			String update_folder = MailTool.getFolderUpdates();
			String mess_folder = MailTool.getFolderReply(id.getTrait().toString());

			// A message without attachments stays registered, but nothing is saved for it.
			if (mr.getListAttachments().size() == 0) {
				return id.getTrait();
			}

			ffolder = MailTool.makeIDFolder(update_folder, file_rep);

			File fname = new File(messageFile.getFileName());
			filename = fname.getName();

			String id_part = id.getID();
			if (TRAIT_MESSAGE.UPDATE.equals(id.getTrait())) {
				// Update parts get their part number appended: id "X" with part 2 gives "X_2".
				id_part += "_" + ((UpdateID) id).part;
			}

			filename = MailTool.nomFichierMessageRecv(id_part, expediteur, dateMess);

			File fmess = new File(mess_folder, filename);
			FileTool.copyFile(fname, fmess);
			mdescr.setFichier(fmess.getPath());

			// Sauvegarde des fichiers
			int attachSize = 0;

			for (Attachment2 attachment : mr.getListAttachments()) {
				System.out.println(attachment.getName());

				// An entry is saved when it is flagged as an attachment or has a name.
				if (attachment.isAttachment() || !StringUtils.isEmpty(attachment.getName())) {
					attachSize = attachment.getAttachmentSize();

					System.out.println("Attachement:" + attachSize);

					String rename = MailTool.getRecvAttachmentName(attachment.getName());
					rename.equals(attachment.getName());

					if (rename.isEmpty()) {
						// An empty name becomes "null_0", "null_1", and so on; attachIndex counts
						// only saved entries.
						rename = "null_" + attachIndex;
					}
					String attachPath = new File(ffolder.getPath(), rename).getPath();
					attachment.saveAttachment(attachPath);

					mud.add(attachment);
					attachIndex++;
				}
			}
			addUpdateInfo(mud, trait, ffolder, "", null);
		}

		return trait;
	}

	// emetteur enregistre par adresse ou par domaine
	private EmetteurMailCSV findEmetteur(String expediteur2) {
		// The first matching entry in list order is returned.
		for (EmetteurMailCSV e : updateLstEmetteur.getList()) {
			if (e.isSameAdress(expediteur2) || e.matchesUserIsSameDomain(expediteur2)) {
				return e;
			}
		}
		return null;
	}

	@Override
	public void setModDir(String baldir) throws ExceptionMelmevan {
		this.setBalDir(baldir);
	}

	/**
	 * Attaches the current log files to the reply; init is true only at the start of recvUpdates.
	 */
	public void registerLog(boolean init) {
		List<File> logFiles = new ArrayList<File>();
		try {
			LogUpdate.getLogUpdateFiles(this.getClass(), logFiles);
			this.mailReply.setLog(logFiles, init);
		}
		catch (ExceptionMelmevan e) {
			e.printStackTrace();
			LogTool.error(lf, e);
		}
	}

	@Override
	public EXIT_LEVEL recvUpdates(ICopyDistant icopy, String installDir, boolean skipNewMail) {

		mailReply = new MailUpdateReply(this.getBalDir());
		registerLog(true);

		CALLBACK_UI c = CALLBACK_UI.REFRESH;

		EXIT_LEVEL exit = null;

		// relance tant que l'utilisateur demande un rafraichissement
		while (c == CALLBACK_UI.REFRESH) {
			c = null;
			List<MessageFile> lstmess = new ArrayList<MessageFile>();
			Exception e1 = null;
			exit = EXIT_LEVEL.ECHEC;
			int step = 0;// 0: encours, 1: reception ok, 2: processing ok
			try {
				getMail(lstmess, skipNewMail);
				step = 0;
				mergeMessages(lstmess);
				step = 1;
				monitorTask.notifyTask(EXIT_LEVEL.TASKOK);
				c = monitorTask.waitEvent();
				// A return here still runs the finally block, which logs the trace and registers
				// logs.
				if (c == null || c == CALLBACK_UI.CANCEL) {
					return EXIT_LEVEL.CANCELED;
				}

				if (c == CALLBACK_UI.REFRESH) {
					continue;
				}

				// Any other answer leaves exit at ECHEC and goes on to send the reply.
				if (c == CALLBACK_UI.APPLIQUER) {

					traitMessages(icopy, installDir);

					if (isUpdateDistant()) {
						MonitorDistant mdist = new MonitorDistant(false);
						mdist.recvUpdates(icopy, installDir, false);
					}
					step = 2;
					exit = EXIT_LEVEL.TASKOK;
				}
			} catch (ListeException e) {
				e.printStackTrace();
				exit = EXIT_LEVEL.ECHEC;
				e1 = e;
			} catch (CheckException e) { // Parties manquantes
				e.printStackTrace();
				exit = EXIT_LEVEL.ECHEC;
				e1 = e;
			} catch (CopyException e) {
				e.printStackTrace();
				// A copy failure after a successful reception becomes MELMEVAN before the restart
				// adjustment. Example: step 1, restart null and not a service gives MELMEVAN.
				exit = (step >= 1) ? EXIT_LEVEL.MELMEVAN : EXIT_LEVEL.ECHEC;
				exit = forceRestart(exit);
				e1 = e;
			} catch (OperationException e) {
				e.printStackTrace();
				exit = EXIT_LEVEL.ECHEC;
				exit = forceRestart(exit);
				e1 = e;
			} catch (Exception e) {
				// Unlike copy and operation errors, these keep the level without forceRestart.
				exit = (step >= 1) ? EXIT_LEVEL.MELMEVAN : EXIT_LEVEL.ECHEC;
				e1 = e;
				LogUpdate.error(lf, e.getMessage(), e);
			} finally {
				if (e1 != null) {
					// On failure every pending description is recorded with the error text, and
					// the registry is emptied.
					for (MailUpdateDescription mud : MailUpdateDescription.values()) {
						addUpdateInfo(mud, null, null, e1.getMessage(), exit);
					}
					MailUpdateDescription.clear();
					LogTool.markError(lf, "");
					if (step <= 1) {
						monitorTask.notifyTask(exit);
						c = monitorTask.waitEvent();
						// A refresh requested here skips registerLog, the reply and the final
						// notify.
						if (c == CALLBACK_UI.REFRESH) {
							continue;
						}
					}
				} else {
					if (c == CALLBACK_UI.REFRESH) {
						continue;
					}
					LogTool.markTrace(lf, "");
				}
				// Reached only when no refresh was requested above.
				registerLog(false);
			}

			try {
				// Send errors are only logged, so the UI is still notified.
				mailReply.send(exit);
			} catch (ExceptionMelmevan e) {
				e.printStackTrace();
				LogTool.error(lf, e);
			} catch (Exception e) {
				e.printStackTrace();
				LogUpdate.error(lf, "send reply :", e);
			}

			monitorTask.notifyTask(exit);
			c = monitorTask.waitEvent();
		}

		saveTable(skipNewMail);
		return exit;
	}

	/**
	 * Reads the local "maj" CSV from the mailbox directory and writes into it the lstcopy entries
	 * that pass filterSave. Unless skipNewMail is set, it also forwards the table to a
	 * high-priority copy function. Every exception is only printed.
	 */
	private void saveTable(boolean skipNewMail) {
		List<UpdateInfo> lstSave = new ArrayList<UpdateInfo>();
		try {
			boolean ignore = true;

			Directory dir = new Directory(getBalDir());
			CSVFile<UpdateInfo> csv = TableTool.readLocalCSV(dir, "maj", UpdateInfo.class, ignore);
			for (UpdateInfo upinfo : lstcopy) {
				if (upinfo.filterSave()) {
					lstSave.add(upinfo);
				}
			}
			TableTool.writeLocalCSV(csv, UpdateInfo.class, lstSave, UpdateInfo.entete);
			Table<?> tbcsv = new TableCVS<UpdateInfo>(csv);

			if (!skipNewMail) {
				String copyFnc = CopyTable.functionCopy_Cmd(CONFIG_INSERT_UPDATEMAIL_UPDATE_INSTALL,
						"MAIL_UPDATE", "", "U");
				UpdaterListManager.getInstance().getFonction(Priority.HIGH, copyFnc, tbcsv);
			}
		} catch (ExceptionMelmevan e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Maps an exit level to the recorded restart level. For TASKOK, a service with a pending
	 * MELMEVAN restart returns MELMEVAN. For the module-level values, a service without a restart
	 * fails with ECHEC, otherwise the restart level applies when one is set. For ECHEC, any
	 * restart level replaces it. Example: ECHEC with restart MODULE gives MODULE.
	 */
	public EXIT_LEVEL forceRestart(EXIT_LEVEL exit) {
		EXIT_LEVEL level = exit;
		switch (level) {
		case TASKOK:
			if (isService && restart == EXIT_LEVEL.MELMEVAN) {
				level = restart;
			}
			break;
		case MODULE:
		case LECTEUR:
		case MELMEVAN:
		case COMMUN:
			if (isService && restart == null) {
				level = EXIT_LEVEL.ECHEC;// fatal error
			} else if (restart != null) {
				level = restart;
			}
			break;
		case ECHEC:
			if (restart != null) {
				level = restart;
			}
			break;
		case CANCELED:
			break;
		}
		return level;
	}

	/**
	 * Parses the jar's restart string case-insensitively and keeps the value with the higher
	 * ordinal; an equal or lower level leaves restart unchanged.
	 */
	public void updateRestart(UpdaterJar jar) {
		String s = jar.getRestart();

		if (!StringUtils.isEmpty(s)) {
			EXIT_LEVEL level = EnumUtil.getEnumValue(EXIT_LEVEL.class, s.toUpperCase());
			if ((restart == null) || (restart.ordinal() < level.ordinal())) {
				// upgrade du niveau de restart
				restart = level;
			}
		}
	}

	/**
	 * @return the updateDistant
	 */
	public boolean isUpdateDistant() {
		return updateDistant;
	}

}
