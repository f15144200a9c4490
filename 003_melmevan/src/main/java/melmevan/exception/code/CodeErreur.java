/*
 * Maps numeric status codes in the range 1 to 0xFFFF to message text read from CSV files under
 * ./message. A lazily created single instance loads galss.csv and ssv.csv into one list of
 * ErreurDonne entries, plus an id table from ids.csv. Every public query first calls init(), which
 * loads only the sources not yet loaded. The query then takes the first entry whose code(...)
 * accepts the value and passes it the id lists to build the message.
 */
package melmevan.exception.code;

import melmevan.core.Console;
import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.ReadException;
import melmevan.filemanager.FileManager;
import melmevan.filemanager.adapter.Accesseur;
import melmevan.filemanager.adapter.FileAccesseur;
import melmevan.filemanager.csv.CSVFile;
import melmevan.filemanager.csv.ICSVFile;
import melmevan.util.SINGLETON;

import java.util.ArrayList;
import java.util.Iterator;

public class CodeErreur implements SINGLETON{

	private static CodeErreur INSTANCE;
	
	/**
	 * Synchronized, so concurrent first callers still share one instance created on demand.
	 */
	public static synchronized CodeErreur getInstance(){
		if(INSTANCE==null){
			INSTANCE=new CodeErreur();
		}
		return INSTANCE;
	}

	CSVFile<ErreurDonne> galss=null;
	CSVFile<ErreurDonne> ssv=null;
	CSVFile<ErreurDonne> sts=null;
	CSVFile<IDNomFichier> idfich=null;

	/**
	 * A load failure here is handed to ExceptionMelmevan.ignore rather than thrown, which is why
	 * every public method calls init() again before reading the lists.
	 */
	private CodeErreur(){
		try {
			init();
		} catch (ExceptionMelmevan e) {
			ExceptionMelmevan.ignore(e, "init");
		}
	}

	/**
	 * Holds galss entries before ssv entries; since lookups stop at the first match, a galss entry
	 * wins when both files cover the same code.
	 */
	ArrayList<ErreurDonne> lstssv=new ArrayList<ErreurDonne>();
	/**
	 * Null means ids.csv has not been attempted yet; init() tests this, not idfich.
	 */
	ArrayList<IDNomFichier> lstidfich=null;

	ArrayList<String> lstid=new ArrayList<String>();;
	
	/**
	 * Each source loads only while its field is null. If getCSV throws, the field stays null and
	 * the next call retries that file.
	 */
	public void init() throws ExceptionMelmevan{
		if(galss==null){
			galss=getCSV("./message/galss.csv");
			lstssv.addAll(galss.getData());
		}
		if(ssv==null){
			ssv=getCSV("./message/ssv.csv");
			lstssv.addAll(ssv.getData());
		}

		if(lstidfich==null){
			try {
				// The list is created before reading, so a failed read still counts as done and is
				// not retried. A ReadException is swallowed and leaves the list empty.
				lstidfich=new ArrayList<IDNomFichier>();
				idfich=getCSV2(IDNomFichier.class,"./message/ids.csv");
				lstidfich.addAll(idfich.getData());
			} catch (ReadException e) {
			}
			// Builds the distinct ids in the order they first appear in ids.csv.
			for(IDNomFichier idnom:lstidfich){
				if(!lstid.contains(idnom.getId())){
					lstid.add(idnom.getId());
				}
			}
		}
	}
	/**
	 * Counts the loaded entries from both files, not distinct codes.
	 */
	public int size() throws ExceptionMelmevan{
		init();
		return lstssv.size();
	}

	private CSVFile<ErreurDonne> getCSV(String filename) throws ExceptionMelmevan {
		Accesseur file=new FileAccesseur(filename);
		CSVFile<ErreurDonne> csv=null;
		csv = FileManager.getInstance().createCSVFile(file,ErreurDonne.class);
		csv.readFile();
		csv.setEntete(ICSVFile.Entete.TITRE_DOC);
		return csv;
	}
	private <T>CSVFile<T> getCSV2(Class<T> clazz,String filename) throws ExceptionMelmevan {
		Accesseur file=new FileAccesseur(filename);
		CSVFile<T> csv=null;
		csv = FileManager.getInstance().createCSVFile(file,clazz);
		csv.readFile();
		csv.setEntete(ICSVFile.Entete.TITRE_DOC);
		return csv;
	}


