/*
 * Edits one license record in a dialog. createContents builds six labelled fields, each passed the
 * previous widget as its anchor. initValues disables some of them according to the dialog's
 * action. bindValues ties each field to a model property with a validator. main opens the dialog
 * on sample data with the MAJ action and prints three model values once it closes.
 */
package melmevan.monitor.ui.view;

import melmevan.license.LicenseData;
import melmevan.monitor.model.adapter.ModelLicenseAdapter;
import melmevan.monitor.ui.model.IModelConstante;
import melmevan.monitor.ui.validation.ValidatorLicense;

import com.mirilio.tgs.base.model.IDataConstante;
import com.mirilio.tgs.swt.databinding.BindingFactory;
import com.mirilio.tgs.swt.view.ModelObjectDlg;
import com.mirilio.tgs.swt.widget.DialogWidgetFactory;
import com.mirilio.tgs.swt.widget.WidgetLabel;
import com.renrovan.ui.validation.Validators;
import com.renrovan.ui.view.option.OptionModelView;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class LicenseView extends ModelObjectDlg<ModelLicenseAdapter> implements IModelConstante {

	WidgetLabel<Text> idlabo;
	WidgetLabel<Text> numidfactps;

	WidgetLabel<Text> volumeFSE;
	WidgetLabel<Text> lkey;

	WidgetLabel<DateTime> date0;
	WidgetLabel<DateTime> date1;

	public LicenseView(Shell parent, String text) {
		super(parent, text);
		
	}

	@Override
	protected void createContents(Composite parents) {
		getShell().setSize(400, 300);
		// One label width shared by all six fields so their inputs line up.
		int labelW = 150;

		DialogWidgetFactory widgetFactory = new DialogWidgetFactory(getBgColor());
		idlabo = widgetFactory.createWidgetLabel(DialogWidgetFactory.CtrlType.Text, parents, null, "Identifiant Labo", labelW, 0, (SWT.BORDER | SWT.SINGLE));
		numidfactps = widgetFactory.createWidgetLabel(DialogWidgetFactory.CtrlType.Text, parents, idlabo, "Numero de facturation", labelW, 0,
				(SWT.BORDER | SWT.SINGLE));
		date0 = widgetFactory.createWidgetLabel(DialogWidgetFactory.CtrlType.DateTime, parents, numidfactps, "Date de debut", labelW, 0,
				SWT.BORDER | SWT.SINGLE);
		date1 = widgetFactory.createWidgetLabel(DialogWidgetFactory.CtrlType.DateTime, parents, date0, "Date de fin", labelW, 0, SWT.BORDER | SWT.SINGLE);
		volumeFSE = widgetFactory.createWidgetLabel(DialogWidgetFactory.CtrlType.Text, parents, date1, "Volume FSE", labelW, 0, (SWT.BORDER | SWT.SINGLE));
		lkey = widgetFactory.createWidgetLabel(DialogWidgetFactory.CtrlType.Text, parents, volumeFSE, "Cle Licence", labelW, 0, (SWT.BORDER | SWT.SINGLE));
		parents.pack();

		
	}
	
	
	
	@Override
	protected void initValues() {
		super.initValues();
		// activer/desactiver
		IDataConstante.MODEL_ACTION action = getAction();
		// RECT locks the two identifiers and the start date, while MAJ locks only the two
		// identifiers. Any other action, or a null one, leaves lstwidget empty, so every field
		// stays editable.
		WidgetLabel[] lstDisableModifier = {idlabo, numidfactps, date0};
		WidgetLabel[] lstDisableMaj = {idlabo, numidfactps};
		WidgetLabel[] lstwidget = {};
		if (action != null) {
			switch (action) {
			case MAJ:
				lstwidget = lstDisableMaj;
				break;
			case RECT:
				lstwidget = lstDisableModifier;
				break;
			default:
				break;
			}
		}
		// Runs after super.initValues, so these disabled states are applied last.
		for (WidgetLabel<?> wl : lstwidget) {
			wl.getWidget().setEnabled(false);
		}
	}

	@Override
	protected void bindValues() {

		// Identifier rule: one to seven characters from upper-case letters, digits and the hyphen.
		BindingFactory bindingFactory = super.createBindingDialog();

		// IDLabo
		bindingFactory.createBindingText(idlabo, "IDLabo", new Validators.ValidatorTextString("[A-Z\\-0-9]{1,7}")
				.setMessage("idlabo incorrect"));

		// NumidFactPS
		Validators.ValidatorTextString validatorPS = new Validators.ValidatorTextString("[0-9]{8}").setMessage("Num\u00e9ro de facturation incorrect");
		// The billing number must be exactly eight digits. Its registration is kept in
		// bindingNumPs because the license-key validator and listener below read its observable
		// value.
		BindingFactory.BindingRegister bindingNumPs = bindingFactory.registerBindingText(numidfactps, "NumIDFactPS", validatorPS);

		// Dates
		bindingFactory.createBindingPeriod(date0, "DateDebutValidite", date1, "DateFinValidite", getStatusLabel());

		// VolumeFSE
		bindingFactory.createBindingText(volumeFSE, "VolumeFSEAutorise",
				new Validators.ValidatorTextString("[0-9]{1,7}").setMessage("Volume incorrect"));
		// Licence
		BindingFactory.BindingRegister regLicence = bindingFactory.registerBindingText(lkey, "CleLicense", new Validators.ValidatorTextSize(0,
				35, false), new ValidatorLicense(".*").addObservableValues((bindingNumPs.getWidgetObservableValue()), validatorPS).setMessage(
				" format incorrect"));
		// The key is limited to at most 35 characters and also goes through ValidatorLicense,
		// which is given the billing-number observable and validatorPS. Adding that observable as
		// a listener ties the key binding to changes of the billing number.
		regLicence.addObservableListener(bindingNumPs.getWidgetObservableValue());

		// Called only after every field above has been bound or registered.
		super.bindValues();

	}

	public static void main(String[] args) {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		
		LicenseView dlg = new LicenseView(shell, "License");
		LicenseData ldata = new LicenseData("11111111", "20120108", "20120108", 1000);
		ModelLicenseAdapter m = new ModelLicenseAdapter("LABO1", ldata, "lkey");
		dlg.setModel(m);
		OptionModelView.OptionModelViewProperties opt = new OptionModelView.OptionModelViewProperties();
		// Sets MAJ as the action for ModelObjectDlg, so initValues disables only the two
		// identifier fields.
		opt.registerActionProperty(ModelObjectDlg.class.getName(), IDataConstante.MODEL_ACTION.MAJ);
		dlg.setOption(opt);
		dlg.run(display);
		// run returns once the dialog closes, so these lines print the model values after any
		// edits.
		System.out.println(m.getNumIDFactPS());
		System.out.println(m.getDateDebutValidite());
		System.out.println(m.getDateFinValidite());
		display.dispose();
	}
}
