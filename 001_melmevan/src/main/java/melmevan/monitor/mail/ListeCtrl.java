package melmevan.monitor.mail;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Sujet d'une demande de liste : "Get [id] Liste [commande]".
 */
public class ListeCtrl {

	public static final String format = "Get [%1%] Liste [%2%]";

	private static final Pattern PATTERN = Pattern.compile(".*Get \\[([^\\[\\]]+)\\] Liste \\[(.+)\\].*");

	public static String createId(GetID gid) {
		return format.replace("%1%", gid.id).replace("%2%", gid.cmd);
	}

	/**
	 * Expression d'un sujet de demande de liste.
	 */
	public static String getPattern() {
		return PATTERN.pattern();
	}

	/**
	 * @return la demande du sujet, null si ce n'en est pas une
	 */
	public static GetID extract(String subject) {
		if (subject == null)
			return null;
		Matcher m = PATTERN.matcher(subject);
		return m.matches() ? new GetID(m.group(1).trim(), m.group(2).trim()) : null;
	}

	public static String extractCmd(GetID gid) {
		return gid.cmd;
	}
}
