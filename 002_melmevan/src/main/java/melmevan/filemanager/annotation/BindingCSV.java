package melmevan.filemanager.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Lie un champ à une colonne d'une ligne CSV.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindingCSV
{
	/** @return l'index de la colonne, à partir de 0 */
	int value();
}
