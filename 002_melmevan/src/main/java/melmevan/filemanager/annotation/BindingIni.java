package melmevan.filemanager.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Lie un champ à une clé ou à une section d'un fichier ini.
 * <ul>
 * <li>KEY : "cle" dans la section courante, "SECTION::cle" dans une autre section ; un champ tableau
 * lit une liste séparée par des virgules.</li>
 * <li>SECTION : la section nommée, liée à un objet du type du champ.</li>
 * <li>SUBSECTION : ".NOM" désigne la section "&lt;section courante&gt;.NOM".</li>
 * </ul>
 * Un nom finissant par % désigne la suite numérotée des clés ou sections de ce préfixe (cp1, cp2...),
 * liée à un tableau.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindingIni {

	enum Category {
		KEY, SECTION, SUBSECTION
	}

	/** @return le nom de la clé ou de la section */
	String value();

	/** @return la nature de l'élément lié */
	Category type() default Category.KEY;

	/** @return vrai pour une suite numérotée (nom finissant par %) */
	boolean isarray() default false;

	/** @return vrai si la clé doit être présente dans une section présente */
	boolean requis() default false;

	/** @return vrai si le champ est lu mais jamais réécrit */
	boolean readOnly() default false;
}
