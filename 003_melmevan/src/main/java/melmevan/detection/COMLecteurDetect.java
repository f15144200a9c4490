/*
 * Detects the readers attached to COM ports and rewrites the Galss configuration so that it keeps
 * only the readers that answer. launch backs up galss.ini first, then in AUTO mode detectionAuto
 * gets the reader list from COMNativeManager and stops Galss. For each reader it writes a
 * one-canal galss.ini and tries to read the reader's date through the SSV native calls. The
 * readers that pass are kept in COMNativeManager and LecteurCOM.ini, galss.ini is rewritten with
 * their ports, and Galss is reloaded and restarted. Each reader's outcome is kept as a
 * COMLecteurResultat in listLecteurs.
 */
package melmevan.detection;

import melmevan.SSVFunction.SSVCaller;
import melmevan.SSVFunction.SSVCallerNativeImpl;
import melmevan.SSVFunction.SSVDataBlockSeq;
import melmevan.SSVFunction.SSVDataGroupReader;
import melmevan.SSVFunction.SSVGestionConfig;
import melmevan.SSVFunction.SSVMemoryZoneNativeImplE;
import melmevan.SSVFunction.SSVMemoryZoneNativeImplS;
import melmevan.core.Console;
import melmevan.exception.COMLecteurDetectException;
import melmevan.exception.ExceptionMelmevan;
import melmevan.filemanager.ini.IniFile;
import melmevan.lecteur.config.GalssManager;
import melmevan.structure.GalssINI;
import melmevan.structure.LecteurCOMINI.LecteurCOM;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * service detection/verification COM/Lecteurs
 */
public class COMLecteurDetect {

    private DETECTION_MODE mode;

    /**
     * Stays null until a method fetches the COMNativeManager singleton; detectionAuto,
     * verifierLecteurConfig and printInfo each assign it before they use it.
     */
    private COMNativeManager comManager;

    private GalssManager galssManager;

    /**
     * One result per reader found by detection, in reader order, so entry i-1 belongs to reader i;
     * it includes readers that later fail verification.
     */
    List<COMLecteurResultat> listLecteurs;

    public enum DETECTION_MODE
    {
        AUTO, MAP
    };

    public COMLecteurDetect()
    {
        initGalss();
        comManager = null;
        mode = DETECTION_MODE.AUTO;
        listLecteurs = new LinkedList<COMLecteurResultat>();
    }

    private void initGalss()
    {
        galssManager = GalssManager.getInstance();
    }

    /**
     * @return 0
     * @throws COMLecteurDetectException
     */
    public int launch() throws COMLecteurDetectException
    {
        // The backup is taken before anything changes, so a backup failure aborts detection before
        // Galss is stopped or any ini file is rewritten.
        galssManager = GalssManager.getInstance();
        int nbValidLecteur = 0;

        try
        {
            Console.printGalss("Create backup galss.ini");
            galssManager.bckUpGalss();
        }
        catch (ExceptionMelmevan e)
        {
            throw new COMLecteurDetectException("Galss.ini : Erreur Backup ", e);
        }

        switch (mode)
        {
        case AUTO:
            Console.printGalss("Detection automatique lecteurs");
            nbValidLecteur = detectionAuto();
            printInfo();
            break;
        case MAP:
            // MAP mode does nothing beyond the backup.
            break;
        }
        return 0;
    }

