/*
 * Holds the agreed version, the software name and the software instance as public mutable fields
 * with plain getters and setters. The deprecated version getter falls back to the class-wide
 * constant when no agreed version has been set.
 */
package melmevan.tlsi.contexte;

public class ContexteLPSAdapter {
	public static String CORR_VERSION_ADR_AGREE = "1.01";
	
	public String versionAgree;
	public String nomLogiciel;
	public String instanceLogiciel;
	
	public void setVersionAgree(){
		
	}
	@Deprecated
	public String getVersionLogiciel() {
		// Returns CORR_VERSION_ADR_AGREE only while versionAgree is null; an empty string is
		// returned as it is.
		return versionAgree==null?CORR_VERSION_ADR_AGREE:versionAgree;
	}
	@Deprecated
	public void setVersionLogiciel(String versionLogiciel) {
		
				
	}
	
	public void setVersionAgree(String version){
		this.versionAgree=version;
	}
	
	public String getVersionAgree(){
		return versionAgree;
	}
	public void setNomLogiciel(String nomLogiciel) {
		this.nomLogiciel = nomLogiciel;
	}

	public void setInstanceLogiciel(String instanceLogiciel) {
		this.instanceLogiciel = instanceLogiciel;
	}

	public String getNomLogiciel() {

		return nomLogiciel;
	}

	public String getInstanceLogiciel() {

		return instanceLogiciel;
	}

}
