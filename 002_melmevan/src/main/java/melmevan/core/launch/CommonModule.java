/*
 * Holds shared launch settings: a cnda flag plus classpath and VM-option arrays bound under the
 * indexed keys "cp%" and "optionVm%". Both array getters return a new empty array when unset, so
 * callers need no null check.
 */
package melmevan.core.launch;

import melmevan.filemanager.annotation.BindingIni;
import melmevan.filemanager.annotation.DefaultValue;

public class CommonModule  {
	@BindingIni("cnda")
	@DefaultValue("0")
	protected boolean cnda;

	@BindingIni(value = "cp%",isarray = true)
	protected String[] cps;

	@BindingIni(value = "optionVm%" ,isarray = true)
	protected String[] optionVm;




	public final boolean isCnda() {
		return cnda;
	}

	public final String[] getCps() {
		if (cps == null)
			return new String[0];
		return cps;
	}

	public final String[] getOptionVm() {
		if (optionVm == null)
			return new String[0];
		return optionVm;
	}


	public final void setCnda(boolean cnda) {
		this.cnda = cnda;
	}



	public final void setCps(String[] cps) {
		this.cps = cps;
	}



	public final void setOptionVm(String[] optionVm) {
		this.optionVm = optionVm;
	}

}
