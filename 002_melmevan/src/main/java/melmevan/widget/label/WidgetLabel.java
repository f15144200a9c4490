/*
 * Base of the labelled input fields: a FormLayout composite holding a Label and a subclass-built
 * control, acting as the field's IValue. The constructor finds the notification target and
 * document, lays out both controls, hooks listeners, and then gathers formaters and validation
 * rules. Subclasses supply createWidget and the plain string get/setCurrentValue. The id-based
 * accessors convert through the formater map. isValid keeps the first failing rule's description,
 * which getCurrentTooltips shows.
 */
package melmevan.widget.label;

import melmevan.document.IDocument;
import melmevan.listener.Etat;
import melmevan.listener.IActivationListener;
import melmevan.listener.IValidationListener;
import melmevan.listener.element.IValue;
import melmevan.listener.element.PatternElement;
import melmevan.ui.callback.IGetDocument;
import melmevan.ui.callback.INotificationUI;
import melmevan.ui.dialog.ResizeUtil;
import melmevan.ui.listener.TooltipsListener;
import melmevan.util.StringUtils;
import melmevan.util.formater.Formater;
import melmevan.util.uid.IUid;
import melmevan.util.uid.WidgetArgument;
import melmevan.widget.ShellNotification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Widget;

/**
 * Champ de saisie décrit par un WidgetArgument : un libellé et un contrôle T, qui est aussi la
 * valeur (IValue) du champ, avec ses formaters et ses règles de validation.
 *
 * @param <T> type du contrôle
 */
public abstract class WidgetLabel<T extends Control> extends Composite implements IWidget<T>, IValue {

	protected final WidgetArgument widgetArgument;
	protected T widget;
	protected Label label;
	/**
	 * May stay null. Then no modify, selection or focus listeners are installed.
	 */
	protected INotificationUI<?> iNotificationParent;
	protected IDocument doc;
	protected IActivationListener activation;
	protected Menu m;
	protected final Map<String, Formater> map = new HashMap<>();
	private final List<IValidationListener> validations = new ArrayList<>();
	private String description = "";

	/**
	 * Le parent qui implémente INotificationUI (sinon la description de la ShellNotification) est
	 * prévenu des changements ; le document vient d'un parent IGetDocument.
	 */
	public WidgetLabel(Composite parent, WidgetArgument wa) {
		super(parent, SWT.NONE);
		widgetArgument = wa;
		setLayout(new FormLayout());
		// A parent that is an INotificationUI wins over the ShellNotification description.
		if (parent instanceof INotificationUI)
			iNotificationParent = (INotificationUI<?>) parent;
		else if (getShell() instanceof ShellNotification)
			iNotificationParent = ((ShellNotification<?>) getShell()).getDescription();
		// Null when the parent is not an IGetDocument. Validation rules then get a null document,
		// and focus events are not forwarded.
		doc = parent instanceof IGetDocument ? ((IGetDocument) parent).getDocument() : null;
		activation = wa.getActivationListener(doc);

		label = createLabel(this);
		label.setText(wa.getLabeltxt());
		// createWidget runs inside this constructor, before the subclass's field initializers. A
		// subclass field it sets, such as ComboLabel.wavs, must therefore have no initializer, or
		// it would be overwritten.
		widget = createWidget(this);
		installTooltip(widget);
		Font font = createFont();
		if (font != null)
			widget.setFont(font);

		FormData fdLabel = new FormData();
		fdLabel.left = new FormAttachment(0, 0);
		fdLabel.top = new FormAttachment(0, 3);
		int width = wa.getWidth();
		if (wa.isResizeUnit())
			width = ResizeUtil.resizeLabelWidthAuto(label, width, wa.getMaxWidth());
		// A non-positive width, after any auto-resize, falls back to the label's preferred width.
		fdLabel.width = width > 0 ? width : label.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
		label.setLayoutData(fdLabel);
		FormData fd = new FormData();
		// A 5-pixel gap follows a non-empty label; an empty label gets no gap.
		fd.left = new FormAttachment(label, wa.getLabeltxt().isEmpty() ? 0 : 5);
		fd.top = new FormAttachment(0, 0);
		// A positive widget width is fixed. Otherwise the control stretches to the right edge.
		if (wa.getWidthWidget() > 0)
			fd.width = wa.getWidthWidget();
		else
			fd.right = new FormAttachment(100, 0);
		widget.setLayoutData(fd);

		if (iNotificationParent != null)
			addListener(iNotificationParent, widget);
		initCompletion();
		map.putAll(wa.getMapStringFormater());
		// Pattern formaters are added second, so they replace any WidgetArgument formater with the
		// same id.
		map.putAll(PatternElement.getFormater(this, wa.getPatternElements()));
		for (IValidationListener l : wa.getIValidationListener())
			addValidationListener(l);
	}

	protected abstract T createWidget(WidgetLabel<T> widgetLabel);

