/*
 * Checks that a text zone holds a well-formed day-month-year date and answers VALID, INCOMPLET or
 * the Etat.faux() state; it never compares dates with each other. The value comes from the IValue
 * given through setValue, which must be called before validation. The error description comes from
 * the shared date error context, which is loaded on construction.
 */
package melmevan.ui.listener.validation;

import melmevan.constant.error.ICSVErrorSaisie;
import melmevan.document.IDocument;
import melmevan.error.adapter.EnumErrorContexte;
import melmevan.error.adapter.ErrorFactory;
import melmevan.listener.Etat;
import melmevan.listener.IValidationListener;
import melmevan.listener.element.IValue;
import melmevan.time.TimeManager;
import melmevan.util.StringUtils;

/**
 * Validation du format d'une date au format <code>JJMMAAAA</code>. Il ne vérifie pas les écarts entre les dates.
 */
public final class ValidationDateFormat implements IValidationListener {

    /**
     * Decides whether an all-zero or all-'#' date counts as VALID (true) or INCOMPLET (false); it
     * is read only in validationS10.
     */
    boolean datenull = false;

    private static EnumErrorContexte<ICSVErrorSaisie._ZONE_DATE_ERROR> errorContexte = ErrorFactory.getErrorContexte(ICSVErrorSaisie._ZONE_DATE_ERROR.class);
    private IValue iv;

    public ValidationDateFormat() {
        init();
    }

    private void init() {
        errorContexte.load();
    }

    @Override
    public void setDocument(IDocument doc) {

    }

    @Override
    public void setValue(IValue v) {
        iv = v;
    }

    @Override
    public Etat validation() {
        String s = iv.getCurrentValue();
        // Only a 10-character value is checked; null or any other length is reported VALID without
        // parsing.
        if (s == null || s.length() != 10) {
            return Etat.VALID;
        }
        return validationS10(s);
    }

    private Etat validationS10(String s) {
        // Spaces are stripped, so a value laid out as 'JJ MM AAAA' becomes the 8 characters
        // checked below.
        s = s.replaceAll(" ", "");
        if (s.equals("00000000") || s.equals("########")) {
            return datenull ? Etat.VALID : Etat.INCOMPLET;
        } else if (StringUtils.containSharp(s)) {
            return Etat.INCOMPLET;
        }
        // An exception thrown by the date format is reported the same way as a date it rejects.
        try {
            return TimeManager.FORMAT_DATE_DMY.valideDate(s) ? Etat.VALID : Etat.faux();
        } catch (Exception e) {
            return Etat.faux();
        }
    }

    @Override
    public String getDescription() {
        return errorContexte.getDescription(ICSVErrorSaisie._ZONE_DATE_ERROR.FORMAT_INCORRECT);
    }
}
