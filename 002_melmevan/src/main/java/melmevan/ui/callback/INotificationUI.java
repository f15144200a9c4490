package melmevan.ui.callback;

import melmevan.widget.label.IWidget;

/**
 * Conteneur prévenu quand un des widgets qu'il héberge change.
 *
 * @param <T> type du document du conteneur
 */
public interface INotificationUI<T> {

	void notifyUpdate(IWidget<?> source);
}
