package melmevan.ui.listener;

import melmevan.listener.element.PatternElement;
import melmevan.widget.label.IWidget;

import java.util.regex.Pattern;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Saisie masquée (SWT.Verify) : le texte garde la forme des motifs, un '#' par caractère attendu
 * et une espace entre motifs (PATTERN_DATE donne "## ## ####"). Les caractères tapés ou collés
 * remplissent les '#' à partir du curseur, un caractère refusé par son motif annule la saisie,
 * l'effacement remet des '#'. Sans masque obligatoire, un texte sans aucun caractère saisi est
 * vide.
 */
public class PatternListener implements Listener {

	private final Text text;
	private final boolean masque;
	private final String mask;
	private final Pattern[] formats;
	private boolean ignore = false;

	public PatternListener(IWidget<Text> owner, boolean masque, PatternElement... patterns) {
		this(owner.getWidget(), masque, patterns);
	}

	public PatternListener(Text text, PatternElement... patterns) {
		this(text, true, patterns);
	}

	private PatternListener(Text text, boolean masque, PatternElement... patterns) {
		this.text = text;
		this.masque = masque;
		StringBuilder sb = new StringBuilder();
		int n = 0;
		for (PatternElement p : patterns)
			n += p.getSize() + 1;
		formats = new Pattern[Math.max(n - 1, 0)];
		for (PatternElement p : patterns) {
			if (sb.length() != 0)
				sb.append(' ');
			Pattern f = Pattern.compile(p.getFormat());
			for (int i = 0; i < p.getSize(); i++) {
				formats[sb.length()] = f;
				sb.append('#');
			}
		}
		mask = sb.toString();
		if (masque)
			text.setText(mask);
	}

	public String getMask() {
		return mask;
	}

	@Override
	public void handleEvent(Event e) {
		if (ignore)
			return;
		String cur = text.getText();
		boolean tout = e.start == 0 && e.end == cur.length();
		char[] c = (cur.length() == mask.length() && !tout ? cur : mask).toCharArray();
		int pos = e.start;
		if (e.text.isEmpty()) {
			for (int i = e.start; i < e.end && i < c.length; i++)
				if (formats[i] != null)
					c[i] = '#';
		} else {
			for (char ch : e.text.toCharArray()) {
				if (ch == ' ')
					continue;
				while (pos < c.length && formats[pos] == null)
					pos++;
				if (pos >= c.length)
					break;
				if (ch != '#' && !formats[pos].matcher(String.valueOf(ch)).matches()) {
					e.doit = false;
					return;
				}
				c[pos++] = ch;
			}
			while (pos < c.length && formats[pos] == null)
				pos++;
		}
		String res = new String(c);
		if (!masque && res.equals(mask))
			res = "";
		e.doit = false;
		ignore = true;
		try {
			text.setText(res);
			text.setSelection(Math.min(pos, res.length()));
		} finally {
			ignore = false;
		}
	}
}
