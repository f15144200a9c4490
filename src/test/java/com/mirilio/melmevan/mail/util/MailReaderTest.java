/*
 * JUnit tests of reading saved .eml files with MailReader, and with MailReaderByteArray through
 * the MailReader2 type, with no server involved. Messages are built with SmtpMail or JavaMail
 * classes, written to temporary files by save, and read back. The tests pin which header each
 * reader reports when a message/rfc822 part is embedded, either as a plain forward or inside a
 * non-delivery report, and which parts count as attachments.
 */
package com.mirilio.melmevan.mail.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mirilio.melmevan.mail.send.SmtpMail;
import com.mirilio.melmevan.mail.send.SmtpMime;

import melmevan.update.mail.MailReaderByteArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MailReaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * One session with empty properties serves every test. It is only used to build and write
	 * messages, never to connect.
	 */
	static final Session SESSION = Session.getInstance(new Properties());

	File save(Message m) throws Exception {
		File f = tmp.newFile();
		try (OutputStream out = new FileOutputStream(f)) {
			// saveChanges runs before writeTo so that headers such as Content-Type are updated
			// from the content before the bytes are written.
			m.saveChanges();
			m.writeTo(out);
		}
		return f;
	}

	/** Un mail de deux pieces base64. */
	File twoParts() throws Exception {
		File a = tmp.newFile(), b = tmp.newFile();
		Files.write(a.toPath(), "FSE 1".getBytes());
		// Bytes 0, 1, 2 and 0xFF are not text, so the second attachment checks that binary content
		// survives the round trip byte for byte.
		Files.write(b.toPath(), new byte[] { 0, 1, 2, (byte) 0xFF });
		return save(new SmtpMail("to@localhost", "UPD/1", Arrays.asList(
				new SmtpMime("Application/EDI-consent", "FSE/B2", a.getPath(), "a.txt"),
				new SmtpMime("Application/EDI-consent", "DRE/DR", b.getPath(), "b.bin"))).GetMail("from@localhost", SESSION));
	}

	@Test
	public void readFileKeepsEveryAttachment() throws Exception {
		MailReader reader = new MailReader();
		reader.readFile(twoParts().getPath());
		assertEquals("UPD/1", reader.getMessageHeader().getItemMessage(MessageHeader.HEADER_ITEM.SUBJECT));
		assertEquals("from@localhost", reader.getMessageHeader().getItemMessage(MessageHeader.HEADER_ITEM.FROM));
		assertEquals(2, reader.getListAttachments().size());
		MailReader.Attachment a = reader.getListAttachments().get(0);
		// Only the first getAttachmentSize bytes of getPart are turned into text; here those are
		// the 5 bytes of "FSE 1".
		assertEquals("FSE 1", new String(a.getPart(), 0, a.getAttachmentSize()));
		File saved = new File(tmp.getRoot(), "b.bin");
		reader.getListAttachments().get(1).saveAttachment(saved.getPath());
		assertTrue(Arrays.equals(new byte[] { 0, 1, 2, (byte) 0xFF }, Files.readAllBytes(saved.toPath())));
	}

	@Test
	public void readFile2ListsAttachments() throws Exception {
		MailReader2 reader = new MailReaderByteArray();
		reader.readFile(twoParts().getPath());
		assertEquals(2, reader.getListAttachments().size());
		assertEquals("a.txt", reader.getListAttachments().get(0).getName());
		// The size is 4, matching the four bytes written, whatever encoding the saved file used.
		assertEquals(4, reader.getListAttachments().get(1).getAttachmentSize());
	}

	@Test
	public void nonDeliveryReportTakesOriginalHeader() throws Exception {
		MimeMessage orig = new MimeMessage(SESSION);
		orig.setFrom(new InternetAddress("orig@localhost"));
		orig.setRecipients(Message.RecipientType.TO, "lost@nowhere.example");
		orig.setSubject("UPD/2");
		orig.setText("x");
		orig.saveChanges();
		// The report's first part is a text described as "Notification", and its second part is
		// the original message as message/rfc822.
		MimeBodyPart notif = new MimeBodyPart();
		notif.setText("Delivery failed");
		notif.setDescription("Notification");
		MimeBodyPart rfc822 = new MimeBodyPart();
		rfc822.setContent(orig, "message/rfc822");
		MimeMessage anr = new MimeMessage(SESSION);
		anr.setFrom(new InternetAddress("mailer-daemon@localhost"));
		anr.setSubject("Undelivered");
		anr.setContent(new MimeMultipart(notif, rfc822));
		File f = save(anr);
		MailReader2 reader2 = new MailReaderByteArray();
		reader2.readFile(f.getPath());
		// MailReaderByteArray lists no attachment and reports the From of the embedded original
		// rather than mailer-daemon.
		assertEquals(0, reader2.getListAttachments().size());
		assertEquals("orig@localhost", reader2.getMessageHeader().getItemMessage(MessageHeader.HEADER_ITEM.FROM));
		MailReader reader = new MailReader();
		reader.readFile(f.getPath());
		MessageHeader h = reader.getMessageHeader();
		// MailReader also reports the original subject UPD/2 instead of "Undelivered" and sets the
		// content description to "undelivered". Neither part counts as an attachment.
		assertEquals("UPD/2", h.getItemMessage(MessageHeader.HEADER_ITEM.SUBJECT));
		assertEquals("undelivered", h.getItemMessage(MessageHeader.HEADER_ITEM.CONTENT_DESC));
		assertEquals(0, reader.getListAttachments().size());
	}

	/** Un mail transfere garde son entete ; un rapport de non-remise suivi d'une autre piece garde celui du message d'origine. */
	@Test
	public void embeddedMessageOnlyInNotification() throws Exception {
		MimeMessage orig = new MimeMessage(SESSION);
		orig.setFrom(new InternetAddress("orig@localhost"));
		orig.setSubject("UPD/2");
		orig.setText("x");
		orig.saveChanges();
		MimeBodyPart rfc822 = new MimeBodyPart();
		rfc822.setContent(orig, "message/rfc822");
		// A plain forward has a single message/rfc822 part with no notification before it, so both
		// readers keep the outer header: FWD and fwd@localhost.
		MimeMessage fwd = new MimeMessage(SESSION);
		fwd.setFrom(new InternetAddress("fwd@localhost"));
		fwd.setSubject("FWD");
		fwd.setContent(new MimeMultipart(rfc822));
		File f = save(fwd);
		MailReader reader = new MailReader();
		reader.readFile(f.getPath());
		assertEquals("FWD", reader.getMessageHeader().getItemMessage(MessageHeader.HEADER_ITEM.SUBJECT));
		MailReader2 reader2 = new MailReaderByteArray();
		reader2.readFile(f.getPath());
		assertEquals("fwd@localhost", reader2.getMessageHeader().getItemMessage(MessageHeader.HEADER_ITEM.FROM));

		// The same embedded part now follows a "Notification" part and is followed by a plain text
		// part "fin". Both readers still take the original header, so the trailing part does not
		// prevent the report case.
		MimeBodyPart notif = new MimeBodyPart();
		notif.setText("Delivery failed");
		notif.setDescription("Notification");
		MimeBodyPart trailer = new MimeBodyPart();
		trailer.setText("fin");
		MimeMessage anr = new MimeMessage(SESSION);
		anr.setFrom(new InternetAddress("mailer-daemon@localhost"));
		// This report has no subject of its own, so the UPD/2 checked below can only come from the
		// embedded message.
		anr.setContent(new MimeMultipart(notif, rfc822, trailer));
		f = save(anr);
		reader = new MailReader();
		reader.readFile(f.getPath());
		assertEquals("UPD/2", reader.getMessageHeader().getItemMessage(MessageHeader.HEADER_ITEM.SUBJECT));
		reader2 = new MailReaderByteArray();
		reader2.readFile(f.getPath());
		assertEquals("orig@localhost", reader2.getMessageHeader().getItemMessage(MessageHeader.HEADER_ITEM.FROM));
	}
}
