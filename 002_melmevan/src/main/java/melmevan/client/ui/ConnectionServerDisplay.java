/*
 * Builds and drives the SWT window of a client connected to a server: a static dialog picks a
 * named configuration, then run opens a shell with a menu bar, a sent-data label, a received-data
 * label and a tab folder, and spins the event loop until the shell is disposed. Menu items pass
 * the shared connection object, and a command factory looked up by key in its command map, to
 * selection adapters; the Lecteur menu and the reader commands appear only when the connection
 * parameters are in reader mode. The label, tab and message-box methods called by other threads
 * run their widget changes through syncExec, which blocks the caller until the UI thread has
 * applied them. A reply is a list of byte arrays: entries recognised as remote logs are counted as
 * errors, and each other entry becomes a tab titled by the text before its first '|'. initLog must
 * run before run, because the File menu captures the log listener when it is built.
 */
package melmevan.client.ui;

import melmevan.SSVFunction.CSVDefinitionBloc;
import melmevan.client.config.ConfProperties;
import melmevan.client.constante.ISelectionProperties;
import melmevan.client.core.CommandFactory;
import melmevan.client.main.ClientTest;
import melmevan.client.main.IConnectionServerDisplay;
import melmevan.client.ui.lecteur.SelectionAdapterCommand;
import melmevan.client.ui.lecteur.SelectionAdapterCommandDiagnostic;
import melmevan.client.ui.lecteur.SelectionAdapterCommandLecteurDialog;
import melmevan.client.ui.lecteur.SelectionAdapterCommandMAJDate;
import melmevan.exception.ExceptionMelmevan;
import melmevan.filemanager.log.LogManager;
import melmevan.filemanager.log.info.LogInfo;
import melmevan.table.Table;
import melmevan.table.TableLocal;
import melmevan.table.util.FormatLigne;
import melmevan.ui.dialog.AboutDialog;
import melmevan.ui.dialog.DialogUtil;
import melmevan.ui.dialog.SelectionListDialog;
import melmevan.ui.dialog.SplashWait;
import melmevan.ui.log.INotificationMessage;
import melmevan.ui.log.LogListenerUI;
import melmevan.util.ByteArray;
import melmevan.util.IFormat;
import melmevan.widget.DialogNotification;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * Fen\u00eatre graphique de la connexion au serveur
 * 
 */
public class ConnectionServerDisplay implements ISelectionProperties, IConnectionServerDisplay, INotificationMessage {

	
	/**
	 * Shared with every selection adapter and with the close listener; it supplies the parameters,
	 * the command map, the diagnostic list and the reader count.
	 */
	ClientTest connectionServer;
	/**
	 * Set only by showTabs when the trace bit is present, and handed out by getTraceStream.
	 */
	OutputStream traceStream;
	OutputStream diagStream;
	/**
	 * Read once in the constructor, so a later change to the connection parameters does not change
	 * which menus are built.
	 */
	boolean isMenuLecteur;
	/**
	 * Prefix of the received-data label, reused when the reply count and error count are written
	 * into it.
	 */
	public static final String RECU = new String("Re\u00e7u :");
	/**
	 * At most one splash is kept; opening a new one closes the previous one first.
	 */
	SplashWait splashwait;


	private TabFolder tabFolder = null;
	private Label lblIn;
	private Label lblOut;
	/**
	 * Check items of the reader menu, where index i-1 holds reader i; the selection listeners walk
	 * it to uncheck every other reader.
	 */
	public MenuItem array[] = null;
	protected LogListenerUI logListenerUI;
	
	String titre;
	
	/**
	 * @wbp.parser.entryPoint
	 */
	public ConnectionServerDisplay(
			ClientTest connectionServer,
			String titre){
		this.connectionServer = connectionServer;
		this.titre = titre;
		// Reader mode decides whether the Lecteur menu and the reader command entries are added in
		// createMenu.
		isMenuLecteur = connectionServer.getConnparams().isLecteur();
	}

