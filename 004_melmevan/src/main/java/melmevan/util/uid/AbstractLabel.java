/*
 * Base class for labelled field descriptors, each with a uid and display text. Subclasses chain
 * its setters because every setter returns the self type T. Set up front are size bounds,
 * formatters, completion, validator classes, activation, filtering and sync links; later calls
 * read them. getIValidationListener builds a new validator list on each call, in a fixed order.
 * getFiltering and getMapStringFormater also hand out new or copied objects, so callers do not
 * share state held here.
 */
package melmevan.util.uid;

import melmevan.document.IDocument;
import melmevan.listener.IActivationListener;
import melmevan.listener.IValidation;
import melmevan.listener.IValidationListener;
import melmevan.listener.element.AbstractValue;
import melmevan.service.IFonctionDefinition;
import melmevan.service.ServiceManager;
import melmevan.table.IFiltering;
import melmevan.table.util.IFilteringDocument;
import melmevan.util.IFormat;
import melmevan.util.formater.Formater;
import melmevan.util.uid.completion.Completion;
import melmevan.util.uid.valid.CompletionValidationListener;
import melmevan.validation.ValidationDate;
import melmevan.validation.ValidationSize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * T is the concrete subclass, so a chain such as setSize(...).setReadOnly(...) keeps the subclass
 * type; each (T) this cast relies on subclasses passing themselves as T.
 */
public abstract class AbstractLabel<T extends AbstractLabel<T>> implements ILabel {

	private boolean flagToAlpha = false;

	private String formatterID=null;

	private boolean readOnly;

	/**
	 * Starts true, meaning an empty value is accepted, and is passed as the third argument of the
	 * ValidationSize built by getValidationSize.
	 */
	protected boolean empty = true;

	protected final String uid;
	Map<String, Formater> mapSF = new HashMap<String, Formater>();
	final protected String labeltxt;

	protected Completion completion = null;
	String requeteTable;
	int sizemax = 0;
	int sizemin = 0;
    IActivation activation=null;
	Class<? extends IFiltering> filtering = null;

	/**
	 * Holds classes, not instances; getIValidationListener creates fresh instances from them on
	 * every call.
	 */
	protected ArrayList<Class<? extends IValidationListener>> iValidationlistener = new ArrayList<Class<? extends IValidationListener>>();

	public final static String ELEMENT = "Element";

	private IUid syncTo;

	private IUid syncTorevert;

	/**
	 * Immutable pair of digit counts; the no-argument form gives (5, 3), and the one-argument form
	 * sets ldecimal to 0, so new NumberElement(4) is (4, 0).
	 */
	public static class NumberElement {
		final int lentier;
		final int ldecimal;

		public NumberElement() {
			this(5, 3);
		}

		public NumberElement(int lentier) {
			this(lentier, 0);
		}

		public NumberElement(int lentier, int ldecimal) {
			this.lentier = lentier;
			this.ldecimal = ldecimal;
		}

		public final int getLdecimal() {
			return ldecimal;
		}

		public final int getLentier() {
			return lentier;
		}

	};

	/**
	 * Stays null unless setNumberFormat is called; none of the NUMBER_FORMAT constants is applied
	 * by default.
	 */
	private NumberElement numberFormat;

	public static final NumberElement NUMBER_FORMAT = new NumberElement();
	public static final NumberElement NUMBER_FORMAT_4_2 = new NumberElement(4,
			2);
	public static final NumberElement NUMBER_FORMAT_TAUXRB = new NumberElement(
			3, 2);

	public static final NumberElement NUMBER_FORMAT_POURC = new NumberElement(
			3, 3);

	public AbstractLabel(String labeltxt,String uid) {
		this.labeltxt = labeltxt;
		this.uid = uid;
	}
	/**
	 * Gives a fixed length: setSize(5) makes sizemin and sizemax both 5, so getValidationSize
	 * returns ValidationSize(5, 5, empty).
	 */
	public final T setSize(int size) {
		this.sizemin = size;
		this.sizemax = size;
		return (T) this;
	}

