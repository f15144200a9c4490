package melmevan.client.ui;

import melmevan.SSVFunction.CSVDefinitionBloc;
import melmevan.exception.ExceptionMelmevan;
import melmevan.structure.DefinitionBlocExt;
import melmevan.util.ByteArray;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Onglet d'un bloc de réponse : une ligne par champ, nommé par la définition du groupe
 * (config/groupe&lt;n&gt;.csv...).
 */
public class GroupView extends Composite {
	private final Table table;

	public GroupView(Composite parent, int style) {
		super(parent, style);
		setLayout(new FormLayout());
		table = new Table(this, SWT.BORDER | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		for (String titre : new String[] { "N\u00b0", "Champ", "Valeur" })
			new TableColumn(table, SWT.NONE).setText(titre);
		FormData fd = new FormData();
		fd.top = new FormAttachment(0);
		fd.bottom = new FormAttachment(100);
		fd.left = new FormAttachment(0);
		fd.right = new FormAttachment(100);
		table.setLayoutData(fd);
		TraceView.fill(this);
	}

	/**
	 * @param blockId numéro du groupe, 0 quand il est inconnu (champs sans nom)
	 * @param fields le nom du bloc, puis ses valeurs
	 */
	public void setText(int blockId, ByteArray[] fields) {
		List<DefinitionBlocExt> def = null;
		if (blockId > 0)
			try {
				def = CSVDefinitionBloc.getInstance().lireCSV(blockId);
			} catch (ExceptionMelmevan e) {
				ExceptionMelmevan.ignore(e, "GroupView");
			}
		table.removeAll();
		for (int i = 1; i < fields.length; i++)
			new TableItem(table, SWT.NONE).setText(new String[] { Integer.toString(i),
					def != null && i <= def.size() ? def.get(i - 1).getId() : "", fields[i].convertToString() });
		for (TableColumn c : table.getColumns())
			c.pack();
	}
}
