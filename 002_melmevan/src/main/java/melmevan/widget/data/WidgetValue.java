/*
 * Adapts SWT controls (Text, Combo, CCombo, check Button, DateTime) to the IValue contract, so
 * document code can read and write a widget's value as a raw string or through a named formatter
 * id. The base constructor registers the formatters declared by the label's pattern elements,
 * installs a default activation listener and makes Enter move focus to the next control. Each
 * nested subclass overrides the raw getCurrentValue/setCurrentValue for its widget. The id-based
 * accessors go through the formatter map filled by registerFormater. The static create overloads
 * and createControl pick the subclass that matches the control's type.
 */
package melmevan.widget.data;

import melmevan.document.IDocument;
import melmevan.exception.ExceptionMelmevan;
import melmevan.listener.Etat;
import melmevan.listener.IActivationListener;
import melmevan.listener.element.AbstractValue;
import melmevan.listener.element.IValue;
import melmevan.listener.element.PatternElement;
import melmevan.service.IListManager;
import melmevan.service.ServiceManager;
import melmevan.table.ILigne;
import melmevan.table.Table;
import melmevan.ui.dialog.DialogUtil;
import melmevan.util.StringUtils;
import melmevan.util.formater.Formater;
import melmevan.util.formater.FormaterDateUI;
import melmevan.util.uid.AbstractLabel;
import melmevan.util.uid.ColumnDescription;
import melmevan.util.uid.IUid;
import melmevan.widget.label.ActivationDefault;
import melmevan.widget.label.IWidget;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Text;

/**
 * 
 * WidgetValue : partie de {@link IValue} associé à n'importe quel widget.
 * 
 * @param <T> type du widget
 */
