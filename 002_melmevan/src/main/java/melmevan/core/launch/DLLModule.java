/*
 * Describes one native library by version, name and path, and resolves it to a loadable file. An
 * absolute LibPath is used as given. A relative one is first tried against the working directory
 * and then under folder, which the chainable setFolder sets. getLoadPath returns that path, while
 * loading passes it to System.load.
 */
package melmevan.core.launch;

import melmevan.filemanager.annotation.BindingIni;
import melmevan.filemanager.annotation.Context;

import java.io.File;
import java.io.IOException;

public class DLLModule {

	private static final boolean DEBUG = false;
	@Context
	String name = "";
	@BindingIni(value = "Version", requis = true)
	String version;
	@BindingIni(value = "LibName", requis = true)
	String libName;
	@BindingIni(value = "LibPath", requis = true)
	String libPath;

	public DLLModule() {

	}

	String folder = "";

	public DLLModule(String name, String version, String libName, String libPath) {
		this.name = name;
		this.version = version;
		this.libName = libName;
		this.libPath = libPath;
	}
	public String getVersion() {
		return version;
	}
	public String getLibName() {
		return libName;
	}
	public String getLibPath() {
		return libPath;
	}

	public DLLModule setFolder(String string) {
		folder = string;
		return this;
	}
	/**
	 * An empty LibPath returns the bare libName. For example, with LibPath "lib" absent from the
	 * working directory and folder "/opt/m", the result is "/opt/m/lib/" plus libName.
	 */
	public String getLoadPath() throws IOException{
		
		String path=getLibPath();
		if(path.isEmpty()){
			return libName;
		}
		File f=new File(path);
		if(!f.isAbsolute()){
			// fall back to the module folder when the relative path is not found
			if(!f.exists() && !folder.isEmpty()){
				f=new File(folder,path);
			}
			path=f.getCanonicalFile().getAbsolutePath()+File.separator;
		}else{
			path=f.getAbsolutePath()+File.separator;
		}

		return path+libName;
	}


	/**
	 * This has no empty-path shortcut. System.load needs an absolute path and throws
	 * UnsatisfiedLinkError, a LinkageError, when the library cannot be loaded.
	 */
	public void loading() throws IOException, LinkageError {
		String fullLibName = getLibName();
		String path = getLibPath();
		File f = new File(path);

		if (!f.isAbsolute()) {
			if (!f.exists() && !folder.isEmpty()) {
				f = new File(folder, path);
			}
			path = f.getCanonicalFile().getAbsolutePath() + File.separator;

		} else {
			path = f.getAbsolutePath() + File.separator;
		}
		String loadlibPath = path+fullLibName;
		System.load(loadlibPath);
	}

}
