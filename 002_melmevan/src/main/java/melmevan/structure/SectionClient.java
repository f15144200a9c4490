/*
 * Holds the communication options of one client section, read from INI keys; some options carry a
 * DefaultValue and some use a mutator class to turn text into an InetAddress or a BaliseMode. The
 * OptionComm getters expose these options. The constructors build a section from an address and
 * port plus either explicit values or another OptionComm. clone returns a field-by-field copy.
 */
package melmevan.structure;

import melmevan.communication.trame.Balise.BaliseMode;
import melmevan.communication.trame.BaliseModeMutator;
import melmevan.filemanager.annotation.BindingIni;
import melmevan.filemanager.annotation.Context;
import melmevan.filemanager.annotation.DefaultValue;
import melmevan.filemanager.annotation.MutatorService;
import melmevan.util.InetAdressMutator;

import java.net.InetAddress;

/**
 * Communication options of a client section.
 *
 */
public  class SectionClient  implements Cloneable ,OptionComm {
	/**
	 * Starts as "0" until a constructor or setName replaces it.
	 */
	@Context
	private String name = "0";
	@BindingIni("useack")
	@DefaultValue(value = "false")
	private boolean useack = false;

	@BindingIni("maxnack")
	@DefaultValue(value = "5")
	private int maxnack = 5;

	@BindingIni("adress")
	@MutatorService(value = InetAdressMutator.class)
	private InetAddress adressesrv;

	@BindingIni(value = "port", requis = true)
	private int port;

	/**
	 * Unlike useack and maxnack, timeOut, bufferSize and tcpNoDelay have no initializer that
	 * matches their DefaultValue, so an object built by a constructor starts with timeOut 0 unless
	 * it is passed in, bufferSize 0 and tcpNoDelay false.
	 */
	@BindingIni("timeout")
	@DefaultValue(value = "5000")
	private int timeOut;
	@BindingIni("computeTimeout")
	@DefaultValue(value = "0")
	private int computetimeOut;
	@BindingIni("mode")
	@DefaultValue(value = "text")
	@MutatorService(value=BaliseModeMutator.class)
	protected BaliseMode mode=BaliseMode.text;
	@BindingIni("bufferSize")
	@DefaultValue(value = "65536")
	private int bufferSize;
	@BindingIni("tcpNoDelay")
	@DefaultValue(value = "false")
	private boolean tcpNoDelay;
	public SectionClient() {
		super();
	}

	/**
	 * Leaves useack false, maxnack 5, mode text, and computetimeOut and bufferSize at 0.
	 */
	public SectionClient(InetAddress adressesrv, int port, int timeout,
			String name) {
		super();
		this.adressesrv = adressesrv;
		this.port = port;
		this.timeOut = timeout;
		this.name = name;
	}

	/**
	 * Copies timeout, ack options and name from any OptionComm. Mode is copied only from a
	 * SectionClient or SectionServer and otherwise stays text. computetimeOut, bufferSize,
	 * tcpNoDelay and noLife are not copied.
	 */
	public SectionClient(InetAddress adress, int port, OptionComm optionComm ){
		super();
		this.adressesrv = adress;
		this.port = port;
		this.timeOut = optionComm.getTimeOut();
		this.useack = optionComm.isUseack();
		this.maxnack = optionComm.getMaxnack();
		this.name = optionComm.getName();
		if(optionComm instanceof SectionClient)
		this.mode=((SectionClient) optionComm).getMode();
		if(optionComm instanceof SectionServer)
			this.mode=((SectionServer) optionComm).getMode();
	}

	@Override
	public String getName() {
		return name;
	}


	public InetAddress getAdressesrv() {
		return adressesrv;
	}

	public int getPort() {
		return port;
	}
	public final void setPort(int port) {
		this.port = port;
	}

	@Override
	public int getTimeOut() {
		return timeOut;
	}

	@Override
	public boolean isUseack() {
		return useack;
	}

	@Override
	public int getMaxnack() {
		return maxnack;
	}

	@Override
	public int getComputetimeOut() {
		return computetimeOut;
	}
	public int getBufferSize() {
		return bufferSize;
	}
	public boolean isTcpNoDelay() {
		return tcpNoDelay;
	}

	/**
	 * A shallow copy; the address and mode objects are shared between the copies.
	 */
	@Override
	public SectionClient clone()  {
		try {
			return (SectionClient) super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
	public final void setNoLife(boolean noLife) {
		this.noLife = noLife;
	}
    /**
     * The connection is closed after each exchange when set.
     */
    @BindingIni("noLife")
    @DefaultValue(value = "false")
    boolean noLife=false;
	public boolean getNoLife() {
       return noLife;
	}
	public final void setName(String name) {
		this.name = name;
	}
	public final void setUseack(boolean useack) {
		this.useack = useack;
	}
	public final BaliseMode getMode() {
		return mode;
	}
	public final void setMode(BaliseMode mode) {
		this.mode = mode;
	}

}
