package melmevan.monitor.configuration;

import melmevan.filemanager.annotation.BindingIni;
import melmevan.filemanager.annotation.DefaultValue;
import melmevan.util.StringUtils;

import java.util.Calendar;

/**
 * Planification d'une tache periodique. Les durees s'ecrivent en secondes, ou avec une unite :
 * "30s", "10m", "2h", "1d".
 * <ul>
 * <li>delai : periode (0 : pas de tache periodique)</li>
 * <li>onRestart : une execution au demarrage, apres delaiOnRestart</li>
 * <li>initialDelai : attente avant la premiere execution periodique ; en debut de jour, decalage
 * depuis minuit des executions, placees a minuit + initialDelai + n * delai</li>
 * </ul>
 */
public class SectionTask {

	@BindingIni("delai")
	@DefaultValue("3600")
	private String delai;

	@BindingIni("onRestart")
	private String onRestart;

	@BindingIni("delaiOnRestart")
	private String delaiOnRestart;

	@BindingIni("initialDelai")
	@DefaultValue("0")
	private String initialDelai;

	private boolean debutJour = false;

	public void setDebutJour(boolean debutJour) {
		this.debutJour = debutJour;
	}

	public long getDelaiSec() {
		return parseDuree(delai);
	}

	public boolean isOnRestart(boolean def) {
		return StringUtils.isEmpty(onRestart) ? def : StringUtils.parseBoolean(onRestart);
	}

	public long getDelaiOnRestart(String def) {
		return parseDuree(StringUtils.isEmpty(delaiOnRestart) ? def : delaiOnRestart);
	}

	/**
	 * Secondes avant la premiere execution periodique.
	 */
	public long getInitialDelaiS() {
		long initial = parseDuree(initialDelai);
		if (!debutJour)
			return initial;
		long periode = getDelaiSec() > 0 ? getDelaiSec() : 86400;
		Calendar c = Calendar.getInstance();
		long now = c.getTimeInMillis() / 1000;
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		long next = c.getTimeInMillis() / 1000 + initial;
		if (next < now)
			next += ((now - next) / periode + 1) * periode;
		return next - now;
	}

	static long parseDuree(String s) {
		if (StringUtils.isEmpty(s))
			return 0;
		s = s.trim().toLowerCase();
		long mult = 1;
		switch (s.charAt(s.length() - 1)) {
		case 's':
			break;
		case 'm':
			mult = 60;
			break;
		case 'h':
			mult = 3600;
			break;
		case 'd':
			mult = 86400;
			break;
		default:
			return Long.parseLong(s);
		}
		return Long.parseLong(s.substring(0, s.length() - 1).trim()) * mult;
	}
}
