/*
 * A field with a read-only drop-down. Its entries come from the WidgetArgument values or, when it
 * has none but names a static table, from that table's Libelle/CodeOfficiel rows read through the
 * IListManager service. The value is the code of the chosen entry.
 */
package melmevan.widget.label;

import melmevan.exception.ExceptionMelmevan;
import melmevan.service.IListManager;
import melmevan.service.ServiceManager;
import melmevan.table.ILigne;
import melmevan.table.Table;
import melmevan.util.uid.WidgetArgument;
import melmevan.util.uid.WidgetArgumentValue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * Libellé et liste déroulante des valeurs du WidgetArgument, ou sinon des lignes
 * (Libelle, CodeOfficiel) de sa table statique. La valeur est le code du choix, "" sans choix.
 */
public class ComboLabel extends WidgetLabel<Combo> {

	private WidgetArgumentValue[] wavs;

	public ComboLabel(Composite parent, WidgetArgument wa) {
		super(parent, wa);
	}

	@Override
	protected Combo createWidget(WidgetLabel<Combo> widgetLabel) {
		Combo combo = new Combo(this, SWT.DROP_DOWN | SWT.READ_ONLY);
		// wavs is kept because combo item i and wavs[i] are filled in the same order. That shared
		// index is how a selection maps back to a code.
		wavs = widgetArgument.getWidgetArgumentValue();
		if (wavs == null && widgetArgument.getStaticTable() != null)
			wavs = lireTable(widgetArgument.getStaticTable());
		if (wavs != null)
			for (WidgetArgumentValue wav : wavs)
				combo.add(wav.getLabel());
		return combo;
	}

	private static WidgetArgumentValue[] lireTable(String nom) {
		List<WidgetArgumentValue> l = new ArrayList<>();
		try {
			Table<?> table = ServiceManager.getInstance().get(IListManager.class).getStaticList(nom);
			if (table != null)
				for (ILigne<?> ligne : table.getLignes())
					l.add(new WidgetArgumentValue(ligne.getValueString("Libelle"), ligne.getValueString("CodeOfficiel")));
		} catch (ExceptionMelmevan e) {
			ExceptionMelmevan.TODO(e);
		}
		return l.toArray(new WidgetArgumentValue[l.size()]);
	}

	@Override
	public String getCurrentValue() {
		int i = widget.getSelectionIndex();
		// -1 means no selection. Any other index is valid for wavs because the items were added
		// from it.
		return i < 0 || wavs == null ? "" : wavs[i].getValue();
	}

	/**
	 * Choisit l'entrée dont la valeur ou le libellé égale s ; aucune sinon.
	 */
	@Override
	public void setCurrentValue(String s) {
		// Without values the index stays -1, so the selection is cleared.
		int i = wavs == null ? -1 : WidgetArgumentValue.index(s, wavs);
		if (i < 0)
			widget.deselectAll();
		else
			widget.select(i);
	}
}