	/**
	 * Lets the user choose one named configuration and stores its name in params; the dialog
	 * result is returned so the caller can tell OK from cancel.
	 */
	static public int runConnUI(ConfProperties conn, ClientTest.ConnectionParams params) {
		final int STYLE_W = SWT.APPLICATION_MODAL | SWT.TITLE | SWT.CLOSE | SWT.MIN
				| SWT.RESIZE;
		SelectionListDialog selection = new SelectionListDialog("Selection de la configuration",STYLE_W);
		
		IFormat FORMAT1 = new FormatLigne("Configuration").addRef("Configuration");
		IFormat FORMAT2 = new FormatLigne("Description").addRef("Description");
		
		List<IFormat> lst = Arrays.asList(FORMAT1,FORMAT2);

		// Two columns, name then description, filled with one row per configuration name.
		Table<?> tr = new TableLocal<>("Configuration","Description");
		for (String name : conn.getConnectionNames()) {
			tr.createLine(name, conn.getConnectionDescription(name));
		}
		selection.setList(tr.getLignes(), lst);
		int r = selection.open();
		if (r == DialogNotification.OK) {
			// Column 0 of the selected row holds the configuration name; on any other result
			// params is left unchanged.
			String name = tr.getValueString(selection.getSelectionItem(), 0);
			params.setConnectionName(name);
		}
		return r;

	}

	/**
	 * @wbp.parser.entryPoint
	 */
	@Override
	public void initLog() {
		// The listener is both installed as the system listener and added to the manager instance,
		// so it receives log entries from both paths.
		logListenerUI = new LogListenerUI(this);
		LogManager.systemListener(logListenerUI);
		LogManager.getInstance().addListener(logListenerUI);
	}
	
	@Override
	public OutputStream getTraceStream() {
		return traceStream;
	}
	
	@Override
	public OutputStream getDiagStream() {
		return diagStream;
	}


	/**
	 * Clearing lblIn before closing makes showError return at once afterwards, so replies that
	 * arrive during shutdown no longer try to update the label.
	 */
	class CloseConnectionListener implements Listener {
		public void handleEvent(Event event) {
			if (connectionServer != null) {
				lblIn = null;
				connectionServer.close();
			}
		}
	}

	@Override
	public void run() throws ExceptionMelmevan {

		// Uses the default display, the same one the syncExec calls in the notification methods
		// target, so their runnables are executed by the loop below.
		Display display = Display.getDefault();

		final Shell shell = new Shell();
		shell.setMinimumSize(450, 300);
		shell.setSize(600, 450);
		shell.setText(titre);
		shell.setLayout(new FormLayout());

		shell.addListener(SWT.Close, new CloseConnectionListener());

		createMenu(shell);

		// The labels stack under the menu: lblOut 5 pixels from the top, lblIn 5 pixels below it,
		// both stretched with 10 pixel side margins.
		lblOut = new Label(shell, SWT.BORDER);
		lblOut.setText("Envoi :");
		FormData fd_lblOut = new FormData();
		fd_lblOut.top = new FormAttachment(0, 5);
		fd_lblOut.right = new FormAttachment(100, -10);
		fd_lblOut.left = new FormAttachment(0, 10);
		lblOut.setLayoutData(fd_lblOut);
		lblOut.setBackground(DialogUtil.getColor(DialogUtil.BLANC));
		lblOut.pack();

		lblIn = new Label(shell, SWT.BORDER);
		lblIn.setText(RECU);
		FormData fd_lblIn = new FormData();
		fd_lblIn.top = new FormAttachment(lblOut, 5);
		fd_lblIn.right = new FormAttachment(100, -10);
		fd_lblIn.left = new FormAttachment(0, 10);
		lblIn.setLayoutData(fd_lblIn);
		lblIn.setBackground(DialogUtil.getColor(DialogUtil.BLANC));
		lblIn.pack();

		// The tab folder fills the rest of the shell, 10 pixels below lblIn and 10 pixels from the
		// other edges.
		tabFolder = new TabFolder(shell, SWT.NONE);
		FormData fd_text = new FormData();
		fd_text.top = new FormAttachment(lblIn, 10);
		fd_text.bottom = new FormAttachment(100, -10);
		fd_text.left = new FormAttachment(0, 10);
		fd_text.right = new FormAttachment(100, -10);
		tabFolder.setLayoutData(fd_text);

		// Only the trace tab is built here; its stream is not stored, so traceStream and
		// diagStream stay as they are until showTabs assigns them.
		createTrace();

		shell.open();
		shell.layout();

		// Blocks the calling thread until the shell is disposed, sleeping whenever no event is
		// pending.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

	}

