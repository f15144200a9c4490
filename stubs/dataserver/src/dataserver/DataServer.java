package dataserver;

import melmevan.communication.TrameReader;
import melmevan.communication.TrameWrite;
import melmevan.communication.protocole.Protocole;
import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.ParameterException;
import melmevan.filemanager.FileManager;
import melmevan.filemanager.adapter.FileAccesseur;
import melmevan.filemanager.annotation.BindingIni;
import melmevan.filemanager.annotation.BindingIni.Category;
import melmevan.filemanager.annotation.DefaultValue;
import melmevan.filemanager.csv.CSVFile;
import melmevan.filemanager.ini.IniFile;
import melmevan.monitor.distrib.DistribUtil;
import melmevan.net.server.CommunicationCore;
import melmevan.net.server.Server;
import melmevan.structure.SectionServer;
import melmevan.update.communication.SegmentTool;
import melmevan.util.ByteArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the main application's data server, which the update module reaches at the [client]
 * address of its updater.ini (the program's default is port 20000 on this machine). It speaks the
 * program's own protocol (Server + CommunicationCore), one message after another on a connection:
 * <ul>
 * <li>"csv:&lt;name&gt;": the list &lt;data&gt;/&lt;name&gt;.csv (';', header line);</li>
 * <li>"row:Group^Proc^Name=Value...": the rows of &lt;data&gt;/Group.Proc.csv whose column Name holds
 * Value;</li>
 * <li>"fnc:&lt;function&gt;^Table=&lt;t&gt;^Mode=&lt;m&gt;..." followed by a table (LISTE, LIGNE header,
 * LIGNE rows): the rows are stored in &lt;data&gt;/&lt;t&gt;.csv (the function name without Table),
 * mode U replacing the rows of the same first column; the answer gives the row count;</li>
 * <li>CHECKMAJ, MAJLEC: the reader updates of the distrib folder, as the update module's local
 * handler (RunDistant.runLocal) answers them; QUIT: noted in &lt;data&gt;/quit.txt.</li>
 * </ul>
 * Settings: dataserver.ini, [server] (port...), [data] folder, distrib, ext.
 * Start: java -cp target/classes:target/test-classes:target/lib/* dataserver.DataServer [ini]
 */
public class DataServer extends CommunicationCore {

	public static class Config {
		@BindingIni(value = "server", type = Category.SECTION)
		SectionServer server;

		@BindingIni("data::folder")
		@DefaultValue("data")
		String folder;

		@BindingIni("data::distrib")
		@DefaultValue("distrib")
		String distrib;

		@BindingIni("data::ext")
		@DefaultValue(".zip")
		String ext;
	}

	private static File data;
	private static String distrib;
	private static String ext;

	public DataServer() {
		super(null);
	}

	/**
	 * Starts the server of the settings file ini; its folders are relative to the file's folder.
	 */
	public static Server start(File ini) throws ExceptionMelmevan {
		IniFile<Config> f = FileManager.getInstance().createIniFile(new FileAccesseur(ini.getPath()), Config.class);
		f.readFile();
		Config c = f.getData();
		File base = ini.getAbsoluteFile().getParentFile();
		data = new File(base, c.folder);
		distrib = new File(base, c.distrib).getPath();
		ext = c.ext;
		Server s = new Server(c.server, DataServer.class);
		s.start();
		return s;
	}

	public static void main(String[] args) throws Exception {
		File ini = new File(args.length > 0 ? args[0] : "dataserver.ini");
		start(ini);
		System.out.println("Data server stand-in: " + ini.getAbsolutePath());
	}

	@Override
	public void run(CommunicationFlow flow) throws ExceptionMelmevan {
		Protocole p = new Protocole(new TrameReader(flow.getInput(), flow.getMode()), new TrameWrite(flow.getOutput(), flow.getMode()));
		p.setAckControl(flow.isUseack());
		p.setCountNack(flow.getMaxnack());
		while (true) {
			ArrayList<ByteArray> lst;
			try {
				lst = p.modeReceve(false);
			} catch (ExceptionMelmevan e) {
				return; // connection closed or idle
			}
			ArrayList<ByteArray> reply = new ArrayList<ByteArray>();
			try {
				answer(lst, reply);
			} catch (ExceptionMelmevan e) {
				reply.clear();
				reply.add(e.createLogInfo().writeRemoteLog());
			}
			p.modeSend(reply, false);
		}
	}

	private static void answer(ArrayList<ByteArray> lst, ArrayList<ByteArray> reply) throws ExceptionMelmevan {
		String first = lst.isEmpty() ? "" : lst.get(0).convertToString();
		ByteArray[] seg = lst.isEmpty() ? new ByteArray[0] : lst.get(0).split((byte) '|');
		String name = seg.length > 0 ? seg[0].convertToString() : "";
		if (first.startsWith("csv:")) {
			list(read(new File(data, first.substring(4) + ".csv")), new LinkedHashMap<String, String>(), reply);
		} else if (first.startsWith("row:")) {
			String[] p = first.substring(4).split("\\^");
			if (p.length < 2)
				throw new ParameterException("Requete incomplete : " + first, 2);
			list(read(new File(data, p[0] + "." + p[1] + ".csv")), params(p, 2), reply);
		} else if (first.startsWith("fnc:")) {
			String[] p = first.substring(4).split("\\^");
			Map<String, String> params = params(p, 1);
			String table = params.getOrDefault("Table", p[0]);
			int n = store(new File(data, table + ".csv"), lst.subList(1, lst.size()), "U".equals(params.get("Mode")));
			reply.add(new ByteArray().append(ByteArray.LISTE).append("1|1|true"));
			reply.add(new ByteArray().append(ByteArray.LIGNE).append("Lignes"));
			reply.add(new ByteArray().append(ByteArray.LIGNE).append(String.valueOf(n)));
		} else if (SegmentTool.CHECKMAJ.equals(name)) {
			DistribUtil.majCheckLecteur(reply, null, seg.length > 1 ? seg[1].convertToString() : "",
					seg.length > 2 ? seg[2].convertToString() : "", distrib, ext);
		} else if (SegmentTool.MAJLEC.equals(name)) {
			DistribUtil.majSendLecteur(lst.subList(1, lst.size()), distrib, ext);
		} else if (SegmentTool.QUIT.equals(name)) {
			write(new File(data, "quit.txt"), List.<String[]>of(new String[] { SegmentTool.QUIT }));
		} else {
			throw new ParameterException("Commande Inconnue:\"" + name + "\"", 1);
		}
	}

	private static Map<String, String> params(String[] p, int from) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (int i = from; i < p.length; i++) {
			int e = p[i].indexOf('=');
			if (e > 0)
				m.put(p[i].substring(0, e), p[i].substring(e + 1));
		}
		return m;
	}

	private static List<String[]> read(File f) throws ExceptionMelmevan {
		if (!f.isFile())
			throw new ParameterException("Liste inconnue : " + f.getName(), 3);
		CSVFile<Object> csv = FileManager.getInstance().createCSVFile(new FileAccesseur(f.getPath()));
		csv.readFile();
		List<String[]> rows = new ArrayList<String[]>();
		for (int i = 0; i < csv.getLignesCSV().size(); i++)
			rows.add(csv.getLignesCSV().get(i).getLigne());
		return rows;
	}

	/**
	 * rows[0] is the header; a filter column is found by its name or by its end ":Name".
	 */
	private static void list(List<String[]> rows, Map<String, String> filter, ArrayList<ByteArray> reply) {
		String[] head = rows.isEmpty() ? new String[0] : rows.get(0);
		List<String[]> kept = new ArrayList<String[]>();
		for (String[] r : rows.subList(Math.min(1, rows.size()), rows.size())) {
			boolean ok = true;
			for (Map.Entry<String, String> e : filter.entrySet()) {
				int c = column(head, e.getKey());
				ok &= c >= 0 && c < r.length && r[c].equals(e.getValue());
			}
			if (ok)
				kept.add(r);
		}
		reply.add(new ByteArray().append(ByteArray.LISTE).appendSeparator("|", String.valueOf(kept.size()), String.valueOf(head.length), "true"));
		reply.add(new ByteArray().append(ByteArray.LIGNE).appendSeparator("|", head));
		for (String[] r : kept)
			reply.add(new ByteArray().append(ByteArray.LIGNE).appendSeparator("|", r));
	}

	private static int column(String[] head, String name) {
		for (int i = 0; i < head.length; i++) {
			if (head[i].equals(name) || head[i].endsWith(":" + name))
				return i;
		}
		return -1;
	}

	private static int store(File f, List<ByteArray> table, boolean update) throws ExceptionMelmevan {
		List<String[]> rows = f.isFile() ? read(f) : new ArrayList<String[]>();
		List<String[]> in = new ArrayList<String[]>();
		for (ByteArray ba : table) {
			if (ba.startWith(ByteArray.LIGNE))
				in.add(ba.getByteArray(ByteArray.LIGNE.length()).convertToString().split("\\|", -1));
		}
		if (in.isEmpty())
			return 0;
		if (rows.isEmpty())
			rows.add(in.get(0));
		for (String[] r : in.subList(1, in.size())) {
			boolean replaced = false;
			for (int i = 1; update && i < rows.size() && !replaced; i++) {
				if (rows.get(i).length > 0 && r.length > 0 && rows.get(i)[0].equals(r[0])) {
					rows.set(i, r);
					replaced = true;
				}
			}
			if (!replaced)
				rows.add(r);
		}
		write(f, rows);
		return in.size() - 1;
	}

	private static void write(File f, List<String[]> rows) throws ExceptionMelmevan {
		f.getParentFile().mkdirs();
		CSVFile<Object> csv = FileManager.getInstance().createCSVFile(new FileAccesseur(f.getPath()));
		try (PrintStream out = new PrintStream(new FileOutputStream(f), true, "ISO-8859-1")) {
			for (String[] r : rows)
				out.println(csv.encode(r));
		} catch (IOException e) {
			throw new ParameterException("Ecriture " + f, e, 4);
		}
	}
}
