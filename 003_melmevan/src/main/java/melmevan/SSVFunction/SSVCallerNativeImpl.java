/*
 * Java side of the SSV native library. Loading the class reads the configuration and resolves the
 * native methods. init() ends any open session, opens the library with the sesam string from
 * GalssManager and keeps the handle in the static hinstance. SSV_Call(String[]) passes the input
 * and output memory zones and that handle to SSV_Call_Mem, then turns the SSV code into exceptions
 * or a stored warning. The dump overload wraps the same call with parameter, input and output
 * logging. retCode and exceptionMelmevan describe the most recent call and are read back through
 * getLastError and getExceptionMelmevan.
 */
package melmevan.SSVFunction;

import melmevan.SSVFunctionUtil.ErrorUtils;
import melmevan.core.Console;
import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.ExceptionSSV;
import melmevan.exception.SSVCatchException;
import melmevan.exception.SSVGalssException;
import melmevan.exception.SSVJNIException;
import melmevan.exception.SSVJNIRuntimeException;
import melmevan.exception.SSVLectVitaleCartePSException;
import melmevan.exception.SSVLibException;
import melmevan.exception.SSVParameterException;
import melmevan.lecteur.config.GalssManager;
import melmevan.util.DumpFncParam;
import melmevan.util.DumpFncWriter;
import melmevan.util.StringUtils;

import java.util.List;

public class SSVCallerNativeImpl implements SSVCaller
{
    /**
     * Static, so every instance shares one handle. -1 is set by the constructors, 0 after init
     * starts or term closes it, and only a positive value is passed to SSV_Call_TermLib.
     */
    private static long hinstance = -1L;

    static {
	    LoadDLL.loadDLL();
        LoadDLL.scanClass(SSVCallerNativeImpl.class);
    }
    
    public static native void SSV_Call_InitLibraryPath(String filePath) throws SSVJNIException;

    public native int SSV_Call_Mem(SSVMemoryZoneNativeImplE memEntree, SSVMemoryZoneNativeImplS memSortie, 
											long  hInstanceLibSSV_JNI, String[] fncParams) throws SSVJNIException;
    
    public native long SSV_Call_InitLib(String sesame) throws SSVJNIException;
    
	public native int  SSV_Call_TermLib(long hSSVW32) throws SSVJNIException;

	public native short	SSV_ThrowJNIExceptionTest(int mode) throws melmevan.exception.SSVJNIException;
	                
    public SSVCallerNativeImpl(SSVMemoryZoneNativeImplE memEntree, SSVMemoryZoneNativeImplS memSortie)
    {
		memZoneEntree = memEntree;
		memZoneSortie = memSortie;
		hinstance = -1;
		deleteTrace();
	}

	public SSVCallerNativeImpl(SSVMemoryZoneNativeImplE memEntree, SSVMemoryZoneNativeImplS memSortie, boolean useInstance)
    {
		memZoneEntree = memEntree;
		memZoneSortie = memSortie;
		// With useInstance true, the shared handle from an earlier init is kept; otherwise it is
		// reset to -1.
		hinstance = useInstance ? hinstance : -1;
		if (hinstance <= 0)		deleteTrace();			
	}

	private void deleteTrace() { }

	ExceptionMelmevan exceptionMelmevan=null;

	private SSVMemoryZoneNativeImplE memZoneEntree;
	
	private SSVMemoryZoneNativeImplS memZoneSortie;
	
	public void setDumpWriter(DumpFncWriter dumpFncW)	{	this.dumpFncW = dumpFncW;	}
	
	public long init() 
    { 
        // term() runs first so a repeated init closes the previous positive handle before opening
        // another.
        term(); 
        // If SSV_Call_InitLib throws, init returns this 0.
        hinstance = 0;
        String sesam = "";
        try {
            try { 
                // If GalssManager fails, sesam stays empty and the library is still opened with
                // it.
                sesam = GalssManager.getInstance().getGalssIniSesam();
            } catch (ExceptionMelmevan e) { 
            }           
        	hinstance = SSV_Call_InitLib(sesam); 
		} catch (SSVJNIException ex) {
			ex.printStackTrace();
		}	
        	
        return hinstance; 
    }

	public void term() 
    {
        try { 
        	if (hinstance > 0) { 
        		SSV_Call_TermLib(hinstance); 
        		hinstance = 0; 
        	} 
        } catch (SSVJNIException ex) { 
		ex.printStackTrace(); 
        }
    }

	public int SSV_Call(String[] fncParams, List<DumpFncParam>dumpFncParam, 
				 boolean dumpEntreeSortieSeules) throws ExceptionMelmevan
    {
		
		SSVDump fnc = new SSVDump(memZoneEntree, memZoneSortie, dumpEntreeSortieSeules);
		// Index 1 is the function name, as in SSV_Call(String[]).
		String functionName = fncParams[1];
		fnc.setFncName(functionName);
		fnc.add(dumpFncParam);

		// A writer given through setDumpWriter is used for one call. Without one, a writer is
		// built for this call. close and the reset to null are reached only when SSV_Call returns
		// normally.
		if (dumpFncW == null)		dumpFncW = new SSVDumpFncWriter(fnc);

        int ret = -1;

        dumpFncW.writeLogParam();
        
        dumpFncW.writeLogInput();
 
		try {
			ret = SSV_Call(fncParams);
		} catch (ExceptionSSV ex) {
			throw ex;
		} finally {
		
     	   // The output is logged even when SSV_Call throws.
     	   dumpFncW.writeLogOutput();
	
		}
		
        dumpFncW.close();
		dumpFncW = null;


        return ret;
    }

