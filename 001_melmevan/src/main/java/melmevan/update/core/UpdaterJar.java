package melmevan.update.core;

import melmevan.core.ManifestUpdate;
import melmevan.core.property.MyProperties;
import melmevan.exception.ExceptionMelmevan;
import melmevan.filemanager.FileManager;
import melmevan.filemanager.adapter.Directory;
import melmevan.filemanager.adapter.FileAccesseur;
import melmevan.filemanager.ini.IniFile;
import melmevan.filemanager.ini.SectionIniFile;
import melmevan.monitor.file.Zipper;
import melmevan.update.core.UpdateIni.EnumOperation;
import melmevan.update.core.UpdateIni.Operation;
import melmevan.update.exception.CheckException;
import melmevan.update.exception.CopyException;
import melmevan.update.mail.ConfigMailUpdate;
import melmevan.util.ByteArray;
import melmevan.util.StringUtils;
import melmevan.util.file.FileTool;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Installation d'une mise a jour : son dossier contient update.ini (UpdateIni) et ses fichiers, ou
 * un paquet .zip/.jar qui les contient, eventuellement decoupe en parties &lt;paquet&gt;.0,
 * &lt;paquet&gt;.1... (FileTool.copyParts) reunies avant l'extraction.
 * <p>
 * Les dossiers cibles sont pris sous le dossier d'installation (jarBaseDir), sauf les cles : monitor
 * (le dossier d'installation), common, %sql%, monitor_exploit (le dossier qui contient celui du
 * module de mise a jour). Hors mode installation, rien n'est ecrit. Avec un copieur distant, les
 * operations distantes sont publiees pour le lecteur au lieu d'etre installees.
 */
public class UpdaterJar {

	public static final String UPDATE_INI = "update.ini";
	private static final Pattern PART = Pattern.compile("(.+)\\.(\\d+)");

	private ICopyDistant updateDistant;
	private String jarBaseDir = "..";
	private boolean installMode = false;
	private final Map<String, File> map = new HashMap<String, File>();
	private String updateFolder;
	private IniFile<UpdateIni> inifile;
	private UpdateIni ini;

	public void setUpdateDistant(ICopyDistant updateDistant) {
		this.updateDistant = updateDistant;
	}

	public void setJarBaseDir(String jarBaseDir) {
		this.jarBaseDir = jarBaseDir;
	}

	public File getJarBaseDirF() {
		return new File(jarBaseDir);
	}

	public void setInstallMode(boolean installMode) {
		this.installMode = installMode;
	}

	public void initMap() {
		map.clear();
		File base = getJarBaseDirF();
		map.put("monitor", base);
		map.put("common", new File(base, "common"));
		map.put("%sql%", new File(base, "sql"));
		map.put("monitor_exploit", new File(ConfigMailUpdate.getBalDir()).getAbsoluteFile().toPath().normalize().getParent().toFile());
	}

	/**
	 * Dossier de la cle key, sinon key sous le dossier d'installation.
	 */
	public File getDirF(String key) {
		File f = map.get(key);
		if (f == null)
			f = StringUtils.isEmpty(key) ? getJarBaseDirF() : new File(getJarBaseDirF(), key);
		return f;
	}

	public void setUpdate(String dir) {
		updateFolder = dir;
		ini = null;
	}

	public String getUpdateFolder() {
		return updateFolder;
	}

	private String getId() {
		return new File(updateFolder).getName();
	}

	/**
	 * Lit la description (file, null : update.ini du dossier, apres reunion et extraction du paquet).
	 */
	public void loadUpdateIni(String file) throws ExceptionMelmevan {
		if (file == null)
			prepare();
		File f = file == null ? new File(updateFolder, UPDATE_INI) : new File(file);
		if (!f.isFile())
			throw new CheckException("Mise a jour " + getId() + " : " + f.getName() + " absent");
		inifile = FileManager.getInstance().createIniFile(new FileAccesseur(f.getPath()), UpdateIni.class);
		inifile.readFile();
		ini = inifile.getData();
		for (Operation op : getOperationList()) {
			if (!op.getCname().isEmpty())
				op.source = new File(updateFolder, op.getCname());
		}
	}

	private void prepare() throws ExceptionMelmevan {
		File dir = new File(updateFolder);
		if (new File(dir, UPDATE_INI).isFile())
			return;
		try {
			Map<String, TreeMap<Integer, File>> parts = new HashMap<String, TreeMap<Integer, File>>();
			for (String n : list(dir)) {
				Matcher m = PART.matcher(n);
				if (m.matches())
					parts.computeIfAbsent(m.group(1), k -> new TreeMap<Integer, File>()).put(Integer.valueOf(m.group(2)),
							new File(dir, n));
			}
			for (Map.Entry<String, TreeMap<Integer, File>> e : parts.entrySet())
				FileTool.mergeParts(new ArrayList<File>(e.getValue().values()), new File(dir, e.getKey()));
			for (String n : list(dir)) {
				if (n.endsWith(".zip") || n.endsWith(".jar"))
					new Zipper().extractArchive(null, dir.getPath(), new File(dir, n).getPath());
			}
		} catch (IOException e) {
			throw new CopyException("Paquet de la mise a jour " + getId() + " : " + e.getMessage(), e, 0);
		}
	}

	private static List<String> list(File dir) {
		String[] n = dir.list();
		return n == null ? Collections.<String>emptyList() : Arrays.asList(n);
	}

	private UpdateIni ini() throws ExceptionMelmevan {
		if (ini == null)
			loadUpdateIni(null);
		return ini;
	}

