/*
 * Holds a label, a value and a tooltip as a choice for a widget; the fields are set once in a
 * constructor and only read afterwards. Static constants and arrays give ready-made choice sets.
 * The create factories build arrays from enum values, strings or document uids; createFromCSV
 * loads them from a list obtained through the service manager. createTable turns an array back
 * into a two-column table. The test methods match a string against the value or the label, and for
 * an IValue they also check its "CodeOfficiel" entry. The index methods return the position of the
 * first match, or -1.
 */
package melmevan.util.uid;

import melmevan.exception.ExceptionMelmevan;
import melmevan.listener.element.IValue;
import melmevan.service.IListManager;
import melmevan.service.ServiceManager;
import melmevan.table.ILigne;
import melmevan.table.IName;
import melmevan.table.Table;
import melmevan.table.TableLocal;
import melmevan.util.StringUtils;
import melmevan.util.param.IEnumValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Couple Label ;Libéllé associé à la value,
 */
public class WidgetArgumentValue implements IWidgetArgumentValue {

    /**
     * Each predefined choice pairs a display label with a short code; the arrays below group them.
     */
    public static final WidgetArgumentValue GESTION_INCONNUE = new WidgetArgumentValue(
            "Gestion Inconnue", "I");

    public static final WidgetArgumentValue GESTION_UNIQUE = new WidgetArgumentValue(
            "Gestion Unique", "U");

    public static final WidgetArgumentValue GESTION_SEPARE = new WidgetArgumentValue(
            "Gestion S\u00e9par\u00e9e", "S");

    public static final WidgetArgumentValue TYPE_TIER_PAYANT = new WidgetArgumentValue(
            "Tiers Payant", "T");

    public static final WidgetArgumentValue TYPE_HORS_TIER_PAYANT = new WidgetArgumentValue(
            "Hors Tiers Payant", "H");

    public static final WidgetArgumentValue OUI = new WidgetArgumentValue(
            "oui", "true");

    public static final WidgetArgumentValue NON = new WidgetArgumentValue(
            "non", "false");

    public static final WidgetArgumentValue EMPTY = new WidgetArgumentValue("",
            "empty");

    /**
     * The same two choices as OUINON in the opposite order, so index results differ between the
     * two arrays.
     */
    public static final WidgetArgumentValue[] NONOUI = new WidgetArgumentValue[]{
            NON, OUI};

    public static final WidgetArgumentValue[] OUINON = new WidgetArgumentValue[]{
            OUI, NON};

    public static final WidgetArgumentValue[] CMUT_GESTION_VALUE = new WidgetArgumentValue[]{
            GESTION_SEPARE, GESTION_UNIQUE};

    /**
     * Adds GESTION_INCONNUE as a third choice after the two in CMUT_GESTION_VALUE.
     */
    public static final WidgetArgumentValue[] CMUT_GESTION_VALUE2 = new WidgetArgumentValue[]{
            GESTION_SEPARE, GESTION_UNIQUE, GESTION_INCONNUE};

    public static final WidgetArgumentValue[] CMUT_TYPEAC_VALUE = new WidgetArgumentValue[]{
            TYPE_TIER_PAYANT, TYPE_HORS_TIER_PAYANT};

    private final String label;

    private final String value;

    private final String tooltips;

    public WidgetArgumentValue(final String label, final String codeOfficiel,
                               final String tooltips) {
        this.label = label;
        // The official code becomes the value that getValue and testValue use.
        this.value = codeOfficiel;
        this.tooltips = tooltips;
    }

    public WidgetArgumentValue(final String label, final String codeOfficiel) {
        this.label = label;
        this.value = codeOfficiel;
        // Without a tooltip argument the tooltip is the empty string, not null.
        this.tooltips = "";
    }

    public WidgetArgumentValue(final String labelin) {
        // The label is also the value, so a match on either field compares against the same
        // string.
        this(labelin, labelin);
    }

    @Override
    public final String getLabel() {
        return label;
    }

