/*
 * Holds the launch settings for one Java module: the class, jar and directory, classpath entries,
 * VM options, paths, dependencies, and flags kept as strings. Fields are filled through their
 * @BindingIni keys, through the setters, or by createCallModule. String getters pass values
 * through StringUtils.notNull, and array getters return an empty array in place of null.
 */
package melmevan.core.launch;

import melmevan.filemanager.annotation.BindingIni;
import melmevan.filemanager.annotation.Context;
import melmevan.filemanager.annotation.DefaultValue;
import melmevan.util.StringUtils;

public class CallModule  {

	@Context
	private String cname = "0";

	@BindingIni("name")
	private String name = "";

	@BindingIni(value = "cp%", isarray = true)
	protected String[] cps;

	@BindingIni("dir")
	protected String dir;

	@BindingIni("class")
	protected String clazz;

	@BindingIni("jar")
	protected String jar;

	@BindingIni(value = "optionVm%", isarray = true)
	protected String[] optionVm;

	@BindingIni("auto")
	@DefaultValue("0")
	protected String auto;

	@BindingIni(value = "path%", isarray = true)
	protected String[] path;

	@BindingIni("commoncp")
	@DefaultValue("1")
	protected String commoncp;

	@BindingIni("dep")
	protected String[] dep;


	@BindingIni("retourcode")
	@DefaultValue("0")
	protected String retourcode;

	/**
	 * Reports 0 for an unset dep, matching getDep's empty array.
	 */
	public final int getDepLength() {
		if (dep == null)
			return 0;
		return dep.length;
	}

	public final String[] getDep() {
		if (dep == null)
			return new String[0];
		return dep;
	}

	public final void setDep(String[] dep) {
		this.dep = dep;
	}

	/**
	 * Returns the configured name, or the section context name when none is set.
	 */
	public final String getName() {
		if (StringUtils.isEmpty(name))
			return StringUtils.notNull(cname);
		return name;
	}

	public final String getDir() {
		return StringUtils.notNull(dir);
	}

	public final String getClazz() {
		return StringUtils.notNull(clazz);
	}

	public final String getJar() {
		return StringUtils.notNull(jar);
	}

	public final String getAuto() {
		return StringUtils.notNull(auto);
	}

	public final String[] getOptionVm() {
		if (optionVm == null)
			return new String[0];
		return optionVm;
	}

	public String[] getPath() {
		if (path == null)
			return new String[0];
		return path;
	}

	public String getCommoncp() {
		return StringUtils.notNull(commoncp);
	}

	/**
	 * Unlike the other array getters, this stores the empty array back into cps, so repeated calls
	 * return that same instance until setCps replaces it.
	 */
	public final String[] getCps() {
		if (cps == null)
			cps = new String[0];
		return cps;
	}

	/**
	 * Builds a module with exactly one classpath entry, so a null cp yields an array holding null.
	 * Name stays "", so getName returns "0". Auto, commoncp and retourcode have no initializer
	 * here and remain null.
	 */
	public static CallModule createCallModule(String classe, String cp, String jar, String dir) {
		CallModule cm = new CallModule();
		cm.clazz = classe;
		cm.cps = new String[] { cp };
		cm.jar = jar;
		cm.dir = dir;
		return cm;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final void setDir(String dir) {
		this.dir = dir;
	}

	public final void setClazz(String clazz) {
		this.clazz = clazz;
	}



	public final void setCps(String[] cps) {
		this.cps = cps;
	}

	public final void setJar(String jar) {
		this.jar = jar;
	}


	public final void setOptionVm(String[] optionVm) {
		this.optionVm = optionVm;
	}

	public final void setAuto(String auto) {
		this.auto = auto;
	}

	public final void setPath(String[] path) {
		this.path = path;
	}

	public final void setCommoncp(String commoncp) {
		this.commoncp = commoncp;
	}

}
