/*
 * Holds one update message's status record, a row bound to CSV columns 0 to 5 plus a text and an
 * exit level, and converts it to and from LogInfo entries. createLogInfo encodes the exit level as
 * a log code and joins trait, ID and text with colons; convert reverses this and rejects codes
 * outside the reserved range. Records are matched by date and ID, so find either appends a new
 * record to a list or merges it into the existing one through update.
 */
package melmevan.update.listener;

import melmevan.core.launch.ILaunchMessage;
import melmevan.exception.ExceptionMelmevan;
import melmevan.filemanager.annotation.BindingCSV;
import melmevan.filemanager.log.info.LogInfo;
import melmevan.monitor.mail.IMessageID;
import melmevan.monitor.mail.constante.IMailUpdate;
import melmevan.update.mail.MailTool;
import melmevan.util.EnumUtil;
import melmevan.util.StringUtils;

import java.util.Date;
import java.util.List;

public class UpdateInfo implements IMailUpdate {

	@BindingCSV(0)
	private String idmess;
	
	@BindingCSV(1)
	private IMessageID.TRAIT_MESSAGE traitmess;
	
	@BindingCSV(2)
	private String dateMessage;
	
	@BindingCSV(3)
	private String cmd;
	
	@BindingCSV(4)
	private String repUpdate;
	
	@BindingCSV(5)
	private String fichierMessage;
	
	/**
	 * Column headers in the same order as the BindingCSV indices on the fields above.
	 */
	public final static String[] entete = {"IDMess","TraitMess","DateEnrMess","Cmd","RepUpdate","FichierMessage"};
	
	/**
	 * Set only by the private constructor; records built by the public constructor keep 0, so
	 * isSignalRestart is true only for a record created with the restart code.
	 */
	private int code;
	
	// Codes de log réservés : fin de réception, redémarrage, puis un code par niveau de sortie à partir de baseExit
	private static final int base = -301989888;
	private static final int finReception = base;
	private static final int restart = base + 1;
	private static final int baseExit = base + 8;
	
	private String mess;
	private ILaunchMessage.EXIT_LEVEL exitl;

	public String getDateMessage() {
		return dateMessage;
	}
	
	public IMessageID.TRAIT_MESSAGE getTraitmess() {
		return traitmess;
	}

	public String getIdmess() {
		return idmess;
	}
	
	public void setIdmess(String idmess) {
		this.idmess = idmess;
	}

	public void setTraitmess(IMessageID.TRAIT_MESSAGE traitmess) {
		this.traitmess = traitmess;
	}

