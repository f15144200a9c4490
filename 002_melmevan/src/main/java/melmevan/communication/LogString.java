package melmevan.communication;

import melmevan.util.ByteArray;

/**
 * Ligne de commande : des champs joints par <code>|</code>, avec une copie pour les logs dans
 * laquelle les champs masqués (code PIN) sont cachés.
 */
public class LogString {
	private static final String SEPARATOR = "|";
	private static final String MASK = "****";

	private final ByteArray command;
	private final ByteArray loggin;
	private boolean first;

	public LogString() {
		this(true);
	}

	/**
	 * @param log la copie de log est tenue ; sinon la ligne est journalisée telle quelle, champs
	 *            masqués compris
	 */
	public LogString(boolean log) {
		command = new ByteArray();
		loggin = log ? new ByteArray() : command;
		first = true;
	}

	/** Ligne déjà composée, sans champ masqué. */
	public LogString(String line) {
		this(new ByteArray(line == null ? "" : line));
	}

	public LogString(ByteArray line) {
		this(true);
		command.append(line);
		loggin.append(line);
		first = false;
	}

	private void separator() {
		if (!first) {
			command.append(SEPARATOR);
			if (loggin != command)
				loggin.append(SEPARATOR);
		}
		first = false;
	}

	public LogString append(String s) {
		return append(new ByteArray(s == null ? "" : s));
	}

	public LogString append(int i) {
		return append(String.valueOf(i));
	}

	public LogString append(ByteArray b) {
		separator();
		command.append(b);
		if (loggin != command)
			loggin.append(b);
		return this;
	}

	/** Ajoute un champ envoyé tel quel mais masqué dans les logs. */
	public LogString maskAppend(String s) {
		separator();
		command.append(s == null ? "" : s);
		if (loggin != command)
			loggin.append(MASK);
		return this;
	}

	/** Ce qui est envoyé. */
	public ByteArray getCommandByteArray() {
		return command.getByteArray();
	}

	/** Ce qui est écrit dans les logs. */
	public ByteArray getLogginByteArray() {
		return loggin.getByteArray();
	}

	@Override
	public String toString() {
		return loggin.convertToString();
	}
}
