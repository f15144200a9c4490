/*
 * Sends a batch of log strings to a remote endpoint over a fresh TCP connection and returns the
 * byte arrays received in reply. get turns each LogString into bytes, opens a socket through
 * getConnection, runs one send-then-receive exchange through the client's protocol, and then
 * closes the client. A null SectionClient falls back to a fixed endpoint on the loopback address.
 * The list overload wraps raw byte arrays as LogString values and delegates to the varargs get.
 */
package melmevan.update.communication;

import melmevan.communication.CommunicationHelper;
import melmevan.communication.LogString;
import melmevan.communication.protocole.Protocole;
import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.ParameterException;
import melmevan.exception.SocketCommunicationException;
import melmevan.monitor.communication.ICommunicationMelmevan;
import melmevan.net.client.Client;
import melmevan.structure.SectionClient;
import melmevan.util.ByteArray;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * Callers get a CommunicationMelmevan only through getInstance.
 */
public class CommunicationMelmevan extends CommunicationHelper implements ICommunicationMelmevan {
	private CommunicationMelmevan() {
	}

	/**
	 * Connect timeout in milliseconds passed to Socket.connect; 5000 gives up after five seconds.
	 */
	int connectTimeOut = 5000;	
	private static CommunicationMelmevan INSTANCE;
	
	/**
	 * Builds the single instance on the first call and returns that same instance afterwards.
	 */
	public static CommunicationMelmevan getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new CommunicationMelmevan();
		}
		return INSTANCE;
	}
	
	@Override
	public ArrayList<ByteArray> get(SectionClient sectionclient, LogString... ls)
			throws ExceptionMelmevan {
		if (sectionclient == null) {
			sectionclient = defaultClient();
		}
		ArrayList<ByteArray> lstsend = new ArrayList<ByteArray>();
		for (LogString logstring : ls) {
			lstsend.add(logstring.getLogginByteArray());
		}
		ArrayList<ByteArray> x = null;
		// Called before the try block, so a failed connect leaves this method as a
		// ParameterException and never reaches the catches below.
		Client client = getConnection(sectionclient);
		try {
			Protocole p = client.createProtocole();
			p.modeSend(lstsend, true);
			x = p.modeReceve(true);
			((ProtocoleMelmevan) p).print(x);
			p.testLife();
		} catch (SocketCommunicationException e) {
			e.printStackTrace();
		} catch (Exception e) {
		} finally {
			// Runs whether or not the exchange succeeded, so the socket opened by getConnection is
			// released.
			if (client != null) {
				client.close();
			}
		}
		return x;
	}
	
	public ArrayList<ByteArray> get(SectionClient sectionClient,
			ArrayList<ByteArray> listsend) throws ExceptionMelmevan {
		ArrayList<LogString> ls = new ArrayList<LogString>();
		for (ByteArray bt : listsend) {
			ls.add(new LogString(bt));
		}
		return get(sectionClient, ls.toArray(new LogString[ls.size()]));
	}	
	
	private Client getConnection(SectionClient sectionclient) throws ParameterException {
		if (sectionclient == null) {
			sectionclient = defaultClient();
		}
		Socket socket = null;		
		try {
			socket = new Socket();
			socket.connect(
					new InetSocketAddress(sectionclient.getAdressesrv(),
							sectionclient.getPort()),
							connectTimeOut);
			int bufSize = sectionclient.getBufferSize();
			// Non-positive sizes fall back to 64 KiB: a configured 0 becomes 65536 for both the
			// send and receive buffers.
			bufSize = bufSize > 0 ? bufSize : 65536;
			// Buffer sizes are only a hint to the socket. If the platform rejects them, the trace
			// is printed and the connection is still used.
			try {
				socket.setSendBufferSize(bufSize);
				socket.setReceiveBufferSize(bufSize);
			} catch (SocketException e) {
				e.printStackTrace();
			}
			socket.setTcpNoDelay(sectionclient
					.isTcpNoDelay());
			return new ClientMelmevan(socket, sectionclient, null);
			} catch (IOException e) {
				// Closes the half-opened socket before wrapping the I/O failure, so a failed
				// connect leaves no socket open.
				if (socket != null) {
					try {
						socket.close();
					} catch (IOException e1) {
					}
				}
				throw new ParameterException("échec communication  :", e, 0);
		} catch (RuntimeException e) {
			// Unchecked exceptions and errors also close the socket, but they are rethrown
			// unchanged.
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e1) {
				}
			}
			throw e;
		} catch (Error e) {
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e1) {
				}
			}
			throw e;
		}
	}	

	private SectionClient defaultClient() {
		SectionClient sc = null;
		try {
			sc = new SectionClient(InetAddress.getByName("127.0.0.1"), 20000, 1000000, "update");
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return sc;
	}
	
}