@SuppressWarnings("unchecked")
public abstract class WidgetValue<T extends Control> extends AbstractValue
		implements IWidgetValue<T> {

	/**
	 * Formatter ids that CheckValue answers itself, without looking in the formatter map.
	 */
	public static final String LABEL2 = "label";
	public static final String _01 = "01";

	/**
	 * The wrapped control; most accessors check isDisposed first, because the value object can
	 * outlive the widget.
	 */
	protected final T t;
	/**
	 * Set only when the uid is an AbstractLabel; when it is null, conversion returns its input
	 * unchanged.
	 */
	protected final AbstractLabel<?> label;

	/**
	 * Permet d'activer le widget ou le semi-activer
	 */

	protected IActivationListener activation = null;

	/**
	 * Looked up once from the ServiceManager and used only by conversion to reach static tables.
	 */
	private IListManager list;

	public WidgetValue(T widget, IUid uid, IDocument docin) {
		super(uid, docin);
		t = widget;
		label = uid instanceof AbstractLabel ? (AbstractLabel<?>) uid : null;
		list = ServiceManager.getInstance().get(IListManager.class);

		// Replaced later through setActivation; isActivation and activation() consult it.
		activation = new ActivationDefault(docin, uid);

		if (uid instanceof AbstractLabel) {
			// Each pattern element's formatter is stored under its key, so getCurrentValue(id) and
			// setCurrentValue(id, o) can resolve it later.
			for (Map.Entry<String, Formater> e : PatternElement.getFormater(this, ((AbstractLabel<?>) uid).getPatternElements()).entrySet()) {
				registerFormater(e.getKey(), e.getValue());
			}
		}

		// la touche Entrée passe au champ suivant
		t.addTraverseListener(new TraverseListener() {
			@Override
			public void keyTraversed(TraverseEvent e) {
				// Enter is turned into a tab-next traversal; clearing doit stops SWT from also
				// running its own handling of the key.
				if (e.character == '\r') {
					t.traverse(SWT.TRAVERSE_TAB_NEXT);
					e.doit = false;
				}
			}
		});
	}

	@Override
	public T getWidget() {
		return t;
	}

	@Override
	public Point getLocation() {
		if (t.isDisposed())
			return null;
		return t.getLocation();
	}

	@Override
	public AbstractLabel<?> getWidgetArgument() {
		if (getUid() instanceof AbstractLabel)
			return (AbstractLabel<?>) getUid();
		return null;
	}

	/**
	 * Translates s from column fin to column fout of the label's static table, using the cached
	 * table or else loading it. It returns s unchanged when there is no label, loading throws, or
	 * no row matches. Example: a row with Libelle "Paris" and CODE "75" gives conversion("Paris",
	 * "Libelle", "CODE") = "75".
	 */
	public String conversion(String s, String fin, String fout) {
		if (label != null) {
			Table<?> table = list.getStatic(label.getStaticTable());
			if (table == null) {
				try {
					table = list.getStaticList(label.getStaticTable());
				} catch (ExceptionMelmevan e) {
					return s;
				}
			}
			ILigne<?> l = table.findLigne(fin, s);
			if (l != null)
				return l.getValueString(fout);
		}
		return s;
	}

	/**
	 * Base value is empty and the setter below does nothing; subclasses supply the real widget
	 * access.
	 */
	@Override
	public String getCurrentValue() {
		return "";
	}

	@Override
	public void setCurrentValue(String s) {

	}

	@Override
	public void setDefaultValue() {
		// Goes through setCurrentValue so each subclass applies its own empty-value handling.
		setCurrentValue("");
	}

	@Override
	public boolean forceFocus() {
		return t.forceFocus();
	}

	@Override
	public boolean setFocus() {
		return t.setFocus();
	}

	@Override
	public Etat isValid() {
		// The superclass computes etat. Read-only columns keep their colour; otherwise the text
		// turns black for VALID, orange for other non-false states and red when false.
		super.isValid();
		if ((iud instanceof ColumnDescription)
				&& ((ColumnDescription) iud).getType() == ColumnDescription.TypeColumn.ReadOnly)
			return etat;
		if (!etat.isFaux()) {
			if (etat == Etat.VALID)
				t.setForeground(DialogUtil.getColor(DialogUtil.NOIR));
			else
				t.setForeground(DialogUtil.getColor(DialogUtil.ORANGE));
		} else
			t.setForeground(DialogUtil.getColor(DialogUtil.ROUGE));
		return etat;
	}

	@Override
	public boolean isEnabledWidget() {
		if (t.isDisposed())
			return false;
		return t.getEnabled();
	}

	@Override
	public boolean isWidget() {
		return true;
	}

	@Override
	public boolean getVisible() {
		if (t.isDisposed())
			return false;

		return t.getVisible();
	}

	@Override
	public boolean isProtected() {
		return false;
	}

	@Override
	public Object getCurrentValue(String id) {
		// A null or empty id returns the raw string; a registered id converts the raw string
		// through its formatter; an unknown id yields "".
		if (id == null || id.length() == 0)
			return getCurrentValue();
		Formater f = map.get(id);
		if (f != null) {
			return f.conversionFromString(getCurrentValue());
		}
		return "";
	}

	@Override
	public void setCurrentValue(String id, Object object) {
		// Only a null id with a String value bypasses the formatters; a non-String value, or an id
		// without a formatter, changes nothing.
		if (id == null && object instanceof String) {
			setCurrentValue((String) object);
			return;
		}
		Formater f = map.get(id);
		if (f != null) {
			setCurrentValue(f.conversionToString(object));
		}
	}

	@Override
	public IActivationListener.ActivationState isActivation() {
		// A live, enabled widget reports ON without asking the listener; OFF is returned only when
		// no listener is set.
		if (!t.isDisposed() && t.isEnabled())
			return IActivationListener.ActivationState.ON;

		if (activation != null)
			return activation.activation();

		return IActivationListener.ActivationState.OFF;
	}

	public final IActivationListener getActivation() {
		return activation;
	}

	public final void setActivation(IActivationListener activation) {
		// A null argument is ignored, so the current listener is kept.
		if (activation == null)
			return;
		this.activation = activation;
	}

	@Override
	public void copie(IValue v) {
		// With no formatter id on the uid the raw string is copied; otherwise the typed value is
		// copied through the same formatter id on both sides. A null from the source leaves this
		// widget untouched.
		String id = getUid().getFormatterID();
		if (StringUtils.isEmpty(id)) {
			String s = v.getCurrentValue();
			if (s != null)
				setCurrentValue(s);
		} else {
			Object s = v.getCurrentValue(id);
			if (s != null)
				setCurrentValue(id, s);
		}
	}

	@Override
	public void activation() {
		if (activation != null) {

			if (t.isDisposed())
				return;

			// Re-evaluates the listener and enables or disables the widget to match.
			t.setEnabled(activation.activation().actif());
		}
	}

	/**
	 * Text field value: null when disposed, and a null value is written as an empty string.
	 */
	public static class TextValue extends WidgetValue<Text> {

		public TextValue(Text t, IUid uid, IDocument docin) {
			super(t, uid, docin);
		}

		@Override
		public String getCurrentValue() {
			if (t.isDisposed())
				return null;

			return t.getText();
		}

		@Override
		public void setCurrentValue(String s) {
			if (t.isDisposed())
				return;

			String tmp = t.getText();
			// Skips setText when the text is already equal, so no redundant Modify notification is
			// sent.
			if (tmp.equals(s))
				return;

			if (s != null)
				t.setText(s);
			else
				t.setText("");
		}
	}

	/**
	 * Combo value read and written through the combo's text.
	 */
	public static class ComboValue extends WidgetValue<Combo> {

		public ComboValue(Combo t, IUid uid, IDocument docin) {
			super(t, uid, docin);
		}

		@Override
		public String getCurrentValue() {
			if (t.isDisposed())
				return null;

			return t.getText();
		}

		@Override
		public void setCurrentValue(String s) {
			if (t.isDisposed())
				return;

			t.setText(s);
		}
	}

	/**
	 * Combo that displays the Libelle column. Its id-based accessors translate through the static
	 * table with conversion instead of using formatters.
	 */
	public static class CComboValue extends WidgetValue<CCombo> {

		public CComboValue(CCombo t, IUid uid, IDocument docin) {
			super(t, uid, docin);
		}

		@Override
		public String getCurrentValue() {
			if (t.isDisposed())
				return null;

			return t.getText();
		}

		@Override
		public void setCurrentValue(String s) {
			if (t.isDisposed())
				return;

			t.setText(s);
		}

		@Override
		public Object getCurrentValue(String id) {
			String s = getCurrentValue();
			// Finds the row whose Libelle equals the displayed text and returns its column id, or
			// the text itself when nothing matches.
			return conversion(s, "Libelle", id);
		}

		@Override
		public void setCurrentValue(String id, Object s) {
			String text = "";
			// A null value clears the combo; otherwise the value in column id is mapped to its
			// Libelle for display.
			if (s != null)
				text = conversion(s.toString(), id, "Libelle");
			setCurrentValue(text);
		}
	}

	/**
	 * Gère les formaters suivants : 01 ; label.
	 */
	public static class CheckValue extends WidgetValue<Button> {

		public CheckValue(Button t, IUid uid, IDocument docin) {
			super(t, uid, docin);
		}

		@Override
		public Object getCurrentValue(String id) {

			// "01" yields "1" or "0" from the selection, and "0" once disposed.
			if (_01.equals(id)) {
				if (t.isDisposed())
					return "0";

				return t.getSelection() ? "1" : "0";
			}

			if (LABEL2.equals(id)) {
				if (!t.isDisposed())
					return t.getText();

				return "";
			}

			// Any other id, including null, returns the raw "true"/"false" string.
			return getCurrentValue();
		}

		@Override
		public String getCurrentValue() {
			if (t.isDisposed())
				return "false";

			return Boolean.toString(t.getSelection());
		}

		@Override
		public void setCurrentValue(String s) {
			if (t.isDisposed())
				return;

			// The selection comes from StringUtils.parseBoolean applied to the raw string.
			t.setSelection(StringUtils.parseBoolean(s));

		}

		@Override
		public void setCurrentValue(String id, Object s) {

			// "label" sets the button caption; null becomes "" and non-strings use toString.
			if (LABEL2.equals(id)) {
				if (!t.isDisposed())
					t.setText((s instanceof String) ? (String) s : s != null ? s.toString()
							: "");
				return;
			}

			// Other ids use the formatter-based path of the base class.
			super.setCurrentValue(id, s);
		}
	}

	public static class DateTimeValue extends WidgetValue<DateTime> {

		public DateTimeValue(DateTime t, IUid uid, IDocument docin) {
			super(t, uid, docin);
			// Adds a "DATE" formatter on top of those from the pattern elements.
			registerFormater("DATE", new FormaterDateUI());
		}

		@Override
		public String getCurrentValue() {
			return DialogUtil.getDate(t);
		}

		@Override
		public void setCurrentValue(String s) {
			try {
				if (s == null)
					return;
				// Null or shorter-than-eight-character strings are ignored; any exception from
				// setDateYMD is printed and the widget keeps its previous date.
				if (s.length() < 8)
					return;
				DialogUtil.setDateYMD(t, s);
			} catch (Exception e) {
				System.err.println(e);
			}
		}

		@Override
		public void setDefaultValue() {
			if (t.isDisposed())
				return;

			DialogUtil.setDefaultDate(t);
		}
	}

	/**
	 * These overloads are chosen at compile time from the static control type.
	 */
	public static DateTimeValue create(DateTime text, IUid uid, IDocument docin) {
		return new DateTimeValue(text, uid, docin);
	}

	public static CComboValue create(CCombo t, IUid uid, IDocument docin) {
		return new CComboValue(t, uid, docin);
	}

	public static ComboValue create(Combo t, IUid uid, IDocument docin) {
		return new ComboValue(t, uid, docin);
	}

	public static CheckValue create(Button t, IUid uid, IDocument docin) {
		return new CheckValue(t, uid, docin);
	}

	public static TextValue create(Text text, IUid uid, IDocument docin) {
		return new TextValue(text, uid, docin);
	}

	/**
	 * Dispatches on the runtime type of the control; any other control type gives null.
	 */
	public static WidgetValue<?> createControl(Control text, IUid uid,
			IDocument docin) {
		if (text instanceof Text)
			return create((Text) text, uid, docin);
		if (text instanceof Button)
			return create((Button) text, uid, docin);
		if (text instanceof CCombo)
			return create((CCombo) text, uid, docin);
		if (text instanceof Combo)
			return create((Combo) text, uid, docin);
		if (text instanceof DateTime)
			return create((DateTime) text, uid, docin);

		return null;
	}

	public static WidgetValue<?> createControl(IWidget<?> widget, IDocument docin) {
		// Same dispatch, taking both the control and the uid from the IWidget.
		Control text = widget.getWidget();
		IUid uid = widget.getUid();
		if (text instanceof Text)
			return create((Text) text, uid, docin);
		if (text instanceof Button)
			return create((Button) text, uid, docin);
		if (text instanceof CCombo)
			return create((CCombo) text, uid, docin);
		if (text instanceof Combo)
			return create((Combo) text, uid, docin);
		if (text instanceof DateTime)
			return create((DateTime) text, uid, docin);

		return null;
	}
}
