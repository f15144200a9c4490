/*
 * main prints the launcher's two switches, and run starts this class in a new JVM with the given
 * -D options. Before starting it, run removes both variables from the inherited environment and
 * sets both to env when env is not null. The four cases cover the default, the environment alone,
 * a property over the environment, and a property alone.
 */
package melmevan.core.property;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The launcher's switches restartAll and monitorUpdate: system property first, then environment
 * variable, then the default "1". Each case runs in its own JVM so that its environment is set.
 */
public class MyPropertiesTest {

	public static void main(String[] args) {
		System.out.print(MyProperties.getPropertyRestartAll() + " " + MyProperties.getPropertyMonitorUpdate());
	}

	private static String run(String env, String... props) throws Exception {
		List<String> cmd = new ArrayList<>();
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		for (String p : props)
			cmd.add(p);
		cmd.add(MyPropertiesTest.class.getName());
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
		pb.environment().remove("restartAll");
		pb.environment().remove("monitorUpdate");
		if (env != null) {
			pb.environment().put("restartAll", env);
			pb.environment().put("monitorUpdate", env);
		}
		Process p = pb.start();
		String out = new String(p.getInputStream().readAllBytes()).trim();
		p.waitFor();
		return out;
	}

	@Test
	public void lookupOrder() throws Exception {
		assertEquals("true true", run(null));
		assertEquals("false false", run("0"));
		// The property gives restartAll "1" over the environment's "0", while monitorUpdate still
		// takes "0" from the environment.
		assertEquals("true false", run("0", "-DrestartAll=1"));
		assertEquals("false true", run(null, "-DrestartAll=0"));
	}
}
