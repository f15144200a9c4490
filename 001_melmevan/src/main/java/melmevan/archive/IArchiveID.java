/*
 * Describes one table archiving rule as a mutable bean: table name and group, archive name,
 * archive mode, retention durations, and the query strings used to list files, copy and purge.
 * Identity rests on the table name alone, so a set or map holds at most one rule per table. The
 * helpers isSameArchive, isSameTable and isSamePurgeOp let a caller decide whether two rules can
 * share an archive or purge step. getStatusArchive maps the mode to the status the archive gets,
 * and two group name constants sit on the outer class.
 */
package melmevan.archive;

import melmevan.constant.IArchive;

public class IArchiveID {

	public static class ArchiveID {
		private String nomTable;
		private String nomArchive;
		private int dureemin;
		private int dureedef;
		private String reqGetFichierArchive;
		private String reqCopyTable;
		private String reqPurgeTable;
		private String groupeTable;
		/** signale que la table a une purge interne */
		private boolean internalPurgeTable;
		private boolean enable = true;
		private IArchive.MODE_ARCHIVE mode_arch;
		/**
		 * Per-file retention. No constructor sets it, so it starts at 0, and getDureeArchive then
		 * falls back to dureemin.
		 */
		private int dureeFichier;
		@Deprecated
		public ArchiveID(String nomTable, String nomArchive, IArchive.MODE_ARCHIVE mode_arch, int dureeMin, String reqGetFichierTable , boolean purgeInternalTable, String reqCopyTable, String reqPurgeTable) {
			this.setGroupeTable("");
			this.setNomTable(nomTable);
			this.setNomArchive(nomArchive);
			this.setDureemin(dureeMin);
			this.setDureeDef(dureeMin);
			this.setReqGetFichierArchive(reqGetFichierTable);
			this.setInternalPurgeTable(purgeInternalTable);
			this.setReqPurgeTable(reqPurgeTable);
			this.setMode_arch(mode_arch);
			setReqCopyTable(reqCopyTable);
		}
		public ArchiveID(String groupeTable, String nomTable, String nomArchive, IArchive.MODE_ARCHIVE mode_arch, int dureeMin, String reqGetFichierTable , boolean purgeInternalTable, String reqCopyTable, String reqPurgeTable) {
			this.setGroupeTable(groupeTable);
			this.setNomTable(nomTable);
			this.setNomArchive(nomArchive);
			this.setDureemin(dureeMin);
			this.setDureeDef(dureeMin);
			this.setReqGetFichierArchive(reqGetFichierTable);
			this.setInternalPurgeTable(purgeInternalTable);
			this.setReqPurgeTable(reqPurgeTable);
			this.setMode_arch(mode_arch);
			setReqCopyTable(reqCopyTable);
		}
		/**
		 * Defaults are empty names and queries, 91 for both durations, internal purge on and ZIP
		 * mode, so a usable rule needs setters afterwards.
		 */
		public ArchiveID() {
			this.setGroupeTable("");
			this.setNomTable("");
			this.setNomArchive("");
			this.setDureemin(91);
			this.setDureeDef(getDureemin());
			this.setReqGetFichierArchive("");
			this.setInternalPurgeTable(true);
			this.setReqPurgeTable("");
			this.setMode_arch(IArchive.MODE_ARCHIVE.ZIP);
			setReqCopyTable("");
		}
		@Override
	    public int hashCode() {
	        final int prime = 31;
	        int result = 1;
	        result = prime * result + ((getNomTable() == null) ? 0 : getNomTable().hashCode());
	        return result;
	    }
		@Override
	    public boolean equals(Object obj) {
	        if (this == obj)
	            return true;
	        if (obj == null)
	            return false;
	        if (getClass() != obj.getClass())
	            return false;
	        ArchiveID other = (ArchiveID) obj;
	        if (getNomTable() == null) {
	            if (other.getNomTable() != null)
	                return false;
	        } else if (!getNomTable().equals(other.getNomTable()))
	            return false;
	        return true;
	    }

