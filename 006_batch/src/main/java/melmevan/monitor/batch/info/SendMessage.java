package melmevan.monitor.batch.info;

import com.mirilio.melmevan.mail.exception.MessageException;
import com.mirilio.melmevan.mail.send.SendMail;
import com.mirilio.melmevan.mail.send.SmtpMail;
import com.mirilio.melmevan.mail.util.MessageHeader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Envoi des mails du batch par la session mail configName de mailDir (mailSession/smtp.&lt;configName&gt;.properties),
 * une connexion pour tous les envois. Chaque mail envoye est garde dans mailFolder sous son nom.
 */
public class SendMessage {

	private final SendMail sendMail;
	private SendMail.SessionSender sender;

	public SendMessage(String mailDir, String configName) {
		sendMail = new SendMail(configName);
		sendMail.setMailDir(mailDir);
	}

	public void send(SmtpMail mail, String to, String mailFolder, String messageName) throws MessageException, IOException {
		if (sender == null) {
			sender = sendMail.getNewSessionSender();
			sender.connect();
		}
		File copy = new File(mailFolder, messageName);
		copy.getAbsoluteFile().getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(copy)) {
			sender.sendMessage(mail, out, new MessageHeader(false));
		} catch (MessageException e) {
			throw new MessageException("Envoi a " + to + " : " + e.getMessage());
		}
	}

	public void closeSession() {
		if (sender != null) {
			try {
				sender.close();
			} catch (MessageException e) {
				e.printStackTrace();
			}
			sender = null;
		}
	}
}
