/*
 * Holds the GALSS settings read through BindingIni, each field bound to the key named in its
 * annotation. The getters return the values as read, with no defaults applied here.
 */
package melmevan.lecteur.config;

import melmevan.filemanager.annotation.BindingIni;

/**
 * Section [GALSS] de modSSV.ini : les fichiers de configuration et le serveur GALSS avec les
 * options de sa ligne de commande.
 */
public class GalssSetUpConfig {

	/**
	 * Only IniSesam and IniPathName are marked requis.
	 */
	@BindingIni(value = "IniSesam", requis = true)
	String iniSesam;

	@BindingIni(value = "IniPathName", requis = true)
	String iniPathName;

	/**
	 * The server keys carry no requis flag, so their getters may return whatever the binding
	 * leaves when a key is absent.
	 */
	@BindingIni("ServerName")
	String serverName;

	@BindingIni("ServerPath")
	String serverPath;

	@BindingIni("StartOption")
	String startOption;

	@BindingIni("StopOption")
	String stopOption;

	@BindingIni("IndexOption")
	String indexOption;

	@BindingIni("TypeOption")
	String typeOption;

	public String getIniSesam() {
		return iniSesam;
	}

	public String getIniPathName() {
		return iniPathName;
	}

	public String getServerName() {
		return serverName;
	}

	public String getServerPath() {
		return serverPath;
	}

	public String getStartOption() {
		return startOption;
	}

	public String getStopOption() {
		return stopOption;
	}

	public String getIndexOption() {
		return indexOption;
	}

	public String getTypeOption() {
		return typeOption;
	}
}
