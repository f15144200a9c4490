/*
 * Holds the description of one native library: a version, a file name, a directory and an optional
 * ini path, filled from INI keys through the BindingIni annotations or set by the constructor.
 * getLibPathName and loading both resolve the directory to an absolute path and append the file
 * name; loading then passes that path to System.load. The static helpers change the JVM's library
 * search path or the process environment map by reflecting into private JDK fields.
 */
package melmevan.lecteur.config;

import melmevan.filemanager.annotation.BindingIni;
import melmevan.filemanager.annotation.Context;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class DLL {

	private static final boolean DEBUG=false;
	
	public DLL(){};
	
	public DLL(String name,String version,String libName,String libPath){
		this.name=name;;
		this.version=version;
		this.libName=libName;
		this.libPath=libPath;
	}
	/**
	 * Defaults to "" rather than null when the no-argument constructor is used.
	 */
	@Context
	String name="";
	
	/**
	 * The three keys marked requis=true are required; IniPath is optional and may stay null.
	 */
	@BindingIni(value="Version",requis=true)
	String version;
	
	@BindingIni(value="LibName",requis=true)
	String libName;
	
	@BindingIni(value="LibPath",requis=true)
	String libPath;
	
	@BindingIni(value="IniPath",requis=false)
	String iniPath;
	
	public String getVersion() {
		return version;
	}
	public String getLibName() {
		return libName;
	}
	public String getLibPath() {
		return libPath;
	}
	public String getIniPath() {
		return iniPath;
	}
	/**
	 * Relative directories are resolved through the canonical file against the working directory.
	 * For example, "lib" run from /app gives "/app/lib/" followed by the library name.
	 */
	public String getLibPathName() throws IOException{
		String fullLibName=getLibName();
		String path=getLibPath();
		File f=new File(path);
		if (!f.isAbsolute()){
			path=f.getCanonicalFile().getAbsolutePath()+File.separator;
		}else{
			path=f.getAbsolutePath()+File.separator;
		}
		return path+fullLibName;
	}
	
	/**
	 * Builds the same path as getLibPathName, then loads it with System.load, which needs a full
	 * path; failures surface as LinkageError.
	 */
	public void loading()  throws IOException, LinkageError {
		String fullLibName=getLibName();
		String path=getLibPath();
		File f=new File(path);
		if (!f.isAbsolute()){
			path=f.getCanonicalFile().getAbsolutePath()+File.separator;
		}else{
			path=f.getAbsolutePath()+File.separator;
		}
		System.load(path+fullLibName);
	}

	/**
	 * Adds the directory to ClassLoader's private sys_paths array and returns early if it is
	 * already there. A missing or inaccessible field is rethrown as IOException.
	 */
	public static void addDirToJavaLibraryPathAtRuntime(String libraryDirPath) throws Exception  {
		try {
			 // This enables the java.library.path to be modified at runtime
			Field field = ClassLoader.class.getDeclaredField("sys_paths");
			field.setAccessible(true);
			String[] paths = (String[]) field.get(null);
			for (int i = 0; i < paths.length; i++) {
				if (libraryDirPath.equals(paths[i])) {
					return;
				}
			}
			// Array fields cannot grow, so a copy one slot longer replaces the original.
			String[] tmp = new String[paths.length + 1];
			System.arraycopy(paths, 0, tmp, 0, paths.length);
			tmp[paths.length] = libraryDirPath;
			field.set(null, tmp);
			String javaLib="java.library.path";
			// Keeps the java.library.path property consistent with the patched array.
			System.setProperty(javaLib, System.getProperty(javaLib)+ File.pathSeparator + libraryDirPath);
		} catch (IllegalAccessException e) {
				throw new IOException("Failed to get permissions to set library path to "+libraryDirPath);
		} catch (NoSuchFieldException e) {
				throw new IOException("Failed to get field handle to set library path to "+libraryDirPath);
		}        
	}
	
		
    /**
     * Appends the directory to java.library.path with no duplicate check, then clears sys_paths so
     * the loader builds it again from the property.
     */
    public static void updateSysPath(String libraryDirPath) throws Exception{
    	try {
			String javaprev = System.getProperty("java.library.path");
			
			System.out.println("previous path :"+javaprev);
			String javaLib="java.library.path";
			
	        System.setProperty(javaLib, System.getProperty(javaLib)+ File.pathSeparator + libraryDirPath);
	        		
	         // Clearing the "sys_paths" field of java.lang.ClassLoader forces the library path to be reread
	         Field sysPathsField = ClassLoader.class.getDeclaredField("sys_paths");
	         sysPathsField.setAccessible(true);
	         sysPathsField.set(null, null);
         
	     }catch (IllegalAccessException e) {
	         throw new IOException("Failed to get permissions to set library path to "+libraryDirPath);
	     }catch (NoSuchFieldException e) {
	         throw new IOException("Failed to get field handle to set library path to "+libraryDirPath);
	     }                 
    }

    /**
     * The ProcessBuilder is never started; it only supplies a copy of the current environment. A
     * missing "Path" key yields "null;" followed by the directory, using the Windows ';'
     * separator.
     */
    public static void updateEnvMap(String libraryDirPath) throws Exception {
    	ProcessBuilder processBuilder = new ProcessBuilder(libraryDirPath);
    	Map<String,String> env = processBuilder.environment();
    	String path=env.get("Path");
    	Map<String,String> newenv=new HashMap<String,String>();
    	newenv.putAll(env);
    	newenv.put("Path", path+";"+libraryDirPath);
        set(newenv);
    }
    /**
     * Writes the given entries into ProcessEnvironment's private maps, so later System.getenv
     * lookups see them in this JVM.
     */
    public static void set(Map<String, String> newenv) throws Exception {
        Class<?> processEnvironmentClass = Class.forName("java.lang.ProcessEnvironment");
        Field theEnvironmentField = processEnvironmentClass.getDeclaredField("theEnvironment");
        theEnvironmentField.setAccessible(true);
        Map<String, String> env = (Map<String, String>) theEnvironmentField.get(null);
        env.putAll(newenv);
        // This case-insensitive map is the variant kept on Windows JDKs. Where it is absent,
        // getDeclaredField throws after theEnvironment has already been updated.
        Field theCaseInsensitiveEnvironmentField = processEnvironmentClass.getDeclaredField("theCaseInsensitiveEnvironment");
        theCaseInsensitiveEnvironmentField.setAccessible(true);
        Map<String, String> cienv = (Map<String, String>)theCaseInsensitiveEnvironmentField.get(null);
        cienv.putAll(newenv);
    }
}
