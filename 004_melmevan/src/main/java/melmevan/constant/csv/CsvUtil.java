/*
 * Finds by reflection the nested enum of ICsvConstant that implements IName and carries a @Name
 * annotation equal to a given key. It then lists that enum's constants, or their getName()
 * strings, in declaration order as the expected columns. Both list methods begin with
 * getEnumeration and return an empty array when no enum matches.
 */
package melmevan.constant.csv;

import melmevan.filemanager.annotation.Name;
import melmevan.table.IName;

import java.util.ArrayList;
import java.util.List;

public class CsvUtil {

    public static Class<? extends Enum<? extends IName>> getEnumeration(String _csv) {

        // getDeclaredClasses returns classes in no defined order, so if two enums share a @Name
        // value, which one is returned is not fixed. A null _csv throws only once some class
        // passes the first three checks.
        for (Class<?> clasz : ICsvConstant.class.getDeclaredClasses()) {
            Name name = clasz.getAnnotation(Name.class);
            if (clasz.isEnum() && IName.class.isAssignableFrom(clasz) && name != null && _csv.equals(name.value()))

                return (Class<? extends Enum<? extends IName>>) clasz;
        }
        return null;
    }

    public static IName[] getColonneAttendue(String _csv) {

        Class<? extends Enum<? extends IName>> enum_col_csv = getEnumeration(_csv);

        if (enum_col_csv == null) return new IName[0];

        List<IName> colonnes = new ArrayList<IName>();

        for (Enum<? extends IName> col_enum : enum_col_csv.getEnumConstants()) {
            colonnes.add((IName) col_enum);
        }
        return colonnes.toArray(new IName[colonnes.size()]);
    }

    public static String[] getColonneAttendueString(String _csv) {

        Class<? extends Enum<? extends IName>> enum_col_csv = getEnumeration(_csv);

        if (enum_col_csv == null) return new String[0];

        List<String> colonnes = new ArrayList<String>();

        for (Enum<? extends IName> col_enum : enum_col_csv.getEnumConstants()) {
            colonnes.add(((IName) col_enum).getName());
        }
        return colonnes.toArray(new String[colonnes.size()]);
    }

    public static void main(String[] args) {
        getEnumeration("");
    }
}
