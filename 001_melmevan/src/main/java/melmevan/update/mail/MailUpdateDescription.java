package melmevan.update.mail;

import melmevan.monitor.mail.IMessageID;
import melmevan.util.file.FileTool;

import com.mirilio.melmevan.mail.util.MailReader2.Attachment2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Une mise a jour (ou une demande de liste) rassemblee depuis ses mails, dans l'ordre d'arrivee.
 */
public class MailUpdateDescription {

	private static final Map<String, MailUpdateDescription> DESCRIPTIONS = new LinkedHashMap<String, MailUpdateDescription>();

	private final IMessageID id;
	private final String cmd;
	private final List<MessageDescr> lstMessageDescr = new ArrayList<MessageDescr>();
	private final List<String> pj = new ArrayList<String>();

	private MailUpdateDescription(IMessageID id, String cmd) {
		this.id = id;
		this.cmd = cmd;
	}

	private static String key(IMessageID id) {
		return id.getTrait() + ":" + id.getID();
	}

	/**
	 * La description de l'identifiant, creee a sa premiere partie.
	 */
	public static synchronized MailUpdateDescription factory(IMessageID id, String cmd) {
		return DESCRIPTIONS.computeIfAbsent(key(id), k -> new MailUpdateDescription(id, cmd));
	}

	public static synchronized Collection<MailUpdateDescription> values() {
		return new ArrayList<MailUpdateDescription>(DESCRIPTIONS.values());
	}

	public static synchronized void remove(MailUpdateDescription mud) {
		DESCRIPTIONS.remove(key(mud.id));
	}

	public static synchronized void clear() {
		DESCRIPTIONS.clear();
	}

	public String getSujetID() {
		return id.getID();
	}

	/**
	 * Commande d'une demande de liste, "" pour une mise a jour.
	 */
	public String getCmd() {
		return cmd;
	}

	/**
	 * Dossier des reponses : le traitement du message.
	 */
	public String getFolder() {
		return id.getTrait().toString();
	}

	/**
	 * Noms des pieces jointes enregistrees.
	 */
	public List<String> getPj() {
		return pj;
	}

	public List<MessageDescr> getLstMessageDescr() {
		return lstMessageDescr;
	}

	/**
	 * Un mail deja rassemble (relu apres un rafraichissement) n'est pas ajoute une seconde fois.
	 */
	public void addMessageDescr(MessageDescr md) {
		for (MessageDescr m : lstMessageDescr) {
			if (m.message.getFileName().equals(md.message.getFileName()))
				return;
		}
		lstMessageDescr.add(md);
	}

	public void add(Attachment2 attachment) {
		pj.add(attachment.getName());
	}

	/**
	 * Supprime les mails recus, traites (leur copie reste dans le dossier des reponses).
	 */
	public void supprMessages() {
		for (MessageDescr md : lstMessageDescr)
			FileTool.delete(md.message.getFileName());
	}
}
