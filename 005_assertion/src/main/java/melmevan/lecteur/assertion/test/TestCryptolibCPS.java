/*
 * Gathers facts about the CPS cryptographic library into a Properties object and sends them as
 * "name=value" byte arrays. exportLibInfo records the library name from the ini and the version
 * and install values from the registry service. checkInitialisation loads the PKCS#11 module and
 * records success. send then copies whatever was recorded, in a fixed order. The deprecated test
 * method does a similar check in one pass: it writes straight to the list and reports a load
 * failure as a remote log entry instead of throwing.
 */
package melmevan.lecteur.assertion.test;

import melmevan.constant.registry.IRegistryConstant;
import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.FileException;
import melmevan.filemanager.TypeFile;
import melmevan.lecteur.assertion.constante.IAssertionConstante;
import melmevan.lecteur.assertion.core.AssertionIni;
import melmevan.lecteur.assertion.core.AssertionIniManager;
import melmevan.service.IRegistryAccess;
import melmevan.service.ServiceManager;
import melmevan.tlsi.pkcs11.Pkcs11Manager;
import melmevan.util.ByteArray;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

public class TestCryptolibCPS implements IAssertionConstante, IRegistryConstant {

    private static final String INITIALISATION = "Initialisation";

    private static final String VERSION = "Version";

    private static final String INSTALL = "Install";

    private static final String LIB_NAME = "LibName";

    /**
     * Order in which send emits properties; a property not listed here is never sent.
     */
    String[] names = { LIB_NAME, INSTALL, VERSION, INITIALISATION };

    /**
     * Shared across calls on one instance: exportLibInfo and checkInitialisation fill it, and send
     * reads it.
     */
    Properties p = new Properties();

    public void exportLibInfo() throws ExceptionMelmevan {
        AssertionIni ini =
            AssertionIniManager.getInstance().getAssertionIni();
        p.setProperty(LIB_NAME, ini.getCryptolibCPS().getLibName());
        // Version and install stay empty when ServiceManager has no IRegistryAccess. Otherwise
        // they come from the registry lookups, which receive these empty strings as their second
        // argument.
        String version = "";
        String install = "";
        IRegistryAccess access =
            ServiceManager.getInstance().get(IRegistryAccess.class);
        if (access != null) {
            version =
                    access.getRegistryPropValue("VersionCryptolib", version);
            install =
                    access.getRegistryPropValue("InstallCryptolib", install);
        }
        p.setProperty(INSTALL, install);
        p.setProperty(VERSION, version);

    }

    public boolean checkInitialisation() throws ExceptionMelmevan {
        AssertionIni ini =
            AssertionIniManager.getInstance().getAssertionIni();
        final Pkcs11Manager pkcs11Manager = Pkcs11Manager.getInstance();
        try {
            // Loads the module under the name "cryptocps", using the CPS and Java library load
            // paths from the ini.
            pkcs11Manager.initModule("cryptocps", ini.getCryptolibCPS().getLoadPath(), ini.getCryptolibJava().getLoadPath());
        } catch (IOException e) {
            e.printStackTrace();
            throw new FileException("assertion.ini: getLoadPath()", e, TypeFile.INI);
        }finally{
            // closeAll runs on success and on failure, so the check leaves no module open.
            pkcs11Manager.closeAll();
        }
        // Reached only if initModule returned normally. On an IOException, INITIALISATION stays
        // unset and a FileException of type INI is thrown.
        p.setProperty(INITIALISATION, "OK");
        return true;
    }

    public void send(ArrayList<ByteArray> lstSend) {
        for (String name : names) {
            String value = p.getProperty(name);
            // Properties never set, for example after a failed initialisation or without a call to
            // exportLibInfo, are skipped rather than sent.
            if (value != null) {
                lstSend.add(writeProperty(name, value));
            }
        }
    }

    @Deprecated
    public void test(String ruf,
                     ArrayList<ByteArray> lstSend) throws ExceptionMelmevan {
        AssertionIni ini =
            AssertionIniManager.getInstance().getAssertionIni();
        // Unlike exportLibInfo, the version here comes from the ini rather than the registry.
        lstSend.add(writeProperty(LIB_NAME, ini.getCryptolibCPS().getLibName()));
        lstSend.add(writeProperty(VERSION, ini.getCryptolibCPS().getVersion()));
        final Pkcs11Manager pkcs11Manager = Pkcs11Manager.getInstance();
        try {
            pkcs11Manager.initModule("cryptocps", ini.getCryptolibCPS().getLoadPath(), ini.getCryptolibJava().getLoadPath());
        } catch (IOException e) {
            e.printStackTrace();
            // The failure is sent as a remote log entry, and the early return means no
            // INITIALISATION line follows.
            lstSend.add(new FileException("assertion.ini: getLoadPath()", e, TypeFile.INI).createLogInfo().writeRemoteLog());
            return;
        } finally{
            pkcs11Manager.closeAll();
        }
        lstSend.add(writeProperty(INITIALISATION, "OK"));

    }

    private ByteArray writeProperty(String name,
                                    String value) {
        // For example, ("Version", "X") becomes a ByteArray of "Version=X".
        return new ByteArray(name + "=" + value);
    }


}
