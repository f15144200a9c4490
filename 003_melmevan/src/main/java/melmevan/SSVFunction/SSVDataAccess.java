/*
 * Builds and sends the parameter arrays for five SSV commands. Each public method stores its
 * arguments in fields and sets accesCmd. It fetches the command-line fields for that command from
 * CSVFileSSVFunctions and appends the resource names and arguments. execCall then passes the array
 * to the SSVCaller, using the dump overload when bDumpFnc is set. In that case dumpParams is
 * cleared and refilled with the same values before the call. VitaleIgnoreError lists the
 * LECTVITALE card codes that SSVCallerNativeImpl downgrades to warnings.
 */
package melmevan.SSVFunction;

import melmevan.exception.ExceptionMelmevan;
import melmevan.util.DumpFncParam;
import melmevan.util.StringUtils;

import java.util.LinkedList;
import java.util.List;


public class SSVDataAccess {

    /**
     * Each constant pairs the command name used for the CSV lookup with bMerge, passed to the dump
     * call as dumpEntreeSortieSeules.
     */
    private enum DataAccessCmd{
		LECTPS			("LECTPS",			true),
		LECTVITALE		("LECTVITALE",		true),
		FORMATFACT		("FORMATFACT",		true),
        SECUFACT		("SECUFACT", 		false),
        FORMATLOT		("FORMATLOT",		false)
		;
    	private String cmd;
    	/**
    	 * true for LECTPS, LECTVITALE and FORMATFACT, false for SECUFACT and FORMATLOT.
    	 */
    	boolean bMerge;
    	
    	private DataAccessCmd(String cmdName, boolean merge) {
    		cmd = cmdName;
    		this.bMerge=merge;
    	}

    	public String cmdName() {
    		return cmd;
    	}

    }
    
    public enum VitaleIgnoreError
    {
        /**
         * Code 0 doubles as the "no match" result of checkIgnoreVitaleError.
         */
        DO_NOT_IGNORE(0x0000, ""),
        CPS_ABSENTE(0xF001, "Carte PS Absente"),
        CPS_BLOQUEE(0xF002, "Carte PS Bloquee"),
        CODEPIN_ERRONE(0xF003, "Code PS Errone"),
        CPS_INEXPLOITABLE(0xF004, "Carte PS Inexploitable"),
        CPS_RETIREE(0xF005, "Carte PS retiree"),
        CPS_INNACCESSIBLE(0xF007, "Carte PS Innaccesible"),
		DATE_TICKET_ASSURE_ERRONE( 0xF017, "Date d'exoneration Ticket Moderateur assure erronee"),
		DATE_TICKET_BENE_ERRONE( 0xF018, "Date d'exoneration Ticket Moderateur Beneficiaire erronee"),
        CPS_VITALE_INCOMPATIBLE(0xF026, "Carte PS et Vitale Incompatibles"),
		DELAI_SAISIE_CPS_ATTEINT( 0xF041, "Delai de saisie du Code CPS d\u00e9pass\u00e9 ");

        private int errorCode;
        private String message;

        private VitaleIgnoreError(int code, String message) {
            errorCode = code;
            this.message = message;
        }

        public int getErrorCode()       {
			return errorCode;
		}

        public String getMessage()      {
			// The table text gets a "Lecture Carte Vitale - " prefix, e.g. "Lecture Carte Vitale -
			// Code PS Errone".
			return "Lecture Carte Vitale" + " - " + message;
		}

        /**
         * Linear search over all constants. 0xF003 returns CODEPIN_ERRONE, while an unlisted value
         * such as 0xF006 returns DO_NOT_IGNORE.
         */
        public static VitaleIgnoreError checkIgnoreVitaleError(int errorCode) {
            for (VitaleIgnoreError err : VitaleIgnoreError.values()) {
                if(errorCode == err.getErrorCode()) {
					return err;
				}
            }
            return VitaleIgnoreError.DO_NOT_IGNORE;
        }
    }
    
    /**
     * Dump logging is off unless the four-argument constructor enables it.
     */
    public SSVDataAccess(String nomRessPS, String nomRessLecteur, SSVCaller fncImpl) {
		fnc = fncImpl;
		csvSSVFunctions = CSVFileSSVFunctions.getInstance();
    	nomRessourcePS = nomRessPS;
    	nomRessourceLecteur = nomRessLecteur;        	
    	dumpParams = new LinkedList<DumpFncParam>();
    	bDumpFnc = false;
    }
 
