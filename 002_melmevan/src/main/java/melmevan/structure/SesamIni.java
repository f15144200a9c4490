/*
 * Reads the COMMUN section into a nested ServiceCommun, which gives the working and table
 * directory paths either as strings or as File objects.
 */
package melmevan.structure;

import melmevan.filemanager.annotation.BindingIni;
import melmevan.filemanager.annotation.BindingIni.Category;

import java.io.File;

public class SesamIni {

	@BindingIni(value = "COMMUN",type=Category.SECTION)
	protected ServiceCommun serviceCommun;

	/**
	 * @return the serviceCommun
	 */
	public final ServiceCommun getServiceCommun() {
		return serviceCommun;
	}

	public static class ServiceCommun {
		@BindingIni(value = "RepertoireTravail")
		String repertoireTravail;

		@BindingIni(value = "RepertoireTable")
		String RepertoireTable;

		public final String getRepertoireTravail() {
			return repertoireTravail;
		}

		public final String getRepertoireTable() {
			return RepertoireTable;
		}
		/**
		 * The File constructor throws NullPointerException when the matching key was never set.
		 */
		public final File getFileRepertoireTravail() {
			return new File(repertoireTravail);
		}
		public final File getFileRepertoireTable() {
			return new File(RepertoireTable);
		}
		/**
		 * @return the file to the Parent Folder
		 */
		public final File getFileRepertoire() {
			// Returns null when the path has no parent; for example "work" gives null, while
			// "base/work" gives "base".
			return new File(repertoireTravail).getParentFile();
		}

	}
}
