package com.mirilio.melmevan.mail.recv;

import com.mirilio.melmevan.mail.exception.MessageException;
import com.mirilio.melmevan.mail.util.FileProperties;
import com.mirilio.melmevan.mail.util.MessageFilter;
import com.mirilio.melmevan.mail.util.MessageHeader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.MimeMessage;

/**
 * Reception des mails d'une BAL (POP3 ou IMAP) dans un dossier, un fichier MIME par message. La
 * session est lue dans &lt;mailDir&gt;/mailSession/&lt;protocole&gt;.&lt;nom&gt;.properties (pop3 par
 * defaut), dont mail.store.protocol, les cles mail.&lt;protocole&gt;.host/port/user, mail.password
 * et "delete".
 */
public class RecvMail {

	public static final String STORE_PROTOCOL = "mail.store.protocol";

	private final String sessionName;
	private String mailDir = ".";
	private String protocol = "pop3";
	private String folderName = "INBOX";
	private boolean inboxDefault = false;

	public RecvMail(String sessionName) {
		this.sessionName = sessionName;
	}

	/**
	 * Dossier de la BAL a lire ; avec inboxDefault, INBOX quand il n'existe pas (POP3 n'a que
	 * INBOX).
	 */
	public RecvMail setFolders(boolean inboxDefault, String folder) {
		this.inboxDefault = inboxDefault;
		this.folderName = folder;
		return this;
	}

	public void setMailDir(String dir) {
		this.mailDir = dir;
	}

	private FileProperties readFile() throws IOException {
		FileProperties fprop = new FileProperties(mailDir + "/mailSession/" + protocol + "." + sessionName + ".properties",
				STORE_PROTOCOL, false);
		if (fprop.getProtocol() == null) {
			fprop.getProperties().setProperty(STORE_PROTOCOL, protocol);
		}
		return fprop;
	}

	public FileProperties readProperties() throws MessageException {
		try {
			return readFile();
		} catch (IOException e) {
			throw new MessageException("Erreur lecture config. BAL : " + protocol + "." + sessionName);
		}
	}

	public SessionReceiver getNewSessionReceiver(String tmpFolder, boolean delete) throws IOException {
		return new SessionReceiver(tmpFolder, delete);
	}

