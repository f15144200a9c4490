package melmevan.detection;

import melmevan.SSVFunction.LoadDLL;
import melmevan.SSVFunction.SSVDataGroupReader;
import melmevan.core.Console;
import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.FatalException;
import melmevan.exception.IdentifiantInconnuException;
import melmevan.exception.OperationNonPermise;
import melmevan.filemanager.FileManager;
import melmevan.filemanager.adapter.Accesseur;
import melmevan.filemanager.adapter.FileAccesseur;
import melmevan.filemanager.ini.IniFile;
import melmevan.lecteur.config.GalssManager;
import melmevan.lecteur.config.ModSSVINI;
import melmevan.structure.LecteurCOMINI;
import melmevan.structure.LecteurCOMINI.LecteurCOM;
import melmevan.structure.SesamIni;
import melmevan.util.SINGLETON;

import java.io.File;
import java.util.List;

/**
 * COMNativeManager
 * 
 * <p>
 * Acces a la liste des lecteurs COM (LecteurCOM.ini), generee par une methode native
 * <p>
 * implementation SINGLETON
 * 
 *
 */
public class COMNativeManager implements SINGLETON {
  private static COMNativeManager INSTANCE;

  IniFile<LecteurCOMINI> lecteurComIni = null;
  IniFile<ModSSVINI> comIni = null;
  /**
   * False until the first init, so the first refresh() does nothing and later calls regenerate
   * LecteurCOM.ini.
   */
  private static boolean brefresh;

  /**
   * create_Lecteur_COM_Ini
   * 
   * @param configIniFileName
   * @return
   */
  public native int create_Lecteur_COM_Ini(String configIniFileName);

  /**
   * getInstance
   * 
   * @return
   */
  public static synchronized COMNativeManager getInstance() {
    if (INSTANCE == null) {
      INSTANCE = new COMNativeManager();
    }
    return INSTANCE;
  }

  private COMNativeManager() {

  }

  private void init() throws ExceptionMelmevan {
    if (comIni == null) {
      loadCOMINI();
    }

    String comIniFile = makeComIniPathName();
    // The native call writes LecteurCOM.ini at this path, so it must run before the file is read
    // below.
    create_Lecteur_COM_Ini(comIniFile);
    Accesseur gfile = new FileAccesseur(comIniFile);
    lecteurComIni = FileManager.getInstance().createIniFile(gfile, LecteurCOMINI.class);
    lecteurComIni.readFile();
    // From here on, refresh() re-runs init instead of doing nothing.
    brefresh = true;
  }

  /**
   * chargement modSSV.ini configIniFile = modSSV.ini
   * 
   * @throws ExceptionMelmevan
   */
  private void loadCOMINI() throws ExceptionMelmevan {
    if (comIni == null) {
      // The path is resolved against the current working directory.
      comIni =
          FileManager.getInstance().createIniFile(new FileAccesseur("config\\modSSV.ini"),
                                                  ModSSVINI.class);
      comIni.readFile();
    }
  }

  public final ModSSVINI getModSSVIni() throws ExceptionMelmevan {
    if (comIni == null) {
      loadCOMINI();
    }
    return comIni.getData();
  }

  // configuration d'env. incluant les repertoires de fichiers
  IniFile<SesamIni> sesamini = null;

  // chargement DLL
  static {
    // The native library must be loaded before create_Lecteur_COM_Ini can be called.
    LoadDLL.loadDLL();
    LoadDLL.scanClass(COMNativeManager.class);
    brefresh = false;
  }

  /**
   * @return repertoire out pour fichiers detect
   */
  public File getDetectDir() throws ExceptionMelmevan {
    if (sesamini == null) {
      loadSesameSetUp();
    }
    File f =
        sesamini.getData().getServiceCommun().getFileRepertoire();
    File f2 = new File(f, "detect");
    // mkdirs runs on every call; an existing directory is left as is.
    f2.mkdirs();
    return f2;
  }

  /**
   * @throws ExceptionMelmevan
   */
  private void loadSesameSetUp() throws ExceptionMelmevan {
    if (sesamini == null) {
      sesamini = GalssManager.getInstance().loadSesameSetUp();
    }
  }

  /**
   * @return
   * @throws ExceptionMelmevan
   */
  private String makeComIniPathName() throws ExceptionMelmevan {

    File comIniDir = getDetectDir();

    if (!comIniDir.isDirectory() ) {
      if ( !comIniDir.mkdir() ) {
        String message = "Erreur : creation du repertoire " + comIniDir;
        throw new OperationNonPermise(message);
      }
    }

    return comIniDir.getAbsolutePath() + File.separator + "LecteurCOM.ini";
  }

  public final LecteurCOMINI getLecteurCOMIni() throws ExceptionMelmevan {
    if (lecteurComIni == null) {
      // The first access generates and reads LecteurCOM.ini.
      init();
    }
    return lecteurComIni.getData();
  }

  public final IniFile<LecteurCOMINI> getIniFile() {
    return lecteurComIni;
  }

