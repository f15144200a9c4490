/*
 * Turns an UpdaterJar's operation list into an ordered list of RunOperation executors, each
 * collecting its operations in lstgroupop. Postponed operations, skipped lecteur modules and
 * distant operations are left out. jar, file, unknown, csv and sql operations each share one
 * executor per kind, created when first needed. Each zip and function operation gets its own
 * executor. An operation with no type only makes sure an empty plain RunOperation exists and is
 * not added to any group. List order follows first appearance.
 */
package melmevan.update.run;

import melmevan.filemanager.log.ILogFile;
import melmevan.update.core.UpdateIni;
import melmevan.update.core.UpdaterJar;
import melmevan.update.log.LogUpdate;
import melmevan.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe de determination des Runjar a eecuter
 * 
 *
 */
public class RunFactory {
	
	/**
	* Fabrique de Runjar et Popuation du groupe d'execution
	 * 
	 * @param up the up
	 * @param lf the lf
	 * @return the list< run operation>
	 */
	public static List<RunOperation> factory(UpdaterJar up,ILogFile lf)  {
		// The shared executors per kind; run points at the executor the current operation joins.
		RunOperation run = null, runcsv = null, runscript  = null, runop = null, runjar = null;
		RunFunction runfnc = null ;
		
		List<RunOperation> lstrunOp = new ArrayList<>();
		for (UpdateIni.Operation op : up.getOperationList()) {
			// On ignore  les operations a faire apres le lanceur
			// et les modules lecteur a ignorer
			if (up.checkPostpone(op) || up.skipModuleLecteur(op)) continue;
			
			UpdateIni.EnumOperation eop = op.getEnumOp();
			if (up.isDistant(op))	
				continue;
			if (eop == null) {
				if (runop == null) {
					lstrunOp.add(runop = new RunOperation());
					run = runop;
				}
				continue;
			}	
			String msgUpdate = null;
		
			switch (eop) {
			case unknown:
			case jar:
			case file:
				// jar, file and unknown fall through to one shared executor, whose exec dir is set
				// again to the jar base dir for each such operation.
				if (runjar == null)	
					lstrunOp.add(runjar = new RunOperation());
				runjar.setExecDir(up.getJarBaseDirF().getPath());
				run = runjar;
				// An empty command leaves msgUpdate null, so that operation is not traced.
				msgUpdate = StringUtils.isEmpty(op.getCmd()) ? null : op.getCmd();  
				break;
			case csv:
				if (runcsv == null) {
					lstrunOp.add(runcsv = new RunCsv());
				}
				run = runcsv;
				break;
			case zip:
				// Each zip gets its own RunZip, built from the update folder and the operation's
				// target folder.
				lstrunOp.add(run = new RunZip(up.getUpdateFolder(),up.getDirF(op.getFolder()).getPath()));
				run.setExecDir(up.getJarBaseDirF().getPath());
				msgUpdate = "Extracting archive in folder"+up.getDirF(op.getFolder()).getPath();
				break;
			case sql:
				if (runscript == null) 
					lstrunOp.add(runscript = new RunScript() );
				runscript.setExecDir(up.getDirF("%sql%").getPath());
				run = runscript;
				msgUpdate = "cmd : "+op.getCmd();
				break;
			case 
				function :
					lstrunOp.add(run = new RunFunction(up.getUpdateFolder()));
					run.setExecDir(up.getJarBaseDirF().getPath());
					msgUpdate = op.getCmd();
				break;
				
			}
			// msgUpdate only gates the trace, which logs the operation name and type. csv
			// operations never set it, so they are never traced.
			if (run != null) {
			 	if ((lf!=null) && (msgUpdate != null) ) 
					LogUpdate.trace(lf,"Running "+op.getCname()+":"+op.getEnumOp().toString());
			 	// An executor created earlier keeps collecting later operations of its kind.
			 	run.lstgroupop.add(op);
			}
			
		}
		
		return lstrunOp;
	}
}
