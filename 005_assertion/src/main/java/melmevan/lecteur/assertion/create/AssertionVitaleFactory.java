/*
 * Generates a Vitale assertion from a Vitale extract and queues a reply built from it, and keeps
 * one extract per factory instance for later reads. createAssertion reads the assertion ini, fills
 * the assertion through an AssertionVitaleReplacer, and wraps the result with
 * AssertionUtil.retourAssertion into the caller's send list. It then dumps the assertion to the
 * assertion log and stores the extract in extractvita. registerExtractVitale, getExtractVitale and
 * deleteExtractVitale work on that same field, so calls on one instance share it.
 */
package melmevan.lecteur.assertion.create;

import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.FileException;
import melmevan.filemanager.TypeFile;
import melmevan.filemanager.log.ILogFile;
import melmevan.filemanager.log.LogManager;
import melmevan.lecteur.assertion.constante.IAssertionConstante;
import melmevan.lecteur.assertion.core.AssertionIni;
import melmevan.lecteur.assertion.core.AssertionIniManager;
import melmevan.tlsi.assertion.ExtractCPS;
import melmevan.tlsi.assertion.ExtractVitale;
import melmevan.tlsi.constante.ITlsiConstante;
import melmevan.tlsi.log.LogTlsi;
import melmevan.util.ByteArray;
import melmevan.util.ListGroupData;

import java.io.IOException;
import java.util.ArrayList;

public class AssertionVitaleFactory {

    /**
     * Logger looked up once per factory instance; createAssertion uses it for the dump.
     */
    ILogFile lf = LogManager.getInstance().getLogFile(LogTlsi.assertion);
    
    /**
     * Holds the extract last registered or last used by a successful createAssertion, and is null
     * before that or after deleteExtractVitale.
     */
    ExtractVitale extractvita;
    public ExtractVitale createExtractVitale(ExtractCPS extractCPS,
                                             ListGroupData lstgrp) {
        // Returns a fresh extract without touching extractvita.
        return new ExtractVitale(extractCPS, lstgrp);

    }

    public void registerExtractVitale(ListGroupData lstgrp){
        // Replaces any stored extract with one built from the group data and a null CPS extract.
        extractvita = new ExtractVitale(null, lstgrp);
    }
    
    public ExtractVitale getExtractVitale() {
        return extractvita;
    }

    public void deleteExtractVitale() {
        extractvita = null;
    }

    public int createAssertion(String action,
                               String service,
                               ExtractVitale extractVitale,
                               boolean sign,
                               ArrayList<ByteArray> lstSend) throws ExceptionMelmevan {
        ByteArray assertion;
        AssertionIni ini = AssertionIniManager.getInstance().getAssertionIni();
        AssertionVitaleReplacer replacer =
            new AssertionVitaleReplacer(extractVitale);
        // When the action is exactly "C" (a null action is safe because the literal is the
        // receiver), a reply with a null assertion and an empty creation date is queued. Nothing
        // is generated or logged, and extractvita is left unchanged.
        if ("C".equals(action) ) {
            ByteArray retAssertion = AssertionUtil.retourAssertion(null, IAssertionConstante.ASSERTION_VITALE,
                                                                   extractVitale.getNameID(), "");
            lstSend.add(retAssertion);
            return 0;
            
        }
        assertion = null;
        try {
            // An IOException here is rethrown as a FileException of type AUTRE, so callers only
            // see ExceptionMelmevan.
            assertion = replacer.genAssertionNonSignee(service, ITlsiConstante.ASSERTION_TYPE.VITALE);
        } catch (IOException e) {
            e.printStackTrace();
            throw new FileException(e.getMessage(), e, TypeFile.AUTRE);
        }
        if (sign) {
            ini.getSectionAssertion(IAssertionConstante.SIGNED_DATA.VitaleV2);
        }

        ByteArray retAssertion = AssertionUtil.retourAssertion(assertion, IAssertionConstante.ASSERTION_VITALE,
                                                               extractVitale.getNameID(), replacer.getDateCreation());
        lstSend.add(retAssertion);
        String name = " VITALE " + extractVitale.getNameID();
        LogTlsi.dump(false, lf, assertion, name);
        // Set only after generation succeeded, so a failure keeps the previous extract.
        extractvita = extractVitale;
        return 0;
    }  
}
