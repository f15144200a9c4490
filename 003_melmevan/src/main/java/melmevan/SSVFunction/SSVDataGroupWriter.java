/*
 * Builds SSV input groups from text segments and writes each into a block of a block sequence. The
 * private writeGroupSeq splits a segment at '|' and resolves its first piece to a group number
 * through CSVDefinitionBloc. It adds the other pieces as fields in order, then encodes the group
 * into a new block taken from blockSeq. The base64 variant decodes only the fields that the
 * group's definitions mark as binary.
 */
package melmevan.SSVFunction;

import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.ParameterException;
import melmevan.structure.DefinitionBlocExt;
import melmevan.util.ByteArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Groupe écrit dans une zone d'entrée de la bibliothèque SSV.
 */
public class SSVDataGroupWriter extends SSVDataGroup {

	public SSVDataGroupWriter(int numGroup) {
		super(numGroup);
	}

	public void addField(byte[] field) {
		fields.add(field);
	}

	public void writeDataBlock(SSVDataBlockSeq.SSVDataBlock block) {
		block.write(encode());
	}

	/**
	 * Un bloc par segment GROUPE|champ1|champ2…, le groupe nommé par sa définition ou par son numéro.
	 */
	public static List<SSVDataGroupWriter> writeGroupSeq(SSVDataBlockSeq blockSeq, List<ByteArray> segments)
			throws ExceptionMelmevan {
		return writeGroupSeq(blockSeq, segments, false);
	}

	/**
	 * Comme writeGroupSeq, les champs binaires du groupe étant reçus en base64.
	 */
	public static List<SSVDataGroupWriter> writeGroupSeqBin64(SSVDataBlockSeq blockSeq, List<ByteArray> segments)
			throws ExceptionMelmevan {
		return writeGroupSeq(blockSeq, segments, true);
	}

	private static List<SSVDataGroupWriter> writeGroupSeq(SSVDataBlockSeq blockSeq, List<ByteArray> segments, boolean bin64)
			throws ExceptionMelmevan {
		List<SSVDataGroupWriter> writers = new ArrayList<SSVDataGroupWriter>();
		for (ByteArray segment : segments) {
			ByteArray[] f = segment.split((byte) '|');
			String name = f[0].convertToString();
			// A number of zero or less means an unknown name: "XYZ|a" throws ParameterException
			// with code 3, while blocks written for earlier segments stay in blockSeq.
			int num = CSVDefinitionBloc.getInstance().getBlock(name);
			if (num <= 0) {
				throw new ParameterException("Groupe inconnu : \"" + name + "\"", 3);
			}
			SSVDataGroupWriter writer = new SSVDataGroupWriter(num);
			// The definitions are fetched only in base64 mode; otherwise they stay null and &&
			// keeps isBinary from being called.
			List<DefinitionBlocExt> defs = bin64 ? writer.getDefinitions() : null;
			for (int i = 1; i < f.length; i++) {
				// Piece i matches definition i - 1 because f[0] is the group name, so "G|x|y"
				// gives the fields x then y.
				writer.addField(bin64 && isBinary(defs, i - 1) ? f[i].decodeBase64().getBytes() : f[i].getBytes());
			}
			// The block is encoded only after every field has been added, so a field added later
			// would not reach it.
			writer.writeDataBlock(blockSeq.addNewBlock());
			writers.add(writer);
		}
		return writers;
	}
}
