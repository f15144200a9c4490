/*
 * Holds one server section's communication options, bound from INI keys by annotation. Only port
 * is required; the other keys fall back to their @DefaultValue strings. Server reads the port,
 * buffer size, timeout, no-delay flag and name when it binds and serves, and CommunicationFlow
 * passes mode, timeout, ack and NACK settings on to connection handlers.
 */
package melmevan.structure;

import melmevan.communication.trame.Balise.BaliseMode;
import melmevan.communication.trame.BaliseModeMutator;
import melmevan.filemanager.annotation.BindingIni;
import melmevan.filemanager.annotation.Context;
import melmevan.filemanager.annotation.DefaultValue;
import melmevan.filemanager.annotation.MutatorService;

/**
 * Options de communication d'une section serveur : mêmes clés que SectionClient, sans adresse.
 */
public class SectionServer implements OptionComm {
	@Context
	private String name = "0";

	@BindingIni(value = "port", requis = true)
	private int port;

	/**
	 * Server uses this value twice: as the read timeout on each accepted socket, and as the
	 * longest wait in stop for running connections to finish.
	 */
	@BindingIni("timeout")
	@DefaultValue(value = "5000")
	private int timeOut;

	@BindingIni("computeTimeout")
	@DefaultValue(value = "0")
	private int computetimeOut;

	@BindingIni("useack")
	@DefaultValue(value = "false")
	private boolean useack = false;

	@BindingIni("maxnack")
	@DefaultValue(value = "5")
	private int maxnack = 5;

	@BindingIni("mode")
	@DefaultValue(value = "text")
	@MutatorService(value = BaliseModeMutator.class)
	private BaliseMode mode = BaliseMode.text;

	/**
	 * Server applies it only when it is greater than zero: as the receive buffer of the listening
	 * socket and as the send buffer of each accepted socket.
	 */
	@BindingIni("bufferSize")
	@DefaultValue(value = "65536")
	private int bufferSize;

	@BindingIni("tcpNoDelay")
	@DefaultValue(value = "false")
	private boolean tcpNoDelay;

	@Override
	public String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public int getPort() {
		return port;
	}

	@Override
	public int getTimeOut() {
		return timeOut;
	}

	@Override
	public int getComputetimeOut() {
		return computetimeOut;
	}

	@Override
	public boolean isUseack() {
		return useack;
	}

	@Override
	public int getMaxnack() {
		return maxnack;
	}

	public final BaliseMode getMode() {
		return mode;
	}

	public int getBufferSize() {
		return bufferSize;
	}

	public boolean isTcpNoDelay() {
		return tcpNoDelay;
	}
}
