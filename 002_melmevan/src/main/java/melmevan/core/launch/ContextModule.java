package melmevan.core.launch;

/**
 * What one launch passes to the module JVMs: start code, CNDA mode, whether dependencies are
 * started, and whether the launcher was started from the command line (then a module with
 * retourcode=1 ends the launcher with its own exit code).
 */
public class ContextModule {

	private final boolean launchModule;
	private String startCode = "";
	private boolean cnda;
	private boolean noDep;

	public ContextModule() {
		this(false);
	}

	public ContextModule(boolean launchModule) {
		this.launchModule = launchModule;
	}

	public boolean isLaunchModule() {
		return launchModule;
	}

	public String getStartCode() {
		return startCode;
	}

	public void setStartCode(String startCode) {
		this.startCode = startCode;
	}

	public boolean isCnda() {
		return cnda;
	}

	public void setCnda(boolean cnda) {
		this.cnda = cnda;
	}

	public boolean isNoDep() {
		return noDep;
	}

	public void setNoDep(boolean noDep) {
		this.noDep = noDep;
	}
}
