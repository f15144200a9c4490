package melmevan.widget;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

/**
 * Pilote les fenêtres SWT des tests : une action est lancée sur la fenêtre ouverte pendant que le
 * test attend dans open().
 */
public final class Robot {

	private Robot() {
	}

	public static Display display() {
		return Display.getDefault();
	}

	/**
	 * La dernière fenêtre visible qui contient un contrôle de ce type (Control : n'importe laquelle).
	 */
	public static Shell fenetre(Class<? extends Control> contenu) {
		Shell s = null;
		for (Shell x : display().getShells())
			if (!x.isDisposed() && x.isVisible() && !trouver(x, contenu).isEmpty())
				s = x;
		return s;
	}

	/**
	 * Une fois la fenêtre ouverte, action sur elle ; l'erreur éventuelle est rendue par verifier().
	 * Une nouvelle action annule la précédente qui n'a pas trouvé de fenêtre.
	 */
	public static void apres(Consumer<Shell> action) {
		erreur = null;
		int n = ++numero;
		display().timerExec(300, new Runnable() {
			@Override
			public void run() {
				if (n != numero)
					return;
				Shell s = fenetre(Control.class);
				if (s == null) {
					display().timerExec(100, this);
					return;
				}
				try {
					action.accept(s);
				} catch (Throwable t) {
					erreur = t;
					s.dispose();
				}
			}
		});
	}

	private static Throwable erreur;
	private static int numero;

	public static void verifier() throws Throwable {
		if (erreur != null)
			throw erreur;
	}

	public static void presserApres(String texte) {
		apres(s -> presser(bouton(s, texte)));
	}

	public static <T> List<T> trouver(Composite c, Class<T> type) {
		List<T> l = new ArrayList<>();
		for (Control x : c.getChildren()) {
			if (type.isInstance(x))
				l.add(type.cast(x));
			if (x instanceof Composite)
				l.addAll(trouver((Composite) x, type));
		}
		return l;
	}

	public static Button bouton(Composite c, String texte) {
		for (Button b : trouver(c, Button.class))
			if (texte.equals(b.getText()))
				return b;
		return null;
	}

	public static void presser(Button b) {
		b.notifyListeners(SWT.Selection, new Event());
	}
}
