/*
 * Holds the service, requested version and an optional NormeCorresp for one assertion build, and
 * derives attribute values from them. The version string is resolved on demand into an ADR or INS
 * compatibility enum and compared by constant name. When no correspondence table is given, the
 * attribute getters pass values through or return a fixed one.
 */
package melmevan.tlsi.assertion;

import melmevan.tlsi.constante.ITlsiConstante.PACKAGE_COMPAT_ADR;
import melmevan.tlsi.constante.ITlsiConstante.PACKAGE_COMPAT_INS;
import melmevan.tlsi.constante.ITlsiConstante.TLSI_SERVICE;
import melmevan.tlsi.norme.NormeCorresp;
import melmevan.util.EnumUtil;

public class ContexteAssertion {
	TLSI_SERVICE service;
	String versionRequest;
	NormeCorresp corresp;
	public ContexteAssertion(TLSI_SERVICE service, String versionRequest,NormeCorresp corresp) {
		super();
		this.service = service;
		this.versionRequest = versionRequest;
		this.corresp=corresp;
	}
	
	public TLSI_SERVICE getService() {
		return service;
	}
	
	/**
	 * Compares the requested version, resolved as an ADR package, with v2, giving a negative, zero
	 * or positive result as String.compareTo does.
	 */
	public int compare(PACKAGE_COMPAT_ADR v2) {
		return compare(getClientPackageADR(),v2);
	}

	public PACKAGE_COMPAT_ADR getClientPackageADR() {
		return (PACKAGE_COMPAT_ADR)EnumUtil.getEnumValue(PACKAGE_COMPAT_ADR.class,versionRequest);
	}
	/**
	 * Orders by the constants' names, not their ordinals, so the result depends on how the names
	 * sort as text.
	 */
	public static int compare(PACKAGE_COMPAT_ADR v1,PACKAGE_COMPAT_ADR v2) {
		return v1.toString().compareTo(v2.toString());
	}

	public PACKAGE_COMPAT_INS getClientPackageINS() {
		return (PACKAGE_COMPAT_INS)EnumUtil.getEnumValue(PACKAGE_COMPAT_INS.class,versionRequest);
	}
	public static int compare(PACKAGE_COMPAT_INS v1,PACKAGE_COMPAT_INS v2) {
		return v1.toString().compareTo(v2.toString());
	}
	public int compare(PACKAGE_COMPAT_INS v2) {
		return compare(getClientPackageINS(),v2);
	}	
	public String getAttributSecteurActivite(String secteur) {
		return corresp==null?secteur:corresp.getSecteurActiviteRPPS(secteur);
	}
	public String getAttributCodeSpecialiteAMO(String codeSpecialite) {
		if( corresp==null) {
			// Without a table, ADR requests at or after ADR_01_11 get the fixed "80"; other
			// services and earlier versions keep the code given.
			if( getService()==TLSI_SERVICE.ADR && compare(PACKAGE_COMPAT_ADR.ADR_01_11)>=0)
				return "80";
			return codeSpecialite;
		}
		return corresp.getAttributSpecialiteAMO(getService().toString(), codeSpecialite);
	}

	public String getAttributCodeSpecialite(String profession,String speRPPS) {
		if( corresp==null)
			return speRPPS;
		// With a table, the RPPS specialty is kept only where the table accepts it for this
		// service and profession; otherwise "" is returned.
		if( corresp.isAttributSpecialite(getService().toString(), profession))
			return speRPPS;
		return "";
	}
	
}
