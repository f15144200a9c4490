/*
 * Keeps one process-wide table of forcing definitions (ForcageDef rows) and a map from
 * "table:column:complement type" keys to row numbers in that table. getInstance builds the object
 * lazily: init fetches the "csv:Forcages" list from the IListManager service and copies it into a
 * local table, while loadFromFile can read a CSV file instead. Both load paths end in register,
 * which fills the key map and checks every table:column pair against the fields FieldCorresp knows
 * from a set of constant interfaces, throwing when some are unknown and FIELD_CHECK is set.
 * Lookups then use either the key map or a column search on the table.
 */
package melmevan.table.forcage;

import melmevan.constant.IActe;
import melmevan.constant.ICodeCondition;
import melmevan.constant.ICodeContexte;
import melmevan.constant.ICodePrestation;
import melmevan.constant.IDossier;
import melmevan.constant.IForcage;
import melmevan.constant.IVitale;
import melmevan.constant.csv.ICsvConstant;
import melmevan.core.Console;
import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.IdentifiantInconnuException;
import melmevan.filemanager.FileManager;
import melmevan.filemanager.adapter.Accesseur;
import melmevan.filemanager.binding.Mutator;
import melmevan.filemanager.csv.CSVFile;
import melmevan.filemanager.csv.ICSVFile;
import melmevan.service.IListManager;
import melmevan.service.ServiceManager;
import melmevan.table.ILigne;
import melmevan.table.Table;
import melmevan.table.TableCVS;
import melmevan.table.TableLocal;
import melmevan.util.SINGLETON;
import melmevan.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ForcageCorresp implements SINGLETON{
	/**
	 * Created only inside the synchronized getInstance, so at most one instance is built.
	 */
	private static ForcageCorresp INSTANCE=null;
	private Table<ForcageDef> tableForcages;
	private FieldCorresp fieldCorresp;
	/**
	 * Keys come from getTableForcageIdx and values are row indexes in tableForcages; the map also
	 * marks the table as loaded, since both load methods do nothing once it is non-empty.
	 */
	private Map<String, Integer> tableForcagesIdx;
	/**
	 * Distinct table names in first-seen order, rebuilt on each buildListTableCol call.
	 */
	private List<String> lstnomTables;
	/**
	 * Read during register, so it must be set before the first getInstance to affect loading; when
	 * false, unknown fields are only printed.
	 */
	public static boolean FIELD_CHECK=true;
	
	private ForcageCorresp()
	{
		// A failure in init is printed and rethrown, so getInstance never keeps an instance whose
		// table is not loaded.
		try {
			init();
		} catch (Throwable e) {
			e.printStackTrace();
			throw new IllegalStateException(e);
		}
	}
	
	public  static synchronized ForcageCorresp getInstance()
	{
		// If the constructor throws, INSTANCE stays null and the next call tries the load again.
		if(INSTANCE==null)
			INSTANCE=new ForcageCorresp();
		return INSTANCE;
	}
	
	
	void init() throws ExceptionMelmevan
	{
		// A fresh empty map here is what lets loadFromTable go ahead.
		tableForcagesIdx =new HashMap<>();
		IListManager listManager=ServiceManager.getInstance().get(IListManager.class);
		Table<?> tb_forcage=listManager.getList("csv:Forcages");
		loadFromTable(tb_forcage);
	}
	
	public ForcageDef getForcageBene(String  tablename , String colname, boolean bCMU) throws ExceptionMelmevan
	{
		// A true bCMU selects the CMUC complement type, false selects AUCUN.
		return getForcage(tablename,colname,(bCMU?IForcage.TYPEFORC_COMPL.CMUC:IForcage.TYPEFORC_COMPL.AUCUN));
	}
	
	public ForcageDef  getForcage (String  tablename , String colname) throws ExceptionMelmevan
	{
		return  getForcage (tablename ,colname,IForcage.TYPEFORC_COMPL.AUCUN);
	}
	
	public ForcageDef  getForcage (String  tablename , String colname , IForcage.TYPEFORC_COMPL typecompl) throws ExceptionMelmevan
	{
		// The key is built exactly as in buildListTableCol, so typecompl.toString() must match the
		// string the row returns from getTypeForcageCompl, or the result is null.
		String idx=getTableForcageIdx(tablename,colname,typecompl.toString());
		Integer numligne=tableForcagesIdx.get(idx);
		return  (numligne==null?null:tableForcages.getLignes(numligne).getData());
	}
	
	public ForcageDef getForcageCodeInterne(String typeForcageInterne) throws ExceptionMelmevan
	{
		// Returns null when no row has this value in the CodeInterne column;
		// getForcageFromCodeInterne runs the same search.
		ILigne<ForcageDef> ligne=tableForcages.findLigne("CodeInterne",typeForcageInterne);
		return  (ligne==null?null:ligne.getData());
	}
	
	public ForcageDef getForcageFromIDChamp(String IDchamp)throws ExceptionMelmevan{
		ILigne<ForcageDef> ligne=tableForcages.findLigne("IDChamp",IDchamp);
		return  (ligne==null?null:ligne.getData());
	}
	
	public ForcageDef getForcageFromCodeInterne(String typeForcage)throws ExceptionMelmevan{
		ILigne<ForcageDef> ligne=tableForcages.findLigne("CodeInterne",typeForcage);
		return  (ligne==null?null:ligne.getData());
	}
	
	
	
	public void loadFromFile(String csvFileName) throws ExceptionMelmevan
	{
		// Loads only while the key map is empty, so a call after any successful load is ignored.
		if(tableForcagesIdx.isEmpty())
		{
			Accesseur file=FileManager.getInstance().createFileAccesseur(csvFileName);
			CSVFile<ForcageDef>  csvfile=FileManager.getInstance().createCSVFile(file, ForcageDef.class);
			csvfile.readFile();
			csvfile.setEntete(ICSVFile.Entete.TITRES_COLONNES);
			tableForcages=new TableCVS<ForcageDef>(csvfile);
			this.register();
		}
	}
	
	public void loadFromTable(Table<?> tb_forcage)throws ExceptionMelmevan
	{
		if(tableForcagesIdx.isEmpty())
		{
			// The header is copied so the local table has the source's columns; each source row is
			// then re-added from its string form.
			String []entete=tb_forcage.copieEntete();
			tableForcages= new TableLocal(entete);
			// Set before the rows are added, since later getData calls on these rows are read as
			// ForcageDef.
			tableForcages.setMetaClass(ForcageDef.class);
			for(int i=0;i<tb_forcage.getLignes().size();i++)
				tableForcages.createLine(tb_forcage.getLigneStr(i));
			this.register();
		}
	}
	
	/**
	 * Gives one "table:col" entry per distinct pair across all rows and maps each (table, column,
	 * complement type) to its row; when two rows share all three, put keeps the later row index.
	 */
	private List<String> buildListTableCol() throws ExceptionMelmevan{
		this.lstnomTables=new ArrayList<>();
		List<String> lstnomTableCols=new ArrayList<>();
		for(int i=0;i<this.tableForcages.getLignes().size();i++)
		{
			ForcageDef  forcage=this.tableForcages.getDataLignes(i).getData();
			String table=forcage.getNomTable();
			if(!lstnomTables.contains(table)) 
				lstnomTables.add(table);
			for(String col:forcage.getNomColonnes())
			{
				String nomtablecol= StringUtils.buildList(":", new String[] {table,col});
				if(!lstnomTableCols.contains(nomtablecol))
					lstnomTableCols.add(nomtablecol);
				tableForcagesIdx.put(getTableForcageIdx(table,col,forcage.getTypeForcageCompl()), i);
			}
		}
		return lstnomTableCols;
	}
	
    @SuppressWarnings("rawtypes")
	private void register() throws ExceptionMelmevan{ 
    	
		// Interfaces whose fields FieldCorresp consults to recognise the table:column names.
		Class[] lsticlazz={ICsvConstant.class,IDossier.class,ICodePrestation.class,ICodeContexte.class,
				ICodeCondition.class,IVitale.class,IActe.class};
		List<String> lstnomTableCols=this.buildListTableCol();
		this.fieldCorresp=new FieldCorresp(lstnomTableCols,Arrays.asList(lsticlazz));
		// checkListForcage removes the known names from this list in place, so the loop below
		// prints only unknown fields.
		boolean bcheck=this.checkListForcage(lstnomTableCols);
		for(String s:lstnomTableCols)
			Console.printForcage("Champ inexistant : "+s);
		if(FIELD_CHECK && !bcheck)
		{
			String msg="Champ(s) inexistant(s) : "+StringUtils.buildList(",",Mutator.MutatorService.convert(lstnomTableCols.toArray()));
			throw new IdentifiantInconnuException(msg,null,0);
		}
	}
    
    private boolean checkListForcage(List<String> lstnomTableCols) {
    	// A name is known if it appears in either of FieldCorresp's two lists; the method returns
    	// true when nothing is left.
    	lstnomTableCols.removeAll(this.fieldCorresp.getTableCols());
    	lstnomTableCols.removeAll(this.fieldCorresp.getTableCols2());
    	if(lstnomTableCols.size()==0)
    		return true;
    	return false;
	}
    
	private String getTableForcageIdx(String table, String col, String typeCompl) {
		return StringUtils.buildList(":", new String[] {table,col,typeCompl});
	}

	
	
	public List<ForcageDef> searchForcageDef(String listeIdChamp, String listeNomTable ,String listeNomColonnes)throws ExceptionMelmevan
	{
		// Matched pairwise: the first value goes with IDChamp, the second with NomTable and the
		// third with NomColonnes, through FilterSearchForcage.
		String [] cols={"IDChamp","NomTable","NomColonnes"};
		String [] values={listeIdChamp,listeNomTable,listeNomColonnes};
		return this.tableForcages.getData(new FilterSearchForcage(tableForcages, cols,values));
	}
	

}
