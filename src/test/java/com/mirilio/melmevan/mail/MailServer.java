package com.mirilio.melmevan.mail;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.rules.ExternalResource;

/**
 * Serveur de mail des tests : GreenMail sur la boucle locale (SMTP, POP3, IMAP sur des ports libres),
 * BAL contact@mailhost.example (utilisateur contact, mot de passe contact).
 */
public class MailServer extends ExternalResource {

	public GreenMail greenMail;
	public int smtp, pop3, imap;

	@Override
	protected void before() throws IOException {
		smtp = freePort();
		pop3 = freePort();
		imap = freePort();
		greenMail = new GreenMail(new ServerSetup[] { new ServerSetup(smtp, "localhost", "smtp"),
				new ServerSetup(pop3, "localhost", "pop3"), new ServerSetup(imap, "localhost", "imap") });
		greenMail.start();
		greenMail.setUser("contact@mailhost.example", "contact", "contact");
	}

	@Override
	protected void after() {
		greenMail.stop();
	}

	public static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/**
	 * Les sessions &lt;dir&gt;/mailSession/smtp|pop3|imap.&lt;name&gt;.properties vers ce serveur.
	 */
	public File session(File dir, String name, boolean delete) throws IOException {
		File ms = new File(dir, "mailSession");
		ms.mkdirs();
		write(new File(ms, "smtp." + name + ".properties"), "mail.transport.protocol=smtp", "mail.smtp.host=localhost",
				"mail.smtp.port=" + smtp, "mail.smtp.from=" + name + "@localhost");
		for (String p : new String[] { "pop3", "imap" }) {
			write(new File(ms, p + "." + name + ".properties"), "mail.store.protocol=" + p, "mail." + p + ".host=localhost",
					"mail." + p + ".port=" + (p.equals("pop3") ? pop3 : imap), "mail." + p + ".user=contact",
					"mail.password=contact", "delete=" + delete);
		}
		return dir;
	}

	public static File write(File f, String... lines) throws IOException {
		f.getAbsoluteFile().getParentFile().mkdirs();
		Files.write(f.toPath(), Arrays.asList(lines));
		return f;
	}

	/**
	 * Lance main dans une autre JVM (qui peut appeler System.exit) depuis le dossier dir ; rend la
	 * sortie, le code de sortie en derniere ligne.
	 */
	public static String exec(File dir, Class<?> main, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), main.getName()));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		return out + "\nexit=" + p.waitFor();
	}
}
