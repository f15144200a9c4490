/*
 * Read-only message label backed by an SWT Link with wrapping text and a Courier font, coloured by
 * NatureMessage (info blue, erreur red). Clicking a link forwards its text to an optional
 * CallBackLink. The width is fixed when sizeMax is positive. Setting the value notifies the
 * parent, the "NATURE" id recolours the text, and the default value is read from another widget of
 * the document.
 */
package melmevan.widget.label;

import melmevan.core.Console;
import melmevan.enums.NatureMessage;
import melmevan.listener.Etat;
import melmevan.listener.element.IValue;
import melmevan.ui.callback.INotificationUI;
import melmevan.ui.dialog.DialogUtil;
import melmevan.ui.dialog.FontUtil;
import melmevan.ui.listener.CallBackLink;
import melmevan.ui.listener.TooltipsListener;
import melmevan.util.StringUtils;
import melmevan.util.uid.IUid;
import melmevan.util.uid.WidgetArgument;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

public class LabelLabel extends WidgetLabel<Link> {

	/**
	 * Null until setCallBackLink is called; clicks are ignored while it is null.
	 */
	CallBackLink callBackLink = null;

	public LabelLabel(Composite parent, WidgetArgument wa) {
		super(parent, wa);

		widget.setBackground(DialogUtil.getColor(DialogUtil.BLANC));

		natureMessage(NatureMessage.info);

		int limit = widgetArgument.getSizeMax();
		if (limit > 0) {
			// Width from the average character width: limit 10 with 7-pixel characters asks
			// computeSize for 71 pixels, and 5 more are added. Clearing the right attachment lets
			// that width hold instead of stretching to the right edge.
			GC gc = new GC(widget);
			FontMetrics fm = gc.getFontMetrics();
			int charWidth = fm.getAverageCharWidth();
			int width = widget.computeSize(charWidth * limit + 1, SWT.DEFAULT).x;
			((FormData) widget.getLayoutData()).width = width + 5;
			((FormData) widget.getLayoutData()).right = null;
			// The GC holds a native resource and must be disposed once the metrics are read.
			gc.dispose();
		}

		((FormData) widget.getLayoutData()).top = new FormAttachment(0, 5);
	}

	/**
	 * No completion and no extra listeners for a read-only label.
	 */
	@Override
	protected void initCompletion() {

	}

	@Override
	protected void addListener(final INotificationUI<?> parent, final Link widget2) {

	}

	@Override
	public void activation() {
		 super.activation();
	}
		@Override
		protected Link createWidget(WidgetLabel<Link> widgetLabel) {
			int border = 0;
			// Right alignment when a number format is set.
			if (widgetArgument.getNumberFormat() != null)
				border |= SWT.RIGHT;

			Link text = new Link(this, SWT.WRAP | border);
			
			text.setToolTipText("     ");
			text.setFont(FontUtil.getFontCourrier12());
			TooltipsListener.create(text, this);

			text.addSelectionListener(new SelectionListener() {
				
				@Override
				public void widgetSelected(SelectionEvent e) {
					// For a Link selection, e.text holds the clicked anchor's href, or its text
					// when it has no href.
					if(callBackLink!=null)
						callBackLink.callBackLink(e.text);
				}
				
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					
				}
			});
			return text;
		}

		public final CallBackLink getCallBackLink() {			
			return callBackLink;
		}

		public final void setCallBackLink(CallBackLink callBackLink) {
			this.callBackLink = callBackLink;
		}

	public void setMessage(String str) {
		widget.setText(str);
	}

	public final Link getText() {
		return getWidget();
	}

	public void setLabelForeground(RGB rgb) {
		widget.setForeground(DialogUtil.getColor(rgb));
	}

	public void setLabelBackground(RGB rgb) {
		widget.setBackground(DialogUtil.getColor(rgb));
	}

	@Override
	public String getCurrentValue() {
		return widget.getText();
	}

	@Override
	public Etat isValid() {
		return super.isValid();
	}

	@Override
	public void setCurrentValue(String s) {
		// A null value is ignored; otherwise the parent, if any, is notified after the text
		// changes.
		if (s != null) {
			widget.setText(s);
			if (iNotificationParent != null)
				iNotificationParent.notifyUpdate(this);
		}
	}

	@Override
	public void setCurrentValue(String id, Object object) {
		if ("NATURE".equals(id)) {
			// Accepts the enum or its name; an unknown name leaves nature null, which
			// natureMessage ignores.
			NatureMessage nature = null;
			if (object instanceof NatureMessage)
				nature = (NatureMessage) object;
			if (object instanceof String)
				try {
					nature = NatureMessage.valueOf(StringUtils.cast(object));
				} catch (Exception e) {
				}

			natureMessage(nature);
			return;
		}
		super.setCurrentValue(id, object);
	}

	@Override
	public void setDefaultValue() {
		// Reads the default from the document widget for the uid, or else creates a value for an
		// IUid.UID. The text is cleared when neither yields a string, but it stays unchanged when
		// doc is null.
		IUid uid = widgetArgument.getDefaultValueID();
		if (uid != null) {
			Console.printUI(uid);
			if (doc == null)
				return;
			IValue v = doc.getRootDeepWidget(uid);
			String s = null;

			if (v != null)
				s = v.getCurrentValue();

			if (s == null && uid instanceof IUid.UID)
				s = ((IUid.UID) uid).createValue(doc).getCurrentValue();

			if (s != null) {
				widget.setText(s);
				return;
			}
		}
		widget.setText("");
	}

	public void natureMessage(NatureMessage message) {
		// Only info and erreur change the colour; null and other natures keep the current one.
		if (message == null)
			return;
		switch (message) {
		case info:
			widget.setForeground(DialogUtil.getColor(DialogUtil.BLEU));
			break;

		case erreur:
			widget.setForeground(DialogUtil.getColor(DialogUtil.ROUGE));
			break;
		default:
		}
	}
}
