package melmevan.client.main;

import com.mirilio.melmevan.mail.send.SendMail;
import com.mirilio.melmevan.mail.send.SmtpMail;
import com.mirilio.melmevan.mail.send.SmtpMime;

import melmevan.client.config.ConfProperties;
import melmevan.client.config.LecteurClientIni;
import melmevan.client.constante.ISelectionProperties;
import melmevan.client.core.CommandFactory;
import melmevan.client.ui.ConnectionServerDisplay;
import melmevan.communication.CommunicationHelper;
import melmevan.communication.LogString;
import melmevan.core.LockFile;
import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.OperationNonPermise;
import melmevan.exception.ParameterException;
import melmevan.exception.SocketCommunicationException;
import melmevan.filemanager.FileManager;
import melmevan.filemanager.ini.IniFile;
import melmevan.filemanager.log.LogManager;
import melmevan.filemanager.log.info.LogInfo;
import melmevan.lecteur.config.ParamLecteur;
import melmevan.structure.SectionClient;
import melmevan.time.TimeManager;
import melmevan.util.ByteArray;
import melmevan.util.StringUtils;
import melmevan.widget.DialogNotification;

import java.io.File;
import java.net.ConnectException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Outil de diagnostic des serveurs lecteurs. Lit les propriétés de diagnostic (-conf, par défaut
 * config/diagnostic.properties), la configuration choisie (-connexion, sinon le dialogue de choix
 * quand il y en a plusieurs) et son fichier ini client (clé clientini : sections modSSV ou
 * client, lecteur&lt;n&gt;), puis ouvre la fenêtre, ou exécute en batch la commande de -segment
 * ou le diagnostic de -diagnostic (une fois, ou aux heures de -heure hh:mm,...). Autres options :
 * -lecteur n[,n...], -out fichier (réponse de -segment).
 */
public class ClientTest implements ISelectionProperties {
	public static final String CONF = "config/diagnostic.properties";
	public static final String CLIENT = "config/client.ini";
	/** Session d'envoi des rapports : mailSession/smtp.diagnostic.properties. */
	public static final String SMTP = "diagnostic";

	/** Lecteur des commandes (à partir de 1). */
	public int defaultlecteur = 1;

	private final ConnectionParams connparams;
	private ConfProperties lstDiag;
	private ConfProperties.ConnProperties conn;
	private IniFile<LecteurClientIni> clientIni;
	private SectionClient client;
	private Map<String, CommandFactory> mapCommand;
	private IConnectionServerDisplay display;
	private final CommunicationHelper helper = new CommunicationHelper();
	private Date logDate = new Date();
	private int nbLec = -1;
	private boolean closed;

