/*
 * Holds the current value of one document field or column, converts it through named formatters,
 * and validates it according to the widget or column type. The constructor takes the activation
 * listener and copies the label's formatters into the map. It links formatters that need the
 * value, adds a "01" formatter for check types, and loads any lookup table. It then calls init,
 * which registers the pattern formatters and one internal validation listener per matching type.
 * Each listener delegates to a private valid method that returns an Etat and records an error
 * code. getErrorValue and getErrorID then report that code. updateTable resolves a table name, and
 * setTable registers one table formatter per column header.
 */
package melmevan.util.uid.value;

import melmevan.constant.error.ICSVErrorConstant;
import melmevan.core.Console;
import melmevan.document.IDocument;
import melmevan.error.IErrorID;
import melmevan.error.adapter.EnumErrorContexte;
import melmevan.error.adapter.ErrorFactory;
import melmevan.exception.ExceptionMelmevan;
import melmevan.listener.Etat;
import melmevan.listener.IActivationListener;
import melmevan.listener.IValidationListener;
import melmevan.listener.element.AbstractValue;
import melmevan.listener.element.IValue;
import melmevan.listener.element.PatternElement;
import melmevan.service.IListManager;
import melmevan.service.ServiceManager;
import melmevan.table.ILigne;
import melmevan.table.Table;
import melmevan.table.util.FormatLigne;
import melmevan.time.TimeManager;
import melmevan.util.IFormat;
import melmevan.util.StringUtils;
import melmevan.util.formater.Formater;
import melmevan.util.formater.Formater01;
import melmevan.util.formater.FormaterTable;
import melmevan.util.formater.IFormatterLink;
import melmevan.util.uid.AbstractLabel;
import melmevan.util.uid.ColumnDescription;
import melmevan.util.uid.ILabel;
import melmevan.util.uid.IUid;
import melmevan.util.uid.WidgetArgument;
import melmevan.util.uid.WidgetArgumentValue;
import melmevan.util.uid.completion.Completion;

import java.util.Map;

public class DocumentValueIUD extends AbstractValue implements IErrorID {
	/**
	 * Shared by all instances; init calls load() before any validation can use it.
	 */
	private static EnumErrorContexte<ICSVErrorConstant._VALUE_ERROR> errorDelegate = ErrorFactory.getErrorContexte( ICSVErrorConstant._VALUE_ERROR.class);

	/**
	 * Set only when the uid is a WidgetArgument; validRadio and validCombo skip the list while it
	 * is null.
	 */
	private WidgetArgumentValue[] wavs;
	/**
	 * Non-null only when the uid is an AbstractLabel; the valid methods and setTable read it
	 * directly.
	 */
	AbstractLabel<?> wa = null;

	private Object value = null;
	
	
	/**
	 * Error recorded by the last validation that set it; null makes getErrorValue and getErrorID
	 * return "".
	 */
	ICSVErrorConstant._VALUE_ERROR error_value=null;



	public String getErrorValue() {
		return error_value == null ? "" : errorDelegate.getDescription(error_value);
	}

	protected IActivationListener activation = null;

	public DocumentValueIUD(final IUid uid, final IDocument doc) {
		super(uid, doc);

		// Runs before the label handling, so every uid that implements ILabel gets its activation
		// listener.
		if (uid instanceof ILabel) {
			ILabel c = (ILabel) uid;
			activation = c.getActivationListener(doc);
		}

		if (uid instanceof AbstractLabel) {
			wa = (AbstractLabel<?>) uid;
			if (uid instanceof WidgetArgument) {
				wavs = ((WidgetArgument) uid).getWidgetArgumentValue();
			}

			// A formatter implementing IFormatterLink is first bound to this uid and value, then
			// stored under its key.
			for (Map.Entry<String, Formater> e : (wa).getMapStringFormater()
					.entrySet()) {
				Formater f = e.getValue();
				if (f instanceof IFormatterLink)
					((IFormatterLink) f).link(uid, (IValue) this);
				map.put(e.getKey(), f);
			}

			if (wa.getType() == WidgetArgument.Type.CheckLabel
					|| wa.getType() == ColumnDescription.TypeColumn.Check)
				map.put("01", new Formater01());
			// Table loading runs after the formatters are copied; a failure is printed to standard
			// error and construction still continues to init.
			try {
				updateTable();
			} catch (Exception e) {
				System.err.println(e);
			}
		}
		init();
	}

	@Override
	public String getCurrentValue() {
		return StringUtils.cast(value);
	}

