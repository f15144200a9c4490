package melmevan.core.launch.listener;

import melmevan.core.launch.service.IServiceConstante.TYPE_MESSAGE;
import melmevan.util.ByteArray;
import melmevan.util.EnumUtil;
import melmevan.util.StringUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Messages du service en attente pour un client de bureau, jusqu'à sa prochaine demande. Au-delà
 * de MAX messages, les plus anciens sont perdus.
 */
public class NotificationQueue {

	public static final int MAX = 100;

	private final LinkedList<NotificationMess> queue = new LinkedList<NotificationMess>();

	public synchronized void add(NotificationMess mess) {
		if (queue.size() >= MAX)
			queue.removeFirst();
		queue.add(mess);
	}

	/** @return les messages en attente, dans leur ordre d'arrivée ; la file est vidée */
	public synchronized List<NotificationMess> takeAll() {
		List<NotificationMess> l = new ArrayList<NotificationMess>(queue);
		queue.clear();
		return l;
	}

	/**
	 * Un message : sa nature, son texte et, pour une boîte, son titre. Il passe sur le canal de
	 * service dans un segment &lt;nature&gt;|&lt;titre&gt;|&lt;texte&gt;.
	 */
	public static class NotificationMess {
		private final TYPE_MESSAGE type;
		private final String message;
		private final String title;

		public NotificationMess(TYPE_MESSAGE type, String message) {
			this(type, message, "");
		}

		public NotificationMess(TYPE_MESSAGE type, String message, String title) {
			this.type = type;
			this.message = StringUtils.notNull(message);
			this.title = StringUtils.notNull(title);
		}

		public TYPE_MESSAGE getType() {
			return type;
		}

		public String getMessage() {
			return message;
		}

		public String getTitle() {
			return title;
		}

		public ByteArray toSegment() {
			// The text goes last: it may hold "|", the title and the type may not.
			return new ByteArray(type.name() + "|" + title.replace('|', '/') + "|" + message);
		}

		/** @return le message du segment, null si le segment n'en est pas un */
		public static NotificationMess fromSegment(ByteArray segment) {
			String[] f = segment.convertToString().split("\\|", 3);
			TYPE_MESSAGE type = EnumUtil.getEnumValue(TYPE_MESSAGE.class, f[0]);
			if (type == null || f.length < 3)
				return null;
			return new NotificationMess(type, f[2], f[1]);
		}
	}
}
