/*
 * Builds protocol frames of types ENQ, EOT, ACK, NACK and DATA through a lazily created singleton,
 * and turns a frame into bytes by walking its type's list of Balise markers. Only DATA frames keep
 * a payload; the other types always hold an empty byte array, and every value is marked read-only
 * when built. sendByte first sums the lengths of the markers and payload, then appends them in the
 * same order into a buffer of that size.
 */
package melmevan.communication;

import melmevan.communication.trame.Balise;
import melmevan.communication.trame.TrameType;
import melmevan.util.ByteArray;
import melmevan.util.SINGLETON;

public class TrameManager  implements SINGLETON {

	private static TrameManager INSTANCE;

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized TrameManager getInstance()
    {
        if (INSTANCE == null)
        {
            INSTANCE = new TrameManager();
        }
        return INSTANCE;
    }

	private TrameManager() {
	}

	public Trame buildTrame(TrameType trameType) {
		return buildTrame(trameType, (String) null);
	}

	public Trame buildTrame(TrameType trameType, ByteArray data) {
		// For types whose haveValue is true, a null payload becomes empty; the payload is used
		// only for DATA, and any other type returns null.
		if (trameType.haveValue() && data == null) {
			data = new ByteArray(0);
		}
        switch (trameType) {
        case ENQ : return createTrameENQ();
        case EOT : return createTrameEOT();
        case ACK : return createTrameACK();
        case NACK: return createTrameNACK();
        case DATA: return createTrameData(data);
        default:
        	return null;
        }
    }
	public Trame buildTrame(TrameType trameType, String data) {
		if (trameType.haveValue() && data == null) {
			data = "";
		}
        switch (trameType) {
        case ENQ : return createTrameENQ();
        case EOT : return createTrameEOT();
        case ACK : return createTrameACK();
        case NACK: return createTrameNACK();
        case DATA: return createTrameData(data);
        default:
        	return null;
        }
    }

	public Trame createTrameNACK() {
		return new Trame(TrameType.NACK);
	}

	public Trame createTrameEOT() {
		return new Trame(TrameType.EOT);
	}
	public Trame createTrameENQ() {
		return new Trame(TrameType.ENQ);
	}
	public Trame createTrameACK() {
		return new Trame(TrameType.ACK);
	}

	public Trame createTrameData(String data) {
		return new Trame(TrameType.DATA, data);
	}
	public Trame createTrameData(ByteArray data) {
		return new Trame(TrameType.DATA, data);
	}
	public static class Trame
	{
		private TrameType type;
		private ByteArray valeur = null;

		private Trame(TrameType type, ByteArray data) {
			this.type = type;
			// The frame keeps whatever getByteArray returns and marks it read-only, so later
			// writes through it are refused.
			this.valeur = data.getByteArray();
			valeur.markReadOnly();
		}
		private Trame(TrameType type, String data) {
			this.type = type;
			if (data != null) {
				this.valeur = new ByteArray(data);
			} else {
				this.valeur = new ByteArray(0);
			}
			valeur.markReadOnly();
		}

		private Trame(TrameType type) {
			this.type = type;
			this.valeur = new ByteArray(0);
			valeur.markReadOnly();
		}
		public TrameType getType() {
			return type;
		}
		public ByteArray getValeur() {
			return valeur;
		}
		public String getStringValeur() {
			return valeur.convertToString();
		}
		/**
		 * Hash and equality both use type and bytes, so two frames with the same type and bytes
		 * are equal.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((type == null) ? 0 : type.hashCode());
			result = prime * result + ((valeur == null) ? 0 : valeur.hashCode());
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
			Trame other = (Trame) obj;
			if (type != other.type)
				return false;
			if (valeur == null) {
				if (other.valeur != null)
					return false;
			} else if (!valeur.equals(other.valeur))
				return false;
			return true;
		}

		/**
		 * Gives the same bytes as sendByte, converted to a String.
		 */
		public String send(Balise.BaliseMode mode) {
			return sendByte(mode).convertToString();
		}

		public ByteArray sendByte(Balise.BaliseMode mode) {
			// First pass sizes the buffer: the data marker counts the payload length and any other
			// marker its length in this mode; for example, two 1-byte markers around a 5-byte
			// payload give 7.
			int size =  0;
			for (Balise b: type.getLst()) {
				if (b.isData()) {
					size += valeur.length();
				} else {
					size += b.getBaliseLength(mode);
				}
			}
			ByteArray buffer = new ByteArray(size);

			for (Balise b: type.getLst()) {

				if (b.isData()) {
					buffer.append(valeur);
				} else {
					buffer.append(b.getByteArray(mode));

				}
			}
			// The returned buffer is read-only.
			buffer.markReadOnly();
			return buffer;
		}


	}
}
