/*
 * Implements ICopyDistant by packing a request into lstSend, running it either over the network or
 * against the local distribution folder, and leaving the reply in lstrec. selectRun picks the path
 * from MUIManager.isLecteurDistant. runCom sends lstSend through CommunicationMelmevan using the
 * configured SectionClient. On a ParameterException it retries once against the address that
 * loadAddressMelmevan loaded, and saves that client if it answers. runLocal treats the first
 * segment as a command name. Every caller fills lstSend before it runs a path, and recvUpdate then
 * reads lstrec.
 */
package melmevan.update.run;

import melmevan.core.ManifestUpdate;
import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.ParameterException;
import melmevan.filemanager.adapter.Directory;
import melmevan.monitor.distrib.DistribUtil;
import melmevan.service.ServiceManager;
import melmevan.structure.SectionClient;
import melmevan.update.communication.CommunicationMelmevan;
import melmevan.update.communication.SegmentTool;
import melmevan.update.configuration.IMailUpdateManager;
import melmevan.update.configuration.MUIManager;
import melmevan.update.core.ICopyDistant;
import melmevan.update.exception.CopyException;
import melmevan.util.ByteArray;
import melmevan.util.file.FileTool;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * Copie des mises a jour vers ou depuis le lecteur distant ou local
 */
public  class RunDistant implements ICopyDistant {
	/**
	 * Request segments for the next run. runLocal reads element 0 as the command.
	 */
	private ArrayList<ByteArray> lstSend;
	/**
	 * Reply segments from the last run. runCom throws if this stays null, and runLocal replaces it
	 * with a fresh list.
	 */
	private ArrayList<ByteArray> lstrec;
	/**
	 * Prefix for the common folder whose manifest gives the version in recvUpdate.
	 */
	String baseDir = ".";
	/**
	 * Fallback server address set by loadAddressMelmevan. While it is null, runCom makes no retry.
	 */
	public InetAddress inetAddress ;
	
