package melmevan.filemanager.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Categorie d'une exception : partie haute (16 bits) de son code d'erreur. Une sous-classe sans annotation prend
 * celle de sa classe mere.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Inherited
public @interface ErrorCategory {
	int value();
}
