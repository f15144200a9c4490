package melmevan.error.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Contexte d'erreur d'une enumeration d'erreurs : l'identifiant d'une erreur est "contexte.CONSTANTE".
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ErrorContexteID {
	String id();
}