    public SSVDataAccess(String nomRessPS, String nomRessLecteur, SSVCaller fncImpl, boolean dumpFnc ) {
		this(nomRessPS, nomRessLecteur,fncImpl);
    	bDumpFnc = dumpFnc;
    }

    /**
     * accesCmd must be set before this runs, since its bMerge is read whenever dumping is on; each
     * public method sets it first.
     */
    private int execCall(String[] SSVParams) throws ExceptionMelmevan
    {
        return bDumpFnc ?
			   fnc.SSV_Call(SSVParams, dumpParams, accesCmd.bMerge) : fnc.SSV_Call(SSVParams);
    }

    public int lireCartePS(String codeCPS) throws ExceptionMelmevan {
		codePorteurPS = codeCPS;

		accesCmd = DataAccessCmd.LECTPS;
		
		// The CSV fields come first in the array, so they supply indexes 0 and 1, which
		// SSVCallerNativeImpl reads as command and function names.
		String[] cmdLineFields = csvSSVFunctions.getAllParamsSTR(accesCmd.cmdName());
		String[] requiredRessources = {nomRessourcePS, nomRessourceLecteur, codePorteurPS}; 

		String[] SSVParams = StringUtils.concat(new String[][] {cmdLineFields, requiredRessources});

		if (bDumpFnc) {
    		// Cleared so entries from the previous command are not logged again.
    		dumpParams.clear();
    		dumpParams.add(SSVDumpParams.nomRessourcePS(nomRessourcePS));    		
    		dumpParams.add(SSVDumpParams.nomRessourceLecteur(nomRessourceLecteur));        			
    		dumpParams.add(SSVDumpParams.codePorteurPS(codePorteurPS));        				    		
		}
		
		return execCall(SSVParams);
    }
    
    public int lireDroitsVitale(String codeCPS, String dateConsult) throws ExceptionMelmevan {

		codePorteurPS = codeCPS;
		dateConsultation = dateConsult;

		accesCmd = DataAccessCmd.LECTVITALE;

		String[] cmdLineFields = csvSSVFunctions.getAllParamsSTR(accesCmd.cmdName());
		String[] requiredRessources = {nomRessourcePS, nomRessourceLecteur, codePorteurPS, dateConsultation}; 

		String[] SSVParams = StringUtils.concat(new String[][] {cmdLineFields, requiredRessources});
		
		if (bDumpFnc) {
    		dumpParams.clear();
    		dumpParams.add(SSVDumpParams.nomRessourcePS(nomRessourcePS));        		
    		dumpParams.add(SSVDumpParams.nomRessourceLecteur(nomRessourceLecteur));        		
    		dumpParams.add(SSVDumpParams.codePorteurPS(codePorteurPS));        		    	
    		dumpParams.add(SSVDumpParams.dateConsultation(dateConsultation));        		    	
		}
		
		return execCall(SSVParams);
    }

    public int formaterFacture(String codeCPS, String typefact, String modeSecu) throws ExceptionMelmevan {

		codePorteurPS = codeCPS;
		factureACreer = typefact;
		modeSecurisation = modeSecu;
		
		accesCmd = DataAccessCmd.FORMATFACT;
		
		String[] cmdLineFields = csvSSVFunctions.getAllParamsSTR(accesCmd.cmdName());
		String[] requiredRessources = {nomRessourcePS, nomRessourceLecteur, codePorteurPS, factureACreer, modeSecurisation}; 

		String[] SSVParams = StringUtils.concat(new String[][] {cmdLineFields, requiredRessources});

		if (bDumpFnc) {
    		dumpParams.clear();
    		dumpParams.add(SSVDumpParams.nomRessourcePS(nomRessourcePS));    		
    		dumpParams.add(SSVDumpParams.nomRessourceLecteur(nomRessourceLecteur));        			
    		dumpParams.add(SSVDumpParams.codePorteurPS(codePorteurPS));        				    		
    		dumpParams.add(SSVDumpParams.factureACreer(factureACreer));        			
    		dumpParams.add(SSVDumpParams.modeSecu(modeSecurisation));        				    		
		}
		
		return execCall(SSVParams);
    }

