package melmevan.monitor.ui.view;

import melmevan.monitor.mail.IMessageID;
import melmevan.monitor.mail.IMessageID.TRAIT_MESSAGE;
import melmevan.monitor.ui.model.ModelMajMail;

import com.mirilio.tgs.base.model.IDataConstante.MODEL_ACTION;
import com.mirilio.tgs.swt.databinding.BindingFactory;
import com.mirilio.tgs.swt.validation.ActivationValidators.ActivateFromValue;
import com.mirilio.tgs.swt.validation.ActivationValidators.ActivationCtrlList;
import com.mirilio.tgs.swt.validation.ActivationValidators.ActiverValue;
import com.mirilio.tgs.swt.view.ModelObjectDlg;
import com.mirilio.tgs.swt.widget.DialogWidgetFactory;
import com.mirilio.tgs.swt.widget.DialogWidgetFactory.CompositeLine;
import com.mirilio.tgs.swt.widget.DialogWidgetFactory.CtrlType;
import com.mirilio.tgs.swt.widget.DialogWidgetFactory.GroupComposite;
import com.mirilio.tgs.swt.widget.IFileSelection;
import com.mirilio.tgs.swt.widget.IListControl;
import com.mirilio.tgs.swt.widget.WidgetLabel;
import com.renrovan.swt.dialog.DirDialog;
import com.renrovan.ui.validation.Validators.IValidatorMessage;
import com.renrovan.ui.validation.Validators.ValidatorTextLocalFolder;
import com.renrovan.ui.validation.Validators.ValidatorTextSize;
import com.renrovan.ui.validation.Validators.ValidatorTextString;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/*******************************************
 * for updating parameters<br>
 * {@link melmevan.monitor.ui.model.ModelMajMail}
 *******************************************/
public class MajMailSuiviView extends ModelObjectDlg<ModelMajMail> {
   /**
    * Version format of two digits, two digits and three digits separated by dots; "01.03.180"
    * matches, "1.3.180" does not.
    */
   private static String PATTERN_VERSION = "[0-9]{2}\\.[0-9]{2}\\.[0-9]{3}";
   /**
    * Any run of capital letters, digits, underscores or hyphens, empty included; "UNKNOWN"
    * matches, a lowercase letter or a space does not.
    */
   private static String PATTERN_TYPE_MAJ = "[A-Z[0-9]_-]*";
   
   WidgetLabel<Text> messid;
   GroupComposite groupSelection;
   WidgetLabel<Button> radioUpdate;
   WidgetLabel<Button> radioGet;
   GroupComposite groupUpdate;
   WidgetLabel<DateTime> dateMess;
   WidgetLabel<Text> repUpdate;
   Button btnImporter ;
   Button btnDefMaj;

   IObservableValue enumObservable;
   GroupComposite groupCmd;
   WidgetLabel<Text> cmd;
   GroupComposite groupSuivi;
   WidgetLabel<Combo> typeMaj;
   WidgetLabel<Combo> replaceID; 
   GroupComposite groupVersion;
   WidgetLabel<Text> upgrade;
   WidgetLabel<Text> required;
   
   protected IFileSelection dirDialog; 
    // choix du repertoire mise a jour a travers une fenetre de choix
  
   List<ModelMajMail> lstmajMail;
   // liste des mails de mise à jour déjà présente


   BindingFactory.BindingRegister regRepUpdate;
    /**
     * constructeur
     * @param parent    parent shell
     * @param text      titre de la fenetre
     */
   public MajMailSuiviView(Shell parent, String text) {
      super(parent, text);
    }
    
    /**
     * definit la methode de selection du repertoire de mise à jour
     * @param parent
     */
    public void setFileSelection(Shell parent) {
       dirDialog = new DirDialog(parent);
    }
    
    /**
     * définit la liste des mises à jour déjà présentes dans le repertoire de mise à jour
     * @param lst
     */
    public void setListMaj(List<ModelMajMail> lst) { lstmajMail = lst;}
    
    /**
     * Lorsque le bouton de definition est activé,<br>
     * recuperation du repertoire de mise à jour et de idmess<br>
     * @param folder    chemin d'acces au repertoire de mise à jour
     * @param idmaj     id message contenu dans le model<br>
     * methode appelée par {@link #btnDefMaj}
     */
    public void defRepMail(String folder,String idmaj ) {
       
    }
    
