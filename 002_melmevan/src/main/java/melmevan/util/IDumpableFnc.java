package melmevan.util;

import java.util.List;

/**
 * Appel de fonction native dont les tampons sont ecrits par DumpFncWriter.
 */
public interface IDumpableFnc {
	List<ByteArray> getInputL();

	List<ByteArray> getOutputL();

	List<ByteArray> getMemoryL();

	List<DumpFncParam> getFncParams();

	String getFncName();
}
