package com.mirilio.tgs.swt.widget;

import java.io.File;

/**
 * Choix d'un fichier ou d'un dossier.
 */
public interface IFileSelection {

	/**
	 * @return le choix, un fichier de nom vide quand rien n'est choisi (jamais null)
	 */
	File openDialog();
}
