/*
 * JUnit tests of mail reception against the in-process GreenMail server. Each test gets a fresh
 * server on free ports and a temporary folder, delivers messages over SMTP, and writes session
 * property files through MailServer.session. It then reads through RecvMail over POP3 or IMAP,
 * checking which messages stay on the server and which files are written locally.
 */
package com.mirilio.melmevan.mail.recv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMailUtil;
import com.mirilio.melmevan.mail.MailServer;
import com.mirilio.melmevan.mail.TestHistone;
import com.mirilio.melmevan.mail.recv.RecvMail.MessageFile;
import com.mirilio.melmevan.mail.util.MessageFilter;
import com.mirilio.melmevan.mail.util.MessageHeader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.mail.Message;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RecvMailTest {

	@Rule
	public MailServer server = new MailServer();
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Sends each subject as a plain-text message to the test mailbox over the server's SMTP port,
	 * with body "corps " followed by the subject.
	 */
	void deliver(String... subjects) {
		for (String s : subjects)
			GreenMailUtil.sendTextEmail("contact@mailhost.example", "from@localhost", s, "corps " + s,
					server.greenMail.getSmtp().getServerSetup());
	}

	/**
	 * Builds a subject filter. Both filterSV overloads return "true" or "false" as text from
	 * filter(header); the Message overload first builds a header from the message.
	 */
	static MessageFilter subjectFilter(String pattern) {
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
		// The pattern is registered together with a second value, "UPD/9.*". With UPD/1, AUTRE and
		// UPD/9 delivered, the first test expects exactly one message to pass, so together they
		// reject two of the three subjects.
		filter.addFilterNameValue(MessageHeader.HEADER_ITEM.SUBJECT, pattern, "UPD/9.*");
		return filter;
	}

	@Test
	public void pop3FilteredWithDelete() throws Exception {
		deliver("UPD/1", "AUTRE", "UPD/9");
		RecvMail recv = new RecvMail("test").setFolders(true, "update");
		recv.setMailDir(server.session(tmp.getRoot(), "test", true).getPath());
		// The session was written with delete=true, and that value must come back through
		// readProperties for the deletion checked below to be expected.
		assertEquals("true", recv.readProperties().getProperties().getProperty("delete"));
		File folder = new File(tmp.getRoot(), "tmpmail");
		RecvMail.SessionReceiver receiver = recv.getNewSessionReceiver(folder.getPath(), true);
		List<MessageFile> lst = new ArrayList<MessageFile>();
		receiver.connect();
		receiver.recvMessage(lst, subjectFilter("UPD/.*"), true);
		receiver.close();
		assertEquals(1, lst.size());
		assertEquals(MessageFile.SOURCE.SERVEUR, lst.get(0).getSource());
		assertEquals("", lst.get(0).getExternDate());
		// le message recu est supprime de la BAL, les autres restent
		assertEquals(2, server.greenMail.getReceivedMessages().length);
		// fichiers deja la : un message mis de cote (.skip) n'est pas repris
		new File(lst.get(0).getFileName()).renameTo(new File(folder, "a.eml.skip"));
		// These two files are written straight into the temporary folder. Only b.eml, whose
		// subject matches UPD/.*, should be listed; c.eml fails the filter and a.eml.skip is
		// passed over.
		MailServer.write(new File(folder, "b.eml"), "Subject: UPD/2", "", "x");
		MailServer.write(new File(folder, "c.eml"), "Subject: AUTRE", "", "x");
		List<MessageFile> tmpLst = new ArrayList<MessageFile>();
		receiver.getTmpMessages(tmpLst, subjectFilter("UPD/.*"), MessageFile.TYPE.NSV);
		assertEquals(1, tmpLst.size());
		assertTrue(tmpLst.get(0).getFileName().endsWith("b.eml"));
		assertEquals(MessageFile.SOURCE.FICHIER_TMP, tmpLst.get(0).getSource());
	}

	@Test
	public void imapIntoFolderWithoutDelete() throws Exception {
		deliver("UPD/1", "UPD/2");
		RecvMail recv = new RecvMail("test").setFolders(true, "test");
		recv.setMailDir(server.session(tmp.getRoot(), "test", false).getPath());
		File out = new File(tmp.getRoot(), "out");
		// With delete=false, both messages are written under out and both remain in the mailbox.
		recv.recv(out.getPath() + File.separator, false, "imap");
		assertEquals(2, out.list().length);
		assertEquals(2, server.greenMail.getReceivedMessages().length);
	}

	/** TestHistone sans argument envoie son mail ; avec -p/-s/-b/-d il le recoit et l'efface. */
	@Test
	public void testHistone() throws Exception {
		File dir = server.session(tmp.getRoot(), "test", false);
		server.session(dir, "demofse", false);
		// A one-line file smtp/OT000050 is written in the run folder before the send run, and
		// exactly one message reaches the server after it.
		MailServer.write(new File(dir, "smtp/OT000050"), "UNH+1");
		// exec runs TestHistone in a separate JVM from dir, so its System.exit cannot end the
		// test. Its output ends with "exit=" and the exit code.
		String out = MailServer.exec(dir, TestHistone.class);
		assertTrue(out, out.endsWith("exit=0"));
		assertEquals(1, server.greenMail.getReceivedMessages().length);
		// The second run receives over IMAP with -d. One file lands in out/imap and the mailbox
		// ends empty.
		out = MailServer.exec(dir, TestHistone.class, "-p", "imap", "-s", "test", "-b", "test", "-d");
		assertTrue(out, out.endsWith("exit=0"));
		assertEquals(1, new File(dir, "out/imap").list().length);
		assertEquals(0, server.greenMail.getReceivedMessages().length);
	}
}
