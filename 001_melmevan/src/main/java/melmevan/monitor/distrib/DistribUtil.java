package melmevan.monitor.distrib;

import melmevan.exception.ExceptionMelmevan;
import melmevan.filemanager.adapter.Directory;
import melmevan.update.communication.SegmentTool;
import melmevan.util.ByteArray;
import melmevan.util.EnumUtil;
import melmevan.util.StringUtils;
import melmevan.util.file.FileTool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Dossier de distribution des mises a jour du lecteur : un paquet &lt;id&gt;&lt;ext&gt; par mise a jour,
 * et server.lst, la liste de leurs id dans l'ordre de publication.
 */
public class DistribUtil implements IServerEnums {

	public static final String SERVER_LST = "server.lst";
	/** Sources a consulter, une par ligne (MELMEVAN par defaut). */
	public static final String SOURCE_LST = "source.lst";

	/**
	 * Sources des mises a jour du lecteur, lues dans &lt;updateDir&gt;/source.lst.
	 */
	public static Iterable<SERVER_SOURCE> updateModeList(Directory updateDir) throws ExceptionMelmevan {
		List<SERVER_SOURCE> lst = new ArrayList<SERVER_SOURCE>();
		for (String s : readList(updateDir.getFile(SOURCE_LST))) {
			SERVER_SOURCE src = EnumUtil.getEnumValue(SERVER_SOURCE.class, s.toUpperCase());
			if (src != null)
				lst.add(src);
		}
		if (lst.isEmpty())
			lst.add(SERVER_SOURCE.MELMEVAN);
		return lst;
	}

	/**
	 * Repond a CHECKMAJ : les paquets publies dans folder apres lastUpdate (tous s'il n'y est pas).
	 */
	public static void majCheckLecteur(ArrayList<ByteArray> lstrec, Directory updateDir, String lastUpdate, String version,
			String folder, String ext) throws ExceptionMelmevan {
		List<String> ids = readList(new File(folder, SERVER_LST));
		int start = ids.indexOf(lastUpdate) + 1;
		for (String id : ids.subList(start, ids.size())) {
			File pack = new File(folder, id + ext);
			if (pack.isFile())
				SegmentTool.addPackage(lstrec, id, FileTool.load(pack.getPath()));
		}
	}

	/**
	 * Recopie la liste des mises a jour publiees dans folder vers updateDir.
	 */
	public static void updateServerList(Directory updateDir, String folder) throws ExceptionMelmevan {
		ArrayList<ByteArray> lines = new ArrayList<ByteArray>();
		for (String id : readList(new File(folder, SERVER_LST)))
			lines.add(new ByteArray(id));
		FileTool.writeText(updateDir.getFile(SERVER_LST).getPath(), lines);
	}

	/**
	 * Publie dans folder les paquets d'un MAJLEC ; une mise a jour deja publiee est remplacee et
	 * passe en fin de liste.
	 */
	public static void majSendLecteur(List<ByteArray> lst, String folder, String ext) throws ExceptionMelmevan {
		new File(folder).mkdirs();
		List<String> ids = readList(new File(folder, SERVER_LST));
		for (int i = 0; i + 1 < lst.size(); i++) {
			ByteArray[] seg = lst.get(i).split((byte) '|');
			if (seg.length < 2 || !SegmentTool.MAJ.equals(seg[0].convertToString()))
				continue;
			String id = seg[1].convertToString();
			if (id.contains("/") || id.contains("\\") || id.equals("..")) {
				i++;
				continue;
			}
			FileTool.write(new File(folder, id + ext).getPath(), lst.get(++i).decodeBase64());
			ids.remove(id);
			ids.add(id);
		}
		ArrayList<ByteArray> lines = new ArrayList<ByteArray>();
		for (String id : ids)
			lines.add(new ByteArray(id));
		FileTool.writeText(new File(folder, SERVER_LST).getPath(), lines);
	}

	private static List<String> readList(File f) throws ExceptionMelmevan {
		List<String> lst = new ArrayList<String>();
		if (f.isFile()) {
			for (ByteArray ba : FileTool.loadText(f.getPath())) {
				String s = StringUtils.trim(ba.convertToString());
				if (!s.isEmpty())
					lst.add(s);
			}
		}
		return lst;
	}
}
