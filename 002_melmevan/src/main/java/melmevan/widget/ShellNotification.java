package melmevan.widget;

import melmevan.ui.callback.INotificationUI;

import org.eclipse.swt.widgets.Shell;

/**
 * Shell d'une DialogNotification : les widgets qu'elle contient y trouvent la cible de leurs
 * notifications.
 */
public class ShellNotification<T> extends Shell {

	private INotificationUI<T> description;

	public ShellNotification(Shell parent, int style) {
		super(parent, style);
	}

	public void setDescription(INotificationUI<T> description) {
		this.description = description;
	}

	public INotificationUI<T> getDescription() {
		return description;
	}

	@Override
	protected void checkSubclass() {
	}
}
