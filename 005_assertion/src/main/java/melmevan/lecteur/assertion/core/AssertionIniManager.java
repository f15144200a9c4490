/*
 * Loads the assertion configuration once and caches it in a process-wide instance. The first call
 * to getAssertionIni (directly or through a folder getter) finds and reads assertion.ini. It then
 * resets folderIni to that file's directory, and the certificate, template and CSV paths are built
 * from that directory. The definition and correspondence CSV files are each read lazily on first
 * request and kept in the fields for later calls.
 */
package melmevan.lecteur.assertion.core;

import melmevan.core.property.MyProperties;
import melmevan.exception.ExceptionMelmevan;
import melmevan.filemanager.FileManager;
import melmevan.filemanager.adapter.Accesseur;
import melmevan.filemanager.adapter.FileAccesseur;
import melmevan.filemanager.csv.CSVFile;
import melmevan.filemanager.csv.ICSVFile;
import melmevan.filemanager.ini.IniFile;
import melmevan.lecteur.assertion.constante.IAssertionConstante;
import melmevan.tlsi.constante.ITlsiConstante;
import melmevan.tlsi.norme.AttributSpecialite;
import melmevan.tlsi.norme.NormeCorresp;
import melmevan.tlsi.norme.SecteurActiviteCorresp;
import melmevan.tlsi.norme.SpecialiteCorresp;
import melmevan.util.LocateUtil;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class AssertionIniManager {
    private final static String ASSERTION_INI = "assertion.ini";
    private static AssertionIniManager INSTANCE;
    /**
     * Empty means assertion.ini is searched for. After init it holds the ini file's own directory.
     */
    private String folderIni = "";
    private AssertionIni assertionini;
    /**
     * Null until initTemplate runs, which getDefAssertion triggers on first use.
     */
    CSVFile<DefAssertion> csvDef;
    CSVFile<SecteurActiviteCorresp> csvSA;
    CSVFile<SpecialiteCorresp> csvSpe;
    CSVFile<AttributSpecialite> csvAttrSpe;
    /**
     * Built by initCorresp from the three correspondence CSV files and cached here.
     */
    NormeCorresp corresp;
    String folderTrace;

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public synchronized static AssertionIniManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AssertionIniManager();
        }
        return INSTANCE;
    }

    /**
     * Takes effect only if called before the first load, since init reads folderIni once.
     */
    public void setFolderIni(String folder) {
        folderIni = folder;
    }

    public void setFolderTrace(String folder) {
        folderTrace = folder;
    }

    public String getFolderTrace() {
        return folderTrace;
    }

    /**
     * Reads assertion.ini and keeps its bound data. Example: with folderIni "/conf", the file is
     * /conf/assertion.ini, and folderIni stays /conf after the reset below.
     */
    protected void init() throws ExceptionMelmevan {
        String location = MyProperties.getModuleLocation("assertion");
        // Without a set folder, LocateUtil searches the "lecteur" and "../tlsi/assertion"
        // locations and the module location for the file.
        Accesseur file = new FileAccesseur(folderIni.isEmpty() ? LocateUtil.findLocation(ASSERTION_INI, "lecteur", "../tlsi/assertion", location) : new File(folderIni, ASSERTION_INI).getPath());
        IniFile<AssertionIni> ini = FileManager.getInstance().createIniFile(file, AssertionIni.class);
        ini.readFile();
        // Recuperer le repertoire de configuration
        folderIni = new File(file.getName()).getParent();
        assertionini = ini.getData();
    }

    /**
     * Lazy loader that every folder getter calls first, so folderIni is resolved before it is
     * used.
     */
    public final AssertionIni getAssertionIni() throws ExceptionMelmevan {
        if (assertionini == null) {
            init();
        }
        return assertionini;
    }

    public File getFolderCertificats() {
        return new File(folderIni, "certificats");
    }

    public File getFolderCrls() {
        return new File(folderIni, "certificats/crl");
    }

    /**
     * Reads templates/../defAssertion.csv, which is defAssertion.csv in the ini directory, and the
     * header mode is set after reading.
     */
    private void initTemplate() throws ExceptionMelmevan {
        String folder = getFolderTemplate();
        Accesseur file = FileManager.getInstance().createFileAccesseur(new File(folder, "../defAssertion.csv").getPath());
        CSVFile<DefAssertion> csv = FileManager.getInstance().createCSVFile(file, DefAssertion.class);
        csv.readFile();
        csv.setEntete(ICSVFile.Entete.TITRES_COLONNES);
        csvDef = csv;
    }

    /**
     * Reads the sector, specialty and specialty-attribute CSV files beside the templates folder
     * and feeds all three into a new NormeCorresp.
     */
    private void initCorresp() throws ExceptionMelmevan {
        String folder = getFolderTemplate();
        Accesseur file = FileManager.getInstance().createFileAccesseur(new File(folder, "../secteurActiviteCorresp.csv").getPath());
        csvSA = FileManager.getInstance().createCSVFile(file, SecteurActiviteCorresp.class);
        csvSA.readFile();
        csvSA.setEntete(ICSVFile.Entete.TITRES_COLONNES);

        file = FileManager.getInstance().createFileAccesseur(new File(folder, "../specialiteCorresp.csv").getPath());
        csvSpe = FileManager.getInstance().createCSVFile(file, SpecialiteCorresp.class);
        csvSpe.readFile();
        csvSpe.setEntete(ICSVFile.Entete.TITRES_COLONNES);

        file = FileManager.getInstance().createFileAccesseur(new File(folder, "../attributSpecialite.csv").getPath());
        csvAttrSpe = FileManager.getInstance().createCSVFile(file, AttributSpecialite.class);
        csvAttrSpe.readFile();
        csvAttrSpe.setEntete(ICSVFile.Entete.TITRES_COLONNES);

        corresp = new NormeCorresp();
        corresp.addListSA(csvSA);
        corresp.addListSpe(csvSpe);
        corresp.addListAttrSpe(csvAttrSpe);
    }

    public String getFolderIni() throws ExceptionMelmevan {
        getAssertionIni();
        return folderIni;
    }

    public String getFolderTemplate() throws ExceptionMelmevan {
        getAssertionIni();
        return new File(folderIni, "templates").getPath();
    }

    /**
     * Returns relpath unchanged when it exists as given, otherwise joins it to folderIni. For
     * example, "cert.pem" becomes /conf/cert.pem. This method does not load the ini first.
     */
    public String getFolderPath(String relpath) {
        File f = new File(relpath);
        if (!f.exists()) {
            return new File(folderIni, relpath).getPath();
        }
        return relpath;
    }

    public NormeCorresp getNormeCorresp() throws ExceptionMelmevan {
        if (corresp == null) {
            initCorresp();
        }
        return corresp;
    }

    public List<DefAssertion> getDefAssertion() throws ExceptionMelmevan {
        if (csvDef == null) {
            initTemplate();
        }
        return csvDef.getData();
    }

    /**
     * Linear search that returns the first definition matching both the assertion type and the
     * service, or null.
     */
    public DefAssertion getDefAssertion(String service, ITlsiConstante.ASSERTION_TYPE assert_type) throws ExceptionMelmevan {
        for (DefAssertion d : getDefAssertion()) {
            if (assert_type.equals(d.getTypeAssertion()) && service.equals(d.getService())) {
                return d;
            }
        }
        return null;
    }

    /**
     * Same as the search above, but keyed on signed data instead of the assertion type.
     */
    public DefAssertion getDefAssertion(String service, IAssertionConstante.SIGNED_DATA data) throws ExceptionMelmevan {
        for (DefAssertion d : getDefAssertion()) {
            if (data.equals(d.getSignedData()) && service.equals(d.getService())) {
                return d;
            }
        }
        return null;
    }


}
