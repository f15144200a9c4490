/*
 * Shows an SWT dialog that edits a ModelMajMail mail-update record: a message ID, a date, a choice
 * between UPDATE and GET, an update folder and a get command. createContents builds the widgets in
 * stacked groups, and bindValues binds each one to a model property by name and wires the two push
 * buttons. bindValues also adds activation rules that enable fields from the selected trait.
 * initValues then disables identification controls according to the dialog action. The hooks
 * defRepMail, importRepMail and runDefDialog do nothing here, and runDefDialog returns an empty
 * string.
 */
package melmevan.monitor.ui.view;

import melmevan.monitor.mail.IMessageID;
import melmevan.monitor.ui.model.ModelMajMail;

import com.mirilio.tgs.base.model.IDataConstante;
import com.mirilio.tgs.swt.databinding.BindingFactory;
import com.mirilio.tgs.swt.validation.ActivationValidators;
import com.mirilio.tgs.swt.view.ModelObjectDlg;
import com.mirilio.tgs.swt.widget.DialogWidgetFactory;
import com.mirilio.tgs.swt.widget.IFileSelection;
import com.mirilio.tgs.swt.widget.IListControl;
import com.mirilio.tgs.swt.widget.WidgetLabel;
import com.renrovan.swt.dialog.DirDialog;
import com.renrovan.ui.validation.Validators;

import java.io.File;