    @Override
    public final String getValue() {
        return value;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses the same three fields as equals, so equal objects get equal hashes; a null field
        // adds 0.
        result = prime * result + (label == null ? 0 : label.hashCode());
        result = prime * result + (tooltips == null ? 0 : tooltips.hashCode());
        result = prime * result + (value == null ? 0 : value.hashCode());
        return result;
    }

    /**
     * @param v : la valeur à tester
     * @return un boolean
     */
    @Override
    public boolean test(final IValue v) {
        if (v == null) {
            return false;
        }
        // The current value is tried first, then the "CodeOfficiel" entry, which is the column
        // name createTable writes; that entry is cast to String.
        if (test(v.getCurrentValue())) {
            return true;
        }
        if (test((String) v.getCurrentValue("CodeOfficiel"))) {
            return true;
        }
        return false;

    }

    /**
     * @param v : la valeur à tester
     * @return un boolean
     */
    @Override
    public boolean test(final String v) {
        // The value is checked before the label, so both "true" and "oui" match OUI.
        if (testValue(v) || testLabel(v)) {
            return true;
        }
        return false;
    }

    /**
     * @param v : la valeur à tester
     * @return un boolean
     */
    @Override
    public boolean testValue(final String v) {
        // A null value matches only a null argument; testLabel follows the same rule.
        if (value == null) {
            if (v == null) {
                return true;
            }
            return false;
        }
        return value.equals(v);
    }

    /**
     * @param v : la valeur à tester
     * @return un boolean
     */
    @Override
    public boolean testLabel(final String v) {

        if (label == null) {
            if (v == null) {
                return true;
            }
            return false;
        }
        return label.equals(v);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // The classes must be identical, so a subclass instance never equals a base instance.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final WidgetArgumentValue other = (WidgetArgumentValue) obj;
        if (!StringUtils.equals(label, other.label)) {
            return false;
        }
        if (!StringUtils.equals(tooltips, other.tooltips)) {
            return false;
        }
        if (!StringUtils.equals(value, other.value)) {
            return false;
        }
        return true;
    }

    public final String getTooltips() {
        return tooltips;
    }

    public static WidgetArgumentValue[] create(final IEnumValue... en) {
        // One output per input, in the same order; each output has the label from label(), the
        // value from officiel() and an empty tooltip.
        final int length = en.length;
        final WidgetArgumentValue[] tb = new WidgetArgumentValue[length];
        for (int i = 0; i < length; i++) {
            tb[i] = new WidgetArgumentValue(en[i].label(), en[i].officiel());
        }
        return tb;
    }

    public static WidgetArgumentValue[] create(final String... string) {
        final int length = string.length;
        final WidgetArgumentValue[] tb = new WidgetArgumentValue[length];
        for (int i = 0; i < length; i++) {
            tb[i] = new WidgetArgumentValue(string[i]);
        }
        return tb;
    }

    public static WidgetArgumentValue[] create(final IUid.DocUID... docUIDs) {
        final int length = docUIDs.length;
        final WidgetArgumentValue[] tb = new WidgetArgumentValue[length];
        for (int i = 0; i < length; i++) {
            // The document uid's label becomes the label and its uid becomes the value.
            tb[i] = new WidgetArgumentValue(docUIDs[i].getLabel(), docUIDs[i]
                    .getUid());
        }
        return tb;
    }

