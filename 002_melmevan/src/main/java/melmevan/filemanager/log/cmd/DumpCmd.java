package melmevan.filemanager.log.cmd;

import melmevan.communication.LogString;
import melmevan.communication.protocole.CommunCompute;
import melmevan.filemanager.log.IDump;
import melmevan.filemanager.log.LogFile;
import melmevan.util.ByteArray;
import melmevan.util.GroupData;
import melmevan.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Cette classe permet de créer un flux dump texte
 *
 */
public class DumpCmd {
	
	IDump dump; //!< flux dump texte => peut être null si on n'écrit pas dans le flux
	ArrayList<ByteArray> lstIn; //!< information supplémentaire à afficher
	ArrayList<ByteArray> lstOut;  //!< information à afficher après retour --> pour chaque point*
	String cmdName;
	
	/** Création d'une commande à partir d'une ligne de commande */
	public DumpCmd(ByteArray[] barray, List<ByteArray> lst) {
		// The first token becomes cmdName, which filenameExt appends to the file name; every
		// token, including the first, goes into the logged command line.
		LogString cmd = new LogString(true);
		for (int n = 0; n < barray.length; n++) {
			if (n == 0)
				cmdName = barray[n].convertToString();
			cmd.append(barray[n]);
		}
		lstIn = new ArrayList<ByteArray>();
		// The whole command line is always the first entry of lstIn, ahead of any extra lines from
		// lst.
		lstIn.add(cmd.getLogginByteArray());
		if (lst != null)
			lstIn.addAll(lst);
	}
	
	/** Création d'une commande à partir d'une liste de segment */
	public DumpCmd(List<ByteArray[]> lstSeg) {
		// cmdName stays null here, so filenameExt adds no command suffix. Tokens of one segment
		// are joined with "|", e.g. {"A","B","C"} gives "A|B|C".
		lstIn = new ArrayList<ByteArray>();
		for (ByteArray[] seg : lstSeg) {
			ByteArray bas = new ByteArray();
			for (ByteArray b : seg) {
				if (bas.length() != 0)
					bas.append("|");
				bas.append(b);
			}
			lstIn.add(bas);
		}
	}

	/** Ecriture d'une liste */
	private void write(ArrayList<ByteArray> lst) {
		try {
			// Write errors are printed and not propagated, so callers go on even if the dump was
			// not written.
			CommunCompute.writeLog(dump, lst);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Retourne l'entete des donnees entrantes*/
	public String enteteIn() {
		return "#IN";
	}
	
	/** Retourne l'entête */
	
	public String entete(String...info) {
		return "#" + StringUtils.buildList(false, ",", info);
	}

	/** Retourne l'entete des données sortantes*/
	public String enteteOut() {
		return "#OUT";
	}
	
	/** Retourne l'entete de fin de fichier*/
	public String enteteFin() {
		return "#==";
	}
	
	/** Retourne l'extension du nom de fichier */
	public String filenameExt(String...info) {
		StringBuilder sb = new StringBuilder();
		// The result has the form "_<info list>[_<cmdName>].txt".
		sb.append("_").append(StringUtils.buildList("_", info));
		if (cmdName != null)
			sb.append("_").append(cmdName);
		sb.append(".txt");
		return sb.toString();
	}

	/** Ajout d'une info dans la liste de sortie */
	public void addInfo(String info) {
		getLstOut().add(new ByteArray(entete(info)));
	}
	
	/** Ajout d'information sur un message reçu */
	public void add(List<GroupData> lstgd)  {
		// This creates lstOut if needed, because the loop below uses the field directly.
		getLstOut();
		for (GroupData ga : lstgd) 
			this.lstOut.add(ga.convertToByteArray());
	}
	
	/** Recuperation de la liste en ecriture */
	private ArrayList<ByteArray> getLstOut()  {
		if (lstOut == null)
			lstOut = new ArrayList<ByteArray>();
		return lstOut;
	}

	/**
	 * Ajout une donnée à écrire après le point
	 * @param lst
	 */
	public void add(ArrayList<ByteArray> lst) {
		getLstOut().addAll(lst);
	}
	
	/**
	 * Création d'un dump pour une session
	 * @param argSession : param pour construire le nom et le path dump
	 * @return : Retourne le dump en cours.
	 */
	public IDump createDumpSession(LogFile lf, String...argSession) {
		return createDump(lf, entete(argSession), filenameExt(argSession));
	}

	/**
	 * Création d'une dump 
	 * Retourne null si le dump n'est pas construit
	 */
	public IDump createDump(LogFile lf, String entete, String ext)  {
		// If the dump cannot be created, lstIn is still written, without the headers.
		ArrayList<ByteArray> lst = lstIn;
		try { 
			dump = lf.createLogDumpExt(ext, "");
			dump.incFolder(null);
			lst = new ArrayList<ByteArray>();
			if (entete != null)
				lst.add(new ByteArray(entete));
			// Written order: optional header, then "#IN", then the input lines.
			lst.add(new ByteArray(enteteIn()));
			lst.addAll(lstIn);
		} catch (Exception e) {
			e.printStackTrace();
		}
		write(lst);
		return dump;
	}

	/**
	 * Ecriture d'un dump out (après retour serveur)
	 * @param lst : sousliste à écrire dans le dump.
	 * Exécute tout le dump jusqu'à ce point.
	 */
	public void writeDump(ArrayList<ByteArray> lst)  {
		// "#OUT" precedes this block's lines. dump() then resets lstOut, so the next writeDump
		// starts a new block.
		getLstOut().add(new ByteArray(enteteOut()));
		if (lst != null)
			add(lst);
		dump();
	}

	private void dump() {
		write(lstOut);
		lstOut = null;
	}

	/** 
	 * Fermeture du dump 
	 * 
	 */
	private void closeDump() {
		if (dump != null) {
			try {
				dump.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				dump = null;
				lstIn = null;
				lstOut = null;
			}
		}
	}
}
