package melmevan.lecteur.config;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Drives GalssManager as the displays do, in the current folder's settings: starts the GALSS server
 * of each canal, stops canal 2's and index 7's, opens galss.ini to the users, and reloads galss.ini
 * once it holds one canal. Prints the canal count before and after.
 */
public class GalssProbe {
	public static void main(String[] args) throws Exception {
		GalssManager g = GalssManager.getInstance();
		System.out.println("canaux " + g.nblecteur());
		g.startGalss();
		g.stopGalss(2);
		g.stopAllGalss(new int[] { 7 });
		g.chmodGini();
		Path ini = Path.of("config/galss.ini");
		Files.writeString(ini, Files.readString(ini).replace("NbCanaux=2", "NbCanaux=1"));
		g.reloadGalss();
		System.out.println("canaux " + g.nblecteur());
	}
}
