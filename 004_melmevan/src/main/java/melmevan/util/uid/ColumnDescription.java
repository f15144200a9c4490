/*
 * Describes one table column: its header text, width, TypeColumn, tooltip and pattern elements. It
 * creates DocumentValueIUD values and adds a size validator on top of the validators built by the
 * base class.
 */
package melmevan.util.uid;

import melmevan.document.IDocument;
import melmevan.listener.IValidationListener;
import melmevan.listener.element.PatternElement;
import melmevan.util.StringUtils;
import melmevan.util.uid.value.DocumentValueIUD;
import melmevan.validation.ValidationSize;

import java.util.ArrayList;
import java.util.Collection;

public class ColumnDescription extends AbstractLabel<ColumnDescription> {

	/**
	 * Only Date reports a date type; no constant is a period.
	 */
	public enum TypeColumn {
		Check,List,Date,Text,ReadOnly;

		public boolean isDate() {
			if(this==Date)
				return true;
			return false;
		};
		public boolean isPeriode() {
			return false;
		};
		protected boolean isDateStrict() {
			if(this==Date)
				return true;
			return false;
		};
		
	}

	private final int width;
	private final TypeColumn type;

	/**
	 * The text doubles as the tooltip and the column defaults to TypeColumn.ReadOnly.
	 */
	public ColumnDescription(String text, int width, String uid) {
		this(text, width, text, TypeColumn.ReadOnly,uid);
	}

	public ColumnDescription(String text, int width, TypeColumn type, String uid) {
		this(text, width, text, type,uid);
	}

	/**
	 * A null text becomes an empty label. An empty commentaire falls back to the label text, so
	 * the tooltip ends up as the label when no comment is given.
	 */
	public ColumnDescription(String text, int width, String commentaire,
			TypeColumn type,String uid) {
		super(text!=null?text:"",uid);
		this.width = width;
		if (StringUtils.isEmpty(commentaire))
			commentaire = this.labeltxt;
		this.tooltips = commentaire;
		this.type = type;
	}

	private PatternElement[] patternElements = null;

	/**
	 * Returns an empty array when none were set and otherwise a copy, so callers cannot change the
	 * stored elements.
	 */
	public final PatternElement[] getPatternElements() {
		if (patternElements == null)
			return new PatternElement[0];
		return patternElements.clone();
	}

	/**
	 * Stores a copy of the array; passing null leaves any earlier elements in place.
	 */
	public final ColumnDescription setPatternElements(
			PatternElement... patternElements) {
		if (patternElements != null)
			this.patternElements = patternElements.clone();
		return this;
	}

	public final int getWidth() {
		return width;
	}
	@Override
	public final TypeColumn getType() {
		return type;
	}

	public IUid activationvalue = null;
	public boolean tableligne;

	/**
	 * Each value starts with an empty string as its current value.
	 */
	@Override
	public DocumentValueIUD createValue(IDocument iTaskDocument) {
		final DocumentValueIUD iv = new DocumentValueIUD(this, iTaskDocument);
		iv.setCurrentValue("");
		return iv;
	}

	@Override
	public boolean isDate() {
		if(this.type==TypeColumn.Date)
			return true;
		return false;
	}
	
	@Override
	public boolean isPeriode() {
		return false;
	}
	@Override
	public boolean isColumn() {
		return true;
	}
	/**
	 * Returns an empty, non-null collection when no size was set; with setSize(2, 8) it holds a
	 * single ValidationSize(2, 8, empty).
	 */
	@Override
	protected Collection<? extends IValidationListener> staticList() {
		Collection<IValidationListener> collection=new ArrayList<IValidationListener>();
		ValidationSize x = getValidationSize();
		if(x!=null)
		collection.add(x);
		return collection;
	}

}
