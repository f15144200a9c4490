package melmevan.core.launch;

/**
 * A launcher that ManagedLauncher can start a module through.
 */
public interface IModules {

	public ModulesIni getModulesIni();

	public LaunchModules.RunModule createRunModule(CallModule cm, String... argsm);
}