		/**
		 * return false si les archives ne sont pas identiques ou si la nouvelle archive n'est pas en mode ZIP
		 */
		public boolean isSameArchive(ArchiveID new_id) {
			if (this.getNomArchive().equals(new_id.getNomArchive()) && new_id.getMode_arch() == IArchive.MODE_ARCHIVE.ZIP) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Exact, case-sensitive match on nomTable.
		 */
		public boolean isSameTable(String table) {
			return this.getNomTable().equals(table);
		}

		/**
		 * All three must match: the internal purge flag, the purge query and the copy query, the
		 * queries compared with String.equals.
		 */
		public boolean isSamePurgeOp(ArchiveID id) {
			if (this.isInternalPurgeTable() == id.isInternalPurgeTable()
					&& this.getReqPurgeTable().equals(id.getReqPurgeTable())
					&& this.getReqCopyTable().equals(id.getReqCopyTable())) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * NONE and ZIP both give COPY, DELETE gives SUPPR, and any other mode also ends at COPY.
		 */
		public IArchive.STATUS_ARCHIVE getStatusArchive() {
			switch (getMode_arch()) {
			case NONE :
				return IArchive.STATUS_ARCHIVE.COPY;
			case ZIP :
				return IArchive.STATUS_ARCHIVE.COPY;
			case DELETE :
				return IArchive.STATUS_ARCHIVE.SUPPR;
			default:
				break;
			}
			return IArchive.STATUS_ARCHIVE.COPY;
		}

		public boolean isEnable() {
			return enable;
		}
		public void setEnable(boolean enable) {
			this.enable = enable;
		}
		public int getDureemin() {
			return dureemin;
		}
		public int getDureeDef() {
			return this.dureedef;
		}
		public void setDureemin(int dureemin) {
			this.dureemin = dureemin;
		}
		public void setDureeDef(int dureedef) {
			this.dureedef = dureedef;
		}
		public boolean isInternalPurgeTable() {
			return internalPurgeTable;
		}
		public void setInternalPurgeTable(boolean internalPurgeTable) {
			this.internalPurgeTable = internalPurgeTable;
		}
		public String getNomTable() {
			return nomTable;
		}
		public void setNomTable(String nomTable) {
			this.nomTable = nomTable;
		}
		public IArchive.MODE_ARCHIVE getMode_arch() {
			return mode_arch;
		}
		public void setMode_arch(IArchive.MODE_ARCHIVE mode_arch) {
			this.mode_arch = mode_arch;
		}
		public String getReqPurgeTable() {
			return reqPurgeTable;
		}
		public void setReqPurgeTable(String reqPurgeTable) {
			this.reqPurgeTable = reqPurgeTable;
		}
		public String getNomArchive() {
			return nomArchive;
		}
		public void setNomArchive(String nomArchive) {
			this.nomArchive = nomArchive;
		}
		public String getReqCopyTable() {
			return reqCopyTable;
		}
		public void setReqCopyTable(String reqCopyTable) {
			this.reqCopyTable = reqCopyTable;
		}
		public String getReqGetFichierArchive() {
			return reqGetFichierArchive;
		}
		public void setReqGetFichierArchive(String reqGetFichierArchive) {
			this.reqGetFichierArchive = reqGetFichierArchive;
		}
		public String getGroupeTable() {
			return groupeTable;
		}
		public void setGroupeTable(String groupeTable) {
			this.groupeTable = groupeTable;
		}
		/**
		 * Example: dureeFichier 30 with dureemin 91 gives 30; dureeFichier 0 gives 91.
		 */
		public int getDureeArchive() {
			return dureeFichier > 0 ? dureeFichier : dureemin;
		}
		public void setDureeFichier(int dureeFichier) {
			this.dureeFichier = dureeFichier;
		}
	}

	public static String GROUPE_ARCHIVE_FSE = "FSE";
	public static String GROUPE_ARCHIVE_SCOR = "SCOR";
}
