package melmevan.widget.label;

import melmevan.listener.Etat;
import melmevan.listener.IValidationListener;
import melmevan.table.ILigne;
import melmevan.ui.listener.TooltipsListener;
import melmevan.util.uid.IUid;
import melmevan.widget.ShellNotification;
import melmevan.widget.data.Data;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Table de choix : une colonne par titre (précédées d'une colonne pour la case en mode SWT.CHECK),
 * une info-bulle par ligne, une ILigne attachée aux lignes ajoutées par addLigneItem. Chaque
 * sélection prévient la fenêtre (ShellNotification).
 */
public class TableWidget extends Table implements IWidget<TableWidget> {

	/**
	 * Remplit le menu contextuel de la table.
	 */
	public interface IMenuOpenT {
		void menuOpen(Menu menu, TableWidget table);
	}

	private static final String LIGNE = "melmevan.ligne";
	private static final String NON_MODIFIABLE = "melmevan.nonmodifiable";

	private final String name;
	private final List<IValidationListener> validations = new ArrayList<>();

	public TableWidget(Composite parent, int style, String[] titres, String name) {
		super(parent, style);
		this.name = name;
		if (getUseCheck())
			new TableColumn(this, SWT.NONE).setWidth(24);
		for (String titre : titres)
			new TableColumn(this, SWT.NONE).setText(titre);
		TooltipsListener.create(this, null);
		addListener(SWT.Selection, e -> {
			if (e.detail == SWT.CHECK && e.item != null && e.item.getData(NON_MODIFIABLE) != null) {
				TableItem item = (TableItem) e.item;
				item.setChecked(!item.getChecked());
			}
			if (getShell() instanceof ShellNotification && ((ShellNotification<?>) getShell()).getDescription() != null)
				((ShellNotification<?>) getShell()).getDescription().notifyUpdate(this);
		});
	}

	@Override
	protected void checkSubclass() {
	}

	public final String getName() {
		return name;
	}

	public boolean getUseCheck() {
		return (getStyle() & SWT.CHECK) != 0;
	}

	public TableItem addItem(String[] cells, String tooltip) {
		return addItem(cells, tooltip, false);
	}

	/**
	 * En mode SWT.CHECK, la case d'une ligne non modifiable ne change pas au clic.
	 */
	public TableItem addItem(String[] cells, String tooltip, boolean nonModifiable) {
		TableItem item = new TableItem(this, SWT.NONE);
		int c = getUseCheck() ? 1 : 0;
		for (int i = 0; i < cells.length; i++)
			item.setText(i + c, cells[i] == null ? "" : cells[i]);
		Data.setData(item, Data.TOOLTIPS, tooltip);
		if (nonModifiable)
			item.setData(NON_MODIFIABLE, Boolean.TRUE);
		return item;
	}

	/**
	 * Ligne portant son ILigne (rendue par getListSelection) ; son info-bulle seulement si
	 * distinctToolTip.
	 */
	public TableItem addLigneItem(ILigne<?> ligne, String[] cells, String tooltip, boolean distinctToolTip) {
		TableItem item = addItem(cells, distinctToolTip ? tooltip : null, false);
		item.setData(LIGNE, ligne);
		return item;
	}

	public int getCount() {
		return getItemCount();
	}

	/**
	 * Les ILigne des lignes cochées, dans l'ordre de la table.
	 */
	public Iterable<ILigne<?>> getListSelection() {
		List<ILigne<?>> l = new ArrayList<>();
		for (TableItem item : getItems())
			if (item.getChecked() && item.getData(LIGNE) != null)
				l.add((ILigne<?>) item.getData(LIGNE));
		return l;
	}

	public void addValidationListener(IValidationListener l) {
		validations.add(l);
	}

	@Override
	public TableWidget getWidget() {
		return this;
	}

	@Override
	public IUid getUid() {
		return null;
	}

	@Override
	public boolean isEnabledWidget() {
		return getEnabled();
	}

	@Override
	public Etat isValid() {
		Etat etat = Etat.VALID;
		for (IValidationListener l : validations)
			etat = etat.pire(l.validation());
		return etat;
	}
}
