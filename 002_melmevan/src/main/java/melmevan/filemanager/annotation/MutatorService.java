package melmevan.filemanager.annotation;

import melmevan.filemanager.binding.Mutator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Convertisseur texte / valeur du champ, à la place de la conversion par défaut.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface MutatorService {
	Class<? extends Mutator> value();
}