    /**
     * Lorsque le bouton Importer est activé, importer le model contenu dans le repertoire<br>
     * methode appelée par {@link #btnImporter}
     * @param folder    chemin d'acces au repertoire 
     * @param idmaj     nom du repertoire selectionné
     */
    public void importRepMail(String folder,String idmaj ) {
    }
    
    /**
     * definition du nom de fichier du model à l'aide d'une fenetre de selection du logiciel appelant<br>
     * @return le chemin d'acces ou une chaine vide
     */
    public String runDefDialog() {
       return "";
    }
    
    /* (non-Javadoc)
     * @see com.mirilio.tgs.swt.view.ModelObjectDlg#createContents(org.eclipse.swt.widgets.Composite)
     */
    @Override
	protected void createContents(Composite parents) { 
    	// The fixed size is set before the widgets are added; parents.pack() at the end sizes the
    	// content.
    	getShell().setSize(500, 500);
       // Must run before bindValues, because the Importer handler opens dirDialog.
       setFileSelection(getShell());
       
       int labelW = 100;
       DialogWidgetFactory widgetFactory = new DialogWidgetFactory(getBgColor());

       // les differents widget id, date
       messid =  widgetFactory.createWidgetLabel(CtrlType.Text, parents, null, "ID Message", labelW, 0, SWT.SINGLE | SWT.BORDER );
       // Each widget and group is anchored to the one created before it, so the creation order
       // sets the vertical layout.
       dateMess =  widgetFactory.createWidgetLabel(CtrlType.DateTime, parents, messid, "Date", labelW, 100, 8);
       
       // groupe de sélection du traitement
       groupSelection =  widgetFactory.createGroupComposite("Traitement", parents, dateMess.getWidget().getParent(), 0);
       CompositeLine cl2 = groupSelection.createGroupLine( null);
       radioUpdate = cl2.addGroupWidgetLabel(50, CtrlType.Button, "Mise à jour (UPDATE)", 0, 0, SWT.RADIO);          //$NON-NLS-1$
       radioGet = cl2.addGroupWidgetLabel(50, CtrlType.Button, "Commande (GET)", 0, 0, SWT.RADIO);          //$NON-NLS-1$
       // Each group is packed before the next group is anchored to it.
       groupSelection.getGroup().pack();
       
       // GroupComposite de la mise à jour : boutons et repertoire
       groupUpdate =  widgetFactory.createGroupComposite("Mise a jour", parents, groupSelection.getGroup(), 0);
       CompositeLine cl3 = groupUpdate.createGroupLine( null);
       btnDefMaj = (Button) cl3.addWidget(0, CtrlType.Button, "Definir", 100, SWT.PUSH);         //$NON-NLS-1$
       btnImporter  = (Button) cl3.addWidget(0, CtrlType.Button, "Importer", 100, SWT.PUSH); //$NON-NLS-1$
       CompositeLine cl4 = groupUpdate.createGroupCompositeLine( cl3);
       repUpdate = cl4.addGroupWidgetLabel(100, CtrlType.Text, "Repertoire", labelW, 0, SWT.SINGLE | SWT.BORDER );    //$NON-NLS-1$
       groupUpdate.getGroup().pack();

       // GroupComposite qui contient la commande
       groupCmd =  widgetFactory.createGroupComposite("Commande", parents, groupUpdate.getGroup(), 0);
       CompositeLine cl =groupCmd.createGroupLine( null);
       cmd = cl.addGroupWidgetLabel(100, CtrlType.Text, "get :", labelW, 0, SWT.SINGLE | SWT.BORDER);        //$NON-NLS-1$
       groupCmd.getGroup().pack();

       // GroupComposite qui contient le groupe de MAJ et la MAJ remplacée
       groupSuivi =  widgetFactory.createGroupComposite("Suivi", parents, groupCmd.getGroup(), 0);
       CompositeLine cl5 =groupSuivi.createGroupLine( null);
       typeMaj = cl5.addGroupWidgetLabel(50, CtrlType.Combo, "Groupe:", 100, 0, SWT.SINGLE | SWT.BORDER);          //$NON-NLS-1$
       replaceID = cl5.addGroupWidgetLabel(50, CtrlType.Combo, "Remplace:", 100, 0, SWT.SINGLE | SWT.BORDER);          //$NON-NLS-1$
       groupSuivi.getGroup().pack();
       
       // GroupComposite qui contient le prerequis et la version fin
       groupVersion =  widgetFactory.createGroupComposite("Cible", parents, groupSuivi.getGroup(), 0);
       CompositeLine cl6 =groupVersion.createGroupLine( null);
       required = cl6.addGroupWidgetLabel(50, CtrlType.Text, "Prérequis:", 100, 0, SWT.SINGLE | SWT.BORDER);          //$NON-NLS-1$
       upgrade = cl6.addGroupWidgetLabel(50, CtrlType.Text, "Fin:", 100, 0, SWT.SINGLE | SWT.BORDER);          //$NON-NLS-1$
       groupVersion.getGroup().pack();
       
       parents.pack();
    }