	public String getMessageSSV(int code) throws ExceptionMelmevan{
		init();
		if(code==0)
			return "";
		else{
			// Negative ints also land in the else branch; -1 prints as 0xffffffff.
			if(code>0 && code<=0xFFFF){
				for(ErreurDonne ed:lstssv){
					if(ed.code(code)){
						return ed.getMessage(code,lstid,lstidfich);
					}
				}
				// Returned when no entry matches, for example "Pas de Message pour le code
				// :0x401".
				return "Pas de Message pour le code :0x"+Integer.toHexString(code);
			}else{
				return "Code (0x"+Integer.toHexString(code)+") en dehors de [0-0xFFFF]";
			}
		}
	}

	public String getMessageSTS(int code) throws ExceptionMelmevan{
		return getMessageSSV(code);
	}
	
	/**
	 * Uses the same range rules as getMessageSSV but only reports whether an entry matches; 0 and
	 * out-of-range codes give false.
	 */
	public boolean haveMessage(int code) throws ExceptionMelmevan{
		init();
		if(code==0)
			return false;
		else{
			if(code>0 && code<=0xFFFF){
				for(ErreurDonne ed:lstssv){
					if(ed.code(code)){
						return true;
					}
				}
			}
		}
		return false;
	}

	public static void main(String[] s) throws Throwable{
		// Scans 0 to 0x8FFF (36863) and prints only the codes that have a message, in decimal and
		// hex.
		for(int i=0;i<=0x8FFF;i++){
			if(CodeErreur.getInstance().haveMessage(i)){
				String str=CodeErreur.getInstance().getMessageSSV(i);
				Console.printTest(i+":"+Integer.toHexString(i)+"=>"+str.trim());
			}
		}
		// The trailing comments give each hex code's decimal value.
		Console.printTest(CodeErreur.getInstance().getMessageSSV(0x0400)); 	//1024
		Console.printTest(CodeErreur.getInstance().getMessageSSV(0xF001)); 	//61457
		Console.printTest(CodeErreur.getInstance().getMessageSSV(0xF662)); 	//63074
		Console.printTest(CodeErreur.getInstance().getMessageSSV(0x0401)); 	
		Console.printTest("0x52"+"=>"+82);
		Console.printTest(CodeErreur.getInstance().getMessageSSV(0x9052)); 	//36946
		Console.printTest(CodeErreur.getInstance().getMessageSSV(0xa052)); 	//41042
		Console.printTest(CodeErreur.getInstance().getMessageSSV(0xa852)); 	//43090
		Console.printTest(CodeErreur.getInstance().getMessageSSV(0xb052)); 	//45138
		
		Console.printTest(CodeErreur.getInstance().getMessageSSV(0xe052)); 	//57426
		Console.printTest(CodeErreur.getInstance().getMessageSSV(0xe252)); 	//57938
		Console.printTest(CodeErreur.getInstance().getMessageSSV(0xf952)); 	//63826
		Console.printTest(CodeErreur.getInstance().getMessageSSV(0xfd52)); 	//64850
		Console.printTest("===");
		
		Console.printTest(CodeErreur.getInstance().getMessageSSV(0xf612));
		Console.printTest(CodeErreur.getInstance().getMessageSSV(0xf622));
		Console.printTest(CodeErreur.getInstance().getMessageSSV(0xf632));
		Console.printTest(CodeErreur.getInstance().getMessageSSV(0xf642));
		Console.printTest(CodeErreur.getInstance().getMessageSSV(0xf652));
		Console.printTest(CodeErreur.getInstance().getMessageSSV(0xf662));
		
		Console.printTest(CodeErreur.getInstance().getMessageSSV(0xd615));
		Console.printTest(CodeErreur.getInstance().getMessageSSV(0xd625));
		Console.printTest(CodeErreur.getInstance().getMessageSSV(0xd635));
		Console.printTest(CodeErreur.getInstance().getMessageSSV(0xd645));
		Console.printTest(CodeErreur.getInstance().getMessageSSV(0xd655));
		Console.printTest(CodeErreur.getInstance().getMessageSSV(0xd665));
	}
}
