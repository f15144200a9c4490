/*
 * Turns a client's "service^version" request into a ContexteAssertion for the ADR or INS service
 * and remembers it in a process-wide singleton. A missing version falls back to a per-service
 * default. A version that does not resolve to the service's enum, or that
 * ContexteAssertion.compare ranks above the reader's own package, raises CompatibiliteException.
 * ctxClient holds the context from the latest successful registration.
 */
package melmevan.lecteur.assertion.create;

import melmevan.exception.ExceptionMelmevan;
import melmevan.lecteur.assertion.core.AssertionIniManager;
import melmevan.tlsi.assertion.ContexteAssertion;
import melmevan.tlsi.constante.ITlsiConstante;
import melmevan.tlsi.exception.CompatibiliteException;
import melmevan.util.EnumUtil;
import melmevan.util.StringUtils;

public class LecteurAssertionManager {

    private static final String MAJ_LECTEUR_NECESSAIRE = "maj lecteur n\u00e9cessaire ";
    
    private static final String MAJ_LECTEUR_NECESSAIRE_SERVICE_INCONNU = "maj lecteur n\u00e9cessaire: Service inconnu: (";
    
	ContexteAssertion ctxClient;

	private static LecteurAssertionManager INSTANCE;

	/**
	 * Synchronized, so concurrent first calls still create a single instance.
	 */
	public static synchronized LecteurAssertionManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new LecteurAssertionManager();
		}
		return INSTANCE;
	}


	public ContexteAssertion registerVersionClient(String service_versionClient) throws ExceptionMelmevan {
		// Splits on a literal caret. For example, "ADR^X" gives service "ADR" and version "X",
		// while "INS" alone gives an empty version that later selects the default. Parts after a
		// second caret are ignored.
		String[] service_version = service_versionClient.split("\\^");
		String service = service_version[0];
		String versionClient = service_version.length > 1 ? service_version[1] : "";
		return registerVersionClient(service, versionClient);
	}
	
	
	private ContexteAssertion registerVersionClient(String service, String versionClient) throws ExceptionMelmevan {
		// Any lookup result other than ADR or INS falls to the else branch and is rejected as an
		// unknown service.
		ITlsiConstante.TLSI_SERVICE tlsiService = EnumUtil.getEnumValue(ITlsiConstante.TLSI_SERVICE.class, service);
		if (tlsiService == ITlsiConstante.TLSI_SERVICE.ADR) {
		    ITlsiConstante.PACKAGE_COMPAT_ADR cpt = this.getVersionClientADR(getPackageADR(), versionClient);
			// The ADR context gets null as its third argument, whereas INS passes the norm
			// correspondence from AssertionIniManager.
			ctxClient = new ContexteAssertion(tlsiService, cpt.toString(), null);
		} else if (tlsiService == ITlsiConstante.TLSI_SERVICE.INS) {
		    ITlsiConstante.PACKAGE_COMPAT_INS cpt = this.getVersionClientINS(getPackageINS(), versionClient);
			ctxClient = new ContexteAssertion(tlsiService, cpt.toString(), AssertionIniManager.getInstance().getNormeCorresp());
		} else {
			throw new CompatibiliteException(MAJ_LECTEUR_NECESSAIRE_SERVICE_INCONNU + service + ")",  null, 1);
		}
		return ctxClient;
	}

	
   
	private ITlsiConstante.PACKAGE_COMPAT_ADR getVersionClientADR(ITlsiConstante.PACKAGE_COMPAT_ADR server, String versionClient) throws ExceptionMelmevan {
	    
	    // An empty version returns ADR_01_03 directly, without being compared to the reader
	    // package.
	    if (StringUtils.isEmpty(versionClient)) {
	        return ITlsiConstante.PACKAGE_COMPAT_ADR.ADR_01_03;
	    }
		ITlsiConstante.PACKAGE_COMPAT_ADR request = EnumUtil.getEnumValue(ITlsiConstante.PACKAGE_COMPAT_ADR.class, versionClient);
		// A positive compare means the requested version is beyond the reader package, so the
		// client is told the reader needs an update.
		if (request == null || ContexteAssertion.compare(request, server) > 0) {			
			throw new CompatibiliteException(MAJ_LECTEUR_NECESSAIRE, ITlsiConstante.TLSI_SERVICE.ADR.toString(), versionClient, null, 1);
		}
		return request;
	}

	/**
	 *  le package est la version du lecteur.
	 */
	private ITlsiConstante.PACKAGE_COMPAT_ADR getPackageADR() {	    
	    // Fixed reader package for ADR. It is the upper bound that client versions are checked
	    // against.
	    return ITlsiConstante.PACKAGE_COMPAT_ADR.ADR_01_11;	    
	}



	private ITlsiConstante.PACKAGE_COMPAT_INS getVersionClientINS(ITlsiConstante.PACKAGE_COMPAT_INS server, String versionClient) throws ExceptionMelmevan {
	    
	    if (StringUtils.isEmpty(versionClient)) {
	        // The INS default is the same constant as the reader package in getPackageINS.
	        return ITlsiConstante.PACKAGE_COMPAT_INS.INS_02_00;
	    }
	    ITlsiConstante.PACKAGE_COMPAT_INS request = EnumUtil.getEnumValue(ITlsiConstante.PACKAGE_COMPAT_INS.class, versionClient);
	    if (request == null || ContexteAssertion.compare(request, server) > 0) {	        
	        throw new CompatibiliteException(MAJ_LECTEUR_NECESSAIRE, ITlsiConstante.TLSI_SERVICE.INS.toString(), versionClient, null, 1);
	    }
	    return request;
	}


    /**
     * le package est la version du lecteur.
     */
    private ITlsiConstante.PACKAGE_COMPAT_INS getPackageINS() {
        // Any requested INS version that compare ranks above this one is rejected in
        // getVersionClientINS.
        return ITlsiConstante.PACKAGE_COMPAT_INS.INS_02_00;
    }
	
	
}
