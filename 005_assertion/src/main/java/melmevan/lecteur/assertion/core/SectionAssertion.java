/*
 * Bound view of one ASSERTION ini section. It gives the signed-data name that
 * AssertionIni.getSectionAssertion matches on, the certificate and private key labels, a flag for
 * checking the certificate, and the nested signature subsections. Only the private key label can
 * be changed after binding.
 */
package melmevan.lecteur.assertion.core;

import melmevan.filemanager.annotation.BindingIni;
import melmevan.filemanager.annotation.DefaultValue;

public class SectionAssertion {
    @BindingIni("signedData")
    protected String signedData;
    @BindingIni("CertificatLabel")
    protected String certificatLabel;
    @BindingIni("PrivateKeyLabel")
    protected String privateKeyLabel;

    /**
     * Defaults to "0", read as false, when the key is absent.
     */
    @BindingIni("checkCertificat")
    @DefaultValue("0")
    protected boolean checkCertificat;

    /**
     * Collects the subsections matching .SIGNATURE% under this section into one array.
     */
    @BindingIni(value = ".SIGNATURE%", type = BindingIni.Category.SUBSECTION, isarray = true)
    protected SectionSign[] sectionSign;

    public SectionAssertion() {
    }

    public String getSignedData() {
        return signedData;
    }

    public String getCertificatLabel() {
        return certificatLabel;
    }

    public void setPrivateKeyLabel(String label) {
        this.privateKeyLabel = label;
    }

    public String getPrivateKeyLabel() {
        return privateKeyLabel;
    }

    public SectionSign[] getSectionSign() {
        return sectionSign;
    }

    public boolean checkCertificat() {
        return checkCertificat;
    }
}
