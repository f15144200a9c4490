/*
 * Declares the operations a reader must offer to get assertions for a PS card and a Vitale card.
 * These cover checks for absent card data, the issuer of each card, assertion calls that return
 * ArrayList<ByteArray>, certificate extraction into an ExtractCPS with a separate error list, a
 * session check, and reading the issuer from an identification assertion. Only the Vitale data
 * check, the two issuer queries, the two assertion calls and the session check declare
 * ExceptionMelmevan.
 */
package melmevan.tlsi.lecteur.assertion;

import melmevan.exception.ExceptionMelmevan;
import melmevan.filemanager.log.info.LogInfo;
import melmevan.tlsi.assertion.ExtractCPS;
import melmevan.util.ByteArray;

import java.util.ArrayList;
import java.util.List;

public interface IAssertionLecteur {

	LogInfo extractErrorCarte();

	public boolean donneesAbsenteCarte();

	public boolean donneesAbsenteVitale() throws ExceptionMelmevan;

	public String emetteurCartePS() throws ExceptionMelmevan;

	public String emetteurCarteVitale() throws ExceptionMelmevan;

	public ArrayList<ByteArray> callAssertionPS(String codePS, String action)
			throws ExceptionMelmevan;

	/**
	 * Takes three data strings besides the code. The addCarte flag is passed through to the
	 * implementation.
	 */
	public ArrayList<ByteArray> callAssertionVitale(String codePS, String dateConsultation , String action  ,String cn,boolean addCarte )
			throws ExceptionMelmevan;

	/**
	 * extractCertificatCPS accepts any List, while the error methods below require an ArrayList.
	 */
	public void extractCertificatCPS(ExtractCPS extractCPS,
			ByteArray assertion, List<ByteArray> lstCertifs);

	/**
	 * This overload takes only the certificate list; the next one also receives the ExtractCPS.
	 */
	public void addErrorCertificatCPS(ArrayList<ByteArray> lstCertifs);

	public void addErrorCertificatCPS(ExtractCPS extractCPS,
			ArrayList<ByteArray> lstCertifs);

	void checkErrorRetourAssertion(ExtractCPS extractCPS,
			ArrayList<ByteArray> lstCertifs);

	public void deleteErrorCertificatCPS();

	public boolean checkSessionCPS() throws ExceptionMelmevan;

	String extractIssuer(ByteArray assertionIdentification);

}