    /**
     * @param COM
     * @throws COMLecteurDetectException
     */
    private void createGalssIniFile(int[] COM) throws COMLecteurDetectException
    {
        boolean keepCanal = true;
        try
        {
            try
            {
                // Resizes the canal table to one canal per port; an empty array gives zero canals.
                galssManager.setNewCanalSize(COM.length, keepCanal);
            }
            catch (IllegalAccessException e1)
            {
                throw new COMLecteurDetectException("GalssIni - IllegalAccess ", e1);
            }

            // Canals are numbered from 1, so port COM[i] goes into canal i+1; for example {3, 7}
            // gives canal 1 = COM3 and canal 2 = COM7.
            for (int i = 0; i < COM.length; i++)
            {
                galssManager.updateCanalIndex(i + 1, COM[i]);
                galssManager.updateRessourcesName(i + 1);
            }

            IniFile<GalssINI> galssIniF = galssManager.getGini();
            try
            {
                // The data changed above is copied into the ini structure before writeFile,
                // otherwise the file would be written without the new canals.
                galssIniF.synchronizeFromData();
            }
            catch (IllegalAccessException e)
            {
                throw new COMLecteurDetectException("GalssIni - IllegalAccess ", e);
            }

            galssIniF.writeFile();
        }
        catch (ExceptionMelmevan e)
        {
            throw new COMLecteurDetectException("Galss.ini : Erreur de creation - nbCanaux : " + COM.length, e);
        }

    }

    /***
     * @param numLecteur
     * @param res
     * @return
     * @throws COMLecteurDetectException
     */
    private boolean verifierLecteur(int numLecteur, COMLecteurResultat res) throws COMLecteurDetectException
    {
        boolean lecteurOk = false;

        try
        {
            LecteurCOM lecteur = comManager.getLecteur(numLecteur);
            // galss.ini is rewritten with this reader's port alone, so the reader is always on
            // canal 1, whatever its number in the list.
            int[] COM = new int[] { lecteur.COM };
            try
            {
                createGalssIniFile(COM);
            }
            catch (ExceptionMelmevan e1)
            {
                e1.printStackTrace();
                throw new COMLecteurDetectException("Erreur acces canal " + numLecteur + "Port " + lecteur.COM, e1);
            }

        }
        catch (ExceptionMelmevan e1)
        {
            e1.printStackTrace();
            throw new COMLecteurDetectException("Erreur acces canal " + numLecteur, e1);
        }

        try
        {
            // Canal 1 is queried rather than numLecteur because the one-canal file written above
            // holds only this reader.
            lecteurOk = verifierLectureDate(1, res);
        }
        catch (ExceptionMelmevan e)
        {
            throw new COMLecteurDetectException("Erreur acces canal " + numLecteur, e);
        }

        return lecteurOk;
    }

    /**
     * @param numLecteur
     * @return
     * @throws ExceptionMelmevan
     */
    private boolean verifierLecteurConfig(int numLecteur) throws ExceptionMelmevan
    {
        boolean lecteurOk = false;
        // Fills in the manufacturer, type and serial number of reader numLecteur from the
        // configuration the SSV layer reports; it returns true only if a matching group was found.
        comManager = COMNativeManager.getInstance();

        SSVMemoryZoneNativeImplE memE = new SSVMemoryZoneNativeImplE();
        SSVMemoryZoneNativeImplS memS = new SSVMemoryZoneNativeImplS();
        int retSSV = -1;
        try
        {
            SSVCaller jnicaller = new SSVCallerNativeImpl(memE, memS);
            SSVGestionConfig cfgCmd = new SSVGestionConfig(jnicaller);
            retSSV = cfgCmd.lireConfig();
            byte[] rawConfigInfo = memS.getZone(0);
            if (rawConfigInfo != null)
            {

                SSVDataBlockSeq blockSeq = new SSVDataBlockSeq();
                blockSeq.attach(rawConfigInfo);
                int dataSize = rawConfigInfo.length;
                // Groups are read until group 0x3d, the only group number that parseLecteurInfo
                // accepts.
                List<SSVDataGroupReader> ssvGroups = SSVDataGroupReader.readGroupSeqStopAt(blockSeq, dataSize, 0x3d);
                for (SSVDataGroupReader grp : ssvGroups)
                {
                    if (comManager.parseLecteurInfo(numLecteur, grp))
                    {
                        lecteurOk = true;
                    }
                }
                if (!lecteurOk)
                {
                    Console.printGalss(" test lecture configuration : canal " + numLecteur + " - pas de lecteur ");
                }

            }

        }
        catch (ExceptionMelmevan e)
        {
            // retSSV stays -1 if lireConfig throws, so that case is logged here; only codes from
            // 0x8000 up to but not including 0x9000 are rethrown as a configuration error, and all
            // other codes are just logged.
            if (retSSV < 0x8000)
            {
                Console.printGalss(" test lecture configuration : canal " + numLecteur + " - periph. non reconnu par les SSV");
            }
            else
            {
                if (retSSV < 0x9000)
                {
                    throw new COMLecteurDetectException("Galss.Ini : Erreur de configuration canal " + numLecteur, e);
                }
                else
                {
                    Console.printGalss(" test lecture configuration : canal " + numLecteur + " - periph. non reconnu par les SSV");
                }
            }

        }
        return lecteurOk;
    }