	public static void main(String[] args) {
		int r = 1;
		try {
			r = new ClientTest(new ConnectionParams(args)).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.exit(r);
	}

	public ClientTest(ConnectionParams connparams) {
		this.connparams = connparams;
	}

	/**
	 * @return 0 (fin de la fenêtre, du batch, ou choix de la configuration abandonné)
	 */
	public int start() throws Exception {
		LogManager.getInstance();
		lstDiag = new ConfProperties(connparams.conf);
		boolean ui = StringUtils.isEmpty(connparams.getSegment()) && StringUtils.isEmpty(connparams.getDiagnosticName());
		if (connparams.getConnectionName() == null) {
			List<String> names = new ArrayList<String>();
			lstDiag.getConnectionNames().forEach(names::add);
			if (ui && names.size() > 1) {
				if (ConnectionServerDisplay.runConnUI(lstDiag, connparams) != DialogNotification.OK)
					return 0;
			} else if (!names.isEmpty()) {
				connparams.setConnectionName(names.get(0));
			}
		}
		init(lstDiag.selectConnection(connparams.getConnectionName()));
		display = ui ? new ConnectionServerDisplay(this, getTitre()) : new ConnectionServerNoDisplay(this);
		display.initLog();
		display.run();
		close();
		return 0;
	}

	/**
	 * Lit le fichier ini client de la configuration ; les clés adress et numeroLecteur de la
	 * configuration remplacent l'adresse du serveur et le lecteur par défaut.
	 */
	public void init(ConfProperties.ConnProperties conn) throws Exception {
		this.conn = conn;
		String ini = conn.getInProp(CLIENT_INI);
		FileManager fm = FileManager.getInstance();
		clientIni = fm.createIniFile(fm.createFileAccesseur(StringUtils.isEmpty(ini) ? CLIENT : ini), LecteurClientIni.class);
		clientIni.readFile();
		LecteurClientIni data = clientIni.getData();
		client = data.getClient();
		String adress = conn.getInProp(ADRESSE_IP);
		if (!StringUtils.isEmpty(adress))
			client = createClient(InetAddress.getByName(adress), client.getPort());
		connparams.lecteur = "modSSV".equals(client.getName()) || data.isClientLecteur();
		int n = StringUtils.parseInteger(conn.getInProp(NUMERO_LECTEUR));
		defaultlecteur = connparams.hasLec() ? connparams.getIndexlec()[0] : n > 0 ? n : 1;
		mapCommand = new HashMap<String, CommandFactory>();
		for (String c : new String[] { "LISLEC", "RECLEC", "CONFIG", "VERSION", "TESTCRYPTOLIB", "SYSPROP" })
			mapCommand.put(c, new CommandFactory(conn, c, false));
		for (String c : new String[] { "LECPS", "LECDATE", "ASSERTIONPS", "CHECKCERT" })
			mapCommand.put(c, new CommandFactory(conn, c));
		mapCommand.put("LECVITA", new CommandFactory(conn, "LECVITA", TimeManager.FORMAT_DATE));
		// le serveur lit la date de MAJDATE en yyyyMMddHHmm
		mapCommand.put("MAJDATE", new CommandFactory(conn, "MAJDATE", CommandFactory.Format.DATETIME));
	}

	private SectionClient createClient(InetAddress adress, int port) {
		SectionClient s = new SectionClient(adress, port, client);
		s.setNoLife(client.getNoLife());
		s.setMode(client.getMode());
		return s;
	}

	private String getTitre() {
		String titre = connparams.isLecteur() ? "Diagnostic Lecteurs" : "Outil de diagnostic";
		return conn.getName() == null ? titre : titre + " - " + conn.getName();
	}

	public ConnectionParams getConnparams() {
		return connparams;
	}

	public Map<String, CommandFactory> getMapCommand() {
		return mapCommand;
	}

	public IniFile<LecteurClientIni> getClientIni() {
		return clientIni;
	}

	public ConfProperties getLstDiag() {
		return lstDiag;
	}

	public ConfProperties.ConnProperties getConnProperties() {
		return conn;
	}

	public IConnectionServerDisplay getDisplay() {
		return display;
	}

	public void setDisplay(IConnectionServerDisplay display) {
		this.display = display;
	}

	public int getDefaultlecteur() {
		return defaultlecteur;
	}

	private LecteurClientIni.ModuleLecteur[] getLecteurs() {
		try {
			return clientIni.getData().getLecteur();
		} catch (ExceptionMelmevan e) {
			return new LecteurClientIni.ModuleLecteur[0];
		}
	}

	/**
	 * @return le nombre de sections lecteur du fichier ini client, sinon le nombre de lecteurs du
	 *         serveur (LISLEC, demandé une fois), 1 quand le serveur ne répond pas
	 */
	public int getNbLec() {
		if (getLecteurs().length > 0)
			return getLecteurs().length;
		if (nbLec < 0)
			try {
				for (ByteArray bt : send(0, new LogString("LISLEC"))) {
					ByteArray[] f = bt.split((byte) '|');
					if (f.length > 1 && "NBLEC".equals(f[0].convertToString()))
						nbLec = StringUtils.parseInteger(f[1].convertToString());
				}
			} catch (ExceptionMelmevan e) {
				addLog(e.createLogInfo());
				nbLec = 1;
			}
		if (nbLec < 0)
			nbLec = 1;
		return nbLec;
	}

	/**
	 * @param lec lecteur de l'outil (à partir de 1) : une section lecteur&lt;n&gt; du fichier ini
	 *            client s'il en a, sinon le numéro du lecteur sur le serveur
	 */
	public ParamLecteur getParamLecteur(int lec) {
		LecteurClientIni.ModuleLecteur[] l = getLecteurs();
		return new ParamLecteur(lec >= 1 && lec <= l.length ? l[lec - 1].lecteur : lec, null);
	}

	/** @return le serveur du lecteur lec */
	public SectionClient getSectionClient(int lec) {
		LecteurClientIni.ModuleLecteur[] l = getLecteurs();
		if (lec >= 1 && lec <= l.length)
			return createClient(l[lec - 1].adressesrv, l[lec - 1].port);
		return client;
	}

	/**
	 * Envoie une commande au serveur du lecteur lec.
	 */
	public ArrayList<ByteArray> send(int lec, LogString ls) throws ExceptionMelmevan {
		// un serveur lancé avec l'outil (sa dépendance) n'écoute pas encore : connexion reprise jusqu'au timeout
		SectionClient client = getSectionClient(lec);
		long fin = System.currentTimeMillis() + client.getTimeOut();
		ArrayList<ByteArray> lst;
		while (true) {
			try {
				lst = helper.get(client, ls);
				break;
			} catch (ParameterException e) {
				if (!(e.getCause() instanceof ConnectException) || System.currentTimeMillis() > fin)
					throw e;
				try {
					Thread.sleep(500);
				} catch (InterruptedException ie) {
					throw e;
				}
			}
		}
		if (lst == null)
			throw new SocketCommunicationException("Pas de réponse du serveur " + client.getAdressesrv(), null);
		return lst;
	}

	/**
	 * Envoie une commande et affiche sa réponse ; un échec s'affiche comme une erreur distante.
	 */
	public void getData(int lec, LogString ls) {
		getDatas(lec, new LogString[] { ls });
	}

	/** Envoie chaque ligne comme une commande et affiche les réponses. */
	public void getDatas(int lec, String[] lines) {
		LogString[] lst = new LogString[lines.length];
		for (int i = 0; i < lines.length; i++)
			lst[i] = new LogString(lines[i]);
		getDatas(lec, lst);
	}

	private void getDatas(int lec, LogString[] lines) {
		ArrayList<ByteArray> retour = new ArrayList<ByteArray>();
		for (LogString ls : lines) {
			display.setLabelOut("Envoi : " + ls);
			display.openSplashWait("Commande " + ls);
			try {
				retour.addAll(send(lec, ls));
			} catch (ExceptionMelmevan e) {
				retour.add(e.createLogInfo().writeRemoteLog());
			} finally {
				display.closeSplashWait();
			}
		}
		display.showRetour2(retour);
	}

	public void addLog(LogInfo li) {
		LogManager.getInstance().getLogFile().add(li);
	}

	/**
	 * @param reset le début de la période des logs d'une commande devient maintenant
	 * @return le début de la période
	 */
	public Date getLogDate(boolean reset) {
		if (reset)
			logDate = TimeManager.getInstance().getCurrentDate();
		return logDate;
	}

	/** Un seul batch d'un diagnostic à la fois (verrou &lt;dossier courant&gt;/diagnostic_&lt;nom&gt;.lock). */
	public void lockDiagnostic() throws ExceptionMelmevan {
		if (!LockFile.lock("diagnostic_" + connparams.getDiagnosticName()))
			throw new OperationNonPermise("Diagnostic déjà en cours : " + connparams.getDiagnosticName());
	}

	/**
	 * @return le dossier &lt;folder.trace&gt;/&lt;nom&gt;_&lt;horodatage&gt;, créé ; null s'il ne peut l'être
	 */
	public File createFolderTrace(String name) {
		String root = conn.getInProp(FOLDER_TRACE);
		File f = new File(StringUtils.isEmpty(root) ? RAPPORT_TRACE : root, name + "_" + TimeManager.FORMAT_DATE_HMS.currentTimeStamp());
		return f.mkdirs() || f.isDirectory() ? f : null;
	}

	/** @return le fichier de trace (fichier.trace, trace.txt par défaut) */
	public File getTraceFile() {
		String f = conn.getInProp(FICHIER_TRACE);
		return new File(StringUtils.isEmpty(f) ? RAPPORT_TRACE + ".txt" : f);
	}

	/** @return le fichier de la réponse (-out), null sans */
	public File getOutputFile() {
		return connparams.outputFile == null ? null : new File(connparams.outputFile);
	}

	/** @return les logs du dossier des logs */
	public Iterable<File> getLogFiles() {
		File[] files = new File(LogManager.getLogFolder()).listFiles((d, n) -> n.endsWith(".log"));
		return files == null ? Collections.<File> emptyList() : Arrays.asList(files);
	}

	/**
	 * Envoie les fichiers du dossier au destinataire (mail.destinataire) ; rien sans destinataire.
	 */
	public void report(String sujet, File folder, String[] files) {
		String dest = conn.getInProp(DESTINATAIRE);
		if (StringUtils.isEmpty(dest))
			return;
		List<SmtpMime> lst = new ArrayList<SmtpMime>();
		for (String f : files)
			lst.add(new SmtpMime("text/plain", f, new File(folder, f).getPath(), f));
		try {
			new SendMail(SMTP).send(Arrays.asList(new SmtpMail(dest, sujet, lst)));
			LogManager.getInstance().message("Rapport " + sujet + " envoyé à " + dest);
		} catch (Exception e) {
			addLog(new LogInfo(0, "Envoi du rapport " + sujet + " à " + dest + " : " + e, LogInfo.Nature.ERROR));
		}
	}

	public Batcher createBatch(int lec, String name, boolean show) {
		return new Batcher(lec, name, show);
	}

	public void close() {
		if (!closed)
			helper.closeConnection();
		closed = true;
	}

	/** Commandes d'un batch sur un lecteur. */
	public class Batcher {
		private final int lecteur;
		private final String name;
		private final boolean show;

		Batcher(int lecteur, String name, boolean show) {
			this.lecteur = lecteur;
			this.name = name;
			this.show = show;
		}

		/**
		 * @return la réponse, ou l'erreur en segment d'erreur distante
		 */
		public ArrayList<ByteArray> runBatch(LogString ls) {
			LogManager.getInstance().message(name + " : " + ls.getCommandByteArray().split((byte) '|')[0].convertToString());
			ArrayList<ByteArray> lst;
			try {
				lst = send(lecteur, ls);
			} catch (ExceptionMelmevan e) {
				addLog(e.createLogInfo());
				lst = new ArrayList<ByteArray>();
				lst.add(e.createLogInfo().writeRemoteLog());
			}
			if (show)
				display.showRetour(lst, display.haveUI(), true);
			return lst;
		}
	}

	/** Paramètres de la ligne de commande et configuration choisie. */
	public static class ConnectionParams {
		String conf = CONF;
		private String connectionName;
		private String segment;
		private String diagnosticName;
		private String[] heureDebut = new String[0];
		private int[] indexlec;
		String outputFile;
		boolean lecteur;

		public ConnectionParams(String... args) {
			for (int i = 0; i + 1 < args.length; i += 2) {
				String v = args[i + 1];
				switch (args[i]) {
				case "-conf":
					conf = v;
					break;
				case "-connexion":
					connectionName = v;
					break;
				case "-segment":
					segment = v;
					break;
				case "-diagnostic":
					diagnosticName = v;
					break;
				case "-heure":
					heureDebut = v.trim().split("\\s*,\\s*");
					break;
				case "-lecteur":
					indexlec = Arrays.stream(v.trim().split("\\s*,\\s*")).mapToInt(Integer::parseInt).toArray();
					break;
				case "-out":
					outputFile = v;
					break;
				default:
					throw new IllegalArgumentException("Option inconnue : " + args[i]);
				}
			}
		}

		/** Vrai quand le serveur est un serveur lecteur : menus Lecteur et commandes des cartes. */
		public boolean isLecteur() {
			return lecteur;
		}

		public String getConnectionName() {
			return connectionName;
		}

		public void setConnectionName(String connectionName) {
			this.connectionName = connectionName;
		}

		public String getSegment() {
			return segment;
		}

		public String getDiagnosticName() {
			return diagnosticName;
		}

		public String[] getHeureDebut() {
			return heureDebut;
		}

		/**
		 * @return les heures "HH:mm" à venir du jour de now, puis celles passées (du lendemain)
		 */
		public Iterable<String> getSortedSchedule(Date now) {
			String hm = new java.text.SimpleDateFormat("HH:mm").format(now);
			List<String> lst = new ArrayList<String>(Arrays.asList(heureDebut));
			lst.sort((a, b) -> a.compareTo(hm) > 0 == b.compareTo(hm) > 0 ? a.compareTo(b) : a.compareTo(hm) > 0 ? -1 : 1);
			return lst;
		}

		public boolean hasLec() {
			return indexlec != null && indexlec.length > 0;
		}

		public int[] getIndexlec() {
			return indexlec;
		}
	}
}
