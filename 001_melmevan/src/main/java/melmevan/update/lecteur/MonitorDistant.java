/*
 * Applies downloaded updates for the lecteur component and reports the outcome as an exit level.
 * recvUpdates prepares the lecteur update folder and may refresh the server list. It then lets the
 * ICopyDistant fill the list of update ids, and either applies those ids or marks them for a later
 * run. Applying goes through copyRedo, which merges new ids with ids left marked as redo, and
 * runJar, which processes each jar's dependencies before the jar itself.
 */
package melmevan.update.lecteur;

import melmevan.core.launch.ILaunchMessage;
import melmevan.exception.ExceptionMelmevan;
import melmevan.filemanager.adapter.Directory;
import melmevan.filemanager.log.ILogFile;
import melmevan.monitor.distrib.DistribUtil;
import melmevan.monitor.distrib.IServerEnums;
import melmevan.monitor.log.ILogConstante;
import melmevan.monitor.log.LogTool;
import melmevan.monitor.url.BatchURLFileReader;
import melmevan.service.ServiceManager;
import melmevan.update.configuration.IMailUpdateManager;
import melmevan.update.core.ICopyDistant;
import melmevan.update.core.IMonitorUpdate;
import melmevan.update.core.UpdaterJar;
import melmevan.update.exception.CheckException;
import melmevan.update.exception.CopyException;
import melmevan.update.exception.OperationException;
import melmevan.update.log.LogUpdate;
import melmevan.update.run.RunFactory;
import melmevan.update.run.RunOperation;
import melmevan.util.file.FileTool;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MonitorDistant implements IMonitorUpdate, ILogConstante {
	private final static ILogFile lf = LogUpdate.getLogUpdate(MonitorDistant.class);
	
	/**
	 * When false, received ids are only marked as redo and nothing is applied in this call.
	 */
	private boolean runCopy = true;
	
	public MonitorDistant() {		
	}
	
	public MonitorDistant(boolean runCopy) {
		this.runCopy = runCopy;
	}
	
	@Override
	public void setModDir(String moddir) throws ExceptionMelmevan {
	}

	@Override
	public ILaunchMessage.EXIT_LEVEL recvUpdates(ICopyDistant icopy, String installDir, boolean restart) {
		ILaunchMessage.EXIT_LEVEL exit = ILaunchMessage.EXIT_LEVEL.ECHEC;
		ExceptionMelmevan e1=null;
		int step = 0;
		try {
			
			String update_folder =  ServiceManager.getInstance().get(IMailUpdateManager.class).getFolderUpdates();
			File folderLecteur = new File(update_folder, "lecteur");			
			folderLecteur.mkdirs();
			Directory updateDir = new Directory(folderLecteur.getPath());
			ArrayList<String> lstids = new ArrayList<String>();
			BatchURLFileReader readerURL = null;
			// Fetching happens only with a copy source and outside a restart. On restart lstids
			// stays empty, so copyRedo applies only ids already marked as redo.
			if (icopy != null && ! restart) {
				File serverLst = null;
				// A MELMEVAN source ends the loop; a SERVER source fetches server.lst into server/
				// and the loop goes on.
				for (IServerEnums.SERVER_SOURCE source : DistribUtil.updateModeList(updateDir)) {		
					switch (source) {
					case MELMEVAN :						
						serverLst = updateDir.getFile("server.lst");
						break;
					case SERVER :
						File serverNew = updateDir.getFile("server/server.lst");
						readerURL = createBatchURLReader(installDir); 
						if (readerURL != null) {
							readerURL.readURL("server.lst", serverNew);
						}
						break;
					}
					if (serverLst != null) {
						break;
					}
				}
				
				try {
					// Fills lstids with the ids of the received updates. A failure here is logged
					// and processing continues with whatever ids were added.
					icopy.recvUpdate(updateDir, lstids);
				} catch (ExceptionMelmevan e) {
					LogTool.error(lf, e);
				}
			};
			// step records progress for the catch blocks: a CopyException or ExceptionMelmevan
			// before this point yields MODULE, and after it yields ECHEC.
			step=1;
			String s = "";
			if (runCopy) {
			if (icopy == null)
			for (String id : lstids) {
				UpdaterJar jarupdate = copyLocal(installDir, updateDir.getStringFolder(), id);
				runCopy(jarupdate, updateDir,id);
			} else {
				copyRedo(icopy, installDir, updateDir, lstids);
			}
			step=2;
			exit = ILaunchMessage.EXIT_LEVEL.TASKOK;
			}else
				if (icopy != null) {
					for (String id: lstids) {
						icopy.markRedo(updateDir, id, true);
						exit = ILaunchMessage.EXIT_LEVEL.LECTEUR;
					}
				}
		} catch(CheckException e) {
			e1=e;
			e.printStackTrace();
			exit = ILaunchMessage.EXIT_LEVEL.ECHEC;
		} catch (CopyException e) {
			e1=e;
			e.printStackTrace();
			exit = step >= 1 ? ILaunchMessage.EXIT_LEVEL.ECHEC : ILaunchMessage.EXIT_LEVEL.MODULE;
		} catch (ExceptionMelmevan e) {
			e1=e;
			exit = step >= 1 ? ILaunchMessage.EXIT_LEVEL.ECHEC : ILaunchMessage.EXIT_LEVEL.MODULE;
			e.printStackTrace();
		} finally {
			if(e1!=null){
				LogTool.error(lf, e1);
				LogTool.markError(lf,"lecteur");
			}else{
				LogTool.trace(lf, LogTool.format("Fin de maj", exit));
				LogTool.markTrace(lf,"lecteur");
			}
		}
		return exit;
	}
	
	/**
	 * Each new id is marked and the ids it replaces are unmarked before getRedos, so superseded
	 * leftovers are not rerun. Every redo id is then unmarked, and it is loaded unless it is new;
	 * new ids are dropped from lstids so none runs twice. Example: lstids [a, b] with redos [c, a,
	 * b] loads c, empties lstids, and runs c, a, b.
	 */
	private void copyRedo(ICopyDistant icopy, String installDir, Directory updateDir, ArrayList<String> lstids) throws ExceptionMelmevan, CopyException, CheckException, OperationException {
		Map<String, UpdaterJar> map = new HashMap<String, UpdaterJar>();
		for (String id : lstids) {
			UpdaterJar jarupdate = copyLocal(installDir, updateDir.getStringFolder(), id);
			for (String replaceID : jarupdate.checkReplaceId()) {
				icopy.markRedo(updateDir, replaceID, false);
			}
			map.put(id, jarupdate);
			icopy.markRedo(updateDir, id, true);
		}
		ArrayList<String> lst = new ArrayList<String>();
		icopy.getRedos(updateDir, lst);
		for (String id : lst) {
			if (! lstids.contains(id)) {
				map.put(id, copyLocal(installDir, updateDir.getStringFolder(), id));
			} else {
				lstids.remove(id);
			}
			icopy.markRedo(updateDir, id, false);
		}
		lst.addAll(lstids);
		for (String id : lst) {	
			runCopy(map.get(id), updateDir ,id);
		}
	}
	
	/**
	 * Depth first: each dependency is checked, copied and run before the jar that needs it, and
	 * copyBuild comes last for each jar.
	 */
	private void runJar(UpdaterJar updateJar) throws ExceptionMelmevan {
		updateJar.loadCheck();
		for (UpdaterJar depJar : updateJar.getDepList()) {
			runJar(depJar);
		}
		updateJar.runCopy();
		// recup des run
		for (RunOperation runop : RunFactory.factory(updateJar, lf)) {
			runop.run();
		}
		updateJar.copyBuild();
	}
	
	private void runCopy(UpdaterJar jarupdate, Directory updateDir, String id) throws OperationException, ExceptionMelmevan {
		runJar(jarupdate);
	}
	
	/**
	 * Sets the jar up in install mode against the expanded install directory, pointing it at the
	 * update folder entry named by id.
	 */
	private UpdaterJar copyLocal(String installDir, String updateDir, String id) throws ExceptionMelmevan, CopyException, CheckException {
		UpdaterJar jarupdate = new UpdaterJar();
		jarupdate.setUpdateDistant(null);
		jarupdate.setJarBaseDir(FileTool.expandPath(installDir));
		jarupdate.setInstallMode(true);
		jarupdate.initMap();
		jarupdate.setUpdate(new File(updateDir, id).getPath());
		return jarupdate;
	}
	
	public BatchURLFileReader createBatchURLReader(String installDir) throws ExceptionMelmevan {
		UpdaterJar jarupdate = new UpdaterJar();
		jarupdate.setUpdateDistant(null);
		jarupdate.setJarBaseDir(FileTool.expandPath(installDir));
		jarupdate.setInstallMode(true);
		jarupdate.initMap();
		// The fresh UpdaterJar serves only to resolve the monitor and monitor_exploit directories
		// that hold the archives and the key store.
		File archiveStore = new File(jarupdate.getDirF("monitor"), "common/melmevan.monitor.ext.jar");		
		File keyStore = new File(jarupdate.getDirF("monitor_exploit"), "update/update.jks");
		File archiveURL = new File(jarupdate.getDirF("monitor"), "common/melmevan.monitor.fetch.jar");
		BatchURLFileReader batchreader = null;
		// If a step fails, the trace is printed and the reader is still returned. It is null only
		// when its constructor threw, which recvUpdates checks before reading.
		try {
			batchreader = new BatchURLFileReader("update");
			batchreader.setLogFile(lf);
			batchreader.registerStore(archiveStore, keyStore);
			batchreader.loadURLS(archiveURL);
		} catch (ExceptionMelmevan e) {
			e.printStackTrace();
		}
		return batchreader;
	}
}
