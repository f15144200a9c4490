/*
 * Runs one diagnostic over each reader given to setLecteur, which must be called before run
 * because run reads the first index. For each reader, commands from the cmd key are sent in order.
 * Internal commands run locally on the responses gathered before them. Each outcome is written as
 * a result line, and the worst status is kept. The status then selects the follow-up actions, the
 * message, the results files and whether a report is sent. The Trace created by run is shared with
 * send and result, so those two only work inside run.
 */
package melmevan.client.core;

import melmevan.client.config.ConfProperties;
import melmevan.client.constante.ISelectionProperties;
import melmevan.client.main.ClientTest;
import melmevan.client.main.IConnectionServerDisplay;
import melmevan.communication.LogString;
import melmevan.exception.ExceptionMelmevan;
import melmevan.filemanager.adapter.FileAccesseur;
import melmevan.filemanager.log.info.LogInfo;
import melmevan.lecteur.config.ParamLecteur;
import melmevan.monitor.mail.TraceCtrl;
import melmevan.monitor.mail.TraceID;
import melmevan.time.TimeManager;
import melmevan.util.ByteArray;
import melmevan.util.StringUtils;
import melmevan.util.file.FileTool;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Un diagnostic : ses commandes (clé cmd, séparées par des virgules) envoyées pour chaque lecteur,
 * CHECKCERT exécutée ici sur les réponses des commandes du diagnostic. Les commandes à code
 * porteur (LECPS, LECVITA, ASSERTIONPS) le portent quand askcodepin est vrai, et sont sautées
 * (SKIPPED) sans code saisi. Une réponse en erreur donne ERROR, un échec de communication arrête
 * le diagnostic (ABORT). Ensuite : les commandes de actions.&lt;statut&gt;, le fichier des
 * résultats (fichier.resultat, resultat.txt par défaut) dans le dossier de la trace et une copie
 * dans folder.resultat, et, pour un statut au plus celui de notify, le message
 * messages.&lt;statut&gt; et l'envoi du rapport (trace et résultats) à mail.destinataire.
 */
public class RunDiagnostic implements Runnable, ISelectionProperties {
	static final List<String> CMD_PIN = Arrays.asList("LECPS", "LECVITA", "ASSERTIONPS");

	private final ClientTest clientTest;
	private final ConfProperties.DiagnosticProperties diag;
	/**
	 * Index list from setLecteur; a null or empty array makes run fail on its first reader.
	 */
	private int[] lecteurs;
	private ParamLecteur param;
	private Trace trace;
	/**
	 * Result lines in the order they are produced; the DIAGNOSTIC summary is inserted at index 0
	 * only after every command and action has run.
	 */
	private final ArrayList<ByteArray> resultat = new ArrayList<ByteArray>();

	public RunDiagnostic(ClientTest clientTest, ConfProperties.DiagnosticProperties diag) {
		this.clientTest = clientTest;
		this.diag = diag;
	}

	/**
	 * @param param code porteur des lecteurs
	 */
	public void setLecteur(int[] indexes, ParamLecteur param) {
		this.lecteurs = indexes;
		this.param = param;
	}

	public void setLecteur(int lecteur, ParamLecteur param) {
		setLecteur(new int[] { lecteur }, param);
	}

	private String[] list(String key) {
		String s = diag.getDiagnosticProp(key);
		// Trimming first, then splitting on commas with any surrounding spaces, turns " LECPS ,
		// CHECKCERT" into LECPS and CHECKCERT; an empty value gives no entries, so the loops over
		// it do nothing.
		return StringUtils.isEmpty(s) ? new String[0] : s.trim().split("\\s*,\\s*");
	}

	private String prop(String key, String def) {
		String s = diag.getDiagnosticProp(key);
		return StringUtils.isEmpty(s) ? def : s;
	}

