/*
 * Builds, for each update subject ID, the reply mail to send back. addDescr fills the reply
 * header, addListe attaches the command output, and setLog attaches the log lines written
 * meanwhile; getResult creates each Result on first use and keeps insertion order. setLog must
 * first run with init true to snapshot the logs, then with init false to cut new lines into one
 * file per ID. send then mails each ID with these files attached.
 */
package melmevan.update.mail;

import melmevan.core.launch.ILaunchMessage;
import melmevan.exception.ExceptionMelmevan;
import melmevan.monitor.log.LogTool;
import melmevan.util.ByteArray;
import melmevan.util.file.FileTool;

import com.mirilio.melmevan.mail.exception.MessageException;
import com.mirilio.melmevan.mail.util.MessageHeader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MailUpdateReply {

	private String balDir;
	
	ArrayList<File> logFiles = new ArrayList<File>();
	
	/**
	 * Source log sizes taken at init, in the same order as logFiles.
	 */
	long[] index ;
	
	public Map<String,Result> mapResult = new LinkedHashMap<String,Result>();

	/**
	 * ID of the result most recently fetched by getResult.
	 */
	String lastID ="";
	
	public static final String formatSujet = "[%i%]";
	
	MailUpdateReply(String baldir) {
		this.balDir = baldir;
	}
	
	public void addListe (MailUpdateDescription descr, ArrayList<ByteArray> bt) throws IOException, MessageException, ExceptionMelmevan {

		Result r = getResult(descr);
		r.setResult(bt);
	}
	
	private Result getResult(MailUpdateDescription descr) {
		String id = descr.getSujetID();
		Result r = mapResult.get(id);
		if (r == null) {
			r = new Result();
			mapResult.put(id,r);
		}
		lastID = id;
		return r;
	}
	
	/**
	 * In-Reply-To and To come from the first received message, so the description must hold at
	 * least one.
	 */
	public void addDescr(MailUpdateDescription descr,ILaunchMessage.EXIT_LEVEL exit) throws IOException, MessageException, ExceptionMelmevan {
		String cmd = descr.getCmd();
		Result r = getResult(descr);
		r.folder = descr.getFolder();
		
		r.headerReply.setNameValue(MessageHeader.HEADER_ITEM.SUBJECT.toString(),buildSujet(lastID,cmd,exit));

		MessageDescr md = descr.getLstMessageDescr().get(0);
		r.headerReply.setNameValue(MessageHeader.HEADER_ITEM.IN_REPLY_TO.toString(), md.header.getItemMessage(MessageHeader.HEADER_ITEM.SUBJECT));
		r.headerReply.setNameValue(MessageHeader.HEADER_ITEM.TO.toString(), MailTool.parseFrom(md.header.getItemMessage(MessageHeader.HEADER_ITEM.FROM)));
		System.out.println(r.headerReply.getNameValues());
	}
	
	private String writeReplyFilename(String folder, String id, ArrayList<ByteArray> content) throws ExceptionMelmevan {
			Date d = new Date();
			String filename = MailTool.formatDate(d) + "_" + id + ".txt";
			String path = new File(MailTool.getFolderReply(folder),filename).getPath();
			FileTool.writeText(path,content);
			return path;
	}
	
	/**
	 * Each non-empty part becomes [part]: ID 12, empty command and TASKOK give [12][OK]; a null
	 * exit throws NullPointerException in the switch.
	 */
	private String buildSujet(String id, String cmd,ILaunchMessage.EXIT_LEVEL exit) {
		String confirm = "";
		switch(exit) {
		case CANCELED:
			confirm = "Annulee";
			break;
		case TASKOK:
			confirm = "OK";
			break;
		case MODULE:
			confirm = "Redemarrage module necessaire";
			break;
		case LECTEUR:
			confirm = "Redemarrage lecteur necessaire";
			break;			
		case MELMEVAN:
			confirm = "Redemarrage melmevan necessaire";
			break;		
		case COMMUN:
			confirm = "Redemarrage necessaire";
			break;
		case ECHEC:
			confirm = "Echec";
			break;
		}
		StringBuilder sb = new StringBuilder();
		for (String s : Arrays.asList(id,cmd,confirm)) {
			if (! s.isEmpty())
				sb.append(formatSujet.replace("%i%", s));
		}
		return sb.toString();
		
	}
	
	public void send(ILaunchMessage.EXIT_LEVEL level) throws ExceptionMelmevan, IOException, MessageException {

		List<String> lstFich = new ArrayList<String>(logFiles.size()+1);
		ArrayList<ByteArray> listsubject = new ArrayList<ByteArray>(); 
		String s = "";
		for (String key : mapResult.keySet()) {

			lstFich.clear();
			Result r = mapResult.get(key);

			listsubject.add(new ByteArray(r.subject));

			// The output file is written only when both lines and folder are set.
			if (r.lstbt != null && r.folder != null) {
				lstFich.add(writeReplyFilename(r.folder,"result_" + key,r.lstbt));	
			}

			if (r.lstlog != null) {
				for(File f : r.lstlog)
					lstFich.add(f.getPath());
			}
			
			// With nothing to attach, the other overload sends a single empty ByteArray as
			// content.
			if (lstFich.isEmpty()) {
				MailTool.sendMail(key, r.headerReply, balDir, MailTool.getFolderReply(r.folder),(ArrayList<ByteArray>) null,Arrays.asList(new ByteArray()), lstFich);
			} else {
				MailTool.sendMail(key, r.headerReply, balDir, MailTool.getFolderReply(r.folder), lstFich);
			}
		}		
	}

	public void setLog(List<File> files, boolean init) throws ExceptionMelmevan {

		if (init) {
			logFiles = new ArrayList<File>();
			index = new long[files.size()];
			int i  = 0;
			for(File source : files) {
				try {
					File fdest = new File(MailTool.getFolderReply("log"),source.getName());
					logFiles.add(fdest);
					index[i++] = source.length();
					FileTool.copyFile(source, fdest);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			// Pairs the l-th copy and recorded size with files.get(l), so files must keep the
			// order and count used at init.
			int l = 0;
			for(File source : logFiles) {
				long lenbt = index[l];
				File fdest = files.get(l);
				ArrayList<ByteArray> lstnew = new ArrayList<ByteArray>();
				int debRes = 0;
				ArrayList<ByteArray> lstMerge = null;
				// The live log grew past the recorded size, so only the part from lenbt on is
				// loaded and debRes stays 0.
				if (lenbt < fdest.length() ) {
					FileTool.loadLignes(lstnew, fdest.getPath(),(int)lenbt);
					lstMerge = lstnew;
				
				} else {
					// Otherwise the live log is read in full; with more lines than the copy it is
					// used alone, else the copy's tail from the mark found back from its last line
					// is put in front.
					lstnew = FileTool.loadText(fdest.getPath());
					ArrayList<ByteArray> lstbt = FileTool.loadText(source.getPath());

					int nblines = lstbt.size();
					int nbnew = lstnew.size();
					if (nbnew > nblines) {		
						lstMerge = lstnew;
					} else {
						lstMerge = new ArrayList<ByteArray>(nblines + nbnew);
						if (nblines > 0) {
							int deb = LogTool.getMark(lstbt, nblines-1, "", -1);
							if (deb < nblines) {
								lstMerge.addAll(lstbt.subList(deb, nblines));
							}
						}
						lstMerge.addAll(lstnew);
					}
					
					debRes = LogTool.getMark(lstMerge, lstMerge.size()-3, "", -1); // recherche en arrière à partir de l'antépénultième ligne
				}

				
				// Cuts lstMerge into consecutive slices: each key's slice runs from debRes to its
				// forward mark, is written as key_name beside the copy, attached to that key's
				// Result, and the next key starts where it ended.
				for (String key : mapResult.keySet()) {
					int end = LogTool.getMark(lstMerge, debRes, key, 1);

					if (end > debRes) {

						String name = key + "_" + source.getName();
						File f = new File(source.getParent(),name);
						FileTool.writeText(f.getPath(),new ArrayList<ByteArray>(lstMerge.subList(debRes, end)));
						mapResult.get(key).lstlog.add(f);
						debRes = end;				
					}
				}
				
				l++;
			}
		}
	}
	
	/**
	 * Reply state for one subject ID: target folder, output lines, reply header and log excerpt
	 * files.
	 */
	public class Result {
		String subject;
		
		String folder;
		ArrayList<ByteArray> lstbt = null;
		MessageHeader headerReply = new MessageHeader(false);
		ArrayList<File> lstlog = new ArrayList<File>();
		
		public void setHeader(MessageHeader header) {
			headerReply = header;
		}

		public void setResult(ArrayList<ByteArray> bt) {
			lstbt = bt;
		}
	}
}