    /**
     * @param numLecteur
     * @param res
     * @return
     * @throws ExceptionMelmevan
     */
    protected boolean verifierLectureDate(int numLecteur, COMLecteurResultat res) throws ExceptionMelmevan
    {
        boolean lecteurOk = false;
        galssManager = GalssManager.getInstance();
        // The Galss resource name of the canal is what the date command is sent to.
        String nomRessourceLecteur = galssManager.getLogicielName(numLecteur);

        SSVMemoryZoneNativeImplE memE = new SSVMemoryZoneNativeImplE();
        SSVMemoryZoneNativeImplS memS = new SSVMemoryZoneNativeImplS();
        SSVCaller jnicaller = new SSVCallerNativeImpl(memE, memS);
        SSVGestionConfig cfgCmd = new SSVGestionConfig(jnicaller);
        try
        {
            // The reader counts as valid only if both the date read and its formatting succeed
            // without throwing.
            cfgCmd.lireDateLecteur(nomRessourceLecteur);
            byte[] rawDateLecteur = memS.getZone(0);
            String tf = cfgCmd.formaterDate(rawDateLecteur);
            Console.printGalss("Date lecteur :" + tf);
            lecteurOk = true;
        }
        catch (ExceptionMelmevan e)
        {
            Console.printGalss(" test lecture date : canal " + numLecteur + " - pas de lecteur ");
            // Recording the exception makes res.isValid() false and stores its code for the
            // report.
            res.registerException(e);
        }
        return lecteurOk;
    }

