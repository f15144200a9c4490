package melmevan.ui.listener;

/**
 * Reçoit le lien (href) cliqué dans un texte.
 */
public interface CallBackLink {

	void callBackLink(String href);
}
