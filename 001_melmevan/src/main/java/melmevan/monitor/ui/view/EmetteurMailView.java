/*
 * Dialog editing one EmetteurMail. createContents builds a single-line text field, and bindValues
 * binds it to the adress property with a size check and the pattern check, then lets the
 * superclass finish binding.
 */
package melmevan.monitor.ui.view;

import melmevan.monitor.ui.model.EmetteurMail;

import com.mirilio.tgs.swt.databinding.BindingFactory;
import com.mirilio.tgs.swt.view.ModelObjectDlg;
import com.mirilio.tgs.swt.widget.DialogWidgetFactory;
import com.mirilio.tgs.swt.widget.WidgetLabel;
import com.renrovan.ui.validation.Validators;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Saisie de l'adresse d'un émetteur : une adresse mail, ou un domaine ("@domaine" ou "domaine").
 */
public class EmetteurMailView extends ModelObjectDlg<EmetteurMail> {
	static final String PATTERN_ADRESSE = "([^@\\s]+)?@?[^@\\s]+\\.[^@\\s]+";

	WidgetLabel<Text> adress;

	public EmetteurMailView(Shell parent, String text) {
		super(parent, text);
	}

	@Override
	protected void createContents(Composite parents) {
		getShell().setSize(450, 150);
		DialogWidgetFactory widgetFactory = new DialogWidgetFactory(getBgColor());
		adress = widgetFactory.createWidgetLabel(DialogWidgetFactory.CtrlType.Text, parents, null, "Adresse", 100, 0, SWT.BORDER | SWT.SINGLE);
	}

	@Override
	protected void bindValues() {
		BindingFactory bindingFactory = createBindingDialog();
		bindingFactory.createBindingText(adress, "adress", new Validators.ValidatorTextSize(true),
				new Validators.ValidatorTextString(PATTERN_ADRESSE).setMessage("adresse incorrecte"));
		super.bindValues();
	}
}
