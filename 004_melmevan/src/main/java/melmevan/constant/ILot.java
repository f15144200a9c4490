/*
 * Names the columns of the LOT table and groups some of them into lists. It also defines the
 * one-letter codes for lot type, call rank, lot state, B2 handling and lot criteria, each exposed
 * through toString. EtatLot also groups its states with boolean helpers and builds regex character
 * classes from their codes.
 */
package melmevan.constant;

public interface ILot {

	public static final String LOT = "LOT";
	
	public static final String LOT_IDLABO = "IDLabo";
	public static final String LOT_NUMIDFACTPS = "NumIDFactPS";
	public static final String LOT_CLENUMIDFACTPS = "CleNumIDFactPS";

	public static final String LOT_NUMLOT = "NumLot";
	public static final String LOT_TYPELOT = "TypeLot";
	public static final String LOT_ETATLOT = "EtatLot";
	
	public static final String LOT_DATELOT = "DateLot";
	public static final String LOT_DATEARL = "DateARL";
	public static final String LOT_DATEARP = "DateARP";
	
	public static final String LOT_CRF = "CRF";
	public static final String LOT_LONGUEURCRF = "LongueurCRF";
	public static final String LOT_NBTRANSMISSION = "NbTransmission";
	
	public static final String LOT_LONGUEURFICHIERLOT = "LongueurFichierLot";
	public static final String LOT_NOMFICHIER = "NomFichierLot";
	public static final String LOT_REPERTOIRE = "RepertoireLot";

	/**
	 * Seven columns; the LOT_IDLABO, NumIDFactPS and lot number or type keys are not part of it.
	 */
	public static final String[] BLOC_LOT_FORMATER = {LOT_DATELOT,LOT_CRF,LOT_LONGUEURCRF,LOT_LONGUEURFICHIERLOT,LOT_NOMFICHIER,LOT_REPERTOIRE,LOT_NBTRANSMISSION};

	public static final String LOT_ETAT = "LOT_ETAT";
	/**
	 * Mixes literal names ("fk_B2", "fk_MESSAGE_FICH_ASSOC", "EtatFacture") with constants.
	 * "EtatLot" is the same text as LOT_ETATLOT.
	 */
	public static final String[] BLOC_LOT_ETAT = {"fk_B2","fk_MESSAGE_FICH_ASSOC",LOT_NBTRANSMISSION,"EtatLot","EtatFacture"};
	
		public enum TypeLot {
	        LOTFSE("F"), LOTDRE("D");
	        String type;
	        TypeLot(String t) { type=t; }
	        @Override
	        public  String toString() { return type; } 
		}
	
		/**
		 * The codes do not follow the declaration order: "5", "4", "6", "7", then "0" for
		 * TERMINER.
		 */
		public enum RangLot {
			PREMIERAPPEL("5"), APPELSUIVANT("4"), DERNIERAPPEL("6"), APPELUNIQUE("7"), TERMINER("0");
			String rang;
			RangLot(String r) { rang=r; }
			@Override
			public  String toString() { return rang; }
		}
		
	
		
		/**
		 * toString returns the stored code, so valueOf, which expects the constant name, cannot
		 * turn a code back into a state. MANUEL "M" and MANUEL_TRAITE "m" differ only by case.
		 */
		public enum EtatLot {
	        
			// Les Etats simples 
			UNSET(""),
			/**
			 * Every code is a single character, which is what lets the pat* methods below
			 * concatenate codes into a regex character class.
			 */
			SECURISE("S")
			,ENCAPSULE("E")
			,ACQUITE("A")
			,MANUEL("M")
			,MANUEL_TRAITE("m")
			,REJET("X")
			,_RECONSTITUER("R")
			,_FICHIER_B2("B")
			,_ARP("I")
			;
	       
			String name;
	        
	        EtatLot(String r) { name=r; }
	        
	        @Override
	        public  String toString() { return name; } 
	        
			// Les Macros Etat
	        
			public boolean isB2() {
				// True for ENCAPSULE, ACQUITE, REJET, MANUEL and MANUEL_TRAITE, the codes E, A, X,
				// M and m.
				return 
						   this==ENCAPSULE
						|| this==ACQUITE
						|| this==REJET
						|| this==MANUEL
						|| this==MANUEL_TRAITE
						;
			}
	        
	        public boolean isRejetIntermediaire() {
	        	  // True only for _RECONSTITUER "R" and _FICHIER_B2 "B". _FICHIER_B2 also counts
	        	  // in isCreerB2.
	        	  return this==_RECONSTITUER
	        	      || this==_FICHIER_B2
	        	      ;
	        }

			public boolean isCreerB2() {
		        	  // Covers the same two states as patCreerB2 below.
		        	  return this==SECURISE
		        	      || this==_FICHIER_B2
		        	      ;
			}

	        // Classe regex des etats pour lesquels un B2 est a creer
	        public static String patCreerB2() {
	        	// String concatenation calls toString, giving "[" + "S" + "B" + "]" = "[SB]".
	        	return "["+SECURISE+_FICHIER_B2+"]";
	        }

	        // Classe regex des etats en attente d'ARL
	        public static String patAttenteARL() {			
	        	// Gives "[EI]", for ENCAPSULE "E" and _ARP "I".
	        	return "["+EtatLot.ENCAPSULE+_ARP+"]";
	        } 

	        
	        
	        // Classe regex des etats a transmettre en B2
	        public static String patTransB2() {
	        	// Gives "[SBE]": the patCreerB2 states plus ENCAPSULE.
	        	return "["+SECURISE+EtatLot._FICHIER_B2+ EtatLot.ENCAPSULE+"]";
	        }
	
		}
		
		public enum TRAITLOTB2_MODE {
			MANUEL("M"), AUTO("A");
			String mode;
			TRAITLOTB2_MODE(String r) { mode=r; }
	        @Override
	        public  String toString() { return mode; } 
		}
		
		public enum TRAITLOTB2_TRAIT {
			REJET("REJET"), MANUEL("MANUEL");
			String mode;
			TRAITLOTB2_TRAIT(String r) { mode=r; }
	        @Override
	        public  String toString() { return mode; } 
		}
		
		/**
		 * Every code is one letter except TP, which uses the two characters "TP".
		 */
		public enum CRITERE_LOT {
			Regime("R")
			,Caisse("C")
			,TP("TP")
			,ALL("A")
			,Adresse("D")
			;
			String name;
			CRITERE_LOT(String crt) {
				name=crt;
			}
	        @Override
	        public  String toString() { return name; } 
		}
		
		
		
}
