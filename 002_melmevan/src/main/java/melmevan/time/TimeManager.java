package melmevan.time;

import java.util.Date;

/**
 * Date courante et formats de date echanges avec le serveur et ecrits dans les logs.
 */
public class TimeManager {

	/** yyyyMMdd */
	public static final TimeFormat FORMAT_DATE = new TimeFormat("yyyyMMdd");
	/** yyyyMMddHHmm */
	public static final TimeFormat FORMAT_DATE_HM = new TimeFormat("yyyyMMddHHmm");
	/** yyyyMMddHHmmss (lignes de log, noms des dumps) */
	public static final TimeFormat FORMAT_DATE_HMS = new TimeFormat("yyyyMMddHHmmss");
	/** JJMMAAAA des zones de saisie */
	public static final TimeFormat FORMAT_DATE_DMY = new TimeFormat("ddMMyyyy");
	/** forme lisible */
	public static final TimeFormat FORMAT_DATE_LISIBLE = new TimeFormat("dd/MM/yyyy");

	private static final long JOUR = 24L * 60 * 60 * 1000;

	private static final TimeManager INSTANCE = new TimeManager();

	public static TimeManager getInstance() {
		return INSTANCE;
	}

	public Date getCurrentDate() {
		return new Date();
	}

	/**
	 * @return le nombre de jours entiers de maintenant a date (negatif pour une date passee)
	 */
	public long deltaDay(Date date) {
		return (date.getTime() - getCurrentDate().getTime()) / JOUR;
	}
}