	/**
	 * Verifie la mise a jour : description lisible, fichier de chaque operation present.
	 */
	public void loadCheck() throws ExceptionMelmevan {
		ini();
		for (Operation op : getOperationList()) {
			boolean needFile = op.getEnumOp() == EnumOperation.csv || op.getEnumOp() == EnumOperation.zip;
			if (op.source != null ? !op.source.exists() : needFile)
				throw new CheckException("Mise a jour " + getId() + " : fichier absent " + op.getCname());
		}
	}

	/**
	 * Mises a jour a installer avant celle-ci, prises dans les dossiers voisins.
	 */
	public List<UpdaterJar> getDepList() throws ExceptionMelmevan {
		List<UpdaterJar> lst = new ArrayList<UpdaterJar>();
		if (ini().dep != null) {
			for (String id : ini().dep) {
				UpdaterJar dep = new UpdaterJar();
				dep.setUpdateDistant(updateDistant);
				dep.setJarBaseDir(jarBaseDir);
				dep.setInstallMode(installMode);
				dep.initMap();
				dep.setUpdate(new File(new File(updateFolder).getParentFile(), id).getPath());
				lst.add(dep);
			}
		}
		return lst;
	}

	/**
	 * Copie les fichiers des operations jar et file dans leur dossier cible, et publie pour le
	 * lecteur les operations distantes.
	 */
	public void runCopy() throws ExceptionMelmevan {
		List<File> distant = new ArrayList<File>();
		for (Operation op : getOperationList()) {
			if (checkPostpone(op) || skipModuleLecteur(op) || op.source == null)
				continue;
			if (isDistant(op)) {
				distant.add(op.source);
				continue;
			}
			EnumOperation eop = op.getEnumOp();
			if (eop != EnumOperation.jar && eop != EnumOperation.file && eop != EnumOperation.unknown)
				continue;
			File dest = new File(getDirF(op.getFolder()), op.source.getName());
			if (installMode)
				copy(op.source, dest);
		}
		if (installMode && !distant.isEmpty()) {
			distant.add(writeDistantIni());
			File parent = new File(updateFolder).getAbsoluteFile().getParentFile();
			updateDistant.sendUpdate(getId(), new Directory(parent.getPath()), distant);
		}
	}

	private static void copy(File source, File dest) throws CopyException {
		try {
			if (source.isDirectory()) {
				String[] names = source.list();
				for (String n : names == null ? new String[0] : names)
					copy(new File(source, n), new File(dest, n));
			} else {
				dest.getAbsoluteFile().getParentFile().mkdirs();
				FileTool.copyFile(source, dest);
			}
		} catch (IOException e) {
			throw new CopyException("Copie de " + source + " vers " + dest, e, 0);
		}
	}

	/**
	 * Description publiee pour le lecteur, hors du dossier de la mise a jour : [update] et les seules
	 * operations distantes, qui y sont installees localement.
	 */
	private File writeDistantIni() throws ExceptionMelmevan {
		ArrayList<ByteArray> lines = new ArrayList<ByteArray>();
		for (SectionIniFile<UpdateIni> sec : inifile.getSection()) {
			String name = sec.getSectionName();
			boolean op = name.toLowerCase().startsWith("operation");
			if (name.isEmpty() || op && !StringUtils.parseBoolean(sec.getValue("distant", "0")))
				continue;
			lines.add(new ByteArray("[" + name + "]"));
			for (Map.Entry<String, String> e : sec.getTable().entrySet()) {
				if (!"distant".equalsIgnoreCase(e.getKey()))
					lines.add(new ByteArray(e.getKey() + "=" + e.getValue()));
			}
		}
		File f = new File(new File(updateFolder + ".lecteur"), UPDATE_INI);
		f.getParentFile().mkdirs();
		FileTool.writeText(f.getPath(), lines);
		return f;
	}

	/**
	 * Ecrit le nouveau numero de build dans &lt;installation&gt;/common.
	 */
	public void copyBuild() throws ExceptionMelmevan {
		if (installMode && !StringUtils.isEmpty(ini().build)) {
			getDirF("common").mkdirs();
			ManifestUpdate.updateImplementationVersion(getDirF("common").getPath(), ini().build.trim(), new Date());
		}
	}

	/**
	 * Mises a jour en echec que celle-ci remplace ; aucune si la description est absente ou illisible
	 * (son echec est celui de loadCheck).
	 */
	public Iterable<String> checkReplaceId() {
		try {
			return ini().replace == null ? Collections.<String>emptyList() : Arrays.asList(ini().replace);
		} catch (ExceptionMelmevan e) {
			return Collections.<String>emptyList();
		}
	}

	/**
	 * Niveau de redemarrage demande, "" si aucun ou si la description est illisible.
	 */
	public String getRestart() {
		try {
			return StringUtils.notNull(ini().restart).trim();
		} catch (ExceptionMelmevan e) {
			return "";
		}
	}

	public boolean hasDistant() {
		for (Operation op : getOperationList()) {
			if (isDistant(op))
				return true;
		}
		return false;
	}

	public List<Operation> getOperationList() {
		return ini == null || ini.operations == null ? Collections.<Operation>emptyList() : Arrays.asList(ini.operations);
	}

	/**
	 * Operation laissee au lanceur pendant le demarrage (propriete bootstrap).
	 */
	public boolean checkPostpone(Operation op) {
		return op.postpone && MyProperties.getPropertyBootstrap();
	}

	/**
	 * Operation du module lecteur, absent de cette installation.
	 */
	public boolean skipModuleLecteur(Operation op) {
		return "lecteur".equalsIgnoreCase(op.module) && !getDirF("lecteur").isDirectory();
	}

	/**
	 * Operation a installer sur le poste du lecteur, publiee par le copieur distant.
	 */
	public boolean isDistant(Operation op) {
		return op.distant && updateDistant != null;
	}
}
