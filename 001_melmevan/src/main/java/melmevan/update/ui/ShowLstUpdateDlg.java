/*
 * Dialog shown while the update task waits. It lists the updates that UpdateListener gathered from
 * log history lines and lets the user send APPLIQUER or REFRESH to the task. Each step follows the
 * same cycle: buttons are disabled, the status is set and the task is notified. A daemon thread
 * then blocks on task.waitTask and posts done back to the display thread, which refreshes the
 * table and enables the buttons again. Listener changes also go through asyncExec, so the table is
 * only touched on the display thread.
 */
package melmevan.update.ui;

import melmevan.core.launch.ILaunchMessage.EXIT_LEVEL;
import melmevan.monitor.ui.model.table.TableProvider;
import melmevan.monitor.ui.view.ListEmetteurMailView;
import melmevan.table.Table;
import melmevan.update.log.UpdateListener;
import melmevan.update.main.StartMonitorUpdate.CALLBACK_UI;
import melmevan.update.main.StartMonitorUpdate.UpdaterUITask;
import melmevan.update.ui.model.ModelUpdateListeEmetteurMail;
import melmevan.update.ui.model.ModelUpdateParamMail;

import com.mirilio.tgs.swt.view.UpdateTableViewIModelLigne;
import com.mirilio.tgs.swt.view.option.OptionSWTTableView;
import com.renrovan.swt.dialog.BasicDialog;
import com.renrovan.ui.view.option.OptionTableView;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.jface.databinding.swt.DisplayRealm;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Liste des mises a jour recues, pendant que la tache de mise a jour attend la reponse : Appliquer
 * les installe, Rafraichir relance la reception, Fermer les laisse (CANCEL). La liste suit les
 * lignes d'historique des logs (UpdateListener). La fenetre tourne dans le Realm de son Display.
 */
public class ShowLstUpdateDlg extends BasicDialog {

	private final UpdaterUITask task;
	private final UpdateListener uli;
	/**
	 * Default model; setModelUpdate has to be called before open to replace it, since
	 * createContents reads it.
	 */
	private ModelUpdateParamMail modelUpdate = new ModelUpdateParamMail();
	/**
	 * Optional; when it is null, createButtonsBar adds no Emetteurs button.
	 */
	private ModelUpdateListeEmetteurMail modelEmetteur;
	private UpdateTableViewIModelLigne view;
	private TableProvider provider;
	private Button btnAppliquer;
	private Button btnRefresh;

	public ShowLstUpdateDlg(Shell parent, UpdaterUITask task, UpdateListener uli) {
		super(parent, "Mises à jour", SWT.DIALOG_TRIM | SWT.RESIZE);
		this.task = task;
		this.uli = uli;
	}

	public void setModelUpdate(ModelUpdateParamMail modelUpdate) {
		this.modelUpdate = modelUpdate;
	}

	public void setModelEmetteurUpdate(ModelUpdateListeEmetteurMail modelEmetteur) {
		this.modelEmetteur = modelEmetteur;
	}

	public int open() {
		// A one-element array lets the lambda pass back the value returned by open(true).
		final int[] r = new int[1];
		// Data binding needs a default Realm; runWithDefault keeps the display's Realm in place
		// for the whole modal run of the dialog.
		Realm.runWithDefault(DisplayRealm.getRealm(Display.getDefault()), () -> r[0] = open(true));
		return r[0];
	}

