package melmevan.tlsi.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Identifiant d'un formateur (sur une classe) ou d'une valeur (sur une méthode sans paramètre), lu par
 * MapFormaterID.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD })
public @interface FormaterID {
	String id();
}
