/*
 * Supplies Eclipse data-binding converters that turn model strings into display dates for table
 * columns, and picks one per column kind. Both converters hand the formatting to a
 * DataConverters.DateConverter held in a field.
 */
package com.renrovan.ui.core.converter;

import com.mirilio.tgs.base.converter.DataConverters;
import com.mirilio.tgs.base.model.IDataConstante;

import org.eclipse.core.databinding.conversion.IConverter;

public class ColumnConverters {

    public static class DisplayDateConverter implements IConverter {

        /**
         * Each converter instance creates its own DateConverter; the subclass reuses it through
         * package access.
         */
        DataConverters.DateConverter dc = new DataConverters.DateConverter();

        @Override
        public Object convert(Object fromObject) {

            if (fromObject instanceof String) {
                return dc.convertToDisplayDate((String) fromObject);
            }

            // Non-String input, including null, yields null instead of throwing.
            return null;
        }

        @Override
        public Object getFromType() {
            return String.class;
        }

        @Override
        public Object getToType() {
            return String.class;
        }

    }

    public static class DisplayDate8Converter extends DisplayDateConverter implements IConverter {

        @Override
        public Object convert(Object fromObject) {

            // A 14-character value is cut to its first 8; strings of 8 or fewer pass unchanged.
            if (fromObject instanceof String) {
                // only the first 8 characters are converted
                fromObject = ((String) fromObject).length() > 8 ? ((String) fromObject).substring(0, 8) : fromObject;
                return dc.convertToDisplayDate((String) fromObject);
            }

            return null;
        }
    }

    public static IConverter getModelToViewConverter(IDataConstante.ModelElementData med) {
        // Needed because switching on a null enum throws NullPointerException.
        if ( med == null ) {
            return null;
        }

        switch (med) {
        case DateColumn:
            return new DisplayDateConverter();
         // Only DateColumn gets a converter; every other kind returns null.
         case StringColumn:
            return null;
            
        default:
            return null;

        }

    }

}
