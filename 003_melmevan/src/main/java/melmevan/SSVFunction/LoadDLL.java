/*
 * Reads the SSV module configuration and prepares the native libraries. On the first call, loadDLL
 * parses config\modSSV.ini from the program location and keeps the result in a static field. Each
 * call then runs loading() on four configured entries and, if the STS library name is set, hands
 * the SSV and STS library paths to their native initialisers. scanClass asks a class's loader to
 * resolve that class through reflection. SSVCallerNativeImpl's static initialiser calls loadDLL
 * and then scanClass.
 */
package melmevan.SSVFunction;

import melmevan.STSFunction.STSCallerNativeImpl;
import melmevan.filemanager.FileManager;
import melmevan.filemanager.adapter.Directory;
import melmevan.filemanager.adapter.FileAccesseur;
import melmevan.filemanager.ini.IniFile;
import melmevan.lecteur.config.DLL;
import melmevan.lecteur.config.ModSSVINI;
import melmevan.util.StringUtils;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class LoadDLL {

    /**
     * Parsed ini, filled once on the first loadDLL; the method is synchronized so concurrent first
     * calls cannot both read the file.
     */
    static IniFile<ModSSVINI> inifile=null;

    public static synchronized void loadDLL() {
		try	{
			if(inifile==null){
				
				Directory d=FileManager.getInstance().getProgramLocation();
				inifile=FileManager.getInstance().createIniFile(new FileAccesseur(d, "config\\modSSV.ini"), ModSSVINI.class);
				inifile.readFile();
			}
			ModSSVINI modssv=inifile.getData();
			modssv.getSSVJNI().loading();
			modssv.getCOMJNI().loading();
			modssv.getSTSJNI().loading();
			modssv.getEnumSerial().loading();

			System.getProperty("sun.arch.data.model");
			try {				
				DLL STS = modssv.getSTS();
				// Both library paths are passed only when the STS library name is non-empty, so an
				// empty STS entry skips the SSV path as well.
				if( !StringUtils.isEmpty(STS.getLibName())) {		
					SSVCallerNativeImpl.SSV_Call_InitLibraryPath(modssv.getSsv().getLibPathName());
					STSCallerNativeImpl.STS_Call_InitLibraryPath(modssv.getSTS().getLibPathName());
				}
			} catch (UnsatisfiedLinkError e) {

				// A link failure is only printed, so loadDLL still returns normally.
				e.printStackTrace();
								
			}
		} catch (RuntimeException e) {
			// Any other failure becomes an Error, which aborts the static initialiser of the class
			// calling loadDLL.
			throw new Error("loading DLL", e);
		} catch (Exception e) {
			throw new Error("loading DLL", e);
		}
    }
    
    public static void scanClass( Class<?> clazz) {    
	    for (Method m : clazz.getDeclaredMethods()) {
		    if (Modifier.isNative(m.getModifiers())) {
		    }
	    }
	    
	    try {
		    ClassLoader cl = clazz.getClassLoader();
		    // resolveClass is protected, hence setAccessible. A failure to invoke it is only
		    // printed, but a missing method becomes an Error.
		    Method m = ClassLoader.class.getDeclaredMethod("resolveClass", Class.class);
		    try {
			    m.setAccessible(true);
			    m.invoke(cl, clazz);
		    } catch (Exception e) {
			    e.printStackTrace();
		    }
	    } catch (Throwable e) {
		    e.printStackTrace();
		    throw new Error("Erreur JNI ", e);
	    }
    }
}
