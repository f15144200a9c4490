/*
 * Label/value pair of a choice, which can be tested against a field value, a string, its value
 * alone or its label alone.
 */
package melmevan.util.uid;

import melmevan.listener.element.IValue;

/**
 * Couple libellé / valeur d'un choix.
 */
public interface IWidgetArgumentValue {

	String getLabel();

	String getValue();

	boolean test(IValue v);

	boolean test(String v);

	boolean testValue(String v);

	boolean testLabel(String v);
}
