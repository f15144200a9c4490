package melmevan.tlsi.security;

import melmevan.exception.ExceptionMelmevan;

import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;

/**
 * Source de certificats : les certificats d'un nom commun, les autorités de certification et les listes de
 * révocation, pour les domaines qu'elle sert.
 */
public interface ICertChainProvider {

	X509Certificate[] getCertificat(String cn) throws ExceptionMelmevan;

	X509Certificate[] getCAs() throws ExceptionMelmevan;

	X509CRL getRevocationList(String url) throws ExceptionMelmevan;

	/**
	 * @return le fournisseur suivant, null s'il n'y en a pas
	 */
	ICertChainProvider getNextProvider();

	String[] getDomains();
}
