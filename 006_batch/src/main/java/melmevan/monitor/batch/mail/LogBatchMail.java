package melmevan.monitor.batch.mail;

import melmevan.exception.ExceptionMelmevan;
import melmevan.filemanager.log.info.LogInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Journal des erreurs d'un batch de mail (&lt;dossier&gt;/&lt;fichier&gt;), une ligne LogInfo par
 * erreur et par code de sortie, ajoutee en fin de fichier et ecrite tout de suite (le batch peut
 * sortir juste apres).
 */
public class LogBatchMail {

	private final File file;
	private Writer writer;

	public LogBatchMail(String dir, String fileName) {
		file = new File(dir, fileName);
	}

	private void write(LogInfo info) {
		try {
			if (writer == null) {
				file.getAbsoluteFile().getParentFile().mkdirs();
				writer = new FileWriter(file, true);
			}
			writer.write(info.writeMessage() + System.lineSeparator());
			writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void addLogErr(Exception e) {
		if (e instanceof ExceptionMelmevan) {
			write(((ExceptionMelmevan) e).createLogInfo());
		} else {
			write(new LogInfo(null, 0, e.toString(), LogInfo.Nature.ERROR, null));
		}
	}

	public void addLogExit(int code) {
		write(new LogInfo(null, code, "exit:" + code, LogInfo.Nature.ERROR, null));
	}

	public void close() {
		if (writer != null) {
			try {
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			writer = null;
		}
	}
}
