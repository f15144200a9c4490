/*
 * Lets a test answer the modal windows it opens while its own thread is blocked in their open().
 * apres queues a timer on the default Display that polls for a visible shell with the given title
 * and then runs the action on it. On failure the first error is kept in erreur and every shell is
 * disposed, so the blocked open() returns and verifier can rethrow. The other helpers find
 * widgets, fire selections, pump events for half a second, and take a screenshot when -Dshots is
 * set.
 */
package com.mirilio.tgs.swt;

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
import org.eclipse.swt.widgets.Widget;

/**
 * Pilote les fenêtres des tests : une action attend l'ouverture de la fenêtre de ce titre pendant
 * que le test est bloqué dans son open(). Une erreur ferme les fenêtres et est rendue par
 * verifier(). Avec -Dshots=dossier,
 * capture(nom) enregistre l'écran.
 */
public final class Ui {
	/**
	 * First failure from any apres action since the last verifier; later ones are dropped, so call
	 * verifier after each blocking step.
	 */
	private static Throwable erreur;

	private Ui() {
	}

	public static void apres(String titre, Consumer<Shell> action) {
		Display d = Display.getDefault();
		// The deadline counts from scheduling: a first check at 200 ms, then one every 100 ms
		// until 15 s have passed.
		long fin = System.currentTimeMillis() + 15000;
		d.timerExec(200, new Runnable() {
			@Override
			public void run() {
				Shell s = shell(titre);
				// Past the deadline s stays null and falls through to the AssertionError below.
				if (s == null && System.currentTimeMillis() < fin) {
					d.timerExec(100, this);
					return;
				}
				try {
					if (s == null)
						throw new AssertionError("fenêtre absente : " + titre);
					action.accept(s);
				} catch (Throwable t) {
					if (erreur == null)
						erreur = t;
					// Every shell is disposed, not just the one found, so any nested modal loop
					// ends and the test thread gets back to verifier.
					for (Shell x : d.getShells())
						x.dispose();
				}
			}
		});
	}

	/**
	 * Disposed and hidden shells are skipped; returns the first match in getShells order, or null.
	 */
	public static Shell shell(String titre) {
		for (Shell s : Display.getDefault().getShells())
			if (!s.isDisposed() && s.isVisible() && titre.equals(s.getText()))
				return s;
		return null;
	}

	public static void verifier() throws Throwable {
		// The error is cleared before it is thrown, so the next test starts with none pending.
		Throwable t = erreur;
		erreur = null;
		if (t != null)
			throw t;
	}

	/**
	 * Depth-first search with each parent before its children; a Composite of the requested type
	 * is both added and searched.
	 */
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
		throw new AssertionError("bouton absent : " + texte);
	}

	public static void presser(Widget w) {
		// Listeners run directly with an empty Event; no OS event is made, so the widget's own
		// state is not changed by this call.
		w.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Laisse la fenêtre se dessiner (une demi-seconde d'événements).
	 */
	public static void attendre() {
		Display d = Display.getDefault();
		for (long fin = System.currentTimeMillis() + 500; System.currentTimeMillis() < fin;)
			if (!d.readAndDispatch())
				Thread.yield();
	}

	public static void capture(String nom) {
		String dir = System.getProperty("shots");
		if (dir == null)
			return;
		attendre();
		try {
			// waitFor keeps the test from moving on before the file is written; a failure to start
			// the command becomes an IllegalStateException.
			new ProcessBuilder("import", "-window", "root", dir + "/" + nom + ".png").start().waitFor();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
