/*
 * Describes the main reader configuration file: each annotated field is bound by BindingIni to an
 * ini section or entry, so the ini layer fills these fields when the file is read and the getters
 * only hand them out. Only the systray flag can also be changed in memory, through its setter.
 */
package melmevan.lecteur.config;

import melmevan.filemanager.annotation.BindingIni;
import melmevan.filemanager.annotation.BindingIni.Category;
import melmevan.filemanager.annotation.DefaultValue;
import melmevan.structure.SectionServer;

/**
 * La structure contenue dans le fichier principal du lecteur.<br>
 * Les annotations BindingINI permet d'y retrouver les différentes sections
 * manipulées par le logiciel.
 * 
 */
public class ModSSVINI {

	private static final String SSV_VERSION_7 = "7.00";
	@BindingIni(value = "GALSS", type = Category.SECTION)
	protected GalssSetUpConfig galssConfig;

	@BindingIni(value = "SSV", type = Category.SECTION)
	protected DLL ssv;

	@BindingIni(value = "SSVJNI", type = Category.SECTION)
	protected DLL ssvjni;

	@BindingIni(value = "STS", type = Category.SECTION)
	protected DLL sts;

	@BindingIni(value = "STSJNI", type = Category.SECTION)
	protected DLL stsjni;

	@BindingIni(value = "SRT", type = Category.SECTION)
	protected DLL srt;

	@BindingIni(value = "SRTJNI", type = Category.SECTION)
	protected DLL srtjni;

	@BindingIni(value = "COMJNI", type = Category.SECTION)
	protected DLL comjni;
	@BindingIni(value = "EnumSerial", type = Category.SECTION)
	protected DLL enumserial;

	@BindingIni(value = "lecteurCarte", type = Category.SECTION)
	private SectionServer server;

	/**
	 * Unlike the fields above, these two bindings carry no SECTION category and each names a
	 * single value, written as a name, "::", then the key.
	 */
	@BindingIni(value = "PCSCINI::LecteurPCSCIniPath")
	String LecteurPCSCIniPath;

	@BindingIni(value = "UI::systray")
	@DefaultValue(value = "true")
	boolean systray;

	public String getLecteurPCSCIniPath() {
		return LecteurPCSCIniPath;
	}

	public SectionServer getServer() {
		return server;
	}

	/**
	 * recupere la sous section [GALSS]
	 */
	public GalssSetUpConfig getGalssSetupConfig() {
		return galssConfig;
	}

	public DLL getCOMJNI() {
		return comjni;
	}

	public DLL getEnumSerial() {
		return enumserial;
	}

	public DLL getSSVJNI() {
		return ssvjni;
	}

	public DLL getSTS() {
		return sts;
	}

	public DLL getSTSJNI() {
		return stsjni;
	}

	public DLL getSRT() {
		return srt;
	}

	public DLL getSRTJNI() {
		return srtjni;
	}

	public DLL getSsv() {
		return ssv;
	}

	/**
	 * Compares the two versions as strings with compareTo, so the instance is kept only for a
	 * version that sorts after "7.00": "7.10" returns true, while "7.00" itself and "6.50" return
	 * false.
	 */
	public boolean keepSSVInstance() {
		if (getSsv().getVersion().compareTo(SSV_VERSION_7) > 0) {
			return true;
		}
		return false;
	}

	public final boolean isSystray() {
		return systray;
	}

	public final void setSystray(boolean systray) {
		this.systray = systray;
	}
}