  /**
   * checkNumLecteur
   * 
   * @param i
   * @throws ExceptionMelmevan
   */
  public void checkNumLecteur(int i) throws ExceptionMelmevan {
    // Reader numbers run from 1 to nbLecteurs; getNbLecteur may trigger the first init.
    if (i < 1 || i > getNbLecteur()) {
      throw new IdentifiantInconnuException("Canal " + i + " inconnu", null, 1);
    }
  }

  /***
   * @return nombre d'elements dans lecteurCOM
   * @throws ExceptionMelmevan
   */
  public int getNbLecteur() throws ExceptionMelmevan {
    return getLecteurCOMIni().nbLecteurs;
  }

  /***
   * @param indice
   * @return le nieme lecteur de la liste lecteurCOM
   * @throws ExceptionMelmevan
   */
  public LecteurCOM getLecteur(int indice) throws ExceptionMelmevan {
    // 0 is treated as reader 1.
    if (indice == 0) {
      indice = 1;
    }
    checkNumLecteur(indice);
    LecteurCOMINI com_Ini = getLecteurCOMIni();
    // Reader n sits at index n - 1; the array must hold at least nbLecteurs entries.
    return com_Ini.lecteurCOM[indice - 1];
  }

  public int[] getCOM() throws ExceptionMelmevan {
    int[] COM = new int[getNbLecteur()];
    for (int i = 0 ; i< COM.length ; i ++) {
      // Ports in reader order, for example readers on COM3 and COM8 give {3, 8}.
      COM[i]= getLecteur(i+1).COM;
    }
    return COM;
  }
  
  
  /***
   * get numLecteur for a given Num COM Port
   * 
   * @param COM : num COM port
   * @throws ExceptionMelmevan
   * @return numLecteur
   */
  public int findLecteur(int COM) throws ExceptionMelmevan {
    LecteurCOMINI com_Ini = getLecteurCOMIni();
    int nbLecteurs = getLecteurCOMIni().nbLecteurs;
    for (int i = 0; i < nbLecteurs; ++i) {
      if (com_Ini.lecteurCOM[i].COM == COM) {
        // Returns the 1-based number of the first reader on that port, or -1 if none matches.
        return i + 1;
      }
    }
    return -1;
  }

  
  /**
   * 
   * @param numLecteur
   * @param group
   * @return
   * @throws ExceptionMelmevan
   */
  public boolean parseLecteurInfo(int numLecteur, SSVDataGroupReader group) throws ExceptionMelmevan {
    // Only group 0x3d carries the reader fields; other groups leave the entry untouched.
    if (group.getNumGroup() != 0x3d) {
      return false;
    }
    
    LecteurCOM lecteur = getLecteur(numLecteur);
    // Only the in-memory entry changes; updateIniFile persists it.
    lecteur.constructeur = group.getField(0);
    lecteur.typeLecteur = group.getField(1);
    lecteur.serialNumber = group.getField(2);
    return true;
  }
  
  /**
   * get description of LecteurCOM at numLecteur in list
   * 
   * @param numLecteur
   * @return
   * @throws ExceptionMelmevan
   */
  public String printLecteurInfo(int numLecteur) throws ExceptionMelmevan {
    LecteurCOM lecteur = getLecteur(numLecteur);
    return lecteur.toString();
  }


  /**
   * validerLecteurs
   * <p>keep only the given readers, in the given order
   * <p>update list containing readers
   * 
   * @param orderedLecteurList reader numbers in order
   * @throws ExceptionMelmevan
   * @return COM ports of the kept readers
   */
  public int[] validerLecteurs(List<Integer> orderedLecteurList) throws ExceptionMelmevan {
    int nbValid = orderedLecteurList.size();
    LecteurCOM[] validLecteurA = new LecteurCOM[nbValid];
    int[] COM = new int[nbValid];

    // All entries are fetched before the array is replaced, since getLecteur numbers refer to the
    // old list. A number repeated in the list yields a repeated entry, and an empty list leaves
    // zero readers.
    for (int i = 0; i < orderedLecteurList.size(); ++i) {
      validLecteurA[i] = getLecteur(orderedLecteurList.get(i));
      COM[i] = validLecteurA[i].COM;
    }
    
    // resize: overwrite LecteurCOMINI internal properties
    getLecteurCOMIni().nbLecteurs = nbValid;
    getLecteurCOMIni().lecteurCOM = validLecteurA;
    return COM;
  }


  /**
   * updateIniFile
   * <p>persist updates
   */
  public void updateIniFile() throws ExceptionMelmevan {

    try {
      // lecteurComIni must already be loaded through getLecteurCOMIni. An IllegalAccessException
      // is only printed and the file is still written.
      lecteurComIni.synchronizeFromData();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }

    lecteurComIni.writeFile();
  }


  /**
   * @throws ExceptionMelmevan
   */
  public synchronized void refresh() throws ExceptionMelmevan {
    try {
      if (brefresh) {
        init();
      }
    } catch (ExceptionMelmevan e) {
      Console.printException(e);
      // Any failure to regenerate the reader list is escalated as fatal.
      throw new FatalException("comLecteur.ini", e);
    }
  }
}