    /**
      * Pour controler le contenu du repertoire selectionné en tant que repertoire de mise à jour
      * @param messObservable
      * @return
      */
    public IValidatorMessage[] validatorFolderSelection( IObservableValue messObservable ){
       return new IValidatorMessage[]{
             new ValidatorTextLocalFolder(false, true, true)
       };
    }

    /**
     * Method binding
     * 
     */
    @Override
    public void bindValues() {
       BindingFactory bindingFactory = createBindingDialog();
       
       // Text id mess
       BindingFactory.BindingRegister regMessid = 
       bindingFactory.registerBindingText(messid, "IDMess", //$NON-NLS-1$
                        new ValidatorTextSize( false) );
       
       // date de l'enregistrement du mail envoyé
       bindingFactory.createBindingDateTime(dateMess, "DateEnrMess", //$NON-NLS-1$
                     new ValidatorTextSize( false) );

       // binding selection comportement
       Control[]  idSel=new Control[]{radioUpdate.getWidget(), radioGet.getWidget()};
       // Must stay in the same order as idSel: the first radio maps to UPDATE and the second to
       // GET, so reordering only one array swaps what each radio stores.
       IMessageID.TRAIT_MESSAGE[] trait=new IMessageID.TRAIT_MESSAGE[]{IMessageID.TRAIT_MESSAGE.UPDATE, IMessageID.TRAIT_MESSAGE.GET };
       BindingFactory.BindingRegister  bindingtrait = bindingFactory.registerBindingSelection(IMessageID.TRAIT_MESSAGE.class, idSel, trait, "TraitMess"); //$NON-NLS-1$
       
       // repUpdate binding
       regRepUpdate = 
       bindingFactory.registerBindingText(repUpdate,"RepUpdate", //$NON-NLS-1$
             validatorFolderSelection( regMessid.getWidgetObservableValue() ) );
       
       btnImporter.addSelectionListener( new SelectionAdapter() {
       public void widgetSelected( SelectionEvent e ){
          File f = dirDialog.openDialog();
          // Nothing changes unless the dialog result has a non-empty name.
          if (!f.getName().isEmpty()) {
             // The ID is cleared before the import, so an ID typed earlier is not kept.
             messid.getWidget().setText("");
             repUpdate.getWidget().setText(f.getPath());
             // The folder's own name is passed as the second argument; for "C:/melmevan/update" that
             // is "update".
             importRepMail(f.getPath(),f.getName()); 
          }
       }
       });

       btnDefMaj.addSelectionListener( new SelectionAdapter() {
       public void widgetSelected( SelectionEvent e ){
          // Called with the values shown before the dialog, so it sees the old folder and ID, not
          // the ones chosen next.
          defRepMail(repUpdate.getWidget().getText(), messid.getWidget().getText()); 
          String  idpath = "";
          idpath = runDefDialog();
          // An empty string from runDefDialog means nothing was chosen, and both fields are left
          // as they were.
          if (!idpath.isEmpty()) {
             // The ID becomes the last part of the chosen path, e.g. "ID1" for
             // "C:/melmevan/update/ID1", and the full path fills the folder field.
             messid.getWidget().setText(new File(idpath).getName());
             repUpdate.getWidget().setText(idpath);
          }
       }
       });
       
       // Text cmd
       BindingFactory.BindingRegister regCmd = 
       bindingFactory.registerBindingText(cmd, "Cmd", //$NON-NLS-1$
                        new ValidatorTextSize( true) );
       
       // typemaj
       BindingFactory.BindingRegister regTypeMaj = 
       bindingFactory.registerBindingSelection(typeMaj.getWidget(), "TypeMaj", //$NON-NLS-1$
                        new ValidatorTextString("", PATTERN_TYPE_MAJ).setMessage("format incorrect") );

       // replaceID
       BindingFactory.BindingRegister regReplace = 
       bindingFactory.registerBindingSelection(replaceID.getWidget(), "ReplaceID", //$NON-NLS-1$
                       null );
       
       // required
       BindingFactory.BindingRegister regRequired = 
       bindingFactory.registerBindingText(required, "Required", //$NON-NLS-1$
             new ValidatorTextString("", PATTERN_VERSION).setMessage("format incorrect"));
       
       // upgrade
       BindingFactory.BindingRegister regUpgrade = 
       bindingFactory.registerBindingText(upgrade, "Upgrade", //$NON-NLS-1$
            new ValidatorTextString("", PATTERN_VERSION).setMessage("format incorrect"));
                        
       // activation message id si TRAIT_MESSAGE= get
       ActivateFromValue<Text> activerMessID = 
             new ActivateFromValue<Text>( messid.getWidget(), 
                  new ActiverValue(  bindingtrait.getWidgetObservableValue(), IMessageID.TRAIT_MESSAGE.GET.toString()));

       // activation repertoire mail update  si TRAIT_MESSAGE= update
       ActivateFromValue<Text> activerRepUpdate = 
          new ActivateFromValue<Text>( repUpdate.getWidget(), 
                new ActiverValue(  bindingtrait.getWidgetObservableValue(), IMessageID.TRAIT_MESSAGE.UPDATE.toString()));

       // activation commande  si TRAIT_MESSAGE= get
       ActivateFromValue<Text> activerCmd = 
          new ActivateFromValue<Text>( cmd.getWidget(), 
             new ActiverValue(  bindingtrait.getWidgetObservableValue(), IMessageID.TRAIT_MESSAGE.GET.toString()));

       // activation groupe de mise a jour  si TRAIT_MESSAGE= update
       ActivateFromValue<Combo> activerTypeMaj = 
          new ActivateFromValue<Combo>( typeMaj.getWidget(), 
             new ActiverValue(  bindingtrait.getWidgetObservableValue(), IMessageID.TRAIT_MESSAGE.UPDATE.toString()));

       // activation mise a jour remplacee  si TRAIT_MESSAGE= update
       ActivateFromValue<Combo> activerReplace = 
          new ActivateFromValue<Combo>( replaceID.getWidget(), 
             new ActiverValue(  bindingtrait.getWidgetObservableValue(), IMessageID.TRAIT_MESSAGE.UPDATE.toString()));

       // activation from version  si TRAIT_MESSAGE= update
       ActivateFromValue<Text> activerRequired = 
          new ActivateFromValue<Text>( required.getWidget(), 
             new ActiverValue(  bindingtrait.getWidgetObservableValue(), IMessageID.TRAIT_MESSAGE.UPDATE.toString()));

       // activation version update si TRAIT_MESSAGE= update
       ActivateFromValue<Text> activerUpgrade = 
          new ActivateFromValue<Text>( upgrade.getWidget(), 
             new ActiverValue(  bindingtrait.getWidgetObservableValue(), IMessageID.TRAIT_MESSAGE.UPDATE.toString()));

       // gestion de l'activation du groupe update
       IListControl[] lstCtrlUpdate = new IListControl[]{groupUpdate, groupSuivi};
       // groupUpdate and groupSuivi are switched together only while the selected processing is
       // UPDATE; groupCmd and groupVersion are not in this list and rely on the activators of
       // their own fields.
       ActivationCtrlList activationList = new ActivationCtrlList(
             bindingtrait.getWidgetObservableValue(),IMessageID.TRAIT_MESSAGE.UPDATE.toString(), lstCtrlUpdate);  
       
       // ajout des binding activator
       regMessid.setActiverProvider(activerMessID);    
       regRepUpdate.setActiverProvider(activerRepUpdate, "");   //$NON-NLS-1$
       regCmd.setActiverProvider(activerCmd, "");   //$NON-NLS-1$
       regTypeMaj.setActiverProvider(activerTypeMaj, "");   //$NON-NLS-1$
       regReplace.setActiverProvider(activerReplace, "");   //$NON-NLS-1$
       regRequired.setActiverProvider(activerRequired, "");   //$NON-NLS-1$
       regUpgrade.setActiverProvider(activerUpgrade, "");   //$NON-NLS-1$
       
       // Every activator built above is registered here along with the group list; one left out of
       // this call is never driven by the radio choice.
       bindingFactory.addActivation(activationList, activerRepUpdate, activerCmd, activerMessID, activerTypeMaj, activerReplace, activerRequired, activerUpgrade);
    
       // binding finish
       bindingFactory.getContext().updateModels();
       
       // The parent runs only after all bindings and activators exist and the models have been
       // updated from the widgets.
       super.bindValues();
    }

