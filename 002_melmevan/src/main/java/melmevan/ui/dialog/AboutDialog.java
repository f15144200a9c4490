package melmevan.ui.dialog;

import melmevan.core.ManifestExport;
import melmevan.document.IDocument;
import melmevan.util.ByteArray;
import melmevan.util.uid.WidgetArgument;
import melmevan.widget.DialogNotification;
import melmevan.widget.label.ButtonWidget;
import melmevan.widget.label.WidgetFactory;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Boite de dialogue pour les propriétés du service.
 * 
 * 
 */
public class AboutDialog extends DialogNotification<IDocument> {
	/**
	 * Bouton propriété.
	 */
	public static final WidgetArgument WA_BT = new WidgetArgument("Propriétés",
			150, "bt", WidgetArgument.Type.button);
	/**
	 * Offset pour la dialog, en largeur.
	 */
	private final static int DLG_OFFSET_W = 50;
	/**
	 * Offset pour la dialog, en hauteur.
	 */
	private final static int DLG_OFFSET_H = 50;

	/**
	 * Composite des propriétés.
	 */
	private Composite apropos;
	/**
	 * L'image pour la boite de dialogue.
	 */
	private Image image;

	/**
	 * La version du service.
	 */
	String version;
	/**
	 * Les modules contenus.
	 */
	String modules;
	/**
	 * Informations générales.
	 */
	String general;
	/**
	 * Informations sur les propriété java.
	 */
	String java;
	/**
	 * Informations sur l'environnement.
	 */
	String env;
	/**
	 * Informations sur la configuration.
	 */
	String config;
	/**
	 * Text pour la version.
	 */
	Text text_version;
	/**
	 * Text pour la version de la JRE.
	 */
	Text text_jre;

	/**
	 * Constructeur d'un dialogue en fonction du parent et du titre souhaité.
	 * 
	 * @param parent
	 *            Le parent pour modal place.
	 * @param titre
	 *            Le titre de la boite de dialogue.
	 */
	public AboutDialog(Shell parent, String titre) {
		super(parent, SWT.DIALOG_TRIM | SWT.RESIZE);
		setText("A propos de " + titre);
		offset = 10;
		version = ManifestExport.extractVersion();
		modules = ManifestExport.extractVersionModules();
		general = ManifestExport.extractGeneral();
		java = ManifestExport.extractJava();
		env = ManifestExport.extractEnv();
		config = ManifestExport.extractConfig();
	}

	/**
	 * Remplissage depuis un tableau de ByteArray. On le filtre entre les
	 * différentes sections (version, module, general, java, env, conf).
	 * 
	 * @param lstrecv
	 *            Le tableau d'informations.
	 */
	public void receve(ArrayList<ByteArray> lstrecv) {
		// Overwrites the values read from the local manifest. The tags must match those used by
		// the sender, and GEN, JAVAPROP and JAVAENV fill general, java and env. Only version is
		// read when contents are built, so this must come first for it to show. The other fields
		// are read each time a tab asks for its text.
		version = ManifestExport.extractItem(lstrecv, "VERSION");
		modules = ManifestExport.extractItem(lstrecv, "MODULES");
		java = ManifestExport.extractItem(lstrecv, "JAVAPROP");
		general = ManifestExport.extractItem(lstrecv, "GEN");
		env = ManifestExport.extractItem(lstrecv, "JAVAENV");
		config = ManifestExport.extractItem(lstrecv, "CONF");
	}

	/**
	 * Setter pour l'image.
	 * 
	 * @param image
	 *            l'image à setter.
	 */
	public final void setImage(Image image) {
		this.image = image;
	}

	/**
	 * Method for custimize Dialog.
	 * 
	 * @return the dialog result
	 */
	@Override
	public int open() {

		super.open(false);

		// The image is set after open(false), once the shell exists.
		shell.setImage(image);
		shell.layout();
		// Always returns 0, whatever button closed the dialog.
		return 0;
	}

	@Override
	protected void createButtonsBar(Composite p) {
		createButtonOk(p);
		layoutButton();
	}

	@Override
	public void resizeDlg() {
		shell.setSize(resizeCtrl(0, 450, 12, 350));
	}

	@Override
	protected void createContents(Composite p) {
		apropos = new Composite(p, 0);
		apropos.setBackground(DialogUtil.getColor(DialogUtil.BLANC));
		FormData fd_composite = new FormData();
		fd_composite.right = new FormAttachment(100, -12);
		fd_composite.top = new FormAttachment(0, 12);
		fd_composite.left = new FormAttachment(0, 12);
		fd_composite.bottom = new FormAttachment(100, -12);
		apropos.setLayoutData(fd_composite);
		apropos.setLayout(new FormLayout());

		text_version = new Text(apropos, SWT.MULTI | SWT.READ_ONLY);
		text_version.setEditable(false);
		text_version.setBackground(DialogUtil.getColor(DialogUtil.BLANC));
		// SWT rejects a null text, so version must be non-null when contents are created. Later
		// changes to version do not reach this field.
		text_version.setText(version);
		FormData fd_composite1 = new FormData();
		fd_composite1.right = new FormAttachment(100, -1);
		fd_composite1.top = new FormAttachment(0, 2);
		fd_composite1.left = new FormAttachment(0, 0);
		text_version.setLayoutData(fd_composite1);

		ButtonWidget btw = (ButtonWidget) WidgetFactory
				.createIWidget(apropos, WA_BT);
		FormData fd_nom = new FormData();
		fd_nom.left = new FormAttachment(0, 0);
		fd_nom.bottom = new FormAttachment(100, 0);
		btw.setLayoutData(fd_nom);
		composite.pack();

		btw.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The details window gets its own new Shell, a child of this dialog's so it is
				// disposed with it, and is given the outer dialog's getText().
				ShowDetailAPropos showDetails = new ShowDetailAPropos(
						new Shell(shell));
				showDetails.setText(getText());
				showDetails.open();
			}
		});

	}

	/**
	 * Classe permettant d'afficher les en-tetes dans differents onglets, en
	 * redefinissant getText.
	 * 
	 */
	class ShowDetailAPropos extends ShowTabs {

		public ShowDetailAPropos(Shell parent) {
			super(parent);
		}

		@Override
		public String[] getItemTitles() {
			return new String[] { "Informations générales",
					"Version des modules", "Propriétés java",
					"Variables d'environnement", "Configuration" };
		}

		@Override
		public String getText(int item) {
			// Indices follow the order of getItemTitles, so changing one array means changing this
			// switch.
			switch (item) {
			case 0:
				return general;
			case 1:
				return modules;
			case 2:
				return java;
			case 3:
				return env;
			case 4:
				return config;
			default:
				break;
			}
			// An index beyond the five titles yields null.
			return null;
		}

	}
}