	/**
	 * Builds the bar in the order Fichier, optional Lecteur, Commande, Diagnostic, Aide; in reader
	 * mode Commande starts with the reader, card and date groups separated by lines before the
	 * general entries.
	 */
	void createMenu(final Shell shell) {
		final Menu menu = new Menu(shell, SWT.BAR);
		shell.setMenuBar(menu);

		final MenuItem mntmNewSubmenu = new MenuItem(menu, SWT.CASCADE);
		mntmNewSubmenu.setText("Fichier");

		final Menu menu_1 = new Menu(mntmNewSubmenu);
		mntmNewSubmenu.setMenu(menu_1);

		menuFichier(shell, menu_1);
		
		if (isMenuLecteur) {
			MenuItem mntmSel = new MenuItem(menu, SWT.CASCADE);
			mntmSel.setText("Lecteur");

			Menu menu_Sel = new Menu(mntmSel);
			mntmSel.setMenu(menu_Sel);
			subMenuSelectionLecteur(mntmSel);
		}
		
		MenuItem mntmCommande_1 = new MenuItem(menu, SWT.CASCADE);
		mntmCommande_1.setText("Commande");

		Menu menu_2 = new Menu(mntmCommande_1);
		mntmCommande_1.setMenu(menu_2);

		// Keys such as SYSPROP, VERSION or LISLEC select the factory passed to each adapter, so a
		// menu entry runs whatever factory the connection registered under that key.
		Map<String,CommandFactory> mapCommand = connectionServer.getMapCommand();
		
		if(isMenuLecteur)
		{
			menuCommandeLecteur(menu_2, mapCommand);
			new MenuItem(menu_2, SWT.SEPARATOR);
			menuSSV(menu_2, mapCommand);
			new MenuItem(menu_2, SWT.SEPARATOR);
			menuNewLecteur(menu_2, mapCommand);
			new MenuItem(menu_2, SWT.SEPARATOR);
		}

		MenuItem mntmCommandeGen = new MenuItem(menu_2, SWT.NONE);
		mntmCommandeGen.addSelectionListener(new SelectionAdapterCommand(connectionServer,mapCommand.get("SYSPROP")));
		mntmCommandeGen.setText("Informations g\u00E9n\u00E9rales...");

		new MenuItem(menu_2, SWT.SEPARATOR);
		
		MenuItem mntmCommande10 = new MenuItem(menu_2, SWT.NONE);
		// These two entries get only the connection, not a factory from the map, and appear in
		// every mode.
		mntmCommande10.addSelectionListener(new SelectionAdapterCommand2(connectionServer));
		mntmCommande10.setText("Entrer une Commande...");
		
		MenuItem mntmCommande11 = new MenuItem(menu_2, SWT.NONE);
		mntmCommande11.addSelectionListener(new SelectionAdapterCommandFile(connectionServer));
		mntmCommande11.setText("Commande depuis fichier...");

		MenuItem mntmDiag = new MenuItem(menu, SWT.CASCADE);
		mntmDiag.setText("Diagnostic");
		final Menu menu_Diag = new Menu(mntmDiag);
		mntmDiag.setMenu(menu_Diag);
		menuDiagnostic(menu_Diag);

		MenuItem mntmAide = new MenuItem(menu, SWT.CASCADE);
		mntmAide.setText("Aide");

		Menu menu_aide = new Menu(mntmAide);
		mntmAide.setMenu(menu_aide);

		menuAide(menu_aide);
	}