	/**
	 * Recoit tous les messages du dossier dans outFolder.
	 */
	public void recv(String outFolder, boolean delete, String proto) throws MessagingException, IOException {
		protocol = proto;
		SessionReceiver receiver = getNewSessionReceiver(outFolder, delete);
		try {
			receiver.connect();
			List<MessageFile> lst = new ArrayList<MessageFile>();
			receiver.recvMessage(lst, null, delete);
			for (MessageFile mf : lst) {
				System.out.println(mf.getFileName());
			}
		} catch (MessageException e) {
			throw new MessagingException(e.getMessage(), e);
		} finally {
			try {
				receiver.close();
			} catch (MessageException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Une connexion a la BAL. Avec delete, le dossier est ouvert en ecriture et les messages
	 * marques effaces sont supprimes a sa fermeture.
	 */
	public class SessionReceiver {
		final File tmpFolder;
		final boolean delete;
		final Session session;
		final FileProperties fprop;
		Store store;

		SessionReceiver(String tmpFolder, boolean delete) throws IOException {
			this.tmpFolder = new File(tmpFolder);
			this.delete = delete;
			fprop = readFile();
			session = Session.getInstance(fprop.getProperties());
			session.setDebug(Boolean.parseBoolean(fprop.getPropertyValue("debug")));
		}

		public void connect() throws MessageException {
			try {
				store = session.getStore(fprop.getProtocol());
				// host, port and user come from mail.<protocol>.host/port/user
				store.connect(null, null, fprop.getProperties().getProperty("mail.password"));
			} catch (MessagingException e) {
				throw new MessageException(e);
			}
		}

		/**
		 * Ecrit dans le dossier temporaire les messages que filter accepte (tous sans filtre) et les
		 * ajoute a lst ; avec delete, ils sont effaces de la BAL.
		 */
		public void recvMessage(List<MessageFile> lst, MessageFilter filter, boolean delete) throws MessageException {
			Folder folder = null;
			try {
				folder = store.getFolder(folderName);
				if (inboxDefault && !folder.exists()) {
					folder = store.getFolder("INBOX");
				}
				folder.open(this.delete ? Folder.READ_WRITE : Folder.READ_ONLY);
				tmpFolder.mkdirs();
				String stamp = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
				int n = 0;
				for (Message m : folder.getMessages()) {
					if (filter != null && !Boolean.parseBoolean(filter.filterSV(m))) {
						continue;
					}
					File f;
					do {
						f = new File(tmpFolder, "mail_" + stamp + "_" + (++n) + MessageFile.TYPE.NSV.getExtension());
					} while (f.exists());
					try (OutputStream out = new FileOutputStream(f)) {
						m.writeTo(out);
					}
					lst.add(new MessageFile(f.getPath(), MessageFile.SOURCE.SERVEUR));
					if (delete && this.delete) {
						m.setFlag(Flags.Flag.DELETED, true);
					}
				}
			} catch (MessagingException e) {
				throw new MessageException(e);
			} catch (IOException e) {
				throw new MessageException(e);
			} finally {
				try {
					if (folder != null && folder.isOpen()) {
						folder.close(this.delete);
					}
				} catch (MessagingException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Ajoute a lst, par ordre de nom, les fichiers du type donne deja presents dans le dossier
		 * temporaire que filter accepte. Un fichier illisible est ajoute tel quel : l'appelant le
		 * met de cote.
		 */
		public void getTmpMessages(List<MessageFile> lst, MessageFilter filter, MessageFile.TYPE type) throws MessageException {
			File[] files = tmpFolder.listFiles((dir, name) -> name.endsWith(type.getExtension()));
			if (files == null) {
				throw new MessageException("Dossier absent : " + tmpFolder);
			}
			Arrays.sort(files);
			for (File f : files) {
				boolean keep = true;
				if (filter != null) {
					MessageHeader header = new MessageHeader(true);
					try (InputStream in = new FileInputStream(f)) {
						header.addMessage(new MimeMessage(null, in));
						keep = Boolean.parseBoolean(filter.filterSV(header));
					} catch (IOException | MessagingException e) {
						e.printStackTrace();
					}
				}
				if (keep) {
					lst.add(new MessageFile(f.getPath(), MessageFile.SOURCE.FICHIER_TMP));
				}
			}
		}

		public void close() throws MessageException {
			try {
				if (store != null) {
					store.close();
				}
			} catch (MessagingException e) {
				throw new MessageException(e);
			}
		}
	}

	/**
	 * Un message recu, sous forme de fichier.
	 */
	public static class MessageFile {

		/**
		 * FICHIER_TMP : deja dans le dossier temporaire avant la reception ; SERVEUR : recu de la BAL.
		 */
		public enum SOURCE {
			FICHIER_TMP, SERVEUR
		}

		/**
		 * NSV : message a traiter (.eml) ; un fichier mis de cote (.eml.skip) n'en est pas.
		 */
		public enum TYPE {
			NSV(".eml");

			private final String extension;

			TYPE(String extension) {
				this.extension = extension;
			}

			public String getExtension() {
				return extension;
			}
		}

		private final String fileName;
		private final SOURCE source;
		private String externDate = "";

		public MessageFile(String fileName, SOURCE source) {
			this.fileName = fileName;
			this.source = source;
		}

		public String getFileName() {
			return fileName;
		}

		public SOURCE getSource() {
			return source;
		}

		public String getExternDate() {
			return externDate;
		}

		public void setExternDate(String externDate) {
			this.externDate = externDate;
		}
	}
}
