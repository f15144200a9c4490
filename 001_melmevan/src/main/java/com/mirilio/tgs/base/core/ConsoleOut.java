package com.mirilio.tgs.base.core;

/**
 * Traces de la couche SWT sur la console ; le niveau 0 sur la sortie standard, les autres sur la
 * sortie d'erreur.
 */
public class ConsoleOut {

	public static void printSWT(String message, int level) {
		if (level == 0)
			System.out.println("SWT: " + message);
		else
			System.err.println("SWT[" + level + "]: " + message);
	}
}
