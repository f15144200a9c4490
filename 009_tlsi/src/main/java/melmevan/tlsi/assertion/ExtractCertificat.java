/*
 * Turns raw certificate bytes into an X509Certificate with the standard X.509 CertificateFactory.
 */
package melmevan.tlsi.assertion;

import melmevan.core.Console;
import melmevan.exception.ExceptionMelmevan;
import melmevan.tlsi.constante.ITLSIErrorConstante;
import melmevan.tlsi.constante.TLSIErrorUtil;
import melmevan.util.ByteArray;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class ExtractCertificat {
  public static X509Certificate parseX509(ByteArray bt) throws ExceptionMelmevan {
    ByteArrayInputStream jinput = new ByteArrayInputStream(bt.getBytes());
    // In debug mode the input bytes are also logged as Base64.
    if( Console.DEBUG)
    	Console.printTlsi("x509data:"+bt.encodeBase64().convertToString());
    X509Certificate caAut = null;
    try {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        caAut = (X509Certificate)cf.generateCertificate(jinput);
    } catch (CertificateException e) {
      e.printStackTrace();
      // Parse failures go to TLSIErrorUtil with the LEC_CERT code, and caAut is still null on this
      // path.
      TLSIErrorUtil.genAssertionException(ITLSIErrorConstante._ASSERTION_ERROR.LEC_CERT,"",e);
    } finally {
      // The byte stream is closed whether or not parsing succeeded.
      try {
        jinput.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return caAut;
  }
	
}
