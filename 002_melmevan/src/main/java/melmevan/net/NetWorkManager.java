/*
 * Keeps one lazily created instance that builds Server objects, recording each in listServer, and
 * opens client TCP sockets wrapped in Client objects. create only registers the server, while
 * launch also calls start on it. connection finds a log file from the client section name when
 * none is passed, then opens the socket with large buffers and the section's no-delay setting,
 * logging before and after connecting.
 */
package melmevan.net;

import melmevan.exception.FatalException;
import melmevan.exception.ParameterException;
import melmevan.filemanager.log.ILogID;
import melmevan.filemanager.log.LogFile;
import melmevan.filemanager.log.LogManager;
import melmevan.net.client.Client;
import melmevan.net.server.CommunicationCore;
import melmevan.net.server.Server;
import melmevan.structure.SectionClient;
import melmevan.structure.SectionServer;
import melmevan.util.LogTimeExec;
import melmevan.util.SINGLETON;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;

public class NetWorkManager implements SINGLETON
{ 
    //Le singleton
	private static NetWorkManager INSTANCE = null;

	/**
	*	Retourne le singleton 
	*	
	*	@return objet singleton 
	*/
	public synchronized static NetWorkManager getInstance()
	{
		// Because getInstance is synchronized, two first callers cannot each build an instance.
		if (INSTANCE == null)
			INSTANCE = new NetWorkManager();
			
		return INSTANCE;
	}

    private ArrayList<Server> listServer = new ArrayList<Server>();
	private NetWorkManager()
	{}


    public Server create(SectionServer secServer, Class<? extends CommunicationCore> classConnect) throws FatalException
    {
        Server serveur = new Server(secServer, classConnect);
        listServer.add(serveur);
        return serveur;
    }

    public Server launch(SectionServer secServer, Class<? extends CommunicationCore> classConnect) throws FatalException
    {
        Server serveur = new Server(secServer, classConnect) ; 
        listServer.add(serveur);
        serveur.start();
        return serveur;
    }
    
	public Client connection(SectionClient secClient, LogFile log) throws ParameterException
	{
		Socket socket= null ;
		try
		{
			if (log==null)
				log = LogManager.getInstance().getLogFile(ILogID.LogID.getLogOutModuleID(secClient.getName()));
			String host = secClient.getAdressesrv().toString();
			
			LogTimeExec.logCom(log,"Creation Socket",host);
			socket= new Socket(secClient.getAdressesrv(),secClient.getPort());
			// 1024*1024 gives 1,048,576 bytes for each of the receive and send buffers; the socket
			// treats these sizes as hints.
			socket.setReceiveBufferSize(1024*1024);
			socket.setSendBufferSize(1024*1024);
			socket.setTcpNoDelay(secClient.isTcpNoDelay());
			LogTimeExec.logCom(log,"Communication etablie",host);
			
			return new Client(socket, secClient, log);
		}
		catch (IOException e)
		{ 
			// On an I/O failure the half-opened socket is closed first, then the failure is
			// wrapped in a ParameterException, added to log and thrown.
			if (socket != null) try {
				socket.close();
			}
			catch (IOException err) {}
			ParameterException ce = new ParameterException("échec communication  :",e,0) ;
			log.add(ce.createLogInfo());
			throw ce ;

		}
	    catch (RuntimeException e) {
	      // Runtime exceptions and errors also close the socket and are rethrown unchanged, so
	      // these failures do not leave it open.
	      if (socket != null) try {
	        socket.close();
	      }
	      catch (IOException err) {}

	      throw e;
	    }
	    catch (Error e) {
	      if (socket != null) try {
	        socket.close();
	      }
	      catch (IOException err) {
	      }

	      throw e;
	    }
	}
	/**
	 * Passing null makes the other overload look the log up by the section name.
	 */
	public Client connection(SectionClient secClient) throws ParameterException
	{
		return connection(secClient, null);
	}
}
