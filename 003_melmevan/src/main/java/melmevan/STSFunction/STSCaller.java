package melmevan.STSFunction;

import melmevan.exception.ExceptionMelmevan;
import melmevan.util.DumpFncParam;

import java.util.List;

/**
 * Appel d'une fonction de la bibliothèque STS, le pendant de SSVCaller. getExceptionMelmevan
 * donne l'avertissement laissé par le dernier appel, s'il y en a un.
 */
public interface STSCaller {

	/**
	 * @param fncParams [0] la fonction STS, puis ses arguments
	 * @param dumpFncParam les paramètres écrits dans le dump de l'appel, null : pas de dump
	 * @return le code rendu par la bibliothèque
	 */
	public abstract int STS_Call(String[] fncParams, List<DumpFncParam> dumpFncParam) throws ExceptionMelmevan;

	public abstract ExceptionMelmevan getExceptionMelmevan();
}
