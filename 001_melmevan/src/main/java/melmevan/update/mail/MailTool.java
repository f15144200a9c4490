package melmevan.update.mail;

import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.ParameterException;
import melmevan.monitor.mail.ListeCtrl;
import melmevan.monitor.mail.UpdateCtrl;
import melmevan.service.ServiceManager;
import melmevan.update.configuration.IMailUpdateManager;
import melmevan.update.configuration.MUIManager;
import melmevan.util.ByteArray;

import com.mirilio.melmevan.mail.exception.MessageException;
import com.mirilio.melmevan.mail.send.SendMail;
import com.mirilio.melmevan.mail.send.SmtpMail;
import com.mirilio.melmevan.mail.send.SmtpMime;
import com.mirilio.melmevan.mail.send.SmtpMimeVirtualFile;
import com.mirilio.melmevan.mail.util.MessageHeader;
import com.mirilio.melmevan.mail.util.MessageHeader.HEADER_ITEM;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.MessagingException;

/**
 * Dossiers, noms de fichiers et reponses du module de mise a jour par mail. Sous le dossier de la
 * BAL (ConfigMailUpdate) : tmp (mails recus a traiter), updates/&lt;id&gt; (pieces jointes des mises a
 * jour), reply/&lt;traitement&gt; (mails recus, resultats et reponses envoyees), reply/log (copies des
 * logs).
 */
public class MailTool {

	private static final String DATE_FORMAT = "yyyyMMddHHmmss";
	private static final Pattern ADRESSE = Pattern.compile(".*<([^>]*)>.*");

	/**
	 * Adresse seule d'un expediteur ("Nom &lt;adresse&gt;").
	 */
	public static String parseFrom(String from) {
		if (from == null)
			return "";
		Matcher m = ADRESSE.matcher(from);
		return (m.matches() ? m.group(1) : from).trim();
	}

	public static String formatDate(Date d) {
		return d == null ? "" : new SimpleDateFormat(DATE_FORMAT).format(d);
	}

	/**
	 * @return null pour une date vide
	 */
	public static Date parseDate(String s) throws ExceptionMelmevan {
		if (s == null || s.isEmpty())
			return null;
		try {
			return new SimpleDateFormat(DATE_FORMAT).parse(s);
		} catch (ParseException e) {
			throw new ParameterException("Date incorrecte : " + s, e, 0);
		}
	}

	public static String getFolderReply(String trait) {
		File f = new File(ConfigMailUpdate.getBalDir(), "reply");
		if (trait != null)
			f = new File(f, trait);
		f.mkdirs();
		return f.getPath();
	}

	public static String getFolderUpdates() {
		IMailUpdateManager mui = ServiceManager.getInstance().get(IMailUpdateManager.class);
		return (mui == null ? MUIManager.getInstance() : mui).getFolderUpdates();
	}

	public static String getFolderTmpMessages() {
		return new File(ConfigMailUpdate.getBalDir(), "tmp").getPath();
	}

	/**
	 * Sujets des mails a recevoir : mises a jour et demandes de liste.
	 */
	public static String filterSubject() {
		return "(" + UpdateCtrl.getUpdatePattern() + ")|(" + ListeCtrl.getPattern() + ")";
	}

	public static File makeIDFolder(String folder, String id) {
		File f = new File(folder, id);
		f.mkdirs();
		return f;
	}

	public static String nomFichierMessageRecv(String idPart, String from, String date) {
		return date + "_" + safe(idPart) + "_" + safe(from) + ".eml";
	}

	/**
	 * Nom de fichier d'une piece jointe, sans chemin ; "" sans nom.
	 */
	public static String getRecvAttachmentName(String name) {
		if (name == null)
			return "";
		return safe(new File(name.replace('\\', '/')).getName());
	}

	private static String safe(String s) {
		return s.replaceAll("[\\\\/:*?\"<>|\\s]", "_");
	}

	public static void sendMail(String id, MessageHeader header, String balDir, String folder, List<String> files)
			throws ExceptionMelmevan, IOException, MessageException {
		sendMail(id, header, balDir, folder, null, Collections.<ByteArray>emptyList(), files);
	}

	/**
	 * Envoie la reponse decrite par header (To, Subject, In-Reply-To) par la session smtp du module ;
	 * le mail envoye est garde dans folder.
	 * 
	 * @param lines texte du message, une piece message.txt (null : sans)
	 * @param body une piece texte par element
	 * @param files fichiers joints
	 */
	public static void sendMail(String id, MessageHeader header, String balDir, String folder, ArrayList<ByteArray> lines,
			List<ByteArray> body, List<String> files) throws ExceptionMelmevan, IOException, MessageException {
		List<SmtpMime> lst = new ArrayList<SmtpMime>();
		if (lines != null) {
			ByteArray text = new ByteArray();
			for (ByteArray l : lines)
				text.append(l).append("\r\n");
			lst.add(new SmtpMimeVirtualFile("text/plain", "message", "message.txt", text.getBytes()));
		}
		int n = 0;
		for (ByteArray b : body)
			lst.add(new SmtpMimeVirtualFile("text/plain", "reponse", safe(id) + "_" + (++n) + ".txt", b.getBytes()));
		for (String f : files) {
			String name = new File(f).getName();
			lst.add(new SmtpMime("application/octet-stream", name, f, name));
		}
		SmtpMail mail = new SmtpMail(header.getItemMessage(HEADER_ITEM.TO), header.getItemMessage(HEADER_ITEM.SUBJECT), lst);
		mail.setInReplyTo(header.getItemMessage(HEADER_ITEM.IN_REPLY_TO));
		SendMail sm = new SendMail(((MUIManager) MUIManager.getInstance()).getSmtpConfigFile());
		sm.setMailDir(balDir);
		File sent = new File(folder, formatDate(new Date()) + "_" + safe(id) + "_reponse.eml");
		try (OutputStream out = new FileOutputStream(sent)) {
			sm.send(Collections.singletonList(mail), out);
		} catch (MessagingException e) {
			throw new MessageException(e);
		}
	}
}
