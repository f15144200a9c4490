/*
 * Adapts an SWT SelectionListener to a CallBack: a plain selection and a default selection both
 * pass the same fixed id, so the target cannot tell them apart.
 */
package melmevan.ui.listener;

import melmevan.document.CallBack;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

/**
 * Une sélection (bouton, menu) appelle target.callback(id).
 */
public class SelectionCallBack implements SelectionListener {

	private final CallBack target;
	private final int id;

	public SelectionCallBack(CallBack target, int id) {
		this.target = target;
		this.id = id;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		target.callback(id);
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		target.callback(id);
	}
}
