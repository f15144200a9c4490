package melmevan.util.formater;

/**
 * Conversion entre le texte brut d'une valeur et une de ses formes (identifiant de formater).
 */
public abstract class Formater implements Cloneable {

	public abstract Object conversionFromString(String s);

	public abstract String conversionToString(Object o);

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public Formater clone_2() throws CloneNotSupportedException {
		return (Formater) clone();
	}
}
