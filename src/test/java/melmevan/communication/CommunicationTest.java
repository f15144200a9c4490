/*
 * Starts two echo servers once for the whole class from an ini file written at run time, and
 * drives them through CommunicationHelper or through a raw Protocole over a socket. One server is
 * plain; the other uses binary mode with acknowledgement and at most 2 NACKs. EchoCore is the
 * server-side processing, and it counts each call to run in a static counter. The tests compare
 * that counter before and after their requests to tell a reused connection from a new one. Damage
 * alters outgoing DATA frames to exercise the NACK and resend path, and PinCompute lets the log
 * writer hide the PIN field.
 */
package melmevan.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import melmevan.communication.protocole.CommunCompute;
import melmevan.communication.protocole.FieldSegment;
import melmevan.communication.protocole.Protocole;
import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.ParameterException;
import melmevan.exception.ProtocoleException;
import melmevan.exception.TimeOutException;
import melmevan.filemanager.FileManager;
import melmevan.filemanager.annotation.BindingIni;
import melmevan.filemanager.annotation.BindingIni.Category;
import melmevan.filemanager.log.IDump;
import melmevan.filemanager.log.ILogID;
import melmevan.filemanager.log.LogManager;
import melmevan.filemanager.log.info.LogInfo;
import melmevan.net.NetWorkManager;
import melmevan.net.server.AbstractCommunicationCore;
import melmevan.net.server.Server;
import melmevan.structure.SectionClient;
import melmevan.structure.SectionServer;
import melmevan.util.ByteArray;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class CommunicationTest {

	/** Sections lues du fichier ini du test. */
	public static class Ini {
		@BindingIni(value = "server", type = Category.SECTION)
		SectionServer server;
		@BindingIni(value = "client", type = Category.SECTION)
		SectionClient client;
		@BindingIni(value = "ackServer", type = Category.SECTION)
		SectionServer ackServer;
		@BindingIni(value = "ackClient", type = Category.SECTION)
		SectionClient ackClient;
	}

	/**
	 * Traitement serveur tel qu'un utilisateur de la bibliothèque l'écrit : ECHO renvoie les
	 * segments, WAIT|ms attend avant, ERR répond une erreur, BYE ferme après la réponse.
	 */
	public static class EchoCore extends AbstractCommunicationCore {
		/**
		 * Shared by every EchoCore and read by NoLifeTest too; it is incremented once per call to
		 * run, so the difference between two readings is the number of connections handled in
		 * between.
		 */
		static final AtomicInteger connexions = new AtomicInteger();

		public EchoCore() {
			super(createLogFile(ILogID.LogID.getLogOutModuleID("test")));
		}

		@Override
		public void run(CommunicationFlow flow) throws ExceptionMelmevan {
			communicationFlow = flow;
			connexions.incrementAndGet();
			// The reader, writer and ack settings all come from the flow, so the plain server and
			// the ack server (useack, maxnack 2, binary) run this same code with their own
			// section's values.
			TrameReader decode = new TrameReader(flow.getInput(), flow.getMode());
			decode.setTimeOut(flow.getTimeOut());
			Protocole p = new Protocole(decode, new TrameWrite(flow.getOutput(), flow.getMode()));
			p.setLog(flow.getLog());
			p.setAckControl(flow.isUseack());
			p.setCountNack(flow.getMaxnack());
			// Requests on one connection are served in turn until BYE; any exception from
			// modeReceve or modeSend leaves run, as its signature allows.
			while (true) {
				ArrayList<ByteArray> in = p.modeReceve(false);
				// The command is the first field of the first segment: for "WAIT|3000", cmd[0] is
				// "WAIT" and cmd[1] is "3000".
				ByteArray[] cmd = in.get(0).split((byte) '|');
				String c = cmd[0].convertToString();
				ArrayList<ByteArray> out = new ArrayList<ByteArray>();
				if ("ERR".equals(c)) {
					// The reply is a single remote-log segment carrying the ParameterException
					// text and code 1, which remoteErrorReadBack decodes.
					out.add(new ParameterException("Commande Inconnue:\"ERR\"", 1).createLogInfo().writeRemoteLog());
				} else {
					if ("WAIT".equals(c))
						try {
							// The wait happens before the echo is sent, so a client timeout
							// shorter than this value sees no answer in time.
							Thread.sleep(Integer.parseInt(cmd[1].convertToString()));
						} catch (InterruptedException e) {
						}
					// ECHO, WAIT, BYE and any other command get back exactly the segments
					// received.
					out.addAll(in);
				}
				p.modeSend(out, true);
				// BYE returns only after modeSend, so the client still gets its answer before this
				// side ends.
				if ("BYE".equals(c))
					return;
			}
		}
	}

	static Ini ini;
	static Server server, ackServer;

	@BeforeClass
	public static void start() throws Exception {
		File dir = Files.createTempDirectory("comm").toFile();
		LogManager.setLogFolder(new File(dir, "log").getPath());
		// Port 0 lets the system pick a free port; the probe socket is closed before the server
		// binds, so the port is only known to be free at that moment.
		int port = freePort(), ackPort = freePort();
		File f = new File(dir, "comm.ini");
		// client and server share one port with a 3000 ms timeout; ackClient and ackServer share
		// the other with useack=true, maxnack=2 and mode=binary.
		Files.write(f.toPath(), Arrays.asList("[server]", "port=" + port, "timeout=3000", "[client]", "adress=localhost", "port=" + port,
				"timeout=3000", "[ackServer]", "port=" + ackPort, "useack=true", "maxnack=2", "mode=binary", "[ackClient]",
				"adress=localhost", "port=" + ackPort, "useack=true", "maxnack=2", "mode=binary"));
		FileManager fm = FileManager.getInstance();
		var file = fm.createIniFile(fm.createFileAccesseur(f.getPath()), Ini.class);
		file.readFile();
		ini = file.getData();
		server = NetWorkManager.getInstance().create(ini.server, EchoCore.class);
		server.start();
		ackServer = NetWorkManager.getInstance().launch(ini.ackServer, EchoCore.class);
	}

	@AfterClass
	public static void stop() throws IOException {
		server.stop();
		ackServer.stop();
	}

	/**
	 * Also used by NoLifeTest and by other test classes.
	 */
	static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/**
	 * Converts replies so they can be compared with plain string lists.
	 */
	static List<String> strings(List<ByteArray> l) {
		List<String> s = new ArrayList<String>();
		for (ByteArray b : l)
			s.add(b.convertToString());
		return s;
	}

	/** Job 1 : requête et réponse ; la connexion est gardée, sondée par testLife, refaite si le serveur l'a fermée. */
	@Test(timeout = 20000)
	public void requestKeepsConnection() throws Exception {
		CommunicationHelper h = new CommunicationHelper();
		// The second segment is built with maskAppend, but the echoed value is "X|1234" because
		// only the logging form is masked.
		ArrayList<ByteArray> r = h.get(ini.client, new LogString("ECHO|1"), new LogString().append("X").maskAppend("1234"));
		assertEquals(Arrays.asList("ECHO|1", "X|1234"), strings(r));
		// n is taken after the first request has opened a connection.
		int n = EchoCore.connexions.get();
		assertEquals(Arrays.asList("ECHO|2"), strings(h.get(ini.client, new LogString("ECHO|2"))));
		// An unchanged count shows the second request went over the kept connection.
		assertEquals(n, EchoCore.connexions.get());
		// The server replies to BYE and then leaves run, closing that connection.
		h.get(ini.client, new LogString("BYE"));
		assertEquals(Arrays.asList("ECHO|3"), strings(h.get(ini.client, new LogString("ECHO|3"))));
		// The next request has to open a fresh connection, so the count rises by exactly one.
		assertEquals(n + 1, EchoCore.connexions.get());
	}

	/** Job 2 : une erreur distante est relue par le client. */
	@Test(timeout = 20000)
	public void remoteErrorReadBack() throws Exception {
		ArrayList<ByteArray> r = new CommunicationHelper().get(ini.client, new LogString("ERR"));
		assertTrue(LogInfo.isRemoteLog(r.get(0)));
		LogInfo li = LogInfo.remoteLog(r.get(0));
		// The expected code comes from a ParameterException built with the same number, so the
		// test does not depend on how the code is put together.
		assertEquals(new ParameterException("", 1).getCode(), li.getCode());
		assertEquals("Commande Inconnue:\"ERR\"", li.getLibelle());
	}

	/** Job 3 : pas de réponse à temps, TimeOutException ; la requête suivante passe. */
	@Test(timeout = 20000)
	public void timeOutThenNextRequest() throws Exception {
		CommunicationHelper h = new CommunicationHelper();
		try {
			// A 500 ms limit against a 3000 ms server wait has to raise TimeOutException.
			h.submit(500, 0, ini.client, new LogString("WAIT|3000"));
			fail();
		} catch (TimeOutException e) {
		}
		// The answer must be ECHO|4 and not the late WAIT reply.
		assertEquals(Arrays.asList("ECHO|4"), strings(h.get(ini.client, new LogString("ECHO|4"))));
	}

	/** submit espace deux requêtes de timeBetween ms. */
	@Test(timeout = 20000)
	public void submitKeepsTimeBetween() throws Exception {
		CommunicationHelper h = new CommunicationHelper();
		h.submit(3000, 600, ini.client, new LogString("ECHO|5"));
		// t is read after the first submit returns, so it measures only the second submit.
		long t = System.currentTimeMillis();
		assertEquals(Arrays.asList("ECHO|6"), strings(h.submit(3000, 600, ini.client, new LogString("ECHO|6"))));
		// 550 rather than 600 leaves room for clock granularity.
		assertTrue(System.currentTimeMillis() - t >= 550);
	}

	/** Abîme les damaged premières trames DATA (binaire : commencent par STX). */
	static class Damage extends FilterOutputStream {
		/**
		 * Counts every frame written that starts with STX, damaged or not.
		 */
		int data = 0;
		final int damaged;

		Damage(OutputStream out, int damaged) {
			super(out);
			this.damaged = damaged;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			// The short-circuit means data is only incremented for STX frames; each write call is
			// treated as one whole frame starting at off.
			if (b[off] == 0x02 && ++data <= damaged) {
				// The frame is cloned so the caller's buffer keeps the correct bytes for a resend.
				b = b.clone();
				// Flips the low bit of the second-to-last byte; for len 10 that is b[off + 8].
				b[off + len - 2] ^= 1;
			}
			out.write(b, off, len);
		}
	}

	/**
	 * Sends one ECHO|ok request to the ack server through a Damage stream and collects the reply.
	 * A null entry marks a ProtocoleException. The returned Damage tells how many DATA frames were
	 * written.
	 */
	static Damage exchange(int damaged, ArrayList<ByteArray> reply) throws Exception {
		SectionClient sc = ini.ackClient;
		try (Socket s = new Socket(sc.getAdressesrv(), sc.getPort())) {
			// The section's timeout bounds each read, so a missing answer ends the test instead of
			// blocking.
			s.setSoTimeout(sc.getTimeOut());
			Damage out = new Damage(s.getOutputStream(), damaged);
			Protocole p = new Protocole(new TrameReader(s.getInputStream(), sc.getMode()), new TrameWrite(out, sc.getMode()));
			p.setAckControl(sc.isUseack());
			p.setCountNack(sc.getMaxnack());
			try {
				p.modeSend(new ArrayList<ByteArray>(Arrays.asList(new ByteArray("ECHO|ok"))), false);
				reply.addAll(p.modeReceve(false));
			} catch (ProtocoleException e) {
				reply.add(null);
			}
			return out;
		}
	}

	/** Job 4 : avec useack, une trame abîmée reçoit NACK et repart. */
	@Test(timeout = 20000)
	public void damagedFrameSentAgain() throws Exception {
		ArrayList<ByteArray> reply = new ArrayList<ByteArray>();
		// With one damaged frame, the NACKed first copy is followed by one intact resend, giving 2
		// DATA frames and a normal reply.
		assertEquals(2, exchange(1, reply).data);
		assertEquals(Arrays.asList("ECHO|ok"), strings(reply));
	}

	/** Au-delà de maxnack refus, l'envoi échoue. */
	@Test(timeout = 20000)
	public void tooManyNack() throws Exception {
		ArrayList<ByteArray> reply = new ArrayList<ByteArray>();
		// With every frame damaged and maxnack=2, the first frame and two resends make 3 writes
		// before the send fails.
		assertEquals(3, exchange(Integer.MAX_VALUE, reply).data);
		assertEquals(null, reply.get(0));
	}

	/**
	 * Declares the fields of an LECPS command so that writeLog knows the third field is the PIN;
	 * internalTraitement is not exercised.
	 */
	public static class PinCompute extends CommunCompute<Object> {
		@Override
		public FieldSegment[] getFieldSegments() {
			return new FieldSegment[] { FieldSegment.COMMAND, FieldSegment.LECTEUR, FieldSegment.CODEPIN };
		}

		@Override
		protected int internalTraitement(ArrayList<ByteArray> lstSend) {
			return 0;
		}
	}

	/** Le code PIN reste hors des logs, côté client (maskAppend) et côté serveur (FieldSegment). */
	@Test
	public void pinKeptOutOfLogs() throws Exception {
		// append(1) writes "1", so the command is LECPS|1|1234 and only its logging form is
		// masked.
		LogString ls = new LogString().append("LECPS").append(1).maskAppend("1234");
		assertEquals("LECPS|1|1234", ls.getCommandByteArray().convertToString());
		assertEquals("LECPS|1|****", ls.getLogginByteArray().convertToString());
		List<String> dumped = new ArrayList<String>();
		// Only dumpBinary records anything, so dumped holds exactly what writeLog would write.
		IDump d = new IDump() {
			public void incFolder(Object name) {
			}

			public void dumpBinary(ByteArray data, String info) {
				dumped.add(data.convertToString());
			}

			public void add(LogInfo info) {
			}

			public void close() {
			}
		};
		// LECPS is mapped to PinCompute; G has no entry and is expected to be dumped unchanged.
		CommunCompute.writeLog(d, Map.of("LECPS", PinCompute.class), Arrays.asList(ls.getCommandByteArray(), new ByteArray("G|1")));
		assertEquals(Arrays.asList("LECPS|1|****", "G|1"), dumped);
	}
}
