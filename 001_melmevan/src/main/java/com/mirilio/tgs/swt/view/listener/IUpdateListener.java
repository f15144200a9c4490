package com.mirilio.tgs.swt.view.listener;

/**
 * Prévenu après un changement du modèle ; action 1 : les lignes ont changé.
 */
public interface IUpdateListener {
	void notifyUI(int action);
}
