package melmevan.monitor.batch.info.lecteur;

import melmevan.communication.CommunicationHelper;
import melmevan.communication.LogString;
import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.ParameterException;
import melmevan.monitor.batch.info.IExtractBatchInfo;
import melmevan.monitor.batch.info.IExtractInfo;
import melmevan.structure.SectionClient;
import melmevan.table.ILigne;
import melmevan.table.Table;
import melmevan.table.TableLocal;
import melmevan.util.ByteArray;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Informations du serveur lecteur, lues par ses commandes : version (VERSION), nombre de lecteurs
 * (LISLEC) et date de chaque lecteur (LECDATE), plus la derniere adresse cliente que le serveur a
 * notee (ipdistant.txt du dossier de donnees). Le serveur est donne par les proprietes "adress"
 * (localhost), "port" (20000) et "timeout" (ms, 5000).
 */
public class ExtractInfoLecteur implements IExtractBatchInfo {

	public static final String[] ENTETE = { "Information", "Lecteur", "Valeur" };

	private Properties properties = new Properties();

	@Override
	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	@Override
	public String getIDMessageResultat() {
		return IExtractInfo.getIDMessage(properties);
	}

	@Override
	public Table<?> extract(String folder) throws ExceptionMelmevan {
		TableLocal<Object> tb = new TableLocal<Object>(ENTETE);
		CommunicationHelper com = new CommunicationHelper();
		try {
			SectionClient client = createClient(properties, "batchInfo");
			addLigne(tb, "VERSION", "", reponse(com, client, "VERSION"));
			List<String> lislec = reponse(com, client, "LISLEC");
			addLigne(tb, "LISLEC", "", lislec);
			String[] nblec = lislec.isEmpty() ? new String[0] : lislec.get(0).split("\\|");
			int n = nblec.length == 2 && "NBLEC".equals(nblec[0]) ? Integer.parseInt(nblec[1].trim()) : 0;
			for (int i = 1; i <= n; i++) {
				addLigne(tb, "LECDATE", String.valueOf(i), reponse(com, client, "LECDATE|" + i));
			}
		} finally {
			com.closeConnection();
		}
		File ip = new File(folder == null ? "." : folder, "ipdistant.txt");
		if (ip.exists()) {
			try {
				List<String> lines = Files.readAllLines(ip.toPath(), StandardCharsets.ISO_8859_1);
				addLigne(tb, "IPDISTANT", "", lines.isEmpty() ? lines : lines.subList(0, 1));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return tb;
	}

	/**
	 * Le serveur lecteur des proprietes adress, port et timeout.
	 */
	public static SectionClient createClient(Properties properties, String name) throws ExceptionMelmevan {
		String adress = properties.getProperty("adress", "localhost");
		try {
			return new SectionClient(InetAddress.getByName(adress), Integer.parseInt(properties.getProperty("port", "20000").trim()),
					Integer.parseInt(properties.getProperty("timeout", "5000").trim()), name);
		} catch (UnknownHostException | NumberFormatException e) {
			throw new ParameterException("Serveur lecteur : " + adress + ":" + properties.getProperty("port"), e, 0);
		}
	}

	/**
	 * Les segments de la reponse a une commande, en texte (une erreur du serveur est un segment
	 * "ERROR|..."). Une connexion impossible donne l'exception de la communication.
	 */
	public static List<String> reponse(CommunicationHelper com, SectionClient client, String cmd) throws ExceptionMelmevan {
		List<String> lst = new ArrayList<String>();
		ArrayList<ByteArray> rep = com.get(client, new LogString(cmd));
		if (rep != null) {
			for (ByteArray ba : rep) {
				lst.add(ba.convertToString());
			}
		}
		return lst;
	}

	/**
	 * Une ligne par segment de la reponse.
	 */
	public static void addLigne(TableLocal<Object> tb, String info, String lecteur, List<String> valeurs) {
		for (String v : valeurs) {
			ILigne<Object> l = tb.createLine();
			l.setValueString(0, info);
			l.setValueString(1, lecteur);
			l.setValueString(2, v);
		}
	}
}
