package melmevan.structure;

import melmevan.filemanager.annotation.BindingIni;
import melmevan.filemanager.annotation.BindingIni.Category;

import java.util.Arrays;

/**
 * The GalssINI Class is the reference object for the configuration of the GALSS node.
 * It holds the array of Canal.
 */
public class GalssINI {
	/**
	 * Count of serial Canal.
	 */
	@BindingIni("CONFIG::NbCanaux")
	public int	nbcanaux;
	/**
	 * Defaults to an empty array so toString works before any configuration is bound.
	 */
	@BindingIni( "PROTOCOLE0::Config")
	int[]config=new int[0];
	/**
	 * Path Library of communications.
	 */
	@BindingIni("PROTOCOLE0::NomLib")
	String	nomLib;
	/**
	 * @see Canal
	 */
	@BindingIni(value="CANAL%", type = Category.SECTION,isarray = true)
	public Canal[] canal=new Canal[0];

	public GalssINI() {
		super();
	}
	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "GalssINI [nbcanaux=" + nbcanaux + ", config="+ Arrays.toString(config)
				+ ", nomLib=" + nomLib + ",\n canal="+ Arrays.toString(canal) + "]";
	}
	public String toinfoString() {
		final StringBuilder sb=new StringBuilder("Galss");
		sb.append("[nbcanaux=");
		sb.append(nbcanaux);
		sb.append("\n");
		sb.append(", config=");
		sb.append(Arrays.toString(config));
		sb.append("\n");
		sb.append(", nomLib=");
		sb.append(nomLib);
		sb.append(",\n");
		// Numbering starts at 1, giving lines such as "Canal :1 = COM1 [...]".
		int i=1;
		for (final Canal c:canal) {
			sb.append("Canal :");
			sb.append(i++);
			sb.append(" = COM");
			sb.append(c.portCom);
			sb.append(" ");
			// Relies on nbPAD rather than pad.length, so nbPAD above 0 needs at least one PAD;
			// only the first PAD's LADs are printed.
			if(c.nbPAD>0)
			sb.append(Arrays.toString(c.pad[0].lad));
			sb.append("\n");
		}
		sb.append("]");
		return sb.toString();
	}


}