    /**
     * detectionAuto
     * <p>
     * - get list past num Com -> lecteur mapping (port, description)<br>
     * 
     * @throws COMLecteurDetectException
     */
    private int detectionAuto() throws COMLecteurDetectException
    {
        comManager = COMNativeManager.getInstance();
        galssManager = GalssManager.getInstance();
        List<Integer> lecteurValides = new LinkedList<Integer>();
        int nbLecteurCOM = 0;
        int[] COM;
        try
        {
            // Regenerates LecteurCOM.ini through the native call when a refresh is pending, so the
            // reader list reflects the ports present now.
            comManager.refresh();

            nbLecteurCOM = comManager.getNbLecteur();
            // These ports are taken before validerLecteurs shrinks the list, so the stop at the
            // end covers every port that was detected, not just the valid ones.
            COM = comManager.getCOM();
            Console.printGalss("Port Com :" + nbLecteurCOM);

            for (int i = 1; i <= nbLecteurCOM; i++)
            {
                Console.printGalss(comManager.printLecteurInfo(i));
            }

            // Builds a fresh list with one result per reader in reader order, so
            // listLecteurs.get(i - 1) below matches reader i.
            buildLecteurDesc();
        }
        catch (ExceptionMelmevan e1)
        {
            throw new COMLecteurDetectException("Erreur: Lecture du fichier de configuration des lecteurs LecteurCom.Ini", e1);
        }

        try
        {
            // Galss is stopped before the per-reader tests because each test rewrites galss.ini.
            galssManager.stopAllGalss(15);
        }
        catch (ExceptionMelmevan e1)
        {
            throw new COMLecteurDetectException("Erreur : fermeture du service Galss ", e1);
        }

        // A failure on one reader, including a thrown exception, only leaves that reader out; the
        // loop always goes on to the next one.
        for (int i = 1; i <= nbLecteurCOM; i++)
        {
            try
            {
                COMLecteurResultat desc = listLecteurs.get(i - 1);
                desc.setLecteur(i);
                if (verifierLecteur(i, desc))
                {
                    lecteurValides.add(i);
                }
            }
            catch (Exception e)
            {
                // ignorer l'exception et continuer avec le canal suivant
                ExceptionMelmevan.ignore(e, "detectionAuto");
            }

        }

        int nbValidCOM = lecteurValides.size();
        if (nbValidCOM == 0)
        {
            Console.printGalss("Aucun lecteur trouvé");
        }

        int[] validCOM;
        try
        {
            // Keeps only the readers that passed, in their order, and returns their ports; for
            // example readers 1..3 on COM3, COM5 and COM7 with reader 2 failing give [1, 3] and
            // {3, 7}.
            validCOM = comManager.validerLecteurs(lecteurValides);
            comManager.updateIniFile();

        }
        catch (ExceptionMelmevan e)
        {
            e.printStackTrace();
            throw new COMLecteurDetectException("LecteurCom.Ini : Erreur de Mise a jour", e);
        }

        // The final galss.ini gets one canal per valid reader, replacing the one-canal file left
        // by the last test.
        createGalssIniFile(validCOM);

        try
        {
            try
            {
                // A reload failure is only printed, and the stop and restart below still run.
                galssManager.reloadGalss();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            galssManager.stopAllGalss(COM);
            boolean demarrer = true;
            // A stop command is written before the start command, so Galss restarts with the new
            // configuration.
            galssManager.writeGalssCmd(!demarrer);
            galssManager.writeGalssCmd(demarrer);
        }
        catch (IOException e1)
        {
            e1.printStackTrace();
            throw new COMLecteurDetectException("Erreur de redemarrage du service Galss ", e1);
        }
        catch (ExceptionMelmevan e)
        {
            e.printStackTrace();
            throw new COMLecteurDetectException("Erreur de redemarrage du service Galss ", e);
        }

        return nbValidCOM;
    }

    public void printInfo()
    {

        // When run after detectionAuto, the count covers only the readers that validerLecteurs
        // kept.
        comManager = COMNativeManager.getInstance();
        try
        {
            int nbLecteur = comManager.getNbLecteur();
            Console.printGalss("Lecteurs detectes : " + nbLecteur);
            for (int lecteur = 1; lecteur <= nbLecteur; ++lecteur)
            {
                Console.printGalss(comManager.getLecteur(lecteur));
            }
        }
        catch (ExceptionMelmevan e)
        {
            e.printStackTrace();
        }
    }

    /**
     * buildLecteurDesc
     * <p>
     * build LecteurCOMResultat objects from LecteurCOM objects
     * @returns number of entries
     */
    int buildLecteurDesc() throws ExceptionMelmevan
    {
        // Entries are appended to a fresh list, so results from an earlier run are not reused.
        listLecteurs = new LinkedList<COMLecteurResultat>();
        int nbLecteur = comManager.getNbLecteur();
        for (int i = 1; i <= nbLecteur; ++i)
        {
            COMLecteurResultat desc = new COMLecteurResultat(comManager.getLecteur(i));
            listLecteurs.add(desc);
        }
        return nbLecteur;
    }

    /**
     * get COMLecteurResultat result (commands results for each lecteur) as a list
     * @return
     */
    public List<COMLecteurResultat> getLecteurResultats()
    {
        // Returns the field itself, and a later detection run replaces it with a new list.
        return listLecteurs;
    }

}
