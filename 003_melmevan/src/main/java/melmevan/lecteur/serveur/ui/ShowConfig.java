/*
 * Shows the sections and key/value pairs of an INI file in a two-column tree inside a resizable
 * dialog shell, closed with an OK button. setIni must be called before open, since open builds the
 * widgets and fills the tree in one pass; with no ini the tree stays empty. The image set through
 * setImage is applied after the shell opens.
 */
package melmevan.lecteur.serveur.ui;

import melmevan.filemanager.ini.IniFile;
import melmevan.filemanager.ini.SectionIniFile;
import melmevan.ui.dialog.DialogUtil;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

@Deprecated
public class ShowConfig<T>  extends Dialog {
	public static final String CONFIGURATION = "Affichage de la Configuration ";

	protected IniFile<T> ini = null;

	protected Object result;
	protected Shell shell;
	protected Tree tree = null;
	public ShowConfig(Shell parent, int style) {
		super(parent, style);
		setText(CONFIGURATION);
		
	}
	private Image image;

	
	/**
	 * @param image the image to set
	 */
	public final void setImage(Image image) {
		this.image = image;
	}
	/**
	 * Open the dialog.
	 */
	public Object open() {
		createContents();
		show();
        shell.open();
        shell.setImage(image);
        shell.layout();
        // result is returned as is; it is not assigned anywhere in this class.
        return result;
	}

	public static final String VALUE = "Value";
	public static final String SECTION_ATTRIBUT = "Section / Attribut";
	
    private final class AdapterOkButton extends SelectionAdapter {
    	@Override
		public void widgetSelected(SelectionEvent e) {
    		shell.close();
    	}
    }

	private void createContents() {
		shell = new Shell(getParent(), SWT.TITLE | SWT.CLOSE| SWT.BORDER 
				| SWT.RESIZE);
		shell.setSize(450, 300);
		shell.setText(getText());
		shell.setLayout(new FormLayout());

		tree = new Tree(shell, SWT.BORDER);
		tree.setLinesVisible(true);
		tree.setHeaderVisible(true);
		tree.setTouchEnabled(true);
		initTreeColumn(tree);
		Button btnNewButton = new Button(shell, SWT.NONE);
		btnNewButton.addSelectionListener(new AdapterOkButton());
		
		FormData fd_tree = new FormData();
		fd_tree.top = new FormAttachment(0, 10);
		fd_tree.right = new FormAttachment(100, -10);
		fd_tree.left = new FormAttachment(0, 10);
		// The tree fills the shell with 10-pixel margins on the top and sides and stops 5 pixels
		// above the button.
		fd_tree.bottom = new FormAttachment(btnNewButton, -5);
		tree.setLayoutData(fd_tree);
		
		FormData fd_btnNewButton = new FormData();
		fd_btnNewButton.right = new FormAttachment(100, -10);
		fd_btnNewButton.bottom = new FormAttachment(100, -5);
		// Left at 100 pixels and right at 10 pixels from the right edge gives a button 90 pixels
		// wide, sitting 5 pixels above the bottom.
		fd_btnNewButton.left = new FormAttachment(100, -100);
		btnNewButton.setLayoutData(fd_btnNewButton);
		btnNewButton.setText("OK");
	}

	private void initTreeColumn(Tree _tree) {
		// Column 0 receives section names and keys, and column 1 the values, as written in show.
		TreeColumn trclmnNewColumn = new TreeColumn(_tree, SWT.CENTER);
		trclmnNewColumn.setWidth(100);
		trclmnNewColumn.setText(SECTION_ATTRIBUT);
		TreeColumn trclmnNewColumn_1 = new TreeColumn(_tree, SWT.CENTER);
		trclmnNewColumn_1.setWidth(200);
		trclmnNewColumn_1.setText(VALUE);
		

	}

	public final void setIni(IniFile<T> ini) {
		this.ini = ini;
	}
	
	public void show() {
		try {
			if (ini == null)
				return;

			for (SectionIniFile<T> sectionIniFile : ini.getSection()) {
				// A section is skipped only when both its name and its table are empty; an unnamed
				// section with entries still gets a row with blank text.
				if ((sectionIniFile.getSectionName().isEmpty()) && 
						(sectionIniFile.getTable().isEmpty()))
					continue;
				TreeItem t = new TreeItem(tree, SWT.NULL);
				t.setText(0, sectionIniFile.getSectionName());
				for (Map.Entry<String, String> v : sectionIniFile.getTable()
						.entrySet()) {
					TreeItem t2 = new TreeItem(t, SWT.NULL);
					t2.setText(0, v.getKey());
					t2.setText(1, v.getValue());
				}
				// Each section row is expanded so its entries are visible at once.
				t.setExpanded(true);
			}
		} catch (Exception e) {
			// Any error while filling the tree is shown in a dialog, and the remaining sections
			// are not added.
			DialogUtil.showException(e);
		}

	}

}