	protected Label createLabel(WidgetLabel<T> widgetLabel) {
		return new Label(this, SWT.NONE);
	}

	protected Font createFont() {
		return null;
	}

	protected void installTooltip(T w) {
		w.setToolTipText("");
		TooltipsListener.create(w, this);
	}

	/**
	 * Complétion de la saisie : aucune par défaut.
	 */
	protected void initCompletion() {
	}

	/**
	 * Chaque modification ou sélection du contrôle prévient le parent.
	 */
	protected void addListener(final INotificationUI<?> parent, final T w) {
		// Both Modify and Selection notify, so controls raising either event are covered.
		Listener l = e -> parent.notifyUpdate(this);
		w.addListener(SWT.Modify, l);
		w.addListener(SWT.Selection, l);
		addFocusListener(w);
	}

	/**
	 * La perte du focus revalide le champ ; le document est prévenu de l'entrée et de la sortie.
	 */
	protected void addFocusListener(T w) {
		w.addListener(SWT.FocusIn, e -> {
			if (doc != null)
				doc.focusGained(this, null);
		});
		w.addListener(SWT.FocusOut, e -> {
			// Revalidation on focus loss refreshes the cached description, and in TextLabel the
			// text colour.
			isValid();
			if (doc != null)
				doc.focusLost(this, null);
		});
	}

	@Override
	public T getWidget() {
		return widget;
	}

	public Control getLabel() {
		return label;
	}

	@Override
	public IUid getUid() {
		return widgetArgument;
	}

	public void registerFormater(String id, Formater f) {
		map.put(id, f);
	}

	@Override
	public Map<String, Formater> getMap() {
		return map;
	}

	public void addValidationListener(IValidationListener l) {
		// Each rule is bound to this value and to the document, which may be null, before it is
		// kept.
		l.setValue(this);
		l.setDocument(doc);
		validations.add(l);
	}

	/**
	 * Le pire état des règles ; la description de la première règle en défaut est gardée pour
	 * l'info-bulle.
	 */
	@Override
	public Etat isValid() {
		Etat etat = Etat.VALID;
		// Reset first, so a rule that now passes no longer shows its old error. With no rules the
		// result is VALID and the description is "".
		description = "";
		for (IValidationListener l : validations) {
			Etat e = l.validation();
			// Only the first non-VALID rule's description is kept, even when a later rule yields a
			// worse Etat through pire.
			if (e != Etat.VALID && description.isEmpty())
				description = StringUtils.notNull(l.getDescription());
			etat = etat.pire(e);
		}
		return etat;
	}

	@Override
	public Object getCurrentValue(String id) {
		// A null or unregistered id returns the raw string. For example, id "01" on a CheckLabel
		// goes through Formater01.
		Formater f = id == null ? null : map.get(id);
		return f == null ? getCurrentValue() : f.conversionFromString(getCurrentValue());
	}

	@Override
	public void setCurrentValue(String id, Object o) {
		// A non-null id with no formater changes nothing. Only a null id falls back to
		// StringUtils.cast.
		Formater f = id == null ? null : map.get(id);
		if (f != null)
			setCurrentValue(f.conversionToString(o));
		else if (id == null)
			setCurrentValue(StringUtils.cast(o));
	}

	@Override
	public void copie(IValue v) {
		setCurrentValue(v.getCurrentValue());
	}

	@Override
	public boolean isEmpty() {
		return StringUtils.isEmpty(getCurrentValue());
	}

	@Override
	public void setDefaultValue() {
		setCurrentValue("");
	}

	@Override
	public boolean isProtected() {
		return widgetArgument.isPassword();
	}

	@Override
	public IActivationListener.ActivationState isActivation() {
		// Without a rule, the state follows the control's enabled flag.
		if (activation != null)
			return activation.activation();
		return isEnabledWidget() ? IActivationListener.ActivationState.ON : IActivationListener.ActivationState.OFF;
	}

	@Override
	public void activation() {
		// Without a rule this does nothing, so the enabled state set by the caller is kept.
		if (activation != null)
			setEnabledWidget(activation.activation().actif());
	}

	@Override
	public void remapping() {
	}

	@Override
	public boolean isEnabledWidget() {
		return widget.getEnabled();
	}

	public void setEnabledWidget(boolean enabled) {
		widget.setEnabled(enabled);
	}

	public void addWidgetListener(int eventType, Listener listener) {
		widget.addListener(eventType, listener);
	}

	/**
	 * L'erreur de la dernière validation, sinon l'info-bulle du WidgetArgument.
	 */
	public String getCurrentTooltips(Point p, Widget w) {
		if (!description.isEmpty())
			return description;
		return StringUtils.notNull(widgetArgument.getTooltips());
	}

	public Menu createMenu() {
		// Each call makes a new Menu and sets it on the control, and m keeps only the latest.
		m = new Menu(widget);
		widget.setMenu(m);
		return m;
	}
}