	/**
	 * A null or empty id returns the stored object itself, and so does an id with no formatter.
	 */
	@Override
	public Object getCurrentValue(String id) {
		if (id == null || id.length() == 0)
			return value;
		Formater f = map.get(id);
		if (f != null) {
			return f.conversionFromString(StringUtils.cast(value));
		}
		return value;
	}

	@Override
	public void setCurrentValue(String s) {
		value = s;

	}

	@Override
	public void setCurrentValue(String id, Object object) {
		// Only a String with a null id is stored directly; any other combination needs a
		// registered formatter, else the call leaves the value unchanged.
		if (id == null && object instanceof String) {
			setCurrentValue((String) object);
			return;
		}
		Formater f = map.get(id);
		if (f != null) {
			setCurrentValue(f.conversionToString(object));
		}
	}

	@Override
	public boolean isProtected() {

		// Only password widgets report the value as protected; every other uid does not.
		if (this.iud instanceof WidgetArgument) {
			return ((WidgetArgument) iud).isPassword();
		}
		return false;
	}

	@Override
	public final IActivationListener.ActivationState isActivation() {
		// Without an activation listener the field always counts as ON.
		if (activation != null) {
			return activation.activation();
		}
		return IActivationListener.ActivationState.ON;
	}

	private Table<?> table;

	public void setTable(Table<?> localtmp) {
		this.table = localtmp;
		// Defaults to the label's own line format, else the "Libelle" formatter, when the label
		// names none.
		String formatterName = wa.getFormatterID();
		if (formatterName == null)
			formatterName = "Libelle";
		IFormat formatter = FormatLigne.createRef(formatterName);
		IFormat formatLigne = wa.getFormatLigne();
		if (formatLigne != null && wa.getFormatterID() == null)
			formatter = formatLigne;
		// Each non-empty header is registered under its full name. A header such as "code:label"
		// is also registered under "label", while "code:" with nothing after the colon is
		// registered only in full.
		String[] headers = this.table.copieEntete();
		for (int i = 0; i < headers.length; i++) {
			if (headers[i] == null || headers[i].length() == 0)
				continue;
			FormaterTable ft = new FormaterTable(this.table, i, formatter);
			this.registerFormater(headers[i], ft);

			// Ajout des legendes non formulaire
			int index = headers[i].indexOf(":");
			if (index != -1 && index < headers[i].length() - 1) {
				this.registerFormater(headers[i].substring(index + 1), ft);
			}
		}
	}

	/**
	 * The column check and the widget check run separately, so a uid of both kinds could receive
	 * two listeners; types absent from the switches get no listener at all.
	 */
	public void init() {
		errorDelegate.load();
		
		if (this.wa != null) {
			for (Map.Entry<String, Formater> e : PatternElement.getFormater(this, wa
					.getPatternElements()).entrySet())
				this.registerFormater(e.getKey(), e.getValue());
		}

		if (this.iud instanceof ColumnDescription) {
			ColumnDescription column = (ColumnDescription) iud;
			ColumnDescription.TypeColumn type = column.getType();
			if (type != null) {
				switch (type) {
				case Check:
					this.addValidationListener(new InterneValidationCheck());
					break;
				case List:
					this.addValidationListener(new InterneValidationCombo());
					break;
				case Date:
					this.addValidationListener(new InterneValidationDate());
					break;
				case Text:
					this.addValidationListener(new InterneValidationText());
					break;
				}
			}
		}
		if (this.iud instanceof WidgetArgument) {
			WidgetArgument widget = (WidgetArgument) iud;
			WidgetArgument.Type type = widget.getType();
			if (type != null) {
				switch (type) {
				case CheckGroup:
					this.addValidationListener(new InterneValidationCheckGroup());
					break;
				case CheckLabel:
					this.addValidationListener(new InterneValidationCheck());
					break;
				case Combo:
					this.addValidationListener(new InterneValidationCombo());
					break;
				case Date:
					this.addValidationListener(new InterneValidationDate());
					break;
				case Periode:
					this.addValidationListener(new InterneValidationPeriode());
					break;
				case Radio:
					this.addValidationListener(new InterneValidationRadio());
					break;
				case Text:
				case DateTextNaiss:
					this.addValidationListener(new InterneValidationText());
					break;
				case TextPassword:
					this.addValidationListener(new InterneValidationText());
					break;
				case DateText:
					this.addValidationListener(new InterneValidationDateText());
					break;
				}
			}
		}
	}

	/**
	 * Every internal listener ignores setValue and setDocument and works on the enclosing
	 * instance, so its description is whatever the last validation of that instance recorded.
	 */
	public final class InterneValidationCheck implements IValidationListener {
		@Override
		public String getDescription() {
			return getErrorValue();
		}

		@Override
		public void setValue(IValue v) {
		}

