/*
 * Describes one form widget: its label and uid (passed to the parent), its kind, its style, its
 * widths and an optional list of choices and pattern elements. Setters return this, so a
 * definition can be built in one chained expression. The widget kind decides several things:
 * whether the field starts non-empty, the answers to the date and period checks, and which
 * validation listeners staticList supplies. createValue builds the document value for a given
 * document. Width settings, the offset and the resize flag combine in getWidth, getMaxWidth and
 * isResizeUnit, and label status bits are OR-ed into one int.
 */
package melmevan.util.uid;

import melmevan.document.IDocument;
import melmevan.listener.IValidationListener;
import melmevan.listener.InterneValidationPeriode;
import melmevan.listener.element.PatternElement;
import melmevan.util.param.IEnumValue;
import melmevan.util.uid.value.DocumentValueIUD;
import melmevan.util.uid.value.DocumentValueValidLabelIUD;
import melmevan.validation.ValidationSize;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Definition d'un widget graphique.
 */
public class WidgetArgument extends AbstractLabel<WidgetArgument> {

    /**
     * Bit 1 of statusLibelle, set through addStatusLibelle and tested by isStatusLibelle.
     */
    public static int STATUS_LIBELLE = 1;

    /**
     * Bit 2, distinct from STATUS_LIBELLE, so both can be set at once and statusLibelle becomes 3.
     */
    public static int STATUS_LIBELLE_REPLACE = 2;

    private final Type type;

    /**
     * Base width that getWidth and getMaxWidth adjust with widthOffset and resizeWidth.
     */
    private final int width;

    /**
     * Kept apart from width and only stored and returned here; it stays 0 until setWidthWidget is
     * called.
     */
    private int widthWidget = 0;

    private final Style style;

    /**
     * getWidth adds this to width only when resizeWidth is false; getMaxWidth also uses it to
     * choose between its two formulas.
     */
    private int widthOffset = 0;

    /**
     * Stays null until a setter runs, and getWidgetArgumentValue then returns null rather than an
     * empty array.
     */
    private WidgetArgumentValue[] widgetArgumentValue = null;

    /**
     * null means no patterns; getPatternElements turns that into an empty array.
     */
    private PatternElement[] patternElements = null;

    boolean newCommand = false;

    /**
     * Chooses which value class createValue instantiates.
     */
    boolean showFseMessage = false;

    /**
     * Starts at 0, so neither label status holds until addStatusLibelle is called.
     */
    int statusLibelle;

    /**
     * Si le resizeWidth est à <b>true</b> et que le composant graphique associé est de type Texte alors la largeur
     * est ajustable (voir {@link #isResizeUnit()}).
     */
    boolean resizeWidth = false;

    public WidgetArgument(final Style style, final String labeltxt, final int width, final String uid,
                          final Type typein) {
        // A null label is replaced by an empty string before it reaches the parent.
        super(labeltxt != null ? labeltxt : "", uid);
        this.style = style;
        this.width = width;
        type = typein;
        // Ces types de widget ne sont pas vides par defaut
        if (typein == Type.Text || typein == Type.Combo || typein == Type.Date || type == Type.Radio) {
            empty = false;
        }

    }

    public WidgetArgument(final Style style, final String labeltxt, final String uid, final Type typein) {
        // When no width is given, the width is 80.
        this(style, labeltxt, 80, uid, typein);
    }

    public WidgetArgument(final String labeltxt, final int width, final String uid, final Type typein) {
        this(Style.NONE, labeltxt, width, uid, typein);
    }

    public WidgetArgument(final String labeltxt, final String uid, final Type typein) {
        this(Style.NONE, labeltxt, 80, uid, typein);
    }

    public final WidgetArgument setTooltips(final String tooltips) {
        this.tooltips = tooltips;
        return this;
    }

    public final WidgetArgument setWidgetArgumentValue(
            final IEnumValue... en) {
        // Converts each enum value into a label/official-code pair and replaces any earlier list;
        // an empty argument list gives an empty array.
        widgetArgumentValue = WidgetArgumentValue.create(en);
        return this;
    }

    public final WidgetArgument setWidgetArgumentValue(
            final WidgetArgumentValue... widgetArgumentValue) {
        // Stores the caller's array reference itself, so later changes to that array are seen
        // here.
        this.widgetArgumentValue = widgetArgumentValue;
        return this;
    }

    @Override
    public final Type getType() {
        return type;
    }

    public final Style getStyle() {
        return style;
    }

    /**
     * @return the widgetArgumentValue
     */
    public final WidgetArgumentValue[] getWidgetArgumentValue() {
        // Returns a copy so callers cannot replace entries of the stored array; a null list is
        // returned as null.
        if (widgetArgumentValue == null) {
            return null;
        }
        return widgetArgumentValue.clone();
    }

    public final int getWidth() {
        // The resize flag cancels the offset: with width 80 and offset 20 this gives 100, but 80
        // once resizeWidth is set.
        return width + (resizeWidth ? 0 : widthOffset);
    }

    public final boolean isPassword() {
        if (type == Type.TextPassword) {
            return true;
        }
        return false;
    }

    @Override
    public final PatternElement[] getPatternElements() {
        // Returns an empty array instead of null so callers can loop without a check; otherwise a
        // copy.
        if (patternElements == null) {
            return new PatternElement[0];
        }
        return patternElements.clone();
    }