	public void setBaseDir(String baseDir) {
		this.baseDir = baseDir;
	}
	/**
	 * Reads the fallback host from the first line of ipdistant.txt in folder. On a lookup or read
	 * failure, inetAddress keeps its previous value.
	 */
	public void loadAddressMelmevan(String folder) {
		String host = "";
		try {
			ArrayList<ByteArray> lst = FileTool.loadText(new File(folder,"ipdistant.txt").getPath());
			// Only the first line of the file is used.
			if (lst.size()>0)
				host = lst.get(0).convertToString();
			inetAddress = InetAddress.getByName(host);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (ExceptionMelmevan e) {
			e.printStackTrace();
		}
	}
	private void runCom() throws ExceptionMelmevan {
    	
		IMailUpdateManager mui = 
				ServiceManager.getInstance().get(IMailUpdateManager.class);
		SectionClient client = mui.getSectionClient();
		// Reset so that a reply from an earlier run cannot pass the null check below.
		lstrec = null;
		try {
			lstrec = CommunicationMelmevan.getInstance().get(client, lstSend);
		} catch (ParameterException e) {
			e.printStackTrace();
			// Ip different == essai sur l'adresse enregistree
			if ((client != null) && (inetAddress != null) && (! inetAddress.equals(client.getAdressesrv()))) {
				SectionClient client2 = new SectionClient(inetAddress, client.getPort(), client.getTimeOut(), client.getName());
				client2.setMode(client.getMode());
				client2.setUseack(client.isUseack());
				client2.setNoLife(client.getNoLife());
				lstrec = CommunicationMelmevan.getInstance().get(client2, lstSend);
				// The fallback client is stored and written to the ini only if it returned a
				// reply, so later runs use it directly.
				if (lstrec != null) {
					mui.setSectionClient(client2);
					mui.updateIni();
				}
				
			}
			
		}
		// lstrec is null here when the first call returned null or threw, and no retry ran or the
		// retry also returned null.
		if (lstrec == null) 
			throw new CopyException("Echec de communication");
	}
	private void runLocal(Directory updateDir) throws ExceptionMelmevan {
		// With no command nothing runs and lstrec keeps its previous value.
		if (lstSend.isEmpty())
			return;
		// The first segment is split on '|'. Field 0 is the command; for CHECKMAJ, fields 1 and 2
		// become derniereMaj and versionLec, or empty when absent. Example: CHECKMAJ|a|b gives
		// derniereMaj a and versionLec b.
		ByteArray[] seg = lstSend.get(0).split((byte)'|');
		String name = seg[0].convertToString();
		
		MUIManager manager = (MUIManager)MUIManager.getInstance();
		
		String updateFolder = manager.getFolderDistrib();
		String ext = manager.getBinaryExt();
		
		// Created before the command check, so an unrecognised command leaves an empty reply
		// rather than null.
		lstrec = new ArrayList<ByteArray>();
		if ("CHECKMAJ".equals(name)) {
	    	String derniereMaj = (seg.length>1) ? seg[1].convertToString() : "";
	   		String versionLec = (seg.length>2) ? seg[2].convertToString() : "";
			
			DistribUtil.majCheckLecteur(lstrec, null,  derniereMaj, versionLec, updateFolder, ext);
			return; 
		}
		if ("MAJLEC".equals(name)) {
			// For MAJLEC the segments after the command are the payload. subList is a view of
			// lstSend, not a copy.
			List<ByteArray> l = lstSend.subList(1, lstSend.size());
			DistribUtil.updateServerList(updateDir, updateFolder);
			DistribUtil.majSendLecteur(l,updateFolder, ext);
			return ;
		}
    
	}

	@Override
	public void sendUpdate(String id, Directory updateDir, List<File> lstf) throws CopyException {
		try {
			// Failures surfacing as ExceptionMelmevan, while building or while running, are
			// rewrapped in a CopyException.
			lstSend = SegmentTool.buildLstFiles(updateDir, id, lstf);
			selectRun(updateDir);
		} catch (ExceptionMelmevan e) {
			e.printStackTrace();
			throw new CopyException("Envoi de la maj : ", e, 0);
		}
	}
	/**
	 * The mode is read on every call, so a configuration change applies to the next request.
	 */
	public void selectRun(Directory updateDir) throws ExceptionMelmevan {
		MUIManager manager = (MUIManager)MUIManager.getInstance();
		if (manager.isLecteurDistant()) 
			runCom();
		else
			runLocal(updateDir);
	}
	
	@Override
	public void recvUpdate(Directory updateDir, List<String> lstid) throws CopyException  {
		
		try {
			// The reader version comes from the manifest under baseDir/common and goes into the
			// check command.
			String  versionLec = ManifestUpdate.getImplementationVersionString(baseDir+"/common");
			lstSend = SegmentTool.buildCheckCmd(updateDir,  versionLec);
			selectRun(updateDir);
			// Received ids are appended to the caller's list. lstrec comes from whichever path
			// selectRun took.
			lstid.addAll(SegmentTool.recvLstFiles(lstrec,updateDir));
		} catch (ExceptionMelmevan e) {
			e.printStackTrace();
			throw new CopyException(e);
		}
	
	}
	@Override
	public void markRedo(Directory updateDir, String id, boolean redo)  throws CopyException {
		try {
			// Works only on updateDir through SegmentTool and opens no connection.
			SegmentTool.buildRedoList(updateDir,id, redo);
		} catch (ExceptionMelmevan e) {
			e.printStackTrace();
			throw new CopyException(e);
		} 
		
	}
	@Override
	public void getRedos(Directory updateDir, List<String> lstitem) throws CopyException {
		try {
			 lstitem.addAll(SegmentTool.getRedoList(updateDir));
		} catch (ExceptionMelmevan e) {
			e.printStackTrace();
			throw new CopyException(e);
		} 
		
	}
	/**
	 * Always goes over the network, whatever isLecteurDistant returns.
	 */
	public void quitOrder() throws ExceptionMelmevan {
		lstSend = SegmentTool.buildQuitCmd();
		runCom();
	}

	
	
}
