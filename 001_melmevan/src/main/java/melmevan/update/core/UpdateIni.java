package melmevan.update.core;

import melmevan.filemanager.annotation.BindingIni;
import melmevan.filemanager.annotation.BindingIni.Category;
import melmevan.filemanager.annotation.Context;
import melmevan.filemanager.annotation.DefaultValue;
import melmevan.util.EnumUtil;
import melmevan.util.StringUtils;

import java.io.File;

/**
 * Description d'une mise a jour, fichier update.ini de son dossier :
 * <ul>
 * <li>[update] : restart (niveau de redemarrage ILaunchMessage.EXIT_LEVEL), build (nouveau numero
 * de build), replace (mises a jour en echec qu'elle remplace, "all" pour toutes), dep (mises a jour a
 * installer avant elle, dossiers voisins)</li>
 * <li>[operation1], [operation2]... : type (EnumOperation), file (fichier ou dossier de la mise a
 * jour), folder (dossier cible sous le dossier d'installation, ou cle : "%sql%", "monitor"...), cmd
 * (commande), module (module vise, "lecteur"), distant (a installer sur le poste du lecteur),
 * postpone (laisse au lanceur)</li>
 * </ul>
 */
public class UpdateIni {

	/**
	 * jar, file : fichiers copies, puis cmd executee dans le dossier d'installation ; csv : table
	 * envoyee au serveur de donnees ; sql : script copie dans %sql% et cmd executee ; zip : archive
	 * extraite dans folder ; function : fonction du serveur de donnees, avec la table du fichier.
	 */
	public enum EnumOperation {
		unknown, jar, file, csv, zip, sql, function
	}

	@BindingIni("update::restart")
	String restart;

	@BindingIni("update::build")
	String build;

	@BindingIni("update::replace")
	String[] replace;

	@BindingIni("update::dep")
	String[] dep;

	@BindingIni(value = "operation%", type = Category.SECTION, isarray = true)
	Operation[] operations;

	public static class Operation {
		@Context
		String name = "";

		@BindingIni("type")
		String type;

		@BindingIni("file")
		String cname;

		@BindingIni("folder")
		String folder;

		@BindingIni("cmd")
		String cmd;

		@BindingIni("module")
		String module;

		@BindingIni("distant")
		@DefaultValue("0")
		boolean distant;

		@BindingIni("postpone")
		@DefaultValue("0")
		boolean postpone;

		File source;

		/**
		 * @return null sans type, unknown pour un type inconnu
		 */
		public EnumOperation getEnumOp() {
			if (StringUtils.isEmpty(type))
				return null;
			EnumOperation e = EnumUtil.getEnumValue(EnumOperation.class, type.trim().toLowerCase());
			return e == null ? EnumOperation.unknown : e;
		}

		public String getCmd() {
			return StringUtils.notNull(cmd);
		}

		public String getFolder() {
			return StringUtils.notNull(folder);
		}

		/**
		 * Nom du fichier de l'operation dans la mise a jour.
		 */
		public String getCname() {
			return StringUtils.notNull(cname);
		}

		/**
		 * Fichier de l'operation, null sans fichier.
		 */
		public File getSource() {
			return source;
		}

		@Override
		public String toString() {
			return name;
		}
	}
}
