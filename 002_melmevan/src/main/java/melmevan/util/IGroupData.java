/*
 * Read access to a named data group: find an entry's index by identifier or value, then read it by
 * index or identifier as text or number, or format it.
 */
package melmevan.util;

import melmevan.table.util.IFormatable;

/**
 * Groupe de donnees : identifiants et valeurs en listes paralleles.
 */
public interface IGroupData extends IFormatable {
	String getGroupName();

	int indexOfIdentifier(Object o);

	int indexOfValue(Object o);

	String getValue(int i);

	String getIdentifier(int i);

	String getValueString(String identifier);

	String getValue(String identifier);

	Number getValueNumber(int i);

	Number getValueNumber(String identifier);

	String toString(IFormat formatData);
}
