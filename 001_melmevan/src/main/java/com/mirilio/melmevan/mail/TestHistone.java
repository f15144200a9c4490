/*
 * A command-line harness for the mail classes. With no arguments, main runs one send test and
 * exits; otherwise it reads flags into a protocol, a session name, a folder name and a delete
 * switch, and passes them to testInbox for a receive run. Receive runs write into an out directory
 * named after the protocol. The send helpers each build SmtpMail objects, each with its own list
 * of SmtpMime attachments, and hand the whole list to one SendMail.send call.
 */
package com.mirilio.melmevan.mail;

import com.mirilio.melmevan.mail.recv.RecvMail;
import com.mirilio.melmevan.mail.send.SendMail;
import com.mirilio.melmevan.mail.send.SmtpMail;
import com.mirilio.melmevan.mail.send.SmtpMime;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.MessagingException;
import javax.mail.internet.AddressException;

public class TestHistone {

    /**
     * Flags may come in any order. -p, -s and -b each consume the next argument as their value, -d
     * takes none, and unrecognised arguments are passed over. Example: "-p pop3 -d" leaves session
     * and inbox at test and sets delete to true.
     */
    public static void main(String[] args) throws java.io.IOException, AddressException, MessagingException {
        // With no arguments only the send test runs, and System.exit stops main before the receive
        // defaults are used.
        if (args.length == 0) {
            test0();
            System.exit(0);
        }
        String proto = "imap";
        String session = "test";
        String inbox = "test";
        boolean delete = false;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-p")) {
                proto = args[++i];
            } else if (args[i].equals("-s")) {
                session = args[++i];
            } else if (args[i].equals("-b")) {
                inbox = args[++i];
            } else if (args[i].equals("-d")) {
                delete = true;
            }
        }
        testInbox(proto, session, inbox, delete);
    }

    /**
     * Builds a RecvMail for the session and folder, then receives into out/<proto>. mkdirs also
     * creates out and does nothing if the folder exists. The delete flag goes straight through to
     * recv.
     */
    public static void testInbox(String proto, String session, String inbox, boolean delete) throws MessagingException,
            IOException {

        RecvMail recv = new RecvMail(session).setFolders(true, inbox);
        File folderOut = new File("out", proto);
        folderOut.mkdirs();
        // A trailing separator is appended to the path passed to recv.
        recv.recv(folderOut.getPath() + File.separator, delete, proto);
    }

    private static void testSieve() {
        // Group 1 captures the eight digits that follow five zeros after the prefix. For the
        // sample string, group 1 is 09930068.
        String filter = "CFGTEST/[0]{5}([0-9]{8}).*";
        String s = "CFGTEST/0000009930068220190726175504";
        // matches requires the whole string to fit. find then succeeds once from the start because
        // .* takes the rest, and groupCount is 1, so indices 0 and 1 are printed.
        if (s.matches(filter)) {
            Pattern p = Pattern.compile(filter);
            Matcher m = p.matcher(s);
            while (m.find()) {
                int n = m.groupCount();
                for (int i = 0; i <= n; i++) {
                    System.out.println(i + ":" + m.group(i));
                }
            }
        } else
            return;
    }

    private static void testGroupeHdac() throws MessagingException, IOException {

        // Receives over pop3 from INBOX without deleting.
        testInbox("pop3", "test", "INBOX", false);
    }

    private static void testSendScor() throws MessagingException, IOException {
        SendMail sendmail = new SendMail("testcnda");

        List<SmtpMail> listMail = new ArrayList<SmtpMail>();

        List<SmtpMime> listAttach1 = new ArrayList<SmtpMime>();

        // Each SmtpMime takes a content type string, a second string and a relative file path
        // under ./smtp.
        listAttach1.add(new SmtpMime("Application/EDI-consent", "SERVICE/REJET_SMTP", "./smtp/fse.b2.1.txt"));
        // Each SmtpMail takes a recipient address, a second string and its attachment list.
        listMail.add(new SmtpMail("contact@mailhost.example", "SO/473700201/2019102815304211337/1030", listAttach1));
        sendmail.send(listMail);
    }

    private static void testSendHistone() throws MessagingException, IOException {
        SendMail sendmail = new SendMail("test0");

        List<SmtpMail> listMail = new ArrayList<SmtpMail>();

        // Each message gets its own attachment list, so the two SmtpMail objects share no
        // attachments.
        List<SmtpMime> listAttach1 = new ArrayList<SmtpMime>();
        listAttach1.add(new SmtpMime("Application/EDI-consent", "FSE/B2", "./smtp/fse.b2.1.txt"));

        List<SmtpMime> listAttach2 = new ArrayList<SmtpMime>();
        listAttach2.add(new SmtpMime("Application/EDI-consent", "DRE/DR", "./smtp/dre.dr.1.txt"));
        listMail.add(new SmtpMail("test0@mailhost.example", "TEST FSE/B2", listAttach1));
        listMail.add(new SmtpMail("test0@mailhost.example", "TEST DRE/DR", listAttach2));

        // Both messages go out through a single send call.
        sendmail.send(listMail);
    }

    private static void testSendResopharmaHistone() throws IOException, MessagingException {

        List<SmtpMail> listMail = new ArrayList<>();
        SendMail sendmail = new SendMail("demofse");

        List<SmtpMime> listAttach1 = new ArrayList<>();
        listAttach1.add(new SmtpMime("Application/EDI-consent", "TEST", "./smtp/OT000050"));

        // The second SmtpMail argument is an empty string here.
        listMail.add(new SmtpMail("contact@mailhost.example", "", listAttach1));
        sendmail.send(listMail);

    }

    /**
     * The only code path reached when main gets no arguments.
     */
    private static void test0() throws MessagingException, IOException {

        testSendResopharmaHistone();

    }

}