		@Override
		public void setDocument(IDocument doc) {
		}

		@Override
		public Etat validation() {
			return validCheck();
		}
	}

	public final class InterneValidationCheckGroup implements
			IValidationListener {
		public String getDescription() {
			return getErrorValue();
		}

		public void setDocument(IDocument doc) {
		}

		public void setValue(IValue v) {
		}

		public Etat validation() {
			return validCheckGroup();
		}
	}

	/**
	 * A value of "#" counts as empty. With patterns, an empty value is valid only if the label
	 * allows empty. A value containing '#' fails if empty is not allowed, and otherwise is valid
	 * only when made of '#' and spaces. Any other value must match the patterns. Without patterns
	 * only emptiness is checked. Exceptions give INCOMPLET.
	 */
	private Etat validText() {
		try {
			String str = StringUtils.cast(value);
			if ("#".equals(str))
				str = "";
			if (wa.getPatternElements().length != 0) {

				if (str.length() == 0) {
					if (wa.isEmpty()) {
						error_value=null;
						return Etat.VALID;
					}
					error_value=ICSVErrorConstant._VALUE_ERROR.CHAMP_VIDE;
					return Etat.INCOMPLET;
				}
				if (StringUtils.containSharp(str)) {
					if (!wa.isEmpty()) {
						error_value=ICSVErrorConstant._VALUE_ERROR.CHAMP_INCOMPLET;
						return Etat.INCOMPLET;
					}
					// Each byte of the platform-default encoding is checked; the first byte other
					// than '#' or a space makes the result INCOMPLET.
					for (byte c : str.getBytes()) {
						if (c == '#' || c == ' ')
							continue;
						return Etat.INCOMPLET;
					}
					error_value=null;
					return Etat.VALID;
				}

				if (PatternElement.valid(str, wa.isEmpty(), wa
						.getPatternElements())) {
					error_value=null;
					return Etat.VALID;
				}
				error_value=ICSVErrorConstant._VALUE_ERROR.FORMAT_INCORRECT;
				return Etat.faux();
			}
			if (str.length() == 0 && !wa.isEmpty())
				return Etat.faux();
			return Etat.VALID;
		} catch (Exception e) {
			Console.printException(e);
		}
		return Etat.INCOMPLET;
	}

	private Etat validRadio() {
		// The value passes when it is empty and empty is allowed, or when it equals the value of
		// one of the widget argument values.
		String str = value != null ? value.toString() : "";

		if (str.isEmpty() && wa.isEmpty()) {
			return Etat.VALID;
		}
		if (this.wavs != null) {
			for (WidgetArgumentValue wav : this.wavs) {
				if (str.equals(wav.getValue())) {
					return Etat.VALID;
				}
			}
		}
		return Etat.INCOMPLET;
	}

	private Etat validPeriode() {
		return Etat.VALID;
	}

	private Etat validDateText() {
		String str = value != null ? value.toString() : "";
		// Only the length is checked: any eight-character string passes.
		if (str.length() == 8)
			return Etat.VALID;
		return Etat.faux();
	}

	private Etat validDate() {
		String str = value != null ? value.toString() : "";
		// The check is delegated to the date format of TimeManager; null becomes "" before the
		// check.
		if (TimeManager.FORMAT_DATE.valideDate(str)) {
			return Etat.VALID;
		}
		return Etat.FAUX;
	}

	private Etat validCheck() {
		String str = value != null ? value.toString() : "";
		error_value=null;

		// Any non-empty value is valid; an empty one is valid only when the label allows empty,
		// otherwise the error is AUCUNE_SELECTION.
		if (str.length() != 0) {
			return Etat.VALID;
		}
		if (wa.isEmpty()) {
			return Etat.VALID;
		}
		error_value=ICSVErrorConstant._VALUE_ERROR.AUCUNE_SELECTION;
		return Etat.faux();
	}

	private Etat validCheckGroup() {
		String str = value != null ? value.toString() : "";

		// The value must have exactly one character per widget argument value, so three values
		// need a three-character string.
		if (str.length() == wavs.length) {
			return Etat.VALID;
		}
		return Etat.faux();

	}