    public int securiserFacture(String codeCPS, String nologique, String numFact, String cleFact) throws ExceptionMelmevan {

		codePorteurPS = codeCPS;
		numeroSituation = nologique;
		numeroFacturation = numFact;
		cleNumeroFacturation = cleFact;

		accesCmd = melmevan.SSVFunction.SSVDataAccess.DataAccessCmd.SECUFACT;

		String[] cmdLineFields = csvSSVFunctions.getAllParamsSTR(accesCmd.cmdName());
		// Invoice number and key are sent as one joined parameter; for example "123" and "4"
		// become "1234".
		String[] requiredRessources = {nomRessourcePS, nomRessourceLecteur, codePorteurPS, numeroSituation, numeroFacturation + cleNumeroFacturation}; 

		String[] SSVParams = StringUtils.concat(new String[][] {cmdLineFields, requiredRessources});

		if (bDumpFnc) {
    		dumpParams.clear();
    		dumpParams.add(SSVDumpParams.nomRessourcePS(nomRessourcePS));    		
    		dumpParams.add(SSVDumpParams.nomRessourceLecteur(nomRessourceLecteur));        			
    		dumpParams.add(SSVDumpParams.codePorteurPS(codePorteurPS));        				    		
    		dumpParams.add(SSVDumpParams.nologSituation(numeroSituation));        			
    		dumpParams.add(SSVDumpParams.numCleFacturation(numeroFacturation + cleNumeroFacturation));        				    		
		}
		
		return execCall(SSVParams);
    }

	public int formaterLot(String codeCPS,boolean clotureSansSecuDRE) throws ExceptionMelmevan {
	
		codePorteurPS = codeCPS;
		
		accesCmd = DataAccessCmd.FORMATLOT;

		String[] cmdLineFields = csvSSVFunctions.getAllParamsSTR(accesCmd.cmdName());
		String[] requiredRessources = {nomRessourcePS, nomRessourceLecteur, codePorteurPS}; 
    		
		if (bDumpFnc) {
    		// Cleared before the branch so no stale entries remain even when nothing is added.
    		dumpParams.clear();
		}

		if (clotureSansSecuDRE) {
		    // The clotureSansSecuDRE choice replaces all three resources with empty strings and
		    // logs no dump parameters.
		    for (int i = 0; i < requiredRessources.length; ++i) {
				requiredRessources[i] = "";
		    }
		    
		} else if (bDumpFnc) {
			dumpParams.add(SSVDumpParams.nomRessourcePS(nomRessourcePS));    		
    		dumpParams.add(SSVDumpParams.nomRessourceLecteur(nomRessourceLecteur));        			
    		dumpParams.add(SSVDumpParams.codePorteurPS(codePorteurPS));        				    		
		}
		
		String[] SSVParams = StringUtils.concat(new String[][] {cmdLineFields, requiredRessources});
		
		return execCall(SSVParams);

    }
    
    /**
     * Returns the warning left by the caller's last SSV_Call. That caller may be shared with other
     * users of the same SSVCaller.
     */
    public ExceptionMelmevan getExceptionMelmevan() { 
    	return fnc.getExceptionMelmevan(); 
    }
    
    public static boolean isLectVitale(String cmd) {
		// Case-sensitive exact match; a null cmd throws NullPointerException.
		if(cmd.compareTo("LECTVITALE")==0) {
       		return true;
    	}
    	return false;
    }
    /**
     * The following fields keep the values from the latest call; the dump entries read them.
     */
    private		String	nomRessourcePS		= "";

    private		String	nomRessourceLecteur		= "";

    private		String	codePorteurPS			= "";	

    private		String	dateConsultation		= "";	

    private		String	modeSecurisation		= "";    	

    private		String	factureACreer			= "";

	private		String	numeroSituation			= "";  	
	
	private		String	numeroFacturation		= "";    
	
    private		String	cleNumeroFacturation	= "";


	private	long	hSSVW32;

	private	SSVCaller	fnc;

	CSVFileSSVFunctions csvSSVFunctions;
	
	CSVFileSSVFunctions.SSVCmdIn selectedCmdLine;

	DataAccessCmd accesCmd;

    List<DumpFncParam> dumpParams;
    boolean bDumpFnc;

}
