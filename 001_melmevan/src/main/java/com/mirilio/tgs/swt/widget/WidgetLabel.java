/*
 * Pairs a control with its optional label and the composite that holds them. This lets callers
 * enable both together and read the label text.
 */
package com.mirilio.tgs.swt.widget;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Un widget et son libellé, posés dans la même composite.
 */
public class WidgetLabel<T extends Control> {
	private final Composite composite;
	private final Label label;
	private final Control control;
	private final int style;

	public WidgetLabel(Composite composite, Label label, Control control, int style) {
		this.composite = composite;
		this.label = label;
		this.control = control;
		this.style = style;
	}

	public Composite getComposite() {
		return composite;
	}

	public Label getLabel() {
		return label;
	}

	/**
	 * The cast is not checked here; a control of another type fails where the caller uses it as T.
	 */
	@SuppressWarnings("unchecked")
	public T getWidget() {
		return (T) control;
	}

	public Control getWidgetControl() {
		return control;
	}

	public int getStyle() {
		return style;
	}

	/**
	 * Le widget et son libellé.
	 */
	public void setEnable(boolean enable) {
		control.setEnabled(enable);
		// The label may be null; then only the control changes state.
		if (label != null)
			label.setEnabled(enable);
	}

	/**
	 * "" sans libellé.
	 */
	public String labelLabel() {
		return label == null ? "" : label.getText();
	}
}
