package melmevan.client.main;

import melmevan.communication.TrameReader;
import melmevan.communication.TrameWrite;
import melmevan.communication.protocole.Protocole;
import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.ParameterException;
import melmevan.filemanager.FileManager;
import melmevan.filemanager.annotation.BindingIni;
import melmevan.filemanager.annotation.BindingIni.Category;
import melmevan.filemanager.log.ILogID;
import melmevan.net.NetWorkManager;
import melmevan.net.server.AbstractCommunicationCore;
import melmevan.net.server.Server;
import melmevan.structure.SectionServer;
import melmevan.util.ByteArray;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serveur lecteur des tests de l'outil de diagnostic : deux lecteurs simulés, les réponses du
 * serveur lecteur aux commandes de l'outil, un segment d'erreur pour une commande inconnue ou un
 * code porteur faux. Garde les commandes reçues et compte les connexions.
 */
public class LecteurTestCore extends AbstractCommunicationCore {
	static final List<String> recues = new CopyOnWriteArrayList<String>();
	static final AtomicInteger connexions = new AtomicInteger();
	static final String[] dates = { "202601021530", "202601021530" };

	public static class Ini {
		@BindingIni(value = "server", type = Category.SECTION)
		SectionServer server;
	}

	public LecteurTestCore() {
		super(createLogFile(ILogID.LogID.getLogOutModuleID("lecteurtest")));
	}

	/** Démarre le serveur sur port (fichier ini dans dir). */
	static Server start(File dir, int port) throws Exception {
		File f = new File(dir, "server.ini");
		Files.write(f.toPath(), Arrays.asList("[server]", "port=" + port, "timeout=5000"));
		FileManager fm = FileManager.getInstance();
		var ini = fm.createIniFile(fm.createFileAccesseur(f.getPath()), Ini.class);
		ini.readFile();
		Server s = NetWorkManager.getInstance().create(ini.getData().server, LecteurTestCore.class);
		s.start();
		return s;
	}

	@Override
	public void run(CommunicationFlow flow) throws ExceptionMelmevan {
		communicationFlow = flow;
		connexions.incrementAndGet();
		TrameReader decode = new TrameReader(flow.getInput(), flow.getMode());
		decode.setTimeOut(flow.getTimeOut());
		Protocole p = new Protocole(decode, new TrameWrite(flow.getOutput(), flow.getMode()));
		p.setAckControl(flow.isUseack());
		p.setCountNack(flow.getMaxnack());
		while (true) {
			ByteArray in = p.modeReceve(false).get(0);
			recues.add(in.convertToString());
			p.modeSend(reponse(in.convertToString().split("\\|", -1)), true);
		}
	}

	static ArrayList<ByteArray> reponse(String[] c) {
		ArrayList<ByteArray> out = new ArrayList<ByteArray>();
		int lec = c.length > 1 && c[1].matches("\\d+") ? Integer.parseInt(c[1]) : 1;
		switch (c[0]) {
		case "LISLEC":
			out.add(new ByteArray("NBLEC|2"));
			break;
		case "CONFIG":
		case "RECLEC":
			for (int i = 1; i <= 2; i++)
				out.add(new ByteArray("LECTEUR|MELMEVAN SIMULATION|LECTEUR BIFENTE|SIM000000" + i));
			break;
		case "VERSION":
			out.add(new ByteArray("VERSION|MELMEVAN SIMULATION|1.40"));
			break;
		case "LECDATE":
			out.add(new ByteArray(dates[lec - 1]));
			break;
		case "MAJDATE":
			if (c.length < 3 || !c[2].matches("\\d{12}"))
				out.add(erreur("Date invalide"));
			else
				out.add(new ByteArray(dates[lec - 1] = c[2]));
			break;
		case "LECPS":
			if (c.length > 2 && "1234".equals(c[2]))
				out.add(new ByteArray("IDPS|00|8|810001234567|3|22|MARTIN|CLAIRE"));
			else
				out.add(erreur("Code porteur faux"));
			break;
		default:
			out.add(erreur("Commande Inconnue:\"" + c[0] + "\""));
		}
		return out;
	}

	static ByteArray erreur(String msg) {
		return new ParameterException(msg, 3).createLogInfo().writeRemoteLog();
	}
}
