/*
 * Carries one service section bound from an INI source: each public field is filled from the key
 * named in its BindingIni annotation. ServiceUtil reads these getters and selects a section by its
 * branch.
 */
package melmevan.tlsi.ini;

import melmevan.filemanager.annotation.BindingIni;
import melmevan.filemanager.annotation.DefaultValue;

public class SectionService {

	@BindingIni(value = "branch")
	public String branch;

	@BindingIni(value = "serviceURL")
	public String serviceURL;
	
	@BindingIni(value = "protocol")
	public String protocol;
	
	/**
	 * The DefaultValue annotation supplies "1" for this boolean key when the binding has no value
	 * for it.
	 */
	@BindingIni(value = "retourService")
	@DefaultValue(value = "1")
	public boolean retourService;
	
	public String getBranch() {
		return branch;
	}

	public String getServiceURL() {
		return serviceURL;
	}
	
	public String getProtocol() {
		return protocol;
	}
	
	public boolean isRetourService() {
		return retourService;
	}

}
