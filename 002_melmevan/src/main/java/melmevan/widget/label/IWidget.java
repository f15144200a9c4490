package melmevan.widget.label;

import melmevan.listener.Etat;
import melmevan.util.uid.IUid;

import org.eclipse.swt.widgets.Control;

/**
 * Widget de saisie : son contrôle SWT, son identifiant et son état.
 *
 * @param <T> type du contrôle
 */
public interface IWidget<T extends Control> {

	T getWidget();

	IUid getUid();

	boolean isEnabledWidget();

	boolean getVisible();

	Etat isValid();
}