	/**
	 * A minimum of 0 also marks the label as accepting empty values. A non-zero minimum leaves the
	 * empty flag as it was, so setSize(3, 10) keeps the default true unless setEmpty(false) is
	 * called.
	 */
	public final T setSize(int sizemin, int sizemax) {
		this.sizemin = sizemin;
		this.sizemax = sizemax;
		if (sizemin == 0)
			setEmpty(true);
		return (T) this;
	}

	public final T setFlagToAlpha(boolean f) {
		this.flagToAlpha = f;
		return (T) this;
	}

	/**
	 * The second argument sets nospace, the field read by getNospace.
	 */
	public final T setFlagToAlpha(boolean f,boolean s) {
		this.flagToAlpha = f;
		this.nospace=s;
		return (T) this;
	}

	public boolean getFlagToAlpha() {
		return flagToAlpha;
	}

	/**
	 * Decides whether getIValidationListener adds a ValidationDate; by default it follows isDate,
	 * and subclasses may override it.
	 */
	protected boolean isDateStrict() {
		return isDate();
	}
	@Override
	public final boolean isEmpty() {
		return empty;
	}
	public final boolean isReadOnly() {
		return readOnly;
	}

	public T addFormater(String identite, Formater f) {
		this.mapSF.put(identite, f);
		return (T) this;
	}

	public final T setCompletion(Completion completion) {
		this.completion = completion;
		return (T) this;
	}

	public final T setEmpty(boolean b) {
		this.empty = b;
		return (T) this;
	}

	@Override
	public String toString() {
		return "UID [" + uid + "]";
	}

	/**
	 * Gives callers their own copy. Formatters implementing Cloneable are cloned, and if cloning
	 * throws, the shared instance is stored instead. The returned map cannot be modified.
	 */
	public final Map<String, Formater> getMapStringFormater() {
		HashMap<String, Formater> map = new HashMap<String, Formater>();
		for (Map.Entry<String, Formater> e : mapSF.entrySet()) {
			Formater f2 = e.getValue();
			if (f2 instanceof Cloneable) {
				try {
					f2 = (Formater) f2.clone();
				} catch (CloneNotSupportedException e1) {
					e1.printStackTrace();
				}
			}
			map.put(e.getKey(), f2);
		}
		return Collections.unmodifiableMap(map);
	}

	public final String getLabeltxt() {
		return labeltxt;
	}

	public final Completion getCompletion() {
		return completion;
	}

	public final int getSizeMax() {
		return sizemax;
	}

	public final int getSizeMin() {
		return sizemin;
	}

	public final String getUid() {
		return uid;
	}

	IFormat laffichage;
	IFormat lvalue;

