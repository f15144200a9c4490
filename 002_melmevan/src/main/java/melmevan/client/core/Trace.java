package melmevan.client.core;

import melmevan.communication.LogString;
import melmevan.filemanager.adapter.Accesseur;
import melmevan.time.TimeManager;
import melmevan.util.ByteArray;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Trace des échanges : une ligne "&lt;horodatage&gt; &gt; commande" par envoi (code PIN masqué), une
 * ligne "&lt;horodatage&gt; &lt; segment" par segment reçu, dans le fichier et sur le flux d'écho
 * (l'onglet Trace) s'il y en a un.
 */
public class Trace {
	private final Accesseur file;
	private final OutputStream echo;
	private OutputStream out;

	public Trace(Accesseur file, OutputStream echo) {
		this.file = file;
		this.echo = echo;
	}

	public void traceIn(LogString ls) {
		write("> " + ls.toString());
	}

	public void traceOut(ArrayList<ByteArray> lst) {
		if (lst != null)
			for (ByteArray bt : lst)
				write("< " + bt.convertToString());
	}

	/** Ligne libre (résultat, message). */
	public synchronized void write(String s) {
		byte[] line = (TimeManager.FORMAT_DATE_HMS.currentTimeStamp() + " " + s + System.lineSeparator())
				.getBytes(StandardCharsets.ISO_8859_1);
		try {
			if (out == null && file != null)
				out = file.getOutputStream();
			if (out != null) {
				out.write(line);
				out.flush();
			}
			if (echo != null) {
				echo.write(line);
				echo.flush();
			}
		} catch (Exception e) {
			System.err.println("Trace " + file + " : " + e);
		}
	}

	public synchronized void close() {
		if (out != null)
			try {
				out.close();
			} catch (IOException e) {
				System.err.println(e);
			}
		out = null;
	}
}
