/*
 * Holds the settings read from the assertion ini file, with each field filled through its
 * BindingIni annotation. The TEMPLATE section and the two crypto library sections are bound one
 * each, and every section matching ASSERTION% goes into one array. AssertionIniManager creates and
 * fills the instance, and the getters return only what was bound.
 */
package melmevan.lecteur.assertion.core;

import melmevan.core.launch.DLLModule;
import melmevan.exception.ExceptionMelmevan;
import melmevan.filemanager.annotation.BindingIni;
import melmevan.lecteur.assertion.constante.IAssertionConstante;

public class AssertionIni {
    @BindingIni(value = "TEMPLATE", type = BindingIni.Category.SECTION)
    protected SectionTemplate sectionTemplate;

    @BindingIni(value = "CRYPTOLIB_CPS", type = BindingIni.Category.SECTION)
    protected DLLModule cryptolibCPS;
    @BindingIni(value = "CRYPTOLIB_JAVA", type = BindingIni.Category.SECTION)
    protected DLLModule cryptolibJava;

    @BindingIni(value = "ASSERTION%", type = BindingIni.Category.SECTION, isarray = true)
    protected SectionAssertion[] sectionAssert;

    public AssertionIni() {
    }

    public SectionTemplate getSectionTemplate() {
        return sectionTemplate;
    }

    public DLLModule getCryptolibCPS() {
        return cryptolibCPS;
    }

    public DLLModule getCryptolibJava() {
        return cryptolibJava;
    }

    public SectionAssertion[] getSectionAssertion() {
        return sectionAssert;
    }

    /**
     * Returns the first bound section whose signedData text equals the constant's name, such as
     * "VitaleV2", or null when none matches.
     */
    public SectionAssertion getSectionAssertion(IAssertionConstante.SIGNED_DATA sign_DATA) throws ExceptionMelmevan {
        for (SectionAssertion sec : getSectionAssertion()) {
            if (sign_DATA.toString().equals(sec.getSignedData())) {
                return sec;
            }
        }
        return null;
    }
}