	public int SSV_Call(String[] fncParams) throws ExceptionSSV
    {
		exceptionMelmevan=null;
		// fncParams[0] is the command name and [1] the function name, so fewer than two entries
		// fail before any native call.
		if (fncParams.length < 2)   
        {
            throw new SSVParameterException("Nombre insuffisant de paramètres - fourni : " + fncParams.length, null);    
            
        }

		String cmdName = fncParams[0];		
		String functionName = fncParams[1];

		try {
			retCode = SSV_Call_Mem(memZoneEntree, memZoneSortie, hinstance, fncParams);

			int nRetSSV =ErrorUtils.getSSVCode(retCode);
			Console.printSSV("Code retour SSV: " + nRetSSV);
			
			// A zero code while the system property ssvErr is non-empty is still reported as a
			// library error.
			if ((nRetSSV == 0) && ( ! StringUtils.isEmpty(System.getProperty("ssvErr", "")))) {
				throw new SSVLibException(cmdName, functionName, 61441);
			}

			// The code is split by range. Values 1..0x8fff throw SSVGalssException, 0x9000..0xffff
			// throw SSVLibException unless a LECTVITALE warning applies, and values above 0xffff
			// throw nothing. For example, 0x400 gives a Galss exception, and 0xF003 on LECTVITALE
			// with output zone 0 present gives only a warning.
			if (nRetSSV > 0)
			{
				if (nRetSSV <= 0x8fff )
				{
					throw new SSVGalssException(cmdName, nRetSSV);
				} else if (nRetSSV <= 0xffff)
				{	
				    try {
				    	// For LECTVITALE, card codes listed in VitaleIgnoreError become a warning
				    	// kept in exceptionMelmevan. This happens only when output zone 0 holds
				    	// data, and the call then returns normally.
				    	if(SSVDataAccess.isLectVitale(cmdName))
				    	{				    		
				    		SSVDataAccess.VitaleIgnoreError err = SSVDataAccess.VitaleIgnoreError.checkIgnoreVitaleError(nRetSSV);					    		
				    		if(err != SSVDataAccess.VitaleIgnoreError.DO_NOT_IGNORE)
				    		{					    			
				    			throw new SSVLectVitaleCartePSException(err.getMessage(),err.getErrorCode(), null); 				    			
				    		}
				    	} 
				    	throw new SSVLibException(cmdName, functionName, nRetSSV);
				    	
				    } 
				    catch( SSVLectVitaleCartePSException ex) {
				    		// Without output data the ignorable card code is raised as a normal
				    		// library error.
				    		if (!checkDonneesSortie()) {
				    			throw new SSVLibException(cmdName, functionName, nRetSSV);
				    		} else {
								exceptionMelmevan= ex;									
								Console.printSSV("WARNING : "+ex.getMessage()+"code retour SSV "+ErrorUtils.formatSSVError(nRetSSV));
				    		}
					} 
					
				}
			}
		} catch (SSVJNIRuntimeException ex2) {

			ex2.getMessage();
			ex2.printStackTrace();
			// JNI runtime errors, out-of-memory and JNI exceptions are all rethrown as
			// SSVCatchException.
			throw new SSVCatchException("Fatal JNI Error", ex2);

		} catch (OutOfMemoryError ex5) {
			ex5.getMessage();
			ex5.printStackTrace();
			throw new SSVCatchException("SSVCaller - catched OutofMemory Exception", ex5);
		} catch (SSVJNIException ex5) {
			ex5.getMessage();
			ex5.printStackTrace();
			throw new SSVCatchException("SSVCaller - catched JNI Exception", ex5);
		}
		
		// Returns the raw native value, not the code extracted by ErrorUtils.
		return retCode;
    }
	
	 /**
	  * True only when the output zone count is positive and zone 0 is non-null.
	  */
	 private boolean checkDonneesSortie() 
	 {
		int nbZone=0;
		nbZone=memZoneSortie.getNbZone();
		 if(nbZone>0 && memZoneSortie.getZone(0)!=null)
		 {
			return true;
		 }
		return false;
	}     


	/**
	 * retCode is written before the code checks, so it holds the value even when SSV_Call threw
	 * afterwards. It is unchanged if the parameter check or the native call itself failed.
	 */
	public int getLastError()					 {return retCode;}

    /**
     * Reset to null at the start of each SSV_Call, so it only reflects the latest call.
     */
    public final ExceptionMelmevan getExceptionMelmevan() { 
    	return exceptionMelmevan; 
    }
    
	private int		retCode=0;

	private DumpFncWriter	dumpFncW;
}
