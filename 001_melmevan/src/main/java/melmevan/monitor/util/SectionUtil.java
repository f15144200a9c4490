package melmevan.monitor.util;

import java.util.Calendar;

/**
 * Heures de planification ("HH:mm").
 */
public class SectionUtil {

	/**
	 * @param heure heure du jour "HH:mm"
	 * @param lendemain une heure passée est prise le lendemain
	 * @return les secondes (arrondies au-dessus) d'ici à cette heure, négatives pour une heure passée sans lendemain
	 */
	public static long delaiSec(String heure, boolean lendemain) {
		String[] hm = heure.trim().split(":");
		Calendar now = Calendar.getInstance();
		Calendar c = (Calendar) now.clone();
		c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0].trim()));
		c.set(Calendar.MINUTE, hm.length > 1 ? Integer.parseInt(hm[1].trim()) : 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		if (lendemain && !c.after(now))
			c.add(Calendar.DAY_OF_MONTH, 1);
		return Math.floorDiv(c.getTimeInMillis() - now.getTimeInMillis() + 999, 1000);
	}
}