	/**
	 * Adds the reader version and CPS crypto library test entries, each bound to its own factory
	 * key.
	 */
	private void menuNewLecteur(Menu menu_2,
			Map<String, CommandFactory> mapCommand) {
		MenuItem mntmCommande5 = new MenuItem(menu_2, SWT.NONE);
		mntmCommande5.addSelectionListener(new SelectionAdapterCommand(connectionServer,mapCommand.get("VERSION")));
		mntmCommande5.setText("Version lecteur...");

		MenuItem mntmCommande6 = new MenuItem(menu_2, SWT.NONE);
		mntmCommande6.addSelectionListener(new SelectionAdapterCommand(connectionServer,mapCommand.get("TESTCRYPTOLIB")));
		mntmCommande6.setText("Test Cryptolib CPS...");		
	}

	private void menuAide(Menu menu_aide) {
		MenuItem mntmApropos = new MenuItem(menu_aide, SWT.CASCADE);
		mntmApropos.setText("A propos...");
		mntmApropos.addSelectionListener(new SelectionAdapter() {
			

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The dialog is parented to the shell that owns the clicked item's menu.
				AboutDialog dlg = new AboutDialog(((MenuItem) e.widget).getParent().getShell(),getToolName());
				dlg.open();
			}

		});
	}

	/**
	 * Reads reader mode from the parameters at call time to pick the tool name shown in the About
	 * dialog.
	 */
	private String getToolName() {

		return !connectionServer.getConnparams().isLecteur() ? "Outil de diagnostic"
				: "Diagnostic Lecteurs";
	}

	/**
	 * The first entry gets a submenu of configured diagnostics; the second opens the report
	 * parameters through SelectionAdapterReport.
	 */
	private void menuDiagnostic(Menu menu_Diag) {
		MenuItem mntmCommandeDiag = new MenuItem(menu_Diag, SWT.CASCADE);
		mntmCommandeDiag.setText("Lancer un diagnostic...");
		subMenuCommandeDiag(mntmCommandeDiag);

		MenuItem mntmCommandeRapport = new MenuItem(menu_Diag, SWT.CASCADE);
		mntmCommandeRapport.setText("Param\u00e8tres...");
		mntmCommandeRapport.addSelectionListener(new SelectionAdapterReport(connectionServer));
	}

	private void menuFichier(final Shell shell, Menu menu_1) {
		MenuItem mntmConfiguration = new MenuItem(menu_1, SWT.NONE);
		// The configuration viewer receives the client ini object and the log viewer receives
		// logListenerUI, which is null unless initLog has already run.
		mntmConfiguration.addSelectionListener(new SelectionAdapterShowIni(connectionServer.getClientIni()));
		mntmConfiguration.setText("Affichage de la Configuration...");

		MenuItem mntmShowLog = new MenuItem(menu_1, SWT.NONE);
		mntmShowLog.addSelectionListener(new SelectionAdapterShowLog(logListenerUI));
		mntmShowLog.setText("Affichage des Logs...");

		MenuItem mntmExit = new MenuItem(menu_1, SWT.NONE);
		// Quitter goes through SelectionAdapterClose with the shell rather than closing the
		// connection directly.
		mntmExit.addSelectionListener(new SelectionAdapterClose(shell));
		mntmExit.setText("Quitter");
	}

	private void menuCommandeLecteur(Menu menu_2, Map<String, CommandFactory> mapCommand) {
		// Returns without adding items outside reader mode.
		if (!isMenuLecteur)
			return;

		MenuItem mntmCommande6 = new MenuItem(menu_2, SWT.NONE);
		mntmCommande6.addSelectionListener(new SelectionAdapterCommand(connectionServer,mapCommand.get("LISLEC")));
		mntmCommande6.setText("Nombre de Lecteurs");

		MenuItem mntmCommande9 = new MenuItem(menu_2, SWT.NONE);
		mntmCommande9.addSelectionListener(new SelectionAdapterCommand(connectionServer,mapCommand.get("RECLEC")));
		mntmCommande9.setText("Rechercher les Lecteurs");
	}

	private void menuSSV(Menu menu_2, Map<String, CommandFactory> mapCommand) {
		// Returns without adding items outside reader mode; otherwise adds the Vitale and CPS card
		// reads, then the date read, date write and configuration read.
		if (!isMenuLecteur)
			return;

		MenuItem mntmCommande_2 = new MenuItem(menu_2, SWT.NONE);
		mntmCommande_2.addSelectionListener(new SelectionAdapterCommandLecteurDialog(connectionServer,mapCommand.get("LECVITA")));
		mntmCommande_2.setText("Lire Carte Vitale (Date Courante)");

		new MenuItem(menu_2, SWT.SEPARATOR);

		MenuItem mntmCommande = new MenuItem(menu_2, SWT.NONE);
		mntmCommande.addSelectionListener(new SelectionAdapterCommandLecteurDialog(connectionServer,mapCommand.get("LECPS")));
		mntmCommande.setText("Lire CPS");

		new MenuItem(menu_2, SWT.SEPARATOR);

		MenuItem mntmCommande3 = new MenuItem(menu_2, SWT.NONE);
		mntmCommande3.addSelectionListener(new SelectionAdapterCommand(connectionServer,mapCommand.get("LECDATE")));
		mntmCommande3.setText("Lire Date");

		MenuItem mntmCommande4 = new MenuItem(menu_2, SWT.NONE);
		mntmCommande4.addSelectionListener(new SelectionAdapterCommandMAJDate(connectionServer,mapCommand.get("MAJDATE")));
		mntmCommande4.setText("Ecrire Date...");

		MenuItem mntmCommande5 = new MenuItem(menu_2, SWT.NONE);
		mntmCommande5.addSelectionListener(new SelectionAdapterCommand(connectionServer,mapCommand.get("CONFIG")));
		mntmCommande5.setText("Lire Configuration...");
	}

	/**
	 * Builds one check item per reader; above maxItems readers the items are grouped into cascades
	 * of ten, for example 25 readers give 1 - 10, 11 - 20 and 21 - 25.
	 */
	private void subMenuSelectionLecteur(MenuItem mntmSelectionLecteur){
		Menu menu_3 = new Menu(mntmSelectionLecteur);
		mntmSelectionLecteur.setMenu(menu_3);
		int nbLec = connectionServer.getNbLec();
		final int maxItems = 10;
		array = new MenuItem[nbLec];
		Menu menu = menu_3;
		for (int i = 1; i <= connectionServer.getNbLec(); i++) {
			// au-dela de maxItems lecteurs, regroupement par sous-menus
			if (nbLec > maxItems && ((i % maxItems) == 1)) {
				MenuItem mntmSel = new MenuItem(menu_3, SWT.CASCADE);
				// The upper bound is i-1 plus the smaller of maxItems and the readers left; for i
				// = 21 of 25 that is 20 + min(10, 5) = 25.
				mntmSel.setText(i + " - " + (i - 1 + Math.min(maxItems, nbLec - i + 1)));
				menu = new Menu(mntmSel);
				mntmSel.setMenu(menu);
			}
			final MenuItem mntmNewItem_2 = new MenuItem(menu, SWT.CHECK);
			array[i - 1] = mntmNewItem_2;
			mntmNewItem_2.setText("Lecteur " + i);

			// n copies the loop index so each listener keeps its own 1-based reader number.
			final int n = i;
			mntmNewItem_2.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Stores the 1-based number as the connection's default reader, then unchecks
					// every item and rechecks the clicked one, so exactly one stays checked even
					// when the already checked item is clicked again.
					connectionServer.defaultlecteur = n;
					if (array != null) {
						for (MenuItem m : array) {
							m.setSelection(false);
						}
					}
					((MenuItem) e.widget).setSelection(true);
				}
			});
		}
		// Reader 1 starts checked; with no readers the array is empty and nothing is checked.
		if(array.length >= 1) array[0].setSelection(true);
	}
	/**
	 * Fills the diagnostic submenu with one item per diagnostic name, labelled name:description;
	 * when the connection has no diagnostic list the submenu stays empty.
	 */
	private void subMenuCommandeDiag(MenuItem mntmSelectionDiag) {
		Menu menu_3 = new Menu(mntmSelectionDiag);
		mntmSelectionDiag.setMenu(menu_3);


		ConfProperties lstDiag = connectionServer.getLstDiag();
		if (lstDiag == null) return;
		Set<String> lstNames = lstDiag.getDiagnosticNames();
		int i = 0;
		final MenuItem[] items = new MenuItem[lstNames.size()]; 
		for (String name : lstNames) {
			// Each item gets its own diagnostic properties object, created once here, which its
			// adapter keeps.
			final ConfProperties.DiagnosticProperties diag = lstDiag.createSelectionDiag(name);
			final String text = name + ":" + diag.getDiagnosticProp("description") ;
			
			MenuItem mntmNewItem_2 = new MenuItem(menu_3,SWT.NONE);
			items[i++] = mntmNewItem_2;
			mntmNewItem_2.setText(text);
			mntmNewItem_2.addSelectionListener(new SelectionAdapterCommandDiagnostic(connectionServer,diag));
		}

	}
	
	/**
	 * Adds a tab holding a TraceView with 5 pixel margins and returns the output stream the view
	 * creates.
	 */
	OutputStream createTrace() {
		TabItem tbtmTrace = new TabItem(tabFolder, SWT.NONE);
		tbtmTrace.setText("Trace :");

		TraceView traceView = new TraceView(tabFolder, SWT.RESIZE);
		tbtmTrace.setControl(traceView);
		traceView.setLayout(new FormLayout());

		FormData fd_groupView = new FormData();
		fd_groupView.bottom = new FormAttachment(100, -5);
		fd_groupView.top = new FormAttachment(0, 5);
		fd_groupView.right = new FormAttachment(100, -5);
		fd_groupView.left = new FormAttachment(0, 5);
		traceView.setLayoutData(fd_groupView);

		return traceView.createOutputStream();
	}

	/**
	 * Same layout as createTrace, under a Diagnostic tab; showTabs stores its stream in
	 * diagStream.
	 */
	OutputStream createDiag() {
		TabItem tbtmTrace = new TabItem(tabFolder, SWT.NONE);
		tbtmTrace.setText("Diagnostic :");

		TraceView traceView = new TraceView(tabFolder, SWT.RESIZE);
		tbtmTrace.setControl(traceView);
		traceView.setLayout(new FormLayout());

		FormData fd_groupView = new FormData();
		fd_groupView.bottom = new FormAttachment(100, -5);
		fd_groupView.top = new FormAttachment(0, 5);
		fd_groupView.right = new FormAttachment(100, -5);
		fd_groupView.left = new FormAttachment(0, 5);
		traceView.setLayoutData(fd_groupView);

		return traceView.createOutputStream();
	}

	/**
	 * Adds a tab for one block whose fields are separated by '|'; the first field names the block
	 * and titles the tab.
	 */
	void createGroup(ByteArray byteArray) throws ExceptionMelmevan {

		TabItem tbtmGroup = new TabItem(tabFolder, SWT.NONE);
		tbtmGroup.setText("Bloc :");

		GroupView groupView = new GroupView(tabFolder, SWT.RESIZE);
		tbtmGroup.setControl(groupView);
		groupView.setLayout(new FormLayout());

		FormData fd_groupView = new FormData();
		fd_groupView.bottom = new FormAttachment(100, -5);
		fd_groupView.top = new FormAttachment(0, 5);
		fd_groupView.right = new FormAttachment(100, -5);
		fd_groupView.left = new FormAttachment(0, 5);
		groupView.setLayoutData(fd_groupView);

		// For example B1|10|20 splits into three fields, and the tab is titled B1.
		ByteArray lst[] = byteArray.split((byte) '|');
		int id = 0;
		String s = lst[0].convertToString();
		try {
			// When the block name cannot be resolved the exception is passed to ignore and id
			// stays 0, so the view is still built with all fields.
			id = CSVDefinitionBloc.getInstance().getBlock(s);
		} catch (Exception e) {
			ExceptionMelmevan.ignore(e, "Group");
		}

		tbtmGroup.setText(s);
		groupView.setText(id, lst);
	}

	@Override
	public void showError(final ByteArray retour) {
		// No update before run has created the label or after the close listener has cleared it.
		if (lblIn == null) {
			return;
		}

		Display.getDefault().syncExec(new Runnable() {

			public void run() {
				// lblIn is read again on the UI thread because the close listener may have cleared
				// it after the check above.
				Label label = lblIn;
				if (label != null && !label.isDisposed()) {
					label.setText(retour.convertToString());
				}
			}

		});
	}

	@Override
	public void setMessageBoxError(final String message) {
		setMessageBox(message, "Erreur", SWT.ICON_ERROR | SWT.OK | SWT.APPLICATION_MODAL);
	}

	public void setMessageBoxInfo(final String message) {
		setMessageBox(message, "Info", SWT.ICON_INFORMATION | SWT.OK | SWT.APPLICATION_MODAL);
	}
	
	public static void setMessageErr(final String message) {
		setMessageBox(message,"Erreur",SWT.ICON_ERROR | SWT.OK | SWT.APPLICATION_MODAL);
	}
	
	/**
	 * Static so it can be used without a window; it does nothing once the default display is
	 * disposed.
	 */
	public static void setMessageBox(final String message,final String title,final int swt) {
		if (Display.getDefault().isDisposed())
			return;
		
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				// A temporary shell parents the box and is disposed in finally even if opening
				// fails; the caller stays blocked in syncExec until the user dismisses the box.
				Shell parent = new Shell();
				try {
					MessageBox mb = new MessageBox(parent,swt);
					mb.setMessage(message);
					mb.setText(title);
					mb.open();
				} finally {
					parent.dispose();
				}
			}
		});
	}

	@Override
	public boolean haveUI() {
		// This implementation always reports that it has a user interface.
		return true;
	}
	
	@Override
	public void signalStop() {
	}

	/**
	 * show is a bit mask of the SHOW_ constants; tabs are added in the order trace, diagnostic,
	 * block, so SHOW_TRACE | SHOW_GROUP gives a trace tab followed by a block tab built from bt.
	 */
	@Override
	public void showTabs(final int show,final boolean clear,final ByteArray bt)
	{
		Display.getDefault().syncExec(new Runnable() {
						
			public void run() {
				if(clear){
					// Each tab's control is disposed and detached before the tab itself is
					// disposed.
					for (TabItem ti:tabFolder.getItems())
					{
						if (ti.getControl() != null) ti.getControl().dispose();
						ti.setControl(null);
						ti.dispose();
					}
				}
				// 1 : trace, 4 : diagnostic, 2 : bloc
				if ((show & SHOW_TRACE)!=0)
				{
					traceStream = createTrace();
				}
				if ((show & SHOW_DIAG)!=0)
				{
					diagStream = createDiag();
				}
				if ((show & SHOW_GROUP)!=0)
				{
					// A failure while building the block tab is printed and leaves the tabs
					// already built in place.
					try {
						createGroup(bt);
					} catch (ExceptionMelmevan e) {
						e.printStackTrace();
					}
				}
				
			}
		});
	}

	/**
	 * When ui is false only remote log entries are processed and no widget is touched; block tabs
	 * are added only when both ui and showGroup are true.
	 */
	@Override
	public void showRetour(final ArrayList<ByteArray> lst,final boolean ui,boolean showGroup)
	{
		try {
			if(ui){
				// An empty reply clears the received label and stops here.
				if (lst.size() == 0) {
					showError(new ByteArray());
					return;
				}
			}

			int error = 0;
			if(ui){
				showError(new ByteArray(RECU,Integer.toString(lst.size())));
			}

			for (int i=0; i< lst.size();i++) {
				final ByteArray ba = lst.get(i);
            	// Remote log entries are passed to LogInfo and counted as errors instead of being
            	// shown as tabs.
            	if (LogInfo.isRemoteLog(ba)) {
            		LogInfo.remoteLog(ba);
            		error++;
            	}else{
					if(ui){
						if(showGroup)
						{
							// Block tabs are built on the UI thread one entry at a time, so this
							// thread waits for each tab before reading the next entry.
							Display.getDefault().syncExec(new Runnable() {
								public void run() {
									try {
										createGroup(ba);
									} catch (ExceptionMelmevan e) {
										e.printStackTrace();
									}
								}
							});
						}
					}
            	}
			}
			if (error != 0 ) {
				if (ui) {
					// For example 5 entries with 2 remote logs give Reçu :5 : 2
					// Erreur/Avertissement.
					showError(new ByteArray(RECU+lst.size() + " : " + error
							+ " Erreur/Avertissement"));
				}
			}
			return;
		} catch (Throwable e) {
			e.printStackTrace();
			System.err.println(e);
			if(ui){
				setMessageBox("Java :" + e.getMessage(),"Erreur",SWT.ICON_ERROR);
				showError(new ByteArray("Java :" + e.getMessage()));
			}
			return;
		}
	}
	
	@Override
	public void setLabelIn(String recu){
		final String recu2 = recu;
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				Label label = lblIn;
				if (label != null && !label.isDisposed()) {
					label.setText(recu2);
				}
			}
		});
	}

	@Override
	public void setLabelOut(String envoi){
		final String envoi2 = envoi;
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				// Only the disposed state is checked, so this needs lblOut to have been created by
				// run.
				if (!lblOut.isDisposed()) {
					lblOut.setText(envoi2);
				}
			}
		});
	}

	/**
	 * Must run on the UI thread; showRetour2 wraps it in syncExec.
	 */
	public void clearTabFolder(){
		for (TabItem ti:tabFolder.getItems())
		{
			if (ti.getControl() != null) ti.getControl().dispose();
			ti.setControl(null);
			ti.dispose();
		}
	}

	/**
	 * Always updates the window: it clears every tab first, so the folder ends up holding only the
	 * blocks of this reply.
	 */
	@Override
	public void showRetour2(final ArrayList<ByteArray> lst)
	{
		try {
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					clearTabFolder();
				}
			});
		
			if(lst.size() == 0){
				showError(new ByteArray());
				return;
			}
			int error = 0;
			showError(new ByteArray(RECU,Integer.toString(lst.size())));

			for (int i=0; i< lst.size();i++) {
				final ByteArray ba = lst.get(i);
            	if (LogInfo.isRemoteLog(ba)) {
            		LogInfo lf = LogInfo.remoteLog(ba);
            		// Each remote log opens its own error dialog with the code in hex, for example
            		// code 255 gives Erreur 0xff, then the entry is added to the connection's log.
            		setMessageBox("Erreur 0x"+Integer.toHexString(lf.getCode())+": \n" + lf.getLibelle(),"Erreur",SWT.ICON_ERROR);
            		connectionServer.addLog(lf);
            		error++;
            	}else{
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							try {
								createGroup(ba);
							} catch (ExceptionMelmevan e) {
								e.printStackTrace();
							}
						}
					});
            	}
			}
			if (error != 0) {

				showError(new ByteArray(RECU +lst.size() + " : " + error
							+ " Erreur/Avertissement"));

			}
			return;
		} catch (Throwable e) {
			e.printStackTrace();
			System.err.println(e);
			setMessageBox("Java :" + e.getMessage(),"Erreur",SWT.ICON_ERROR);
			showError(new ByteArray("Java :" + e.getMessage()));
			return;
		}
	}

	@Override
	public void openSplashWait(String title)
	{
		// Any splash already open is closed first, and a failure while closing it is printed
		// without stopping the new splash.
		if(splashwait != null)
		{
			try{
				splashwait.close();
			}catch (Throwable e) {
				e.printStackTrace();			}
		}
		splashwait = new SplashWait();
		splashwait.setMessage(title);
		splashwait.open();
	}

	@Override
	public void closeSplashWait()
	{
		// Safe to call when no splash is open; the reference is cleared in every case so the next
		// open starts fresh.
		if(splashwait != null)
		{
			try{
				splashwait.close();
			}catch (Throwable e) {
				e.printStackTrace();
			}
		}
		splashwait = null;
	}

}
