/*
 * Builds a composite input for a date period: a label, then a start and an end text field side by
 * side, with two optional status labels. Both fields feed one value, written as "start-end" and
 * read back by setCurrentValue. Each field has its own date-pattern verify listener, and fin
 * reports edits to the parent when the parent accepts notifications. switchPeriode lets a message
 * take the place of the two fields, or appear after them. isValid colours both fields from the
 * superclass result.
 */
package melmevan.widget.label;

import melmevan.listener.Etat;
import melmevan.listener.element.PatternElement;
import melmevan.ui.callback.INotificationUI;
import melmevan.ui.dialog.DialogUtil;
import melmevan.ui.dialog.FontUtil;
import melmevan.ui.listener.PatternListener;
import melmevan.ui.listener.TooltipsListener;
import melmevan.util.formater.FormaterPeriodeUI;
import melmevan.util.uid.WidgetArgument;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public class PeriodeLabel extends WidgetLabel<Text> {

	/**
	 * Placeholder text that setDefaultValue puts in both fields; isEmpty compares both fields
	 * against it.
	 */
	public static final String PATTERN_DATE = "## ## ####";

	protected LabelLabel statusReplace = null;

	protected LabelLabel statusLibelle = null;

	protected Text debut = null;

	protected Text fin = null;
	
	/**
	 * Width read from a status label's first layout data. If both status labels exist, the value
	 * from statusLibelle wins because it is read last. formatLayout uses it, capped by the
	 * parent's width.
	 */
	int maxLabelSize;
	
	/**
	 * Foreground colours that isValid switches between: red for a false result, black otherwise.
	 */
	Color rouge =  DialogUtil.getColor(DialogUtil.ROUGE);
	Color noir =  DialogUtil.getColor(DialogUtil.NOIR);

	public PeriodeLabel(Composite parent, WidgetArgument wa) {
		super(parent, wa);

		setLayout(new FormLayout());

		// getWidget() returns debut, which is not yet set here
		debut = widget;
		// fin is built by the same factory method as the inherited widget, so both fields get the
		// same style and tooltip handling.
		fin = (Text) createWidget(this);

		installTooltip(fin);
		
		Font font = createFont();
		if(font != null)
			fin.setFont(font);

		// The replace label sits between the caption label and debut. Its width of 2 keeps it
		// almost collapsed until formatLayout gives it a message.
		if (wa.isStatusLibelleReplace()) {
			statusReplace = (LabelLabel) WidgetFactory.createIWidget(this,
					new WidgetArgument("", 0, wa.getUid() + "_STATUS_REPLACE",
							WidgetArgument.Type.Label).setSize(0, 50));
			// Read before the layout data is replaced below. The status label gives the same size
			// when there is no replace label.
			maxLabelSize = ((FormData) statusReplace.getWidget().getLayoutData()).width;
			FormData fdStatusReplace = new FormData();
			fdStatusReplace.top = new FormAttachment(0, 2);
			fdStatusReplace.left = new FormAttachment(getLabel(), -3);
			fdStatusReplace.width = 2;
			fdStatusReplace.bottom = new FormAttachment(100, -2);
			statusReplace.setLayoutData(fdStatusReplace);

		}

		FormData fdDebut = new FormData();
		fdDebut.top = new FormAttachment(0, 2);
		fdDebut.left = new FormAttachment(
				statusReplace == null ? getLabel() : statusReplace, 2);
		fdDebut.bottom = new FormAttachment(100, -2);
		debut.setLayoutData(fdDebut);

		FormData fdFin = new FormData();
		fdFin.top = new FormAttachment(0, 2);
		fdFin.left = new FormAttachment(debut, 2);
		fdFin.bottom = new FormAttachment(100, -2);
		fin.setLayoutData(fdFin);

		if (wa.isStatusLibelle()) {
			statusLibelle = (LabelLabel) WidgetFactory.createIWidget(this,
					new WidgetArgument("", 0, wa.getUid() + "_STATUS_LIBELLE",
							WidgetArgument.Type.Label).setSize(0, 50));
			maxLabelSize = ((FormData) statusLibelle.getWidget().getLayoutData()).width;
			FormData fdStatusLibelle = new FormData();
			fdStatusLibelle.top = new FormAttachment(0, 2);
			// The status label follows fin, so a message shown by switchPeriode(true, msg) appears
			// after the end field.
			fdStatusLibelle.left = new FormAttachment(fin, 2);
			fdStatusLibelle.width = 2;
			fdStatusLibelle.bottom = new FormAttachment(100, -2);
			statusLibelle.setLayoutData(fdStatusLibelle);
		}

		// Only fin is wired to the parent here; without the instanceof check a parent that is not
		// an INotificationUI would fail the cast.
		if (parent instanceof INotificationUI<?>) {
			addListener((INotificationUI) parent, fin);
		}
		// Each field gets its own PatternListener bound to that field, so checks on typed text
		// apply to the field being edited.
		addDebutWidgetListener(SWT.Verify, new PatternListener(debut, PatternElement.PATTERN_DATE));
		addFinWidgetListener(SWT.Verify, new PatternListener(fin, PatternElement.PATTERN_DATE));

		if (statusReplace != null) {
			statusReplace.pack();
		}

		debut.pack();
		fin.pack();

		if (statusLibelle != null) {
			statusLibelle.pack();
		}
		
		this.setBackground(DialogUtil.getColor(DialogUtil.BLANC));
		registerFormater("PERIODE", new FormaterPeriodeUI());
	}

	@Override
	protected void installTooltip(Text text) {
		if (text == null) {
			return;
		}
		text.setToolTipText("");
		TooltipsListener.create(text, this);
	}

	@Override
	protected void addListener(final INotificationUI<?> parent,
			final Text text) {
		if (text == null) {
			return;
		}

		text.addModifyListener(new ModificationNotifier(this, parent));
		text.addSelectionListener(new SelectionNotifier(this, parent));

		addFocusListener(text);

	}

	@Override
	protected Font createFont() {
		return FontUtil.getFontCourrier10();
	}

	protected Label createLabel(final WidgetLabel<Text> widgetLabel) {
		return new Label(this, SWT.SINGLE | SWT.BORDER);
	}

	@Override
	protected Text createWidget(final WidgetLabel<Text> widgetLabel) {
		Text text = new Text(this, SWT.SINGLE | SWT.BORDER);
		text.setToolTipText("");
		TooltipsListener.create(text, this);
		return text;
	}

	@Override
	public final Text getWidget() {
		return debut;
	}

	public final Text getWidget2() {
		return fin;
	}

	/**
	 * true shows both fields, clears the replace label and puts msg after the fields; false hides
	 * both fields and shows msg in the replace label instead. layout and pack then recompute sizes
	 * for the changed widths.
	 */
	public void switchPeriode(boolean afficher, String msg) {
		if (afficher) {
			formatLayout(statusReplace, "");
			debut.setVisible(true);
			fin.setVisible(true);
			formatLayout(statusLibelle, msg);

		} else {
			formatLayout(statusLibelle, "");
			debut.setVisible(false);
			fin.setVisible(false);
			formatLayout(statusReplace, msg);

		}
		layout();
		pack();
	}
	
	/**
	 * A null label does nothing, so switchPeriode works whichever status labels were created. msg
	 * must not be null because isEmpty is called on it.
	 */
	public void formatLayout(LabelLabel label, String msg) {
		if (label != null) {
			FormData fd_text = (FormData) label.getLayoutData();
			Point maxSize = getParent().getSize();
			// An empty message collapses the label to width 2 and hides it. Otherwise the width is
			// the smaller of maxLabelSize and the parent's width; for example 120 and 80 give 80.
			fd_text.width = msg.isEmpty() ? 2 : Math.min(maxLabelSize, maxSize.x);
			label.getWidget().setText(msg);
			label.setVisible(!msg.isEmpty());
		}
	}

	/**
	 * Sends each text change to the parent with the whole PeriodeLabel as target, not the Text
	 * that changed.
	 */
	public static final class ModificationNotifier implements ModifyListener {

		private final IWidget<? extends Control> target;
		private final INotificationUI<?> parent;

		public ModificationNotifier(final IWidget<? extends Control> target,
				final INotificationUI<?> parent) {
			super();
			this.target = target;
			this.parent = parent;
		}

		@Override
		public void modifyText(ModifyEvent e) {
			parent.notifyUpdate(target);
		}
	}

	/**
	 * Both plain and default selection trigger the same parent notification.
	 */
	public static final class SelectionNotifier implements SelectionListener {

		private final IWidget<? extends Control> target;
		private final INotificationUI<?> parent;

		public SelectionNotifier(final IWidget<? extends Control> target,
				final INotificationUI<?> parent) {
			super();
			this.target = target;
			this.parent = parent;
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			parent.notifyUpdate(target);
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
			parent.notifyUpdate(target);
		}
	}

	/**
	 * The listener is added to both fields; the two methods below target a single field.
	 */
	@Override
	public void addWidgetListener(int eventType, Listener listener) {
		debut.addListener(eventType, listener);
		fin.addListener(eventType, listener);
	}
	
	public void addDebutWidgetListener(int eventType, Listener listener) {
		debut.addListener(eventType, listener);
	}
	
	public void addFinWidgetListener(int eventType, Listener listener) {
		fin.addListener(eventType, listener);
	}

	@Override
	public String getCurrentValue() {
		// The value is always start text, a dash, then end text, whatever the fields contain.
		return debut.getText() + "-" + fin.getText();
	}

	@Override
	public void setCurrentValue(String s) {
		// A 17-character value is split around index 8: "01022020-03042021" gives "01022020" and
		// "03042021". The character at index 8 is dropped.
		if (s != null && s.length() == 17) {
			debut.setText(s.substring(0, 8));
			fin.setText(s.substring(9, 17));
		}
		// A 21-character value is used only if removing spaces and the dash leaves exactly 16
		// characters, e.g. "01 02 2020 03 04 2021" or "01 02 2020-03 04 2021" as getCurrentValue
		// gives it. Null and other lengths leave both fields unchanged.
		if (s != null && s.length() == 21) {
			s = s.replaceAll("[ -]", "");
			if (s.length() == 16) {
				debut.setText(s.substring(0, 8));
				fin.setText(s.substring(8));
			}
		}
	}

	@Override
	public boolean isEnabledWidget() {
		// The widget counts as enabled when at least one of the two fields is.
		if (debut.isEnabled() || fin.isEnabled())
			return true;

		return false;
	}

	@Override
	public void setEnabledWidget(boolean enabled) {
		debut.setEnabled(enabled);
		fin.setEnabled(enabled);
	}
	@Override
	public final void activation() {
		// With no activation set, nothing changes. Otherwise both fields follow actif() together.
		if (activation != null) {
			boolean b = activation.activation().actif();
			debut.setEnabled(b);
			fin.setEnabled(b);
		} 
	}
	
	@Override
	public Etat isValid() {
		// Validity is decided by the superclass; this override only recolours the two fields.
		Etat b = super.isValid();
		if (!b.isFaux()) {
			debut.setForeground(noir);
			fin.setForeground(noir);
		} else {
			debut.setForeground(rouge);
			fin.setForeground(rouge);
		}
		return b;
	}

	@Override
	public void setDefaultValue() {
		if(debut != null)
			debut.setText(PeriodeLabel.PATTERN_DATE);
		if(fin != null)
			fin.setText(PeriodeLabel.PATTERN_DATE);
	}

	@Override
	public boolean isEmpty() {
		// Empty only when both fields still hold the placeholder; one edited field makes it
		// non-empty.
		if(PeriodeLabel.PATTERN_DATE.equals(debut.getText())  && PeriodeLabel.PATTERN_DATE.equals(fin.getText()) )
			return true;
		
		return false;
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	public String getCurrentTooltips(
			Point position,
			Widget widget) {
		// The tooltip text depends on which field the pointer is over; any other widget gets "**".
		if(debut == widget)
			return "Debut :";
		else if (fin == widget)
			return "Fin :";
		else
			return "**";
	}

	@Override
	public Menu createMenu() {
		// One popup menu is shared by both fields and kept in m.
		m = new Menu(getShell(), SWT.POP_UP);
		debut.setMenu(m);
		fin.setMenu(m);
		return m;
	}
}
