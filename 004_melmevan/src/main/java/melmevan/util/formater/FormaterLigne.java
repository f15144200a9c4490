package melmevan.util.formater;

import melmevan.core.Console;
import melmevan.listener.element.IValue;
import melmevan.table.ILigne;
import melmevan.util.IFormat;
import melmevan.util.uid.IUid;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * @title melmevan.util.formater.FormaterLigne.java
 * @brief This class return a string for a ligne
 */
public class FormaterLigne extends AbstractTableFormater implements IFormatterLink {
	private IFormat format;
	private IUid uid;
	private IValue value;
	private ArrayList<ILigne<?>> lignes;

	/**
	 * Constructor of the class
	 * 
	 * @param pformat
	 */
	public FormaterLigne(IFormat pformat) {
		this.format = pformat;
	}

	/**
	 * This function set lignes table
	 * 
	 * @param plignes
	 */
	public final void setTable(ArrayList<ILigne<?>> plignes) {
		// Stores the caller's list itself, so later changes to it are seen by the conversions.
		this.lignes = plignes;
	}

	/**
	 * This function return the libelle of the ligne whose format matches the object
	 * 
	 * @param inputObject The object to print
	 * @return The libelle, or null
	 */
	@Override
	public String conversionToString(Object inputObject) {
		// Any exception gives null, the same result as no match.
		try {
			if (format != null) {
				if (lignes != null) {
					// The first line whose formatted value matches wins, so list order decides
					// between duplicates.
					for (Iterator iterator2 = lignes.iterator(); iterator2.hasNext();) {
						ILigne<?> ligne = (ILigne<?>) iterator2.next();
						String s = this.format(ligne);
						if (compare(s, inputObject)) {
							return ligne.getValueString("Libelle");
						}
					}
				}
			}
			return null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * This function return the format of the ligne whose libelle matches the string
	 * 
	 * @param object
	 * @return The format Object, "" if no ligne matches, null if there is no table
	 */
	@Override
	public Object conversionFromString(String object) {
		// Returns "" when a table is set but nothing matches, and null when no table is set or on
		// any exception.
		try {
			if (lignes != null) {
				for (Iterator iterator2 = lignes.iterator(); iterator2.hasNext();) {
					ILigne<?> ligne = (ILigne<?>) iterator2.next();
					String s = this.formatLibelle(ligne);
					if (compare(s, object)) {
						return this.format(ligne);
					}
				}
				return "";
			}
			return null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * This function clone a Formater
	 * 
	 * @throws CloneNotSupportedException
	 * @return Formater l'objet copié
	 */
	@Override
	public Formater clone_2() throws CloneNotSupportedException {
		return super.clone_2();
	}

	/**
	 * @param pUid
	 * @param element
	 */
	@Override
	public void link(IUid pUid, IValue element) {
		this.uid = pUid;
		this.value = element;
		// uid and value are only kept and printed; no conversion reads them.
		Console.printUI(this.uid + " " + this.value);
	}

	/**
	 * This function return the format
	 * 
	 * @param ligne
	 * @return String format
	 */
	public String format(ILigne<?> ligne) {
		// A null format throws here. Only conversionToString checks for it first.
		return format.format(ligne);
	}

	/**
	 * This function return the format libelle
	 * 
	 * @param ligne
	 * @return String format
	 */
	public String formatLibelle(ILigne<?> ligne) {
		return ligne.getValueString("Libelle");
	}
}
