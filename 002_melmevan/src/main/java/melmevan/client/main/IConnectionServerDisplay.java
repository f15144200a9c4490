package melmevan.client.main;

import melmevan.exception.ExceptionMelmevan;
import melmevan.util.ByteArray;

import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Affichage de l'outil de diagnostic : la fenêtre (ConnectionServerDisplay) ou le mode batch
 * (ConnectionServerNoDisplay).
 */
public interface IConnectionServerDisplay {

	public void initLog();

	/** Affiche, ou exécute le batch, jusqu'à la fin de l'outil. */
	public void run() throws ExceptionMelmevan;

	/** @return le flux de l'onglet Trace, null sans onglet */
	public OutputStream getTraceStream();

	/** @return le flux de l'onglet Diagnostic, null sans onglet */
	public OutputStream getDiagStream();

	public void showError(ByteArray retour);

	public void setMessageBoxError(String message);

	public boolean haveUI();

	public void signalStop();

	/**
	 * @param show onglets à créer : SHOW_TRACE, SHOW_GROUP (bloc bt), SHOW_DIAG
	 * @param clear les onglets présents sont d'abord fermés
	 */
	public void showTabs(int show, boolean clear, ByteArray bt);

	public void showRetour(ArrayList<ByteArray> lst, boolean ui, boolean showgroup);

	public void setLabelIn(String recu);

	public void setLabelOut(String envoi);

	/** Affiche la réponse d'une commande : un onglet par bloc, une boîte par erreur distante. */
	public void showRetour2(ArrayList<ByteArray> lst);

	public void openSplashWait(String titre);

	public void closeSplashWait();
}
