package melmevan.update.communication;

import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.FileException;
import melmevan.filemanager.TypeFile;
import melmevan.filemanager.adapter.Directory;
import melmevan.filemanager.log.info.LogInfo;
import melmevan.monitor.exception.MonitorException;
import melmevan.monitor.file.Zipper;
import melmevan.update.configuration.MUIManager;
import melmevan.util.ByteArray;
import melmevan.util.StringUtils;
import melmevan.util.file.FileTool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Messages des mises a jour du lecteur. Le premier segment est "nom|derniere mise a jour|version" ;
 * une mise a jour y voyage en deux segments : "MAJ|&lt;id&gt;" puis son paquet (zip de ses fichiers) en
 * base64.
 * <ul>
 * <li>CHECKMAJ|&lt;derniere&gt;|&lt;version&gt; : demande les mises a jour publiees apres la derniere
 * recue ; la reponse est la suite de leurs paquets.</li>
 * <li>MAJLEC puis un paquet : publie une mise a jour pour le lecteur.</li>
 * <li>QUIT : demande l'arret du programme principal.</li>
 * </ul>
 * Dans le dossier des mises a jour du lecteur, lastupdate.txt garde la derniere recue et redo.lst
 * celles a installer.
 */
public class SegmentTool {

	public static final String CHECKMAJ = "CHECKMAJ";
	public static final String MAJLEC = "MAJLEC";
	public static final String QUIT = "QUIT";
	public static final String MAJ = "MAJ";

	private static final String LAST = "lastupdate.txt";
	private static final String REDO = "redo.lst";

	public static ArrayList<ByteArray> buildCheckCmd(Directory updateDir, String version) throws ExceptionMelmevan {
		ArrayList<ByteArray> lst = new ArrayList<ByteArray>();
		lst.add(new ByteArray().appendSeparator("|", CHECKMAJ, readFirst(updateDir.getFile(LAST)), version));
		return lst;
	}

	/**
	 * Publication des fichiers files de la mise a jour id, nommes dans le paquet par leur chemin
	 * sous &lt;updateDir&gt;/&lt;id&gt;.
	 */
	public static ArrayList<ByteArray> buildLstFiles(Directory updateDir, String id, List<File> files) throws ExceptionMelmevan {
		ArrayList<ByteArray> lst = new ArrayList<ByteArray>();
		lst.add(new ByteArray(MAJLEC));
		File root = updateDir.getFile(id);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (ZipOutputStream zos = new ZipOutputStream(bos)) {
			for (File f : files) {
				String name = f.getAbsolutePath().startsWith(root.getAbsolutePath() + File.separator)
						? root.toURI().relativize(f.toURI()).getPath()
						: f.getName();
				zos.putNextEntry(new ZipEntry(name));
				FileTool.load(f.getPath()).writeInto(zos);
				zos.closeEntry();
			}
		} catch (IOException e) {
			throw new FileException("Paquet de la mise a jour " + id, e, TypeFile.AUTRE);
		}
		addPackage(lst, id, new ByteArray(bos.toByteArray()));
		return lst;
	}

	public static void addPackage(List<ByteArray> lst, String id, ByteArray pack) {
		lst.add(new ByteArray().appendSeparator("|", MAJ, id));
		lst.add(pack.encodeBase64());
	}

	public static ArrayList<ByteArray> buildQuitCmd() {
		ArrayList<ByteArray> lst = new ArrayList<ByteArray>();
		lst.add(new ByteArray(QUIT));
		return lst;
	}

	/**
	 * Installe les paquets de la reponse dans &lt;updateDir&gt;/&lt;id&gt; et note le dernier recu.
	 * 
	 * @return les id recus, dans l'ordre
	 */
	public static Collection<String> recvLstFiles(ArrayList<ByteArray> lstrec, Directory updateDir) throws ExceptionMelmevan {
		List<String> ids = new ArrayList<String>();
		if (lstrec == null)
			return ids;
		String ext = ((MUIManager) MUIManager.getInstance()).getBinaryExt();
		for (int i = 0; i < lstrec.size(); i++) {
			ByteArray ba = lstrec.get(i);
			if (LogInfo.isRemoteLog(ba)) {
				LogInfo li = LogInfo.remoteLog(ba);
				throw new MonitorException("Reponse du serveur : " + li.getLibelle());
			}
			ByteArray[] seg = ba.split((byte) '|');
			if (!MAJ.equals(seg[0].convertToString()) || seg.length < 2 || i + 1 >= lstrec.size())
				continue;
			String id = seg[1].convertToString();
			if (id.contains("/") || id.contains("\\") || id.equals(".."))
				throw new MonitorException("Mise a jour invalide : " + id);
			File pack = updateDir.getFile(id + ext);
			FileTool.write(pack.getPath(), lstrec.get(++i).decodeBase64());
			File folder = updateDir.getFile(id);
			folder.mkdirs();
			try {
				new Zipper().extractArchive(null, folder.getPath(), pack.getPath());
			} catch (IOException e) {
				throw new MonitorException("Paquet " + pack + " : " + e.getMessage(), e, 0);
			}
			pack.delete();
			ids.add(id);
			FileTool.write(updateDir.getFile(LAST).getPath(), new ByteArray(id));
		}
		return ids;
	}

	/**
	 * Ajoute (redo) ou retire id de la liste des mises a jour a installer.
	 */
	public static void buildRedoList(Directory updateDir, String id, boolean redo) throws ExceptionMelmevan {
		List<String> lst = new ArrayList<String>(getRedoList(updateDir));
		lst.remove(id);
		if (redo)
			lst.add(id);
		ArrayList<ByteArray> lines = new ArrayList<ByteArray>();
		for (String s : lst)
			lines.add(new ByteArray(s));
		FileTool.writeText(updateDir.getFile(REDO).getPath(), lines);
	}

	public static Collection<String> getRedoList(Directory updateDir) throws ExceptionMelmevan {
		List<String> lst = new ArrayList<String>();
		File f = updateDir.getFile(REDO);
		if (f.isFile()) {
			for (ByteArray ba : FileTool.loadText(f.getPath())) {
				String s = ba.convertToString().trim();
				if (!s.isEmpty())
					lst.add(s);
			}
		}
		return lst;
	}

	private static String readFirst(File f) throws ExceptionMelmevan {
		if (!f.isFile())
			return "";
		ArrayList<ByteArray> lst = FileTool.loadText(f.getPath());
		return lst.isEmpty() ? "" : StringUtils.trim(lst.get(0).convertToString());
	}
}
