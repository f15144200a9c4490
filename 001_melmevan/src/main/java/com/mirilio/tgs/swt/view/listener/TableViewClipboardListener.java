/*
 * Keyboard listener for a table view that routes Ctrl+A and Ctrl+C. Selection comes from the
 * ITableClipboard, and the copied text is built by the IExportTableView.
 */
package com.mirilio.tgs.swt.view.listener;

import com.mirilio.tgs.swt.view.IExportTableView;
import com.mirilio.tgs.swt.view.ITableClipboard;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Display;

/**
 * Ctrl+A sélectionne toutes les lignes ; Ctrl+C copie les lignes sélectionnées (toutes quand
 * aucune ne l'est) dans le presse-papiers, au texte de l'export.
 */
public class TableViewClipboardListener extends KeyAdapter {
	final ITableClipboard clipboard;
	final IExportTableView export;

	public TableViewClipboardListener(ITableClipboard clipboard, IExportTableView export) {
		this.clipboard = clipboard;
		this.export = export;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// MOD1 is Ctrl, or Command on macOS; keys without it are ignored.
		if ((e.stateMask & SWT.MOD1) == 0)
			return;
		// SWT reports letter keys as lowercase characters, so Shift+A still matches.
		if (e.keyCode == 'a') {
			clipboard.callbackSelectAll();
		} else if (e.keyCode == 'c') {
			List<Object> lst = clipboard.getSelectedElements();
			if (lst.isEmpty())
				lst = export.getAllElements();
			StringBuilder sb = new StringBuilder();
			export.exportAsString(lst, sb);
			// A clipboard is opened and disposed for each copy; the text is offered only as plain
			// text.
			Clipboard cb = new Clipboard(Display.getCurrent());
			cb.setContents(new Object[] { sb.toString() }, new Transfer[] { TextTransfer.getInstance() });
			cb.dispose();
		}
	}
}
