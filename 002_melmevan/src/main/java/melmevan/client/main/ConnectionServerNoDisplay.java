/*
 * Runs the client's work without a user interface. If the connection parameters give a segment, it
 * is sent as one batch. Otherwise a named diagnostic runs either at once or at each scheduled
 * hour. The segment path records input and output in a trace folder, copies the matching slice of
 * each log file into it and reports the folder. The display callbacks print to standard output or
 * error, or do nothing. runSegment sets the trace and traceid fields, and they keep their values
 * across calls.
 */
package melmevan.client.main;

import melmevan.client.config.ConfProperties;
import melmevan.client.constante.ISelectionProperties;
import melmevan.client.core.RunDiagnostic;
import melmevan.client.core.Trace;
import melmevan.communication.LogString;
import melmevan.exception.ExceptionMelmevan;
import melmevan.filemanager.adapter.FileAccesseur;
import melmevan.monitor.mail.TraceCtrl;
import melmevan.monitor.mail.TraceID;
import melmevan.monitor.util.SectionUtil;
import melmevan.time.TimeManager;
import melmevan.util.ByteArray;
import melmevan.util.StringUtils;
import melmevan.util.file.FileTool;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ConnectionServerNoDisplay implements IConnectionServerDisplay,
		ISelectionProperties {

	ClientTest clientTest;
	Trace trace;
	TraceID traceid;

	public ConnectionServerNoDisplay(ClientTest clientTest) {
		this.clientTest = clientTest;
	}

	public void initLog() {

	}

	/**
	 * A non-empty segment takes precedence, and in that case no diagnostic runs.
	 */
	public void run() throws ExceptionMelmevan {
		String segment = clientTest.getConnparams().getSegment();
		if (!StringUtils.isEmpty(segment)) {
			runSegment(new ByteArray(segment));
			return;
		}
		String diagnostic = clientTest.getConnparams().getDiagnosticName();
		if (!StringUtils.isEmpty(diagnostic)) {
			clientTest.lockDiagnostic();
			String[] schedule = clientTest.getConnparams().getHeureDebut();
			// With start hours, each diagnostic is scheduled on one background thread and awaited
			// with get before the next hour is handled, so runs never overlap. An hour whose delay
			// is zero or negative is skipped. Each delay is computed only after the previous run
			// has ended.
			if (schedule.length > 0) {
				ScheduledExecutorService execute = Executors
						.newSingleThreadScheduledExecutor();
				Date now = new Date();
				for (String heure : clientTest.getConnparams()
						.getSortedSchedule(now)) {
					long delaiSec = SectionUtil.delaiSec(heure, true);
					if (delaiSec > 0) {
						RunDiagnostic runDiag = createRunDiagnostic(diagnostic);
						ScheduledFuture<?> sf = execute.schedule(runDiag,
								delaiSec, TimeUnit.SECONDS);
						try {
							sf.get();// Attend le diagnostique
						} catch (InterruptedException e) {
							e.printStackTrace();
						} catch (ExecutionException e) {
							e.printStackTrace();
						}
					}
				}
				// Shutdown comes only after every scheduled run has been awaited.
				execute.shutdown();
			} else {
				// Without hours the diagnostic runs at once on the calling thread.
				RunDiagnostic runDiag = createRunDiagnostic(diagnostic);
				runDiag.run();
			}
		}

	}

	public RunDiagnostic createRunDiagnostic(String diagnostic) {
		ConfProperties.DiagnosticProperties diag = clientTest.getLstDiag()
				.createSelectionDiag(diagnostic);
		RunDiagnostic runDiag = new RunDiagnostic(clientTest, diag);
		// When the parameters name readers, the whole index array is passed, but the reader
		// parameters come from the first index only. Otherwise the default reader is used.
		if (clientTest.getConnparams().hasLec()) {
			runDiag.setLecteur(clientTest.getConnparams().getIndexlec(),
					clientTest.getParamLecteur(clientTest.getConnparams()
							.getIndexlec()[0]));
		} else {
			runDiag.setLecteur(clientTest.getDefaultlecteur(),
					clientTest.getParamLecteur(clientTest.getDefaultlecteur()));
		}
		return runDiag;
	}

	public void runSegment(ByteArray bt) {
		// This date is taken before the batch runs and is the lower bound of the log lines copied
		// later.
		Date startDate = clientTest.getLogDate(true);
		// Only the text before the first '|' of the segment names the trace folder; the whole
		// segment is still sent.
		ByteArray cmd = bt.split((byte) '|')[0];
		File folderTrace = clientTest.createFolderTrace(cmd.convertToString());
		ClientTest.Batcher batch = clientTest.createBatch(clientTest.getDefaultlecteur(),
				"test", true);
		File traceF = null;
		// With no trace folder, no new trace is opened, and the log copy and the report below are
		// skipped.
		if (folderTrace != null) {
			traceid = new TraceID(folderTrace.getName());
			traceF = new File(folderTrace, clientTest.getTraceFile().getName());
			trace = new Trace(new FileAccesseur(traceF.getPath()), null);
		}
		LogString ls = new LogString(bt);
		if (trace != null) {
			trace.traceIn(ls);
		}
		ArrayList<ByteArray> output = batch.runBatch(ls);
		if (trace != null) {
			trace.traceOut(output);
		}
		File fichierOut = clientTest.getOutputFile();
		// A failure to write the output file is only printed and does not stop the log copy.
		if (fichierOut != null) {
			try {
				FileTool.writeText(fichierOut.getPath(), output);
			} catch (ExceptionMelmevan e) {
				// Impossible d'écrire dans le fichier de sortie
				e.printStackTrace();
			}
		}
		if (traceF != null) {
			// The report lists the trace file first, then each log excerpt that was written. A log
			// whose write failed is left out.
			List<String> lstFilenames = new ArrayList<String>(2);
			lstFilenames.add(traceF.getName());
			Date endDate = TimeManager.getInstance().getCurrentDate();
			for (File f : clientTest.getLogFiles()) {
				// Extrait la partie du fichier de Log
				String path = new File(folderTrace, f.getName()).getPath();
				try {
					FileTool.writeText(path, extractLog(f, startDate, endDate));
					lstFilenames.add(f.getName());
				} catch (ExceptionMelmevan e) {
					// Impossible d'écrire dans le fichier de sortie
					e.printStackTrace();
				}
			}
			String sujet = TraceCtrl.createId(traceid);
			clientTest.report(sujet, folderTrace,
					lstFilenames.toArray(new String[lstFilenames.size()]));

		}

	}

	/**
	 * Extrait les lignes du fichier de log comprises entre startDate et
	 * endDate.
	 */
	private ArrayList<ByteArray> extractLog(File f, Date startDate, Date endDate) {
		String startTime = TimeManager.FORMAT_DATE_HMS.getTimeStamp(startDate);
		String endTime = TimeManager.FORMAT_DATE_HMS.getTimeStamp(endDate);
		ArrayList<ByteArray> lstbt = null;
		try {
			lstbt = FileTool.loadText(f.getPath());
		} catch (ExceptionMelmevan e1) {
			e1.printStackTrace();
			// A file that cannot be read gives an empty list, so an empty excerpt is written.
			lstbt = new ArrayList<ByteArray>();
		}
		int deb = 0;
		int fin = -1;
		for (int n = lstbt.size() - 1; n >= 0; n--) {
			ByteArray[] bt = lstbt.get(n).split((byte) '|');
			if (bt.length > 0) {
				String date = bt[0].convertToString();
				if ((fin < 0)
						&& (date.isEmpty() || date.compareTo(endTime) <= 0)) {
					fin = n + 1;
					deb = n;
				} else {

					if (!date.isEmpty() && date.compareTo(startTime) < 0) {
						break;
					}
					if (!date.isEmpty()) {
						deb = n;
					}
				}
			}
		}
		// If no line qualified as the end, the slice runs to the end of the file.
		fin = (fin < 0) ? lstbt.size() : fin;
		return new ArrayList<ByteArray>(
				lstbt.subList(deb, fin));
	}

	public void runDiagnostic() {

	}

	/**
	 * Both streams are standard output, so trace and diagnostic text mix on the console.
	 */
	@Override
	public OutputStream getTraceStream() {
		return System.out;
	}

	@Override
	public OutputStream getDiagStream() {
		return System.out;
	}

	@Override
	public void showError(ByteArray retour) {
		System.err.println(retour.convertToString());
	}

	/**
	 * Tabs, stop signals and closing the wait splash have no effect here.
	 */
	@Override
	public void showTabs(int show, boolean clear, ByteArray bt) {

	}

	@Override
	public void showRetour(ArrayList<ByteArray> lst, boolean ui,
			boolean showgroup) {
		for (ByteArray bt : lst) {
			System.out.println(bt.convertToString());
		}

	}

	@Override
	public void setLabelIn(String recu) {
		System.out.println("Recu:" + recu);
	}

	@Override
	public void setLabelOut(String envoi) {
		System.out.println("Envoi:" + envoi);
	}

	@Override
	public void showRetour2(ArrayList<ByteArray> lst) {
		for (ByteArray bt : lst) {
			System.out.println(bt.convertToString());
		}
	}

	@Override
	public void setMessageBoxError(String message) {
		System.err.println(message);
	}

	/**
	 * Tells callers that there is no user interface.
	 */
	@Override
	public boolean haveUI() {
		return false;
	}

	@Override
	public void signalStop() {

	}

	@Override
	public void openSplashWait(String titre) {
		System.out.println(titre);

	}

	@Override
	public void closeSplashWait() {
	}
}
