package melmevan.filemanager.annotation;

import melmevan.util.param.IEnumParametre;
import melmevan.util.param.Parametre;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**Annotation utiliser pour les methodes appelée depuis la zone admin.
 * 
 *
 */
@Inherited
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.METHOD)
public @interface InvokeMethod {
	String value();
	MethodType type() default MethodType.LISTE;
	/**
	 * ParamEmpty is the default and means the method declares no parameters.
	 */
	Class<? extends Enum<? extends IEnumParametre>> lparam() default ParamEmpty.class;
	boolean SSVOutput() default false;
	boolean isTransaction() default false;
	boolean visible() default true;
	boolean sessionRequise() default true;
	
	/** Type de méthode administrable. */
	enum MethodType {
		/** Méthode "liste" avec bouton à même la liste. */
		LISTE, 
		/** Méthode de type "fonction" avec  bouton d'appel. */
		FONCTION
	};
	
	/** Énumération de paramètres vide. */
	public enum ParamEmpty implements IEnumParametre
	{
		/**
		 * The lone semicolon declares an enum with no constants. It only serves as the type of the
		 * default parameter list.
		 */
		; 
		
		@Override
		public Parametre[] listeParametres()
		{
			return new Parametre[]{};
		}
		
	    @Override
		public Parametre getParametre()
	    {
			return null;
	    }
	}
}