	public void setDateMessage(String dateMessage) {
		this.dateMessage = dateMessage;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public void setRepUpdate(String repUpdate) {
		this.repUpdate = repUpdate;
	}

	public void setFichierMessage(String fichierMessage) {
		this.fichierMessage = fichierMessage;
	}

	public String getCmd() {
		return cmd;
	}

	public String getMess() {
		return mess;
	}
	
	public ILaunchMessage.EXIT_LEVEL getExitl() {
		return exitl;
	}

	public String getFichierMessage() {
		return fichierMessage;
	}
	
	/**
	 * True only for an UPDATE message that ended with TASKOK; a null exit level gives false.
	 */
	public boolean filterSave() {
		if (getExitl() != ILaunchMessage.EXIT_LEVEL.TASKOK || getTraitmess () != IMessageID.TRAIT_MESSAGE.UPDATE)
			return false;
		else
			return true;
	}
	
	private UpdateInfo(int code) {
		this.code = code;
	}
	
	public UpdateInfo(String idmess, IMessageID.TRAIT_MESSAGE traitmess, String dateMessage, String cmd, String fichiermessage, String updateDir,
			String mess, ILaunchMessage.EXIT_LEVEL exit) {
		super();
		this.dateMessage = dateMessage;
		this.traitmess = traitmess;
		this.idmess = idmess;
		this.cmd = cmd;
		this.fichierMessage = fichiermessage;
		this.repUpdate = updateDir;
		this.mess = mess;
		this.exitl = exit;
	}

	/**
	 * Accepts codes from base to baseExit plus the number of exit levels minus one, otherwise
	 * returns null; codes below baseExit give a null exit level, while baseExit + 2 maps to
	 * EXIT_LEVEL.values()[2].
	 */
	public static UpdateInfo convert (LogInfo li) {
		int code = li.getCode();
		if (code < base || code >= baseExit + ILaunchMessage.EXIT_LEVEL.values().length)
			return null;

		ILaunchMessage.EXIT_LEVEL exit = null;
		if (code >= baseExit)
			exit = ILaunchMessage.EXIT_LEVEL.values()[code - baseExit];
	
		// Limit 3 keeps further colons in the text: "UPDATE:42:done: ok" gives UPDATE, 42 and
		// "done: ok"; with fewer than two colons tr[2] throws ArrayIndexOutOfBoundsException.
		String[] tr = li.getLibelle().split(":", 3);
		IMessageID.TRAIT_MESSAGE trait = EnumUtil.getEnumValue(IMessageID.TRAIT_MESSAGE.class, tr[0]);		
		String idmess = tr[1];
		String mess  = tr[2];
		String cmd = "";
		String date = MailTool.formatDate(li.getDate());
		return new UpdateInfo (idmess, trait, date, cmd, "", "", mess, exit);
	}
	
	public static UpdateInfo signalFinReception() {
		UpdateInfo uli = new UpdateInfo(finReception);
		uli.cmd = "";
		uli.traitmess = IMessageID.TRAIT_MESSAGE.UPDATE;
		uli.idmess = "";
		uli.mess = "";
		uli.exitl = null;
		return uli;
	}
	
	public boolean isSignalRestart() {
		if (code == restart)
			return true;
		else
			return false;
	}
	
	/**
	 * Inverse of convert: an exit level of ordinal 3 is logged as baseExit + 3, and a record
	 * without one as finReception.
	 */
	public LogInfo createLogInfo() {

		int code = finReception;
		if (exitl != null) {
			code = baseExit + exitl.ordinal();
			
		}
		String libelle = (traitmess == null?"":traitmess.toString()) + ":" + idmess + ":" + mess;
		LogInfo.Nature nature = LogInfo.Nature.INFO;
		LogInfo.TypeError typeError = null;
		String emplacement = "";
		Date d = null;
		
		// An unparsable date only prints the stack trace, and the entry gets a null date.
		try {
			d = MailTool.parseDate(dateMessage);
		} catch (ExceptionMelmevan e) {			
			e.printStackTrace();
		}		
		return new LogInfo(d, code, libelle, nature, typeError, emplacement);
	}
	
	public String messageStatus() {
		if (exitl == null) {
			return "En attente";
		}
		String confirm = "";
		switch(exitl) {
		case CANCELED:
			confirm = "Mise à jour annulée";
			break;
		case TASKOK:
			confirm = "OK";
			break;
		case MODULE:
			confirm = "Redemarrage module nécessaire";
			break;
		case LECTEUR:
			confirm = "Redemarrage lecteur nécessaire";
			break;			
		case MELMEVAN:
			confirm = "Redemarrage melmevan nécessaire";
			break;		
		case COMMUN:
			confirm = "Redemarrage nécessaire";
			break;
		case ECHEC:
			confirm = "Echec";
			break;
		}
		return confirm;
	}

	/**
	 * The text is always replaced, the file name only by a non-empty one, and the exit level
	 * unless this record is a restart signal already holding a non-ECHEC level.
	 */
	public void update(UpdateInfo other) {
		this.mess = other.mess;
		if (! StringUtils.isEmpty(other.fichierMessage))
			this.fichierMessage = other.fichierMessage;
		if (isSignalRestart() && exitl != null && exitl != ILaunchMessage.EXIT_LEVEL.ECHEC){
			// Signal de redémarrage : on conserve le niveau de sortie déjà connu, sauf en cas d'échec
		} else {
			this.exitl = other.exitl;
		}
	}
	
	/**
	 * uli's date and ID must be non-null.
	 */
	public static boolean equals(UpdateInfo uli, UpdateInfo uli2) {
		if (uli.dateMessage.equals(uli2.dateMessage) && uli.idmess.equals(uli2.idmess)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the matching entry, merged with this when update is true; if none matches, this is
	 * appended and null is returned.
	 */
	public UpdateInfo find(List<UpdateInfo> lst, boolean update) {
		UpdateInfo found = null;
		for (UpdateInfo uli : lst) {
			if (UpdateInfo.equals(uli, this)) {
				found = uli;
				break;
			}
		}
		if (found == null) {
			lst.add(this);
		} else if (update){
			found.update(this);
		}
		return found;
	}

	public String getRepUpdate() {
		return repUpdate;
	}
}
