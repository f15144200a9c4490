/*
 * Constants for the assertion code: three int codes, and the SIGNED_DATA names that AssertionIni
 * matches against each section's signedData text.
 */
package melmevan.lecteur.assertion.constante;

import melmevan.tlsi.constante.ITlsiConstante;

public interface IAssertionConstante extends ITlsiConstante {
    public final static int ASSERTION_CERTIFICAT = 0x0;
    public final static int ASSERTION_CPS = 0x1;
    public final static int ASSERTION_VITALE = 0x2;

    public enum SIGNED_DATA {
        CPS,
        VitaleV1SCOT,
        VitaleV1IGEA,
        VitaleV2,
    }

}
