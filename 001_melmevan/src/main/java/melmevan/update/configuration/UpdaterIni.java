package melmevan.update.configuration;

import melmevan.filemanager.annotation.BindingIni;
import melmevan.filemanager.annotation.BindingIni.Category;
import melmevan.filemanager.annotation.DefaultValue;
import melmevan.monitor.configuration.SectionTask;
import melmevan.structure.SectionClient;

/**
 * Fichier updater.ini du dossier du module de mise a jour :
 * <ul>
 * <li>[task] : planification du service (SectionTask)</li>
 * <li>[client] : serveur de donnees</li>
 * <li>[mail] : recv, session de reception ; smtp, session d'envoi des reponses</li>
 * <li>[distrib] : folder, dossier des mises a jour du lecteur ; binaryExt, extension de leurs
 * paquets ; lecteurDistant, le lecteur est joint par le serveur de donnees (sinon localement)</li>
 * </ul>
 */
public class UpdaterIni {

	@BindingIni(value = "task", type = Category.SECTION)
	private SectionTask task;

	@BindingIni(value = "client", type = Category.SECTION)
	SectionClient client;

	@BindingIni("mail::recv")
	@DefaultValue("update")
	String recv;

	@BindingIni("mail::smtp")
	@DefaultValue("update")
	String smtp;

	@BindingIni("distrib::folder")
	@DefaultValue("distrib")
	String folderDistrib;

	@BindingIni("distrib::binaryExt")
	@DefaultValue(".zip")
	String binaryExt;

	@BindingIni("distrib::lecteurDistant")
	@DefaultValue("1")
	boolean lecteurDistant;

	public SectionTask getTask() {
		return task;
	}
}
