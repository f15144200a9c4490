package melmevan.SSVFunction;

import melmevan.util.ByteArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Suite de blocs échangée avec la bibliothèque SSV : les blocs sont mis bout à bout dans une zone
 * mémoire, chaque bloc portant des groupes (voir SSVDataGroup pour leur codage).
 */
public class SSVDataBlockSeq {

	/**
	 * Un bloc de la suite.
	 */
	public static class SSVDataBlock {

		private final ByteArray data = new ByteArray();

		public void write(byte[] b) {
			data.append(b);
		}

		public byte[] getData() {
			return data.getBytes();
		}
	}

	private final List<SSVDataBlock> blocks = new ArrayList<SSVDataBlock>();

	/**
	 * Lecture : la suite devient la zone rendue par la bibliothèque.
	 */
	public void attach(byte[] raw) {
		blocks.clear();
		addNewBlock().write(raw == null ? new byte[0] : raw);
	}

	/**
	 * Ecriture : un nouveau bloc en fin de suite.
	 */
	public SSVDataBlock addNewBlock() {
		SSVDataBlock block = new SSVDataBlock();
		blocks.add(block);
		return block;
	}

	/**
	 * @return les blocs mis bout à bout
	 */
	public byte[] writeData() {
		ByteArray all = new ByteArray();
		for (SSVDataBlock block : blocks) {
			all.append(block.getData());
		}
		return all.getBytes();
	}
}