	/**
	 * A read-only label returns only the function validations from the service lookup. Otherwise
	 * the order is: registered classes, date check, function validations, subclass staticList,
	 * then completion check.
	 */
	public final ArrayList<IValidationListener> getIValidationListener() {
		ArrayList<IValidationListener> lst = new ArrayList<IValidationListener>();
		if (readOnly)
			return getFonctionListeners(lst);
		// A class that fails to instantiate is reported and skipped, so the list continues with
		// the remaining classes.
		for (Class<? extends IValidationListener> clazz : iValidationlistener) {
			try {
				lst.add(clazz.newInstance());
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		if (isDateStrict())
			lst.add(new ValidationDate());
		getFonctionListeners( lst);
		Collection<? extends IValidationListener> cl = staticList();
		if (cl != null)
			lst.addAll(cl);
		// A completion adds its own validator unless its validation mode is Completion.Valid.non.
		if (completion != null
				&& completion.getValidation() != Completion.Valid.non) {
			lst.add(new CompletionValidationListener(getLabeltxt(), completion));
		}

		return lst;
	}

	/**
	 * Appends the validations built for this label by the IFonctionDefinition service found
	 * through ServiceManager, and returns the same list. Any exception, including a failed cast of
	 * a built validation, is ignored, and the list keeps whatever was added before it.
	 */
	protected ArrayList<IValidationListener> getFonctionListeners(ArrayList<IValidationListener> lst) {
		try {
			IFonctionDefinition fd = ServiceManager
					.getInstance().get(IFonctionDefinition.class);
			if (fd != null) {
				for (IValidation ivl : fd.buildValidations(this)) {
					lst.add((IValidationListener) ivl);
				}
				return lst;
			}
		} catch (Exception e) {
			
		}
		return lst;
	}

	/**
	 * Hook for subclasses to add fixed validators; null here, which getIValidationListener treats
	 * as nothing to add.
	 */
	protected Collection<? extends IValidationListener> staticList() {
		return null;
	}

	/**
	 * Returns null when both bounds are 0, meaning no size rule; setSize(0, 10) gives
	 * ValidationSize(0, 10, true).
	 */
	public final ValidationSize getValidationSize() {
		if (sizemax == 0 && sizemin == 0)
			return null;
		return new ValidationSize(sizemin, sizemax, empty);
	}

	@Override
	public AbstractValue createValue(IDocument iTaskDocument) {
		return null;
	}

	protected String staticTable = null;
	protected String tooltips = "";

	protected IUid defaultValueID;

	public final T setStaticTable(String staticTable) {
		this.staticTable = staticTable;
		return (T) this;
	}

	public final String getStaticTable() {
		return staticTable;
	}

	public final T setReadOnly(boolean b) {
		readOnly=b;
		return (T) this;
	}

	public final T setFormatterID(String s) {
		this.formatterID=s;
		return (T) this;
	}

	@Override
	public final String getFormatterID() {
		return formatterID;
	}

	public final T setActivation(IActivation iActivation) {
		this.activation=iActivation;
		return (T) this;
	}

	@Override
	public IActivationListener getActivationListener(IDocument document) {
		if(activation!=null)
			return activation.getActivationListener(this,document);
		return null;
	}

	public final IUid getSyncToRevert() {
		return syncTorevert;
	}

	public final IUid getSyncTo() {
		return syncTo;
	}
	boolean nospace=false;
	public final boolean getNospace() {
		return this.nospace;
	}
	/**
	 * Records the reverse link on the target when it is an AbstractLabel, so the target's
	 * getSyncToRevert returns this label.
	 */
	public final T syncTo(IUid newSyncTo) {
		syncTo = newSyncTo;
		// keep the reverse link on the target label
		if (newSyncTo instanceof AbstractLabel)
			((AbstractLabel) newSyncTo).syncTorevert = this;
		return (T) this;
	}

	public final String getTooltips() {
		return tooltips;
	}
	
	public final T setDefaultValueID(IUid defaultValueID) {
		this.defaultValueID=defaultValueID;
		return (T) this;
	}
	
	public final IUid getDefaultValueID() {
		return defaultValueID;
	}
	@Override
	public boolean isDerive() {
		return false;
	}
	@Override
	public boolean isSystem() {
		return false;
	}
	public abstract Enum<?> getType();
	@Override
	public abstract boolean isDate();
	@Override
	public abstract boolean isPeriode();
	
	IFormat formatLigne = null;
	
	public IFormat getFormatLigne() {
		return formatLigne;
	}

	public final T setFormatLigne(IFormat formatligne) {
		this.formatLigne = formatligne;
		return (T) this;
	}

	public final T setFiltering(Class<? extends IFiltering> clazz) {
		this.filtering=clazz;
		return (T) this;
	}
	/**
	 * Builds a new filter instance on every call and hands the document to it when the filter
	 * implements IFilteringDocument. Any failure to instantiate yields null, just as when no
	 * filtering class was set.
	 */
	public final IFiltering getFiltering(IDocument doc) {
		try {
		   if(this.filtering==null)
			   return null;
		   final IFiltering filter=this.filtering.newInstance();
		   if(filter instanceof IFilteringDocument)
			   ((IFilteringDocument)filter).setDocument(doc);
		   return filter;
		} catch (Throwable e) {
     	 return null;
		}
	}
	public NumberElement getNumberFormat() {
		return this.numberFormat;
	}

	public final T setNumberFormat(NumberElement numberFormat) {
		this.numberFormat=numberFormat;
		return (T) this;
	}
	public final T addiValidationDocument(
			Class<? extends IValidationListener> iValidationDocument) {
		iValidationlistener.add(iValidationDocument);
		return (T) this;
	}
}
