package melmevan.util.requete.db;

/**
 * Procédures du laboratoire et de sa licence, communes aux programmes.
 */
public interface IRequeteDbCommon {
	String ROW_LABO_GET_LABO = "row:Labo^GetLabo";
	String LABO_CREATION_LABO = "Labo^CreationLabo";
	String ROW_LABO_GET_PS_LABO = "row:Labo^GetPSLabo";
	String LABO_REGISTER_PS_LABO = "Labo^RegisterPSLabo";
	String LABO_REGISTER_PS_LOC = "Labo^RegisterPSLoc";
}
