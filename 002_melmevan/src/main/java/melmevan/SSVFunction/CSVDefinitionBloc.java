/*
 * Group definition CSV files in ./config/ are read here, each identified by a group number. The
 * class is a lazily created singleton that registers itself with ServiceManager as the
 * IDefinitionBlock service. buildMap scans the directory and records each file's title against its
 * number in both directions; getBlock turns a number or a title into a group number, and
 * createGroupData combines a group's title and rows into a GroupData. Parsed files and their row
 * lists are cached under SoftReferences keyed by group number, and lireCSV reads through getCSV,
 * so one file read fills both caches.
 */
package melmevan.SSVFunction;

import melmevan.exception.ExceptionMelmevan;
import melmevan.filemanager.FileManager;
import melmevan.filemanager.adapter.Accesseur;
import melmevan.filemanager.adapter.FileAccesseur;
import melmevan.filemanager.csv.CSVFile;
import melmevan.filemanager.csv.ICSVFile;
import melmevan.service.IDefinitionBlock;
import melmevan.service.ServiceManager;
import melmevan.structure.DefinitionBlocExt;
import melmevan.util.GroupData;
import melmevan.util.GroupDataUtil;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

public class CSVDefinitionBloc implements IDefinitionBlock {

    private static CSVDefinitionBloc INSTANCE;

    /**
     * Synchronized so concurrent first calls cannot construct two instances, which would register
     * the service twice.
     */
    public static synchronized CSVDefinitionBloc getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CSVDefinitionBloc();
        }
        return INSTANCE;
    }

    private CSVDefinitionBloc() {
        // Registration happens only here, so IDefinitionBlock is available from ServiceManager
        // once getInstance has been called at least once.
        ServiceManager.getInstance().put(IDefinitionBlock.class, this);
    }

    /**
     * Title to group number; stays null until buildMap runs, and getBlock and createGroupData use
     * that null to trigger the scan.
     */
    HashMap<String, Integer> map = null;
    HashMap<Integer, String> rmap = null;

    /**
     * Each call replaces both maps, so titles from files removed since the last scan disappear.
     * Titles come through getCSV, so the scan also fills the CSV cache. If two files share a
     * title, map keeps whichever was listed last.
     */
    public void buildMap() {
        map = new HashMap<String, Integer>();
        rmap = new HashMap<Integer, String>();
        File dir = new File("./config/");
        for (String fileName : dir.list(GroupDataUtil.getGroupDataFilter())) {
            try {
                // A file whose number or CSV cannot be read is skipped by the catch below and gets
                // no entry in either map.
                int num = GroupDataUtil.getNum(fileName);
                CSVFile<DefinitionBlocExt> csv = getCSV(num);
                String s = csv.getTitre();
                map.put(s, num);
                rmap.put(num, s);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * @see melmevan.service.IDefinitionBlock#getBlock(java.lang.String)
     */
    @Override
    public int getBlock(String s) {
        if (map == null) {
            buildMap();
        }
        if (map == null) {
            return 0;
        }
        // A positive number is returned as is, without checking that such a group exists: "12"
        // gives 12. "0", "-3" or "abc" fall through to the title lookup, and an unknown title
        // gives 0.
        try {
            int i = Integer.parseInt(s);
            if (i > 0)
                return i;
        } catch (Exception e) {
        }

        Integer i = map.get(s);
        if (i != null)
            return i;
        return 0;
    }

    /**
     * SoftReferences let the garbage collector drop cached data under memory pressure. The next
     * lireCSV call then finds a cleared reference and reads again.
     */
    HashMap<Integer, SoftReference<List<DefinitionBlocExt>>> table = new HashMap<Integer, SoftReference<List<DefinitionBlocExt>>>();
    HashMap<Integer, SoftReference<CSVFile<DefinitionBlocExt>>> tablecsv = new HashMap<Integer, SoftReference<CSVFile<DefinitionBlocExt>>>();

    /**
     * @see melmevan.service.IDefinitionBlock#lireCSV(int)
     */
    @Override
    public List<DefinitionBlocExt> lireCSV(int numGroup) throws ExceptionMelmevan {
        Integer intGroup = Integer.valueOf(numGroup);
        SoftReference<List<DefinitionBlocExt>> weak = table.get(intGroup);
        List<DefinitionBlocExt> x=null;
        if (weak != null) {
            x = weak.get();
        }
        // Covers both a group never loaded and one whose reference was cleared.
        if (x == null) {
            weak = new SoftReference<List<DefinitionBlocExt>>(x = internalLireCSV(numGroup));
            table.put(intGroup, weak);
            return weak.get();
        }
        return x;
    }

    /**
     * Same caching pattern as lireCSV, one level down: this cache holds the parsed file object,
     * not its rows.
     */
    public CSVFile<DefinitionBlocExt> getCSV(int numGroup) throws ExceptionMelmevan {
        Integer intGroup = Integer.valueOf(numGroup);
        SoftReference<CSVFile<DefinitionBlocExt>> weak = tablecsv.get(intGroup);
        CSVFile<DefinitionBlocExt> x=null;
        if (weak != null) {
            x = weak.get();
        }
        if (x == null) {
            weak = new SoftReference<CSVFile<DefinitionBlocExt>>(x = internalGetCSV(numGroup));
            tablecsv.put(intGroup, weak);
            return weak.get();
        }
        return x;
    }
    
    /**
     * Only the two caches are cleared, so later calls re-read the files. map and rmap keep the
     * titles from the last buildMap.
     */
    public void flush(){
        table.clear();
        tablecsv.clear();
    }
    
    private CSVFile<DefinitionBlocExt> internalGetCSV(int numGroup) throws ExceptionMelmevan {
        // Path relative to the working directory, for example ./config/<name>.csv, where the name
        // comes from GroupDataUtil for the group number.
        String csvFileName = new StringBuilder("./config/").append(GroupDataUtil.getName(numGroup)).append(".csv").toString();
        Accesseur file = new FileAccesseur(csvFileName);

        CSVFile<DefinitionBlocExt> csv = null;
        csv = FileManager.getInstance().createCSVFile(file, DefinitionBlocExt.class);
        csv.readFile();
        csv.setEntete(ICSVFile.Entete.TITRE_DOC);
        return csv;
    }

    private List<DefinitionBlocExt> internalLireCSV(int numGroup) throws ExceptionMelmevan {
        CSVFile<DefinitionBlocExt> csv = getCSV(numGroup);
        return csv.getData();
    }

    /**
     * rmap.get returns null for a group number the scan did not record, so the GroupData then gets
     * a null title. Each row id is registered with an empty string value.
     */
    @Override
    public GroupData createGroupData(int numGroup) throws ExceptionMelmevan {
        if (rmap == null) {
            buildMap();
        }
        List<DefinitionBlocExt> lst = lireCSV(numGroup);
        GroupData gd = new GroupData(numGroup, rmap.get(numGroup), lst);
        for (DefinitionBlocExt d : lst) {
            gd.set(d.getId(), "");
        }
        return gd;
    }
}
