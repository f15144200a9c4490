/*
 * A push or toggle SWT button that serves as its own IWidget. The constructor combines the
 * WidgetArgument style with SWT.TOGGLE or SWT.PUSH, then sets the label and tooltip. The accessors
 * report the button itself, the argument as uid and its enabled state.
 */
package melmevan.widget.label;

import melmevan.listener.Etat;
import melmevan.util.uid.IUid;
import melmevan.util.uid.WidgetArgument;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Bouton portant le libellé du WidgetArgument, de son style (WidgetUtil), bouton à bascule si
 * toggle.
 */
public class ButtonWidget extends Button implements IWidget<Button> {

	private final WidgetArgument wa;

	public ButtonWidget(Composite parent, WidgetArgument wa, boolean toggle) {
		super(parent, WidgetUtil.getStyle(wa.getStyle()) | (toggle ? SWT.TOGGLE : SWT.PUSH));
		this.wa = wa;
		setText(wa.getLabeltxt());
		setToolTipText(wa.getTooltips());
	}

	/**
	 * An empty checkSubclass is what lets this class extend Button, which SWT refuses by default.
	 */
	@Override
	protected void checkSubclass() {
	}

	@Override
	public Button getWidget() {
		return this;
	}

	@Override
	public IUid getUid() {
		return wa;
	}

	@Override
	public boolean isEnabledWidget() {
		return getEnabled();
	}

	@Override
	public Etat isValid() {
		return Etat.VALID;
	}
}