import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class MailMajView extends ModelObjectDlg<ModelMajMail> {
	WidgetLabel<Text> messid;
	DialogWidgetFactory.GroupComposite groupSelection;
	WidgetLabel<Button> radioUpdate;
	WidgetLabel<Button> radioGet;
	DialogWidgetFactory.GroupComposite groupUpdate;
	WidgetLabel<DateTime> dateMess;
	WidgetLabel<Text> repUpdate;
	Button btnImporter;
	Button btnDefMaj;
	IObservableValue enumObservable;;
	DialogWidgetFactory.GroupComposite groupCmd;
	WidgetLabel<Text> cmd;

	/**
	 * Set by setFileSelection inside createContents; the Importer listener calls openDialog on it,
	 * so the contents must be created before that button can work.
	 */
	protected IFileSelection dirDialog;
	/**
	 * Binding of the folder text to the RepUpdate property, created in bindValues.
	 */
	BindingFactory.BindingRegister regRepUpdate;

	public MailMajView(Shell parent, String text) {
		super(parent, text);
	}
	/**
	 * Replaces any previous folder chooser with a DirDialog owned by the given shell.
	 */
	public void setFileSelection(Shell parent){
			dirDialog=new DirDialog(parent) ;
			
	}
	public void defRepMail(String folder,String idmaj){
		
	}
	public void importRepMail(String folder,String idmaj){
		
	}
	/**
	 * The Definir listener treats an empty result as no choice; any other path sets both the
	 * message ID and the folder.
	 */
	public String runDefDialog(){
		 return "";
	}
	@Override
	protected void createContents(Composite parents) {
		// The shell gets a fixed 500x500 size before any widget exists; parents.pack() at the end
		// sizes only the content composite.
		this.getShell().setSize(500,500);
		this.setFileSelection(this.getShell());
		int labelW=100;
		DialogWidgetFactory widgetFactory=new DialogWidgetFactory(this.getBgColor());
		// Each later create call receives the previously created widget or group as an argument,
		// so the order of these calls matches the order of the sections.
		messid=widgetFactory.createWidgetLabel(DialogWidgetFactory.CtrlType.Text, parents, null, "ID Message", labelW, 0, SWT.SINGLE|SWT.BORDER);	
		dateMess=widgetFactory.createWidgetLabel(DialogWidgetFactory.CtrlType.DateTime, parents, messid,  "Date", labelW,100 , 8);
		groupSelection=widgetFactory.createGroupComposite("Type", parents, dateMess.getWidget().getParent(),0);
		DialogWidgetFactory.CompositeLine cl2= groupSelection.createGroupLine(null);	
		// Both radio buttons share one group line, so SWT lets only one of them be selected at a
		// time.
		radioUpdate= cl2.addGroupWidgetLabel(50,DialogWidgetFactory.CtrlType.Button, "Mise à jour (UPDATE)", 0, 0, SWT.RADIO);
		radioGet=cl2.addGroupWidgetLabel(50,DialogWidgetFactory.CtrlType.Button, "Commande (GET)", 0, 0, SWT.RADIO);
		groupSelection.getGroup().pack();
		groupUpdate = widgetFactory.createGroupComposite("Mise a jour", parents, groupSelection.getGroup(), 0);
		DialogWidgetFactory.CompositeLine cl3= groupUpdate.createGroupLine(null);	
		// addWidget returns a plain Control, so the result is cast to Button to attach selection
		// listeners later.
		btnDefMaj=(Button)cl3.addWidget(0, DialogWidgetFactory.CtrlType.Button, "Definir", 100, SWT.PUSH);
		btnImporter=(Button)cl3.addWidget(0, DialogWidgetFactory.CtrlType.Button, "Importer", 100, SWT.PUSH);
		DialogWidgetFactory.CompositeLine cl4=groupUpdate.createGroupCompositeLine(cl3);	
		repUpdate=cl4.addWidgetLabel(-1, DialogWidgetFactory.CtrlType.Text, "Repertoire", labelW, 0, SWT.SINGLE|SWT.BORDER);;
		groupUpdate.getGroup().pack();
		groupCmd = widgetFactory.createGroupComposite("Commande", parents, groupUpdate.getGroup(), 0);
		cmd=groupCmd.addGroupWidget(DialogWidgetFactory.CtrlType.Text, null, "get :", labelW, 0, SWT.SINGLE|SWT.BORDER);	
		groupCmd.getGroup().pack();
		parents.pack();
	}
	
	/**
	 * Returns a single local-folder validator for the RepUpdate binding; the observable argument
	 * is not read, so every call yields the same kind of validator.
	 */
	public Validators.IValidatorMessage[] validatorFolderSelection(IObservableValue messObservable){
		return new Validators.IValidatorMessage[]{new Validators.ValidatorTextLocalFolder(false,true,true)};
	}
	@Override
	public void bindValues() {
		BindingFactory bindingFactory=this.createBindingDialog();
		BindingFactory.BindingRegister regMessid=bindingFactory.registerBindingText(messid, "IDMess", new Validators.ValidatorTextSize(false));
		 bindingFactory.createBindingDateTime(dateMess, "DateEnrMess", new Validators.ValidatorTextSize(false));
		 // idSel and trait are parallel arrays: radioUpdate maps to UPDATE and radioGet to GET, so
		 // reordering one without the other would swap the stored trait.
		 Control[] idSel={radioUpdate.getWidget(),radioGet.getWidget()};
		 IMessageID.TRAIT_MESSAGE[] trait={IMessageID.TRAIT_MESSAGE.UPDATE,IMessageID.TRAIT_MESSAGE.GET};
		 BindingFactory.BindingRegister bindingtrait=bindingFactory.registerBindingSelection(IMessageID.TRAIT_MESSAGE.class,idSel , trait, "TraitMess");
		 regRepUpdate= bindingFactory.registerBindingText(repUpdate, "RepUpdate",this.validatorFolderSelection(regMessid.getWidgetObservableValue()));
		 btnImporter.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					File f=dirDialog.openDialog();
					// An empty file name leaves every field as it is. Otherwise the message ID is
					// cleared and the folder's last path element is passed as the update ID, e.g.
					// "C:/melmevan/update/ID1" gives idmaj "ID1".
					if (!f.getName().isEmpty()) {
						messid.getWidget().setText("");
						repUpdate.getWidget().setText(f.getPath());
						importRepMail(f.getPath(),f.getName());
					}
					
				}
			});
		 btnDefMaj.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// The current folder and message ID are handed to defRepMail before the
					// definition dialog runs.
					defRepMail(repUpdate.getWidget().getText(),messid.getWidget().getText());
					String idpath=runDefDialog();
					if (!idpath.isEmpty()) {
						// For example, "C:/melmevan/update/ID2" sets the message ID to "ID2" and
						// the folder text to the full path.
						File file=new File(idpath);
						messid.getWidget().setText(file.getName());
						repUpdate.getWidget().setText(idpath);
					}
				}
			});	
		// Region commande get
		 BindingFactory.BindingRegister regCmd=bindingFactory.registerBindingText(cmd, "Cmd", new Validators.ValidatorTextSize(true));
		// Region activation
		 ActivationValidators.ActivateFromValue<Text> activerMessID=new ActivationValidators.ActivateFromValue<Text>(messid.getWidget(),new ActivationValidators.ActiverValue(bindingtrait.getWidgetObservableValue(),IMessageID.TRAIT_MESSAGE.GET.toString()));
		 ActivationValidators.ActivateFromValue<Text> activerRepUpdate=new ActivationValidators.ActivateFromValue<Text>(repUpdate.getWidget(),new ActivationValidators.ActiverValue(bindingtrait.getWidgetObservableValue(),IMessageID.TRAIT_MESSAGE.UPDATE.toString()));
		 ActivationValidators.ActivateFromValue<Text> activerCmd=new ActivationValidators.ActivateFromValue<Text>(cmd.getWidget(),new ActivationValidators.ActiverValue(bindingtrait.getWidgetObservableValue(),IMessageID.TRAIT_MESSAGE.GET.toString()));
		 IListControl[] lstCtrlUpdate=new IListControl[]{groupUpdate};
		 ActivationValidators.ActivationCtrlList activationList= new ActivationValidators.ActivationCtrlList(bindingtrait.getWidgetObservableValue(), IMessageID.TRAIT_MESSAGE.UPDATE.toString(), lstCtrlUpdate);
		 regMessid.setActiverProvider(activerMessID);
		 regRepUpdate.setActiverProvider(activerRepUpdate,"");
		 regCmd.setActiverProvider(activerCmd,"");
		 // All activators are registered with the factory together with the update-group rule.
		 // updateModels then pushes the current widget values into the model before the base class
		 // finishes binding.
		 bindingFactory.addActivation(activationList, activerRepUpdate, activerCmd, activerMessID);
		 bindingFactory.getContext().updateModels();
		 super.bindValues();	
	}
	@Override
	public void initValues() {
		super.initValues();
		// The action comes from the base dialog and may be null, in which case nothing is disabled
		// and the trait is left unchanged.
		IDataConstante.MODEL_ACTION action=this.getAction();
		// disable updating controls
        WidgetLabel[] lstDisableModifier=new WidgetLabel[]{messid,dateMess,radioGet,radioUpdate};
		// lstDisableMaj is the same array as lstDisableModifier, so MAJ and RECT disable the same
		// four widgets.
		WidgetLabel[] lstDisableMaj=lstDisableModifier;
		WidgetLabel[] lstwidget=new WidgetLabel[]{};
		if (action!=null){
		  switch (action) {
		  case MAJ:
			lstwidget=lstDisableMaj;
			break;
		  case RECT:
		    lstwidget=lstDisableModifier;
		   break;
		  // Any other action keeps every widget enabled and forces the trait to UPDATE.
		  default:
			  modelObject.setTraitMess(IMessageID.TRAIT_MESSAGE.UPDATE);
			break;
		 }
		}
		// This runs after super.initValues(), so the disabled state applies to the widgets as the
		// base class left them.
		for (WidgetLabel<?> wl:lstwidget){
			wl.getWidget().setEnabled(false);
		}
		
	}
	/**
	 * Builds a sample UPDATE record with ID "ID1" and folder "C:/melmevan/update", runs the dialog
	 * on the default display, then disposes that display.
	 */
	public static void main(String[] args) {
		final Display display = Display.getDefault();
		Shell shell=new Shell(display);
		MailMajView dlg=new MailMajView(shell,"Definition mise à jour");
		dlg.setBgColor(display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		ModelMajMail mailupdate=new ModelMajMail("ID1", IMessageID.TRAIT_MESSAGE.UPDATE , "", "cmd get", "", "C:/melmevan/update");
		dlg.setModel(mailupdate);
		dlg.run(display);
		display.dispose();
	}
}