    @Override
    public void initValues() {
    	super.initValues();
    	// The action may be null, in which case no widget is disabled and the processing type is
    	// left unchanged.
    	MODEL_ACTION action = getAction();
    	
    	// In RECT mode the ID and the processing choice cannot be changed.
    	WidgetLabel<?>[] lstDisableModifier = new WidgetLabel<?>[] {messid, radioGet, radioUpdate};

    	// MAJ disables the same three widgets as RECT.
    	WidgetLabel<?>[] lstDisableMaj = new WidgetLabel<?>[] {messid, radioGet, radioUpdate};

    	// Empty by default, so the loop below disables nothing for a null action or any action
    	// other than MAJ and RECT.
    	WidgetLabel<?>[] lstwidget = new WidgetLabel<?>[] {};
        if (action !=null) {
           switch(action) {
              case MAJ:
                 lstwidget = lstDisableMaj;
                 break;
              case RECT : 
                 lstwidget = lstDisableModifier;
                  break;
              default :
            	  // traitement mise à jour par défaut
            	  modelObject.setTraitMess(TRAIT_MESSAGE.UPDATE);
            	  break;
           }
        }
    	for( WidgetLabel<?> wl : lstwidget) {
    		wl.getWidget().setEnabled(false);
    	}
        
    	// listes de choix construites à partir des mises à jour déjà présentes
        if (lstmajMail != null) {
           // Both combos are filled only when a list was given through setListMaj; otherwise they
           // keep no items.
           List<String> lst = ModelMajMail.getListTypeMaj(lstmajMail);
           // groupes de mise à jour
           typeMaj.getWidget().setItems(lst.toArray(new String[lst.size()]));
           // mises à jour remplaçables
           List<String>  lstReplace = new ArrayList<String>();
           // "all" is always the first choice, followed by the ID of each existing update in list
           // order; duplicate IDs are kept.
           lstReplace.add("all");
           for (ModelMajMail mo : lstmajMail) {
              lstReplace.add(mo.getIDMess());
           }
           replaceID.getWidget().setItems(lstReplace.toArray(new String[lstReplace.size()]));
        }
     }
    
    /**
     * Standalone run: shows the dialog on a sample UPDATE model, then prints TypeMaj and Required
     * once the dialog returns.
     */
    public static void main( String[] args ){
       Display display = Display.getDefault();
       Shell shell = new Shell(display);
       MajMailSuiviView dlg = new MajMailSuiviView ( shell, "Definition mise à jour");
       dlg.setBgColor(display.getSystemColor( SWT.COLOR_WIDGET_BACKGROUND));
       
       // Arguments in order: message ID, processing type, an empty value, the command, another
       // empty value and the update folder.
       ModelMajMail mailupdate = new ModelMajMail("ID1",IMessageID.TRAIT_MESSAGE.UPDATE, "", "cmd get", "","C:/melmevan/update"); 
       mailupdate.setTypeMaj("UNKNOWN");
       // Required and Upgrade match PATTERN_VERSION, so the sample opens with no format error.
       mailupdate.setRequired("01.03.180");
       mailupdate.setUpgrade("01.03.190");
       mailupdate.setReplaceID("01.03.190");
       dlg.setModel( mailupdate );
       
       dlg.run(display);
       System.out.println(mailupdate.getTypeMaj());
       System.out.println(mailupdate.getRequired());
       
       display.dispose();
    }
}
