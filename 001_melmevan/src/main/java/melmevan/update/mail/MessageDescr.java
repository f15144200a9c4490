package melmevan.update.mail;

import com.mirilio.melmevan.mail.recv.RecvMail.MessageFile;
import com.mirilio.melmevan.mail.util.MessageHeader;

/**
 * Un mail recu d'une mise a jour : le fichier recu, son entete et sa copie dans le dossier des
 * reponses.
 */
public class MessageDescr {

	final MessageFile message;
	final MessageHeader header;
	private String fichier = "";

	public MessageDescr(MessageFile message, MessageHeader header) {
		this.message = message;
		this.header = header;
	}

	public String getFichier() {
		return fichier;
	}

	public void setFichier(String fichier) {
		this.fichier = fichier;
	}
}
