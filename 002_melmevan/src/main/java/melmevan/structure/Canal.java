/*
 * Holds the settings of one channel, filled from INI keys and subsections named by the BindingIni
 * annotations: the channel holds an array of PAD, and each PAD holds an array of LAD. clone copies
 * every level down to each LAD, so a cloned channel can be edited without changing the source.
 * setProtocole keeps tCanal in step with the protocol through getTcanalProto. createDefaut builds
 * a channel with one PAD and three LAD.
 */
package melmevan.structure;

import melmevan.core.Console;
import melmevan.filemanager.annotation.BindingIni;
import melmevan.filemanager.annotation.BindingIni.Category;
import melmevan.filemanager.annotation.Context;

import java.util.Arrays;

public class Canal implements Cloneable{

	/**
	 * One LAD entry read from a subsection; its fields are ints and Strings, so the shallow copy
	 * from super.clone is enough for clone.
	 */
	public static class LAD implements Cloneable{
		@BindingIni("LAD")
		public int lad;
		@BindingIni("NomLAD")
		public String nomLad;
		@BindingIni("NbAlias")
		public int nbalias;
		@BindingIni("NomAlias1")
		public String alias;
		public LAD() {
		}
		/**
		 * Sets only the number and name; nbalias stays 0 and alias stays null.
		 */
		public LAD(final int i, final String string) {
			this.lad=i;
			this.nomLad=string;
		}
		@Override
		public String toString() {
			return "LAD [lad=" + lad + ", nomLad=" + nomLad + ", nbalias="
					+ nbalias + ", alias=" + alias + "]\n";
		}
		@Override
		public LAD clone() {
			LAD newLAD;
			try {
				newLAD = (LAD)super.clone();
				return newLAD;
			} catch (final CloneNotSupportedException e) {
				System.err.println("LAD clone");
				return null;
			}

		}
	}

	/**
	 * Groups the LAD entries read from the ".LAD%" subsections of one PAD.
	 */
	public static class PAD implements Cloneable{

		@BindingIni( value = ".LAD%", type = Category.SUBSECTION,isarray = true)
		public LAD[] lad;

		@BindingIni("PAD")
		public int pad;

		@BindingIni("NbLAD")
		public int nblad;
		@Override
		public String toString() {
			return "PAD [lad=" + Arrays.toString(lad) + ", pad=" + pad
					+ ", nblad=" + nblad + "]\n";
		}
		/**
		 * Copies the LAD array and then each LAD, so the clone shares no LAD with this PAD; lad
		 * and every element must be non-null or a NullPointerException is thrown.
		 */
		@Override
		public PAD clone() {
			PAD newPAD;
			try {
				newPAD = (PAD)super.clone();
				newPAD.lad=this.lad.clone();

				for (int l = 0; l < lad.length; l++) {
					newPAD.lad[l] =this.lad[l].clone();
				}
				Console.printGalss("Cloning PAD");
				return newPAD;
			} catch (CloneNotSupportedException e) {
				Console.printGalss("PAD clone");
				return null;
			}
		}

	}
	@Context
	String name="";
	@BindingIni(value=".PAD%", type = Category.SUBSECTION,isarray = true)
	public PAD[] pad;

	@BindingIni("TCanal")
	int tCanal;
	@BindingIni("Index")
	public int portCom;
	@BindingIni("Protocole")
	int protocole;
	@BindingIni("Caracteristiques")
	protected int []  caracteristiques=null;

	@BindingIni("NbPAD")
	int nbPAD;

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "Canal [name=" + name + ", tCanal=" + tCanal + ", portCom="
				+ portCom + ", protocole=" + protocole
				+ ", caracteristiques=" + Arrays.toString(getCaracteristiques())
				+ ", nbPAD=" + nbPAD + ", pad=" + Arrays.toString(pad) + "]";
	}
	/**
	 * Searches the LAD of the first PAD only.
	 */
	public LAD findLad(final int i) {
		// Throws if pad is null or empty; with duplicate numbers the first matching LAD wins, and
		// null is returned when none matches.
		for (final LAD ld : pad[0].lad) {
			if(ld.lad==i)
				return ld;
		}
		return null;
	}
	public final void setCaracteristiques(final int[] caracteristiques) {
		this.caracteristiques = caracteristiques;
	}
	/**
	 * Returns a copy, so callers cannot change the stored array; the setter stores the caller's
	 * array itself. Null when the Caracteristiques key is absent.
	 */
	public int[] getCaracteristiques() {
		return caracteristiques == null ? null : caracteristiques.clone();

	}
	/**
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Canal clone() {
		Canal newCanal;
		try {
			newCanal = (Canal) super.clone();
			// Copies the PAD array and then each PAD, so edits to the clone never reach this
			// Canal; pad must be non-null.
			newCanal.pad=this.pad.clone();
			for (int p = 0; p < pad.length; p++) {
				newCanal.pad[p] =this.pad[p].clone();
			}
			// The getter returns a copy, so the clone gets its own array, or null when this
			// channel has none.
			newCanal.caracteristiques=getCaracteristiques();
			return newCanal;
		} catch (final CloneNotSupportedException e) {
			return null;
		}

	}
	/**
	 * Sets tCanal along with the protocol so the two agree; for example proto 1 gives tCanal 3.
	 */
	public void setProtocole(final int proto) {
		this.protocole=proto;
		this.tCanal=Canal.getTcanalProto(proto);
	}
	public int gettCanal() {
		return tCanal;
	}
	/**
	 * Maps a protocol code to its channel type; unknown protocols give 0.
	 */
	public static int getTcanalProto(final int proto) {
		// Traces: proto 0 gives 1, proto 1 gives 3, and any other value such as 7 gives 0.
		int type=0;
		switch (proto) {
		case 0:
			type=1;
			break;
		case 1:
			type=3;
			break;
		default:
			break;
		}
		return type;
	}
	/**
	 * The values agree with each other: protocole 0 with tCanal 1 matches getTcanalProto(0), nbPAD
	 * 1 matches the single PAD, and nblad 3 matches its three LAD.
	 */
	public static Canal createDefaut() {
		final Canal canal =new Canal();
		canal.tCanal=1;
		canal.nbPAD=1;
		canal.portCom=1;
		canal.protocole=0;
		// Five slots with only the first three set; the last two stay 0.
		final int [] caracteristiques=new int[5];
		caracteristiques[0]=9600;
		caracteristiques[1]=1;
		caracteristiques[2]=8;
		canal.caracteristiques=caracteristiques;
		canal.pad=new PAD[1];
		canal.pad[0]=new PAD();
		canal.pad[0].pad=2;
		canal.pad[0].nblad=3;
		canal.pad[0].lad=new LAD[3];
		canal.pad[0].lad[0]=new LAD(0,"Log_SV");
		canal.pad[0].lad[1]=new LAD(1,"CPS");
		canal.pad[0].lad[2]=new LAD(2,"Vitale");
		return canal;
	}


}
