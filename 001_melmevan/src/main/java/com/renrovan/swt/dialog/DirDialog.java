package com.renrovan.swt.dialog;

import com.mirilio.tgs.swt.widget.IFileSelection;

import java.io.File;

import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Choix d'un dossier par la boite de dialogue du système.
 */
public class DirDialog implements IFileSelection {
	final Shell parent;

	public DirDialog(Shell parent) {
		this.parent = parent;
	}

	/**
	 * @return le dossier choisi, new File("") quand rien n'est choisi
	 */
	@Override
	public File openDialog() {
		String s = new DirectoryDialog(parent).open();
		return new File(s == null ? "" : s);
	}
}
