/*
 * Sends batches of commands to a server section and returns the frames received back, running each
 * exchange on a priority executor. Callers go through get or submit, which wrap the section and
 * commands in an Arg and hand it to pem. The executor's call method runs internalGet on the
 * Internal owned by the worker thread, taken from a ThreadLocal, so each executor thread keeps its
 * own socket, protocol and dump log from one call to the next. closeConnection and updateStatus
 * also post their work to the executor, so they act on an executor thread's Internal rather than
 * the caller's.
 */
package melmevan.communication;

import melmevan.communication.priorite.IPriorityCallBack;
import melmevan.communication.priorite.PrioriteExecutorService;
import melmevan.communication.priorite.PriorityCouple;
import melmevan.communication.protocole.CommunCompute;
import melmevan.communication.protocole.Protocole;
import melmevan.core.Console;
import melmevan.core.property.MyProperties;
import melmevan.exception.ExceptionMelmevan;
import melmevan.filemanager.log.IDump;
import melmevan.filemanager.log.ILogID;
import melmevan.filemanager.log.LogDump;
import melmevan.filemanager.log.LogFile;
import melmevan.filemanager.log.LogManager;
import melmevan.filemanager.log.info.LogInfo;
import melmevan.net.NetWorkManager;
import melmevan.net.client.Client;
import melmevan.structure.SectionClient;
import melmevan.util.ByteArray;
import melmevan.util.LogTimeExec;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class CommunicationHelper
{

    public static boolean logA = true;


    /**
     * Per-thread connection state: c, protocole and log outlive a single call so that a still-live
     * socket is reused by the next exchange on the same thread.
     */
    protected static class Internal implements IPriorityCallBack<Arg, ArrayList<ByteArray>> {
    	public Internal() {}

    	Client c = null;
    	Protocole protocole = null;
    	IDump log = null;
    	/**
    	 * Reports CONNECTED only when a socket exists and says it is connected; no socket counts
    	 * as ERROR.
    	 */
    	public INotifierStatus.STATUS_CONN getStatus()
    	{
    		return (c != null && c.isConnected()) ? INotifierStatus.STATUS_CONN.CONNECTED: INotifierStatus.STATUS_CONN.ERROR;
    	}
    	
    	@Override
    	public void internalStop() {
    		if (c!=null)
    			c.close();
    	}
		@Override
		public ArrayList<ByteArray> internalGet(Arg arg) throws ExceptionMelmevan {
			SectionClient sectionClient = arg.getClient();  
			Iterable<LogString> lstin = arg.getLstin();
	        Client client = null;
	        LogTimeExec logTime = null;
	        String name = "";
	        // The timing log is only built when dbgCom is set; name becomes the server address and
	        // is later given to the protocol. If building the timer throws, the error is printed
	        // and logTime stays null.
	        if (dbgCom) {
	        	try {
		        	logTime = new LogTimeExec(name  =sectionClient.getAdressesrv().toString(), LogManager.getInstance().getLogFile(ILogID.LogID.getLogOutModuleID(sectionClient.getName())));
	        	} catch (Throwable e) {
					e.printStackTrace();
				}
	        }
	        try {


	        	//Test socket
	                try {
	                	// A cached socket is first probed with testLife; if it is then closed, not
	                	// connected, or shut down in either direction, it is closed and dropped so
	                	// that a new one is opened below.
	                	if (c != null) {
	            			LogTimeExec.start(logTime, "testLife");
	            			protocole.testLife();
	            			LogTimeExec.fin(logTime);
	                		if (c.isClosed()) {
	                			c.close();
	                			c = null;
	                		} else if (!c.isConnected()) {
	                			c.close();
	                			c = null;
	                		} else if (c.isInputShutdown()) {
	                			c.close();
	                			c = null;
	                		} else if (c.isOutputShutdown()) {
	                			c.close();
	                			c = null;
	                		}
	                	}
	                } catch (Exception e)
	                {
	                	// Any failure while probing also discards the socket, so the exchange
	                	// continues on a fresh connection.
	                	Console.printCommunication("Test Connection Life");
	                	if (c != null)
	                		c.close();
	                	c = null;
	                }
	            	// Opening a new connection also drops the old dump log; with dbgCom the
	            	// timer's log file is handed to the connection.
	            	if (c==null) {
	            		if (Console.DEBUG) Console.printCommunication("Creation Socket");
	            		c = null;
	            		log = null;
	            		LogTimeExec.start(logTime, "Connection client");
	            		if (dbgCom) {
	            			c = NetWorkManager.getInstance().connection(sectionClient, (logTime==null) ? null: (LogFile) logTime.getLog());
	            		} else {
	            			c =  NetWorkManager.getInstance().connection(sectionClient);
	            		}
	            		LogTimeExec.fin(logTime);
	            		client = c;
			        	protocole = c.createProtocole();
			        	protocole.setName(name);
			            // A dump log is created only when input or output logging is enabled;
			            // otherwise log stays null and nothing is dumped.
			            if (loginE || logoutE) {
			            	log = c.getLogFile().createLogDump(COMMUNICATION_CREATION_D_UN_DUMP);
			        		protocole.setLog(log);
			        		LogTimeExec.setLog(logTime, log);
			            }

	            	}

	            // Each exchange moves the dump to a new folder before any data is written to it.
	            if (log != null) {
	            	log.incFolder(null);
	            }
	            // client is set as soon as a new connection is opened, so the handlers below close
	            // it if the rest of the setup throws.
	            client = c;

	            // All non-null commands are gathered and sent in a single modeSend call; null
	            // entries are skipped.
	            ArrayList<ByteArray> sent = new ArrayList<ByteArray>();

	            for (LogString string: lstin) {
	            	if (string != null) {
	            		sent.add(string.getCommandByteArray());
	            	}
	            }
	            protocole.modeSend(sent, false);

	            if (loginE)
	            for (LogString string: lstin) {
	            	if (string != null) {
	            		log.dumpBinary(string.getLogginByteArray(), "Envoi de données ");
	            	}
	            }

	            // The reply is read after the send, and with output logging it is written to the
	            // dump before being returned.
	            ArrayList<ByteArray> a =  protocole.modeReceve(false);
	            if (logoutE) {
		            CommunCompute.writeLog(log, a);
	            }

	            return a;
	        } catch (ExceptionMelmevan e)
	        {
	            e.printStackTrace();
				if (client != null) {
					client.close();
					protocole=null;
					c=null;
				}
				if (log instanceof LogDump)
				try {
					log.close();
					log = null;
				} catch (IOException ioe)
				{
					System.err.println(ioe);
				}
	        	throw e;
	        } catch (Exception e)
			{
				e.printStackTrace();
				return null;
			} finally {
				// Sections flagged getNoLife close the socket and the dump after every exchange,
				// success or failure, so each call opens its own connection.
				if (sectionClient.getNoLife()) {
		    			if (client != null) {
		    				client.close();
							protocole=null;
							c=null;
						}
	    				if (log instanceof LogDump)
						try {
							log.close();
						} catch (IOException e)
						{
							System.err.println(e);
						}
			    }
			}

		}
    };

    /**
     * Immutable pair of the target section and the commands to send; toString shows the commands
     * only.
     */
    public static class Arg {
    	final SectionClient client;
    	final Iterable<LogString> lstin;
    	public Arg(SectionClient client, Iterable<LogString> lstin) {
			this.client = client;
			this.lstin = lstin;
		}
		public final SectionClient getClient() {
			return client;
		}
		public final Iterable<LogString> getLstin() {
			return lstin;
		}
		@Override
		public String toString() {
			return new StringBuilder("Arg [").append(lstin).append("]").toString();
		}

    }

    public CommunicationHelper() {}


    /**
     * With a log, executor messages and errors raised by submit are also recorded in it.
     */
    public CommunicationHelper(IDump log) {
		logCH = log;
	}


	/**
	 * Passes -1 as timeout and 0 as gap between tries to submit.
	 */
	public ArrayList<ByteArray> get(SectionClient client, PrioriteExecutorService.Priority p, LogString ... string) throws ExceptionMelmevan {
		return submit(new Arg(client, Arrays.asList(string)), p, -1, 0);
	}

	/**
	 * Same as the other get, with HIGH priority.
	 */
	public ArrayList<ByteArray> get(SectionClient client, LogString ... string) throws ExceptionMelmevan {
		return submit(new Arg(client, Arrays.asList(string)), PrioriteExecutorService.Priority.HIGH, -1, 0);
	}

	/**
	 * HIGH priority, with the caller's wait and gap between tries.
	 */
	public ArrayList<ByteArray> submit(int wait, int timeBetween, SectionClient client, LogString ... string) throws ExceptionMelmevan {
		return submit(new Arg(client, Arrays.asList(string)), PrioriteExecutorService.Priority.HIGH, wait, timeBetween);
	}


    /**
     * The call blocks on the executor; throwException rethrows an ExceptionMelmevan captured on
     * the worker thread, which is logged to logCH before it reaches the caller.
     */
    public ArrayList<ByteArray> submit(Arg arg, PrioriteExecutorService.Priority p, int timeout, int timeBetween) throws ExceptionMelmevan {
    	try {
			PriorityCouple<Arg,ArrayList<ByteArray>> couple = pem.executeCoupleTimeOut(arg, p, timeout, timeBetween);
			couple.throwException(ExceptionMelmevan.class);
			return couple.getValue();
		} catch (ExceptionMelmevan e) {
			if (logCH != null)
				logCH.add(e.createLogInfo());
			throw e;
		}
    }



	private IDump logCH;

    public  static final String COMMUNICATION_CREATION_D_UN_TAR = "Communication: Création d'un tar";

    public final CommunicationPrioriteExecutorService getPem() {
		return pem;
	}
	CommunicationPrioriteExecutorService pem = new CommunicationPrioriteExecutorService();

    /**
     * Each thread lazily gets its own Internal on first use, which is what keeps connections per
     * executor thread.
     */
    ThreadLocal<Internal> threadLocalInternal = new ThreadLocal<Internal>() {
        @Override
        protected Internal initialValue() {
            return new Internal();
        }
    };

    /**
     * The stop runs on an executor thread, so only the Internal of the thread that picks up the
     * task closes its socket; the 100 ms sleep gives that task time to run, and errors are
     * ignored.
     */
    public void closeConnection() {
    	try {
    		getPem().getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					threadLocalInternal.get().internalStop();
				}

    		});
    		try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    	} catch (Exception e) {

    	}
    }

    public interface INotifierStatus {
    	public enum STATUS_CONN {
    		ERROR,
    		CONNECTED
    	}

    	public void notifierStatus(STATUS_CONN status);

    }
    /**
     * The status is read on an executor thread and the notifier is called from that thread, not
     * the caller's.
     */
    public void updateStatus(INotifierStatus s)
    {
    	final INotifierStatus ss = s;
    	try {
    		getPem().getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					ss.notifierStatus(threadLocalInternal.get().getStatus());
				}

    		});
    	} catch (Exception e) {

    	}
   }


    /**
     * These flags are read once from the properties when the class is loaded.
     */
    public static final boolean logoutE = MyProperties.getLogOutE();
    public static final boolean loginE = MyProperties.getLogInE();
    public static final String COMMUNICATION_CREATION_D_UN_DUMP = "Communication: Création d'un dump";
    public static final boolean dbgCom = MyProperties.getPropertyDbgCom();


    public final class CommunicationPrioriteExecutorService extends PrioriteExecutorService<Arg,ArrayList<ByteArray>> {
		/**
		 * Exécute le service avec les propriétés wait et timeBetween.
		 * @param wait temps d'attente en ms, négatif: executeService de PrioriteExecutorService.
		 * @param timeBetween attente entre 2 essais en ms.
		 * @throws ExceptionMelmevan
		 */
		public void executeService(int wait, int timeBetween) throws ExceptionMelmevan {
			// A negative wait defers to the parent's executeService; zero or more uses
			// executeWait.
			if (wait<0) {
				super.executeService(wait, timeBetween);
			} else {
				executeWait(wait, timeBetween);
			}
		}
		@Override
		public ArrayList<ByteArray> call(PriorityCouple<Arg, ArrayList<ByteArray>> couple, Priority priority) throws Exception {
			// Runs on the worker thread, so the exchange uses that thread's cached connection.
			return threadLocalInternal.get().internalGet(couple.getSource());
		}
		@Override
		public IPriorityCallBack<Arg, ArrayList<ByteArray>> getCallBack() {
			return threadLocalInternal.get();
		}
		@Override
		public void writeLogExecute(String msg) {
			if (logCH != null)
				logCH.add(new LogInfo(msg));
		}
		@Override
		public void writeLogExecute(Arg arg, ExceptionMelmevan e) {
			// The error goes to the section's own module log file, and is dropped if that file
			// does not exist.
			LogFile lf = LogManager.getInstance().getLogFile(ILogID.LogID.getLogOutModuleID(arg.getClient().getName()));
			if (lf != null) {
		        	LogInfo li = new LogInfo(e.getCode(), e.getMessage(), LogInfo.Nature.ERROR);
		        	lf.add(li);
			}

		}
    	
    }

}