	private Etat validCombo() {
		try {
			String v = StringUtils.cast(value);
			if ("#".equals(v))
				v = "";
			ILigne<?> t_move = null;
			// The table is reloaded on every validation, and the row is searched in the column
			// named by the label's formatter ID.
			Table<?> tmp = updateTable();
			if (tmp != null) {
				t_move =  tmp
						.findLigne(wa.getFormatterID(), v);
			}
			// An empty value is valid when empty is allowed or when the table holds a row for the
			// empty key; otherwise the error is AUCUNE_SELECTION.
			if (StringUtils.isEmpty(v)) {
				if (wa.isEmpty()) {
					error_value=null;
					return Etat.VALID;
				}
				if (tmp != null) {
					if (t_move != null) {
						error_value=null;
						return Etat.VALID;
					}
				}

				error_value=ICSVErrorConstant._VALUE_ERROR.AUCUNE_SELECTION;
				return Etat.INCOMPLET;
			}
			

			// Once a table exists, it alone decides: a missing row gives SELECTION_INCONNUE, even
			// when widget argument values are present.
			if (tmp != null) {
				if (t_move != null) {
					error_value=null;
					return Etat.VALID;
				} else {
					error_value=ICSVErrorConstant._VALUE_ERROR.SELECTION_INCONNUE;
					return Etat.faux();
				}
			}
			

			// Without a table, the value must pass one widget argument value's test; with neither
			// a table nor argument values, any non-empty value is valid.
			if (this.wavs != null) {
				for (WidgetArgumentValue wav : this.wavs) {
					if (wav.test(v)) {
						error_value=null;
						return Etat.VALID;
					}
				}
				error_value=ICSVErrorConstant._VALUE_ERROR.AUCUNE_SELECTION;
				return Etat.INCOMPLET;
			}
			error_value=null;
			return Etat.VALID;
		} catch (ExceptionMelmevan e) {
			Console.printException(e);
		}

		return Etat.INCOMPLET;
	}

	/**
	 * The label's static table name comes first. Without one, the completion builds a query, but
	 * only when it is not a table or the widget is a Combo. With no name at all, the table loaded
	 * earlier is returned, which may be null.
	 */
	private Table<?> updateTable() throws ExceptionMelmevan {
		String tablestr = wa.getStaticTable();
		Completion completion = wa.getCompletion();
		if (tablestr == null && completion != null) {
			if (!completion.isTable() || wa.getType() == WidgetArgument.Type.Combo) {
				tablestr = wa.getCompletion().buildRequete(null, doc);
			}
		}
		if (tablestr != null) {
			table = ServiceManager.getInstance().get(
					IListManager.class).getList(tablestr);
			if (table != null) {
				this.setTable(table);
			}
		}
		return table;
	}

	final public class InterneValidationCombo implements IValidationListener {
		public String getDescription() {
			return getErrorValue();
		}

		public void setDocument(IDocument doc) {
		}

		public void setValue(IValue v) {
		}

		public Etat validation() {
			return validCombo();
		}
	}

	final public class InterneValidationDate implements IValidationListener {
		public String getDescription() {
			return getErrorValue();
		}

		public void setDocument(IDocument doc) {
		}

		public void setValue(IValue v) {
		}

		public Etat validation() {
			return validDate();
		}
	}

	final public class InterneValidationPeriode implements IValidationListener {
		public String getDescription() {
			return getErrorValue();
		}

		public void setValue(IValue v) {
		}

		public void setDocument(IDocument doc) {
		}

		public Etat validation() {
			return validPeriode();
		}
	}

	final public class InterneValidationRadio implements IValidationListener {
		public String getDescription() {
			return getErrorValue();
		}

		public void setDocument(IDocument doc) {
		}

		public void setValue(IValue v) {
		}

		public Etat validation() {
			return validRadio();
		}
	}

	final public class InterneValidationText implements IValidationListener {
		public String getDescription() {
			return getErrorValue();
		}

		public void setDocument(IDocument doc) {
		}

		public void setValue(IValue v) {
		}

		public Etat validation() {
			return validText();
		}
	}

	final public class InterneValidationDateText implements
			IValidationListener {

		@Override
		public String getDescription() {
			return getErrorValue();
		}

		@Override
		public void setValue(IValue v) {
		}

		@Override
		public void setDocument(IDocument doc) {
		}

		@Override
		public Etat validation() {
			return validDateText();
		}
	}

	@Override
	public void copie(IValue v) {
		// A value of the same class is copied raw; any other value is read through its uid's
		// formatter when it has one. The other map's formatters are then merged in, replacing
		// entries with the same key.
		if (v instanceof DocumentValueIUD)
			this.value = ((DocumentValueIUD) v).value;
		else {
			String formater = v.getUid().getFormatterID();
			if (formater != null)
				this.value = v.getCurrentValue(formater);
			else
				this.value = v.getCurrentValue();
		}
		Map<String, Formater> otherMap = v.getMap();
		map.putAll(otherMap);
	}

	public String getErrorID() {
		return error_value == null ? "" : errorDelegate.getErrorID(error_value);
	}

	public boolean isLocal() {
		return true;
	}

}