    public final WidgetArgument setPatternElements(
            final PatternElement... patterns) {
        // A null argument keeps the current patterns; otherwise a copy of the array is stored.
        if (patterns != null) {
            patternElements = patterns.clone();
        }
        return this;
    }

    @Override
    public boolean isDate() {
        // A null type answers false here, and so does the same test in the next two methods.
        return type == null ? false : type.isDate();
    }

    @Override
    public boolean isPeriode() {
        return type == null ? false : type.isPeriode();
    }

    @Override
    protected boolean isDateStrict() {
        return type == null ? false : type.isDateStrict();
    }

    @Override
    public DocumentValueIUD createValue(
            final IDocument doc) {
        // With showFseMessage the label-validating subclass is built, otherwise the plain value;
        // both start with an empty current value.
        final DocumentValueIUD iv = showFseMessage ? new DocumentValueValidLabelIUD(
                this, doc)
                : new DocumentValueIUD(this, doc);
        iv.setCurrentValue("");
        return iv;
    }

    @Override
    protected Collection<? extends IValidationListener> staticList() {
        // A new list is built on each call; kinds without a case below get an empty list.
        final Collection<IValidationListener> c = new ArrayList<IValidationListener>();
        if (type != null) {
            switch (type) {
                case CheckGroup:
                    // This reads the length of the choice list, so setWidgetArgumentValue must be
                    // called before this point for CheckGroup.
                    c.add(new ValidationSize(widgetArgumentValue.length));
                    break;

                case CheckLabel:
                    c.add(new ValidationSize(1, 0));
                    break;
                case Periode:
                    c.add(new InterneValidationPeriode());
                    break;
                case Text:
                case TextPassword:
                    // Text and password fields get a size check only when the parent provides one;
                    // a null result adds nothing.
                    final ValidationSize x = getValidationSize();
                    if (x != null) {
                        c.add(x);
                    }
                    break;
                default:
                    break;
            }
        }
        return c;
    }

    @Override
    public boolean isColumn() {
        return false;
    }

    public int getWidthWidget() {
        return widthWidget;
    }

    /**
     * @param widthWidget the width of the widget
     */
    public WidgetArgument setWidthWidget(final int widthWidget) {
        this.widthWidget = widthWidget;
        return this;
    }

    /**
     * @return the newCommand
     */
    public final boolean isNewCommand() {
        return newCommand;
    }

    /**
     * @param newCommand the newCommand to set
     */
    public final WidgetArgument setNewCommand(final boolean newCommand) {
        this.newCommand = newCommand;
        return this;
    }

    /**
     * @return the showFseMessage
     */
    public final boolean isFSEMessage() {
        return showFseMessage;
    }

    /**
     * @param showMessage the showFseMessage to set
     */
    public final WidgetArgument setFSEMessage(final boolean showMessage) {
        this.showFseMessage = showMessage;
        return this;
    }

    public WidgetArgument addStatusLibelle(final int code) {
        // OR keeps earlier bits: adding 1 and then 2 gives 3, and both status tests return true.
        statusLibelle |= code;
        return this;
    }

    public boolean isStatusLibelleReplace() {
        // Mask test on bit 2; it holds whatever other bits are set.
        if ((statusLibelle & STATUS_LIBELLE_REPLACE) > 0) {
            return true;
        }
        return false;
    }

    public boolean isStatusLibelle() {
        if ((statusLibelle & STATUS_LIBELLE) > 0) {
            return true;
        }
        return false;
    }

    public WidgetArgument setWidthOffset(final int offset) {
        widthOffset = offset;
        return this;
    }

    /**
     * Changes the results of getWidth, getMaxWidth and isResizeUnit.
     */
    public WidgetArgument setResizeWidth(final boolean resize) {
        resizeWidth = resize;
        return this;
    }

    public int getMaxWidth() {
        // Resizing with no offset gives 150% of width with integer division, so 80 gives 120.
        // Otherwise the result is width plus offset, so 80 and 20 give 100, even when resizing
        // leaves getWidth at 80.
        return resizeWidth && widthOffset == 0 ? 150 * width / 100 : width
                + widthOffset;
    }

    public boolean isResizeUnit() {
        // Only Text qualifies; TextPassword with resizeWidth does not.
        if (resizeWidth && type == Type.Text) {
            return true;
        }
        return false;
    }

    /**
     * Widget kinds that decide default emptiness, validation listeners and date handling.
     */
    public enum Type {
        CheckGroup,
        CheckLabel,
        Combo,
        Date,
        Periode,
        Radio,
        Text,
        TextPassword,
        DateText,
        DateTextNaiss,
        button,
        Label;

        public boolean isDate() {
            // DateTextNaiss counts as a date but is not strict (see isDateStrict).
            if (this == Date || this == DateText || this == DateTextNaiss) {
                return true;
            }
            return false;
        }

        public boolean isPeriode() {
            if (this == Periode) {
                return true;
            }
            return false;
        }

        protected boolean isDateStrict() {
            if (this == Date || this == DateText) {
                return true;
            }
            return false;
        }

    }

    /**
     * Regle graphique applicable au widget.
     */
    public enum Style {
        NONE,
        BORDER,
        PUSH,
        TOGGLE,
        RIGHT;
    }

}
