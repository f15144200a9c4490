/*
 * Holds the configuration read from an INI file: one keystore section, one certificate section and
 * an array of provider sections. Each part is bound to its field through BindingIni and read back
 * through plain getters.
 */
package melmevan.tlsi.security.ini;

import melmevan.filemanager.annotation.BindingIni;
import melmevan.filemanager.annotation.BindingIni.Category;

public class CertificateIni {

    @BindingIni(value = "KEYSTORE", type = Category.SECTION)
    SectionKeystore keystore;

    @BindingIni(value = "CERTIFICAT", type = Category.SECTION)
    SectionCertificat certificat;

    /**
     * isarray marks "PROVIDER%" as an array binding, unlike the two single sections above.
     */
    @BindingIni(value = "PROVIDER%", type = Category.SECTION, isarray = true)
    public SectionProvider[] providers;

    public SectionKeystore getKeystore() {
	return keystore;
    }

    public SectionCertificat getCertificat() {
	return certificat;
    }

    public SectionProvider[] getProviders() {
	return providers;
    }
}