	@Override
	protected void createContents(Composite parent) {
		parent.setLayout(new FillLayout());
		modelUpdate.setUpdates(uli.getUpdates());
		// The provider fetches the model's table again on each resync, because setUpdates swaps in
		// a new table object rather than editing the old one.
		provider = new TableProvider("maj", modelUpdate.getTable()) {
			@Override
			protected synchronized Table<?> resyncTable() {
				resyncTable = false;
				return modelUpdate.getTable();
			}
		};
		view = new UpdateTableViewIModelLigne();
		view.setOption(new OptionSWTTableView(new OptionTableView.OptionTableViewProperties("maj", "Mises à jour reçues")));
		view.setLigneProvider(provider);
		view.createContents(parent);
		view.openPart();
		// The listener is called from whichever thread writes the log; asyncExec moves the refresh
		// onto the display thread.
		uli.setOnChange(() -> Display.getDefault().asyncExec(this::refresh));
		setStatus("Réception des mails...");
		// This first wait covers the task's current step; Appliquer and Rafraichir stay disabled
		// until done runs.
		waitTask();
	}

	@Override
	protected void createButtonsBar(Composite parent) {
		btnAppliquer = new Button(parent, SWT.PUSH);
		btnAppliquer.setText("Appliquer");
		btnAppliquer.addListener(SWT.Selection, e -> event(CALLBACK_UI.APPLIQUER, "Installation..."));
		lstButton.add(btnAppliquer);
		btnRefresh = new Button(parent, SWT.PUSH);
		btnRefresh.setText("Rafraîchir");
		btnRefresh.addListener(SWT.Selection, e -> event(CALLBACK_UI.REFRESH, "Réception des mails..."));
		lstButton.add(btnRefresh);
		if (modelEmetteur != null) {
			Button b = new Button(parent, SWT.PUSH);
			b.setText("Emetteurs...");
			b.addListener(SWT.Selection, e -> {
				ListEmetteurMailView lv = new ListEmetteurMailView(getShell(), "Liste des Emetteurs", true);
				lv.setListModelObjectUpdate(modelEmetteur);
				lv.open(true);
			});
			lstButton.add(b);
		}
		// Fermer closes the dialog with CANCEL and sends no event to the task.
		createButton(parent, "Fermer", SWT.CANCEL);
		layoutButton();
		enable(false);
	}

	/**
	 * Only Appliquer and Rafraichir are toggled; Emetteurs and Fermer stay usable during a step.
	 */
	private void enable(boolean b) {
		btnAppliquer.setEnabled(b);
		btnRefresh.setEnabled(b);
	}

	private void setStatus(String s) {
		if (statusBar != null && !statusBar.isDisposed())
			statusBar.setText(s);
	}

	private void event(CALLBACK_UI c, String status) {
		enable(false);
		setStatus(status);
		// The event is sent before the waiting thread starts, so that thread waits on the step
		// this event triggered.
		task.notifyEvent(c);
		waitTask();
	}

	/**
	 * Attend, hors de l'affichage, que la tache ait fini l'etape en cours.
	 */
	private void waitTask() {
		final Display display = Display.getDefault();
		// task.waitTask blocks, so it runs off the display thread to keep the dialog responsive;
		// as a daemon thread it does not keep the JVM alive.
		Thread t = new Thread(() -> {
			EXIT_LEVEL exit = task.waitTask();
			display.asyncExec(() -> done(exit));
		}, "ShowLstUpdateDlg");
		t.setDaemon(true);
		t.start();
	}

	private void done(EXIT_LEVEL exit) {
		// The dialog may have been closed while the task was running; the result is then dropped.
		if (getShell() == null || getShell().isDisposed())
			return;
		refresh();
		// A null level clears the status, TASKOK shows "Prêt", and any other level is shown by
		// name after "Terminé : ".
		setStatus(exit == null ? "" : exit == EXIT_LEVEL.TASKOK ? "Prêt" : "Terminé : " + exit);
		enable(true);
	}

	private void refresh() {
		// view is null until createContents has run; changes that arrive before then, or after
		// closing, are ignored.
		if (view == null || getShell() == null || getShell().isDisposed())
			return;
		modelUpdate.setUpdates(uli.getUpdates());
		try {
			provider.refreshAllTable();
		} catch (Exception e) {
			e.printStackTrace();
		}
		view.notifyUI(1);
	}
}