    public static WidgetArgumentValue[] createFromCSV(final String listeid,
                                                      final IName pos, final IName label, final IName codeoff,
                                                      final int... selectionpos) {

        // Chargement des valeurs de la liste
        final IListManager listManager = ServiceManager
                .getInstance().get(IListManager.class);
        Table<?> table = null;
        try {
            // The background list is tried first and the static list only if that returns null. A
            // thrown exception is printed and treated as a missing list.
            table = listManager.getBackgroundList(listeid);
            if (table == null) {
                table = listManager.getStaticList(listeid);
            }
        } catch (final ExceptionMelmevan e) {
            e.printStackTrace();
        }
        if (table == null) {
            // A missing list gives an empty array, not null.
            return new WidgetArgumentValue[0];
        }
        int ind, indcsv;
        // ind is the 1-based position of the current row; when pos is null it counts rows in
        // order.
        ind = 1;
        final String[] lib = new String[1];
        int length = table.size();
        List<Integer> lstsel = null;
        // With selection positions, the array has one slot per selected position and only rows at
        // those positions are kept; for example, the selection (2, 5) gives two slots.
        if (selectionpos.length != 0) {
            lstsel = new ArrayList<Integer>(selectionpos.length);
            for (final int i : selectionpos) {
                lstsel.add(i);
            }
            length = selectionpos.length;
        }

        final WidgetArgumentValue[] tb = new WidgetArgumentValue[length];
        for (final ILigne<?> l : table.getLignes()) {
            if (pos != null) {
                indcsv = l.getValueInt(pos);
                // A position cell of 0 or less leaves ind as the previous row set it.
                ind = indcsv > 0 ? indcsv : ind;
            }

            // Without a selection, a row's slot is its position minus one, e.g. position 3 goes to
            // tb[2]; with one, it is the index of its position in the selection.
            if (lstsel == null || lstsel.contains(ind)) {
                ind = ind - 1;
                lib[0] = l.getValueString(label);
                final String code = l.getValueString(codeoff);
                // The code fills both label and value, and the label column goes into the tooltip.
                // With selection (2, 5), the row at position 5 goes to tb[1]; slots that no row
                // fills stay null.
                tb[lstsel == null ? ind : lstsel.indexOf(ind + 1)] = new WidgetArgumentValue(code, code, lib[0]);
                ind++;
            }
            if (pos == null) {
                // Without a position column, the first row has position 1, the second 2, and so
                // on, whether or not the row was kept.
                ind++;
            }
        }
        return tb;

    }

    public static String[] getCodes(final WidgetArgumentValue[] wav) {

        return null;
    }

    public static String[] getLabels(final WidgetArgumentValue[] wav) {

        return null;
    }

    /**
     * Fonction qui permet d'obtenir une table contenant les labels et les valeur associés
     */
    public static Table<?> createTable(
            final WidgetArgumentValue... widgetArgumentValue) {
        // Empty or null input returns null instead of an empty table.
        if (widgetArgumentValue == null || widgetArgumentValue.length == 0) {
            return null;
        }
        final Table<?> t = new TableLocal(2);
        t.setEntete(0, "Libelle");
        // test(IValue) reads back this column name.
        t.setEntete(1, "CodeOfficiel");
        for (final WidgetArgumentValue v : widgetArgumentValue) {
            // null entries are skipped, so the table can have fewer lines than the array has
            // entries.
            if (v == null) {
                continue;
            }
            final ILigne<?> l = t.createLine();
            l.setValueString(0, v.label);
            l.setValueString(1, v.value);
        }

        return t;
    }

    public static int index(final String v,
                            final WidgetArgumentValue... wavs) {

        // The first entry whose value or label equals v wins; the entries must not be null.
        final int l = wavs.length;
        for (int i = 0; i < l; i++) {
            if (wavs[i].test(v)) {
                return i;
            }
        }
        return -1;
    }

    public static int index(final IValue v,
                            final WidgetArgumentValue... wavs) {

        final int l = wavs.length;
        for (int i = 0; i < l; i++) {
            if (wavs[i].test(v)) {
                return i;
            }
        }
        return -1;
    }

    public static int index(final IValue v) {

        // Only values whose uid is a WidgetArgument are looked up, in a copy of that argument's
        // choice list; any other uid, or no list, gives -1.
        final IUid iud = v.getUid();
        if (iud instanceof WidgetArgument) {
            final WidgetArgumentValue[] wav = ((WidgetArgument) iud)
                    .getWidgetArgumentValue();
            if (wav != null) {
                for (int i = 0; i < wav.length; i++) {
                    if (wav[i].test(v)) {
                        return i;
                    }

                }
            } else {
                return -1;
            }

        }
        return -1;
    }
}
