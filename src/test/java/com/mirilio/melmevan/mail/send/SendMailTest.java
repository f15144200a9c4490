/*
 * JUnit tests of sending mail through SendMail to the local GreenMail server. setUp writes test
 * session files into a fresh folder and copies the SMTP template from run/mailSession, a path
 * relative to the working directory. One test sends two messages and inspects attachments,
 * descriptions and DSN options. The other sends a message, keeps its raw copy, reads it back with
 * MailReader and forwards it as a message/rfc822 part.
 */
package com.mirilio.melmevan.mail.send;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mirilio.melmevan.mail.MailServer;
import com.mirilio.melmevan.mail.util.MailReader;
import com.mirilio.melmevan.mail.util.MessageHeader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.mail.smtp.SMTPMessage;

public class SendMailTest {

	@Rule
	public MailServer server = new MailServer();
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	File dir;
	SendMail sendMail;

	@Before
	public void setUp() throws Exception {
		dir = server.session(tmp.newFolder(), "test", false);
		// Without this copied template, the ssl.protocols value checked in forwardReceivedMail
		// would have no source, and the copy fails if the test runs from another folder.
		Files.copy(Paths.get("run/mailSession/smtp.template.properties"),
				new File(dir, "mailSession/smtp.template.properties").toPath());
		sendMail = new SendMail("test");
		sendMail.setMailDir(dir.getPath());
	}

	/**
	 * Builds a mail to the test mailbox with two Application/EDI-consent attachments. The first is
	 * "fse b2", described as FSE/B2 and named fse.txt; the second is "dre", described as DRE/DR
	 * and given no file name.
	 */
	SmtpMail mail(String subject) throws Exception {
		List<SmtpMime> attach = new ArrayList<SmtpMime>();
		attach.add(new SmtpMime("Application/EDI-consent", "FSE/B2", MailServer.write(tmp.newFile(), "fse b2").getPath(), "fse.txt"));
		attach.add(new SmtpMime("Application/EDI-consent", "DRE/DR", MailServer.write(tmp.newFile(), "dre").getPath()));
		return new SmtpMail("contact@mailhost.example", subject, attach);
	}

	/**
	 * Reads a part's decoded content and trims it, so any trailing whitespace is ignored in the
	 * comparisons.
	 */
	static String text(MimeBodyPart part) throws Exception {
		try (InputStream in = part.getInputStream()) {
			return new String(in.readAllBytes()).trim();
		}
	}

	@Test
	public void sendWithAttachmentsAndDsn() throws Exception {
		List<MessageHeader> headers = new ArrayList<MessageHeader>();
		// send and send2 each deliver one message. send2 also fills the headers list, whose first
		// entry must carry the DRE/DR subject.
		sendMail.send(Arrays.asList(mail("FSE/B2")));
		sendMail.send2(Arrays.asList(mail("DRE/DR")), null, headers);
		// Waits up to 5000 ms for both messages before reading index 0, which the assertions
		// expect to be the FSE/B2 mail.
		assertTrue(server.greenMail.waitForIncomingEmail(5000, 2));
		MimeMessage m = server.greenMail.getReceivedMessages()[0];
		assertEquals("FSE/B2", m.getSubject());
		// The sender is test@localhost because session wrote mail.smtp.from as name@localhost,
		// with name "test".
		assertEquals("test@localhost", m.getFrom()[0].toString());
		MimeMultipart mp = (MimeMultipart) m.getContent();
		assertEquals(2, mp.getCount());
		MimeBodyPart p0 = (MimeBodyPart) mp.getBodyPart(0);
		assertEquals("FSE/B2", p0.getDescription());
		assertEquals("fse.txt", p0.getFileName());
		assertEquals("fse b2", text(p0));
		assertEquals("dre", text((MimeBodyPart) mp.getBodyPart(1)));
		assertEquals("DRE/DR", headers.get(0).getItemMessage(MessageHeader.HEADER_ITEM.SUBJECT));
		// options DSN du message construit
		SMTPMessage sm = (SMTPMessage) mail("x").GetMail("a@localhost", Session.getInstance(new Properties()));
		assertEquals(SMTPMessage.RETURN_FULL, sm.getReturnOption());
		assertEquals(SMTPMessage.NOTIFY_FAILURE, sm.getNotifyOptions());
	}

	@Test
	public void forwardReceivedMail() throws Exception {
		SendMail.SessionSender sender = sendMail.getNewSessionSender();
		// ssl.protocols absent de la BAL : repris du modele
		assertEquals("TLSv1.2", sender.getSessionProperties().getPropertyValue("ssl.protocols"));
		// One connection serves both the send and the forward, and it is closed only after the
		// forward.
		sender.connect();
		ByteArrayOutputStream copy = new ByteArrayOutputStream();
		// sendMessage also writes the sent message into copy. Those bytes, saved as orig.eml, are
		// what MailReader reads back before forwarding.
		sender.sendMessage(mail("ORIG"), copy, new MessageHeader(false));
		File saved = tmp.newFile("orig.eml");
		Files.write(saved.toPath(), copy.toByteArray());
		MailReader reader = new MailReader();
		reader.readFile(saved.getPath());
		MessageHeader header = new MessageHeader(false);
		sender.forward(new SmtpMail("contact@mailhost.example", "FWD", new ArrayList<SmtpMime>()), reader, "doc",
				new FileOutputStream(tmp.newFile()), header);
		sender.close();
		// Two messages arrive: the original at index 0 and the forward at index 1.
		assertTrue(server.greenMail.waitForIncomingEmail(5000, 2));
		MimeMessage fwd = server.greenMail.getReceivedMessages()[1];
		assertEquals("FWD", fwd.getSubject());
		assertEquals("test@localhost", fwd.getFrom()[0].toString());
		MimeBodyPart part = (MimeBodyPart) ((MimeMultipart) fwd.getContent()).getBodyPart(0);
		// The forward's first part must be the original wrapped as message/rfc822, still holding
		// subject ORIG and its first attachment's text.
		assertTrue(part.isMimeType("message/rfc822"));
		MimeMessage inner = (MimeMessage) part.getContent();
		assertEquals("ORIG", inner.getSubject());
		assertEquals("fse b2", text((MimeBodyPart) ((MimeMultipart) inner.getContent()).getBodyPart(0)));
		assertEquals("FWD", header.getItemMessage(MessageHeader.HEADER_ITEM.SUBJECT));
	}
}
