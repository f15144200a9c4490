package melmevan.core.launch;

import melmevan.core.Console;
import melmevan.filemanager.annotation.BindingIni;
import melmevan.filemanager.annotation.BindingIni.Category;
import melmevan.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * modules.ini: the section [common] and one section [module<n>] per module, numbered from 1.
 */
public class ModulesIni {

	@BindingIni(value = "common", type = Category.SECTION)
	protected CommonModule common;

	@BindingIni(value = "module%", type = Category.SECTION, isarray = true)
	protected CallModule[] modules;

	public CommonModule getCommon() {
		if (common == null)
			common = new CommonModule();
		return common;
	}

	public List<CallModule> getModules() {
		return modules == null ? new ArrayList<CallModule>() : Arrays.asList(modules);
	}

	/**
	 * The module of that name, null when unknown.
	 */
	public CallModule getModule(String name) {
		for (CallModule cm : getModules())
			if (cm.getName().equals(name))
				return cm;
		return null;
	}

	/**
	 * The modules with auto=1, in file order, in a new list.
	 */
	public List<CallModule> getModuleAuto() {
		List<CallModule> lst = new ArrayList<CallModule>();
		for (CallModule cm : getModules())
			if (StringUtils.parseBoolean(cm.getAuto()))
				lst.add(cm);
		return lst;
	}

	/**
	 * Prints the module names, one a line, and returns them.
	 */
	public List<String> getModuleList() {
		List<String> lst = new ArrayList<String>();
		for (CallModule cm : getModules()) {
			lst.add(cm.getName());
			Console.printList(cm.getName());
		}
		return lst;
	}
}
