package melmevan.tlsi.lecteur.assertion;

import melmevan.exception.ExceptionMelmevan;
import melmevan.time.TimeManager;
import melmevan.util.ByteArray;

import java.util.Date;

/**
 * Assertion rendue par le lecteur (trame RETASSERT) : identifiant (CN du certificat PS, ou numéro de série de la
 * carte Vitale), date de création aaaaMMjjHHmmss et XML ; sans XML pour une annulation (action "C").
 */
public class AssertionLecteurResultat {
	String id;
	String timeStamp;
	ByteArray assertion;
	String issuer = "";
	String modeAuth = "";

	public AssertionLecteurResultat(String id, String timeStamp, ByteArray data) {
		this.id = id;
		this.timeStamp = timeStamp == null ? "" : timeStamp;
		this.assertion = data;
	}

	public AssertionLecteurResultat(String id) {
		this(id, "", null);
	}

	public boolean hasAssertionData() {
		return assertion != null && assertion.length() > 0;
	}

	public ByteArray getAssertion() {
		return assertion;
	}

	public void setAssertion(ByteArray assertion) {
		this.assertion = assertion;
	}

	/**
	 * @return vrai si other, non null, porte le même identifiant
	 */
	public boolean checkCn(AssertionLecteurResultat other) {
		return other != null && getCn().equals(other.getCn());
	}

	public String getIssuer() {
		return issuer;
	}

	public void setIssuer(String issuer) {
		this.issuer = issuer == null ? "" : issuer;
	}

	public String getModeAuth() {
		return modeAuth;
	}

	public void setModeAuth(String modeAuth) {
		this.modeAuth = modeAuth == null ? "" : modeAuth;
	}

	public String getCn() {
		return id == null ? "" : id;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	/**
	 * @return la date de création, null si la date de la trame ne se lit pas
	 */
	public Date getDateCreation() {
		try {
			return TimeManager.FORMAT_DATE_HMS.getDateFormTimeStamps(timeStamp);
		} catch (ExceptionMelmevan e) {
			ExceptionMelmevan.ignore(e, "date de l'assertion " + timeStamp);
			return null;
		}
	}
}
