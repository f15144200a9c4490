/*
 * Lays out a test installation in a TemporaryFolder. It writes modules.ini naming four modules,
 * and fills the update module's mail-box folder with updater.ini, a senders list and mail session
 * files. It also sets up an install folder and a data-server folder with its ini and one CSV. The
 * constructor then points the moduledir property at the root and registers the mail-box folder
 * with ConfigMailUpdate. send, subjects and body exchange mail through the given MailServer, while
 * zip and read handle files in ISO-8859-1.
 */
package melmevan.update;

import melmevan.log4j.adapter.Log4JManager;
import melmevan.update.mail.ConfigMailUpdate;

import com.mirilio.melmevan.mail.MailServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.rules.TemporaryFolder;

/**
 * Installation de test : &lt;root&gt;/modules.ini (modules update, melmevan, lecteur, ihm), la BAL du
 * module update (updater.ini vers le serveur de donnees, emetteurs.csv, sessions de mail vers
 * GreenMail), le dossier d'installation install/ et le serveur de donnees ds/.
 */
public class UpdateFixture {

	/**
	 * The recipient address of every mail built by send.
	 */
	public static final String BAL = "contact@mailhost.example";
	/**
	 * The only sender written into emetteurs.csv.
	 */
	public static final String ADMIN = "admin@localhost";

	/**
	 * The installation root, the update module folder, the install folder and the data-server
	 * folder.
	 */
	public final File root, bal, install, ds;
	public final MailServer mail;
	public final int dsPort;

	static {
		// Runs once when the class loads, before any fixture writes files.
		Log4JManager.getInstance().setFolder(new File(System.getProperty("java.io.tmpdir"), "update-test-log").getPath());
	}

	public UpdateFixture(TemporaryFolder tmp, MailServer mail, String distant) throws Exception {
		this.mail = mail;
		root = tmp.getRoot();
		bal = new File(root, "update");
		install = new File(root, "install");
		ds = new File(root, "ds");
		// The data-server port is picked free and written into both dataserver.ini and
		// updater.ini.
		dsPort = MailServer.freePort();
		// modules.ini points the update module at bal and the three other modules at folders under
		// install.
		MailServer.write(new File(root, "modules.ini"), "[common]", "[module1]", "name=update", "dir=" + bal, "[module2]",
				"name=melmevan", "dir=" + new File(install, "melmevan"), "[module3]", "name=lecteur", "dir=" + new File(install, "lecteur"),
				"[module4]", "name=ihm", "dir=" + new File(install, "ihm"));
		// Only the lecteur folder is created here.
		new File(install, "lecteur").mkdirs();
		// The first updater.ini targets the data server on 127.0.0.1.
		ini(distant, "127.0.0.1");
		MailServer.write(new File(bal, "emetteurs.csv"), ADMIN);
		mail.session(bal, "update", true);
		MailServer.write(new File(bal, "mailSession/smtp.template.properties"), "mail.transport.protocol=smtp",
				"mail.smtp.ssl.protocols=TLSv1.2");
		// The data server listens on dsPort with a 2000 timeout, with data under data/ and the
		// distribution under distrib/.
		MailServer.write(new File(ds, "dataserver.ini"), "[server]", "port=" + dsPort, "timeout=2000", "[data]", "folder=data",
				"distrib=distrib");
		MailServer.write(new File(ds, "data/CodeIK.csv"), "Code;Libelle", "IK1;Plaine", "IK2;Montagne");
		// Set once every file exists.
		System.setProperty("moduledir", root.getPath());
		ConfigMailUpdate.registerBalDir(bal.getPath());
	}

	/**
	 * updater.ini : serveur de donnees a l'adresse adress, lecteur joint par lui ou localement.
	 */
	public void ini(String distant, String adress) throws Exception {
		MailServer.write(new File(bal, "updater.ini"), "[task]", "delai=0", "delaiOnRestart=1s", "[client]", "adress=" + adress,
				"port=" + dsPort, "timeout=30000", "[mail]", "recv=update", "smtp=update", "[distrib]", "lecteurDistant=" + distant);
	}

	/**
	 * Zip des fichiers name, contenu, name, contenu...
	 */
	public static File zip(File f, String... nameContent) throws Exception {
		// Creates missing parent folders before the stream opens the file.
		f.getParentFile().mkdirs();
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
			// Arguments go in pairs: each even index is an entry name, and the next index holds
			// its content.
			for (int i = 0; i < nameContent.length; i += 2) {
				z.putNextEntry(new ZipEntry(nameContent[i]));
				z.write(nameContent[i + 1].getBytes("ISO-8859-1"));
				z.closeEntry();
			}
		}
		return f;
	}

	public void send(String from, String subject, File... attach) throws Exception {
		Properties p = new Properties();
		p.put("mail.smtp.host", "localhost");
		// Sends through the SMTP port of the given mail server on localhost.
		p.put("mail.smtp.port", String.valueOf(mail.smtp));
		MimeMessage m = new MimeMessage(Session.getInstance(p));
		m.setFrom(from);
		m.setRecipients(Message.RecipientType.TO, BAL);
		m.setSubject(subject);
		m.setSentDate(new Date());
		Multipart mp = new MimeMultipart();
		// Adds one attachment part per file.
		for (File f : attach) {
			MimeBodyPart bp = new MimeBodyPart();
			bp.attachFile(f);
			mp.addBodyPart(bp);
		}
		// With no file, a single text part "demande" keeps the multipart from being empty.
		if (attach.length == 0) {
			MimeBodyPart bp = new MimeBodyPart();
			bp.setText("demande");
			mp.addBodyPart(bp);
		}
		m.setContent(mp);
		Transport.send(m);
	}

	/**
	 * Sujets des mails recus par to.
	 */
	public String subjects(String to) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (MimeMessage m : mail.greenMail.getReceivedMessages()) {
			// A message counts when to appears anywhere in the text form of its recipient list;
			// subjects are returned one per line.
			if (Arrays.toString(m.getAllRecipients()).contains(to))
				sb.append(m.getSubject()).append('\n');
		}
		return sb.toString();
	}

	/**
	 * Texte des pieces du mail dont le sujet commence par subject.
	 */
	public String body(String subject) throws Exception {
		for (MimeMessage m : mail.greenMail.getReceivedMessages()) {
			// Only the first matching message is used, and messages with no subject are skipped.
			if (m.getSubject() != null && m.getSubject().startsWith(subject)) {
				StringBuilder sb = new StringBuilder();
				Multipart mp = (Multipart) m.getContent();
				for (int i = 0; i < mp.getCount(); i++)
					sb.append(new String(mp.getBodyPart(i).getInputStream().readAllBytes(), "ISO-8859-1"));
				return sb.toString();
			}
		}
		// When nothing matches, the result is an empty string.
		return "";
	}

	public static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "ISO-8859-1");
	}
}
