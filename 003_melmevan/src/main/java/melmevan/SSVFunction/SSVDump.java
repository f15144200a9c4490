package melmevan.SSVFunction;

import melmevan.util.ByteArray;
import melmevan.util.DumpFncParam;
import melmevan.util.IDumpableFnc;

import java.util.ArrayList;
import java.util.List;

/**
 * Un appel SSV tel que SSVDumpFncWriter l'écrit : fonction, paramètres, zones d'entrée et de sortie.
 */
public class SSVDump implements IDumpableFnc {

	private final SSVMemoryZoneNativeImplE memE;

	private final SSVMemoryZoneNativeImplS memS;

	/** Vrai : seules les zones d'entrée et de sortie sont écrites, pas la mémoire. */
	private final boolean inOutOnly;

	private String fncName = "";

	private final List<DumpFncParam> params = new ArrayList<DumpFncParam>();

	public SSVDump(SSVMemoryZoneNativeImplE memE, SSVMemoryZoneNativeImplS memS, boolean inOutOnly) {
		this.memE = memE;
		this.memS = memS;
		this.inOutOnly = inOutOnly;
	}

	public void setFncName(String name) {
		fncName = name;
	}

	public void add(List<DumpFncParam> lst) {
		if (lst != null) {
			params.addAll(lst);
		}
	}

	@Override
	public List<ByteArray> getInputL() {
		List<ByteArray> l = new ArrayList<ByteArray>();
		for (int i = 0; i < memE.getNbZone(); i++) {
			if (memE.getZone(i) != null) {
				l.add(new ByteArray(memE.getZone(i)));
			}
		}
		return l;
	}

	@Override
	public List<ByteArray> getOutputL() {
		List<ByteArray> l = new ArrayList<ByteArray>();
		for (int i = 0; i < memS.getNbZone(); i++) {
			if (memS.getZone(i) != null) {
				l.add(new ByteArray(memS.getZone(i)));
			}
		}
		return l;
	}

	/**
	 * La mémoire : entrée puis sortie, vide quand seules les zones sont demandées.
	 */
	@Override
	public List<ByteArray> getMemoryL() {
		List<ByteArray> l = new ArrayList<ByteArray>();
		if (!inOutOnly) {
			l.addAll(getInputL());
			l.addAll(getOutputL());
		}
		return l;
	}

	@Override
	public List<DumpFncParam> getFncParams() {
		return params;
	}

	@Override
	public String getFncName() {
		return fncName;
	}
}