	@Override
	public void run() {
		IConnectionServerDisplay display = clientTest.getDisplay();
		display.showTabs(SHOW_TRACE | SHOW_DIAG, true, null);
		String debut = TimeManager.FORMAT_DATE_HMS.currentTimeStamp();
		File folder = clientTest.createFolderTrace(diag.getName());
		File traceF = folder == null ? null : new File(folder, clientTest.getTraceFile().getName());
		trace = new Trace(traceF == null ? null : new FileAccesseur(traceF.getPath()), display.getTraceStream());
		boolean askPin = StringUtils.parseBoolean(diag.getDiagnosticProp(DIAGNOSTIC_ASK_CODE_PIN));
		StatusDiag status = StatusDiag.OK;
		// Starts at the first reader so an ABORT line and the action commands always name a
		// reader, even when nothing has been sent yet.
		int lec = lecteurs[0];
		String courante = "";
		try {
			for (int n : lecteurs) {
				lec = n;
				ParamLecteur p = clientTest.getParamLecteur(lec);
				// Each reader gets a fresh ParamLecteur, so the entered PIN must be copied again
				// for every reader.
				if (param != null)
					p.setCodepin(param.getCodepin());
				// Internal commands are rebuilt for each reader, so they only collect that
				// reader's responses; their order matches their order in the cmd list, which lets
				// the counter i below pick them in turn.
				List<CommandFactory.InternalCommand> internals = new ArrayList<CommandFactory.InternalCommand>();
				for (String cmd : list(DIAGNOSTIC_CMD))
					if (factory(cmd).isInternalCmd())
						internals.add(factory(cmd).createInternalCmd(diag));
				int i = 0;
				for (String cmd : list(DIAGNOSTIC_CMD)) {
					courante = cmd;
					CommandFactory f = factory(cmd);
					ArrayList<ByteArray> lst;
					if (f.isInternalCmd()) {
						// An internal command runs where it appears in the list, so it only sees
						// responses of commands listed before it.
						lst = internals.get(i++).runInternal();
						trace.write("= " + cmd);
						trace.traceOut(lst);
					} else if (askPin && CMD_PIN.contains(cmd) && StringUtils.isEmpty(p.getCodepin())) {
						status = result(lec, cmd, StatusDiag.SKIPPED, null, status);
						continue;
					} else {
						lst = send(lec, askPin && CMD_PIN.contains(cmd) ? f.buildCmdWithPin(p) : f.buildCmd(p));
						for (CommandFactory.InternalCommand ic : internals)
							for (ByteArray bt : lst)
								ic.addRetourCmd(cmd, bt);
					}
					display.showRetour(lst, display.haveUI(), false);
					// result returns the worse of the two statuses, so one ERROR cannot be undone
					// by a later OK.
					status = result(lec, cmd, error(lst) ? StatusDiag.ERROR : StatusDiag.OK, lst, status);
				}
			}
		} catch (ExceptionMelmevan e) {
			trace.write(e.getMessage());
			// A communication failure stops the remaining commands and readers; the ABORT line
			// names the reader and the command that were running.
			status = result(lec, courante, StatusDiag.ABORT, null, status);
		}
		try {
			// Actions go to the last reader reached, and their results are written but never
			// change the final status.
			for (String cmd : list(DIAGNOSTIC_ACTIONS + "." + status.getPropName())) {
				courante = cmd;
				ArrayList<ByteArray> lst = send(lec, factory(cmd).buildCmd(clientTest.getParamLecteur(lec)));
				result(lec, cmd, error(lst) ? StatusDiag.ERROR : StatusDiag.OK, lst, status);
			}
		} catch (ExceptionMelmevan e) {
			trace.write(e.getMessage());
			result(lec, courante, StatusDiag.ABORT, null, status);
		}
		resultat.add(0, new ByteArray().appendSeparator("|", "DIAGNOSTIC", diag.getName(), status.name(), debut,
				TimeManager.FORMAT_DATE_HMS.currentTimeStamp()));
		trace.close();
		String message = prop(DIAGNOSTIC_MESSAGES + "." + status.getPropName(), "Diagnostic " + diag.getName() + " : " + status.name());
		write(display.getDiagStream(), message);
		display.setLabelIn(message);
		String fichier = prop(FICHIER_RESULTAT, RAPPORT_RESULTAT + ".txt");
		try {
			// Without a trace folder there is no local results file, and only the folder.resultat
			// copy is written.
			if (folder != null)
				FileTool.writeText(new File(folder, fichier).getPath(), resultat);
			String dossier = diag.getDiagnosticProp(FOLDER_RESULTAT);
			if (!StringUtils.isEmpty(dossier)) {
				new File(dossier).mkdirs();
				FileTool.writeText(new File(dossier, fichier).getPath(), resultat);
			}
		} catch (ExceptionMelmevan e) {
			clientTest.addLog(e.createLogInfo());
		}
		String notify = diag.getDiagnosticProp(DIAGNOSTIC_NOTIFY);
		// A lower level is worse, so with notify set to error both ERROR and ABORT notify, but OK
		// does not; the message box appears only at ERROR level or worse.
		for (StatusDiag s : StatusDiag.values())
			if (s.getPropName().equalsIgnoreCase(notify) && status.getLevel() <= s.getLevel()) {
				if (status.getLevel() <= StatusDiag.ERROR.getLevel())
					display.setMessageBoxError(message);
				// traceF is only null when folder is, so this check also covers it.
				if (folder != null)
					clientTest.report(TraceCtrl.createId(new TraceID(folder.getName())), folder,
							new String[] { traceF.getName(), fichier });
			}
	}

	private CommandFactory factory(String cmd) {
		CommandFactory f = clientTest.getMapCommand().get(cmd);
		// A command missing from the map still gets a factory built from the selected
		// configuration.
		return f != null ? f : new CommandFactory(clientTest.getConnProperties(), cmd, false);
	}

	private ArrayList<ByteArray> send(int lec, LogString ls) throws ExceptionMelmevan {
		clientTest.getDisplay().setLabelOut("Envoi : " + ls);
		trace.traceIn(ls);
		ArrayList<ByteArray> lst = clientTest.send(lec, ls);
		trace.traceOut(lst);
		return lst;
	}

	/**
	 * Only a remote log segment that starts with the error marker counts; plain data segments
	 * never make a command fail.
	 */
	private static boolean error(ArrayList<ByteArray> lst) {
		for (ByteArray bt : lst)
			if (LogInfo.isRemoteLog(bt) && bt.startWith(ByteArray.ERROR))
				return true;
		return false;
	}

	/**
	 * Ligne de résultat RESULTAT|lecteur|commande|statut|segments reçus ; rend le pire des statuts.
	 */
	private StatusDiag result(int lec, String cmd, StatusDiag st, ArrayList<ByteArray> lst, StatusDiag status) {
		// For example, reader 2, LECPS, OK with three segments received; SKIPPED and ABORT pass
		// null and record 0 segments.
		ByteArray bt = new ByteArray().appendSeparator("|", "RESULTAT", Integer.toString(lec), cmd, st.name(),
				Integer.toString(lst == null ? 0 : lst.size()));
		resultat.add(bt);
		trace.write(bt.convertToString());
		write(clientTest.getDisplay().getDiagStream(), "Lecteur " + lec + " " + cmd + " : " + st.name());
		// On equal levels the earlier status is kept.
		return st.getLevel() < status.getLevel() ? st : status;
	}

	private static void write(OutputStream out, String s) {
		if (out != null)
			try {
				// A write failure is printed and ignored, so a broken tab never stops the
				// diagnostic.
				out.write((s + System.lineSeparator()).getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
			} catch (Exception e) {
				System.err.println(e);
			}
	}
}
